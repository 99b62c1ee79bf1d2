package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.exceptions.MBSException;

/**
 * Implements card reader access.
 *  
 *    - implemented natively
 */
public class Reader 
{
	/** used by JNI to store a pointer to the native object of the reader */
	private int peer = 0;
	
	/**
	 * Instances come from ReaderFactory.getReader(). The peer field is set by native code.
	 */
	protected Reader()
	{
		
	}
	
	/**
	 * Initialize card reader.
	 * 
	 * @return SCard instance
	 * @throws MBSException
	 */
	public native SCard connect() throws MBSException;	
     
	/**
	 * Inform the native layer that reader is not needed any longer.
	 * 
	 * @return result
	 */
	public native int disconnect();
	   
	/**
	 * @return <code>true</code> if card reader is secure, <code>false<code> if not.
	 */
	public native boolean isSecure() throws MBSException;	

	/**
	 * @return reader status, a value greater than 0 if a card is present
	 */
	public native int getStatus();
	
	/**
	 * User dialog needed to inform about missing card?
	 * 
	 * @return <code>true</code> if a GUI shall be used
	 */
	public native boolean shallUseGUI() throws MBSException;	
	
}
