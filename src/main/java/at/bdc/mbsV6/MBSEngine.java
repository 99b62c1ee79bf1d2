package at.bdc.mbsV6;

import at.bdc.mbsV6.commands.GenerateSignatureMAC;
import at.bdc.mbsV6.commands.QualifiedSignatureGenerator;
import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.helper.XmlSecProvider;
import at.bdc.mbsV6.locale.LocaleManager;
import at.bdc.mbsV6.pki.card.ReaderFactory;
import at.bdc.mbsV6.pki.card.SplashDialog;

import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

/**
 * The MBS-Engine-Class.
 *
 * Makes it possible to call signing functions with a single line.
 *
 * E.g.: MBSEngine.generateSignatureQual(xml, cardtype);
 *
 */
public class MBSEngine {

    public static final String MODULE_VERSION = "2.0.2";

    /**
     * Generates a qualified signature.
     *
     * WARNING: This function will initialize and later close an instance of
     * AWT.
     *
     * USAGE: MBSEngine.generateSignatureQual(xml, certificateType);
     *
     * @param plain Plain data to be signed.
     * @param cardType Signature smart card type
     * @return the signature result, or null if the dialog ended without one
     * @throws at.bdc.mbsV6.exceptions.MBSException
     */
    public static CharSequence generateSignatureQual(CharSequence plain, CharSequence cardType) throws MBSException {
        JFrame mainFrame = null;
        QualifiedSignatureGenerator command = null;
        FileLogger logger = null;

        try {
            logger = FileLogger.getInstance();
            logger.log("class MBSEngine: generateSignatureQual: version: "
                    + MBSEngine.MODULE_VERSION, FileLogger.INFO);
            XmlSecProvider.getInstance();
            logger.log("class MBSEngine: generateSignatureQual: sec-provider installed: "
                    + System.getProperty("IXSIL.BDC.MODUL"), FileLogger.INFO);

            command = new QualifiedSignatureGenerator(plain, cardType);

            logger.log("class MBSEngine: generateSignatureQual: after GenerateSignature constructor", FileLogger.INFO);

            SplashDialog splash = null;
            CharSequence result = null;

            mainFrame = new JFrame();
            mainFrame.setIconImage(new ImageIcon(MBSEngine.class.getResource("/at/bdc/mbsV6/ico/sign.png")).getImage());
            splash = new SplashDialog(mainFrame);
            splash.setCommand(command);
            splash.setVisible(true);

            int state = splash.getState();

            if (state == SplashDialog.STATE_FAILED) {
                throw splash.getError();
            } else if (state == SplashDialog.STATE_CANCELLED) {
                throw new MBSException("Signature-Dialog canceled by user.", ErrorCodes.MBS_CANCELED_BY_USER);
            } else if (state == SplashDialog.STATE_SIGNING) {
                result = splash.getResult();
            }

            logger.log("class MBSEngine: generateSignatureQual: end", FileLogger.INFO);
            return result;

        } catch (MBSException mbse) {
            logger.logException(mbse);
            throw mbse;

        } catch (Throwable thr) {
            logger.logException(thr);
            throw new MBSException("Throwable:" + thr.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);

        } finally {
            // get rid of any card-connection.
            if (command != null) {
                command.releaseCard();
            }
            // release AWT
            if (mainFrame != null) {
                mainFrame.dispose();
                mainFrame = null;
            }
        }
    }


    /**
     * Generates a signature of plain XML with MAC.
     * 
     * USAGE: MBSEngine.generateSignatureMAC(xmlIn, key, additionalDataAsXml);
     *
     * @param plainXml Plain XML-Data to be signed.
     * @param signatureKey MAC signature key
     * @param additionaldata additional signature data
     * @return the signature result
     * @throws at.bdc.mbsV6.exceptions.MBSException
     */
    public static CharSequence generateSignatureMAC(CharSequence plainXml, CharSequence signatureKey, CharSequence additionaldata) throws MBSException {
        FileLogger logger = null;
        try {

            logger = FileLogger.getInstance();
            logger.log("class MBSEngine: generateSignatureMAC: version: " + MBSEngine.MODULE_VERSION, FileLogger.INFO);
            XmlSecProvider.getInstance();
            logger.log("class MBSEngine: generateSignatureMAC: sec-provider installed: " + System.getProperty("IXSIL.BDC.MODUL"), FileLogger.INFO);

            GenerateSignatureMAC command = new GenerateSignatureMAC(plainXml, signatureKey, additionaldata);

            logger.log("class MBSEngine: generateSignatureMAC: after GenerateSignature constructor", FileLogger.INFO);
            
            CharSequence result = command.process();

            logger.log("class MBSEngine: generateSignatureMAC: end", FileLogger.INFO);
            return result;

        } catch (MBSException mbse) {
            logger.logException(mbse);
            throw mbse;

        } catch (Throwable thr) {
            logger.logException(thr);
            throw new MBSException("Throwable:" + thr.getMessage(), ErrorCodes.MBS_UNEXPECTED_ERROR);
            
        } 
    }

    /**
     * Returns the current Module Version.
     *
     * Method will return the ModuleVersion-String
     * e.g.: "2.0.2". If the ModuleVersion is a developer version
     * the string " (Developer-Version)" is appended.
     * @return Developer or production version string
     */
    public static String getModuleVersion() {
        if (!MBSEngine.isDeveloperVersion()) {
            return MBSEngine.MODULE_VERSION;
        } else {
            return MBSEngine.MODULE_VERSION + " (Developer-Version)";
        }
    }

    /**
     * Called to change the PIN of an smart card.
     */
    public static void changePIN() {
        String messageText = "";
        ResourceBundle resourceBundle = LocaleManager.getInstance().getResourceBundle();
        
        try {
            // Call PIN-Change Method and do not handle an Exceptions.
            // Retrieve Exception from getErrorCode.
            ReaderFactory.changePIN();
            messageText = resourceBundle.getString("ChangePIN_10");
        } catch(MBSException e) {
            int errorCode = e.getErrorCode();
            if (errorCode != 0) {
                // the low byte carries details, e.g. the number of remaining PIN tries
                if ((errorCode & ~0xFF) == ErrorCodes.MBS_PIN_NOT_IDENTICAL) {
                    messageText = resourceBundle.getString("ChangePIN_20");
                } else if ((errorCode & ~0xFF) == ErrorCodes.MBS_PIN_BLOCKED) {
                    messageText = resourceBundle.getString("ChangePIN_30");
                } else if ((errorCode & ~0xFF) == ErrorCodes.MBS_PIN_TIMEOUT) {
                    messageText = resourceBundle.getString("ChangePIN_40");
                } else if ((errorCode & ~0xFF) == ErrorCodes.MBS_PIN_ERROR_MASK) {
                    int pinsLeft = errorCode&0x000F;                    
                    if(pinsLeft == 0) {
                        messageText = resourceBundle.getString("ChangePIN_50");                    
                    } else {
                        messageText = resourceBundle.getString("ChangePIN_60") + pinsLeft + resourceBundle.getString("ChangePIN_70");                    
                    }
                } else if (errorCode == ErrorCodes.MBS_INVALID_PIN) {
                    messageText = resourceBundle.getString("ChangePIN_80");                    
                } else if (errorCode == ErrorCodes.MBS_FUNCTION_ABORTED) {
                    messageText = resourceBundle.getString("ChangePIN_90");                    
                } else {
                    messageText = resourceBundle.getString("ChangePIN_100");                                        
                }
            }
        } catch(Throwable t) {
            messageText = resourceBundle.getString("ChangePIN_100");                                                
        }
        
        
        if(messageText.length() > 0) {
            JOptionPane.showMessageDialog(null, messageText, resourceBundle.getString("MsgBox_20"), JOptionPane.ERROR_MESSAGE);  
        }        
    }     
    
    
    
    /**
     * Scans for card readers; errors are ignored.
     */
    public static void readerScan() throws MBSException {                      
        try {
            ReaderFactory.readerScan();
        } catch(MBSException e) {       
        } catch(Throwable t) {
        }         
    }    
    
    
    
    /**
     * Method returns true if this version is a developer-version.
     *
     * Detection is implemented by looking for a file called
     * Developer_Version.txt. If this file is contained in
     * the classpath it is a developer version. Otherwise if this
     * file could not be found it is a production-version
     *
     * @return true for a developer version, otherwise false
     */
    public static boolean isDeveloperVersion() {
        InputStream in = null;
        boolean isDevVersion = false;

        String fileName = "/Developer_Version.txt";

        try {
            in = MBSEngine.class.getResourceAsStream(fileName);

            if (in != null) {
                in.close();
                isDevVersion = true;
            }
        } catch (Exception e) {
            // Do nothing
        }

        return isDevVersion;
    }
    
    
}
