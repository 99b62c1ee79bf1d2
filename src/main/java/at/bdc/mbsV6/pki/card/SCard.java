package at.bdc.mbsV6.pki.card;

import at.bdc.mbsV6.exceptions.MBSException;

/**
 * Implements the logical card access.
 * 
 * <p>This is the inner implementation of the card, instantiated by the native implementation.</p> 
 * 
 * <p>See <code>Card</code> for more information.</p>
 */
public class SCard 
{
	/**
	 * Set by native code to point at the native card object.
	 */
	private int peer = 0;
	
	/**
	 * Instances are created by the native Reader.connect(), not by Java callers.
	 */
	protected SCard()
	{
		
	}
	
	/** 
	 * @return hash algorithm
	 */
	public native int getHashAlg();
	
	/** 
	 * @return pointer to peer
	 */
	public int getPeer()
	{
		// The returned value is only a handle for native code.
		return peer;
	}
	
	/**
	 * @return result
	 */
	public native int changeToSignature();
	
	/**
	 * read certificate (read only)
	 * 
	 * @return certificate in byte array
	 */
	public native byte[] readSignatureCertificate() throws MBSException;
	
	/**
	 * @param hashAlg
	 * @return result
	 */
	public native int signInit(int hashAlg);
	
	/**
	 * add data to be signed
	 * 
	 * @param data
	 * @return result
	 */
	public native int signUpdate(byte[] data);
	
	/**
	 * signing PIN entry is done on card reader, no password is needed
	 *  
	 * @return signature byte array
	 * @throws MBSException
	 */
	public native byte[] signFinal() throws MBSException;
	
	/**
	 * signing with the PIN passed as parameter
	 * 
	 * @param pin 
	 * @return signature byte array
	 * @throws MBSException
	 */
	public native byte[] signFinalPIN(byte[] pin) throws MBSException;
}
