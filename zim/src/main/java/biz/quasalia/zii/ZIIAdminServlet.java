package biz.quasalia.zii;

import biz.quasalia.util.HttpServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.UnknownHostException;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import zim.CGIServer.CGIConnection;
import zim.CGIServer.CGIDef;
import zim.CGIServer.CGILog;
import zim.CGIServer.Security;

/**
 *
 * <p><b>Description:</b> ZIIAdminServlet is a servlet for performing
 * administrative types of tasks for the database connections
 * running under {@link ZIIServlet}.</p>
 *
 * <p>Init parameters:</p>
 *
 * <dl>
 * <dt>cache-role</dt><dd>The web server role required for users to be able to
 *     clear page caches. Defaults to <code>zimwebadmin-cache</code>.</dd>
 * <dt>debug-role</dt><dd>The web server role required for users to be able to
 *     enable debugging. Defaults to <code>zimwebadmin-debug</code>.</dd>
 * <dt>connect-role</dt><dd>The web server role required for users to be able to
 *     start and stop the database connections. Defaults to
 *     <code>zimwebadmin-connect</code>.</dd>
 * <dt>configure-role</dt><dd>The web server role required for users to be able to
 *     save changes to the running configuration. Defaults to
 *     <code>zimwebadmin-configure</code>.</dd>
 * </dl>
 *
 * <p>Request parameters:</p>
 *
 * <dl>
 * <dt>action</dt><dd>The action to be taken. The following actions are available:</dd>
 * <dt>conn-status</dt><dd>Display the status of the database connections.</dd>
 * <dt>conn-start</dt><dd>Start the database connections.</dd>
 * <dt>conn-stop</dt><dd>Stop the database connections.</dd>
 * <dt>conn-restart</dt><dd>Restart the database connections.</dd>
 * <dt>conn-view</dt><dd>View the details of a single database connection.</dd>
 * <dt>conn-connect</dt><dd>Connect a single database connection.</dd>
 * <dt>conn-disconnect</dt><dd>Disconnect a single database connection.</dd>
 * <dt>conn-enable</dt><dd>Enable a single database connection.</dd>
 * <dt>conn-disable</dt><dd>Disable a single database connection.</dd>
 * <dt>clear-style-cache</dt><dd>Clear the XSLT stylesheet cache.</dd>
 * <dt>clear-page-template-cache</dt><dd>Clear the page template cache.</dd>
 * <dt>reset-xslfo-driver-pool</dt><dd>Reset the XSL-FO driver pool.</dd>
 * <dt>debug-enable</dt><dd>Enable application debugging.</dd>
 * <dt>debug-disable</dt><dd>Disable application debugging.</dd>
 * <dt>verbose-enable</dt><dd>Enable verbose application logging.</dd>
 * <dt>verbose-disable</dt><dd>Disable verbose application logging.</dd>
 * <dt>write-log</dt><dd>Display the application log.</dd>
 * <dt>write-config</dt><dd>Display the running application configuration.</dd>
 * <dt>save-config</dt><dd>Save the running application configuration to the
 *      configuration file.</dd>
 * </dl>
 * <p>Defaults to <code>conn-status</code></p>
 *
 * <dl>
 * <dt>connection</dt><dd>Database connection name for managing a single connection.</dd>
 * <dt>date</dt><dd>Date for retrieving the application log.</dd>
 * <dt>content</dt><dd>The type of content to be returned. The following contents
 *     are available:</dd>
 * <dt>html</dt><dd>HTML output.</dd>
 * <dt>text</dt><dd>Plain text output.</dd>
 * </dl>
 * <p>Defaults to <code>html</code></p>
 *
 */
public class ZIIAdminServlet extends HttpServlet {
	/**
	 * Whether the servlet has already started, to ensure that it is only
	 * initialised once.
	 */
	private static boolean alreadyStarted = false;

	/**
	 * The role which is allowed to clear caches.
	 */
	private static String cacheRole = null;

	/**
	 * The role which is allowed to enable debugging.
	 */
	private static String debugRole = null;

	/**
	 * The role which is allowed to start/stop database connections.
	 */
	private static String connectRole = null;

	/**
	 * The role which is allowed to configure database connections.
	 */
	private static String configureRole = null;

	/**
	 * The initialisation parameter for the cache role.
	 */
	private static final String SP_CACHEROLE = "cache-role";

	/**
	 * The initialisation parameter for the debug role.
	 */
	private static final String SP_DEBUGROLE = "debug-role";

	/**
	 * The initialisation parameter for the database connection role.
	 */
	private static final String SP_CONNECTROLE = "connect-role";

	/**
	 * The initialisation parameter for the database connection configuration role.
	 */
	private static final String SP_CONFIGUREROLE = "configure-role";

	/**
	 * The default value for the cache role.
	 */
	private static final String DEF_CACHEROLE = "zimwebadmin-cache";

	/**
	 * The default value for the debug role.
	 */
	private static final String DEF_DEBUGROLE = "zimwebadmin-debug";

	/**
	 * The default value for the database connection role.
	 */
	private static final String DEF_CONNECTROLE = "zimwebadmin-connect";

	/**
	 * The default value for the database connection configuration role.
	 */
	private static final String DEF_CONFIGUREROLE = "zimwebadmin-configure";

	/**
	 * The Action object parameter name
	 */
	private static final String PARM_ACTION = "action";

	/**
	 * The connection object parameter name
	 */
	private static final String PARM_CONNECTION = "connection";

	/**
	 * The log date parameter
	 */
	private static final String PARM_DATE = "date";

	/**
	 * The content type parameter
	 */
	private static final String PARM_CONTENT = "content";

	// Action strings

	/**
	 * Database connection status action string
	 */
	private static final String ACT_CONNSTATUS = "conn-status";

	/**
	 * Database connection start action string
	 */
	private static final String ACT_CONNSTART = "conn-start";

	/**
	 * Database connection stop action string
	 */
	private static final String ACT_CONNSTOP = "conn-stop";

	/**
	 * Database connection restart action string
	 */
	private static final String ACT_CONNRESTART = "conn-restart";

	/**
	 * Database connection view action string for a single connection
	 */
	private static final String ACT_CONNVIEW = "conn-view";

	/**
	 * Database connection connect action string for a single connection
	 */
	private static final String ACT_CONNCONNECT = "conn-connect";

	/**
	 * Database connection disconnect action string for a single connection
	 */
	private static final String ACT_CONNDISCONNECT = "conn-disconnect";

	/**
	 * Database connection enable action string for a single connection
	 */
	private static final String ACT_CONNENABLE = "conn-enable";

	/**
	 * Database connection disable action string for a single connection
	 */
	private static final String ACT_CONNDISABLE = "conn-disable";

	/**
	 * Database connection new action string for a single connection
	 */
	private static final String ACT_CONNNEW = "conn-new";

	/**
	 * Database connection add action string for a single connection
	 */
	private static final String ACT_CONNADD = "conn-add";

	/**
	 * Database connection update action string for a single connection
	 */
	private static final String ACT_CONNUPDATE = "conn-update";

	/**
	 * Database connection delete action string for a single connection
	 */
	private static final String ACT_CONNDELETE = "conn-delete";

	/**
	 * Clear stylesheet cache action string
	 */
	private static final String ACT_CLEARSTYLECACHE = "clear-style-cache";

	/**
	 * Clear page template cache action string
	 */
	private static final String ACT_CLEARPAGETEMPLATECACHE = "clear-page-template-cache";

	/**
	 * Reset the XSL-FO driver pool
	 */
	private static final String ACT_RESETXSLFODRIVERPOOL = "reset-xslfo-driver-pool";

	/**
	 * Debug status action string
	 */
	private static final String ACT_DEBUGSTATUS = "debug-status";

	/**
	 * Debug enable action string
	 */
	private static final String ACT_DEBUGENABLE = "debug-enable";

	/**
	 * Debug disable action string
	 */
	private static final String ACT_DEBUGDISABLE = "debug-disable";

	/**
	 * Verbose status action string
	 */
	private static final String ACT_VERBOSESTATUS = "verbose-status";

	/**
	 * Verbose enable action string
	 */
	private static final String ACT_VERBOSEENABLE = "verbose-enable";

	/**
	 * Verbose disable action string
	 */
	private static final String ACT_VERBOSEDISABLE = "verbose-disable";

	/**
	 * Write log action
	 */
	private static final String ACT_WRITELOG = "write-log";

	/**
	 * Write configuration action
	 */
	private static final String ACT_WRITECONFIG = "write-config";

	/**
	 * Save configuration action string
	 */
	private static final String ACT_SAVECONFIG = "save-config";

	// Content strings

	/**
	 * HTML content string
	 */
	private static final String CONT_HTML = "html";

	/**
	 * Text content string
	 */
	private static final String CONT_TEXT = "text";

	// Content types

	/**
	 * HTML content type
	 */
	private static final String CONTENTTYPEHTML = "text/html";

	/**
	 * Plain text content string
	 */
	private static final String CONTENTTYPETEXT = "text/plain";

	/**
	 * Processes the GET form submissions.
	 *
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet reply
	 * @exception ServletException An exception that has occurred
	 * @exception IOException An I/O occurred
	 */
	public void doGet(HttpServletRequest request, HttpServletResponse response)
					 throws ServletException, IOException {
		doPost(request, response);
	}

	/**
	 * Processes the POST form submissions.
	 *
	 * @param request The HTTP servlet request
	 * @param response The HTTP servlet reply
	 * @exception ServletException An exception that has occurred
	 * @exception IOException An I/O occurred
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response)
					 throws ServletException, IOException {
		// Fetch security information
		boolean isCacheRole = request.isUserInRole(cacheRole);
		boolean isDebugRole = request.isUserInRole(debugRole);
		boolean isConnectRole = request.isUserInRole(connectRole);
		boolean isConfigureRole = request.isUserInRole(configureRole);

		// Create the date formatter
		SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");

		// Fetch the action parameter
		String action = request.getParameter(PARM_ACTION);
		if (action == null)
			action = ACT_CONNSTATUS;

		// Fetch the connection parameter
		String connection = request.getParameter(PARM_CONNECTION);
		if (connection == null)
			connection = "";

		// Fetch the date parameter
		String dateString = request.getParameter(PARM_DATE);
		Date today = new Date();
		Date date;
		if (dateString == null) {
			date = today;
		}
		else {
			try {
				date = dateFormatter.parse(dateString);
			}
			catch (ParseException e) {
				date = today;
			}
		}
		dateString = dateFormatter.format(date);

		// Fetch the content parameter
		String content = request.getParameter(PARM_CONTENT);
		if (content == null)
			content = CONT_HTML;

		// Check for permissions to perform the requested action
		boolean invalidAction =
			((action.equalsIgnoreCase(ACT_CLEARSTYLECACHE) ||
			  action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE) ||
			  action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) && !isCacheRole) ||
			((action.equalsIgnoreCase(ACT_DEBUGENABLE) ||
			  action.equalsIgnoreCase(ACT_DEBUGDISABLE) ||
			  action.equalsIgnoreCase(ACT_VERBOSEENABLE) ||
			  action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) && !isDebugRole) ||
			((action.equalsIgnoreCase(ACT_CONNSTART) ||
			  action.equalsIgnoreCase(ACT_CONNSTOP) ||
			  action.equalsIgnoreCase(ACT_CONNRESTART) ||
			  action.equalsIgnoreCase(ACT_CONNCONNECT) ||
			  action.equalsIgnoreCase(ACT_CONNDISCONNECT) ||
			  action.equalsIgnoreCase(ACT_CONNENABLE) ||
			  action.equalsIgnoreCase(ACT_CONNDISABLE)) && !isConnectRole) ||
			((action.equalsIgnoreCase(ACT_SAVECONFIG) ||
			  action.equalsIgnoreCase(ACT_CONNADD) ||
			  action.equalsIgnoreCase(ACT_CONNUPDATE) ||
			  action.equalsIgnoreCase(ACT_CONNDELETE)) && !isConfigureRole);
		if (invalidAction) {
			response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
			return;
		}

		// Log the action requested
		if ((action != null) && !(action.equalsIgnoreCase(ACT_CONNSTATUS) ||
								  action.equalsIgnoreCase(ACT_CONNVIEW) ||
								  action.equalsIgnoreCase(ACT_DEBUGSTATUS) ||
								  action.equalsIgnoreCase(ACT_VERBOSESTATUS) ||
								  action.equalsIgnoreCase(ACT_WRITECONFIG) ||
								  action.equalsIgnoreCase(ACT_WRITELOG))) {
			String logMessage = new StringBuffer("User ").append(request.getRemoteUser()
								).append(" at IP address ").append(request.getRemoteAddr()
								).append(" has requested action=").append(action).toString();
			if (!connection.equals(""))
				logMessage = new StringBuffer(logMessage).append(", connection=")
					.append(connection).toString();
			CGILog.logEvent(logMessage, 0, CGILog.CGI_INFORMATIONMSG, "ZimWeb");
		}

		// Process the requested action
		if (action.equalsIgnoreCase(ACT_CONNSTART) && ZIIServlet.conns == null) {
			ZIIServlet.startConns();
		}
		else if (action.equalsIgnoreCase(ACT_CONNSTOP) && ZIIServlet.conns != null) {
			ZIIServlet.stopConns();
		}
		else if (action.equalsIgnoreCase(ACT_CONNRESTART)) {
			ZIIServlet.restartConns();
		}
		else if ((action.equalsIgnoreCase(ACT_CONNCONNECT) ||
				  action.equalsIgnoreCase(ACT_CONNDISCONNECT) ||
				  action.equalsIgnoreCase(ACT_CONNENABLE) ||
				  action.equalsIgnoreCase(ACT_CONNDISABLE)) &&
				 ZIIServlet.conns != null && connection != null) {
			// Process the requested action for a single database connection
			CGIConnection cgic = ZIIServlet.conns.getConnection(connection);
			if (cgic != null) {
				if (action.equalsIgnoreCase(ACT_CONNCONNECT))
					cgic.reconnect();
				else if (action.equalsIgnoreCase(ACT_CONNDISCONNECT))
					cgic.disconnect();
				else if (action.equalsIgnoreCase(ACT_CONNENABLE))
					cgic.setEnabled(true);
				else if (action.equalsIgnoreCase(ACT_CONNDISABLE))
					cgic.setEnabled(false);
			}
		}
		else if (action.equalsIgnoreCase(ACT_SAVECONFIG) && ZIIServlet.conns != null) {
			ZIIServlet.conns.saveConfig();
		}
		else if ((action.equalsIgnoreCase(ACT_CONNADD) ||
				  action.equalsIgnoreCase(ACT_CONNUPDATE)) && ZIIServlet.conns != null) {
			// Build the connection from the form; an update replaces the named connection
			CGIConnection oldc = ZIIServlet.conns.getConnection(connection);
			if (action.equalsIgnoreCase(ACT_CONNADD) || oldc != null) {
				CGIConnection cgic = buildConnection(connection, request, oldc);
				if (action.equalsIgnoreCase(ACT_CONNUPDATE) && ZIIServlet.conns.removeConnection(connection))
					ZIIServlet.conns.setModified(true);
				try {
					if (ZIIServlet.conns.addConnection(cgic))
						ZIIServlet.conns.setModified(true);
				}
				catch (SQLException e) {
					CGILog.logEvent("Connection failed: " + e.getMessage(), 0, CGILog.CGI_ERRORMSG, connection);
				}
				catch (UnknownHostException e) {
					CGILog.logEvent("Connection failed: " + e.getMessage(), 0, CGILog.CGI_ERRORMSG, connection);
				}
			}
		}
		else if (action.equalsIgnoreCase(ACT_CONNDELETE) && ZIIServlet.conns != null) {
			if (ZIIServlet.conns.removeConnection(connection))
				ZIIServlet.conns.setModified(true);
		}
		else if (action.equalsIgnoreCase(ACT_CLEARSTYLECACHE)) {
			ZIIServlet.xsltCache.clear();
		}
		else if (action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE)) {
			ZIIServlet.pageTemplateCache.clear();
		}
		else if (action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) {
			ZIIServlet.xslfoDriverSet.reset();
		}
		else if (action.equalsIgnoreCase(ACT_DEBUGENABLE)) {
			ZIIServlet.setAllowDebug(true);
		}
		else if (action.equalsIgnoreCase(ACT_DEBUGDISABLE)) {
			ZIIServlet.setAllowDebug(false);
		}
		else if (action.equalsIgnoreCase(ACT_VERBOSEENABLE)) {
			CGIDef.beVerbose();
		}
		else if (action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) {
			CGIDef.beUnverbose();
		}

		PrintWriter out = response.getWriter();

		// Check if we are to return a page as plain text
		if (content.equalsIgnoreCase(CONT_TEXT)) {
			response.setContentType(CONTENTTYPETEXT);
			// Return appropriate information about requested action
			if (action.equalsIgnoreCase(ACT_CONNSTATUS) ||
				action.equalsIgnoreCase(ACT_CONNSTART) ||
				action.equalsIgnoreCase(ACT_CONNSTOP) ||
				action.equalsIgnoreCase(ACT_CONNRESTART)) {
				if (ZIIServlet.conns == null)
					out.println("Database connections are not running");
				else
					out.println("Database connections are running");
			}
			else if (action.equalsIgnoreCase(ACT_DEBUGSTATUS) ||
					 action.equalsIgnoreCase(ACT_DEBUGENABLE) ||
					 action.equalsIgnoreCase(ACT_DEBUGDISABLE)) {
				if (ZIIServlet.isAllowDebug())
					out.println("Debugging enabled");
				else
					out.println("Debugging disabled");
			}
			else if (action.equalsIgnoreCase(ACT_VERBOSESTATUS) ||
					 action.equalsIgnoreCase(ACT_VERBOSEENABLE) ||
					 action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) {
				if (CGIDef.isVerbose())
					out.println("Verbose Logging enabled");
				else
					out.println("Verbose Logging disabled");
			}
			else if (action.equalsIgnoreCase(ACT_CLEARSTYLECACHE)) {
				out.println("XSLT Stylesheet cache cleared");
			}
			else if (action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE)) {
				out.println("Page Template cache cleared");
			}
			else if (action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) {
				out.println("XSL-FO driver pool reset");
			}
			else if (action.equalsIgnoreCase(ACT_CONNCONNECT) ||
					 action.equalsIgnoreCase(ACT_CONNDISCONNECT) ||
					 action.equalsIgnoreCase(ACT_CONNENABLE) ||
					 action.equalsIgnoreCase(ACT_CONNDISABLE)) {
				out.println("Done");
			}
			else if (action.equalsIgnoreCase(ACT_WRITELOG)) {
				CGILog.writeLog(dateString, out);
			}
			else if (action.equalsIgnoreCase(ACT_WRITECONFIG)) {
				if (ZIIServlet.conns != null)
					ZIIServlet.conns.writeConfig(out);
				else
					out.println(new StringBuffer("Invalid action: ").append(action).toString());
			}
			return;
		}

		// Set content type and disable cache of this page
		response.setContentType(CONTENTTYPEHTML);
		HttpServletUtils.setNoCache(response);

		// If the action is to write the log then return it
		if (action.equalsIgnoreCase(ACT_WRITELOG)) {
			// Output header
			out.println("<html>");
			out.println("<head>");
			String logTitle = "ZimWeb Log";
			if (CGILog.isDatedLogs())
				logTitle = new StringBuffer(logTitle).append(" for ").append(dateString).toString();
			out.println(new StringBuffer("<title>").append(logTitle).append("</title>").toString());
			out.println("</head>");
			out.println("<body>");
			out.println(new StringBuffer("<h1>").append(logTitle).append("</h1>").toString());

			// Output log scroll
			String logScroll;
			if (CGILog.isDatedLogs()) {
				String previousDayString = dateFormatter.format(
										   new Date(date.getTime() - 24L * 60L * 60L * 1000L));
				String nextDayString = dateFormatter.format(
									   new Date(date.getTime() + 24L * 60L * 60L * 1000L));
				logScroll = new StringBuffer("<a href=\"").append(request.getRequestURI()
						   ).append("?").append(PARM_ACTION).append("=").append(ACT_WRITELOG
						   ).append("&").append(PARM_DATE).append("=").append(previousDayString
						   ).append("\">&lt;Previous Day</a>&nbsp;&nbsp;<a href=\""
						   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
						   ).append("=").append(ACT_WRITELOG).append("&").append(PARM_DATE
						   ).append("=").append(dateString).append("\">Refresh Log</a>&nbsp;&nbsp;<a href=\""
						   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
						   ).append("=").append(ACT_WRITELOG).append("&").append(PARM_DATE
						   ).append("=").append(nextDayString).append("\">Next Day&gt;</a>").toString();
			}
			else {
				logScroll = new StringBuffer("<a href=\"").append(request.getRequestURI(
						   )).append("?").append(PARM_ACTION).append("=").append(ACT_WRITELOG
						   ).append("\">Refresh Log</a>").toString();
			}
			logScroll = new StringBuffer("<p>").append(logScroll).append("</p>").toString();
			out.println(logScroll);

			// Output the log
			out.println("<pre>");
			CGILog.writeLog(dateString, out);
			out.println("</pre>");
			out.println(logScroll);

			// Output footer
			out.println("</body>");
			out.println("</html>");
			return;
		}

		// If the action is to write the configuration then display it
		if (action.equalsIgnoreCase(ACT_WRITECONFIG)) {
			// Output header
			out.println("<html>");
			out.println("<head>");
			out.println("<title>ZimWeb Configuration</title>");
			out.println("</head>");
			out.println("<body>");
			out.println("<h1>ZimWeb Configuration</h1>");

			// Output the configuration
			out.println("<pre>");
			if (ZIIServlet.conns != null)
				ZIIServlet.conns.writeConfig(out);
			out.println("</pre>");

			// Output footer
			out.println("</body>");
			out.println("</html>");
			return;
		}

		// If the action is to create a new connection then prompt for details
		if (action.equalsIgnoreCase(ACT_CONNNEW)) {
			writeConnDetails(null, request.getRequestURI(), isConfigureRole, out);
			return;
		}

		// If the action is to view a connection then display details and a form
		if (action.equalsIgnoreCase(ACT_CONNVIEW) && ZIIServlet.conns != null) {
			writeConnDetails(connection, request.getRequestURI(), isConfigureRole, out);
			return;
		}

		// Output page header
		out.println("<html>");
		out.println("<head>");
		out.println("<title>ZimWeb Administration</title>");
		out.println("</head>");
		out.println("<body>");
		out.println("<h1>ZimWeb Administration</h1>");
		out.println(new StringBuffer("<p><a href=\"").append(request.getRequestURI(
				   )).append("\">Refresh Information</a>&nbsp;&nbsp;<a href=\""
				   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
				   ).append("=").append(ACT_WRITELOG).append("\" target=\"").append(
				   "ZimWeb").append("Log").append("\">View Log</a></p>"
				   ).toString());

		out.println("<h2>Database Status</h2>");

		// Output Database Status
		out.println("<table border=\"1\">");
		out.println("<tr>");
		out.println("<th>Database Connections</th>");
		if (isConnectRole)
			out.println("<th>Action</th>");
		out.println("</tr>");
		out.println("<tr>");
		if (ZIIServlet.conns != null)
			out.println("<td>RUNNING</td>");
		else
			out.println("<td>NOT RUNNING</td>");
		if (isConnectRole)
			out.println(new StringBuffer("<td><a href=\"").append(request.getRequestURI(
					   )).append("?").append(PARM_ACTION).append("=").append(ACT_CONNSTART
					   ).append("\">Start</a>&nbsp;&nbsp;<a href=\""
					   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
					   ).append("=").append(ACT_CONNSTOP).append("\">Shutdown</a>&nbsp;&nbsp;<a href=\""
					   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
					   ).append("=").append(ACT_CONNRESTART).append("\">Restart</a></td>").toString());
		out.println("</tr>");
		out.println("</table>");

		// Output status of individual database connections
		if (ZIIServlet.conns != null) {
			out.println("<h3>Individual Database Connections</h3>");
			out.println("<table border=\"1\">");
			out.println("<tr>");
			out.println("<th>Connection</th>");
			out.println("<th>Domain</th>");
			out.println("<th>Port</th>");
			out.println("<th>Database</th>");
			out.println("<th>Session<br>Timeout</th>");
			out.println("<th>Socket<br>Timeout</th>");
			out.println("<th>Has<br>Security</th>");
			out.println("<th>Status</th>");
			out.println("<th>Agents</th>");
			out.println("<th>Connected</th>");
			out.println("<th>Busy</th>");
			out.println("<th>Not<br>Connected</th>");
			if (isConnectRole)
				out.println("<th>Action</th>");
			out.println("</tr>");
			for (int i = 0; i < ZIIServlet.conns.size(); i++) {
				CGIConnection cgic = ZIIServlet.conns.getConnection(i);
				out.println("<tr>");
				out.println(new StringBuffer("<td><a href=\"").append(request.getRequestURI(
						   )).append("?").append(PARM_ACTION).append("=").append(ACT_CONNVIEW
						   ).append("&").append(PARM_CONNECTION).append("=").append(cgic.getName()
						   ).append("\">").append(cgic.getName()).append("</a></td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getDomain()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getServer()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getDatabase()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getTimeout()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getSOTimeout()).append("</td>").toString());
				if (cgic.hasSecurity())
					out.println("<td>YES</td>");
				else
					out.println("<td>NO</td>");
				if (cgic.isEnabled())
					out.println("<td>ENABLED</td>");
				else
					out.println("<td>DISABLED</td>");
				out.println(new StringBuffer("<td>").append(cgic.getAgents()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getAgentsConnected()).append("</td>")
						   .toString());
				out.println(new StringBuffer("<td>").append(cgic.getAgentsBusy()).append("</td>").toString());
				out.println(new StringBuffer("<td>").append(cgic.getAgents() - cgic.getAgentsConnected()
						   ).append("</td>").toString());
				if (isConnectRole)
					out.println(new StringBuffer("<td><a href=\"").append(request.getRequestURI(
							   )).append("?").append(PARM_ACTION).append("=").append(
							   ACT_CONNCONNECT).append("&").append(PARM_CONNECTION).append("=").append(
							   cgic.getName()).append("\">Connect</a>&nbsp;&nbsp;<a href=\""
							   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
							   ).append("=").append(ACT_CONNDISCONNECT).append("&").append(
							   PARM_CONNECTION).append("=").append(cgic.getName()).append(
							   "\">Disconnect</a>&nbsp;&nbsp;<a href=\""
							   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
							   ).append("=").append(ACT_CONNENABLE).append("&").append(PARM_CONNECTION
							   ).append("=").append(cgic.getName()).append("\">Enable</a>&nbsp;&nbsp;<a href=\""
							   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
							   ).append("=").append(ACT_CONNDISABLE).append("&").append(PARM_CONNECTION
							   ).append("=").append(cgic.getName()).append("\">Disable</a>")
							   .append("</td>").toString());
				out.println("</tr>");
			}
			out.println("</table>");
			out.print("<p>");
			if (isConfigureRole) {
				out.print(new StringBuffer("<a href=\"").append(request.getRequestURI(
						   )).append("?").append(PARM_ACTION).append("=").append(ACT_CONNNEW
						   ).append("\">Add New Connection</a>").toString());
				out.print("<br>");
			}
			if (ZIIServlet.conns.isModified()) {
				out.println("<font color=\"red\">Running Configuration Modified</font>");
				if (isConfigureRole) {
					out.print(new StringBuffer("<font color=\"red\">&gt;</font><a href=\""
							   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
							   ).append("=").append(ACT_SAVECONFIG).append("\">Save Configuration</a>")
							   .toString());
				}
				out.print("<br>");
			}
			out.print(new StringBuffer("<a href=\"").append(request.getRequestURI()).append(
						 "?").append(PARM_ACTION).append("=").append(ACT_WRITECONFIG).append(
						 "\" target=\"").append("ZimWeb").append("Config").append(
						 "\">Display Running Configuration</a>").toString());
			out.println("</p>");
		}

		// Display Debugging and Verbose Logging status
		out.println("<h2>Logging and Debugging Status</h2>");
		out.println("<table border=\"1\">");
		out.println("<tr>");
		out.println("<th>Item</th>");
		out.println("<th>Status</th>");
		if (isDebugRole)
			out.println("<th>Action</th>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Verbose Logging</td>");
		if (CGIDef.isVerbose())
			out.println("<td>ENABLED</td>");
		else
			out.println("<td>DISABLED</td>");
		if (isDebugRole)
			out.println(new StringBuffer("<td><a href=\"").append(request.getRequestURI(
					   )).append("?").append(PARM_ACTION).append("=").append(ACT_VERBOSEENABLE
					   ).append("\">Enable</a>&nbsp;&nbsp;<a href=\""
					   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
					   ).append("=").append(ACT_VERBOSEDISABLE).append("\">Disable</a></td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Debugging</td>");
		if (ZIIServlet.isAllowDebug())
			out.println("<td>ENABLED</td>");
		else
			out.println("<td>DISABLED</td>");
		if (isDebugRole)
			out.println(new StringBuffer("<td><a href=\"").append(request.getRequestURI(
					   )).append("?").append(PARM_ACTION).append("=").append(ACT_DEBUGENABLE
					   ).append("\">Enable</a>&nbsp;&nbsp;<a href=\""
					   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
					   ).append("=").append(ACT_DEBUGDISABLE).append("\">Disable</a></td>").toString());
		out.println("</tr>");
		out.println("</table>");

		// Output Initialisation Parameters
		out.println("<h2>Initialisation Parameters</h2>");
		out.println("<table border=\"1\">");
		out.println("<tr>");
		out.println("<th>Parameter</th>");
		out.println("<th>Value</th>");
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Automatically Start Connections (auto-start)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.autoStart).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Configuation File (config-file)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.configFile).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Log File (log-file)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.logFile).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Verbose Logging (verbose)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.verbose).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Use XSLT Output Type (use-xslt-output-type)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.useXsltOutputType).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Default Session Timeout Seconds (default-session-timeout)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.defaultSessionTimeout).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Default Cookie Timeout Seconds (default-cookie-timeout)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.defaultCookieTimeout).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Zim Session Security (zim-session-security)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.zimSessionSecurity).append("</td>").toString());
		out.println("</tr>");
		out.println("<tr>");
		out.println("<td>Allow Debug (allow-debug)</td>");
		out.println(new StringBuffer("<td>").append(ZIIServlet.allowDebug).append("</td>").toString());
		out.println("</tr>");
		out.println("</table>");

		// Output XSLT stylesheet cache
		out.println("<h2>XSLT Stylesheet cache</h2>");

		// Check if the stylesheet cache is empty
		if (ZIIServlet.xsltCache == null ||
			ZIIServlet.xsltCache.size() == 0) {
			out.println("Stylesheet cache is EMPTY");
		}
		else {
			// Output the stylesheet cache details
			if (isCacheRole)
				out.println(new StringBuffer("<form action=\"").append(request.getRequestURI()
						   ).append("\" method=\"post\">").toString());
			out.println(new StringBuffer("Cached stylesheets: ").append(
					   ZIIServlet.xsltCache.size()).toString());
			if (isCacheRole) {
				out.println("<input type=\"hidden\" name=\"action\" value=\"" +
							ACT_CLEARSTYLECACHE + "\">");
				out.println("<input type=\"submit\" value=\"Clear XSLT Stylesheet Cache\">");
				out.println("</form>");
			}
			out.println("<table border=\"1\">");
			out.println("<tr>");
			out.println("<th>Stylesheets cached</th>");
			out.println("</tr>");
			Enumeration e = ZIIServlet.xsltCache.keys();
			while(e.hasMoreElements()) {
				out.println("<tr>");
				out.println(new StringBuffer("<td>").append((String)e.nextElement()
							).append("</td>").toString());
				out.println("</tr>");
			}
			out.println("</table>");
		}

		// Output page template cache
		out.println("<h2>Page Template cache</h2>");

		// Check if the page template cache is empty
		if (ZIIServlet.pageTemplateCache == null ||
			ZIIServlet.pageTemplateCache.size() == 0) {
			out.println("Page template cache is EMPTY");
		}
		else {
			// Output the page template cache details
			if (isCacheRole)
				out.println(new StringBuffer("<form action=\"").append(request.getRequestURI()
						   ).append("\" method=\"post\">").toString());
			out.println(new StringBuffer("Cached page templates: ").append(
					   ZIIServlet.pageTemplateCache.size()).toString());
			if (isCacheRole) {
				out.println("<input type=\"hidden\" name=\"action\" value=\"" +
							ACT_CLEARPAGETEMPLATECACHE + "\">");
				out.println("<input type=\"submit\" value=\"Clear Page Template Cache\">");
				out.println("</form>");
			}
			out.println("<table border=\"1\">");
			out.println("<tr>");
			out.println("<th>Page templates cached</th>");
			out.println("</tr>");
			Enumeration e = ZIIServlet.pageTemplateCache.keys();
			while(e.hasMoreElements()) {
				out.println("<tr>");
				out.println(new StringBuffer("<td>").append((String)e.nextElement()
							).append("</td>").toString());
				out.println("</tr>");
			}
			out.println("</table>");
		}

		// Output the XSL-FO driver pool
		out.println("<h2>XSL-FO driver pool</h2>");
		if (ZIIServlet.xslfoDriverSet.size() == 0) {
			out.println("XSL-FO driver pool is EMPTY");
		}
		else {
			out.println("<table border=\"1\">");
			out.println("<tr>");
			out.println("<td>XSL-FO driver instances available</td>");
			out.println(new StringBuffer("<td>").append(ZIIServlet.xslfoDriverSet.size()
						).append("</td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<td>XSL-FO drivers checked out</td>");
			out.println(new StringBuffer("<td>").append(ZIIServlet.xslfoDriverSet.checkedOut()
						).append("</td>").toString());
			out.println("</tr>");
			out.println("</table>");
			if (isCacheRole) {
				out.println(new StringBuffer("<form action=\"").append(request.getRequestURI()
						   ).append("\" method=\"post\">").toString());
				out.println("<input type=\"hidden\" name=\"action\" value=\"" +
							ACT_RESETXSLFODRIVERPOOL + "\">");
				out.println("<input type=\"submit\" value=\"Reset XSL-FO Driver Pool\">");
				out.println("</form>");
			}
		}

		// Output footer
		out.println(new StringBuffer("<p><a href=\"").append(request.getRequestURI(
				   )).append("\">Refresh Information</a>&nbsp;&nbsp;<a href=\""
				   ).append(request.getRequestURI()).append("?").append(PARM_ACTION
				   ).append("=").append(ACT_WRITELOG).append("\" target=\"").append(
				   "ZimWeb").append("Log").append("\">View Log</a></p>"
				   ).toString());

		out.println("</body>");
		out.println("</html>");
	}

	/**
	 * Returns a short description of the servlet.
	 *
	 * @return String containing servlet description
	 */
	public String getServletInfo() {
		return "ZimWeb Administration servlet";
	}

	/**
	 * Perform Servlet baseclass initialisation.
	 *
	 * @exception ServletException if the servlet cannot be initialised
	 */
	public void init(ServletConfig config) throws ServletException {
		// Invoke HttpServlet init(config)
		super.init(config);

		// Only initialise the ZIIAdminServlet once
		synchronized(this) {
			if (alreadyStarted)
				return;
			alreadyStarted = true;
		}

		// Setup administration roles
		cacheRole = config.getInitParameter(SP_CACHEROLE);
		if (cacheRole == null)
			cacheRole = DEF_CACHEROLE;
		debugRole = config.getInitParameter(SP_DEBUGROLE);
		if (debugRole == null)
			debugRole = DEF_DEBUGROLE;
		connectRole = config.getInitParameter(SP_CONNECTROLE);
		if (connectRole == null)
			connectRole = DEF_CONNECTROLE;
		configureRole = config.getInitParameter(SP_CONFIGUREROLE);
		if (configureRole == null)
			configureRole = DEF_CONFIGUREROLE;
	}

	/**
	 * Write the form to allow entry/editing of a database connection.
	 *
	 * @param connection the database connection name to be edited, null if new
	 * @param requestUri the request URI
	 * @param isConfigureRole whether the user is allowed to edit this connection
	 * @param out the PrintWriter for the output
	 */
	private void writeConnDetails(String connection, String requestUri, boolean isConfigureRole,
								  PrintWriter out) {
		boolean adding = connection == null;
		boolean connFound = false;
		CGIConnection cgic = null;

		// Prepare the default values
		String name = "";
		String domain = "";
		String port = "";
		String database = "";
		String timeout = "";
		String soTimeout = "";
		String agents = "";
		String user = "";

		if (!adding) {
			cgic = ZIIServlet.conns.getConnection(connection);
			connFound = cgic != null;
			if (connFound) {
				// Fetch the values from the current connection
				name = cgic.getName();
				domain = cgic.getDomain();
				port = cgic.getServer();
				database = cgic.getDatabase();
				user = cgic.getUser();
				timeout = String.valueOf(cgic.getTimeout());
				soTimeout = cgic.getSOTimeout();
				agents = String.valueOf(cgic.getAgents());
			}
		}

		out.println("<html>");
		out.println("<head>");
		out.println(new StringBuffer("<title>ZimWeb Connection Configuration - "
								).append(adding ? "New" : escapeHtml(connection)).append("</title>").toString());
		out.println("<script language=\"JavaScript\">");
		out.println("  <!--");
		out.println("  function doAdd(form) {");
		out.println("    if (confirm(\"Add new connection?\")) {");
		out.println("      form.action.value = \""+ACT_CONNADD+"\";");
		out.println("      form.submit();");
		out.println("    }");
		out.println("  }");
		out.println("  function doUpdate(form) {");
		out.println("    if (confirm(\"Update this connection?\")) {");
		out.println("      form.action.value = \""+ACT_CONNUPDATE+"\";");
		out.println("      form.submit();");
		out.println("    }");
		out.println("  }");
		out.println("  function doDelete(form) {");
		out.println("    if (confirm(\"Delete this connection?\")) {");
		out.println("      form.action.value = \""+ACT_CONNDELETE+"\";");
		out.println("      form.submit();");
		out.println("    }");
		out.println("  }");
		out.println("  // -->");
		out.println("</script>");
		out.println("</head>");
		out.println("<body>");
		if (adding)
			out.println("<h1>ZimWeb - New Connection Configuration</h1>");
		else
			out.println(new StringBuffer("<h1>ZimWeb Connection Configuration - "
									).append(escapeHtml(connection)).append("</h1>").toString());
		if (adding || connFound) {
			out.println(new StringBuffer("<form action=\"").append(requestUri
											).append("\" method=\"post\">").toString());
			out.println("<table border=\"1\">");
			out.println("<tr>");
			out.println("<th>Parameter</th>");
			out.println("<th>Value</th>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Connection</th>");
			out.print(new StringBuffer("<td><input type=\"text\" name=\""+PARM_CONNECTION+"\" value=\""
									).append(name).append("\" size=\"30\" maxlength=\"30\"").toString());
			if (!adding)
				out.print(" readonly");
			out.println("></td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Domain</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"domain\" value=\""
									).append(domain).append("\" size=\"30\" maxlength=\"30\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Port</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"port\" value=\""
									).append(port).append("\" size=\"5\" maxlength=\"5\"").append(
									"></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Database</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"database\" value=\""
									).append(database).append("\" size=\"30\" maxlength=\"30\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>User</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"user\" value=\""
									).append(user).append("\" size=\"30\" maxlength=\"30\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Password</th>");
			out.println("<td><input type=\"password\" name=\"password\" value=\"\" size=\"30\" maxlength=\"30\"></td>");
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Session Timeout</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"timeout\" value=\""
									).append(timeout).append("\" size=\"4\" maxlength=\"4\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Socket Timeout</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"sotimeout\" value=\""
									).append(soTimeout).append("\" size=\"3\" maxlength=\"3\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Agents</th>");
			out.println(new StringBuffer("<td><input type=\"text\" name=\"agents\" value=\""
									).append(agents).append("\" size=\"3\" maxlength=\"3\""
									).append("></td>").toString());
			out.println("</tr>");
			out.println("<tr>");
			out.println("<th>Security</th>");
			out.print("<td><textarea name=\"security\" cols=80 rows=10>");
			if (connFound) {
				// Fetch the security requirements of the connection
				Security security = cgic.getSecurity();
				Map allowedPrograms = security.getAllowedPrograms();
				Set s = allowedPrograms.entrySet();
				Iterator i = s.iterator();
				while(i.hasNext()) {
					Map.Entry me = (Map.Entry)i.next();
					String programName = (String)me.getKey();
					String programTemplate = (String)me.getValue();
					if (programTemplate.equals(""))
						out.println(programName);
					else
						out.println(new StringBuffer(programName).append(programTemplate).toString());
				}
			}
			out.println("</textarea></td>");
			out.println("</tr>");
			out.println("</table>");
			if (isConfigureRole) {
				out.println("<input type=\"hidden\" name=\""+PARM_ACTION+"\" value=\"\">");
				if (adding)
					out.println("<p><input type=\"button\" value=\"Add New Connection\" onClick=\"doAdd(document.forms[0])\"></p>");
				else
					out.println("<p><input type=\"button\" value=\"Update Connection\" onClick=\"doUpdate(document.forms[0])\">"+
								"&nbsp;&nbsp;<input type=\"button\" value=\"Delete Connection\" onClick=\"doDelete(document.forms[0])\"></p>");
			}
			out.println("</form>");
		}
		else {
			out.println(new StringBuffer("<p>Connection ").append(escapeHtml(connection)
									).append(" not found</p>").toString());
		}

		// Output footer
		out.println(new StringBuffer("<p><a href=\"").append(requestUri).append("\">Back to "
								).append("ZimWeb").append(
								" Administration</a></p>").toString());
		out.println("</body>");
		out.println("</html>");
	}

	/**
	 * Builds a database connection from the fields of the connection form, each
	 * given to the connection as its configuration option.
	 *
	 * @param connection the database connection name
	 * @param request the HTTP servlet request holding the form's fields
	 * @param oldc the connection replaced, whose password is kept when none is given, or null
	 * @return the connection
	 */
	private CGIConnection buildConnection(String connection, HttpServletRequest request,
										  CGIConnection oldc) {
		CGIConnection cgic = new CGIConnection(connection);
		String[][] fields = {
			{"domain", "zim_server_domain"}, {"port", "zim_server_port"},
			{"database", "zim_server_database"}, {"timeout", "session_timeout"},
			{"sotimeout", "so_timeout"}, {"agents", "max_server_connections"},
			{"user", "zim_server_user"}, {"password", "zim_server_password"}};
		for (int i = 0; i < fields.length; i++) {
			String value = request.getParameter(fields[i][0]);
			if (value != null && value.trim().length() > 0)
				cgic.processCfgLine(new StringBuffer(fields[i][1]).append(" ").append(value.trim()).toString());
			else if (fields[i][0].equals("password") && oldc != null && oldc.getPassword().length() > 0)
				cgic.processCfgLine(new StringBuffer(fields[i][1]).append(" ").append(oldc.getPassword()).toString());
		}
		String security = request.getParameter("security");
		if (security != null) {
			String[] lines = security.split("\\r?\\n");
			for (int i = 0; i < lines.length; i++) {
				if (lines[i].trim().length() > 0)
					cgic.processCfgLine(new StringBuffer("security ").append(lines[i].trim()).toString());
			}
		}
		return cgic;
	}

	/**
	 * Escapes the HTML special characters of a string; null is returned unchanged.
	 *
	 * @param text the text to be escaped
	 * @return the escaped text
	 */
	static String escapeHtml(String text) {
		if (text == null)
			return null;
		StringBuffer escaped = new StringBuffer(text.length());
		for (int j = 0; j < text.length(); j++) {
			char c = text.charAt(j);
			switch (c) {
				case '<': escaped.append("&lt;"); break;
				case '>': escaped.append("&gt;"); break;
				case '&': escaped.append("&amp;"); break;
				case '"': escaped.append("&quot;"); break;
				case '\'': escaped.append("&#39;"); break;
				default: escaped.append(c);
			}
		}
		return escaped.toString();
	}

	/**
	 * biz.quasalia.zii.ZIIAdminServlet command line entry point.
	 * @param args Array of String arguments
	 * @return int always zero
	 */
	public static int main(String[] args)
	{
		return
			0;
	}
}
