package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhonegridPlugin;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.windows.PowerDetector;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

/**
 * Static front end to the native voice engine. All state is static; public calls load and
 * initialize the library lazily through loadAndInit.
 */
public class GIPSGeneral {
	
    /** The Logger  */
	public static final Logger logger = Logger.getLogger(GIPSGeneral.class.getPackage().getName());

	public static final String LIB_GIPS_NAME = "PhoneGridGIPS";
    
    private static final int PRIORITY_NORMAL = 0;
    
    private static final int PRIORITY_HIGH = 2;
    
	private static final boolean HARD_DEBUG = false;
	
	//by default we use ALSA in Linux
	private static boolean OSS_MODE = false;
	
	/** Indicate whether the library has already been loaded into the JVM */
	private static boolean gipsLoaded = false;
	
	/** Process priority */
	private static int processPriority = PRIORITY_NORMAL;
	
	/** Indicate whether the sound alerts are enabled at start */
	private static boolean enabledSounds = false;

	/** Custom sound file to play when the next participant is being called */
	private static File soundCalleeRing      = null;
	
	/** Custom sound file to play when the participant is called */
	private static File soundCallerRing      = null;
	
	/** Custom sound file to play when the hanging up call */
	private static File soundHangUpCall       = null;
	
	/** Custom sound file to play when the next participant can't be called as it's busy */
	private static File soundBusyCall       = null;	
	
	/** Custom sound file to play when the call is paused */
	private static File soundPauseCall       = null;
	
	/** Custom sound file to play when the call is resumed */
	private static File soundResumeCall       = null;
	
	/** Custom sound file to play when one participant joins the call */
	private static File soundJoinCall       = null;
	
	/** Custom sound file to play when one participant leaves the call */
	private static File soundLeaveCall       = null;

	/** Indicate that the library has been initialized via initInternal() */
	private static volatile boolean initialized = false;
	
	/** 
	 * The object in charge for detecting changes in the power and battery state
	 * It will only be used in Windows currently.
	 */
	private static PowerDetector powerDetector = null;
	
    /** Sound input device ID */
    protected static int deviceIn = -1;

    /** Sound output device ID */
    protected static int deviceOut = -1;

    /** Sound playing device ID */
    protected static int deviceRing = -1;
    
    /** Enable to disable the microphone boost */
    public static boolean disableMicBoost = false;
   
    /** If the sound devices are set before the library is loaded */
    
    private static boolean configureSoundDevicesNeeded = false;
    
    /** Sound input device name when setSoundDevices() is called before the library is loaded */
    
    private static String waveInDeviceTemp;
    
    /** Sound output device name when setSoundDevices() is called before the library is loaded */
    
    private static String waveOutDeviceTemp;
    
    /** Sound playing name when setSoundDevices() is called before the library is loaded */
    
    private static String ringDeviceTmp;
    
    /** Enable to disable microphone boost in case that setSoundDevices() is called before the lib */
    
    private static boolean disableMicTemp;
 
	/**
	 * Native entry points. Code here treats -1 as failure and reads the error code from
	 * GIPSVE_GetLastError().
	 */
	native static int GIPSVE_Authenticate(String key);

	native static int GIPSVE_Init();

	native static int GIPSVE_InitLinux(boolean oss);

	native static int GIPSVE_Terminate();

	native static String GIPSVE_GetVersion();

	native static int GIPSVE_SetNetworkStatus(int status);

	native static int GIPSVE_GetNetworkStatus();

	native static int GIPSVE_GetCodec(int codecNumber, GIPSCodec codec);

	native static int GIPSVE_GetNofCodecs();

	native static int GIPSVE_GetLastError();

	native static int SetObserver(GIPSErrorObserver obs);

	native static int GIPSVE_InitRxVad(GIPSVadCallback vadCallBack);

	native static int GIPSVE_Enable_External_Recording(boolean enable);

	native static int GIPSVE_External_Recording_SendData(byte[] toSend, int size,
			int nSamples);

	native static int GIPSVE_Enable_External_Playout(boolean enable);

	native static int GIPSVE_GetPlayData(byte[] toReceive, int size, int nSamples);

	native static int GIPSVE_SetSpeakerVolume(int level);

	native static int GIPSVE_GetSpeakerVolume();

	native static int GIPSVE_SetMicVolume(int level);

	native static int GIPSVE_GetMicVolume();

	native static int GIPSVE_SetSoundDevices(int deviceIn, int deviceOut, int disableMicBoost);

	native static int GIPSVE_SetSoundDevices(String deviceIn, String deviceOut, int disableMicBoost);

	native static int GIPSVE_CheckIfAudioIsAvailable(int playout, int recording);

	native static int GIPSVE_SetAGCStatus(int status);

	native static int GIPSVE_GetAGCStatus();

	native static String GET_DEVICE_AUDIO_OUT(int deviceIndex);

	native static String GET_DEVICE_AUDIO_IN(int deviceIndex);

	native static int GET_NUMBER_DEVICES_AUDIO_IN();

	native static int GET_NUMBER_DEVICES_AUDIO_OUT();

	native static int GIPSVE_SetNRStatus(int status);

	native static int GIPSVE_GetNRStatus();

	native static int GIPSVE_SetNRpolicy(int policy);

	native static int GIPSVE_SetECStatus(int status);

	native static int GIPSVE_GetECStatus();

	native static int GIPSVE_SetECType(int type);

	native static int GIPSVE_GetECType();

	native static int SET_PRIORITY_NORMAL_WINDOWS();

	native static int SET_PRIORITY_ABOVE_NORMAL_WINDOWS();

	native static int SET_PRIORITY_HIGH_WINDOWS();
	
	native static int SET_PRIORITY_NORMAL_LINUX();

    native static int SET_PRIORITY_ABOVE_NORMAL_LINUX();

	native static int SET_PRIORITY_HIGH_LINUX();

	native static int GIPSVE_GetECActivity();

	native static int GIPSVE_GetInputLevel();

	native static int GIPSVE_SetTrace(int level);

	native static int GIPSVE_SetTraceFileName(String filename);
	
	native static int GIPSVE_SetDTMFFeedbackStatus(int status);

	native static int GIPSVE_GetCPULoad();

	native static int GIPSVE_GetSystemCPULoad();

	native static int GIPSVE_GetFileDuration(String fileName, int format);

	native static int GIPSVE_SetConfMode(int enable, int participants);

	native static int GIPSVE_IsConfModeEnabled();

	native static int GIPSVE_GetConfMode();
	

	/**
	 * Loads the native library at most once per JVM. Any failure, including a missing library
	 * file, is only logged; gipsLoaded stays false and the next loadAndInit tries again.
	 */
	private synchronized static void loadGIPS() {
		
		if (gipsLoaded )
			return;
		
		try {
			// Builds a bundle-relative path of the form os/<os>/<arch>/PhoneGridGIPS.so.
			if (Tools.isLinux()) {
				StringBuffer libPathBuffer = new StringBuffer();
				libPathBuffer.append("os/");
				libPathBuffer.append(Platform.getOS());
				libPathBuffer.append("/");
				libPathBuffer.append(Platform.getOSArch());
				libPathBuffer.append("/");
				libPathBuffer.append(LIB_GIPS_NAME);
				libPathBuffer.append(".so");

				String libPath = libPathBuffer.toString();

				URL libURL = FileLocator.find(PhonegridPlugin.getDefault()
						.getBundle(), new Path(libPath), null);

				// If the file is not in the bundle nothing is loaded. The GIPSVE_GetVersion call
				// below then throws UnsatisfiedLinkError, which the catch turns into a logged
				// failure.
				if (libURL != null) {
					// resolve turns the bundle URL into a local file URL, so getPath gives the
					// file system path that System.load requires.
					URL resolvedURL = FileLocator.resolve(libURL);
					String path = resolvedURL.getPath();
					System.load(path);
				}
			} else if (Tools.isMac()) {
				// Builds os/<os>/libPhoneGridGIPS.jnilib, or libPhoneGridGIPS_104.jnilib when
				// Tools.isMacTiger() is true.
				StringBuffer libPathBuffer = new StringBuffer();
				libPathBuffer.append("os/");
				libPathBuffer.append(Platform.getOS());
				libPathBuffer.append("/");

				libPathBuffer.append("lib");
				libPathBuffer.append(LIB_GIPS_NAME);
				if (Tools.isMacTiger()) {
					libPathBuffer.append("_104");
				}
				libPathBuffer.append(".jnilib");

				String libPath = libPathBuffer.toString();

				URL libURL = FileLocator.find(PhonegridPlugin.getDefault()
						.getBundle(), new Path(libPath), null);

				if (libURL != null) {
					URL resolvedURL = FileLocator.resolve(libURL);
					String path = resolvedURL.getPath();
					System.load(path);
				}

			} else
				System.loadLibrary(LIB_GIPS_NAME);

			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.GIPSGeneral_9
						+ GIPSVE_GetVersion().substring(0,
								GIPSVE_GetVersion().indexOf("\n")));
			
			// Calling a native method proves the library is bound before gipsLoaded is set. If it
			// is not bound, the error lands in the catch and the flag stays false.
			GIPSVE_GetVersion();

			// From now on GIPS is loaded
			gipsLoaded = true;

		} catch (Throwable t) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.err_loading_gips, t);
			}
		}
	}

	/**
	 * Every public entry point goes through this gate. The lock makes load and init run once even
	 * under concurrent first calls.
	 */
	public static synchronized void loadAndInit() throws PhoneGridException {
		
		if (!gipsLoaded ) {
			loadGIPS();
			if (!gipsLoaded)
				GIPSErrorObserver.throwPGException(10999);
		}
		
		if (!initialized )
			initInternal(OSS_MODE);
		
	}

	/**
	 * Only records the mode. It takes effect the next time initInternal runs.
	 */
	public synchronized static void init(boolean oss) {
		OSS_MODE = oss;
	}
	
	/**
	 * The order matters. The error observer is registered before native init so init errors reach
	 * it. Audio processing is configured after init. Pending devices are applied last, once audio
	 * availability is confirmed.
	 */
	private synchronized static void initInternal(boolean oss) throws PhoneGridException {

		int res;

		if (Tools.isLinux() || Tools.isMac() ) {
			
			// Unless OSS is requested explicitly, ALSA is used when the ALSA check file exists,
			// otherwise OSS. OSS_MODE then drives device listing and index mapping.
			if (! oss) {
				//if oss mode is set to true by user it should be set to true 
				//in any case
				
				File testForAlsa = new File(Messages.linux_alsa_check);
				
				if (!testForAlsa.exists()) {
					if (logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, NLS.bind(LogMessages.err_alsa_not_found, Messages.linux_alsa_check));
					}
					
					OSS_MODE = true;
				} else {
					OSS_MODE = false;
				}
			} else {				
				OSS_MODE = oss;
			}
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, LogMessages.GIPSGeneral_11 + ((OSS_MODE) ? "OSS" : "ALSA"));
		}

		// The PowerDetector is created once and kept across later re-initializations.
		if ( Tools.isWindows() ) {
			if ( powerDetector == null ) {
				powerDetector = new PowerDetector();
			}
		}

		int ret = -1;

		// Sets the error observer before starting the library
		res = SetObserver(GIPSErrorObserver.getObserver());

		if (res == -1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.log(Level.SEVERE, LogMessages.err_setting_observer,
						new Exception());
			}
		}

		if (Tools.isLinux())
			ret = GIPSVE_InitLinux(OSS_MODE);
		else
			ret = GIPSVE_Init();
			
			
		// A failed native init with last error 0 is reported as 10999 so a nonzero code is always
		// passed on. initialized is set only when init did not return -1.
		if (ret == -1) {
			GIPSErrorObserver.throwPGException((GIPSVE_GetLastError() == 0 ? 10999
					: GIPSVE_GetLastError()));
		} else
			initialized = true;

		// A voice activity callback failure is only logged and does not stop initialization.
		res = GIPSVE_InitRxVad(GIPSVadCallback.getInstance());
		if (res == -1) {
			if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, LogMessages.GIPSGeneral_15);
			}
		}
						
		// These setters call loadAndInit again. The lock is reentrant and initialized is already
		// true, so they do not re-enter initInternal.
		setECStatus(true);

		setAGStatus(true);

		setNRStatus(true);

		setNRLevel(0);
		
		// (1, 0) probes playout and (0, 1) probes recording. Either one missing aborts with code
		// 28.
		if (GIPSGeneral.GIPSVE_CheckIfAudioIsAvailable(1, 0) != 0) {
			throw new PhoneGridException(PhoneGridException.AUDIO_DEVICE_ERROR);
		} 
		
		if ( GIPSGeneral.GIPSVE_CheckIfAudioIsAvailable(0, 1) != 0) {
			throw new PhoneGridException(PhoneGridException.AUDIO_DEVICE_ERROR);
		}

		configureSoundDevices();
		
		GIPSGeneral.GIPSVE_SetDTMFFeedbackStatus(0);
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_16);
		}
	}
	
	
	/********** GIPS FUNCTIONS  **********/

	/***************** GENERAL ******************/	

	public static String getVersion() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetVersion();
	}
	
	/**
	 * Destroys all the channels and terminates the GIPS library.
	 * Must be invoked when the Phonegrid system is stopped
	 * 
	 * @return the result of terminating the library
	 */
	public static synchronized int destroy() throws PhoneGridException {
		// An engine never loaded (no device) has nothing to terminate.
		if (!gipsLoaded)
			return 0;
		loadAndInit();
		
		// Cleared first so the next public call runs initInternal again. Channels are destroyed
		// before the library is terminated.
		initialized = false;
		
		//Need to destroy all the channels before destroying the library
		GIPSChannel.destroyAllChannels();
		
		if (logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, LogMessages.GIPSGeneral_17);
		
		int res = GIPSVE_Terminate();
		if (res == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_GetLastError());
		}
		return res;
	}
   
	/**
	 * Returns the approximate CPU load of the VoiceEngine 
	 * @return The CPU load
	 * @throws PhoneGridException
	 */
	public static int getCPULoad() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetCPULoad();
	}
	  
	/**
     * Gets the system CPU load
     * WARNING: This is a moving average snapshot of the CPU load
     * It will be the result of the current and previous Phonegrid requests 
     * @return The CPU load
     * @throws PhoneGridException
     */
    public static int getSystemCPULoad() throws PhoneGridException {
        loadAndInit();
        return GIPSVE_GetSystemCPULoad();
    }

        
    public static int getPlaybackFileDuration(String filename, int format) throws PhoneGridException {
        loadAndInit();
        return GIPSVE_GetFileDuration(filename, format);        
    }
        

		
	/***************** AUDIO CODECS ******************/

	/**
	 * Returns the number of audio codecs supported by 
	 * the underlaying VoiceEngine
	 * 
	 * @return The number of supported audio codecs 
	 *         and -1 if there's an error
	 */	
	public static int getNumberCodecs() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetNofCodecs();
	}

	/**
	 * Returns the codec property specified by its number
	 * 
	 * @param codecNumber The number of the codec to observe
	 * @return The codec
	 */	
	public static GIPSCodec getCodec(int codecNumber) throws PhoneGridException {
		loadAndInit();
		GIPSCodec codec = new GIPSCodec(codecNumber);
		// The native call fills the supplied codec object; its return code is ignored.
		GIPSVE_GetCodec(codecNumber, codec);
		return codec;
	}
	

	
	/***************** ERROR HANDLING ******************/

	/**
	 * Returns the latest error code generated by the latest method
	 * on the VE API. 
	 * 
	 * @return The error code
	 */
	public static int getLastError() {
		// Does not load the library. Calling it before a successful load throws
		// UnsatisfiedLinkError.
		return GIPSVE_GetLastError();
	}



	/***************** SOUND FUNCTIONS ******************/

	/**
	 * Sets the Speaker volume for audio output
	 * 
	 * @param level The desired Speaker volume on a range from 0-255. Zero means 
	 *        that the speaker is muted and 255 would mean maximum gain. 
	 * @return 0 if the volume was set
	 */
	public static int setSpeakerVolume(int level) throws PhoneGridException {
		loadAndInit();
		int res = GIPSVE_SetSpeakerVolume(level);
		if (res != 0) {
			GIPSErrorObserver.throwPGException(GIPSVE_GetLastError());
		}
		return res;
	}

	
	/**
	 * Returns the Speaker volume currently configured
	 * 
	 * @return The current Speaker volume on a range from 0-255. Zero means 
	 *        that the speaker is muted and 255 would mean maximum gain.
	 *         -1 if an error occurs 
	 */
	public static int getSpeakerVolume() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetSpeakerVolume();
	}

	
	/**
	 * Sets the Microphone volume for audio input
	 * 
	 * @param level The desired microphone volume on a range from 0-255. Zero means 
	 *        that the microphone is muted and 255 would mean maximum gain.
	 * @return -1 if an error occurs 
	 */
	public static int setMicVolume(int level) throws PhoneGridException {
		loadAndInit();
		return GIPSVE_SetMicVolume(level);
	}	
	
	
	/**
	 * Returns the Microphone volume currently configured
	 * 
	 * @return The current microphone volume on a range from 0-255. Zero means 
	 *        that the microphone is muted and 255 would mean maximum gain.
	 */
	public static int getMicVolume() throws PhoneGridException {
		loadAndInit();
		return GIPSVE_GetMicVolume();
	}


	
	/**
	 * Determines whether Recording is available with the 
	 * input devices.
	 * 
	 * @return true if there is recording input available
	 */ 
	public static boolean isRecordingAvailable() throws PhoneGridException {
		loadAndInit();
		if (GIPSVE_CheckIfAudioIsAvailable(0, 1) == 0) 
			return true;
		else
			return false;
	}

	
	/**
	 * Determines if Playout is available for the output device.
	 * 
	 * @return true if there is playout output available
	 */
	public static boolean isPlayoutAvailable() throws PhoneGridException {
		loadAndInit();
		if (GIPSVE_CheckIfAudioIsAvailable(1, 0) == 0) 
			return true;
		else
			return false;
	}
	
	
	/**
	 * Enables/disables AGC
	 * This method must be called once per client and session
	 *
	 * @param b Must be true for enable it; false for disable.
	 */
	public static void setAGStatus(boolean b) throws PhoneGridException {
		loadAndInit();
		GIPSGeneral.GIPSVE_SetAGCStatus(b?1:0);
	}


	/**
	 * Checks is AGC is enabled 
	 * This method must be called once per client and session
	 *
	 * @return true if it enabled false otherwise 
	 */	
	public static boolean isAGEnabled() throws PhoneGridException {
		loadAndInit();
		if (GIPSGeneral.GIPSVE_GetAGCStatus()==1)
			return true;
		else
			return false;
	}

	
	/**
	 * Enable/disable the noise reduction module
	 * This method must be called once per client and session
	 *
	 * @param b Must be true for enable it; false for disable it
	 */ 
	public static void setNRStatus(boolean b) throws PhoneGridException {
		loadAndInit();
		GIPSGeneral.GIPSVE_SetNRStatus(b?1:0);
	}
	
	
	/**
	 *
	 * @return true if is enabled, false otherwise
	 */
	public static boolean isNREnabled() throws PhoneGridException {
		loadAndInit();
		if (GIPSGeneral.GIPSVE_GetNRStatus()==1)
			return true;
		else
			return false;
	}

	
	/**
	 * Changes the noise reduction level
	 *
	 * @param level Desired noise reduction level
	 */	
	public static void setNRLevel(int level) throws PhoneGridException {
		loadAndInit();
		int res = GIPSGeneral.GIPSVE_SetNRpolicy(level);
		if (res==-1) {
			GIPSErrorObserver.throwPGException(GIPSGeneral.GIPSVE_GetLastError());
		}
	}	
	
	
	/**
	 * Enables/disables AEC
	 * This method must be called once per client and session
	 * 
	 * @param b Must be true for enable it; false for disable it
	 */
	public static void setECStatus(boolean b) throws PhoneGridException {
		loadAndInit();
		GIPSGeneral.GIPSVE_SetECStatus(b?2:0);
	}

	
	/**
	 * Checks is AEC is enabled 
	 * This method must be called once per client and session
	 * 
	 * @return true if it's enabled, false otherwise
	 */
	public static boolean isECEnabled() throws PhoneGridException {
		loadAndInit();
		if (GIPSGeneral.GIPSVE_GetECStatus()==1)
			return true;
		else
			return false;
	}

	
	/**
	 * Get the short time period of mic's audio active
	 * 
	 * @return The level on a range of 0-9
	 */
	public static int getMicInputLevel() throws PhoneGridException {
		loadAndInit();
		return GIPSGeneral.GIPSVE_GetInputLevel();
	}


	/**
	 * Returns a list of audio output devices (Windows, Linux and MacOSX)
	 *
	 * @return a String array containing the names of each
	 *         available audio output device, and null if error
	 */
	public synchronized static String[] getDevicesAudioOut() throws PhoneGridException {
		
		loadAndInit();
		
		String[] audioDevicesOut = null;
		
		if (Tools.isWindows()) {			
			int numDev = GIPSGeneral.GET_NUMBER_DEVICES_AUDIO_OUT();						
		
			// Slot 0 is a synthetic default entry and native device i is stored at i + 1. With 2
			// devices the array is [default, dev0, dev1].
			audioDevicesOut = new String[numDev + 1];			
			audioDevicesOut[0] = Messages.windows_default_audio_device;
						
			for (int i = 0; i < numDev; i++) {
				audioDevicesOut[i + 1] = GIPSGeneral.GET_DEVICE_AUDIO_OUT(i);
				if (audioDevicesOut[i + 1] == null) {
					// Null names become "N/A" so the equalsIgnoreCase lookups in the setters never
					// receive a null element.
					audioDevicesOut[i + 1] = "N/A";
				}
			}
			
			return audioDevicesOut;
		}
		
		if (Tools.isMac()) {
			int numDev = GIPSGeneral.GET_NUMBER_DEVICES_AUDIO_OUT();
           
			logger.fine("Number of out devices = " + numDev);						
		
			audioDevicesOut = new String[numDev];
						
			for (int i = 0; i < numDev; i++) {
				audioDevicesOut[i] = GIPSGeneral.GET_DEVICE_AUDIO_OUT(i);
				logger.fine("Out Audio device = " + audioDevicesOut[i]);
				if (audioDevicesOut[i] == null) {
					audioDevicesOut[i] = "N/A" ;					
				}
			}
			return audioDevicesOut;
		}
		
		// Lists entries whose names start with "dsp", as full paths, sorted as plain strings; for
		// example dsp, dsp1, dsp10, dsp2.
		if (Tools.isLinux()) {
			
			if (OSS_MODE) {
				
				File f = new File(Messages.linux_oss_dev);
			
				File [] devices = f.listFiles( new FileFilter() {
						public boolean accept(File pathname) {
							if (pathname.getName().indexOf("dsp") == 0)
								return true;
							else
								return false;
						}
					}) ;
				
				audioDevicesOut = new String[devices.length];
				
				ArrayList al = new ArrayList();
			
				for (int i = 0; i < audioDevicesOut.length; i++) {
					al.add(devices[i].toString());
				}
				
				Collections.sort(al);
				
				audioDevicesOut = (String [])al.toArray(new String[al.size()]);

				return audioDevicesOut;
			} else {
				
				BufferedReader br = null;
				try {
					FileReader fr = new FileReader(Messages.linux_alsa_check);
					br = new BufferedReader(fr);
						
					String card;
					
					Vector cards = new Vector();								
					
					// Only lines containing "]:" describe a card. The name starts 3 characters
					// after that marker, which skips "]:" and the following space, so "0 [X ]:
					// Name" yields "Name". Both read errors are reported as code 28.
					while ((card = br.readLine()) != null) {					
						if (card.indexOf("]:") != -1) {
							
							cards.add(card.substring(card.indexOf("]:") + 3).trim());
						
						}
					}
					
					audioDevicesOut = (String [])cards.toArray( new String[cards.size()] );
					
					return audioDevicesOut;
				
				} catch (FileNotFoundException e) {				
					throw new PhoneGridException(NLS.bind(LogMessages.err_alsa_not_found, Messages.linux_alsa_check), PhoneGridException.AUDIO_DEVICE_ERROR);				
				} catch (IOException e) {
					throw new PhoneGridException(NLS.bind(LogMessages.err_alsa_not_found, Messages.linux_alsa_check), PhoneGridException.AUDIO_DEVICE_ERROR);	
				} finally {
					if (br != null) {
						try {
							br.close();
						} catch (IOException e) {
							// Nothing more can be done here
						}
					}
				}
			}
		}
		// Platforms other than Windows, Mac and Linux get null.
		return audioDevicesOut;
	}
	
	
	
	/**
	 * Returns a list of audio input devices  (Windows, Linux and MacOSX)
	 *
	 * @return a String array containing the names of each recording available audio device, and null if error
	 */	
	public synchronized static String[] getDevicesAudioIn() throws PhoneGridException { 

		loadAndInit();
				
		String[] audioDevicesIn = null;
		
		if (Tools.isWindows()) {
			int numDev = GIPSGeneral.GET_NUMBER_DEVICES_AUDIO_IN();		

			audioDevicesIn = new String[numDev + 1];
		
			audioDevicesIn[0] = Messages.windows_default_audio_device;
		
			for (int i = 0; i < numDev; i++) {
				audioDevicesIn[i+1] = GIPSGeneral.GET_DEVICE_AUDIO_IN(i);
				if (audioDevicesIn[i+1] == null) {
					audioDevicesIn[i+1] = "N/A";
				}
			}
			return audioDevicesIn;
		}
		
		// On Linux, input choices are the same list as output choices, with the same indices.
		if (Tools.isLinux()) {
			audioDevicesIn = GIPSGeneral.getDevicesAudioOut();
		} else if (Tools.isMac()) {
			int numDev = GIPSGeneral.GET_NUMBER_DEVICES_AUDIO_IN();
		
			logger.fine("number of devices = " + numDev);
			audioDevicesIn = new String[numDev];
			for (int i = 0; i < numDev; i++) {
				audioDevicesIn[i] = GIPSGeneral.GET_DEVICE_AUDIO_IN(i);
				logger.fine("audio device = " + audioDevicesIn[i]);
				if (audioDevicesIn[i] == null) {
					audioDevicesIn[i] = "N/A";					
				}
			}
			return audioDevicesIn;
		}

		return audioDevicesIn;
	}	

	/**
	 * Applies the sound devices stored before the library was loaded or,
	 * in Windows, falls back to the default devices when the configured
	 * ones are no longer present
	 */
	protected static void configureSoundDevices() {
		if (configureSoundDevicesNeeded) {
			try {
				setSoundDevices(waveInDeviceTemp, waveOutDeviceTemp, ringDeviceTmp, disableMicTemp, false);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
			configureSoundDevicesNeeded = false;
		} else if (Tools.isWindows()
				&& (deviceIn >= GET_NUMBER_DEVICES_AUDIO_IN() || deviceOut >= GET_NUMBER_DEVICES_AUDIO_OUT())) {
			if (logger.isLoggable(Level.INFO)) {
				logger.log(Level.INFO, LogMessages.GIPSGeneral_23);
			}
			try {
				setSoundDevices(-1, -1, -1, disableMicTemp, false);
			} catch (PhoneGridException e) {
				if (logger.isLoggable(Level.SEVERE)) {
					logger.log(Level.SEVERE, e.getMessage(), e);
				}
			}
		}
	}

	/**
	 * Set sound devices to be used for input, output and ring.
	 * 
     * Notice that the method getDevicesAudioIn() or getDevicesAudioOut() could be used 
     * for fetching the sound devices that are available in the system.
	 * 
	 * @param waveIn
	 *            A string such as found in getDevicesAudioIn(). This is
	 *            the audio input device (microphone, line in, etc.)
	 *
	 * @param waveOut
	 *            A device name such as in found in getDevicesAudioOut().
	 *            This is the audio output device (normally speakers).
	 *            
	 * @param ring
	 *            A device name such as in found in getDevicesAudioOut().
	 *            This is the audio output device (normally an external headset).
	 * @param disableMicBoost
	 *            Enable to disable the build-in microphone boost
	 * @param tempSetting
	 *            Enable to modify the current system devices without affecting the
	 *            default one
	 *            
	 * @throws PhoneGridException
	 */
	public static void setSoundDevices(String waveIn, String waveOut, String ring, 
	        boolean disableMicBoost, boolean tempSetting) throws PhoneGridException {
		
		// Before the library is loaded, only the names are kept and nothing is validated.
		// configureSoundDevices applies them during initInternal.
		if (!gipsLoaded) {
		    waveInDeviceTemp = waveIn;
		    waveOutDeviceTemp = waveOut;
		    ringDeviceTmp = ring;
		    disableMicTemp = disableMicBoost;
		    configureSoundDevicesNeeded = true;
		    return;
		} else {
		    loadAndInit();
		}
		   
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.GIPSGeneral_24, 
			        new Object[] {waveIn, waveOut, ring}));
		}
		
		// A null ring reuses the output device, so ring lookup and output lookup resolve to the
		// same index.
		if ( ring == null ) { // If it's null, then we set the device out
		    ring  = waveOut;
		}
		
		boolean res = true;
	        int inNumber = 0;
		int outNumber = 0;
		int ringNumber = 0;
		
		String audioDevicesOut[] = getDevicesAudioOut();
		String audioDevicesIn[] = getDevicesAudioIn();
		
		inNumber = -1;
		outNumber = -1;
		ringNumber = -1;
		
		// A null device name is left unresolved (-1)

		for ( int i = 0; i < audioDevicesIn.length && waveIn != null; i++ )
             if ( audioDevicesIn[i].equalsIgnoreCase(waveIn)) {
                 inNumber = i;
                 break;
             }
		
		for ( int i = 0; i < audioDevicesOut.length && waveOut != null; i++ )
            if ( audioDevicesOut[i].equalsIgnoreCase(waveOut)) {
                outNumber = i;
                break;
            }		
		
		for ( int i = 0; i < audioDevicesOut.length && ring != null; i++ )
            if ( audioDevicesOut[i].equalsIgnoreCase(ring)) {
                ringNumber = i;
                break;
            }
		
		//Windows we need to move the indexes
		//Linux and MAC the back-end does the translation so we just leave the coding like this
		if (Tools.isLinux() || Tools.isMac()) {
		    setSoundDevices(inNumber,outNumber,ringNumber, disableMicBoost, tempSetting);
		} else {		    
			// On Windows, list index 0 is the synthetic default entry, so list indices are shifted
			// down by one; an unmatched -1 stays -1. For example, the second real device sits at
			// list index 2 and becomes native index 1. On Linux and Mac the list index is passed
			// unchanged.
			setSoundDevices((inNumber == -1) ? -1 : inNumber - 1,
			                (outNumber == -1) ? -1 : outNumber - 1, 
			                (ringNumber == -1) ? -1 : ringNumber - 1, 
			                        disableMicBoost, tempSetting);
		}
	}

	/**
	 * Sets the ring sound device
	 * 
	 * @param ring
	 * @throws PhoneGridException
	 */
	public static void setSoundDeviceRing(String ring, boolean tempSetting) throws PhoneGridException {
	    
		if (!gipsLoaded) {
		    // Before load, only this value is replaced. Pending input, output and mic settings set
		    // earlier stay as they were.
		    ringDeviceTmp = ring;
		    configureSoundDevicesNeeded = true;
		    return;
		} else {
		    loadAndInit();
		}
			
		
		boolean res = false;
		int ringNumber = 0;
		
		String audioDevicesOut[] = getDevicesAudioOut();
		
		ringNumber = -1;
		
		for ( int i = 0; i < audioDevicesOut.length; i++) {
			// A null ring never matches, since equalsIgnoreCase(null) is false, so it ends in code
			// 28 rather than a default.
			if ( audioDevicesOut[i].equalsIgnoreCase(ring) ) {
			    ringNumber = i;
				res = true;
				break;
			}
		}
		
		if (res) {
			//Windows we need to move the indexes
			//Linux and MAC the back-end does the translation so we just leave the coding like this
			if (Tools.isLinux() || Tools.isMac())
				GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, GIPSGeneral.deviceOut, ringNumber, GIPSGeneral.disableMicBoost, tempSetting);
				else {
				GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, GIPSGeneral.deviceOut, ringNumber - 1, GIPSGeneral.disableMicBoost, tempSetting);
				}
		} else {			
			throw new PhoneGridException(PhoneGridException.AUDIO_DEVICE_ERROR);
		}
	}
	
	/**
	 * Sets the sound output device
	 * 
	 * @param waveOut
	 * @throws PhoneGridException
	 */
	public static void setSoundDeviceOut(String waveOut, boolean tempSetting) throws PhoneGridException {
		
		if (!gipsLoaded) {
		    waveOutDeviceTemp = waveOut;
		    configureSoundDevicesNeeded = true;
		    return;
		} else {
		    loadAndInit();
		}
		
		boolean res = false;
		int outNumber = 0;
		
		String audioDevicesOut[] = getDevicesAudioOut();
		
		outNumber = -1;
		
		for ( int i = 0; i < audioDevicesOut.length; i++) {
			if ( audioDevicesOut[i].equalsIgnoreCase(waveOut) ) {
			    outNumber = i;
				res = true;
				break;
			}
		}
		
		if (res) {
			//Windows we need to move the indexes
			//Linux and MAC the back-end does the translation so we just leave the coding like this
			if (Tools.isLinux()||Tools.isMac())
				GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, outNumber, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, tempSetting);
				else {
				GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, outNumber - 1, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, tempSetting);
				}
		} else {
			throw new PhoneGridException(PhoneGridException.AUDIO_DEVICE_ERROR);
		}
	}
	
	/**
	 * Sets the sound input device
	 * 
	 * @param waveIn
	 * @throws PhoneGridException
	 */
	public static void setSoundDeviceIn(String waveIn, boolean tempSetting) throws PhoneGridException {
		
		if (!gipsLoaded) {
		    waveInDeviceTemp = waveIn;
		    configureSoundDevicesNeeded = true;
		    return;
		} else {
		    loadAndInit();
		}
		
		boolean res = false;
		int inNumber = 0;
		
		String audioDevicesIn[] = getDevicesAudioIn();
		
		inNumber = -1;
		
		for ( int i = 0; i < audioDevicesIn.length; i++) {
			if ( audioDevicesIn[i].equalsIgnoreCase(waveIn) ) {
			    inNumber = i;
				res = true;
				break;
			}
		}
		
		if (res) {
			//Windows we need to move the indexes
			//Linux and MAC the back-end does the translation so we just leave the coding like this
			if (Tools.isLinux() || Tools.isMac())
				GIPSGeneral.setSoundDevices(inNumber, GIPSGeneral.deviceOut, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, tempSetting);
				else {
				GIPSGeneral.setSoundDevices(inNumber - 1, GIPSGeneral.deviceOut, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, tempSetting);
			    }
		} else {
			throw new PhoneGridException(PhoneGridException.AUDIO_DEVICE_ERROR);
		}
	}
	
	
	/**
	 * Sets sound devices to use for input, output, and ring.
	 * 
	 * @param inNumber
	 *            This is the audio device we are going to use for input (microphone, linein, etc).
	 * @param outNumber
	 *            This is the audio device we are going to use for output (speakers, headphones).
	 * @param ringNumber
	 *            This is the audio device we are going to play the ring tone.
	 * @param disableMicBoost
	 *            Enable to disable the build-in microphone boost
	 * @param tempSetting
	 *            Enable to modify the current system devices without affecting the
	 *            default one
	 *            
	 * @throws PhoneGridException
	 */
	private synchronized static void setSoundDevices(int inNumber, int outNumber,
			int ringNumber, boolean disableMicBoost, boolean tempSetting) throws PhoneGridException {
		// Takes native indices, not list indices: on Windows -1 means the system default device.
		// The whole switch runs under GIPSChannel.channelLock with channel activity stopped, and
		// activity is resumed only after the native call, so no channel streams while devices
		// change.
		int code = -1;

		synchronized (GIPSChannel.channelLock) {

			GIPSChannel.stopChannelsActivity();			
							
			if (Tools.isWindows()) {
				// On Windows the ring index is never passed to the native call. It is only stored,
				// and it reaches the engine only when switchToRingDevices passes it as the output.
				code = GIPSVE_SetSoundDevices(inNumber, outNumber, (disableMicBoost) ? 1 : 0);
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSGeneral_27 , 
			                new Object[]{
			                        new Integer(inNumber), new Integer(outNumber), new Integer(ringNumber), 
			                        new Boolean(disableMicBoost), new Boolean(tempSetting), new Integer(code)
			                }));
				}
			} else if (Tools.isLinux()) {
				// In OSS mode one device serves both directions, so input is forced to the output
				// index, and index 0 becomes -1.
				if (GIPSGeneral.OSS_MODE) {
					if (outNumber == 0)
						outNumber = -1;
					inNumber = outNumber;
				}
				
				if (logger.isLoggable(Level.FINE)) {
                    logger.log(Level.FINE, NLS.bind(LogMessages.GIPSGeneral_33, 
                            new Object[]{
                                    new Integer(inNumber), new Integer(outNumber), new Integer(ringNumber),
                                    new Boolean(disableMicBoost), new Boolean(tempSetting), new Integer(code)
                            }));
                }
				
				code = GIPSVE_SetSoundDevices(inNumber, outNumber, 0);				
			} else if (Tools.isMac()) {
			    // On Mac, an unresolved device (-1) maps to the first device in the list, index 0.
			    if ( inNumber == -1 )
			        inNumber = 0;
			    if ( outNumber == -1 ) 
			        outNumber = 0;
				code = GIPSVE_SetSoundDevices(inNumber, outNumber, 0);				
			}
			
			if (code == -1) {
				GIPSErrorObserver.throwPGException(GIPSVE_GetLastError());
				
			} else if (code == 0 && !tempSetting) {
				// Stored only when the native call returns 0 and tempSetting is false. This lets
				// switchToRingDevices and switchFromRingDevices reroute audio without overwriting
				// the saved devices.
				deviceIn = inNumber;
				deviceOut = outNumber;
				deviceRing = ringNumber;
				GIPSGeneral.disableMicBoost = disableMicBoost;
				
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, NLS.bind(LogMessages.GIPSGeneral_39, 
                  new Object[]{ 									
                          new Integer(deviceIn), new Integer(deviceOut), new Integer(deviceRing)
                  }));		
				}			
			} 
			GIPSChannel.resumeChannelsActivity();
		}
	}
	

	/**
	 * Get the ring sound device
	 * @return the sound device name
	 */
	public static String getSoundDeviceRing() throws PhoneGridException {
	    loadAndInit();
	    checkConfiguredDevices();
		if (Tools.isLinux() || Tools.isMac() )
			return GIPSGeneral.getDevicesAudioOut()[(GIPSGeneral.deviceRing == -1) ? 0 : GIPSGeneral.deviceRing];			
		else {
			// Stored Windows indices are native, so +1 maps back into the list. A stored -1 yields
			// slot 0, the default entry. checkConfiguredDevices runs first so a removed device
			// cannot index past the end of the list.
			return GIPSGeneral.getDevicesAudioOut()[GIPSGeneral.deviceRing + 1];			
		}
	}
		
	/**
	 * Get the output sound device
	 * @return the sound device name
	 */
	public static String getSoundDeviceOut() throws PhoneGridException {
	    loadAndInit();
	    checkConfiguredDevices();
		if (Tools.isLinux() || Tools.isMac() )
			return GIPSGeneral.getDevicesAudioOut()[(GIPSGeneral.deviceOut == -1) ? 0 : GIPSGeneral.deviceOut];			
		else {
			return GIPSGeneral.getDevicesAudioOut()[GIPSGeneral.deviceOut + 1];			
		}
	}	
	
	/**
	 * Get the in sound device
	 * @return the sound device name
	 */
	public static String getSoundDeviceIn() throws PhoneGridException {
	    loadAndInit();
	    checkConfiguredDevices();
		if (Tools.isLinux() || Tools.isMac() )
			return GIPSGeneral.getDevicesAudioIn()[(GIPSGeneral.deviceIn == -1) ? 0 : GIPSGeneral.deviceIn];			
		else {								
			return GIPSGeneral.getDevicesAudioIn()[GIPSGeneral.deviceIn + 1];
		}
	}	
	
	public static void setMicrophoneBoostEnabled(boolean b) throws PhoneGridException {
	    
	    if (!gipsLoaded) {
	        // The flag is stored inverted. Before load it is kept pending; after load the stored
	        // devices are reapplied with it.
	        disableMicTemp = !b;
	        configureSoundDevicesNeeded = true;
	        return;
	    } else {
	        loadAndInit();
	    }
	    
		disableMicBoost = !b;
		setSoundDevices(deviceIn, deviceOut, deviceRing, disableMicBoost, false);
	}

	private static int setTrace(boolean enable) throws PhoneGridException {
		int res = 0;
		if (enable) {
			// Trace level 2 when enabled, 0 when disabled.
			res = GIPSVE_SetTrace(2);
		} else {
			res = GIPSVE_SetTrace(0);
		}	
		if (res == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_GetLastError());
		}
		return res;
	}
	
	private static int setTraceFileName(String filename) throws PhoneGridException {
		int res = GIPSVE_SetTraceFileName(filename);
		if (res == -1) {
			GIPSErrorObserver.throwPGException(GIPSVE_GetLastError());
		}				
		return res;
	}
	
	public static void setTrace(boolean enable, String filename) throws PhoneGridException {
	    loadAndInit();
		// The file name is set before tracing is switched on.
		if (filename != null) {
			setTraceFileName(filename);
		}
		setTrace(enable);		
	}
	
	public static void enableSoundAlerts(boolean b) {
		enabledSounds = b;
	}
	
	public static void setSoundBusyTone(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundBusyCall = filename;
	}	
	
	public static void setSoundCalleeRing(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundCalleeRing = filename;
	}
	
	public static void setSoundLeaveCall(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundLeaveCall = filename;
	}	
	
	public static void setSoundJoinCall(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundJoinCall = filename;
	}	
	
	public static void setSoundCallerRing(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundCallerRing = filename;
	}
		
	public static void setSoundHangUpCall(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundHangUpCall = filename;
	}		
	
	public static void setSoundPauseCall(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundPauseCall = filename;
	}

	public static void setSoundResumeCall(File filename) throws PhoneGridException {
		checkSoundFileFormat(filename);
		soundResumeCall = filename;
	}
	
	/**
	 * Despite its name, this method checks only existence and readability. Null is accepted and
	 * clears the custom sound; an unreadable file fails with code 29 and its path.
	 */
	private static void checkSoundFileFormat(File f) throws PhoneGridException {
		if (f == null)
			return;
		
		if (f.exists() && f.canRead()) {
			return;
		} else {
			throw new PhoneGridException(f.getAbsolutePath(), PhoneGridException.INVALID_SOUND_FILE);
		}
	}		
	
	public static boolean isSoundAlertsEnabled() {
		return enabledSounds;
	}	
	
	/**
	 * Sets the process priority to normal. This call will be propagated only if the current priority is not normal
	 */
	protected synchronized static int setProcessPriorityNormal() {
	    
	    try {
	        loadAndInit();
	    } catch (PhoneGridException pe ) {
	        //It does nothing
	    }
	    
		//Already normal, nothing to do
		if (GIPSGeneral.processPriority == GIPSGeneral.PRIORITY_NORMAL)
			return 0;
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_42);
		}
		
		int res = -1;		
		
		if (Tools.isWindows()) {
			res = SET_PRIORITY_NORMAL_WINDOWS();
		} else if (Tools.isMac()) {
			//TODO crear codi natiu per Mac OS
			res = 0;
		} 
		
		if ( Tools.isLinux() ) {
	        res = SET_PRIORITY_NORMAL_LINUX();
		} 
		
		if (res == -1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(LogMessages.err_setting_process_priority);
			}
		} else {
			GIPSGeneral.processPriority = GIPSGeneral.PRIORITY_NORMAL;
		}
		
		return res;
	}	
	
	/**
	 * Sets the process priority to high. This call will be propagated only if the current priority is not high
	 * @throws PhoneGridException 
	 */
	protected synchronized static int setProcessPriorityHigh() throws PhoneGridException {

	    loadAndInit();
	    
		//Already high, nothing to do
		if (GIPSGeneral.processPriority == GIPSGeneral.PRIORITY_HIGH)
			return 0;
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.GIPSGeneral_43);
		}		
		
		int res = -1;

		// Windows goes to above-normal priority rather than high, yet the cache records
		// PRIORITY_HIGH.
		if (Tools.isWindows()) {
			// Windows uses the above normal priority
			res = SET_PRIORITY_ABOVE_NORMAL_WINDOWS();
		} else if (Tools.isMac()) {
			//TODO crear codi natiu per Mac OS
			res = 0;
		}
		
		if ( Tools.isLinux() ) {
			res = SET_PRIORITY_HIGH_LINUX();
		} 
		
		if (res == -1) {
			if (logger.isLoggable(Level.SEVERE)) {
				logger.severe(LogMessages.err_setting_process_priority);
			}
		} else {
			GIPSGeneral.processPriority = GIPSGeneral.PRIORITY_HIGH;
		}
		
		return res;		
	}

	/**
	 * In Windows it will swith from the ring and out sound devices to the default
	 * @throws PhoneGridException 
	 */
	public static void switchFromRingDevices() throws PhoneGridException {	    	    			
		// Reapplies the saved devices as a temporary setting, passing the stored mic boost
		// setting.
		GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, GIPSGeneral.deviceOut, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, true);		
	}

	/**
	 * In Windows it will swith to the ring sound devices
	 * @throws PhoneGridException 
	 */
	public static void switchToRingDevices() throws PhoneGridException {		
	    
		// The ring device becomes the output temporarily (tempSetting true), so saved devices stay
		// intact and switchFromRingDevices can restore them. Nothing is done when ring and output
		// are already the same.
		if ( GIPSGeneral.deviceRing != GIPSGeneral.deviceOut ) {
			GIPSGeneral.setSoundDevices(GIPSGeneral.deviceIn, GIPSGeneral.deviceRing, GIPSGeneral.deviceRing, GIPSGeneral.disableMicBoost, true);
		}						  
	}

	public static File getSoundBusyCall() {
		return soundBusyCall;
	}
	
	public static File getSoundCalleeRing() {
		return soundCalleeRing;
	}
	
	public static File getSoundCallerRing() {
		return soundCallerRing;
	}
	
	public static File getSoundHangUpCall() {
		return soundHangUpCall;
	}
	
	public static File getSoundPauseCall() {
		return soundPauseCall;
	}
	
	public static File getSoundResumeCall() {
		return soundResumeCall;
	}
	
	public static File getSoundJoinCall() {
		return soundJoinCall;
	}
	
	public static File getSoundLeaveCall() {
		return soundLeaveCall;
	}

	/**
	 * Resets the configured devices that are no longer present in the system
	 */	
	protected static void checkConfiguredDevices() throws PhoneGridException {
	    boolean update = false;
	    if ( Tools.isWindows() ) {	    
    	    if ( deviceOut >= GET_NUMBER_DEVICES_AUDIO_OUT() ) {
    	        deviceOut = -1;
    	        update = true;
    	    }
    	    
    	    if ( deviceRing >= GET_NUMBER_DEVICES_AUDIO_OUT() ) {
    	        deviceRing = -1;
    	        update = true;
    	    }    	    
    	    
    	    if ( deviceIn >= GET_NUMBER_DEVICES_AUDIO_IN() ) {
    	        deviceIn = -1;
    	        update = true;
    	    }    	    
	    
    	    if (update) {
    	        GIPSGeneral.setSoundDevices(deviceIn, deviceOut, deviceRing, disableMicBoost, false);
    	    }
	    }    	    	    
	}
	
    /**
     * Set the conference mode
     * 
     * @param enable 1 to enable 0 to disable
     * @param participants Set the number of participants for the conference channel
     */
    public static void setConfMode(int enable, int participants) throws PhoneGridException {
        loadAndInit();
        
        int res = GIPSVE_SetConfMode(enable, participants);
        
        if (res == -1) {
            GIPSErrorObserver.throwPGException(GIPSGeneral.GIPSVE_GetLastError());
        }
    }

    
    /**
     * Checks if conference mode is enabled 
     * 
     * @return true if is enabled, false otherwise
     */
    public static boolean isConfModeEnabled() throws PhoneGridException {
        loadAndInit();
        
        boolean returnValue = false;
        
        int res = GIPSVE_IsConfModeEnabled();
                
        if (res == -1) {
            GIPSErrorObserver.throwPGException(GIPSGeneral.GIPSVE_GetLastError());
        }
        
        // Any result other than 0 or 1 that reaches this point yields false.
        if (res == 0) {
            returnValue = false;   
        } else if (res == 1) {
            returnValue = true;   
        }
        
        return returnValue;
    }
    
    /**
     * Gets the current number of channels for the conference channel
     * 
     * @return the number of conference channels set
     */
    public static int getConfMode() throws PhoneGridException {        
        loadAndInit();
        
        int res = GIPSVE_GetConfMode();
                
        if (res == -1) {
            GIPSErrorObserver.throwPGException(GIPSGeneral.GIPSVE_GetLastError());
        }
        
        return res;
    }
}
