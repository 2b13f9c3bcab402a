/*
 * Checks the default uncaught-exception handler that ZallaTor.register installs. A throw on a new
 * thread must post a form report to a local HTTP server and then reach the handler that was
 * installed before register. A URL that can't be posted to must still hand the exception on. The
 * JVM-wide default handler is captured when the test instance is built and put back after each
 * test.
 */
package zallator.client;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/** Job 21: an uncaught exception is reported to the server, then handed on as before. */
public class ZallaTorTest {
	/**
	 * Captured when JUnit constructs the instance, before a test changes the default handler.
	 */
	private final Thread.UncaughtExceptionHandler saved = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Written on the thread that dies and read on the test thread, hence an atomic reference.
	 */
	private final AtomicReference<Throwable> handedOn = new AtomicReference<>();

	@After
	public void restore() {
		Thread.setDefaultUncaughtExceptionHandler(saved);
	}

	/** The handler that was there before register: it records what it is handed. */
	private void previousHandler() {
		// Must run before register so that register finds this handler as the one to hand on to.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> handedOn.set(e));
	}

	private RuntimeException throwUncaught() throws InterruptedException {
		RuntimeException boom = new RuntimeException("mwuh hah hah!");
		Thread t = new Thread(() -> { throw boom; });
		t.start();
		// The default handler runs on the dying thread before it ends, so once join returns, the
		// report attempt and the hand-on have both happened. The 20 s timeout only bounds a hang.
		t.join(20000);
		return boom;
	}

	@Test
	public void uncaughtExceptionIsReportedThenHandedOn() throws Exception {
		// Capacity 1: a second report would make add() throw inside the server handler.
		BlockingQueue<String> bodies = new ArrayBlockingQueue<>(1);
		// Port 0 lets the system pick a free port on the loopback address; the chosen port is read
		// back for the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/zallator/rest/submit", ex -> {
			// The whole body is decoded at once, so the checks below can look for "key=some
			// enchanted evening" with its spaces restored.
			bodies.add(URLDecoder.decode(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8),
					"UTF-8"));
			ex.sendResponseHeaders(200, -1);
			ex.close();
		});
		server.start();
		try {
			previousHandler();
			ZallaTor.register("http://localhost:" + server.getAddress().getPort() + "/zallator/rest/submit",
					12345L, "some enchanted evening");
			RuntimeException boom = throwUncaught();
			// Null here means no report arrived within 10 s.
			String report = bodies.poll(10, TimeUnit.SECONDS);
			assertNotNull(report);
			assertTrue(report, report.contains("id=12345"));
			assertTrue(report, report.contains("key=some enchanted evening"));
			assertTrue(report, report.contains("exception=java.lang.RuntimeException"));
			assertTrue(report, report.contains("message=mwuh hah hah!"));
			// The report must carry the stack trace, whose frames include this test class.
			assertTrue(report, report.contains("at zallator.client.ZallaTorTest"));
			// The very same exception object must reach the earlier handler, not a wrapper or a
			// copy.
			assertSame(boom, handedOn.get());
		} finally {
			// Stopping in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void unsendableReportStillHandsOn() throws Exception {
		previousHandler();
		// "iCheckIn" is no HTTP URL, so the report can't be sent; the earlier handler must still
		// get the exception.
		ZallaTor.register("iCheckIn", 1L, "key");
		assertSame(throwUncaught(), handedOn.get());
	}
}
