package com.calvorix.kmou_abookn;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the university server, which cannot be had here: e_p_new/external_base,
 * e_p_new/userinfo_kmou and the photos, on localhost at the port of the app's mainurl setting,
 * encrypted with the app's own kisa. Users come from stubs/users.tsv, photos from stubs/photos/.
 */
public class UnivServer {
	static HttpServer server;
	static volatile int photoRequests;
	static final Set<String> issued = ConcurrentHashMap.newKeySet();
	static final Map<String, String[]> users = new HashMap<>();

	static synchronized void start(Context context) throws IOException {
		if (server != null) {
			return;
		}
		for (String line : Files.readAllLines(Paths.get("stubs/users.tsv"))) {
			if (!line.startsWith("#")) {
				String[] user = line.split("\t");
				users.put(user[0], user);
			}
		}
		URL base = new URL(context.getString(R.string.mainurl));
		String photoPath = new URL(context.getString(R.string.imageurl)).getPath();
		server = HttpServer.create(new InetSocketAddress(base.getHost(), base.getPort()), 0);
		server.createContext(base.getPath() + "e_p_new/external_base", ex -> {
			String cTime = String.valueOf(System.currentTimeMillis());
			issued.add(cTime);
			answer(ex, "Ok", "cTime", cTime);
		});
		server.createContext(base.getPath() + "e_p_new/userinfo_kmou", UnivServer::userinfo);
		server.createContext(photoPath, ex -> {
			photoRequests++;
			Path photo = Paths.get("stubs/photos", ex.getRequestURI().getPath().substring(photoPath.length()));
			byte[] body = Files.isRegularFile(photo) ? Files.readAllBytes(photo) : null;
			ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null) {
				ex.getResponseBody().write(body);
			}
			ex.close();
		});
		server.start();
	}

	static synchronized void stop() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	// form field key: encrypted {"strValue": id, "longVar1": cTime}
	static void userinfo(HttpExchange ex) throws IOException {
		String key = "";
		for (String field : new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			if (field.startsWith("key=")) {
				key = URLDecoder.decode(field.substring(4), "UTF-8");
			}
		}
		try {
			JSONObject request = new JSONObject(new kisa().sdecrypt(key));
			String[] user = users.get(request.optString("strValue"));
			if (!issued.contains(request.optString("longVar1"))) {
				answer(ex, "인증 시간이 올바르지 않습니다.", null, null);
			} else if (user == null) {
				answer(ex, "등록되지 않은 사용자입니다.", null, null);
			} else {
				JSONObject info = new JSONObject().put("SUGANG_DEFAULT", user[1])
						.put("SUGANG_DEPARTMENT_NAME", user[2]).put("SUGANG_STUDENT_NAME", user[3]);
				answer(ex, "Ok", "result", new JSONObject().put("user_info", info));
			}
		} catch (JSONException e) {
			answer(ex, "잘못된 요청입니다.", null, null);
		}
	}

	// the encrypted {"xidedu":{"xmsg": xmsg}} with one more field when name is given
	static void answer(HttpExchange ex, String xmsg, String name, Object value) throws IOException {
		byte[] body;
		try {
			JSONObject json = new JSONObject().put("xidedu", new JSONObject().put("xmsg", xmsg));
			if (name != null) {
				json.put(name, value);
			}
			body = new kisa().sencrypt(json.toString()).getBytes(StandardCharsets.UTF_8);
		} catch (JSONException e) {
			throw new IOException(e);
		}
		ex.sendResponseHeaders(200, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}
}
