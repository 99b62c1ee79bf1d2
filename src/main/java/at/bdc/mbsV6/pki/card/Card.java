package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.exceptions.ErrorCodes;
import at.bdc.mbsV6.exceptions.MBSException;
import at.bdc.mbsV6.helper.FileLogger;
import at.bdc.mbsV6.locale.LocaleManager;

import java.awt.Window;
import java.util.ResourceBundle;

import javax.swing.JDialog;
import javax.swing.JFrame;

/**
 * Singleton class implementing logical card access.
 * 
 *  Usage:
 *    - get Instance
 *    - login
 *    - do operations (sign/enterSignatureMode, getSignatureCertificate, ...)
 *    - logout
 *    - release
 * 
 */
public class Card 
{
	/**
	 * These state values are published for callers; nothing in this class reads them.
	 */
	public static final int CARD_STATE_8  =  8;
	public static final int CARD_STATE_14 = 14;
	public static final int CARD_STATE_48 = 48;
	public static final int CARD_STATE_49 = 49;
	public static final int CARD_STATE_50 = 50;
	
	/** Reader instance */
	private Reader reader = null;
	
	/** scard instance */
	private SCard scard = null;
	
	/** card name */
	private String cardName = null;
	
	/** hash algorithm of the connected card */ 
	private int hashAlg;
	
	 /** is SecureReader? */ 
	private boolean secure;
	
	/** FileLogger instance */
	private FileLogger logger = FileLogger.getInstance();
	
	/** ResourcBundle for localization */
	private ResourceBundle bundle;

	/** store the instance of this singleton card class */
	private static Card instance = null;
	
	/**
	 * Private CTOR of the singleton class 
	 */
	private Card()
	{
		logger.log("class Card: constructor: begin", FileLogger.INFO);
		this.reader = null;
		this.scard = null;
		this.cardName = null;
		
		bundle = LocaleManager.getInstance().getResourceBundle();
		
		logger.log("class Card: constructor: end", FileLogger.INFO);
	}
	
	
	/**
	 * Get instance of class card.
	 * In the very first run, a new instance is created.
	 * @return instance
	 */
	public static Card getInstance()
	{
		// The Card is created on the first call. release() clears the instance, so the next call
		// after a release builds a new Card with no reader and no scard.
		if( instance == null )
		{
			instance = new Card();	
		}
		return instance;
	}
	
	/**
	 * Has Card an instance?
	 * @return <code>true<code> if yes, <code>false</code> if not
	 */
	public static boolean hasInstance()
	{
		if(instance == null)
		{
			return false;
		}
		return true;
	}
	
	/**
	 * Internal init of card.
	 * - searches for a card reader and connects to it
	 * - opens a GUI if user interaction is required
	 * @throws MBSException MBSException
	 */
	private void initCard() throws MBSException
	{
		logger.log("class Card: init: begin", FileLogger.INFO);

		reader = ReaderFactory.getReader();
		  
		if (reader != null)
		{
			logger.log("class Card: init: found reader", FileLogger.INFO);

			boolean noCardPresent = true;
			
			String insertCardText = bundle.getString("Card_10");
			
			int res;
	 			 
			// The loop ends only in two ways: a card is found (status > 0) and connected, or an
			// exception is thrown after cancel or after a failed reader change.
			while (noCardPresent){
			  logger.log("class Card: init: before getStatus", FileLogger.INFO);
			  res = reader.getStatus();
			  logger.log("class Card: init: after getStatus", FileLogger.INFO);
			  // secure is refreshed on every pass, so after a reader change it describes the
			  // reader that finally connected.
			  this.secure = reader.isSecure();
			  logger.log("class Card: init: after isSecure", FileLogger.INFO);	   
			  if (res > 0){
				   logger.log("class Card: init: Status > 0", FileLogger.INFO);
				   scard = reader.connect();
				   logger.log("class Card: init: after connect", FileLogger.INFO);
				   hashAlg = scard.getHashAlg();
				   logger.log("class Card: init: hash-alg:" + hashAlg, FileLogger.INFO);
				   noCardPresent = false;
			  }
			  else {
					
					logger.log("class Card: init: no valid card found.", FileLogger.ERROR);
					// The dialog is modal, so setVisible blocks until the user closes it. The loop
					// then polls the reader status again.
					CardEntryDialog dlg = new CardEntryDialog(null, insertCardText, 12);
					dlg.setModal(true);
					dlg.setVisible(true);
					
					// A new reader is taken from the factory only when OK is pressed and a reader
					// setup was requested. A null reader ends the login with an exception.
					if ((dlg.isOkPressed()) && (dlg.isReaderSetupRequested())){
					   logger.log("class Card: init: reader changed", FileLogger.INFO);
						reader = ReaderFactory.getReader();
						
						logger.log("class Card: init: reader changed-after getReader", FileLogger.INFO);
						
						if (reader == null) {
							// error setting/changing reader
						    logger.log("class Card: init: changed reader cannot be initialized", FileLogger.INFO);
						    
						    this.release();
						    throw new MBSException("no valid card reader found", ErrorCodes.MBS_NO_TERMINAL);
						}
			       }
					
					if (dlg.isCancelPressed()){
					   logger.log("class Card: init: user selected cancel on insert card dialog", FileLogger.INFO);
					   this.release();
					   throw new MBSException("user selected cancel on insert - card dialog", ErrorCodes.MBS_CANCELED_BY_USER);
					}
			 }
			    
			}
		  
		}
	 	else{
	 		logger.log("class Card: init: no valid card - reader found", FileLogger.ERROR);
	 		this.release();
	 		throw new MBSException("no valid card reader found", ErrorCodes.MBS_NO_TERMINAL);
	 	}
		  
	  }
				  
	/**
	 * Disconnects the reader, returns it to the factory and clears the singleton, so getInstance()
	 * builds a fresh Card. With no reader held it does nothing, so a second call has no further
	 * effect.
	 */
	public void release(){
		   
	  if(reader != null){
		  
		logger.log("class Card: releaseInstance: start", FileLogger.INFO);
		reader.disconnect();
		ReaderFactory.releaseInstance(reader);
		reader = null;
		scard = null;
		instance = null;
		cardName = null;
		logger.log("class Card: releaseInstance: stop", FileLogger.INFO);
		     
	  }
   }
	
	
	/**
	 * login Card
	 * 
	 *  - initCard() is called
	 * 
	 * @throws MBSException MBSException
	 */
	public void login() throws MBSException
	{
		logger.log("class Card: loginCard: Started", FileLogger.INFO);
		try
		{
			// The card is initialized only once. A repeated login keeps the existing connection.
			if( scard == null)
			{	
				initCard();
			}
			

		}
		catch(MBSException mbsex)
		{
			// Any failure tears everything down, so the next call starts again from reader
			// discovery.
			release();
			throw mbsex;
		}
		
	}

	
	/**
	 * logout Card
	 * 
	 *  - release resources
	 */
	public void logout()
	{
		logger.log("class Card: logoutCard: Started", FileLogger.INFO);
		this.release();
		
	}
	
	
	/**
	 * switch to signature operation
	 * 
	 *  - if Card is not logged in then it will be logged in
	 *  
	 * @throws MBSException  MBSException
	 */
	public int enterSignatureMode() throws MBSException
	{
		logger.log("class Card: changeToSignature: Started", FileLogger.INFO);
		try
		{
			// With no scard the card is logged in first, as login() does.
			if( scard == null)
			{
				//if not logged in so that login
				initCard();
			}
			
			//Start the Sign Process
			return scard.changeToSignature();
		}
		catch(MBSException mbsex)
		{
			release();
			throw mbsex;
		}
	}
	
	
	/**
	 * get signature certificate
	 * @return byte array with signature certificate
	 * @throws MBSException MBSException
	 */
	public byte[] getSignatureCertificate() throws MBSException
	{
		logger.log("class Card: readSignatureCertificate: Started", FileLogger.INFO);
		try
		{
			if( scard == null)
			{
				initCard();
			}
			
			return scard.readSignatureCertificate();
		}
		catch(MBSException mbsex)
		{
			release();
			throw mbsex;
		}
	}
	
    
    /**
     * 
     * @param frame parent window of the PIN dialog
     * @param data
     * @param hashAlg
     * @return signed stream
     * @throws MBSException MBSException
     */
	public byte[] sign(Window frame, byte[] data, int hashAlg) throws MBSException
	{
		logger.log("class Card: sign: start", FileLogger.INFO);

		// The card is initialized on demand. An exception from initCard passes straight to the
		// caller without the release done in login().
		if( scard == null){
			logger.log("class Card: sign: scard == null -> init", FileLogger.INFO);
			initCard();
			logger.log("class Card: sign: after init", FileLogger.INFO);
		}
		
		byte[] result = null;
		
		if( scard != null )
		{
			logger.log("class Card: sign: scard != null", FileLogger.INFO);

			// signatureMode is implicitly started with sign()
			enterSignatureMode();
			
			try
			{
				// initialize signature process
				logger.log("class Card: sign: before signInit", FileLogger.INFO);

				// A nonzero status from the card becomes the exception code as it stands.
				int status = scard.signInit(hashAlg);			   
				if (status != 0){
					logger.log("class Card: sign: cannot initialize signing, res:" + status, FileLogger.ERROR);
				    throw new MBSException("class Card: signInit: Cannot initialize signing", status);
				} 
				 
				logger.log("class Card: sign: after signInit", FileLogger.INFO);
			   
				// will set data e.g. document to be signed
				logger.log("class Card: sign: before signUpdate", FileLogger.INFO);
				status = scard.signUpdate(data);
				logger.log("class Card: sign: after signUpdate", FileLogger.INFO);
				if (status != 0){
					logger.log("class Card: sign: cannot update signing, res:" + status, FileLogger.ERROR);
					throw new MBSException("class Card: sign: Cannot update signing", status);
			    }
				
				// On a secure reader the PIN is entered on the reader itself, so no PIN dialog is
				// shown.
				if (this.reader.isSecure()){
				  // SecureReader: signFinal() returns the signature
				  result = scard.signFinal();	
				  logger.log("class Card: sign: after signFinal", FileLogger.INFO);
				}else{
					PinEntryDialog pin;
					// frame must be a JDialog, a JFrame or null. Any other Window fails the JFrame
					// cast.
					if( frame instanceof JDialog)
					{
						pin = new PinEntryDialog((JDialog) frame, true, bundle.getString("Card_55"));
					}
					else // otherwise frame is treated as JFrame (or null)
					{
						pin = new PinEntryDialog((JFrame) frame, true, bundle.getString("Card_55"));
					}
					
					if (pin.isConfirmed()){
						String strPIN = pin.getPin();
						  
						// An empty PIN is rejected without contacting the card.
						if (strPIN.length() > 0){
							byte[] bPin = null;

							try{
								//must use Charset ISO8859-1
							    bPin = strPIN.getBytes("ISO-8859-1");
							}catch (Exception e){}
							// StandardReader: signFinalPIN() requires a PIN and returns the signature
							logger.log("class Card: sign: before signFinalPIN", FileLogger.INFO);
							result = scard.signFinalPIN(bPin);
							logger.log("class Card: sign: after signFinalPIN", FileLogger.INFO);
						}else{
							logger.log("class Card: sign: no pin entered", FileLogger.INFO);
							throw new MBSException("no pin entered", ErrorCodes.MBS_NO_PIN_ENTERED);
						}
				   }else{
					   logger.log("class Card: sign: user pressed cancel", FileLogger.INFO);
					   throw new MBSException("User pressed CANCEL", ErrorCodes.MBS_CANCELED_BY_USER);
				   }
				}
			}	  
			catch(MBSException mbsex)
			{
				logger.log("class Card: sign: MBSException:"+ mbsex.getMessage(), FileLogger.INFO);
				// Waits two seconds on the calling thread before releasing and rethrowing.
				try {Thread.sleep(2000);} catch (Exception e){}
				release();
				throw mbsex;
			}
		}
		logger.log("class Card: sign: stop", FileLogger.INFO);

		return result;

	}


	/**
	 * @return hash-Algorithm of token
	 */
	public int getHashAlg() 
	{
		// This is 0 until initCard has connected a card, and it keeps its last value after
		// release().
		return hashAlg;
	}


	/**
	 * @return is secure reader?
	 */
	public boolean isSecure()
	{
		// This is false until initCard has queried the reader.
		return this.secure;
	}


}
