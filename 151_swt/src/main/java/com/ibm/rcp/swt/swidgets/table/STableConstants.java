/*
 * Supplies the default colours and cursors a table paints with. The static colours and cursors are
 * taken from the display's system resources when the class is first initialized, and nothing here
 * ever disposes them. Each instance colour is made lazily by its getter through color(), which
 * records it in this instance's list. One dispose call therefore frees every colour the instance
 * has handed out, whichever getters were used. Every getter follows the same pattern: a
 * null-checked cached field filled once with a fixed RGB value.
 */
package com.ibm.rcp.swt.swidgets.table;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Cursor;
import org.eclipse.swt.widgets.Display;

/**
 * The colours and cursors a table draws with when no skin gives them. The shared colours and
 * cursors belong to the display; the colours of an instance are made on first use and freed by
 * dispose.
 */
public class STableConstants {

	/**
	 * System colours are owned by the display and shared by all tables, so they are kept out of
	 * the colors list and dispose never frees them. These static fields are evaluated once, during
	 * class initialization, on whatever thread first touches the class.
	 */
	public static final Color black = systemColor(SWT.COLOR_BLACK);
	public static final Color white = systemColor(SWT.COLOR_WHITE);
	public static final Color yellow = systemColor(SWT.COLOR_YELLOW);
	public static final Color green = systemColor(SWT.COLOR_GREEN);
	public static final Color blue = systemColor(SWT.COLOR_BLUE);
	public static final Color gray = systemColor(SWT.COLOR_GRAY);
	public static final Color dark_gray = systemColor(SWT.COLOR_DARK_GRAY);

	/**
	 * System cursors, like system colours, belong to the display and stay valid as long as it
	 * does. They are fetched once at class initialization and are not the caller's to dispose.
	 */
	public static final Cursor arrow = display().getSystemCursor(SWT.CURSOR_ARROW);
	public static final Cursor sizewe = display().getSystemCursor(SWT.CURSOR_SIZEWE);

	/**
	 * Holds every Color made by color() for this instance, in creation order, as a raw List of
	 * Color elements. dispose walks it to free them. The system colours never appear here.
	 */
	private final List colors = new ArrayList();

	/**
	 * Prefers the display bound to the calling thread. Off a UI thread Display.getCurrent returns
	 * null, so the default display is used, and SWT creates that display if none exists yet.
	 */
	private static Display display() {
		Display display = Display.getCurrent();
		return display != null ? display : Display.getDefault();
	}

	/**
	 * Looks up a display-owned system colour by SWT id. The result needs no disposal by this
	 * class.
	 */
	private static Color systemColor(int id) {
		return display().getSystemColor(id);
	}

	/**
	 * Builds a new Color on each call, even for RGB values already made, and registers it for
	 * dispose. For example, getTableBorderColor and getTableCellBorderColor both ask for
	 * 160,160,160, so calling both leaves two separate entries in colors, and both are freed.
	 */
	private Color color(int red, int green, int blue) {
		Color color = new Color(display(), red, green, blue);
		colors.add(color);
		return color;
	}

	/**
	 * Frees the colours in the order they were made, then empties the list, so a second dispose
	 * call finds nothing left to free. The static system colours and cursors are not touched.
	 */
	public void dispose() {
		for (int i = 0; i < colors.size(); i++) {
			((Color) colors.get(i)).dispose();
		}
		colors.clear();
	}

	/**
	 * Each cached field below starts null and is filled by its own getter on first call. Later
	 * calls return the same object, so colors gains at most one entry per getter, however often
	 * the table asks.
	 */
	private Color _gutterPrimarySelectedBorderColor;

	/**
	 * The null test makes creation happen once per instance. On a fresh instance, two calls add
	 * one Color to colors and return that same object both times.
	 */
	public Color getGutterPrimarySelectedBorderColor() {
		if (_gutterPrimarySelectedBorderColor == null) {
			_gutterPrimarySelectedBorderColor = color(49, 106, 197);
		}
		return _gutterPrimarySelectedBorderColor;
	}

	private Color _gutterSecondarySelectedBorderColor;

	/**
	 * Has the same RGB as getTableSecondarySelectedRowBgColor, but the two getters create and
	 * cache distinct Color objects.
	 */
	public Color getGutterSecondarySelectedBorderColor() {
		if (_gutterSecondarySelectedBorderColor == null) {
			_gutterSecondarySelectedBorderColor = color(216, 228, 248);
		}
		return _gutterSecondarySelectedBorderColor;
	}

	/**
	 * The header getters here and the tableHeader getters further down hold parallel defaults; for
	 * example, the pressed background is 219,226,236 in both. Each getter of a pair still yields
	 * its own Color, so two entries are made and two are freed.
	 */
	private Color _headerDownBgColor;

	public Color getHeaderDownBgColor() {
		if (_headerDownBgColor == null) {
			_headerDownBgColor = color(219, 226, 236);
		}
		return _headerDownBgColor;
	}

	private Color _headerDownBorderBgColor;

	/**
	 * Same RGB as the pressed background, but cached in its own field. Changing one default leaves
	 * the other as it is.
	 */
	public Color getHeaderDownBorderBgColor() {
		if (_headerDownBorderBgColor == null) {
			_headerDownBorderBgColor = color(219, 226, 236);
		}
		return _headerDownBorderBgColor;
	}

	private Color _headerDownBorderFgColor;

	public Color getHeaderDownBorderFgColor() {
		if (_headerDownBorderFgColor == null) {
			_headerDownBorderFgColor = color(160, 160, 160);
		}
		return _headerDownBorderFgColor;
	}

	private Color _headerDownFgColor;

	public Color getHeaderDownFgColor() {
		if (_headerDownFgColor == null) {
			_headerDownFgColor = color(255, 255, 255);
		}
		return _headerDownFgColor;
	}

	private Color _headerHoverBgColor;

	/**
	 * In the hover state, background and foreground share 229,241,251, and the four hover border
	 * getters share 126,180,234.
	 */
	public Color getHeaderHoverBgColor() {
		if (_headerHoverBgColor == null) {
			_headerHoverBgColor = color(229, 241, 251);
		}
		return _headerHoverBgColor;
	}

	private Color _headerHoverBottomBorderColor;

	public Color getHeaderHoverBottomBorderColor() {
		if (_headerHoverBottomBorderColor == null) {
			_headerHoverBottomBorderColor = color(126, 180, 234);
		}
		return _headerHoverBottomBorderColor;
	}

	private Color _headerHoverFgColor;

	public Color getHeaderHoverFgColor() {
		if (_headerHoverFgColor == null) {
			_headerHoverFgColor = color(229, 241, 251);
		}
		return _headerHoverFgColor;
	}

	private Color _headerHoverFontColor;

	/**
	 * The font-colour getters for the normal, hover and sort header states all default to 0,0,0.
	 */
	public Color getHeaderHoverFontColor() {
		if (_headerHoverFontColor == null) {
			_headerHoverFontColor = color(0, 0, 0);
		}
		return _headerHoverFontColor;
	}

	private Color _headerHoverLeftBorderColor;

	public Color getHeaderHoverLeftBorderColor() {
		if (_headerHoverLeftBorderColor == null) {
			_headerHoverLeftBorderColor = color(126, 180, 234);
		}
		return _headerHoverLeftBorderColor;
	}

	private Color _headerHoverRightBorderColor;

	public Color getHeaderHoverRightBorderColor() {
		if (_headerHoverRightBorderColor == null) {
			_headerHoverRightBorderColor = color(126, 180, 234);
		}
		return _headerHoverRightBorderColor;
	}

	private Color _headerHoverTopBorderColor;

	public Color getHeaderHoverTopBorderColor() {
		if (_headerHoverTopBorderColor == null) {
			_headerHoverTopBorderColor = color(126, 180, 234);
		}
		return _headerHoverTopBorderColor;
	}

	private Color _headerNormalBgColor;

	/**
	 * Normal-state header defaults are a 236,236,236 background with 160,160,160 borders, the same
	 * grey used by most border getters in this class.
	 */
	public Color getHeaderNormalBgColor() {
		if (_headerNormalBgColor == null) {
			_headerNormalBgColor = color(236, 236, 236);
		}
		return _headerNormalBgColor;
	}

	private Color _headerNormalBottomBorderColor;

	public Color getHeaderNormalBottomBorderColor() {
		if (_headerNormalBottomBorderColor == null) {
			_headerNormalBottomBorderColor = color(160, 160, 160);
		}
		return _headerNormalBottomBorderColor;
	}

	private Color _headerNormalFgColor;

	public Color getHeaderNormalFgColor() {
		if (_headerNormalFgColor == null) {
			_headerNormalFgColor = color(255, 255, 255);
		}
		return _headerNormalFgColor;
	}

	private Color _headerNormalFontColor;

	public Color getHeaderNormalFontColor() {
		if (_headerNormalFontColor == null) {
			_headerNormalFontColor = color(0, 0, 0);
		}
		return _headerNormalFontColor;
	}

	private Color _headerNormalTopBorderColor;

	public Color getHeaderNormalTopBorderColor() {
		if (_headerNormalTopBorderColor == null) {
			_headerNormalTopBorderColor = color(160, 160, 160);
		}
		return _headerNormalTopBorderColor;
	}

	private Color _headerSortBgColor;

	/**
	 * The sort-state header takes the pressed-header background 219,226,236 rather than the normal
	 * one, and keeps the grey borders.
	 */
	public Color getHeaderSortBgColor() {
		if (_headerSortBgColor == null) {
			_headerSortBgColor = color(219, 226, 236);
		}
		return _headerSortBgColor;
	}

	private Color _headerSortBottomBorderColor;

	public Color getHeaderSortBottomBorderColor() {
		if (_headerSortBottomBorderColor == null) {
			_headerSortBottomBorderColor = color(160, 160, 160);
		}
		return _headerSortBottomBorderColor;
	}

	private Color _headerSortFgColor;

	public Color getHeaderSortFgColor() {
		if (_headerSortFgColor == null) {
			_headerSortFgColor = color(255, 255, 255);
		}
		return _headerSortFgColor;
	}

	private Color _headerSortFontColor;

	public Color getHeaderSortFontColor() {
		if (_headerSortFontColor == null) {
			_headerSortFontColor = color(0, 0, 0);
		}
		return _headerSortFontColor;
	}

	private Color _headerSortLeftBorderColor;

	public Color getHeaderSortLeftBorderColor() {
		if (_headerSortLeftBorderColor == null) {
			_headerSortLeftBorderColor = color(160, 160, 160);
		}
		return _headerSortLeftBorderColor;
	}

	private Color _headerSortRightBorderColor;

	public Color getHeaderSortRightBorderColor() {
		if (_headerSortRightBorderColor == null) {
			_headerSortRightBorderColor = color(160, 160, 160);
		}
		return _headerSortRightBorderColor;
	}

	private Color _headerSortTopBorderColor;

	public Color getHeaderSortTopBorderColor() {
		if (_headerSortTopBorderColor == null) {
			_headerSortTopBorderColor = color(160, 160, 160);
		}
		return _headerSortTopBorderColor;
	}

	private Color _tableBgColor;

	/**
	 * Table background and row background both default to 255,255,255. They come from separate
	 * getters, so each is created and freed on its own.
	 */
	public Color getTableBgColor() {
		if (_tableBgColor == null) {
			_tableBgColor = color(255, 255, 255);
		}
		return _tableBgColor;
	}

	private Color _tableBorderColor;

	public Color getTableBorderColor() {
		if (_tableBorderColor == null) {
			_tableBorderColor = color(160, 160, 160);
		}
		return _tableBorderColor;
	}

	private Color _tableCellAttachTextFgColor;

	public Color getTableCellAttachTextFgColor() {
		if (_tableCellAttachTextFgColor == null) {
			_tableCellAttachTextFgColor = color(0, 0, 0);
		}
		return _tableCellAttachTextFgColor;
	}

	private Color _tableCellBorderColor;

	public Color getTableCellBorderColor() {
		if (_tableCellBorderColor == null) {
			_tableCellBorderColor = color(160, 160, 160);
		}
		return _tableCellBorderColor;
	}

	private Color _tableCellFgColor;

	public Color getTableCellFgColor() {
		if (_tableCellFgColor == null) {
			_tableCellFgColor = color(0, 0, 0);
		}
		return _tableCellFgColor;
	}

	private Color _tableFocusBorderColor;

	public Color getTableFocusBorderColor() {
		if (_tableFocusBorderColor == null) {
			_tableFocusBorderColor = color(0, 0, 0);
		}
		return _tableFocusBorderColor;
	}

	private Color _tableHeaderDownBKColor;

	/**
	 * Mirrors getHeaderDownBgColor's default value in a separately cached Color.
	 */
	public Color getTableHeaderDownBKColor() {
		if (_tableHeaderDownBKColor == null) {
			_tableHeaderDownBKColor = color(219, 226, 236);
		}
		return _tableHeaderDownBKColor;
	}

	private Color _tableHeaderDownFRColor;

	public Color getTableHeaderDownFRColor() {
		if (_tableHeaderDownFRColor == null) {
			_tableHeaderDownFRColor = color(255, 255, 255);
		}
		return _tableHeaderDownFRColor;
	}

	private Color _tableHeaderFontFgColor;

	public Color getTableHeaderFontFgColor() {
		if (_tableHeaderFontFgColor == null) {
			_tableHeaderFontFgColor = color(0, 0, 0);
		}
		return _tableHeaderFontFgColor;
	}

	private Color _tableHeaderHoverBKColor;

	public Color getTableHeaderHoverBKColor() {
		if (_tableHeaderHoverBKColor == null) {
			_tableHeaderHoverBKColor = color(229, 241, 251);
		}
		return _tableHeaderHoverBKColor;
	}

	private Color _tableHeaderHoverFRColor;

	/**
	 * Returns the same RGB as getTableHeaderHoverBKColor and getHeaderHoverFgColor, again as a
	 * separate Color.
	 */
	public Color getTableHeaderHoverFRColor() {
		if (_tableHeaderHoverFRColor == null) {
			_tableHeaderHoverFRColor = color(229, 241, 251);
		}
		return _tableHeaderHoverFRColor;
	}

	private Color _tableHeaderHoverFontColor;

	public Color getTableHeaderHoverFontColor() {
		if (_tableHeaderHoverFontColor == null) {
			_tableHeaderHoverFontColor = color(0, 0, 0);
		}
		return _tableHeaderHoverFontColor;
	}

	private Color _tableHeaderHoverLeftEdgeColor;

	public Color getTableHeaderHoverLeftEdgeColor() {
		if (_tableHeaderHoverLeftEdgeColor == null) {
			_tableHeaderHoverLeftEdgeColor = color(126, 180, 234);
		}
		return _tableHeaderHoverLeftEdgeColor;
	}

	private Color _tableHeaderHoverRightEdgeColor;

	public Color getTableHeaderHoverRightEdgeColor() {
		if (_tableHeaderHoverRightEdgeColor == null) {
			_tableHeaderHoverRightEdgeColor = color(126, 180, 234);
		}
		return _tableHeaderHoverRightEdgeColor;
	}

	private Color _tableHeaderNormalBKColor;

	public Color getTableHeaderNormalBKColor() {
		if (_tableHeaderNormalBKColor == null) {
			_tableHeaderNormalBKColor = color(236, 236, 236);
		}
		return _tableHeaderNormalBKColor;
	}

	private Color _tableHeaderNormalBottomEdgeColor;

	public Color getTableHeaderNormalBottomEdgeColor() {
		if (_tableHeaderNormalBottomEdgeColor == null) {
			_tableHeaderNormalBottomEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderNormalBottomEdgeColor;
	}

	private Color _tableHeaderNormalFontColor;

	public Color getTableHeaderNormalFontColor() {
		if (_tableHeaderNormalFontColor == null) {
			_tableHeaderNormalFontColor = color(0, 0, 0);
		}
		return _tableHeaderNormalFontColor;
	}

	private Color _tableHeaderNormalLeftEdgeColor;

	public Color getTableHeaderNormalLeftEdgeColor() {
		if (_tableHeaderNormalLeftEdgeColor == null) {
			_tableHeaderNormalLeftEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderNormalLeftEdgeColor;
	}

	private Color _tableHeaderNormalTopEdgeColor;

	public Color getTableHeaderNormalTopEdgeColor() {
		if (_tableHeaderNormalTopEdgeColor == null) {
			_tableHeaderNormalTopEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderNormalTopEdgeColor;
	}

	private Color _tableHeaderSortBottomEdgeColor;

	public Color getTableHeaderSortBottomEdgeColor() {
		if (_tableHeaderSortBottomEdgeColor == null) {
			_tableHeaderSortBottomEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderSortBottomEdgeColor;
	}

	private Color _tableHeaderSortFontColor;

	public Color getTableHeaderSortFontColor() {
		if (_tableHeaderSortFontColor == null) {
			_tableHeaderSortFontColor = color(0, 0, 0);
		}
		return _tableHeaderSortFontColor;
	}

	private Color _tableHeaderSortLeftEdgeColor;

	public Color getTableHeaderSortLeftEdgeColor() {
		if (_tableHeaderSortLeftEdgeColor == null) {
			_tableHeaderSortLeftEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderSortLeftEdgeColor;
	}

	private Color _tableHeaderSortRightEdgeColor;

	public Color getTableHeaderSortRightEdgeColor() {
		if (_tableHeaderSortRightEdgeColor == null) {
			_tableHeaderSortRightEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderSortRightEdgeColor;
	}

	private Color _tableHeaderSortTopEdgeColor;

	public Color getTableHeaderSortTopEdgeColor() {
		if (_tableHeaderSortTopEdgeColor == null) {
			_tableHeaderSortTopEdgeColor = color(160, 160, 160);
		}
		return _tableHeaderSortTopEdgeColor;
	}

	private Color _tableMarginBgColor;

	/**
	 * The four selection-margin getters use 236,236,236 for fills and 160,160,160 for borders,
	 * both for the margin as a whole and for each margin item.
	 */
	public Color getTableMarginBgColor() {
		if (_tableMarginBgColor == null) {
			_tableMarginBgColor = color(236, 236, 236);
		}
		return _tableMarginBgColor;
	}

	private Color _tableMarginBorderColor;

	public Color getTableMarginBorderColor() {
		if (_tableMarginBorderColor == null) {
			_tableMarginBorderColor = color(160, 160, 160);
		}
		return _tableMarginBorderColor;
	}

	private Color _tableMarginItemBgColor;

	public Color getTableMarginItemBgColor() {
		if (_tableMarginItemBgColor == null) {
			_tableMarginItemBgColor = color(236, 236, 236);
		}
		return _tableMarginItemBgColor;
	}

	private Color _tableMarginItemBorderColor;

	public Color getTableMarginItemBorderColor() {
		if (_tableMarginItemBorderColor == null) {
			_tableMarginItemBorderColor = color(160, 160, 160);
		}
		return _tableMarginItemBorderColor;
	}

	private Color _tableRowBgColor;

	public Color getTableRowBgColor() {
		if (_tableRowBgColor == null) {
			_tableRowBgColor = color(255, 255, 255);
		}
		return _tableRowBgColor;
	}

	private Color _tableSecondarySelectedRowBgColor;

	public Color getTableSecondarySelectedRowBgColor() {
		if (_tableSecondarySelectedRowBgColor == null) {
			_tableSecondarySelectedRowBgColor = color(216, 228, 248);
		}
		return _tableSecondarySelectedRowBgColor;
	}

	private Color _tableSecondarySelectedRowFontColor;

	public Color getTableSecondarySelectedRowFontColor() {
		if (_tableSecondarySelectedRowFontColor == null) {
			_tableSecondarySelectedRowFontColor = color(0, 0, 0);
		}
		return _tableSecondarySelectedRowFontColor;
	}

	private Color _tableSelectedRowBgColor;

	/**
	 * The selected-row background 49,106,197 is the same value as the primary gutter border. The
	 * white selected-row font comes from getTableSelectedRowFontColor, while
	 * getTableSelectedRowFgColor separately defaults to 0,0,0.
	 */
	public Color getTableSelectedRowBgColor() {
		if (_tableSelectedRowBgColor == null) {
			_tableSelectedRowBgColor = color(49, 106, 197);
		}
		return _tableSelectedRowBgColor;
	}

	private Color _tableSelectedRowFgColor;

	public Color getTableSelectedRowFgColor() {
		if (_tableSelectedRowFgColor == null) {
			_tableSelectedRowFgColor = color(0, 0, 0);
		}
		return _tableSelectedRowFgColor;
	}

	private Color _tableSelectedRowFontColor;

	public Color getTableSelectedRowFontColor() {
		if (_tableSelectedRowFontColor == null) {
			_tableSelectedRowFontColor = color(255, 255, 255);
		}
		return _tableSelectedRowFontColor;
	}

	private Color _tableSeparatorBottomColor;

	/**
	 * The two separator tones are 255,255,255 at the bottom and 192,192,192 at the top, from the
	 * next getter.
	 */
	public Color getTableSeparatorBottomColor() {
		if (_tableSeparatorBottomColor == null) {
			_tableSeparatorBottomColor = color(255, 255, 255);
		}
		return _tableSeparatorBottomColor;
	}

	private Color _tableSeparatorTopColor;

	public Color getTableSeparatorTopColor() {
		if (_tableSeparatorTopColor == null) {
			_tableSeparatorTopColor = color(192, 192, 192);
		}
		return _tableSeparatorTopColor;
	}

	private Color _tableShadowBgColor;

	public Color getTableShadowBgColor() {
		if (_tableShadowBgColor == null) {
			_tableShadowBgColor = color(160, 160, 160);
		}
		return _tableShadowBgColor;
	}

	private Color _tableThreadingBgColor;

	/**
	 * Threading defaults reuse the margin scheme: 236,236,236 backgrounds, with borders and
	 * shadows in 160,160,160.
	 */
	public Color getTableThreadingBgColor() {
		if (_tableThreadingBgColor == null) {
			_tableThreadingBgColor = color(236, 236, 236);
		}
		return _tableThreadingBgColor;
	}

	private Color _tableThreadingBottomBorderColor;

	public Color getTableThreadingBottomBorderColor() {
		if (_tableThreadingBottomBorderColor == null) {
			_tableThreadingBottomBorderColor = color(160, 160, 160);
		}
		return _tableThreadingBottomBorderColor;
	}

	private Color _tableThreadingHeaderBgColor;

	public Color getTableThreadingHeaderBgColor() {
		if (_tableThreadingHeaderBgColor == null) {
			_tableThreadingHeaderBgColor = color(236, 236, 236);
		}
		return _tableThreadingHeaderBgColor;
	}

	private Color _tableThreadingHeaderBorderColor;

	public Color getTableThreadingHeaderBorderColor() {
		if (_tableThreadingHeaderBorderColor == null) {
			_tableThreadingHeaderBorderColor = color(160, 160, 160);
		}
		return _tableThreadingHeaderBorderColor;
	}

	private Color _tableThreadingItemBorderColor;

	public Color getTableThreadingItemBorderColor() {
		if (_tableThreadingItemBorderColor == null) {
			_tableThreadingItemBorderColor = color(160, 160, 160);
		}
		return _tableThreadingItemBorderColor;
	}

	private Color _tableThreadingShadowBgColor;

	public Color getTableThreadingShadowBgColor() {
		if (_tableThreadingShadowBgColor == null) {
			_tableThreadingShadowBgColor = color(160, 160, 160);
		}
		return _tableThreadingShadowBgColor;
	}

	private Color _tableThreadingShadowFgColor;

	public Color getTableThreadingShadowFgColor() {
		if (_tableThreadingShadowFgColor == null) {
			_tableThreadingShadowFgColor = color(160, 160, 160);
		}
		return _tableThreadingShadowFgColor;
	}

	private Color _tableTitleBgColor;

	/**
	 * The title bar defaults to a 236,236,236 background with 0,0,0 foreground and font colours.
	 */
	public Color getTableTitleBgColor() {
		if (_tableTitleBgColor == null) {
			_tableTitleBgColor = color(236, 236, 236);
		}
		return _tableTitleBgColor;
	}

	private Color _tableTitleFgColor;

	public Color getTableTitleFgColor() {
		if (_tableTitleFgColor == null) {
			_tableTitleFgColor = color(0, 0, 0);
		}
		return _tableTitleFgColor;
	}

	private Color _tableTitleFontColor;

	public Color getTableTitleFontColor() {
		if (_tableTitleFontColor == null) {
			_tableTitleFontColor = color(0, 0, 0);
		}
		return _tableTitleFontColor;
	}

	private Color _tableTitleUnderlineColor;

	/**
	 * The underline is the only default in 128,128,128. Like the others, it is created on first
	 * request and freed only through dispose.
	 */
	public Color getTableTitleUnderlineColor() {
		if (_tableTitleUnderlineColor == null) {
			_tableTitleUnderlineColor = color(128, 128, 128);
		}
		return _tableTitleUnderlineColor;
	}
}
