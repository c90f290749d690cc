/*
 * Builds a dropdown of video controls for a call window's toolbar, and starts or stops video on
 * the call that window shows. Each time the menu is requested a new Menu is built from the current
 * call state: pause or resume the user's own video, show or hide the local preview canvas, and
 * start or end video. Starting schedules a UI job that waits until the call is connected, creates
 * and lays out the remote and local canvases (in separate shells on Mac), then hands them to the
 * call. Stopping disposes those canvases and refreshes the video-type toolbar actions. The `menu`
 * field is replaced on each build, and `text` carries the status label that precedes each
 * updateCallAction(id, "text") request.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallParticipant;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.VoipCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ToolBarActions;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Toolbar call action that provides the video chat controls menu
 */
public class ToolBarVideo extends CallAction implements IMenuCreator
{
	/**
	 * Logger named after the package; SEVERE and WARNING messages are guarded by isLoggable before
	 * logging.
	 */
	static final Logger logger = Logger.getLogger(ToolBarVideo.class.getPackage().getName());
	
	/**
	 * Key passed to tools.updateCallAction so the toolbar refreshes this action's entry after a
	 * state change.
	 */
	String id = "com.ibm.collaboration.realtime.telephony.ui.toolbar.ToolBarVideo";
	
	
	/**
	 * Registering itself as menu creator makes the toolbar render this action as a dropdown whose
	 * menu comes from getMenu.
	 */
	public ToolBarVideo()
	{
		setMenuCreator(this);
	}
	
	
	@Override
	public int getAccelerator()
	{
		// MOD3 combined with 'V' binds the action to Alt+V.
		return SWT.MOD3 | 'V';
	}
	

	//	IMenuCreator interface
	// --------------------------------------------------------------------------
	Menu menu = null;
	/**
	 * Status label set by the menu handlers to Messages.on, Messages.on_hold, Messages.hidden or
	 * an empty string, just before each "text" update request.
	 */
	String text = "";
	
	
	@Override
	public void run()  //shows the video controls menu below the toolbar item
	{
		// Builds a new menu through getMenu and, when the tool item bounds are known, anchors it
		// at the item's bottom-left corner; an item at (40,10) that is 24 px high places the menu
		// at (40,34).
		Rectangle rect = getToolItemBounds();
		// The call window's shell is the parent, so the menu belongs to that window.
		Shell shell = getCallWindow().getShell();
		Menu menu = getMenu(shell);
		if (rect != null && menu != null)
		{
			menu.setLocation(rect.x, rect.y + rect.height);
			menu.setVisible(true);
		}
	}
	
	
	public Menu getMenu(Control parent) 
	{
		// The previously built menu is disposed before it is replaced, so at most one menu from
		// this action is kept in the field.
		if (menu != null)
		{
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}
	
	
	/**
	 * Same rebuild as the Control variant, but the menu is created as a cascade under a parent
	 * menu.
	 */
	public Menu getMenu(Menu parent) 
	{
		if (menu != null)
		{
			menu.dispose();
		}
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}
	
	
	private void initMenu()
	{
		// When a submenu (one with a parent menu) is shown, its items are discarded and rebuilt so
		// that labels match the mute, preview and video state at the moment it opens; a top-level
		// menu is not rebuilt here because getMenu has just populated it.
		menu.addMenuListener(new MenuListener()
		{
			public void menuShown(MenuEvent e)
			{
				if (e.getSource() instanceof Menu)
				{
					Menu m = (Menu) e.getSource();
					if (m.getParentMenu() != null)
					{
						// Clears the items of the menu held in the field, not the event source.
						MenuItem[] items = menu.getItems();
						for (int i = 0; items != null && i < items.length; i++)
						{
							items[i].dispose();
						}
						populateMenu(menu);
					}
				}
			}
			
			
			public void menuHidden(MenuEvent e)
			{
			}
		});
	}
	

	//	Populate the context menu
	//--------------------------------------------------
	
	private void populateMenu(Menu menu)
	{
		// Returns without adding items when there is no window, call ID or live call.
		if (getCallWindow() == null) return;
		String callID = getCallWindow().getCallID(); 
		if (callID == null) return;
		final Call call = CallHandler.getCall(callID);
		if (call == null) return;
		
		ICallParticipant[] callParticipants = getCallWindow().getCallParticipants();
		ICallParticipant other = null;
		// Fewer than two participants adds no items; with exactly two, `other` is the remote
		// party, and with more it stays null.
		if (callParticipants.length < 2)
		{
			return;
		}
		else if (callParticipants.length == 2)
		{
			other = getCallWindow().getOtherParticipant();
		}
		// A remote canvas is assigned only if none exists yet: on Mac a new titled shell owned by
		// the call window; in a two-party call the other party's picture canvas; otherwise the
		// first listed participant's picture canvas, or a blank canvas on the window shell.
		if (getCallWindow().getRemoteVideoCanvas() == null)
		{	//	initialize with a participant's picture canvas where possible
			if(TelephonyUtil.isMac()){
				Shell remoteVideoShell =  new Shell(getCallWindow().getShell(), Window.getDefaultOrientation() |SWT.TITLE);
				remoteVideoShell.setImage(Window.getDefaultImage());
				getCallWindow().setRemoteVideoCanvas(new Canvas(remoteVideoShell, SWT.NONE));
			}else if (other != null)
			{
				getCallWindow().setRemoteVideoCanvas(getCallWindow().getParticipantImageCanvas(other.getParticipantId()));
			}
			else if (callParticipants[0] != null) 
			{ //check if there are atleast one participant other than me
				getCallWindow().setRemoteVideoCanvas(getCallWindow().getParticipantImageCanvas(callParticipants[0].getParticipantId()));
			}
			else 
			{	//	temp blank canvas, shouldn't really get here
				getCallWindow().setRemoteVideoCanvas(new Canvas(getCallWindow().getShell(), SWT.NONE));
			}
		}
		final ToolBarActions tools = getCallWindow().getToolbarArea();
		final boolean isVideo = call.isVideoCall();
		Participant p;
		try
		{
			// The user's own Participant drives the pause item; if it is missing or the lookup
			// throws, the error is logged and the menu keeps only the items added before this
			// point.
			p = call.getParticipant(CommunityAdapter.getMyUserID());
			if (p == null) return;
			p.isModerator();
		}
		catch (Exception e)
		{
			if(logger.isLoggable(Level.SEVERE)){
		      logger.log(Level.SEVERE,e.getMessage(),e);
			}
			return;
		}
		// The pause/resume item exists only for video calls, and its label reflects whether the
		// user's video is muted when the menu is built.
		if (isVideo)
		{
			final MenuItem item0 = new MenuItem(menu, SWT.CASCADE);
			if (p.isVideoMuted())
			{
				item0.setText(Messages.resume_my_video);
			}
			else
			{
				item0.setText(Messages.pause_my_video);
			}
			item0.setEnabled(true);
			item0.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					try
					{
						if (p != null)
						{
							// Toggles the user's video and sets the label to Messages.on after
							// resuming or Messages.on_hold after pausing; a
							// TelephonyServiceException is logged and the label is left unchanged.
							if (p.isVideoMuted())
							{
								p.unmuteVideo();
								text=Messages.on;
								tools.updateCallAction(id, "text");
							}
							else
							{
								p.muteVideo();
								text=Messages.on_hold;
								tools.updateCallAction(id, "text");
							}
						}
					}
					catch (TelephonyServiceException e1)
					{
						if(logger.isLoggable(Level.SEVERE)){
						      logger.log(Level.SEVERE,e1.getMessage(),e1);
					    }
					}
				}
				
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
		if (isVideo)
		{
			final MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
			// Shows "show" when the local canvas is absent, disposed or hidden, and "hide"
			// otherwise.
			if (getCallWindow().getLocalVideoCanvas() == null || getCallWindow().getLocalVideoCanvas().isDisposed() || !getCallWindow().getLocalVideoCanvas().isVisible())
			{
				item2.setText(Messages.show_pip);
			}
			else
			{
				item2.setText(Messages.hide_pip);
			}
			item2.setEnabled(true);
			item2.addSelectionListener(new SelectionListener()
			{
				public void widgetSelected(SelectionEvent e)
				{
					// On Mac the local canvas visibility is toggled and the handler returns before
					// reaching the general branch below.
					if(TelephonyUtil.isMac()){
			    	   if(getCallWindow().getLocalVideoCanvas().isVisible()){	
						   getCallWindow().getLocalVideoCanvas().setVisible(false);
						   text=Messages.hidden;
						   tools.updateCallAction(id, "text");
			    		}else{
						
			    			getCallWindow().getLocalVideoCanvas().setVisible(true);
			    			text=Messages.on;
			    			tools.updateCallAction(id, "text");
			    		}  
			    		return;   
			       }
					// With no local canvas the click does nothing and the label stays as it was.
					if (getCallWindow().getLocalVideoCanvas() == null)
					{ //no-op
					}
					else
					{
						if (getCallWindow().getLocalVideoCanvas().isVisible())
						{
							getCallWindow().getLocalVideoCanvas().setVisible(false);
							text=Messages.hidden;
			    			tools.updateCallAction(id, "text");
						}
						else
						{
							getCallWindow().getLocalVideoCanvas().setVisible(true);
							text=Messages.on;
			    			tools.updateCallAction(id, "text");
						}
					}
				}
				
				
				public void widgetDefaultSelected(SelectionEvent e)
				{
				}
			});
		}
		// The third item is always added: it ends video on a video call and starts it on any other
		// call.
		final MenuItem item3 = new MenuItem(menu, SWT.CASCADE);
		if (isVideo)
		{
			item3.setText(Messages.end_video_session);
		}
		else
		{
			item3.setText(Messages.start_my_video);
		}
		item3.setEnabled(true);
		final ICallParticipant participant = other;
		item3.addSelectionListener(new SelectionListener()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// isVideo was captured when the menu was built, so the chosen action follows the
				// state at build time. Ending tears down the UI first (the canvases are disposed
				// asynchronously), then stops video on the call.
				if (isVideo)// End video
				{
					text="";
					stopVideoUI(call,getCallWindow());
					stopVideo(call);
					tools.updateCallAction(id, "text");
				}
				else// Start video
				{
					try
					{
						// Starting only schedules the canvas setup job; the call receives the
						// canvases later through startVideo. The window is resized right away and
						// the label is cleared.
						startVideoUI(call,getCallWindow());
						getCallWindow().resizeWindow();
						TelephonyUtil.isMac();
					}
					catch (TelephonyServiceException e1)
					{
						e1.printStackTrace();
					}
					text="";
					tools.updateCallAction(id, "text");
				}
			}
			
			
			public void widgetDefaultSelected(SelectionEvent e)
			{
			}
		});
		// The menu is positioned and shown here as well, so a menu requested by the toolbar
		// dropdown also pops up under the tool item.
		Rectangle bounds = getToolItemBounds();
		if (bounds != null)
		{
			menu.setLocation(bounds.x, bounds.y + bounds.height);
		}
		menu.setVisible(true);
	}
	
	
	//	Utility methods
	// --------------------------------------------------
	private boolean isCallPaused()
	{
		// Returns false without a window, or when the call does not support the "pauseCall"
		// capability; otherwise it returns the call's paused flag.
		String callID = null;
		if (getCallWindow() != null)
		{
			callID = getCallWindow().getCallID();
			if (callID != null && CallHandler.getCall(callID) != null &&
					!CallHandler.getCall(callID).isCapabilitySupported("pauseCall")) return false;
			return CallHandler.getCall(getCallWindow().getCallID()).isPaused();
		}
		return false;
	}
	
	
	@Override
	public boolean isEnabled()
	{
		// Rules in order: no user ID or window, a non-computer device, or video chat not allowed
		// gives false; no call ID yet gives true; an unknown or paused call gives false; a "c2c"
		// call without SUT gives false. A call that already has video gives true; otherwise the
		// participant limit and client capability checks apply, and the result then depends on
		// whether the call is connected.
		boolean enable = true;
		if (CommunityAdapter.getMyUserID()==null || getCallWindow() == null){ return false;} 
		if (!getCallWindow().getDeviceInUse().isComputer()) return false;
		if(!CommunityAdapter.isAllowVideoChat()) return false;
		
		String callID = getCallWindow().getCallID();
		if (callID == null) return true;
		Call c = CallHandler.getCall(callID);
		if (c != null)
		{
			if(c.isPaused()) return false;
			if (!CommunityAdapter.isSUTEnabled() && CallHandler.getCallType(callID).equals("c2c")) return false;
			if (c.isVideoCall() || CallHandler.getCallType(callID).equals("video"))
			{
				return true;
			}
			else if (!c.isVideoCall() || CallHandler.getCallType(callID).equals("voice"))
			{
				try
				{
					int maxParticipants;
					// The video user limit comes from the telephony call manager when SUT is
					// enabled and from the VoIP manager otherwise; a failure is logged as a
					// warning and the method moves on to the connection check.
					if (CommunityAdapter.isSUTEnabled())
					{
						maxParticipants = TelephonyCallHandler.getCallManager().getMaximumVideoUsers();
					}
					else
					{
						maxParticipants = VoipCallHandler.getCallManager().getMaximumVideoUsers();
					}
					 
					final Person[] people = getCallWindow().getParticipants();
					// With a limit of 4, a call with 5 participants disables the action.
					if (people.length > maxParticipants) return false;
					for (int i = 0; i < people.length; i++)
					{
						getCallWindow().getParticipants();
						// A participant whose "com.ibm.st.cap.prodVersion" capability is missing
						// or blank disables the action.
						String cap = ((PersonInternal)people[i]).getCapablityValue("com.ibm.st.cap.prodVersion");
						//not include legacy clients in participants who does not support connectvideo call
						if (cap == null || cap.trim().length() == 0) return false;
					}
				}
				catch (TelephonyServiceException e)
				{
					if(logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING,e.getMessage(),e);
					}
				}
			}
			// `enable` is never cleared, so the result here is whether the call is connected.
			if(enable && CallHandler.isCallConnected(getCallWindow().getCallID())) return true;
			return false;
		}
		else
		{
			return false;
		}
	}
	
	
	@Override
	public ImageDescriptor getImageDescriptor()
	{
		// Chooses the enabled or disabled icon from the current isEnabled result, scaled when high
		// contrast is active.
		ImageDescriptor desc = null;
		if (isEnabled())
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/video.png"); //$NON-NLS-1$
		else
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/video_disabled.png"); //$NON-NLS-1$
		if (SwtUtils.usingHighContrast())
		{
			return SwtUtils.getScaledImageDescriptor(desc);
		}
		return desc;
	}
	
	
	@Override
	public String getToolTipText()
	{
		// The mnemonic marker is stripped from the label so it does not appear in the tooltip.
		return SwtUtils.removeMnemonic(Messages.video_controls);
	}
	
	
	@Override
	public void dispose()
	{
		// Disposes only the most recently built menu, if it is still alive.
		if (menu != null && !menu.isDisposed())
		{
			menu.dispose();
		}
	}
	
	
	@Override
	public boolean isVisible()
	{
		// The action stays visible; isEnabled and the icon reflect whether it can be used.
		return true;
	}
	
	
	/**
	 * START VIDEO
	 */
	public void startVideo(Call call)
	{
		try
		{
			// Passes the remote and local canvases to the call; on failure the error is logged and
			// the video UI is torn down through stopVideoUI.
			call.startVideo(getCallWindow().getRemoteVideoCanvas(), getCallWindow().getLocalVideoCanvas());
		}
		catch (TelephonyServiceException e)
		{
			if(logger.isLoggable(Level.SEVERE)){
				logger.log(Level.SEVERE,e.getMessage(),e);
			}
			stopVideoUI(call, getCallWindow());
		}
	}
	
	
	/**
	 * START VIDEO UI
	 */
	public void startVideoUI(final Call call, final CallWindow callWindow) throws TelephonyServiceException
	{
		// The window is told video is starting before the job runs; the canvases are built later
		// on the UI thread.
		callWindow.startingVideo();
		UIJob job = new UIJob("passing canvas to start call")
		{
			public IStatus runInUIThread(IProgressMonitor arg0)
			{
				// If the call has ended in the meantime, the job cancels without creating
				// canvases.
				if (CallHandler.getCall(call.getId()) == null) return Status.CANCEL_STATUS;
				Canvas tmp = callWindow.getParticipantImageCanvas(getCallWindow().getOtherParticipant().getParticipantId());
				// Off Mac the job retries every 1000 ms until the other party's picture canvas
				// exists; on every platform it retries until the call is connected. A retry still
				// returns OK_STATUS.
				if ((tmp == null && !TelephonyUtil.isMac()) || !CallHandler.isCallConnected(call.getId()))
				{
					schedule(1000);
				}
				else
				{
					// On Mac each canvas gets its own titled shell owned by the call window;
					// elsewhere the remote canvas is a sibling of the picture canvas and the local
					// canvas shares that parent, which receives a FormLayout.
					if(TelephonyUtil.isMac()){
						tmp = null;
						Shell remoteVideoShell =  new Shell(getCallWindow().getShell(), Window.getDefaultOrientation() |SWT.TITLE);
						Shell localVideoShell =  new Shell(getCallWindow().getShell(), Window.getDefaultOrientation() |SWT.TITLE);
						getCallWindow().setRemoteVideoCanvas(new Canvas(remoteVideoShell, SWT.NONE));
						getCallWindow().setLocalVideoCanvas(new Canvas(localVideoShell, SWT.NONE));
						getCallWindow().getLocalVideoCanvas().getParent().setLayout(new FormLayout());
						remoteVideoShell.setImage(Window.getDefaultImage());
						localVideoShell.setImage(Window.getDefaultImage());
					}else{
						ToolBarVideo.this.getCallWindow().setRemoteVideoCanvas( new Canvas(tmp.getParent(), SWT.NONE));
						ToolBarVideo.this.getCallWindow().setLocalVideoCanvas(new Canvas(ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas().getParent(), SWT.NONE));
						ToolBarVideo.this.getCallWindow().getLocalVideoCanvas().getParent().setLayout(new FormLayout());
					}
					
					ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
					VideoResolution res_data = null;
					try
					{
						// The device resolution sizes the canvases; if it cannot be read, the UI
						// is torn down and the job cancels.
						if (CommunityAdapter.isSUTEnabled())
						{
							res_data = TelephonyCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
						}
						else
						{
							res_data = VoipCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
						}
					}
					catch (TelephonyServiceException e)
					{
						if(logger.isLoggable(Level.SEVERE)){
							logger.log(Level.SEVERE,e.getMessage(),e);
						}
						stopVideoUI(call, callWindow);
						return Status.CANCEL_STATUS;
					}
					//size the remote video from the device resolution, then place the local video relative to it
					
					FormData fd = new FormData();
					// The remote canvas takes the device resolution; off Mac it is attached at 10%
					// from the top and 6% from the left of its parent.
					fd.width = res_data.getWidth();
					fd.height = res_data.getHeight();
					if(!TelephonyUtil.isMac()){
						fd.top = new FormAttachment(10, 0);
						fd.left = new FormAttachment(6, 0);
					}
					ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas().setLayout(new FormLayout());
					ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas().setLayoutData(fd);
					
					fd = new FormData();
					if(!TelephonyUtil.isMac()){
						// Off Mac the local preview is 128x96. For a remote width above 200, such
						// as 320, its top is attached 100 px above the remote canvas's bottom edge
						// at 8% from the left, so it overlaps the remote video; for a width of 176
						// it sits 10 px to the right of the remote canvas.
						fd.width = 128;
						fd.height = 96;
						if (res_data.getWidth() > 200)
						{
							fd.top = new FormAttachment( ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas(), -100);
							fd.left = new FormAttachment(8, 0);
						}
						else
						{
							fd.left = new FormAttachment(ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas(), 10);
							fd.top = new FormAttachment(10, 0);
						}
					}else{
						// On Mac the local canvas is the same size as the remote canvas.
						fd.width = res_data.getWidth();
						fd.height =res_data.getHeight();
					}
					ToolBarVideo.this.getCallWindow().getLocalVideoCanvas().setLayout(new FormLayout());
					ToolBarVideo.this.getCallWindow().getLocalVideoCanvas().setLayoutData(fd);
					// Raising the local canvas keeps the preview drawn over the remote video where
					// the two overlap.
					ToolBarVideo.this.getCallWindow().getLocalVideoCanvas().moveAbove(ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas());
					ToolBarVideo.this.getCallWindow().getLocalVideoCanvas().getParent().layout();
					callWindow.redrawParticipantArea();
					if(TelephonyUtil.isMac()){
						// On Mac the two shells still need titles, placement and opening, which
						// showMacVideo handles.
						showMacVideo(ToolBarVideo.this.getCallWindow().getLocalVideoCanvas(), ToolBarVideo.this.getCallWindow().getRemoteVideoCanvas(), ToolBarVideo.this.getCallWindow());
					}
					// Video starts only after both canvases exist and are laid out.
					startVideo(call);
				}
				return Status.OK_STATUS;
			}
		};
		job.schedule();
	}
	
	
	/**
	 * STOP VIDEO
	 */
	public void stopVideo(Call call)
	{
		// Only a video call is stopped; a failure is logged as a warning.
		if (call.isVideoCall())
		{
			try
			{
				call.stopVideo();
			}
			catch (TelephonyServiceException e)
			{
				if(logger.isLoggable(Level.WARNING)){
					logger.log(Level.WARNING,e.getMessage(),e);
				}
			}
		}
	}
	
	
	/**
	 * STOP VIDEO UI
	 */
	public void stopVideoUI(final Call call, final CallWindow window)
	{
		// The window state is updated immediately, while canvas disposal is queued to the display
		// thread; the resize call that follows is made without waiting for that disposal.
		window.stoppingVideo();
		window.setIsVoiceChatCall(false);
		DisplayLoop.getDisplay().asyncExec(new Runnable()
		{
			public void run()
			{
				if(call != null){
					if(TelephonyUtil.isMac()){
						// On Mac closing and disposing both video shells disposes the canvases
						// they hold.
						Shell localVideoShell = window.getLocalVideoCanvas().getShell();
						Shell remoteVideoShell = window.getRemoteVideoCanvas().getShell();
						localVideoShell.close();
						localVideoShell.dispose();
						remoteVideoShell.close();
						remoteVideoShell.dispose();
					}else{ //other platforms
						// Each live canvas is disposed and its reference cleared, so the next
						// populateMenu or startVideoUI call creates new canvases.
						if ((window.getLocalVideoCanvas() != null) && (!window.getLocalVideoCanvas().isDisposed()))
						{
							window.getLocalVideoCanvas().dispose();
						}
						if (window.getLocalVideoCanvas() != null) window.setLocalVideoCanvas(null);
						
						if ((window.getRemoteVideoCanvas() != null) && (!window.getRemoteVideoCanvas().isDisposed()))
						{
							window.getRemoteVideoCanvas().dispose();
						}
						if (window.getRemoteVideoCanvas() != null) window.setRemoteVideoCanvas(null);
					}

					ToolBarActions t = window.getToolbarArea();
					// Every registered call action whose button type is VIDEO_ACTION is asked to
					// refresh its enabled state.
					ArrayList addons = TelephonyUIPlugin.getDefault().getCallActions();
					for (int i = 0; i < addons.size(); i++)
					{
						CallActionDescriptor addon = (CallActionDescriptor) addons.get(i);
						if (addon.getAction().getButtonType() == CallAction.VIDEO_ACTION)
						{
							t.updateCallAction(addon.getId(), "enabled");
						}
					}
				}
				
			}
		});
		window.resizeWindow();
	}
	/**
	 * Both shells get titles, and both canvases are sized to the device resolution, with black for
	 * remote and dark gray for local. The shells are packed and the remote shell is centred
	 * horizontally on the primary monitor at y=30, with the local shell just to its right. On a
	 * 1920 px wide monitor at x=0, a 660 px remote shell goes to x=630 and the local shell to
	 * x=1290.
	 */
	private static void showMacVideo(Canvas local, Canvas remote, CallWindow callWindow){
		Shell localVideoShell = local.getShell();
		Shell remoteVideoShell = remote.getShell();
		Composite parent = callWindow.getShell();
		localVideoShell.setText(Messages.my_video);
		remoteVideoShell.setText(Messages.video);
		localVideoShell.setImage(Window.getDefaultImage());
		remoteVideoShell.setImage(Window.getDefaultImage());

		localVideoShell.setLayout(new FormLayout());
		VideoResolution res_data = null;
		try
		{
			if (CommunityAdapter.isSUTEnabled())
			{
				res_data = TelephonyCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
			}
			else
			{
				res_data = VoipCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
			}
		}
		catch (TelephonyServiceException e)
		{
			e.printStackTrace();
		}
		//both video windows use the device resolution
		int height = res_data.getHeight();
		int width = res_data.getWidth();

		local.setSize(width, height);
		remote.setSize(width, height);
		remote.setBackground(remote.getParent().getDisplay().getSystemColor(SWT.COLOR_BLACK));
		local.setBackground(local.getParent().getDisplay().getSystemColor(SWT.COLOR_DARK_GRAY));
		
		FormData fd= new FormData();
		fd.height=height;
		fd.width=width;
		fd.top= new FormAttachment(0, 0);
		fd.left = new FormAttachment(0,0);
		remote.setLayoutData(fd);
		
		fd= new FormData();
		fd.height=height;
		fd.width=width;
		fd.top= new FormAttachment(0, 0);
		fd.left = new FormAttachment(remote,0);
		local.setLayoutData(fd);

		local.layout();
		remote.layout();
		
		localVideoShell.layout();
		remoteVideoShell.layout();
		
		localVideoShell.pack();
		remoteVideoShell.pack();
		Monitor primary = Display.getCurrent().getPrimaryMonitor ();
		Rectangle bounds = primary.getBounds();
		Rectangle rect = remoteVideoShell.getBounds();

		int x = bounds.x + (bounds.width - rect.width) / 2;
		int y = 30;
		remoteVideoShell.setLocation(x, y);
		localVideoShell.setLocation(x+remoteVideoShell.getBounds().width, y);
		
		// The ancestor four levels above the window shell is moved to the same centred x and to y
		// equal to the remote shell's height plus 28, which places it below the video shells.
		if(parent !=null && parent.getParent() !=null){
			x = bounds.x + (bounds.width - rect.width) / 2;
			y = rect.height + 28;
			parent.getParent().getParent().getParent().getParent().setLocation(x, y);
		}

		// Both shells open beneath the call window in z-order, and focus is then returned to the
		// window.
		localVideoShell.open();
		localVideoShell.moveBelow(parent);
		
		remoteVideoShell.open();
		remoteVideoShell.moveBelow(parent);
		
		parent.getShell().setFocus();
		// Minimizing or restoring the call window does the same to the local video shell.
		parent.getShell().addShellListener(new ShellListener(){

			public void shellActivated(ShellEvent arg0) {
			}

			public void shellClosed(ShellEvent arg0) {
			}

			public void shellDeactivated(ShellEvent arg0) {
			}

			public void shellDeiconified(ShellEvent arg0) {
				localVideoShell.getShell().setMinimized(false);
			}

			public void shellIconified(ShellEvent arg0) {
				localVideoShell.getShell().setMinimized(true);
			}
			
		});
	}
	
}
