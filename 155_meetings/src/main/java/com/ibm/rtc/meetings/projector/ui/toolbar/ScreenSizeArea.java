/*
 * Provides a flat toolbar with two push items: one toggles between fit-to-screen and original
 * size, the other toggles the workbench shell's full-screen mode. The state lives in isFitToScreen
 * and isFullScreen. Each press flips its flag, swaps the item's icon and tooltip, and publishes
 * the new state through the session's notification center, under "SizeToFit" or the enter and
 * leave full-screen keys. setSession must be called before any item is pressed or any broadcast is
 * made, because those paths dereference session. A "fullScreenStopped" notification resets the
 * full-screen item to its normal look. That listener moves along with setSession and is removed
 * when the area is disposed.
 */
package com.ibm.rtc.meetings.projector.ui.toolbar;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.projector.Activator;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.ui.NotificationKeys;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.ACC;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IWorkbenchWindow;

public class ScreenSizeArea extends Composite {
	
	private SToolBar sizeToolbar = null;
	private SToolItem fitToScreenItem = null;
	private SToolItem fullScreenItem = null;
	private Session session = null;
	/**
	 * One instance is kept so that the same object is passed to every add and remove call on the
	 * notification center.
	 */
	private NotificationHandler fullScreenStoppedHandler = new NotificationHandler();
	
	private boolean isFullScreen = false;
	/**
	 * Starts true, matching the item's initial "original size" icon. The icon and tooltip always
	 * show the action a press will take, not the current state.
	 */
	private boolean isFitToScreen = true;
	
	private final static String FIT_TO_SCREEN_ENABLED		= "ST9_zoom_out.png";  //$NON-NLS-1$
	private final static String FIT_TO_SCREEN_DISABLED		= "ST9_zoom_out_gray.png"; //$NON-NLS-1$
	private final static String ORIGINAL_SIZE_ENABLED		= "ST9_zoom_in.png";  //$NON-NLS-1$
	private final static String ORIGINAL_SIZE_DISABLED		= "ST9_zoom_in_gray.png"; //$NON-NLS-1$
	private final static String FULL_SCREEN					= "ST9_full_screen.png"; //$NON-NLS-1$
	private final static String FULL_SCREEN_RESTORE			= "ST9_restore.png"; //$NON-NLS-1$
	/**
	 * The bidi variants are chosen whenever SwtUtils.isRunningBidiUI reports a bidi UI, both here
	 * and in the other image swaps.
	 */
	private final static String FULL_SCREEN_BIDI			= "ST9_full_screen_bidi.png"; //$NON-NLS-1$
	private final static String FULL_SCREEN_RESTORE_BIDI	= "ST9_restore_bidi.png"; //$NON-NLS-1$
	
	private static Logger logger = Logger.getLogger(ScreenSizeArea.class.getName());
	
	public ScreenSizeArea(Composite parent) {
		super(parent, SWT.NONE);
		createArea();
		addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				// session is still null if setSession was never called, and then there is nothing
				// to remove.
				if (session != null)
					session.getNotificationCenter().removeNotificationListener("fullScreenStopped", fullScreenStoppedHandler); //$NON-NLS-1$
			}
		});
	}
	
	/**
	 * Sets the session and listens for full screen being stopped.
	 * @param session
	 */
	public void setSession(Session session) {
		// The listener is moved from the previous session, and removed when this area is disposed.
		if (this.session != null)
			this.session.getNotificationCenter().removeNotificationListener("fullScreenStopped", fullScreenStoppedHandler); //$NON-NLS-1$
		// The argument must not be null, because the next line dereferences it.
		this.session = session;
		this.session.getNotificationCenter().addNotificationListener("fullScreenStopped", fullScreenStoppedHandler); //$NON-NLS-1$
	}
	
	private void createArea() {
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(ScreenSizeArea.class.getName(), "createArea"); //$NON-NLS-1$
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		this.setLayout(layout);
		
		sizeToolbar = new SToolBar(this, SWT.FLAT | SWT.HORIZONTAL);
		
		sizeToolbar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			// Gives the toolbar itself an empty help string for accessibility tools.
			public void getHelp(AccessibleEvent arg0) {
				arg0.result = ""; //$NON-NLS-1$
			}			
		});
		
		GridData gridData = new GridData(SWT.FILL, SWT.CENTER, true, true);
		// Shifts the toolbar 8 pixels in from the left edge of this one-column grid.
		gridData.horizontalIndent = 8;
		sizeToolbar.setLayoutData(gridData);
		
		// Add the Fit To Screen item
		fitToScreenItem = new SToolItem(sizeToolbar, SWT.PUSH);
		// Initially, it will say back to original size
		
		fitToScreenItem.setImage(Activator.getDefault().getImage(ORIGINAL_SIZE_ENABLED));
		fitToScreenItem.setDisabledImage(Activator.getDefault().getImage(ORIGINAL_SIZE_DISABLED));
		fitToScreenItem.setToolTipText(Messages.returnToOriginalTooltip);
		
		// Add the Full Screen item
		fullScreenItem = new SToolItem(sizeToolbar, SWT.PUSH);
		if(com.ibm.collaboration.realtime.ui.util.SwtUtils.isRunningBidiUI())
			fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN_BIDI));
		else
			fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN));
		fullScreenItem.setToolTipText(Messages.fullScreenTooltip);
		
		fitToScreenItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFitToScreenPressed();
			}
		});
		
		fullScreenItem.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleFullScreenPressed();
			}
		});
		
		//Have this so that accessibility tools will identify the tooltip
		sizeToolbar.getAccessible().addAccessibleListener(new AccessibleAdapter() {
			public void getName (AccessibleEvent e) {
				// For child items, the accessible name is the item's tooltip, so screen readers
				// announce the same text shown on hover; the toolbar's own name is left unchanged.
				if (e.childID != ACC.CHILDID_SELF) {
		            SToolItem item = sizeToolbar.getItem(e.childID);
		            if (item != null) {
		            	String label = item.getToolTipText();
		            	if (label != null) {
		            		e.result = label;
		            	}
		            }
		          }
			}
		});	
		
		// Styling is applied after both items exist, so it covers them.
		ContentToolbarStyleService.styleToolbar(sizeToolbar);
		
		if (logger.isLoggable(Level.FINER)) 
			logger.exiting(ScreenSizeArea.class.getName(), "createArea"); //$NON-NLS-1$
	}
	
	public void setFitToScreenEnabled(boolean bool) {
		if (!isDisposed()) {
			// Calls made after disposal are ignored instead of touching disposed items.
			fitToScreenItem.setEnabled(bool);
		}
	}
	
	/**
	 * Sets the size to fit or original selection.
	 * 
	 * @param isFitToScreen true, if you want the tool item to be selected.
	 */
	public void setFitToScreenSelection(boolean isFitToScreen) {		
		if (!isDisposed()) {
			fitToScreenItem.setSelection(isFitToScreen);
			
			// The stored state changes only when it differs from the argument; SizeToFit is then sent.
			if (this.isFitToScreen != isFitToScreen)
				handleFitToScreenState();
			// The broadcast is sent on every call, even when the state did not change. Example:
			// stored true, argument true gives no toggle, and "SizeToFit" true is still sent.
			broadcastFitToScreenState();
		}
	}
	
	/**
	 * Notifies subscribers of the current fit-to-screen state.
	 */
	public void broadcastFitToScreenState() {
		// The payload is the stored flag. Calling this before setSession throws, because session
		// is null.
		session.getNotificationCenter().notify(this, "SizeToFit", isFitToScreen); //$NON-NLS-1$
	}
	
	/**
	 * Updates the ui elements to represent what the next state is and sets isFitToScreen to be the new value.
	 */
	private void handleFitToScreenState() {		
		// The flag is flipped first, and the visuals are then chosen for the new value. Example:
		// true becomes false, which shows the zoom-out icon with the fit-to-screen tooltip.
		isFitToScreen = !isFitToScreen; // Change to the new state
		if (isFitToScreen) { // True
			fitToScreenItem.setImage(Activator.getDefault().getImage(ORIGINAL_SIZE_ENABLED));
			fitToScreenItem.setDisabledImage(Activator.getDefault().getImage(ORIGINAL_SIZE_DISABLED));
			fitToScreenItem.setToolTipText(Messages.returnToOriginalTooltip);
		}
		else { // False
			fitToScreenItem.setImage(Activator.getDefault().getImage(FIT_TO_SCREEN_ENABLED));
			fitToScreenItem.setDisabledImage(Activator.getDefault().getImage(FIT_TO_SCREEN_DISABLED));
			fitToScreenItem.setToolTipText(Messages.fitToScreenTooltip);
		}
	}
	
	private void handleFitToScreenPressed() {
		// The toggle must happen before notify, so listeners receive the new state rather than the
		// old one.
		handleFitToScreenState();
		
		// Notify other classes so they can update display accordingly. Send the new state.
		session.getNotificationCenter().notify(this, "SizeToFit", isFitToScreen); //$NON-NLS-1$		
	}
	
	private void handleFullScreenPressed() {
		if (logger.isLoggable(Level.FINER)) 
			logger.entering(ScreenSizeArea.class.getName(), "handleFullScreenPressed"); //$NON-NLS-1$
		
		// Both branches require session.getContext() to be an IWorkbenchWindow; any other type
		// fails the cast.
		if(!isFullScreen) {
			isFullScreen = true;
			((IWorkbenchWindow)session.getContext()).getShell().setFullScreen(isFullScreen);
			fullScreenItem.setToolTipText(Messages.returnFromFullScreenTooltip);
			if (SwtUtils.isRunningBidiUI())
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN_RESTORE_BIDI));
			else
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN_RESTORE));
			// The payload is null; the notification key alone tells listeners the direction.
			session.getNotificationCenter().notify(this, NotificationKeys.ENTER_FULL_SCREEN, null);
		} else {
			isFullScreen = false;
			((IWorkbenchWindow)session.getContext()).getShell().setFullScreen(isFullScreen);
			fullScreenItem.setToolTipText(Messages.fullScreenTooltip);
			if (SwtUtils.isRunningBidiUI())
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN_BIDI));
			else
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN));
			session.getNotificationCenter().notify(this, NotificationKeys.LEAVE_FULL_SCREEN, null);
		}
		// Keyboard focus is returned to the toolbar after each toggle.
		sizeToolbar.forceFocus();
		
		if (logger.isLoggable(Level.FINER)) 
			logger.exiting(ScreenSizeArea.class.getName(), "handleFullScreenPressed"); //$NON-NLS-1$
	}
	
	private class NotificationHandler implements NotificationListener {
		public void notification(Notification event) {
			// Notifications that arrive after disposal are dropped, so disposed items are never
			// touched.
			if (isDisposed())
				return;
			// Only the flag and the item's look are reset here; the shell is not touched and no
			// leave notification is sent.
			isFullScreen = false;
			fullScreenItem.setSelection(isFullScreen);
			fullScreenItem.setToolTipText(Messages.fullScreenTooltip);
			if (SwtUtils.isRunningBidiUI())
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN_BIDI));
			else
				fullScreenItem.setImage(Activator.getDefault().getImage(FULL_SCREEN));
		}
	}
}
