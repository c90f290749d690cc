/*
 * Builds and drives the poll window for one session. It opens a resizable shell with a stack
 * layout that shows either the response form or the results view, depending on whether the session
 * is already answered. Static listener lists shared by all open windows act as reference counts:
 * the first window subscribes to the "data/results" backchannel (and, for the author, to
 * "data/response"), and the last one to close unsubscribes. Submitting a response marks the
 * session answered, broadcasts it through the parent application and switches to results, and
 * session data changes are passed on to the results view.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.SessionDataListener;
import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

public class InstantPollSessionWindow implements SessionDataListener {
	Shell shell;
	InstantPollSessionData sessionData;
	StackLayout shellLayout;
	InstantPollResponseComposite responseComp;
	InstantPollResultsComposite resultComp;
	InstantPollApplication parent;
	Font boldSystemFont;
	Font systemFont;
	/**
	 * Shared across every window; its size decides when the results backchannel is subscribed and
	 * unsubscribed.
	 */
	private static ListenerList resultsListeners = new ListenerList();
	private static ListenerList responseListeners = new ListenerList();
	/**
	 * Static so that any closing window can cancel and replace the one pending unsubscribe.
	 */
	private static Job jobCloseResponseQueue = null; // used to delay the queue close a bit
	private static final Logger logger = Logger.getLogger(InstantPollSessionWindow.class.getName());

	public InstantPollSessionWindow(final InstantPollApplication parent, InstantPollSessionData sessionData, final boolean bImAuthor) {
		this.parent = parent;

		shell = new Shell(Display.getCurrent(), SWT.MIN | SWT.MAX | SWT.RESIZE | SWT.CLOSE | SWT.TITLE | Window.getDefaultOrientation());

	   shell.setImages(new Image[]{InstantPollPlugIn.getDefault().getImageIcon16(), InstantPollPlugIn.getDefault().getImageIcon32(), InstantPollPlugIn.getDefault().getImageIcon48()});

		this.sessionData = sessionData;
		// Registers this window so that session data changes reach sessionDataChanged.
		sessionData.setSessionDataListner(this);
		if (bImAuthor) {
			responseListeners.add(this);
			// Only the first author window subscribes; a second author window raises the size to 2
			// and skips the call.
			if (responseListeners.size() == 1) {
				parent.subscribeBackchannel("data/response");
			}
		}

		resultsListeners.add(this);
		if (resultsListeners.size() == 1) {
			parent.subscribeBackchannel("data/results");
		}

		shellLayout = new StackLayout();
		shell.setLayout(shellLayout);
		shell.setSize(600, 400);

		// systemFont is built from the plain copy before the style changes, so only boldSystemFont
		// gets SWT.BOLD.
		FontData data = shell.getDisplay().getSystemFont().getFontData()[0];
		systemFont = new Font(shell.getDisplay(), data);
		data.setStyle(SWT.BOLD);
		boldSystemFont = new Font(shell.getDisplay(), data);

		// Both fonts are owned by this window and are freed together with the shell.
		shell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent arg0) {
				boldSystemFont.dispose();
				systemFont.dispose();
			}
		});

		shell.addShellListener(new ShellAdapter() {

			@Override
			public void shellClosed(ShellEvent e) {

				// TODO: When does unsubscribing from results make sense?  Are we providing Q&A services in for this or in proxy??
				resultsListeners.remove(InstantPollSessionWindow.this);
				if (resultsListeners.size() == 0) {
					parent.unsubscribeBackchannel("data/results");
				}

				if (bImAuthor) {
					responseListeners.remove(InstantPollSessionWindow.this);
					// When the last author window closes, the unsubscribe is deferred rather than
					// done at once, and any earlier pending job is cancelled first so only one
					// stays queued.
					if (responseListeners.size() == 0) {
						try {
							if (jobCloseResponseQueue != null) {
								jobCloseResponseQueue.cancel();
							}
						} catch (Exception e2) {
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE, "Cannot cancel existing job", e2);
							}
						}

						// close queue 1 hour after this when someone in the session isn't looking at responses //
						final InstantPollApplication ipa = parent;
						jobCloseResponseQueue = new Job("do unsubscribe response") {
							@Override
							protected IStatus run(IProgressMonitor monitor) {
								// Checked again at run time, so an author window opened during the
								// delay keeps the subscription alive.
								if (responseListeners.size() == 0) {
									ipa.unsubscribeBackchannel("data/response");
								}
								jobCloseResponseQueue = null;
								return Status.OK_STATUS;
							}
						};
						jobCloseResponseQueue.setSystem(true);
						// 3600000 ms is one hour; setSystem(true) above keeps the job out of the
						// user's progress views.
						jobCloseResponseQueue.schedule(3600000l);
					}
				}
			}
		});

		// Both views are created up front, so switching between them only changes the stack
		// layout's top control.
		responseComp = new InstantPollResponseComposite(this);
		resultComp = new InstantPollResultsComposite(this);

		if (!sessionData.isAlreadyAnswered()) {
			setTopComposite(responseComp);
		} else {
			setTopComposite(resultComp);
		}
	}

	public Composite getContentComposite() {
		return shell;
	}

	public Shell getShell() {
		return shell;
	}

	public InstantPollSessionData getSessionData() {
		return sessionData;
	}

	public void setTopComposite(Composite topControl) {
		// StackLayout shows only topControl, and layout() is needed for the switch to appear.
		shellLayout.topControl = topControl;
		getContentComposite().layout();
		shell.setText(Messages.productName);
	}

	public void submitResponse(InstantPollSessionData data) {
		// Marking it answered makes any window later built on this session data open on results
		// instead of the form.
		sessionData.setAlreadyAnswered(true);
		parent.broadcastResponse(data);
		showResultsComposite();
	}

	public void submitBlankResponse(InstantPollSessionData data) {
		parent.broadcastBlankResponse(data);
	}

	public void sessionDataChanged() {
		// Only the results view is told about changes; the response form is not.
		if (resultComp != null) {
			resultComp.sessionDataChanged();
		}
	}

	public void showResultsComposite() {
		setTopComposite(resultComp);
	}

	public Font getBoldSystemFont() {
		return boldSystemFont;
	}

	public Font getSystemFont() {
		return systemFont;
	}

	public Color getHeadingColor() {
		Color color = null;
		if (SwtUtils.usingHighContrast()) {
			color = null;
		}
		if (color == null) {
			color = Display.getCurrent().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		return color;
	}

	/**
	 * Builds a join message event from the session's community name, pollster, question and ID
	 * (turned into a string by concatenation) and hands it to the parent application to post.
	 */
	protected void joinFreeJam() {
        MessageEvent event = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/freejam/join"));
        event.setProperty("channel", sessionData.getCommunityName());
        event.setProperty("initiator", sessionData.getPollsterName());
        event.setProperty("topic", sessionData.getQuestion());
        event.setProperty("jamid",""+ sessionData.getSessionID());
        parent.postMessageEventToMagicCarpet(event);
	}
}
