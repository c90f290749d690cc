package com.ibm.collaboration.realtime.ui;

import com.ibm.rcp.swt.swidgets.StyleService;
import com.ibm.rcp.swt.swidgets.StyledWidget;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Widget;

/**
 * Gives the client's styled widgets (shelves, view forms, tables, tool bars) the styles of the
 * current theme, through the style service the theme keeps on the display under the name of
 * {@link StyleService}. Without such a service the widgets draw natively.
 */
public class STStyleManager {

	/** Style class of the client's action bar. */
	public static final String ACTION_BAR_CLASS = "sametime"; //$NON-NLS-1$

	private STStyleManager() {
	}

	private static StyleService getStyleService(Widget widget) {
		Display display = widget.getDisplay();
		Object service = display.getData(StyleService.class.getName());
		return service instanceof StyleService ? (StyleService) service : null;
	}

	/** Styles the widget and its children, and keeps them styled as they change. */
	public static void setStyles(Widget widget) {
		if (widget == null || widget.isDisposed())
			return;
		StyleService service = getStyleService(widget);
		if (service != null)
			service.style(widget, true, true);
		else if (widget instanceof StyledWidget)
			((StyledWidget) widget).setNative(true);
	}

	/** Marks the tool bar as the client's action bar (styled or not) and styles it. */
	public static void setActionBarStyle(Widget toolBar, boolean actionBar) {
		if (toolBar == null || toolBar.isDisposed())
			return;
		toolBar.setData("class", actionBar ? ACTION_BAR_CLASS : null); //$NON-NLS-1$
		setStyles(toolBar);
	}
}
