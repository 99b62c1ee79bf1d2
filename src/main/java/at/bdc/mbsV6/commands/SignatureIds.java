package at.bdc.mbsV6.commands;

/**
 * ids used for the signature and its references
 **/
public class SignatureIds {

	/**
	 * id used as signature id
	 **/
	public String uniqueId = "";

	/**
	 * sequence number used in the reference id
	 **/
	public int sequence = 0;
}
