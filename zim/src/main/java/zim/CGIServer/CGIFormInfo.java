package zim.CGIServer;

import java.nio.charset.StandardCharsets;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Container for form input parameters, supplied by zimweb.
 * The form input is expected to be in the format as follows
 * (default format, though it doesn't have to be exactly this):<br>

 * <p><pre>
 *
 * program=PGMNAME&connection=CONNNAME&template=PARAM1,...PARAMi...PARAMn&
 * param1=VALUE1&...parami=VALUEi...&paramn=VALUEn
 * </pre><br>

 * Notes:<br>

 * <ul>
 * <li>program is the cgi program to run.</li>
 * <li>connection is the designated connection. Must be a valid name.</li>
 * <li>template defines order of parameters for cgi.</li>
 * <li>parami is the ith parameter  and VALUEi is its value.</li>
 * <li>Parameters may be omitted if they have no value.</li>
 * </ul>
**/

public class CGIFormInfo {

  /**
   * Program name string literal.
  **/
	private static final String PROGNAME = "program";

  /**
   * Signifies the template in the form input.
  **/
	private static final String TEMPLATE = "template";

  /**
   * Signifies the name of the button in the form input.
  **/
	private static final String BUTTONNAME = "buttonname";

  /**
   * Signifies the debug parameter in the form input.
  **/
	private static final String DEBUG = "debug";
	private static final String SESSIONID = "sessionid";
	private static final String ENDSESSION = "endsession";

  /**
   * Signifies the connection name.
  **/
	private static final String CONNECTION = "connection";

  /**
   * Signifies cancel session.
  **/
	private static final String OUTPUTPARAM = "cancelsession";

  /**
   * Output parameter string. A ? by itself.
  **/
	private static final String OUTPUTPARAMSTR = "?";

  /**
   * Template string.
  **/
	private String template;

  /**
   * Program name string.
  **/
	private String programname;

  /**
   * Button name string.
  **/
	private String buttonname;

  /**
   * Method type.
  **/
	private int methodtype = -1; // Set to initialize value

  /**
   * The session id value.
  **/
	private String sessionid;

  /**
   * Vector of CGIParameter objects
  **/
	private Vector paramlist;

  /**
   * The form input.
  **/
	private String forminput;

  /**
   * End session flag. True if getting end session parameter.
  **/
	private boolean fEndSession = false;

  /**
   * New session flag. True if creating a new session.
  **/
	private boolean fNewSession = false;

  /**
   * Debugging flag. True if debugging mode is in effect.
  **/
	private boolean fDebug = false;

  /**
   * The connection name. Must be a valid connection.
  **/
	private String connection;

  /**
   * Session id CGI parameter.
  **/
	private CGIParameter sidparam = null;

  /**
   * Parameter list element.
  **/
	private int paramlistelem;

  /**
   * Default constructor.
  **/
	public CGIFormInfo() {}

  /**
   * Constructor.
   * @param fi Form input string. Format is a valid zimweb format.
   * @param methodtype Method type.
   * @throws ZimCGIGenException
  **/
	public CGIFormInfo( String fi, int methodtype ) throws ZimCGIGenException {

		int i= 0;
		int paramindex = 0;
		StringTokenizer tok;
		paramlist = new Vector();
		sessionid = null;
		sidparam = null;

		if (CGIDef.isVerbose()) {
			System.out.println(new StringBuffer("ZimWeb: Form Input = ").append(fi).append(".").toString());
		}

	// For method type 2 the parameters follow a '?' and are
	// separated by '&'

		if ( methodtype == 2 ) {

	// Skip everything up to the '?'

			while ( i < fi.length() && fi.charAt( i ) != '?' )
				i++;

			if ( i == fi.length() ) {
				throw new ZimCGIGenException(
					"Expecting '?' in form input string.",
					(short) -8008 );
			}
			i++;	// the parameters start after the '?'
		}

	// Decode form input string.
		
		forminput = decodeString( fi.substring( i ).trim() );

	// Parse out tokens; e.g. PROGNAME, TEMPLATE, parameters etc.

		tok = new StringTokenizer( forminput, "&" + ( char ) 0, false);
		while ( tok.hasMoreTokens() ) {

			String nameandvalue = tok.nextToken();
			i = nameandvalue.indexOf( "=" );
			if ( i != -1 ) {
				int valueindex = i + 1;
				String name = nameandvalue.substring( 0, i ).trim();

	// If a % is found, the value is converted from hex to ascii.

				int percentindex = nameandvalue.indexOf( "%" );
				if ( percentindex != -1 ) {
					nameandvalue = convertCode( nameandvalue );
				}

	// Keyword parm

				if ( name.equalsIgnoreCase(
					CGIFormInfo.OUTPUTPARAM	 )
					) {

	// The cancelsession parameter is kept in the list, unquoted, and
	// marks the command line as a CALL.

					paramlist.addElement( new CGIParameter( name.trim(),
						CGIFormInfo.OUTPUTPARAM, false ) );
					fEndSessionParamPresent = true;
				}

	// ENDSESSION or DEBUG parameter?

				else if ( name.equalsIgnoreCase(
					CGIFormInfo.ENDSESSION	 )
					)
					fEndSession = true;

				else if ( name.equalsIgnoreCase(
					CGIFormInfo.DEBUG	 )
					)
					fDebug = true;

	// Button name? Ignore the *.y bit which is always the same

				else if ( !name.endsWith( ".y" ) ) {

	// *.x is an actual parm

					if ( name.endsWith( ".x" ) ) {
						paramlist.addElement( new CGIParameter(CGIFormInfo.BUTTONNAME,
							name.substring( 0, name.length() - 2 ).trim() ) );
					}

	// Program name?

					else if ( name.equalsIgnoreCase(
						CGIFormInfo.PROGNAME ) ) {
						programname = new String( nameandvalue.substring( valueindex ).trim() );
					}

	// Template?

					else if ( name.equalsIgnoreCase( CGIFormInfo.TEMPLATE ) ) {
						template = new String( nameandvalue.substring( valueindex ).trim() );
					}

	// Connection name?

					else if ( name.equalsIgnoreCase( CGIFormInfo.CONNECTION ) ) {
						connection = new String( nameandvalue.substring( valueindex ).trim() );
					}

	// Session id?
	
					else if (name.equalsIgnoreCase(CGIFormInfo.SESSIONID)) {
						if (nameandvalue.trim().length() == valueindex) { // Then is a new session request
							sessionid = String.valueOf(0);
							fNewSession = true;
						}
						else {
							sessionid = new String(nameandvalue.substring(valueindex).trim());
							fNewSession = false;
						}
						sidparam = new CGIParameter(CGIFormInfo.SESSIONID, sessionid);
						paramlist.addElement(sidparam);
					}
	
	// Other parameters e.g. modName=value

					else {
						// Always add input parms to user list.
						paramlist.addElement( new CGIParameter(name.trim(),
							nameandvalue.substring( valueindex ).trim() ) );
					}
				}
			}
		}

	// Check for mandatory elements

		if ( connection == null )
			throw new ZimCGIGenException(
				"No connection name specified.",
					(short) -8006 );

		if ( programname == null )
			throw new ZimCGIGenException(
				"Program name not found.",
					(short) -8008 );

		if (debugOn()) {
			System.out.println(new StringBuffer("Form input: ").append(fi).toString());
			System.out.println(new StringBuffer("Converted:  ").append(forminput).toString());
		}
	}

  /**
   * Converts HTML encoded strings to ASCII. Basically this method translates
   * hex codes preceded by a % to their character equivalent and '+' to a space.
   * @param s String to convert.
   * @return ASCII equivalent.
  **/
	private String convertCode( String s ) {

		byte[] b = new byte[ s.length() ];
		int bpos = 0;
		Byte sb = null;

		for ( int i = 0; i < s.length(); i++ ) {

			int c = s.charAt( i );

			switch ( c ) {

			case '+' :
				b[bpos] = 32;
				break;

			case '%' :
				if ( i + 2 < s.length() && Character.digit( s.charAt( i + 1 ), 16 ) >= 0
						&& Character.digit( s.charAt( i + 2 ), 16 ) >= 0 ) {
					sb = (byte) Integer.parseInt( s.substring( i + 1, i + 3 ), 16 );
					b[bpos] = sb;
					i += 2;
				}
				else	// not an escape: the '%' is kept as it is
					b[bpos] = (byte) c;
				break;

			default :
				b[bpos] = (byte) c;
				break;
      
			}
			bpos++;
		}

		return new String( b, 0, bpos, StandardCharsets.ISO_8859_1 ).trim();
	}
    
  /**
   * Creates a parameter list for cgi command. This method is called if the
   * form input did not have a template.
   * @return Paramter list for cgi command.
   * @see #createParamListWithTemplate
   * @see #getCommandLine
  **/
	private String createParamListWithOutTemplate() {
	
		String paramstr = new String( "(" );
		CGIParameter p;
		boolean first = true;

		for ( p = getFirstParam(); p != null; p = getNextParam() ) {
			if ( ! first )
				paramstr = new StringBuffer(String.valueOf(paramstr)).append(", ").toString();
			paramstr = new StringBuffer(String.valueOf(paramstr)).append(p.getValue()).toString();
			first = false;
		}

		paramstr = new StringBuffer(String.valueOf(paramstr)).append(")").toString();
		return paramstr;
	}

  /**
   * Creates a parameter list when we have a template in form input.
   * @return Parameter list based on the template.
   * @throws ZimCGIGenException if the template has no '('.
   * @see #createParamListWithOutTemplate
   * @see #getCommandLine
  **/
	private String createParamListWithTemplate()
		throws ZimCGIGenException {

		int s, j;
		String p, param;
		String paramstr = new String( "(" ); // Start parameter list

		StringTokenizer temptok;

		if ( ( s = template.indexOf( '(' ) ) == -1 )
			throw new ZimCGIGenException(
				new StringBuffer("Expected '(' in template[").append(template).append("].").toString(),
					(short) -8008 );

		temptok = new StringTokenizer( template.substring( s + 1 ), ",)" );

		j = 0;
		while ( temptok.hasMoreTokens() ) {

			p  = temptok.nextToken().trim();
			if ( j > 0 )
				paramstr = new StringBuffer(String.valueOf(paramstr)).append(", ").toString();
			param = findParamListElem( p );
			if ( param == null )
				paramstr = new StringBuffer(String.valueOf(paramstr)).append("\"\"").toString();
			else
				paramstr = new StringBuffer(String.valueOf(paramstr)).append(param).toString();
			j++;
		}

		paramstr = new StringBuffer(String.valueOf(paramstr)).append(")").toString();
		return paramstr;
	}

  /**
   * Indicates of debugging mode is on.
   * @return True if debugging mode is on.
  **/
	protected boolean debugOn() { return fDebug; }

  /**
   * Decodes form-encoded string. This is a literal decode; i.e. hex characters
   * are converted to their literal equivalent and '+' to a space.<br>
   * <b>Exception</b>: %26 encodes the ampersand (&) character. However, this method will
   * keep it encoded (no translation), so that it is not taken as a parameter separator.
   * %25 (%) and %2B (+) are kept encoded too, so that convertCode does not decode them again.
   * @param s String to be decoded.
   * @return Decoded string.
  **/
	private String decodeString( String s ) {

		byte[] b = new byte[ s.length() ];
		int bpos = 0;
		Byte sb = null;
		int amperstan = '&'; 
    
		for ( int i = 0; i < s.length(); i++ ) {

			int c = s.charAt( i );

			switch ( c ) {

			case '+' :
				b[bpos] = 32;
				break;

			case '%' :
				if ( i + 2 < s.length() && Character.digit( s.charAt( i + 1 ), 16 ) >= 0
						&& Character.digit( s.charAt( i + 2 ), 16 ) >= 0 ) {
					sb = (byte) Integer.parseInt( s.substring( i + 1, i + 3 ), 16 );
					if (sb.intValue() == amperstan || sb.intValue() == '%' || sb.intValue() == '+') {
						for (int j = i; j < i+3; j++) {
							b[bpos] = (byte) s.charAt(j);
							if (j < i + 2)
								bpos++;
						}
					}
					else {
						b[bpos] = sb;
					}
					i += 2;
				}
				else	// not an escape: the '%' is kept as it is
					b[bpos] = (byte) c;
				break;

			default :
				b[bpos] = (byte) c;
				break;
			}
			bpos++;
		}

		return new String( b, 0, bpos, StandardCharsets.ISO_8859_1 ).trim();
	}

  /**
   * Indicates if this is an end session request.
   * @return True if an end session request.
  **/
	public boolean endSession() { return fEndSession; }

  /**
   * True if the cancelsession parameter is present.
  **/
	private boolean fEndSessionParamPresent =  false;

  /**
   * Indicates if the cancelsession parameter is present.
   * @return True if the cancelsession parameter is present. False otherwise.
   */
	public boolean endSessionParamIsPresent() {

		return fEndSessionParamPresent;
	}

  /**
   * Gets parameter element (string value) indexed by paremter name.
   * @param p Parameter name to look for.
   * @return Parameter element value or null if not found.
  **/
	protected String findParamListElem( String p ) {

		CGIParameter cgip;

		for ( int i = 0; i < paramlist.size(); i++ ) {

			cgip = (CGIParameter) paramlist.elementAt( i );
			if ( p.equalsIgnoreCase( cgip.getName() ) )
				return cgip.getValue();
		}

	// Not found

		return null;
	}

  /**
   * Creates command line for cgi. Listed below are the kinds of command lines
   * that this method returns:
   * <ul>
   * <li/>CAPTURE prognamme(p1 , ..pi..,pn)<br>
   * <li/>CALL progname(p1 , ..pi..,pn, cancelsession)<br>
   * </ul>
   * where p1 and pi etc are parameter values is in the actual string.<br>
   * Note that if the template was specified with the form input, that is
   * used to build the command line. Otherwise, only the parameter values (and
   * the cancelsession parameter if applicable) are listed, which is delimited by
   * commas and omitting the parameter names.
   * @param CaptureNo False if a CAPTURE statement is to be created; true otherwise.
   * @return Command line for cgi.
   * @throws ZimCGIGenException
   * @see #createParamListWithOutTemplate
   * @see #createParamListWithTemplate
  **/
	public String getCommandLine( boolean CaptureNo )
				throws ZimCGIGenException {

		String cmdLine;

	// The cancelsession parameter makes this a CALL.

		if ( this.endSessionParamIsPresent()  ) {

			cmdLine = new String( "CALL " + this.getProgramName() );
		}
		else {
			cmdLine = new String( this.getProgramName() );
		}

		if ( ! CaptureNo )
			cmdLine = new String( "CAPTURE " + cmdLine );

	// Add parameter list

		if ( template == null )
			cmdLine += this.createParamListWithOutTemplate();
		else
			cmdLine += this.createParamListWithTemplate();

		return new String(cmdLine);
	}

  /**
   * Gets the connection name. It is the requested connection to process this
   * form input. The connection must be configured in the server's configuration
   * file.
   * @return Connection name.
   * @see #getProgramName
  **/
	public String getConnectionName() { return new String(connection); }

  /**
   * Gets the first parameter in the parameter list.
   * @return First paramter in list or null if the list is empty.
   * @see #getNextParam
  **/
	protected CGIParameter getFirstParam() {

		paramlistelem = 0;
		if ( paramlist.size() == 0 )
			return null;
		return (CGIParameter) paramlist.elementAt( 0 );
	}

  /**
   * Gets next parameter from list. This should follow a call to
   * <code>getFirstParam()</code>. If the end of list is reached, null is
   * returned.
   * @return Next parameter in list.
   * @see #getFirstParam
  **/
	protected CGIParameter getNextParam() {

		paramlistelem++;
		if ( paramlistelem >= paramlist.size() )
			return null;
		return ( CGIParameter )
			paramlist.elementAt( paramlistelem );
	}

  /**
   * Gets the program name. This is the name of the cgi program invoked on the
   * host side.
   * @return Program name.
   * @see #getConnectionName
  **/
	public String getProgramName() { return programname; }

  /**
   * Should be called after calling getSessionId in order to determine
   * if a new session needs to be created or not.
   * @return <b>True</b> if this [object] should start a new session,
   * or <b>false</b> if there is already a session associated.
  **/
	public boolean isNewSession() { return fNewSession; }

  /**
   * Returns number of parameters in list.
   * @return Number of parameter elements in list.
  **/
	protected int paramCount() { return paramlist.size(); }

  /**
   * Returns session Id associated with the request.
   * @return Session Id or null if there is no session id.
  **/
	protected String sessionID() { return sessionid; }

  /**
   * Indicates if this form input is a session request. In order to determine if
   * this is a new session request a call to <code>IsNewSession</code> must be
   * done.
   * @return True if a session is requested; otherwise false.
   * @see #isNewSession()
  **/
	public boolean sessionRequest() {

		if ( sessionid != null )
			return true;
		else
			return false;
	}

  /**
   * Sets the value of the session Id parameter in the paramter list.
   * @param i Session Id parameter value.
  **/
	protected void setSessionIDParam(int i) {

		if ( sidparam == null )
			return;

		sidparam.setValue( i );
	}

  /**
   * Prints out the form information to System.out for debugging.
  **/
	public void spewInfo() {

		CGIParameter cgip;

		if ( paramlist.size() > 0 ) {
			System.out.println( "Parameter List:" );
			int i = 0;
			for ( i = 0; i < paramlist.size(); i++ ) {
				cgip = (CGIParameter) paramlist.elementAt( i );
				System.out.println( "Name\\Value:" + cgip.getName() +
					"\\" + cgip.getValue() );
			}
		}
	}
}
