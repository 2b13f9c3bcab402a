package zallator.client;

import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Crash reporting: once registered, an exception that nobody catches is posted to the report
 * server, then handed on to the handler that was there before, so the program ends as it would have.
 */
public final class ZallaTor {

	private static final int TIMEOUT_MILLIS = 5000;

	private ZallaTor() {
	}

	/**
	 * Installs the default uncaught-exception handler. The URL is only read when a report is
	 * sent, so an unusable one costs nothing until then.
	 */
	public static void register(String url, long id, String key) {
		final Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
			// Sent from a thread of its own, as the crashing thread may be one that must not do I/O.
			Thread sender = new Thread(() -> send(url, id, key, e), "ZallaTor");
			sender.start();
			try {
				sender.join(2 * TIMEOUT_MILLIS);
			} catch (InterruptedException ignored) {
				Thread.currentThread().interrupt();
			}
			if (previous != null) {
				previous.uncaughtException(thread, e);
			} else {
				System.err.print("Exception in thread \"" + thread.getName() + "\" ");
				e.printStackTrace();
			}
		});
	}

	private static void send(String url, long id, String key, Throwable e) {
		StringWriter trace = new StringWriter();
		e.printStackTrace(new PrintWriter(trace));
		String form = "id=" + id
				+ "&key=" + encode(key)
				+ "&exception=" + encode(e.getClass().getName())
				+ "&message=" + encode(String.valueOf(e.getMessage()))
				+ "&stacktrace=" + encode(trace.toString());
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT_MILLIS);
			conn.setReadTimeout(TIMEOUT_MILLIS);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			try (OutputStream out = conn.getOutputStream()) {
				out.write(form.getBytes(StandardCharsets.UTF_8));
			}
			int status = conn.getResponseCode();
			conn.disconnect();
			if (status != HttpURLConnection.HTTP_OK) {
				System.err.println("ZallaTor: report not accepted by " + url + ": HTTP " + status);
			}
		} catch (Exception failure) {
			System.err.println("ZallaTor: could not send the report to " + url + ": " + failure);
		}
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8");
		} catch (java.io.UnsupportedEncodingException impossible) {
			throw new AssertionError(impossible);
		}
	}
}
