package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Item;

/**
 * Instances of this class represent a selectable user interface object
 * that represents an intersection of a column and a row in a table control.
 **/
public class STableCell extends Item {
	/**
	 * Decoration state of the cell: offset is the content shift in horizontal mode and v_offset
	 * the one in vertical mode, tailoffset is taken off the content width and the grid line width,
	 * suffix is drawn only when the table shows children counts, and prefix is an image drawn only
	 * in the thread cell. init clears only the prefix; the suffix and offsets keep their values.
	 */
	static class STableCellProperty {
		int offset;
		int v_offset;
		int tailoffset;
		String suffix = ""; 
		Image prefix;
		void init() {
			prefix = null;
		}
	};
	
	
	/** Field _parentTable */
	private STable _parentTable;
	
		/**
		 * Package-visible so the table and row code can reach the owning row and column without
		 * accessors.
		 */
		STableItem _parentRow;
	
		STableColumn _parentColumn;
	
	/** Field _index */
	private int _index;
	
	/** Field _baseline */
	private int _baseline;
	
	/**
	 * Indicate the fontStyle of the row is changed or not
	 */
	private int _fontStyle = -1;
	
	/** Span value */
	private int _columnSpan = 1;
	
	/**
	 * Extra pixels between stacked lines; line n of the main or description text starts at
	 * (fontHeight + _linesPadding) * n, and justify adds the same step per extra line to the
	 * height.
	 */
	private int _linesPadding = 1;
	
	/**
	 * -1 means no cell-level alignment, so getVerticalAlignment falls back to the column's table
	 * alignment.
	 */
	private int _verticalAlignment  = (-1);
	/**
	 * Cache keys for isNeedSplitTxt: the column text width, row line count and average character
	 * width of the last split; -1 forces the first split. currentColumnWidthForText is refreshed
	 * by justify from getCurrentColumnWidth and is the wrap width.
	 */
	private int cellWidth = -1;
	private int rowLines = -1;
	private int fontWidth = -1;
	private int currentColumnWidthForText = -1;
	
	/**
	 * Width added in vertical mode when the table spans empty cells; it grows through
	 * addExtendWidth and returns to zero in resetExtendInfo.
	 */
	private int extendWidth;
	/**
	 * Left edge of the drawn text relative to the cell's clip x, stored by paint and used by
	 * checkTextTruncation as the text start.
	 */
	private int _xpos;
	/**
	 * Hit rectangles filled by paint only for the thread cell: the prefix image column, the image
	 * and the text. They stay null until such a paint, and inRect then answers false.
	 */
	private Rectangle collapseImageRect;
	private Rectangle hotImageRect;
	private Rectangle hotTextRect;
	
	/** Local storage for the attached image */
	private Image [] _attachedImage;
	
	private Color _cellForeColor;
	/**
	 * for gradient cell background color
	 */
	private Color _cellGradientFgColor = null;
	
	private Color _cellBgColor;
	/**
	 * Foreground used for everything drawn while the table is not active; it overrides column and
	 * coded colors.
	 */
	private Color _inactiveFgColor = STableConstants.gray;
	/**
	 * Local storage for the font of the cell
	 */
	private Font _font;

	/**
	 * Storage the font that the cell use 
	 */
	private Font _cellFont;
	
	/** The font currently set on the GC */
	private Font currentGCFont;
	
	
	/**
	 * Marks bold runs in cell text: a break-iterator segment that contains it turns the following
	 * segment bold, and the tag itself is not drawn or measured.
	 */
	private static final String _boldTag = "\b";
	
	/**
	 * When the last blank-separated word of the text starts with this tag, the word is kept
	 * visible at the end of the shortened text with the tag removed (see CountTag and
	 * getRealText).
	 */
	private static final String _countTag = "\\a";
	private static final String _blankTag = " ";
	/** Local storage for the attached text */

	private String [] _attachedText;
	
	/**
	 * Text and font style of the last split; a change of either makes isNeedSplitTxt rebuild the
	 * lines.
	 */
	private String cellText = null;
	
	private int textStyle = -1;

	/**
	 * Wrapped lines of the main text; strLengthList holds the pixel width of each line at the same
	 * index, and both are cleared and refilled together.
	 */
	private ArrayList _splitTextList = null;
	
	/**
	 * Wrapped description lines, built lazily by addToSplitAttachTextList and drawn below the row
	 * content when the row shows descriptions.
	 */
	private ArrayList _splitAttachTextList = null;
	private List strLengthList = null;
	/**
	 * Local storage for the properties of the row
	 */
	private STableCellProperty _cellProperty = new STableCellProperty();
	
	/**
	 * A cell is empty when its colspan equals -1 which means this cell is colspaned by the previous left cell
	 * or this cell has no text/ image/ visible suffix/ prefix
	 */
	private boolean isEmpty = false;
	
	/**
	 * Set for cells covered by a span in vertical mode; fillBackground then leaves their
	 * background alone.
	 */
	private boolean spannedInVerticalMode = false;
	/** Selected flag */
	private boolean _selected;
	/** Indicate whether the cell is in the attachment mode */
	private boolean isAttachmentText;
	/** Indicate whether the cell spans attachment area if show description to the right */
	private boolean _isAttachedSpan;
	
	/**
	 * Marks the last row in vertical mode so fillBackground shortens the fill by one pixel at the
	 * bottom.
	 */
	private boolean inLastRowInVerticalMode;

	/**
	 * Total width of a spanning cell from the last getSpanedCellsWidth call, or -1 when the cell
	 * does not span; getSpandCellsBounds reuses it instead of summing again.
	 */
	private int spannedCellWidth = -1;
	
	/**
	 * Recomputed at each paint (false under high contrast) and cleared for a single draw by
	 * drawText and fillBackground, which put the previous value back afterwards.
	 */
	boolean useSkin = true;
	
	/**
	 * Mirrors the skin decision drawText made for the text, so strike-through and underline are
	 * drawn the same way as the text under them.
	 */
	boolean isTextDecorationUseSkin = true;
	
	/**
	 * Set by paint when the column or a paint modifier supplied a color. fillBackground fills only
	 * when the background flag is set, and drawText turns the skin off when the foreground flag is
	 * set and coded colors apply.
	 */
	boolean isCellBackgroundChanged;
	boolean isCellForegroundChanged;
	/**
	 * value to indicate whether the row is expandable 
	 */
	boolean _isExpandable;

	/**
	 * the cached twistel image start x
	 */
	int _twistleImageStartx;
	
	/**
	 * Cached result of isThreadCell; isThreadCellSet tells whether the cache holds a value.
	 */
	private boolean isThreadCell;
	private boolean isThreadCellSet;
	
	/** search result reference for the cell */
	SearchObject.SearchResult _searchResult;
	/**
	 * the cache of the font height
	 */
	private int fontHeightCache = -1;
	
	private boolean isTextStrikeThrough = false;
	
	/**
	 * Links for nested columns: the constructor joins a cell to the cell of its parent column.
	 * startPosition and endPosition are the horizontal extent of the drawn content (endPosition -1
	 * until computed), and realWidth is the width the selection fill covers.
	 */
	STableCell parentCell;
	ArrayList childCellList;
	int startPosition;
	int endPosition = -1;
	int realWidth;
	/**
	 * Whether the text is drawn underlined
	 */
	private boolean isTextUnderLine = false;
	
	
	public STableCell(STableItem parent, STableColumn column, int style, int index) {
		// The parent cell is found by the parent column's visual index in the same row, so that
		// cell must already exist when this one is created. Its child list is created on the first
		// child.
		super(parent, style);
		_parentRow = parent;
		_parentColumn = column;
		_parentTable = parent.getParentTable();
		_index = index;
		STableColumn pc = column.parentColumn;
		if (pc != null) {
			STableCell c = parent.getCell(pc.getVisualIndex());
			parentCell = c;
			ArrayList list = c.childCellList;
			if (list == null) {
				list = new ArrayList();
			}
			list.add(this);
			c.childCellList = list;
		}
	}
	
	/**
	 * Gets the display of table
	 */
	public Display getDisplay(){
		return _parentTable.getDisplay();
	}
	
	
	/**
	 * Gets the parent column object
	 * 
	 * @return The parent column object
	 */
	public STableColumn getParentColumn() {
		return _parentColumn;
	}
	
	
	/**
	 * Gets the parent row object
	 * 
	 * @return The parent row object
	 */
	public STableItem getParentRow() {
		return _parentRow;
	}
	
	
	/**
	 * Gets the parent table object
	 * 
	 * @return The parent table object
	 */
	public STable getParentTable() {
		return _parentTable;
	}
	
	/**
	 * Gets the effective font of table
	 */
	public Font getEffectiveFont() {
		// Lookup order: the cell's own font, then getFont (the system font under high contrast,
		// else the column font), then the row font, then the table font.
		if (_font != null)
			return _font;
		if (getFont() != null)
			return getFont();
		else if (_parentRow.getFont() != null)
			return _parentRow.getFont();
		else
			return _parentTable.getFont();
	}

	/**
	 * Gets the effective font style of table
	 * 
	 * @return The effective font style
	 */
	public int getEffectiveFontStyle(){
		return _parentRow.getFontStyle();
	}
	
	/**
	 * Gets the bounds of this cell
	 * 
	 * @return The bounds of this cell
	 */
	public Rectangle getBounds() {
		// The table computes the bounds from the row and column, so they follow column resizing
		// without being stored here.
		return _parentTable.getCellBounds(getParentRow(),_parentColumn);
	}
	
	
	/**
	 * Paints the cell
	 * 
	 * @param gc                The GC
	 * @param origin            The origin
	 * @param columnViewport    The column view port
	 * @param cellArea          The cell rectangle
	 */
	public void paint(GC gc, Point origin, Rectangle columnViewport,Rectangle cellArea){
		// The left edge is recorded before anything else; the end position found later is measured
		// against it and clamped to one column width.
		startPosition = cellArea.x;
		// only an undisposed cell can be drawn
		if (isDisposed()) {
			return;
		}
		
		STable parent = _parentTable;
		
		STableItem row = _parentRow;
		
		Skin skin = parent.getSkin();
		// One skin info object is reused; part and state are set again before every skin call.
		AbstractSkinInfo info = new STableSkinInfo();
		
		// High contrast turns skin drawing off for this paint and for the drawText calls it makes.
		if (_parentTable.isHighContrast)
			useSkin = false;
		else
			useSkin = true;
		
		Color oldFgColor = null;
		
		Color oldBgColor = null;
		
		Font oldFont = null;
		
		Rectangle clipCellRect = new Rectangle(cellArea.x, cellArea.y, cellArea.width, cellArea.height);
			
		// Get the paint modifier from column
		IPaintModifier pm = _parentColumn.getCellPaintModifier();
		try {

			this.currentGCFont = getCellFont();			
			gc.setFont(this.currentGCFont);
			
			
			// The column foreground applies only when the row's own foreground was not changed and
			// the row is not selected.
			boolean isColumnForegroundEnabled = true;
			if (row.isItemForegroundChanged()) {
				isColumnForegroundEnabled = false;
			}
			oldFgColor = gc.getForeground();
			
			if (isColumnForegroundEnabled && !_parentRow.isSelected()){
				Color columnForegroundColor = this._parentColumn.getForeground(); 
				if ((columnForegroundColor != null) && 
				       !columnForegroundColor.isDisposed()) {
					gc.setForeground(columnForegroundColor);
			    	setCellForeColor(columnForegroundColor);
			    	isCellForegroundChanged = true;
				}
		    }
			
			// Coded colors from the paint modifier are stored on the cell even when useCodedColor
			// keeps them off the GC, so drawText and fillBackground still know a coded color
			// exists. The background flag is set for any non-null gradient array, but the pair is
			// stored only when it has exactly two non-null colors.
			if (pm != null & !_parentTable.isHighContrast) {
				
				Object mgrdElement = row.getData();
				
				Color fgColor = pm.getForeground(mgrdElement);
				if(fgColor != null) {
					if(useCodedColor())
						gc.setForeground(fgColor);
					
					setCellForeColor(fgColor);
					isCellForegroundChanged = true;
				}
				// an advanced paint modifier supplies a gradient background
				if (pm instanceof IAdvancedPaintModifier) {
					Color[] bgColors = ((IAdvancedPaintModifier)pm).getGradientBackgroundColor(mgrdElement);
					if (bgColors != null) {
						// The GC background is saved so the finally block can restore it after the
						// coded background was used.
						oldBgColor = gc.getBackground();					
						
						if (bgColors.length == 2) {							
							if (bgColors[0] != null && bgColors[1] != null) {
								setCellGradientBackgroundColor(bgColors[0],bgColors[1]);
							}
						}
						isCellBackgroundChanged = true;
					}					
				} else {
					Color bgColor = pm.getBackground(mgrdElement);
					if (bgColor != null) {
						oldBgColor = gc.getBackground();					
						
						if(useCodedColor())
							gc.setBackground(bgColor);

						setCellBgColor(bgColor);
						isCellBackgroundChanged = true;
					}
				}
			}
			
    		// Cell selection colors are applied after the coded colors so they take priority, and
    		// the inactive foreground is applied last and overrides both.
    		if(parent.isCellSelectionEnabled() && isSelected()) {
				gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));
				gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
			} 
	    	if (!_parentTable.isTableActive())
	    		gc.setForeground(_inactiveFgColor);
			
			// With baseline alignment the content starts at the baseline minus the top padding;
			// image and text replace this value for the other alignments.
			int cellAlignment = 0;
			int verticalAlignment = this.getVerticalAlignment();
			if (verticalAlignment == STable.VERTICAL_ALIGN_BASELINE) {
				cellAlignment = this.getContentRelativeBaseline();
			}
			
			// For a top-level column the paint origin is not allowed to start left of the cell.
			if (getParentColumn().parentColumn == null) {
				int paintStartX = origin.x;
				if (paintStartX < cellArea.x) {
					origin.x = cellArea.x;
				}
			}
			
			// Origin and clip rectangle are turned into viewport coordinates; every later position
			// is relative to the column viewport.
			int vx = origin.x - columnViewport.x;
			int vy = origin.y - columnViewport.y;
			
			
			clipCellRect.x = vx;
			clipCellRect.y = vy;
			
			// The background is filled only when coded colors apply, so the selected row can mask
			// it for columns that ask for that.
			if(useCodedColor())
				fillBackground(gc, clipCellRect);
			
			// The height of the row's description lines is held back from the content area and
			// added again when those lines are drawn.
			Rectangle cr = getContentBounds(clipCellRect);
			cr.height = cr.height - row.getMaxAttachTextHeight();
			
			// With zero content width or height nothing inside the cell is drawn, but the grid
			// lines below still are.
			if (cr.width != 0 && cr.height != 0) {
				int v_offset = 0;
				
				if (parent.isVerticalDisplay()) {
					v_offset = _cellProperty.v_offset;
				} else {
					v_offset = _cellProperty.offset;
				}
				
				// the offset in horizontal mode is to set the padding on each side of the cell
				// the offset in vertical mode is to put some space between the component and the column title
				int offsetX = 0;
				
				offsetX = this.getContentOffsetX(gc,cr,v_offset);			

				// Content start equals content x plus the alignment offset from getContentOffsetX
				// plus the mode offset.
				int cr_x = cr.x + offsetX + v_offset;
				int cr_y = cr.y;				
				
							
				int objectPadding = parent.getObjectPadding();
				int pos_x = cr_x;
				
				Rectangle oldClientArea = gc.getClipping();
				
				// An unspanned cell of a table with merged columns clips to the full column width
				// rather than the padded content width.
				if (getColumnSpan() <= 1 && getParentTable().isColumnMerged) {
					cr.width = getParentColumn().getWidth();
				}
				gc.setClipping(cr.x, cr.y, cr.width, cr.height);
				
				
				// A child cell is clipped at its parent cell's right edge. Example: parent x 10
				// and merged width 100 give 110; child content at x 80 with width 50 is clipped to
				// width 30.
				if(this.parentCell != null){
					int lastRight = this.parentCell.getBounds().x + this.parentCell.getParentColumn().getMergedWidth();
					if(lastRight < cr.x + cr.width){
						gc.setClipping(cr.x, cr.y, lastRight - cr.x, cr.height);
					}
				}		
	    		
				// Zero means no earlier paint computed realWidth, so the content width is used;
				// the value set further down is what the next paint uses.
				realWidth = realWidth==0?cr.width:realWidth;
				
				// The selection is drawn over the content width of the last paint. Without a skin,
				// fillRectangle uses the selection background set above, and the focus rectangle
				// is one pixel smaller so it stays inside the fill.
				if (parent.isCellSelectionEnabled() && isSelected()){
					if (useSkin && skin != null){
						info.part = 41;
					    info.state = 4;
					    Rectangle bgRect = new Rectangle(cr.x, cr.y, realWidth, cr.height);
					    skin.drawBackground(gc, bgRect, info);
					    
					    if(parent.getShowFocusBorder()) {
						    info.part = 40;
						    info.state = 4;
						    Rectangle focusRect = new Rectangle(cr.x, cr.y, realWidth - 1, cr.height -1);
						    skin.drawBorder(gc, focusRect, info);
					    }
					}else{
						
						// The rectangle flush left of the cell in the horizontal mode
						Color ori_fg = gc.getForeground();
						gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_BLACK));
						
						int ori_LN = gc.getLineStyle();
						gc.setLineStyle(SWT.LINE_CUSTOM);
						gc.setLineDash(new int[] {1, 1});
						gc.fillRectangle(cr.x,cr.y, realWidth,cr.height);
						if(parent.getShowFocusBorder()) {
							gc.drawRectangle(cr.x,cr.y, realWidth - 1,cr.height - 1);
						}
						gc.setLineStyle(ori_LN);
						gc.setForeground(ori_fg);
					}
				}
				
				// The table's left cell padding applies only to visible columns that the table
				// marks as padded.
				if (!getParentColumn().isHidden() && getParentTable().isVisibleColumnWithPadding(getParentColumn())) {
					pos_x += getParentTable().getCellLeftPadding();
				}
				
				Image prefix = this._cellProperty.prefix;					
	        	boolean bThreadCell = isThreadCell();								
	        	// The prefix image is drawn only in the thread cell. Alignment 2 centers it in the
	        	// content height and alignments 1 and 3 center it against the font height; for
	        	// example, a content height of 20 and an image height of 12 give an offset of 4.
	        	// Its start x and the collapse hit rectangle (full cell height) are kept for
	        	// inRect.
	        	if (prefix != null && !prefix.isDisposed() && bThreadCell) {
	        		
	        		Rectangle prefixbounds = prefix.getBounds();
	        		
	        		int offsetY = 0;
	        		int fontHeight = fontHeightCache;
	        		if (verticalAlignment == 2) {
	       				if (prefixbounds.height < cr.height) {
	       					offsetY = (cr.height - prefixbounds.height) >> 1;
	       					
	       				}
	       			} else if (verticalAlignment == 3 || verticalAlignment == 1) {
	       				if (prefixbounds.height < fontHeight){
	       					offsetY = (fontHeight - prefixbounds.height) >> 1;
	       				}
	       			}
	        		
	        		if (row.useSkin() && useSkin && skin != null){
						info.part = 29;
					    info.state = 0;
					    Rectangle bounds = new Rectangle(pos_x + parent.getColumnMarginLeft(),cr_y + offsetY,0,0);
					    skin.drawImage(gc, bounds, prefix, info);
					}else{
	        		    gc.drawImage(prefix, pos_x + parent.getColumnMarginLeft(),cr_y + offsetY);
					}
				    
				    _twistleImageStartx = pos_x + parent.getColumnMarginLeft();
				    collapseImageRect = new Rectangle(pos_x,cellArea.y,this._cellProperty.prefix.getBounds().width, cellArea.height);
				    pos_x += prefix.getBounds().width;
					pos_x += objectPadding;
			        
	        	} else {
	        		// Without a prefix, the thread cell reserves the width of the row's plus image
	        		// unless images are left-aligned or aligned with the twistie; in the aligned
	        		// case an indentable column is moved back by one indent margin when pos_x is
	        		// at least that far in.
	        		if (parent.isThreading()
							&& bThreadCell
							&& row.plusImage != null
							&& !row.plusImage
							.isDisposed()) {
						boolean isAlignedWithTwistieIconInColumnImage = _parentTable
								.isColumnImageAlignedWithTwistieIcon();
						if (!_parentColumn.isLeftAlighedImagesInTwistieColumn()
								&& !isAlignedWithTwistieIconInColumnImage) {
							pos_x += row.plusImage.getBounds().width;
							pos_x += objectPadding;
						}
						
		        		if (isAlignedWithTwistieIconInColumnImage && _parentColumn.isIndentable() && pos_x >= _parentTable.getIndentMargin()) {
		        			pos_x = pos_x - _parentTable.getIndentMargin();
		        		}
		        	}
	        	}
	        	
	        	String propertySuffix = _cellProperty.suffix;
	        	
				// The suffix is drawn at the baseline offset and pushes the following content
				// right by its width plus the object padding.
				if (propertySuffix != null && !propertySuffix.equals("") && getParentTable().isShowChildrenCount()) {
				    drawText(gc,propertySuffix,pos_x + parent.getColumnMarginLeft(),cr_y + cellAlignment,SWT.DRAW_TRANSPARENT);

					pos_x += gc.textExtent(propertySuffix).x;
					pos_x += objectPadding;
				}
				
				Image image = getImage();
				
				// A Control held as item data is placed inside the cell. A top margin of 0 is read
				// as 1. With no text and no image the control fills the cell width minus its
				// margins, the suffix, the prefix and the mode offset; otherwise it keeps its
				// current size or, when that is zero, its preferred size.
				if (getData() != null && getData() instanceof Control){
					Control lcControl = (Control)getData();
					if (lcControl != null && !lcControl.isDisposed()){
						int margin_top = 1;
						ControlLayoutData controlLayoutData = new ControlLayoutData();
						if(lcControl.getLayoutData() instanceof ControlLayoutData){
							controlLayoutData = (ControlLayoutData)lcControl.getLayoutData();
						}
						if(controlLayoutData.topMargin == 0)
							margin_top = 1;
						else
							margin_top = controlLayoutData.topMargin;
						int controlWidth = -1;
						int controlHeight = -1;
						if((getText() == null || getText().equals("")) && getImage() == null){
							// the control fills the cell when there is no text and no image
							controlWidth = cellArea.width - controlLayoutData.leftMargin - controlLayoutData.rightMargin;
							if (propertySuffix != null && !propertySuffix.equals("") && getParentTable().isShowChildrenCount()){
								controlWidth -= gc.textExtent(propertySuffix).x + objectPadding;
							}
							if (prefix != null && !prefix.isDisposed())
								controlWidth -= prefix.getBounds().width + objectPadding;
							controlWidth -= v_offset;
							controlHeight = cr.height - (margin_top + controlLayoutData.bottomMargin);							
						}else {
							if (lcControl.getSize().x > 0) {
								controlWidth = lcControl.getSize().x;
								controlHeight = lcControl.getSize().y;
							} else {
								Point size = lcControl.computeSize(-1, -1);
								controlWidth = size.x;
								controlHeight = size.y;
							}
						}

						
						Rectangle originalRect = lcControl.getBounds();
						
						Rectangle newRec = new Rectangle(pos_x + controlLayoutData.leftMargin,cellArea.y + margin_top, controlWidth, controlHeight);
						// The control's right edge is cut at the cell's right edge, and setBounds
						// is called only when any coordinate differs from the current bounds.
						if(newRec.x + newRec.width > cellArea.x + cellArea.width){
							newRec.width = cellArea.x + cellArea.width - newRec.x;
						}
						if(originalRect.x != newRec.x || originalRect.y != newRec.y
								|| originalRect.width != newRec.width || originalRect.height != newRec.height)
							lcControl.setBounds(newRec);

						lcControl.setVisible(true);
						
						// The control follows the cell font, and under high contrast it takes the
						// table background whenever its own differs from the GC's.
						if(!this.currentGCFont.equals(lcControl.getFont())){
							lcControl.setFont(this.currentGCFont);
						}
						
						if(_parentTable.isHighContrast){
							if(!gc.getBackground().equals(lcControl.getBackground()))
								lcControl.setBackground(_parentTable.getBackground());
						}
						// while dragging, paint a snapshot of the control into the cell
						if(getParentRow().getData("drag_flag") != null){
							Image image2 = new Image(lcControl.getDisplay(), lcControl.getBounds().width, lcControl.getBounds().height);
						    GC controlGC = null;
						    
						    if ((getParentTable().getStyle() & SWT.RIGHT_TO_LEFT) != 0)
						    	controlGC = new GC(image2, SWT.RIGHT_TO_LEFT);
						    else
						    	controlGC = new GC(image2);
						    lcControl.print(controlGC);
						    controlGC.dispose();		    
						    gc.drawImage(image2, lcControl.getBounds().x, lcControl.getBounds().y);
						    image2.dispose();				 
						}

						// Following content starts after the control width, its left and right
						// margins and one object padding.
						pos_x += lcControl.getBounds().width;
						pos_x += objectPadding;
						pos_x += controlLayoutData.leftMargin + controlLayoutData.rightMargin;
					}
				}
				
				if (image != null && !image.isDisposed()) {
					Rectangle imagebounds = image.getBounds();
	        		
					// Alignment 1 puts the image at the top, 3 at the bottom of the content area,
					// and 2 centers it; baseline alignment keeps the earlier offset.
					if (verticalAlignment == 1) {
						cellAlignment = 0;
					} else if (verticalAlignment == 3) {
						cellAlignment = cr.height - imagebounds.height;
					} else if (verticalAlignment == 2) {
						cellAlignment = getImageOffsetY(cr, imagebounds);
					}
					
				    
					if (row.useSkin() && useSkin && skin != null){
						info.part = 29;
					    info.state = 0;
					    Rectangle bounds = new Rectangle(pos_x + parent.getColumnMarginLeft(),cr_y + cellAlignment,0,0);
					    skin.drawImage(gc, bounds, image, info);
					}else{
					    gc.drawImage(image, pos_x + parent.getColumnMarginLeft(),cr_y + cellAlignment);
					}
					if (bThreadCell) {
	                    this.hotImageRect = new Rectangle(pos_x,cellArea.y,imagebounds.width + objectPadding,cellArea.height);
	                }
					pos_x += imagebounds.width;
					pos_x += objectPadding;	


				}
				// Text is drawn unless this is the thread cell of a table that shows children
				// counts. The loop reads _splitTextList and strLengthList, which justify fills.
				if (!isThreadCell() || (isThreadCell() && !getParentTable().isShowChildrenCount()) ) {
					if (getText() != null && !getText().equals("")) {
						int textHeight = fontHeightCache;

						// Same placement rules as for the image, using the cached font height;
						// more than one line always starts at the top.
						if (verticalAlignment == 1) {
							cellAlignment = 0;
						} else if (verticalAlignment == 3) {
							cellAlignment = cr.height - textHeight;
						} else if (verticalAlignment == 2) {
							cellAlignment = (cr.height - textHeight) >> 1;
						}

						if (_splitTextList.size() > 1) {
							cellAlignment = 0;
						}

						// No more lines are drawn than the column allows, even if the split
						// produced more.
						int localRowLines = Math.min(_splitTextList.size(),
								_parentColumn.getRowLines());
						int currentWidth = currentColumnWidthForText;
						int localAlign = _parentColumn.getAlignment();
						int tempRealMaxWidth = -1;
						for (int idx = 0; idx < localRowLines; idx++) {
							int startY = (textHeight + _linesPadding) * idx;
							String txtStr = (String) _splitTextList.get(idx);
							isTextDecorationUseSkin = true;
							int widthCount = ((Integer) strLengthList.get(idx))
									.intValue();
							int startX = 0;
							if (localAlign == SWT.CENTER || localAlign == SWT.RIGHT) {
								if (_splitTextList != null
										&& _splitTextList.size() > 1) {
									int count = currentWidth
											- widthCount
											- (_parentTable.getColumnMarginLeft() << 1);
									if (localAlign == SWT.RIGHT) {
										count -= v_offset;
										
									}
									if (count > 0) {
										if (localAlign == SWT.CENTER) {
											startX += (count >> 1);
										} else if (localAlign == SWT.RIGHT) {
											startX += count;
										}
									}
								}
							}

							
							drawText( gc, pos_x + parent.getColumnMarginLeft()+ startX, cr_y + cellAlignment + startY, txtStr);
							drawTextDecoration(gc, 
									pos_x + parent.getColumnMarginLeft()+ startX, 
									cr_y + cellAlignment + startY,
									textHeight, idx);
							
							// Tracks the rightmost text edge drawn; it becomes the end position of
							// the content.
							if ((pos_x + parent.getColumnMarginLeft() + startX + widthCount) > tempRealMaxWidth) {
								tempRealMaxWidth = (pos_x + parent.getColumnMarginLeft()+ startX + widthCount);
							}
						}
					// Text start relative to the cell's clip x, read later by checkTextTruncation.
					_xpos = pos_x + parent.getColumnMarginLeft() - clipCellRect.x;
					int maxStringWidth = -1;
					Iterator it = strLengthList.iterator();
					while (it.hasNext()) {
						Integer itObj = (Integer) it.next() ;
						if (itObj.intValue() > maxStringWidth) {
							maxStringWidth = itObj.intValue();
						}
					}
				    // The end position never goes past one column width from the start; with a
				    // start of 50 and width 100 it is held at 150.
				    endPosition = tempRealMaxWidth;
				    if (endPosition - startPosition > this.getParentColumn().getWidth()) {
						endPosition = startPosition + this.getParentColumn().getWidth();
					}
					} else {
						// Without text the content ends where the images and control ended.
						endPosition = pos_x;
					}
					// When no line was drawn, a parent cell ends at its own left edge and a child
					// cell takes the end position of the cell in the previous visual column.
					if (endPosition == -1) {
						if (this.childCellList != null) {
							endPosition = cellArea.x;
						} else if (this.parentCell != null) {
							STableItem outItem = this.getParentRow();
							STableCell cell = outItem.getCell(this.getParentColumn().getVisualIndex() - 1);
							endPosition = cell.endPosition;
						}
					}
					// realWidth is the drawn extent clipped to the cell width; the next paint uses
					// it as the selection width.
					Rectangle ourRect = this.getBounds();
					if (endPosition > ourRect.x + ourRect.width) {
						realWidth = ourRect.width;
					} else {
						realWidth = endPosition - ourRect.x;
					}
					// Text hit rectangle for the thread cell: full text width plus one object
					// padding, full cell height.
					if(bThreadCell)
					    this.hotTextRect = new Rectangle(pos_x,cellArea.y,gc.textExtent(getText()).x + parent.getObjectPadding(),cellArea.height);
				}
				
				if (this._cellProperty.prefix != null && paintChildNum()) {
					this.drawText(gc, (String)this.getData("suffix"),pos_x + this.getTextWidth(gc, getText()), cr_y, SWT.DRAW_TRANSPARENT );
				}
				
				
				// Description lines are drawn only in horizontal mode. The clip is widened to the
				// table width and given back the reserved height, the attachment font and color
				// are applied, and line n is placed at the row's attachment y plus n line steps;
				// font, color, clip and the attachment flag are restored afterwards.
				if (_parentRow.isShowDesc() && _attachedText != null
						&& _splitAttachTextList != null
						&& _splitAttachTextList.size() > 0 && !parent.isVerticalDisplay()) {
					isAttachmentText = true;
					
					// Set the attachment text related font and color if provided.
					Font oldFont2 = this.currentGCFont;
					Color oldFgc1 = gc.getForeground();
					Rectangle oldClip = gc.getClipping();
					cr.height = cr.height + row.getMaxAttachTextHeight();
					
					gc.setClipping(cr.x, cr.y, parent.getWidth(), cr.height); 
					
					Font atft = _parentTable.getAttachmentTextFont();
					if(atft != null && !atft.isDisposed()){
						gc.setFont(atft);
						this.currentGCFont = atft;
					}
					
					Color atc = _parentTable.getAttachmentTextColor();
					if (atc != null && !atc.isDisposed())
						gc.setForeground(atc);
					
					int lines = 0;
					int attachLineHeight = 0;
					if (_splitAttachTextList != null) {
						lines = _splitAttachTextList.size();
						attachLineHeight = gc.getFontMetrics().getHeight();
						for (int idx = 0; idx < lines; idx++) {
							int pos_y1 = row.getAttachTextYpos() + (attachLineHeight + _linesPadding) * idx;
							Object obj = _splitAttachTextList.get(idx);
							String txt = obj.toString();
						    
							drawText( gc, txt, pos_x + parent.getColumnMarginLeft(), cr_y + pos_y1, SWT.DRAW_TRANSPARENT);
						}
					}
					gc.setFont(oldFont2);
					this.currentGCFont = oldFont2;
					gc.setForeground(oldFgc1);
					isAttachmentText = false;
					gc.setClipping(oldClip);
				}
				
				gc.setClipping(oldClientArea);
			}
			
			//draw cell line
			if (parent.getLinesVisible()) {
				Color oldFgc = gc.getForeground();
				int ori_LN = gc.getLineStyle();
				Color cellLineColor = getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND);
				gc.setLineStyle(parent.getLineStyle());
				
				gc.setForeground(cellLineColor);
				if(parent.getLineColor() != null){
					cellLineColor = parent.getLineColor();
					gc.setForeground(cellLineColor);
				}

				// A right border is drawn only for the last cell of the row or for the left freeze
				// column; the cell right after the freeze column shifts its box one pixel left
				// (skin) or skips its left line (plain lines).
				boolean	bRightFlag = true;
				if(this.getIndex() != _parentRow.getCellCount()-1 && _parentColumn.getIndex() != _parentTable.getLeftFreezeIndex()){
					bRightFlag = false;
				}
				boolean isFrozen = false;
				if (parent.isFreezeLeft && this.getIndex() == _parentTable.getLeftFreezeIndex() + 1) {
					isFrozen = true;
				}
				// The grid box starts at the cell's viewport x and one pixel above it; tailoffset
				// is taken off its width.
				int cellWidth = clipCellRect.x;
				int cellWidthWidth = clipCellRect.width - _cellProperty.tailoffset;
				if(useSkin && skin != null){
					info.part = 49;
				    info.state = 0;
				    if (bRightFlag) {
				    	info.part = 40;
				    	skin.drawBorder(gc, new Rectangle(cellWidth, vy - 1, cellWidthWidth - 1, clipCellRect.height), info);
				    } else if (isFrozen) {
				    	skin.drawBorder(gc, new Rectangle(cellWidth - 1, vy - 1, cellWidthWidth + 1, clipCellRect.height), info);
				    } else {
				        skin.drawBorder(gc, new Rectangle(cellWidth, vy - 1, cellWidthWidth, clipCellRect.height), info);
				    }
				}else{
					    gc.drawLine(cellWidth, vy - 1, cellWidth + cellWidthWidth, vy - 1);
					    if (!isFrozen) {
					    	gc.drawLine(cellWidth, vy - 1, cellWidth, vy - 1 + clipCellRect.height);
					    }
					    gc.drawLine(cellWidth, vy - 1 + clipCellRect.height, cellWidth + cellWidthWidth, vy - 1 + clipCellRect.height);
					    //only draw the right border for last cells or freeze left cells
					    if(bRightFlag)
						    gc.drawLine(cellWidth + cellWidthWidth - 1, vy - 1, cellWidth + cellWidthWidth - 1, vy - 1 + clipCellRect.height);
				}
				
				gc.setForeground(oldFgc);
				gc.setLineStyle(ori_LN);
				
			}
						
		}finally{

			// Colors replaced during the paint are restored whether or not painting failed.
			if(oldFgColor != null){
				gc.setForeground(oldFgColor);
				oldFgColor = null;
			}

			if(oldBgColor != null){
				gc.setBackground(oldBgColor);
				oldBgColor = null;
			}

			if(oldFont != null && !oldFont.isDisposed()){
				gc.setFont(oldFont);
				this.currentGCFont = oldFont;
			}
		}
	}
	
	// Draws the strike through and underline decorations of a text line
	private void drawTextDecoration(GC gc, int startX, int startY, int textFontHeight, int idx){
		// get the parent table skin
		Skin skin = _parentTable.getSkin();
		// declare the skin information
		AbstractSkinInfo info = new STableSkinInfo();
		// Strike-through runs at half the font height and underline one pixel above the bottom,
		// both as wide as line idx in strLengthList. Example: startY 10 and height 15 give y 17
		// for the strike and 24 for the underline.
		if(isTextStrikeThrough){
			int x1,y1,x2,y2;
			x1 = startX;
			y1 = startY + textFontHeight/2;
			x2 = x1 + ((Integer)(strLengthList.get(idx))).intValue();
			y2 = y1;
			if (isTextDecorationUseSkin && skin != null) {
				info.part = 53;
				// Skin state follows the text: one state for a focused selection, another for an
				// unfocused one, the default otherwise.
				if ((_parentTable.isCellSelectionEnabled() && isSelected()) ||  
						(!_parentTable.isCellSelectionEnabled() && _parentRow.isSelected() && !_parentTable.getGutterSelectionEnabled())) {
					if (_parentTable.getBody().isFocusControl()){
						info.state = 4;
					} else {
						info.state = 51;
					}
				} else {
					info.state = 0;
				}
				skin.drawDecoration(gc, new Rectangle(x1,y1,x2-x1,y2-y1), info);
			} else {
				gc.drawLine(x1, y1, x2, y2);
			}
		}
		if(isTextUnderLine){
			int x1,y1,x2,y2;
			x1 = startX;
			y1 = startY + textFontHeight - 1;
			x2 = x1 + ((Integer)(strLengthList.get(idx))).intValue();
			y2 = y1;
			if (isTextDecorationUseSkin && skin != null) {
				info.part = 54;
				if ((_parentTable.isCellSelectionEnabled() && isSelected()) ||
						(!_parentTable.isCellSelectionEnabled() && _parentRow.isSelected() && !_parentTable.getGutterSelectionEnabled())) {
					if (_parentTable.getBody().isFocusControl()){
						info.state = 4;
					} else {
						info.state = 51;
					}
				} else {
					info.state = 0;
				}
				skin.drawDecoration(gc, new Rectangle(x1,y1,x2-x1,y2-y1), info);
			} else {
				gc.drawLine(x1, y1, x2, y2);
			}
		}	
	}
	// Draws a text line, rendering the parts tagged with the bold tag in bold
	private void drawText(GC gc,int x,int y, String txtStr) {
		// Bold-aware drawing: without a bold tag the text is drawn as is. When the text starts
		// with a tag and has another after a blank, the tags are removed and everything is drawn
		// bold.
		Font oldFont2 = gc.getFont();
		if (this.isHasBoldText(txtStr)) {
			Font boldFont = _parentTable.createNewFont(oldFont2, SWT.BOLD );
			int bold_x = 0;
		    if (this.hasMultiBoldTags(txtStr)) {
		    	String oldString = txtStr.replaceAll(_boldTag,"");
		    	if (boldFont == null) {
					boldFont = _parentTable.createNewFont(oldFont2, SWT.BOLD );
				}
		    	oldFont2 = gc.getFont();
		    	gc.setFont(boldFont);
				drawText(gc,oldString,x + bold_x,y,SWT.DRAW_TRANSPARENT);
				gc.setFont(oldFont2);
		    } else {
		    	// Otherwise the text is cut into line-break segments drawn one after another at
		    	// the running x. A segment that contains the tag loses its last tag-length
		    	// characters and makes the next segment bold; a bold segment without a blank keeps
		    	// bold on for the next one.
		    	BreakIterator wrapIter = BreakIterator.getLineInstance();
		        wrapIter.setText(txtStr);
		        boolean bold = false;
		        int start = wrapIter.first();
		        int end = wrapIter.next();
		        String lineStr = null;
		        while(end != BreakIterator.DONE)
		        {
		        	String oldString = txtStr.substring(start,end);
		        	int lastIndex = oldString.lastIndexOf(_boldTag);
		        	boolean containsTag = (lastIndex != -1);
		        	int lineWidth = 0;			        	
		        	if (bold) {
		        		bold = false;
		        		if (boldFont == null) {
							boldFont = _parentTable.createNewFont(oldFont2, SWT.BOLD );
						}
			        	oldFont2 = gc.getFont();
			        	gc.setFont(boldFont);
			        	if (containsTag) {			        		
			        		bold = true;
			        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
			        	}	
			        	int lastBlankIndex = oldString.lastIndexOf(_blankTag);
			        	boolean blankIsSplited = (lastBlankIndex != -1);
			        	if (!blankIsSplited) {
			        		bold = true;
			        	}
						drawText(gc,oldString,x + bold_x,y,SWT.DRAW_TRANSPARENT);
				        lineWidth = gc.textExtent(oldString).x;
				        gc.setFont(oldFont2);		
				        lineStr = _boldTag + oldString;
		        	} else {
		        		if (containsTag) {			        		
			        		bold = true;
			        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
			        	}
		        		drawText(gc,oldString,x + bold_x,y,SWT.DRAW_TRANSPARENT);
		        		lineWidth = gc.textExtent(oldString).x;
		        	}
		        	// x advances by the width measured in the font the segment was drawn with, so
		        	// the segments join without gaps.
		        	bold_x += lineWidth;
			        start = end;
			        end = wrapIter.next();
		        }
		    }
		} else {
			drawText(gc,txtStr,x,y,SWT.DRAW_TRANSPARENT);
		}
	}
	
	/**
	 * Whether the text starts with the bold tag and contains a further
	 * bold tag after a blank.
	 */
	private boolean hasMultiBoldTags(String txt) {
		// True only when the text starts with the bold tag and the rest has a blank directly
		// followed by another bold tag.
		int index = txt.indexOf(_boldTag);
		if (index != 0) {
			return false;
		}		
		// To see whether _boldTag is also exist in the right part
		String rightStr = txt.substring(index + 1,txt.length());
		return rightStr.indexOf(_blankTag + _boldTag) != -1;
	}
	
	/**
	 * Whether the coded colors are used; they are masked when the full
	 * selected row masks coded colors of this column.
	 * 
	 * @return Whether the coded colors are used
	 */
	private boolean useCodedColor() {
		// Coded colors are masked only when gutter selection is off, full-row selection is on, the
		// row is selected and the column asks for masking.
		boolean useColoredForegroundColor = true;
		if (!_parentTable.getGutterSelectionEnabled()
				&& _parentTable.getFullRowSelection()
				&& _parentRow.isSelected()
				&& _parentColumn.isMaskCodedColorWithSelection()) {
			useColoredForegroundColor = false;
		}
		return useColoredForegroundColor;
	}
	
	/**
	 * Fills the background of this cell.
	 * 
	 * @param gc
	 *            The graphic context
	 * @param rect
	 *            The rectangle
	 */
	private void fillBackground(GC gc, Rectangle rect) {
		// Only the background coded by the paint modifier is filled; cells covered by a vertical
		// span are skipped.
		if ((_parentTable.isVerticalDisplay() && spannedInVerticalMode)) {
			return;
		}
		// Only a background color coded by the paint modifier is filled here
		if(_parentColumn.getCellPaintModifier() == null || isCellBackgroundChanged == false)
	    {
			return;
		}
		// Enable transparency to the background when the table is inactive
		if (!_parentTable.isTableActive() && !_parentTable.isHighContrast) {
        	// While the table is inactive the fill is half transparent (alpha 150) and full
        	// opacity is set again at the end.
        	gc.setAlpha(150);
        }
		Skin skin = _parentTable.getSkin();
        AbstractSkinInfo info = new STableSkinInfo();
        
        boolean preUseSkin = useSkin;
        if (useSkin && isCellBackgroundChanged) {
            useSkin = false;
        }
        
		Color ori_fg = gc.getForeground();
		Color ori_bg = gc.getBackground();
		Color fg2 = null;
		Color bg2 = null;

		// A gradient pair is used when one is available, otherwise the solid coded background
		// fills with the same color at both ends.
		if(getCellGradientBackgroundColor() != null){
			fg2 = getCellGradientBackgroundColor()[0];
			bg2 = getCellGradientBackgroundColor()[1];
		}else{
			fg2 = getCellBgColor();
			bg2 = getCellBgColor();
		}		
		int cellHeight = rect.height;
		Rectangle cr;
		int cellWidth;
		// In vertical mode the fill starts one pixel right and the last row loses one pixel at the
		// bottom; in horizontal mode the bottom pixel row is left for the grid line.
		if (_parentTable.isVerticalDisplay()) {
			if (inLastRowInVerticalMode) {
				cellHeight = cellHeight - 1;
			}
			cr = new Rectangle(rect.x + 1, rect.y, rect.width, cellHeight);
		}else {
			cellWidth = rect.width;			
			cr = new Rectangle(rect.x, rect.y, cellWidth, cellHeight - 1);
		}
		
		if (useSkin && skin != null) {
			if (isSelected()
					&& !_parentTable.isCellSelectionEnabled()) {
				
				info.part = 15;
				info.state = 4;
				skin.drawBackground(gc, cr, info);
			} else {
				info.part = 15;
				info.state = 0;
				skin.drawBackground(gc, cr, info);
			}
		}else if(fg2 != null && bg2 != null){
	    	gc.setForeground(fg2);
			gc.setBackground(bg2);
			// The final argument asks SWT for a vertical gradient from the foreground color at the
			// top to the background color at the bottom.
			gc.fillGradientRectangle(cr.x, cr.y, cr.width, cr.height,true);
		}
       
        useSkin = preUseSkin;
		gc.setForeground(ori_fg);
	    gc.setBackground(ori_bg);
		
        // Disable transparency again after painting the background color 
		if (!_parentTable.isTableActive() && !_parentTable.isHighContrast)
			gc.setAlpha(255);
	}
	
	/**
	 * Calculates the width of the text.
	 * 
	 * @param gc
	 *            The graphic context
	 * @param txtStr
	 *            The text string
	 * @return The calculated text width
	 */
	private int getTextWidth(GC gc,String txtStr)
	{
	    // Measures the text with one trailing blank added, so the result includes the width of
	    // that blank.
	    int iCount = 0;
        StringBuffer strBuffer = new StringBuffer("");
        strBuffer.append(txtStr).append(" ");
        txtStr = strBuffer.toString();
	    
		iCount = gc.textExtent(txtStr).x;

		return iCount;
	}
	private boolean paintChildNum() {
		return false;
	}
	private void drawText(GC gc, String txtStr, int x, int y,int iMode){
		Skin skin = _parentTable.getSkin();
		AbstractSkinInfo info = new STableSkinInfo();
		
		boolean preUseSkin = useSkin;
             
		// When coded colors apply and the row or cell foreground was changed, the skin is skipped
		// so the coded color shows; decorations follow the same choice.
		if (useSkin && useCodedColor() && (_parentRow.isItemForegroundChanged() || isCellForegroundChanged))
			useSkin = false;	
		
		isTextDecorationUseSkin = useSkin;
		
		if(txtStr == null)
			return;
		
		if (_parentRow.useSkin() && useSkin && skin != null){
			info.part = 26;
			
			if ((_parentTable.isCellSelectionEnabled() && isSelected()) || 
					(!_parentTable.isCellSelectionEnabled() && _parentRow.isSelected() && !_parentTable.getGutterSelectionEnabled())) {
				if (_parentTable.getBody().isFocusControl()){
					info.state = 4;
				} else {
					info.state = 51;
				}
			} else if (isAttachmentText) {
				info.state = 52;
			} else {
				info.state = 0;
			}
			skin.drawText(gc, new Rectangle(x, y, 0, 0), txtStr, iMode, info);
		}else{
			
			gc.drawText(txtStr, x, y, iMode);
		}

        
		// With search highlighting on, the keyword matches are found once and cached in
		// _searchResult; they are found again only when the search object asks for it or no result
		// is cached.
		if (_parentTable.isHightlighting() && _parentTable.getSearchObject() != null){
			SearchObject searchObject = _parentTable.getSearchObject();
			
			if (searchObject._needResearch || _searchResult == null)
				_searchResult = parse(txtStr, searchObject._keyWords, searchObject._ignoreCase);
		
			if (_searchResult == null)
				return;
		      
	        //paint text
	        int tx_offset = 0;
			int ty_offset = 0;
			int text_previous_start = 0;
			StringBuffer substring = new StringBuffer();
			int left = x;
			int top = y;
						
			// The text is redrawn in runs: plain runs in the GC colors, matches over their range
			// color as background. Ranges that fall outside the text are skipped. Example:
			// "abcdef" with a match at 2 of length 2 draws "ab", then "cd" highlighted at the
			// width of "ab", then "ef".
			for (int idx = 0; idx < _searchResult.colorRange.size(); idx++){
				SearchObject.ColorRange range = (SearchObject.ColorRange)_searchResult.colorRange.get(idx);
				if (range.getStart() < 0 || range.getStart() + range.getLength() > txtStr.length())
					continue;
				
				int text_start_x = range.start;
				
				//no highlighted substring before text_start_x
				if(text_previous_start < text_start_x){
			    	substring.setLength(0);
			    	substring.append(txtStr.substring(text_previous_start, text_start_x));
					int tmpx = gc.textExtent(substring.toString()).x;
			    	
					gc.drawText(substring.toString(), x + tx_offset, y + ty_offset, iMode);
			    	tx_offset += tmpx;
			    	
				}
		    	
		    	if(range.getStart() >= 0 && range.getStart()+range.getLength() <= txtStr.length()){
					// paint the keyword on its highlight color
			    	Color bg = gc.getBackground();
			    	gc.setBackground(range.getForeground());
		    		substring.setLength(0);
		    		substring.append(txtStr.substring(range.getStart(), range.getStart()+range.getLength()));
		    		gc.drawString(substring.toString(), x + tx_offset, y+ty_offset);
		    		gc.setBackground(bg);
		    		int tmpx = gc.textExtent(substring.toString()).x;
		    		
		    		tx_offset += tmpx;
		    		text_previous_start = text_start_x + range.length;
		    	}
			}
			
			//left substring
			if(text_previous_start < txtStr.length()){
				substring.setLength(0);
				substring.append(txtStr.substring(text_previous_start));
				gc.drawText(substring.toString(), left+tx_offset, top, iMode);
			}
		}
		this.useSkin = preUseSkin;
	}

	public Color getEffectiveColor(){
		return _parentRow.getBackground();
	}
	
	
	/**
	 * Gets the content bounds of the cell
	 * 
	 * @param area	The cell area
	 * @return	The content bounds of the cell
	 */
	public Rectangle getContentBounds(Rectangle area) {
		// The paddings and tailoffset are taken off the area and clamped at zero, then the origin
		// moves by the left and top padding.
		Rectangle result = new Rectangle(area.x, area.y, area.width, area.height);
		
		int q = _cellProperty.tailoffset;
		
		
		result.height = Math.max(0, result.height
				- (getCellPaddingTop() + getCellPaddingBottom()));
		result.width = Math.max(0, result.width
				- (getCellPaddingLeft() + getCellPaddingRight() + q));
		result.x += getCellPaddingLeft();
		result.y += getCellPaddingTop();
		
		// Baseline alignment moves the content down by the row baseline minus the cell baseline; a
		// row baseline of 14 and a cell baseline of 11 shift it by 3.
		if (getVerticalAlignment() == STable.VERTICAL_ALIGN_BASELINE) {
			// align the content to the baseline of the row
			int y_offset = _parentRow.getBaseline()
					- getBaseline();
			result.y = result.y + y_offset;
		}

		return result;
	}
	
	/**
	 * Gives the best width of the cell based on the current contents
	 * 
	 * @param gc    The GC
	 * @return      The content width
	 */
	private int measureContent(GC gc)
	{
		// Sum of decoration, image and text widths; getContentOffsetX uses it to center or
		// right-align the content.
		int width = 0;
		
		width += measureProperty(gc);
		width += measureImage(gc);
		width += measureText(gc);
		
		return width;
	}
	/**
	 * Gives the best width of the image
	 * 
	 * @param gc	The GC
	 * @return The content width of the image
	 */
	private int measureImage(GC gc)
	{
		// Image width plus one object padding, or zero when there is no usable image.
		int width = 0;
		
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			width += image.getBounds().width;
			width += this.getParentTable().getObjectPadding();
		}
		return width;
	}
	
	
	/**
	 * Gives the best width of the property
	 * 
	 * @param gc	The GC
	 * @return The content width of the property
	 */
	private int measureProperty(GC gc)
	{
		// Offset plus prefix width and suffix width, each with one object padding; the suffix
		// counts only when children counts are shown.
		int width = 0;
		
		STableCellProperty property = _cellProperty;
		int objectPadding = getParentTable().getObjectPadding();
		if (property != null) {
			Image prefixImg = property.prefix;
			String s = property.suffix;
			int offset = property.offset;
			width += offset;
			
			if (prefixImg != null && !prefixImg.isDisposed()) {
				width += prefixImg.getBounds().width;
				width += objectPadding;
			}
			
			if (s != null && !s.equals("") && getParentTable().isShowChildrenCount()) {
				width += gc.textExtent(s).x;
				width += objectPadding;
			}
		}
		return width;
	}
	/**
	 * Gives the best width of the text
	 * 
	 * @param gc	The GC
	 * @return The content width of the text
	 */
	private int measureText(GC gc)
	{
		// Wrapped text counts as the full column text width; a single line counts as its measured
		// width from strLengthList.
		int width = 0;
		
		if (_splitTextList != null && _splitTextList.size() > 0) {
			// wrapped text takes the whole text width of the column
			if (_splitTextList.size()>1)
				width += currentColumnWidthForText ;
			else {
				int count =  ((Integer) strLengthList.get(0)).intValue();
				width += count;
			}
		}
		return width;
	}
	
	
	/**
	 * Gets the effective vertical alignment for this cell: the alignment
	 * set on the cell, otherwise the one of the column.
	 * 
	 * @return The effective vertical alignment
	 */
	public int getVerticalAlignment() {
		// The cell's own alignment wins; -1 means unset and falls back to the column.
		if (this._verticalAlignment != -1) {
			return this._verticalAlignment;
		}
		else{
			return _parentColumn.getTableVerticalAlignment();
		}
		
	}

	
	/**
	 * Gets the baseline 
	 * 
	 * @return The baseline
	 */
	public int getBaseline() {
		return _baseline;
	}
	
	
	/**
	 * Sets the baseline 
	 * 
	 * @param baseline		The baseline
	 */
	public void setBaseline(int baseline) {
		_baseline = baseline;
	}
	private int getContentRelativeBaseline() {
		// Baseline measured from the top of the content area rather than the cell edge.
		return getBaseline() - getCellPaddingTop();
	}


	
	private int getCellPaddingTop() {
		return _parentColumn.getTableCellPaddingTop();
	}
	
	private int getCellPaddingBottom() {
		return _parentColumn.getTableCellPaddingBottom();
	}
	
	private int getCellPaddingLeft() {
		return _parentColumn.getTableCellPaddingLeft();
	}
	
	private int getCellPaddingRight() {
		return _parentColumn.getTableCellPaddingRight();
	}
	
	/**
	 * A Control held as item data is disposed with the cell.
	 */
	public void dispose(){
		if(isDisposed())
			return;
		
		if(getData() != null && getData() instanceof Control){
			Control ctl = (Control)getData();
			if(ctl != null && !ctl.isDisposed()){
				ctl.dispose();	
				ctl = null;	
			} 	
	    }

		super.dispose();
	}
	
	
	public int getFontStyle() {
		return this._fontStyle;
	}

    
	public void setFontStyle(int fontStyle) {
		this._fontStyle = fontStyle;
	}
   
	/**
	 * Measure the cell size based on the content.
	 * 
	 * @param gc
	 *            The graphic
	 * @return The justified data
	 */
	public JustifyData justify(GC gc) {
		// Measures the cell for the row: picks the cell font, fixes the font height and baseline,
		// rebuilds the wrapped text and returns the height (and baseline when aligned to it). The
		// GC font is put back in the finally block.
		JustifyData data = new JustifyData();
		
		int contentHeight = -1;
		Font cellFont = null;
		Font oldFont = null;
		Font ownFont = getFont();

		currentGCFont = oldFont = gc.getFont();

		IPaintModifier pm = _parentColumn.getCellPaintModifier();
		
		try {
			if (ownFont != null && !ownFont.isDisposed() && !ownFont.equals(currentGCFont)) {
				gc.setFont(ownFont);
				currentGCFont = ownFont;
			}
			// The paint modifier style is stored on the cell. A configured font is used only
			// outside high contrast and, when its first FontData style differs from a positive
			// style, it is restyled. Without one, any style other than -1 makes a styled copy of
			// the current font.
			if (pm != null) {
				int style = pm.getStyle(_parentRow.getData());
				
				setFontStyle(style);
				
				boolean configuredFontSet = true;
				
				if ((pm instanceof IConfiguredFontPaintModifier) && !_parentTable.isHighContrast) {
					Font fontFromPM = ((IConfiguredFontPaintModifier) pm)
							.getConfiguredFont(_parentRow.getData());
					if (fontFromPM != null && !fontFromPM.isDisposed()) {
						if (oldFont == null) {
							oldFont = currentGCFont;
						}
						if (style > 0 && fontFromPM.getFontData()[0].getStyle() != style) {
							fontFromPM = _parentTable.createNewFont(fontFromPM, style);
						}
						gc.setFont(fontFromPM);
						currentGCFont = fontFromPM;
					} else {
						configuredFontSet = false;
					}
				} else {
					configuredFontSet = false;
				}
				if (!configuredFontSet && style != -1) {
					cellFont = _parentTable.createNewFont(currentGCFont, style);
					if (cellFont != null && !cellFont.isDisposed()) {
						if (oldFont == null) {
							oldFont = currentGCFont;
						}
						gc.setFont(cellFont);
						currentGCFont = cellFont;
					}
				}
			
			}
			// The chosen font is stored so paint draws with the font that was measured.
			setCellFont(currentGCFont);
			FontMetrics fmc = gc.getFontMetrics();
					
			// Baseline is ascent plus leading; the font height is cached for paint.
			int baseline = fmc.getAscent() + fmc.getLeading();
			int fontHeight = fmc.getHeight();
			fontHeightCache = fontHeight;
			
			int height = 0;
				
			Image image = getImage();
			if (image != null && !image.isDisposed()) {
				height = image.getBounds().height;
			}
				int twistieHeight = 0;
				
				
				// The thread cell also counts the twistie image height: image 0 when the row is
				// expanded, image 1 when collapsed.
				if (isThreadCell()) {
					STableItem row = _parentRow;
					
					if(row.hasExpandState() && row.isTwistieVisible()){
						Image[] twistieImgs = row.getTwistieImages();
					
						if (twistieImgs != null && twistieImgs[0] != null &&
								twistieImgs[1] != null)
						{					
							if (row.isExpanded()) {
								twistieHeight = twistieImgs[0].getBounds().height;
							} else {
								twistieHeight = twistieImgs[1].getBounds().height;	
							}
							
						}
					}
				}
				// The height is the largest of font, image and twistie plus the top and bottom
				// padding. Example: font 15, image 16, paddings 2 and 2 give 20.
				int total_height = 0;
			if (twistieHeight > 0) {
				total_height = fontHeight;
				total_height = Math.max(total_height, height);
				total_height = Math.max(total_height, twistieHeight);
	    		contentHeight = total_height + getCellPaddingTop()
						+ getCellPaddingBottom();

	         }else{
				int text_height = fontHeight;
	        	total_height = Math.max(text_height, height);
	        	contentHeight = total_height + getCellPaddingTop() + getCellPaddingBottom();
	         }
	         // In horizontal mode a table row height other than -1 is copied into the column's row
	         // line count.
	         int rowHeight = _parentTable.getRowHeight();
		         
					if(!_parentTable.isVerticalDisplay()){
				         if(rowHeight!=-1 && rowHeight!=_parentColumn.getRowLines()){
			        	 	_parentColumn.setRowLines(rowHeight);
				         }
					}
			
			// The wrap width is refreshed before the cache check so a narrower column forces a new
			// split.
			currentColumnWidthForText = getCurrentColumnWidth(gc);
			// Split the text if the text width exceeds the maximum column
			// width.
			boolean isNeed = isNeedSplitTxt(gc);
			if (isNeed) {
				getSplitTxt(gc);
			}
			
			// Each extra line adds font height plus line padding: the column's full line count, or
			// only the split lines when rows shrink to their content. Example: 3 lines, font 15,
			// padding 1 add 32 to 20, giving 52.
			int curRowLines = _parentColumn.getRowLines();

			if(curRowLines > 1){
				//add the height of the lines in multi-line display
				if(!_parentTable.isShrinkRowToContent()){
				    contentHeight += (fontHeight + _linesPadding)*(curRowLines-1);	
				}else{
					if(_splitTextList != null && _splitTextList.size() > 0)
					    contentHeight += (fontHeight + _linesPadding)*(_splitTextList.size()-1);	
				}
			}
			
			// An embedded control needs its margins, its size (or preferred size) and the cell
			// paddings; a nested STable counts its body, header and title bar heights, cached
			// through setStableTotalHeight. The larger of this and the text height wins.
			Control c = getControl();
			if(c != null && !c.isDisposed()){  
				int tempHeight = -1;
				ControlLayoutData controlLayoutData = new ControlLayoutData();
				if(c.getLayoutData() != null && c.getLayoutData() instanceof ControlLayoutData)
					controlLayoutData = (ControlLayoutData)c.getLayoutData();
				
				int margin_top = controlLayoutData.topMargin == 0?1:controlLayoutData.topMargin;
				tempHeight = margin_top + controlLayoutData.bottomMargin;
				if (c.getSize().y > 0) {
					tempHeight += c.getSize().y;					
				} else {
					tempHeight += c.computeSize(-1, -1).y;
				}
				if (c instanceof STable) {
					STable st = (STable)c;
					int x = 0;
					if(st.getStableTotalHeight() == 0){
						x = st.getHeight();
						if(st.getHeaderVisible())
							x += st.getHeaderHeight();	
						if(st.getTitleBar() != null && !st.getTitleBar().isDisposed() && st.getTitleBar().isVisible())
							x+= st.getTitleBar().getHeight();
						st.setStableTotalHeight(x);
					}else
						x = st.getStableTotalHeight();
					tempHeight = x + margin_top + controlLayoutData.bottomMargin;
				}
				tempHeight += (getCellPaddingTop() + getCellPaddingBottom());
				contentHeight = tempHeight > contentHeight ? tempHeight : contentHeight;
			}
			// In vertical mode with empty rows hidden, a cell without text, image, twistie, prefix
			// or visible suffix is given a height of 1.
			if(_parentTable.isVerticalDisplay()){
				Image image2 = this._cellProperty.prefix;
				String propertySuffix = _cellProperty.suffix;
					if(_parentTable.isHideEmptyRowInVerticalMode() && 
						(getText() == null || getText().trim().equals("")) &&
					    height == 0 && twistieHeight ==0 && image2 == null &&
					    (propertySuffix == null || propertySuffix.equals("") || (propertySuffix != null && !propertySuffix.equals("") && !_parentTable.isShowChildrenCount()))
						){
						contentHeight = 1;
					}
			}
            data.setHeight(contentHeight);

			// The column sets strike-through and underline unless an IAdvancedPaintModifier2
			// decides them per row data.
			isTextStrikeThrough = getParentColumn().isColumnTextStrikeThrough();
			isTextUnderLine = getParentColumn().isColumnTextUnderLine();
			IPaintModifier pm2 = getParentColumn().getCellPaintModifier();
			if (pm2 instanceof IAdvancedPaintModifier2) {
				IAdvancedPaintModifier2 pm3 = (IAdvancedPaintModifier2)pm2;
				isTextStrikeThrough = pm3.isTextStrikeThrough(getParentRow().getData());
				isTextUnderLine = pm3.isTextUnderLine(getParentRow().getData());
			}
				
			// The baseline is the top padding plus the larger of image height and font baseline.
			if (getVerticalAlignment() == STable.VERTICAL_ALIGN_BASELINE) {
				int _baseline = getCellPaddingTop()
							+ Math.max(height, baseline);

					setBaseline(_baseline);
					data.setBaseline(_baseline);
				}
				
		} finally {
			if(oldFont != null && !oldFont.isDisposed()){
				gc.setFont(oldFont);
				currentGCFont = oldFont;
			}
			if (cellFont != null)
				cellFont = null;
		}
		return data;
	}
	/**
	 * Is need to split the text.
	 * 
	 * @param gc
	 *            The GC to use
	 * @return If it is need to split the text.
	 */
	private boolean isNeedSplitTxt(GC gc) {
		// Compares the cached text, font style, wrap width, row line count and average character
		// width with the current ones, and stores all five when any differs. A null text always
		// needs a split.
		boolean needed = false;
		String txtStr = this.getText();
		
		if (txtStr == null || !txtStr.equals(cellText)) {
			needed = true;
		}
		int localFontStyle = gc.getFont().getFontData()[0].getStyle();
		if (!needed && localFontStyle != textStyle) {
			needed = true;
		}
		int currentColumnWidth = this.currentColumnWidthForText;
		if (!needed && currentColumnWidth != cellWidth) {
			needed = true;
		}
		if (!needed && rowLines != _parentColumn.getRowLines()) {
			needed = true;
		}
		int averageCharWidth = gc.getFontMetrics().getAverageCharWidth();
		if (!needed && fontWidth != averageCharWidth) {
			needed = true;
		}
		
	
		if (needed) {
			cellText = txtStr;
			cellWidth = currentColumnWidth;
			rowLines = _parentColumn.getRowLines();
			fontWidth = averageCharWidth;
			textStyle = localFontStyle;
		}
		return needed;
	}
	
	/**
	 * Gives the attachment text height.
	 * 
	 * @return	The attachment text height
	 */
	protected int getAttachTextHeight( GC gc)
	{
		// Wraps the description text in the cell or attachment font and returns lines times (font
		// height + line padding) plus the cell paddings. Example: 2 lines, height 13, padding 1
		// give 28 plus paddings. Without descriptions only the paddings are returned.
		int attachTextHeight = 0, fontHeight = 0;
		if (this._parentRow.isShowDesc() && this._attachedText != null
				&& !_parentTable.isVerticalDisplay()) {
			Font oldGCFont = gc.getFont();
			Font cellFont = this.getFont();
			if(cellFont != null && !cellFont.isDisposed())
				gc.setFont(cellFont);

			// Set the attachment text related font if provided.
			Font atft = _parentTable.getAttachmentTextFont();
			if(atft != null && !atft.isDisposed())
				gc.setFont(atft);
			
			FontMetrics fc = gc.getFontMetrics();
			fontHeight = fc.getHeight();
			
			// Line widths here are not added to strLengthList, the list that holds the main
			// text widths.
			getSplitAttachmentText(gc);
						
			if (_splitAttachTextList != null) {
				int lines =_splitAttachTextList.size();
				attachTextHeight = (fontHeight + _linesPadding) * lines;				
			}
			gc.setFont(oldGCFont);
		}
		return attachTextHeight + getCellPaddingBottom()
		+ getCellPaddingTop();
	}
	
	
	/**
	 * Content bounds moved by the alignment offset, with the image centered vertically and clipped
	 * to the content area. A temporary GC on the table body is used to measure and is always
	 * disposed.
	 */
	public Rectangle getImageBounds() {
		if (getImage() == null) {
			return new Rectangle(0, 0, 0, 0);
		}

		Rectangle contentBounds = getContentBounds(getBounds());
		Rectangle result = new Rectangle(contentBounds.x, contentBounds.y,
				contentBounds.width, contentBounds.height);
		GC gc = null;
		try {
			gc = new GC(_parentTable.getBody());
			result.x += getContentOffsetX(gc, contentBounds, 0);
			Rectangle imageBounds = getImage().getBounds();
			result.y += getImageOffsetY(contentBounds, imageBounds);
			result.width = imageBounds.width;
			result.height = imageBounds.height;
			return result.intersection(contentBounds);
		} finally {
			if (gc != null) {
				gc.dispose();
			}
		}
	}
	
	/**
	 * Gets the content offset x.
	 * 
	 * @param gc	The GC
	 * @param p_rect	The rectangle
	 * @param v_offset	The offset of the content
	 * @return	The content offset x
	 */
	private int getContentOffsetX(GC gc, Rectangle p_rect, int v_offset ) {
		// Only non-left alignments move the content. x is the free width after the content and
		// both margins; right alignment also takes off the mode offset. Example: width 100,
		// content 40, margin 2 give x = 56, so center moves 28 and right moves 56. A negative x
		// leaves the content at the left.
		int alignment = SWT.LEFT;
		int offsetX = 0;
		
		alignment = _parentColumn.getAlignment();

		// get the displayed content width of the cell
		if (alignment != SWT.LEFT) {
			int measureContent = measureContent(gc);
			// if components bound is more than cell bound, no need to set
			// alignment
			int x = p_rect.width - measureContent
					- (_parentTable.getColumnMarginLeft() << 1);
			if (alignment == SWT.RIGHT) {
				x = x - v_offset;
			}
			
			if (x > 0) {
				if (alignment == SWT.CENTER) {
					offsetX += (x >> 1);
				} else if (alignment == SWT.RIGHT) {
					offsetX += x;
				}

			}
	    }
		return offsetX;
	}
	
	/**
	 * Gets the image offset y.
	 * 
	 * @param p_rect	The rectangle
	 * @param p_imgRect	The image rectangle
	 * @return	The image offset y.
	 */
	private int getImageOffsetY(Rectangle p_rect, Rectangle p_imgRect)
	{
		// Centers the image; a taller image gives a negative offset, and the shift rounds down, so
		// heights 10 and 16 give -3.
		int offsetY = 0;
		offsetY = (p_rect.height - p_imgRect.height) >> 1;
		return offsetY;
	}
	
	public void setColumnSpan(int span)
	{
		// A span of -1 marks a cell covered by the cell on its left, as isSpanned and setEmpty
		// read it.
		this._columnSpan = span;
	}

	
	public int getColumnSpan()
	{
		return this._columnSpan;
	}
	
	public boolean isSpanned(){
		return this._columnSpan == -1;
	}
	
	public void setFont(Font font){
		checkWidget();
		// A disposed font is rejected; null clears the cell font so the column font is used.
		if(font != null && font.isDisposed())
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		this._font = font;
	}
	
	public Font getFont(){
		checkWidget();
		// High contrast always reports the system font, ignoring the cell and column fonts.
		if(_parentTable.isHighContrast)
			return getDisplay().getSystemFont();
		
		if(_font !=null)
			return _font;
		else{
		    return _parentColumn.getColumnFont();
		}
	}
	
	public boolean inRect(Point point, int hotArea){
		// Area 0 tests the collapse image column; areas 1 and 2 test the image or the text. Only x
		// is compared, strictly inside: a rectangle at x 10 with width 16 accepts x 11 to 25.
		switch(hotArea){
		case 0: return inRect(point,collapseImageRect);
		case 1: if(inRect(point,hotImageRect)  || inRect(point,hotTextRect))
				  return true;
			    else return false;
		case 2: if(inRect(point,hotImageRect)  || inRect(point,hotTextRect))
			      return true;
		        else return false;
		default: return false;
		}
	}
	
	private boolean inRect(Point  point, Rectangle rect){
		if(rect != null)
			if(point.x > rect.x && point.x < rect.x +rect.width) return true;
			else return false;
		else return false;
	}
	
	public void flipImage(){
	}

	SearchObject.SearchResult getSearch(){
	    return _searchResult;
	}
	void setSearchResult(SearchObject.SearchResult sr) {
        this._searchResult = sr;
    }

	/**
	 * Sets this to span attachment area if show description to the right
	 * 
	 * @param b	If this spans attachment area if show description to the right
	 */
	public void setAttachedSpan(boolean b) {
		_isAttachedSpan = b;
	}
	/**
	 * Gets whether this spans attachment area if show description to the right
	 * 
	 * @return Whether this spans attachment area if show description to the right
	 */
	public boolean getAttachedSpan() {
		return this._isAttachedSpan;
	}

	/**
	 * Sets the attach text 
	 * 
	 * @param p_attachedText	The attach text
	 */
	public void setAttachedText(String[] p_attachedText) {
		this._attachedText = p_attachedText;
	}

	/**
	 * Gets the attached text
	 * 
	 * @return The attached text
	 */
	public String[] getAttachedText() {
		return this._attachedText;
	}

	
	/**
	 * Sets the attached of the image.
	 * 
	 * @param images
	 *            The images
	 */
	public void setAttachedImage(Image[] images) {
		checkWidget();
		// Each non-null image must be undisposed and of bitmap type; null entries are allowed, and
		// the array reference is stored as given.
		if (images != null && images.length > 0) {
			for (int i = 0; i < images.length; i++) {
				if (images[i] != null) {
					if (images[i].isDisposed())
						SWT.error(SWT.ERROR_INVALID_ARGUMENT);
					if (images[i].type != SWT.BITMAP)
						SWT.error(SWT.ERROR_INVALID_ARGUMENT);
				}
			}
		}
		_attachedImage = images;
	}
	/**
	 * Gets the attached image
	 * 
	 * @return The attached image
	 */
	public Image [] getAttachedImage() {
		return _attachedImage;
	}
	
	/**
	 * @return the index, starting from zero
	 */
	public int getIndex() {
		return this._index;
	}
	
	/**
	 * Gets whether the cell is the thread cell 
	 * 
	 * @return Whether the cell is the thread cell 
	 */
	boolean isThreadCell(){
		
		// the result is cached so the visual index of the column is not looked up repeatedly
		if (_isExpandable)
			return true;
		// An expandable cell is always the thread cell. Once the row has one, the other cells are
		// not. Otherwise the cell matches the twistie column, or the expanded column when there is
		// no twistie column, by visual index, and the answer is cached.
		if (_parentRow.isAlreadyExpandable())
			return false;
		if (isThreadCellSet)
			return isThreadCell;
		int vindex = _parentColumn.getVisualIndex();
		STableColumn twistieCol = _parentTable.getTwistieColumn();
		STableColumn expCol = _parentTable.getExpandedColumn();
		
		if (twistieCol == null) {
			if (expCol == null) {
				isThreadCell = false;
			} else {
				isThreadCell = expCol.getVisualIndex() == vindex;
			}
		} else {
			isThreadCell = twistieCol.getVisualIndex() == vindex;
		}
		isThreadCellSet = true;
		
		return isThreadCell;
	}
	
	/**
	 * Sets whether the cell is selected 
	 * 
	 * @param b		Whether the cell is selected
	 */
	public void setSelected(boolean b){
		_selected = b;
	}
	
	/**
	 * Gets whether the cell is selected 
	 * 
	 * @return  Whether the cell is selected
	 */
	public boolean isSelected(){
		return _selected;
	}
	
	/**
	 * Get the foreground color for coded color
	 * 
	 * @return
	 */
	public Color getCellForeColor() {
		return _cellForeColor;
	}
	/**
	 * set the foreground color.
	 * 
	 * @param c
	 */
	void setCellForeColor(Color c) {
		_cellForeColor = c;
	}
	

	/**
	 * Get the background color for coded color
	 * 
	 * @return
	 */
	public Color getCellBgColor() {
		return this._cellBgColor;
	}
	
	/**
	 * Set the background Color
	 * 
	 * @param c
	 */
	void setCellBgColor(Color c) {
		this._cellBgColor = c;
	}

	void setCellFont(Font font)
	{
		this._cellFont = font;
	}

	/**
	 * @return gets the font of the cell specified by the paint modifier
	 */
	public Font getCellFont()
	{
		return this._cellFont;
	}
	
	public void setExpandable(boolean _isExpandable) {
		this._isExpandable = _isExpandable;
		// Marks the row so isThreadCell answers false for its other cells.
		if (this._isExpandable)
			this._parentRow.setAlreadyExpandable(true);
	}
	STableItem getLevel0Parent()
	{
		// Walks up the row parents to the first one with indent level 0; null if none has it.
		STableItem obj = _parentRow;
		while (obj != null) {
			if (obj.getIndentLevel() == 0)
				return obj;
			obj = obj.getParent();
		}
		return obj;
	}
	
	/**
	 * parse txt
	 * @param txt
	 * @param keywords
	 * @param ignoreCase
	 * @return
	 */
	private SearchObject.SearchResult parse(String txt, HashMap keywords, boolean ignoreCase) { 
    	// Finds every occurrence of every keyword, restarting after each match, so "abab" with
    	// "ab" gives starts 0 and 2. Ignoring case upper-cases both sides. Returns null for null
    	// or empty text or when nothing matches.
    	if (txt == null)
	    	return null;
    	
	    if (txt.length() == 0)
	    	return null;
	    
		SearchObject.SearchResult result = null;
		
		SearchObject.ColorRange range = null;
		String keyword = null;
		Color cr = null; 
		// toArray with a one-slot array yields a single null for an empty map, which the null
		// check skips.
		final String [] arr = (String[]) keywords.keySet().toArray(new String[1]);
		String txtCache = null;
		
		for (int i = 0; i < arr.length; i++) {
			keyword = arr[i];
			if( keyword != null){
		        cr = (Color) keywords.get(keyword);
				
				
				//parse the keywords to search
				if(ignoreCase){
				    keyword = keyword.toUpperCase();
				    txtCache = txt.toUpperCase();
				}else{
				    txtCache = txt;
				}
				int startPos = txtCache.indexOf(keyword);
				if (startPos == -1) continue;//not found
					while (startPos != -1){
					    
					    range = new SearchObject.ColorRange();
						range.start = startPos;
						range.length = keyword.length();
						range.setForeground(cr);
						
						//processing node
						if (result == null)
							result = new SearchObject.SearchResult();
						result.addColorRange(range);
						range =null;
						
						startPos = txtCache.indexOf(keyword,startPos+keyword.length());
					}
				
			    keyword = null;
			}
		}		
		keyword = null;
		// Ranges are sorted by start so drawText can draw the text left to right.
		if (result != null)
			Collections.sort(result.colorRange, new Comparator() {
				public int compare(Object o1, Object o2) {
					return ((SearchObject.ColorRange) o1).start - ((SearchObject.ColorRange) o2).start;
				}
			});
		return result;
	}
	
	
	public Control getControl(){
		if (getData() instanceof Control){
			return (Control)getData();
		}
		
		return null; 
	}
	
	private void initSplitTextList(int localRows) {
		// Lists are created once with the paragraph count as capacity hint and cleared rather than
		// replaced on later splits.
		if (_splitTextList == null) {
			_splitTextList = new ArrayList(localRows);
		}
	}
	
	private void initStrLengthList(int localRows) {
		if (strLengthList == null) {
			strLengthList = new ArrayList(localRows);
		}
	}
	
	/**
	 * Rebuilds the wrapped lines and widths for the current wrap width and line count. Both lists
	 * are cleared together so their indexes stay paired.
	 */
	private void getSplitTxt(GC gc) {
		int maxWidth = 0;
		
		maxWidth = this.currentColumnWidthForText; 
	
		if(_splitTextList != null)
			_splitTextList.clear();
		
		if(strLengthList != null)
			strLengthList.clear();
		
	    int localrowLines = _parentColumn.getRowLines();
		
		
		String txt = null;
		StringBuffer strLine = new StringBuffer();
		int lineWidth = 0;
        Font oldFont2 = gc.getFont();
        Font boldFont = null;
		txt = this.getText();
		String [] localSplitStrings = null;
		if (txt != null && !"".equals(txt)) {
			txt.trim();
			// Windows and old Mac line ends both become a single newline before the text is cut
			// into paragraphs.
			txt = txt.replaceAll("\r\n","\n");
	        txt = txt.replace('\r', '\n');
			// With a count-tagged last word, the text is split without that word and the word is
			// put back on the last line at the end.
			CountTag countTag = new CountTag(gc,txt);
            if(countTag.isExistCountTagInLastWord()){
            	txt = countTag.getFilterTextWithoutLastWord();
            }
			if (txt.indexOf("\n")  < 0)
				localSplitStrings = new String[]{txt};
			else
			    localSplitStrings = txt.split("\n");		
			
			if (localSplitStrings == null || localSplitStrings.length <= 0)
				return;
			
			//Initial the length of the list
			initSplitTextList(localSplitStrings.length);
			initStrLengthList(localSplitStrings.length);
			String tempSplitTxt = null;
			
			// The text is truncated rather than wrapped only when the column shows one line and
			// the cell is not the thread cell of a right-to-left table; then only the first
			// paragraph is used.
			boolean isFilter = false;
			
			if(!isThreadCell() && (_parentTable.getStyle() & SWT.RIGHT_TO_LEFT) != 0)
				isFilter = false;
			else
				isFilter = true;
			
			// a single line is truncated instead of wrapped
			boolean isTruncated = false;
			if (localrowLines == 1 && !isFilter) {
				isTruncated = true;
			}
			
			// The other one-line case keeps the whole first paragraph as a single line with its
			// measured width and no wrapping.
			if (localrowLines != 1 || !isFilter) {
				if (isTruncated) {
					localSplitStrings = new String[]{localSplitStrings[0]};
				}
				
				for (int i = 0; i < localSplitStrings.length; i++) {
					

					tempSplitTxt = localSplitStrings[i];
					int localIndexTxt = 0;
					// if the length of txt is less than the maxwidth, append
					// the txt to local tempArray

					if (isHasBoldText(tempSplitTxt)) {						
						localIndexTxt = getTextLength(gc,tempSplitTxt);						
					}else
						localIndexTxt = gc.textExtent(tempSplitTxt).x;
					
					
					// A paragraph that fits is kept whole; splitting stops once the column's line
					// count is reached.
					if (localIndexTxt <= (maxWidth)) {
				
						if (_splitTextList.size() == localrowLines)
							break;
						_splitTextList.add(tempSplitTxt);
						strLengthList.add(Integer.valueOf(localIndexTxt));
						continue;
					} else {
						// Longer paragraphs are built from line-break segments: a segment that
						// would pass the wrap width starts a new line. Example: width 100 and
						// segments 40, 50, 30 give a line of 90, then a line starting at 30.
						BreakIterator wrapIter = BreakIterator
								.getLineInstance();
						wrapIter.setText(tempSplitTxt);

						boolean bold = false;
						int start = wrapIter.first();
						int end = wrapIter.next();
						while (end != BreakIterator.DONE && _splitTextList.size() != localrowLines) {

							String oldString = tempSplitTxt.substring(
									start, end);
							int lastIndex = oldString.lastIndexOf(_boldTag);
							final boolean containsTag = (lastIndex != -1);
							int lineWidth2 = 0;
							// A bold segment is measured in the bold font and stored with a
							// leading bold tag so drawText draws it bold again.
							if (bold) {
								bold = false;
								if (boldFont == null) {
									boldFont = _parentTable
											.createNewFont(oldFont2,
													SWT.BOLD);
								}
								oldFont2 = gc.getFont();
								gc.setFont(boldFont);
								
								if (containsTag) {
									bold = true;
									oldString = oldString.substring(0,
											oldString.length()
													- _boldTag.length());
								}
								if (oldString.lastIndexOf(_blankTag) == -1) {
									bold = true;
								}
								lineWidth2 = gc.textExtent(oldString).x;
								gc.setFont(oldFont2);
								oldString = _boldTag + oldString;
							} else {
								if (containsTag) {
									bold = true;
									oldString = oldString.substring(0,
											oldString.length()
													- _boldTag.length());
								}
								lineWidth2 = gc.textExtent(oldString).x;
							}

							if (lineWidth == 0) {
								lineWidth = lineWidth2;
								// A single segment wider than the wrap width becomes a line of its
								// own, cut to the width by characters when truncating.
								if (lineWidth > (maxWidth)) {
									if (isTruncated) {
										strLine.append(getTruncatedStr(gc,
												oldString, maxWidth));
									} else
										strLine.append(oldString);
									_splitTextList
											.add(strLine.toString());
									strLengthList
											.add(Integer
													.valueOf(lineWidth));
									lineWidth = 0;
									strLine.delete(0, strLine.length());
								} else {
									strLine.append(oldString);
								}
							} else if (lineWidth + lineWidth2 > (maxWidth)) {
								// When truncating, the line is filled with as many characters as
								// the remaining width allows and splitting ends.
								if (isTruncated) {
									strLine
											.append(getTruncatedStr(gc,
													oldString, maxWidth
															- lineWidth));
									String tempSplitTxt2 = strLine
											.toString();
									_splitTextList.add(tempSplitTxt2);
									int tempLength = 0;
									if (isHasBoldText(tempSplitTxt2)) {
										tempLength = getTextLength(gc,tempSplitTxt2);
									} else
										tempLength = gc
												.textExtent(tempSplitTxt2).x;
									strLengthList
											.add(Integer
													.valueOf(tempLength));
									break;
								}
								_splitTextList.add(strLine.toString());
								strLengthList.add(Integer
										.valueOf(lineWidth));
								strLine.delete(0, strLine.length());
								lineWidth = lineWidth2;
								strLine.append(oldString);
							} else {
								lineWidth += lineWidth2;
								strLine.append(oldString);
							}
							start = end;
							end = wrapIter.next();
						}
						// The unfinished last line is kept if there is still room.
						if (_splitTextList.size() < localrowLines && lineWidth != 0) {
							_splitTextList.add(strLine.toString());
							strLengthList.add(Integer.valueOf(lineWidth));
							lineWidth = 0;
							strLine.delete(0, strLine.length());
						}
					}
				}
			}else{
				_splitTextList.add(localSplitStrings[0]);
				strLengthList.add(Integer.valueOf(getTextLength(gc, localSplitStrings[0])));
			}
			// For one line, the original tagged text is refitted with getRealText; for several
			// lines, the tagged word is added after a blank to the last line and that line is
			// refitted.
			if(_splitTextList != null && strLengthList != null){
				if(countTag.isExistCountTagInLastWord()){
					if(localrowLines  == 1){
						String orgTxt = countTag.getText();
						_splitTextList.clear();
						strLengthList.clear();
						String realTxt = getRealText(gc,orgTxt);
						_splitTextList.add(realTxt);
						strLengthList.add(Integer.valueOf(getTextLength(gc,realTxt)));
					}else{
						int index = _splitTextList.size()-1;
						String realTxt = (String)_splitTextList.get(index);
						if(!realTxt.endsWith(_blankTag)){
							realTxt+=_blankTag;
						}
						realTxt+=countTag.getLastWord();
						_splitTextList.remove(index);
						strLengthList.remove(index);
						realTxt = getRealText(gc,realTxt);
						_splitTextList.add(realTxt);
						strLengthList.add(Integer.valueOf(getTextLength(gc,realTxt)));
					}
				}
			}
		}
	}

	/**
	 * Splits the trimmed text at its last blank; without a blank the whole text is the last word.
	 * If that word starts with the count tag, the text without the word and the text with the word
	 * minus its tag are both kept. Example: "Inbox " plus tag plus "12" gives "Inbox " and "Inbox
	 * 12".
	 */
	class CountTag {
		GC gc = null;
		private String txt = "";
		private boolean isExistCountTagInLastWord = false;
		String filteredText = null;
		String filteredTextWithoutTaggedWord = null;
		String lastWord = null;
		CountTag(GC gc,String txt){
			this.gc = gc;
			this.txt = txt.trim();
			int lastIndex = this.txt.lastIndexOf(_blankTag);
			lastWord = this.txt.substring(lastIndex + 1);
			if(lastWord != null && lastWord.startsWith(_countTag)){
				isExistCountTagInLastWord = true;
				filteredTextWithoutTaggedWord = this.txt.substring(0,this.txt.lastIndexOf(lastWord));
				filteredText = filteredTextWithoutTaggedWord.concat(lastWord.substring(_countTag.length()));
			}else{
				filteredText = filteredTextWithoutTaggedWord = this.txt;
			}
		}
		private boolean isExistCountTagInLastWord(){
			return isExistCountTagInLastWord;
		}
		private String getFilterText(){
			return filteredText;
		}
		private String getFilterTextWithoutLastWord(){
			return filteredTextWithoutTaggedWord;
		}

		private String getFilterLastWord(){
			if(isExistCountTagInLastWord)
			    return lastWord.substring(_countTag.length());
			else return lastWord;
		} 
        
		private String getLastWord(){
			return lastWord;
		}
		/**
		 * Bold-aware width of the last word without its tag, 0 when empty.
		 */
		private int  getFilterLastWordWidth(){
			String filterLastWord = getFilterLastWord();
			if(filterLastWord != null && !"".equals(filterLastWord)){
				return getTextLength(gc,filterLastWord);
			}else{
				return 0;
			}
		}
		private String getText(){
			return txt;
		}
	}

	/**
	 * get really string with count tag
	 * @param gc
	 * @param originalText
	 * @return
	 */
	private String getRealText(GC gc,String originalText){
		// Returns the untagged text if it fits. Otherwise it keeps leading segments while their
		// width plus the last word stays within the wrap width, then appends the last word.
		// Example: width 100, last word 20, segments of 30 keep two (20+60+30 > 100).
		CountTag countTag = new CountTag(gc,originalText);
		int lastWordWidth = countTag.getFilterLastWordWidth();
		int maxWidth = this.currentColumnWidthForText;
		int count = 0;
		StringBuffer stringBuffer = new StringBuffer();
		if(getTextLength(gc,countTag.getFilterText()) <= maxWidth){
			return countTag.getFilterText();
		}else{
			String text = countTag.getFilterTextWithoutLastWord();
			if(text != null ){
				BreakIterator wrapIter = BreakIterator.getLineInstance();
				wrapIter.setText(text);
				Font oldFont2 = gc.getFont();
				Font boldFont = null;	        
				boolean bold = false;
				int start = wrapIter.first();
				int end = wrapIter.next();
				while(end != BreakIterator.DONE)
				{
					String oldString = text.substring(start,end);
					int lastIndex = oldString.lastIndexOf(_boldTag);
					boolean containsTag = (lastIndex != -1);
					int widthCount = 0;
					if (bold) {
						bold = false;
						if (boldFont == null) {
							boldFont = _parentTable.createNewFont(oldFont2, SWT.BOLD );
						}
			        	oldFont2 = gc.getFont();
			        	gc.setFont(boldFont);
			        	if (containsTag) {			        		
			        		bold = true;
			        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
			        	}				       
				        widthCount = gc.textExtent(oldString).x;
				        gc.setFont(oldFont2);		
				        oldString = _boldTag + oldString;
		        	} else {
		        		if (containsTag) {			        		
			        		bold = true;
			        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
			        	}	
					    widthCount = gc.textExtent(oldString).x;
		        	}
					if((lastWordWidth + count + widthCount) > maxWidth){
						stringBuffer.append(countTag.getFilterLastWord());
						break;
					}else{
						stringBuffer.append(oldString);
						count += widthCount;
						start = end;
						end = wrapIter.next();
					}
				}
				return stringBuffer.toString();
			}else{
				return "";
			}
		}
	}


	/**
	 * Wrap width equals the spanned width minus the text start position and right padding, and one
	 * more column margin for an expandable cell. Example: 200 - 40 - 4 = 156.
	 */
	private int getCurrentColumnWidth(GC gc){
		int currentWidth = 0;
		currentWidth = getSpanedCellsWidth();
		int childrenIdent = 0;
		int tableMargin = 0;
		
		if (_isExpandable) {//the case that cell is a container
			childrenIdent = getParentTable().getColumnMarginLeft();
		}
	
		int marginWidth = 0;
		if (_parentColumn != null && !_parentColumn.isDisposed()) {
			marginWidth = getCellTextStartPos(gc);			
			tableMargin = getCellPaddingRight();	
		}
		
		currentWidth = currentWidth - marginWidth - tableMargin  - childrenIdent ;
		return currentWidth;
	}
	/**
	 * Truncates the text to the given width, keeping a leading bold tag.
	 * @param gc
	 * @param originalText
	 * @param maxWidth
	 * @return
	 */
	private String getTruncatedStr(GC gc,String originalText,int maxWidth){
		// Adds character widths until the sum passes maxWidth and keeps the characters before that
		// one; with 7-pixel characters and a limit of 20 two remain. A leading bold tag is
		// measured in bold, then put back on the result.
		Font oldFont2 = null;
		boolean hasBoldText = false;
		String truncatedText = "";
		if(originalText.indexOf(_boldTag) == 0){
			hasBoldText = true;
		}
		if(hasBoldText){
			oldFont2 = gc.getFont();
		    gc.setFont(_parentTable.createNewFont(oldFont2, SWT.BOLD ));
		    originalText = originalText.substring(1);
		}
        int stringWidth = 0;
        int length = originalText.length();		
		int i = 0;
		while(i < length){
			truncatedText = originalText.substring(i,i+1);
			stringWidth += gc.textExtent(truncatedText).x;
			if(stringWidth > maxWidth)
			    break;
			i++;
		}
		String txt = originalText.substring(0,i);
		String truncatedStr = stringWidth <= maxWidth?originalText:txt;
		if(hasBoldText){
			truncatedStr = _boldTag + truncatedStr;
		}
		if(oldFont2 != null)
		    gc.setFont(oldFont2);
		return truncatedStr;	
	}
	
	STableCellProperty getProperty() {
		return _cellProperty;
	}
	
	
	/**
	 * A disposed cell ignores the text. The row is justified again only when asked and the column
	 * shows more than one line.
	 */
	public void setText(String string, boolean isUpdateJustify) {
		if (isDisposed()) {
			return;
		}
		super.setText(string);
		if (isUpdateJustify && _parentColumn.getRowLines() > 1) {
			_parentRow.justify();
		}
	}
	
	public void setText(String string) {
		if (isDisposed()) {
			return;
		}
		setText(string,true);
	}
	/**
	 * Returns a new empty list before any split, otherwise the live list itself.
	 */
	public ArrayList getSplitText() {
		if (this._splitTextList == null) {
			return new ArrayList(0);
		}
		return this._splitTextList;
	}
	/**
	 * @param text2
	 * @return whether text2 contains bold texts or not
	 */
	private boolean isHasBoldText(String text2) {
		if (text2 != null && !text2.equals("")){
			int hasBoldText = text2.indexOf(_boldTag);
			if (hasBoldText > -1) {
				return true;
			}			
		}
		return false;
	}
	
	/**
	 * Bold-aware width using the same segment rules as drawText, with bold derived from the font
	 * justify chose; empty or null text measures 0.
	 */
	private int getTextLength(GC gc,String txt) {
		int length = 0;
		Font oldFont2 = this.currentGCFont;
		Font boldFont = null;
		if (txt == null || txt.equals("")) {
			return length;
		}
		if (isHasBoldText(txt)) {
	        BreakIterator wrapIter = BreakIterator.getLineInstance();
	        wrapIter.setText(txt);
	        boolean bold = false;
	        int start = wrapIter.first();
	        int end = wrapIter.next();
	        int line_width = 0;
	        String lineStr = null;
	        while(end != BreakIterator.DONE)
	        {
	        	String oldString = txt.substring(start,end);
	        	int lastIndex = oldString.lastIndexOf(_boldTag);
	        	boolean containsTag = (lastIndex != -1);	
	        	int widthCount = 0;
	        	if (bold) {
	        		bold = false;
	        		if (boldFont == null) {
						boldFont = _parentTable.createNewFont(oldFont2, SWT.BOLD );
					}
		        	oldFont2 = gc.getFont();
		        	gc.setFont(boldFont);
		        	if (containsTag) {			        		
		        		bold = true;
		        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
		        	}
		        	if (oldString.lastIndexOf(_blankTag) == -1) {
		        		bold = true;
		        	}
			        widthCount = gc.textExtent(oldString).x;
			        gc.setFont(oldFont2);		
			        lineStr = _boldTag + oldString;
	        	} else {
	        		if (containsTag) {			        		
		        		bold = true;
		        		oldString = oldString.substring(0, oldString.length()-_boldTag.length());
		        	}
	        		widthCount = gc.textExtent(oldString).x;
	        	}
	            line_width += widthCount;  
	            start = end;				            
		        end = wrapIter.next();
	        }
	        length = line_width;
		}else {
		    length = gc.textExtent(txt).x;
		}			
		return length;
	}

	/**
	 * Without a span, or in vertical mode, the column width is returned (plus the extend width
	 * when vertical mode spans empty cells) and the cache is cleared. Otherwise the widths of the
	 * following visible cells are added, up to the span and the row's cell count. Example: span 3
	 * over widths 50, 60, 70 gives 180.
	 */
	protected int getSpanedCellsWidth(){
		int spanCount = this.getColumnSpan();
		STableColumn column = this._parentColumn;
		int realColumnWidth = column.getWidth();
		boolean vdisplay = this._parentTable.isVerticalDisplay();
		if((spanCount <= 1 && !vdisplay) || vdisplay){
			spannedCellWidth = -1;
			if (vdisplay && this._parentTable.isSpanEmptyCellInVerticalMode()) {
				return realColumnWidth + extendWidth;
			}
			return realColumnWidth;
		}
		
		if(!vdisplay){
			// the span is limited to the cells of the row
			int totalCount = _parentRow.getCellCount();
			if (spanCount > totalCount){
				spanCount = totalCount;
			}
			int startColumnIndex = -1;
			int oneColumnWidth = 0;
			startColumnIndex = getIndex();
			int endColumnIndex = startColumnIndex + spanCount;
			if(endColumnIndex > totalCount)
				endColumnIndex = totalCount;
			for(int i = startColumnIndex + 1; i < endColumnIndex ; i++){
				
				STableCell span_Cell = _parentRow.getCell(i);
				if (span_Cell != null && !span_Cell.isDisposed()) {
					STableColumn span_Column = span_Cell.getParentColumn();
					if (span_Column != null && !span_Column.isDisposed() && !span_Column.isHidden()) {
						oneColumnWidth = span_Column.getWidth();
						realColumnWidth = realColumnWidth + oneColumnWidth;
					}
				}
			}
		}
		spannedCellWidth = realColumnWidth;
		return realColumnWidth;
	}	
	
	/**
	 * Reuses the width cached by getSpanedCellsWidth when there is one; otherwise widens the
	 * bounds by the same rules.
	 */
	protected Rectangle getSpandCellsBounds() {
		int spanCount = this.getColumnSpan();
		Rectangle cellBound = getBounds() ;
		boolean vdisplay = this._parentTable.isVerticalDisplay();
		if (spannedCellWidth != -1) {
			cellBound.width = spannedCellWidth;
			return cellBound;
		}
		
		if((spanCount <= 1 && !vdisplay) || vdisplay){
			if (vdisplay && this._parentTable.isSpanEmptyCellInVerticalMode()) {
				cellBound.width += extendWidth;
			}
			return cellBound;
		}
		int totalCount = _parentRow.getCellCount();
		if (spanCount > totalCount){
			spanCount = totalCount;
		}
		Rectangle originalBound = new Rectangle(cellBound.x,cellBound.y,cellBound.width,cellBound.height);
		if(!vdisplay){
			int startColumnIndex = getIndex();
			int endColumnIndex = startColumnIndex + spanCount;
			if(endColumnIndex > totalCount)
				endColumnIndex = totalCount;
			for(int i = startColumnIndex + 1; i < endColumnIndex ; i++){
								
				STableCell span_Cell = _parentRow.getCell(i);
				if (span_Cell != null && !span_Cell.isDisposed()) {
					STableColumn span_Column = span_Cell._parentColumn;
					if (span_Column != null && !span_Column.isDisposed() && !span_Column.isHidden()) {
						originalBound.width += span_Column.getWidth();

					}
				}
			}
		}
		return originalBound;
	}		

	/**
	 * Text start equals column margin plus left padding plus indent (for indentable columns), then
	 * prefix, suffix and image widths, each with one object padding.
	 */
	private int getCellTextStartPos(GC gc) {
		int startxPos = 0;
		int marginWidth = 0;
		int objectPadding = 0;
		int preWidth = 0;
		int columnIdentWidth = 0;
		int offset = 0;
		STable parent = _parentTable;

		if (parent != null && !parent.isDisposed()) {
			objectPadding = parent.getObjectPadding();
			marginWidth = parent.getColumnMarginLeft();
			preWidth = getCellPaddingLeft();
		}
		startxPos = startxPos + marginWidth + preWidth;

		int indentLevel = this.getParentRow().getIndentLevel();
		if (_parentColumn.isIndentable()) {
			columnIdentWidth = indentLevel * parent.getIndentMargin();
		}
		startxPos = startxPos + columnIdentWidth;
		
		STableCellProperty cellProperty = _cellProperty;
		if (cellProperty != null) {

			Image image = cellProperty.prefix;
			String s = cellProperty.suffix;
			offset = cellProperty.offset;

			if (image != null && !image.isDisposed()) {
				startxPos += image.getBounds().width;
				startxPos += objectPadding;
			}

			if (s != null && !s.equals("") && getParentTable().isShowChildrenCount()) {
				startxPos += gc.textExtent(s).x;
				startxPos += objectPadding;
			}
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			startxPos += image.getBounds().width;
			startxPos += objectPadding;
		}
		return startxPos;
	}
	/**
	 * Detect of the text is out of the cell boundary checkTextTruncation 
	 *
	 **/	
	
	public int checkTextTruncation() {
		int remainingWidth = Integer.MAX_VALUE;
		Rectangle clientArea = _parentTable.bodyClientArea;
		Rectangle cellBound = getSpandCellsBounds();
		int startPos = 0;

		startPos = _xpos;
        int tableClientWidth = clientArea.x + clientArea.width;
		
		// the width of the cell that is visible in the table body
		int visibleWidth = Math.min(cellBound.width, tableClientWidth - cellBound.x);
		Iterator it = null;
		if (strLengthList != null) {
			it = strLengthList.iterator();
		}
		while ((it != null) && (it.hasNext())) {
			Integer x = (Integer)it.next();
			remainingWidth = Math.min(remainingWidth, visibleWidth - (startPos + x.intValue()));
		}
        
		final int size = _splitTextList == null ? 0 : _splitTextList.size();
		//calculate the width of the truncated string
		if (size > 0) {
			StringBuffer truncatedStrWidth = new StringBuffer("");
			for (int i = 0; i < size; i++) {
				truncatedStrWidth.append(_splitTextList.get(i));
			}
			   GC gc = new GC(_parentTable.getBody());
			   if (_cellFont != null && !_cellFont.isDisposed()) {
				   gc.setFont(_cellFont);
			   }
			   String cellText = getText();
			   CountTag countTag = new CountTag(gc, cellText);
			   boolean isExistTag = countTag.isExistCountTagInLastWord();
			   int lastWordLength = 0;
			   if (isExistTag) {
				   String lastWord = countTag.getFilterLastWord();
				   lastWordLength = lastWord.length();
				   int cellTextLength = cellText.length();
				   cellText = cellText.substring(0, cellTextLength - lastWordLength - _countTag.length());
				   cellText += lastWord;
			   }
			   String truncatedFlag = "";
			   String truStr = truncatedStrWidth.toString();
			   cellText = cellText.replaceAll("\r\n","");
			   cellText = cellText.replaceAll("\n","");
			   if (!truStr.equals("") && !truStr.equals(cellText)) {
				   int truStrLength = truStr.length();
				   if (truStrLength < cellText.length()) {
					   if (isExistTag) {
						   truncatedFlag = cellText.substring(truStrLength - lastWordLength, cellText.length() - lastWordLength);
					   } else {
						   truncatedFlag = cellText.substring(truStrLength);
					   }
					   remainingWidth = remainingWidth <= (0 - getTextLength(gc, truncatedFlag)) ? remainingWidth : (0 - getTextLength(gc,truncatedFlag));
				   }
			    }

		   gc.dispose();
		}
			// No lines means no measurement, so the whole visible width is reported.
			if(remainingWidth == Integer.MAX_VALUE)
				remainingWidth = visibleWidth;
			return remainingWidth;
		
	}
	
	/**
	 * Sets the vertical alignment. 
	 * 
	 * @param verticalAlignment
	 *            The vertical alignment.
	 */
	public void setVerticalAlignment(int verticalAlignment) {
		this._verticalAlignment = verticalAlignment;
	}
	
	/**
	 * Caculate the attachment text layout width for cell
	 * @param gc
	 * @return
	 */
	private int getAttachmentTextLength(GC gc){
		// The available width is the column width, or every column from this cell to the row end
		// when the cell spans the description area, minus the text start and right padding.
		int colWidth = 0;
		int tableMargin = 0;
		if (getAttachedSpan()) {
			int cellCount = _parentRow.getCellCount();
			for (int i = getIndex(); i < cellCount; i++) {				
				STableColumn col = _parentRow.getCell(i).getParentColumn();
				colWidth += col.getWidth();
			}
		} else {
			colWidth = _parentColumn.getWidth();
		}
		if (_parentColumn != null && !_parentColumn.isDisposed()) {
			tableMargin = getCellPaddingRight();	
		}
		return (colWidth - getCellTextStartPos(gc) - tableMargin);
	}
	
	/**
	 * Caculate the attachment text layout
	 * @param gc
	 */
	private void getSplitAttachmentText(GC gc) {
		// Wraps each non-empty description entry on its own from line-break segments within the
		// available width; a first segment wider than the width becomes its own line.
		int maxWidth = getAttachmentTextLength(gc);
		if (_splitAttachTextList != null) {
			_splitAttachTextList.clear();
		}
		if (this._parentRow.isShowDesc() && this._attachedText != null) {
			//Initialize the buffer
			StringBuffer strLine = new StringBuffer();
			int lineWidth = 0;
						
			for (int i = 0; i < this._attachedText.length; i++) {
				String txtAtt = _attachedText[i];
				
				if (txtAtt == null || "".equals(txtAtt))
					continue;
	            BreakIterator wrapIter = BreakIterator.getLineInstance();
	            wrapIter.setText(txtAtt);
	            
	            int start = wrapIter.first();
	            int end = wrapIter.next();
		         
	            while(end != BreakIterator.DONE)
	            {
	            	String oldString = txtAtt.substring(start,end);
	            	int widthCount = gc.textExtent(oldString).x;
			        if (lineWidth == 0) {
			        	lineWidth = widthCount;
			        	strLine.append(oldString);
			        	if (lineWidth > maxWidth) {//it is not satisfied with some locale
			        		addToSplitAttachTextList(strLine.toString());
			        		lineWidth = 0;
			        		strLine.delete(0, strLine.length());
			        	}
			        } else if (lineWidth + widthCount > maxWidth){
			        	addToSplitAttachTextList(strLine.toString());
		        		strLine.delete(0, strLine.length());
		        		lineWidth = widthCount;
		        		strLine.append(oldString);			        	
			        } else {
			        	lineWidth += widthCount;
		        		strLine.append(oldString);
			        }
		        	start = end;
		    		end = wrapIter.next();
	            }
				
	            if (lineWidth != 0) {
	                	addToSplitAttachTextList(strLine.toString());
	                	lineWidth=0;
	                	strLine.delete(0, strLine.length());		    	
	            }
				
			}//for			
		
		}	
	}
	
	/**
	 * Gets the cell gradient background color array
	 * 
	 * @return
	 */
	private Color[] getCellGradientBackgroundColor() {
		// High contrast gives two list background colors; otherwise a pair exists only when both
		// colors are set and undisposed, and null makes fillBackground use the solid color.
		if(_parentTable.isHighContrast){
			return new Color[]{getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND),
					getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND)};
		}
		if (_cellGradientFgColor != null && !_cellGradientFgColor.isDisposed() 
				&& _cellBgColor != null && !_cellBgColor.isDisposed()) 
		{
			return new Color[] {_cellGradientFgColor,_cellBgColor};
		}
		return null;
	}
	
	/**
	 * Sets the cell gradient background color array
	 * 
	 * @param fg
	 *            The gradient foreground color
	 * @param bg
	 *            The gradient background color
	 */
	private void setCellGradientBackgroundColor(Color fg, Color bg) {
		// The second color is also the cell's solid background color.
		_cellGradientFgColor = fg;
		_cellBgColor = bg;
	}



	void setInLastRowInVerticalMode(boolean b) {
		inLastRowInVerticalMode = b;
	}
	void setEmpty() {
		// Empty means covered by a span, or with no text, no usable image, no prefix and no
		// suffix; a suffix alone keeps the cell non-empty.
		isEmpty = false;
		if (_columnSpan == -1) {
			isEmpty = true;
			return;
		}
		if (getText() != null && !getText().equals("")) {
			return;
		}
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			return;
		}
		STableCellProperty prop = getProperty();
		if (prop == null) {
			isEmpty = true;
			return;
		}
		if (prop.prefix == null && (prop.suffix == null || prop.suffix.equals(""))) {
			isEmpty = true;
			return;
		}
			
		
	}

	boolean isEmpty() {
		return isEmpty;
	}
	void addExtendWidth(int extendWidth) {
		// Widths add up until resetExtendInfo clears them.
		this.extendWidth += extendWidth;
	}

	void resetExtendInfo() {
		extendWidth = 0;
		setSpannedInVerticalMode(false);
	}
	void setSpannedInVerticalMode(boolean spannedInVerticalMode) {
		this.spannedInVerticalMode = spannedInVerticalMode;
	}
	
	private void addToSplitAttachTextList(String splitTxt) {
		if (this._splitAttachTextList == null) {
			this._splitAttachTextList = new ArrayList(4);
		}
		this._splitAttachTextList.add(splitTxt);
	}
	
}
