package zim.CGIServer;

/**
 * CGI server settings shared by all threads: the verbose flag.
**/

public class CGIDef {

  /**
   * Verbose flag. When set, progress messages go to System.err.
  **/
	private static boolean verbose = false;

  /**
   * Turns verbose messages on.
  **/
	public static void beVerbose() { verbose = true; }

  /**
   * Turns verbose messages off.
  **/
	public static void beUnverbose() { verbose = false; }

  /**
   * Indicates if verbose messages are on.
   * @return True if verbose.
  **/
	public static boolean isVerbose() { return verbose; }
}
