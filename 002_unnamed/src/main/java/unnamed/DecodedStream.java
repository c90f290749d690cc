/*
 * Base for decoders that turn parser frames into a byte stream of little-endian 16-bit PCM. attach
 * must run first: it stores the parser and sizes the short and byte buffers from getBufferSize.
 * Each read refills the byte buffer one frame at a time through fillBuffer, which asks the
 * subclass to decode into the short buffer and converts the result to bytes. When the parser has
 * no more frames or throws, the stream marks end and closes the parser.
 */
package unnamed;

import java.io.IOException;

public abstract class DecodedStream {

    private byte[] byteBuffer;
    private int bytesAvailable, readPos;
    private long samplesRead;
    private boolean eof;
    private MediaParser source;
    private short[] pcmBuffer;

    public int available() {
        if (eof) {
            return -1;
        }

        return bytesAvailable;
    }

    public void close() throws IOException {
        eof = true;
        getSource().closeStream();
    }

    public abstract int decode(AudioFrame f, short[] abuf);

    /**
     * Refills only when the byte buffer is fully drained and end has not been reached. decode
     * returns a count of shorts, and a zero count from a failed or skipped frame is replaced by
     * getOutputSize() shorts of silence, capped at the short buffer length. Each short becomes two
     * bytes, so a stereo I4d frame of 2304 shorts yields 4608 bytes.
     */
    private final void fillBuffer() {

        if (bytesAvailable != 0 || eof) {
            return;
        }

        readPos = 0;
        int outputSize = 0;

        try {
            AudioFrame f = getSource().nextFrame();
            if (f != null) {
                outputSize += decode(f, pcmBuffer);
            } else {
                eof = true;
            }
        } catch (IOException e) {
            eof = true;
        }

        if (!eof) {
            if (outputSize == 0) {
                // Nothing decoded: emit silence
                outputSize = getOutputSize();
                for (int i=0; i<pcmBuffer.length; i++) {
                    if (i>=outputSize) {
                        break;
                    }
                    pcmBuffer[i] = 0;
                }
            }
            bytesAvailable = PcmConverter.shortsToBytes(
                pcmBuffer, byteBuffer, outputSize);
        } else {
            // A close failure is ignored because the stream is already marked as ended.
            try {
                getSource().closeStream();
            } catch (Exception e) {
                // ignored
            }
        }
    }

    public int getBitsPerSample() {
        return 16;
    }

    public abstract int getOutputSize();

    public int getBufferSize() {
        return getOutputSize();
    }

    public long getDuration() {
        long d = getSource().getDuration();
        if (d <= 0) {
            d = getSource().getDuration();
        }
        return d;
    }

    public abstract int getNumChannels();

    public MediaParser getSource() {
        return source;
    }

    public int getSampleRate() {
        return getSource().getSampleRate();
    }

    /**
     * samplesRead holds the byte count added by read, and the divisor is the byte rate, so the
     * result is in milliseconds: 176400 bytes at 44100 Hz, stereo, 16-bit gives 1000.
     */
    public long getTime() {
        return samplesRead*1000/(getSampleRate() * getNumChannels() *
            (getBitsPerSample()==16 ? 2 : 1));
    }

    /**
     * getBufferSize is called here, so a subclass must have its sizes ready before calling
     * super.attach. The byte buffer is twice the short count because each short takes two bytes.
     */
    public void attach(MediaParser source) throws IOException {
        this.source = source;
        pcmBuffer = new short[getBufferSize()];
        byteBuffer = new byte[pcmBuffer.length * 2];
    }

    public int read(byte[] dst, int offset, int len) throws IOException {

        if (eof) {
            return -1;
        }

        // Fills before copying so that the first read decodes a frame; the fill can set
        // end-of-stream, which is why the check is repeated.
        fillBuffer();

        if (eof) {
            return -1;
        }

        int xfer = Math.min(len, bytesAvailable);
        System.arraycopy(byteBuffer, readPos, dst, offset, xfer);
        bytesAvailable -= xfer;
        readPos += xfer;
        samplesRead += xfer;

        // Refills right after draining so that available() reports the next frame's bytes, or -1
        // once the parser has no more frames.
        fillBuffer();

        return xfer;
    }

}
