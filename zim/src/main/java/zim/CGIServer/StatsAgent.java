/*
 * Serves statistics to one client on its own daemon thread. It first sends "ZimWeb", the
 * connection count and each connection's name. It then loops reading requests: 1004 returns stats
 * for one named connection or for "all", and 1006 resets the counters with no reply. Any other
 * opcode, or an I/O error, ends the thread and closes the socket.
 */
package zim.CGIServer;

import java.io.IOException;
import java.net.Socket;

public class StatsAgent extends Thread {
	ClientInputStream cis;
	ClientOutputStream cos;
	CGIConnectionSet cgics;


	public StatsAgent() {
	}

	public StatsAgent(Runnable target) {
		super(target);
	}

	public StatsAgent(Runnable target, String name) {
		super(target, name);
	}

	public StatsAgent(String name) {
		super(name);
	}

	public StatsAgent(ThreadGroup group, Runnable target) {

		super(group, target);

	}

	public StatsAgent(ThreadGroup group, Runnable target, String name) {
		super(group, target, name);

	}

	public StatsAgent(ThreadGroup group, String name) {
		super(group, name);
	}



	public StatsAgent(CGIConnectionSet cgicset, Socket socket) throws IOException {
		cis = new ClientInputStream(socket);
		cos = new ClientOutputStream(socket);
		cgics = cgicset;
		// Set as a daemon so an idle stats client does not keep the JVM running.
		setDaemon(true);
	}

	
	/**
	 * Record layout: marker -8009, name, max connections, then the too-busy and no-permission
	 * counts. Then, for each ZIS connection: its name, 32-bit session id, restarts, activity and
	 * the two average times.
	 */
	private void addConnStats(CGIConnection conn) throws IOException {
		
		ZISConnectionStats ziscs[] = conn.getZISStats();
		
		cis.putInt16((short) -8009);
		cis.putLengthChar(conn.toString());
		cis.putInt16((short)conn.getMaxConnections());
		cis.putInt16(conn.getTooBusy());
		cis.putInt16(conn.getNoPermission());						

		for (int i = 0; i < ziscs.length; i++) {
			cis.putLengthChar(ziscs[i].connectionName());
			cis.putInt32(ziscs[i].getSID());
			cis.putInt16(ziscs[i].getRestarts());
			cis.putLengthChar(ziscs[i].getActivity());
			cis.putInt16(ziscs[i].getAveNonSessionTime());
			
			cis.putInt16(ziscs[i].getAveSessionTime());
		}			
	}


	public void run() {


		try {
			cis.clear();					
			cis.putLengthChar("ZimWeb");
			cis.putInt16((short)cgics.size());
			CGIConnection conn;

			for (conn = cgics.getFirstConnection(); conn != null; conn = cgics.getNextConnection())
				cis.putLengthChar(conn.toString());
			cis.send();

			// top of loop, see if there are any requests 
			while (true) {	
			
				cos.clear();
				cos.receive();
				short opcode = cos.getInt16();

				switch (opcode) {	
					case 1004:
					{
						String connrequest = cos.getLenString();
						cis.clear();									
						cis.putLengthChar(cgics.getStatsStart());
						cis.putInt16(cgics.getConnNotFound());
					
						if (connrequest.equals("all")) {
							for (conn = cgics.getFirstConnection(); conn != null; conn = cgics.getNextConnection())
								addConnStats(conn);
						}
						else {
							conn = cgics.getConnection(connrequest);
							addConnStats(conn);
						}
					
						// -8011 marks the end of the reply, which follows the stats start string,
						// the not-found count and the records.
						cis.putInt16((short) -8011);
						cis.send();
					}
					break;

					case 1006:
						cgics.resetStats();
						break;

	       			default:
	       				return;
       			}
			}
		} 
		catch (IOException e) {}
		finally {
			try { cis.close(); } catch (IOException e) {}
		}
	}
}
