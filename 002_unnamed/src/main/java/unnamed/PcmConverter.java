/*
 * Packs 16-bit samples into bytes, low byte first, and returns the number of bytes written, which
 * is twice len; the sample -2 becomes 0xFE then 0xFF.
 */
package unnamed;

public class PcmConverter {

    public static int shortsToBytes(short[] a, int offset, byte[] out, int oset, int len) {
        int nout = oset, samp;
        while (len > 0) {
            samp = a[offset++];
            out[nout++] = (byte) (samp & 0xFF);
            out[nout++] = (byte) (samp >> 8 & 0xFF);
            len--;
        }
        return nout - oset;
    }

    public static int shortsToBytes(short[] a, byte[] out, int len) {
        return shortsToBytes(a, 0, out, 0, len);
    }

}
