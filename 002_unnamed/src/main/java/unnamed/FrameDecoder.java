/*
 * Decoder contract used by I4d: decodeFrame takes input bytes and an output short array, and
 * reports its results through single-element holder arrays.
 */
package unnamed;

public abstract class FrameDecoder extends Resource {

    public abstract boolean decodeFrame(byte[] frame, int frameOffset,
        int frameLength, short[] outputBuffer, int outputOffset, int maxLength,
        int[] bytesConsumedHolder, int[] pcmLengthHolder, int reserved, int[] samplesOutHolder);

    public abstract void reset(int dmode, boolean flag);

}
