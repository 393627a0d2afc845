package zim.CGIServer;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

/**
 * The programs a connection may run, from its <code>security</code> lines.
 * Each line is "prog" or "prog(template)". When no program is listed, every
 * program may run.
**/

public class Security {

  /**
   * Program name to template ("" where none).
  **/
	private Hashtable programs = new Hashtable();

	public Security() {}

  /**
   * Adds one security line.
   * @param line "prog" or "prog(template)".
  **/
	public void add(String line) {
		int i = line.indexOf('(');
		if (i == -1)
			programs.put(line.trim(), "");
		else
			programs.put(line.substring(0, i).trim(), line.substring(i).trim());
	}

	public Map getAllowedPrograms() { return programs; }

  /**
   * Finds the listed name of a program, ignoring case.
   * @return The name as listed, or null if not listed.
  **/
	private String find(String p) {
		if (p == null)
			return null;
		for (Enumeration e = programs.keys(); e.hasMoreElements(); ) {
			String name = (String) e.nextElement();
			if (name.equalsIgnoreCase(p))
				return name;
		}
		return null;
	}

	public boolean isRunnable(String p) {
		return programs.size() == 0 || find(p) != null;
	}

	public boolean hasTemplate(String p) {
		return getTemplate(p).length() > 0;
	}

  /**
   * Gets the template of a program.
   * @return The template, e.g. "(name, sessionid)", or "" where none.
  **/
	public String getTemplate(String p) {
		String name = find(p);
		if (name == null)
			return "";
		return (String) programs.get(name);
	}
}
