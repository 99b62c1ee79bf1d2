/*
 * Shows a modal, fixed-size dialog with a caller-supplied message in a chosen font size, a status
 * line the caller can update through setStatus, and buttons for OK, cancel and reader setup. OK
 * and cancel each set their own flag and dispose the dialog, and closing the window also counts as
 * cancel. The caller reads the outcome afterwards through isOkPressed, isCancelPressed and
 * isReaderSetupRequested. The reader-setup button runs the engine's reader scan with the dialog
 * pushed back and keeps the dialog open. reset clears the OK and cancel flags so the same instance
 * can be shown again.
 */
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.locale.LocaleManager;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.WindowConstants;

/** Modaler Dialog mit Meldung, Statuszeile und Schaltflächen für OK, Abbrechen und Kartenleser-Einstellung. */
@SuppressWarnings("serial")
class CardEntryDialog extends JDialog
{
    /**
     * Outcome flags are written by the button and window listeners and read by the caller once the
     * modal dialog returns; both stay false until a button or a window close sets one.
     */
    private boolean okPressed = false;
    private boolean cancelPressed = false;
    /**
     * Set by the reader-setup button and not cleared by reset, so once set it stays true for the
     * life of this instance.
     */
    private boolean readerSetupRequested = false;

    /**
     * Created empty so the status row takes its place in the layout from the start; setStatus
     * fills it later.
     */
    private JLabel statusLabel = new JLabel("", JLabel.LEFT);
 
    protected JButton okButton;
    protected JButton cancelButton;

    private FileLogger logger = FileLogger.getInstance();
    
    public CardEntryDialog(Frame p, String msg, int size) 
    {
        // true makes the dialog modal, so the caller's setVisible(true) blocks until the dialog is
        // disposed or hidden.
        super(p, true);

        logger.log("class CardDialog: constructor: start", FileLogger.INFO);
        
        ResourceBundle messages = LocaleManager.getInstance().getResourceBundle();
        
        this.setTitle(messages.getString("JDlgCardEntry_10"));
        this.setResizable(false);

        // Fenster an vorderster Stelle anzeigen
        this.toFront();

        this.setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);


        // Four grid rows: message (row 0) and status (row 1) span both columns, OK and cancel
        // share row 2 with weightx 0.5 each so extra width splits evenly, and the reader button
        // spans row 3.
        JPanel mainPanel = new JPanel(new GridBagLayout());

        JLabel textLabel = new JLabel(msg, JLabel.CENTER);
        // Only the message label uses the caller's font size; the status line is fixed at 11
        // points.
        textLabel.setFont(new Font("Arial", Font.PLAIN, size));
        mainPanel.add(textLabel, new GridBagConstraints(0, 0, 2, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

        statusLabel.setFont(new Font("Arial", Font.PLAIN, 11));
        mainPanel.add(statusLabel, new GridBagConstraints(0, 1, 2, 1, 0.0, 0.0,
                 GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

        JButton okButton = new JButton("OK");
        okButton.setPreferredSize(new Dimension(120, 28));
        okButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                okPressed = true;
                logger.log("class CardDialog: Button OK pressed", FileLogger.INFO);
                // Disposing ends the caller's modal wait, after which it reads okPressed.
                CardEntryDialog.this.dispose();
            }
        });
        mainPanel.add(okButton, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.0,
             GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

        cancelButton = new JButton(messages.getString("JDlgCardEntry_20"));
        cancelButton.setPreferredSize(new Dimension(120, 28));
        cancelButton.addActionListener(new ActionListener() 
        {
            public void actionPerformed(ActionEvent e)
            {
                cancelPressed = true;
                logger.log("class CardDialog: Button Cancel pressed", FileLogger.INFO);
                CardEntryDialog.this.dispose();
            }
        });
        mainPanel.add(cancelButton, new GridBagConstraints(1, 2, 1, 1, 0.5, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));

        JButton readerSetupButton = new JButton(messages.getString("JDlgCardEntry_30"));
        readerSetupButton.setPreferredSize(new Dimension(120, 28));
        readerSetupButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent e)
            {
                logger.log("class CardDialog: Button 'Kartenleser einstellen' pressed", FileLogger.INFO);
                readerSetupRequested = true;
                try
                {
                    // The dialog is pushed behind so windows opened during the scan are not
                    // covered, then brought back; the catch path also brings it to the front, so a
                    // failed scan does not leave it hidden.
                    CardEntryDialog.this.toBack();
                    MBSEngine.readerScan();
                    CardEntryDialog.this.toFront();
                }
                catch(Exception ex)
                {
                    CardEntryDialog.this.toFront();
                    // Scan failures are only logged at INFO level and not rethrown, so the dialog
                    // stays open for another try.
                    logger.log("class CardDialog: Error searching for card-reader:" + ex.getMessage(), FileLogger.INFO);
                }
            }
        });
        mainPanel.add(readerSetupButton, new GridBagConstraints(0, 3, 2, 1, 0.0, 0.0,
                GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(10,10,10,10), 0, 0));


        this.getContentPane().add(mainPanel);

        // pack sizes the dialog from the preferred sizes, such as 120×28 per button, and centring
        // with a null reference comes after pack so it uses the final size.
        this.pack();
        this.repaint();
        this.setLocationRelativeTo(null);
        
        // WindowListener
        this.addWindowListener(new WindowAdapter()
        {
            // Closing through the window frame counts as cancel; the DISPOSE_ON_CLOSE set above
            // then disposes the dialog as well.
            public void windowClosing(WindowEvent e)
            {
                cancelPressed = true;
                CardEntryDialog.this.setVisible(false);
            }
        });
    }

    /** 
     * @return true Wenn ok gedrueckt wurde.
     */
    public boolean isOkPressed()
    {
        return okPressed;
    }
    
    /**
     * Replaces the status text; the dialog is not re-packed here, so its size stays as fixed by
     * the constructor.
     */
    public void setStatus(String status)
    {
        statusLabel.setText(status);
        statusLabel.repaint();
    }

    /** 
     * @return true Wenn abbrechen gedrueckt oder das Fenster geschlossen wurde.
     */
    public boolean isCancelPressed()
    {
        return cancelPressed;
    }
    
    /**
     * @return true, wenn die Kartenleser-Einstellung aufgerufen wurde, false sonst.
     */
    public boolean isReaderSetupRequested()
    {
        return readerSetupRequested;
    }

    /** 
     * <p>Setzt die OK- und Abbrechen-Markierungen zurück.</p>
     */
    public void reset()
    {
        // readerSetupRequested is left as it is.
        okPressed = false;
        cancelPressed = false;
    }

    
	
}
