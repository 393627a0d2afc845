package zim.CGIServer;

import java.net.InetAddress;
import java.net.Socket;

/**
 * This is a test program for the CGIServer that shuts down
 * the server. To run the test program simply type java CGIEnd in the same
 * environment, i.e. directory, that zimcgi was started in.
**/

public class CGIEnd {

  /**
   * Tells the server to shutdown. The server should be run from the same
   * directory that this program is run from.
  **/
	public static void main( String[] args ) {
		try {
			int cgiservport = 5002;
			if (args.length > 1 && args[0].equalsIgnoreCase("-p")) {
				cgiservport = Integer.parseInt(args[1]);
			}
			InetAddress ina = InetAddress.getLocalHost();
			String domain = ina.getHostAddress();
			Socket s = new Socket(domain, cgiservport);
			ClientInputStream cis = new ClientInputStream(s); 

			// Shutdown request code
			cis.putInt16((short) 1001 );
			cis.send();
			s.close();
		}
		catch ( Exception e ) {
			System.out.println(new StringBuffer("End failed: ").append(e).toString());
		}
	}
}
