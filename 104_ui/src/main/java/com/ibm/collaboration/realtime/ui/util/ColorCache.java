package com.ibm.collaboration.realtime.ui.util;

import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.ui.themes.ITheme;

/**
 * Colours of the client: theme colours looked up by their short key in the current theme, and
 * colours the parts cache under their own keys. Cached colours are made once and disposed when
 * the display goes away.
 */
public class ColorCache {

	/** Theme id whose images and colours come from the "oneui" sets. */
	public static final String ONEUI_THEME_ID = "com.ibm.oneui.theme"; //$NON-NLS-1$

	private static String themeNamespace = "com.ibm.collaboration.realtime.theme"; //$NON-NLS-1$

	private static final Map<String, Color> cache = new HashMap<String, Color>();
	private static boolean disposeHooked = false;

	private ColorCache() {
	}

	/**
	 * The theme colour with the key in the client's theme namespace, e.g. "HEADING_FOREGROUND"
	 * reads "com.ibm.collaboration.realtime.theme.HEADING_FOREGROUND". Null when the theme has no
	 * such colour or no theme is available.
	 */
	public static Color getColor(String key) {
		ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
		if (theme == null)
			return null;
		return theme.getColorRegistry().get(themeNamespace + "." + key); //$NON-NLS-1$
	}

	/**
	 * Later theme look-ups read the keys in the given namespace.
	 */
	public static void changeTheme(String namespace) {
		themeNamespace = namespace;
	}

	/** True when the current theme is the oneui theme. */
	public static boolean isOneUITheme() {
		ITheme theme = WorkbenchAdapter.getInstance().getCurrentTheme();
		return theme != null && ONEUI_THEME_ID.equalsIgnoreCase(theme.getId());
	}

	/**
	 * Caches a colour of this value under the key, replacing (and disposing) a different one
	 * cached before. Returns the cached colour.
	 */
	public static synchronized Color cacheColor(String key, RGB rgb) {
		if (rgb == null)
			return null;
		Color old = cache.get(key);
		if (old != null && !old.isDisposed() && old.getRGB().equals(rgb))
			return old;
		Color color = new Color(DisplayLoop.getDisplay(), rgb);
		cache.put(key, color);
		if (old != null && !old.isDisposed())
			old.dispose();
		hookDispose();
		return color;
	}

	/** The colour cached under the key, or null. */
	public static synchronized Color getCachedColor(String key) {
		Color c = cache.get(key);
		return c == null || c.isDisposed() ? null : c;
	}

	/** Disposes every cached colour. */
	public static synchronized void dispose() {
		for (Color c : cache.values()) {
			if (!c.isDisposed())
				c.dispose();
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
