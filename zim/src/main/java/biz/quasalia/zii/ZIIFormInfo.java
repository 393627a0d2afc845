package biz.quasalia.zii;

import biz.quasalia.util.Base64Decoder;

import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpUtils;

import zim.CGIServer.ZimCGIGenException;

public class ZIIFormInfo
{
    //  zim string parameter may be no longer than this.
    static final int MAXZIMSTRINGLENGTH = 255;

    /*	Names of important parameters.
    */
    static final String PROGNAME		= "program";
    static final String TEMPLATE		= "template";
        static final String BUTTONNAME	   = "buttonname";
    static final String DEBUG			= "debug";
    static final String SESSIONID		= "sessionid";
    static final String ENDSESSION		= "endsession";
    static final String CONNECTION    	= "connection";
    static final String CANCELSESSION   = "cancelsession";

    /*	Names of style parameters.
    */
    static final String STYLE		= "style";
    static final String STYLENONE	= "none";
    static final String RENDER		= "render";
    static final String RENDERNONE	= "none";
    static final String PAGETEMPLATE	= "pagetemplate";
    static final String PAGETEMPLATENONE= "none";

    /*	Additional parameters that are supplied to the
        zim program.
    */
    static final String PATHINFO		= "pathinfo";
    static final String REMOTEADDR		= "remoteaddr";
    static final String AUTHUSERNAME	= "authusername";
    static final String AUTHTYPE		= "authtype";
    static final String CLIENTUSERNAME	= "clientusername";
    static final String CLIENTPASSWORD	= "clientpassword";
    static final String REQUESTURL		= "requesturl";
    static final String SESSIONFROMCOOKIE	= "sessionfromcookie";
    static final String SESSIONFROMURL		= "sessionfromurl";

    /*	Parameter name prefixes that are ignored when they
        come from the request.
    */
    static final String PARM_SESSION	= "session.";
    static final String PARM_COOKIE		= "cookie.";

    /*	HTTP headers.
    */
    static final String HDR_AUTHORIZATION	= "Authorization";
    /*	Don't forward a jsessionid parameter to the zim
        program, even if it is present.
    */
    static final String JSESSIONID		= "jsessionid";

    /*	Boolean values for parameters to Zim.
    */
    static final String STR_TRUE	= "1";
    static final String STR_FALSE	= "0";
    
    /*	Hash table for storing the parameters.
    */
    private Map<String, String> parms;

	private String connection;
    //  Name of the program to run.
    private String programname;
    //  Template.
    private String template;
        private String buttonname;
    //  Session information.
    private String sessionid;
    //  Style parameters
    private String style;
    private String renderer;
    private String pageTemplate;
    //  Conditions
    private boolean fApplyStyle = false;
    private boolean fApplyPageTemplate = false;
    private boolean fNoStyle = false;
    private boolean fApplyFO = false;
    private boolean fNoFO = false;
    private boolean fCancelSession = false;
    private boolean fEndSession = false;
    private boolean fNewSession = false;
	private boolean fDebug = false;

	ZIIFormInfo(HttpServletRequest _request,
				HttpSession _session,
                                                Cookie[] _cookies,
                                                               boolean disableSessionParms)
        throws ZimCGIGenException
    {
        //  Check parameters from the post or get request.
        int i;
        parms = new HashMap<String, String>();
        Enumeration e;
        
        e = _request.getParameterNames();
        while (e.hasMoreElements())
        {
            String rawParameterName = (String) e.nextElement();
            String parameterName = rawParameterName.toLowerCase();
            //  Skip "session." and "cookie." parameters, and the
            //  session control parameters when they are disabled.
            if (parameterName.startsWith(PARM_SESSION)
                   || parameterName.startsWith(PARM_COOKIE)
                                       || (disableSessionParms
                                         && (
                                             parameterName.equalsIgnoreCase(SESSIONID)
                                             || parameterName.equalsIgnoreCase(ENDSESSION)
                                             || parameterName.equalsIgnoreCase(CANCELSESSION)
                                             )
                                         )
                       )
            {
                continue;
            }
            String parameterValue = _request.getParameter(rawParameterName);
            
            //  Image buttons send "name.x" and "name.y";  record
            //  the name as the button name and drop the coordinates.
            if (!parameterName.endsWith(".x")) {
                if (!parameterName.endsWith(".y")) {
                    parms.put(parameterName, parameterValue);
                }
            } else {
                parms.put(ZIIFormInfo.BUTTONNAME, parameterName.substring(0, parameterName.length() - 2));
            }
        }
        
        /*	Check parameters from the user's session.
        */
        e = _session.getAttributeNames();
        while (e.hasMoreElements())
        {
            String parameterName = (String) e.nextElement();
            parameterName = parameterName.toLowerCase();
            //  Ignore "cookie." parameters and the
            //  session control parameters.
            if (parameterName.startsWith(PARM_COOKIE)
                   || parameterName.equalsIgnoreCase(ENDSESSION)
                                       || parameterName.equalsIgnoreCase(CANCELSESSION)
                       )
            {
                continue;
            }
            //  If we already have a parameter from the form,
            //  then use that first.
            if (parms.containsKey(parameterName)) {
                continue;
            }
            String parameterValue = (String) _session.getAttribute(parameterName);
            parms.put(parameterName, parameterValue);
        }

        /*	Check parameters from the browser's cookies.
        */
        if (_cookies != null) {
            for (i=0;  i < _cookies.length;  i++) {
                String parameterName = _cookies[i].getName();
                parameterName = parameterName.toLowerCase();
                //  Ignore parameters that are for "sessions".
                if (parameterName.startsWith(PARM_SESSION)
                       || parameterName.equalsIgnoreCase(SESSIONID)
                                                               || parameterName.equalsIgnoreCase(ENDSESSION)
                                                               || parameterName.equalsIgnoreCase(CANCELSESSION)
                           )
                {
                    continue;
                }
                //  If we already have a parameter from the user
                //  or the session, then use that instead.
                if (parms.containsKey(parameterName)) {
                    continue;
                }
                String parameterValue = _cookies[i].getValue();
                parms.put(parameterName, parameterValue);
            }
        }

        /*	Look for debug parameter.
        */
        if (parms.containsKey(ZIIFormInfo.DEBUG)) {
			fDebug = true;
			parms.remove(ZIIFormInfo.DEBUG);
                   }

        /*	Look for cancelsession parameter.
        */
        if (parms.containsKey(ZIIFormInfo.CANCELSESSION)) {
	    fCancelSession = true;
	    parms.remove(ZIIFormInfo.CANCELSESSION);
        } 

        /*		Look for endsession parameter.
        */
        if (parms.containsKey(ZIIFormInfo.ENDSESSION)) {
	    fEndSession = true;
	    parms.remove(ZIIFormInfo.ENDSESSION);
        } 

        //  Look for program name parameter.
        if (parms.containsKey(PROGNAME)) {
            programname = parms.remove(PROGNAME);
        }

        //  Look for template parameter.
        if (parms.containsKey(TEMPLATE)) {
            template = parms.remove(TEMPLATE).toLowerCase();
        } 

        /*	Look for connection name parameter.
        */
		if (parms.containsKey(ZIIFormInfo.CONNECTION)) {
			connection = parms.remove(ZIIFormInfo.CONNECTION);
		}
            
        /*		Look for sessionid parameter.
        */
        if (parms.containsKey(ZIIFormInfo.SESSIONID)) {
            sessionid = parms.get(ZIIFormInfo.SESSIONID);
            if (fNewSession = sessionid.equals("")) {
                sessionid = "0";
            }
        }	

        /*	Style parameters.
        */

        //  Style parameter
        if (parms.containsKey(ZIIFormInfo.STYLE)) {
            style = parms.remove(ZIIFormInfo.STYLE);
            if (style.equalsIgnoreCase(ZIIFormInfo.STYLENONE)) {
                style = null;
                pageTemplate = null;
                fNoStyle = true;
            } else {
                fApplyStyle = true;
            }
        }

        //  Renderer parameter
        if (parms.containsKey(ZIIFormInfo.RENDER)) {
            renderer = parms.remove(ZIIFormInfo.RENDER);
            if (renderer.equalsIgnoreCase(ZIIFormInfo.RENDERNONE)) {
                renderer = null;
                fNoFO = true;
            } else {
                fApplyFO = true;
            }
        }

        //  Page template parameter
        if (parms.containsKey(ZIIFormInfo.PAGETEMPLATE)) {
            pageTemplate = parms.remove(ZIIFormInfo.PAGETEMPLATE);
            if (pageTemplate.equalsIgnoreCase(ZIIFormInfo.PAGETEMPLATENONE)) {
                //  A page template of "none" also turns off the style.
                pageTemplate = null;
                style = null;
                fNoStyle = true;
            } else {
			fApplyPageTemplate = true;
            } 
        }

        /*	Additional Information.
        */
        parms.put(PATHINFO, _request.getPathInfo());
        parms.put(REMOTEADDR, _request.getRemoteAddr());
        parms.put(AUTHUSERNAME, _request.getRemoteUser());
        parms.put(AUTHTYPE, _request.getAuthType());
        parms.put(REQUESTURL, HttpUtils.getRequestURL(_request).toString());
        parms.put(SESSIONFROMCOOKIE, _request.isRequestedSessionIdFromCookie() ? STR_TRUE : STR_FALSE);
        parms.put(SESSIONFROMURL, _request.isRequestedSessionIdFromURL() ? STR_TRUE : STR_FALSE);

        /*	Get the userid and password that the browser
            supplied to this CGI program.
        */
        String clientUserName = null;
        String clientPassword = null;
        String auth = _request.getHeader(ZIIFormInfo.HDR_AUTHORIZATION);
        if (auth != null && auth.toUpperCase().startsWith("BASIC ")) {
            /*	We have authorization info from the client browser.
            */
            String userpassDecoded = Base64Decoder.decode(auth.substring(6));
            /*	( we have Base 64 decoded the autorization parm,
                                so it should look like:  USERID:PASSWORD ).
            */
            int colon = userpassDecoded.indexOf(':');
            if (colon > 0) {
                /*	Split USERID:PASSWORD at the colon.
                */
                clientUserName = userpassDecoded.substring(0, colon);
                clientPassword = userpassDecoded.substring(colon + 1);
            }
        }
        parms.put(CLIENTUSERNAME, clientUserName);
        parms.put(CLIENTPASSWORD, clientPassword);

        /*	A jsessionid parameter may still be present in the
            http request;  remove it so it is not passed on.
        */
        if (parms.containsKey(JSESSIONID)) {
            parms.remove(JSESSIONID);
        }
                
        //  Make sure that we have the things we need to run the program.
        if (connection == null) {
		throw new ZimCGIGenException(
			"Connection name not specified.",
			(short) -8006);
		}
		if (programname == null) {
            throw new ZimCGIGenException(
				"Program name not specified.",
				(short) -8008);
		}
	}

	boolean applyFO() { return fApplyFO; }

	boolean applyPageTemplate() { return fApplyPageTemplate; }

	boolean applyStyle() { return fApplyStyle; }

	boolean cancelSession() { return fCancelSession; }
	
	private String createParamListWithOutTemplate() {/*
	Zim parm list. If we have no template, we will use the values
		of all the params in the parms hash table.
	*/
		String paramstr = "(";
		Set s = parms.entrySet();
		java.util.Iterator i = s.iterator();
		boolean first = true;
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
			if (!first) {
				paramstr = paramstr + ", ";
			} else {
				first = false;
			}
			paramstr
				= paramstr
                            + zimStringLiteral(me.getValue() == null ? "" : String.valueOf(me.getValue()));
		}
		paramstr = paramstr + ")";
		return paramstr;
	}

	private String createParamListWithTemplate() throws ZimCGIGenException {
    /*	If we have a template, only the fields specified in the template
        will be placed in our parm list.
    */
    	int pos;
        //  Find the open paren.
        if ((pos = template.indexOf('(')) == -1) {
            throw new ZimCGIGenException(
				"Expected '(' in template["
				+ template
                                + "].",
				(short) -8008);
        }
        StringTokenizer temptok
            = new StringTokenizer(template.substring(pos+1), ",)");
        String paramstr = "(";
        int j = 0;
        while (temptok.hasMoreTokens()) {
            String p = temptok.nextToken().trim();
            //
            //  When generating the actual parm list here,
            //  we use $concat(...) syntax (for the zim program)
            //  in order to avoid the 255-character limit for zim strings.
            //  (Strings longer than 255 characters need to be broken up.)
            //
            if (j > 0) {
                paramstr = paramstr + ", ";
            }
            String param = parms.get(p);
            if (param == null) {
                paramstr = paramstr + "\"\"";
            }
            else {
                paramstr = paramstr + zimStringLiteral(param);
            }
        j++;
        }
        paramstr = paramstr + ")";
		return paramstr;
    }

    /*	Build a zim string expression for a value.  Runs of characters
        other than double quotes (at most 255 at a time) are placed in
        double quotes, each double quote is placed in single quotes,
        and several pieces are joined with $concat(...).
    */
    private static String zimStringLiteral(String value) {
        StringBuilder pieces = new StringBuilder();
        int count = 0;
        int start = 0;
        int len = value.length();
        while (start < len) {
            String piece;
            if (value.charAt(start) == '\"') {
                piece = "\'\"\'";
                start++;
            } else {
                int end = value.indexOf('\"', start);
                if (end == -1) {
                    end = len;
                }
                end = Math.min(end, start + MAXZIMSTRINGLENGTH);
                piece = "\"" + value.substring(start, end) + "\"";
                start = end;
            }
            if (count > 0) {
                pieces.append(", ");
            }
            pieces.append(piece);
            count++;
        }
        if (count == 0) {
            return "\"\"";
        }
        if (count == 1) {
            return pieces.toString();
        }
        return "$concat(" + pieces.toString() + ")";
    }

	void debugInfo(HttpServletRequest _request, PrintWriter _out) {
        _out.println("<h1>ZimWeb Debug Information</h1>");
	//	HTTP Request information
        _out.println("<h2>Request Information</h2>");
        _out.println("<table border=\"1\">");
        _out.println("<tr><th>Parameter</th><th>Value</th></tr>");
        _out.println("<tr><td>Method</td><td>"
            + _request.getMethod() + "</td></tr>");
        _out.println("<tr><td>RequestURI</td><td>"
            + ZIIAdminServlet.escapeHtml(_request.getRequestURI())+ "</td></tr>");
        _out.println("<tr><td>Protocol</td><td>"
            + _request.getProtocol() + "</td></tr>");
        _out.println("<tr><td>PathInfo</td><td>"
            + ZIIAdminServlet.escapeHtml(_request.getPathInfo()) + "</td></tr>");
        _out.println("<tr><td>RemoteAddr</td><td>"
            + _request.getRemoteAddr() + "</td></tr>");
        _out.println("</table>");
    //  HTTP Headers
        _out.println("<h2>Header Information</h2>");
        _out.println("<table border=\"1\">");
        _out.println("<tr><th>Parameter</th><th>Value</th></tr>");
        Enumeration headerNames = _request.getHeaderNames();
        while (headerNames.hasMoreElements()) {
            String headerName = (String) headerNames.nextElement();
            String headerValue = _request.getHeader(headerName);
            _out.println("<tr><td>" + ZIIAdminServlet.escapeHtml(headerName) + "</td><td>" + ZIIAdminServlet.escapeHtml(headerValue) + "</td></tr>");
        }
	_out.println("</table>");
		_out.println("<h2>Raw Request Parameters</h2>");
		_out.println("<table border=\"1\">");
		_out.println("<tr><th>Parameter</th><th>Value</th></tr>");
		Enumeration parameterNames = _request.getParameterNames();
		while (parameterNames.hasMoreElements()) {
			String parameterName = (String) parameterNames.nextElement();
			String parameterValue = _request.getParameter(parameterName);
			_out.println("<tr><td>" + ZIIAdminServlet.escapeHtml(parameterName) + "</td><td>" + ZIIAdminServlet.escapeHtml(parameterValue) + "</td></tr>");
		}
		_out.println("</table>");
		_out.println("<h2>System Parameters</h2>");
		_out.println("<table border=\"1\">");
		_out.println("<tr><th>Parameter</th>"
                      + "<th>Value</th></tr>");
		_out.println("<tr><td>connection</td>"
                      + "<td>" + ZIIAdminServlet.escapeHtml(connection) + "</td></tr>");
		_out.println("<tr><td>" + PROGNAME + "</td>"
                      + "<td>" + ZIIAdminServlet.escapeHtml(programname) + "</td></tr>");
		_out.println("<tr><td>" + SESSIONID + "</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(sessionid) + "</td></tr>");
		_out.println("<tr><td>" + TEMPLATE + "</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(template) + "</td></tr>");
		_out.println("<tr><td>" + ENDSESSION + "</td>"
                     + "<td>" + fEndSession + "</td></tr>");
		_out.println("<tr><td>" + CANCELSESSION + "</td>"
                     + "<td>" + fCancelSession + "</td></tr>");
		_out.println("<tr><td>" + STYLE + "</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(style) + "</td></tr>");
		_out.println("<tr><td>" + PAGETEMPLATE + "</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(pageTemplate) + "</td></tr>");
		_out.println("<tr><td>" + RENDER + "</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(renderer) + "</td></tr>");
		_out.println("<tr><td>" + DEBUG + "</td>"
                     + "<td>" + fDebug + "</td></tr>");
		_out.println("</table>");
		_out.println("<h2>Refined Request Parameters</h2>");
		_out.println("<table border=\"1\">");
		_out.println("<tr><th>Parameter</th><th>Value</th></tr>");
		Set s = parms.entrySet();
		java.util.Iterator i = s.iterator();
		while (i.hasNext()) {
			Map.Entry me = (Map.Entry) i.next();
                                                String parameterName = (String) me.getKey();
			String parameterValue = (String) me.getValue();
	    		_out.println("<tr><td>" + ZIIAdminServlet.escapeHtml(parameterName) + "</td><td>" + ZIIAdminServlet.escapeHtml(parameterValue) + "</td></tr>");
                }
				String zimCommand;
				try {
                    zimCommand = getCommandLine();
				} catch (ZimCGIGenException e) {
                    zimCommand = ("Error generating command: "
                                      + e);
				}

		_out.println("<tr><td>Zim command</td>"
                     + "<td>" + ZIIAdminServlet.escapeHtml(zimCommand) + "</td></tr>");
		//	End table.
		_out.println("</table>");
	}

	boolean debugOn() {
		return fDebug;
	}

    boolean endSession() { return fEndSession; }

    String getCommandLine() throws ZimCGIGenException {
		String cmdLine;
		if (cancelSession()) {
			cmdLine = "CAPTURE CALL " + getProgramName();
                }
		else {
			cmdLine = "CAPTURE " + getProgramName();
		}
		if (template == null) {
			cmdLine += createParamListWithOutTemplate();
		} else {
			cmdLine += createParamListWithTemplate();
                }
        return cmdLine;
    }

	String getConnectionName() {
		return connection;
	}

	String getPageTemplate() { return pageTemplate; }

	String getProgramName() { return programname; }

	String getRenderer() { return renderer; }

	String getStyle() { return style; }

	String getTemplate() { return template; }

	boolean isNewSession() { return fNewSession; }

	boolean noFO() { return fNoFO; }

	boolean noStyle() { return fNoStyle; }

	void putTemplate(String newTemplate) {
		template = newTemplate.toLowerCase();
	}

	String sessionID() { return sessionid; }

	boolean sessionRequest() {
        	if (sessionid != null) {
			return true;
		}
        	return false;
    }

	void setSessionIDParam(int i) {
		sessionid = String.valueOf(i);
		parms.put(SESSIONID, sessionid);
	}

	public boolean templateIncludes(String parmName)
            throws ZimCGIGenException
    {
		boolean includesParm = false;
    		int pos;
			//  Find position of the open paren.
    		if ((pos = template.indexOf('(')) == -1) {
			throw new ZimCGIGenException(
				"Expected '(' in template["
				+ template
                                + "].",
				(short) -8008);
        	}
			//  Isolate just the parm list.
			//  (Tokenize it.)
        	StringTokenizer temptok
           		= new StringTokenizer(template.substring(pos+1), ",)");
			//  Look at each token to see if any of them is the parm name
			//  that we are looking for.
        	while (temptok.hasMoreTokens() && includesParm == false) {
			String p = temptok.nextToken().trim();
			includesParm = p.equalsIgnoreCase(parmName);
		}
 		return includesParm;
	}
}
