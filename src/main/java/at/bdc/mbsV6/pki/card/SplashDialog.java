/*
 * Drives a qualified signature in an undecorated modal splash: on opening it runs the command's
 * preparation on a worker thread, then offers sign, view and cancel as clickable icon and text
 * labels. Signing starts a new worker that calls the command's sign method, with a blinking prompt
 * when the command reports a secure reader; on success it stores the result and disposes, while a
 * signing error is shown in a message box and the choices are enabled again. View opens the
 * command's viewer from the click handler, and cancel interrupts the worker and disposes. Callers
 * read the outcome through getState, getResult and getError after the dialog closes.
 */
package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.commands.QualifiedSignatureGenerator;
import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.locale.LocaleManager;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.Timer;
import javax.swing.border.LineBorder;

public class SplashDialog extends JDialog implements Runnable
{
    /**
     * State codes held in state: IDLE until signing starts, SIGNING from the sign click on (kept
     * after a successful sign), CANCELLED after cancel, FAILED after any preparation, viewer or
     * signing error.
     */
    public static int STATE_SIGNING     = 1;
    public static int STATE_CANCELLED   = -1;
    public static int STATE_IDLE        = 0;
    public static int STATE_FAILED      = 2;
    
    private ResourceBundle messages;
 	/**
 	 * A new Thread is created for each run, because a Thread can be started only once: the
 	 * constructor's thread does the preparation and startSigning replaces it for every signing
 	 * attempt.
 	 */
 	Thread worker = null;
    private int state = STATE_IDLE;
    /**
     * Set when preparation or the viewer fails; a signing failure sets FAILED but only reports its
     * message in a box and leaves this unchanged.
     */
    private MBSException error = null;
    /**
     * Stays null until sign succeeds.
     */
    private CharSequence result = null;
    
    /**
     * Created only for a secure-reader signing attempt, so it may be null, which stopBlinking
     * checks.
     */
    private Timer blinkTimer;
    /**
     * Selects the branch in run: true runs preparation, false runs signing.
     */
    private boolean preparing = true;
    private StringBuffer output = null;
    
    public int getState()
    {
        return state;
    }
    
    public MBSException getError()
    {
        return error;
    }
    
    public CharSequence getResult()
    {
        return result;
    }
    
    public StringBuffer getOutput()
    {
        return output;
    }
    
    public SplashDialog(JFrame owner)
    {
        super(owner, true);
        messages = LocaleManager.getInstance().getResourceBundle();
        buildLayout();
        
        // The prompt stays hidden and the choices disabled until preparation finishes and
        // showPrompt reveals them.
        messageLabel.setVisible(false);
        disableButtons();
        
        setLocationRelativeTo(null);
        // The worker is started on windowOpened rather than in the constructor, because the
        // caller's setVisible(true) on this modal dialog blocks; this way preparation begins once
        // the dialog is on screen.
        addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                SplashDialog.this.onWindowOpened(e);
            }
        });

        worker = new Thread(this);
    }
    
    private QualifiedSignatureGenerator command;
    /**
     * Must be called before the dialog is shown, because the worker started on opening calls
     * command.process(); it also rearms the preparation branch.
     */
    public void setCommand(QualifiedSignatureGenerator cmd)
    {
        command = cmd; 
        preparing = true;
    }

    @SuppressWarnings("unchecked")
    private void buildLayout()
    {
        messageLabel = new JLabel();
        waitLabel = new JLabel();
        loadingIcon = new JLabel();
        signIcon = new JLabel();
        signText = new JLabel();
        viewIcon = new JLabel();
        viewText = new JLabel();
        cancelIcon = new JLabel();
        cancelText = new JLabel();
        versionLabel = new JLabel();
        backgroundLabel = new JLabel();

        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setMinimumSize(new java.awt.Dimension(350, 200));
        setResizable(false);
        setUndecorated(true);
        getContentPane().setLayout(new GridBagLayout());

        messageLabel.setFont(new java.awt.Font("Calibri", 0, 24));
        messageLabel.setText(messages.getString("SplashScreen_10"));

        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 2;
        gbc.gridwidth = 5;
        gbc.insets = new Insets(20,0,0,0);
        // The message spans all five columns of row 2, the row the wait text and loading icon also
        // occupy over the background.
        getContentPane().add(messageLabel, gbc);

        waitLabel.setText(messages.getString("SplashScreen_20"));
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        // The wait text and the loading icon share the same cells in row 2; the right inset of 135
        // and the left inset of 100 push them apart so they sit side by side instead of
        // overlapping.
        gbc.insets = new Insets(20,0,0,135);
        getContentPane().add(waitLabel, gbc);

        loadingIcon.setIcon(new ImageIcon(getClass().getResource("/at/bdc/mbsV6/ico/loading.gif")));

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 2;
        gbc.gridwidth = 3;
        gbc.insets = new Insets(20,100,0,0);
        getContentPane().add(loadingIcon, gbc);

        signIcon.setIcon(new ImageIcon(getClass().getResource("/at/bdc/mbsV6/ico/sign.png")));
        // Idle border is light grey (218); the hover handlers swap to a darker grey (162) and
        // back.
        signIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
        signIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onSignIconClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightSignIcon(e);
            }
            public void mouseExited(MouseEvent e) {
                resetSignIcon(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        gbc.insets = new Insets(50,48,0,30);
        getContentPane().add(signIcon, gbc);

        signText.setText(messages.getString("SplashScreen_30"));
        // Text labels highlight their icon's border on hover and gate clicks on the icon's enabled
        // state, so each icon and text pair acts as one control.
        signText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onSignTextClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightSignText(e);
            }
            public void mouseExited(MouseEvent e) {
                resetSignText(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHEAST;
        gbc.insets = new Insets(0,0,0,38);
        getContentPane().add(signText, gbc);

        viewIcon.setBackground(new Color(222, 222, 222));
        viewIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/at/bdc/mbsV6/ico/view.png")));
        viewIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
        viewIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onViewIconClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightViewIcon(e);
            }
            public void mouseExited(MouseEvent e) {
                resetViewIcon(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.SOUTH;
        getContentPane().add(viewIcon, gbc);

        viewText.setText(messages.getString("SplashScreen_40"));
        viewText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onViewTextClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightViewText(e);
            }
            public void mouseExited(MouseEvent e) {
                resetViewText(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 2;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.insets = new Insets(0,4,0,0);
        getContentPane().add(viewText, gbc);

        cancelIcon.setIcon(new javax.swing.ImageIcon(getClass().getResource("/at/bdc/mbsV6/ico/cancle.png")));
        cancelIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
        cancelIcon.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onCancelIconClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightCancelIcon(e);
            }
            public void mouseExited(MouseEvent e) {
                resetCancelIcon(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 0;
        gbc.anchor = GridBagConstraints.SOUTHWEST;
        gbc.insets = new Insets(50,30,0,48);
        getContentPane().add(cancelIcon, gbc);

        cancelText.setText(messages.getString("SplashScreen_50"));
        cancelText.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                onCancelTextClick(e);
            }
            public void mouseEntered(MouseEvent e) {
                highlightCancelText(e);
            }
            public void mouseExited(MouseEvent e) {
                resetCancelText(e);
            }
        });

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 1;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.insets = new Insets(0,38,0,0);
        getContentPane().add(cancelText, gbc);

        versionLabel.setFont(new Font("Tahoma", 0, 10));
        versionLabel.setText(MBSEngine.getModuleVersion());

        gbc = new GridBagConstraints();
        gbc.gridx = 3;
        gbc.gridy = 3;
        gbc.anchor = GridBagConstraints.LINE_END;
        gbc.insets = new Insets(0,0,5,20);
        getContentPane().add(versionLabel, gbc);

        // The background is 350×220 and spans all 5 columns and 4 rows; it is added last because
        // Swing paints later children first, so it lies beneath every other label.
        backgroundLabel.setIcon(new javax.swing.ImageIcon(getClass().getResource("/at/bdc/mbsV6/ico/BG.png")));
        backgroundLabel.setMaximumSize(new java.awt.Dimension(350, 220));
        backgroundLabel.setMinimumSize(new java.awt.Dimension(350, 220));
        backgroundLabel.setPreferredSize(new java.awt.Dimension(350, 220));

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.gridwidth = 5;
        gbc.gridheight = 4;
        getContentPane().add(backgroundLabel, gbc);

        pack();
    }

    private void onCancelIconClick(java.awt.event.MouseEvent evt)
    {
        if (cancelIcon.isEnabled())  cancel();
    }

    /**
     * Hovering over the text outlines the icon, not the text; the highlight appears only while the
     * choices are enabled, whereas the reset methods always restore the light border.
     */
    private void highlightCancelText(MouseEvent evt)
    {
        if (cancelIcon.isEnabled())
        {
            cancelIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetCancelText(MouseEvent evt)
    {
        cancelIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }

    private void highlightCancelIcon(MouseEvent evt)
    {
        if (cancelIcon.isEnabled())
        {
            cancelIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetCancelIcon(MouseEvent evt)
    {
        cancelIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }
    
    private void highlightSignIcon(MouseEvent evt)
    {
        if (signIcon.isEnabled())
        {
            signIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetSignIcon(MouseEvent evt)
    {
        signIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }

    private void highlightSignText(MouseEvent evt)
    {
        if (signIcon.isEnabled())
        {
            signIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetSignText(MouseEvent evt)
    {
        signIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }

    private void onSignIconClick(java.awt.event.MouseEvent evt)
    {
        if (signIcon.isEnabled())  startSigning();
    }

    private void onViewIconClick(java.awt.event.MouseEvent evt)
    {
        if (viewIcon.isEnabled())  confirm();
    }

    private void highlightViewIcon(MouseEvent evt)
    {
        if (viewIcon.isEnabled())
        {
            viewIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetViewIcon(MouseEvent evt)
    {
        viewIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }

    private void onViewTextClick(java.awt.event.MouseEvent evt)
    {
        if (viewIcon.isEnabled())  confirm();
    }

    private void highlightViewText(MouseEvent evt)
    {
        if (viewIcon.isEnabled())
        {
            viewIcon.setBorder(new LineBorder(new Color(162, 162, 162), 1, true));
        }
    }

    private void resetViewText(MouseEvent evt)
    {
        viewIcon.setBorder(new LineBorder(new Color(218, 218, 218), 1, true));
    }

    private void onCancelTextClick(java.awt.event.MouseEvent evt)
    {
        if (cancelIcon.isEnabled())  cancel();
    }

    private void onSignTextClick(java.awt.event.MouseEvent evt)
    {
        if (signIcon.isEnabled())  startSigning();
    }
    
    protected void startBlinking()
    {
        // Blinking starts only when the command reports a secure reader; otherwise message and
        // timer stay untouched and blinkTimer may remain null.
        if (command.isSecureReader())
        {
            messageLabel.setText(messages.getString("SplashScreen_60"));
            // define blinking parameters
            int delay = 1000; 

            BlinkListener listener = new BlinkListener(messageLabel);                
            blinkTimer = new Timer(delay, listener);
            // An initial delay of 0 fires the first tick at once and then every 1000 ms, so the
            // text is shown normal for one second and light grey for the next.
            blinkTimer.setInitialDelay(0);
            blinkTimer.start();
        }
    }
    
    protected void stopBlinking()
    {
        // The null check covers the case in which no timer was created; text and colour are reset
        // either way, with black set directly rather than the colour BlinkListener captured.
        if (blinkTimer != null) blinkTimer.stop();           
        messageLabel.setText(messages.getString("SplashScreen_10"));
        messageLabel.setForeground(Color.BLACK);
    }
    
    private void startSigning()
    {
        if (signIcon.isEnabled())
        {
            // preparing false makes the new worker take the signing branch of run.
            preparing = false;
            state = STATE_SIGNING;
            // All choices, cancel included, stay disabled while the worker signs, until run
            // enables them again after a failure.
            disableButtons();
            startBlinking();
            
            worker = new Thread(this);
            worker.start();
        }
    }
    
    private void cancel()
    {
        if (cancelIcon.isEnabled())
        {
            state = STATE_CANCELLED;
            // interrupt sets the worker's interrupt flag; dispose then ends the caller's modal
            // wait without waiting for the worker.
            worker.interrupt();
            dispose();
        }
    }
    /**
     * Runs from a click handler; choices are disabled and a wait cursor is shown while showViewer
     * runs, then both are restored. Any error from the viewer ends the whole dialog in
     * STATE_FAILED, with other throwables wrapped as MBS_UNEXPECTED_ERROR.
     */
    private void confirm()
    {
        try
        {
            disableButtons();
            setCursor(new Cursor(Cursor.WAIT_CURSOR));

            command.showViewer(this.getOwner());
            setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
            
            enableButtons();
        }
        catch (MBSException merr)
        {
            state = STATE_FAILED;
            error = merr;
            dispose();
        }
        catch (Throwable terr)
        {
            state = STATE_FAILED;
            error = new MBSException("Throwable:"+terr.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
            dispose();
        }
    }
    
    protected void showPrompt()
    {
        // Called by the worker after preparation: replaces the wait text and loading icon with the
        // message and enables the choices.
        enableButtons();
        waitLabel.setVisible(false);
        loadingIcon.setVisible(false);
        messageLabel.setVisible(true);
    }
    
    protected void disableButtons()
    {
        signIcon.setEnabled(false);
        viewIcon.setEnabled(false);
        cancelIcon.setEnabled(false);
        signText.setEnabled(false);
        viewText.setEnabled(false);
        cancelText.setEnabled(false);
    }
    
    protected void enableButtons()
    {
        signIcon.setEnabled(true);
        viewIcon.setEnabled(true);
        cancelIcon.setEnabled(true);
        signText.setEnabled(true);
        viewText.setEnabled(true);
        cancelText.setEnabled(true);
    }
    
    void onWindowOpened(WindowEvent evt)
    {
    	// Starts the worker built in the constructor; windowOpened fires only the first time the
    	// window is shown, so this start runs once.
    	worker.start();
    }
    
    public static void main(String args[]) 
    {
        SplashDialog dialog = new SplashDialog(null);
        dialog.setCommand((QualifiedSignatureGenerator)null);
        dialog.setVisible(true);
    }
    
    public void run()
    {
        if (preparing)
        {
            try
            {
                // On success showPrompt lets the user choose; any failure ends the dialog in
                // STATE_FAILED with error set, and a throwable that is not an MBSException gets
                // its message prefixed with "Throwable:" and the code MBS_UNEXPECTED_ERROR.
                command.process();
                showPrompt();
            }
            catch (MBSException merr)
            {
                state = STATE_FAILED;
                error = merr;
                dispose();
            }
            catch (Throwable terr)
            {
                state = STATE_FAILED;
                error = new MBSException("Throwable:"+terr.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
                dispose();
            }
        }
        else
        {
            try 
            {
                // sign receives the owner frame as parent; on success the result is stored, state
                // stays STATE_SIGNING and the dialog closes.
                result = command.sign(this.getOwner());
                stopBlinking();
                dispose();
            }
            catch (MBSException merr)
            {
                // A signing failure keeps the dialog open: the modal message box blocks this
                // worker until acknowledged, then the choices are enabled so the user can sign
                // again, view or cancel.
                state = STATE_FAILED;
                stopBlinking();
                
                JOptionPane.showMessageDialog(null,
                    merr.getMessage(),
                    messages.getString("MsgBox_20"), 
                    JOptionPane.ERROR_MESSAGE);
                
                enableButtons();
            }
            catch (Throwable terr)
            {
                // Other throwables are handled the same way, showing their raw message.
                state = STATE_FAILED;
                stopBlinking();
                
                JOptionPane.showMessageDialog(null,
                    terr.getMessage(),
                    messages.getString("MsgBox_20"), 
                    JOptionPane.ERROR_MESSAGE);
                
                enableButtons();
            }
        } 
    }

    /**
     * These labels serve as the dialog's controls; icon and text pairs take clicks in place of
     * buttons, and the icons' enabled state gates every action.
     */
    private JLabel backgroundLabel;
    private JLabel cancelIcon;
    private JLabel cancelText;
    private JLabel messageLabel;
    private JLabel signIcon;
    private JLabel signText;
    private JLabel versionLabel;
    private JLabel viewIcon;
    private JLabel viewText;
    private JLabel waitLabel;
    private JLabel loadingIcon;

	/**
	 * Timer listener that on each tick toggles the label's foreground between the colour it had at
	 * construction and light grey; phase holds the colour the next tick applies.
	 */
	@SuppressWarnings("unused")
	private class BlinkListener implements ActionListener 
	{
		private JLabel label;
		private Color dimColor;       // Farbe beim "aus"
		private Color normalColor;    // Farbe beim "an"
		private boolean phase = true; // true = sichtbar <-> false = unsichtbar
		private boolean blinking = true; // blinking steuern mit false
		 
		public BlinkListener(JLabel l) 
		{
		    label = l;
		    // Captures the colour at creation, before any tick has changed it.
		    normalColor = label.getForeground();
		    dimColor = Color.LIGHT_GRAY;
		 }

		 @Override
		 public void actionPerformed(ActionEvent e) 
		 {
		     if (blinking) 
		     {
		         if (phase) 
		         {
		             label.setForeground(normalColor);
		         } 
		         else 
		         {
		             label.setForeground(dimColor);
		         }
		         // phase starts true and flips after every tick, so ticks 1, 2 and 3 give normal,
		         // grey and normal.
		         phase = !phase;
		     } 
		     else 
		     {
		         // falls blinking gestoppt, Schrift sichtbar lassen
		         if (phase) 
		         {
		             // With blinking false, a tick restores the normal colour only if phase was
		             // true, then sets phase false so later ticks change nothing.
		             label.setForeground(normalColor);
		             phase = false;
		         }
		     }
		  }
	 }
}
