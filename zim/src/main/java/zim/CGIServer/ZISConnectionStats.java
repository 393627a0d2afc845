package zim.CGIServer;

/**
 * Statistics of one ZIS connection: its name, its current session id,
 * restarts, last activity and the average times (ms) it was checked out
 * in and out of a session.
**/

public class ZISConnectionStats {
	private String name;
	private ZISConnection zisconn;
	private short restarts = 0;
	private String activity = "none";
	private long sessiontime = 0;
	private int sessioncnt = 0;
	private long nonsessiontime = 0;
	private int nonsessioncnt = 0;

	public ZISConnectionStats(String logid, ZISConnection zc) {
		name = logid;
		zisconn = zc;
	}

	public String connectionName() { return name; }

	public int getSID() { return zisconn.sessionID(); }

	public synchronized void addRestart() { restarts++; }

	public synchronized short getRestarts() { return restarts; }

	public synchronized void setActivity(String s) { activity = s; }

	public synchronized String getActivity() { return activity; }

	public synchronized void addSessionTime(int ms) {
		sessiontime += ms;
		sessioncnt++;
	}

	public synchronized void addNonSessionTime(int ms) {
		nonsessiontime += ms;
		nonsessioncnt++;
	}

	private static short average(long total, int count) {
		if (count == 0)
			return 0;
		return (short) Math.min(total / count, Short.MAX_VALUE);
	}

	public synchronized short getAveSessionTime() { return average(sessiontime, sessioncnt); }

	public synchronized short getAveNonSessionTime() { return average(nonsessiontime, nonsessioncnt); }

  /**
   * Resets restarts and the times.
  **/
	public synchronized void resetAll() {
		restarts = 0;
		sessiontime = 0;
		sessioncnt = 0;
		nonsessiontime = 0;
		nonsessioncnt = 0;
	}
}
