/*
 * Asks for a PIN in a small dialog with a prompt label, a 12-column password field and OK and
 * cancel buttons whose captions come from the locale bundle. The constructors build, pack, centre
 * and show the dialog at once, so with modal true the constructor returns only after the user has
 * closed it; the caller then reads isConfirmed and getPin. OK copies the typed characters into pin
 * and sets confirmed. Cancel disposes without touching either, leaving confirmed false and pin
 * null.
 */
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.locale.LocaleManager;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPasswordField;
import javax.swing.UIManager;

public class PinEntryDialog extends JDialog implements ActionListener  
{   
    private JLabel promptLabel;
    private JPasswordField pinField;
    private JButton okButton, cancelButton;
    private String prompt;
    private boolean confirmed = false;
    private String pin;
    /**
     * Fetched as a field initializer, before any constructor body runs, so buildLayout and
     * actionPerformed use the same bundle for captions and comparisons.
     */
    private ResourceBundle messages = LocaleManager.getInstance().getResourceBundle();
    
    /**
     * Shows the dialog with a fresh, invisible JDialog as owner and a fixed prompt.
     */
    public static void main(String[] args) 
    {
        new PinEntryDialog(new JDialog(), true, "Signatur-PIN");
    }    

    public PinEntryDialog(JDialog owner,boolean modal, String prompt) 
    {
        super(owner, modal);
        initialize(prompt);
    }
    
    public PinEntryDialog(JFrame owner, boolean modal, String prompt) 
    {
        super(owner, modal);
        initialize(prompt);
    }
 
    private void initialize(String prompt)
    {
        this.prompt = prompt;
        try 
        { 
            // Switches the look and feel of the whole application to the platform one; any failure
            // is ignored and the current look and feel stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName()); 
        } 
        catch(Exception e) 
        {}

        String role = "";
        buildLayout();
        pack();
        
        setLocationRelativeTo(null);
        // On a modal dialog this call blocks until the dialog is hidden or disposed, so the
        // constructor finishes only once the user is done.
        setVisible(true);
    }
    
    
    private GridBagConstraints createConstraints(int gx, int gy, int gw, int gh)
    {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx      = gx;
        gbc.gridy      = gy;
        gbc.gridwidth  = gw;
        gbc.gridheight = gh;
        // Each cell gets a 4-pixel margin on every side; no fill or weight is set, so components
        // keep their preferred size.
        gbc.insets     = new Insets(4, 4,4, 4);
        return gbc;
    }

    private void buildLayout() 
    {
        setTitle(messages.getString("JDlgPinEntry_10"));

        GridBagLayout gbl = new GridBagLayout();
        getContentPane().setLayout(gbl);

        GridBagConstraints gbc = createConstraints(0,0,1,1);
        
        promptLabel = new JLabel(prompt);
        gbl.setConstraints(promptLabel, gbc);
        getContentPane().add(promptLabel);
        
        gbc = createConstraints(1,0,1,1);
        pinField = new JPasswordField(12);
        gbl.setConstraints(pinField, gbc);
        getContentPane().add(pinField);
        
        okButton = new JButton(messages.getString("JDlgPinEntry_20"));
        okButton.addActionListener(this);
        gbc = createConstraints(0,1,1,1);
        gbl.setConstraints(okButton, gbc);
        getContentPane().add(okButton);
        
        cancelButton = new JButton(messages.getString("JDlgPinEntry_30"));
        cancelButton.addActionListener(this);
        gbc = createConstraints(1,1,1,1);
        gbl.setConstraints(cancelButton, gbc);
        getContentPane().add(cancelButton);

        pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        Dimension dialogSize = getSize();
        // Centres on the screen size, e.g. a 1920×1080 screen and a 300×100 dialog give (810,
        // 490); initialize centres again afterwards through setLocationRelativeTo(null).
        setLocation( ( screenSize.width - dialogSize.width ) / 2 , 
                      ( screenSize.height - dialogSize.height ) / 2 );
    }

     
    public void actionPerformed(ActionEvent e) 
    {
        String command = e.getActionCommand();
        // A JButton's action command defaults to its text, so the buttons are told apart by
        // comparing with the same bundle strings used as captions; the two captions must therefore
        // differ.
        if (command.equals(messages.getString("JDlgPinEntry_30"))) 
        { 
            setVisible(false);
            dispose();
        }
        if (command.equals(messages.getString("JDlgPinEntry_20"))) 
        { 
            confirmed = true;
            // getPassword returns a char array, copied here into an immutable String.
            pin = new String(pinField.getPassword());
            setVisible(false);
            dispose();
        }
    }

    public boolean isConfirmed() 
    {
        return confirmed;
    }
    
    public String getPin()
    {
        // null unless OK was pressed.
        return pin;
    }
    
    private void onWindowClosing(WindowEvent evt)
    {
        setVisible(false);
        dispose();
    }
    
}
