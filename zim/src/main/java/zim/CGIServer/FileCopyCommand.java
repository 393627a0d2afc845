/*
 * Wraps a command string that copies result.html from the server into a named file.
 */
package zim.CGIServer;

public class FileCopyCommand {
	String cmd;


	protected FileCopyCommand() {}

	protected FileCopyCommand(String resultfile) {
		cmd = new String("!COPYFROMSERVER )result.html " + resultfile);
	}

	public String toString() {
		return (new String(cmd));
	}
}
