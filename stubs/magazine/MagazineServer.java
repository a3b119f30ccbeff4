package magazine;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Stand-in for the magazine server, which can't be had: serves /magazine/... on 127.0.0.1 from
 * stubs/magazine/data. The app reaches it as its HTTP proxy (http.proxyHost/http.proxyPort), so
 * its URLs stay as they are. getbytype.php pages the title folders of a type, gettitle_by_file.php
 * lists the pictures of a title; any other path is a file from the data folder.
 */
public class MagazineServer {

	private static final File DATA = new File("stubs/magazine/data");
	private static HttpServer server;

	public static void start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/magazine/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				String path = ex.getRequestURI().getPath().substring("/magazine/".length());
				Map<String, String> q = query(ex.getRequestURI().getRawQuery());
				byte[] body = null;
				try {
					if (path.equals("interface/getbytype.php")) {
						String[] titles = list(new File(DATA, "image/" + q.get("type")));
						JSONArray a = new JSONArray();
						int begin = Integer.parseInt(q.get("begin"));
						int end = Math.min(titles.length, begin + Integer.parseInt(q.get("num")));
						for (int i = begin; i < end; i++) {
							a.put(new JSONObject().put("title", titles[i]));
						}
						body = a.toString().getBytes("UTF-8");
					} else if (path.equals("interface/gettitle_by_file.php")) {
						JSONArray a = new JSONArray();
						for (String name : list(new File(DATA, "image/" + q.get("type") + "/" + q.get("file")))) {
							if (!name.equals("small.jpg")) {
								a.put(new JSONObject().put("image", name));
							}
						}
						body = a.toString().getBytes("UTF-8");
					} else if (new File(DATA, path).isFile()) {
						body = Files.readAllBytes(new File(DATA, path).toPath());
					}
				} catch (Exception e) {
					body = null;
				}
				if (body == null) {
					ex.sendResponseHeaders(404, -1);
				} else {
					ex.sendResponseHeaders(200, body.length);
					OutputStream out = ex.getResponseBody();
					out.write(body);
					out.close();
				}
				ex.close();
			}
		});
		server.start();
	}

	public static void stop() {
		server.stop(0);
	}

	private static String[] list(File dir) {
		String[] names = dir.list();
		names = names == null ? new String[0] : names;
		Arrays.sort(names);
		return names;
	}

	private static Map<String, String> query(String raw) throws IOException {
		Map<String, String> q = new HashMap<String, String>();
		for (String pair : (raw == null ? "" : raw).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				q.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		return q;
	}
}
