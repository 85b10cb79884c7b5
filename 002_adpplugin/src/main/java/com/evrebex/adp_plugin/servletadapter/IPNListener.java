/*
 * Takes a payment notification arriving as request parameters, posts every parameter back to
 * AdpConstants.IPN_VERIFY_URL behind cmd=_notify-validate, and reads a one-line verdict from that
 * reply. A VERIFIED verdict passes the status, amount, currency, transaction id, receiver email
 * and skey through processPayment to the CertificationManager singleton. INVALID or any other
 * verdict is only logged. Each call opens its own URLConnection and keeps no state between
 * notifications.
 */
package com.evrebex.adp_plugin.servletadapter;

import com.evrebex.adp_plugin.client.AdpConstants;
import com.evrebex.adp_plugin.server.CertificationManager;
import com.evrebex.server.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class IPNListener extends HttpServlet {

	public void service(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
		

		// Enumerate all the param names and prepend the cmd param
		// paypal needs to validate the notification
		Enumeration en = req.getParameterNames() ;
		// The command must come first, then the original parameters in getParameterNames order;
		// e.g. payment_status=Completed and mc_gross=9.99 build
		// "cmd=_notify-validate&payment_status=Completed&mc_gross=9.99".
		String str = "cmd=_notify-validate" ;
		while(en.hasMoreElements()) {
			String paramName = (String)en.nextElement() ;
			String paramValue = req.getParameter(paramName) ;
			// Values are encoded with the one-argument URLEncoder.encode, which uses the platform
			// default charset, so "a b" becomes "a+b"; names are appended without encoding.
			str = str + "&" + paramName + "=" + URLEncoder.encode(paramValue) ;
		}
			
		// Send the message back to paypal as a POST
		URL u = new URL(AdpConstants.IPN_VERIFY_URL) ;
		URLConnection uc = u.openConnection() ;
		// Output has to be enabled before getOutputStream is called, or the connection refuses to
		// give a stream; for an HTTP URL this also makes the request a POST.
		uc.setDoOutput(true) ;
		uc.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		PrintWriter pw = new PrintWriter(uc.getOutputStream()) ;
		pw.println(str);
		// Closing the writer flushes the body; the request completes and the reply is awaited only
		// when the input stream is opened below.
		pw.close() ;
		
		// Now read the response
		BufferedReader in = new BufferedReader(new InputStreamReader(uc.getInputStream()));		
		// Only the first line of the reply is used; readLine gives null for an empty reply, and
		// the constant-first equals below sends that to the unknown-code branch.
		String res = in.readLine(); 
		in.close(); 
		
		// Get all details
		req.getParameter("item_name"); 
		req.getParameter("item_number"); 
		// Any of these parameters missing from the notification is null and is logged and
		// forwarded as null.
		String paymentStatus = req.getParameter("payment_status"); 
		String paymentAmount = req.getParameter("mc_gross"); 
		String paymentCurrency = req.getParameter("mc_currency"); 
		String txnId = req.getParameter("txn_id"); 
		String receiverEmail = req.getParameter("receiver_email");
		String payerEmail = req.getParameter("payer_email");
        String skey = req.getParameter("skey");
		
		// Only this exact, case-sensitive verdict leads to processing; every other outcome is just
		// logged with the same details.
		if("VERIFIED".equals(res)) {
			
			Log.pr("Paypal returned VERIFIED code when re-validating") ;
			Log.pr("Values recieved are : res = " + res + " : Receiver email= " + receiverEmail + " : transactionId : " + txnId);
			Log.pr("Payment Status = " + paymentStatus + " : Payment Amount = " +paymentAmount + " : Payment Curr. = " + paymentCurrency + " : Payer email : " + payerEmail);
			
			// Process Payment
			processPayment(receiverEmail, paymentStatus, paymentAmount, paymentCurrency, txnId, payerEmail, skey); 
			
		} else if("INVALID".equals(res)) {
			
			Log.pr("Paypal returned INVALID code when re-validating") ;
			Log.pr("Values recieved are : res = " + res + " : Receiver email= " + receiverEmail + " : transactionId : " + txnId);
			Log.pr("Payment Status = " + paymentStatus + " : Payment Amount = " +paymentAmount + " : Payment Curr. = " + paymentCurrency + " : Payer email : " + payerEmail);
			
		} else {
			
			Log.pr("Paypal returned unknown code when re-validating : ") ;
			Log.pr("Values recieved are : res = " + res + " : Receiver email= " + receiverEmail + " : transactionId : " + txnId);
			Log.pr("Payment Status = " + paymentStatus + " : Payment Amount = " +paymentAmount + " : Payment Curr. = " + paymentCurrency + " : Payer email : " + payerEmail);
			
		}
		
	}
	
	/**
	 * Wraps the manager call in start and end log lines keyed by the transaction id.
	 */
	private void processPayment(String recEmail, String paymentStatus, String paymentAmount, 
							String paymentCurrency, String txnId, String payerEmail, String skey) {
		
		
		Log.pr("Start processing TransactionId : " + txnId);
		// payerEmail is accepted by this method but is not passed to the manager.
		CertificationManager.getInstance().processPayment(recEmail, paymentStatus, paymentAmount, 
									paymentCurrency, txnId, skey) ;
		Log.pr("End processing TransactionId : " + txnId);
		
		
	}

}
