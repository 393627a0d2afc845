package zim.CGIServer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

/**
 * Logging class. This class encapsulates logging facilities. It is static
 * and contextless, so that all contexts, threads etc can
 * use it.<br><br>

 * Log file name: Plain text<br>
 * Log entries: <Source SID Timestamp Level> followed by the event text
**/

public class CGILog {

	/** Informational message **/
	public static final int CGI_INFORMATIONMSG = 2;

	/** Warning message **/
	public static final int CGI_WARNINGMSG = 1;

	/** Error message **/
	public static final int CGI_ERRORMSG = 0;

	/** Desired filename for log. May be something like zim.log{DATE} where
	 *  {DATE} is replaced by the current date in the form YYYY-MM-DD.
	**/
	static String logFileName;

	/**
	 * Default logfilename.
	**/
	static final String DEFAULTLOGFILE = "zimcgisrv.log";

	/**
	 * Token for indicating the date should be inserted.
	**/
	static final String DATETOKEN = "{DATE}";
	
	/**
	 * Default constructor. Sets the logfilename to the default.
	 *
	**/
	public CGILog() {
		super();
		setLogFileName(CGILog.DEFAULTLOGFILE);
	}
	
	/**
	 * Constructor. Sets the logfilename to the specified fileName.
	 *
	**/
	public CGILog(String fileName) {
		super();
		setLogFileName(fileName);
	}
											  
	private static String getEventLevel( int el ) {

		if ( el == CGILog.CGI_ERRORMSG ) {
			return "Error";
		}
		else if ( el == CGILog.CGI_WARNINGMSG ) {
			return "Warning";
		}
		else if ( el == CGILog.CGI_INFORMATIONMSG ) {
			return "Info";
		}

		return "Error";
	}
	
	/**
	 * Gets the log filename.
	 * @return  the log filename.
	 * @see      #setLogFileName
	 */
	private static String getLogFileName() {

		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd");
		String dateString = df.format(new Date());
		return CGILog.getLogFileName(dateString);
	}

	/**
	 * Gets the log filename for a specific date.
	 * @param  dateString  date of log file on form yyyy-mm-dd.
	 * @return  the log filename.
	 * @see      #setLogFileName
	 */
	private static String getLogFileName(String dateString) {

		String lfn = CGILog.logFileName;

		int i = lfn.indexOf(DATETOKEN);
		if (i != -1) {
			lfn = new StringBuffer(String.valueOf(lfn.substring(0,i))).append(dateString)
			  .append(lfn.substring(i+DATETOKEN.length(),lfn.length())).toString();
		}

		return lfn;
	}

	/**
	 * Initializes the log file with the default name, creating it if necessary.
	**/
	public static void init() {

		CGILog.init(CGILog.DEFAULTLOGFILE);
	}
	
	/**
	 * Initializes the log file with the given name, creating it if necessary.
	**/
	public static void init(String filename) {
	
		String lfn = null;

		try {
			// Just closing the file will create it if necessary

			CGILog.setLogFileName(filename);
			lfn = getLogFileName();
			FileOutputStream f = new FileOutputStream(lfn,true);
			f.close();
		}
		catch (IOException e) {
			System.out.println(new StringBuffer("Failed to open ").append(lfn).append(".").toString());
		}
	}

	/**
	 * Tests whether or not dated logs are in effect.
	**/
	public static boolean isDatedLogs() {
		if (CGILog.logFileName.indexOf(CGILog.DATETOKEN) != -1) {
			return true;
		}
		else {
			return false;
		}
	}

	/**
	 * Logs the message (sent thru parameter) to the log file.
	**/
	public synchronized static void logEvent( String event, int sid,
			 								int eventlvl, String who ) {

		Date today = new Date();
		boolean written = false;

		String ssid;
		if (sid <= 0) {
			ssid = "non-session";
		}
		else {
			ssid = String.valueOf(sid);
		}

		String entrymsg = new String(
			new StringBuffer(String.valueOf(who)).append(" ").append(ssid).append(" ")
		  		.append(today.toString()).append(" ").append(getEventLevel( eventlvl )).toString());

	// First try to open the logfile for output.

		try {

	// Creates a FileOutputStream to the log file with append to true.

			String lfn = CGILog.getLogFileName();
			FileOutputStream logfile =
			  new FileOutputStream( lfn, true );
			
	// Write out log message first.

			for (int i = 0; i < entrymsg.length(); i++) {
				logfile.write(entrymsg.charAt(i));
			}

			logfile.write('\r');
			logfile.write('\n');

	// Now write out the event.

			StringTokenizer st = new StringTokenizer( event );
			String tok;
			int thislinesize = 0;
			int i = 0;

			while ( st.hasMoreTokens() ) {
				tok = st.nextToken();
				if ( ( thislinesize + tok.length() )  > 79 ) {
					logfile.write('\r');
					logfile.write('\n');
					thislinesize = 0;
				}

	// If start of new line, indent with a tab.

				if ( thislinesize == 0 ) {
					logfile.write( '\t' );
					thislinesize+=8;
				}

				for (i = 0; i < tok.length(); i++) {
					logfile.write(tok.charAt(i));
					thislinesize++;
				}

				logfile.write(' ');
				thislinesize++;
			}

			logfile.write('\r');
			logfile.write('\n');
			written = true;

			logfile.close();
		}
		catch ( IOException e ) {

	// If nothing was written out, output to System.out.

			if ( ! written )
				System.out.println( entrymsg );

			System.out.println( event );
		}
	}
	
	/**
	 * Sets the log filename.
	 * @param  newLogFileName   the desired log filename.
	 * @see      #getLogFileName
	 */
	private static void setLogFileName(String newLogFileName) {
		logFileName = newLogFileName;
	}	

	public static void writeLog(String dateString, Writer out) throws IOException  {
		
		try {
			int c;
			
			File logFile = new File(getLogFileName(dateString));
			FileReader in = new FileReader(logFile);

			while ((c=(in).read()) != -1) {
				out.write(c);
			}

			(in).close();
		}
		catch (FileNotFoundException e) {
			// No log for that date; nothing is written.
		}
	}
	
}
