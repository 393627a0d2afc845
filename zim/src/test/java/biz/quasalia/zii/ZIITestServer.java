package biz.quasalia.zii;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.Map;

import org.eclipse.jetty.security.HashLoginService;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

import stubs.ZisServer;

/**
 * Test setup shared by the servlet tests: the database stand-in in-process and the web application
 * (src/main/webapp with its web.xml, the ZimWeb realm of src/main/jetty/realm.properties) in an embedded
 * Jetty, both on free ports. ZIIServlet reads a copy of the shipped zimcgis.cfg pointed at the stand-in
 * (plus any extra text) from a folder of its own under target/; init parameters given override web.xml's.
 */
public class ZIITestServer {
	public static final String CS = "ISO-8859-1";
	public final ZisServer zis;
	public final Server jetty;
	public final File dir;
	public final File config;
	public final String base;
	/** The JSESSIONID cookie of the last response that set one; sent with each request while not null. */
	public String sessionCookie;

	/** An HTTP answer. */
	public static class Response {
		public int status;
		public String contentType;
		public byte[] bytes;
		public String body;
	}

	public ZIITestServer(String name, String extraConfig, Map<String, String> initParams) throws Exception {
		zis = new ZisServer(0, new File("../stubs/data"));
		zis.start();
		dir = new File("target/" + name).getAbsoluteFile();
		dir.mkdirs();
		config = new File(dir, "zimcgis.cfg");
		String text = new String(Files.readAllBytes(new File("zimcgis.cfg").toPath()), CS) + extraConfig;
		Files.write(config.toPath(), text.replace("zim_server_port 5001", "zim_server_port " + zis.getPort()).getBytes(CS));

		StringBuilder override = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"
				+ "<web-app xmlns=\"http://xmlns.jcp.org/xml/ns/javaee\" version=\"4.0\">\n"
				+ "<servlet><servlet-name>ZIIServlet</servlet-name>\n");
		initParam(override, "config-file", config.getPath());
		initParam(override, "log-file", new File(dir, "zimweb-{DATE}.log").getPath());
		for (Map.Entry<String, String> e : initParams.entrySet())
			initParam(override, e.getKey(), e.getValue());
		override.append("</servlet>\n</web-app>\n");
		File overrideXml = new File(dir, "override-web.xml");
		Files.write(overrideXml.toPath(), override.toString().getBytes(StandardCharsets.UTF_8));

		jetty = new Server(0);
		WebAppContext webapp = new WebAppContext("src/main/webapp", "/");
		webapp.addOverrideDescriptor(overrideXml.getPath());
		jetty.setHandler(webapp);
		HashLoginService realm = new HashLoginService("ZimWeb", "src/main/jetty/realm.properties");
		jetty.addBean(realm);
		jetty.start();
		base = "http://localhost:" + ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
	}

	private static void initParam(StringBuilder sb, String name, String value) {
		sb.append("<init-param><param-name>").append(name).append("</param-name><param-value>")
				.append(value.replace("&", "&amp;").replace("<", "&lt;")).append("</param-value></init-param>\n");
	}

	public void stop() throws Exception {
		jetty.stop();
		zis.stop();
	}

	/** GET of path (with its query) without credentials. */
	public Response get(String path) throws IOException {
		return request(path, null, null);
	}

	/** GET of path, or POST of the form body postBody when not null, with BASIC credentials "name:password" when not null. */
	public Response request(String path, String credentials, String postBody) throws IOException {
		HttpURLConnection c = (HttpURLConnection) new URL(base + path).openConnection();
		c.setInstanceFollowRedirects(false);
		if (credentials != null)
			c.setRequestProperty("Authorization", "Basic "
					+ Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.ISO_8859_1)));
		if (sessionCookie != null)
			c.setRequestProperty("Cookie", sessionCookie);
		if (postBody != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(postBody.getBytes(StandardCharsets.ISO_8859_1));
			}
		}
		Response r = new Response();
		r.status = c.getResponseCode();
		r.contentType = c.getContentType();
		String setCookie = c.getHeaderField("Set-Cookie");
		if (setCookie != null && setCookie.startsWith("JSESSIONID="))
			sessionCookie = setCookie.split(";")[0];
		InputStream in = r.status < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		if (in != null) {
			in.transferTo(bytes);
			in.close();
		}
		r.bytes = bytes.toByteArray();
		r.body = new String(r.bytes, CS);
		return r;
	}
}
