package at.bdc.mbsV6.exceptions;

public class ErrorCodes {
  
  
  public static final int MBS_OK = 0;
  
  public static final int MBS_UNEXPECTED_ERROR = 0x80000001;				    //Signature server error: Unexpected error
  public static final int MBS_BUFFER_TOO_SMALL = 0x80000002;				    //Signature server error: Buffer is too small
  public static final int MBS_XML_INVALID = 0x80000012;							  //XML input data is invalid
  public static final int MBS_XMLDSIG_METHOD_INVALID = 0x80000014;    	//At least one specified signature method is invalid
  public static final int MBS_REQUEST_PARAMETER_INVALID = 0x80000015;  	//Some optional data of the request seems to be invalid
  public static final int MBS_NO_TERMINAL = 0x80000004;							    //No terminal with a card found
  public static final int MBS_CRYPTO_OPERATION_FAILED = 0x80000008;	    //Cryptographic operation failed
  public static final int MBS_CANCELED_BY_USER = 0x80000011;            //Process canceled by user
  public static final int MBS_VIEWER_DATA_INVALID = 0x80000013;         //Output data is invalid
  public static final int MBS_FILE_NOT_FOUND = 0x80016A82;              //Datafile not found
  public static final int MBS_OPERATION_INVALID = 0x80060002;           //Invalid contextual linkage
  //------------------------------------------------------------------
  //  Error codes associated with card operations.
  //------------------------------------------------------------------
  public static final int MBS_FUNCTION_ABORTED = 0x80000006;	    //Pin entry aborted by user
  public static final int MBS_PIN_ERROR_MASK = 0x80020000;
  public static final int MBS_INVALID_CARD = 0x80010000; 				//No card in the reader, invalid card or card not supported
  public static final int MBS_NO_PIN_ENTERED = 0x8000000A;			//The user aborted the PIN entry.
  public static final int MBS_PIN_NOT_IDENTICAL = 0x80020100;		//The entered PIN and the verified PIN are not identical.
  public static final int MBS_PIN_TIMEOUT = 0x80020200;					//The entry of the PIN lasted too long and therefore a 
  																														//timeout occurred
  public static final int MBS_PIN_BLOCKED = 0x80020300;					//The maximum number of failed authentications has been reached. 
  																														//The PIN is blocked and needs to be unblocked
  public static final int MBS_INVALID_PIN = 0x80016300;         //The PIN is wrong
  public static final int MBS_PIN_NOT_ACTIVATED = 0x80016984;   //PIN-entering is inactive
  //------------------------only for AcOS04/ATR 3B BA 11 40 00 81 31 C0 73 94 01 80 82 90 00 2D---------------------------------------
  public static final int MBS_PIN_TIMEOUT_ACOS04 = 0x8010000A;  //Timeout while PIN cancellation
 
}
