package com.evrebex.adp_plugin.server;

import static org.junit.Assert.assertEquals;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.server.util.DBConnection;

import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Test;

/**
 * C11 (server part): the certification commands AdpPluginAdapter dispatches, as it calls CertificationManager.
 */
public class CertificationManagerTest {

    static final long USER = 9402;

    @After
    public void removeTheUser() throws Exception {
        Connection conn = DBConnection.getConnection();
        conn.createStatement().executeUpdate("DELETE FROM CERTIFICATION_USERS WHERE user_id=" + USER);
        DBConnection.closeConnection(conn);
    }

    @Test
    public void aNewUserIsUnpaidSavesHisDetailsAndGetsThePayAddressWithHisKey() throws Exception {
        CertificationManager cm = CertificationManager.getInstance();
        assertEquals("NOT_PAID", cm.getPaymentStatus(USER).result);
        cm.updateCertUserData(USER, "Cert Tester", "old@evrebex.test", "NOT_PAID");
        assertEquals("Successfully updated", cm.updateCertUserData(USER, "Cert Tester", "cert@evrebex.test", "NOT_PAID").result);
        Connection conn = DBConnection.getConnection();
        ResultSet rs = conn.createStatement().executeQuery("SELECT name, email FROM CERTIFICATION_USERS WHERE user_id=" + USER);
        rs.next();
        assertEquals("Cert Tester cert@evrebex.test", rs.getString(1) + " " + rs.getString(2));
        DBConnection.closeConnection(conn);
        assertEquals("NOT_PAID", cm.getPaymentStatus(USER).result);
        assertEquals(AdpConstants.CERTIFICATION_PAY_URL + "?skey=" + Util.generateSecretKeyForUser(USER),
                cm.getCertificationPayURL(USER).result);
    }
}
