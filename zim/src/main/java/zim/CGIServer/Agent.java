/*
 * Handles one CGI request on its own thread, from reading the form to replying on the client
 * socket. The constructor does all the setup: it parses the form input read from the
 * ClientOutputStream and looks up the named CGIConnection. It checks that the program may run,
 * checks out a ZISConnection (an existing session, a new session or a non-session one) and builds
 * the command line. run() then executes that command over JDBC, streams result rows back through
 * the ClientInputStream, optionally runs a file-copy statement, resets the session if asked, and
 * checks the connection back in. Failures become ZimCGIReplyException objects that carry cis, so
 * the client gets an error code.
 */
package zim.CGIServer;

import java.io.IOException;
import java.net.Socket;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;

import zim.jdbc.ZJ_Def;

public class Agent extends Thread
  {
    /**
     * Pooled server connection checked out in the constructor; every path after checkout must call
     * checkIn on it or the slot stays busy in its CGIConnection.
     */
    private ZISConnection zisconn; 
    private String cmdline;
    /**
     * Wraps the client socket; despite its name, every reply to the client (status codes, row
     * bytes, end marker) is written and sent through it.
     */
    private ClientInputStream cis; 
    /**
     * Source of the method type, form input and file name, and the channel read in
     * sendClientResults for the client's acknowledgement after each row.
     */
    private ClientOutputStream cos; 
    /**
     * Built only when the connection is configured with captureno, from the file name in cos;
     * run() executes its text instead of streaming result rows.
     */
    private FileCopyCommand fcc; 

    private boolean fDebug = false;
    /**
     * True when the form carries the end-session parameter; run() then prepares a callable
     * statement whose first parameter is a SMALLINT output flag.
     */
    private boolean fEndSessionParamIsPresent;
    
    private boolean fCaptureNo = false;


    /**
     * Starts from the form's end-session request and may also be turned on in run() by a nonzero
     * output parameter; when true, run() resets the session before checking the connection in.
     */
    private boolean fEndThisSession;


    public Agent()
    {
        super();
    }


    public Agent(Runnable target)
    {
        super(target);
    }


    public Agent(Runnable target, String name)
    {
        super(target, name);
    }


    public Agent(String name)
    {
        super(name);
    }


    public Agent(ThreadGroup group, Runnable target)
    {
        super(group, target);
    }


    public Agent(ThreadGroup group, Runnable target, String name)
    {
        super(group, target, name);
    }


    public Agent(ThreadGroup group, String name)
    {
        super(group, name);
    }


    /**
     * Order matters: the stream, form, connection, permission and checkout steps each depend on
     * the one before. Errors raised before checkout need no cleanup, while an error after checkout
     * must check the connection in again. Each failure is counted on the CGIConnection and turned
     * into a reply exception with a negative code (-8007 no connection, -8005 no permission, -8003
     * bad session, -8002 busy).
     */
    public Agent(CGIConnectionSet cgicset, Socket s, ClientOutputStream cos) throws
      IOException, ZimCGIReplyException
      {
        CGIFormInfo forminfo;
        CGIConnection cgiconn;

        int methodtype;
        this.cos = cos;

        try
        {
            cis = new ClientInputStream(s);
        }
        catch (IOException ioe)
           {
                System.err.println("ZimWeb: Caught trying to get ClientInputStream " +
                ioe.getMessage());
                throw ioe;
           }

        methodtype = cos.getMethodType();

        if (CGIDef.isVerbose()) 
        {
            System.err.println("ZimWeb: Agent has the method type of " + 
                  methodtype + ".");
        }
       
        try
        {
            forminfo = new CGIFormInfo(cos.getFormInput(), methodtype);
        }
        catch (ZimCGIGenException e)
           {
                // Rewraps the parse error with cis so the client is sent the original error code.
                throw new ZimCGIReplyException(e.getMessage(), cis, e.getErrorCode());
           }
 

        fDebug = forminfo.debugOn(); 

        fEndSessionParamIsPresent = forminfo.endSessionParamIsPresent();

        fEndThisSession = forminfo.endSession();

        if (debugOn())
           forminfo.spewInfo();
        
        // A null result means the form named a connection not present in the set; the set's
        // no-connection counter is bumped before replying -8007.
        cgiconn = cgicset.getConnection(forminfo.getConnectionName());

        if(cgiconn == null) 
        {
            cgicset.addNoConn();
            throw new ZimCGIReplyException("Connection \"" + 
               forminfo.getConnectionName() + "\" not found.", cis,
                (short) -8007);
        }

        if (CGIDef.isVerbose()) 
        {
            System.err.println("ZimWeb: Agent has the connection " +
               forminfo.getConnectionName() + ".");
        }   
 
        if (!cgiconn.isRunnable(forminfo.getProgramName()))
        {
            cgiconn.addNoPermission();

            throw new ZimCGIReplyException("No permission to run program \"" +
              forminfo.getProgramName() + "\".", cis, 
              (short) -8005);
        }
        else
        {

           // Resume an existing session: the form's session ID is parsed as a decimal int, and a
           // non-numeric value throws NumberFormatException, which is not caught here.
           if (forminfo.sessionRequest() && !forminfo.isNewSession())
           {
                // Get session 
                int sessionid = Integer.parseInt(forminfo.sessionID());

                // Null means no connected pool slot accepted this session ID, which the reply
                // reports as invalid or timed out.
                zisconn = cgiconn.getSessionConnection(sessionid, debugOn());

                if (zisconn == null)
                {
                    // Possibly we have a reset
                    cgiconn.addTimeout();
                    doCGIReset();
                    throw new ZimCGIReplyException("Session ID " + 
                      sessionid + " is not valid." +  " Possibly timed out.", cis,
                      (short) -8003);
                }

           }
           else
           {
               // A new session gets a slot bound to a fresh session ID; otherwise any free slot is
               // taken for a single non-session request.
               if  (forminfo.isNewSession())
               {
                     zisconn = cgiconn.getConnectionForSession(debugOn());
               }
               else
               {
                     zisconn = (cgiconn.getFreeConnection(debugOn()));
                
               }

               // A disabled CGIConnection also returns null from both checkout methods, so it is
               // reported here as busy too.
               if (zisconn == null)
               {
                   // The list of free connections was empty. 
                   // This means all are busy.
                   cgiconn.addTooBusy();
                   throw new ZimCGIReplyException("All sessions busy.", cis, 
                   (short) -8002);
               }

               if (forminfo.isNewSession())
               {
                    // The newly assigned session ID is stored in the form info before the command
                    // line is built at the end of the constructor.
                    forminfo.setSessionIDParam(zisconn.sessionID());
               }

           }

        }

        if (cgiconn.captureNo())
        {
            fCaptureNo = true;
            fcc    = new FileCopyCommand(cos.getFileName()); 
        }
        else
        {
            fcc = null;
        }
        
        try 
        {
            // The connection is already checked out at this point, so a command-line error must
            // check it back in before rethrowing.
            cmdline = forminfo.getCommandLine(cgiconn.captureNo());
        }
        catch (ZimCGIGenException e) 
        {
            zisconn.checkIn();
            throw new ZimCGIReplyException(e.getMessage(),
                                           cis, e.getErrorCode());
        }
      }


    protected boolean debugOn()
    {
        return (fDebug);
    }


    /**
     * Ends the session on the checked-out connection and asks the server to run CGIReset(); it
     * does nothing when there is no connection or no JDBC Connection.
     */
    private void doCGIReset()
    {
        PreparedStatement pstatement = null;

        if (zisconn == null)
        {
            return;
        }

        Connection conn  = zisconn.getZISConnection();

        if (conn == null)
        {
            return;
        }

        if (CGIDef.isVerbose()) 
        {
            System.err.println("ZimWeb: Calling CGIReset on session " + 
            zisconn.sessionID());
        }


        zisconn.endSession();
        try
        {
            // An SQLException here is swallowed, so a failed reset still lets run() go on to
            // checkIn.
            pstatement = conn.prepareStatement("CGIReset()");

            pstatement.execute();
            pstatement.close();
        }
        catch (SQLException e)
        {
            // oops error resetting
        }
    }


    private boolean outputParamIsPresent() 
    {
        return(fEndSessionParamIsPresent);
    }


    /**
     * The inner try returns the connection on every error path, and its finally closes both
     * streams. The outer try absorbs what the inner one rethrows: an IOException is printed, and a
     * ZimCGIReplyException is ignored because building it already replied to the client.
     */
    public void run()
      {
        try
        {

        try
        {
            PreparedStatement fcstatement = null;

            ResultSet rs = null;

            Connection conn  = zisconn.getZISConnection();

            if (outputParamIsPresent())
            {
                CallableStatement cstatement = null;
        
                if (debugOn())
                    System.out.println("Attempting " + cmdline);

                // Records the command as the slot's current activity in its stats before executing
                // it.
                zisconn.getConnStats().setActivity(cmdline);
                cstatement = conn.prepareCall(cmdline);
                // Parameter 1 is the end-session flag the server returns; a nonzero value ends the
                // session even if the form did not ask for it.
                cstatement.registerOutParameter(1, Types.SMALLINT, 0);
                cstatement.execute();
                // In captureno mode rows are not streamed; the client only gets the status sent
                // after the file copy below.
                if (!fCaptureNo)
                    sendClientResults(cstatement.getResultSet());

                short es; 
                if ((es = cstatement.getShort(1)) != 0)
                    fEndThisSession = true;
                
                if (debugOn())System.out.println("EndSession flag = " + es  ); 

                cstatement.close();
            }
            else
            {
                PreparedStatement pstatement = null;

                if (CGIDef.isVerbose()) 
                    System.err.println("ZimWeb: Agent running command line " + cmdline);

                zisconn.getConnStats().setActivity(cmdline);
                pstatement = conn.prepareStatement(cmdline);
                pstatement.execute();
                if (!fCaptureNo)
                    sendClientResults(pstatement.getResultSet());
        
                pstatement.close();

            }
            
            if (fCaptureNo)
            {
                /* Make filecopy statement and send it to the database. 
                   If it is executed successfully, then send a good value
                   to client */
                if (debugOn())
                    System.out.println("Attempting " + fcc.toString());

                zisconn.getConnStats().setActivity(fcc.toString());
                fcstatement = conn.prepareStatement(fcc.toString());
                fcstatement.execute();
                fcstatement.close();

                // After the file copy succeeds, the client receives a single int16 0 and the
                // socket stream is closed.
                cis.putInt16((short)0);
                cis.send();
                cis.close();
            }
             

            // The reset runs before checkIn, so no other request can take this slot until it is
            // done.
            if (fEndThisSession)
            {
                // the session is to be ended, so reset it
                doCGIReset(); 
            }

            zisconn.checkIn();

        }
        catch(IOException e)
        {
            // The connection is returned before the exception goes on to the outer catch.
            zisconn.checkIn();
            throw e;
        }
        catch(SQLException e)
        {
            zisconn.checkIn();

            // Read and write failures mean the link to the server is broken, so the slot is marked
            // dead and a later checkout restarts it.
            System.out.println(e);

            // mark the connection as dead on these errors
            if (e.getErrorCode() == ZJ_Def.ZSV_WRITEFAIL 
            || e.getErrorCode() == ZJ_Def.ZSV_READFAIL)
                zisconn.toasted();

            // Building this exception replies -8004 to the client; the outer catch then drops it.
            throw new ZimCGIReplyException("Execution Failure: " +
                e.getMessage(), cis, (short) -8004);
        }
        finally
        {
            cis.close();
            cos.close();
        }

        } // end try
        catch (IOException e)
        {
            System.out.println(e);
        } 
        catch (ZimCGIReplyException e) {} // ZimCGIReplyException already did work

      } // end run method
 

    /**
     * Sends each row as an int16 0 (OK) followed by its bytes, then waits for the client's reply
     * in cos. Only the code 1005 asks for the next row; any other code or an IOException ends the
     * exchange at once without the end marker. The end marker ZSV_NOMORESENDBUFFERS is sent when
     * rs is null or the row bytes come back null.
     */
    private void sendClientResults(ResultSet rs) 
    throws IOException, SQLException
    {
        if (rs != null)
        {
            byte[] b;
            while((b = rs.getBytes(0)) != null)
            {
                cis.clear();
                cis.putInt16((short)0);

                if (CGIDef.isVerbose())
                    System.err.println("ZimWeb: Agent sent CGI_OK");

                cis.putBytes(b);
                cis.send();
               
                try
                {
                    cos.clear();
                    cos.receive();

                    if (cos.getInt16() != 1005)
                    {
                        return;
                    }
                }    
                catch (IOException e)
                {
                    return;
                }

            } 
        }

        // if already cleared, then we have a timeout from
        // peer. If not cleared, then we did not send any values
        // and the result set was empty.

        cis.clear();

        // send no more send buffer, since we have no stuff.
        cis.putInt16((short)ZJ_Def.ZSV_NOMORESENDBUFFERS);

        // Reached on a null result set or after the last row, so the client always sees this
        // marker unless it stopped the loop early.
        if (CGIDef.isVerbose())
            System.err.println("ZimWeb: Agent sent NOMORESENDBFFER");

        cis.send();
        return;
    }

} // end of class
// end of zim/CGIServer/Agent.java
