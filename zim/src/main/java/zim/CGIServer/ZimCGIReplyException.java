/*
 * A Throwable whose three-argument constructor at once sends an error reply to the client, the
 * 16-bit error code and then the message; send failures are only printed.
 */
package zim.CGIServer;

import java.io.IOException;

public class ZimCGIReplyException extends Throwable {
	public ZimCGIReplyException() {
	}

	public ZimCGIReplyException(String seMessage) {
		super(seMessage);
	}

	public ZimCGIReplyException(String seMessage, ClientInputStream cis, short errtype) {
		super();
		try {
			cis.putInt16(errtype);
	        cis.putLengthChar(seMessage);			
    		cis.send();
		}
		catch (IOException e) 
		{
			System.out.println("CGI Server: " + e);
		}
	}
}
