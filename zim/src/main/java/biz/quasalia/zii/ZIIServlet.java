package biz.quasalia.zii;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Hashtable;
import java.util.Properties;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMResult;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.apps.MimeConstants;

import zim.CGIServer.CGIConnection;
import zim.CGIServer.CGIConnectionSet;
import zim.CGIServer.CGIDef;
import zim.CGIServer.CGILog;
import zim.CGIServer.ZISConnection;
import zim.CGIServer.ZimCGIGenException;
import zim.jdbc.ZJ_Def;

/**
 *
 * <p><b>Description:</b> ZIIServlet runs database programs for browser
 * requests. A request (GET or POST) is turned into a program call by
 * {@link ZIIFormInfo}; the program is run on one of the connections of the
 * connection set read from the configuration file and its output is the
 * response.</p>
 *
 * <p>Init parameters:</p>
 *
 * <dl>
 * <dt>auto-start</dt><dd>Whether the database connections are started when the
 *     servlet starts. Defaults to <code>true</code>.</dd>
 * <dt>config-file</dt><dd>The configuration file of the database connections; a
 *     relative name is taken from the web application. Defaults to
 *     <code>zimcgis.cfg</code>.</dd>
 * <dt>log-file</dt><dd>The log file; <code>{DATE}</code> in it gives a log a day.
 *     Defaults to <code>zimcgisrv.log</code>.</dd>
 * <dt>verbose</dt><dd>Verbose logging. Defaults to <code>false</code>.</dd>
 * <dt>use-xslt-output-type</dt><dd>Whether a styled response takes its content type
 *     from the stylesheet. Defaults to <code>false</code>.</dd>
 * <dt>default-session-timeout</dt><dd>The timeout in seconds of new HTTP sessions.
 *     Defaults to <code>1800</code>.</dd>
 * <dt>default-cookie-timeout</dt><dd>The cookie timeout in seconds. Defaults to
 *     <code>-1</code>.</dd>
 * <dt>zim-session-security</dt><dd>Whether the session id is kept in the HTTP
 *     session instead of being taken from the request. Defaults to
 *     <code>false</code>.</dd>
 * <dt>allow-debug</dt><dd>Whether the <code>debug</code> request parameter shows
 *     the debug page. Defaults to <code>false</code>.</dd>
 * </dl>
 *
 */
public class ZIIServlet extends HttpServlet {
	/**
	 * The running database connections, null when they are not running.
	 */
	public static CGIConnectionSet conns = null;

	/**
	 * The compiled XSLT stylesheets and page templates, by name.
	 */
	public static Hashtable xsltCache = new Hashtable(), pageTemplateCache = new Hashtable();

	/**
	 * The pool of XSL-FO rendering engines.
	 */
	public static XSLFODriverSet xslfoDriverSet = new XSLFODriverSet();

	// Init parameter values
	static boolean autoStart = true;
	static String configFile = "zimcgis.cfg";
	static String logFile = "zimcgisrv.log";
	static boolean verbose = false;
	static boolean useXsltOutputType = false;
	static int defaultSessionTimeout = 1800;
	static int defaultCookieTimeout = -1;
	static boolean zimSessionSecurity = false;
	static boolean allowDebug = false;

	// Init parameter names
	private static final String SP_AUTOSTART = "auto-start";
	private static final String SP_CONFIGFILE = "config-file";
	private static final String SP_LOGFILE = "log-file";
	private static final String SP_VERBOSE = "verbose";
	private static final String SP_USEXSLTOUTPUTTYPE = "use-xslt-output-type";
	private static final String SP_DEFAULTSESSIONTIMEOUT = "default-session-timeout";
	private static final String SP_DEFAULTCOOKIETIMEOUT = "default-cookie-timeout";
	private static final String SP_ZIMSESSIONSECURITY = "zim-session-security";
	private static final String SP_ALLOWDEBUG = "allow-debug";

	/**
	 * HTML content type
	 */
	private static final String CONTENTTYPEHTML = "text/html";

	/**
	 * The render parameter's value that renders XSL-FO to PDF
	 */
	private static final String RENDERPDF = "pdf";

	/**
	 * Reads the init parameters and starts the database connections when auto-start is on.
	 *
	 * @exception ServletException if the servlet cannot be initialised
	 */
	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		autoStart = booleanParameter(config, SP_AUTOSTART, true);
		configFile = fileParameter(config, SP_CONFIGFILE, "zimcgis.cfg");
		logFile = fileParameter(config, SP_LOGFILE, "zimcgisrv.log");
		verbose = booleanParameter(config, SP_VERBOSE, false);
		useXsltOutputType = booleanParameter(config, SP_USEXSLTOUTPUTTYPE, false);
		defaultSessionTimeout = intParameter(config, SP_DEFAULTSESSIONTIMEOUT, 1800);
		defaultCookieTimeout = intParameter(config, SP_DEFAULTCOOKIETIMEOUT, -1);
		zimSessionSecurity = booleanParameter(config, SP_ZIMSESSIONSECURITY, false);
		allowDebug = booleanParameter(config, SP_ALLOWDEBUG, false);

		CGILog.init(logFile);
		if (verbose)
			CGIDef.beVerbose();
		else
			CGIDef.beUnverbose();

		if (autoStart)
			startConns();
	}

	/**
	 * Stops the database connections.
	 */
	public void destroy() {
		stopConns();
		super.destroy();
	}

	private static boolean booleanParameter(ServletConfig config, String name, boolean def) {
		String value = config.getInitParameter(name);
		return value == null ? def : Boolean.valueOf(value.trim()).booleanValue();
	}

	private static int intParameter(ServletConfig config, String name, int def) {
		String value = config.getInitParameter(name);
		return value == null ? def : Integer.parseInt(value.trim());
	}

	private static String fileParameter(ServletConfig config, String name, String def) {
		String value = config.getInitParameter(name);
		if (value == null)
			value = def;
		File file = new File(value.trim());
		String base = config.getServletContext().getRealPath("/");
		if (!file.isAbsolute() && base != null)
			file = new File(base, value.trim());
		return file.toPath().normalize().toString();
	}

	/**
	 * Starts the database connections from the configuration file.
	 */
	public static synchronized void startConns() {
		if (conns != null)
			return;
		try {
			conns = new CGIConnectionSet(configFile);
			CGILog.logEvent("Database connections started", 0, CGILog.CGI_INFORMATIONMSG, "ZimWeb");
		}
		catch (ZimCGIGenException e) {
			CGILog.logEvent("Database connections not started: " + e.getMessage(),
							0, CGILog.CGI_ERRORMSG, "ZimWeb");
		}
	}

	/**
	 * Shuts the database connections down.
	 */
	public static synchronized void stopConns() {
		if (conns == null)
			return;
		conns.shutdown();
		conns = null;
		CGILog.logEvent("Database connections stopped", 0, CGILog.CGI_INFORMATIONMSG, "ZimWeb");
	}

	/**
	 * Stops and starts the database connections.
	 */
	public static synchronized void restartConns() {
		stopConns();
		startConns();
	}

	public static void setAllowDebug(boolean newAllowDebug) {
		allowDebug = newAllowDebug;
	}

	public static boolean isAllowDebug() {
		return allowDebug;
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
					 throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Runs the program a request names and answers with its output.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
					 throws ServletException, IOException {
		HttpSession session = request.getSession(true);
		if (session.isNew())
			session.setMaxInactiveInterval(defaultSessionTimeout);

		ZIIFormInfo info;
		try {
			info = new ZIIFormInfo(request, session, request.getCookies(), zimSessionSecurity);
		}
		catch (ZimCGIGenException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}

		CGIConnectionSet cgicset = conns;
		if (cgicset == null) {
			response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE,
							   "Database connections are not running");
			return;
		}
		CGIConnection cgiconn = cgicset.getConnection(info.getConnectionName());
		if (cgiconn == null) {
			response.sendError(HttpServletResponse.SC_NOT_FOUND, "Connection \"" +
							   info.getConnectionName() + "\" not found.");
			return;
		}
		if (!cgiconn.isRunnable(info.getProgramName())) {
			cgiconn.addNoPermission();
			response.sendError(HttpServletResponse.SC_FORBIDDEN, "No permission to run program \"" +
							   info.getProgramName() + "\".");
			return;
		}
		if (cgiconn.hasTemplate(info.getProgramName()))
			info.putTemplate(cgiconn.getTemplate(info.getProgramName()));

		if (info.debugOn() && allowDebug) {
			response.setContentType(CONTENTTYPEHTML);
			PrintWriter out = response.getWriter();
			info.debugInfo(request, out);
			return;
		}

		boolean debug = info.debugOn();
		boolean newSession = info.isNewSession();
		try {
			if (zimSessionSecurity && session.getAttribute(ZIIFormInfo.SESSIONID) == null
				&& info.getTemplate() != null && info.templateIncludes(ZIIFormInfo.SESSIONID))
				newSession = true;
		}
		catch (ZimCGIGenException e) {
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}

		ZISConnection zisconn;
		if (info.sessionRequest() && !newSession) {
			int sessionid = Integer.parseInt(info.sessionID());
			zisconn = cgiconn.getSessionConnection(sessionid, debug);
			if (zisconn == null) {
				cgiconn.addTimeout();
				if (zimSessionSecurity)
					session.removeAttribute(ZIIFormInfo.SESSIONID);
				response.sendError(HttpServletResponse.SC_BAD_REQUEST, "Session ID " +
								   sessionid + " is not valid. Possibly timed out.");
				return;
			}
		}
		else {
			if (newSession)
				zisconn = cgiconn.getConnectionForSession(debug);
			else
				zisconn = cgiconn.getFreeConnection(debug);
			if (zisconn == null) {
				cgiconn.addTooBusy();
				response.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "All sessions busy.");
				return;
			}
			if (newSession) {
				info.setSessionIDParam(zisconn.sessionID());
				if (zimSessionSecurity)
					session.setAttribute(ZIIFormInfo.SESSIONID, String.valueOf(zisconn.sessionID()));
			}
		}

		ByteArrayOutputStream output = new ByteArrayOutputStream();
		try {
			String cmdline = info.getCommandLine();
			boolean endThisSession = info.endSession();
			Connection conn = zisconn.getZISConnection();
			if (CGIDef.isVerbose())
				System.err.println("ZimWeb: ZIIServlet running command line " + cmdline);
			zisconn.getConnStats().setActivity(cmdline);
			if (info.cancelSession()) {
				CallableStatement cstatement = conn.prepareCall(cmdline);
				cstatement.registerOutParameter(1, Types.SMALLINT, 0);
				cstatement.execute();
				readResults(cstatement.getResultSet(), output);
				if (cstatement.getShort(1) != 0)
					endThisSession = true;
				cstatement.close();
			}
			else {
				PreparedStatement pstatement = conn.prepareStatement(cmdline);
				pstatement.execute();
				readResults(pstatement.getResultSet(), output);
				pstatement.close();
			}
			if (endThisSession) {
				// the session is to be ended, so reset it
				zisconn.endSession();
				zisconn.doCGIReset();
				if (zimSessionSecurity)
					session.removeAttribute(ZIIFormInfo.SESSIONID);
			}
			zisconn.checkIn();
		}
		catch (ZimCGIGenException e) {
			zisconn.checkIn();
			response.sendError(HttpServletResponse.SC_BAD_REQUEST, e.getMessage());
			return;
		}
		catch (SQLException e) {
			zisconn.checkIn();
			// mark the connection as dead on these errors
			if (e.getErrorCode() == ZJ_Def.ZSV_WRITEFAIL || e.getErrorCode() == ZJ_Def.ZSV_READFAIL)
				zisconn.toasted();
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							   "Execution Failure: " + e.getMessage());
			return;
		}

		writeResponse(request, response, info, output.toByteArray());
	}

	/**
	 * Reads a program's captured output.
	 */
	private static void readResults(ResultSet rs, OutputStream output)
		throws SQLException, IOException {
		if (rs == null)
			return;
		byte[] b;
		while ((b = rs.getBytes(0)) != null)
			output.write(b);
	}

	/**
	 * Turns the program's output into the response.
	 *
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet reply
	 * @param info The request's program call
	 * @param output The program's output
	 * @exception ServletException An exception that has occurred
	 * @exception IOException An I/O occurred
	 */
	protected void writeResponse(HttpServletRequest request, HttpServletResponse response,
								 ZIIFormInfo info, byte[] output)
		throws ServletException, IOException {
		if (info.getStyle() != null || info.getPageTemplate() != null ||
			RENDERPDF.equalsIgnoreCase(info.getRenderer())) {
			writeStyledResponse(response, info, output);
			return;
		}
		response.setContentType(CONTENTTYPEHTML);
		response.setContentLength(output.length);
		OutputStream out = response.getOutputStream();
		out.write(output);
		out.flush();
	}

	/**
	 * Applies the request's style and page template to the program's output and,
	 * with <code>render=pdf</code>, renders the result, XSL-FO, to PDF.
	 *
	 * @param response The HTTP servlet reply
	 * @param info The request's program call
	 * @param output The program's output
	 * @exception IOException An I/O occurred
	 */
	protected void writeStyledResponse(HttpServletResponse response, ZIIFormInfo info, byte[] output)
		throws IOException {
		ByteArrayOutputStream result = new ByteArrayOutputStream();
		String contentType = CONTENTTYPEHTML;
		String encoding = null;
		FopFactory fopFactory = null;
		try {
			Templates style = info.getStyle() == null ? null :
				getTemplates(xsltCache, info.getStyle());
			Templates pageTemplate = info.getPageTemplate() == null ? null :
				getTemplates(pageTemplateCache, info.getPageTemplate());
			Source source = new StreamSource(new ByteArrayInputStream(output));
			if (style != null && pageTemplate != null) {
				// the page template is applied to the style's result
				DOMResult styled = new DOMResult();
				style.newTransformer().transform(source, styled);
				source = new DOMSource(styled.getNode());
			}
			Templates last = pageTemplate != null ? pageTemplate : style;
			Transformer transformer = last != null ? last.newTransformer() :
				TransformerFactory.newInstance().newTransformer();
			if (RENDERPDF.equalsIgnoreCase(info.getRenderer())) {
				fopFactory = xslfoDriverSet.checkOut();
				Fop fop = fopFactory.newFop(MimeConstants.MIME_PDF, result);
				transformer.transform(source, new SAXResult(fop.getDefaultHandler()));
				contentType = MimeConstants.MIME_PDF;
			}
			else {
				transformer.transform(source, new StreamResult(result));
				if (useXsltOutputType)
					contentType = outputType(transformer.getOutputProperties());
				encoding = transformer.getOutputProperty(OutputKeys.ENCODING);
			}
		}
		catch (TransformerException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, (fopFactory != null ?
							   "Render failure: " : "Style failure: ") + e.getMessageAndLocation());
			return;
		}
		catch (FOPException e) {
			response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR,
							   "Render failure: " + e.getMessage());
			return;
		}
		finally {
			if (fopFactory != null)
				xslfoDriverSet.checkIn(fopFactory);
		}
		response.setContentType(contentType);
		if (encoding != null)
			response.setCharacterEncoding(encoding);
		response.setContentLength(result.size());
		OutputStream out = response.getOutputStream();
		result.writeTo(out);
		out.flush();
	}

	/**
	 * Returns a stylesheet's compiled Templates, read from the web application
	 * the first time it is named and kept in a cache under that name.
	 *
	 * @param cache The cache, xsltCache or pageTemplateCache
	 * @param name The stylesheet's file, relative to the web application
	 * @exception TransformerException The stylesheet cannot be read or compiled
	 */
	private Templates getTemplates(Hashtable cache, String name)
		throws TransformerException, IOException {
		Templates templates = (Templates)cache.get(name);
		if (templates == null) {
			URL url = getServletContext().getResource(name.startsWith("/") ? name : "/" + name);
			if (url == null)
				throw new TransformerException("Stylesheet " + name + " not found.");
			templates = TransformerFactory.newInstance().newTemplates(new StreamSource(url.toExternalForm()));
			cache.put(name, templates);
		}
		return templates;
	}

	/**
	 * Returns the content type a stylesheet's xsl:output gives: its media-type, else its method's.
	 */
	private static String outputType(Properties props) {
		String type = props.getProperty(OutputKeys.MEDIA_TYPE);
		if (type != null)
			return type;
		String method = props.getProperty(OutputKeys.METHOD);
		if ("xml".equals(method))
			return "text/xml";
		if ("text".equals(method))
			return "text/plain";
		return CONTENTTYPEHTML;
	}
}
