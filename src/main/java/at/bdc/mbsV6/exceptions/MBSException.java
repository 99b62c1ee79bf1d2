package at.bdc.mbsV6.exceptions;

public final class MBSException extends Exception {
  
  private int iErrorCode = -1;					                    //Default error code
  
	public MBSException() {
	}
	
	/**
	 * Constructor which sets a specific error message
	 * and (signature server) error code
	 * @param sMessage Error message
	 * @param iErrorCode Error code
	 */
	public MBSException (String sMessage, int iErrorCode) {
		super(sMessage);
		this.iErrorCode = iErrorCode;
	}
	
	/**
	 * Returns the (signature server) error code
	 * @return Error code
	 */
	public int getErrorCode() {
		return this.iErrorCode;
	}
	
	public String toString() {
		return "Error: " + getMessage() + "\nCode: "+Integer.toHexString(this.iErrorCode);
	}
	
}
