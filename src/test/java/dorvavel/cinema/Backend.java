/*
 * Runs the backend stub as a python3 process, reads its base URL from the first line of its output
 * and publishes it as the cinema.api system property, which the app then calls. waitFor pumps the
 * Robolectric main looper while a test polls, so the app's callbacks run. Calling stop and then
 * start restarts the stub on the same port, which gives tests a fresh stub.
 */
package dorvavel.cinema;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.function.BooleanSupplier;

import android.os.Looper;

/**
 * Test helper: runs the backend stub (stubs/backend/server.py) for this test JVM, points the app
 * at it through the cinema.api property, and waits for the app's loads on the main looper.
 */
public final class Backend {

	private static Process process;
	private static String url;

	/**
	 * Starts the stub, on the port it had before when it is started again; a stub already named
	 * by -Dcinema.api is used as it is.
	 */
	public static synchronized void start() throws Exception {
		// Returns when the stub is running. It also returns when cinema.api was set before any
		// start here (url still null), so a stub named from outside is used as it is.
		if (process != null || url == null && System.getProperty("cinema.api") != null)
			return;
		String port = url == null ? "0" : url.replaceAll(".*:(\\d+)/.*", "$1");
		process = new ProcessBuilder("python3", "stubs/backend/server.py", "--port", port).redirectError(ProcessBuilder.Redirect.INHERIT).start();
		// Blocks until the stub prints its URL line. Its error output goes to the test's own
		// console.
		url = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
		System.setProperty("cinema.api", url);
		// The shutdown hook is added only on the first start, so restarts don't add more hooks.
		if (port.equals("0"))
			Runtime.getRuntime().addShutdownHook(new Thread(Backend::stop));
	}

	public static synchronized void stop() {
		if (process != null) {
			process.destroy();
			try {
				process.waitFor();
			} catch (InterruptedException e) {
				// The interrupt flag is restored, because waitFor cleared it.
				Thread.currentThread().interrupt();
			}
		}
		process = null;
	}

	public static String url() {
		return url;
	}

	/** Runs the main looper until the condition holds, for 15 s at the most. */
	public static void waitFor(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		// Each round runs the main-looper tasks that are due and then checks the condition. The 20
		// ms sleep gives the stub's replies, which arrive on other threads, time to come in.
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			Thread.sleep(20);
		}
		fail("timed out");
	}
}
