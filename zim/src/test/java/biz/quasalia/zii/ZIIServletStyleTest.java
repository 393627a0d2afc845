/*
 * Checks the servlet's XSLT stage on the output of customersxml. style applies one stylesheet,
 * pagetemplate applies a second one on top of it, and render=pdf sends the result through an
 * XSL-FO driver to PDF. Each of these fills a static cache that the admin page reports and that
 * one of its actions empties. These caches and useXsltOutputType are static and shared by all
 * tests, so emptyCaches resets them before every test, and each test's cache counts start from
 * zero.
 */
package biz.quasalia.zii;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Collections;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Job W5 (style, page template, XSL-FO rendered to PDF, use-xslt-output-type) and A7 (the admin's cache
 * actions) over HTTP, on the demo program customersxml and the shipped styles.
 */
public class ZIIServletStyleTest {
	static final String CUSTOMERS = "/zii?connection=demo&program=customersxml";
	static final String ADMIN = "admin:adminpw";
	static ZIITestServer server;

	@BeforeClass
	public static void start() throws Exception {
		server = new ZIITestServer("ziistyle", "", Collections.<String, String>emptyMap());
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	@Before
	public void emptyCaches() {
		ZIIServlet.xsltCache.clear();
		ZIIServlet.pageTemplateCache.clear();
		ZIIServlet.xslfoDriverSet.reset();
		// Only one test sets this flag; turning it off again keeps the text/html content type that
		// the other tests expect.
		ZIIServlet.useXsltOutputType = false;
	}

	static ZIITestServer.Response ok(ZIITestServer.Response r) {
		assertEquals(r.body, 200, r.status);
		return r;
	}

	static String admin(String action) throws Exception {
		// A null action sends no body, so the request is a plain GET of the admin status page.
		return ok(server.request("/admin", ADMIN, action == null ? null : "action=" + action)).body;
	}

	@Test
	public void w5StylePageTemplateAndPdfFillTheCachesAndA7EmptiesEach() throws Exception {
		ZIITestServer.Response r = ok(server.get(CUSTOMERS + "&style=styles/customers.xsl"));
		assertTrue(r.contentType, r.contentType.startsWith("text/html"));
		// The stylesheet turns the XML into an HTML table, so the raw customers element no longer
		// appears.
		assertTrue(r.body, r.body.contains("<td>Ann Archer</td><td>Amsterdam</td><td>34</td>"));
		assertFalse(r.body, r.body.contains("<customers>"));

		// the page template is applied to the style's result
		r = ok(server.get(CUSTOMERS + "&style=styles/customers.xsl&pagetemplate=styles/page.xsl"));
		assertTrue(r.body, r.body.contains("<div class=\"header\">Demo web site</div>"));
		assertTrue(r.body, r.body.contains("<td>Cleo Cruz</td>"));
		assertTrue(r.body, r.body.contains("<title>Customers</title>"));

		// render=pdf answers application/pdf, and the body begins with the PDF file signature.
		r = ok(server.get(CUSTOMERS + "&style=styles/customers-fo.xsl&render=pdf"));
		assertEquals("application/pdf", r.contentType);
		assertTrue(r.body.startsWith("%PDF"));

		// Two stylesheets are cached here (customers.xsl and customers-fo.xsl) along with one page
		// template. One driver has been made and returned to the pool, so none are checked out.
		assertEquals(2, ZIIServlet.xsltCache.size());
		assertEquals(1, ZIIServlet.pageTemplateCache.size());
		assertEquals(1, ZIIServlet.xslfoDriverSet.size());
		assertEquals(0, ZIIServlet.xslfoDriverSet.checkedOut());
		String page = admin(null);
		assertTrue(page, page.contains("Cached stylesheets: 2"));
		assertTrue(page, page.contains("<td>styles/customers-fo.xsl</td>"));
		assertTrue(page, page.contains("<td>styles/page.xsl</td>"));
		// The driver count is in the next table cell after a newline, and it is matched with that
		// exact layout.
		assertTrue(page, page.contains("XSL-FO driver instances available</td>\n<td>1</td>"));

		// without the cache role the caches stay
		assertEquals(401, server.request("/admin", "guest:guestpw", "action=clear-style-cache").status);
		assertEquals(2, ZIIServlet.xsltCache.size());

		// Each clear action empties only its own cache: after the stylesheet cache is cleared, the
		// page template and the driver remain, and so on down the list.
		page = admin("clear-style-cache");
		assertTrue(page, page.contains("Stylesheet cache is EMPTY"));
		assertTrue(page, page.contains("Cached page templates: 1"));
		assertEquals(1, ZIIServlet.xslfoDriverSet.size());
		page = admin("clear-page-template-cache");
		assertTrue(page, page.contains("Page template cache is EMPTY"));
		assertTrue(page, page.contains("XSL-FO drivers checked out"));
		page = admin("reset-xslfo-driver-pool");
		assertTrue(page, page.contains("XSL-FO driver pool is EMPTY"));
		assertEquals(0, ZIIServlet.xslfoDriverSet.size());

		// a new engine is made when needed
		assertTrue(ok(server.get(CUSTOMERS + "&style=styles/customers-fo.xsl&render=pdf")).body.startsWith("%PDF"));
		// The first PDF request after the pool reset creates exactly one driver again.
		assertEquals(1, ZIIServlet.xslfoDriverSet.size());
	}

	@Test
	public void w5PageTemplateAloneIsAppliedToTheOutput() throws Exception {
		// A page template alone is applied to the raw XML, so the customer elements stay in the
		// body, and only the page template cache is filled.
		ZIITestServer.Response r = ok(server.get(CUSTOMERS + "&pagetemplate=styles/page.xsl"));
		assertTrue(r.body, r.body.contains("Demo web site"));
		assertTrue(r.body, r.body.contains("<name>Bob Baker</name>"));
		assertEquals(0, ZIIServlet.xsltCache.size());
		assertEquals(1, ZIIServlet.pageTemplateCache.size());
	}

	@Test
	public void w5ContentTypeFromTheStylesheetWithUseXsltOutputType() throws Exception {
		String fo = CUSTOMERS + "&style=styles/customers-fo.xsl";
		// Without the flag, even the XSL-FO stylesheet's output is served as text/html.
		assertTrue(ok(server.get(fo)).contentType.startsWith("text/html"));
		// With the flag on, the content type follows each stylesheet: XML for the FO stylesheet
		// and HTML for customers.xsl.
		ZIIServlet.useXsltOutputType = true;
		ZIITestServer.Response r = ok(server.get(fo));
		assertTrue(r.contentType, r.contentType.startsWith("text/xml"));
		assertTrue(r.body, r.body.contains("<fo:block>Ann Archer, Amsterdam, 34"));
		assertTrue(ok(server.get(CUSTOMERS + "&style=styles/customers.xsl")).contentType.startsWith("text/html"));
	}

	@Test
	public void w5NoneTurnsTheStyleOff() throws Exception {
		// a page template of "none" also turns the style off
		ZIITestServer.Response r = ok(server.get(CUSTOMERS + "&style=styles/customers.xsl&pagetemplate=none"));
		assertTrue(r.body, r.body.contains("<customers>"));
		// none for both style and render gives the raw XML, and neither cache loads anything.
		r = ok(server.get(CUSTOMERS + "&style=none&render=none"));
		assertTrue(r.body, r.body.contains("<name>Ann Archer</name>"));
		assertEquals(0, ZIIServlet.xsltCache.size() + ZIIServlet.pageTemplateCache.size());
	}

	@Test
	public void w5StyleErrorsAnswer500() throws Exception {
		ZIITestServer.Response r = server.get(CUSTOMERS + "&style=styles/nosuch.xsl");
		// A missing stylesheet answers 500 with its name in the message.
		assertEquals(500, r.status);
		assertTrue(r.body, r.body.contains("Stylesheet styles/nosuch.xsl not found."));
		// rendering what is not XSL-FO
		r = server.get(CUSTOMERS + "&style=styles/customers.xsl&render=pdf");
		assertEquals(500, r.status);
		// FOP's validation error is reported in the body. The driver is returned to the pool even
		// though rendering failed, so none stays checked out.
		assertTrue(r.body, r.body.contains("Render failure: org.apache.fop.fo.ValidationException: First element must be the fo:root"));
		assertEquals(0, ZIIServlet.xslfoDriverSet.checkedOut());
	}
}
