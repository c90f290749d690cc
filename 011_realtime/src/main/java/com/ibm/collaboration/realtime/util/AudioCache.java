/*
 * Caches javax.sound Clip objects by event key, loading each one from a file path or an
 * InputStream registered under that key. audioEventTable maps each key to its source. audioClipMap
 * holds both key-to-Clip and Clip-to-key entries, so one map answers lookups in both directions.
 * getAudioClip opens a clip on first use, reopens a clip that was closed since, and rewinds it
 * before returning it. The add, remove, close and get-clip methods all lock audioEventTable, and
 * that lock also guards audioClipMap.
 */
package com.ibm.collaboration.realtime.util;

import com.ibm.collaboration.realtime.core.strings.LogMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.LineUnavailableException;

public class AudioCache {
    private static final Logger logger = Logger.getLogger(AudioCache.class
	    .getPackage().getName());

    /**
     * Values are either String file paths or InputStreams. A later add under the same key replaces
     * the source but does not replace a clip that is already cached.
     */
    private final TreeMap audioEventTable = new TreeMap();

    /**
     * Each loaded clip has two entries here, key to Clip and Clip to key, so removeAudioClip can
     * drop both.
     */
    private final HashMap audioClipMap = new HashMap();

    public AudioCache() {
	super();

    }

    public void addAudioClip(String eventKey, String fileName) {
	synchronized (audioEventTable) {
	    audioEventTable.put(eventKey, fileName);
	}

    }

    public void addAudioClip(String eventKey, InputStream inStream) {
	synchronized (audioEventTable) {
	    audioEventTable.put(eventKey, inStream);
	}

    }

    public Clip getAudioClip(String eventKey) throws IOException {
	synchronized (audioEventTable) {

	    Clip audioClip = null;
	    if (!audioClipMap.containsKey(eventKey)) {

		// A key that was never registered fails with an IOException instead of returning null.
		if (!audioEventTable.containsKey(eventKey))
		    throw new IOException();

		AudioInputStream audioInputStream = getAudioInputStream(eventKey);
		// A null stream, from a missing file or unparseable input, leaves audioClip null and
		// uncached, so the check before return throws IOException and the next call tries to load
		// again.
		if (audioInputStream != null) {
		    if (logger.isLoggable(Level.FINE))
			logger.fine(new StringBuilder(
				String.valueOf(LogMessages.AudioCache_0)).append(eventKey)
				.toString());
		    AudioFormat format = audioInputStream.getFormat();
		    DataLine.Info info = new DataLine.Info(Clip.class, format);
		    try {
			audioClip = (Clip) AudioSystem.getLine(info);
			audioClip.open(audioInputStream);
			audioClipMap.put(eventKey, audioClip);
			audioClipMap.put(audioClip, eventKey);
		    } catch (LineUnavailableException e) {
			// no clip is returned
			if (audioClip != null)
			    audioClip.close();
			audioClip = null;
		    } catch (IOException ie) {
			// no clip is returned
			if (audioClip != null)
			    audioClip.close();
			audioClip = null;
		    } finally {
			// Streams opened from a file path are closed here; an InputStream supplied by the
			// caller is left open.
			if (audioEventTable.get(eventKey) instanceof String)
			    closeStream(audioInputStream);
		    }

		}
	    } else {
		audioClip = (Clip) audioClipMap.get(eventKey);
		if ((audioClip != null) && (!audioClip.isOpen())) {
		    // the cached clip was closed: reopen it from its file
		    try {
			Object value = audioEventTable.get(eventKey);
			String fileString = (value instanceof String) ? (String) value
				: null;
			if ((fileString == null) || (fileString.equals("<none>")))
			    throw new IOException();

			AudioInputStream audioInputStream = null;
			try {
			    audioInputStream = AudioSystem
				    .getAudioInputStream(new File(fileString));
			} catch (Exception e) {
			    if (logger.isLoggable(Level.WARNING)) {
				logger.log(Level.WARNING, e.getMessage(), e);
			    }
			}
			if (audioInputStream == null)
			    throw new IOException();
			try {
			    audioClip.open(audioInputStream);
			} finally {
			    closeStream(audioInputStream);
			}
		    } catch (LineUnavailableException e) {
			throw new IOException();
		    }

		}

	    }

	    if (audioClip == null)
		throw new IOException();

	    // Rewinds so the returned clip starts from the beginning even if it has been played
	    // before.
	    audioClip.setFramePosition(0);

	    return audioClip;
	}
    }

    private AudioInputStream getAudioInputStream(String eventKey)
	    throws IOException {

	AudioInputStream audioInputStream = null;
	Object value = audioEventTable.get(eventKey);
	if (value instanceof InputStream) {
	    InputStream in = (InputStream) audioEventTable.get(eventKey);

	    try {
		audioInputStream = AudioSystem.getAudioInputStream(in);
	    } catch (Exception e) {
		if (logger.isLoggable(Level.FINE)) {
		    logger.log(Level.FINE, "can't load input stream", e);
		}
	    }
	} else {

	    String fileString = (String) audioEventTable.get(eventKey);

	    if (fileString.equals("<none>"))
		throw new IOException();

	    try {
		File file = new File(fileString);
		// A missing or unreadable file returns null without an exception, and getAudioClip turns
		// that null into an IOException.
		if (file.exists() && file.canRead()) {
		    audioInputStream = AudioSystem.getAudioInputStream(file);
		}
	    } catch (Exception e) {
		// an unloadable sound file is only logged; no clip is returned
		if (logger.isLoggable(Level.FINE)) {
		    logger.log(Level.FINE, "can't load audio file", e);
		}
	    }
	}

	return audioInputStream;
    }

    private static void closeStream(AudioInputStream in) {
	try {
	    in.close();
	} catch (IOException e) {
	    if (logger.isLoggable(Level.FINE))
		logger.log(Level.FINE, e.getMessage(), e);
	}
    }

    public void removeAudioClip(String eventKey) {

	synchronized (audioEventTable) {

	    audioEventTable.remove(eventKey);

	    // Removing first by key and then by clip clears both directions of audioClipMap.
	    Clip audioClip = (Clip) audioClipMap.remove(eventKey);
	    if (audioClip != null) {
		if (audioClip.isOpen()) {
		    audioClip.stop();
		    audioClip.flush();
		    audioClip.close();
		}
		audioClipMap.remove(audioClip);
	    }
	}
    }

    public String getFilename(String audio_MessageReceivedKey) {

	String ret = (String) audioEventTable.get(audio_MessageReceivedKey);
	if (ret == null) {
	    return "<none>";
	} else {
	    return ret;
	}
    }

    public InputStream getInputStream(String key) {

	InputStream inStream = null;
	Object value = audioEventTable.get(key);
	if (value instanceof InputStream)
	    inStream = (InputStream) value;

	return inStream;
    }

    public void closeAllClips() {
	synchronized (audioEventTable) {
	try {
	    Iterator clips = audioClipMap.values().iterator();
	    while (clips.hasNext()) {
		Object clip = clips.next();
		// The map's values include the String keys from the reverse entries, so only Clip values
		// are stopped and closed. The clips stay mapped, and getAudioClip reopens them later from
		// their files.
		if (clip instanceof Clip) {
		    ((Clip) clip).stop();
		    ((Clip) clip).flush();
		    ((Clip) clip).close();
		}
	    }
	} catch (Throwable e) {
	    if (logger.isLoggable(Level.WARNING))
		logger.log(Level.WARNING, e.getMessage(), e);
	}
	}
    }

}
