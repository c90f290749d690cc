/*
 * Exercises the tool launcher in three ways. First, a stand-alone command runs as a process, and
 * its output and exit code reach a status listener. Second, output must reach a slow listener
 * before the finish callback. Third, a web tool's launch URL is built from web-container settings,
 * which are fed through the listener that the launcher's activator registers. The Recorder
 * listener serves the two process tests: it releases a latch on finish or on failure, so each test
 * waits with a timeout. The web test depends on order: the activator must register its listener
 * before settings arrive, and the launch listener must be set before launch.
 */
package com.ibm.esupport.tools.internal;

import static org.junit.jupiter.api.Assertions.*;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.internal.impl.StandAloneToolLauncherAdapter;
import com.ibm.esupport.tools.internal.impl.WebBasedToolLauncherAdapter;
import com.ibm.pvc.webcontainer.listeners.HttpSettingListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;

/** Launching stand-alone tools as processes and web tools at the web container's address. */
class LauncherTest {

	/**
	 * Records one tool run's callbacks. Its fields are volatile, and its output writes are
	 * synchronized, because the test thread reads values that the callbacks write.
	 */
	static class Recorder implements IToolAdapterStatusListener {
		/**
		 * A single count, released by either toolFinished or toolFailure. After a failure, await
		 * still returns true, but exitCode stays at -1.
		 */
		final CountDownLatch finished = new CountDownLatch(1);
		final ByteArrayOutputStream out = new ByteArrayOutputStream();
		/**
		 * Stays at -1 unless toolFinished runs, so a failed launch cannot pass the check for exit
		 * code 3.
		 */
		volatile int exitCode = -1;
		volatile boolean started;
		public void toolStarted() { started = true; }
		public void toolFinished(int code) { exitCode = code; finished.countDown(); }
		public void toolFailure(Throwable error) { finished.countDown(); }
		public void toolReadyToStart() {}
		/**
		 * Synchronized so that chunk writes do not overlap each other, or a subclass's
		 * synchronized toolFinished reading the buffer.
		 */
		public synchronized void toolsOutputStreamBytes(byte[] buf) { out.write(buf, 0, buf.length); }
		public void toolsErrorStreamBytes(byte[] buf) {}
		public void toolId(String id) {}
	}

	@Test
	void standAloneToolRunsAsProcessAndReportsOutputAndExitCode() throws Exception {
		StandAloneToolLauncherAdapter tool = new StandAloneToolLauncherAdapter();
		Recorder rec = new Recorder();
		tool.setStatusListener(rec);
		// The shell prints one line and exits with 3, so the reported code differs from both the
		// default of -1 and a plain 0.
		tool.setCommandLine("sh -c \"echo collected; exit 3\"");
		tool.setWorkingDirectory(new File("."));
		tool.launch();
		// Waits at most 10 seconds. A false result means neither a finish nor a failure was
		// reported.
		assertTrue(rec.finished.await(10, TimeUnit.SECONDS));
		assertTrue(rec.started);
		assertEquals(3, rec.exitCode);
		// Allows output to arrive after the finish callback, polling up to 50 times every 100 ms,
		// which is 5 seconds, until any bytes appear.
		for (int i = 0; i < 50 && rec.out.size() == 0; i++) {
			Thread.sleep(100);
		}
		// trim removes the line terminator that echo writes after the text.
		assertEquals("collected", rec.out.toString().trim());
	}

	@Test
	void allOutputIsDeliveredBeforeTheToolFinishes() throws Exception {
		StandAloneToolLauncherAdapter tool = new StandAloneToolLauncherAdapter();
		String[] outputAtFinish = new String[1];
		// Each output delivery is delayed by 200 ms. toolFinished takes a snapshot of what had
		// arrived at that moment, so later deliveries cannot make the check pass.
		Recorder rec = new Recorder() {
			public void toolsOutputStreamBytes(byte[] buf) {
				try {
					Thread.sleep(200); // a listener that takes its time, as a view does
				} catch (InterruptedException e) {
				}
				super.toolsOutputStreamBytes(buf);
			}
			// Synchronized on the same recorder as the base output write, so the snapshot is never
			// taken in the middle of a chunk.
			public synchronized void toolFinished(int code) { outputAtFinish[0] = out.toString(); super.toolFinished(code); }
		};
		tool.setStatusListener(rec);
		tool.setCommandLine("echo collected");
		tool.setWorkingDirectory(new File("."));
		tool.launch();
		assertTrue(rec.finished.await(10, TimeUnit.SECONDS));
		// Passes only if every output chunk was handed over before toolFinished. If finish were
		// reported as soon as the process ended, the 200 ms delay would leave the snapshot empty.
		assertEquals("collected", outputAtFinish[0].trim());
	}

	@Test
	void webToolUrlUsesTheWebContainerPortAndEncodesInputs() throws Exception {
		HttpSettingListener[] registered = new HttpSettingListener[1];
		// Dynamic proxies stand in for the OSGi bundle and context. Every method returns null
		// except getSymbolicName and getBundle, and registerService stores its second argument,
		// the service object, as the settings listener.
		Bundle bundle = (Bundle) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Bundle.class },
				(p, m, a) -> m.getName().equals("getSymbolicName") ? "com.ibm.esupport.tools.launcher" : null);
		BundleContext context = (BundleContext) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { BundleContext.class }, (p, m, a) -> {
					if (m.getName().equals("registerService")) {
						registered[0] = (HttpSettingListener) a[1];
					}
					return m.getName().equals("getBundle") ? bundle : null;
				});
		// Context calls other than getBundle yield null, so start may throw after registering. If
		// registration never happened, registered[0] stays null and the settingsModified call
		// below throws NullPointerException.
		try {
			new LauncherActivator().start(context);
		} catch (RuntimeException e) {
			// only the listener registration matters here
		}
		// Settings for the webcontainer: scheme http, port 8777 and address ALL. The expected URL
		// below shows the port carried over and ALL turned into localhost.
		Hashtable settings = new Hashtable();
		settings.put("http.scheme", "http");
		settings.put("http.port", Integer.valueOf(8777));
		settings.put("http.address", "ALL");
		registered[0].settingsModified("webcontainer", settings);

		WebBasedToolLauncherAdapter adapter = new WebBasedToolLauncherAdapter();
		String[] url = new String[1];
		// Captures the URL that the factory reports for the launched web tool.
		LauncherFactory.setWebToolLaunchListener(new IListenerForWebTools() {
			public void toolURLConstructed(IToolAdapter a, String u) { url[0] = u; }
			public void toolLaunchFailed(IToolAdapter a, Throwable t) {}
		});
		// The same adapter object is passed for both adapter parameters.
		IToolAdapterForWebTools launcher = LauncherFactory.getToolLauncher("web.tool", adapter, adapter);
		launcher.setContextPath("/tool/run");
		HashMap in = new HashMap();
		// The space in "a b" becomes "+" in the query string, form-encoded as the expected URL
		// shows.
		in.put("q", "a b");
		launcher.initialize(in, new HashMap());
		launcher.launch();
		assertEquals("http://localhost:8777/tool/run?q=a+b", url[0]);
		// After launch, the factory reports the tool as running under the id it was launched with.
		assertTrue(LauncherFactory.isAToolRunning("web.tool"));
	}
}
