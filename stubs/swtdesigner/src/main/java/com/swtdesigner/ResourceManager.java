// Stand-in for the GUI designer's resource helper (not served by any registry).
package com.swtdesigner;

import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.Plugin;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Loads images that ship inside a plug-in and keeps one instance per plug-in and path.
 */
public class ResourceManager {

	private static final Map<String, Image> images = new HashMap<String, Image>();

	/**
	 * The image at path inside the plug-in's bundle, or null when the plug-in is not running or
	 * holds no such file.
	 */
	public static Image getPluginImage(Object plugin, String path) {
		if (!(plugin instanceof Plugin) || ((Plugin) plugin).getBundle() == null)
			return null;
		URL url = ((Plugin) plugin).getBundle().getEntry(path);
		if (url == null)
			return null;
		String key = url.toString();
		Image image = images.get(key);
		if (image == null || image.isDisposed()) {
			try (InputStream in = url.openStream()) {
				image = new Image(Display.getCurrent(), in);
			} catch (Exception e) {
				return null;
			}
			images.put(key, image);
		}
		return image;
	}
}
