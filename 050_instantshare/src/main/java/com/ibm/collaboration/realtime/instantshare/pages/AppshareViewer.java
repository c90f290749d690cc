/*
 * Shows a remote participant's shared screen in its own shell and, when the host grants
 * permission, forwards local mouse and keyboard input so the viewer can drive the host. The
 * constructor initialises a lazily created Viewer with the meeting, registers a
 * ViewerEventHandler, decides whether remote control is enabled (global preference first, then the
 * community setting), builds a hidden shell with a toolbar, status label and blue stripe, and arms
 * a delayed readiness check. Once the viewer reports appshare available, the canvas and remote
 * controller are built on the UI thread, and resize events then open and size the shell.
 * Permission changes enable the control button, and toggling it attaches or detaches the remote
 * input handlers on the canvas. Close and leave conditions go to registered
 * AppshareSessionEventsListeners, and dispose releases the controller listener, viewer, shell,
 * font, colors and image.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.appshare.AppshareFactory;
import com.ibm.collaboration.realtime.appshare.RemoteController;
import com.ibm.collaboration.realtime.appshare.RemoteControllerListener;
import com.ibm.collaboration.realtime.appshare.Viewer;
import com.ibm.collaboration.realtime.appshare.ViewerEventListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsListener;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.instantshare.utility.GradientHelper;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CLabel;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.ImageLoader;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;

public class AppshareViewer {

	/**
	 * Shown in the shell title and compared with each participant's display name in
	 * isHostInMeeting.
	 */
	private String _partnerId;
	private Meeting _meeting;
	/**
	 * Created on first use by getAppshareViewer and cleared in dispose after destroy.
	 */
	private Viewer _appshareViewer = null;

	private Shell _viewerShell;
	private ShellHandler _shellHandler;

	private ToolItem _rcButton = null;
	private ToolItem _snapButton = null; 

	private ToolBar s_tool_bar = null;

	private CLabel _drivingStatusLabel = null;

	/**
	 * _allowedToDrive holds the last permission reported by the remote controller; _isDriving is
	 * true while the remote input handlers are attached to the canvas; _isBeingHosted becomes true
	 * once the first positive size has opened the shell.
	 */
	private boolean _allowedToDrive = false;
	private boolean _isDriving = false;
	private boolean _isBeingHosted = false;

	/**
	 * Set once by appshareReady and read by the delayed check in closeViewer.
	 */
	private boolean _isReady = false;

	/**
	 * When false, controlPermissionChanged returns at once, so the control button keeps the
	 * disabled state it was created with.
	 */
	private boolean _remoteControlEnabled = false;

	/**
	 * When true, outgoing x coordinates are mirrored against _canvasWidth before being sent to the
	 * host.
	 */
	private boolean _isBidi = false;

	private RemoteController _remoteController = null;
	private RemoteControllerListener _remoteControllerListener = null;
	private RemoteMouseMoveHandler _remoteMouseMoveHandler = null;
	private RemoteMouseHandler _remoteMouseHandler = null;
	private RemoteKeyHandler _remoteKeyHandler = null;

	/**
	 * Last width reported by resizeContainer; this is the axis that bidi mirroring reflects
	 * around.
	 */
	private int _canvasWidth = 0;

	private SharingCanvas _canvas = null;

	/**
	 * Created by the first addListener; until then deliverEvent returns without doing anything.
	 */
	private List _listeners = null;

	private Font _arialRegularFont = null;

	private Color _labelGradientTop = null;
	private Color _labelGradientBottom = null;
	private Color _toolBarGradientTop = null;
	private Color _toolBarGradientBottom = null;

	private Color blueBarTop;
	private Color blueBarBottom;
	private Image blueSeparatorImage;

	private Composite blueStripeComposite;

	/**
	 * Codes understood by deliverEvent; any other code reaches no listener method.
	 */
	private static final int VIEWER_CLOSED_EVENT = 5;
	private static final int VIEWER_LEFT_EVENT = 8;

	/**
	 * Create a viewer associated with a given meeting and partnerId
	 * 
	 * @param meeting
	 * @param partnerId
	 */
	public AppshareViewer(Meeting meeting, String partnerId) {

		_partnerId = partnerId;
		_meeting = meeting;

		Object[] params = new Object[] { _meeting };
		// The meeting is the only init parameter; this first call also creates the Viewer
		// instance.
		getAppshareViewer().init(params);

		getAppshareViewer().addEventListener(new ViewerEventHandler());

		// The global switch is read under the preference key "useAlternateServer".
		_remoteControlEnabled = InstantSharePlugin.getDefault().getPreferenceStore().getBoolean("useAlternateServer");

		if(_logger.isLoggable(Level.FINER)){
			_logger.log(Level.FINER, "Trace isRemoteControlEnabled", _remoteControlEnabled);
		}

		// If remote driving is turned off by global preferences, then
		// check community-specific settings to see if it's turned on
		if( !_remoteControlEnabled) {

			if(_logger.isLoggable(Level.FINER)){
				_logger.log(Level.FINER, "Trace Entertng if not _remoteControlEnabled", _remoteControlEnabled);
			}

			CommunityInternal comm = CommunityUtil.getCommunityByRtcSession(meeting.getSession());
			if(_logger.isLoggable(Level.FINER)){
				_logger.log(Level.FINER, "Trace Entertng if not _remoteControlEnabled -> CommunityInternal", comm);
			}

			// With no community found for the session, remote control stays disabled.
			if (comm != null)
				_remoteControlEnabled =
						InstantSharePlugin.getDefault().isRemoteControlEnabled(comm.getId(), false);

			if(_logger.isLoggable(Level.FINER)){
				_logger.log(Level.FINER, "Trace Entertng if CommunityInternal is not null -> InstantSharePlugin.getDefault().isRemoteControlEnabled(comm.getId(), false)", _remoteControlEnabled);
			}

			// The value is read once here and not tracked during the session.
		}

		_isBidi = SwtUtils.isRunningBidiUI();

		// The shell must exist before createSTToolBar, because the toolbar, status label and
		// stripe are created as its children.
		createViewerShell();

		createSTToolBar();

		// Despite its name this only schedules a check 10000 ms from now; the viewer stays open if
		// appshare became ready by then.
		closeViewer(10000);
	}

	/**
	 * After the given delay, check whether we're ready to display. If we
	 * haven't become ready by then, close down.
	 */
	private void closeViewer(int delay) {
		if(_logger.isLoggable(Level.FINER)){
			_logger.log(Level.FINER, "Trace entering method: closeViewer({0})", delay);
		}
		// timerExec runs the check on the display thread after delay milliseconds.
		Display.getDefault().timerExec(delay, new Runnable() {

			public void run() {
				if(_logger.isLoggable(Level.FINER)){
					_logger.log(Level.FINER, "closeViewer.run: checking readiness of appshare");
				}
				// Returns quietly only when ready and either the host is still listed or the
				// plugin reports no session started; not ready always fails, and ready with the
				// host gone during a started session also fails.
				if (_isReady && (isHostInMeeting() || !InstantSharePlugin.getDefault().isSessionStarted())){
					return;
				}

				// The dialog is queued, so deliverEvent below notifies listeners before the dialog
				// opens.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						(new CustomMessageDialog(Display.getDefault().getActiveShell(), Messages.prefs_title,
								Messages.hostprogress_joinfailed_error, IDialogConstants.OK_LABEL, false)).open();
					}
				});
				if(_logger.isLoggable(Level.FINER)){
					_logger.log(Level.FINER, "closeViewer.run: appshare not ready. sending viewer closed event");
				}
				deliverEvent(VIEWER_CLOSED_EVENT, 0);
			}
		});
		if(_logger.isLoggable(Level.FINER)){
			_logger.log(Level.FINER, "Trace exiting method: closeViewer");
		}
	}

	/**
	 * Whether or not the host -- the person being viewed by this class -- is
	 * still in the meeting or not.
	 * 
	 * @return true if the host is among the meeting's partners
	 */
	private boolean isHostInMeeting() {
		// Any missing piece counts as the host being absent, which makes the readiness check fail.
		if((_meeting == null) || (_meeting.getPartners() == null) || (_partnerId == null)){
			return false;
		}
		MeetingParticipant[] partners = _meeting.getPartners();
		for (int i = 0; i < partners.length; i++) {
			// Exact, case-sensitive match of the partner id against each display name.
			if (_partnerId.equals(partners[i].getDisplayName()))
				return true;
		}
		return false;
	}

	/**
	 * Create the shared viewer shell.
	 */
	private void createViewerShell() {
		int style;
		// In a bidi UI, RIGHT_TO_LEFT is added to the same base style.
		if(SwtUtils.isRunningBidiUI()){
			style = 2000 | SWT.RIGHT_TO_LEFT; 
		}else{
			style = 2000;
		}
		ImageRegistry imgReg = InstantSharePlugin.getDefault().getImageRegistry();

		_viewerShell = new Shell(style);
		_shellHandler = new ShellHandler();
		_viewerShell.setText(NLS.bind(Messages.viewerwindow_title, _partnerId));
		Image[] images = { imgReg.get("floatingtoolbar"), imgReg.get("floatingtoolbar_32") };
		_viewerShell.setImages(images);
		// Kept hidden until sImageSizeChange receives its first positive size.
		_viewerShell.setVisible(false);

		_viewerShell.addShellListener(_shellHandler);

		GridLayout gridl = new GridLayout();
		gridl.marginWidth = 1;
		gridl.marginHeight = 0;
		gridl.verticalSpacing = 0;
		gridl.horizontalSpacing = 0;
		gridl.makeColumnsEqualWidth = false;
		// Two columns: toolbar and status label share the first row, while the stripe and the
		// canvas each span both columns.
		gridl.numColumns = 2;
		_viewerShell.setLayout(gridl);
	}

	/**
	 * Gets called when the caller is done with the window. 
	 */
	public void dispose() {

		// The listener is removed before the controller reference is dropped, so no permission
		// callbacks reach this object afterwards.
		if (_remoteController != null) {
			if (_remoteControllerListener != null) {
				_remoteController.removeListener(_remoteControllerListener);
				_remoteControllerListener = null;
			}
			_remoteController = null;
		}

		if (_appshareViewer != null) {
			_appshareViewer.destroy();
			_appshareViewer = null;
		}

		if (_viewerShell != null) {
			if (_shellHandler != null)
				_viewerShell.removeShellListener(_shellHandler);
			// The isDisposed guard covers the case where the shell has already been disposed
			// before dispose runs.
			if (!_viewerShell.isDisposed())
				_viewerShell.dispose();
			_viewerShell = null;
		}

		_arialRegularFont.dispose();

		// disposeColor tolerates null, which matters for the toolbar gradient colors that exist
		// only after appshareReady has run.
		disposeColor(_labelGradientTop);
		disposeColor(_labelGradientBottom);
		disposeColor(_toolBarGradientTop);
		disposeColor(_toolBarGradientBottom);
		disposeColor(blueBarTop);
		disposeColor(blueBarBottom);
		if (blueSeparatorImage != null && !blueSeparatorImage.isDisposed())
			blueSeparatorImage.dispose();
	}

	private void disposeColor(Color color) {
		if (color != null && !color.isDisposed())
			color.dispose();
	}

	public void addListener(AppshareSessionEventsListener listener) {
		if (_listeners == null) {
			// Duplicates are not filtered, so a listener added twice is notified twice per event.
			_listeners = new Vector();
		}
		_listeners.add(listener);
	}

	public void removeListener(AppshareSessionEventsListener listener) {
		if ((_listeners != null) && (listener != null)) {
			// Vector.remove drops only the first matching entry; a null listener is ignored.
			_listeners.remove(listener);
		}
	}

	private void createSTToolBar() {

		s_tool_bar = new ToolBar(_viewerShell, SWT.FLAT);
		s_tool_bar.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));

		// This check item starts disabled because _allowedToDrive is still false here; only a
		// permission change enables it.
		_rcButton = new ToolItem(s_tool_bar, SWT.CHECK);
		_rcButton.setEnabled(_allowedToDrive);
		_rcButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				// Each click asks for the opposite of the current driving state.
				toggleRemoteControl(!_isDriving);
			}
		});
		_rcButton.setImage(InstantSharePlugin.getDefault().getImage("stallowcontrol"));
		_rcButton.setDisabledImage(InstantSharePlugin.getDefault().getImage("stremotedisabled"));
		_rcButton.setToolTipText(Messages.viewerwindow_takecontrol_alt);

		_snapButton = new ToolItem(s_tool_bar, SWT.PUSH);
		_snapButton.setEnabled(true);
		_snapButton.addSelectionListener(new SelectionAdapter() {

			public void widgetSelected(SelectionEvent evt) {
				saveCurrentImageToFile();
			}
		});

		_snapButton.setImage(InstantSharePlugin.getDefault().getImage("stsnapshot"));
		_snapButton.setToolTipText(Messages.viewerwindow_takesnapshot_alt);


		// A bold 8-point Arial font for the status label, released in dispose.
		FontData data = new FontData("Arial", 8, SWT.BOLD);

		_arialRegularFont = new Font(Display.getDefault(), data);

		_drivingStatusLabel = new CLabel(_viewerShell, SWT.NONE);
		_drivingStatusLabel.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
		_drivingStatusLabel.setFont(_arialRegularFont);
		_drivingStatusLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));

		_labelGradientTop = new Color(Display.getCurrent(), 70, 70, 70);
		_labelGradientBottom = new Color(Display.getCurrent(), 17, 17, 17);
		// A single vertical gradient from the top color at 0% to the bottom color at 100%.
		_drivingStatusLabel.setBackground(new Color[] {
				_labelGradientTop, _labelGradientBottom }, new int[] {
						100 }, true);

		_drivingStatusLabel.setText("");

		// Create the blue separator
		blueStripeComposite = createBlueSeparator(_viewerShell);
		// The stripe spans both columns and gets a height hint of 4, the same height as its
		// background image.
		GridData layout = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		layout.heightHint = 4;
		blueStripeComposite.setLayoutData(layout);	
	}

	private void toggleRemoteControl(boolean useRemote) {
		// Only real transitions act, so a call asking for the state already in effect does
		// nothing.
		if (!_isDriving && useRemote) {
			_isDriving = true;
			// Depends on _remoteController, which appshareReady sets; the button that leads here
			// is enabled only by that controller's permission callback.
			_remoteController.controlHost(true);

			// The three handlers are created once and reused on every later toggle, so removal in
			// the other branch finds the same instances.
			if (_remoteMouseMoveHandler == null)
				_remoteMouseMoveHandler = new RemoteMouseMoveHandler();
			if (_remoteMouseHandler == null)
				_remoteMouseHandler = new RemoteMouseHandler();
			if (_remoteKeyHandler == null)
				_remoteKeyHandler = new RemoteKeyHandler();

			_canvas.addMouseMoveListener(_remoteMouseMoveHandler);
			_canvas.addMouseListener(_remoteMouseHandler);
			_canvas.addKeyListener(_remoteKeyHandler);
			_canvas.hideTooltips();
			// The canvas stops receiving its own mouse events while driving, and the release
			// branch adds it back.
			_canvas.removeMouseListener(_canvas);
			_canvas.forceCursor(true);
			_rcButton.setToolTipText(Messages.viewerwindow_releasecontrol_alt);

			_drivingStatusLabel.setText(Messages.viewerwindow_nowcontrolling);

			_rcButton.setImage(InstantSharePlugin.getDefault().getImage("stregaincontrol"));
		} else if (_isDriving && !useRemote) {
			_isDriving = false;
			_remoteController.controlHost(false);

			_canvas.removeMouseMoveListener(_remoteMouseMoveHandler);
			_canvas.removeMouseListener(_remoteMouseHandler);
			_canvas.removeKeyListener(_remoteKeyHandler);
			_canvas.addMouseListener(_canvas);
			_canvas.showTooltips();
			_canvas.forceCursor(false);

			_rcButton.setImage(InstantSharePlugin.getDefault().getImage("stallowcontrol"));
			_rcButton.setToolTipText(Messages.viewerwindow_takecontrol_alt);

			_drivingStatusLabel.setText(Messages.viewerwindow_controlavailable);
		}
	}

	private void saveCurrentImageToFile() {
		// Before the first appshareAvailable there is no canvas, so nothing can be saved.
		if (_canvas == null)
			return;
		// The image is captured before the dialog opens, so the file holds the screen as it was at
		// the click.
		ImageData daImg = _canvas.getCurrentImage();
		FileDialog fileDialog = new FileDialog(_viewerShell,
				SWT.SAVE );
		//fetch the last save location chosen by the user from preference.
		String snapshotLocation =InstantSharePlugin.getDefault().getPluginPreferences().getString("snapshot.store.location");
		// The dialog opens in the stored folder only when the preference holds a non-empty path.
		if (snapshotLocation != null && snapshotLocation.length() > 0)
			fileDialog.setFilterPath(snapshotLocation);
		fileDialog.setFileName("savedscreen1.jpg");

		String filterExtensions[] = { "*.jpg", "*.png" };
		fileDialog.setFilterExtensions(filterExtensions);
		String fileName = fileDialog.open();

		if (fileName != null) {
			try {
				ImageLoader saveLoader = new ImageLoader();
				ImageData[] saveData = new ImageData[1];
				saveData[0] = daImg;

				saveLoader.data = saveData;
				OutputStream outputStream = new FileOutputStream(fileName);
				// The finally block closes the stream whether or not encoding succeeds.
				try {
				// The format comes from the chosen file name, JPEG checked first: "a.jpg.png" is
				// saved as JPEG. A name with neither extension is saved as JPEG.
				if ( fileDialog.getFileName().indexOf(".jpg") >= 0) {
					saveLoader.save(outputStream, SWT.IMAGE_JPEG);
				} else if ( fileDialog.getFileName().indexOf(".png") >= 0) {
					saveLoader.save(outputStream, SWT.IMAGE_PNG);

				} else {
					saveLoader.save(outputStream, SWT.IMAGE_JPEG);
				}
				} finally {
					outputStream.close();
				}
			} catch (Exception e) {
				// Failures are only printed; the user is not told.
				e.printStackTrace();
			}
		}
	}

	private void deliverEvent(int event, int statusCode) {
		// Listeners are called in the order they were added, on whatever thread raised the event.
		if (_listeners == null) {
			return;
		}

		AppshareSessionEventsListener listener = null;
		Iterator viewerListeners = _listeners.iterator();

		while (viewerListeners.hasNext()) {
			listener = (AppshareSessionEventsListener) viewerListeners.next();
			switch (event) {
			case VIEWER_CLOSED_EVENT:
				listener.viewerClosed();
				break;
			case VIEWER_LEFT_EVENT:
				listener.viewerLeft();
				break;
			}
		}
	}

	private void sImageSizeChange(int width, int height) {
		if(_logger.isLoggable(Level.FINER)){
			_logger.finer("ImageSizeChange (" + width + ", " + height + ")");
		}

		// Sizing proceeds when either dimension is positive, and the first such call also opens
		// the shell.
		if ((width > 0) || (height > 0)) {
			if (!_isBeingHosted) {
				_viewerShell.open();
				_isBeingHosted = true;
			}

			// Fixed 8 and 63 pixel allowances are added, so an 800 by 600 image gives an 808 by
			// 663 shell.
			_viewerShell.setSize(width + 8, height + 63);
			_viewerShell.layout();
		}
	}

	private void appshareReady() {
		if(_logger.isLoggable(Level.FINER)){
			_logger.entering("AppshareViewer", "appshareReady");
		}

		// The guard makes repeated availability callbacks build the canvas and controller only
		// once.
		if (!_isReady) {
			_isReady = true;

			// Widgets are created through asyncExec so that the work runs on the display thread.
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {

					_canvas = new SharingCanvas(_viewerShell);
					GridData layout = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
					_canvas.setLayoutData(layout);

					// The canvas registers for image data from the viewer, and pack sizes the
					// shell to its new contents.
					getAppshareViewer().addDataListener(_canvas);
					_viewerShell.pack();

					_toolBarGradientTop = new Color(Display.getCurrent(), 70, 70, 70);
					_toolBarGradientBottom = new Color(Display.getCurrent(), 17, 17, 17);
					GradientHelper.applyGradientBG(s_tool_bar, _toolBarGradientTop,
							_toolBarGradientBottom);

					// The controller and its listener are fetched only once, after the viewer is
					// ready.
					if (_remoteController == null) {
						_remoteController = getAppshareViewer().getRemoteController();

						_remoteControllerListener = new RemoteControllerHandler();
						_remoteController.addListener(_remoteControllerListener);
					}

				}
			});
		}

		if(_logger.isLoggable(Level.FINER)){
			_logger.exiting("AppshareViewer", "appshareReady");
		}
	}

	/**
	 * Synchronized so that concurrent first calls still create a single Viewer.
	 */
	private synchronized Viewer getAppshareViewer() {
		if (_appshareViewer == null) {
			_appshareViewer = AppshareFactory.createViewer();
		}

		return _appshareViewer;
	}

	/* ****************************************************************************************** */

	private class ViewerEventHandler implements ViewerEventListener {

		/**
		 * Every availability callback goes through appshareReady, whose own guard stops repeated
		 * work.
		 */
		public void appshareAvailable() {
			appshareReady();
		}

		/**
		 * Only logs; closure on failure comes from the closeViewer timer, because _isReady stays
		 * false.
		 */
		public void appshareNotAvailable(int errCode) {
			if(_logger.isLoggable(Level.SEVERE)){
				_logger.severe("Appshare not available with reason " + errCode);
			}
		}

		public void left(int reason) {
			// The leave reason is not passed to listeners.
			deliverEvent(VIEWER_LEFT_EVENT, 0);
		}

		public void progressUpdate(int min, int max) {
		}

		/**
		 * The width is stored at once for bidi mirroring, while shell sizing is queued for the
		 * display thread.
		 */
		public void resizeContainer(final int width, final int height) {
			if ((_viewerShell != null) && (!_viewerShell.isDisposed())) {
				_canvasWidth = width;
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						sImageSizeChange(width, height);
					}
				});
			}
		}
	}

	/* ****************************************************************************************** */

	private class ShellHandler extends ShellAdapter {

		/**
		 * A user closing the window reports the same closed event as a readiness failure.
		 */
		public void shellClosed(ShellEvent e) {
			deliverEvent(VIEWER_CLOSED_EVENT, 0);
		}
	}

	/* ****************************************************************************************** */

	private class RemoteMouseMoveHandler implements MouseMoveListener {

		public void mouseMove(MouseEvent e) {
			// Adding the canvas shifts turns canvas coordinates into positions in the host image.
			int x = e.x + _canvas.getXShift();
			int y = e.y + _canvas.getYShift();

			// Example: with _canvasWidth 1000 and a shifted x of 150, the host receives x 850.
			if (_isBidi)
				x = _canvasWidth - x;

			_remoteController.moveMouse(x, y);
		}
	}

	/* ****************************************************************************************** */

	private class RemoteMouseHandler extends MouseAdapter {

		/**
		 * Button releases use the same shift and bidi mirroring as moves, then pass SWT's button
		 * number on.
		 */
		public void mouseUp(MouseEvent e) {
			int x = e.x + _canvas.getXShift();
			int y = e.y + _canvas.getYShift();

			if (_isBidi)
				x = _canvasWidth - x;
			_remoteController.releaseMouseButton(e.button, x, y);
		}

		/**
		 * Button presses use the same shift and bidi mirroring, so press and release positions
		 * match.
		 */
		public void mouseDown(MouseEvent e) {
			int x = e.x + _canvas.getXShift();
			int y = e.y + _canvas.getYShift();

			if (_isBidi)
				x = _canvasWidth - x;
			_remoteController.pressMouseButton(e.button, x, y);
		}
	}

	/* ****************************************************************************************** */

	private class RemoteKeyHandler implements KeyListener {

		public void keyPressed(KeyEvent e) {

			// Ctrl+Tab is not sent to the host; it is consumed and moves focus on from the canvas,
			// so the user can leave it while driving.
			if ((e.keyCode == SWT.TAB) && ((e.stateMask & SWT.CONTROL) != 0)) {
				e.doit = false;
				_canvas.traverse(SWT.TRAVERSE_TAB_NEXT);

			} else {
				_remoteController.pressKey(e.character, e.keyCode);
			}
		}

		public void keyReleased(KeyEvent e) {
			// Every release is forwarded, including the release from a Ctrl+Tab whose press was
			// kept local.
			_remoteController.releaseKey(e.character, e.keyCode);
		}
	}

	/* ****************************************************************************************** */

	private class RemoteControllerHandler implements RemoteControllerListener {

		/**
		 * Permission arrives from the remote controller, and all UI changes are queued onto the
		 * display thread.
		 */
		public void controlPermissionChanged(boolean allowed) {
			if (!_remoteControlEnabled)
				return;

			// If permission is withdrawn while driving, the button is unchecked and driving stops
			// before the enabled state is updated.
			if (!allowed && _isDriving) {
				Display.getDefault().asyncExec(new Runnable() {

					public void run() {
						_rcButton.setSelection(false);
						toggleRemoteControl(false);
					}
				});

			}

			// A repeat of the current permission changes nothing further.
			if (_allowedToDrive == allowed) {
				return;
			} else {
				_allowedToDrive = allowed;

				{ 
					Display.getDefault().asyncExec(new Runnable() {

						public void run() {
							// Without permission the label is emptied; with it, the label says
							// control is available and the button is enabled.
							if (!_allowedToDrive) {
								_drivingStatusLabel.setText("");
							} else {
								_drivingStatusLabel.setText(Messages.viewerwindow_controlavailable);
							}
							_rcButton.setEnabled(_allowedToDrive);
							// layout(true) lets the shell fit the changed label text.
							_viewerShell.layout(true);
						}
					});
				}

			}
		}
	}
	// ------ Create the caption image -----//

	private Composite createBlueSeparator(Shell parent)
	{

		// Both colors are kept in fields so dispose can release them.
		blueBarTop = new Color(Display.getDefault(), 14, 154, 213);
		blueBarBottom = new Color(Display.getDefault(), 1, 117, 163);

		// Create the composite to display the caption
		Composite captionComp = new Composite( parent, SWT.NONE );

		// A 1 by 4 image: rows 0 to 2 hold the top color and row 3 the bottom color, and it is
		// tiled across the composite as its background.
		blueSeparatorImage = new Image(Display.getDefault(), 1, 4);
		GC gc = new GC(blueSeparatorImage);
		gc.setBackground(blueBarTop);
		gc.fillRectangle(0, 0, 1, 3);

		gc.setBackground(blueBarBottom);
		gc.fillRectangle(0, 3, 1, 1);
		gc.dispose();

		// add the image to the composite as a background
		captionComp.setBackgroundImage( blueSeparatorImage );

		return captionComp;
	}

	/* ****************************************************************************************** */
	private static final Logger _logger = Logger.getLogger( "com.ibm.collaboration.realtime.instantshare" );

}
