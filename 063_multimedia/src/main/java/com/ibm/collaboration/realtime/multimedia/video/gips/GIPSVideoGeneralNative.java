/*
 * Declares the JNI entry points into the video library; every method is static and
 * package-private, so only classes in this package can call them. GIPSVideoGeneral treats a
 * negative return from the int methods as failure and then reads GIPSVideo_GetLastError for the
 * reason code.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Native bindings of the GIPS video library.
 */
public class GIPSVideoGeneralNative {

    /**
     * Called by initializeThreadContext the first time a Java thread makes a video call, before
     * that thread's other native calls.
     */
    static native void GIPSVideo_AttachCurrentThread();
    static native void GIPSVideo_DetachCurrentThread();

    static native int GIPSVideo_Init();
    static native int GIPSVideo_InitThreadContext();
    static native int GIPSVideo_Terminate();

    static native int GIPSVideo_GetNofCodecs();
    /**
     * Fills the passed codec object with the settings of the codec at the given index and returns
     * a status; the caller supplies a new instance for each index.
     */
    static native int GIPSVideo_GetCodec( int number, GIPSVideoCodec codec );
    static native int GIPSVideo_GetNoOfChannels();

    static native String GIPSVideo_GetCaptureDevice( int number );
    static native int GIPSVideo_SetCaptureDevice( String deviceName );
    /**
     * Two overloads: one picks a capability by index alone, the other by device name and index.
     * GIPSVideoGeneral uses the device-name form and stops at a -1 result.
     */
    static native int GIPSVideo_GetCaptureCapabilities( int number, GIPSCameraCapability gipsCameraCapability );
    static native int GIPSVideo_GetCaptureCapabilities( String deviceId, int number, GIPSCameraCapability gipsCameraCapability );
    static native int GIPSVideo_ReleaseCaptureDevice();
    static native int GIPSVideo_GetCaptureDeviceId( int deviceIndex, String deviceName, String deviceId );
    static native int GIPSVideo_SetCaptureDeviceId( String deviceId, int mode );
    static native int GIPSVideo_SetCaptureCardProperties( int card, int input, int norm );

    static native int GIPSVideo_Run();
    static native int GIPSVideo_Stop();

    static native int GIPSVideo_ViewCaptureDialogBox( String modalWindowTitle, int windowHandle );

    static native int GIPSVideo_EnableMixingRender( boolean enable );
    /**
     * The float overload takes the display area as four ratios, and releaseCurrentLocalRenderer
     * passes all zeros with a zero handle; the int overload takes only three ratio values.
     */
    static native int GIPSVideo_AddLocalRenderer( int displayHandle, int streamId, float ratioLeft, float ratioTop, float ratioRight, float ratioBottom );
    static native int GIPSVideo_AddLocalRenderer( int displayHandle, int streamId, int ratioLeft, int ratioTop, int ratioRight );
    static native int GIPSVideo_EnableOpenGLRendering( boolean enable );

    static native int GIPSVideo_SetCallback( GIPSCallback gipsCallback );
    static native int GIPSVideo_RegisterCaptureCallback( GIPSCaptureFilter gipsCaptureFilter );
    /**
     * Returns a String rather than a status, so failure shows up as null.
     */
    static native String GIPSVideo_GetVersion();
    static native int GIPSVideo_SetTrace( int traceLevel );
    static native int GIPSVideo_SetTraceFileName( String fileName );

    static native int GIPSVideo_StartPlayFileAsCamera( String videoFile, boolean loop, int mode );
    static native boolean GIPSVideo_IsPlayingFileAsCamera();
    static native int GIPSVideo_StopPlayingFileAsCamera();
    
    static native int GIPSVideo_StartRecordingCamera( String fileName, GIPSVideoCodec gipsVideoCodec );
    static native int GIPSVideo_StopRecordingCamera();

    static native int GIPSVideo_OnPaint( int displayHandle );
    static native int GIPSVideo_OnSize( int displayHandle );
    static native int GIPSVideo_OnDisplayMode();

    static native int GIPSVideo_EnableDirectDraw( boolean enable );

    /**
     * Read right after a failing call; it gives the reason code carried by GIPSVideoException.
     */
    static native int GIPSVideo_GetLastError();

    static native void setJNILoggingLocation(String location);

    static native int GIPSVideo_GetSnapShot( int displayHandle );

    static native int GIPSVideo_GetSnapshotCamera( String cameraName );

    static native int GIPSVideo_GetSnapshot( int snapshotID, String fileName );

    // Call to convert captured video into AVI format
    static native int GIPSVideo_ConvertGMFToAVI( String inputFile, String outputFile, GIPSVideoCodec codec );

    static native int GIPSVideo_SetBackgroundImage( int backgroundType, String imageLocation );

    static native int GIPSVideo_EnableDeflickering( boolean enable );

    static native int GIPSVideo_EnableDenoising( boolean enable );

    static native int GIPSVideo_EnableColorEnhancement( int contrastLevel, boolean enable );

}
