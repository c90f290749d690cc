/*
 * Runs the real feedback dialog against a local HTTP server and drives it through SWT events. It
 * selects a rating, schedules a timer that closes the modal "Feedback Sent" box, and presses
 * Submit. Afterwards the dialog must be closed and the posted body must carry the rating. The
 * order matters: the closer must be scheduled before Submit, since the message box blocks until it
 * is closed.
 */
package com.ibm.esupport.customer.feedback.ui.form;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.eclipse.core.runtime.RegistryFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.Test;

/**
 * Job: the feedback dialog sends the chosen rating to the feedback service (a web server on this
 * machine) and closes.
 */
public class CustomerFeedbackDialogTest {

	/**
	 * Set on the server's handler thread and read by the test thread.
	 */
	static volatile String posted;

	static void answer(HttpExchange ex, String body) throws java.io.IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(200, b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}

	/**
	 * Depth-first search of the widget tree for the first button whose text equals the given text
	 * exactly; it returns null if none is found, and a caller that needs the button then fails
	 * with a NullPointerException.
	 */
	static Button find(Control c, String text) {
		if (c instanceof Button && text.equals(((Button) c).getText()))
			return (Button) c;
		if (c instanceof Composite)
			for (Control child : ((Composite) c).getChildren()) {
				Button b = find(child, text);
				if (b != null)
					return b;
			}
		return null;
	}

	@Test
	void submitSendsTheRatingAndCloses() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Here the number comes as plain text without markup, unlike the page in the core feedback
		// test.
		server.createContext("/docview", ex -> answer(ex, "Verification number: 12345"));
		server.createContext("/docfb", ex -> {
			try (InputStream in = ex.getRequestBody()) {
				posted = new String(in.readAllBytes(), StandardCharsets.UTF_8);
			}
			answer(ex, "Thank you for taking the time");
		});
		server.start();
		String base = "http://127.0.0.1:" + server.getAddress().getPort();
		System.setProperty("isa.feedback.url_host", base + "/docfb");
		System.setProperty("isa.feedback.url_technote", base + "/docview");
		Object token = new Object();
		// Each request for the registry creates a new, empty one, so the dialog finds no
		// contributions.
		RegistryFactory.setDefaultRegistryProvider(() -> RegistryFactory.createRegistry(null, token, null));

		Display display = Display.getDefault();
		Shell parent = new Shell(display);
		try {
			CustomerFeedbackDialog dialog = new CustomerFeedbackDialog(parent);
			// Without this, open would run the dialog's event loop and not return until the dialog
			// closed.
			dialog.setBlockOnOpen(false);
			dialog.open();
			Shell shell = dialog.getShell();
			// Calling setSelection fires no event, so the Selection event is sent by hand for the
			// dialog to record the rating.
			Button rating = find(shell, "4 - Very good");
			rating.setSelection(true);
			rating.notifyListeners(SWT.Selection, null);
			// The "sent" message box is modal; close it once it shows.
			Runnable closer = new Runnable() {
				// Closes any shell titled "Feedback Sent", then runs again 100 ms later until the
				// dialog's shell is disposed.
				public void run() {
					for (Shell s : display.getShells())
						if ("Feedback Sent".equals(s.getText()))
							s.close();
					if (!shell.isDisposed())
						display.timerExec(100, this);
				}
			};
			// Timers fire inside the nested event loop of the modal message box, which is how the
			// box gets closed while Submit is still inside its handler.
			display.timerExec(100, closer);
			find(shell, "Submit").notifyListeners(SWT.Selection, null);
			assertTrue(shell.isDisposed());
			assertTrue(posted.contains("Rating: 4+-+Very+good"));
		} finally {
			// Disposing the parent also disposes any dialog shell left open. Stopping the server
			// here frees the port even if an assertion failed.
			parent.dispose();
			server.stop(0);
		}
	}
}
