/*
 * Stand-in for PayPal's IPN verification, a billing service this project does not rebuild.
 * IPNListener and IpnTest post each payment notification back to the address in the setting
 * IPN_VERIFY_URL (adp_constants.txt); this tiny HTTP server reads the post and answers INVALID,
 * that is unpaid, to every one. Only a test's own call to setVerified(true), in the test's VM,
 * makes it answer VERIFIED; no start option, setting or file does.
 * Start: java -cp stubs/target/classes stubs.billing.BillingServer <port>
 */
package stubs.billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;

public class BillingServer implements HttpHandler {

    static volatile boolean verified = false;

    public static void setVerified(boolean v) {
        verified = v;
    }

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new BillingServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange ex) throws IOException {
        ByteArrayOutputStream post = new ByteArrayOutputStream();
        InputStream in = ex.getRequestBody();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) != -1; ) {
            post.write(buf, 0, n);
        }
        String answer = verified ? "VERIFIED" : "INVALID";
        System.out.println("Billing stand-in: " + post.toString("UTF-8").trim() + " -> " + answer);
        byte[] body = answer.getBytes("US-ASCII");
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    public static void main(String[] args) throws IOException {
        start(Integer.parseInt(args[0]));
        System.out.println("Billing stand-in listening on 127.0.0.1:" + args[0] + ", answering INVALID");
    }
}
