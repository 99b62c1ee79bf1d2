package at.bdc.mbsV6.pki.card;

/**
 * Logical access of the TrustSign card
 * 
 */
public class TrustSign extends SCard 
{
	/**
	 * Adds no members of its own, so every call goes to the SCard native methods.
	 */
	protected TrustSign() 
	{
		super();	
	}
	
}
