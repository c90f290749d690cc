/*
 * Paints the parts of a styled table widget onto an SWT GC: borders, backgrounds, decorations,
 * text and images. Colors, fonts and widths come from fields held on the skin. Callers pass an
 * AbstractSkinInfo to one of five dispatchers: drawBorder, drawBackground, drawDecoration,
 * drawText and drawImage. Its part code picks a private helper through a switch, and its state
 * code picks the variant inside that helper. Each dispatcher saves the GC settings it lets helpers
 * change into shared fields and restores them afterwards. Defaults come from an STableConstants
 * instance at construction; setStyles and the setters later override them, and a null style map
 * restores the defaults.
 */
package com.ibm.rcp.swt.swidgets.skins.styled;

import com.ibm.rcp.swt.graphics.GCEx;
import com.ibm.rcp.swt.swidgets.StyledElement;
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.table.STableConstants;

import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Display;

/**
 * Holds one mutable set of colors, fonts and widths shared by all paint calls, plus single-slot
 * fields for saved GC state. A skin instance therefore serves one painting sequence at a time. A
 * nested dispatch on the same instance would overwrite the saved values before the outer call
 * restores them.
 */
public class StyledTableSkin extends AbstractStyledSkin {
	
	/**
	 * Names that setStyles compares with StyledElement names. TABLE is also the default topItem,
	 * which an element's class name must equal before any style is applied.
	 */
	public final static String TABLE = "table"; //$NON-NLS-1$
	public final static String ROW = "row"; //$NON-NLS-1$
	public final static String SEPARATOR = "separator"; //$NON-NLS-1$
	public final static String COLUMN_HEADER = "columnheader"; //$NON-NLS-1$
	public final static String COLUMN = "column"; //$NON-NLS-1$
	public final static String COLUMN_SORTED = "sorted"; //$NON-NLS-1$
	public final static String PRIMARY_SELECTION = "primarySelection"; //$NON-NLS-1$
	public final static String SECONDARY_SELECTION = "secondarySelection"; //$NON-NLS-1$
	public final static String GUTTER_PRIMARY_SELECTION = "gutterPrimarySelection"; //$NON-NLS-1$
	public final static String GUTTER_SECONDARY_SELECTION = "gutterSecondarySelection"; //$NON-NLS-1$
	
	/**
	 * Row height taken from the row element's line-height style after setStyles divides it by ten.
	 * -1 means none has been set, and setRowHeight never stores a value below 1.
	 */
	int rowHeightJustified = -1;
	
	/**
	 * Source of every default color. Its getters are read again each time initResources runs, and
	 * dispose releases it.
	 */
	STableConstants _tableConstants = new STableConstants();

	/**
	 * Helper used only to paint the soft shadow around the table; it is disposed together with the
	 * skin.
	 */
	GCEx gcex = new GCEx();
	int tableMarginItemBorderStyle = SWT.LINE_SOLID;
	
	/**
	 * Line width of the focus rectangle; only x is read. initResources does not assign it, so a
	 * reset to defaults keeps any width set through setStyles.
	 */
	Point tableFocusBorderWidth = new Point(1, 1);
	int tableFocusBorderStyle = SWT.LINE_CUSTOM; 
	
	/**
	 * Single-slot store for GC state, filled by the push methods and read by the matching pop
	 * methods. There is one slot per setting, so pushes cannot nest.
	 */
	Color oldBackgroundColor;
	Color oldForegroundColor;
	int oldLineStyle;
	int oldLineWidth;
	Font oldFont;
	boolean oldXOR;

	/**
	 * Fonts for cells, header columns and the title. A null title font makes drawTitleText fall
	 * back to the cell font.
	 */
	Font tableCellFont = null;
	Font tableHeaderColumnFont = null;
	Font tableTitleFont = null;
	
	/**
	 * Line widths for a sorted header column: the top edge is drawn two pixels wide and the other
	 * edges one pixel wide.
	 */
	int tableHeaderColumnSortTopEdgeWidth = 2;
	int tableHeadercolumnSortEdgeWidth = 1;
	
	int tableRowBorderStyle = SWT.LINE_SOLID;
	
	/**
	 * Corner arc size for the rounded threading header and bottom shapes, and the pixel height of
	 * the threading shadow strip.
	 */
	int tableThreadingArcWidth = 10;
	int tableThreadingArcHeight = 10;
	int tableThreadingShadowBottom = 7;
	
	/**
	 * Gutter outline line widths for primary and secondary selection; only x is read. The drawn
	 * rectangle is inset by half of that width so the line stays inside the cell.
	 */
	Point tableGutterPrimarySelectionBorderWidth = new Point(2, 2);
	Point tableGutterSecondarySelectionBorderWidth = new Point(1, 1);
	
	int tableMarginBorderStyle = SWT.LINE_SOLID;
	
	/**
	 * Dash pattern for the focus rectangle: one pixel on, one pixel off.
	 */
	int[] focusDash = new int[]{1,1};
	
	/**
	 * This is one shadow horizonal offset
	 */
	final static int _tableShadowHorizonalOffset = 8;
	/**
	 * This is one shadow vertical offset
	 */
	final static int _tableShadowVerticalOffset = 8;
	/**
	 * This is one radius of an arc.
	 */
	final static int _tableArcHeight = 8;
	/**
	 * This is one radius of an arc.
	 */
	final static int _tableArcWidth = 8;
	/**
	 * This is the width of the table border.
	 */
	final static int _tableBorderWidth = 1;
	/**
	 * This is the default table's line style.
	 */
	final static int _gridLineStyle = SWT.LINE_SOLID;

	
	/**
	 * True while the next setStyles call with a null map should restore defaults. It is cleared
	 * after that restore and set again by any call with a non-null map, so repeated null calls
	 * reset only once.
	 */
	boolean needInitialize = true;
	
	/**
	 * Blur width passed to the shadow painter; it starts at the horizontal shadow offset of 8.
	 */
	private int shadowWidth = _tableShadowHorizonalOffset;
	
	
	private Color tableCellBorderColor;
	private Color tableBackgroundColor;
	private Color tableBorderColor;
	private Color tableRowBackgroundColor;
	private Color tableSelectedRowBackgroundColor; 
	private Color tableSelectedRowBackgroundColor2;
	private Color tableSelectedRowFontColor;
	
	private Color tableCellForegroundColor;
	
	private Color tableCellAttachTextColor;
	
	/**
	 * One-element holder for an optional percentage of row width that the selected-row gradient
	 * covers. A null or non-positive element means the gradient spans the full width.
	 */
	private Float[] tableSelectedRowBackgroundPercent;
	
	private Color tableHeaderColumnForegroundColor;
	private Float[] tableHeaderColumnBackgroundPercent;
	private Color tableHeaderBackgroundColor;
	private Color tableHeaderColumnBorderTopColor;
	private Color tableHeaderColumnBorderBottomColor;
	private Color tableHeaderColumnBorderRightColor;
	private Color tableHeaderColumnBorderLeftColor;
	private Color tableHeaderColumnFontColor;

	private Color tableHeaderColumnSortBorderTopColor;
	private Color tableHeaderColumnSortBorderBottomColor;
	private Color tableHeaderColumnSortBorderLeftColor;
	private Color tableHeaderColumnSortBorderRightColor;
	private Float[] tableHeaderColumnSortBackgroundPercent;
	private Color tableHeaderColumnSortFontColor;
	private Color tableHeaderColumnSortBackgroundColor;
	private Color tableHeaderColumnSortForegroundColor;
	
	private Color tableHeaderColumnHoverBorderLeftColor;
	private Color tableHeaderColumnHoverBorderRightColor;
	private Color tableHeaderColumnHoverBorderBottomColor;
	private Color tableHeaderColumnHoverBorderTopColor;
	private Color tableHeaderColumnHoverBackgroundColor;
	private Color tableHeaderColumnHoverForegroundColor;
	private Float[] tableHeaderColumnHoverBackgroundPercent;
	private Color tableHeaderColumnHoverFontColor;

	private Color tableHeaderColumnMouseDownBorderColor;
	private Color tableHeaderColumnMouseDownBorderColor2;
	private Color tableHeaderColumnMouseDownForegroundColor;
	private Color tableHeaderColumnMouseDownBackgroundColor;

	private Color tableMarginBackgroundColor;
	private Color tableMarginItemBackgroundColor;
	private Color tableMarginItemBorderColor;
	private Color tableMarginBorderColor;
	
	private Color tableThreadingHeaderBackgroundColor;
	private Color tableThreadingBackgroundColor;
	private Color tableThreadingShadowBackgroundColor;
	private Color tableThreadingShadowForegroundColor;
	private Color tableThreadingHeaderBorderColor;
	private Color tableThreadingItemBorderColor;
	private Color tableThreadingBottomBorderColor;
	
	private Color tableFocusBorderColor;

	private Color tableShadowBackgroundColor;
	private Color tableTitleForeground;
	private Color tableTitleBackground;
	private Color tableTitleFontColor;
	private Color tableTitleUnderlineColor;
	private Color tableSeparatorTopColor;
	private Color tableSeparatorBottomColor;
	
	private Color tableSecondarySelectedRowBackgroundColor;
	
	private Color tableSecondarySelectedRowFontColor;
	
	private Color tableGutterPrimarySelectionBorderColor;
	private Color tableGutterSecondarySelectionBorderColor;
	
	


	
	/**
	 * Class name an element must carry for setStyles to act on it at all. The element whose name
	 * equals it also sets the table body background.
	 */
	private String topItem = TABLE;
	
	/**
	 * Constructs the table skin for the given display.
	 * 
	 * @param display
	 *            the display used to obtain system resources
	 */

	public StyledTableSkin (Display display){
		super(display);
		// The cell border color is loaded here and not in initResources. A reset to defaults in
		// setStyles calls only initResources, so it keeps a color set through
		// setTableCellBorderColor.
		initSpecialResources( );
		initResources();
	}
	
	private void initSpecialResources( ){
		tableCellBorderColor = _tableConstants.getTableCellBorderColor();
	}
	
	/**
	 * Loads the colors that styles do not cover (borders, margin, threading, shadow and title)
	 * from the constants, clears the title font, then loads the styleable defaults. It runs at
	 * construction and again when setStyles gets a null map. Every field assigned here or in
	 * initCSSResource therefore returns to its default. Row height, border styles, focus and
	 * gutter widths and shadow width are not assigned, so they keep any value set since.
	 */
	private void initResources( ){
		tableBorderColor = _tableConstants.getTableBorderColor();
		tableCellAttachTextColor = _tableConstants.getTableCellAttachTextFgColor();
		tableHeaderColumnMouseDownBorderColor = _tableConstants.getHeaderDownBorderFgColor();
		tableHeaderColumnMouseDownBorderColor2 = _tableConstants.getHeaderDownBorderBgColor();
		tableHeaderColumnMouseDownForegroundColor = _tableConstants.getHeaderDownFgColor();
		tableHeaderColumnMouseDownBackgroundColor = _tableConstants.getHeaderDownBgColor();
		tableMarginBackgroundColor = _tableConstants.getTableMarginBgColor();
		tableMarginItemBackgroundColor =_tableConstants.getTableMarginItemBgColor();
		tableMarginItemBorderColor =_tableConstants.getTableMarginItemBorderColor();
		tableMarginBorderColor = _tableConstants.getTableMarginBorderColor();
		tableThreadingHeaderBackgroundColor = _tableConstants.getTableThreadingHeaderBgColor();
		tableThreadingShadowBackgroundColor = _tableConstants.getTableThreadingShadowBgColor();
		tableThreadingShadowForegroundColor = _tableConstants.getTableThreadingShadowFgColor();
		tableThreadingHeaderBorderColor = _tableConstants.getTableThreadingHeaderBorderColor();
		tableThreadingItemBorderColor = _tableConstants.getTableThreadingItemBorderColor();
		tableThreadingBottomBorderColor = _tableConstants.getTableThreadingBottomBorderColor();
		tableShadowBackgroundColor = _tableConstants.getTableShadowBgColor();
		tableTitleForeground = _tableConstants.getTableTitleFgColor();
		tableTitleBackground = _tableConstants.getTableTitleBgColor();
		tableTitleFontColor = _tableConstants.getTableTitleFontColor();
		tableTitleUnderlineColor = _tableConstants.getTableTitleUnderlineColor();
		//table title font need be set separately
		tableTitleFont = null;
		initCSSResource();
	}
	
	/**
	 * Loads the defaults that setStyles can override; the notes above each line name the style
	 * element that overrides it. For the selected row, the constants' foreground color becomes the
	 * gradient's start color (tableSelectedRowBackgroundColor) and their background color becomes
	 * its end color.
	 */
	private void initCSSResource(){
		//table
		tableBackgroundColor = _tableConstants.getTableBgColor();
		//primarySelection
		tableSelectedRowBackgroundColor = _tableConstants.getTableSelectedRowFgColor();
		//row
		tableCellForegroundColor = _tableConstants.getTableCellFgColor();
		//row
		tableRowBackgroundColor = _tableConstants.getTableRowBgColor();
		//column
		tableHeaderBackgroundColor = _tableConstants.getHeaderNormalBgColor();
		//primarySelection
		tableSelectedRowBackgroundColor2 = _tableConstants.getTableSelectedRowBgColor();
		//primarySelection
		tableSelectedRowFontColor = _tableConstants.getTableSelectedRowFontColor();
		
		// A fresh holder with a null element on every reset, so the selected-row gradient fills
		// the full width until a percentage is set again.
		tableSelectedRowBackgroundPercent = new Float[1];
		//column
		tableHeaderColumnForegroundColor = _tableConstants.getHeaderNormalFgColor();
		tableHeaderColumnBackgroundPercent = new Float[1];
		//columnheader
		tableHeaderColumnBorderTopColor = _tableConstants.getHeaderNormalTopBorderColor();
		//columnheader
		tableHeaderColumnBorderBottomColor = _tableConstants.getHeaderNormalBottomBorderColor();
		// Left and right header borders start unset. drawHeaderColumnBorder and
		// drawMarginHeaderBorder skip any side whose color is null.
		tableHeaderColumnBorderRightColor = null;
		tableHeaderColumnBorderLeftColor = null;
		
		tableHeaderColumnFontColor = _tableConstants.getHeaderNormalFontColor();
		
		//sorted
		tableHeaderColumnSortBorderTopColor = _tableConstants.getHeaderSortTopBorderColor();
		//sorted
		tableHeaderColumnSortBorderBottomColor = _tableConstants.getHeaderSortBottomBorderColor();
		
		//sorted
		tableHeaderColumnSortBorderLeftColor = _tableConstants.getHeaderSortLeftBorderColor();
		//sorted
		tableHeaderColumnSortBorderRightColor = _tableConstants.getHeaderSortRightBorderColor();
		tableHeaderColumnSortBackgroundPercent = new Float[1];
		//sorted
		tableHeaderColumnSortFontColor = _tableConstants.getHeaderSortFontColor();
		//sorted
		tableHeaderColumnSortBackgroundColor = _tableConstants.getHeaderSortBgColor();
		//sorted
		tableHeaderColumnSortForegroundColor = _tableConstants.getHeaderSortFgColor();
		
		//column
		tableHeaderColumnHoverBorderLeftColor = _tableConstants.getHeaderHoverLeftBorderColor();
		//column
		tableHeaderColumnHoverBorderRightColor = _tableConstants.getHeaderHoverRightBorderColor();
		//column
		tableHeaderColumnHoverBorderBottomColor = _tableConstants.getHeaderHoverBottomBorderColor();
		//column
		tableHeaderColumnHoverBorderTopColor = _tableConstants.getHeaderHoverTopBorderColor();
		//column
		tableHeaderColumnHoverBackgroundColor = _tableConstants.getHeaderHoverBgColor();
		//column
		tableHeaderColumnHoverForegroundColor = _tableConstants.getHeaderHoverFgColor();
		//column
		tableHeaderColumnHoverBackgroundPercent = new Float[1];
		
		//column
		tableHeaderColumnHoverFontColor = _tableConstants.getHeaderHoverFontColor();
		
		tableThreadingBackgroundColor = _tableConstants.getTableThreadingBgColor();
		
		//row
		tableFocusBorderColor = _tableConstants.getTableFocusBorderColor();
		//separator
		tableSeparatorTopColor = _tableConstants.getTableSeparatorTopColor();
		//separator
		tableSeparatorBottomColor = _tableConstants.getTableSeparatorBottomColor();
		
		// Both fonts revert to the display's system font on every reset, replacing any font set
		// through setStyles or the setters.
		tableCellFont  = display.getSystemFont();
		
		tableHeaderColumnFont = display.getSystemFont();
		//secondarySelection
		tableSecondarySelectedRowBackgroundColor = _tableConstants.getTableSecondarySelectedRowBgColor();
		//secondarySelection
		tableSecondarySelectedRowFontColor = _tableConstants.getTableSecondarySelectedRowFontColor();
		//gutterPrimarySelection
		tableGutterPrimarySelectionBorderColor = _tableConstants.getGutterPrimarySelectedBorderColor();
		//gutterSecondarySelection
		tableGutterSecondarySelectionBorderColor = _tableConstants.getGutterSecondarySelectedBorderColor();
	}
	
	/**
	 * Saves the GC foreground and background for popColor. They are kept in fields, so each push
	 * must be followed by its pop before the next push.
	 */
	private void pushColor(GC gc){
		oldForegroundColor = gc.getForeground();
		oldBackgroundColor = gc.getBackground();
	}
	
	/**
	 * Restores only the colors that were saved as non-null.
	 */
	private void popColor(GC gc){
		if(oldForegroundColor != null)
			gc.setForeground(oldForegroundColor);
		if(oldBackgroundColor != null)
			gc.setBackground(oldBackgroundColor);
	}
	
	/**
	 * Saves line style and width for popLineSet; the dash array is not among the saved values.
	 */
	private void pushLineSet(GC gc){
		oldLineStyle = gc.getLineStyle();
		oldLineWidth = gc.getLineWidth();
	}
	
	private void popLineSet(GC gc){
		gc.setLineStyle(oldLineStyle);
		gc.setLineWidth(oldLineWidth);
	}
	
	private void pushFont(GC gc){
		oldFont = gc.getFont();
	}
	
	/**
	 * Skips a saved font that has been disposed since pushFont, leaving the GC's current font in
	 * place.
	 */
	private void popFont(GC gc){
		if(oldFont != null && !oldFont.isDisposed()) gc.setFont(oldFont);
	}
	
	private void pushXORState(GC gc){
		oldXOR = gc.getXORMode();
	}
	
	private void popXORState(GC gc){
		gc.setXORMode(oldXOR);
	}
	
	/**
	 * This skin reports no size, font or rectangle of its own; all three of these queries return
	 * null for any info.
	 */
	@Override
	public Point getSize(AbstractSkinInfo info) {
		return null;
	}

	@Override
	public Font getFont(AbstractSkinInfo info) {
		return null;
	}

	@Override
	public Rectangle getRect(AbstractSkinInfo info) {
		return null;
	}

	/**
	 * Draws the border of the part in info.part, in the variant given by info.state, and does
	 * nothing when gc or rt is null. Colors and line style and width are saved before the switch
	 * and restored after it, so helpers may change them freely. A part code without a case draws
	 * nothing. info must be non-null, because its fields are read without a check.
	 */
	public void drawBorder(GC gc, Rectangle rt, AbstractSkinInfo info) {
		if(gc == null || rt == null){
            return;
        }
		
		pushColor(gc);
		pushLineSet(gc);
		
		switch(info.part){
			case 1:
				drawTableBorder(gc, rt, info.state);
			break;
			case 2:
				drawItemBorder(gc, rt, info.state);
			break;
			case 3:
				drawHeaderColumnBorder(gc, rt, info.state);
			break;
			case 4:
				drawHeaderBorder(gc, rt, info.state);
			break;
			case 5:
				drawMarginItemBorder(gc, rt);
			break;
			case 6:
				drawMarginHeaderBorder(gc, rt);
			break;
			case 7:
				drawMarginBorder(gc, rt);
			break;
			case 8:
				drawThreadingHeaderBorder(gc, rt);
			break;
			case 9:
				drawThreadingItemBorder(gc, rt);
			break;
			case 10:
				drawThreadingBottomBorder(gc, rt);
			break;
			case 11:
				drawThreadingAreaItemBorder(gc, rt);
			break;
			case 12:
				drawThreadingAreaHeaderBorder(gc, rt);
			break;
			case 13:
				drawThreadingAreaBottomBorder(gc, rt);
			break;
			case 36:
				drawTableBorderRound(gc, rt, info.state);
			break;
			case 40:
				drawCellBorder(gc, rt, info.state);
			break;
			case 42:
				drawItemBorderBottom(gc, rt, info.state);
			break;
			case 47:
				drawItemBorderTop(gc, rt, info.state);
			break;
			case 49:
				drawCellBorderWithoutRight(gc,rt,info.state);
			break;
			case 50:
				drawGutterItemBorder(gc, rt, info.state);
		}
		
		popColor(gc);
		popLineSet(gc);
	}
	
	/**
	 * Draws the specific cell's text underline.
	 * 
	 * @param gc
	 *            the context used to draw the items
	 * @param rect
	 *            the region of the line
	 */
	private void drawCellTextUnderline(GC gc, Rectangle rect, int state) {
		
		// States 0, 4 and 51 pick the cell, selected-row and secondary-selected-row font colors.
		// Any other state keeps the GC's current foreground.
		switch (state) {
		case 0:
			gc.setForeground(tableCellForegroundColor);
			break;

		case 4:
			gc.setForeground(tableSelectedRowFontColor);
			break;
		case 51:
			gc.setForeground(tableSecondarySelectedRowFontColor);
			break;
		}

		// set text position
		int left = rect.x;
		int top = rect.y;
		int bottom = top + rect.height;
		int right = left + rect.width;

		// The line runs from (x, y) to (x + width, y + height), so a rectangle of height 0 gives a
		// flat line. Example: x 10, y 20, width 50, height 0 draws from (10, 20) to (60, 20).
		gc.drawLine(left, top, right, bottom);
	}

	/**
	 * Draws the specific cell's text strike through line.
	 * 
	 * @param gc
	 *            the context used to draw the items
	 * @param rect
	 *            the region of the line
	 */

	private void drawCellTextStrikeThrough(GC gc, Rectangle rect, int state) {
		
		// Uses the same state-to-color choice as drawCellTextUnderline and the same
		// corner-to-corner line, so a zero-height rectangle placed at the strike position gives a
		// flat line.
		switch (state) {
		case 0:
			gc.setForeground(tableCellForegroundColor);
			break;

		case 4:
			gc.setForeground(tableSelectedRowFontColor);
			break;
		case 51:
			gc.setForeground(tableSecondarySelectedRowFontColor);
			break;
		}

		// set text position
		int left = rect.x;
		int top = rect.y;
		int bottom = top + rect.height;
		int right = left + rect.width;

		gc.drawLine(left, top, right, bottom);
	}
	
	/**
	 * Draws only in state 0: a single line along the top edge, from x to x + width - 1, the last
	 * pixel column inside the cell.
	 */
	private void drawItemBorderTop(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setLineStyle(tableRowBorderStyle);
			gc.setForeground( tableCellBorderColor);
			gc.drawLine(rect.x,rect.y,rect.x+rect.width-1,rect.y);
			break;
		}
	}
	
	/**
	 * Draws only in state 0: a top line at y and a bottom line at y + height - 1. Both run to x +
	 * width, one pixel past the last column inside the rectangle.
	 */
	private void drawHeaderBorder(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setForeground(tableHeaderColumnBorderTopColor);
			gc.drawLine(rect.x,rect.y,rect.x + rect.width,rect.y);
			gc.setForeground(tableHeaderColumnBorderBottomColor);
			gc.drawLine(rect.x,rect.y+rect.height-1,rect.x + rect.width, rect.y+rect.height-1);
			break;
		}
	}
	
	/**
	 * Outlines a header column in a style picked by state; other states draw nothing. Unlike
	 * drawHeaderBorder, the bottom and right lines here lie at y + height and x + width, one pixel
	 * outside the rectangle.
	 */
	private void drawHeaderColumnBorder(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setForeground(tableHeaderColumnBorderTopColor);
			gc.drawLine(rect.x,rect.y,rect.x + rect.width,rect.y);
			gc.setForeground(tableHeaderColumnBorderBottomColor);
			gc.drawLine(rect.x,rect.y+rect.height,rect.x + rect.width, rect.y+rect.height);
			// Side lines run from y + 1 to y + height - 1, so they stop short of the top line.
			if(tableHeaderColumnBorderLeftColor != null){
				gc.setForeground(tableHeaderColumnBorderLeftColor);
				gc.drawLine(rect.x,rect.y+1,rect.x,rect.y + rect.height-1);
			}
			if(tableHeaderColumnBorderRightColor != null){
				gc.setForeground(tableHeaderColumnBorderRightColor);
				gc.drawLine(rect.x + rect.width,rect.y+1,rect.x + rect.width,rect.y + rect.height-1);
			}
			
			break;
		// Two-tone pressed look. An outer line along the top and left is drawn in the first
		// mouse-down color, then an inner line one pixel further in is drawn in the second.
		case 2:
			gc.setForeground(tableHeaderColumnMouseDownBorderColor);
			gc.drawLine(rect.x, rect.y+1, rect.x + rect.width - 1, rect.y+1);
			gc.drawLine(rect.x, rect.y+1, rect.x , rect.y + rect.height-2);
			gc.setForeground(tableHeaderColumnMouseDownBorderColor2);
			gc.drawLine(rect.x+1, rect.y+2, rect.x+1, rect.y + rect.height-2);
			gc.drawLine(rect.x+1, rect.y +2, rect.x+rect.width-1, rect.y+2);	
			break;
		// The top edge uses the two-pixel sort width; the width drops back to one pixel before the
		// other three edges. popLineSet in drawBorder then restores the caller's width.
		case 4:
			gc.setLineWidth(tableHeaderColumnSortTopEdgeWidth);
			gc.setForeground(tableHeaderColumnSortBorderTopColor);
			gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y );
			gc.setLineWidth(tableHeadercolumnSortEdgeWidth);
			gc.setForeground(tableHeaderColumnSortBorderBottomColor);
			gc.drawLine(rect.x, rect.y+rect.height, rect.x + rect.width, rect.y+rect.height);
			gc.setForeground(tableHeaderColumnSortBorderLeftColor);
			gc.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height-1);
			gc.setForeground(tableHeaderColumnSortBorderRightColor);
			gc.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height-1);
			break;
		// Hover outline with the same geometry as the sorted case, drawn at the GC's current line
		// width.
		case 8:
			gc.setForeground(tableHeaderColumnHoverBorderTopColor);
			gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y );
			gc.setForeground(tableHeaderColumnHoverBorderBottomColor);
			gc.drawLine(rect.x, rect.y+rect.height, rect.x + rect.width, rect.y+rect.height);
			gc.setForeground(tableHeaderColumnHoverBorderLeftColor);
			gc.drawLine(rect.x, rect.y, rect.x, rect.y + rect.height-1);
			gc.setForeground(tableHeaderColumnHoverBorderRightColor);
			gc.drawLine(rect.x + rect.width, rect.y, rect.x + rect.width, rect.y + rect.height-1);
			break;
		}
	}
	
	private void drawFlatHeaderColumnBorder(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setForeground(tableHeaderColumnBorderTopColor);
			gc.drawLine(rect.x, 0, rect.x + rect.width, 0);
			gc.setForeground(tableHeaderColumnBorderBottomColor);
			gc.drawLine(rect.x, rect.y + rect.height, rect.x, rect.y + rect.height);
			break;
		case 2:
			gc.setForeground(tableHeaderColumnMouseDownBorderColor);
			gc.drawLine(rect.x, rect.y+1, rect.x + rect.width - 1, rect.y+1);
			gc.setForeground(tableHeaderColumnMouseDownBorderColor2);
			gc.drawLine(rect.x+1, rect.y +2, rect.x+rect.width-1, rect.y+2);	
			break;
		case 4:
			gc.setLineWidth(tableHeaderColumnSortTopEdgeWidth);
			gc.setForeground(tableHeaderColumnSortBorderTopColor);
			gc.drawLine(rect.x, 0, rect.x + rect.width, 0 );
			break;
		case 8:
			gc.setForeground(tableHeaderColumnHoverBorderBottomColor);
			gc.drawLine(rect.x, rect.y+rect.height-1, rect.x + rect.width, rect.height-1);
			break;
		}
	}
	
	/**
	 * State 0 outlines the row in the cell border color. State 2 draws a dotted focus rectangle
	 * inset by half the line width so a thick line stays inside the row. Example: width 3 gives an
	 * offset of 3/2 = 1 and shrinks width and height by 2; width 1 gives no inset at all.
	 */
	private void drawItemBorder(GC gc, Rectangle rect, int state){
		switch(state){
			case 0:
				gc.setLineStyle(tableRowBorderStyle);
				gc.setForeground( tableCellBorderColor);
				gc.drawRectangle(rect);
				break;
			case 2:
				Point borderWidth = tableFocusBorderWidth;
				gc.setLineDash(focusDash);
				gc.setLineStyle(tableFocusBorderStyle);
				gc.setLineWidth(borderWidth.x);
				gc.setForeground(tableFocusBorderColor);
				gc.drawRectangle(rect.x+borderWidth.x/2,rect.y+borderWidth.x/2,rect.width-(borderWidth.x-1),rect.height-(borderWidth.x-1));
				break;
		}
	}
	
	/**
	 * State 0 matches the plain outline in drawItemBorder. States 2 and 51 draw a solid frame at
	 * the primary or secondary gutter width, inset the same way as the focus rectangle. With the
	 * default primary width of 2, the frame starts at x + 1, y + 1 and is 1 pixel narrower and
	 * shorter than rect.
	 */
	private void drawGutterItemBorder(GC gc, Rectangle rect, int state) {
		switch (state) {
		case 0:
			gc.setLineStyle(tableRowBorderStyle);
			gc.setForeground(tableCellBorderColor);
			gc.drawRectangle(rect);
			break;
		case 2:
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setLineWidth(tableGutterPrimarySelectionBorderWidth.x);
			gc.setForeground(tableGutterPrimarySelectionBorderColor);
			gc.drawRectangle(rect.x + tableGutterPrimarySelectionBorderWidth.x
					/ 2, rect.y + tableGutterPrimarySelectionBorderWidth.x / 2,
					rect.width - (tableGutterPrimarySelectionBorderWidth.x - 1),
					rect.height - (tableGutterPrimarySelectionBorderWidth.x - 1));
			break;
		case 51:
			gc.setLineStyle(SWT.LINE_SOLID);
			gc.setLineWidth(tableGutterSecondarySelectionBorderWidth.x);
			gc.setForeground(tableGutterSecondarySelectionBorderColor);
			gc.drawRectangle(rect.x
					+ tableGutterSecondarySelectionBorderWidth.x / 2,
					rect.y + tableGutterSecondarySelectionBorderWidth.x / 2,
					rect.width - (tableGutterSecondarySelectionBorderWidth.x - 1),
					rect.height - (tableGutterSecondarySelectionBorderWidth.x - 1));
			break;
		}
	}

	/**
	 * Draws the bottom, top and left edges. Each helper draws only in state 0, so any other state
	 * draws nothing. Called directly, this public method does not save the GC state, so the
	 * caller's line style and foreground stay changed afterwards.
	 */
	public void drawCellBorderWithoutRight(GC gc, Rectangle rect, int state){
		gc.setLineStyle(tableRowBorderStyle);
		gc.setForeground(tableCellBorderColor);
		drawItemBorderBottom(gc, rect, state);
		drawItemBorderTop(gc, rect, state);
		drawItemBorderLeft(gc, rect, state);
	}
	
	private void drawItemBorderLeft(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setLineStyle(tableRowBorderStyle);
			gc.setForeground( tableCellBorderColor);
		    gc.drawLine(rect.x,rect.y,rect.x,rect.y+rect.height-1);
			break;
		}
	}
	
	/**
	 * The bottom line lies at y + height, one pixel below the rectangle, while the top and left
	 * lines lie on its first row and column.
	 */
	private void drawItemBorderBottom(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setLineStyle(tableRowBorderStyle);
			gc.setForeground( tableCellBorderColor);
			gc.drawLine(rect.x,rect.y+rect.height,rect.x+rect.width-1,rect.y+rect.height);
			break;
		}
	}
	
	/**
	 * Draws only the right edge of the margin cell, on its last pixel column, x + width - 1.
	 */
	private void drawMarginItemBorder(GC gc, Rectangle rect){
		gc.setForeground(tableMarginItemBorderColor);
		gc.setLineStyle(tableMarginItemBorderStyle);
		gc.drawLine(rect.x+rect.width-1, rect.y, rect.x+rect.width-1, rect.y+rect.height-1);
	}
	
	/**
	 * Draws the same top and bottom lines as drawHeaderBorder, plus a left line once a left header
	 * color is set. No right edge is drawn.
	 */
	private void drawMarginHeaderBorder(GC gc, Rectangle rect){
		gc.setForeground(tableHeaderColumnBorderTopColor);
		gc.drawLine(rect.x,rect.y,rect.x + rect.width,rect.y);
		gc.setForeground(tableHeaderColumnBorderBottomColor);
		gc.drawLine(rect.x,rect.y+rect.height-1,rect.x + rect.width,rect.y+rect.height-1);
		if(tableHeaderColumnBorderLeftColor != null){
			gc.setForeground(tableHeaderColumnBorderLeftColor);
			gc.drawLine(rect.x,rect.y+1,rect.x,rect.y+rect.height-1);
		}
	}
	
	/**
	 * A single vertical line on the margin's left column, reaching y + height.
	 */
	private void drawMarginBorder(GC gc, Rectangle rect){
		gc.setForeground(tableMarginBorderColor);
		gc.setLineStyle(tableMarginBorderStyle);
		gc.drawLine(rect.x, rect.y,rect.x,rect.y+rect.height);
	}

	/**
	 * The outline reaches one pixel above and one pixel below the item: it covers rows y - 1
	 * through y + height + 1.
	 */
	private void drawThreadingItemBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingItemBorderColor);
		gc.drawRectangle(rect.x, rect.y-1, rect.width,rect.height+2);
	}

	/**
	 * A rounded outline three rows tall starting at rect.y, so only its top corners fall within
	 * rect. tableThreadingArcWidth is used for both arc dimensions.
	 */
	private void drawThreadingHeaderBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingHeaderBorderColor);
		gc.drawRoundRectangle(rect.x, rect.y, rect.width, rect.height*3,tableThreadingArcWidth, tableThreadingArcWidth);
	}

	private void drawThreadingItemBottomBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingItemBorderColor);
		gc.drawRoundRectangle(rect.x, rect.y-2*rect.height, rect.width, rect.height*3-1,tableThreadingArcWidth, tableThreadingArcHeight);
		gc.drawLine(rect.x, rect.y, rect.x+rect.width, rect.y);
	}
	
	/**
	 * A rounded outline starting two heights above rect and three heights tall, so only its bottom
	 * corners fall in rect. Example: y 100, height 20 gives an outline spanning y 60 to 119. The
	 * white line then draws over the outline's top edge at rect.y, between the side lines.
	 */
	private void drawThreadingBottomBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingBottomBorderColor);
		gc.drawRoundRectangle(rect.x, rect.y-2*rect.height, rect.width, rect.height*3-1,tableThreadingArcWidth, tableThreadingArcHeight);
		gc.setForeground(display.getSystemColor(SWT.COLOR_WHITE));
		gc.drawLine(rect.x+1, rect.y, rect.x+rect.width-2, rect.y);
	}
	
	/**
	 * Area variants draw one pixel narrower than rect (width - 1), so the right edge falls on the
	 * last column inside it.
	 */
	private void drawThreadingAreaItemBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingItemBorderColor);
		gc.drawRectangle(rect.x, rect.y,rect.width-1,rect.height);
	}

	/**
	 * Same geometry as drawThreadingBottomBorder but one pixel narrower. The line across the top
	 * is drawn in the bottom border color, not white.
	 */
	private void drawThreadingAreaBottomBorder(GC gc, Rectangle rect){
		gc.setForeground(tableThreadingBottomBorderColor);
		gc.drawRoundRectangle(rect.x, rect.y-2*rect.height, rect.width-1, rect.height*3-1,tableThreadingArcWidth, tableThreadingArcHeight);
		gc.drawLine(rect.x, rect.y, rect.x+rect.width - 1, rect.y);
	}
	
	/**
	 * A top-rounded shape like drawThreadingHeaderBorder, one pixel narrower and using both arc
	 * fields.
	 */
	private void drawThreadingAreaHeaderBorder(GC gc, Rectangle rect){
		
		gc.setForeground(tableThreadingHeaderBorderColor);
		gc.drawRoundRectangle(rect.x, rect.y, rect.width-1, rect.height*3,tableThreadingArcWidth, tableThreadingArcHeight);
	}

	/**
	 * Neither table border variant reads state. The round variant uses 8-pixel corners.
	 */
	private void drawTableBorder(GC gc, Rectangle rect, int state){
		gc.setForeground(tableBorderColor);
		gc.drawRectangle(rect);
	}
	
	private void drawTableBorderRound(GC gc, Rectangle rect, int state){
		gc.setForeground(tableBorderColor);
		gc.drawRoundRectangle(rect.x,rect.y,rect.width,rect.height,_tableArcHeight,_tableArcWidth);
	}
	
	/**
	 * State 4 draws a dotted outline in the focus color. The dash set here is not among the values
	 * drawBorder restores.
	 */
	private void drawCellBorder(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
			gc.setLineStyle(tableRowBorderStyle);
			gc.setForeground( tableCellBorderColor);
			gc.drawRectangle(rect);
			break;
		case 4:
			gc.setForeground(tableFocusBorderColor);
			gc.setLineStyle(SWT.LINE_CUSTOM);
			gc.setLineDash(new int[]{1,1});
			gc.drawRectangle(rect);
			break;
		}
	}
	
	/**
	 * Fills the background of the part in info.part, and does nothing when gc or rt is null. Only
	 * colors are saved and restored around the switch, so a helper reached from here must not
	 * change line or font settings.
	 */
	public void drawBackground(GC gc, Rectangle rt, AbstractSkinInfo info){
		if(gc == null || rt == null){
            return;
        }
		
		pushColor(gc);
		
		switch(info.part){
			case 16:
				drawHeaderBackground(gc, rt);
			break;
			case 17:
				drawHeaderColumnBackground(gc, rt, info.state);
			break;
			case 15:
				drawItemBackground(gc, rt, info.state);
			break;
			case 14:
				drawBodyBackground(gc, rt);
			break;
			case 18:
				drawMarginBackground(gc, rt);
			break;
			case 19:
				drawMarginItemBackground(gc, rt);
			break;
			case 20:
				drawMarginHeaderBackground(gc, rt);
			break;
			case 21:
				drawThreadingHeaderBackground(gc, rt, info.state);
			break;
			case 22:
				drawThreadingBottomBackground(gc, rt, info.state);
			break;
			case 23:
				drawThreadingItemBackground(gc, rt, info.state);
			break;
			case 24:
				drawThreadingShadowBackground(gc, rt);
			break;
			case 30:
				drawTitleBackground(gc, rt);
			break;
			case 31:
				drawTitleBackgroundRound(gc, rt);
			break;
			case 34:
				drawShadowBackground(gc, rt);
			break;
			case 35:
				drawShadowBackgroundRound(gc, rt);
			break;
			case 38:
				drawGapRound(gc,rt);
			break;
			case 39:
				drawGapRoundTitle(gc,rt);
			break;
			case 41:
				drawCellBackground(gc, rt, info.state);
			break;
		}
		
		popColor(gc);
	}
	
	private void drawHeaderBackground(GC gc, Rectangle r){
		gc.setBackground(tableHeaderBackgroundColor);
		gc.fillRectangle(r);
	}
	
	private void drawFlatHeaderColumnBackground(GC gc, Rectangle r){
		gc.setBackground(tableHeaderBackgroundColor);
		gc.fillRectangle(r);
	}
	
	/**
	 * Each state sets a foreground and background pair, then fills a vertical gradient from the
	 * foreground at the top to the background at the bottom. Any other state draws nothing.
	 */
	private void drawHeaderColumnBackground(GC gc, Rectangle rect, int state){
		switch(state){
			case 0:
				gc.setForeground( tableHeaderColumnForegroundColor);
				gc.setBackground( tableHeaderBackgroundColor);
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
				break;
			case 2:
				gc.setForeground( tableHeaderColumnMouseDownForegroundColor);
				gc.setBackground( tableHeaderColumnMouseDownBackgroundColor);
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
				break;
			case 4:
				gc.setForeground( tableHeaderColumnSortForegroundColor);
				gc.setBackground( tableHeaderColumnSortBackgroundColor);
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
				break;
			case 8:
				gc.setBackground( tableHeaderColumnHoverBackgroundColor);
				gc.setForeground(tableHeaderColumnHoverForegroundColor);
				gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);
				break;
		}
	}
	
	/**
	 * State 4 with both selected colors set fills a vertical gradient from the first color to the
	 * second. A percentage limits the share of width covered: width 200 at 25 gives (int)(200 * 25
	 * / 100) = 50 pixels, and the rest of the row is left unpainted. With either color null, the
	 * row is filled solid with the first color.
	 */
	private void drawItemBackground(GC gc, Rectangle rect, int state){
		switch(state){
			case 0:
				gc.setBackground( tableRowBackgroundColor);
				gc.fillRectangle(rect);
			break;
			case 4:
				if(tableSelectedRowBackgroundColor != null && tableSelectedRowBackgroundColor2 != null){
					gc.setBackground( tableSelectedRowBackgroundColor2 );
					gc.setForeground(tableSelectedRowBackgroundColor);
					int percent = rect.width;
					// Index 0 is read without a bounds check, so any array passed to
					// setTableSelectedRowBackgroundPercent needs at least one element.
					if(tableSelectedRowBackgroundPercent[0]!=null && tableSelectedRowBackgroundPercent[0] > 0)
						percent = (int)(percent*tableSelectedRowBackgroundPercent[0]/100);
					gc.fillGradientRectangle(rect.x,rect.y,percent,rect.height, true);
				}
				else{
					gc.setBackground( tableSelectedRowBackgroundColor);
					gc.fillRectangle(rect);
				}
			break;
			case 51:
				// Secondary selection paints only when its color is set; otherwise whatever lies
				// beneath stays visible.
				if(tableSecondarySelectedRowBackgroundColor != null){
						gc.setBackground( tableSecondarySelectedRowBackgroundColor);
						gc.fillRectangle(rect);
				}
			break;
		}
	}
	
	private void drawBodyBackground(GC gc, Rectangle r){
		gc.setBackground( tableBackgroundColor);
		gc.fillRectangle(r);
	}
	
	private void drawMarginBackground(GC gc, Rectangle re){
		gc.setBackground( tableMarginBackgroundColor);
		gc.fillRectangle(re);
	}
	
	private void drawMarginItemBackground(GC gc, Rectangle re){
		gc.setBackground( tableMarginItemBackgroundColor);
		gc.fillRectangle(re);
	}
	
	/**
	 * Gradient inset by one pixel: x + 1, y + 1, width - 1, height - 2.
	 */
	private void drawMarginHeaderBackground(GC gc, Rectangle r){
		gc.setForeground(tableHeaderColumnForegroundColor);
		gc.setBackground( tableHeaderBackgroundColor);
		gc.fillGradientRectangle(r.x+1,r.y+1,r.width-1,r.height-2,true);
	}
	
	/**
	 * Fills a rounded shape three rows tall from r.y, so only its top corners fall inside r. For a
	 * state other than 0 or 4, the fill uses the GC's existing background.
	 */
	private void drawThreadingHeaderBackground(GC gc, Rectangle r, int state){
		switch(state){
			case 0:
				gc.setBackground(tableThreadingHeaderBackgroundColor);
				break;
			case 4:
				gc.setBackground(tableSelectedRowBackgroundColor);
			break;
		}
	    gc.fillRoundRectangle(r.x, r.y, r.width,  r.height*3, tableThreadingArcWidth, tableThreadingArcHeight);
	}
	/**
	 * Mirrors the states and percentage gradient of drawItemBackground, but uses the threading
	 * background color for state 0.
	 */
	private void drawThreadingItemBackground(GC gc, Rectangle r, int state){
		switch(state){
			case 0:
				gc.setBackground(tableThreadingBackgroundColor);
				gc.fillRectangle(r);
			break;
			case 4:
				if(tableSelectedRowBackgroundColor != null && tableSelectedRowBackgroundColor2 != null){
					gc.setBackground( tableSelectedRowBackgroundColor2 );
					gc.setForeground(tableSelectedRowBackgroundColor);
					int percent = r.width;
					if(tableSelectedRowBackgroundPercent[0]!=null && tableSelectedRowBackgroundPercent[0] > 0)
						percent = (int)(percent*tableSelectedRowBackgroundPercent[0]/100);
					gc.fillGradientRectangle(r.x,r.y,percent,r.height, true);
				}
				else{
					gc.setBackground( tableSelectedRowBackgroundColor);
					gc.fillRectangle(r);
				}
			break;
			case 51:
				if(tableSecondarySelectedRowBackgroundColor != null){
						gc.setBackground( tableSecondarySelectedRowBackgroundColor);
						gc.fillRectangle(r);
				}
			break;
		}
	}
	
	/**
	 * Fills from two heights above r, so only the bottom corners fall inside r. Example: r.y 100,
	 * height 20 fills y 60 to 119. Any state other than 0 or 4 keeps the GC's background.
	 */
	private void drawThreadingBottomBackground(GC gc, Rectangle r, int state){
		switch(state){
		case 0:
			gc.setBackground(tableThreadingBackgroundColor);
			break;
		case 4:
			gc.setBackground(tableSelectedRowBackgroundColor);
		break;
		}
	    gc.fillRoundRectangle(r.x, r.y-2*r.height, r.width,  r.height*3,tableThreadingArcWidth, tableThreadingArcHeight);
	}
	
	/**
	 * A strip tableThreadingShadowBottom (7) pixels tall ending at r.height, inset 6 pixels on
	 * each side; y is measured from 0, not from r.y. Example: width 100, height 30 gives x + 6, y
	 * 23, width 88, height 7.
	 */
	private void drawThreadingShadowBackground(GC gc, Rectangle r){
		gc.setForeground(tableThreadingShadowForegroundColor);
		gc.setBackground(tableThreadingShadowBackgroundColor);
		gc.fillGradientRectangle(r.x+6,r.height-tableThreadingShadowBottom, r.width-12,  tableThreadingShadowBottom, true);
	}
	
	/**
	 * Square corners (arc 0, 0) and the skin's shadowWidth as blur.
	 */
	private void drawShadowBackground(GC gc, Rectangle r){
		gc.setForeground(tableShadowBackgroundColor);
		gcex.paintRoundRectangleShadow(gc,r.x,r.y, 
				r.width, r.height, 
				0, 0, shadowWidth, 255, 0);
	}
	/**
	 * Grows r by 4 pixels above and 4 below, then paints with 8-pixel rounded corners. The
	 * Rectangle is changed in place, so the caller's rt keeps the new y and height after the call.
	 */
	private void drawShadowBackgroundRound(GC gc, Rectangle r){
		r.y-=4;
		r.height+=8;
		gc.setForeground(tableShadowBackgroundColor);
		gcex.paintRoundRectangleShadow(gc,r.x,r.y, 
				r.width, r.height, 
				_tableArcHeight, _tableArcWidth, shadowWidth, 255, 0);
	}
	/**
	 * Fills with the GC's current background, which drawBackground does not set for this part. The
	 * shape is three arc widths (24 pixels) tall and aligned to the bottom of r: height 100 at y 0
	 * fills y 76 to 99.
	 */
	private void drawGapRound(GC gc,Rectangle r) {
		gc.fillRoundRectangle(r.x,r.y+r.height-3*_tableArcWidth,r.width,_tableArcWidth*3,_tableArcWidth,_tableArcHeight);
	}
	/**
	 * The same bottom fill, then a 24-pixel rounded fill at the top of r in the title foreground
	 * color.
	 */
	private void drawGapRoundTitle(GC gc, Rectangle r){
		gc.fillRoundRectangle(r.x,r.y+r.height-3*_tableArcWidth,r.width,_tableArcWidth*3,_tableArcWidth,_tableArcHeight);
	
		gc.setBackground(tableTitleForeground);
		gc.fillRoundRectangle(r.x,r.y,r.width,_tableArcWidth*3,_tableArcWidth,_tableArcHeight);
	}

	/**
	 * Both title variants fill a vertical gradient from the title foreground at the top to the
	 * title background at the bottom.
	 */
	private void drawTitleBackgroundRound(GC gc, Rectangle r){
		gc.setForeground(tableTitleForeground);
		gc.setBackground(tableTitleBackground);
		gc.fillGradientRectangle(r.x ,r.y,r.width,r.height, true);
	}
	private void drawTitleBackground(GC gc, Rectangle r){
		gc.setForeground(tableTitleForeground);
		gc.setBackground(tableTitleBackground);
		gc.fillGradientRectangle(r.x ,r.y,r.width,r.height, true);
	}

	/**
	 * State 0 paints nothing and leaves what is already drawn. State 4 fills solid with the first
	 * selected-row color.
	 */
	private void drawCellBackground(GC gc, Rectangle rect, int state){
		switch(state){
		case 0:
            break;     
            case 4:
                   	gc.setBackground(tableSelectedRowBackgroundColor);
        			gc.fillRectangle(rect);
            break;
		}
	}
	
	/**
	 * Draws lines over content: for the title underline, a line along y + height in the underline
	 * color, plus text underline, strike-through and the separator. Does nothing when gc or rt is
	 * null. Colors and font are saved before the switch and restored after it.
	 */
	@Override
	public void drawDecoration(GC gc, Rectangle rt, AbstractSkinInfo info) {
		if(gc == null || rt == null){
            return;
        }
		
		pushColor(gc);
		pushFont(gc);
		
		switch(info.part){
			case 46:
				gc.setForeground(tableTitleUnderlineColor);
				gc.drawLine(rt.x, rt.y+rt.height,rt.x+rt.width,rt.y+rt.height);
			break;
			case 54:
				drawCellTextUnderline(gc, rt, info.state);
			break;
			case 53:
				drawCellTextStrikeThrough(gc, rt, info.state);
			break;
			case 48:
				drawSeparator(gc, rt, info.part);
			break;

		}
		
		popColor(gc);
		popFont(gc);
	}

	/**
	 * Draws text for the part in info.part, and does nothing when gc or rt is null. flag is passed
	 * to GC.drawText as SWT draw flags, except for the title, which is always drawn transparent.
	 */
	public void drawText(GC gc, Rectangle rt, String text, int flag, AbstractSkinInfo info){
		if(gc == null || rt == null){
            return;
        }
		
		pushColor(gc);
		pushFont(gc);
		switch(info.part){
			case 27:
				drawHeaderColumnText(gc, rt, text, flag, info.state);
			break;
			case 26:
				drawItemText(gc, rt, text, flag, info.state);
			break;
			case 25:
				drawText(gc, rt, text, flag, info.state);
			break;
			case 32:
				drawTitleText(gc, rt, text, flag, info.state);
				break;
		}
		
		popColor(gc);
		popFont(gc);
	}
	
	/**
	 * Prefers the title font and falls back to the cell font. The GC font stays when both are null
	 * or disposed. Only state 0 draws.
	 */
	private void drawTitleText(GC gc, Rectangle rect, String text, int flag, int state){
		switch(state){
		case 0:
			if(tableTitleFont != null && !tableTitleFont.isDisposed()){
				gc.setFont(tableTitleFont);
			}else if(tableCellFont != null && !tableCellFont.isDisposed()){
				gc.setFont(tableCellFont);
			}
			gc.setForeground( tableTitleFontColor);
			gc.drawText(text, rect.x, rect.y, true);
			break;
	}
	}
	/**
	 * Draws plain text in the header column font and font color, only for state 0. A null or
	 * disposed header font leaves the GC font unchanged.
	 */
	private void drawText(GC gc, Rectangle rect, String text, int flag, int state){
		switch(state){
			case 0:
				if(tableHeaderColumnFont != null && !tableHeaderColumnFont.isDisposed()){
					gc.setFont(tableHeaderColumnFont);
				}
				gc.setForeground( tableHeaderColumnFontColor);
				gc.drawText(text, rect.x, rect.y,flag);
				break;
		}
	}
	
	/**
	 * Sets only the color for each state; tableCellFont is not applied, so the font stays whatever
	 * the GC holds. States other than 0, 4, 51 and 52 draw nothing.
	 */
	private void drawItemText (GC gc,Rectangle rect, String text,int flag,int state){
		switch(state){
			case 0:
				gc.setForeground( tableCellForegroundColor);
				gc.drawText(text, rect.x, rect.y,flag);
			break;
			case 4:
				gc.setForeground(tableSelectedRowFontColor);
				gc.drawText(text, rect.x, rect.y,flag);
			break;
			case 51:
				gc.setForeground(tableSecondarySelectedRowFontColor);
				gc.drawText(text, rect.x, rect.y,flag);
			break;
			case 52:
				gc.setForeground(tableCellAttachTextColor);
				gc.drawText(text, rect.x, rect.y,flag);
		}
	}
	
	/**
	 * Always draws the text. A state other than 0, 4 or 8 keeps the GC's current foreground.
	 */
	private void drawHeaderColumnText (GC gc,Rectangle rect, String text,int flag,int state) {
		switch(state){
			case 0:
				gc.setForeground( tableHeaderColumnFontColor);
				break;
			case 4:
				gc.setForeground( tableHeaderColumnSortFontColor);
				break;
			case 8:
				gc.setForeground( tableHeaderColumnHoverFontColor);
				break;
		}
		gc.drawText(text, rect.x, rect.y,flag);
	}

	/**
	 * gc must be non-null, because its XOR mode is read before dispatch. The XOR mode is restored
	 * after the helper runs.
	 */
	public void drawImage(GC gc, Rectangle rt, Image image, AbstractSkinInfo info){
		pushXORState(gc);
		switch(info.part){		
		case 33:
				drawTitleImage(gc, rt, image, info.state);
		break;
			case 29:
				drawItemImage(gc, rt, image, info.state);
			break;
		}
		popXORState(gc);
	}
	
	private void drawTitleImage(GC gc,Rectangle rect, Image image,int state){
		switch(state){
			case 0:							
				gc.drawImage(image, rect.x, rect.y);            

			break;
		}
	}
	
	/**
	 * Skips a null or disposed image; only state 0 draws.
	 */
	private void drawItemImage(GC gc,Rectangle rect, Image image,int state){
		switch(state){
			case 0:							
					if(image!=null && !image.isDisposed()) gc.drawImage(image, rect.x, rect.y);            
			break;
		}
	}
	
	@Override
	public void dispose(){
		_tableConstants.dispose();
		gcex.dispose();
	}

	/**
	 * Applies one style rule to the skin. The element's class name must equal topItem, or nothing
	 * happens. A null map restores the defaults once, until a non-null map arrives again.
	 * Otherwise the pseudo class picks a state, and the element name picks which fields the map's
	 * keys update. Keys missing from the map leave their fields unchanged.
	 */
	@Override
	public void setStyles(StyledElement e, Map styles) {
		String className = e.getClassName();
		
		if (className == null)
			return;
		
		if (!className.equals(getTopItem()))
			return;
		
		// Reset path: initDefaultStyles runs, then initResources reloads colors and system fonts
		// from the constants.
		if(styles == null){
			if(needInitialize){
				initDefaultStyles();
				initResources();
				needInitialize = false;
			}
			return;
		}
		
		// Any non-null map arms the next null-map call to reset again.
		needInitialize = true;
		
		String elementName = e.getElementName();
		String pseudoClassName = e.getPseudoClassName();
		// 0 = normal, 1 = hover, 3 = selected, 5 = focus
		int state = -1;
		// A missing pseudo class counts as normal. An unrecognised one leaves state at -1, and the
		// call returns without changes.
		if (null != pseudoClassName){
			if ("normal".equals(pseudoClassName))
				state = 0;
			else if ("hover".equals(pseudoClassName))
				state = 1;
			else if ("selected".equals(pseudoClassName))
				state = 3;
			else if ("focus".equals(pseudoClassName))
				state = 5;
		}else{
			state = 0;
		}
		
		if (state == -1)
			return;
		
		Color c = null;
		Color[] colors = null;
		Font f = null;
		Point point = null; 
		Float[] fs = null; 
		// Only the normal state of the top element applies a background. One color is used for the
		// body, row and threading backgrounds.
		if(elementName != null && elementName.equals(getTopItem()) && state == 0){
			c = (Color)styles.get("BACKGROUND_COLOR_PROPERTY");
			if(c != null){
				setTableBackgroundColor(c);
				setTableRowBackgroundColor(c);
				setTableThreadingBackgroundColor(c);
			}
		}
		
		// Normal rows take font, text color and line height. The focus state sets the focus
		// rectangle, and the selected state sets the selection gradient and font color.
		if (null != elementName && ROW.equals(elementName)){
			if (state == 0){
				f=(Font)styles.get("FONT_PROPERTY");
				if(f != null){
					setTableCellFont(f);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableCellForegroundColor(c);
				}
				// Line height arrives as a Point whose x is divided by ten, and values under 10
				// give 0, which is ignored. Example: x 240 sets a row height of 24.
				point  = (Point)styles.get("LINE_HEIGHT_PROPERTY");
				if(point != null && point.x/10 > 0){
					setRowHeight(point.x/10);
				}
			}else if(state == 5){
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableFocusBorderColor(c);
				}
				point = (Point)styles.get("BORDER_TOP_WIDTH_PROPERTY");
				if(point != null){
					setTableFocusBorderWidth(point);
				}
			}else if(state == 3){
				// A two-color array sets the gradient's start and end colors; a one-color array
				// sets only the start color.
				colors = (Color[])styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
				if(colors != null){
					setTableSelectedRowBgColor(colors);
				}
				fs = (Float[])styles.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
				if(fs != null){
					setTableSelectedRowBackgroundPercent(fs);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableSelectedRowFontColor(c);
				}
			}
		}
		
		// Writes the same fields as the row element's selected state, so whichever rule is applied
		// last wins.
		if (null != elementName && PRIMARY_SELECTION.equals(elementName)){
			if (state == 0){
				colors = (Color[])styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
				if(colors != null){
					setTableSelectedRowBgColor(colors);
				}
				fs = (Float[])styles.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
				if(fs != null){
					setTableSelectedRowBackgroundPercent(fs);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableSelectedRowFontColor(c);
				}
			}
		}

		// Secondary selection is a single solid color plus a font color; no gradient is read.
		if (null != elementName && SECONDARY_SELECTION.equals(elementName)){
			if (state == 0){
				c = (Color)styles.get("BACKGROUND_COLOR_PROPERTY");
				if(c != null){
					setTableSecondarySelectedRowBgColor(c);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableSecondarySelectedRowFontColor(c);
				}
			}
		}
		
		// Gutter outlines take their color and width from the top border properties; only x of the
		// width point is used.
		if (null != elementName && GUTTER_PRIMARY_SELECTION.equals(elementName)){
			if (state == 0){
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableGutterPrimarySelectionBorderColor(c);
				}
				point = (Point)styles.get("BORDER_TOP_WIDTH_PROPERTY");
				if(point != null){
					setTableGutterPrimarySelectionBorderWidth(point);
				}
			}
		}
		
		if (null != elementName && GUTTER_SECONDARY_SELECTION.equals(elementName)){
			if (state == 0){
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableGutterSecondarySelectionBorderColor(c);
				}
				point = (Point)styles.get("BORDER_TOP_WIDTH_PROPERTY");
				if(point != null){
					setTableGutterSecondarySelectionBorderWidth(point);
				}
			}
		}
	
		
		// Left and right header borders start null, so they are drawn only after a rule here sets
		// them. The setters ignore null, so once set they stay until a reset.
		if (null != elementName && COLUMN_HEADER.equals(elementName)){
			if (state == 0){
				c = (Color)styles.get("RIGHT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnBorderRightColor(c);
				}
				c = (Color)styles.get("LEFT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnBorderLeftColor(c);
				}
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnBorderTopColor(c);
				}
				c = (Color)styles.get("BOTTOM_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnBorderBottomColor(c);
				}
			}
		}

		if (null != elementName && COLUMN.equals(elementName)){
			if (state == 0){
				// Two colors set the top (foreground) and bottom (background) of the header
				// gradient. One color sets both, which gives a solid fill.
				colors = (Color[])styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
				if(colors != null){
					setTableHeaderColumnBackgroundColor(colors);
				}
				fs = (Float[])styles.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
				if(fs != null){
					setTableHeaderColumnBackgroundPercent(fs);
				}
					
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnFontColor(c);
				}
			
				f = (Font)styles.get("FONT_PROPERTY");
				if(f != null){
					setTableHeaderColumnFont(f);
				}
			}else if(state == 1){
				colors = (Color[])styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
				if(colors != null){
					setTableHeaderColumnHoverBackgroundColor(colors);
				}
				fs =(Float[])styles.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
				if(fs != null){
					setTableHeaderColumnHoverBackgroundPercent(fs);
				}
		
				c = (Color)styles.get("RIGHT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnHoverBorderRightColor(c);
				}
				c = (Color)styles.get("LEFT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnHoverBorderLeftColor(c);
				}
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnHoverBorderTopColor(c);
				}
				c = (Color)styles.get("BOTTOM_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnHoverBorderBottomColor(c);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnHoverFontColor(c);
				}
			}
		}
		
		if (null != elementName && COLUMN_SORTED.equals(elementName)){
			if (state == 0){
				// A one-color array sets only the bottom of the sort gradient, keeping the current
				// top color.
				colors = (Color[])styles.get("BACKGROUND_GRADIENT_COLOR_PROPERTY");
				if(colors != null){
					setTableHeaderColumnSortBackgroundColor(colors);
				}
				c = (Color)styles.get("COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnSortFontColor(c);
				}
				fs = (Float[])styles.get("BACKGROUND_GRADIENT_PERCENT_PROPERTY");
				if(fs != null){
					setTableHeaderColumnSortBackgroundPercent(fs);
				}
			
				c = (Color)styles.get("RIGHT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnSortBorderRightColor(c);
				}
				c = (Color)styles.get("LEFT_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnSortBorderLeftColor(c);
				}
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnSortBorderTopColor(c);
				}
				c = (Color)styles.get("BOTTOM_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableHeaderColumnSortBorderBottomColor(c);
				}
			}
		}
		
		// Separator bands: drawSeparator paints the top half in the top color and the bottom half
		// in the bottom color.
		if (null != elementName && SEPARATOR.equals(elementName)){
			if (state == 0){
				c = (Color)styles.get("TOP_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableSeparatorTopColor(c);
				}
				
				c = (Color)styles.get("BOTTOM_BORDER_COLOR_PROPERTY");
				if(c != null){
					setTableSeparatorBottomColor(c);
				}
				
			}
		}
	}
		

	/**
	 * Unlike most setters, this one accepts null. drawTitleText then skips the cell-font fallback.
	 */
	public void setTableCellFont(Font font) {
		tableCellFont = font;
	}
	
	public Font getTableCellFont() {
		return tableCellFont;
	}

	public Color getTableBackgroundColor() {
		return tableBackgroundColor;
	}

	/**
	 * Like most setters here, a null argument is ignored. A color can be replaced but not cleared,
	 * except by a reset to defaults.
	 */
	public void setTableBackgroundColor(Color tableBackgoundColor) {
		if(tableBackgoundColor != null)
			this.tableBackgroundColor = tableBackgoundColor;
	}

	public String getTopItem() {
		return topItem;
	}
	
	/**
	 * Changes which class name setStyles accepts; null is ignored.
	 */
	public void setTopItem(String topItem) {
		if(topItem != null)
			this.topItem = topItem;
	}

	public Color getTableRowBackgroundColor() {
		return tableRowBackgroundColor;
	}

	public void setTableRowBackgroundColor(Color tableRowBackgoundColor) {
		if(tableRowBackgoundColor != null)
			this.tableRowBackgroundColor = tableRowBackgoundColor;
	}

	public Color getTableCellForegroundColor() {
		return tableCellForegroundColor;
	}

	public void setTableCellForegroundColor(Color tableCellForegoundColor) {
		if(tableCellForegoundColor != null)
			this.tableCellForegroundColor = tableCellForegoundColor;
	}
	
	public Color getTableFocusBorderColor() {
		return tableFocusBorderColor;
	}
	
	public void setTableFocusBorderColor(Color tableFocusBorderColor) {
		if(tableFocusBorderColor != null)
			this.tableFocusBorderColor = tableFocusBorderColor;
	}

	public Color getTableSelectedRowFontColor() {
		return tableSelectedRowFontColor;
	}
	public Color getTableSecondarySelectedRowFontColor() {
		return tableSecondarySelectedRowFontColor;
	}

	public void setTableSelectedRowFontColor(Color tableSelectedRowFontColor) {
		if(tableSelectedRowFontColor != null)
			this.tableSelectedRowFontColor = tableSelectedRowFontColor;
	}
	
	public void setTableSecondarySelectedRowFontColor(Color tableSecondarySelectedRowFontColor) {
		if(tableSecondarySelectedRowFontColor != null)
			this.tableSecondarySelectedRowFontColor = tableSecondarySelectedRowFontColor;
	}

	public Float[] getTableSelectedRowBackgroundPercent() {
		return tableSelectedRowBackgroundPercent;
	}

	public void setTableSelectedRowBackgroundPercent(
			Float[] tableSelectedRowBackgoundPercent) {
		if(tableSelectedRowBackgoundPercent != null)
			this.tableSelectedRowBackgroundPercent = tableSelectedRowBackgoundPercent;
	}

	/**
	 * Returns a new array on each call, ordered [gradient start, gradient end], the same order
	 * setTableSelectedRowBgColor takes.
	 */
	public Color[] getTableSelectedRowBgColor() {
		return new Color[]{tableSelectedRowBackgroundColor,tableSelectedRowBackgroundColor2};
	}
	public Color getTableSecondarySelectedRowBgColor() {
		return tableSecondarySelectedRowBackgroundColor;
	}
	

	/**
	 * Arrays with a length other than 1 or 2 are ignored.
	 */
	public void setTableSelectedRowBgColor(Color[] tableSelectedRowBgColor) {
		if(tableSelectedRowBgColor != null)
			if(tableSelectedRowBgColor.length == 2){
				this.tableSelectedRowBackgroundColor = tableSelectedRowBgColor[0];
				this.tableSelectedRowBackgroundColor2 = tableSelectedRowBgColor[1];
			}else if(tableSelectedRowBgColor.length == 1){
				this.tableSelectedRowBackgroundColor = tableSelectedRowBgColor[0];
			}
	}
	
	public void setTableSecondarySelectedRowBgColor(Color tableSecondarySelectedRowBgColor) {
		if(tableSecondarySelectedRowBgColor != null)
				this.tableSecondarySelectedRowBackgroundColor = tableSecondarySelectedRowBgColor;
	}

	public Color getTableThreadingBackgroundColor() {
		return tableThreadingBackgroundColor;
	}

	public void setTableThreadingBackgroundColor(Color tableThreadingBackgroundColor) {
		if(tableThreadingBackgroundColor != null)
			this.tableThreadingBackgroundColor = tableThreadingBackgroundColor;
	}
	
	public Font getTableHeaderColumnFont() {
		return tableHeaderColumnFont;
	}

	/**
	 * Accepts null. drawText then leaves the GC font in place.
	 */
	public void setTableHeaderColumnFont(Font tableHeaderColumnFont) {
		this.tableHeaderColumnFont = tableHeaderColumnFont;
	}

	public Color getTableHeaderColumnFontColor() {
		return tableHeaderColumnFontColor;
	}

	public void setTableHeaderColumnFontColor(Color tableHeaderColumnFontColor) {
		if(tableHeaderColumnFontColor != null)
			this.tableHeaderColumnFontColor = tableHeaderColumnFontColor;
	}

	public Color getTableHeaderBackgroundColor() {
		return tableHeaderBackgroundColor;
	}

	/**
	 * Sets both header gradient colors to the same color, so header columns fill solid.
	 */
	public void setTableHeaderBackgroundColor(Color tableHeaderBackgroundColor) {
		if(tableHeaderBackgroundColor != null){
			this.tableHeaderBackgroundColor = tableHeaderBackgroundColor;
			this.tableHeaderColumnForegroundColor = tableHeaderBackgroundColor;
		}
	}

	public Color[] getTableHeaderColumnBackgroundColor() {
		return new Color[]{tableHeaderColumnForegroundColor, tableHeaderBackgroundColor};
	}

	/**
	 * A one-color array sets both ends, unlike the hover and sort setters, which change only the
	 * bottom color.
	 */
	public void setTableHeaderColumnBackgroundColor(Color[] tableHeaderColumnBackgroundColor) {
		if(tableHeaderColumnBackgroundColor != null)
			if(tableHeaderColumnBackgroundColor.length == 2){
				this.tableHeaderColumnForegroundColor = tableHeaderColumnBackgroundColor[0];
				this.tableHeaderBackgroundColor = tableHeaderColumnBackgroundColor[1];
			}else if(tableHeaderColumnBackgroundColor.length == 1){
				this.tableHeaderBackgroundColor = tableHeaderColumnBackgroundColor[0];
				this.tableHeaderColumnForegroundColor = tableHeaderColumnBackgroundColor[0];
			}
	}


	public Font getTableTitleFont() {
		return tableTitleFont;
	}

	public void setTableTitleFont(Font tableTitleFont) {
		if(tableTitleFont != null)
			this.tableTitleFont = tableTitleFont;
	}

	public Color getTableShadowBackgroundColor() {
		return tableShadowBackgroundColor;
	}

	public void setTableShadowBackgroundColor(Color tableShadowBackgroundColor) {
		if(tableShadowBackgroundColor != null)
			this.tableShadowBackgroundColor = tableShadowBackgroundColor;
	}

	public Color getTableTitleBackground() {
		return tableTitleBackground;
	}

	public void setTableTitleBackground(Color tableTitleBackground) {
		if(tableTitleBackground != null)
			this.tableTitleBackground = tableTitleBackground;
	}

	public Color getTableTitleFontColor() {
		return tableTitleFontColor;
	}

	public void setTableTitleFontColor(Color tableTitleFontColor) {
		if(tableTitleFontColor != null)
			this.tableTitleFontColor = tableTitleFontColor;
	}

	public Color getTableTitleForeground() {
		return tableTitleForeground;
	}

	public void setTableTitleForeground(Color tableTitleForeground) {
		if(tableTitleForeground != null)
			this.tableTitleForeground = tableTitleForeground;
	}

	public Color getTableTitleUnderlineColor() {
		return tableTitleUnderlineColor;
	}

	public void setTableTitleUnderlineColor(Color tableTitleUnderlineColor) {
		if(tableTitleUnderlineColor != null)
			this.tableTitleUnderlineColor = tableTitleUnderlineColor;
	}

	public Color getTableHeaderColumnBorderRightColor() {
		return tableHeaderColumnBorderRightColor;
	}

	public void setTableHeaderColumnBorderRightColor(Color tableHeaderColumnBorderRightColor) {
		if(tableHeaderColumnBorderRightColor != null)
			this.tableHeaderColumnBorderRightColor = tableHeaderColumnBorderRightColor;
	}

	public Color getTableHeaderColumnBorderTopColor() {
		return tableHeaderColumnBorderTopColor;
	}

	public void setTableHeaderColumnBorderTopColor(Color tableHeaderColumnBorderTopColor) {
		if(tableHeaderColumnBorderTopColor != null)
			this.tableHeaderColumnBorderTopColor = tableHeaderColumnBorderTopColor;
	}

	public Color getTableHeaderColumnBorderBottomColor() {
		return tableHeaderColumnBorderBottomColor;
	}

	public void setTableHeaderColumnBorderBottomColor(Color tableHeaderColumnBorderBottomColor) {
		if(tableHeaderColumnBorderBottomColor != null)
			this.tableHeaderColumnBorderBottomColor = tableHeaderColumnBorderBottomColor;
	}

	public Color getTableHeaderColumnBorderLeftColor() {
		return tableHeaderColumnBorderLeftColor;
	}

	public void setTableHeaderColumnBorderLeftColor(Color tableHeaderColumnBorderLeftColor) {
		if(tableHeaderColumnBorderLeftColor != null)
			this.tableHeaderColumnBorderLeftColor = tableHeaderColumnBorderLeftColor;
	}

	public Float[] getTableHeaderColumnBackgroundPercent() {
		return tableHeaderColumnBackgroundPercent;
	}

	public void setTableHeaderColumnBackgroundPercent(
			Float[] tableHeaderColumnBackgoundPercent) {
		if(tableHeaderColumnBackgoundPercent != null)
			this.tableHeaderColumnBackgroundPercent = tableHeaderColumnBackgoundPercent;
	}

	public Color[] getTableHeaderColumnHoverBackgroundColor() {
		return new Color[]{tableHeaderColumnHoverForegroundColor, tableHeaderColumnHoverBackgroundColor};
	}

	public void setTableHeaderColumnHoverBackgroundColor(Color[] tableHeaderColumnHoverBackgroundColor) {
		if(tableHeaderColumnHoverBackgroundColor != null)
			if(tableHeaderColumnHoverBackgroundColor.length == 2){
				this.tableHeaderColumnHoverForegroundColor = tableHeaderColumnHoverBackgroundColor[0];
				this.tableHeaderColumnHoverBackgroundColor = tableHeaderColumnHoverBackgroundColor[1];
			}else if(tableHeaderColumnHoverBackgroundColor.length == 1){
				this.tableHeaderColumnHoverBackgroundColor = tableHeaderColumnHoverBackgroundColor[0];
			}
	}


	public Float[] getTableHeaderColumnHoverBackgroundPercent() {
		return tableHeaderColumnHoverBackgroundPercent;
	}

	public void setTableHeaderColumnHoverBackgroundPercent(Float[] tableHeaderColumnHoverBackgoundPercent) {
		if(tableHeaderColumnHoverBackgoundPercent != null)
			this.tableHeaderColumnHoverBackgroundPercent = tableHeaderColumnHoverBackgoundPercent;
	}

	public Color getTableHeaderColumnHoverBorderRightColor() {
		return tableHeaderColumnHoverBorderRightColor;
	}

	public void setTableHeaderColumnHoverBorderRightColor(Color tableHeaderColumnHoverBorderRightColor) {
		if(tableHeaderColumnHoverBorderRightColor != null)
			this.tableHeaderColumnHoverBorderRightColor = tableHeaderColumnHoverBorderRightColor;
	}

	public Color getTableHeaderColumnHoverBorderBottomColor() {
		return tableHeaderColumnHoverBorderBottomColor;
	}

	public void setTableHeaderColumnHoverBorderBottomColor(Color tableHeaderColumnHoverBorderBottomColor) {
		if(tableHeaderColumnHoverBorderBottomColor != null)
			this.tableHeaderColumnHoverBorderBottomColor = tableHeaderColumnHoverBorderBottomColor;
	}

	public Color getTableHeaderColumnHoverBorderLeftColor() {
		return tableHeaderColumnHoverBorderLeftColor;
	}

	public void setTableHeaderColumnHoverBorderLeftColor(Color tableHeaderColumnHoverBorderLeftColor) {
		if(tableHeaderColumnHoverBorderLeftColor != null)
			this.tableHeaderColumnHoverBorderLeftColor = tableHeaderColumnHoverBorderLeftColor;
	}

	public Color getTableHeaderColumnHoverBorderTopColor() {
		return tableHeaderColumnHoverBorderTopColor;
	}

	public void setTableHeaderColumnHoverBorderTopColor(Color tableHeaderColumnHoverBorderTopColor) {
		if(tableHeaderColumnHoverBorderTopColor != null)
			this.tableHeaderColumnHoverBorderTopColor = tableHeaderColumnHoverBorderTopColor;
	}

 
	public Float[] getTableHeaderColumnSortBackgroundPercent() {
		return tableHeaderColumnSortBackgroundPercent;
	}


	public void setTableHeaderColumnSortBackgroundPercent(Float[] tableHeaderColumnSortBackgoundPercent) {
		if(tableHeaderColumnSortBackgoundPercent != null)
			this.tableHeaderColumnSortBackgroundPercent = tableHeaderColumnSortBackgoundPercent;
	}

	public Color getTableHeaderColumnSortBorderBottomColor() {
		return tableHeaderColumnSortBorderBottomColor;
	}

	public void setTableHeaderColumnSortBorderBottomColor(Color tableHeaderColumnSortBorderBottomColor) {
		if(tableHeaderColumnSortBorderBottomColor != null)
			this.tableHeaderColumnSortBorderBottomColor = tableHeaderColumnSortBorderBottomColor;
	}

	public Color getTableHeaderColumnSortBorderLeftColor() {
		return tableHeaderColumnSortBorderLeftColor;
	}

	public void setTableHeaderColumnSortBorderLeftColor(Color tableHeaderColumnSortBorderLeftColor) {
		if(tableHeaderColumnSortBorderLeftColor != null)
			this.tableHeaderColumnSortBorderLeftColor = tableHeaderColumnSortBorderLeftColor;
	}

	public Color getTableHeaderColumnSortBorderRightColor() {
		return tableHeaderColumnSortBorderRightColor;
	}

	public void setTableHeaderColumnSortBorderRightColor(Color tableHeaderColumnSortBorderRightColor) {
		if(tableHeaderColumnSortBorderRightColor != null)
			this.tableHeaderColumnSortBorderRightColor = tableHeaderColumnSortBorderRightColor;
	}

	public Color getTableHeaderColumnSortBorderTopColor() {
		return tableHeaderColumnSortBorderTopColor;
	}

	public void setTableHeaderColumnSortBorderTopColor(Color tableHeaderColumnSortBorderTopColor) {
		if(tableHeaderColumnSortBorderTopColor != null)
			this.tableHeaderColumnSortBorderTopColor = tableHeaderColumnSortBorderTopColor;
	}

	public Color[] getTableHeaderColumnSortBackgroundColor() {
		return new Color[]{tableHeaderColumnSortForegroundColor, tableHeaderColumnSortBackgroundColor};
	}
	public void setTableHeaderColumnSortBackgroundColor(Color[] tableHeaderColumnSortBackgroundColor) {
		if(tableHeaderColumnSortBackgroundColor != null)
			if(tableHeaderColumnSortBackgroundColor.length == 2){
				this.tableHeaderColumnSortForegroundColor = tableHeaderColumnSortBackgroundColor[0];
				this.tableHeaderColumnSortBackgroundColor = tableHeaderColumnSortBackgroundColor[1];
			}else if(tableHeaderColumnSortBackgroundColor.length == 1){
				this.tableHeaderColumnSortBackgroundColor = tableHeaderColumnSortBackgroundColor[0];
			}
	}

	public Color getTableHeaderColumnHoverFontColor() {
		return tableHeaderColumnHoverFontColor;
	}

	public void setTableHeaderColumnHoverFontColor(Color tableHeaderColumnHoverFontColor) {
		if(tableHeaderColumnHoverFontColor != null)
			this.tableHeaderColumnHoverFontColor = tableHeaderColumnHoverFontColor;
	}
	
	public Color getTableHeaderColumnSortFontColor() {
		return tableHeaderColumnSortFontColor;
	}

	public void setTableHeaderColumnSortFontColor(Color tableHeaderColumnSortFontColor) {
		if(tableHeaderColumnSortFontColor != null)
			this.tableHeaderColumnSortFontColor = tableHeaderColumnSortFontColor;
	}

	public Color getTableSeparatorBottomColor() {
		return tableSeparatorBottomColor;
	}

	public void setTableSeparatorBottomColor(Color tableSeparatorBottomColor) {
		if(tableSeparatorBottomColor != null)
			this.tableSeparatorBottomColor = tableSeparatorBottomColor;
	}

	public Color getTableSeparatorTopColor() {
		return tableSeparatorTopColor;
	}

	public void setTableSeparatorTopColor(Color tableSeparatorTopColor) {
		if(tableSeparatorTopColor != null)
			this.tableSeparatorTopColor = tableSeparatorTopColor;
	}
	
	/**
	 * Splits rt into two bands of height / 2 and draws each as an outline plus a fill in one
	 * color. The top band starts at rt.y, and the bottom band starts one pixel after the top
	 * band's outline. Example: height 10 gives wh 5; the top outline covers y to y + 5, and the
	 * bottom band runs from y + 6 to y + 11. Called directly, it does not save GC colors.
	 */
	public void drawSeparator(GC gc, Rectangle rt, int part){
		int wh = rt.height/2;
		
		gc.setForeground(getTableSeparatorTopColor());
		gc.setBackground(getTableSeparatorTopColor());
		gc.drawRectangle(rt.x, rt.y, rt.width,wh);
		gc.fillRectangle(rt.x, rt.y, rt.width,wh);
		
		gc.setForeground(getTableSeparatorBottomColor());
		gc.setBackground(getTableSeparatorBottomColor());
		gc.drawRectangle(rt.x, rt.y+wh+1, rt.width,wh);
		gc.fillRectangle(rt.x, rt.y+wh+1, rt.width,wh);
		return;
	}

	/**
	 * @param style the tableRowBorderStyle to set
	 */
	public void setTableRowBorderStyle(int style) {
		// Not reset by initResources. The value is passed to GC.setLineStyle as given.
		tableRowBorderStyle = style;
	}

	/**
	 * @param tableCellBorderColor the tableCellBorderColor to set
	 */
	public void setTableCellBorderColor(Color tableCellBorderColor) {
		if(tableCellBorderColor != null)
			this.tableCellBorderColor = tableCellBorderColor;
	}

	/**
	 * @param borderColor the tableBorderColor to set
	 */
	public void setTableBorderColor(Color borderColor) {
		if(borderColor != null)
			this.tableBorderColor = borderColor;
	}
	
	/**
	 * Sets the justified row height; values that are not positive are ignored.
	 * @param rowHeight
	 */
	public void setRowHeight(int rowHeight){
		if(rowHeight>0)
			this.rowHeightJustified = rowHeight; 
	}
	/**
	 * @return The justified row's height or -1 if not set
	 */
	public int getRowHeight(){
		return this.rowHeightJustified;
	}
	

	public Point getTableFocusBorderWidth() {
		return tableFocusBorderWidth;
	}

	public void setTableFocusBorderWidth(Point tableFocusBorderWidth) {
		// Stores the given Point itself, not a copy. A non-positive x is ignored, since
		// drawItemBorder uses x as the line width.
		if(tableFocusBorderWidth != null && tableFocusBorderWidth.x > 0){
			this.tableFocusBorderWidth = tableFocusBorderWidth;
		}		
	}

	/**
	 * Any value is accepted, and it is kept across resets to defaults.
	 */
	public void setShadowWidth(int shadowWidth) {
		this.shadowWidth = shadowWidth;
	}

	public Color getTableCellAttachTextColor() {
		return tableCellAttachTextColor;
	}

	public void setTableCellAttachTextColor(Color tableCellAttachTextColor) {
		if(tableCellAttachTextColor != null)
			this.tableCellAttachTextColor = tableCellAttachTextColor;
	}
	
	public STableConstants getTableSkinConstants(){
		// Exposes the shared constants object. dispose releases it, so callers must not use it
		// after the skin is disposed.
		return _tableConstants;
	}

	/**
	 * @return the tableGutterPrimarySelectionBorderColor
	 */
	public Color getTableGutterPrimarySelectionBorderColor() {
		return tableGutterPrimarySelectionBorderColor;
	}

	/**
	 * @param tableGutterPrimarySelectionBorderColor the tableGutterPrimarySelectionBorderColor to set
	 */
	public void setTableGutterPrimarySelectionBorderColor(
			Color tableGutterPrimarySelectionBorderColor) {
		if(tableGutterPrimarySelectionBorderColor != null)
		this.tableGutterPrimarySelectionBorderColor = tableGutterPrimarySelectionBorderColor;
	}

	/**
	 * @return the tableGutterPrimarySelectionBorderWidth
	 */
	public Point getTableGutterPrimarySelectionBorderWidth() {
		return tableGutterPrimarySelectionBorderWidth;
	}

	/**
	 * @param tableGutterPrimarySelectionBorderWidth the tableGutterPrimarySelectionBorderWidth to set
	 */
	public void setTableGutterPrimarySelectionBorderWidth(
			Point tableGutterPrimarySelectionBorderWidth) {
		// Only null is rejected; unlike the focus width, any x is kept and used as the line width
		// and inset.
		if(tableGutterPrimarySelectionBorderWidth != null)
		this.tableGutterPrimarySelectionBorderWidth = tableGutterPrimarySelectionBorderWidth;
	}

	/**
	 * @return the tableGutterSecondarySelectionBorderColor
	 */
	public Color getTableGutterSecondarySelectionBorderColor() {
		return tableGutterSecondarySelectionBorderColor;
	}

	/**
	 * @param tableGutterSecondarySelectionBorderColor the tableGutterSecondarySelectionBorderColor to set
	 */
	public void setTableGutterSecondarySelectionBorderColor(
			Color tableGutterSecondarySelectionBorderColor) {
		if(tableGutterSecondarySelectionBorderColor != null)
		this.tableGutterSecondarySelectionBorderColor = tableGutterSecondarySelectionBorderColor;
	}

	/**
	 * @return the tableGutterSecondarySelectionBorderWidth
	 */
	public Point getTableGutterSecondarySelectionBorderWidth() {
		return tableGutterSecondarySelectionBorderWidth;
	}

	/**
	 * @param tableGutterSecondarySelectionBorderWidth the tableGutterSecondarySelectionBorderWidth to set
	 */
	public void setTableGutterSecondarySelectionBorderWidth(
			Point tableGutterSecondarySelectionBorderWidth) {
		// Same rule as the primary gutter width: only null is rejected, and the Point is stored as
		// given.
		if(tableGutterSecondarySelectionBorderWidth != null)
		this.tableGutterSecondarySelectionBorderWidth = tableGutterSecondarySelectionBorderWidth;
	}

	
	
}
