/*
 * Turns a file name, file URL or other URL into a MediaParser, then wraps it in a DecodedStream
 * chosen by the parser's object type. Plain names and file URLs go through MediaParser.openFile,
 * which understands a "#track" suffix. Other protocols are opened through URLConnection and passed
 * on as a stream with the reported content length. Any rejection after the parser has opened
 * closes it before throwing.
 */
package unnamed;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

public class MediaOpener {

    /**
     * Accepts only stream type 5 and object types 105 and 107, both of which are decoded by I4d.
     * Anything else, or a failure while creating or attaching the decoder, closes the parser and
     * throws IOException.
     */
    public static DecodedStream open(String filename) throws IOException {

        DecodedStream stream = null;

        MediaParser parser = openSource(filename);

        if (parser == null) throw new IOException();

        if (parser.getStreamType() != 5) {
            parser.closeStream();
            throw new IOException("Unsupported stream type"
                + parser.getStreamType());
        }

        Class clazz = null;

        try {
            switch (parser.getObjectType()) {
            case 105:
            case 107:
                clazz = Class.forName("unnamed.I4d");
                break;
            default:
                break;
            }
        } catch (Throwable t) {
        }

        if (clazz == null) {
            parser.closeStream();
            throw new IOException(
                "Unsupported object type " + parser.getObjectType());
        }

        try {
            stream = (DecodedStream) clazz.newInstance();
            stream.attach(parser);
        } catch (Throwable t) {
            parser.closeStream();
            throw new IOException(
                "Instantiation failure: " + t.getMessage());
        }

        return stream;
      
    }

    /**
     * Returns the lowercased text from the last dot, dot included, or an empty string when there
     * is no dot; "clip.MP3" gives ".mp3".
     */
    private static String extensionOf(String fn) {

        int pos = fn.lastIndexOf('.');

        if (pos == -1) {
            return "";
        } else {
            return fn.toLowerCase().substring(pos);
        }
    }

    private static String fileNameOf(String urlName)
        throws MalformedURLException {

        URL url = new URL(urlName);
        String host = url.getHost();

        if (host.length()>0) {
            throw new MalformedURLException(
                "Host not supported in mp4 file URL: " + urlName);
        }

        String fn = url.getFile();

        if (fn.length() > 3) {
            String fn2 = fn.substring(1);
            File f1 = new File(fn);
            File f2 = new File(fn2);

            if (!f1.isAbsolute() && !f2.isAbsolute()
                && fn.charAt(0)=='/' && fn.charAt(2)==':' && fn.charAt(3)=='/') {
                // Drop the leading slash of drive-letter paths such as /C:/...
                fn = fn2;
            }
        }

        String key = url.getRef();

        if (key != null && key.length()>0) {
            fn += ("#" + key);
        }

        return fn;
    }

    private static MediaParser openFileUrl(String url) throws IOException {
        return openLocalFile(fileNameOf(url));
    }

    private static MediaParser openLocalFile(String fn) throws IOException {
        return MediaParser.openFile(fn);
    }

    private static MediaParser openRemote(String urlName) throws IOException {
        URL url = new URL(urlName);
        URLConnection uc = url.openConnection();
        InputStream is = uc.getInputStream();

        // getContentLength returns -1 when the length is unknown, and MediaParser.getDuration then
        // reports 0.
        long fileLength = uc.getContentLength();
        String ext = extensionOf(url.getFile());

        return MediaParser.openStreamWithSize(ext, is, fileLength);
    }

    private static String protocolOf(String fn) {

        int pos = fn.indexOf("://");

        if (pos == -1) {
            return null;
        } else {
            return fn.substring(0, pos);
        }
    }

    private static MediaParser openSource(String filename) throws IOException {

        // Strips one pair of surrounding double quotes; a name made of only one or two quote
        // characters is left unchanged.
        if (filename.startsWith("\"")
            && filename.endsWith("\"")
            && filename.length()>2) {
            filename = filename.substring(1,filename.length()-1);
        }

        String proto = protocolOf(filename);

        if (proto==null) {
            return openLocalFile(filename);
        } else if (proto.equals("file")) {
            return openFileUrl(filename);
        } else {
            return openRemote(filename);
        }
    }

}
