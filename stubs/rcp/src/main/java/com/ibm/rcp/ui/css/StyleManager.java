// Stand-in for the platform layer's CSS style manager (not served by any registry): the members
// the client calls. With no style sheet engine, styled widgets are told to draw natively.
package com.ibm.rcp.ui.css;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Widget;

import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledWidget;

/**
 * One style manager per display.
 */
public class StyleManager implements StyleService {

	private static final Map<Display, StyleManager> MANAGERS = new HashMap<Display, StyleManager>();

	/** Bit 1: antialiased shapes, bit 2: antialiased text. */
	private static final int ADVANCED = 3;

	private final Listener styleNewChildren = new Listener() {
		public void handleEvent(Event event) {
			style(event.widget, true, false);
		}
	};

	public static synchronized StyleManager getInstance(Display display) {
		StyleManager manager = MANAGERS.get(display);
		if (manager == null) {
			manager = new StyleManager();
			MANAGERS.put(display, manager);
		}
		return manager;
	}

	public void style(Widget widget) {
		style(widget, false, false);
	}

	public void style(Widget widget, boolean recurse, boolean listen) {
		if (widget == null || widget.isDisposed())
			return;
		if (widget instanceof StyledWidget)
			((StyledWidget) widget).setNative(true);
		if (listen && widget instanceof Control)
			widget.addListener(SWT.Skin, styleNewChildren);
		if (recurse && widget instanceof Composite) {
			Control[] children = ((Composite) widget).getChildren();
			for (int i = 0; i < children.length; i++)
				style(children[i], true, listen);
		}
	}

	public int getAdvanced() {
		return ADVANCED;
	}
}
