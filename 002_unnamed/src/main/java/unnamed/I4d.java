/*
 * Decodes frames from an I4k parser with a FrameDecoder created reflectively from a class loaded
 * once in a static initializer. Each frame is copied into a growable input buffer behind the
 * previous frame's bytes and passed to the decoder, whose reported PCM length becomes the decode
 * result. After a decoder exception, the next frames are buffered without decoding until enough
 * input has collected, and DecodedStream fills those gaps with silence.
 */
package unnamed;

import java.io.IOException;

public class I4d extends DecodedStream {

    private int inputPos = 0;
    private int bytesInBuffer = 0;
    private byte[] inputBuffer = new byte[4096];
    private int numChannels;
    private int outputSize;
    private FrameDecoder decoder;
    private int dmode = 0;
    private int[] consumedHolder = new int[1];
    private int[] samplesOutHolder = new int[1];
    private int[] lengthHolder = new int[1];
    private boolean firstTime = true;
    private int firstTimeOutputSize;
    private boolean justOOM = false;
    private int skipFrames;

    private static Class decoderClass = null;
    private static boolean haveDecoderClass = false;

    static {
        loadDecoderClass();
    }

    /**
     * Returns 0 whenever a frame is skipped or the decoder reports failure or throws;
     * DecodedStream treats 0 as a frame of silence.
     */
    public int decode(AudioFrame f, short[] outputBuffer) {

        boolean ok;
        int length;

        if (!appendFrame(f)) {
            return 0;
        }

        try {
            ok = decoder.decodeFrame(inputBuffer, inputPos,
                bytesInBuffer, outputBuffer,
                0, outputBuffer.length,
                consumedHolder, lengthHolder,
                0, samplesOutHolder);
        } catch (Exception e) {
            ok = false;
            // Reset the decoder before the next frame
            justOOM = true;
        }

        if (!ok) {
            return 0;
        }

        length = lengthHolder[0];

        // Records the PCM length of the first successfully decoded frame.
        if (firstTime) {
            firstTime = false;
            firstTimeOutputSize = lengthHolder[0];
        }

        return length;
    }

    /**
     * In normal operation it keeps the last frame at the start of the buffer, appends the new
     * frame after it and leaves inputPos pointing at the new frame. Frames of 300, 200 and 250
     * bytes are decoded from offsets 0, 300 and 200. It returns false while frames are being
     * skipped.
     */
    private boolean appendFrame(AudioFrame f) {

        if (justOOM) {
            justOOM = false;
            skipFrames = 1;
            inputPos = 0;
            decoder.reset(dmode, false);
        }

        int len = f.data.length;
        byte[] fb = f.data;

        // Skipping accumulates frames without decoding them. The 1024 check runs before inputPos
        // advances, so with 600-byte frames the first three are skipped and the fourth is decoded.
        if (skipFrames > 0) {
            ensureCapacity(inputPos + len);
            System.arraycopy(fb, 0, inputBuffer, inputPos, len);
            if (inputPos>=1024) {
              skipFrames = 0;
            }
            inputPos += len;
            bytesInBuffer = 0;
            return false;
        }

        if (bytesInBuffer != 0) {
            System.arraycopy(inputBuffer, inputPos,
                inputBuffer, 0, bytesInBuffer);
            inputPos = bytesInBuffer;
            bytesInBuffer = 0;
        }

        ensureCapacity(inputPos + len);
        System.arraycopy(fb, 0, inputBuffer, inputPos, len);
        bytesInBuffer = len;

        return true;
    }

    private void ensureCapacity(int needed) {
        if (needed > inputBuffer.length) {
            // Grows to at least double the current size so that a run of appends does not copy the
            // buffer on every frame.
            byte[] larger = new byte[Math.max(needed, inputBuffer.length * 2)];
            System.arraycopy(inputBuffer, 0, larger, 0, inputBuffer.length);
            inputBuffer = larger;
        }
    }

    public int getOutputSize() {
        return outputSize;
    }

    /**
     * Fixed at 4608 shorts, so the byte buffer holds 9216 bytes whatever the channel count.
     */
    public int getBufferSize() {
        return 4608;
    }

    public int getNumChannels() {
        return numChannels;
    }

    /**
     * outputSize is set before super.attach sizes the buffers. The cast fails for any parser other
     * than I4k, and MediaOpener turns that failure into an IOException. Object type 105 with 2
     * channels gives 576 * 2 = 1152 shorts per frame; other types give 1152 * 2 = 2304.
     */
    public void attach(MediaParser source) throws IOException {

        I4k parser = (I4k)source;

        numChannels = parser.getChannelCount();
        outputSize = 1152;

        if (parser.getObjectType() == 105) {
            outputSize = 576;
        }

        outputSize *= numChannels;

        try {
            // A null decoderClass, left by a failed load, makes this throw, and the failure is
            // reported as an IOException.
            decoder = (FrameDecoder) decoderClass.newInstance();
            decoder.init();
        } catch (Exception e) {
            throw new IOException();
        }

        decoder.reset(dmode, false);

        super.attach(source); // Sets up buffers
    }

    /**
     * The flag is set before the load is attempted, so a failed load is not retried and
     * decoderClass stays null.
     */
    public static void loadDecoderClass() {

        if (haveDecoderClass) {
            return;
        }

        haveDecoderClass = true;

        if (decoderClass == null) try {
            Class clazz = Class.forName("unnamed.I4p");
            I4p.preload();
            decoderClass = clazz;
        } catch (Exception e) {}
    }
}
