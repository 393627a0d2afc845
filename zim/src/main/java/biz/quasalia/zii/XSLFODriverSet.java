package biz.quasalia.zii;

import java.io.File;
import java.util.Vector;

import org.apache.fop.apps.FopFactory;

/**
 *
 * <p><b>Description:</b> XSLFODriverSet is a pool of the XSL-FO rendering
 * engines used by {@link ZIIServlet} to render XSL-FO to PDF. Each engine is
 * an Apache FOP <code>FopFactory</code>; a <code>Fop</code> is made from it for
 * each rendering. Engines are made when needed and reused once returned.</p>
 *
 */
public class XSLFODriverSet {

	/**
	 * The engines available to be checked out.
	 */
	private Vector available = new Vector();

	/**
	 * The number of engines checked out.
	 */
	private int checkedOut = 0;

	/**
	 * Checks out an engine from the pool, making a new one if none is available.
	 * @return The engine, to be returned with {@link #checkIn}.
	 */
	public synchronized FopFactory checkOut() {
		FopFactory fopFactory;
		if (available.size() > 0) {
			fopFactory = (FopFactory)available.lastElement();
			available.removeElementAt(available.size() - 1);
		}
		else
			fopFactory = FopFactory.newInstance(new File(".").toURI());
		checkedOut++;
		return fopFactory;
	}

	/**
	 * Returns an engine checked out by {@link #checkOut} to the pool.
	 * @param fopFactory The engine.
	 */
	public synchronized void checkIn(FopFactory fopFactory) {
		if (checkedOut > 0)
			checkedOut--;
		available.addElement(fopFactory);
	}

	/**
	 * Returns the number of engines available in the pool.
	 * @return The number of engines waiting to be checked out.
	 */
	public synchronized int size() {
		return available.size();
	}

	/**
	 * Returns the number of engines checked out.
	 * @return The number of engines checked out.
	 */
	public synchronized int checkedOut() {
		return checkedOut;
	}

	/**
	 * Drops the engines available in the pool; new ones are made when needed.
	 */
	public synchronized void reset() {
		available.removeAllElements();
	}
}
