/*
 * Collects a name and an email for certification and stores them on the ADP server with status
 * NOT_PAID. It then asks the server for a payment URL and opens that URL in a browser. The page
 * opens through the applet context when an applet is present and through the JNLP BasicService
 * otherwise. The dialog is one eagerly built instance whose buttons report back to it through
 * action commands.
 */
package com.evrebex.adp_plugin.client.certification;

import com.evrebex.adp_plugin.client.IAdpServer;
import com.evrebex.client.EvreBex;
import com.evrebex.client.common.SwingSupport;
import com.evrebex.dataobjects.ResultObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;

import javax.jnlp.BasicService;
import javax.jnlp.ServiceManager;
import javax.jnlp.UnavailableServiceException;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class CertificationUserDialog extends JDialog implements ActionListener
{
    JTextField name;
    JTextField email;
    JButton submit;
    JButton cancel;
    JLabel nameLabel;
    JLabel emailLabel;
    
    // Singleton
    private static CertificationUserDialog SINGLETON = new CertificationUserDialog();
    
    /**
     * The constructor is private, so the eagerly created instance behind getInstance is the only
     * one.
     */
    private CertificationUserDialog()
    {
        initComponents();
    }
    
    private void initComponents()
    {
        
        Container c = getContentPane();
        c.setLayout(new BorderLayout());
        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new BorderLayout());
        
        JPanel centerPanel = new JPanel();
        // Zero rows with two columns lets the grid grow by rows. The four components fill two
        // rows, each with the label on the left and the field on the right.
        centerPanel.setLayout(new GridLayout(0,2));
        nameLabel = new JLabel("Name :");
        name = new JTextField();
        emailLabel = new JLabel("Email : ");
        email = new JTextField();
        
        centerPanel.add(nameLabel);
        centerPanel.add(name);
        centerPanel.add(emailLabel);
        centerPanel.add(email);
        
        JPanel buttonPanel = new JPanel();
        submit = new JButton("Submit & Pay");
        // The action commands, not the button objects, choose the branch in actionPerformed.
        submit.setActionCommand("SUBMIT");
        submit.addActionListener(this);
        cancel = new JButton("Cancel");
        cancel.setActionCommand("CANCEL");
        cancel.addActionListener(this);
        buttonPanel.add(submit);
        buttonPanel.add(cancel);
        
        mainPanel.add(centerPanel, BorderLayout.CENTER);
        mainPanel.add(buttonPanel, BorderLayout.PAGE_END);
        
        c.add(mainPanel);
        
        // Sets a fixed position and size in pixels: x 300, y 200, width 250, height 175.
        setBounds(300,200,250,175);
        validate();
    }

    public void actionPerformed(ActionEvent event)
    {
        if (event.getActionCommand().equals("SUBMIT"))
        {
            validateAndSubmit();
        }
        else if (event.getActionCommand().equals("CANCEL"))
        {
            // Hides the dialog without clearing the fields.
            setVisible(false);
        }
    }
    
    private void validateAndSubmit()
    {
        // Empty text is rejected, but whitespace-only text passes because the length is not
        // trimmed. Name is checked first, so when both fields are empty only the name message
        // shows.
        if ((name != null) && name.getText().length() == 0)
        {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Name is mandatory.");
            return;
        }
        else if (((email != null) && email.getText().length() == 0))
        {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Email is mandatory.");
                return;
        }
        
        
        // The details are stored with status NOT_PAID before any payment is made.
        IAdpServer.getInstance().saveCertificationUserDetails(EvreBex.getUser().getId(), name.getText(), email.getText(), "NOT_PAID");
        
        // The dialog is hidden before the URL lookup, so an error below leaves it closed.
        setVisible(false);
        
        ResultObject ro = IAdpServer.getInstance().getCertificationPaymentURL(EvreBex.getUser().getId());
        
        if (ro.error != null)
        {
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Error occurred while trying to get URL for payment. Try again later.");
            return;
        }
        
        String certPayUrl = ro.result.toString();
        if (certPayUrl.indexOf("http") < 0)
            certPayUrl = "http://"+certPayUrl;
        try
        {
System.out.println(certPayUrl);            
            URL runUrl = new URL(certPayUrl);
            // open a browser window
            JApplet applet = SwingSupport.getApplet();
            // Without an applet, the JNLP BasicService is looked up to show the page. Inside an
            // applet, the applet context shows it in a window named RunWindow.
            if (null == applet) {
                BasicService bs = (BasicService) ServiceManager.lookup("javax.jnlp.BasicService");
                bs.showDocument(runUrl);
            } else {
                applet.getAppletContext().showDocument(runUrl, "RunWindow");                            
            }
        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (UnavailableServiceException e)
        {
            e.printStackTrace();
            JOptionPane.showMessageDialog(EvreBex.getParentAsFrameOrNull(), "Unable to open web page. Please open the following URL in your browser : "+certPayUrl);
        }
        
    }
    
    public static CertificationUserDialog getInstance()
    {
        return SINGLETON;
    }
}
