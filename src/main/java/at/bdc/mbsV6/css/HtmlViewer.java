/*
 * Shows an HTML string in a modal dialog and reports whether it was signed or cancelled. display
 * rewrites self-closing tags into start/end pairs, drops the XML declaration and swaps pt and px
 * units inside the style block. It then loads the text into a read-only HTML pane and calls
 * setVisible(true), which blocks until the dialog is disposed. Each button handler stores its
 * outcome in the static result field and sends a WINDOW_CLOSING event, whose handler disposes the
 * dialog so display can return that value.
 */
package at.bdc.mbsV6.css;

import at.bdc.mbsV6.MBSEngine;
import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSignatureUtils;
import at.bdc.mbsV6.image.ImageFileConverter;
import at.bdc.mbsV6.locale.LocaleManager;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.UIManager;

public class HtmlViewer extends JDialog implements ActionListener {
	/**
	 * Return values of display; display resets result to RESULT_CANCELLED on each call, and only
	 * onSignButtonAction sets RESULT_SIGNED.
	 */
	private static final int RESULT_SIGNED = 0;
	private static final int RESULT_CANCELLED = 1;
	/**
	 * Static, so one value is shared by all instances; display sets it before showing the dialog
	 * and reads it after the modal call returns.
	 */
	private static int result;
	 
    /**
     * Resource bundle of the current locale from LocaleManager; the constructor reads the cancel
     * button's mnemonic and accessible name from it.
     */
    private ResourceBundle messages = LocaleManager.getInstance().getResourceBundle();
    
    /**
     * One-element arrays filled by buildContentPane; textPanes[0] is the pane that display writes
     * into.
     */
    private JPanel[] panels;
    private JLabel[] labels;
    private JTextPane[] textPanes;
    private String title = null;
    /**
     * Cleared by display before showing and set on the first windowActivated event.
     */
    private boolean activated = false;
    private FileLogger logger;
    private JLabel labelError;
    private JScrollPane scrollPane;
    private JButton cancelButton;
    private JButton signButton;
    
    /**
     * The owner must be a Frame, because it is cast for the modal JDialog constructor; any other
     * Window type throws ClassCastException.
     */
    public HtmlViewer(Window frame) {
        super((Frame)frame, true);
        logger = FileLogger.getInstance();
        logger.log("class Viewer: constructor: start", FileLogger.INFO);

        // Provisional title; display replaces it with a prefixed version string each time it runs.
        setTitle(MBSEngine.getModuleVersion());

        // Routes window events to the handlers below; windowClosing is the path that disposes the
        // dialog, for the title-bar close and for the buttons alike.
        addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                this_windowActivated(e);
            }
            public void windowClosed(WindowEvent e) {
                this_windowClosed(e);
            }
            public void windowClosing(WindowEvent e) {
                this_windowClosing(e);
            }
        });
        try {
            // Set before any component is created so the panes and buttons built afterwards use
            // the system look and feel; on failure the current one is kept and the error is only
            // logged.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            logger.log("class Viewer: constructor: LookAndFeel - Exception:" + e.getMessage(), FileLogger.ERROR);
        }
        // Must run before the button panel is added, because it installs the GridBagLayout on the
        // content pane and places the text area in row 0.
        buildContentPane();

        JPanel buttonPanel = new JPanel(new GridBagLayout());
        JSeparator separator = new JSeparator();
        separator.setMinimumSize(new Dimension(100, 2));
        // Separator spans four columns across the top row of the button panel, with 10 pixels of
        // space below it.
        buttonPanel.add(separator, new GridBagConstraints(0, 0, 4, 1, 1.0, 0.0
                , GridBagConstraints.NORTH, GridBagConstraints.HORIZONTAL, new Insets(0, 0, 10, 0), 0, 0));

        JLabel label = new JLabel("");
        buttonPanel.add(label, new GridBagConstraints(1, 1, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 10, 10), 0, 0));


        cancelButton = new JButton();
        cancelButton.setIcon(new ImageIcon(ImageFileConverter.loadImage("cancel")));
        // charAt(0) needs a non-empty Viewer_10 entry, otherwise the constructor throws
        // StringIndexOutOfBoundsException.
        cancelButton.setMnemonic(messages.getString("Viewer_10").charAt(0));
        cancelButton.getAccessibleContext().setAccessibleName(messages.getString("Viewer_20"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancelButtonAction(e);
            }
        });
        // Weight 0 and fill NONE keep the button at its preferred size in cell (1,1).
        buttonPanel.add(cancelButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.NONE, new Insets(15, 10, 7, 10), 0, 0));

        // The fixed height of 74 keeps the button row constant while the text area above takes the
        // extra space.
        scrollPane = new JScrollPane(buttonPanel);
        scrollPane.setBorder(null);
        scrollPane.setPreferredSize(new Dimension(800, 74));
        scrollPane.setMaximumSize(new Dimension(5800, 74));
        scrollPane.setMinimumSize(new Dimension(100, 74));
        // Row 2 with weighty 0, so all vertical growth goes to the text scroll pane in row 0.
        getContentPane().add(scrollPane, new GridBagConstraints(0, 2, 1, 1, 1.0, 0.0
                , GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

           
        // The dialog covers 98% of the screen width and 90% of its height, offset by 1% of that
        // width and 5% of that height; a 1920x1080 screen gives width 1881, height 972, x 18 and y
        // 48 after integer division.
        Dimension dimension = getToolkit().getScreenSize();
        int width = dimension.width * 98 / 100;
        int height = dimension.height * 90 / 100;
        setBounds(width * 1 / 100, height * 5 / 100, width, height);
        logger.log("class Viewer: constructor: end", FileLogger.INFO);
    }

    public void actionPerformed(ActionEvent e) {
    }
    
    /**
     * Returns RESULT_SIGNED (0) or RESULT_CANCELLED (1); it blocks in setVisible until the
     * windowClosing handler disposes the dialog.
     */
    public int display(String html)
            throws MBSException {
    	logger.log("class Viewer: display: start", FileLogger.INFO);

        try {
            // Reset first so that a close through the title bar or the cancel button reports
            // cancelled.
            result = RESULT_CANCELLED;
            setTitle("MBS-Modul " + MBSEngine.getModuleVersion());
            // self-closing tags are expanded into start and end tag
            String content = html;
            
            // Each pass finds the first remaining "/>", walks back to its '<' and rewrites that
            // element through XmlSignatureUtils.replaceAll; when indexOf gives -1 or 0, idx is set
            // to len and the loop ends. For example <br/> becomes <br></br>, and <img src='a'/>
            // becomes <img src='a'></img> because the tag name stops at the first space.
            int idx = content.indexOf("/>");
            int len = content.length();
            while (idx < len) {
                idx = content.indexOf("/>");
                if (idx > 0) {
                    int start = idx - 1;
                    // If no '<' comes before the "/>", start drops below zero and charAt throws;
                    // the catch below turns that into an MBSException.
                    while (content.charAt(start) != '<') {
                        start--;
                    }
                    int pos = content.indexOf(" ", start);
                    String snippet = content.substring(start + 1, idx);
                    String tag = snippet;
                    // A space ends the tag name only when it lies inside this element, before the
                    // "/>"; otherwise the whole snippet is used as the name.
                    if (pos < idx && pos > 0) {
                        tag = content.substring(start + 1, pos);
                    }
                    content = XmlSignatureUtils.replaceAll(content, "<" + snippet + "/>", "<" + snippet + "></" + tag + ">");
                    // Refreshed because each expansion makes the string longer.
                    len = content.length();
                } else {
                    idx = len;
                }
            }
            // die XML Declaration entfernen
            int declStart = content.indexOf("<?xml");
            // Removes everything up to and including the first "?>" in the text, and only when
            // "<?xml" occurs somewhere in it.
            if (declStart >= 0) {
                int declEnd = content.indexOf("?>");
                if (declEnd >= 0) {
                    content = content.substring(declEnd + 2);
                }
            }
            // swap pt and px units of the style block; the text after it stays as signed
            int styleEnd = content.indexOf("</style>") + 1;
            // styleEnd is one past the index of "</style>", so the prefix keeps the '<' and the
            // suffix starts at "/style>"; with no style end tag styleEnd is 0 and the text goes in
            // unchanged. The three passes swap units through the xx placeholder: "10pt;" becomes
            // "10px;" and "12px ;" becomes "12pt;", dropping any whitespace before the semicolon.
            String style = content.substring(0, styleEnd).replaceAll("pt\\s*;", "xx;");
            style = style.replaceAll("px\\s*;", "pt;");
            style = style.replaceAll("xx\\s*;", "px;");
            textPanes[0].setText(style + content.substring(styleEnd));
            // Scrolls the pane back to the top for the new text.
            textPanes[0].setCaretPosition(0);
            activated = false;
            
            // Modal, so this returns only after dispose, and result already holds the outcome when
            // it is read below.
            setVisible(true);
            logger.log("class Viewer: display: end", FileLogger.INFO);

            return result;
        } catch (Throwable e) {
            // Any failure, including runtime exceptions from the string rewriting above, is logged
            // and rethrown as MBS_UNEXPECTED_ERROR.
            logger.log("class Viewer: display: unexpected error (throwable):" + e.getMessage(), FileLogger.ERROR);
            throw new MBSException("unexpected error:" + e.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
        }
    }

    void this_windowActivated(WindowEvent e) {

        if (!activated)
            activated = true;
    }

    void this_windowClosed(WindowEvent e) {
        logger.log("class Viewer: this_windowClosed: begin", FileLogger.INFO);
        logger.log("class Viewer: this_windowClosed: end", FileLogger.INFO);
    }

    /**
     * The dialog is disposed here, and disposal is what ends the modal setVisible call in display.
     */
    void this_windowClosing(WindowEvent e) {
        logger.log("class Viewer: this_windowClosing: before callback process", FileLogger.INFO);
        dispose();
        logger.log("class Viewer: this_windowClosing: after dispose", FileLogger.INFO);
    }

    private void onCancelButtonAction(ActionEvent e) {
    	logger.log("class Viewer: JCancelButtonActionPerformed", FileLogger.INFO);
        // The outcome is set before closing so that display returns it; dispatching WINDOW_CLOSING
        // reuses the same dispose path as the title-bar close.
        result = RESULT_CANCELLED;
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));

    }
    private void onSignButtonAction(ActionEvent e) {
    	logger.log("class Viewer: JSignButtonActionPerformed", FileLogger.INFO);
        // Sets RESULT_SIGNED, then closes through the same WINDOW_CLOSING path as cancel.
        result = RESULT_SIGNED;
        dispatchEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
    }

    
    /**
     * Builds a read-only JTextPane with SecureEditorKit and the text/html content type, wraps it
     * in a panel and a borderless scroll pane, and puts that in row 0 of the content pane with
     * weight 1 so it takes all the extra space.
     */
    private void buildContentPane() {
        logger.log("class Viewer: setContentPane: start", FileLogger.INFO);

        JScrollPane scrollPane;

        textPanes = new JTextPane[1];
        panels = new JPanel[1];
        labels = new JLabel[1];
        panels[0] = new JPanel();
        panels[0].setLayout(new GridBagLayout());
        textPanes[0] = new JTextPane();
        labels[0] = new JLabel();
        labels[0].setLabelFor(textPanes[0]);
        textPanes[0].setText("");
        
        textPanes[0].setEditable(false);        
        textPanes[0].setEditorKit(new SecureEditorKit());
        textPanes[0].setContentType("text/html");
        GridBagConstraints constraints = new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0,
                                                                GridBagConstraints.CENTER,
                                                                GridBagConstraints.BOTH,
                                                                new Insets(10, 10, 10, 10), 0, 0);

        panels[0].add(textPanes[0], constraints);
        scrollPane = new JScrollPane(panels[0]);
		scrollPane.setBorder(null);
        getContentPane().setLayout(new GridBagLayout());
        getContentPane().add(scrollPane,
                             new GridBagConstraints(0, 0, 1, 1, 1.0, 1.0, GridBagConstraints.CENTER,
                                                    GridBagConstraints.BOTH, new Insets(0, 0, 0, 0), 0, 0));

        logger.log("class Viewer: setContentPane: end", FileLogger.INFO);
    }

}
