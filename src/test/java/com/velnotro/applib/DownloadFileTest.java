/*
 * Tests DownloadFile against a local HTTP server that sends a 3000-byte body in two writes: the
 * first 1000 bytes, then the rest. The request path selects the server's behaviour: /missing
 * answers 404, /nosize sends no length, and /held waits on gate between the two writes. Every
 * listener callback is recorded as a string in events, so the assertions check the order and
 * content of size, progress, success and failure reports. gate is released after each test, so a
 * held handler never blocks server shutdown.
 */
package com.velnotro.applib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.velnotro.hd941.Idle;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadFileTest {
	/**
	 * Filled with i cast to byte, so values wrap every 256; for example index 300 holds 44, and a
	 * misplaced chunk would change the compared bytes.
	 */
	private static final byte[] BODY = new byte[3000];
	private final Context app = RuntimeEnvironment.getApplication();
	/**
	 * volatile because the server thread reads this field while a test replaces it with a fresh
	 * latch.
	 */
	private volatile CountDownLatch gate = new CountDownLatch(1);
	/**
	 * Callbacks and the test thread may touch the list from different threads, so a thread-safe
	 * list is used.
	 */
	private final List<String> events = new CopyOnWriteArrayList<>();
	private final DownloadFile download = new DownloadFile();
	private HttpServer server;
	private String url;
	private File file;

	@Before
	public void serve() throws Exception {
		for (int i = 0; i < BODY.length; i++) {
			BODY[i] = (byte) i;
		}
		// Port 0 lets the system choose a free port, which is read back below to build url.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			if (path.equals("/missing")) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				// For sendResponseHeaders, length 0 means chunked with no Content-Length, which
				// the download is expected to reject.
				exchange.sendResponseHeaders(200, path.equals("/nosize") ? 0 : BODY.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(BODY, 0, 1000);
					// Flushing pushes the first 1000 bytes out, so the client can report "got
					// 1000" before the hold.
					out.flush();
					if (path.equals("/held")) {
						gate.await();
					}
					out.write(BODY, 1000, BODY.length - 1000);
				} catch (InterruptedException e) {
					throw new RuntimeException(e);
				}
			}
			exchange.close();
		});
		server.start();
		url = "http://127.0.0.1:" + server.getAddress().getPort();
		// sub/ does not exist yet, so the download has to create the parent folder.
		file = new File(Files.createTempDirectory("download").toFile(), "sub/file.bin");
		download.setOnCallbackListener(new DownloadFile.OnCallbackListener() {
			public void onSuccess() { events.add("success"); }
			public void onSetFileSize(int max) { events.add("size " + max); }
			public void onSetDownloadFileSize(int size) { events.add("got " + size); }
			public void onFailure(String message) { events.add(message); }
		});
	}

	@After
	public void stop() {
		gate.countDown();
		// Stop delay 0 closes the server at once instead of waiting for open exchanges.
		server.stop(0);
	}

	@Test
	public void downloadsWithProgress() throws Exception {
		download.Download(app, url + "/file", file.getPath());
		Idle.until(() -> events.contains("success"));
		// The size report comes first, taken from the Content-Length of 3000.
		assertEquals("size 3000", events.get(0));
		assertTrue(events.contains("got 3000"));
		assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));

		events.clear();
		// The file is already on disk, so the second request is expected to report only the
		// already-downloaded message, synchronously and with no size or progress events.
		download.Download(app, url + "/file", file.getPath());
		assertEquals(List.of("已下載"), events);
	}

	@Test
	public void failsWithoutNetworkSizeOrFile() throws Exception {
		ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo online = manager.getActiveNetworkInfo();
		// With no active network the failure is reported at once, so no waiting is needed before
		// the assertion.
		shadowOf(manager).setActiveNetworkInfo(null);
		download.Download(app, url + "/file", file.getPath());
		assertEquals(List.of("您目前的網路品質不佳，請稍後再試"), events);
		shadowOf(manager).setActiveNetworkInfo(online);
		// A reply without a length and a 404 are both expected to fail with the same message.
		for (String path : new String[] { "/nosize", "/missing" }) {
			events.clear();
			download.Download(app, url + path, file.getPath());
			Idle.until(() -> !events.isEmpty());
			assertEquals(List.of("下載失敗,此檔案錯誤!"), events);
		}
	}

	@Test
	public void droppedDownloadLeavesNoFile() throws Exception {
		// A raw socket lets the test promise 3000 bytes, send 1000 and then reset the connection.
		try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			new Thread(() -> {
				try (Socket socket = raw.accept()) {
					// The request is read first, so the reply is not sent before the client has
					// written it.
					socket.getInputStream().read(new byte[1024]);
					socket.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 3000\r\n\r\n".getBytes());
					socket.getOutputStream().write(BODY, 0, 1000);
					gate.await();
					socket.setSoLinger(true, 0); // the connection breaks with a reset
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}).start();
			download.Download(app, "http://127.0.0.1:" + raw.getLocalPort() + "/file", file.getPath());
			Idle.until(() -> events.contains("got 1000"));
			gate.countDown();
			Idle.until(() -> events.contains("下載失敗,此檔案錯誤!"));
		}
		// A partly written file is expected to be removed once the failure is reported.
		assertFalse(file.exists());
	}

	@Test
	public void pauseHoldsUntilStartAndCancelDeletes() throws Exception {
		download.Download(app, url + "/held", file.getPath());
		Idle.until(() -> events.contains("got 1000"));
		// Pause comes after the first chunk; releasing the gate then lets the server send the
		// rest, which must not complete the download.
		download.Pause();
		gate.countDown();
		// The sleep gives the worker time to receive the rest; idle then delivers anything it
		// posted.
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains("success"));
		download.Start();
		Idle.until(() -> events.contains("success"));

		// A fresh latch, because the first one is already released.
		gate = new CountDownLatch(1);
		events.clear();
		// Deleting the file keeps the next request from being treated as already downloaded.
		file.delete();
		download.Download(app, url + "/held", file.getPath());
		Idle.until(() -> events.contains("got 1000"));
		download.Cancel();
		// Cancel is expected to delete the partial file at once, and the rest of the body sent
		// afterwards must neither finish the download nor recreate the file.
		assertFalse(file.exists());
		gate.countDown();
		Thread.sleep(300);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(events.contains("success") || file.exists());
	}
}
