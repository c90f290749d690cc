/*
 * Holds the audio format given by a subclass and the header byte array, which a subclass such as
 * WaveHeader creates and fills; getHeader returns that array itself.
 */
package unnamed;

public class AudioHeader {

    private int sampleRate;
    private boolean sixteenBit, stereo;

    private static boolean written = false;
    private static boolean loaded  = false;

    private int readOffset;
    /**
     * Null until a subclass assigns it.
     */
    public byte[] header;

    private String format = "Audio";

    public AudioHeader(int sampleRate, boolean sixteenBit, boolean stereo) {
        this.sampleRate = sampleRate;
        this.sixteenBit = sixteenBit;
        this.stereo = stereo;
        readOffset = 0;
    }

    public byte[] getHeader() {
        return header;
    }

}
