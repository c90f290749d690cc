/*
 * Shows a meeting partner's shared screen in its own window and lets the user take remote control
 * of it when the sharer allows it. The constructor stores the meeting and partner, registers the
 * first session listener and initializes a Viewer85 with a ViewerEventHandler. It then builds a
 * hidden shell with a toolbar, a status label and a blue separator, and schedules a check for ten
 * seconds later. Viewer callbacks drive the rest: appshareReady adds the canvas and hooks up the
 * remote controller, and resizeContainer opens and sizes the shell. Failures, leaves and window
 * closes reach listeners through deliverEvent, and dispose releases the controller link, canvas,
 * viewer, shell and graphics resources.
 */
package com.ibm.collaboration.realtime.instantshare.pages;

import com.ibm.collaboration.realtime.appshare.RemoteController;
import com.ibm.collaboration.realtime.appshare.RemoteControllerListener;
import com.ibm.collaboration.realtime.appshare.ViewerEventListener;
import com.ibm.collaboration.realtime.appshare85tk.AppshareFactory;
import com.ibm.collaboration.realtime.appshare85tk.Viewer85;
import com.ibm.collaboration.realtime.instantshare.InstantSharePlugin;
import com.ibm.collaboration.realtime.instantshare.events.AppshareSessionEventsListener;
import com.ibm.collaboration.realtime.instantshare.strings.Messages;
import com.ibm.collaboration.realtime.instantshare.utility.GradientHelper;
import com.ibm.collaboration.realtime.meeting.Meeting;
import com.ibm.collaboration.realtime.meeting.MeetingParticipant;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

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

public class AppshareViewer85 {

    /**
     * Used by the inner RemoteControllerHandler; it names the same java.util.logging logger as
     * _logger below, so both write to one log.
     */
    static final Logger logger = Logger.getLogger("com.ibm.collaboration.realtime.instantshare");

    /**
     * Created lazily by getAppshareViewer and set back to null by dispose.
     */
    private Viewer85 _appshareViewer = null;
    /**
     * Compared with each meeting participant's display name in isHostInMeeting, and inserted into
     * the window title.
     */
    private String _partnerId;
    private Shell _viewerShell;
    private ShellHandler _shellHandler;
    private Meeting _meeting;

    /**
     * Event codes passed to deliverEvent, which maps each one to a listener callback; a code
     * outside these three reaches no callback.
     */
    private static final int VIEWER_CLOSED_EVENT = 5;
    private static final int VIEWER_LEFT_EVENT = 8;
    private static final int APPSHARE_FAILURE_EVENT = 7;

    /**
     * _rcButton is a check item for taking and releasing control, and _snapButton saves the
     * current frame to a file.
     */
    private ToolItem _rcButton = null;
    private ToolItem _snapButton = null;
    private CLabel _drivingStatusLabel = null;
    private Composite _drivingStatusComp = null;

    /**
     * _allowedToDrive mirrors the last permission reported to RemoteControllerHandler; _isDriving
     * marks that toggleRemoteControl(true) took effect; _isBeingHosted lets the shell open only on
     * the first size change; _isReady lets appshareReady build the canvas only once.
     */
    private boolean _allowedToDrive = false;
    private boolean _isDriving = false;
    private boolean _isBeingHosted = false;
    private boolean _isReady = false;
    private boolean _isBidi = false;

    /**
     * Fetched from the viewer in appshareReady; the mouse and key handler classes forward local
     * input to it.
     */
    private RemoteController _remoteController = null;
    private RemoteControllerListener _remoteControllerListener = null;
    private RemoteMouseMoveHandler _remoteMouseMoveHandler = null;
    private RemoteMouseHandler _remoteMouseHandler = null;
    private RemoteKeyHandler _remoteKeyHandler = null;
    /**
     * Added to local canvas coordinates in RemoteMouseMoveHandler before they are sent on.
     */
    private int _localXShift = 0;
    private int _localYShift = 0;
    /**
     * Last width reported by resizeContainer, used to mirror the x coordinate in right-to-left
     * layouts.
     */
    private int _canvasWidth = 0;

    private SharingCanvas _canvas = null;

    /**
     * Holds AppshareSessionEventsListener entries; it stays null until the first listener is
     * registered.
     */
    private List _listeners = null;
  
    private Font _arialRegularFont  = null;

    private ToolBar s_tool_bar;
    
    /**
     * Graphics resources created by this class, each released in dispose.
     */
    private Color blueBarTop;
    private Color blueBarBottom;
    private Image blueSeparatorImage;
    private Composite blueStripeComposite;
    private Color _statusGradientTop;
    private Color _statusGradientBottom;

	// Global logger instance
	private static final Logger _logger =  Logger.getLogger("com.ibm.collaboration.realtime.instantshare"); //$NON-NLS-1$
	
    /**
     * Listeners are registered before init so that callbacks raised through ViewerEventHandler can
     * reach them, and the shell must exist before createSTToolBar adds its widgets to it.
     */
    public AppshareViewer85(Meeting meeting, String partnerId, AppshareSessionEventsListener sessionListener) {
        
    	if ( _logger.isLoggable(Level.FINER) ) {
		     _logger.log(Level.FINER, "Trace entering method: AppshareViewer85({0}, {1})", new Object[]{meeting, partnerId}); //$NON-NLS-1$
    	}

        _partnerId = partnerId;
        _meeting = meeting;        
        
        // _listeners is still null here, so only a null sessionListener is skipped.
        if (_listeners == null && sessionListener != null) {
            _listeners = new Vector();
            _listeners.add(sessionListener);
        }

        getAppshareViewer().init(_meeting, new ViewerEventHandler());
        
        _isBidi = SwtUtils.isRunningBidiUI();

        createViewerShell();
        createSTToolBar();
        // Schedules a one-time check in 10000 ms: if the partner is then not among the meeting's
        // partners while the plugin's session is started, listeners receive viewerClosed.
        closeViewer(10000);
        
        if (_logger.isLoggable(Level.FINER)) {
        _logger.log(Level.FINER, "Trace exiting method: AppshareViewer85()"); //$NON-NLS-1$
        }
    }

    /**
     * timerExec runs the Runnable once on the UI thread after time_out milliseconds, whether or
     * not appshare has become available by then.
     */
    private void closeViewer(int time_out) {

    	if (_logger.isLoggable(Level.FINER)) {
        _logger.log(Level.FINER, "Trace entering method: closeViewer({0})", time_out); //$NON-NLS-1$
    	}

        Display.getDefault().timerExec(time_out, new Runnable() {
           public void run() {
        	if (_logger.isLoggable(Level.FINER)) {
	           _logger.log(Level.FINER, "closeViewer.run: checking readiness of appshare"); //$NON-NLS-1$
        	}
          
            // Both conditions must hold; a missing partner alone does not close the viewer when no
            // session is started.
            if (!isHostInMeeting()
               && InstantSharePlugin.getDefault().isSessionStarted()) {
            if (_logger.isLoggable(Level.FINER)) {
            _logger.log(Level.FINER, "closeViewer.run: appshare not ready. sending viewer closed event"); //$NON-NLS-1$
            }
            deliverEvent(VIEWER_CLOSED_EVENT, 0);
            }
          }
         });
        if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: closeViewer"); //$NON-NLS-1$
        }
    }

    /**
     * Returns true only if _partnerId equals some partner's display name; a null meeting, partner
     * array or id yields false. Example: partners named A and B with _partnerId B returns true at
     * the second entry.
     */
    private boolean isHostInMeeting() {
    	
        if (_meeting == null || _meeting.getPartners() == null
                || _partnerId == null) {
            return false;
        } else {            
        	MeetingParticipant[] array = _meeting.getPartners();
            for (int i = 0; i < array.length; ++i) {
                if (_partnerId.equals(array[i].getDisplayName())) {
                    return true;
                }
            }
        }
        return false;
    }

    private void createViewerShell() {
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: createViewerShell()"); //$NON-NLS-1$
    	}
        int style = 2000;

		// RIGHT_TO_LEFT is OR-ed into the base style bits when the UI runs in bidi mode.
		if (SwtUtils.isRunningBidiUI()) {
			style |= SWT.RIGHT_TO_LEFT;
		}
        _viewerShell = new Shell(style);
        _shellHandler = new ShellHandler();
        _viewerShell.setText(NLS.bind(Messages.viewerwindow_title, _partnerId));

        ImageRegistry registry = InstantSharePlugin.getDefault().getImageRegistry();
        // The two registry images are both given so SWT can pick the best-fitting size wherever
        // the shell icon is shown.
        _viewerShell.setImages(new Image[]{ registry.get("floatingtoolbar"),
                                            registry.get("floatingtoolbar_32")});
        // The shell stays hidden until the first size change, when sImageSizeChange opens it.
        _viewerShell.setVisible(false);
        _viewerShell.addShellListener(_shellHandler);
        // Two columns: the toolbar and status label share the first row, while the separator and
        // canvas each span both columns in the rows below.
        GridLayout gridlayout = new GridLayout();
        gridlayout.marginWidth = 1;
        gridlayout.marginHeight = 0;
        gridlayout.verticalSpacing =0;
        gridlayout.horizontalSpacing =0;
        gridlayout.makeColumnsEqualWidth = false;
        gridlayout.numColumns = 2;
        _viewerShell.setLayout(gridlayout);
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: createViewerShell()"); //$NON-NLS-1$
    	}
    }

    /**
     * Releases in dependency order: the controller listener first, then the canvas is detached
     * from the viewer before the viewer is destroyed, then the shell, then fonts, colors and the
     * image. Each step checks for null or disposed state, so a second call does nothing more.
     */
    public void dispose() {
    	
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: dispose()"); //$NON-NLS-1$
    	}

        if (_remoteController != null) {
            if (_remoteControllerListener != null) {
                _remoteController.removeListener(_remoteControllerListener);
                _remoteControllerListener = null;
            }
            _remoteController = null;
        }
        
        if (_appshareViewer != null) {
            if (_canvas != null) {
                _appshareViewer.removeDataListener(_canvas);
                if (!_canvas.isDisposed()) {
                    _canvas.dispose();
                    _canvas = null;
                }
            }
            _appshareViewer.destroy();
            _appshareViewer = null;
        }

        // The shell listener is removed first so that ShellHandler no longer reports events for
        // this shell.
        if (_viewerShell != null) {
            if (_shellHandler != null)
                _viewerShell.removeShellListener(_shellHandler);
            if (!_viewerShell.isDisposed())
                _viewerShell.dispose();
            _viewerShell = null;
        }
	    
	    if (_arialRegularFont  != null && !_arialRegularFont .isDisposed()) {
	        _arialRegularFont .dispose();
	    }
	    if (_statusGradientTop != null && !_statusGradientTop.isDisposed()) {
	        _statusGradientTop.dispose();
	    }
	    if (_statusGradientBottom != null && !_statusGradientBottom.isDisposed()) {
	        _statusGradientBottom.dispose();
	    }
	    if (blueBarTop != null && !blueBarTop.isDisposed()) {
	        blueBarTop.dispose();
	    }
	    if (blueBarBottom != null && !blueBarBottom.isDisposed()) {
	        blueBarBottom.dispose();
	    }
	    if (blueSeparatorImage != null && !blueSeparatorImage.isDisposed()) {
	        blueSeparatorImage.dispose();
	    }
	    
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: dispose()"); //$NON-NLS-1$
    	}
    }

    /**
     * Creates the list on first use; adding the same listener twice stores it twice, so it is
     * notified twice.
     */
    public void addListener(AppshareSessionEventsListener listener) {

        if (_listeners == null) {
            _listeners = new Vector();
        }
        _listeners.add(listener);
    }

    /**
     * Removes one occurrence; a call before any listener exists, or with null, does nothing.
     */
    public void removeListener(AppshareSessionEventsListener listener) {

        if (_listeners != null && listener != null) {
        	_listeners.remove(listener);
        }
    }

    /**
     * Builds the first row (toolbar in column one, status label filling column two) and the
     * separator spanning both columns; the canvas is added later by appshareReady.
     */
    private void createSTToolBar() {

    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: createSTToolBar()"); //$NON-NLS-1$
    	}
    
        s_tool_bar = new ToolBar(_viewerShell, SWT.FLAT);

        s_tool_bar.setLayoutData(new GridData(SWT.LEFT, SWT.NONE, false, false, 1, 1));
		
        
        _rcButton = new ToolItem(s_tool_bar, SWT.CHECK);

		// Starts disabled, because _allowedToDrive stays false until RemoteControllerHandler
		// reports permission.
		_rcButton.setEnabled(_allowedToDrive);
		_rcButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Asks for the opposite of the current driving state; toggleRemoteControl ignores
				// a request that matches the current state.
				toggleRemoteControl(_isDriving ? false : true);
			}
		});
		_rcButton.setImage(InstantSharePlugin.getDefault().getImage("stallowcontrol"));
		_rcButton.setToolTipText(Messages.viewerwindow_takecontrol_alt);
		
        _snapButton = new ToolItem(s_tool_bar, SWT.PUSH);
        _snapButton.setEnabled(true);
        _snapButton.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e) {
				saveCurrentImageToFile();
			}
		});
		_snapButton.setImage(InstantSharePlugin.getDefault().getImage("stsnapshot"));
		_snapButton.setToolTipText(Messages.viewerwindow_takesnapshot_alt);

		// Create font.
	    FontData arial_data = new FontData("Arial", 8, SWT.BOLD);
	    // Owned by this class and disposed in dispose.
	    _arialRegularFont  = new org.eclipse.swt.graphics.Font(Display.getDefault(), arial_data);

	    _drivingStatusLabel  = new CLabel(_viewerShell, SWT.NONE);
	    _drivingStatusLabel .setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false, 1, 1));
	    _drivingStatusLabel .setFont(_arialRegularFont);
	    _drivingStatusLabel.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_WHITE));
	    _statusGradientTop = new Color(Display.getCurrent(), 70, 70, 70);
	    _statusGradientBottom = new Color(Display.getCurrent(), 17, 17, 17);
	    // With percent 100 and vertical set to true, the gradient runs from top to bottom over the
	    // full label height.
	    _drivingStatusLabel.setBackground(new Color[] { _statusGradientTop, 
                _statusGradientBottom },  new int[] { 100 }, true);
		
	    _drivingStatusLabel.setText("");
	    
	    // For blue separator under the tool bar
	    blueStripeComposite = createBlueSeparator(_viewerShell);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, false, false, 2, 1);
		gd.heightHint = 4;
		blueStripeComposite.setLayoutData(gd);
	    
		if (_logger.isLoggable(Level.FINER)) {
        _logger.log(Level.FINER, "Trace exiting method: createSTToolBar()"); //$NON-NLS-1$
		}
    }
    
	/**
	 * Acts only on a change of state: true while not driving takes control, and false while
	 * driving releases it. Each branch swaps the icon, tooltip and status text, forces or releases
	 * the canvas cursor, hides or shows tooltips, and then tells the viewer to start or stop
	 * remote control. The canvas must already exist, which holds once appshareReady has run.
	 */
	private void toggleRemoteControl(boolean doremote) {
					
		if (_logger.isLoggable(Level.FINER)) {
		  _logger.log(Level.FINER, "Trace entering method: toggleRemoteControl({0})", doremote); //$NON-NLS-1$
 		  _logger.log(Level.FINER,"toggleRemoteControl: isDriving={0}", _isDriving); //$NON-NLS-1$
		}
		
		if (doremote && !_isDriving) {
            _rcButton.setImage(InstantSharePlugin.getDefault().getImage("stregaincontrol"));
            _rcButton.setToolTipText(Messages.viewerwindow_releasecontrol_alt);            
            _drivingStatusLabel.setText(Messages.viewerwindow_nowcontrolling);
            _isDriving = true;
            _canvas.forceCursor(true);
            _canvas.hideTooltips();
            getAppshareViewer().togglePerformRemoteControl(true);
        }
        else if (!doremote && _isDriving) {
            _rcButton.setImage(InstantSharePlugin.getDefault().getImage("stallowcontrol"));
            // When permission is withdrawn, RemoteControllerHandler queues this release before its
            // own update, so its later setEnabled(_allowedToDrive) disables the button again.
            _rcButton.setEnabled(true);
            _rcButton.setToolTipText(Messages.viewerwindow_takecontrol_alt);
            _drivingStatusLabel.setText(Messages.viewerwindow_controlavailable);
            _isDriving = false;
            _canvas.forceCursor(false);
            _canvas.showTooltips();
            getAppshareViewer().togglePerformRemoteControl(false);
        }
		if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: toggleRemoteControl()"); //$NON-NLS-1$
 		}
    }

    /**
     * Does nothing until the canvas exists. The dialog opens in the directory stored in the
     * snapshot.store.location preference, when one is set, and proposes savedscreen1.jpg with JPG
     * and PNG filters.
     */
    private void saveCurrentImageToFile() {
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: saveCurrentImageToFile()"); //$NON-NLS-1$
    	}
        if (_canvas == null) {
            return;
        }
        ImageData imageData = _canvas.getCurrentImage();

        FileDialog dialog = new FileDialog(_viewerShell, SWT.SAVE);
        String previous_path = InstantSharePlugin.getDefault().getPluginPreferences().getString("snapshot.store.location"); //$NON-NLS-1$
        if (previous_path != null && !previous_path.equals("")) { //$NON-NLS-1$
        	dialog.setFilterPath(previous_path);
        }
        dialog.setFileName("savedscreen1.jpg"); //$NON-NLS-1$
        dialog.setFilterExtensions(new String[] { "*.jpg", "*.png" });
        String filename = dialog.open();
		if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "saveCurrentImageToFile: dialog return value = {0}", filename); //$NON-NLS-1$
		}
        
        
        // A null name means the dialog was cancelled, so nothing is written.
        if (filename != null) {
            OutputStream os = null;
            try {
                ImageLoader loader = new ImageLoader();
                loader.data = new ImageData[] { imageData };
                os = new FileOutputStream(filename);
				if (_logger.isLoggable(Level.FINER)) {
	    	        _logger.log(Level.FINER, "saveCurrentImageToFile: filename = {0}", dialog.getFileName()); //$NON-NLS-1$
				}
                // The format is chosen by a ".jpg" or ".png" substring anywhere in the chosen
                // name; with neither, JPEG is written.
                if (dialog.getFileName().indexOf(".jpg") >= 0) { //$NON-NLS-1$
                	loader.save(os, SWT.IMAGE_JPEG);
                } else if (dialog.getFileName().indexOf(".png") >= 0 ) { //$NON-NLS-1$
                	loader.save(os, SWT.IMAGE_PNG); 
                } else {
                	loader.save(os, SWT.IMAGE_JPEG);
                }
                os.close();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (os != null) {
                    try {
                        os.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
             
        }
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: saveCurrentImageToFile()"); //$NON-NLS-1$
    	}
    }

    /**
     * Notifies each registered listener of one event, in registration order; reason is passed on
     * only for the failure event. appshareNotAvailable and left call this directly on the
     * callback's thread, without moving to the UI thread.
     */
    private void deliverEvent(int event, int reason) {
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: deliverEvent({0}, {1})", new Object[]{event, reason}); //$NON-NLS-1$
    	}
        if (_listeners != null) {
            for (Iterator it = _listeners.iterator(); it.hasNext();) {
                AppshareSessionEventsListener l = (AppshareSessionEventsListener) it
                        .next();
                switch (event) {
                case VIEWER_CLOSED_EVENT:
                    l.viewerClosed();
                    break;
                case VIEWER_LEFT_EVENT:
                    l.viewerLeft();
                    break;
                case APPSHARE_FAILURE_EVENT:
                    l.joinFailureEvent(reason);
                    break;
                }
            }
        }
    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: deliverEvent()"); //$NON-NLS-1$
    	}
    }

    /**
     * Opens the shell on the first qualifying call and sets its size to width + 8 by height + 63
     * on each one. Example: 800 by 600 gives an 808 by 663 shell. Only calls where neither
     * dimension is positive are skipped, so 0 by 600 still resizes.
     */
    private void sImageSizeChange(int width, int height) {

    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.finer("ImageSizeChange (" + width + ", " + height + ")");  //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    	}
		
        if (width > 0 || height > 0) {
            if (_viewerShell != null && !_viewerShell.isDisposed()) { 
                // Calculate the space taken by the shell's trim, its right decoration, its tool bar and its
				// label, in addition to the canvas' area.
				if (!_isBeingHosted) {
                _viewerShell.open();
				// Set right after open so later size changes only resize the window.
				_isBeingHosted = true;
				}
                _viewerShell.setSize(width + 8, height + 63);         
                _viewerShell.layout();
			} 
        }        
    }

    /**
     * Guarded by _isReady, so only the first availability report builds the canvas. The flag is
     * set on the calling thread before the UI work is queued, so a second report that arrives
     * before the Runnable runs is also ignored.
     */
    private void appshareReady() {

    	if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace entering method: appshareReady()"); //$NON-NLS-1$
    	}

		if (!_isReady) {
		_isReady = true;

		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				if (_logger.isLoggable(Level.FINER)) {
		        	_logger.log(Level.FINER, "Trace entering method: appshareReady.run()"); //$NON-NLS-1$
				}

                if ( _canvas == null )
                 _canvas = new SharingCanvas(_viewerShell);

                // The canvas takes the shell's last row, spanning both columns and taking all
                // spare space in both directions.
                GridData gd = new GridData(GridData.FILL, GridData.FILL, true, true, 2, 1);
                _canvas.setLayoutData(gd);  
 			
                // Registers the canvas with the viewer as both data listener and canvas, and gives
                // the canvas the viewer; dispose later removes the data-listener link.
                getAppshareViewer().addDataListener(_canvas);
                getAppshareViewer().setCanvas(_canvas);
                _canvas.setViewer(getAppshareViewer());                

                 _viewerShell.pack();

                // Uses the same top and bottom colors as the status label's gradient, so the
                // toolbar and label form one band.
                GradientHelper.applyGradientBG(s_tool_bar, new Color(
                        Display.getCurrent(), 70, 70, 70), new Color(
                        Display.getCurrent(), 17, 17, 17));

				// The controller and its listener are obtained once; RemoteControllerHandler then
				// receives permission changes.
				if (_remoteController == null)
						{
				   if (_logger.isLoggable(Level.FINER)) {
				    _logger.log(Level.FINER, "appshareReady.run: initiate remote control"); //$NON-NLS-1$
				   }
                	_remoteController = getAppshareViewer().getRemoteController();
                	_remoteControllerListener = new RemoteControllerHandler();
                	getAppshareViewer().addRemoteControllerListener(_remoteControllerListener); 
                     }

		       if (_logger.isLoggable(Level.FINER)) {
		        	_logger.log(Level.FINER, "Trace exiting method: appshareReady.run()"); //$NON-NLS-1$
		       }
   		    }
            });
		}

	    if (_logger.isLoggable(Level.FINER)) {
	        _logger.log(Level.FINER, "Trace exiting method: appshareReady()"); //$NON-NLS-1$
	    }
    }

    /**
     * Creates the viewer through AppshareFactory on first use; synchronized so that concurrent
     * first calls create only one instance.
     */
    private synchronized Viewer85 getAppshareViewer() {

        if (_appshareViewer == null)
            _appshareViewer = AppshareFactory.createViewer();
        return _appshareViewer;
    }
   
    /**
     * Receives viewer callbacks: size and availability work is moved to the display thread, while
     * failure and leave events go straight to deliverEvent.
     */
    private class ViewerEventHandler implements ViewerEventListener {

    	public void resizeContainer(final int width, final int height) {

            if (_viewerShell == null || _viewerShell.isDisposed())
                return;

            // Stored at once, before the queued resize runs, so mouse mirroring uses the newest
            // width.
            _canvasWidth = width;

			Display.getDefault().asyncExec(new Runnable() {
	            public void run() {
					sImageSizeChange(width, height);
		        }
		    });
        }

        public void appshareAvailable() {
        	
        	if (_logger.isLoggable(Level.FINER)) {
		        _logger.log(Level.FINER, "Trace entering method: AppshareViewer85$ViewerEventHandler.appshareAvailable()"); //$NON-NLS-1$
        	}
		    
            appshareReady();
 
 
        	if (_logger.isLoggable(Level.FINER)) {
 	        _logger.log(Level.FINER, "Trace exiting method: AppshareViewer85$ViewerEventHandler.appshareAvailable()"); //$NON-NLS-1$
 		    }
        }

        public void appshareNotAvailable(int reason) {

        	if (_logger.isLoggable(Level.SEVERE)) {
        		_logger.severe("Appshare not available with reason " + reason);	 //$NON-NLS-1$
        	}

            deliverEvent(APPSHARE_FAILURE_EVENT, reason);
        }

        public void left(int reason) {
            deliverEvent(VIEWER_LEFT_EVENT, 0);
        }

		/**
		 * Progress reports are ignored.
		 */
		public void progressUpdate(int iframeNum, int framesLength) {
		}
      }

    /**
     * The close event keeps doit true, so SWT goes on to close the shell; listeners are told only
     * through viewerClosed.
     */
    private class ShellHandler extends ShellAdapter {

        public void shellClosed(ShellEvent e) {
            deliverEvent(VIEWER_CLOSED_EVENT, 0);
        }
    }

    /**
     * Maps local canvas coordinates to remote ones by adding the shift and, in right-to-left UIs,
     * mirroring x against the canvas width. Example: width 800, e.x 100 and no shift gives 700.
     */
    private class RemoteMouseMoveHandler implements MouseMoveListener {
        
        public void mouseMove(MouseEvent e) {
            
            int newX = e.x + _localXShift;
            int newY = e.y + _localYShift;
            
            if (_isBidi) {
                newX = _canvasWidth - newX;
            }
            
            _remoteController.moveMouse(newX, newY);
        }
    }
    
    /**
     * Unlike mouse moves, presses and releases pass e.x and e.y through with no shift and no
     * mirroring.
     */
    private class RemoteMouseHandler extends MouseAdapter {
        
        public void mouseDown(MouseEvent e) {
            
            _remoteController.pressMouseButton(e.button, e.x, e.y);
        }
        public void mouseUp(MouseEvent e) {
            
            _remoteController.releaseMouseButton(e.button, e.x, e.y);
        }
    }

    /**
     * Both the character and the key code are forwarded for every press and release.
     */
    private class RemoteKeyHandler implements KeyListener {
        
        public void keyPressed(KeyEvent e) {
            
            _remoteController.pressKey(e.character, e.keyCode);
        }
        
        public void keyReleased(KeyEvent e) {
            
            _remoteController.releaseKey(e.character, e.keyCode);
        }
    }
    
    /**
     * On a withdrawal while driving, a release is queued on the UI thread. Then, if the permission
     * actually changed, _allowedToDrive is updated at once and a label and button refresh is
     * queued. The release is queued first, so it also runs first.
     */
    private class RemoteControllerHandler implements RemoteControllerListener {

        public void controlPermissionChanged(final boolean isRemoteControlAllowed) {
        	System.out.println("IShare:" + isRemoteControlAllowed + "," + _allowedToDrive);
        	if (logger.isLoggable(Level.FINER)) {
        		logger.log(Level.FINER, "Trace entering method: controlPermissionChanged:->"+
                "isRemoteControlAllowed" + isRemoteControlAllowed
                + ", Allowed To Drive:->" + _allowedToDrive);
		}
			if(isRemoteControlAllowed == false)
		{
			if(_isDriving)//Controller changed & i was having control
			{
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						_rcButton.setSelection(false);	
						toggleRemoteControl(false);		
					}
				});
			}
		}
			// A report that repeats the current permission changes nothing and queues no refresh.
			if (_allowedToDrive != isRemoteControlAllowed) {
			_allowedToDrive = isRemoteControlAllowed;
			
					Display.getDefault().asyncExec(new Runnable() {
						public void run() {
								// The Runnable reads the field when it runs, so it shows the
								// newest permission even when several changes were queued.
								if(!_allowedToDrive)   
							{
								_drivingStatusLabel.setText(""); //$NON-NLS-1$
							}
							else
							{
								_drivingStatusLabel.setText(Messages.viewerwindow_controlavailable);
							}
							_rcButton.setEnabled(_allowedToDrive);
                            // Lays out again because the label text may have changed length.
                            _viewerShell.layout(true);
					    }
                    });
                }
            }
    }
    

	/**
	 * Builds a 1 by 4 image with three rows of the top color and one row of the bottom color and
	 * sets it as the composite's background, which SWT tiles across the composite. The GC is
	 * disposed once drawing is done, while the colors and image are kept in fields so that dispose
	 * can release them.
	 */
	private Composite createBlueSeparator(Shell s) {

		blueBarTop = new Color(Display.getDefault(), 14, 154, 213);
		blueBarBottom = new Color(Display.getDefault(), 1, 117, 163);

		Composite c = new Composite(s, SWT.NONE);

		blueSeparatorImage = new Image(Display.getDefault(), 1, 4);

		GC mg = new GC(blueSeparatorImage);
		mg.setBackground(blueBarTop);
		mg.fillRectangle(0, 0, 1, 3);
		mg.setBackground(blueBarBottom);
		mg.fillRectangle(0, 3, 1, 1);
		mg.dispose();

		c.setBackgroundImage(blueSeparatorImage);

		return c;
	}

    
}
