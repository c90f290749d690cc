package unnamed;

/**
 * One coded frame of a media stream, as a parser hands it to a decoder.
 */
public class AudioFrame {

    public byte[] data;

    public AudioFrame(byte[] data) {
        this.data = data;
    }

}
