/*
 * Serves an administration console over the shared state held in ZIIServlet: the database
 * connection set, the XSLT stylesheet and page template caches, the XSL-FO driver pool, and the
 * debug and verbose flags. Every request goes through doPost. It reads the action, connection,
 * date and content parameters, rejects role-restricted actions with 401, and logs and performs any
 * state-changing action. It then writes either a short plain-text reply or an HTML page. The HTML
 * links and forms point back to this same URI with new parameters, so each click is another pass
 * through doPost. Role names are read once by init into static fields, and every later request
 * checks them with isUserInRole.
 */
package biz.quasalia.zii;

import biz.quasalia.util.HttpServletUtils;

import java.io.IOException;
import java.io.PrintWriter;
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

public class ZIIAdminServlet extends HttpServlet {

    /**
     * Static guard so that only the first init call across all instances sets the role names.
     * Later calls keep the roles already set.
     */
    private static boolean alreadyStarted = false;

    /**
     * Role names passed to isUserInRole on every request. They are null until init fills them from
     * init parameters or the DEF_ defaults. Each guards one group: cache clearing and pool reset,
     * debug and verbose switches, connection control, and saving the configuration.
     */
    private static String cacheRole = null;
    private static String debugRole = null;
    private static String connectRole = null;
    private static String configureRole = null;

    /**
     * Init parameter names that override the four role names. When a parameter is absent, init
     * uses the matching DEF_ value instead.
     */
    private static final String
        SP_CACHEROLE = "cache-role", SP_DEBUGROLE = "debug-role",
        SP_CONNECTROLE = "connect-role", SP_CONFIGUREROLE = "configure-role";
    private static final String
        DEF_CACHEROLE = "zimwebadmin-cache", DEF_DEBUGROLE = "zimwebadmin-debug",
        DEF_CONNECTROLE = "zimwebadmin-connect",
        DEF_CONFIGUREROLE = "zimwebadmin-configure";

    /**
     * Request parameter names used when reading the request. The links, forms and hidden inputs
     * built below write action=, connection= and date= as literal text, so renaming a constant
     * here does not rename them in the generated HTML.
     */
    private static final String
        PARM_ACTION = "action", PARM_CONNECTION = "connection",
        PARM_DATE = "date", PARM_CONTENT = "content";

    /**
     * Values of the action parameter, always compared with equalsIgnoreCase, so conn-start and
     * CONN-START select the same branch. doPost treats six of them (the status, view and write
     * actions) as read-only. It handles every other value as a request to change state.
     */
    private static final String
        ACT_CONNSTATUS = "conn-status", ACT_CONNSTART = "conn-start",
        ACT_CONNSTOP = "conn-stop", ACT_CONNRESTART = "conn-restart",
        ACT_CONNVIEW = "conn-view",
        ACT_CONNCONNECT = "conn-connect", ACT_CONNDISCONNECT = "conn-disconnect",
        ACT_CONNENABLE = "conn-enable", ACT_CONNDISABLE = "conn-disable",
        ACT_CONNNEW = "conn-new", ACT_CONNADD = "conn-add",
        ACT_CONNUPDATE = "conn-update",
        ACT_CONNDELETE = "conn-delete",
        ACT_CLEARSTYLECACHE = "clear-style-cache",
        ACT_CLEARPAGETEMPLATECACHE = "clear-page-template-cache",
        ACT_RESETXSLFODRIVERPOOL = "reset-xslfo-driver-pool",
        ACT_DEBUGSTATUS = "debug-status",
        ACT_DEBUGENABLE = "debug-enable", ACT_DEBUGDISABLE = "debug-disable",
        ACT_VERBOSESTATUS = "verbose-status",
        ACT_VERBOSEENABLE = "verbose-enable", ACT_VERBOSEDISABLE = "verbose-disable",
        ACT_WRITELOG = "write-log",
        ACT_WRITECONFIG = "write-config",
        ACT_SAVECONFIG = "save-config";
    /**
     * Values of the content parameter. Only text, in any case, selects plain text; any other
     * value, including a missing one, gives HTML.
     */
    private static final String
        CONT_HTML = "html", CONT_TEXT = "text";

    private static final String
        CONTENTTYPEHTML = "text/html", CONTENTTYPETEXT = "text/plain";

    /**
     * Sends GET to doPost, so links (GET) and the cache forms (POST) follow one path; doPost never
     * looks at the method.
     */
    public void doGet(HttpServletRequest _request,
                      HttpServletResponse _response) throws ServletException, IOException {
        doPost(_request, _response);
    }

    /**
     * Works in four stages: read and default the parameters, check the role for restricted
     * actions, perform the change for non-read actions, then render. Because the change runs
     * before anything is written, the page that follows already shows the new state.
     */
    public void doPost(HttpServletRequest _request,
                       HttpServletResponse _response) throws ServletException, IOException {
        // The four role flags are computed once and reused twice: by the authorisation check, and
        // by the rendering code to decide which action columns, links and forms to draw.
        boolean isCacheRole = _request.isUserInRole(cacheRole);
        boolean isDebugRole = _request.isUserInRole(debugRole);
        boolean isConnectRole = _request.isUserInRole(connectRole);
        boolean isConfigureRole = _request.isUserInRole(configureRole);
        // A new formatter per request, because SimpleDateFormat is not thread-safe and one servlet
        // instance serves concurrent requests. The same pattern both parses the date parameter and
        // formats it back.
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd");
        String action = _request.getParameter(PARM_ACTION);
        // A bare request to the URI becomes conn-status, which is read-only, so it never changes
        // state and shows the status page.
        if (action == null) {
            action = ACT_CONNSTATUS;
        }
        String connection = _request.getParameter(PARM_CONNECTION);
        // An empty string stands for no connection, so the log message below can test it with
        // equals.
        if (connection == null) {
            connection = "";
        }
        String dateString = _request.getParameter(PARM_DATE);
        Date today = new Date();
        Date date;
        // A missing or unparseable date falls back to the current time. The formatter is lenient
        // by default, so an out-of-range field such as month 13 rolls into the next year instead
        // of failing.
        if (dateString == null) {
            date = today;
        } else {
            try {
                date = dateFormatter.parse(dateString);
            } catch (ParseException e) {
                date = today;
            }
        }
        // Reformatting puts the string in canonical yyyy-MM-dd form, whether it came from the
        // parameter or from today. This canonical form is what CGILog.writeLog receives and what
        // the Refresh link carries.
        dateString = dateFormatter.format(date);
        String content = _request.getParameter(PARM_CONTENT);
        // Defaults to HTML when the parameter is missing.
        if (content == null) {
            content = CONT_HTML;
        }
        /* check for authorisation */
        boolean invalidAction = ((action.equalsIgnoreCase(ACT_CLEARSTYLECACHE) ||
            action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE) ||
            action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) && !isCacheRole) ||
            ((action.equalsIgnoreCase(ACT_DEBUGENABLE) || action.equalsIgnoreCase(ACT_DEBUGDISABLE) ||
            action.equalsIgnoreCase(ACT_VERBOSEENABLE) || action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) && !isDebugRole) ||
            ((action.equalsIgnoreCase(ACT_CONNSTART) || action.equalsIgnoreCase(ACT_CONNSTOP) ||
            action.equalsIgnoreCase(ACT_CONNRESTART) || action.equalsIgnoreCase(ACT_CONNCONNECT) ||
            action.equalsIgnoreCase(ACT_CONNDISCONNECT) || action.equalsIgnoreCase(ACT_CONNENABLE) ||
            action.equalsIgnoreCase(ACT_CONNDISABLE)) && !isConnectRole) ||
            (action.equalsIgnoreCase(ACT_SAVECONFIG) && !isConfigureRole);
        // invalidAction is true only when the action belongs to a restricted group and the user
        // lacks that group's role. The cache actions need the cache role, the debug and verbose
        // switches need the debug role, and start, stop, restart and the four per-connection
        // actions need the connect role. save-config needs the configure role. Any other action
        // passes this check for every user. A rejected request ends with 401 before anything is
        // logged or changed.
        if (invalidAction) {
            _response.sendError(HttpServletResponse.SC_UNAUTHORIZED);
            return;
        }
        // Anything outside the six read-only actions counts as a change request and is logged with
        // the remote user and address. This includes conn-new and values that match no branch
        // below; those are logged, change nothing, and then render like any other request.
        if (action != null && !action.equalsIgnoreCase(ACT_CONNSTATUS) &&
            !action.equalsIgnoreCase(ACT_CONNVIEW) &&
            !action.equalsIgnoreCase(ACT_DEBUGSTATUS) && !action.equalsIgnoreCase(ACT_VERBOSESTATUS) &&
            !action.equalsIgnoreCase(ACT_WRITECONFIG) && !action.equalsIgnoreCase(ACT_WRITELOG)) {
            /* action not status or view, therefore force something to happen */
            String logMessage = "User " + _request.getRemoteUser() + " at IP address " +
                _request.getRemoteAddr() + " has requested action=" + action;
            // The connection is added only when given, e.g. ", connection=x" follows "has
            // requested action=conn-disable".
            if (!connection.equals("")) {
                logMessage += ", connection=" + connection;
            }
            // Logging comes before the change itself, so the request is recorded even if the
            // change that follows throws.
            CGILog.logEvent(logMessage, 0, 2, "ZimWeb");
            // Start runs only when no connection set exists and stop only when one does, so
            // repeating either is a no-op. Restart has no such guard and is always passed to
            // ZIIServlet.
            if (action.equalsIgnoreCase(ACT_CONNSTART) && ZIIServlet.conns == null) {
                ZIIServlet.startConns();
            } else if (action.equalsIgnoreCase(ACT_CONNSTOP) && ZIIServlet.conns != null) {
                ZIIServlet.stopConns();
            } else if (action.equalsIgnoreCase(ACT_CONNRESTART)) {
                ZIIServlet.restartConns();
            } else if ((action.equalsIgnoreCase(ACT_CONNCONNECT) || action.equalsIgnoreCase(ACT_CONNDISCONNECT) ||
                action.equalsIgnoreCase(ACT_CONNENABLE) || action.equalsIgnoreCase(ACT_CONNDISABLE)) &&
                ZIIServlet.conns != null && connection != null) {
                // Looks up the name taken from the request. An unknown name gives null, and the
                // action then does nothing, although the text reply still prints Done.
                CGIConnection cgic = ZIIServlet.conns.getConnection(connection);
                if (cgic != null) {
                    // Connect calls reconnect on the existing connection object; enable and
                    // disable call setEnabled with true or false.
                    if (action.equalsIgnoreCase(ACT_CONNCONNECT)) {
                        cgic.reconnect();
                    } else if (action.equalsIgnoreCase(ACT_CONNDISCONNECT)) {
                        cgic.disconnect();
                    } else if (action.equalsIgnoreCase(ACT_CONNENABLE)) {
                        cgic.setEnabled(true);
                    } else if (action.equalsIgnoreCase(ACT_CONNDISABLE)) {
                        cgic.setEnabled(false);
                    }
                }
            } else if (action.equalsIgnoreCase(ACT_SAVECONFIG) && ZIIServlet.conns != null) {
                // Saving needs a running connection set. When connections are stopped, the request
                // is logged but nothing is saved.
                ZIIServlet.conns.saveConfig();
            } else if (action.equalsIgnoreCase(ACT_CLEARSTYLECACHE)) {
                // The caches and the driver pool are ZIIServlet's static fields, so clearing or
                // resetting them affects every request that servlet serves, not only this user's.
                ZIIServlet.xsltCache.clear();
            } else if (action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE)) {
                ZIIServlet.pageTemplateCache.clear();
            } else if (action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) {
                ZIIServlet.xslfoDriverSet.reset();
            } else if (action.equalsIgnoreCase(ACT_DEBUGENABLE)) {
                // The debug flag is set through ZIIServlet while the verbose flag is set through
                // CGIDef. The status output below reads each flag back from the class that set it.
                ZIIServlet.setAllowDebug(true);
            } else if (action.equalsIgnoreCase(ACT_DEBUGDISABLE)) {
                ZIIServlet.setAllowDebug(false);
            } else if (action.equalsIgnoreCase(ACT_VERBOSEENABLE)) {
                CGIDef.beVerbose();
            } else if (action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) {
                CGIDef.beUnverbose();
            }
        }

        PrintWriter out = _response.getWriter();
        // done records whether one of the dedicated HTML pages was written. When it stays false,
        // the full status page is drawn.
        boolean done = false;
        // Text mode prints one line that reflects the state after the change above, so start,
        // stop, restart and status all answer with whether connections are running. Actions
        // without a branch here, such as conn-view, conn-new and save-config, produce an empty
        // body.
        if (content.equalsIgnoreCase(CONT_TEXT)) {
            _response.setContentType(CONTENTTYPETEXT);
            if (action.equalsIgnoreCase(ACT_CONNSTATUS) || action.equalsIgnoreCase(ACT_CONNSTART) ||
                action.equalsIgnoreCase(ACT_CONNSTOP) || action.equalsIgnoreCase(ACT_CONNRESTART)) {
                if (ZIIServlet.conns == null) {
                    out.println("Database connections are not running");
                } else {
                    out.println("Database connections are running");
                }
            } else if (action.equalsIgnoreCase(ACT_DEBUGSTATUS) || action.equalsIgnoreCase(ACT_DEBUGENABLE) ||
                action.equalsIgnoreCase(ACT_DEBUGDISABLE)) {
                if (ZIIServlet.isAllowDebug()) {
                    out.println("Debugging enabled");
                } else {
                    out.println("Debugging disabled");
                }
            } else if (action.equalsIgnoreCase(ACT_VERBOSESTATUS) || action.equalsIgnoreCase(ACT_VERBOSEENABLE) ||
                action.equalsIgnoreCase(ACT_VERBOSEDISABLE)) {
                if (CGIDef.isVerbose()) {
                    out.println("Verbose Logging enabled");
                } else {
                    out.println("Verbose Logging disabled");
                }
            } else if (action.equalsIgnoreCase(ACT_CLEARSTYLECACHE)) {
                out.println("XSLT Stylesheet cache cleared");
            } else if (action.equalsIgnoreCase(ACT_CLEARPAGETEMPLATECACHE)) {
                out.println("Page Template cache cleared");
            } else if (action.equalsIgnoreCase(ACT_RESETXSLFODRIVERPOOL)) {
                out.println("XSL-FO driver pool reset");
            } else if (action.equalsIgnoreCase(ACT_CONNCONNECT) || action.equalsIgnoreCase(ACT_CONNDISCONNECT) ||
                action.equalsIgnoreCase(ACT_CONNENABLE) || action.equalsIgnoreCase(ACT_CONNDISABLE)) {
                out.println("Done");
            } else if (action.equalsIgnoreCase(ACT_WRITELOG)) {
                // Streams the log for the normalised date straight into the response writer.
                CGILog.writeLog(dateString, out);
            } else if (action.equalsIgnoreCase(ACT_WRITECONFIG)) {
                // The configuration can only be written from a running connection set; otherwise
                // the text reply is the invalid-action line.
                if (ZIIServlet.conns != null) {
                    ZIIServlet.conns.writeConfig(out);
                } else {
                    out.println("Invalid action: " + action);
                }
            }
        } else {
            // Every HTML response, including the dedicated pages, gets HttpServletUtils.setNoCache
            // applied.
            _response.setContentType(CONTENTTYPEHTML);
            HttpServletUtils.setNoCache(_response);
            // The log, config, new-connection and view pages set done. Every other action,
            // including each change action, falls through to the full status page, so the user
            // sees the result of the change.
            if (action.equalsIgnoreCase(ACT_WRITELOG)) {
                out.println("<html>");
                out.println("<head>");
                String logTitle = "ZimWeb Log";
                // Only dated logs get the date in the title and day-by-day navigation; undated
                // logs get a single Refresh link.
                if (CGILog.isDatedLogs()) {
                    logTitle += " for " + dateString;
                }
                out.println("<title>" + logTitle + "</title>");
                out.println("</head>");
                out.println("<body>");
                out.println("<h1>" + logTitle + "</h1>");
                String logScroll;
                if (CGILog.isDatedLogs()) {
                    // 86400000 ms is 24 × 60 × 60 × 1000, one day, so the two links step one day
                    // back and one day forward from the requested date. Formatting drops the time
                    // of day, which is why a date taken from the current time still yields a plain
                    // yyyy-MM-dd value.
                    String previousDayString = dateFormatter.format(new Date(date.getTime() - 86400000L));
                    String nextDayString = dateFormatter.format(new Date(date.getTime() + 86400000L));
                    logScroll = "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG +
                        "&date=" + previousDayString + "\">&lt;Previous Day</a>" + "&nbsp;&nbsp;" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG +
                        "&date=" + dateString + "\">Refresh Log</a>" + "&nbsp;&nbsp;" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG +
                        "&date=" + nextDayString + "\">Next Day&gt;</a>";
                } else {
                    logScroll = "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG + "\">Refresh Log</a>";
                }
                // The same navigation paragraph is printed above and below the log, so it can be
                // reached from either end of a long log.
                logScroll = "<p>" + logScroll + "</p>";
                out.println(logScroll);
                out.println("<pre>");
                // The log goes inside a pre block, so its line breaks are displayed as they are
                // written.
                CGILog.writeLog(dateString, out);
                out.println("</pre>");
                out.println(logScroll);
                out.println("</body>");
                out.println("</html>");
                done = true;
            } else if (action.equalsIgnoreCase(ACT_WRITECONFIG)) {
                out.println("<html>");
                out.println("<head>");
                out.println("<title>ZimWeb Configuration</title>");
                out.println("</head>");
                out.println("<body>");
                out.println("<h1>ZimWeb Configuration</h1>");
                out.println("<pre>");
                // When connections are stopped, the config page shows an empty pre block rather
                // than the text-mode error line.
                if (ZIIServlet.conns != null) {
                    ZIIServlet.conns.writeConfig(out);
                }
                out.println("</pre>");
                out.println("</body>");
                out.println("</html>");
                done = true;
            } else if (action.equalsIgnoreCase(ACT_CONNNEW)) {
                // A null connection tells writeConnDetails to draw a blank form for a new
                // connection.
                writeConnDetails(null, _request.getRequestURI(), isConfigureRole, out);
                done = true;
            } else if (action.equalsIgnoreCase(ACT_CONNVIEW) && ZIIServlet.conns != null) {
                writeConnDetails(connection, _request.getRequestURI(), isConfigureRole, out);
                done = true;
            }
            if (!done) {
                out.println("<html>");
                out.println("<head>");
                out.println("<title>ZimWeb Administration</title>");
                out.println("</head>");
                out.println("<body>");
                out.println("<h1>ZimWeb Administration</h1>");
                // The log link targets a named window, ZimWebLog, so repeated clicks reuse the
                // same browser window.
                out.println("<p><a href=\"" + _request.getRequestURI() + "\">Refresh Information</a>" +
                    "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG +
                    "\" target=\"" + "ZimWeb" + "Log" + "\">View Log</a></p>");
                out.println("<h2>Database Status</h2>");
                out.println("<table border=\"1\">");
                out.println("<tr>");
                out.println("<th>Database Connections</th>");
                // The Action header and the Action cell are gated on the same connect-role flag,
                // which keeps the table's columns aligned.
                if (isConnectRole) {
                    out.println("<th>Action</th>");
                }
                out.println("</tr>");
                out.println("<tr>");
                // A null ZIIServlet.conns is the test for "not running" throughout this class.
                if (ZIIServlet.conns != null) {
                    out.println("<td>RUNNING</td>");
                } else {
                    out.println("<td>NOT RUNNING</td>");
                }
                if (isConnectRole) {
                    out.println("<td>" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNSTART + "\">Start</a>" +
                        "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNSTOP + "\">Shutdown</a>" +
                        "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNRESTART + "\">Restart</a>" +
                        "</td>");
                }
                out.println("</tr>");
                out.println("</table>");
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
                    if (isConnectRole) {
                        out.println("<th>Action</th>");
                    }
                    out.println("</tr>");
                    // One row per connection, indexed from 0 to size() minus 1. Each name links
                    // back to this URI with conn-view and the connection parameter.
                    for (int i = 0; i < ZIIServlet.conns.size(); i++) {
                        CGIConnection cgic = ZIIServlet.conns.getConnection(i);
                        out.println("<tr>");
                        out.println("<td><a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNVIEW +
                            "&connection=" + cgic.getName() + "\">" + cgic.getName() + "</a></td>");
                        out.println("<td>" + cgic.getDomain() + "</td>");
                        // The Port column shows getServer(), and the same value fills the port
                        // field of the connection form.
                        out.println("<td>" + cgic.getServer() + "</td>");
                        out.println("<td>" + cgic.getDatabase() + "</td>");
                        out.println("<td>" + cgic.getTimeout() + "</td>");
                        out.println("<td>" + cgic.getSOTimeout() + "</td>");
                        if (cgic.hasSecurity()) {
                            out.println("<td>YES</td>");
                        } else {
                            out.println("<td>NO</td>");
                        }
                        if (cgic.isEnabled()) {
                            out.println("<td>ENABLED</td>");
                        } else {
                            out.println("<td>DISABLED</td>");
                        }
                        out.println("<td>" + cgic.getAgents() + "</td>");
                        out.println("<td>" + cgic.getAgentsConnected() + "</td>");
                        out.println("<td>" + cgic.getAgentsBusy() + "</td>");
                        // Not Connected is derived rather than read: agents minus connected, e.g.
                        // 5 agents with 3 connected shows 2. Busy is shown separately and is not
                        // subtracted.
                        out.println("<td>" + (cgic.getAgents() - cgic.getAgentsConnected()) + "</td>");
                        if (isConnectRole) {
                            out.println("<td>" +
                                "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNCONNECT +
                                "&connection=" + cgic.getName() + "\">Connect</a>" +
                                "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNDISCONNECT +
                                "&connection=" + cgic.getName() + "\">Disconnect</a>" +
                                "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNENABLE +
                                "&connection=" + cgic.getName() + "\">Enable</a>" +
                                "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNDISABLE +
                                "&connection=" + cgic.getName() + "\">Disable</a>" +
                                "</td>");
                        }
                        out.println("</tr>");
                    }
                    out.println("</table>");
                    // The paragraph builds optional lines with print. Add New Connection needs the
                    // configure role. The modified warning shows whenever isModified is true, but
                    // the Save Configuration link needs the configure role as well.
                    out.print("<p>");
                    if (isConfigureRole) {
                        out.print("<a href=\"" + _request.getRequestURI() + "?action=" + ACT_CONNNEW + "\">" +
                            "Add New Connection" + "</a><br>");
                    }
                    if (ZIIServlet.conns.isModified()) {
                        out.println("<font color=\"red\">Running Configuration Modified</font>");
                        if (isConfigureRole) {
                            out.print("<font color=\"red\">&gt;</font>" +
                                "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_SAVECONFIG + "\">Save Configuration</a>");
                        }
                        out.print("<br>");
                    }
                    // The configuration opens in a named window, ZimWebConfig, the same way the
                    // log link uses its own window.
                    out.print("<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITECONFIG + "\" target=\"" +
                        "ZimWeb" + "Config" + "\">Display Running Configuration</a>");
                    out.println("</p>");
                }
                // Each row reads the live flag, so it already reflects any debug or verbose change
                // made earlier in this request.
                out.println("<h2>Logging and Debugging Status</h2>");
                out.println("<table border=\"1\">");
                out.println("<tr>");
                out.println("<th>Item</th>");
                out.println("<th>Status</th>");
                if (isDebugRole) {
                    out.println("<th>Action</th>");
                }
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Verbose Logging</td>");
                if (CGIDef.isVerbose()) {
                    out.println("<td>ENABLED</td>");
                } else {
                    out.println("<td>DISABLED</td>");
                }
                if (isDebugRole) {
                    out.println("<td>" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" +
                        ACT_VERBOSEENABLE + "\">Enable</a>" + "&nbsp;&nbsp;" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" +
                        ACT_VERBOSEDISABLE + "\">Disable</a>" + "</td>");
                }
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Debugging</td>");
                if (ZIIServlet.isAllowDebug()) {
                    out.println("<td>ENABLED</td>");
                } else {
                    out.println("<td>DISABLED</td>");
                }
                if (isDebugRole) {
                    out.println("<td>" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" +
                        ACT_DEBUGENABLE + "\">Enable</a>" + "&nbsp;&nbsp;" +
                        "<a href=\"" + _request.getRequestURI() + "?action=" +
                        ACT_DEBUGDISABLE + "\">Disable</a>" + "</td>");
                }
                out.println("</tr>");
                out.println("</table>");
                // Each initialisation value is printed from ZIIServlet's static fields by string
                // concatenation, so a null value shows as the word null.
                out.println("<h2>Initialisation Parameters</h2>");
                out.println("<table border=\"1\">");
                out.println("<tr>");
                out.println("<th>Parameter</th>");
                out.println("<th>Value</th>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Automatically Start Connections (auto-start)</td>");
                out.println("<td>" + ZIIServlet.autoStart + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Configuation File (config-file)</td>");
                out.println("<td>" + ZIIServlet.configFile + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Log File (log-file)</td>");
                out.println("<td>" + ZIIServlet.logFile + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Verbose Logging (verbose)</td>");
                out.println("<td>" + ZIIServlet.verbose + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Use XSLT Output Type (use-xslt-output-type)</td>");
                out.println("<td>" + ZIIServlet.useXsltOutputType + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Default Session Timeout Seconds (default-session-timeout)</td>");
                out.println("<td>" + ZIIServlet.defaultSessionTimeout + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Default Cookie Timeout Seconds (default-cookie-timeout)</td>");
                out.println("<td>" + ZIIServlet.defaultCookieTimeout + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Zim Session Security (zim-session-security)</td>");
                out.println("<td>" + ZIIServlet.zimSessionSecurity + "</td>");
                out.println("</tr>");
                out.println("<tr>");
                out.println("<td>Allow Debug (allow-debug)</td>");
                out.println("<td>" + ZIIServlet.allowDebug + "</td>");
                out.println("</tr>");
                out.println("</table>");
                out.println("<h2>" + "XSLT Stylesheet cache" + "</h2>");
                // Null and empty caches both print EMPTY, so the keys() loop below runs only on a
                // populated cache.
                if (ZIIServlet.xsltCache == null || ZIIServlet.xsltCache.size() == 0) {
                    out.println("Stylesheet cache is EMPTY");
                } else {
                    if (isCacheRole) {
                        // The form wraps only the count and the submit button, and it is written
                        // only for the cache role. It posts action=clear-style-cache back to this
                        // URI, where the cache-role check guards it again.
                        out.println("<form action=\"" + _request.getRequestURI() + "\" method=\"post\">");
                    }
                    out.println("Cached stylesheets: " + ZIIServlet.xsltCache.size());
                    if (isCacheRole) {
                        out.println("<input type=\"hidden\" name=\"action\" value=\"" + ACT_CLEARSTYLECACHE + "\">");
                        out.println("<input type=\"submit\" value=\"Clear XSLT Stylesheet Cache\">");
                        out.println("</form>");
                    }
                    out.println("<table border=\"1\">");
                    out.println("<tr>");
                    out.println("<th>Stylesheets cached</th>");
                    out.println("</tr>");
                    // Each key is cast to String and printed as one row.
                    for (Enumeration e = ZIIServlet.xsltCache.keys(); e.hasMoreElements(); ) {
                        out.println("<tr>");
                        out.println("<td>" + (String) e.nextElement() + "</td>");
                        out.println("</tr>");
                    }
                    out.println("</table>");
                }
                out.println("<h2>" + "Page Template cache" + "</h2>");
                if (ZIIServlet.pageTemplateCache == null || ZIIServlet.pageTemplateCache.size() == 0) {
                    out.println("Page template cache is EMPTY");
                } else {
                    // Same layout as the stylesheet cache, but posting clear-page-template-cache.
                    if (isCacheRole) {
                        out.println("<form action=\"" + _request.getRequestURI() + "\" method=\"post\">");
                    }
                    out.println("Cached page templates: " + ZIIServlet.pageTemplateCache.size());
                    if (isCacheRole) {
                        out.println("<input type=\"hidden\" name=\"action\" value=\"" + ACT_CLEARPAGETEMPLATECACHE + "\">");
                        out.println("<input type=\"submit\" value=\"Clear Page Template Cache\">");
                        out.println("</form>");
                    }
                    out.println("<table border=\"1\">");
                    out.println("<tr>");
                    out.println("<th>Page templates cached</th>");
                    out.println("</tr>");
                    for (Enumeration e = ZIIServlet.pageTemplateCache.keys(); e.hasMoreElements(); ) {
                        out.println("<tr>");
                        out.println("<td>" + (String) e.nextElement() + "</td>");
                        out.println("</tr>");
                    }
                    out.println("</table>");
                }
                out.println("<h2>XSL-FO driver pool</h2>");
                // Calls size() on xslfoDriverSet without a null check, so it expects the pool to
                // exist. An empty pool hides both the counts and the reset form.
                if (ZIIServlet.xslfoDriverSet.size() == 0) {
                    out.println("XSL-FO driver pool is EMPTY");
                } else {
                    out.println("<table border=\"1\">");
                    out.println("<tr>");
                    out.println("<td>XSL-FO driver instances available</td>");
                    out.println("<td>" + ZIIServlet.xslfoDriverSet.size() + "</td>");
                    out.println("</tr>");
                    out.println("<tr>");
                    out.println("<td>XSL-FO drivers checked out</td>");
                    // Available comes from size() and checked out from checkedOut(). The two are
                    // separate calls, each reading the pool as it stands at that moment.
                    out.println("<td>" + ZIIServlet.xslfoDriverSet.checkedOut() + "</td>");
                    out.println("</tr>");
                    out.println("</table>");
                    if (isCacheRole) {
                        out.println("<form action=\"" + _request.getRequestURI() + "\" method=\"post\">");
                        out.println("<input type=\"hidden\" name=\"action\" value=\"" + ACT_RESETXSLFODRIVERPOOL + "\">");
                        out.println("<input type=\"submit\" value=\"Reset XSL-FO Driver Pool\">");
                        out.println("</form>");
                    }
                }
                // Repeats the header links at the foot of the page.
                out.println("<p><a href=\"" + _request.getRequestURI() + "\">Refresh Information</a>" +
                    "&nbsp;&nbsp;" + "<a href=\"" + _request.getRequestURI() + "?action=" + ACT_WRITELOG +
                    "\" target=\"" + "ZimWeb" + "Log" + "\">View Log</a></p>");
                out.println("</body>");
                out.println("</html>");
            }
        }
    }

    public String getServletInfo() {
        return "ZimWeb Administration servlet";
    }

    /**
     * super.init runs before the guard, so every instance gets its config even when it returns
     * early. Only the first call sets the four roles; a later instance reuses them, and any init
     * parameters given to that instance are ignored.
     */
    public void init(ServletConfig _config) throws ServletException {
        super.init(_config);
        synchronized (this) {
            if (alreadyStarted) {
                return;
            } else {
                alreadyStarted = true;
            }
        }
        // Each role falls back to its DEF_ name when the init parameter is absent, so after the
        // first init none of the four is null.
        cacheRole = _config.getInitParameter(SP_CACHEROLE);
        if (cacheRole == null) {
            cacheRole = DEF_CACHEROLE;
        }
        debugRole = _config.getInitParameter(SP_DEBUGROLE);
        if (debugRole == null) {
            debugRole = DEF_DEBUGROLE;
        }
        connectRole = _config.getInitParameter(SP_CONNECTROLE);
        if (connectRole == null) {
            connectRole = DEF_CONNECTROLE;
        }
        configureRole = _config.getInitParameter(SP_CONFIGUREROLE);
        if (configureRole == null) {
            configureRole = DEF_CONFIGUREROLE;
        }
    }

    /* escape HTML special characters in text taken from the request */
    private static String escapeHtml(String text) {
        // Null is returned as null. Each of the five HTML-special characters becomes its entity
        // and every other character is copied, e.g. a<b&"c becomes a&lt;b&amp;&quot;c. The builder
        // is sized to the input length only as a starting capacity.
        if (text == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Draws one of three pages: a blank add form when connection is null, a filled form when the
     * name is found, or a not-found message. When a name is given it dereferences
     * ZIIServlet.conns, which the conn-view branch of doPost checks for null before calling.
     */
    private void writeConnDetails(String connection, String requestURI,
                                  boolean isConfigureRole, PrintWriter out) {

        // adding and connFound together pick the page; connFound can only become true when adding
        // is false.
        boolean adding = connection == null;
        boolean connFound = false;
        CGIConnection cgic = null;
        // All fields start empty, so the add form and the not-found case carry blank values.
        String name = "", domain = "", port = "", user = "", database = "", timeout = "", soTimeout = "", agents = "";
        if (!adding) {
            cgic = ZIIServlet.conns.getConnection(connection);
            connFound = (cgic != null);
            if (connFound) {
                name = cgic.getName();
                domain = cgic.getDomain();
                port = cgic.getServer();
                database = cgic.getDatabase();
                user = cgic.getUser();
                // Numeric values become strings so every field is written the same way;
                // getSOTimeout is assigned directly to a String.
                timeout = String.valueOf(cgic.getTimeout());
                soTimeout = cgic.getSOTimeout();
                agents = String.valueOf(cgic.getAgents());
            }
        }
        // Only the requested name is escaped; it comes from the request and appears in the title,
        // heading and not-found text. When adding, it is null, but the adding branches print fixed
        // text instead.
        String safeConnection = escapeHtml(connection);
        out.println("<html>");
        out.println("<head>");
        out.println("<title>ZimWeb Connection Configuration - " + (adding ? "New" : safeConnection) + "</title>");
        // Each script function asks for confirmation, then sets the hidden action field and
        // submits the form. That hidden field is written only for the configure role, together
        // with the buttons that call these functions.
        out.println("<script language=\"JavaScript\">");
        out.println("  <!--");
        out.println("  function doAdd(form) {");
        out.println("    if (confirm(\"Add new connection?\")) {");
        out.println("      form.action.value = \"" + ACT_CONNADD + "\";");
        out.println("      form.submit();");
        out.println("    }");
        out.println("  }");
        out.println("  function doUpdate(form) {");
        out.println("    if (confirm(\"Update this connection?\")) {");
        out.println("      form.action.value = \"" + ACT_CONNUPDATE + "\";");
        out.println("      form.submit();");
        out.println("    }");
        out.println("  }");
        out.println("  function doDelete(form) {");
        out.println("    if (confirm(\"Delete this connection?\")) {");
        out.println("      form.action.value = \"" + ACT_CONNDELETE + "\";");
        out.println("      form.submit();");
        out.println("    }");
        out.println("  }");
        out.println("  // -->");
        out.println("</script>");
        out.println("</head>");
        out.println("<body>");
        if (adding) {
            out.println("<h1>ZimWeb - New Connection Configuration</h1>");
        } else {
            out.println("<h1>ZimWeb Connection Configuration - " + safeConnection + "</h1>");
        }
        if (!adding && !connFound) {
            out.println("<p>Connection " + safeConnection + " not found</p>");
        } else {
            out.println("<form action=\"" + requestURI + "\" method=\"post\">");
            out.println("<table border=\"1\">");
            out.println("<tr>");
            out.println("<th>Parameter</th>");
            out.println("<th>Value</th>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Connection</th>");
            // The name field is readonly when editing, so the form always carries the name of the
            // connection being viewed.
            out.print("<td><input type=\"text\" name=\"connection\" value=\"" + name + "\" size=\"30\" maxlength=\"30\"");
            if (!adding) {
                out.print(" readonly");
            }
            out.println("></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Domain</th>");
            out.println("<td><input type=\"text\" name=\"domain\" value=\"" + domain + "\" size=\"30\" maxlength=\"30\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Port</th>");
            out.println("<td><input type=\"text\" name=\"port\" value=\"" + port + "\" size=\"5\" maxlength=\"5\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Database</th>");
            out.println("<td><input type=\"text\" name=\"database\" value=\"" + database + "\" size=\"30\" maxlength=\"30\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>User</th>");
            out.println("<td><input type=\"text\" name=\"user\" value=\"" + user + "\" size=\"30\" maxlength=\"30\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Password</th>");
            // The password field always shows a fixed mask and never the stored password.
            out.println("<td><input type=\"text\" name=\"password\" value=\"********\" size=\"30\" maxlength=\"30\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Session Timeout</th>");
            out.println("<td><input type=\"text\" name=\"timeout\" value=\"" + timeout + "\" size=\"4\" maxlength=\"4\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Socket Timeout</th>");
            out.println("<td><input type=\"text\" name=\"sotimeout\" value=\"" + soTimeout + "\" size=\"3\" maxlength=\"3\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Agents</th>");
            out.println("<td><input type=\"text\" name=\"agents\" value=\"" + agents + "\" size=\"3\" maxlength=\"3\"></td>");
            out.println("</tr>");
            out.println("<tr>");
            out.println("<th>Security</th>");
            // Writes one line per allowed program: the name alone when its template is empty,
            // otherwise the name and template joined with nothing between them.
            out.print("<td><textarea cols=80 rows=10>");
            if (connFound) {
                Security security = cgic.getSecurity();
                Map allowedPrograms = security.getAllowedPrograms();
                Set s = allowedPrograms.entrySet();
                Iterator i = s.iterator();
                while (i.hasNext()) {
                    Map.Entry me = (Map.Entry) i.next();
                    String programName = (String) me.getKey();
                    String programTemplate = (String) me.getValue();
                    if (programTemplate.equals("")) {
                        out.println(programName);
                    } else {
                        out.println(programName + programTemplate);
                    }
                }
            }
            out.println("</textarea></td>");
            out.println("</tr>");
            out.println("</table>");
            if (isConfigureRole) {
                out.println("<input type=\"hidden\" name=\"action\" value=\"\">");
                if (adding) {
                    // document.forms[0] is the first form on the page, and here it is the only
                    // one.
                    out.println("<p><input type=\"button\" value=\"Add New Connection\" onClick=\"doAdd(document.forms[0])\"></p>");
                } else {
                    out.println("<p><input type=\"button\" value=\"Update Connection\" onClick=\"doUpdate(document.forms[0])\">&nbsp;&nbsp;<input type=\"button\" value=\"Delete Connection\" onClick=\"doDelete(document.forms[0])\"></p>");
                }
            }
            out.println("</form>");
        }
        // The back link has no parameters, so it returns to the conn-status page.
        out.println("<p><a href=\"" + requestURI + "\">Back to ZimWeb Administration</a></p>");
        out.println("</body>");
        out.println("</html>");

    }

    /**
     * Returns 0 without reading its arguments.
     */
    public static int main(String[] args) {
        return 0;
    }

}
