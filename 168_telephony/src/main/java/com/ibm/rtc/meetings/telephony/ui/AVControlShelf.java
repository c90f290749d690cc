/*
 * Builds and drives a workbench view holding a meeting's audio/video controls: a toolbar row with
 * a status link, a start/join button and a call-action toolbar, a hidden audio-only strip, and a
 * hidden container for remote and local video canvases. The view has no session until
 * SessionHandler delivers one, and every controller lookup passes getSession(). Call-state changes
 * end in updateToolbar, whose shared UIJob reads the controller and shows, hides or relabels
 * widgets. The view never sets its own height; doResizeWork publishes it as a MinimizeEvent.
 * Undock, redock and full screen combine the model service, session notifications, shell listeners
 * and two undock flags.
 */
package com.ibm.rtc.meetings.telephony.ui;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.actions.CallSystemTray;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.PerformanceStatusDialog;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantVideoCanvas;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.ImageUtils;
import com.ibm.collaboration.realtime.telephony.ui.widgets.CallActionToolBar;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.presentationevents.MinimizeEvent;
import com.ibm.rtc.meetings.telephony.ui.dialogs.RoomAudioVideoEditDlgContribution;
import com.ibm.rtc.meetings.telephony.ui.toolbar.ToolBarJoinCall;
import com.ibm.rtc.meetings.telephony.ui.toolbar.ToolBarJoinCallNew;
import com.ibm.rtc.meetings.telephony.ui.toolbar.VideoToolBarActions;
import com.ibm.rtc.meetings.ui.ExtensionPointProcessor;
import com.ibm.rtc.meetings.ui.NotificationKeys;
import com.ibm.rtc.meetings.ui.custom.ButtonStyle;
import com.ibm.rtc.meetings.ui.custom.CustomButton;
import com.ibm.rtc.meetings.ui.custom.CustomRoundedButton;
import com.ibm.rtc.meetings.ui.custom.MeetingsButtonStyleFactory;
import com.ibm.rtc.meetings.ui.dialogs.EditRoomSettingsDialog;
import com.ibm.rtccore.notificationcenter.Notification;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.e4.ui.model.application.ui.basic.MPart;
import org.eclipse.e4.ui.model.application.ui.basic.MPartSashContainerElement;
import org.eclipse.e4.ui.workbench.modeling.EModelService;
import org.eclipse.jface.layout.GridDataFactory;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.events.ShellListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPartConstants;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.internal.WorkbenchPage;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.UIJob;

/**
 * Restriction warnings are suppressed because redock casts the page to the internal WorkbenchPage
 * class to reset the perspective.
 */
@SuppressWarnings("restriction")
public class AVControlShelf extends ViewPart implements IViewPart, ICallActionControl {
	
	/**
	 * Runs resizeViewSync on the UI thread once the view's shell is alive; scheduleResize reuses
	 * the single instance below with a 200 ms delay, so resize requests go through one job object
	 * instead of a new job each time.
	 */
	private class ResizeViewUIJob extends UIJob {		
		
		public ResizeViewUIJob(String name) {
			super(name);
		}

		/**
		 * This already runs on the UI thread, so the syncExec inside resizeViewSync runs its work
		 * right away; a missing or disposed shell skips the resize but the job still reports OK.
		 */
		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			Shell windowShell = getViewSite().getShell();
			if(windowShell != null && !windowShell.isDisposed()) {
				resizeViewSync();
			}
			return Status.OK_STATUS;
		}			
	};	
	private ResizeViewUIJob _resizeViewUIJob = new ResizeViewUIJob(ResizeViewUIJob.class.getName());
	
	public enum JoinCallEnum { JOIN_CALL_MENU, JOIN_CALL_BUTTON, CALL_INFORMATION, NONE };

	/**
	 * Forces the shell to relayout after a redock or full-screen exit on Mac: two passes, each
	 * waiting 200 ms on the UI thread, widening the shell by 2 px and then packing it. Example: a
	 * 400×300 shell becomes 402×300, then pack() sets it to its computed preferred size, so the
	 * nudge makes sure the size actually changes before layout and pack run.
	 */
	private class ResizeWindowUIJob extends UIJob {		
		
		public ResizeWindowUIJob(String name) {
			super(name);
		}

		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			Shell windowShell = getViewSite().getShell();
			if(windowShell != null && !windowShell.isDisposed()) {
				for(int i=0; i<2; i++) {
					try {
						Thread.currentThread().sleep(200);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					Point oldSize = windowShell.getSize();
					windowShell.setSize(oldSize.x + 2, oldSize.y);
					windowShell.layout(true);
					windowShell.pack();
					windowShell.redraw();
				}
			}
			_resizeWindowUIJob.cancel();
			return Status.OK_STATUS;
		}			
	};	
	private ResizeWindowUIJob _resizeWindowUIJob = new ResizeWindowUIJob(ResizeWindowUIJob.class.getName());

	/**
	 * Holds the same id string as VIEW_ID_CONFERENCE_SHELF; this constant is what the view sends
	 * as its id in MinimizeEvent and in dock/undock notifications, while the other is matched
	 * against part references.
	 */
	static final String VIEW_ID = "com.ibm.rtc.spaces.video.view";
	/**
	 * Height hint given to the video container in startVideoUI, plus twice _videoHBorder; with the
	 * border at 0 the container asks for 185 px.
	 */
	private static final int VIDEO_CONTAINER_DEFAULT_HEIGHT = 185;
	/**
	 * Size of the detached window after undock; undock first sets bounds one pixel larger in each
	 * direction and then this exact size, so the second call is a real size change.
	 */
	private static final int UNDOCKED_VIDEO_SHELL_WIDTH = 399;
	private static final int UNDOCKED_VIDEO_SHELL_HEIGHT = 402;

	public static final int VIDEO_CONTROLS_HEIGHT = 22;
	private int _videoHBorder = 0;
	
	private Logger logger = Logger.getLogger(AVControlShelf.class.getName());
	
	public final static String VIEW_ID_CONFERENCE_SHELF = "com.ibm.rtc.spaces.video.view"; //$NON-NLS-1$
	private Session session = null;
	
	private String _callId = null;
	private boolean _fullScreen = false;
	private Canvas _remoteVideoCanvas = null; 
	private Canvas _localVideoCanvas = null;
	
	/**
	 * Colours created here belong to the view and are disposed in dispose. In high contrast the
	 * background and font colours are replaced by system colours, and _usesSystemColors keeps
	 * those from being disposed; _darkBackground is never replaced and is always disposed.
	 */
	private Color _darkBackground = new Color(Display.getDefault(), new RGB(66, 77, 90));
	private Color _backgroundColor = new Color(Display.getDefault(), new RGB(230, 233, 240));
	private Color _fontColor = new Color(Display.getDefault(), new RGB(57, 87, 122));
	
	CallActionToolBar _callActionToolBar = null;
	Composite _audioCallInfoToolBar = null;
	VideoToolBarActions _videoToolbarActionsFullScreen = null;
	Composite _superParent = null;
	Composite _mainComposite = null;
	Composite _videoContainer = null;
	Composite _videoControlsFullScreenContainer = null;
	Composite _callControlsContainer = null;
	Link _linkButton = null;
	CustomButton _joinCallButton;
	CallAction			 _joinCallAction;
	ControlListener _videoControlListener = null;	
	ShellListener _undockedVideoShellListener = null;
	ControlListener _superParentControlListener = null;	
	Listener _fullScreenEscListener = null;
	ControlListener _undockedControlListener = null;
	/**
	 * Set by startVideoUI from TelephonyUtil.isVideoCameraAvailable each time the video UI starts.
	 */
	private boolean _localVideoCanvasAvailable = false;
	private boolean _undockedAlwaysOnTop = false;
	private WindowUtils _windowUtils = null;
	private UpdateToolbarUIJob _updateToolBarUIJob = null;	
	private UIJob _closeFullScreenUIJob = null;
	/**
	 * True once updateUndockedStatus has seen the view's shell without a title.
	 * _isRedockedWithAction marks that redock or closeFullScreen started the return, so
	 * updateUndockedStatus does not start another one.
	 */
	private boolean _isUndocked = false;
	private boolean _isRedockedWithAction = false;
	private PerformanceStatusDialog _performanceStatusDialog = null;	
	/**
	 * Cache for getAllowedVideoLayouts; it is filled from the call and then edited in place by
	 * rearrangeLayouts.
	 */
	private List<String> _allowedLayoutsID;
	private AVControlShelfShellListener _shelfShellListener = null;
	/**
	 * The shell the shell listener was added to, kept so dispose removes the listener from that
	 * same shell.
	 */
	private Shell _shelfListenerShell = null;
	private PaintListener _linkPaintListener = null;
	private Shell _performanceStatusShell = null;
	private boolean _usesSystemColors = false;
	
	/**
	 * Set when the branding image is painted over the remote canvas while a call connects; the
	 * first paint after the call becomes a connected video call clears it and redraws, so the
	 * image does not stay under the video.
	 */
	private boolean isPaintedImageOnce = false;
	
	/**
	 * Window bounds restored when an undocked view leaves the "1+5" layout; the super-parent
	 * resize listener overwrites it on every resize while another layout is selected, and the
	 * value here is only the starting default.
	 */
	private Rectangle lastUpdatedSizeOfShell = new Rectangle(167, 22, 300, 700);
	/**
	 * Bounds given to the undocked window when "1+5" is selected: 750×500 at 100,100.
	 */
	private Rectangle preferredSizeForProminentSpeakerWide = new Rectangle(100, 100, 750, 500);	
	
	private Composite topBorderComp = null;
	private Composite bottomBorderComp = null;
	private ShowHideAVViewListener showHideAVViewListener = new ShowHideAVViewListener();	
	/**
	 * Read once when the view is constructed; startVideo, stopVideo and stopVideoUI throw
	 * UnsupportedOperationException when it is false.
	 */
	private boolean joinAsAudioEnabled = TelephonyUIPlugin.isJoinAsAudioEnabled();
	
	/**
	 * Builds the widget tree and hooks the listeners. Colour caches are populated before any
	 * cached colour lookup, the toolbar is created before the video container so it becomes the
	 * first grid row, and the session handler comes last, after every widget that
	 * handleSessionAvailable touches has been built.
	 */
	@Override
	public void createPartControl(Composite parent) {
		setPartName(Messages.avshelf_conferencing);
		firePropertyChange(IWorkbenchPartConstants.PROP_PART_NAME);
		
		FontColorUtils.populateAllCaches();
		// the text of the room's call bar, in the shelf's font colour (nothing else caches it)
		ColorCache.cacheColor("MEETINGS_TOOLBAR_TEXT_COLOR", _fontColor.getRGB());
		// In high contrast the two custom colours are disposed and replaced by system colours; the
		// toolbar text colour cached above was copied from the custom RGB before this swap, so it
		// keeps that RGB either way.
		if (Display.getDefault().getHighContrast()) {
			_backgroundColor.dispose();
			_fontColor.dispose();
			_usesSystemColors = true;
			_backgroundColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
			_fontColor = Display.getDefault().getSystemColor(SWT.COLOR_WIDGET_FOREGROUND);
		}
		
		// The listener goes on the parent's parent: a resize re-checks the undocked state and
		// remembers the shell bounds, and a move publishes a new height, synchronously on Mac and
		// through asyncExec elsewhere.
		_superParent = parent.getParent();
		if(_superParent != null){
			_superParentControlListener = new ControlListener() {
				
				@Override
				public void controlResized(ControlEvent event) {
					updateUndockedStatus();
					// calculate only if layout is not prominent speaker wide view as on opening this layout, shell bounds are getting saved with different dimensions
					if(getController() != null && !"1+5".equalsIgnoreCase(getSelectedVideoLayout())){
						// The stored bounds are those of the whole shell, not the view, because
						// setVideoLayout restores them onto the shell.
						lastUpdatedSizeOfShell = _superParent.getShell().getBounds();
					}
				}
				
				@Override
				public void controlMoved(ControlEvent arg0) {
					if(OSUtils.isMac()){
						resizeViewSync();
					}
					else {
						resizeView();
					}
				}
			};
			_superParent.addControlListener(_superParentControlListener);
		}				
				
		// Single-column grid with every margin and spacing at zero, so the toolbar and the video
		// container fill the view edge to edge.
		_mainComposite = new Composite(parent, SWT.NONE);
		GridLayout gridLayout = new GridLayout();
		gridLayout.numColumns = 1;
		gridLayout.marginHeight = 0;
		gridLayout.marginWidth = 0;
		gridLayout.verticalSpacing = 0;
		gridLayout.marginTop= 0;
		gridLayout.marginBottom = 0;
		gridLayout.marginLeft = 0;
		gridLayout.marginRight = 0;				
		_mainComposite.setLayout(gridLayout);
		_mainComposite.setBackground(ColorCache.getCachedColor("MAIN_CANVAS_COLOR"));
	
		// Each paint of the main composite schedules a PaintImageJob, which draws the branding
		// image with its own GC after the paint event has ended.
		_mainComposite.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent e) {
				paintImageInPanel();					
			}
		});
		
		// Must run after _mainComposite exists and before the video container is created, so the
		// toolbar is the first grid row and the video area sits below it.
		createToolbarActions();
		
		_videoContainer = new Composite(_mainComposite, SWT.NONE);
		GridLayout videoLayout = new GridLayout(1, false);
		videoLayout.verticalSpacing = 0;
		videoLayout.horizontalSpacing = 0;
		videoLayout.marginWidth = 0;
		videoLayout.marginHeight = 0;
		_videoContainer.setLayout(videoLayout);
		// The container is excluded from layout and hidden until startVideoUI turns both back on;
		// hideVideo turns them off again.
		GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
		gridData.exclude = true;
		_videoContainer.setLayoutData(gridData);
		_videoContainer.setBackground(_darkBackground);	
		_videoContainer.setVisible(false);
		_videoControlListener = new ControlListener() {
			
			@Override
			public void controlResized(ControlEvent event) {
				// On each resize the controller refits the canvases in the container to the video
				// aspect ratio.
				AVController.getController(getSession()).maintainVideoAspectRatio(_videoContainer);
			}
			
			@Override
			public void controlMoved(ControlEvent arg0) {
			}
		};
		_videoContainer.addControlListener(_videoControlListener);
		
		// The part listener shows or hides video as this view is activated, hidden and so on;
		// dispose removes it again.
		getSite().getPage().addPartListener(showHideAVViewListener);
		
		_mainComposite.pack();		
		parent.layout(true, true);		
		
		// Shell and listener are kept in fields so dispose can remove this exact listener from
		// this exact shell.
		_shelfListenerShell = getSite().getShell();
		_shelfShellListener = new AVControlShelfShellListener();
		_shelfListenerShell.addShellListener(_shelfShellListener);
		// The handler is not stored; its sessionAvailable callback hands the session to
		// handleSessionAvailable.
		new SessionHandler(getSite().getWorkbenchWindow().getShell());
	}

	
	/**
	 * Reacts only to events for this view's id: activated or brought to top shows the video
	 * canvas, deactivated or hidden hides it, and the other events only log. Each show or hide is
	 * skipped while there is no controller.
	 */
	class ShowHideAVViewListener implements IPartListener2{

		@Override
		public void partActivated(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId()) && getController() != null){
				logger.fine("AV view activated in meetings");
				if(getController() != null){
					getController().showHideVideoCanvas(true);
				}				
			}
			
		}

		@Override
		public void partBroughtToTop(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view is on top in meetings");
				if(getController() != null){
					getController().showHideVideoCanvas(true);
				}
			}
		}

		@Override
		public void partClosed(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view closed in meetings: do nothing");
			}
		}

		@Override
		public void partDeactivated(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view DEactivated in meetings");
				if(getController() != null){
					getController().showHideVideoCanvas(false);
				}
			}
		}

		@Override
		public void partHidden(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view is hidden in meetings");
				if(getController() != null){
					getController().showHideVideoCanvas(false);
				}
			}			
		}

		@Override
		public void partInputChanged(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view input changed: do nothing");
			}			
		}

		@Override
		public void partOpened(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view is opened in meetings: do nothing");
			}			
		}

		@Override
		public void partVisible(IWorkbenchPartReference partRef) {
			if(VIEW_ID_CONFERENCE_SHELF.equalsIgnoreCase(partRef.getId())){
				logger.fine("AV view is visible in meetings: do nothing");
			}			
		}
		
	}
	
	
	/**
	 * Follows the workbench window: minimising hides the video canvas and restoring shows it
	 * again; the other shell events only log.
	 */
	class AVControlShelfShellListener implements ShellListener{

		@Override
		public void shellActivated(ShellEvent e) {
			logger.fine("Meeting window shell activated");
		}

		@Override
		public void shellClosed(ShellEvent arg0) {
			logger.fine("Meeting window shell closed");			
		}

		@Override
		public void shellDeactivated(ShellEvent e) {
			logger.fine("Meeting window shell deactivated");
		}

		@Override
		public void shellDeiconified(ShellEvent e) {
			logger.fine("Meeting window is restored, show video canvas citrix");
			if(getController() != null){
				getController().showHideVideoCanvas(true);
			}
		}

		@Override
		public void shellIconified(ShellEvent e) {
			logger.fine("Meeting window is minimized, hide video canvas citrix");
			if(getController() != null){
				getController().showHideVideoCanvas(false);
			}			
		}		
	}
	
	/**
	 * Paints the branding image according to call state: a connected video call only clears a
	 * leftover image, a connected audio call draws on the main composite, a connecting call draws
	 * on the remote video canvas, and any other state draws on the main composite.
	 */
	private class PaintImageJob extends UIJob {

		public PaintImageJob(String name) {
			super(name);
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			try{
				Image brandingImg = ImageUtils.getImage("images/oneUI/ST9_av_video_meetings.png");
				int imgHeight = brandingImg.getBounds().height;
				int imgWidth = brandingImg.getBounds().width;
				
				// the image is scaled to the available area, keeping its aspect ratio
				if(getCall() !=null && getCall().isConnected()){
					// For a video call nothing is drawn; the redraws happen only once, right after
					// the image had been painted over the remote canvas while connecting.
					if(getCall().isVideoCall()){
						if(isPaintedImageOnce){
							isPaintedImageOnce = false;
							if(_mainComposite != null && !_mainComposite.isDisposed()){
								_mainComposite.redraw();
							}
							if(_remoteVideoCanvas!= null && !_remoteVideoCanvas.isDisposed()){
								_remoteVideoCanvas.redraw();
							}
						}
					}else{
						GC gc = new GC(_mainComposite);				
						int fullHeigth = _mainComposite.getClientArea().height;
						int finalWidth = _mainComposite.getClientArea().width - 24;							
						// Worked example: a 400×200 image in a 324×300 area gives width 300 and
						// height 150, which fits under 276, so it is drawn at x 12, y (276−150)/2
						// = 63. In a 324×100 area the height is capped to 76 and the width becomes
						// 400×76/200 = 152.
						int finalHeigth = (int)(imgHeight*((double)finalWidth/imgWidth));
						
						if(fullHeigth-24 < finalHeigth){
							finalHeigth = fullHeigth-24;
							finalWidth = (int)(imgWidth*((double)finalHeigth/imgHeight));			
						}
						
						// Zero or negative sizes, e.g. a client area 24 px wide or less, skip
						// drawing, but the GC is still disposed.
						if (finalWidth > 0 && finalHeigth > 0) {
							gc.drawImage(brandingImg, 0, 0, imgWidth, imgHeight, 12, ((fullHeigth-24)-finalHeigth)/2, finalWidth, finalHeigth);
						}
		
						gc.dispose(); 
					}
				}else if(getCall() !=null && getController().isCallConnecting() && _remoteVideoCanvas != null){
					// The flag tells the video-call branch to redraw once the call connects,
					// wiping this image off the remote canvas.
					isPaintedImageOnce = true;
					GC gc = new GC(_remoteVideoCanvas);				
					int fullHeigth = _remoteVideoCanvas.getClientArea().height;
					int finalWidth = _remoteVideoCanvas.getClientArea().width - 24;							
					int finalHeigth = (int)(imgHeight*((double)finalWidth/imgWidth));
					
					if(fullHeigth-24 < finalHeigth){
						finalHeigth = fullHeigth-24;
						finalWidth = (int)(imgWidth*((double)finalHeigth/imgHeight));			
					}
					
					if (finalWidth > 0 && finalHeigth > 0) {
						gc.drawImage(brandingImg, 0, 0, imgWidth, imgHeight, 12, ((fullHeigth-24)-finalHeigth)/2, finalWidth, finalHeigth);
					}
	
					gc.dispose(); 
				}else{
					// No call, or a call neither connected nor connecting, gets the same scaled
					// image on the main composite.
					GC gc = new GC(_mainComposite);				
					int fullHeigth = _mainComposite.getClientArea().height;
					int finalWidth = _mainComposite.getClientArea().width - 24;							
					int finalHeigth = (int)(imgHeight*((double)finalWidth/imgWidth));
					
					if(fullHeigth-24 < finalHeigth){
						finalHeigth = fullHeigth-24;
						finalWidth = (int)(imgWidth*((double)finalHeigth/imgHeight));			
					}
					
					if (finalWidth > 0 && finalHeigth > 0) {
						gc.drawImage(brandingImg, 0, 0, imgWidth, imgHeight, 12, ((fullHeigth-24)-finalHeigth)/2, finalWidth, finalHeigth);
					}
					gc.dispose(); 
				}
			}catch(Exception e){
			}
			return Status.OK_STATUS;
		}		
	}
	
	/**
	 * Called from every paint of the main composite and from each toolbar update; each call
	 * creates a new system job that runs 20 ms later on the UI thread, so drawing happens after
	 * the triggering paint has finished.
	 */
	public void paintImageInPanel(){
		PaintImageJob paintImageJob = new PaintImageJob("Disable start/join call button UI job"); //$NON-NLS-1$
		paintImageJob.setSystem(true);
		paintImageJob.schedule(20L);
	}
	
	/**
	 * Uses the shell title as the docking signal: an empty title marks the view as undocked, and a
	 * non-empty title after that means it is docked again. If the return was not started by redock
	 * or closeFullScreen, the matching cleanup is queued. Example: title "" sets _isUndocked; a
	 * later non-empty title with _isRedockedWithAction false queues redock, or closeFullScreen if
	 * full screen is on.
	 */
	private void updateUndockedStatus() {
		Shell currShell = getViewSite().getShell();
		if (currShell == null || currShell.isDisposed()) {
			return;
		}
		
		if (currShell.getText() != null && currShell.getText().trim().length() != 0) {
			if (_isUndocked) {
				if (!_isRedockedWithAction) {
					// Queued with asyncExec because this runs inside a resize callback, and the
					// cleanup itself resizes and relayouts.
					currShell.getDisplay().asyncExec(new Runnable() {

						@Override
						public void run() {
							 if (isFullScreen()) {
								closeFullScreen();
							 } else {
								redock();
							 }
						}
					});
				}
				_isUndocked = false;
			}
		} else {
			// check the shell text to see if we're undocked. If so, do any relevant stuff (for the first one that we calc if we are undocked)
			if (_isUndocked)
				return;
			
			// Only the first empty-title resize gets here; later ones return above, so
			// _isRedockedWithAction is reset once per undock.
			_isUndocked = true;
			_isRedockedWithAction = false;	
		}
	}	
	
	/**
	 * Both resize entry points need a session and a live main composite; this one queues
	 * doResizeWork with asyncExec, while resizeViewSync below runs it with syncExec and waits for
	 * it.
	 */
	public void resizeView() {
		if(getSession() != null){
			if(_mainComposite != null && !_mainComposite.isDisposed()){
				Display.getDefault().asyncExec(new Runnable() {

					@Override
					public void run() {
						doResizeWork();
					}
				});
			}
		}
	}
	
	private void resizeViewSync() {
		if(getSession() != null){
			if(_mainComposite != null && !_mainComposite.isDisposed()){
				Display.getDefault().syncExec(new Runnable() {

					@Override
					public void run() {
						doResizeWork();
					}
				});
			}
		}
	}

	
	/**
	 * Works out the height the view wants and publishes it on the session's notification centre
	 * rather than sizing itself. It starts at 30; a connecting or connected call with video
	 * allowed takes the composite's preferred height, an idle view with a visible join button asks
	 * for 36, and with a controller present the result is raised to at least 34. Example: a
	 * connected audio-only call stays at 30 and is raised to 34; with no controller 30 is sent.
	 */
	private void doResizeWork() {
				
		if(getSession() != null){
			if(_mainComposite != null && !_mainComposite.isDisposed()){
				int height = 30;
				AVController controller = getController();
				if(controller != null){
					if(controller.isCallConnecting() || controller.isCallConnected()){
						if(controller.isVideoSupportedAndAllowed()){
							height = _mainComposite.computeSize(SWT.DEFAULT, SWT.DEFAULT, true).y;
						}
					}
					else{
						if(_joinCallButton != null && !_joinCallButton.isDisposed() && _joinCallButton.isVisible()){
							height = 36;
						}
					}
					if(height < 34){
						height = 34;
					}
				}
				MinimizeEvent event = new MinimizeEvent(VIEW_ID, false, height);
				Notification notification = new Notification(this, "presentationMinimizeEvent", event); //$NON-NLS-1$
				getSession().getNotificationCenter().notify(notification);	
			}
		}
	}
	
	/**
	 * Releases what the view created: its own colours (system colours excluded), both video
	 * canvases, the main composite, and the listeners on the video container, workbench shell,
	 * super parent and page. Canvases of type CallParticipantVideoCanvas go through forceDispose
	 * instead of dispose. super.dispose runs last, after the site has been used to remove the part
	 * listener.
	 */
	@Override
	public void dispose() {
		_darkBackground.dispose();
		if (!_usesSystemColors) {
			_backgroundColor.dispose();
			_fontColor.dispose();
		}
		_callActionToolBar = null;
		
		if(_remoteVideoCanvas != null && !_remoteVideoCanvas.isDisposed()) {
			if (_remoteVideoCanvas instanceof CallParticipantVideoCanvas) {
				((CallParticipantVideoCanvas) _remoteVideoCanvas).forceDispose();
			} else {
				_remoteVideoCanvas.dispose();
			}
		}
		if(_localVideoCanvas != null && !_localVideoCanvas.isDisposed()) {
			if (_localVideoCanvas instanceof CallParticipantVideoCanvas) {
				((CallParticipantVideoCanvas) _localVideoCanvas).forceDispose();				
			} else {
				_localVideoCanvas.dispose();
			}
		}
		if(_mainComposite != null && !_mainComposite.isDisposed()){
			_mainComposite.dispose();
		}
		if(_fullScreenEscListener != null){
			_fullScreenEscListener = null;
		}
		// The video container is a child of the main composite, so it is usually disposed already;
		// the guard then skips removing the listener, and the fields are cleared either way.
		if (_videoControlListener != null  && _videoContainer != null) {
			if(!_videoContainer.isDisposed()){
				_videoContainer.removeControlListener(_videoControlListener);
			}
			_videoControlListener = null;
			_videoContainer = null;
		}
		// From here on getController resolves with a null session.
		session = null;
		if(_shelfListenerShell != null && !_shelfListenerShell.isDisposed()){
			_shelfListenerShell.removeShellListener(_shelfShellListener);
		}
		if(_superParent != null && !_superParent.isDisposed()){
			  _superParent.removeControlListener(_superParentControlListener);
		}
		if(showHideAVViewListener != null && getSite() != null && getSite().getPage() != null){
			logger.fine("removing listener to show hide av view");
			getSite().getPage().removePartListener(showHideAVViewListener);
		}						
		super.dispose();
	}
	
	/**
	 * Adapter whose only job here is to pass a newly available session on to the view.
	 */
	class SessionHandler extends SessionAdapter {

		public SessionHandler(Shell shell) {
			init(shell);
		}
	
		public void sessionAvailable(Session session) {
			handleSessionAvailable(session);
		}
	}
	
	/**
	 * Stores the session first because getController depends on it, then asks the controller to
	 * work out supported technologies and register this view as its AV control, schedules a
	 * toolbar update that may focus the join button, and publishes a height. The queued check
	 * afterwards handles a view that was laid out at zero width.
	 */
	protected void handleSessionAvailable(Session session) {
		this.session = session;
		getController().setSupportedTechnologies();
		getController().registerAVControl(this);
		updateToolbar(true);
		resizeView();
		
		Display.getDefault().asyncExec(new Runnable(){
			@Override
			public void run() {
				if(_mainComposite.getBounds().width == 0){
					if(logger.isLoggable(Level.FINE)){
						logger.fine("Need to refresh Voice and Video view.");
					}
					
					// nudge the ribbon separator to force a relayout of the view
					Control ctrl = SwtUtils.getRibbonSeparator(getSite().getWorkbenchWindow().getShell());
					if(ctrl != null){
						FormData fd = (FormData)ctrl.getLayoutData();
						// The separator's left offset is set to 301 and then to 300, with the
						// parent laid out after each, so the parent relayouts twice. The cast
						// assumes the separator's layout data is a FormData.
						fd.left = new FormAttachment(0,301);
						ctrl.setLayoutData(fd);
						ctrl.getParent().layout(true);
						fd.left = new FormAttachment(0,300);
						ctrl.setLayoutData(fd);
						ctrl.getParent().layout(true);
						if(logger.isLoggable(Level.FINE)){
							logger.fine("Completed to refresh Voice and Video view.");
						}
					}
					
				}
			}});
	}

	public boolean isUndocked() {
		return _isUndocked;
	}
	
	/**
	 * Gives the canvas a black background and centred GridData, so its parent must use a
	 * GridLayout.
	 */
	private void setVideoCanvas(Composite container, Canvas canvas) {
		canvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		canvas.setLayoutData(new GridData(SWT.CENTER, SWT.CENTER, true, true));
		
		//force a resize of the canvas to the current container size with the correct aspect ratio
		AVController.getController(getSession()).maintainVideoAspectRatio(container);		
	}
	
	/**
	 * Moves the new remote canvas into the video container and, if a local canvas exists, makes it
	 * a child of the remote one; newCanvas must not be null.
	 */
	public void setRemoteVideoCanvas(Canvas newCanvas) {
		_remoteVideoCanvas = newCanvas;
		_remoteVideoCanvas.setParent(_videoContainer);
		if (_localVideoCanvas != null) {
			_localVideoCanvas.setParent(_remoteVideoCanvas);
		}
	}
	
	/**
	 * newCanvas must not be null, because setBackground runs before the null check. The local
	 * canvas is nested in the remote canvas only once a remote canvas is set; setRemoteVideoCanvas
	 * does the nesting from the other side.
	 */
	public void setLocalVideoCanvas(Canvas newCanvas) {
		_localVideoCanvas = newCanvas;
		_localVideoCanvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
		if (_localVideoCanvas != null && _remoteVideoCanvas != null) {
			_localVideoCanvas.setParent(_remoteVideoCanvas);
		}
	}
	
	/**
	 * Builds the toolbar row inside the main composite: a 1 px top border, the four-column
	 * call-controls row (status link, join button, call-action toolbar, full-screen video
	 * controls), the audio-only info strip and a 1 px bottom border. The link is created only
	 * once; the join action, button and toolbar are created on every call.
	 */
	public void createToolbarActions() {
		Composite mainToolbarContainer = new Composite(_mainComposite, SWT.NONE);
		mainToolbarContainer.setLayoutData(GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create());
		mainToolbarContainer.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
		GridLayout mainToolbarLayout = new GridLayout(1, false);
		mainToolbarLayout.marginWidth=0;
		mainToolbarLayout.marginHeight=0;
		mainToolbarContainer.setLayout(mainToolbarLayout);
		
		topBorderComp = new Composite(mainToolbarContainer, SWT.None);
		topBorderComp.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TOP_BORDER_COLOR"));
		// This GridData is shared by the top and bottom border strips, so changing it changes
		// both.
		GridData borderGridData = GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create();
		borderGridData.grabExcessHorizontalSpace = true;
		borderGridData.heightHint = 1;
		topBorderComp.setLayoutData(borderGridData);
		
		_callControlsContainer = new Composite(mainToolbarContainer, SWT.NONE);
		GridData gridData = GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create();
	    _callControlsContainer.setLayoutData(gridData);
	    _callControlsContainer.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
	    GridLayout callControlsLayout = new GridLayout(4, false);
	    callControlsLayout.marginWidth = 0;
	    callControlsLayout.marginHeight = 0;
	    _callControlsContainer.setLayout(callControlsLayout);
	    
	    _audioCallInfoToolBar = new Composite(mainToolbarContainer, SWT.NONE);
	    _audioCallInfoToolBar.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
	    gridData = GridDataFactory.fillDefaults().grab(true, false).indent(0, 0).create();
		gridData.grabExcessHorizontalSpace = true;
		gridData.heightHint = 20;
		gridData.exclude = true;
	    _audioCallInfoToolBar.setLayoutData(gridData);
	    _audioCallInfoToolBar.setVisible(false);
	    // Draws the "audio controls available" label only when the room does not allow video; the
	    // text is truncated to the strip width minus 24 and drawn at x 12, vertically centred.
	    // Example: a 20 px strip with 14 px text puts it at y 3.
	    _audioCallInfoToolBar.addPaintListener(new PaintListener() {			
			@Override
			public void paintControl(PaintEvent e) {
				if (!getSession().isRoomVideoAllowed()) {
					GC gc = e.gc;
					gc.setForeground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR"));
					gc.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
					
					Point p = gc.stringExtent(Messages.avshelf_label_audio_controls_available);
					gc.drawString(TelephonyUtil.truncateString(gc, Messages.avshelf_label_audio_controls_available, _audioCallInfoToolBar.getBounds().width - 24), 12, (_audioCallInfoToolBar.getBounds().height - p.y) / 2, true);
				}			
			}
		});
	    bottomBorderComp = new Composite(mainToolbarContainer, SWT.None);
		bottomBorderComp.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR"));
		bottomBorderComp.setLayoutData(borderGridData);
		
		
		if(_linkButton == null){
			_linkButton = new Link(_callControlsContainer, SWT.NONE);
			_linkButton.setForeground(_fontColor);
			_linkButton.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
			_linkButton.setLayoutData(
					GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).indent(10, 5).create());
			// Clicking the link: a room owner with calling disabled but call-in info available, or
			// any non-owner, sees call-in information; a room owner otherwise gets the room
			// settings dialog opened on the audio/video contribution page. Nothing happens without
			// a controller.
			_linkButton.addSelectionListener(new SelectionListener(){
	
				@Override
				public void widgetDefaultSelected(SelectionEvent arg0) {
				}
	
				@Override
				public void widgetSelected(SelectionEvent arg0) {
					AVController controller = getController();
					if(controller == null) {
						return;
					}
					if(controller.isRoomOwner() ){
						if(!controller.isCallingEnabled() && controller.isCallInfoProvided()){
							//show call in details
							controller.showCallInInformation(null);
						}
						else{
							//show edit meeting setting dialog
							List<com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution> contributions = ExtensionPointProcessor
								.getExtensionPointProcessor()
								.getExtensionsForId(
										"com.ibm.rtc.meetings.ui.editDialogContribution"); //$NON-NLS-1$
													
							EditRoomSettingsDialog editRoomSettingsDialog = new EditRoomSettingsDialog(_linkButton.getShell(), getSession(), contributions);
							editRoomSettingsDialog.setSelection(RoomAudioVideoEditDlgContribution.ID);
							editRoomSettingsDialog.open();
						}
					}
					else{
						//show call in details
						controller.showCallInInformation(null);
					}
				}
			});
		}
		// The "useMegaMenu" preference chooses the join action class. _joinCallButton is still
		// unset the first time this runs, so the parent control is assigned again below once the
		// button exists.
		if (Activator.getDefault().getPreferenceStore().getBoolean("useMegaMenu")) { //$NON-NLS-1$
			this._joinCallAction = new ToolBarJoinCallNew();
			((ToolBarJoinCallNew)_joinCallAction).setParentControl(_joinCallButton);
		} else {
			this._joinCallAction = new ToolBarJoinCall();
			((MenuEnabledCallAction)_joinCallAction).setParentControl(_joinCallButton); 
		}
		
		// The control is set before the button is built, since CustomRoundedButton is created
		// around the action.
		this._joinCallAction.setControl(this);
		_joinCallButton = new CustomRoundedButton(_joinCallAction, _callControlsContainer, 4);
		ButtonStyle bStyle = MeetingsButtonStyleFactory.getButtonStyle(MeetingsButtonStyleFactory.BLUE_ROUNDED_BUTTON);		
		bStyle.setAttribute("ATTRIBUTE_HORIZONTAL_PADDING", 10); //$NON-NLS-1$
		_joinCallButton.setButtonStyle(bStyle);
		// On Windows 8 the label gets five trailing spaces, the same padded label that
		// UpdateToolbarUIJob sets for moderators.
		if(OSUtils.isWin8()){
			_joinCallButton.setText(new StringBuilder(Messages.avshelf_start_call).append("     ").toString()); //$NON-NLS-1$
		}
		else{
			_joinCallButton.setText(Messages.avshelf_start_call);
		}
		// The button starts hidden and excluded; UpdateToolbarUIJob shows it when a call can be
		// started or joined.
		_joinCallButton.setVisible(false);
		 
		gridData = GridDataFactory.fillDefaults().align(SWT.LEFT, SWT.CENTER).grab(false, false).indent(2, 0).create();
		// Width hint is 90 px on Mac and 75 px elsewhere, height 26 px.
		if(OSUtils.isMac()){
			gridData.widthHint = 90;
		}
		else{
			gridData.widthHint = 75;
		}
		gridData.heightHint = 26;

		_joinCallButton.setLayoutData(gridData); 
		 
		( (GridData) _joinCallButton.getLayoutData() ).exclude = true; 
		 
		_joinCallButton.setEnabled(true);
		
		// Re-points the action at the now-created button, using whichever action type was chosen
		// above.
		if(this._joinCallAction instanceof MenuEnabledCallAction) {
			((MenuEnabledCallAction)_joinCallAction).setParentControl(_joinCallButton);
		} else {
			((ToolBarJoinCallNew)_joinCallAction).setParentControl(_joinCallButton);
		}
		
		_callActionToolBar = new CallActionToolBar(_callControlsContainer, this);		
		_callActionToolBar.setLayoutData(
				GridDataFactory.fillDefaults().indent(0, 0).align(SWT.LEFT, SWT.TOP).grab(false, false).create());
		
		// The toolbar gets a reference to the join button, and the button takes the toolbar's
		// background.
		_callActionToolBar.storeStartCallButton(_joinCallButton);
		_joinCallButton.setBackground(_callActionToolBar.getBackground());

		// Row for full-screen video controls, hidden and excluded; closeWindowInSync hides and
		// excludes it again when full screen ends.
		_videoControlsFullScreenContainer = new Composite(_callControlsContainer, SWT.NONE);
		_videoControlsFullScreenContainer.setVisible(false);
		_videoControlsFullScreenContainer.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
		
		_mainComposite.layout(true, true);
	}
	
	public CallAction getJoinCallAction() {
		return this._joinCallAction;
	}
	
	/**
	 * Switches the first cell of the toolbar row between nothing and a status message. Before
	 * startup nothing changes. With calling enabled a visible link is hidden and the toolbar
	 * colours come back. Otherwise the text is, by priority, a call-in information link, a "not
	 * configured" message for the room owner, or a "not available" message, shown on white. A
	 * controller must exist; UpdateToolbarUIJob calls this only after checking that.
	 */
	public void updateLinkButton() {
		if(_linkButton == null || _linkButton.isDisposed()){
			return ;
		}
		
		AVController controller = getController();
		if(controller.isCallPreStartup()){
			return;
		}
		else if(controller.isCallingEnabled()){
			if(!(_linkButton == null || _linkButton.isDisposed()) && _linkButton.isVisible()){
				_linkButton.setVisible(false);
				( (GridData) _linkButton.getLayoutData() ).exclude = true;
				if(_linkButton.getParent() != null && !_linkButton.getParent().isDisposed()){
					if(_linkButton.getParent().getParent() != null && !_linkButton.getParent().getParent().isDisposed() ){
						_linkButton.getParent().setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
						_linkButton.getParent().getParent().setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_COLOR"));
						topBorderComp.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TOP_BORDER_COLOR"));
						bottomBorderComp.setBackground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_BOTTOM_BORDER_COLOR"));
					}
				}
			}
		}
		else{
			String txt;
			if(controller.isCallInfoProvided()){
				// Wrapping the text in <a> makes the SWT Link show it as a clickable link, which
				// the selection listener reacts to.
				txt = new StringBuilder("<a>").append(Messages.menu_show_call_in_info).append("</a>").toString();
			}
			else if(controller.isRoomOwner()){
				txt = Messages.avshelf_voice_and_video_not_configured;
			}
			else{
				txt = Messages.avshelf_voice_and_video_not_available;
			}
			_linkButton.setText(txt);
			final String text = txt;
			// The previous listener is removed first so repeated updates leave one listener,
			// painting the latest text.
			if (_linkPaintListener != null) {
				_linkButton.getParent().removePaintListener(_linkPaintListener);
			}
			// The parent's paint listener re-truncates the text to the current width on each
			// repaint, so the link follows resizes.
			_linkPaintListener = new PaintListener() {
				@Override
				public void paintControl(PaintEvent e) {
					paintTruncatedString(e, text);
				}
			};
			_linkButton.getParent().addPaintListener(_linkPaintListener);
			
			_linkButton.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			_linkButton.getParent().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			_linkButton.getParent().getParent().setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			topBorderComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			bottomBorderComp.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
			_linkButton.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			_linkButton.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
			_linkButton.setVisible(true);
			( (GridData) _linkButton.getLayoutData() ).exclude = false;			
		}		
	}
	
	/**
	 * Fits the link text to its parent: the link's width hint becomes the parent width, the text
	 * is truncated to the parent width minus 20, and any cut link tag is repaired. Example: a 200
	 * px parent truncates the text to 180 px. An exception stops the update at the point where it
	 * happened.
	 */
	private void paintTruncatedString(PaintEvent e, String txt){
		try{
			GC gc = e.gc;
			gc.setForeground(ColorCache.getCachedColor("MEETINGS_TOOLBAR_TEXT_COLOR"));
			gc.setFont(FontCache.getCachedFont("MEETINGS_TOOLBAR_TEXT_FONT"));
			if(txt != null){
				( (GridData) _linkButton.getLayoutData() ).widthHint = _linkButton.getParent().getBounds().width;
				txt = removeLinkString(TelephonyUtil.truncateString(gc, txt, _linkButton.getParent().getBounds().width - 20));
				_linkButton.setText(txt);
			}
			
		}catch(Exception ex){
			
		}
	}
	/**
	 * Repairs a link string that truncation cut inside the <a>…</a> markup. With both tags present
	 * it is unchanged. With only <a>, a partial closing tag is completed or a trailing "..."
	 * variant replaced, e.g. "<a>Show call-in inf</a" gains ">" and "<a>Show call</a..." becomes
	 * "<a>Show call</a>"; any other ending gets "</a>" appended. A leftover "<a" or "<" with no
	 * closing tag is removed.
	 */
	private String removeLinkString(String txt){
		try{
			if(txt.contains("<a>") && txt.contains("</a>")){
				return txt;
			}else if(txt.contains("<a>") && !txt.contains("</a>")){//Case: <a>B</a
				if(txt.endsWith("</a")){
					txt = txt.concat(">");
				}else if(txt.endsWith("</")){
					txt = txt.concat("a>");
				}else if(txt.endsWith("<")){
					txt = txt.concat("/a>");
				}else if(txt.endsWith("<...")){
					txt = txt.replace("<...", "</a>");
				}else if(txt.endsWith("</...")){
					txt = txt.replace("</...", "</a>");
				}else if(txt.endsWith("</a...")){
					txt = txt.replace("</a...", "</a>");
				}else{
					txt = txt.concat("</a>");
				}
			}else if(txt.contains("<a") && !txt.contains("</a>")){
				// Here "<a" is present without a full opening tag, so removing it leaves plain
				// text for the Link.
				txt = txt.replaceAll("<a", "");
			}else if(txt.contains("<") && !txt.contains("</a>")){
				txt = txt.replaceAll("<", "");
			}
		}catch(Exception e){
			
		}
		return txt;
	} 

	public VideoToolBarActions getFullScreenVideoToolbarActions() {
		return this._videoToolbarActionsFullScreen;
	}
	
	/**
	 * Reads the displayOrder attribute as an int; a missing attribute gives Integer.MAX_VALUE, the
	 * largest possible index, and a non-numeric value throws NumberFormatException.
	 */
	protected int getExtensionIndex(IConfigurationElement element) {
		String order = element.getAttribute("displayOrder"); //$NON-NLS-1$
		if (order != null) {
			return Integer.parseInt(order);
		}
		return Integer.MAX_VALUE;
	}

	/**
	 * Passing the focus request to the viewer's control.
	 */
	public void setFocus() {
		// Focus goes to the join button when it is visible, otherwise to the call-action toolbar;
		// the video is then refitted and a toolbar update is scheduled without focus, so this
		// never triggers a second focus move.
		if (_joinCallButton != null && !_joinCallButton.isDisposed() && _joinCallButton.isVisible()) {
			_joinCallButton.setFocus();
		} 
		else {
			if (_callActionToolBar != null && !_callActionToolBar.isDisposed()) {
				_callActionToolBar.setFocus();
			}
		}
		if(getController() != null && _videoContainer != null) {
			getController().maintainVideoAspectRatio(_videoContainer);
		} 
		
		updateToolbar(false);
	}
	
	public Session getSession() {
		return session;
	}

	/**
	 * An accepted incoming call refreshes the toolbar and lets it focus the join button.
	 */
	public void handleIncomingCallAccepted(IncomingCallEvent event) {
		updateToolbar(true);
	}

	/**
	 * Both handlers stop the controller's current call, not the call in the event, and do nothing
	 * if there is no controller or no call.
	 */
	public void handleIncomingCallInvalid(CallEvent event) {
		AVController controller = AVController.getController(getSession());
		if (controller != null && controller.getCall() != null) {
			logger.log(Level.FINE, "incoming call invalid - stop call");
			controller.stopCall(controller.getCall());
		}
	}
	
	public void handleCallTerminated(CallEvent event) {
		AVController controller = AVController.getController(getSession());
		if (controller != null && controller.getCall() != null) {
			logger.log(Level.FINE, "call terminated - stop call");
			controller.stopCall(controller.getCall());
		}
	}
	
	
	/**
	 * This method is called when it's determined that the call status has changed in some way
	 * and the toolbar needs to update itself to reflect the call state.
	 */
	public void updateToolbar(boolean focus){
		// One job is created on first use and reused; each call overwrites its focus flag and
		// reschedules it 20 ms out, so the next run sees the flag from the most recent call.
		if (_updateToolBarUIJob == null) {
			_updateToolBarUIJob = new UpdateToolbarUIJob();
			_updateToolBarUIJob.setSystem(true);			
		}
		_updateToolBarUIJob.setFocus(focus);
		_updateToolBarUIJob.schedule(20L);
	}
	
	/**
	 * Brings the toolbar in line with the controller state on the UI thread. It cancels when the
	 * site, shell or main composite is gone and does nothing without a controller. With calling
	 * enabled it picks the audio strip visibility, the join button and its label, and a status
	 * text; with calling disabled it hides the call-action toolbar. Each run relayouts the main
	 * composite and focuses the join button once if asked.
	 */
	private class UpdateToolbarUIJob extends UIJob {

		private boolean _focus = false;
		
		public UpdateToolbarUIJob() {
			super("updateToolbarUIJob"); //$NON-NLS-1$
		}

		public void setFocus(boolean focus){
			this._focus = focus;
		}
		
		@Override
		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("updateToolbarUIJob about to run..."); //$NON-NLS-1$
			}

			if (getSite() == null || getSite().getShell() == null || getSite().getShell().isDisposed() || 
					_mainComposite == null || _mainComposite.isDisposed()) {
				return Status.CANCEL_STATUS;
			}
			
			AVController controller = getController();
			if(controller == null){
				return Status.OK_STATUS;
			}
			
			updateLinkButton();
			paintImageInPanel();
			
			if (controller.isCallingEnabled()) {
				// The audio strip appears only for a connected, active, non-video call in a room
				// that does not allow video.
				if (controller.isCallConnected() && controller.getCall().isActive() && 
						!controller.getCall().isVideoCall() && getSession() != null && 
						!getSession().isRoomVideoAllowed()) {
					_audioCallInfoToolBar.setVisible(true);
					((GridData) _audioCallInfoToolBar.getLayoutData()).exclude = false;
				} else {
					_audioCallInfoToolBar.setVisible(false);
					((GridData) _audioCallInfoToolBar.getLayoutData()).exclude = true;
				}
				
				boolean textDisplayed = false;
				// The join path runs only when no call is connecting and the join action reports
				// itself visible.
				if (!controller.isCallConnecting() && _joinCallAction.isVisible()) {
					// Left untouched when the button is already showing a label other than the
					// join label and no call exists.
					if (_joinCallButton.isVisible() && !_joinCallButton.getText().equalsIgnoreCase(Messages.avshelf_join_call) && getCall() == null) {
						// workaround for systray join call menu

					} else {
						// Margins are 4 px while the button is shown; hideJoinCallButton puts them
						// back to 0.
						GridLayout callControlsLayout = (GridLayout) _callControlsContainer.getLayout();
						callControlsLayout.marginWidth = 4;
						callControlsLayout.marginHeight = 4;
						((GridData) _joinCallButton.getLayoutData()).exclude = false;
						_joinCallButton.setVisible(true);
						disableButtonForFewMoments();
						if (OSUtils.isWin8()) {
							// Moderators see the start label and others the join label; the checks
							// below may override it. Example: an active call switches the label to
							// join with a "waiting for participant" text, and a non-moderator
							// without an active call loses the button and sees "waiting for
							// manager". A moderator without an active call keeps the "waiting for
							// moderator" text set below.
							_joinCallButton.setText(controller.isModerator() ? 
									new StringBuilder(Messages.avshelf_start_call).append("     ").toString() : Messages.avshelf_join_call); //$NON-NLS-1$
						} else {
							_joinCallButton.setText( controller.isModerator() ? 
									Messages.avshelf_start_call : Messages.avshelf_join_call);
						}

						_joinCallButton.redraw();
						_callActionToolBar.displayText(Messages.avshelf_waiting_moderator,SWT.RIGHT);

						if (getCall() != null && getCall().isActive()) {
							_joinCallButton.setText(Messages.avshelf_join_call);
							_joinCallButton.redraw();
							_callActionToolBar.displayText(
								Messages.avshelf_waiting_participant_to_join, SWT.RIGHT);
						} 
						else if ((getCall() == null || !getCall().isActive()) && !controller.isModerator()) {
							hideJoinCallButton();
							_callActionToolBar.displayText(Messages.avshelf_label_waiting_for_manager_to_start_call, SWT.RIGHT);
							disposeStartCallMenuIfOpened();
						}

						// A status text is now shown, so a new height is published.
						textDisplayed = true;
						resizeView();
					}
				} 
				else {
					// Connecting, or join action not visible: the button is hidden, and a
					// connecting call shows "starting call".
					if (_joinCallButton.isVisible()) {
						// hide join call button area 
						hideJoinCallButton();
					}
					if (controller.isCallConnecting()) {
						_callActionToolBar.displayText(Messages.avshelf_starting_call,SWT.RIGHT);
						textDisplayed = true;
					}
				}
				
				if (_callActionToolBar.getParent() != null && !_callActionToolBar.getParent().isDisposed()) {
					_callActionToolBar.setLayoutData(
							GridDataFactory.fillDefaults().indent(0, 0).align(SWT.LEFT, SWT.TOP).grab(
									false, false).create());
					_callActionToolBar.setVisible(true);
					// Actions are reloaded on every run, so the toolbar reflects the latest call
					// state.
					_callActionToolBar.loadCallActions();
					
					// For a disconnected call the first matching case wins: media server
					// unavailable, then moderator (the text counts as shown only if the join
					// button is visible), then a locked call, then a dial-out call with no
					// incoming call received yet.
					if (controller.isCallDisconnected()) {
						if (!controller.isMediaServerAvailable()) {
							_callActionToolBar.displayText(Messages.avshelf_service_unavailable, SWT.RIGHT);
							textDisplayed = true;
						} 
						else if (controller.isModerator()) {
							textDisplayed = _joinCallButton.isVisible();
						} 
						else if(controller.isCallLocked()){
							if(!(_joinCallButton == null || _joinCallButton.isDisposed()) && 
									_joinCallButton.isVisible()){
								hideJoinCallButton();
							}
							_callActionToolBar.displayText(Messages.avshelf_call_locked, SWT.RIGHT);
							textDisplayed = true;
							disposeStartCallMenuIfOpened();
						} 
						else if (!controller.isIncomingCallReceived() && controller.isDialout()) {
							_callActionToolBar.displayText(Messages.avshelf_label_waiting_for_manager_to_start_call,SWT.RIGHT);
							textDisplayed = true;
							disposeStartCallMenuIfOpened();
						} 
					}

					// No status text this run, so the old text is cleared.
					if (!textDisplayed) {
						_callActionToolBar.clearText(1);
					} 
					else if (_callActionToolBar != null && !_callActionToolBar.isDisposed()) {
						_callActionToolBar.redraw();
					}
				}
			} 
			else {
				// With calling disabled the toolbar is excluded from layout, hidden and cleared.
				_callActionToolBar.setLayoutData(GridDataFactory.fillDefaults().exclude(true).create());
				_callActionToolBar.setVisible(false);
				_callActionToolBar.clearText(1);
			}
			
			// update full screen mode if needed
			if (_videoToolbarActionsFullScreen != null && _videoControlsFullScreenContainer != null && 
					!_videoControlsFullScreenContainer.isDisposed()) {
				_videoToolbarActionsFullScreen.createVideoToolbarArea();
			}
			
			if (_mainComposite != null && !_mainComposite.isDisposed()) {
				_mainComposite.layout(true,true);
			}		
			
			// The focus request is one-shot and is reset after this run.
			if (_focus) {				
				if (_joinCallButton != null && !_joinCallButton.isDisposed() && _joinCallButton.isVisible()) {
					_joinCallButton.setFocus();
				} 
				_focus = false;
			}

			return Status.OK_STATUS;
		}
		
		/**
		 * Closes and disposes an open start-call menu of a ToolBarJoinCall when the button gives
		 * way to a waiting or locked message; other action types are left alone and exceptions are
		 * ignored.
		 */
		private void disposeStartCallMenuIfOpened(){
			try{
				if(_joinCallAction != null && _joinCallAction instanceof ToolBarJoinCall){
					if(((ToolBarJoinCall)_joinCallAction).getMenuDisplayed() != null){
						((ToolBarJoinCall)_joinCallAction).getMenuDisplayed().setVisible(false);
						((ToolBarJoinCall)_joinCallAction).getMenuDisplayed().dispose();
					}
				}
			}catch(Exception e){
			}
		}
		
		/**
		 * Inverse of showing the button: zero margins, excluded from layout and hidden.
		 */
		private void hideJoinCallButton(){
			GridLayout callControlsLayout = (GridLayout) _callControlsContainer.getLayout();
			callControlsLayout.marginWidth = 0;
			callControlsLayout.marginHeight = 0;
			((GridData) _joinCallButton.getLayoutData()).exclude = true;
			_joinCallButton.setVisible(false);
		}
	}

	/**
	 * Sets the join button's enabled state to the given value, only while the button is visible.
	 * When enabling and neither softphone nor computer audio is supported, it first asks the
	 * controller to refresh supported technologies. On an exception the button is enabled.
	 */
	private class DisableButtonUIJob extends UIJob {

		private boolean enable;
		public DisableButtonUIJob(String name, boolean enable) {
			super(name);
			this.enable = enable;
		}

		@Override
		public IStatus runInUIThread(IProgressMonitor pMonitor) {
			try{
				if(!(_joinCallButton == null || _joinCallButton.isDisposed()) && _joinCallButton.isVisible()){
					if(!getController().isSoftphoneSupported() && !getController().isComputerAudioSupported() && enable){
						getController().setSupportedTechnologies();
					}
					_joinCallButton.setEnabled(enable);
				}
			}catch(Exception e){
				if(!(_joinCallButton == null || _joinCallButton.isDisposed()) && _joinCallButton.isVisible()){
					_joinCallButton.setEnabled(true);
				}
			}
			return Status.OK_STATUS;
		}				
	}
	
	/**
	 * Briefly disables the join button with a pair of jobs: disable after 20 ms and enable after a
	 * delay. Once a call has been started before, the delay is 1500 ms for a moderator and 1000 ms
	 * otherwise, so the initial 3000 is always overwritten. If none of softphone, computer audio
	 * or telephony is supported yet, technologies are refreshed and the delay is 4000 ms.
	 * Otherwise nothing is scheduled; on an exception the button is enabled.
	 */
	private void disableButtonForFewMoments(){
		try{
			if(getController().isStartedCallOnce()){
				DisableButtonUIJob disableButtonUIJob = new DisableButtonUIJob("Disable start/join call button UI job",false); //$NON-NLS-1$
				disableButtonUIJob.setSystem(true);
				disableButtonUIJob.schedule(20L);
				
				int time = 3000;
				if(getController().isModerator()){
					time = 1500;
				}
				else{
					time = 1000;
				}
				
				DisableButtonUIJob enableButtonUIJob = new DisableButtonUIJob("Disable start/join call button UI job",true); //$NON-NLS-1$
				enableButtonUIJob.setSystem(true);
				enableButtonUIJob.schedule(time);				
			}
			else if(!getController().isSoftphoneSupported() && !getController().isComputerAudioSupported()
					&& !getController().isTelephonySupported()){
				int time = 4000;
				if(logger.isLoggable(Level.FINE)){
					logger.fine("disabling start/join call button for 4 seconds as supported technologies are not yet updated...");
				}
				DisableButtonUIJob disableButtonUIJob = new DisableButtonUIJob("Disable start/join call button UI job",false); //$NON-NLS-1$
				disableButtonUIJob.setSystem(true);
				disableButtonUIJob.schedule(20L);
				
				getController().setSupportedTechnologies();
				
				DisableButtonUIJob enableButtonUIJob = new DisableButtonUIJob("Disable start/join call button UI job",true); //$NON-NLS-1$
				enableButtonUIJob.setSystem(true);
				enableButtonUIJob.schedule(time);								
			}										
		}catch(Exception e){
			if(!(_joinCallButton == null || _joinCallButton.isDisposed()) && _joinCallButton.isVisible()){
				_joinCallButton.setEnabled(true);
			}
		}
	}
	
	/**
	 * @return whether the local video canvas is available
	 */
	public boolean isLocalVideoCanvasAvailable() {
		return _localVideoCanvasAvailable;
	}

	/**
	 * Returns early if the container is gone or already hidden. Otherwise the container and the
	 * remote canvas are collapsed to zero size, which assumes the remote canvas has GridData as
	 * setVideoCanvas gives it.
	 */
	public void hideVideo() {
		if (_videoContainer == null || _videoContainer.isDisposed()) {
			return;
		}
		if (!_videoContainer.isVisible()) {
			return;
		}
		_videoContainer.setVisible(false);
		((GridData) _videoContainer.getLayoutData()).exclude = true;
		((GridData) _videoContainer.getLayoutData()).heightHint = 0;
		if (_remoteVideoCanvas != null && !_remoteVideoCanvas.isDisposed()) {
			GridData remoteCanvasLayoutData = (GridData) _remoteVideoCanvas.getLayoutData();
			remoteCanvasLayoutData.heightHint = 0;
			remoteCanvasLayoutData.widthHint = 0;
		}
		_mainComposite.layout(true, true);
	}
	
	/**
	 * Undock the shelf to create its own window
	 * 
	 */
	@SuppressWarnings("all")
	public void undock(){
			// Saves the perspective, detaches the part into its own window through the model
			// service, then sizes that window: bounds one pixel larger than the undocked size,
			// then the exact size. The always-on-top preference is passed on through WindowUtils,
			// and one control listener, kept in a field so redock can remove it, redraws the shell
			// on moves and on resizes (on Mac a resize waits 100 ms instead).
			getSite().getPage().findViewReference(VIEW_ID_CONFERENCE_SHELF);
			getSite().getPage().savePerspective();
			
			EModelService modelService = getSite().getService(EModelService.class);
			MPart part = getSite().getService(MPart.class);
			if(part.getCurSharedRef() != null) {
				modelService.detach((MPartSashContainerElement) part.getCurSharedRef(), 100, 100, 300, 300);
			}
			
			getViewSite().getShell().setBounds(100, 100, UNDOCKED_VIDEO_SHELL_WIDTH + 1, UNDOCKED_VIDEO_SHELL_HEIGHT + 1);
			getViewSite().getShell().setSize(UNDOCKED_VIDEO_SHELL_WIDTH, UNDOCKED_VIDEO_SHELL_HEIGHT);
			Shell newShell = getViewSite().getShell();
			if (newShell != null && !newShell.isDisposed()) {
				// Concatenating with "" and parsing back yields the same boolean the preference
				// store returned.
				_undockedAlwaysOnTop  = Boolean.parseBoolean(TelephonyUIPlugin.getDefault().getPreferenceStore().getBoolean("callwindowAlwaysOnTop") + ""); //$NON-NLS-1$ //$NON-NLS-2$
				if (_undockedAlwaysOnTop) {
					_windowUtils = WindowUtils.createInstance(newShell);
					_windowUtils.setOnTop(true);
				}

				if(_undockedControlListener == null){
					_undockedControlListener = new ControlListener() {
						@Override
						public void controlResized(ControlEvent arg0) {
							if(OSUtils.isMac()){
								try {
									Thread.currentThread().sleep(100);								
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
							else {
								Shell shell = (Shell) arg0.getSource();                            
								shell.redraw();
							}
						}
						
						@Override
						public void controlMoved(ControlEvent arg0) {
							Shell shell = (Shell) arg0.getSource();
							shell.redraw();
						}
					};
				}
				newShell.addControlListener(_undockedControlListener);				
			}						
	}

	/**
	 * Dock the shelf
	 * 
	 */
	@SuppressWarnings("all")
	public void redock(){
		 // The flag is set first so the resize events caused by resetting the perspective reach
		 // updateUndockedStatus without it queuing another redock. Listeners and always-on-top are
		 // undone before the reset; afterwards Mac gets a delayed resize, a relayout and the
		 // ResizeWindowUIJob 500 ms later, other platforms an async resize.
		 _isRedockedWithAction = true;
		 
			if (_undockedVideoShellListener != null) {
				this.getViewSite().getShell().removeShellListener(_undockedVideoShellListener);
				_undockedVideoShellListener = null;
			}
			if (_undockedAlwaysOnTop && _windowUtils != null) {
				_windowUtils.setOnTop(false);
				_windowUtils = null;
			}
			if (_undockedControlListener != null) {
				this.getViewSite().getShell().removeControlListener(_undockedControlListener);
				_undockedControlListener = null;
			}
		
		((WorkbenchPage)getSite().getPage()).resetPerspective();
		
		if(OSUtils.isMac()){
			// on Mac one extra resize is done after redock
			doViewResize();
			_mainComposite.layout(true, true);
			_mainComposite.pack();
			_mainComposite.redraw();
		}
		else{
			resizeView();
		}
		
		if(OSUtils.isMac()){
			_resizeWindowUIJob.schedule(500L);
		}
	}
	
	/**
	 * Runs the shared ResizeViewUIJob 200 ms later; doViewResize makes the same call.
	 */
	public void scheduleResize(){
		_resizeViewUIJob.schedule(200L);
	}
	
	public void doViewResize(){
		scheduleResize();
	}
	
	/**
	 * When the full screen button is chosen. 
	 */
	public void goFullScreen(){		
		// Marks full screen as requested. A docked view asks the session to undock it; an undocked
		// view puts its shell straight into full screen. Escape, seen as a traverse event, then
		// closes full screen through the controller, and doit is set false so the key does not
		// move focus. The Escape listener is created once and added on each call.
		getController().setFullScreenRequested(true);
		_fullScreen = true;
		if (!getController().isUndocked()) {
			getSession().getNotificationCenter().notify(this, NotificationKeys.UNDOCK_VIEW_REQUEST, VIEW_ID);			
		} else {
			// should already be undocked
			getViewSite().getShell().setFullScreen(true);
		}		
		updateToolbar(true);
		if(!_mainComposite.isDisposed()) {
			_mainComposite.layout(true, true);
			if(_fullScreenEscListener == null){
				_fullScreenEscListener = new Listener() {
					public void handleEvent(Event event) {
						boolean f_escape = event.character == SWT.ESC
								|| (event.detail == SWT.TRAVERSE_ESCAPE);
						if (f_escape) {							
							if (getController().isFullScreen()) {								
								getController().closeFullScreen();
							}
							event.doit = false;							
						}
					}
				};
			}
			_mainComposite.addListener(SWT.Traverse, _fullScreenEscListener);
		}
	}
	
	/**
	 * The redock flag is set before anything moves so updateUndockedStatus does not queue its own
	 * cleanup. If the view was undocked only for full screen, a dock request is sent; otherwise
	 * closeWindowInSync restores the window in place.
	 */
	public void closeFullScreen() {
		_isRedockedWithAction = true;
		
		_fullScreen = false;
		getController().setFullScreenRequested(false);
		if (getController().isUndockedDueToFullScreen()) {	
			getController().setUndockedDueToFullScreen(false);			
			getSession().getNotificationCenter().notify(this, NotificationKeys.DOCK_VIEW_REQUEST, VIEW_ID);
		} else {
			closeWindowInSync();
		}
	}
	
	public boolean isFullScreen() {
		return _fullScreen;
	}

	public Canvas getRemoteVideoCanvas() {
		return _remoteVideoCanvas;
	}

	public Canvas getLocalVideoCanvas() {
		return _localVideoCanvas;
	}

	public String getCallId() {
		return _callId;
	}

	public void setCallId(String newCallId) {
		_callId = newCallId;
	}
	
	/**
	 * Runs on the UI thread and waits: removes the Escape listener, takes the shell out of full
	 * screen and maximized state, hides the full-screen controls, sends a dock request if the
	 * controller is not undocked, and schedules a toolbar update and a resize. Mac also gets the
	 * ResizeWindowUIJob 500 ms later.
	 */
	private void closeWindowInSync() {
		Display.getDefault().syncExec(new Runnable(){
			@Override
			public void run() {
				
				if(_fullScreenEscListener != null){
					_mainComposite.removeListener(SWT.Traverse, _fullScreenEscListener);
				}
				
				_fullScreen = false;
				if(getViewSite() != null && getViewSite().getShell() != null && !getViewSite().getShell().isDisposed()){					
					getViewSite().getShell().setFullScreen(false);
					getViewSite().getShell().setMaximized(false);
				}
				_callControlsContainer.moveBelow(_videoContainer);
				_videoControlsFullScreenContainer.setVisible(false);
				((GridData) _videoControlsFullScreenContainer.getLayoutData()).exclude = true;															
						
				getController().setFullScreenRequested(false);
				if (!getController().isUndocked()) {					
					getSession().getNotificationCenter().notify(this, NotificationKeys.DOCK_VIEW_REQUEST, VIEW_ID);
				}					
				updateToolbar(true);
					
				doViewResize();
			}
		});
		
		if(OSUtils.isMac()){
			_resizeWindowUIJob.schedule(500L);
		}
	}

	/**
	 * The controller is keyed by the session, which is null until handleSessionAvailable and again
	 * after dispose.
	 */
	public AVController getController() {
		return AVController.getController(getSession());
	}

	/**
	 * Returns null without a controller; the getters for the incoming call event and local
	 * participant below follow the same rule.
	 */
	public Call getCall() {
		AVController controller = getController();
		if (controller != null)
			return controller.getCall();
		
		return null;
	}

	@Override
	public Shell getControlShell() {
		return getViewSite().getShell();
	}

	@Override
	public IncomingCallEvent getIncomingCallEvent() {
		AVController controller = getController();
		if (controller != null)
			return controller.getIncomingCallEvent();
		
		return null;
	}

	@Override
	public ParticipantInternal getLocalParticipant() {
		AVController controller = getController();
		if (controller != null)
			return controller.getLocalCallParticipant();
		
		return null;
	}

	/**
	 * Chat, invite and SIP transfer are not offered by this conference view; those methods throw
	 * UnsupportedOperationException.
	 */
	@Override
	public boolean isChatMsgReceived() {
		throw new UnsupportedOperationException();
	}

	@Override
	public boolean isConference() {
		return true;
	}

	/**
	 * Reports the controller's full-screen request flag, not the shell's state.
	 */
	@Override
	public boolean isMaximized() {
		return getController().isFullScreenRequested();
	}

	@Override
	public void openAdjustSoundDialog() {
		AVController controller = getController();
		if (controller != null)
			controller.launchSoundSettingsDialog();		
	}
	
	@Override
	public void openAVHardwareSettingsDialog() {
		AVController controller = getController();
		if (controller != null)
			controller.launchAVHardwareSettingsDialog();
		
	}

	@Override
	public void openInviteDialog() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void openSipTransferInviteDialog() {
		throw new UnsupportedOperationException();
	}

	@Override
	public void setChatMsgReceived(boolean received) {
		throw new UnsupportedOperationException();		
	}

	/**
	 * Refreshes the toolbar without moving focus, then updates the system tray item if the
	 * controller has one.
	 */
	@Override
	public void updateControlUI() {
		updateToolbar(false);
		CallSystemTray systemTray = null;
		if (getController() != null) { 
			systemTray = getController().getSystemTrayItem();
		}
		if (systemTray != null) {
			systemTray.updateTray();
		}
	}
	
	@Override
	public void doControlResize(){
		//do nothing
	}		

	@Override
	public CallActionToolBar getCallActionToolBar() {
		return _callActionToolBar;
	}

	/**
	 * Returns null when there is no controller, no call, or the call throws
	 * TelephonyServiceException, which is logged.
	 */
	@Override
	public ParticipantInternal[] getParticipants() {
		
		if (getController() == null) {
			return null;
		}
		Call call = getController().getCall();
		if (call != null) {
			try {
				List<ParticipantInternal> participants = call.getParticipants();
				return participants.toArray(new ParticipantInternal[participants.size()]);
			} catch (TelephonyServiceException e) {
				logger.log(Level.SEVERE, e.getMessage(), e);
			}
		}
		return null;
	}

	@Override
	public void hideShowLocalVideo() {
		if (getController() != null) {
			getController().hideShowPIP();
		}		
	}
	
	public boolean isConnected() {
		if (getController() != null) {
			return getController().isCallConnected();
		}
		return false;
	}
	
	/**
	 * Toggles the local participant's video mute. Unmuting restarts local video and muting stops
	 * it, but only while the controller shows local video; either way the local canvas is hidden
	 * and the control UI refreshed. Calls without an id are skipped.
	 */
	@Override
	public void pauseResumeVideo() {
		if (getController() != null) {
			Call call = getController().getCall();
			if (call == null || call.getId() == null) {
				return;
			}
								
			try {
				Participant localParticipant = call.getLocalParticipant();
				
				if (localParticipant != null) {
					int muteState = 0;
					
					if(localParticipant.isVideoMuted()) {
						localParticipant.unmuteVideo();
						muteState = 0;
						if(getController().getIsLocalVideoShown()){
							getCall().startLocalVideo(null);
						}
					} else {
						localParticipant.muteVideo();
						muteState = 1;
						if(getController().getIsLocalVideoShown()){
							getCall().stopLocalVideo();
						}
					}
					
					if(getLocalVideoCanvas() != null){
						getLocalVideoCanvas().setVisible(false);
					}
					updateControlUI();
				}
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage());
				}
			}
		}
	}
	
	/**
	 * Works only when joining as audio is enabled; the controller then starts video.
	 */
	public void startVideo(Call call) {
		if(joinAsAudioEnabled){
			getController().startVideo();
		}
		else{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * Shows the video container at its default height and creates canvases on first use: the
	 * remote canvas in the container and the local canvas inside the remote one, hidden and moved
	 * to the bottom of its stacking order. Camera availability is recorded, the remote canvas is
	 * fitted, and a new height is published.
	 */
	public void startVideoUI(){
		_videoContainer.setVisible(true);
		((GridData) _videoContainer.getLayoutData()).exclude = false;
		((GridData) _videoContainer.getLayoutData()).heightHint = VIDEO_CONTAINER_DEFAULT_HEIGHT + _videoHBorder * 2;
		
		if(_remoteVideoCanvas == null){
			_remoteVideoCanvas = new CallParticipantVideoCanvas(_videoContainer, 33554432, this);
		}
		
		if(_localVideoCanvas==null){
			_localVideoCanvas = new CallParticipantVideoCanvas(_remoteVideoCanvas, 33554432, this);
			_localVideoCanvas.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_BLACK));
			_localVideoCanvas.setVisible(false);
			_localVideoCanvas.moveBelow(null);
		}
		int borderWidth = 0;
		_localVideoCanvasAvailable = TelephonyUtil.isVideoCameraAvailable();
		
		setVideoCanvas(_videoContainer, _remoteVideoCanvas);
		_mainComposite.layout(true, true);
		
		if(_localVideoCanvas != null && !_localVideoCanvas.isDisposed()){
			if(OSUtils.isMac()){
			}
		}
		
		resizeView();
	}

	public void stopVideo(Call call) {
		if(joinAsAudioEnabled){
			getController().stopVideo(call);
		}
		else{
			throw new UnsupportedOperationException();
		}
	}
	
	/**
	 * With join as audio enabled this does nothing; otherwise it throws.
	 */
	public void stopVideoUI(){
		if(joinAsAudioEnabled){
			//stop video should work in other way if join as audio is enabled.
		}
		else{
			throw new UnsupportedOperationException();
		}
	}

	@Override
	public void stopCall(Call call, boolean force) {
		AVController controller = getController();
		if(controller != null){
			controller.stopCall(call, force);
		}
	}

	/**
	 * Chooses by the controller's full-screen request flag; both branches go through the
	 * controller, not this view's own methods.
	 */
	@Override
	public void toggleFullScreenMode() {
		AVController controller = getController();
		if(controller != null){
			if (controller.isFullScreenRequested()){
				controller.closeFullScreen();
			}
			else{
				controller.goFullScreen();
			}
		}
	}

	@Override
	public String getPluginId() {		
		return Activator.getDefault().getId();
	}

	/**
	 * Reuses the dialog while it is alive; otherwise disposes any old host shell and opens a new
	 * dialog, on a fresh shell, for the current call.
	 */
	public void openVideoStatisticsDialog() {
		if(_performanceStatusDialog == null || _performanceStatusDialog.isDisposed()) {
			if (_performanceStatusShell != null && !_performanceStatusShell.isDisposed()) {
				_performanceStatusShell.dispose();
			}
			_performanceStatusShell = new Shell();
			_performanceStatusDialog = new PerformanceStatusDialog(_performanceStatusShell, getCall());
		} 
		_performanceStatusDialog.open();
	}

	public boolean getIsLocalVideoShown() {
		if(getController() != null) {
			return getController().getIsLocalVideoShown();
		}
		return false;
	}
	
	/**
	 * A call must exist. The list from the call is cached; once it is non-empty it is returned as
	 * cached, and rearrangeLayouts runs only while the cache is null or empty.
	 */
	public List<String> getAllowedVideoLayouts() {
		if(_allowedLayoutsID != null && _allowedLayoutsID.size() > 0) {
			return _allowedLayoutsID;
		}

		_allowedLayoutsID = this.getCall().getAllowedVideoLayouts(true);
		
		return rearrangeLayouts();
	}

	/**
	 * Adds "nx2" and "1+5" when undocked and removes them when docked, editing the cached list in
	 * place, so the list returned by the call must be modifiable.
	 */
	private List<String> rearrangeLayouts() {
		if(getController().isUndocked()){
			if(!_allowedLayoutsID.contains("nx2"))
				_allowedLayoutsID.add("nx2");
			if(!_allowedLayoutsID.contains("1+5"))
				_allowedLayoutsID.add("1+5");
		}else{
			if(_allowedLayoutsID.contains("nx2"))
				_allowedLayoutsID.remove("nx2");
			if(_allowedLayoutsID.contains("1+5"))
				_allowedLayoutsID.remove("1+5");
		}
		return _allowedLayoutsID;
	}

	/**
	 * Records the layout in the controller before applying it, so the resize caused by the bounds
	 * change below already sees the new layout: switching to "1+5" leaves lastUpdatedSizeOfShell
	 * alone, and switching away restores it. Bounds change only when undocked and not full screen.
	 * Example: from a 300×700 window, choosing "1+5" gives 750×500, and another layout afterwards
	 * restores 300×700.
	 */
	public void setVideoLayout(String layoutId) {
		getController().setSelectedVideoLayout(layoutId);
		this.getCall().setVideoLayout(layoutId);
		
		if (getController() != null && getController().isUndocked() && _superParent !=null && _superParent.getShell() != null && !_superParent.getShell().getFullScreen()){
			if (layoutId.equalsIgnoreCase("1+5")){
				_superParent.getShell().setBounds(preferredSizeForProminentSpeakerWide);
			}
			else if(lastUpdatedSizeOfShell !=null){
				_superParent.getShell().setBounds(lastUpdatedSizeOfShell);
			}
		}
	}

	/**
	 * These three delegate straight to the controller and need one to exist.
	 */
	@Override
	public boolean isModerator() {
		return getController().isModerator();
	}

	@Override
	public boolean isLectureStyleMeeting() {		
		return getController().isLectureStyleMeeting();
	}

	@Override
	public boolean isPresenter(String participantUrl) {
		return getController().isPresenter(participantUrl);
	}

	public String getSelectedVideoLayout() {
		return getController().getSelectedVideoLayout();
	}
}
