/*
 * Base for media parsers, and the factory that picks one by file name extension. openFile splits
 * an optional "#track" suffix off the name, checks it in openTrack, and opens the file as a
 * stream. openStreamWithSize instantiates the parser class mapped to the extension, calls init
 * with the input stream, and records the total length that getDuration passes to computeDuration.
 * From then on the parser holds the input stream, and closeStream closes it.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public abstract class MediaParser {

    /**
     * Only mp3Class is assigned in the static block, so an extension mapped to any other of these
     * classes reaches the "No parser available" error in openStream.
     */
    private static Class jpegClass, g723Class, pngClass;
    private static Class mpeg4Class, mp3Class, aacClass, avcClass;

    private InputStream stream;
    private long fileLength;
    private long numChannels;
    private int streamType;

    static {
        try {
            mp3Class = Class.forName("unnamed.I4k");
        } catch (Exception e) {}
    }

    public void closeStream() throws IOException {
        if (stream!=null) stream.close();
    }

    /**
     * The base version reports 0; subclasses can derive a duration from the byte length.
     */
    public long computeDuration(long length) {
        return 0;
    }

    public abstract AudioFrame nextFrame() throws IOException;

    public long getNumChannels() {
        return numChannels;
    }

    /**
     * A length of 0 or less, such as an unknown remote content length, gives 0 without calling
     * computeDuration.
     */
    public final long getDuration() {
        if (fileLength>0) {
            return computeDuration(fileLength);
        } else {
            return 0;
        }
    }

    public InputStream getStream() {
        return stream;
    }

    /**
     * Splits names of the form "name.ext#track". A '#' before the last dot is part of the name, so
     * "dir#1/a.mp3" opens directly. The track text can be a number ("a.mp3#2" gives type any,
     * index 2), "type(index)" ("a.mp3#audio(1)"), "(index)" with type any, or a bare type with
     * index 1. Text after the closing parenthesis, a missing parenthesis or a non-numeric index is
     * rejected as an invalid track reference.
     */
    public static MediaParser openFile(String s) throws IOException {

        MediaParser parser;
        int pos = s.lastIndexOf('.');

        if (pos == -1) {
            throw new IOException("No extension found in file name: " + s);
        }

        int posHash = s.lastIndexOf('#');

        if (posHash <= pos) {
            posHash = -1;
        }

        // Here the extension runs from the last dot to the end of the name.
        if (posHash == -1) {
            File file = new File(s);
            FileInputStream fin = new FileInputStream(file);
            try {
                parser = openStreamWithSize(s.substring(pos), fin, file.length());
            } catch (Exception e) {
                fin.close();
                throw new IOException(e.getMessage());
            }
        } else {

            String file = s.substring(0, posHash);
            String ext = s.substring(pos, posHash);
            String trackString = s.substring(posHash+1);

            String trackType = "any";
            int trackIndex = 1;

            try {
                try {
                    trackIndex = Integer.parseInt(trackString);
                } catch (NumberFormatException e) {
                    // index not numeric - must be type(index)
                    int bpos = trackString.indexOf('(');

                    if (bpos>=0) {
                        if (bpos>0) {
                            trackType = trackString.substring(0,bpos);
                        }
                        int bpos2 = trackString.indexOf(')', bpos);
                        if (bpos2==-1 || bpos2<trackString.length()-1) {
                            throw new Exception();
                        }
                        trackIndex = Integer.parseInt(trackString.substring(bpos+1, bpos2));
                    } else {
                        trackType = trackString;
                    }
                }
            } catch (Exception e) {
                throw new IOException("Invalid track reference " + trackString);
            }

            parser = openTrack(file, ext, trackType, trackIndex);
        }

        return parser;
    }

    /**
     * Matches the extension case-insensitively, dot included, and passes 1 as the stream type to
     * init. An IOException from init propagates unchanged. Any other instantiation failure, and
     * any unmapped or unloaded extension, ends in the same "No parser available" IOException.
     */
    public static MediaParser openStream(String ext, InputStream is) throws IOException {

        Class parserClass = null;
        MediaParser parser = null;

        if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".jpeg")){
            parserClass = jpegClass;
        } else if (ext.equalsIgnoreCase(".png")) {
            parserClass = pngClass;
        } else if (ext.equalsIgnoreCase(".cmp")
            || ext.equalsIgnoreCase(".m4v")
            || ext.equalsIgnoreCase(".263")) {
            parserClass = mpeg4Class;
        } else if (ext.equalsIgnoreCase(".avc")
            || ext.equalsIgnoreCase(".264")) {
            parserClass = avcClass;
        } else if (ext.equalsIgnoreCase(".723")) {
            parserClass = g723Class;
        } else if (ext.equalsIgnoreCase(".mp3")) {
            parserClass = mp3Class;
        } else if (ext.equalsIgnoreCase(".aac")
            || ext.equalsIgnoreCase(".adif")
            || ext.equalsIgnoreCase(".adts")) {
            parserClass = aacClass;
        }

        if (parserClass != null) try {
            parser = (MediaParser) parserClass.newInstance();
            parser.init(1, is);
            return parser;
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {}

        throw new IOException("No parser available for file name extension: "
            + ext);
    }

    public static MediaParser openStreamWithSize(String ext, InputStream is, long size)
        throws IOException {

        MediaParser parser = openStream(ext, is);

        // Set after init, and being private, it is read only by getDuration.
        parser.fileLength = size;

        return parser;
    }

    /**
     * Validates the reference before opening anything. The extension must be one of the listed
     * types, the track type must match its category or be "any" or "media", and the index must be
     * 1. "a.jpg#image" passes, while "a.mp3#video" and "a.mp3#2" are rejected.
     */
    private static MediaParser openTrack(String file, String ext,
        String trackType, int trackIndex) throws IOException {

        MediaParser parser = null;
        boolean supported = false;
        boolean trackTypeOk = false;

        if (ext.equalsIgnoreCase(".jpg")
            || ext.equalsIgnoreCase(".jpeg")
            || ext.equalsIgnoreCase(".png")) {
            supported = true;
            if (trackType.equalsIgnoreCase("image")) trackTypeOk = true;
        } else if (ext.equalsIgnoreCase(".263")
            || ext.equalsIgnoreCase(".cmp")
            || ext.equalsIgnoreCase(".m4v")) {
            supported = true;
            if (trackType.equalsIgnoreCase("video")) trackTypeOk = true;
        } else if (ext.equalsIgnoreCase(".avc")
            || ext.equalsIgnoreCase(".264")) {
            supported = true;
            if (trackType.equalsIgnoreCase("video")) trackTypeOk = true;
        } else if (ext.equalsIgnoreCase(".723")
            || ext.equalsIgnoreCase(".mp3")
            || ext.equalsIgnoreCase(".aac")
            || ext.equalsIgnoreCase(".adif")
            || ext.equalsIgnoreCase(".adts")) {
            supported = true;
            if (trackType.equalsIgnoreCase("audio")) trackTypeOk = true;
        }

        if (!supported) {
            throw new IOException(
                "Track selection not supported for file type " + ext);
        }

        if (trackType.equalsIgnoreCase("any")
            || trackType.equalsIgnoreCase("media")) {
            trackTypeOk = true;
        }

        if (!trackTypeOk) {
            throw new IOException("Invalid track type : " + trackType);
        }

        if (trackIndex != 1) {
            throw new IOException("Invalid track index : " + trackIndex);
        }

        // The file is opened only after every check has passed, so a rejected reference never
        // opens it.
        FileInputStream fin = new FileInputStream(file);

        try {
            File f = new File(file);
            parser = openStreamWithSize(ext, fin, f.length());
        } catch (Exception e) {
            fin.close();
            throw new IOException(e.getMessage());
        }

        return parser;

    }

    public abstract int getObjectType();

    public abstract int getSampleRate();

    public abstract int getStreamType();

    public void init(int streamType, InputStream stream) throws IOException {
        this.streamType = streamType;
        this.stream = stream;
    }

}
