/*
 * Static helpers for the preview: tests on the type suffix, whitespace trimming, HTML entity
 * decoding, and image lookup through the shared JFace ImageRegistry that ImageCache returns. When
 * the class loads, its static initializer registers the camera and attachment icons from the
 * people plugin's bundle. getImage returns a registered image by handle. On a miss with a path, it
 * registers the file of that name from the palette bundle's smileys folder, or returns the camera
 * icon when that file is not found.
 */
package com.ibm.collaboration.realtime.people.internal.ui.conversation;

import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.io.File;
import java.net.URL;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.swt.graphics.Image;
import org.osgi.framework.Bundle;

class PreviewUtil {

    private static final Logger logger          = Logger.getLogger(PreviewUtil.class.getName());
    /**
     * This is the bundle that keyboard-image files are loaded from in getImage.
     */
    private static final Bundle PALETTE_BUNDLE  = Platform.getBundle("com.ibm.collaboration.realtime.palettes");
    private static final String PALETTE_IMAGES  = "smileys";
    public static final String  IMAGE_CAMERA    = "preview-camera";
    public static final String  IMAGE_ATTACHMENT= "preview-attachment";
    public static final String  PREVIEW_STYLE   = "previewStyle";
    /**
     * Entity names without "&" and ";", mapped to their characters; unescape decodes "amp"
     * separately, after the others.
     */
    private static Map<String, String> HTML_ENTITIES = new HashMap<String, String>() {

        {
            this.put("gt", ">");
            this.put("lt", "<");
            this.put("amp", "&");
            this.put("quot", "\"");
            this.put("apos", "'");
            this.put("nbsp", " ");
        }
    };

    static {
        // The map is local, so the two icons are registered exactly once, when the class is
        // loaded.
        final Map<String, Path> IMAGES = new HashMap<String, Path>() {

            {
                this.put(PreviewUtil.IMAGE_CAMERA, Paths.get("images", "preview-camera.png"));
                this.put(PreviewUtil.IMAGE_ATTACHMENT, Paths.get("images", "preview-attachment.png"));
            }
        };
        IMAGES.entrySet().forEach(entry -> PreviewUtil.registerImage(PeoplePlugin.getDefault().getBundle(), entry.getKey(), entry.getValue()));
    }

    static boolean isAttachment(final String pType) {
        // The type must end with "_FT"; a null type is never an attachment.
        return pType != null ? pType.endsWith("_FT") : false;
    }

    static boolean isImage(final String pType) {
        // The type must end with "_IMAGE"; a null type returns false.
        return pType != null ? pType.endsWith("_IMAGE") : false;
    }

    static String trim(final String pString) {
        // Strips leading and trailing whitespace; null is returned as null.
        return pString != null ? pString.replaceAll("(^\\s+|\\s+$)", "") : pString;
    }

    static String unescape(final String pData) {
        final String[] output = { pData };
        PreviewUtil.HTML_ENTITIES.entrySet().stream().forEach(entry -> {
            // Decoding "&amp;" last keeps escaped entities literal. For example, "&amp;lt;"
            // becomes the text "&lt;", not "<".
            if (!"amp".equals(entry.getKey())) {
                output[0] = output[0].replaceAll("&" + entry.getKey() + ";", entry.getValue());
            }
        });
        final StringBuffer sb = new StringBuffer();
        // Any named entity still left is removed, except "&amp;", which is decoded last. Numeric
        // entities such as "&#160;" stay, because "#" is not a word character.
        final Matcher m = Pattern.compile("&\\w+;").matcher(output[0]);
        while (m.find()) {
            if (PreviewUtil.logger.isLoggable(Level.FINE)) {
                PreviewUtil.logger.fine(String.format("removing [%s]", m.group(0)));
            }
            // Trace for "&lt;b&gt; &amp;lt; &copy;": the map pass gives "<b> &amp;lt; &copy;",
            // this loop drops "&copy;", and the final replace gives "<b> &lt; ".
            m.appendReplacement(sb, "&amp;".equals(m.group(0)) ? "&amp;" : "");
        }
        m.appendTail(sb);
        output[0] = sb.toString().replaceAll("&amp;", "&");
        return output[0];
    }

    // =========================================================================================================
    // IMAGE REGISTRY
    // =========================================================================================================
    private static ImageRegistry getRegistry() {
        return ImageCache.getImgRegistry();
    }

    static Image getImage(final String pHandle) {
        return PreviewUtil.getImage(pHandle, null);
    }

    static Image getImage(final String pHandle, String path) {
        // Returns null on a miss when no path is given.
        Image im = PreviewUtil.getRegistry().get(pHandle);
        if ((im == null) && (path != null)) {
            final File file = new File(path);
            // Only the file name from the path is used; the file is looked up under the smileys
            // folder of the palette bundle, and any directory in the path is ignored.
            boolean registered = PreviewUtil.registerImage(PreviewUtil.PALETTE_BUNDLE, pHandle, Paths.get(PreviewUtil.PALETTE_IMAGES, file.getName()));
            if (registered) {
                im = PreviewUtil.getRegistry().get(pHandle);
            } else {
                // A file that is not found falls back to the camera icon.
                im = PreviewUtil.getRegistry().get(PreviewUtil.IMAGE_CAMERA);
            }
        }
        if (PreviewUtil.logger.isLoggable(Level.FINE)) {
            PreviewUtil.logger.fine(
                    String.format("return 0x%08x; [%s] [%s]", im != null ? im.hashCode() : 0, pHandle, path));
        }
        return im;
    }

    private static boolean registerImage(final Bundle pBundle, final String pHandle, final Path pPath) {
        URL url = null;
        boolean registered = false;
        if (PreviewUtil.logger.isLoggable(Level.FINE)) {
            PreviewUtil.logger.fine(String.format("register [%s] [%s]", pHandle, pPath));
        }
        try {
            // FileLocator.find returns null when the bundle has no such entry, and then the method
            // returns false.
            url = FileLocator.find(pBundle, new org.eclipse.core.runtime.Path(pPath.toString()), null);
            if (url != null) {
                PreviewUtil.getRegistry().put(pHandle, ImageDescriptor.createFromURL(url));
                registered = true;
            }
        } catch (final Throwable t) {
            if (PreviewUtil.logger.isLoggable(Level.WARNING)) {
                PreviewUtil.logger.warning("error registering image; " + t.getLocalizedMessage());
            }
        } finally {
            url = null;
        }
        return registered;
    }
}
