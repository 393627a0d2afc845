package biz.quasalia.util;

import javax.servlet.http.HttpServletResponse;

/**
 * Helpers for servlet responses.
 */
public class HttpServletUtils {
	/**
	 * Sets the headers that stop browsers and proxies caching the response.
	 *
	 * @param response the HTTP servlet response
	 */
	public static void setNoCache(HttpServletResponse response) {
		response.setHeader("Cache-Control", "no-cache, no-store, must-revalidate");
		response.setHeader("Pragma", "no-cache");
		response.setDateHeader("Expires", 0);
	}
}
