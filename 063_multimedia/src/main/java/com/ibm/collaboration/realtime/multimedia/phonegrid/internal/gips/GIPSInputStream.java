package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips;

import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A tiny wrapper around a java input stream, read by the native layer,
 * optionally serving a WAV header before the stream data
 */
public class GIPSInputStream {

    public static final Logger logger = Logger.getLogger(GIPSInputStream.class.getPackage().getName());

    private final InputStream inputStream;
    private final GIPSChannel channel;
    private final boolean mic;
    private final byte[] wavHeader;
    /**
     * Header bytes still to serve, and the next header offset. Once headerBytesToRead reaches
     * zero, every read goes to the wrapped stream.
     */
    int headerBytesToRead = 0;
    int headerPos = 0;

    /**
     * Create a new GIPSInputstream
     * 
     * @param is
     * @param wavHeader
     * @param channel
     * @param mic
     */
    public GIPSInputStream(InputStream is, byte[] wavHeader, GIPSChannel channel, boolean mic) {
        this.inputStream = is;
        this.channel = channel;
        this.mic = mic;
        this.wavHeader = wavHeader;
        if (wavHeader != null) {
            headerBytesToRead = wavHeader.length;
        }
    }

    /**
     * @param res
     * @param len
     *            number of bytes to read
     * @return number of bytes read
     */
    public int read(byte[] res, int len) {
        // The header is served first, and a single read never mixes header and stream bytes.
        // Example: with a 44-byte header and len 32, the first read returns 32 and the second
        // returns 12.
        if (headerBytesToRead > 0) {
            for (int i = 0; i < len; i++) {
                res[i] = wavHeader[headerPos + i];
                if (--headerBytesToRead == 0) {
                    return i + 1;
                }
            }
            headerPos += len;
            return len;
        } else {
            try {
                // The stream's -1 at end of data passes through unchanged. Any exception is logged
                // and reported as 0 bytes read.
                return inputStream.read(res, 0, len);
            } catch (Exception ex) {
                if (logger.isLoggable(Level.SEVERE)) {
                    logger.log(Level.SEVERE, ex.getMessage(), ex);
                }
                return 0;
            }
        }
    }

    /**
     * sets the native streamRef
     */
    public void setJniRef(long jniRef) {
        // The mic flag selects which of the channel's two native stream references is set.
        if (!mic) {
            channel.setInputStreamRef(jniRef);
        } else {
            channel.setInputStreamMicRef(jniRef);
        }
    }
}
