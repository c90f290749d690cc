/*
 * Builds the 44-byte RIFF/WAVE header for PCM audio by copying a fixed template and overwriting
 * format fields in place, each stored little-endian. Setting the sample rate or the channel count
 * recomputes the byte rate from the fields already in the header. The constructor therefore sets
 * bits per sample first, and its stereo call last corrects a byte rate that was computed with the
 * template's channel value. When a data size is given, it also sets the RIFF chunk size.
 */
package unnamed;

public class WaveHeader extends AudioHeader {

    private static final byte[] template =
        { (byte)'R', (byte)'I', (byte)'F', (byte)'F',
          (byte) -1, (byte) -1, (byte) -1, (byte)127,     // RIFF chunk size
          (byte)'W', (byte)'A', (byte)'V', (byte)'E',
          (byte)'f', (byte)'m', (byte)'t', (byte)' ',  // "fmt "
          (byte)16, (byte)0, (byte)0, (byte)0,            // fmt len = 16
          (byte)1, (byte)0,                                // PCM
          (byte)2, (byte)0,                                // nchannels = 2
          (byte)68, (byte)172, (byte)0, (byte)0,           // 44.1 kHz
          (byte)16, (byte)177, (byte)2, (byte)0,           // byte rate
          (byte)4, (byte)0,                                // block align
          (byte)16, (byte)0,                               // bits per sample
          (byte)'d', (byte)'a', (byte)'t', (byte)'a',      // "data"
          (byte) -59, (byte) -1, (byte) -1, (byte)127 };   // data size

    public WaveHeader(int sampleRate, boolean sixteenBit, boolean stereo) {
        super(sampleRate, sixteenBit, stereo);
        resetHeader();
        setBitsPerSample((sixteenBit)
            ? 16 : 8);
        setSampleRate(sampleRate);
        setStereo(stereo);
        setBlockAlign((sixteenBit ? 2 : 1)
            * (stereo ? 2 : 1));
    }

    public WaveHeader(int sampleRate, boolean sixteenBit,
        boolean stereo, int dataSize) {
        this(sampleRate, sixteenBit, stereo);
        setDataSize(dataSize);
    }

    /**
     * Each instance gets its own copy, so the setters never change the shared template.
     */
    private void resetHeader() {
        header = new byte[template.length];
        System.arraycopy(template, 0, header, 0, template.length);
    }

    /**
     * Reads back the two little-endian bytes written by setBitsPerSample.
     */
    public int getBitsPerSample() {
        return (header[35] << 8) + header[34];
    }

    /**
     * Reassembles the four little-endian bytes, masking each one to undo sign extension.
     */
    public int getSampleRate() {
        return ( header[27] << 24 & 0xFF000000 | header[26] <<
            16 & 0xFF0000 | header[25] <<  8 & 0xFF00 | header[24] & 0xFF );
    }

    /**
     * True only for a channel count of exactly 2.
     */
    public boolean isStereo() {
        return (( header[23] << 8 | header[22] & 0xFF ) == 2);
    }

    public void setBitsPerSample(int bps) {
        header[34] = (byte)(bps & 0xFF);
        header[35] = (byte)(bps >> 8 & 0xFF);
    }

    public void setBlockAlign(int align) {
        header[32] = (byte)(align & 0xFF);
        header[33] = (byte)(align >> 8 & 0xFF);
    }

    private void setByteRate(int rate) {
        header[28] = (byte)(rate & 0x000000FF);
        header[29] = (byte)(rate >>  8 & 0x000000FF);
        header[30] = (byte)(rate >> 16 & 0x000000FF);
        header[31] = (byte)(rate >> 24 & 0x000000FF);
    }

    /**
     * Writes the data size at bytes 40 to 43, and the data size plus 36 as the RIFF chunk size at
     * bytes 4 to 7: 10000 data bytes give a chunk size of 10036.
     */
    public void setDataSize(int ds) {
        header[40] = (byte)(ds & 0x000000FF);
        header[41] = (byte)(ds >>  8 & 0x000000FF);
        header[42] = (byte)(ds >> 16 & 0x000000FF);
        header[43] = (byte)(ds >> 24 & 0x000000FF);
        ds+=36;
        header[ 4] = (byte)(ds & 0x000000FF);
        header[ 5] = (byte)(ds >>  8 & 0x000000FF);
        header[ 6] = (byte)(ds >> 16 & 0x000000FF);
        header[ 7] = (byte)(ds >> 24 & 0x000000FF);
    }

    public void setSampleRate(int rate) {
        header[24] = (byte)(rate & 0xFF);
        header[25] = (byte)(rate >> 8 & 0xFF);
        header[26] = (byte)(rate >> 16 & 0xFF);
        header[27] = (byte)(rate >> 24 & 0xFF);
        updateByteRate();
    }

    public void setStereo(boolean stereo) {
        int channels = (stereo) ? 2 : 1;
        header[22] = (byte)(channels & 0xFF);
        header[23] = (byte)(channels >> 8 & 0xFF);
        updateByteRate();
    }

    /**
     * The byte rate is sample rate times channels times bytes per sample, so 44100 Hz stereo
     * 16-bit gives 44100 * 2 * 2 = 176400. Mono uses the rate unchanged, and 8-bit data counts one
     * byte per sample.
     */
    private void updateByteRate() {
        int sampleRate = getSampleRate();
        if (isStereo()) {
            sampleRate *= 2;
        }
        setByteRate(
             sampleRate * (getBitsPerSample() >> 3 & 0xFF)
        );
    }

}
