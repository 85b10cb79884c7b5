/*
 * Stand-in for Microsoft SQL Server, which can't run here. It is not SQL Server: a small server that
 * speaks the part of TDS 7.1 the i-net driver (003_inet) sends (prelogin, login7, SQL batches, RPC
 * requests, attention) and hands the SQL to an in-memory H2 database per database name
 * (MODE=MSSQLServer), answering from what H2 computes. Besides plain SQL it serves the few T-SQL
 * forms the driver itself sends (transactions, SET options, EXEC, CREATE PROCEDURE with a body of
 * statements H2 runs and RETURN), sp_executesql, the server cursor procedures and the catalog
 * procedures, these from H2's JDBC metadata. Settings: system properties tds.port (1433) and
 * tds.host (127.0.0.1), or the arguments [port [host]].
 */
package stubs.tds;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

public class TdsServer implements Runnable {

    private ServerSocket serverSocket;

    public TdsServer(String host, int port) throws IOException {
        // Unlike SQL Server, data lives in H2's in-memory databases of this JVM and is lost when
        // it exits.
        serverSocket = new ServerSocket(port, 50, InetAddress.getByName(host));
    }

    /** Starts to accept connections in the background; returns the port. */
    public int start() {
        Thread t = new Thread(this, "TdsServer");
        t.setDaemon(true);
        t.start();
        return serverSocket.getLocalPort();
    }

    public void run() {
        while (!serverSocket.isClosed()) {
            try {
                Socket s = serverSocket.accept();
                Thread t = new Thread(new TdsSession(s), "TdsSession " + s.getPort());
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                if (!serverSocket.isClosed()) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void stop() throws IOException {
        serverSocket.close();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("tds.port", "1433"));
        String host = args.length > 1 ? args[1] : System.getProperty("tds.host", "127.0.0.1");
        TdsServer server = new TdsServer(host, port);
        System.out.println("SQL Server stand-in (TDS 7.1 over H2) listening on " + host + ':' + port);
        server.run();
    }
}
