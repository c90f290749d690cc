/*
 * Adapts a DecodedStream opened by MediaOpener to the InputStream interface, delivering decoded
 * 16-bit PCM bytes. Every successful read adds to a running byte count, and skip subtracts what it
 * consumed, so getWaveHeader() can size a WAV header to the bytes actually handed to the caller.
 * Format queries such as sample rate, channels and duration are forwarded to the decoded stream.
 */
package com.ibm.mpeg4.audio;

import java.io.IOException;
import java.io.InputStream;

import unnamed.DecodedStream;
import unnamed.MediaOpener;
import unnamed.WaveHeader;

public class AudioInputStream extends InputStream {

    private final byte[] buffer = new byte[256];  // Scratch buffer for read() and skip()

    private int bytesRead;  // Cumulative count of bytes read so far
    private final DecodedStream source;


    /**
     * MediaOpener.open throws on its own failures; the null check covers a null return as well.
     */
    public AudioInputStream(String file) throws IOException {
        source = MediaOpener.open(file);
        if (source == null) {
            throw new IOException();
        }
    }

    public int available() throws IOException {
        return source.available();
    }

    public void close() throws IOException {
        source.close();
    }

    public void finalize() throws IOException {
        if (source != null) {
            source.close();
        }
    }

    public int getBitsPerSample() {
        return source.getBitsPerSample();
    }

    public long getDuration() {
        return source.getDuration();
    }

    public int getNumChannels() {
        return source.getNumChannels();
    }

    public int getSampleRate() {
        return source.getSampleRate();
    }

    public long getTime() {
        return source.getTime();
    }

    /**
     * Uses the count of bytes delivered so far as the data size; after 10000 bytes have been read,
     * the header declares 10000 data bytes.
     */
    public byte[] getWaveHeader() {
        return getWaveHeader(bytesRead);
    }

    /**
     * Only exactly 16 bits and exactly 2 channels select a 16-bit and stereo header; any other
     * value yields an 8-bit or mono header.
     */
    public byte[] getWaveHeader(int size) {
        return new WaveHeader(getSampleRate(), getBitsPerSample() == 16,
            getNumChannels() == 2, size).getHeader();
    }

    public int read() throws IOException {
        if (read(buffer, 0, 1) == -1) {
            return -1;
        }

        return buffer[0] & 0xFF;
    }

    public int read(byte[] bytes, int offset, int len) throws IOException {
        int n = source.read(bytes, offset, len);
        if (n != -1) bytesRead += n;

        return n;
    }

    /**
     * Reads through the 256-byte scratch buffer in chunks. Skipping 600 bytes takes reads of 256,
     * 256 and 88, and it stops early at end of stream, so the return can be less than nBytes.
     */
    public long skip(long nBytes) throws IOException {
        final int buflen = buffer.length;
        long bytesSkipped = 0;
        while (bytesSkipped < nBytes) {
            long needed = nBytes - bytesSkipped;
            if (needed > buflen) {
                needed = buflen;
            }
            int n = read(buffer, 0, (int)needed);
            if (n == -1) {
                break;
            }
            bytesSkipped += n;
        }
        bytesRead -= bytesSkipped;  // Skipped bytes do not count as read
        return bytesSkipped;
    }

}
