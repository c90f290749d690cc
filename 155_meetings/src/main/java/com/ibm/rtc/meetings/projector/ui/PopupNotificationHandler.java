/*
 * Shows and hides popup alerts for notifications whose data is a PopupNotificationEvent. Each
 * alert is a PopupAlert child of one container composite, and that container's child list is the
 * only record of which alerts exist: counting, finding and stacking all rescan it. Opening and
 * closing run later on the UI thread through asyncExec, so notifications may arrive from any
 * thread. A new alert is dropped once three alerts are present, and it is placed against the
 * current topmost alert.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.ui.popups.PopupNotificationEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

public class PopupNotificationHandler implements NotificationListener {

	private Composite parent = null;
	private Session session = null;
	private PopupAlert lastMessage = null;
	private boolean isFullScreen = false;
	/**
	 * Upper bound on PopupAlert children in the container; it is checked before each new alert is
	 * created.
	 */
	private int MAXIMUM_OPEN_COUNT = 3;

	public PopupNotificationHandler(Composite parent, Session session,
			boolean isFullScreen) {

		this.parent = parent;
		// If the parent uses a GridLayout, the alerts are placed in the first
		// child composite that uses a FormLayout instead

		if (this.parent.getLayout() instanceof GridLayout) {
			// If a GridLayout parent has no Composite child with a FormLayout, the grid parent
			// itself stays the container. When several children qualify, the first in child order
			// is used.
			Control[] children = this.parent.getChildren();
			for (int i = 0; i < children.length; i++) {
				if (children[i] instanceof Composite) {
					Composite candidateParent = (Composite) children[i];
					if (candidateParent.getLayout() instanceof FormLayout) {
						this.parent = candidateParent;
						break;
					}
				}
			}
		}
		this.session = session;
		this.isFullScreen = isFullScreen;
		this.parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				deactivateListener();
			}
		});
	}

	public void deactivateListener() {
	}

	public void notification(Notification notification) {

		// The cast throws ClassCastException if the notification carries any other kind of data.
		PopupNotificationEvent popupData = (PopupNotificationEvent) notification
				.getData();

		if (popupData.isOpen) {
			// Only shown in full screen mode unless the event asks otherwise
			if (this.isFullScreen || popupData.showWhenNotFullScreen) {
				createPopupMessage(popupData);

			}
		} else {
			closePopupMessage(popupData);
		}
	}

	private void closePopupMessage(final PopupNotificationEvent popupData) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// Only the owner is compared here, so for one user the first matching alert in
				// child order is hidden.
				PopupAlert alert = findMessage(popupData.userId, popupData.header);
				if (alert != null) {
					alert.hideMessage();
				}
			}
		});
	}

	private void createPopupMessage(final PopupNotificationEvent popupData) {
		
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				

				
				// The request is dropped, not queued: with 3 alerts present nothing more is
				// shown.
				if (countOpenAlerts() >= MAXIMUM_OPEN_COUNT)
					return;
				
				// This is read before the new alert exists, so the new alert never finds itself as
				// the topmost alert.
				lastMessage = getHighestMessage();
				PopupAlert alert = new PopupAlert(parent, SWT.NONE,
						popupData.isSimple);
				alert.setHeader(popupData.header);
				alert.setOwner(popupData.userId);

				if (!popupData.isSimple) {
					alert.setMessage(popupData.message);
					alert.setTimestamp(popupData.timestamp);
				}

				if (popupData.userImage != null) {
					alert.setUserImage(popupData.userImage);
				}

				alert.initLayout(lastMessage);

				// The new alert is already a child at this point, so index 0 always exists. The
				// move puts it first in the z-order.
				alert.moveAbove(parent.getChildren()[0]);
				parent.layout();

				// The flag form of showMessage is used only when another alert was already on
				// screen.
				if (lastMessage != null) {
					alert.showMessage(true);
				} else
					alert.showMessage();
			}
		});
	}

	private PopupAlert getLowestMessage() {

		PopupAlert alert = null;
		int yPos = 0;
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PopupAlert) {
				PopupAlert alertCandidate = (PopupAlert) children[i];
				Point location = alertCandidate.getLocation();
				if (location.y > yPos) {
					alert = alertCandidate;
					yPos = location.y;
				}
			}
		}
		return alert;
	}

	/**
	 * Starts from the container height and keeps the alert with the smallest y, so alerts at or
	 * below that height are never chosen. For example, with height 300 and alerts at y=40 and
	 * y=10, the one at 10 is returned. It returns null when there are none.
	 */
	private PopupAlert getHighestMessage() {

		PopupAlert alert = null;
		int yPos = parent.getBounds().height;
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PopupAlert) {
				PopupAlert alertCandidate = (PopupAlert) children[i];
				Point location = alertCandidate.getLocation();
				if (location.y < yPos) {
					alert = alertCandidate;
					yPos = location.y;
				}
			}
		}
		return alert;
	}

	/**
	 * Counts every PopupAlert child, whatever state its display is in.
	 */
	private int countOpenAlerts() {

		int counter = 0;
		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PopupAlert)
				counter++;
		}
		return counter;
	}

	/**
	 * Returns the first PopupAlert in child order whose non-null owner equals userId, or null.
	 */
	private PopupAlert findMessage(String userId, String header) {

		Control[] children = parent.getChildren();
		for (int i = 0; i < children.length; i++) {
			if (children[i] instanceof PopupAlert) {
				PopupAlert alertCandidate = (PopupAlert) children[i];
				if (alertCandidate.getOwner() != null
						&& alertCandidate.getOwner().equals(userId)) {
					return alertCandidate;
				}
			}
		}
		return null;
	}
}
