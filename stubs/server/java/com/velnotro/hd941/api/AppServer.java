/*
 * Stand-in for the app's server at app.example, which can't be had: a Robolectric shadow of the
 * Apache HTTP client's DefaultRequestDirector.execute, enabled in robolectric.properties (with
 * org.apache.http instrumented). It answers a path with the body that a run or test put in bodies
 * (null: 404), else with the file of that name in stubs/server, else with 404; it keeps the
 * requests it got, and answers nothing while answering is false.
 */
package com.velnotro.hd941.api;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NoHttpResponseException;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultRequestDirector;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.protocol.HttpContext;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(DefaultRequestDirector.class)
public class AppServer {
	public static final Map<String, String> bodies = Collections.synchronizedMap(new HashMap<>());
	public static final List<String> requests = new CopyOnWriteArrayList<>();
	public static volatile boolean answering = true;

	@Implementation
	protected HttpResponse execute(HttpHost target, HttpRequest request, HttpContext context) throws IOException {
		String uri = request.getRequestLine().getUri();
		requests.add(uri);
		if (!answering) {
			throw new NoHttpResponseException(target + " did not answer");
		}
		String path = URI.create(uri).getPath();
		String body = bodies.get(path);
		File file = new File("stubs/server", path);
		if (!bodies.containsKey(path) && file.isFile()) {
			body = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
		}
		if (body == null) {
			return new BasicHttpResponse(HttpVersion.HTTP_1_1, 404, "Not Found");
		}
		BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
		response.setEntity(new StringEntity(body, "UTF-8"));
		return response;
	}

	public static void reset() {
		bodies.clear();
		requests.clear();
		answering = true;
	}
}
