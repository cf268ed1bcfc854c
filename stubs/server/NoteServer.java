/*
 * Stand-in for the note server and the venue search that the app talks to, neither of which can
 * be had: one small HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 port 80, and the
 * same handlers over HTTPS on port 443. The hosts the app names are pointed here by stubs/hosts
 * (-Djdk.net.hosts.file=stubs/hosts). The HTTPS key is the one of -Djavax.net.ssl.keyStore:
 * stubs/server/notes.p12 (password "notestand") holds a self-signed one for those hosts, which the
 * app's JVM trusts through -Djavax.net.ssl.trustStore=stubs/server/notes.p12.
 *   POST /api/addnote.php      multipart key, content, password, link, deviceid, hashtag, expirehour,
 *                              file1..n: stores the note (content decrypted) and its files under link
 *   GET  /note.php?link=X      serves the stored note as a page and counts a view
 *   GET  /files/X/fileN        serves a stored file of note X
 *   GET  /api/getview.php?links=a,b   [{"link","count"}] for the stored links among those asked
 *   GET  /v2/venues/search?ll=lat,lng&query=q   venues of stubs/server/venues.tsv whose name holds q,
 *                              nearest first, as {"response":{"venues":[{"name","location":{"lat","lng"}}]}}
 * Run from the project root (root is needed for ports 80 and 443):
 *   java -Djavax.net.ssl.keyStore=stubs/server/notes.p12 -Djavax.net.ssl.keyStorePassword=notestand stubs/server/NoteServer.java
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.SSLContext;

public class NoteServer {

	/** The upload protocol's AES key and iv, as the app's EncryptAES holds them. */
	static final String KEY = "MTIzNDU2Nzg5MDEyMzQ1Njc4OTAxMjM0NTY3ODkwMTI=";
	static final String IV = "MTIzNDU2Nzg5MDEyMzQ1Ng==";

	static class StoredNote {
		String content, password, deviceid;
		int views;
		Map<String, String> fileNames = new LinkedHashMap<>();
		Map<String, byte[]> files = new HashMap<>();
	}

	static final Map<String, StoredNote> notes = new ConcurrentHashMap<>();
	static HttpServer server, secure;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("NoteServer listening on 127.0.0.1:80 and, over TLS, 127.0.0.1:443");
	}

	/** Starts the servers once; a port already served (by an earlier start) is left as it is. */
	public static synchronized void start() throws IOException {
		if (server == null) server = serve(HttpServer.create(), 80);
		if (secure == null) secure = serve(HttpsServer.create(), 443);
	}

	/** Binds s to 127.0.0.1:port with every handler; null where the port is served already. */
	static HttpServer serve(HttpServer s, int port) throws IOException {
		try {
			s.bind(new InetSocketAddress("127.0.0.1", port), 0);
		} catch (BindException e) {
			return null;
		}
		if (s instanceof HttpsServer) {
			try {
				// the key comes from -Djavax.net.ssl.keyStore, as the JDK's default context reads it
				((HttpsServer) s).setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
			} catch (NoSuchAlgorithmException e) {
				throw new IOException(e);
			}
		}
		s.createContext("/api/addnote.php", NoteServer::addNote);
		s.createContext("/api/getview.php", NoteServer::getView);
		s.createContext("/note.php", NoteServer::note);
		s.createContext("/files/", NoteServer::file);
		s.createContext("/v2/venues/search", NoteServer::venues);
		s.start();
		return s;
	}

	public static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
		if (secure != null) {
			secure.stop(0);
			secure = null;
		}
	}

	static void addNote(HttpExchange ex) throws IOException {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)").matcher(String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")));
		if (!"POST".equals(ex.getRequestMethod()) || !m.find()) {
			send(ex, 400, "text/plain", "multipart POST expected");
			return;
		}
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
		Map<String, String> fields = new HashMap<>();
		StoredNote note = new StoredNote();
		for (String part : body.split(Pattern.quote("--" + m.group(1)))) {
			if (part.startsWith("\r\n")) part = part.substring(2);
			int h = part.indexOf("\r\n\r\n");
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(h < 0 ? "" : part.substring(0, h));
			if (!name.find()) continue;
			String value = part.substring(h + 4);
			if (value.endsWith("\r\n")) value = value.substring(0, value.length() - 2);
			Matcher file = Pattern.compile("filename=\"([^\"]*)\"").matcher(part.substring(0, h));
			if (file.find()) {
				note.fileNames.put(name.group(1), file.group(1));
				note.files.put(name.group(1), value.getBytes(StandardCharsets.ISO_8859_1));
			} else {
				fields.put(name.group(1), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
			}
		}
		String link = fields.get("link");
		if (link == null || link.isEmpty() || fields.get("content") == null) {
			send(ex, 400, "application/json", "{\"status\":\"error\",\"message\":\"link and content are needed\"}");
			return;
		}
		note.content = decrypt(fields.get("content"));
		note.password = fields.get("password");
		note.deviceid = fields.get("deviceid");
		StoredNote old = notes.get(link);
		note.views = old == null ? 0 : old.views;
		notes.put(link, note);
		send(ex, 200, "application/json", "{\"status\":\"success\",\"link\":\"" + esc(link) + "\"}");
	}

	static String decrypt(String content) {
		try {
			Cipher c = Cipher.getInstance("AES/CFB8/NoPadding");
			c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(KEY), "AES"),
					new IvParameterSpec(Base64.getDecoder().decode(IV)));
			return new String(c.doFinal(Base64.getMimeDecoder().decode(content.trim())), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return content;
		}
	}

	static void note(HttpExchange ex) throws IOException {
		String link = query(ex).get("link");
		StoredNote note = link == null ? null : notes.get(link);
		if (note == null) {
			send(ex, 404, "text/html; charset=utf-8", "<html><body>Note not found</body></html>");
			return;
		}
		synchronized (note) {
			note.views++;
		}
		StringBuilder page = new StringBuilder("<html><body><pre>").append(html(note.content)).append("</pre>");
		for (Map.Entry<String, String> f : note.fileNames.entrySet()) {
			page.append("<a href=\"/files/").append(link).append('/').append(f.getKey()).append("\">")
					.append(html(f.getValue())).append("</a>\n");
		}
		send(ex, 200, "text/html; charset=utf-8", page.append("</body></html>").toString());
	}

	static void file(HttpExchange ex) throws IOException {
		String[] path = ex.getRequestURI().getPath().split("/");
		StoredNote note = path.length == 4 ? notes.get(path[2]) : null;
		byte[] data = note == null ? null : note.files.get(path[3]);
		if (data == null) {
			send(ex, 404, "text/plain", "not found");
			return;
		}
		ex.sendResponseHeaders(200, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static void getView(HttpExchange ex) throws IOException {
		String links = query(ex).get("links");
		StringBuilder json = new StringBuilder("[");
		for (String link : links == null ? new String[0] : links.split(",")) {
			StoredNote note = notes.get(link);
			if (note == null) continue;
			if (json.length() > 1) json.append(',');
			json.append("{\"link\":\"").append(esc(link)).append("\",\"count\":").append(note.views).append('}');
		}
		send(ex, 200, "application/json", json.append(']').toString());
	}

	static void venues(HttpExchange ex) throws IOException {
		Map<String, String> q = query(ex);
		String[] ll = String.valueOf(q.get("ll")).split(",");
		double lat, lng;
		try {
			lat = Double.parseDouble(ll[0]);
			lng = Double.parseDouble(ll[1]);
		} catch (RuntimeException e) {
			send(ex, 400, "application/json", "{\"meta\":{\"code\":400,\"errorDetail\":\"ll must be lat,lng\"}}");
			return;
		}
		String wanted = q.getOrDefault("query", "").toLowerCase();
		List<String[]> found = new ArrayList<>();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("venues.file", "stubs/server/venues.tsv")), StandardCharsets.UTF_8)) {
			String[] v = line.split("\t");
			if (line.startsWith("#") || v.length != 3 || !v[0].toLowerCase().contains(wanted)) continue;
			found.add(v);
		}
		found.sort((a, b) -> Double.compare(distance(lat, lng, a), distance(lat, lng, b)));
		StringBuilder json = new StringBuilder("{\"meta\":{\"code\":200},\"response\":{\"venues\":[");
		for (int i = 0; i < found.size(); i++) {
			String[] v = found.get(i);
			json.append(i > 0 ? "," : "").append("{\"name\":\"").append(esc(v[0])).append("\",\"location\":{\"lat\":")
					.append(Double.parseDouble(v[1])).append(",\"lng\":").append(Double.parseDouble(v[2]))
					.append(",\"distance\":").append(Math.round(distance(lat, lng, v))).append("}}");
		}
		send(ex, 200, "application/json", json.append("]}}").toString());
	}

	/** Great-circle distance in metres from lat,lng to the venue. */
	static double distance(double lat, double lng, String[] v) {
		double la1 = Math.toRadians(lat), la2 = Math.toRadians(Double.parseDouble(v[1]));
		double dla = la2 - la1, dlo = Math.toRadians(Double.parseDouble(v[2]) - lng);
		double a = Math.sin(dla / 2) * Math.sin(dla / 2) + Math.cos(la1) * Math.cos(la2) * Math.sin(dlo / 2) * Math.sin(dlo / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(a));
	}

	static Map<String, String> query(HttpExchange ex) {
		Map<String, String> q = new HashMap<>();
		String raw = ex.getRequestURI().getRawQuery();
		for (String pair : raw == null ? new String[0] : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) q.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
					URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return q;
	}

	static void send(HttpExchange ex, int code, String type, String text) throws IOException {
		byte[] data = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(data);
		}
	}

	static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
