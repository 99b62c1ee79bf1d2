package at.bdc.mbsV6.pki.card;

public class BankCard extends SCard {

	protected BankCard() {
		
	}
	
	/*
	 * Checks whether the Bank-Card is an ACOS04 card.
	 */
	public native boolean isACOS04();
	
}
