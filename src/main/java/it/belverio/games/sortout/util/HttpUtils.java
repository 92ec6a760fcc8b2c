/*
 * Sends HTTP requests and gives the reply as text through connect, or as JSON through getJson,
 * which posts a Score's parameters; getInstance makes one shared instance on first use.
 */
package it.belverio.games.sortout.util;

import it.belverio.games.sortout.logic.Score;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import org.apache.http.NameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpUtils {

	private static HttpUtils instance;

	public static HttpUtils getInstance() {
		if (instance == null) {
			instance = new HttpUtils();
		}
		return instance;
	}

	/**
	 * POSTs the params as a form, or GETs the url when they are null. Gives the body of the answer,
	 * or "" when the request fails.
	 */
	public static String connect(List<NameValuePair> params, String url) {
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			if (params != null) {
				StringBuilder form = new StringBuilder();
				for (NameValuePair param : params) {
					// Each pair becomes name=value, both parts URL-encoded as UTF-8 and joined by
					// &, so nick "a b" and level 1 give nick=a+b&level=1.
					form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(param.getName(), "UTF-8"))
							.append("=").append(URLEncoder.encode(param.getValue(), "UTF-8"));
				}
				connection.setDoOutput(true);
				try (OutputStream out = connection.getOutputStream()) {
					out.write(form.toString().getBytes("UTF-8"));
				}
			}
			try (InputStream in = connection.getInputStream(); Scanner scanner = new Scanner(in, "UTF-8")) {
				// \A matches only at the start of the input, so the whole body is one token; an
				// empty body gives "".
				scanner.useDelimiter("\\A");
				return scanner.hasNext() ? scanner.next() : "";
			}
		} catch (IOException e) {
			// Refused connections give "" too, as do error statuses, which make getInputStream
			// throw.
			return "";
		}
	}

	public JSONObject getJson(Score score, String url) throws JSONException {
		// The "" of a failed request is not a JSON object, so the JSONException reaches the
		// caller.
		return new JSONObject(connect(score.getPostParameters(), url));
	}
}
