/*
 * Builds and refreshes the toolbar strip of a call window. Three toolbar managers (call, video,
 * extras) each get a same-named group marker and are wrapped as items in one coolbar.
 * addCallActions filters each descriptor by button type, duplicate id, participant count and
 * visibility, then places the action in a toolbar chosen by its toolbar path prefix.
 * relayoutNwayToolBar must run first to create the painted container, the coolbar control and a
 * display-wide mouse-move filter. Disposing the parent removes the filter and nulls the managers,
 * after which the update methods do nothing.
 */
package com.ibm.collaboration.realtime.telephony.ui.extension;

import com.ibm.collaboration.realtime.telephony.device.DeviceController;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallMenuBar;
import com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideo;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rcp.jface.action.SActionContributionItem;
import com.ibm.rcp.jface.action.SCoolBarManager;
import com.ibm.rcp.jface.action.SToolBarContributionItem;
import com.ibm.rcp.jface.action.SToolBarManager;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ToolBarActions {
	private SToolBarManager _callToolbarManager = new SToolBarManager(SWT.NONE);
	private SToolBarManager _videoToolbarManager = new SToolBarManager(SWT.NONE);
	private SToolBarManager _extrasToolbarManager = new SToolBarManager(SWT.NONE);
	/**
	 * Coolbar holding the three toolbars, which relayoutNwayToolBar appends under their group
	 * markers.
	 */
	private SCoolBarManager _coolbarManager = new SCoolBarManager(SWT.NONE);
	/**
	 * Null until relayoutNwayToolBar creates the container.
	 */
	private Composite _parentComp = null;
	private final CallWindow _callWindow;
	/**
	 * Display mouse-move filter, kept so the dispose listener can remove it.
	 */
	private Listener _listener;
	/**
	 * Set when a ToolBarVideo action is routed into the video toolbar; null until then.
	 */
	private ToolBarVideo _videoControl = null;
	private static final Logger logger = Logger
	.getLogger(ToolBarActions.class.getName());

	/**
	 * The parent argument is not stored. The markers must exist before any appendToGroup call. The
	 * coolbar markers are added in the order call, video, extras, so after each group gets one
	 * toolbar item the coolbar holds marker, toolbar, marker, toolbar, marker, toolbar.
	 */
	public ToolBarActions(CallWindow cw, Composite parent) {
		_callWindow = cw;
		_callToolbarManager.add( new GroupMarker( "call" ) );
		_videoToolbarManager.add( new GroupMarker( "video" ) );
		_extrasToolbarManager.add( new GroupMarker( "extras" ) );
		
		_coolbarManager.add( new GroupMarker( "call" ) );
		_coolbarManager.add( new GroupMarker( "video" ) );
		_coolbarManager.add( new GroupMarker( "extras" ) );
	}
	
	
	public void addCallActions(CallActionDescriptor descriptor, String callType) {
		try {
			if(descriptor != null && (descriptor.getButtonType() == CallAction.CALL_ACTION ||
					descriptor.getButtonType() == CallAction.VIDEO_ACTION)) {
				CallAction action = descriptor.getAction();
				// An id already present in any of the three toolbars is skipped, as is any action
				// with an activity.
				if (action != null && _callToolbarManager.find(action.getId()) == null && _videoToolbarManager.find(action.getId()) == null
						&& _extrasToolbarManager.find(action.getId())==null
						&& action.getActivity() == null) {

					int showsFor = action.getShowsFor();
//					for multicall with 3 or more participants. single call with less than 3 participants.
					boolean isConfCall = _callWindow.getParticipantCount() > 2;
					if(!(showsFor == CallAction.ENABLES_BOTH
							|| (isConfCall && showsFor == CallAction.ENABLES_MULTI) ||
							(!isConfCall && showsFor == CallAction.ENABLES_SINGLE))){
							return;
					}

					if(action.isVisible()){			
						action.setCallWindow( _callWindow );
						action.setControl( _callWindow );
						action.getImageDescriptor();
						action.doEnablement();
						// Text mode is forced only when the action has text.
						SActionContributionItem item = new CallActionContributionItem(action);
						if(action.getText() != null){
							item.setMode(SActionContributionItem.MODE_FORCE_TEXT);
						}
						// A path starting with "call" or "toolsStart" goes to the call toolbar,
						// "video" to the video toolbar and "extras" to the extras toolbar. For
						// example, "videoStart" lands in video. A null path or any other prefix
						// adds the action nowhere.
						String path = action.getToolbarPath();

						//Add "call" actions to the call tool bar manager
						if (path != null && (path.startsWith("call") || path.startsWith( "toolsStart" ))) {
							action.setSToolBarManager(_callToolbarManager);
							// append the action to the group "call".
							_callToolbarManager.appendToGroup("call", item);
						}else if (path != null && path.startsWith( "video" )){
							action.setSToolBarManager(_videoToolbarManager);
							// append the action to the group "video".
							_videoToolbarManager.appendToGroup("video", item);
							//keep videoControl instance
							if(item.getAction() instanceof ToolBarVideo){
								_videoControl = (ToolBarVideo)item.getAction();
							}
						}else if(path != null && path.startsWith( "extras" )){
							action.setSToolBarManager(_extrasToolbarManager);
							// append the action to the group "extras".
							_extrasToolbarManager.appendToGroup("extras", item);
						}
					}
				}
			}
		} catch (Throwable t) {
			// Any Throwable from this action is logged and the action is dropped; items already
			// added remain.
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, t.getMessage(), t);
			}
		}
	}

	public Composite getToolbarParent() {
		return _parentComp;
	}

	public SToolBarManager getExtrasToolbarManager() {
		return _extrasToolbarManager;
	}

	/**
	 * Replacing a manager after relayoutNwayToolBar leaves the coolbar wrapping the earlier
	 * manager.
	 */
	public void setExtrasToolbarManager(SToolBarManager toolbarManager) {
		this._extrasToolbarManager = toolbarManager;
	}

	public SToolBarManager getCallToolbarManager() {
		return _callToolbarManager;
	}

	public void setCallToolbarManager(SToolBarManager toolbarManager) {
		this._callToolbarManager = toolbarManager;
	}


	/**
	 * Creates a new 35-pixel-high container every time it is called and lays out the three
	 * toolbars inside it, in the order call, video, extras.
	 */
	public void relayoutNwayToolBar( Composite parent, String callType) {
		_parentComp = new Composite( parent, SWT.NONE );
		_parentComp.setBounds( 0, 0, parent.getBounds().width, 35 );

		// On dispose, the display filter is removed only while the display is still alive. The
		// fields are then nulled so later update calls return early.
		parent.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent event) {
				if (_listener != null && event.display != null && !event.display.isDisposed()) {
					event.display.removeFilter(SWT.MouseMove, _listener);
				}
				disposeOfResources();
			}
		});


		// Paints a vertical gradient over the whole container, then a border-coloured horizontal
		// line.
		_parentComp.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent event) {
				event.gc.setForeground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_BOTTOM"));
				event.gc.setBackground(ColorCache.getCachedColor("ACTION_BAR_GRADIENT_TOP"));
				event.gc.fillGradientRectangle(0, 0,_parentComp.getBounds().width, _parentComp.getBounds().height, true);

				//draw tiny gray line under bar.
				event.gc.setForeground(ColorCache.getCachedColor("BORDER"));
				event.gc.drawLine(0, 36, _parentComp.getBounds().width, 36);
			}

		});

	
		_parentComp.setLayout( new FormLayout() );
		// The same FormData, attached to the top, left and right edges, is also given to the
		// coolbar control below.
		FormData fd = new FormData();
		fd.top = new FormAttachment( 0,0 );
		fd.left = new FormAttachment( 0,0 );
		fd.right = new FormAttachment( 100,0 );
		_parentComp.setLayoutData( fd );
		_parentComp.setBackground( parent.getBackground() );

		createToolBar(_parentComp, _callToolbarManager, "call");
		createToolBar(_parentComp, _videoToolbarManager, "video");
		createToolBar(_parentComp, _extrasToolbarManager, "extras");

		_coolbarManager.getControl2().setLayoutData(fd);

		_parentComp.layout();

		// cancel mouse-move events on the coolbar that fall outside its inner vertical area
		_listener = new Listener(){

			// For example, with coolbar bounds y=0 and height=30, moves at y 2 to 28 pass. Moves
			// at y 0, 1 or 29 and above have their type set to SWT.NONE, which cancels them.
			public void handleEvent(Event event) {
				if(_coolbarManager == null)
					return;

				if(event.widget == _coolbarManager.getControl2()){
					switch (event.type) {
					case SWT.MouseMove:

						Rectangle r = _coolbarManager.getControl2().getBounds();
						if(!(event.y > r.y + 1 && event.y < r.y + r.height -1)){
							event.type = SWT.NONE;
						}
						break;
					}
				}
			}

		};
		// Registered on the display, so it sees every mouse move in the application, not only
		// those over this container.
		_parentComp.getDisplay().addFilter(SWT.MouseMove, _listener );

	}

	//Update the sub control with the enabled state of the "group"
	public void updateAllCallActions(String property) {
		// Requires relayoutNwayToolBar to have run. Coolbar indexes 1, 3 and 5 are the call, video
		// and extras toolbar items; with only the three markers present, the cast at index 1
		// fails.
		if(_coolbarManager == null)
			return;

		// go through all the toolbar items, and call update on each
		SToolBarManager manager = ((SToolBarContributionItem) _coolbarManager
				.getItems()[1]).getToolBarManager(); //first one
		if(manager == null) return;
		IContributionItem[] items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if(item != null){
				// Each toolbar item is refreshed or removed, then the menu entry with the same id
				// is refreshed.
				this.updateOrRemoveItem(manager, item, property);				
				updateMenuItem(item.getId(), property);
			}
		}
		
		manager = ((SToolBarContributionItem) _coolbarManager
				.getItems()[3]).getToolBarManager(); //second one
		items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if(item != null){
				this.updateOrRemoveItem(manager, item, property);				
				updateMenuItem(item.getId(), property);
			}
		}
		
		manager = ((SToolBarContributionItem) _coolbarManager
				.getItems()[5]).getToolBarManager(); //third one
		items = manager.getItems();
		for (int i = 0; i < items.length; i++) {
			IContributionItem item = items[i];
			if(item != null){
				this.updateOrRemoveItem(manager, item, property);				
				updateMenuItem(item.getId(), property);
			}
		}
	}
	
	/**
	 * Looks up the id in the window's menu; the whole menu is updated only when a match is found.
	 */
	private void updateMenuItem(String id, String property){
		IContributionItem item = CallMenuBar.findItem(_callWindow
				.getMenuManager(), id);
		if(item != null){
			item.update(property);
			MenuManager mm = _callWindow.getMenuManager();
			mm.update();
		}
	}


	//Update the sub control with the enabled state of the specific action
	public void updateCallAction(String id, String property) {

		// Searches the call, video and extras toolbars in that order and handles the first match
		// only; an unknown id does nothing.
		if(_callToolbarManager == null)
			return;

		IContributionItem item = _callToolbarManager.find(id);
		if(item != null){
			this.updateOrRemoveItem(_callToolbarManager, item, property);
			return;
		}
		
		item = _videoToolbarManager.find(id);
		if(item != null){
			this.updateOrRemoveItem(_videoToolbarManager, item, property);
			return;
		}
		
		item = _extrasToolbarManager.find(id);
		if(item != null){
			this.updateOrRemoveItem(_extrasToolbarManager, item, property);
			return;
		}
	}

	//Get the child of the call toolbar
	public IContributionItem getCallActionItem(String id) {

		// Only the call toolbar is searched; ids in the video or extras toolbars return null.
		if(_callToolbarManager == null)
			return null;

		IContributionItem item = _callToolbarManager.find(id);
		if(item != null){
			return item;
		}
		return null;
	}
	

	/*
	 * Update the item, if the action is no longer visible, then remove from the manager
	 */
	private void updateOrRemoveItem(final SToolBarManager manager, final IContributionItem item, String property){
		// Items that do not hold a CallAction are left alone. A hidden action's item is removed at
		// once, while the forced toolbar relayout is queued on the display loop.
		if(item instanceof SActionContributionItem) {
			IAction action = ((SActionContributionItem) item).getAction();
			if(action instanceof CallAction){
				if(!((CallAction)action).isVisible()){
					manager.remove(item);
					DisplayLoop.getDisplay().asyncExec(new Runnable() {
						public void run() {
							manager.update(true);
						}
					});
				}else{
					item.update(property);
				}
			}
		}
	}

	
	/**
	 * _parentComp and _videoControl are left as they are.
	 */
	private void disposeOfResources() {
		_callToolbarManager = null;
		_videoToolbarManager = null;
		_extrasToolbarManager = null;
		_coolbarManager = null;
		_listener = null;
	}

	
	
	/**
	 * Maps "voice" and "video" to the VoIP controllers and "c2c" to the telephony audio
	 * controller. Any other type, null or a TelephonyServiceException, which is logged, gives
	 * null.
	 */
	private DeviceController getDeviceController(String callType) {
		if (callType == null) {
			return null;
		}

		try {
			if (callType.equals("voice")) {
				return VoipCallHandler.getAudioController();
			} else if (callType.equals("video")) {
				return VoipCallHandler.getVideoController();
			} else if (callType.equals("c2c")) {
				return TelephonyCallHandler.getAudioController();
			}
		} catch (TelephonyServiceException e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		return null;
	}

	/**
	 * Wraps the manager in a coolbar item under the given group and disables the chevron context
	 * menu. The coolbar control is created only when this toolbar has no control yet; otherwise
	 * both coolbar and toolbar are force-updated.
	 */
	private void createToolBar( Composite parent,
			SToolBarManager manager, String groupMarker ) {
		SToolBarContributionItem toolBarContributionItem = new SToolBarContributionItem(manager);
		_coolbarManager.appendToGroup(groupMarker, toolBarContributionItem);
		toolBarContributionItem.setContextMenuOnChevronEnabled(false);
		// only create the control if it does not exist
		if (manager.getControl2() == null) {
			_coolbarManager.createControl2(parent);
			_coolbarManager.update(false);
		} else {
			_coolbarManager.update(true);
			manager.update(true);
		}
	}

	class toolMoveListener implements Listener {
		public toolMoveListener(){
			
		}
		/**
		 * Returns when the container is missing or disposed, or when the point lies inside its
		 * bounds; otherwise it prints those bounds.
		 */
		public void handleEvent(final Event event) {
			Point p = new Point(event.x, event.y);
			System.out.println("in handleEvent "+p);
			if(_parentComp == null || _parentComp.isDisposed() ||
					(_parentComp.getBounds().contains(p))){
				return;
			}
			
			System.out.println("parent bounds: "+_parentComp.getBounds());
		}
	}
	
	public ToolBarVideo getVideoControl(){
		return _videoControl;
	}
}
