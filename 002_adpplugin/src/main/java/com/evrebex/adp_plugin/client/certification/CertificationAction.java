/*
 * Drives the start of a certification test: the user confirms, then the flow branches on the
 * payment status fetched from the ADP server. NOT_PAID and PAYMENT_REJECTED open the registration
 * dialog if the user answers Yes, and PAYMENT_PENDING only shows a notice. PAID starts the test on
 * the tests screen after password confirmation. Any other value, including the one returned on a
 * server error, shows a retry message. One eagerly created instance serves as the ActionListener.
 */
package com.evrebex.adp_plugin.client.certification;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.adp_plugin.client.TestsScreen;
import com.evrebex.client.EvreBex;
import com.evrebex.dataobjects.ResultObject;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

public class CertificationAction implements ActionListener
{
    // Singleton
    private static CertificationAction SINGLETON = new CertificationAction();
    
    
    public static final String PROCEED_FOR_PAYMENT = "proceed for payment";
        
    public static CertificationAction getInstance()
    {
        return SINGLETON;
    }
    
    public void actionPerformed(ActionEvent event)
    {
           takeTest();
    }
    
    public void takeTest()
    {
        int takeTest = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(), "Before you take the actual test it is advised that you get familiar with the working environment.\n A suggestion would be to try out a few of the practice tests.\n Do you want to take the test?", "Confirmation Required", JOptionPane.YES_NO_OPTION);
        // 0 is JOptionPane.YES_OPTION, so No or closing the dialog stops here.
        if (takeTest != 0)
            return;
        long userId = EvreBex.getUser().getId();
        
        /*          Get payment status from server. If the user hasn't paid yet, ask him to fill his details and then proceed for payment.
         *              Other possible payment statuses like payment pending or payment rejected
         */
        
        
        
        String paymentStatus = getPaymentStatus(userId);
        
        if (paymentStatus.equals("NOT_PAID"))
        {
            int j = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(), "You haven't registered and paid for this test. If you have already paid please contact tech support. Click yes to register and pay.", "Confirmation Required", JOptionPane.YES_NO_CANCEL_OPTION);
            // Only Yes opens the form; No, Cancel or closing the dialog returns.
            if (j != 0)
                return;
            else
                getUserDetailsForm();
        }
        else if (paymentStatus.equals("PAYMENT_PENDING"))
        {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Your payment is pending. For any clarifications please contact tech support.");
        }
        else if (paymentStatus.equals("PAYMENT_REJECTED"))
        {
            int i = JOptionPane.showConfirmDialog(EvreBex.getParentAsFrameOrNull(), "Your payment has been rejected. For any clarifications please contact tech support. Click yes to register and pay again.", "Confirmation Required", JOptionPane.YES_NO_CANCEL_OPTION);
            if (i != 0)
                return;
            else
                getUserDetailsForm();
        }
        else if (paymentStatus.equals("PAID"))
        {
            TestsScreen.getInstance().startTestAfterPasswordConfirm();
        }
        else
        {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Error occurred while getting payment status. Please try again");
        }
    }
    
    /**
     * Returns the server's status string, or UNKNOWN_PAYMENT_STATUS when the result carries an
     * error; that error is printed to standard output. On success the result is cast straight to
     * String.
     */
    public String getPaymentStatus(long userId)
    {
        ResultObject ro = IAdpServer.getInstance().getPaymentStatus(userId);
     
        if (ro.error != null)
        {
            System.out.println((Object)ro.error);
            return "UNKNOWN_PAYMENT_STATUS";
        }
        else
        {
            String payStatus = (String)ro.result;
            
            return payStatus;
        }
    }
    
    /**
     * Shows the single shared dialog; nothing shown here clears its fields, so text from an
     * earlier use remains.
     */
    public void getUserDetailsForm()
    {
        JDialog inputDial = CertificationUserDialog.getInstance();
        inputDial.setVisible(true);
    }
    
}
