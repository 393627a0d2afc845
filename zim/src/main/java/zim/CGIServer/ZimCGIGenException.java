package zim.CGIServer;

/**
 * General CGI server exception: a message and a short error code
 * (e.g. -8006 no connection name, -8008 no program).
**/

public class ZimCGIGenException extends Exception {

  /**
   * Error code sent to the client.
  **/
	private short errorcode = 0;

	public ZimCGIGenException(String message) {
		super(message);
	}

	public ZimCGIGenException(String message, short errcode) {
		super(message);
		errorcode = errcode;
	}

  /**
   * Gets the error code.
   * @return Error code; 0 if none was given.
  **/
	public short getErrorCode() { return errorcode; }
}
