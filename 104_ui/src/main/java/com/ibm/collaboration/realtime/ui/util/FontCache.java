package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.ui.themes.ITheme;

/**
 * Fonts of the client: theme fonts by their full id, and fonts the parts cache under their own
 * keys. Cached fonts are made once and disposed when the display goes away.
 */
public class FontCache {

	private static final Map<String, Font> cache = new HashMap<String, Font>();
	private static boolean disposeHooked = false;

	private FontCache() {
	}

	/**
	 * The theme font with this id (e.g. "com.ibm.collaboration.realtime.theme.HEADING_FONT"); the
	 * default font when the theme has none or no theme is available.
	 */
	public static Font getFont(String id) {
		ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
		if (theme == null)
			return DisplayLoop.getDisplay().getSystemFont();
		return theme.getFontRegistry().get(id);
	}

	/**
	 * Caches a font made from these data under the key, replacing (and disposing) a different one
	 * cached before. Returns the cached font.
	 */
	public static synchronized Font cacheFont(String key, FontData[] data) {
		if (data == null)
			return null;
		Font old = cache.get(key);
		if (old != null && !old.isDisposed() && Arrays.equals(old.getFontData(), data))
			return old;
		Font font = new Font(DisplayLoop.getDisplay(), data);
		cache.put(key, font);
		if (old != null && !old.isDisposed())
			old.dispose();
		hookDispose();
		return font;
	}

	/** The font cached under the key, or null. */
	public static synchronized Font getCachedFont(String key) {
		Font f = cache.get(key);
		return f == null || f.isDisposed() ? null : f;
	}

	/** Disposes every cached font. */
	public static synchronized void dispose() {
		for (Font f : cache.values()) {
			if (!f.isDisposed())
				f.dispose();
		}
		cache.clear();
	}

	private static void hookDispose() {
		if (disposeHooked)
			return;
		disposeHooked = true;
		DisplayLoop.getDisplay().disposeExec(new Runnable() {
			public void run() {
				dispose();
				disposeHooked = false;
			}
		});
	}
}
