package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.ConferenceCallImpl;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.telephony.AudioFilePlayer;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.InvalidParameterException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnknownCallException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.service.CallId;
import com.ibm.collaboration.realtime.telephony.service.device.AbstractMediaPlayer;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Canvas;

/**
 * PhoneGrid Audio Player
 */
public class PGAudioPlayer extends AbstractMediaPlayer implements AudioFilePlayer{

	
    /**
     * A null call id selects local playback through a GIPSChannel; otherwise files are played into
     * the call as microphone input.
     */
    private CallId _callId = null;
    private Canvas _canvas = null;
    private String _fileName = null;
    private Vector _fileTypes = null;
    /**
     * Applied to local stream playback and to play(String, long); changed through
     * setVolumeScaling.
     */
    private float volume_scaling = 1.0f;
    private boolean _paused = false;
    /**
     * Saved by pause() and consumed by resume(); 0 means there is no saved position.
     */
    private long _currentPausePosition = 0;
    /**
     * Stays -1 until getDuration(String) succeeds; getPosition clamps against this cached value.
     */
    private long _fileDuration = -1;
    /**
     * Last reported position in milliseconds.
     */
    private long _currentPostion = 0;
    
    /**
     * Replaced on every local play and cancelled by stop().
     */
    private StopJob stopJob = null;
    
    private Client _pg = null;
    
    private GIPSChannel playChannel = null;
    
	private static final long serialVersionUID = 1L;
    private static final int STOP_JOB_SCHEDULE_TIME = 100;
    
    private static final Logger logger = Logger.getLogger(PGAudioPlayer.class.getName());
	
	/**
	 * Hidden so a player cannot be built without a client.
	 */
	private PGAudioPlayer() {
		
    }

	/**
	 * The client is required. A null call id is allowed and means local playback.
	 */
	PGAudioPlayer(CallId callId, Client pgClient) {
		if(pgClient == null) {
			throw new InvalidParameterException(Errors.null_parameter);	
		}
		
		this._callId = callId;
		this._pg = pgClient;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getCanvas()
	 */
	public Canvas getCanvas() {
		return _canvas;
	}
	
	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getDuration()
	 */
	public long getDuration() throws TelephonyServiceException {
		
		// With no file played by name there is nothing to measure, so -1 is returned.
		if(_fileName == null) {
			return -1;
		}
		
		return getDuration(_fileName);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getDuration(String)
	 * @param filename The filename to be interrogated or played
	 * @return long The duration of the file
	 */
	public long getDuration(String filename) throws TelephonyServiceException {
		try {
			// Cached here for the clamp in getPosition.
			_fileDuration = _pg.getFileDuration(filename);
			return _fileDuration;
		} catch (PhoneGridException e) {
			throwException(e);
			// throwException always throws; this return only satisfies Java's rule that every path
			// returns a value.
			return 0;
		} catch (IOException e) {
			throw new TelephonyServiceException(e);
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getFileName()
	 */
	public String getFileName() {
		return _fileName;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getSupportedAudioFileTypes()
	 * @return List list of supported audio types
	 * @throws TelephonyServiceException if unable to call
	 */
	public List getSupportedAudioFileTypes() throws TelephonyServiceException {
		
		// Built once, and the same list is handed to every caller, so one caller's changes are
		// seen by all.
		if(_fileTypes == null) {
			_fileTypes = new Vector(2);
			_fileTypes.add("*.wav");
			_fileTypes.add("*.mp3");
		}
		return _fileTypes;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#getSupportedFileTypes()
	 * @return List list of supported file types
	 * @throws TelephonyServiceException if unable to call
	 */
	public List getSupportedFileTypes() throws TelephonyServiceException {
		return getSupportedAudioFileTypes();
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#getSupportedVideoFileTypes()
	 * @return null Does not support video
	 * @throws TelephonyServiceException if unable to call
	 */
	public List getSupportedVideoFileTypes() throws TelephonyServiceException {
		// Null rather than an empty list signals that video is not supported.
		return null;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#isCapabilitySupported(String)
	 * @param capability The capability to be checked
	 * @return boolean True if capability is supported, false otherwise
	 */
	public boolean isCapabilitySupported(String capability) {
		
		boolean returnValue =
			"audioFile".equals(capability) ||
			"duration".equals(capability) ||
			"getPosition".equals(capability) ||
			"scaleVolume".equals(capability) ||
			"setStartPosition".equals(capability);
			
		
		// Pause is offered only locally because pause() does nothing when a call id is set.
		if(_callId == null) {
			returnValue = returnValue || "pause".equals(capability);
		}
		
		return returnValue; 
	}


	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#isPaused()
	 * @return boolean	
	 */
	public boolean isPaused() {
		return _paused;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#isPlaying()
	 * @return boolean	True if playing
	 */
	public boolean isPlaying() {
		
		boolean isPlaying = false;
		
		// Any failure reads as not playing, which also lets StopJob release the channel when
		// playback errors out.
		try {
			if(_callId == null) {
				isPlaying = playChannel != null && playChannel.isPlayingFile();
			} else {
				isPlaying = getCall(_callId).isPlayingFileAsMicrophone();
			}
		} catch (Exception e) {
			// treated as not playing
		}
		
		
		return isPlaying;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#pause()
	 */
	public synchronized void pause() throws TelephonyServiceException {
		
			if(_callId == null) {
				// The position must be read before the channel is destroyed, since afterwards
				// isPlaying is false and the live position is lost.
				_currentPausePosition = getPosition();
				if(_callId == null) {
				if(playChannel != null) {
						// The channel is torn down rather than held, and resume() starts a new one
						// from the saved position.
						playChannel.stopPlayingFile();
						playChannel.destroy();
						playChannel = null;
					}
				}
				if(stopJob != null) {
					stopJob.cancel();
					stopJob = null;
				}
				_paused = true;
			} 
		
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#play(InputStream)
	 * @param is the inputStream containing the file information
	 * @throws TelephonyServiceException 
	 */
	public synchronized void play(InputStream is) throws TelephonyServiceException {
		_fileName = null;
		
		_currentPostion = 0;
		
		try {
			if(_callId == null) {
				// Destroys any earlier channel and cancels its StopJob first, so only one channel
				// and one poller exist at a time.
				stop();
				playChannel = GIPSChannel.createChannel(true);
				playChannel.startPlayout();
				playChannel.playFile(is, null, 1, volume_scaling);
				stopJob = new StopJob("Stop Job");
				stopJob.schedule(STOP_JOB_SCHEDULE_TIME);
				
			} else {
				// In a call the stream is always played as WAV, with no start or stop position.
				getCall(_callId).playWAVAsMicrophone(is, null, true);
			}
		} catch (PhoneGridException e) {
			throwException(e);
		}
		
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#play(InputStream, long)
	 * @param is the inputStream containing the file information
	 * @param startInMillis Start Position
	 * @throws TelephonyServiceException 
	 */
	public void play(InputStream is, long startInMillis) throws TelephonyServiceException {
		// Integer.MAX_VALUE stands for playing to the end.
		play(is, startInMillis, Integer.MAX_VALUE);
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#play(InputStream, long, long)
	 * @param is the inputStream containing the file information
	 * @param startInMillis Start Position
	 * @param stopInMillis Stop Position
	 * @throws TelephonyServiceException 
	 */
	public synchronized void play(InputStream is, long startInMillis, long stopInMillis) throws TelephonyServiceException {

		if(_callId == null) {
			
			_fileName = null;
			_currentPostion = startInMillis;
			
			try {
				stop();
				playChannel = GIPSChannel.createChannel(true);
				playChannel.startPlayout();
				// Both positions are cast to int, so they must fit in int range; a larger long
				// keeps only its low 32 bits.
				playChannel.playFile(is, null, 1, volume_scaling, (int)startInMillis, (int)stopInMillis);
				stopJob = new StopJob("Stop Job");
				stopJob.schedule(STOP_JOB_SCHEDULE_TIME);
			} catch (PhoneGridException e) {
				throwException(e);
			}
			
		} else {
			// Start and stop positions are ignored in a call.
			play(is);
		}
		
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#play(String)
	 * @param filename Filename to be played
	 * @throws TelephonyServiceException 
	 */
	public synchronized void play(String filename) throws TelephonyServiceException {
		
		_fileName = filename;
		_currentPostion = 0;
		_fileDuration = -1;
		
		try {
			if(_callId == null) {
				// The type comes from a substring test with MP3 checked first, so "a.mp3.wav"
				// plays as MP3. Names with neither extension are rejected.
				if(filename.indexOf(".mp3") != -1) {
						// Local MP3 goes through the client rather than a channel, so no StopJob
						// is scheduled for it.
						_pg.playMP3FileLocally(filename);
				} else if (filename.indexOf(".wav") != -1) {
					stop();
					getDuration(filename); // this works out the duration of the file and stores it in a member var
					playChannel = GIPSChannel.createChannel(true);
					playChannel.startPlayout();
					playChannel.playFile(filename, false, 1.0f, 1);
					stopJob = new StopJob("Stop Job");
					stopJob.schedule(STOP_JOB_SCHEDULE_TIME);
				} else {
					throw new UnsupportedCapabilityException(Errors.unsupported_audio_type);	
				}
			} else {
				if(filename.indexOf(".mp3") != -1) {
					getCall(_callId).playMP3AsMicrophone(filename, true, true);
				} else if (filename.indexOf(".wav") != -1) {
					getCall(_callId).playWAVAsMicrophone(filename, true, true);
				} else {
					throw new UnsupportedCapabilityException(Errors.unsupported_audio_type);
				}
			}
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#play(String, long)
	 * @param filename The file to be played
	 * @param startInMillis Start position
	 * @throws TelephonyServiceException 
	 */
	public synchronized void play(String filename, long startInMillis) throws TelephonyServiceException {
		
		_fileName = filename;
		_currentPostion = startInMillis;
		
		try {
			if(_callId == null) {
				
				// Only WAV can start from a position, so resume() after pausing an MP3 ends in
				// UnsupportedCapabilityException.
				if (filename.indexOf(".wav") != -1) {
					stop();
					
					playChannel= GIPSChannel.createChannel(true);	
					playChannel.startPlayout();
					// Plays from startInMillis to the file's full duration, which is fetched and
					// cached here.
					playChannel.playFile(filename, false, volume_scaling, 1, startInMillis,getDuration(filename));
					stopJob = new StopJob("Stop Job");
					stopJob.schedule(STOP_JOB_SCHEDULE_TIME);
				} else {
					throw new UnsupportedCapabilityException(Errors.unsupported_audio_type);
				}
			}
		} catch (PhoneGridException e) {
			throwException(e);
			if(logger.isLoggable(Level.WARNING)) {
    			logger.log(Level.WARNING, e.getMessage(), e);
    		}
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#resume()
	 * @throws TelephonyServiceException 
	 */
	public void resume() throws TelephonyServiceException {
		
		if(_callId == null) {
			// Only a file played by name can resume, because only its name is kept, not an earlier
			// stream.
			if(_fileName != null && _paused) {
				play(_fileName, _currentPausePosition);
				_currentPausePosition = 0;
				_paused = false;
			}
		}
		
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#setCanvas(org.eclipse.swt.widgets.Canvas)
	 * @param canvas The canvas to be displayed - not supported by audio only player
	 * @throws TelephonyServiceException 
	 */
	public void setCanvas(Canvas canvas) throws TelephonyServiceException {
		
		throw new UnsupportedCapabilityException(Errors.unsupported_capability);

	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.FilePlayer#stop()
	 * @throws TelephonyServiceException if the call is unknown
	 */
	public synchronized void stop() throws TelephonyServiceException {
		
		if(_callId == null) {
			if(playChannel != null) {
				playChannel.stopPlayingFile();
				playChannel.destroy();
				playChannel = null;
			}
		} else {
			// In a call this throws UnknownCallException when the call is gone, before the StopJob
			// is cancelled.
			getCall(_callId).stopPlayingFileAsMicrophone();
		}
		
		if(stopJob != null) {
			stopJob.cancel();// stop the playback job
		}
		
		// Stopping discards any pause, so resume() after stop() does nothing.
		_paused = false;
		_currentPausePosition = 0;
		
		
	}

    /**
     * The call id must carry a ConferenceCallImpl as provider data; a null id or missing data
     * gives UnknownCallException.
     */
    private static ConferenceCallImpl getCall(CallId callId) throws TelephonyServiceException {
    	
    	ConferenceCallImpl cc = null;
    	if(callId != null) {
    		cc = (ConferenceCallImpl)callId.getProviderData();
    	}
    	if(cc != null) {
    		return cc;
    	} else {
    		throw new UnknownCallException(Errors.unknown_call);
    	}
    }
    
    /**
     * Always throws. Error code 23 gets the server-instance message before being wrapped.
     */
    private void throwException(PhoneGridException e) throws TelephonyServiceException {
    	if(e.getCode() == PhoneGridException.SERVER_ERROR) {
    		e.setMessage(com.ibm.collaboration.realtime.telephony.voip.strings.Errors.err_server_instance);
    	}
    	throw new TelephonyServiceException(e);
    }

    /**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getPosition()
	 * @return long position in milli seconds
	 * @throws TelephonyServiceException 
	 */
	public long getPosition() throws TelephonyServiceException {
		
		if(_callId == null) {
			try {
				if(isPlaying()) {
						
	    			int position = playChannel.getPlaybackPosition();
					// Taken only when larger, so the position never moves backwards while playing.
					if(position > _currentPostion) {
						_currentPostion = position;
					}

				} else {
					// While paused the saved position is reported; otherwise the last known
					// position stays.
					if(_currentPausePosition != 0) {
						_currentPostion = _currentPausePosition;
					}
				}
			} catch (PhoneGridException e) {
				throwException(e);
			} 
		}
		
		// Clamp the position to the file duration
		if(_fileName != null && _fileDuration >= 0) {
			// Example: with a duration of 60000 ms, a position of 60040 ms is reported as 60000.
			if(_currentPostion > _fileDuration) {
				_currentPostion = _fileDuration;
			}
		}
		return _currentPostion;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#getVolumeScaling()
	 * @throws TelephonyServiceException 
	 */
	public double getVolumeScaling() throws TelephonyServiceException {
		return (double)volume_scaling;
	}

	/**
	 * @see com.ibm.collaboration.realtime.telephony.AudioFilePlayer#setVolumeScaling(double)
	 * @param scaling The volume scaling value
	 * @throws TelephonyServiceException 
	 */
	public void setVolumeScaling(double scaling) throws TelephonyServiceException {
		try {
			if(_callId == null) {
				// Ignored in a call. Locally it is stored for later plays and applied at once if a
				// file is playing.
				volume_scaling = (float)scaling;
				if(playChannel != null && playChannel.isPlayingFile()) {
					playChannel.setFilePlayoutScaling(volume_scaling);
				}
			}
			
		} catch (PhoneGridException e) {
			throwException(e);
		}
	}

    /**
     * Eclipse job that reschedules itself until playback ends, then stops the player once.
     */
    class StopJob extends Job {
    	
        /**
		 * @param name the job name
		 */
		public StopJob(String name) {
			super(name);
			
		}

		protected IStatus run(IProgressMonitor monitor) {
			synchronized(PGAudioPlayer.this) {
			if(stopJob != this) {
				return Status.OK_STATUS;
			}
        	// Here we check every 100 ms to see if the play has finished. If it has then we stop.
        	if(isPlaying()== false) {
        		try {
					// This destroys the channel and clears pause state; a failure is only logged,
					// and the job still ends with OK.
					stop();
				} catch (TelephonyServiceException e) {
					if(logger.isLoggable(Level.WARNING)) {
		    			logger.log(Level.WARNING, e.getMessage(), e);
		    		}
				}
        	} else {
        		schedule(STOP_JOB_SCHEDULE_TIME); // schedule the next job.
        	}
	        return Status.OK_STATUS;
			}
        }
    	
    }
	
}
