/*
 * Wraps the native video library behind the GIPSVideo calls and turns each native status code into
 * a GIPSVideoException. Construction runs initialize, which starts the shared GIPS layer, attaches
 * the calling thread, initializes the video framework and applies the DirectDraw or OpenGL
 * preference; on Windows the constructor then creates the webcam detector. The native layer needs
 * each calling Java thread attached first, so most public methods begin with checkAndInitThread,
 * which looks the thread up in gipsThreads and attaches it the first time it is seen. A negative
 * native result goes to evalResult, which reads the library's last error code and throws it.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Hashtable;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class GIPSVideoGeneral implements GIPSVideo {

    public static final Logger logger = Logger.getLogger(GIPSVideoGeneral.class.getPackage().getName());
    /**
     * Key under which the video service is registered with ServiceHub and fetched from it.
     */
    public static final String VIDEO_GENERAL_SERVICE_TYPE = "com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoGeneral";    
    /**
     * Preference keys read in initialize; the DirectDraw key only matters on Windows and the
     * OpenGL key only on Mac.
     */
    public static final String OPENGLENABLED = "opengl_rendering";
    public static final String DIRECTDRAW = "ddraw_enabled";
    
    /**
     * Left null on non-Windows platforms and when initialize throws, because the assignment comes
     * after initialize; the camera listener methods check for null.
     */
    GIPSWebcamDetector cameraDetector;
    
    // Hash table containing all the threads that have been initialized to call Gips
    private final Hashtable gipsThreads = new Hashtable();
        
    /**
     * Initialization failures are logged, not rethrown, so construction does not fail on a
     * GIPSVideoException or LinkageError; later calls on the instance then fail one by one.
     */
    public GIPSVideoGeneral() {
        try {
            initialize();
            // Initialize the web camera detector on Windows
            if (Tools.isWindows()) {
                cameraDetector = GIPSWebcamDetector.getInstance(this);
            }
        } catch (GIPSVideoException e) {
            if( logger.isLoggable(Level.WARNING) )
                logger.log( Level.WARNING, e.getMessage(), e );
        } catch (LinkageError e) {
            if( logger.isLoggable(Level.WARNING) )
                logger.log( Level.WARNING, e.getMessage(), e );
        }
    }
    
    /**
     * Initialize the GIPS framework.
     * 
     * @throws GIPSVideoException
     */
    public void initialize () throws GIPSVideoException {
        // Any Throwable from these steps, including native link errors, is caught and turned by
        // throwVideoException into a GIPSVideoException that carries the library's last error
        // code.
        try {

            // make sure gips-general is started
            GIPSGeneral.loadAndInit();

            // make sure the framework is initialized for this thread
            this.checkAndInitThread();

            // initialize the GIPS Framework
            GIPSVideoGeneralNative.GIPSVideo_Init();
            
            // load the preferences
            Boolean openglProp = PhonegridPlugin.getDefault().getPluginPreferences().getBoolean( OPENGLENABLED );
            Boolean ddrawProp = PhonegridPlugin.getDefault().getPluginPreferences().getBoolean( DIRECTDRAW );
            
            // Only one renderer option is tried: the DirectDraw preference decides on Windows and
            // the OpenGL one on Mac. A negative native result is only logged at FINE and does not
            // fail initialization.
            if (Tools.isWindows() && ddrawProp) {
                boolean ddrawEnabled = GIPSVideoGeneralNative.GIPSVideo_EnableDirectDraw( true ) >= 0;
                if ( logger.isLoggable( Level.FINE ) )
                logger.fine( "ddrawEnabled = " + ddrawEnabled );
            }
            else if (Tools.isMac() && openglProp) {
                boolean openGLEnabled = GIPSVideoGeneralNative.GIPSVideo_EnableOpenGLRendering( true ) >= 0;
                if( logger.isLoggable( Level.FINE ) )
                logger.fine( "openGLEnabled = " + openGLEnabled );
            }
        } catch (Throwable t) {
            // throwVideoException calls native code itself, so if the library is not bound it
            // raises a LinkageError instead, which the constructor catches.
            logger.throwing( "GIPSVideoGeneral", "initialize", t );
            this.throwVideoException();
        }
    }
    
    /**
     * Identity hash of the calling thread as decimal text, e.g. "366712642", used in logs.
     */
    private String getHashCode() {
        return new StringBuilder().append (Thread.currentThread ().hashCode () ).toString();
    }
    
	/**
	 * Initializes the thread context for the current thread if it has not been done yet. 
	 * @throws GIPSVideoException
	 */
	public void checkAndInitThread() throws GIPSVideoException {
        // Keyed by the Thread object, so each thread is attached at most once until
        // resetAllThreadsInits clears the table.
        if( !gipsThreads.containsKey( Thread.currentThread() ) ) {
            this.initializeThreadContext();	
        }
    }
    
    /**
     * Method that resets all the entries in the table that check if the specified thread was initialized to point to Gips.
     */
    public void resetAllThreadsInits() {
       // After clearing, the next wrapped call on any thread attaches it again and, on Windows,
       // runs its thread context setup again.
       gipsThreads.clear();
    }

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#enableMixingRender(boolean)
	 */
	public void enableMixingRender(boolean enable)
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		int result = GIPSVideoGeneralNative.GIPSVideo_EnableMixingRender(enable);
		this.evalResult(result);
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getCaptureCapabilities(java.lang.String)
	 */
	public Collection getCaptureCapabilities(String device)
		throws GIPSVideoException {
           this.checkAndInitThread();
            
		Collection retval = new ArrayList();
		int capabilityNumber = 0;
		GIPSCameraCapability cameraCapability;
		int gipsError = 0;
		// Walks capability indexes 0, 1, 2 and so on until the native call returns exactly -1; any
		// other result, including other negative values, adds the capability. A new
		// GIPSCameraCapability is made on each pass because the native call fills the object
		// passed in and the list keeps that reference. Example: a camera with three modes answers
		// for 0, 1 and 2, returns -1 for 3, and the list holds three entries.
		do {
			cameraCapability = new GIPSCameraCapability();
			gipsError = GIPSVideoGeneralNative.GIPSVideo_GetCaptureCapabilities( device, capabilityNumber, cameraCapability );
			if (gipsError == -1) {
				break;
			}
			
			retval.add( cameraCapability );
			capabilityNumber++;
		}
		while (true);
		
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getCaptureDevices()
	 */
	public List getCaptureDevices()
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		List retval = new ArrayList();
		
		String captureDevice;
		int deviceNumber = 0;
		// Device indexes are probed from 0 upward and a null or empty name ends the list; with two
		// cameras, indexes 0 and 1 are added and index 2 stops the loop.
		do {
			captureDevice = GIPSVideoGeneralNative.GIPSVideo_GetCaptureDevice( deviceNumber );
			if (captureDevice == null || captureDevice.length() <= 0) {
				break;
			}
			
			retval.add( captureDevice );
			deviceNumber++;
		}
		while (true);
		
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getCodec(int)
	 */
	public GIPSVideoCodec getCodec( int codecNumber ) 
        throws GIPSVideoException {
        
        this.checkAndInitThread();
        
		GIPSVideoCodec retval = new GIPSVideoCodec();
		// The native call fills the freshly built codec in place, and its status is checked before
		// the object is returned.
		int result = GIPSVideoGeneralNative.GIPSVideo_GetCodec( codecNumber, retval );		
		this.evalResult( result );
        
		return retval;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getNumberOfChannels()
	 */
	public int getNumberOfChannels()
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		// Unlike getNumberOfCodecs, the raw native value is returned unchecked, so a negative
		// result reaches the caller as a count.
		return GIPSVideoGeneralNative.GIPSVideo_GetNoOfChannels();
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getNumberOfCodecs()
	 */
	public int getNumberOfCodecs()
		throws GIPSVideoException {
            
        this.checkAndInitThread();
        int result = GIPSVideoGeneralNative.GIPSVideo_GetNofCodecs();
        // A negative count throws, so a returned value is zero or more and can size an array, as
        // the GIPSVideoCodec initializer does.
        this.evalResult( result );
        return result;
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#getVersion()
	 */
	public String getVersion()
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		String result = GIPSVideoGeneralNative.GIPSVideo_GetVersion();
		// This native call returns no status code, so a null version string is the failure signal.
		if (result == null) {
			this.throwVideoException();
		}
		
		return result;
	}

    /**
	 * Initialize the thread context.
	 * @throws GIPSVideoException
	 */
	private void initializeThreadContext () throws GIPSVideoException {
        String hashCode = this.getHashCode();
        this.logFine( "hash Code = " + hashCode );
        // The thread is recorded before any native call. If InitThreadContext then fails,
        // throwVideoException's own checkAndInitThread finds the thread already present and does
        // not enter this method again.
        gipsThreads.put( Thread.currentThread(), hashCode );
        GIPSVideoGeneralNative.GIPSVideo_AttachCurrentThread();
        this.logFine( "GIPSVideo_AttachCurrentThread: " + Thread.currentThread().getName() );                        
        // The per-thread context call is made only on Windows; on other platforms attaching the
        // thread is the whole setup.
        if( Tools.isWindows() ) {
            int result = GIPSVideoGeneralNative.GIPSVideo_InitThreadContext();
            this.evalResult( result );
        }
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#isPlayingFileAsCamera()
	 */
	public boolean isPlayingFileAsCamera()
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		return GIPSVideoGeneralNative.GIPSVideo_IsPlayingFileAsCamera();
	}
	
    /* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#playFileAsCamera(java.lang.String, boolean, int)
	 */
	public void playFileAsCamera(String file, boolean loop, int mode)
		throws GIPSVideoException {
            
        this.checkAndInitThread();
            
		int result = GIPSVideoGeneralNative.GIPSVideo_StartPlayFileAsCamera( file, loop, mode );
		this.evalResult( result );		
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#registerCaptureFilter( com.ibm.collaboration.realtime.multimedia.video.gips.GIPSCaptureFilter )
	 */
    public void registerCaptureFilter( GIPSCaptureFilter gipsCaptureFilter ) throws GIPSVideoException {
        
        this.checkAndInitThread();
        
        int result = GIPSVideoGeneralNative.GIPSVideo_RegisterCaptureCallback( gipsCaptureFilter );
        this.evalResult( result );
    }

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#run()
	 */
	public void run()
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_Run();
		this.evalResult( result );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#stop()
	 */
	public void stop()
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_Stop();
		this.evalResult( result );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#setCaptureDevice(java.lang.String)
	 */
	public void setCaptureDevice( String captureDevice )
		throws GIPSVideoException {
        
        this.checkAndInitThread();
        // A null device is passed on as the empty string, so the native call never gets a null
        // name from here.
        if ( captureDevice == null ) {
            captureDevice = "";
        }
		int result = GIPSVideoGeneralNative.GIPSVideo_SetCaptureDevice( captureDevice );
		this.evalResult( result );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#setGipsCallback(com.ibm.collaboration.realtime.multimedia.video.gips.GIPSCallback)
	 */
	public void setGipsCallback( GIPSCallback gipsCallback )
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_SetCallback( gipsCallback );
		this.evalResult( result );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#setTrace(int)
	 */
	public void setTrace( int traceLevel )
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_SetTrace( traceLevel );
		this.evalResult( result );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#setTraceFile(java.lang.String)
	 */
	public void setTraceFile( String fileName )
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_SetTraceFileName( fileName );
		this.evalResult( result );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#startRecordingCamera(java.lang.String, com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec)
	 */
	public void startRecordingCamera( String fileName, GIPSVideoCodec codec )
		throws GIPSVideoException {
        
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_StartRecordingCamera( fileName, codec );
		this.evalResult( result );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#stopPlayingFileAsCamera()
	 */
	public void stopPlayingFileAsCamera()
		throws GIPSVideoException {
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_StopPlayingFileAsCamera();
		this.evalResult( result );
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#stopRecordingCamera()
	 */
	public void stopRecordingCamera()
		throws GIPSVideoException {
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_StopRecordingCamera();
		this.evalResult( result );
	}

	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#terminate()
	 */
	public void terminate()
		throws GIPSVideoException {
        this.checkAndInitThread();
		int result = GIPSVideoGeneralNative.GIPSVideo_Terminate();
		this.evalResult( result );
	}	
	
	
	// Windows
	

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#onDisplayMode()
     */
    public void onDisplayMode()
        throws GIPSVideoException {
        this.checkAndInitThread();
        int result = GIPSVideoGeneralNative.GIPSVideo_OnDisplayMode();
        this.evalResult( result );
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#onPaint(int)
     */
    public void onPaint( int hdc )
        throws GIPSVideoException {
        this.checkAndInitThread();
        int result = GIPSVideoGeneralNative.GIPSVideo_OnPaint( hdc );
        this.evalResult( result );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#onSize(int)
     */
    public void onSize( int windowHandle )
        throws GIPSVideoException {
        this.checkAndInitThread();
        int result = GIPSVideoGeneralNative.GIPSVideo_OnSize( windowHandle );
        this.evalResult( result );
    }
    
    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#viewCaptureDialogBox(java.lang.String, int)
     */
    public void viewCaptureDialogBox( String modalWindowTitle, int windowHandle )
        throws GIPSVideoException {
        this.checkAndInitThread();
        int result = GIPSVideoGeneralNative.GIPSVideo_ViewCaptureDialogBox( modalWindowTitle, windowHandle );
        this.evalResult( result );
    }
    
    // --------------------------------
    
    
    public void restartVideoGraph() throws GIPSVideoException{
        // stop runs before run; if stop throws, run is skipped and the exception reaches the
        // caller.
        this.stop();
        this.run();
    }

    /* (non-Javadoc)
     * @see com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo#setJNILoggingLocation(java.lang.String)
     */
    public void setJNILoggingLocation(String location) 
        throws GIPSVideoException{
        this.checkAndInitThread();
        // The native logging call returns nothing, so no status is checked here.
        GIPSVideoGeneralNative.setJNILoggingLocation(location);
    }
	
    /**
     * Zero and positive results count as success; any negative value makes the call fetch the last
     * native error and throw.
     */
    protected void evalResult( int result ) throws GIPSVideoException {
        if( result < 0 )
            this.throwVideoException();
    }
	
	public void throwVideoException() throws GIPSVideoException {
        // Attaches the thread first so that GetLastError runs in an initialized context. The
        // method always ends by throwing, unless attaching throws first.
        this.checkAndInitThread();
            
		throw new GIPSVideoException( GIPSVideoGeneralNative.GIPSVideo_GetLastError() );
	}

    public void addCameraChangeListener(CameraChangeListener cameraChangeListener){
        // Listeners are ignored without notice when there is no detector, as on non-Windows
        // platforms.
        if ( cameraDetector != null )
            cameraDetector.addCameraChangeListener( cameraChangeListener );
    }

    public void removeCameraChangeListener(CameraChangeListener cameraChangeListener){
        if ( cameraDetector != null )
            cameraDetector.removeCameraChangeListener( cameraChangeListener );
    }

    public void releaseCurrentLocalRenderer() throws GIPSVideoException{
        this.checkAndInitThread();
        // Only Windows releases the renderer; elsewhere the method just attaches the thread. It
        // uses the float overload with the display handle, stream id and all four ratios set to
        // zero.
        if ( Tools.isWindows() ) {
            // release the current local renderer by setting the handle to NULL
            if( logger.isLoggable( Level.FINE ) )
                logger.fine( "setting handle to NULL" );
            int result = GIPSVideoGeneralNative.GIPSVideo_AddLocalRenderer( 0, 0, 0.0f, 0.0f, 0.0f, 0.0f );
            this.evalResult( result );
        }
    }
    
    private void logFine(String message){
        if( logger.isLoggable( Level.FINE ) )
            logger.fine( message );
    }

    public void releaseCurrentCaptureDevice() throws GIPSVideoException{
        this.checkAndInitThread();
        
        if( logger.isLoggable( Level.FINE ) )
            logger.fine( "Releasing the current Capture device" );
        
        int result = GIPSVideoGeneralNative.GIPSVideo_ReleaseCaptureDevice();
        this.evalResult( result );
    }
}
