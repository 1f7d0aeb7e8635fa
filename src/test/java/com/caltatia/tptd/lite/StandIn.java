package com.caltatia.tptd.lite;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.caltatia.tptd.lite.adapter.EventListAdapter;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

/**
 * The realtime-database stand-in of stubs/firebase-server, started once for the test run on the
 * port the app's setting names, and stopped when the run ends.
 */
public final class StandIn {
	private static final String URL = "http://localhost:5005";
	private static Process server;

	public static synchronized void start() throws Exception {
		// the statics of the flow outlive an app instance, as they would a process
		EventListAdapter.flowStep = null;
		EventListAdapter.selectedDate = null;
		EventListAdapter.filterText = null;
		if (server == null) {
			server = new ProcessBuilder("node", "stubs/firebase-server/start.js", "5005")
					.redirectErrorStream(true).start();
			final Process started = server;
			Runtime.getRuntime().addShutdownHook(new Thread(() -> {
				started.destroy();
			}));
			String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
			if (line == null || !line.contains("listening")) {
				throw new IllegalStateException("stand-in did not start: " + line);
			}
		} else {
			rest("PUT", "", new String(Files.readAllBytes(Paths.get("stubs/firebase-server/seed-data.json")), "UTF-8"));
		}
	}

	/** Changes the data as the timing system would, through the stand-in's REST. */
	public static void rest(String method, String path, String json) throws Exception {
		HttpRequest.BodyPublisher body = json == null ? HttpRequest.BodyPublishers.noBody()
				: HttpRequest.BodyPublishers.ofString(json);
		HttpRequest request = HttpRequest.newBuilder(URI.create(URL + "/" + path + ".json"))
				.method(method, body).build();
		// HTTP/1.1 alone: the stand-in hands an upgrade request to its websocket server
		HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).build().send(request, HttpResponse.BodyHandlers.discarding());
	}

	/** Runs the main looper until the condition holds, as the app's thread would. */
	public static void await(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("timed out waiting for the data");
	}
}
