/*
 * Starts the billing server from stubs.billing on a free port before each test and points
 * IPN_VERIFY_URL at it, so IPNListener's verification post goes there. The test feeds the same
 * Completed payment through a proxy request twice: while the server is not set to verify, the user
 * stays NOT_PAID, and after setVerified(true) the user becomes PAID. Teardown clears the verified
 * flag, stops the server, restores the URL and deletes the user's certification row.
 */
package com.evrebex.adp_plugin.servletadapter;

import static org.junit.Assert.assertEquals;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.server.CertificationManager;
import com.evrebex.adp_plugin.server.Util;
import com.evrebex.server.util.DBConnection;
import com.sun.net.httpserver.HttpServer;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.billing.BillingServer;

/**
 * IPNListener posts a payment notification back to the billing service (the stand-in, at the
 * address IPN_VERIFY_URL names) and updates certification_users only when it is verified.
 */
public class IPNListenerTest {

    static final long USER = 9401;
    HttpServer billing;
    /**
     * Read when the test object is created, before setup replaces it, so teardown can restore it.
     */
    String verifyUrl = AdpConstants.IPN_VERIFY_URL;

    @Before
    public void startTheBillingStandIn() throws Exception {
        billing = BillingServer.start(0);
        AdpConstants.IPN_VERIFY_URL = "http://127.0.0.1:" + billing.getAddress().getPort() + "/cgi-bin/webscr";
    }

    @After
    public void stopItAndRemoveTheUser() throws Exception {
        BillingServer.setVerified(false);
        billing.stop(0);
        AdpConstants.IPN_VERIFY_URL = verifyUrl;
        Connection conn = DBConnection.getConnection();
        conn.createStatement().executeUpdate("DELETE FROM CERTIFICATION_USERS WHERE user_id=" + USER);
        DBConnection.closeConnection(conn);
    }

    @Test
    public void onlyAVerifiedCompletedPaymentMarksTheUserPaid() throws Exception {
        CertificationManager cm = CertificationManager.getInstance();
        cm.updateCertUserData(USER, "Ipn Tester", "ipn@evrebex.test", "NOT_PAID");
        final Hashtable params = new Hashtable();
        params.put("payment_status", "Completed");
        params.put("mc_gross", "25.00");
        params.put("mc_currency", "USD");
        params.put("txn_id", "TXN" + USER);
        params.put("receiver_email", AdpConstants.RECEIVER_EMAIL);
        params.put("payer_email", "payer@evrebex.test");
        params.put("skey", Util.generateSecretKeyForUser(USER));
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] {HttpServletRequest.class}, new InvocationHandler() {
                    // getParameterNames gets the keys and every other call is answered with
                    // params.get(args[0]), so getParameter works and a missing name gives null; a
                    // call with no arguments would fail because args is null.
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return m.getName().equals("getParameterNames") ? params.keys() : params.get(args[0]);
                    }
                });
        // No response object is passed; the outcome is read back as the payment status from
        // CertificationManager.
        new IPNListener().service(req, null);
        assertEquals("NOT_PAID", cm.getPaymentStatus(USER).result);
        BillingServer.setVerified(true);
        new IPNListener().service(req, null);
        assertEquals("PAID", cm.getPaymentStatus(USER).result);
    }
}
