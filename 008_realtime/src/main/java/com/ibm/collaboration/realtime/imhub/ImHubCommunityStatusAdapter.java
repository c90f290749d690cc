package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginContext;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusAction;
import com.ibm.collaboration.realtime.imhub.actions.CommunityStatusActionMgr;
import com.ibm.collaboration.realtime.imhub.actions.StatusCompositeAction;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessorListener;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.StatusComposite;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.util.PerformanceMgr;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rcp.swt.swidgets.SToolBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Listen to events that involve updating the IM HUB status area, including
 * "my" status, "my" status message, and the hub status area that appears
 * normally at the bottom-right of the IM HUB GUI.
 */
public class ImHubCommunityStatusAdapter extends CommunityListenerAdapter
{
	/**
	 * The toolbar manager of the IM Hub's main toolbar control.
	 */
	private SToolBarManager _statusToolbarManager;

	/**
	 * The status composite (contains status text in hub global status area).
	 */
	private StatusComposite _statusComposite;
    
    /**
     * Timer for removing a status item from the status bar.
     */
    private boolean isStatusBarTimerRunning;
    private Timer statusBarTimer;
    
    /**
	 * The actions to handle the action widget in the status composite.
	 */
	private HashMap<String, StatusCompositeAction[]> statusCompositeActions;

	private final StatusCompositeAction[] _actions;

	/**
	 * The arrow label shown in the status composite, created once.
	 */
	private Label _arrow;

    ImHubCommunityStatusAdapter(SToolBarManager statusToolbarManager, StatusComposite statusComposite){
        _statusToolbarManager = statusToolbarManager;
        _statusComposite = statusComposite;
        _actions = getStatusCompositeActions("com.ibm.collaboration.realtime.imhub.status.composite"); //$NON-NLS-1$
    }    

	/**
	 * Handles relevant login related events
	 * 
	 * @param event the CommunityLoginEvent to handle
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event)
	{
    	// Only event types 1, 2 and 4 are handled; every other type is ignored.
    	switch(event.getType()) {
    	case CommunityLoginEvent.TYPE_LOGGED_IN: 
			asyncUpdateMultiCommunityStatus();
			// The status card may not exist yet or may already be disposed, so it is refreshed
			// only while it is live.
			if(ImHub.getDefault().getStatusCard() != null && !ImHub.getDefault().getStatusCard().isDisposed())
				ImHub.getDefault().getStatusCard()
							.updateStatus(event.getCommunityId(), 
										CommunityUtil.getCommunityHost(event.getCommunityId()), 
										CommunityUtil.getCommunity(event.getCommunityId()).getCurrentLoginConfig().getUsername());
    		break;
    	case CommunityLoginEvent.TYPE_LOGGED_OUT:
    		asyncUpdateMultiCommunityStatus();
    		break;
    	case CommunityLoginEvent.TYPE_LOGIN_STARTED:
    		if(ImHub.getDefault().getStatusCard() != null && !ImHub.getDefault().getStatusCard().isDisposed())
				ImHub.getDefault().getStatusCard()
							.updateStatus(event.getCommunityId(), 
										CommunityUtil.getCommunityHost(event.getCommunityId()), 
										CommunityUtil.getCommunity(event.getCommunityId()).getCurrentLoginConfig().getUsername());
    		// Without a login context the reconnect flag stays false and the "connecting" text is
    		// shown.
    		boolean isReconnect = false;		
    		CommunityLoginContext loginContext = event.getCommunityLoginContext();
    		if ((null != loginContext) && (loginContext.isReconnect())) {
    			isReconnect = true;
    		}
    		final String statusMsg = (isReconnect)?Messages.reconnecting:Messages.connecting;
    		// The status text is a widget, so it is changed on the display thread and the event
    		// thread does not wait for it.
    		Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// Passing 9 returns before the tray is touched, so only the hub text shows the
					// connect progress.
					updateMyStatus(9, false);
		    		// A negative refresh time leaves the connecting text in place until another
		    		// status text replaces it.
		    		setStatusText(statusMsg, -1L);
				}
			});
    		break;
		default:
			break;
    	}
	}		
	
    /**
     * Sends an IPC message to SysTray to update "my" status message.
     * 
     * @param aStatus The new status
     * @param aIsMixed true if the logged in communities have different statuses
     */
	private void updateMyStatus(int aStatus, boolean aIsMixed) {
		updateMyStatus(aStatus, null, aIsMixed);
	}

    /**
     * Sends an IPC message to SysTray to update "my" status message.
     * 
     * @param aStatus The new status
     * @param aStatusMsg The new status message; with exactly one community, if null, use the status
     *                   message from first logged in community.
     * @param aIsMixed true if the logged in communities have different statuses
     */
	private void updateMyStatus(int aStatus, String aStatusMsg, boolean aIsMixed) {
		// status 9 is passed while connecting; the tray is not updated then
		if(aStatus == 9)
			return;

		// A caller's message is kept only with exactly one community. With zero or several it is
		// replaced, and a null array goes to the mixed branch.
		String[] allStatus = CommunityUtil.getAllCommunityStatuses(true);
		String newStatusMsg = aStatusMsg;	
		if (null != allStatus && allStatus.length == 1) {
			// only 1 communities
			if (null == newStatusMsg) {
				String newStatus = allStatus[0];
				// Order of fallbacks: the explicit message, then the first logged-in community's
				// message, then the text for the converted status.
				newStatusMsg = StatusUtil.getStatusFromFirstLoggedInCommunity();
				if (null == newStatusMsg) {
					newStatusMsg = StatusUtil.getMyCurrentStatus(PeopleUtil.convertFromRtcStatus(newStatus));
				}
			}
		}
		else if (null != allStatus && allStatus.length == 0) { // 0 communities
			newStatusMsg = StatusUtil.getMyCurrentStatus(0);
		}
		else { // multiple communities
			newStatusMsg = Messages.statusIsMixed;
		}
		MessageEvent statusToolTipChangedEvent = new MessageEvent(new MessageEventCode("/app/systemtray/update")); 
		statusToolTipChangedEvent.setProperty("toolTipText", newStatusMsg); 
		// If the message processor is not running yet, the tray update is deferred rather than
		// dropped.
		if (MessageProcessor.isStarted()) {
			MessageProcessor.getInstance().postMessageEvent(statusToolTipChangedEvent);
		}
		else {
			UpdateMyStatusJob job = new UpdateMyStatusJob(statusToolTipChangedEvent);
			// The processor may have started since the first check; if so the job is scheduled at
			// once instead of waiting for a start event.
			if (MessageProcessor.isStarted()) {
				job.schedule();
			}
			else {
				MessageProcessor.addMessageProcessorListener(job);
			}
		}
	}
	
	/**
	 * Job for delayed posting of tray update message.		
	 */
	private class UpdateMyStatusJob extends Job implements MessageProcessorListener {

		/**
		 * Event built by updateMyStatus, posted unchanged when the job runs.
		 */
		MessageEvent trayUpdateEvent;
		
		UpdateMyStatusJob(MessageEvent evt) {
			super("UpdateMyStatusJob"); //$NON-NLS-1$
			trayUpdateEvent = evt;
		}

		@Override
		protected IStatus run(IProgressMonitor monitor) {
			MessageProcessor.getInstance().postMessageEvent(trayUpdateEvent);
			return Status.OK_STATUS;
		}

		/**
		 * The listener removes itself before scheduling, so a later type 1 event cannot post the
		 * same update a second time.
		 */
		public void handleMessageProcessorEvent(MessageProcessorEvent event) {
			if (1 == event.getType()) {
				MessageProcessor.removeMessageProcessorListener(this);
				schedule();				
			}
		}
	}

	/**
	 * Change the text being displayed in the hub status area.
	 * 
	 * @param newText
	 *            The new text
	 */
	void setStatusText(String newText) {
		// -1 means the text is never cleared automatically.
		setStatusText(newText, -1);
	}
	
	/**
	 * Change the text being displayed in the hub status area.
	 * 
	 * @param newText
	 *            The new text
	 * @param refreshTime
	 *            The time in milliseconds after which text should be cleared. Use a negative value for no timeout.
	 */
	void setStatusText(final String newText, final long refreshTime) {
		// With no live composite the call is silently ignored.
		if ((null != _statusComposite) && !(_statusComposite.isDisposed())) {
        	// Only a positive time starts a timer; zero behaves like a negative value and the text
        	// stays.
        	if (refreshTime > 0) {
	    		if (isStatusBarTimerRunning) {
	    			// A cancelled Timer cannot schedule again, so startStatusBarTimer creates a
	    			// new one. Cancelling gives the new text the full interval instead of the rest
	    			// of the old one.
	    			statusBarTimer.cancel();
	    			isStatusBarTimerRunning = false;
	    		}
	    		startStatusBarTimer(_statusComposite, refreshTime);
        	}
    		_statusComposite.setText(newText);
    		addActionToStatusComposite();
		}
	}

	private void addActionToStatusComposite() {

		// The arrow is shown only if at least one action was contributed through the extension
		// point.
		if(_actions != null && _actions.length != 0 && (_arrow == null || _arrow.isDisposed())){
			final Label arrow = new Label(_statusComposite, 0);
			_arrow = arrow;
			arrow.setImage(ImageCache.getImage(ImHub.getDefault().getId(), "images/ChangeStatusArrow.png"));//$NON-NLS-1$

			arrow.addMouseListener(new MouseListener(){

				public void mouseDoubleClick(MouseEvent e) {
				}

				public void mouseDown(MouseEvent e) {

				}
				public void mouseUp(MouseEvent e) {

					// Only the first contributed action is run from the arrow, whatever the array
					// length.
					StatusCompositeAction.StatusCompositeActionRunnable runnable = _actions[0].getRunnable();
					runnable.setSelection(new StructuredSelection());
					
					//set the drop down location
					Point pnt = new Point(e.x, e.y);
					// The drop-down location is converted to display coordinates through the
					// arrow's parent.
					pnt = (arrow.getParent()).toDisplay(pnt);
					runnable.setLocation(pnt);
					runnable.run();
				}
			});
		}
	}

	/**
	 * Starts the status composite timer.
	 */
	protected synchronized void startStatusBarTimer(StatusComposite comp, long refreshTime) {
		if(!isStatusBarTimerRunning){
			statusBarTimer = new Timer("StatusBarTimer"); 			//$NON-NLS-1$
			StatusBarTimerTask statusBarTimerTask = new StatusBarTimerTask(comp);
			statusBarTimerTask.reset();
			statusBarTimer.schedule(statusBarTimerTask, refreshTime);
			// The flag is set only after the task is scheduled.
			isStatusBarTimerRunning = true;
		}
	}

	private class StatusBarTimerTask extends TimerTask {
		StatusComposite comp;

		/**
		 * Constructs StatusBarTimerTask
		 * 
		 * @param aComp status composite
		 */
		StatusBarTimerTask(StatusComposite aComp) {
			super();
			comp = aComp;
		}

		@Override
		public void run() {
			// The task runs on the timer's own thread, so the widget is cleared on the display
			// thread.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					// The composite may have been disposed between scheduling and running.
					if(comp != null && !comp.isDisposed())
						comp.setText(""); //$NON-NLS-1$
				}
			});
			isStatusBarTimerRunning = false;
		}

		/**
		 * Resets the status composite timer
		 */
		void reset() {
			isStatusBarTimerRunning = false;
		}
	}

	/**
	 * Updates status of all communities in UI thread. A community status may either be 
	 * offline, mixed, or connected.
	 */
	private void asyncUpdateMultiCommunityStatus() {
		// Callers may be on any thread; the update is queued to the display thread and runs later.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateMultiCommunityStatus();
			}
		});
	}
	
	/**
	 * Updates status of all communities in UI thread. A community status may either be 
	 * offline, mixed, or connected.
	 */
	public void updateMultiCommunityStatus()
	{
		// Without an active workbench window nothing is updated, neither the tray nor the hub
		// text.
		Shell activeShell = getShell();
		if (null == activeShell || activeShell.isDisposed()) {
			return;
		}
		// Values 1 and 2 both show "connected"; other values leave tray and text unchanged.
		int status = CommunityUtil.getMultiCommunityStatus();
		switch (status) {
		case 0:
			updateMyStatus(0, false);
			setStatusText(Messages.offline);
			break;
		case 1:
			updateMyStatus(1, false);
			setStatusText(Messages.connected);
			if (PerformanceMgr.trackPerformanceEvents()) PerformanceMgr.trackPerformanceEvent("imhub.statusbar.connected", System.currentTimeMillis());
			break;
		case 2:
			updateMyStatus(1, true);
			setStatusText(Messages.connected);
			if (PerformanceMgr.trackPerformanceEvents()) PerformanceMgr.trackPerformanceEvent("imhub.statusbar.connected", System.currentTimeMillis());
			break;
		default:
			break;
		}
		// Relayout so the composite adapts to the new text length.
		if ((null != activeShell) && !activeShell.isDisposed()) {
			activeShell.layout();
		}
	}

	
	/**
	 * Set "my" status in status composite
	 * @param aEvent the CommunityStatusEvent to handle
	 */
	public void handleCommunityStatusEvent(CommunityStatusEvent aEvent) {
		// Status and message are read from the event before the hand-off, and the runnable uses
		// these copies.
		final int status = PeopleUtil.convertFromRtcStatus(aEvent.getStatus());
		final String statusMsg = aEvent.getStatusMessage();

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				updateMyStatus(status, statusMsg, false);
			}
		});
	}
	
	/**
	 * Handles relevant life cycle events.
	 * 
	 * @param event the event to handle
	 */
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		// syncExec blocks this thread until the status card is refreshed, before the toolbar is
		// rebuilt below.
		DisplayLoop.getDisplay().syncExec(new Runnable(){

			public void run() {
				if(ImHub.getDefault().getStatusCard() != null && !ImHub.getDefault().getStatusCard().isDisposed())
					ImHub.getDefault().getStatusCard().refreshStatusCard();
			}

		});

		//rebuild the community status contributions to the hub toolbar by removing the status for the community which
		//is removed.
		if(CommunityLifecycleEvent.TYPE_DELETE == event.getType()){
			CommunityStatusAction communityStatusAction = CommunityStatusActionMgr.getInstance().getCommunityStatusAction(event.getCommunityId());
			// The toolbar item is found by the action's id.
			IContributionItem contriItem = _statusToolbarManager.find(communityStatusAction.getId());
			_statusToolbarManager.remove(contriItem);
			CommunityStatusActionMgr.getInstance().removeCommunityStatusAction(communityStatusAction);
			ImHub.getDefault().rebuildCommunityStatusContributions();
			asynchUpdateToolBarLayout();
		}else if(1 == event.getType()){
			ImHub.getDefault().rebuildCommunityStatusContributions();
			asynchUpdateToolBarLayout();
		}
	}
	
	
	/**
	 * Asynchronously updates the tool bar layout
	 */
	private void asynchUpdateToolBarLayout() {
		// On the display thread the layout runs at once; from other threads it is queued.
		if(isCurrentThreadDisplayThread()){
			updateToolBarLayout();
		}else{
		DisplayLoop.getDisplay().asyncExec(new Runnable(){
			public void run()
			{
				updateToolBarLayout();
			}
		});
		}
	}
	
	/**
	 * Updates the layout of all controls in the tool bar 
	 */
	private void updateToolBarLayout() {
		if(getShell() != null && !getShell().isDisposed())
			if (_statusToolbarManager != null  && _statusToolbarManager.isToolBarVisible()) {
				if(ImHub.getDefault().getStatusCard() != null && 
							!ImHub.getDefault().getStatusCard().isDisposed())
					ImHub.getDefault().getStatusCard().refreshStatusCard();
				_statusToolbarManager.update(true);
				SToolBar statusToolbar = (SToolBar)_statusToolbarManager.getControl2();
				// Bounds are saved before pack and restored after, so the toolbar's children are
				// recomputed but the toolbar keeps its size and position.
				Rectangle bounds = statusToolbar.getBounds(); 
				statusToolbar.pack(true);
				statusToolbar.setBounds(bounds); 
				statusToolbar.layout(true);
			}
		}
	
	
	/**
	 * Get whether the current thread is the main display thread or not.
	 * 
	 * @return true if the current thread is the main display thread, otherwise
	 *         false.
	 */
	protected boolean isCurrentThreadDisplayThread()
	{
		boolean isUiThread = false;
		// Compares against the thread of the display returned by DisplayLoop.
		if(Thread.currentThread() == DisplayLoop.getDisplay().getThread())
		{
			isUiThread = true;
		}
		return isUiThread;
	}

	
	/**
	 * Get the shell associated with this window or null if no shell is associated with this window.
	 * 
	 * @return the shell associated with this window
	 */
	private Shell getShell(){
		Shell shell = null;
		if(PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null){
			shell = (PlatformUI.getWorkbench().getActiveWorkbenchWindow()).getShell();
		}
		return shell;
	}
	
	/**
	 * Results are cached per pid, but pid is only the cache key: every extension of the extension
	 * point is loaded. Null is returned for a null or empty pid.
	 */
	public StatusCompositeAction[] getStatusCompositeActions(String pid) {
		if(pid == null || pid.length() == 0) return null;
		StatusCompositeAction[] statusActions = null;

		// Get the status action group 
		if(statusCompositeActions == null)
			statusCompositeActions = new HashMap<String, StatusCompositeAction[]>(10);
		else
			statusActions = statusCompositeActions.get( pid );
		if(statusActions != null)
			return statusActions;

		//action extension point
		IExtensionPoint statusExtensionPoint = Platform.getExtensionRegistry().getExtensionPoint("com.ibm.collaboration.realtime.imhub.statusCompositeAction");//$NON-NLS-1$
		// Null results are not cached, so the registry is queried again on the next call.
		if(statusExtensionPoint == null) return null;

		IExtension[] statusCompExtensions = statusExtensionPoint.getExtensions();
		if(statusCompExtensions == null) return null;

		ArrayList<StatusCompositeAction> contributions = new ArrayList<StatusCompositeAction>();

		for(IExtension statusCompExtension : statusCompExtensions){	
			String ns = statusCompExtension.getNamespaceIdentifier();

			IConfigurationElement[] statusCompActionElements = statusCompExtension.getConfigurationElements();
			for(IConfigurationElement actionElement : statusCompActionElements){
				// Contributions without a runnable are dropped; if none remain, an empty array is
				// cached and returned.
				StatusCompositeAction contribution = new StatusCompositeAction(ns, actionElement);
				if(contribution.getRunnable() != null)
					contributions.add(contribution);
			}
		}

		statusActions = contributions.toArray( new StatusCompositeAction[contributions.size()] );
		statusCompositeActions.put(pid, statusActions);

		return statusActions;
	}		
	
}
