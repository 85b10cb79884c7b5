/*
 * Reads and writes certification payment records for a user through Cert_DBpkg, wrapping each
 * outcome in a ResultObject whose error or result field the caller inspects. Every database method
 * opens its own connection from DBConnection and closes it in finally. The code reads slot 0 of a
 * two-slot Object array as an error message and, where it needs one, slot 1 as a ResultSet.
 * updateCertUserData creates or refreshes a user's row with a generated key.
 * getCertificationPayURL reads that key back to build the payment link, and processPayment maps an
 * incoming payment notification onto a status written against a key.
 */
package com.evrebex.adp_plugin.server;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.dataobjects.ResultObject;
import com.evrebex.server.util.DBConnection;
import com.evrebex.server.util.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;

public class CertificationManager 
{
	
	public ResultObject getPaymentStatus(long userId)
	{
		ResultObject ro = new ResultObject();
		Object[] outObjectArray = new Object[2];
		Connection conn = null;
		ResultSet rs = null;
		try
		{			
			conn = DBConnection.getConnection();
			
			Cert_DBpkg.getPaymentStatus(conn, userId, outObjectArray);
			// A non-empty string in slot 0 wins over any result, while an empty string counts as
			// no error.
			if(outObjectArray[0] != null && outObjectArray[0].toString().length() > 0)
			{
				ro.error = outObjectArray[0].toString();
			}
			else
			{
				rs = (ResultSet)outObjectArray[1];
				// Only the first column of the first row is read, and a missing row is reported as
				// NOT_PAID rather than as an error.
				if((rs != null) && (rs.next()))
				{
					String payStatus = rs.getString(1);
					ro.result = payStatus;
				}
				else
				{
					ro.result = "NOT_PAID";
				}
			}
		}
		catch(Exception e)
		{
			// On an exception the trace is printed and ro returns with neither error nor result
			// set by this method, so callers must handle both being unset.
			e.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnection(conn);
			try
			{
				if(rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ro;
	}
	
	
	public ResultObject updateCertUserData(long userId, String pu_fname, String pu_email, String payStatus)
	{
		ResultObject ro = new ResultObject();
		Connection conn = null;
		ResultSet rs = null;
		try
		{
			Object[] outObjectArray = new Object[2];
			conn = DBConnection.getConnection();
			// check if exists in DB			
			Cert_DBpkg.checkIfUserExists(conn, userId, outObjectArray);
			// An error from the existence check returns at once, and the finally block still
			// closes the connection.
			if(outObjectArray[0] != null && outObjectArray[0].toString().length() > 0)
			{
				ro.error = outObjectArray[0].toString();
				return ro;
			}			
			rs = (ResultSet)outObjectArray[1];
			// A fresh two-slot array is handed to the write call, so it does not start with the
			// lookup's ResultSet in slot 1.
			outObjectArray = new Object[2];
			if((rs != null) && rs.next()) //if user exists, update the fields
			{
				// Both branches pass a key from Util.generateSecretKeyForUser(userId), so existing
				// and new rows are written the same way apart from update versus insert.
				Cert_DBpkg.updateCertUser(conn, userId, pu_fname, pu_email, payStatus, Util.generateSecretKeyForUser(userId), outObjectArray);				
			}
			else
			{															//else add new record
				Cert_DBpkg.insertNewCertUser(conn, userId, pu_fname, pu_email, payStatus, Util.generateSecretKeyForUser(userId), outObjectArray);
			}
			ro.result = "Successfully updated";		
		}
		catch(Exception e)
		{
			e.printStackTrace();
			ro.error = "Error occurred while updating/inserting user record. Please check with support.";
		}
		finally
		{
			DBConnection.closeConnection(conn);
			try
			{
				if(rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}				
		}
		return ro;
	}
	
	
	
	public static CertificationManager getInstance()
	{
		// Returns a new instance on each call. The class keeps no fields, so instances are
		// interchangeable.
		return new CertificationManager();
	}


	public ResultObject getCertificationPayURL(long userId) 
	{
		ResultObject ro = new ResultObject();
		String url = AdpConstants.CERTIFICATION_PAY_URL;
		// A null constant short-circuits before any connection is opened.
		if(url == null)
		{
			ro.error = "Payment URL is null";
			return ro;
		}
		Connection conn = null;
		ResultSet rs = null;
		try 
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[2];
			Cert_DBpkg.getUserSecretKey(conn, userId, outObjectArray);
			if(outObjectArray[0] != null && outObjectArray[0].toString().length() > 0)
			{
				ro.error = outObjectArray[0].toString();					
			}
			else
			{
				rs = (ResultSet)outObjectArray[1];
				// If the user has no row, result stays unset and no error is given. For example, a
				// stored key abc123 yields the pay URL followed by ?skey=abc123.
				if(rs!= null && rs.next())
				{
					String skey = rs.getString(1);
					ro.result = url + "?skey=" + skey;
				}
			}
		} catch (Exception e) {		
			e.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnection(conn);
			try 
			{
				if(rs != null)
					rs.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return ro;
	}


	public void processPayment(String receiverEmail, String paymentStatus, 
							String paymentAmount, String paymentCurrency, 
							String txnId, String secretKey)
	{
		// receiverEmail and paymentStatus must be non-null because equals is called on them. A
		// mismatched receiver is only logged and nothing is written.
		if(receiverEmail.equals(AdpConstants.RECEIVER_EMAIL)) // check if receiver email matches
		{
	        // Matching is exact and case-sensitive: Completed becomes PAID, Denied becomes
	        // PAYMENT_REJECTED and Pending becomes PAYMENT_PENDING, while any other value, such as
	        // Refunded or completed, writes nothing.
	        if((paymentStatus.equals("Completed"))) 
	        {
	        	// write payment success and tr id
	            addTransactionInfo(txnId, secretKey, "PAID");
	        }
	        else if(paymentStatus.equals("Denied"))
	        {
	        	addTransactionInfo(txnId, secretKey, "PAYMENT_REJECTED");
	        }
	        else if(paymentStatus.equals("Pending"))
	        {
	        	addTransactionInfo(txnId, secretKey, "PAYMENT_PENDING");
	        }
		}
		else
		{
			Log.pr("ERROR while processing IPN. Reciever email not matching : Receiver Email : " + receiverEmail + 
					"TxnId = " + txnId);
		}
		
	}


	public void addTransactionInfo(String txn_id, String skey, String payStatus)
	{
		Connection conn = null;
		try
		{
			conn = DBConnection.getConnection();
			Object[] outObjectArray = new Object[2];
			Cert_DBpkg.updateTransactionInfo(conn, txn_id, payStatus, skey, outObjectArray);
			// Failures are only logged, and the caller gets no indication of them.
			if(outObjectArray[0] != null && outObjectArray[0].toString().length() > 0)
			{
				Log.pr("Error while updating transaction info : " + outObjectArray[0].toString());
			}			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			DBConnection.closeConnection(conn);
		}
	}
		
}
