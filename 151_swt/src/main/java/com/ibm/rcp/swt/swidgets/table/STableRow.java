/*
 * Paints one table row and measures its height. There are three painting paths: paint lays cells
 * out left to right, paintVertical stacks them in sub-rows taken from the table's vertical layout,
 * and paintFreezeColumns draws only the frozen columns. Each path picks the GC colors in
 * setGCContext, then draws the background, borders, grid, cells, edge lines and focus border
 * through shared helpers that read the useSkin flag each path sets at its start. justify measures
 * the row with a temporary GC, caches the result, and in vertical mode records one height per
 * sub-row. paintVertical draws only the background until those heights exist for the current
 * layout, so justify must run first. Cells live in _cells by column model index, and getCell and
 * getCells map visual positions onto that array.
 */
package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.table.STableCell.STableCellProperty;
import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import java.util.ArrayList;
import java.util.HashMap;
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
import org.eclipse.swt.widgets.ScrollBar;

/**
 * Instances of this class represent a selectable user interface object
 * that represents an item in a table.
 * <p>
 * <dl>
 * <dt><b>Styles:</b></dt>
 * <dd>none</dd>
 * <dt><b>Events:</b></dt>
 * <dd>(none)</dd>
 * </dl>
 * This class may be subclassed <em>by developers</em>.
 * </p>
 */
public class STableRow extends STableItem
{

	static final int MS_IDLE     = 0;
	static final int MS_PRERESIZE = 1;
	static final int MS_DOWN     = 2;
	static final int MS_UP       = 3;

	// The FontMetrics for this row, cached once computed.
	private FontMetrics _fontMetrics;
	/**
	 * One cell per column, indexed by the column's model index (column.getIndex()) and sized at
	 * construction; getCell, getCells and getItemCells translate visual positions into this index
	 * space.
	 */
	protected STableCell[] _cells;
	//the background color of isSelected row in inactive mode.
	private Color inactiveSelectedBgColor = STableConstants.dark_gray;
	// The saved sub-row heights for the vertical display
	private List verticalRowJustifyData = null;

	/**
	 * Each public constructor builds the cells through commonConstructorCode once the superclass
	 * has attached the row to its table.
	 */
	public STableRow(
		STable table,
		int index,
		int style)
	{
		super(table, index, style);
		commonConstructorCode(table, index);
	}

	/**
	 * This constructor does not call commonConstructorCode, so _cells stays null; getCellCount
	 * then returns 0 and getCells returns an empty array.
	 */
	STableRow(STable table)
	{
		super(table);
	}

	public STableRow(STable table, int index)
	{
		super(table, index);
		commonConstructorCode(table, index);
	}

	/**
	 * The item-based constructors take the table from item._parentTable rather than from a
	 * parameter.
	 */
	public STableRow(STableItem item, int index)
	{
		super(item, index);
		commonConstructorCode(item._parentTable, index);
	}

	public STableRow(STableItem item, int index, int style)
	{
		super(item, index, style);
		commonConstructorCode(item._parentTable, index);
	}

	/**
	 * The column count is read from _parentTable, which the superclass constructor set, not from
	 * the table argument. Example: a table with 3 columns gives 3 cells, and cell i is bound to
	 * getColumn(i) with index i.
	 */
	private void commonConstructorCode(STable table, int index)
	{
        int numOfCells = _parentTable.getColumnCount();
        // A table with no columns gets a 20-pixel column created in it as a side effect, so every
        // row built here has at least one cell for getColumn(0) to back.
        if(numOfCells==0)
        {
        	STableColumn column = new STableColumn(table, 0);
        	column.setWidth(20);
        	
        	numOfCells = 1;
        }
        
        _cells = new STableCell[numOfCells];
        
        for (int i = 0; i < numOfCells; i++)
        {
			_cells[i] = new STableCell(this,_parentTable.getColumn(i), 0, i);        
		}    
	}
	/**
	 * Chooses the row's colors in layers: alternate background first, then thread colors, then
	 * full-row selection colors. If none of these applied, the item paint modifier and finally the
	 * row's own colors are used. High contrast mode can override the result at the end.
	 */
	private void setGCContext(GC e, int level, boolean expanded)
	{
	    STableItem topItem = _parentTable.getTopItem();
	    boolean isTop = (this == topItem);
	    Color bgColor = null;
	    Color fgColor = null;
	    boolean usePaintModifier = false; 
		IPaintModifier tablePaintModifier = _parentTable.getItemPaintModifier();

		if (_parentTable.isAlternateBackground()==true)
		{
		    Color altColor = null;
		    // Alternate colors are chosen by screen parity and not by item index, so the stripe
		    // pattern follows what is visible.
		    if (_parentTable.isAltBgColorDifferent())
			{
			    if (isTop)
				{  
					int topRowIndex = _parentTable.getTopItemScreenIndex();
					altColor = _parentTable.getAlternateColor(topRowIndex % 2);      
				}      
				else      
				{      
					// Example: the top item sits at screen index 4 and this row's _showIndex is 3
					// above the top item's, so (4 + 3) % 2 = 1 and getAlternateColor(1) is used.
					int topRowIndex = _parentTable.getTopItemScreenIndex();
					int topItemRowIndex = _showIndex - topItem._showIndex;      
					// If either index is -1, altColor stays null and the alternate stripe is left
					// out for this row.
					if (topItemRowIndex != -1 && topRowIndex != -1 )      
					{      
						altColor = _parentTable.getAlternateColor((topRowIndex + topItemRowIndex) % 2);      
					}      
				}   
			}			
		if (altColor != null)
			{
				bgColor = altColor;
			}
		}

		if (_parentTable.isThreading())
		{
			// A thread header is a top-level expanded row that is not a control item; nested rows
			// (level > 0) get the thread body color instead.
			if (level == 0 && expanded && !_parentTable.isControlItem(this))
			{
				Color newColor = _parentTable.getThreadHeaderBackgroundColor();
				if (newColor != null)
				{
					bgColor = newColor;
					fgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
					usePaintModifier = true;
				}
			} else if (level > 0)
			{
				Color newColor = _parentTable.getThreadBackgroundColor();
				if (newColor != null)
				{
					bgColor = newColor;
					fgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND);
					usePaintModifier = true;
				}
			}
		}
		
		// The row colors are recorded before the selection override below, so they keep the
		// alternate or thread choice (possibly null) and not the selection colors.
		setRowForeColor(fgColor);
		
		setRowBgColor(bgColor);
	
		// Full-row selection colors apply only when neither cell selection nor gutter selection is
		// enabled, because those modes mark selection elsewhere.
		if ((isSelected()
			&& !_parentTable.isCellSelectionEnabled())
			&& !_parentTable.getGutterSelectionEnabled())
		{
			fgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
			bgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION);
			usePaintModifier = true;
		}

		// The item paint modifier is consulted only when no earlier rule chose colors. Its
		// foreground is taken from getForeground, while its background depends on its type.
		if (!usePaintModifier)
		{
			if (tablePaintModifier != null)
			{
				Color color = tablePaintModifier.getForeground(getData());
				if (color != null)
				{
					fgColor = color;
					usePaintModifier = true;
					setRowForeColor(color);
					isItemForegroundChanged = true;
				}
				// An advanced modifier supplies a gradient instead of a plain background, and
				// getBackground is not asked in that case; the gradient is accepted only as
				// exactly two non-null colors.
				if (tablePaintModifier instanceof IAdvancedPaintModifier)
				{
					Color[] gradi = ((IAdvancedPaintModifier) tablePaintModifier).getGradientBackgroundColor(this.getData());				
					if (gradi != null && gradi.length == 2 && gradi[0] != null && gradi[1] != null)
					{
						setGradientBackgroundColor(gradi[0], gradi[1]); 
					}				
				} else
				{
					color = tablePaintModifier.getBackground(getData());
					if (color != null)
					{
						bgColor = color;
						usePaintModifier = true;
						setRowBgColor(bgColor);
						isItemBackgroundChanged = true;
					}
				}
			}

			// Any color still null falls back to the row's own foreground or background, and is
			// stored as the row color as well.
			if (fgColor == null)
			{
				fgColor = getForeground();
				usePaintModifier = true;
				setRowForeColor(fgColor);
			}
			if (bgColor == null)
			{
				bgColor = getBackground();
				usePaintModifier = true;
				setRowBgColor(bgColor);
			}
		}

		if (usePaintModifier)
		{
			e.setForeground(fgColor);
			e.setBackground(bgColor);
		}
	
		// In high contrast the system list colors replace whatever was chosen, with selection
		// colors kept under the same selection rule as above.
		if (_parentTable.isHighContrast)
		{
			if ((isSelected()
					&& !_parentTable.isCellSelectionEnabled())
					&& !_parentTable.getGutterSelectionEnabled())
			{				
				e.setForeground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
				e.setBackground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION));			
			}else if(!usePaintModifier)
			{
				e.setForeground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
				e.setBackground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
			}
		}
	}	
	/**
	 * Paints the row in horizontal layout. It fills the row width, sets the GC colors and font,
	 * draws background, border and grid, then each visible non-frozen cell, then the edge lines
	 * and focus border. Frozen columns are skipped here and painted by paintFreezeColumns.
	 */
	public void paint(
		GC e,
		Point drawPoint,
		Rectangle clipRect,
		Rectangle rowRect,
		int level, int numberOfRows, boolean expanded, int rowColor)
	{
		
		if (isDisposed())
		{
			return;
		}
		
		
		// During tall-row scrolling the top item is drawn at the table's current high-row
		// position; this changes rowRect and drawPoint, which the caller passed in.
		if (getParentTable().isTallRowScrolling())
		{
			if (getParentTable().getTopItem() == this)
			{
				if (getParentTable().isInTallRowScroll())
				{
					rowRect.y = getParentTable().getHighRowPos();
					drawPoint.y = rowRect.y;
				}
			}			
		}
	
		// Nothing is drawn when the GC clip does not touch the row.
		if (!e.getClipping().intersects(rowRect))
		{
			return;
		}
		
		Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();

		// useSkin is a shared flag read by every draw helper below; high contrast always turns
		// skinning off.
		if(_parentTable.isHighContrast)
			useSkin = false;
		else
			useSkin = true;
			
		// The first fill spans the whole client area width and not only rowRect, so the area to
		// the right of the last column matches the row.
		if(useSkin && skin != null){
			skinInfo.part = 15;
		    skinInfo.state = 0;
		    skin.drawBackground(e,new Rectangle(drawPoint.x, drawPoint.y, _parentTable.getClientArea().width, rowRect.height),skinInfo);
			
		}else
		{
			Color oldbg = e.getBackground();
			e.setBackground(this.getBackground());
			e.fillRectangle(drawPoint.x, drawPoint.y, _parentTable.getClientArea().width, rowRect.height);		
			e.setBackground(oldbg);
		}			
		Point pt = new Point(drawPoint.x, drawPoint.y);

		int clientwidth = _parentTable.bodyClientArea.width;
		int twidth = _parentTable.getWidth();
		GC gc = e;

		// The GC colors must be set before fillBackground, which fills with the GC background.
		setGCContext(gc, level, expanded);
		Font newFont = null;
		Font oldFont = getEffectiveFont();		
		// A font style of -1 means no style change; otherwise a derived font is built and used for
		// the cells.
		int style =	getFontStyle() ;
		if(style != -1){
			newFont = _parentTable.createNewFont(oldFont, style);
			if(newFont != null && !newFont.isDisposed())
				oldFont = newFont;
		}
			
		Color fg = null;
		Color bg = null;


		// When the body client area is wider than the table and full-row selection is off, the GC
		// colors are swapped and then put back, leaving the GC as setGCContext set it. fg and bg
		// still hold the table colors used just below.
		if (clientwidth > twidth)
		{
			Color bg2 = null;
			Color fg2 = null;

			if (!_parentTable.getFullRowSelection())
			{
				bg2 = gc.getForeground();
				fg2 = gc.getBackground();

				fg = _parentTable.getForeground();
				bg = _parentTable.getBackground();
				if(!_parentTable.isTableActive())
				{
					fg = getDisplay().getSystemColor(SWT.COLOR_GRAY);
				}
				gc.setForeground(fg);
				gc.setBackground(bg);
			}
			
			if (!_parentTable.getFullRowSelection())
			{
				gc.setForeground(bg2);
				gc.setBackground(fg2);
			}
		}

		// In an inactive table without gutter selection, a selected row takes
		// inactiveSelectedBgColor. An unselected row keeps whatever bg holds (the table background
		// from the block above, or null, which leaves the GC unchanged). Skinning is turned off
		// for the rest of this paint.
		if(!_parentTable.isTableActive() && !_parentTable.getGutterSelectionEnabled())
		{
			if (this.isSelected())
			{
				bg = this.inactiveSelectedBgColor;
			}	
			if (bg != null)
			{			
				gc.setBackground(bg);
			}
			useSkin = false;
		}
		// Background, border and grid are drawn before the cells so the cell contents paint on top
		// of them.
		fillBackground(gc, drawPoint, clipRect, rowRect, level, expanded);
		
		drawBorder(gc, drawPoint, clipRect, rowRect, level, expanded);		
		drawGrid(gc, drawPoint, clipRect, rowRect, level, expanded);	
	
		//Separator rows only paint the separator line
		if(isSeparator())
		{			
			// A separator row returns before the GC font is changed, so the finally block below
			// does not apply to it.
			drawSeparatorLine(gc, drawPoint, clipRect, rowRect);
			return;
		}		
		
		//indentation of the tree level
		int margin = level * _parentTable.getIndentMargin();
		
		// In horizontal mode getCells returns cells in visual order, so x below is a visual
		// position.
		STableCell[] cells = getCells();

		Font oldFont2 = gc.getFont();

		if (oldFont != null && !oldFont.isDisposed())
		{
			gc.setFont(oldFont);
		}

		try
		{
			// Threading adds the border margin as a leading offset on the first visible cell and
			// as a tail offset on the last visible, non-spanned cell. Example: margin 4, column 0
			// hidden and columns 1 to 3 shown gives cell 1 offset 4 (plus indent if indentable)
			// and cell 3 tailoffset 4.
			int firstVisibleCell = getFirstVisibleCell(cells);
			int lastVisibleCell = getLastVisibleCell(cells);
					
			for (int x = 0; x < cells.length; x++)
			{
				// Hidden and spanned cells go to the else branch, which hides any Control held as
				// data and carries endPosition forward.
				if (!cells[x]._parentColumn.isHidden() && !cells[x].isSpanned())
				{
					// frozen columns are painted by paintFreezeColumns
					if (_parentTable.isFreezeLeft && _parentTable.getLeftFreezes().contains(cells[x].getParentColumn()))
					{
						continue;
					}
					if (_parentTable.isFreezeRight && _parentTable.getRightFreezes().contains(cells[x].getParentColumn()))
					{
						continue;
					}
	
					STableCellProperty property = null;
					int threadmargin = 0;
					int threadmargin2 = 0;
					if (x == firstVisibleCell && _parentTable.isThreading())
					{
						threadmargin += _parentTable.getThreadBorderMargin();
					}
	
					if (x == lastVisibleCell && _parentTable.isThreading())
					{
						threadmargin2 += _parentTable.getThreadBorderMargin();
					}
	
					int offset = 0;
	
					if (cells[x]._parentColumn.isIndentable())
					{
						offset = threadmargin + margin;
					}
					else
					{
						offset = threadmargin;
					}
										
					cells[x].getBounds();
					Rectangle cellRect = cells[x].getSpandCellsBounds();
					
					// The cell takes the row's y and height, so cells fill the row even when
					// tall-row scrolling moved it.
					cellRect.y = rowRect.y;
					cellRect.height = rowRect.height;
	
					property = cells[x].getProperty();
					// The property is reset on every paint. A merged child cell (parentCell set)
					// does not get the thread offset here.
					property.init();
	                if(cells[x].parentCell == null){
	                	property.offset = offset;
	                }
					property.tailoffset = threadmargin2;
					// For the thread cell of an expandable row the suffix shows numberOfRows. The
					// prefix is minusImage when expanded; when collapsed it is selImage if the row
					// is selected and that image is usable, else plusImage.
					if (cells[x].isThreadCell())
					{
						if (hasExpandState() && isTwistieVisible())
						{

							property.suffix = String.valueOf(numberOfRows);

							if (expanded)
							{
								property.prefix = minusImage;									
							}
							else
							{
        					    if (isSelected() && selImage != null && !selImage.isDisposed()){
        					    	property.prefix = selImage;
        					    }else{
        					    	property.prefix = plusImage;
        					    }
							}								
						}
					}

					// These branches set offset to the tree indent alone, replacing the value set
					// above for indentable columns. With merged columns a merged group is indented
					// only when x equals the group column's first merged visual index.
					if(_parentTable.isColumnMerged){
						STableColumn column;
					    if(cells[x].parentCell!=null||cells[x].childCellList!=null)
							{
							    column = cells[x].childCellList!=null?cells[x]._parentColumn:cells[x].parentCell.getParentColumn();
							    if (column.getFirstMergedVisualIndex()==x&&column.isIndentable())
							    {
									property.offset = margin;
								}
							}
						else
						{
								if (cells[x]._parentColumn.isIndentable())
								{
									property.offset = margin;
								}
		
						}
						
					}else
					{
						if (cells[x]._parentColumn.isIndentable())
						{
							property.offset = margin;
						}
					}	
					
					
					
					Rectangle finalRect = new Rectangle(cellRect.x, cellRect.y, cellRect.width, cellRect.height);

					// A cell lying wholly left of the clip hides its embedded Control and is
					// skipped, so controls do not linger over scrolled-out cells.
					if (finalRect.x + finalRect.width < clipRect.x)
					{
						// cell scrolled beyond the left side of the client area
						if (cells[x].getData() != null && cells[x].getData() instanceof Control)
						{
							((Control) cells[x].getData()).setVisible(false);
						}
						continue;
					}

					// finalRect becomes the cell size at origin (0,0), while cellRect keeps the
					// cell's position in row coordinates.
					finalRect = new Rectangle(0, 0, finalRect.width, finalRect.height);	
					
					Color fgColor = e.getForeground();
					
					// The cell-selection foreground is put back after painting only when the cell
					// reports itself selected.
					if (_parentTable.isCellSelectionEnabled() && cells[x].isSelected())
					{
						Color selFgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
						e.setForeground(selFgColor);
					}

                    pt.x = cellRect.x;
                    pt.y = cellRect.y;
										
					cells[x].paint(e, pt, finalRect, cellRect);			
					if(cells[x].isSelected())
					e.setForeground(fgColor);
				}
				else
				{
					if (cells[x].getData() != null && cells[x].getData() instanceof Control)
					{
						((Control) cells[x].getData()).setVisible(false);
					}
					// When a merged parent's group has first merged visual index -1, x jumps past
					// its child cells so they are not visited. Otherwise the cell records its x as
					// endPosition.
					if(_parentTable.isColumnMerged){
						if(cells[x].childCellList!=null){
							if(cells[x]._parentColumn.getFirstMergedVisualIndex()==-1){
								x += cells[x].childCellList.size();
							} else {
							    cells[x].endPosition = cells[x].getBounds().x;
							}
				        }
				        else {
				            // Hidden or spanned cells inherit the previous cell's endPosition.
				            // Example: cell 1 has endPosition 120 and cells 2 and 3 are hidden, so
				            // both get 120.
				            if (x-1>=0){
				                cells[x].endPosition = cells[x-1].endPosition;
				            }
				            
				        }
					    
					} else {
					    if (x-1>=0){
				            cells[x].endPosition = cells[x-1].endPosition;
				        }
					    
					}
					
				}
			}
				
			// Draw row top and bottom lines
			drawTopLine(gc, drawPoint, clipRect, rowRect);
			drawBottomLine(gc, drawPoint, clipRect, rowRect);
	
			// Custom per-row lines come after the standard lines, and the focus border is drawn
			// last so nothing paints over it.
			drawLines(gc, drawPoint, clipRect, rowRect);
		
	
			drawFocusedBorder(gc, drawPoint, clipRect, rowRect);			
			
		}
		finally{
			// The GC font is restored even if a cell paint throws, because the GC is shared with
			// the caller.
			if (oldFont2 != null && !oldFont2.isDisposed())
			{
				gc.setFont(oldFont2);
			}
			if(newFont != null){
				newFont = null;
			}
		}
	}
	
	/**
	 * The line is centred vertically in the row. Example: row height 20 and separator height 4
	 * give a line rectangle starting at y + 10 - 2 - 1 = y + 7.
	 */
	private void drawSeparatorLine(GC gc, Point drawPoint, Rectangle clipRect, Rectangle rowRect)
	{
		STable table = _parentTable;
		Skin skin = table.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		// Row coordinates are converted to clip-relative coordinates: x adds rowRect.x and
		// subtracts clipRect.x, and y subtracts clipRect.y.
		drawPoint = new Point(drawPoint.x + rowRect.x - clipRect.x, drawPoint.y - clipRect.y);
		
		Color oldFGColor = gc.getForeground();
		Color oldBGColor = gc.getBackground();
		
		int height = table.getTableSeparatorHeight();
		// A separator taller than the row is drawn 1 pixel high instead.
		if(height>rowRect.height)
			height = 1;
		//line rectangle
		Rectangle linerect = new Rectangle(drawPoint.x, drawPoint.y + rowRect.height/2 - (height/2) -1, rowRect.width, height);
		Color[] colorarray = table.getTableSeparatorColor();
		
		if(useSkin && skin != null){
			skinInfo.part = 48;
		    skinInfo.state = 0;
		    skin.drawDecoration(gc,linerect,skinInfo);
		}else
		{
			// Without a skin, two bands are drawn: the upper half of the line in the first table
			// separator color and the lower half, starting height/2 + 1 down, in the second.
			// Example: height 4 gives two 2-pixel bands.
			gc.setForeground(colorarray[0]);
            gc.setBackground(colorarray[0]);
            gc.drawRectangle(linerect.x, linerect.y, linerect.width, linerect.height/2);
            gc.fillRectangle(linerect.x, linerect.y, linerect.width, linerect.height/2);
            
            gc.setForeground(colorarray[1]);
            gc.setBackground(colorarray[1]);
            gc.drawRectangle(linerect.x,linerect.y+ linerect.height/2 + 1, linerect.width, linerect.height/2);
            gc.fillRectangle(linerect.x,linerect.y+ linerect.height/2 + 1, linerect.width, linerect.height/2);           
		}
		
		gc.setBackground(oldBGColor);
		gc.setForeground(oldFGColor);	
	}
	
	/**
	 * Draws only when this row asks for a top line. The GC foreground, line style and line width
	 * are saved and restored around the drawing.
	 */
	private void drawTopLine(GC gc, Point drawPoint, Rectangle clipRect, Rectangle rowRect)
	{
	    if (isDrawTopLine()==false) return;
	    
		STable table = _parentTable;
		Skin skin = table.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		drawPoint = new Point(drawPoint.x + rowRect.x - clipRect.x, drawPoint.y - clipRect.y);
		
		Color oldColor = gc.getForeground();
		int oldlineStyle = gc.getLineStyle();
		int oldlineWidth = gc.getLineWidth();
		int width = rowRect.width;
		
		if(useSkin && skin != null){
			skinInfo.part = 47;
		    skinInfo.state = 0;
		    Rectangle lineRect = new Rectangle(drawPoint.x, drawPoint.y, width, rowRect.height);
		    skin.drawBorder(gc,lineRect,skinInfo);
		}else
		{
			gc.setLineStyle(table.getLineStyle());
			gc.setLineWidth(table.getGridLineWidth());
			gc.setForeground(table.getLineColor());	
			gc.drawLine(drawPoint.x, drawPoint.y, drawPoint.x+width,drawPoint.y);			
		}		
		
		gc.setForeground(oldColor);
		gc.setLineStyle(oldlineStyle);
		gc.setLineWidth(oldlineWidth);
	}

	
	/**
	 * Fills the row body. An inactive table outside high contrast draws at alpha 150, which is
	 * reset to 255 at the end. useSkin is saved and restored because it is narrowed here for
	 * unselected rows.
	 */
	private void fillBackground(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect, int level, boolean expanded)
	{
	    if(!_parentTable.isTableActive()&&!_parentTable.isHighContrast){
	        gc.setAlpha(150);		    
		}
	    Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		boolean savedSkin = useSkin;
		
		Color oldColor = gc.getForeground();
		Color oldbgColor = gc.getBackground();
	    
		Color firstColor = null;
		Color secondColor = null;

		if (getGradientBackgroundColor() != null)
		{
			firstColor = getGradientBackgroundColor()[0];
			secondColor = getGradientBackgroundColor()[1];
		}	
		
		// Unselected rows, or any row under gutter selection, skip the skin when alternate
		// backgrounds are on or the row's background was changed, so those colors show.
		if(useSkin && (!isSelected() || _parentTable.getGutterSelectionEnabled()))
		{
			if (_parentTable.isAlternateBackground()){
				useSkin = false;
			}else
			useSkin = !isItemBackgroundChanged();
		}
		
  		// One pixel is left off the bottom, where the bottom line is drawn.
  		Rectangle newRowRect = new Rectangle (rowRect.x, rowRect.y, rowRect.width, rowRect.height - 1);
        Point pt1 = new Point(pt.x + newRowRect.x - clipRect.x, pt.y - clipRect.y);
        int bgWidth = newRowRect.width;
        int bgHeight = newRowRect.height;
    	// Threading insets the fill on both sides. Example: margin 3 and width 200 give x + 3 and
    	// width 194.
    	if (_parentTable.isThreading())    	
    	{
       		pt1.x += _parentTable.getThreadBorderMargin();
            bgWidth -= _parentTable.getThreadBorderMargin() * 2;
    	}        
    	
        // first level row or visible child of a thread
        if (level == 0 || (isVisible() && _parentTable.isThreading()))
        {
        	// Selection is drawn here only under the same full-row rule used in setGCContext.
        	boolean selected = (isSelected() && !_parentTable.isCellSelectionEnabled()) && !_parentTable.getGutterSelectionEnabled();

        	if(useSkin && skin != null){
		        			 
		        if(level==0){ 
		        		skinInfo.part = 15;
		        }else
		        		skinInfo.part = 23;
		        				        
		        // The skin selection state depends on whether the table body has keyboard focus.
		        if(selected){
		                if(_parentTable.getBody().isFocusControl())
		           		     skinInfo.state = 4;
		                else
		                	 skinInfo.state = 51;
		                
		                skin.drawBackground(gc,new Rectangle(pt1.x, pt1.y, bgWidth, bgHeight),skinInfo);
		                
		        }else{
		                //background
		        	    	skinInfo.state = 0;
		        	    	skin.drawBackground(gc,new Rectangle(pt1.x, pt1.y, bgWidth, bgHeight),skinInfo);	        	    	
		         }
		         
        	}else
        	{        		
        		 // Without a skin, a selected row is filled with the GC background that
        		 // setGCContext or the inactive rule already set.
        		 if (selected)
                 {
        	    	   gc.fillRectangle(pt1.x, pt1.y, bgWidth, bgHeight);
                 }
                 else if (firstColor != null && !firstColor.isDisposed() && !_parentTable.isHighContrast)
                 {
                		
                		// The gradient runs vertically from the first color at the top to the
                		// second at the bottom.
                		gc.setForeground(firstColor);
                		gc.setBackground(secondColor);		
                		gc.fillGradientRectangle(pt1.x, pt1.y, bgWidth, bgHeight, true);                        		
                 }
                 else
                 {           
                	 gc.fillRectangle(pt1.x, pt1.y, bgWidth, bgHeight);
                 }
        	}
        }
	    useSkin = savedSkin;
	    gc.setForeground(oldColor);
        gc.setBackground(oldbgColor);
        
        if(!_parentTable.isTableActive()&&!_parentTable.isHighContrast){
	        gc.setAlpha(255);		    
        }
		
	}
	
	
	/**
	 * Draws thread grid outlines only when thread lines are visible, and never for a collapsed
	 * top-level row.
	 */
	private void drawGrid(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect, int level, boolean expanded)
	{
		Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		
		if (!_parentTable.isThreadLineVisible())
		{
			return;
		}		
		
		if (level == 0 && !expanded)
		{
			return;
		}
		
		Point pt1 = new Point(pt.x + rowRect.x - clipRect.x, pt.y - clipRect.y);
		int bgWidth = rowRect.width;

		if (_parentTable.isThreading())    	
		{
			pt1.x += _parentTable.getThreadBorderMargin();
			bgWidth -= _parentTable.getThreadBorderMargin() * 2;
		}

		Color oldColor = gc.getForeground();
		int oldStyle = gc.getLineStyle();
		gc.setForeground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BORDER));
		gc.setLineStyle(SWT.LINE_SOLID);

		// An expanded top-level row draws a rounded outline three row heights tall, which reaches
		// past this row into the following ones.
		if (level == 0 && expanded)
		{
			if(useSkin && skin != null){
				skinInfo.part = 12;
				skinInfo.state = 0;
				skin.drawBorder(gc,new Rectangle(pt1.x, pt1.y, bgWidth, rowRect.height),skinInfo);
			}else
			{
				gc.drawRoundRectangle(pt1.x, pt1.y, bgWidth - 1, rowRect.height * 3, 10, 10);
			}			
		}
		else if (level != 0 && isVisible() && _parentTable.isThreading())
		{			
			if(useSkin && skin != null){
				skinInfo.part = 11;
				skinInfo.state = 0;
				skin.drawBorder(gc,new Rectangle(pt1.x, pt1.y, bgWidth, rowRect.height),skinInfo);
			}else
			{
				gc.drawRectangle(pt1.x, pt1.y, bgWidth - 1, rowRect.height);
			}						
		}
		
		gc.setForeground(oldColor);
		gc.setLineStyle(oldStyle);
	}
	
	/**
	 * Outlines threaded rows when the table shows thread borders. In an inactive table the focus
	 * item gets no border.
	 */
	private void drawBorder(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect, int level, boolean expanded)
	{
		Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
				
		if (!_parentTable.isThreadBorderVisible() || !_parentTable.isThreading())
		{
			return;
		}
		
		if (!_parentTable.isTableActive())
		{
			STableItem item = _parentTable.getFocusItem();
			if (item != null && item.equals(this))
			{
				return;
			}
		}

		Point pt1 = new Point(pt.x + rowRect.x - clipRect.x, pt.y - clipRect.y);
		// The width is reduced by 1 so the right edge falls inside the row, and then again by both
		// thread margins.
		int bgWidth = rowRect.width - 1;

		if (_parentTable.isThreading())    	
		{
			pt1.x += _parentTable.getThreadBorderMargin();
			bgWidth -= _parentTable.getThreadBorderMargin() * 2;
		}

		Color oldColor = gc.getForeground();
		gc.setForeground(_parentTable.getLineColor());

		if (level == 0 && expanded && useSkin && skin != null)
		{
			if(useSkin && skin != null){
				skinInfo.part = 8;
				skinInfo.state = 0;
				skin.drawBorder(gc,new Rectangle(pt1.x, pt1.y, bgWidth, rowRect.height),skinInfo);
			}else
			{
				gc.drawRoundRectangle(pt1.x, pt1.y, bgWidth, rowRect.height * 3, 10, 10);	
			}						
		}
		
		if (level > 0 && isVisible())
		{			
			
			if(useSkin && skin != null){
				skinInfo.part = 9;
				skinInfo.state = 0;
				skin.drawBorder(gc,new Rectangle(pt1.x, pt1.y, bgWidth, rowRect.height),skinInfo);
			}else
			{
				// A nested row's rectangle starts one pixel above the row and is two pixels
				// taller, so the borders of adjacent nested rows overlap.
				gc.drawRectangle(pt1.x, pt1.y - 1, bgWidth, rowRect.height + 2);
			}						
		}

		gc.setForeground(oldColor);
	}
	/**
	 * Draws the focus outline only for the focused row, when the table shows focus borders, cell
	 * selection is off, and the body has focus or gutter selection is on.
	 */
	private void drawFocusedBorder(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect)
	{
		if (!isFocused() || !_parentTable.getShowFocusBorder())
		{
			return;
		}
		if (_parentTable.isCellSelectionEnabled())
		{
			return;
		}
		if ((!_parentTable.getBody().isFocusControl()) && !_parentTable.getGutterSelectionEnabled())
		{
			return;
		}
		if (!_parentTable.isTableActive())
		{
			STableItem item = _parentTable.getFocusItem();
			if (item != null && item.equals(this))
			{
				return;
			}
		}
	
	    Skin skin = _parentTable.getSkin();
	    AbstractSkinInfo skinInfo = new STableSkinInfo();		
		Point pt1 = new Point(pt.x + rowRect.x - clipRect.x, pt.y - clipRect.y);
		int bgWidth = rowRect.width;
		STableBody tableBody = (STableBody)this._parentTable.getBody();
		ScrollBar horizontalBar = tableBody.getHorizontalBar();

		// Without a visible horizontal scrollbar the width is clamped to the client area. Example:
		// row width 800 and client width 600 give 600, before the thread margins are subtracted.
		if(horizontalBar == null || !horizontalBar.isVisible()){
			int clientareawidth = tableBody.getClientArea().width;
			bgWidth = (bgWidth>clientareawidth) ? clientareawidth :bgWidth;
		}
			
		int bgHeight = rowRect.height;

		if (_parentTable.isThreading())    	
		{
			pt1.x += _parentTable.getThreadBorderMargin();
			bgWidth -= _parentTable.getThreadBorderMargin() * 2;
		}
		
		// The rectangle is one pixel narrower and two pixels shorter than the row, so it stays
		// inside the row's bottom line.
		Rectangle rect = new Rectangle(pt1.x, pt1.y, bgWidth - 1, bgHeight - 2);
		
		Color oldColor = gc.getForeground();	
		int oldStyle = gc.getLineStyle();
		
		if(useSkin  && skin != null){
			if( _parentTable.getGutterSelectionEnabled() ){
				skinInfo.part = 50;
				if(_parentTable.getBody().isFocusControl())
					skinInfo.state = 2;
				else
					skinInfo.state = 51;					
			}else{
				skinInfo.part = 2;
				skinInfo.state = 2;
			}
			skin.drawBorder(gc,rect,skinInfo);
		}else{
			// Without a skin, gutter selection draws a solid line, 2 pixels wide when the body has
			// focus; otherwise a dotted 1-on 1-off line is used.
			int linewidth = 1;
			if (_parentTable.getGutterSelectionEnabled())
			{
				gc.setLineStyle(SWT.LINE_SOLID);				
				if(_parentTable.getBody().isFocusControl())
					linewidth = 2;
			}else{
				gc.setLineStyle(SWT.LINE_CUSTOM);
				gc.setLineDash(new int[] { 1, 1 });
			}
			gc.setLineWidth(linewidth);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
         				
			// The rectangle is inset by half the line width. Example: width 2 shifts x and y by 1
			// and shrinks the size by 1.
			gc.drawRectangle(rect.x + linewidth / 2, rect.y + linewidth / 2,
			           			rect.width - (linewidth - 1), rect.height - (linewidth - 1));
		}
		gc.setForeground(oldColor);
		gc.setLineStyle(oldStyle);
	}
	
	/**
	 * getDrawLine maps edge names to line attributes; each entry is drawn by drawGCLine, then any
	 * border paint modifier is called for the bottom, left and top edges.
	 */
	private void drawLines(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect)
	{
		HashMap drawLine = getDrawLine();		
		if (drawLine.isEmpty())
		{
			return;
		}

		Object[] keyArray = drawLine.keySet().toArray();
        for (int y = 0; y < keyArray.length; y++)
        {
        	Object key = keyArray[y];
        	// A key that is not a String ends the method at once, so later keys and the border
        	// modifier call are not reached.
        	if (!(key instanceof String))
        	{
        		return;
        	}

        	Object data = drawLine.get(key);
        	DrawLineAttributes attrib = (data instanceof DrawLineAttributes ? (DrawLineAttributes) data : null);
        	drawGCLine((String) key, attrib, gc, pt, clipRect, rowRect);
        }   
        
		IBorderPaintModifier modifer = getBorderPaintModifer();
		if (modifer != null)
		{
			modifer.paint(gc, pt, clipRect, rowRect, "bottom");
			modifer.paint(gc, pt, clipRect, rowRect, "left");
			modifer.paint(gc, pt, clipRect, rowRect, "top");
		}
	}

	/**
	 * Draws one named edge of the row. pt1 to pt4 are the top-left, top-right, bottom-left and
	 * bottom-right corners in clip-relative coordinates, all shifted by the attribute offsets.
	 */
	private void drawGCLine(String which, DrawLineAttributes attrib, GC gc, Point pt, Rectangle clipRect, Rectangle rowRect)
	{
		Color oldColor = gc.getForeground();
		int oldlinestyle = gc.getLineStyle();
		int oldlineWidth = gc.getLineWidth();
		
        Color lineColor = attrib.getColor();
        int lineWidth = attrib.getLineWidth();
        int hOffset = attrib.getHorizontalOffset();
        int vOffset = attrib.getVerticalOffset();
        int styleMask = attrib.getStyle();
        Point pt1 = null;
        Point pt2 = null;
        Point pt3 = null;
        Point pt4 = null;
        
        int width = rowRect.width;

		pt1 = new Point(pt.x + rowRect.x - clipRect.x + hOffset, pt.y - clipRect.y + vOffset);
		pt2 = new Point(pt.x + rowRect.x - clipRect.x + (width) + hOffset, pt.y - clipRect.y + vOffset);
		pt3 = new Point(pt.x + rowRect.x - clipRect.x + hOffset, pt.y - clipRect.y + (rowRect.height) + vOffset);
		pt4 = new Point(pt.x + rowRect.x - clipRect.x + (width) + hOffset, pt.y - clipRect.y + (rowRect.height) + vOffset);
		
		// High contrast ignores the attribute color and uses the system light-shadow color.
		if(_parentTable.isHighContrast){
			gc.setForeground(_parentTable.getDisplay().getSystemColor(SWT.COLOR_WIDGET_LIGHT_SHADOW));
		}else{
			if (lineColor == null)
			{
				gc.setForeground(_parentTable.getLineColor());
			}
			else
			{
				gc.setForeground(lineColor);
			}
		}
		
		// A negative width or style in the attributes means use the table's grid line width or
		// line style.
		if (lineWidth < 0)
		{
			gc.setLineWidth(_parentTable.getGridLineWidth());
		}
		else
		{
			gc.setLineWidth(lineWidth);
		}			
		if (styleMask < 0)
		{
			gc.setLineStyle(_parentTable.getLineStyle());
		}
		else
		{
			gc.setLineStyle(styleMask);
		}

		if (which.equals("top"))
		{
		     gc.drawLine(pt1.x, pt1.y, pt2.x, pt2.y);
		}
		else if (which.equals("bottom"))
		{
	    	// The bottom edge is drawn one pixel above the row bottom, and only when the table's
	    	// bottom line is visible.
	    	if (_parentTable.getBottomLineVisible())
	    	{
				gc.drawLine(pt3.x, pt3.y - 1, pt4.x, pt4.y - 1);
	    	}
		}
		else if (which.equals("left"))
		{
			gc.drawLine(pt1.x, pt1.y, pt3.x, pt3.y);		
		}
		else if (which.equals("right"))
		{
			gc.drawLine(pt2.x, pt2.y, pt4.x, pt4.y);		
		}
		else if (which.equals("box"))
		{			
            Point t1 = new Point(pt.x + rowRect.x - clipRect.x + (width) - hOffset - 1, pt.y - clipRect.y + vOffset);
            Point t2 = new Point(pt.x + rowRect.x - clipRect.x + hOffset, pt.y - clipRect.y + (rowRect.height) - vOffset - 2);
            Point t3 = new Point(pt.x + rowRect.x - clipRect.x + (width) - hOffset - 1, pt.y - clipRect.y + (rowRect.height) - vOffset - 2);

            gc.drawLine(pt1.x, pt1.y, t1.x, t1.y);
            gc.drawLine(t2.x, t2.y, t3.x, t3.y);
            gc.drawLine(pt1.x, pt1.y, t2.x, t2.y);
            gc.drawLine(t1.x, t1.y, t3.x, t3.y);            
		}
		// Names other than the five handled draw nothing, but the GC state is still restored.
		gc.setForeground(oldColor);
		gc.setLineStyle(oldlinestyle);
		gc.setLineWidth(oldlineWidth);		
    }	

	private void drawBottomLine(GC gc, Point pt, Rectangle clipRect, Rectangle rowRect)
	{			
	    // The bottom line is drawn when either the table shows bottom lines or this row asks for
	    // one, on the row's last pixel line.
	    if (_parentTable.getBottomLineVisible()==false && isDrawBottomLine()==false) return;
	    Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		
		pt = new Point(pt.x + rowRect.x - clipRect.x, pt.y - clipRect.y);
		
		Color oldColor = gc.getForeground();	
		int oldStyle = gc.getLineStyle();
		int oldlineWidth = gc.getLineWidth();
		int width = rowRect.width;
		
		if(useSkin && skin != null){
			skinInfo.part = 42;
		    skinInfo.state = 0;
		    Rectangle lineRect = new Rectangle(pt.x, pt.y, width, rowRect.height-1);
		    skin.drawBorder(gc,lineRect,skinInfo);
		}else
		{
			gc.setLineStyle(_parentTable.getLineStyle());
			gc.setLineWidth(_parentTable.getGridLineWidth());
			gc.setForeground(_parentTable.getLineColor());	
			gc.drawLine(pt.x, pt.y + rowRect.height - 1, pt.x + width, pt.y + rowRect.height - 1);			
		}		
		
		gc.setForeground(oldColor);
		gc.setLineStyle(oldStyle);
		gc.setLineWidth(oldlineWidth);		
	}

	/**
	 * Returns the first cell whose column is not hidden, ignoring spanning, or -1 when every
	 * column is hidden.
	 */
	private int getFirstVisibleCell(STableCell[] cells)
	{
		int x = 0;
		for (x = 0; x < cells.length; x++)
		{
			if (!cells[x]._parentColumn.isHidden())
			{
				break;
			}
		}
		return (x < cells.length ? x : -1);
	}
	
	/**
	 * Scans from the end for a column that is not hidden and a cell that is not spanned. Example:
	 * 4 cells with cell 3 hidden returns 2.
	 */
	private int getLastVisibleCell(STableCell[] cells)
	{
		int x = 0;
		for (x = cells.length - 1; x >= 0; x--)
		{
			if (!cells[x]._parentColumn.isHidden() && !cells[x].isSpanned())
			{
				break;
			}
		}
		return (x >= 0 ? x : -1);
	}
	
	/**
	 * Paints the row in vertical display mode. Each sub-row listed in the table's vertical layout
	 * gets its own line of cells, stacked using the heights justify stored.
	 */
	public void paintVertical(GC e, Point pt, Rectangle clipRect, Rectangle rowRect, int level, int numberOfRows, boolean expanded, int rowColor)
	{
		if (!e.getClipping().intersects(rowRect))
		{
			return;
		}
		
		Color bg = null;
		Color fg = null;
		STable table = _parentTable;

		Skin skin = _parentTable.getSkin();	
		if(_parentTable.isHighContrast)
			useSkin = false;
		else
			useSkin = true;
		
		if(useSkin && skin != null){
			AbstractSkinInfo skinInfo = new STableSkinInfo();
			skinInfo.part = 15;
		    skinInfo.state = 0;
		    skin.drawBackground(e,new Rectangle(pt.x, pt.y, table.getClientArea().width, rowRect.height),skinInfo);
			
		}else
		{
			Color oldbg = e.getBackground();
			// The non-skin background here is always system white, not the row background used by
			// paint.
			e.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
			e.fillRectangle(pt.x, pt.y, table.getClientArea().width, rowRect.height);		
			e.setBackground(oldbg);
		}
		
		Point drawPoint = new Point(pt.x, pt.y);

		int clientwidth = table.bodyClientArea.width;
		int twidth = table.getWidth();
		GC gc = e;

		setGCContext(gc, level, expanded);
		IPaintModifier tablePaintModifier = table.getItemPaintModifier();
		Font newFont = null;
		Font oldFont = getEffectiveFont();		
		// The paint modifier's font style is applied only when the table has an item paint
		// modifier.
		if (tablePaintModifier != null)
		{
			int style =  getFontStyle() ;
			if(style != -1){
				newFont = table.createNewFont(oldFont, style);
				if(newFont != null && !newFont.isDisposed())
					oldFont = newFont;
			}				
		}			


		if (clientwidth > twidth)
		{
			Color bg2 = null;
			Color fg2 = null;

			if (!table.getFullRowSelection())
			{
				bg2 = gc.getForeground();
				fg2 = gc.getBackground();

				fg = getForeground();
				bg = getBackground();

				gc.setForeground(fg);
				gc.setBackground(bg);
			}
			
            int spacing = 0;

            // With grid lines, full-row selection, an active table and a focused or selected row,
            // the fill stops one grid-line width short so the line stays visible.
            if (table.getLinesVisible() && table.getFullRowSelection() && table.isTableActive() && (this.isFocused() || this.isSelected()))
            {
                spacing = table.getGridLineWidth();
            }            
            if (_parentTable.isThreading())			
            {
                gc.fillRectangle(pt.x+ _parentTable.getThreadBorderMargin(), pt.y, clientwidth-2*_parentTable.getThreadBorderMargin(), this.getHeight() - spacing);
            } 
            else
            {
                gc.fillRectangle(pt.x, pt.y, clientwidth, this.getHeight() - spacing);
            }

			if (!table.getFullRowSelection())
			{
				gc.setForeground(bg2);
				gc.setBackground(fg2);
			}
		}

		// In an inactive table a selected row takes inactiveSelectedBgColor, and skinning is off
		// for the rest of this paint.
		if(!table.isTableActive())
		{
			if(this.isSelected())
			{
				bg = this.inactiveSelectedBgColor;
			}	
			if (bg != null)
			{			
				e.setBackground(bg);
			}
			useSkin = false;
		}			

		Font oldFont2 = gc.getFont();

		if (oldFont != null && !oldFont.isDisposed())
		{
			gc.setFont(oldFont);
		}

		try
		{
			int numVisibleRows = _parentTable.getVerticalLayout().size();
			
			// indentation of the tree level
			int margin = level * _parentTable.getIndentMargin();

			Rectangle cellBounds = new Rectangle(rowRect.x, rowRect.y, rowRect.width, rowRect.height);
			fillBackground(gc, pt, clipRect, cellBounds, level, expanded);
			// the sub-row heights are computed by justify()
			if (verticalRowJustifyData == null || verticalRowJustifyData.size() != numVisibleRows)
			{
			    return;
			}
			int startingYPos = 0;
			// startingYPos adds up sub-row heights. Example: heights 18 and 22 place sub-row 0 at
			// y + 0 and sub-row 1 at y + 18.
			for(int y = 0;y < numVisibleRows;y++)
			{
				STableCell[] cells = getItemCells(y);					
				if (cells.length > 0)
				{
				    // Cells of the last sub-row are flagged so they know they sit at the row
				    // bottom.
				    for(int x = 0; x < cells.length; x++){
	                    if(y == numVisibleRows-1)
	                        cells[x].setInLastRowInVerticalMode(true);
				    }
					int height = ((Integer) verticalRowJustifyData.get(y)).intValue();
					for (int x = 0; x < cells.length; x++)
					{	
						if (!cells[x]._parentColumn.isHidden() && !cells[x].isSpanned())
						{
							Rectangle finalRect = null;
							
							Rectangle textBounds2 = cells[x].getSpandCellsBounds();
							textBounds2.y = cellBounds.y + startingYPos;
							textBounds2.height = height;
							if (cells[x]._parentColumn.isIndentable())
							{
							    // In vertical mode the indent goes into v_offset, not offset.
							    cells[x].getProperty().v_offset = margin;
							}

							if (cells[x].isThreadCell())
							{
								if (hasExpandState() && isTwistieVisible())
								{
									STableCellProperty property = cells[x].getProperty();
									// The suffix and the expand image here use getVirtualItemCount
									// and isExpanded, not the numberOfRows and expanded
									// parameters.
									property.suffix = String.valueOf(getVirtualItemCount());			
									if (isExpanded())
									{
										property.prefix = minusImage;
									}
									else
									{
	            					    if (isSelected() && selImage != null && !selImage.isDisposed()){
	            					    	property.prefix = selImage;
	            					    }else {
	            					       property.prefix = plusImage;
	            					       
	            					    }
									}								
								}
							}							
								
							finalRect = textBounds2;
	
							Rectangle temp = new Rectangle(finalRect.x, finalRect.y, finalRect.width, finalRect.height);
							// The clip is shifted down by the row's y before intersecting.
							// drawPoint becomes the visible part's origin and finalRect the
							// visible part relative to the cell. Example: if the visible part
							// starts 5 pixels below the cell top, finalRect.y is 5.
							Rectangle clip = new Rectangle(clipRect.x, clipRect.y + cellBounds.y, clipRect.width, clipRect.height);
							if (!temp.intersects(clip))
							{
								// cell scrolled outside of the client area
								continue;
							}
							
							temp = temp.intersection(clip);
							drawPoint.x = temp.x;
							drawPoint.y = temp.y;
							temp = new Rectangle(temp.x - finalRect.x, temp.y - finalRect.y, temp.width, temp.height);
						
							Rectangle tempRect = finalRect;							
							finalRect=temp;
							Color fgColor = gc.getForeground();
							if (_parentTable.isCellSelectionEnabled() && cells[x].isSelected())
							{
								Color selFgColor = table.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
								gc.setForeground(selFgColor);
							}
							cells[x].paint(e, drawPoint, finalRect, tempRect);
							if(cells[x].isSelected())
							gc.setForeground(fgColor);
						}
						else
						{
							if (cells[x].getData() != null && cells[x].getData() instanceof Control)
							{
								((Control) cells[x].getData()).setVisible(false);
							}
						}				
					}
					startingYPos += height;						
				}
			}
			// Unlike paint, lines, borders and grid are drawn after the cells here, so they sit on
			// top.
			drawLines(gc, pt, clipRect, cellBounds);
			drawBorder(gc, pt, clipRect, cellBounds, level, expanded);
			drawGrid(gc, pt, clipRect, cellBounds, level, expanded);
			// Draw row top and bottom lines
			drawTopLine(gc, pt, clipRect, cellBounds);
			drawBottomLine(gc, pt, clipRect, cellBounds);
			
			drawFocusedBorder(gc, pt, clipRect, cellBounds);
		}
		finally
		{
			if (oldFont2 != null && !oldFont2.isDisposed())
			{
				gc.setFont(oldFont2);
			}
			if (newFont != null)
			{
				newFont = null;
			}
		}
	}

    /**
     * Builds the cells of one vertical sub-row. itemCells[x] holds the cell for column x's index,
     * and the sub-row's layout entries are Integer positions into itemCells. Example: a layout row
     * [2, 0] returns itemCells[2] then itemCells[0].
     */
    private STableCell[] getItemCells(int row)
	{
	    STableCell[] itemCells = new STableCell[_cells.length];
	    STable table = _parentTable;	    
	    
	    for(int x = 0;x < itemCells.length;x++)
	    {	      
	    	itemCells[x] = _cells[table.getColumn(x).getIndex()];
	    }
	    
		List colList = (List) table.getVerticalLayout().get(row);
		Integer[] array = (Integer[])colList.toArray(new Integer[colList.size()]);
		STableCell[] shownCells = new STableCell[array.length]; 
		for(int y = 0; y < array.length;y++)
		{
			shownCells[y] = itemCells[array[y].intValue()]; 
		}
		return shownCells;
	}

    /**
     * A row whose cells were never built reports 0 cells.
     */
    public int getCellCount()
    {
        if(_cells == null)
            return 0;
        return _cells.length;
    }

    /**
     * In horizontal mode returns the cells in visual order, holding min(cell count, column count)
     * entries, with null where no visual column exists. Example: visual order 2, 0, 1 returns
     * _cells[2], _cells[0], _cells[1]. In vertical mode the field array itself is returned.
     */
    public STableCell[] getCells()
    {
    	if(_cells == null)
    		return new STableCell[0];
       STable table = _parentTable;
       if(!table.isVerticalDisplay())
       {
		   STableCell[] returnCells = new STableCell[Math.min(_cells.length, table.getColumnCount())];
		   for(int x = 0;x < returnCells.length;x++){
		   	STableColumn column = table.getVisualColumn(x);
		   	if(column != null)
				returnCells[x] = _cells[column.getIndex()];
			else
				returnCells[x] = null;		
		   }
		   return returnCells;
       }
       return _cells;
    }
    
    /**
     * The index is a visual position in horizontal mode and a model index in vertical mode.
     * Indices at or beyond min(cell count, column count) give null.
     */
    public STableCell getCell(int index)
	{
	    if(_cells == null)
	        return null;
	    int cellcountbyColumns = Math.min(_cells.length, _parentTable.getColumnCount());
		if((index<0)||(index>=cellcountbyColumns))		
			return null;
		else
		    if (_parentTable.isVerticalDisplay())
		        return _cells[index];
		    STableColumn column = _parentTable.getVisualColumn(index);
		    if(column != null)
		    return _cells[column.getIndex()];
		return null;
	}

    public void setText(int index, String string){
		setText(index, string, true);		
	}
    /**
     * A null string is stored as empty. An index within the cell count but with no cell from
     * getCell is ignored.
     */
    public void setText(int index, String string, boolean redraw)
    {
    	if(string==null)
    	string = "";
		if((index<0)||(index>=getCellCount()))	
			return;
		else
		{
		   STableCell cell = getCell(index);
		   if (cell != null)
		      cell.setText(string, redraw);
		}
	}

	/**
	 * Disposed cells are left unchanged.
	 */
	public void setImage(int index, Image image)
	{
		if((index<0)||(index>=getCellCount()))	
			return;
		else
		{
			STableCell cell = getCell(index);
			if(cell != null && !cell.isDisposed()){		
				cell.setImage(image);
			}
		}
	}
	public String getText(int index)
	{
		STableCell cell =  getCell(index);
		if(cell != null && !cell.isDisposed())
				return cell.getText();
		return null;
	}
	public Image getImage(int index){
		STableCell cell = getCell(index);
		if(cell != null)
			return cell.getImage();
		return null;	
	}
    /**
     * The parameter is a cell index, in the same index space as getCell.
     */
    public void setSpan(int row, boolean span)
    {
         if((row<0)||(row>=getCellCount())) return;    
         getCell(row).setAttachedSpan(span);
    }
	public void setAttachedText(int index, String[] attachedtext)
	{
		if((index<0)||(index>=getCellCount()))	
			return;
		getCell(index).setAttachedText(attachedtext);
	}
	/**
	 * Returns an empty array rather than null when there is no cell at the index.
	 */
	public String[] getAttachedText(int index)
	{
        STableCell cell =  getCell(index);
        if(cell != null){
        return cell.getAttachedText();
        }
        return new String[0];
		
	}
	public void setAttachedImage(int index, Image[] attachedimage)
	{
		if((index<0)||(index>=getCellCount()))	
			return;
		getCell(index).setAttachedImage(attachedimage);
	}
	public Image[] getAttachedImage(int index)
	{
        STableCell cell =  getCell(index);
        if(cell != null){
        return cell.getAttachedImage();
        }
        return new Image[0];
	}
    /**
     * Computes and caches the row height and baseline through setJustifyData and setJustified. A
     * separator is fixed at 10 pixels; other rows are measured with a temporary GC that the
     * finally block disposes.
     */
    public JustifyData justify(){

    	if (isSeparator())
    	{
    		JustifyData data = new JustifyData();
    		data.setHeight(10);
    		setJustified(true);
    		setJustifyData(data);
    		return data;
    	}

        	

        Display display = getDisplay();
        // Without a display an empty result is returned and the row is not marked justified.
        if(display==null) return new JustifyData();
        GC gc = new GC(display);
        Font oldFont = gc.getFont();
        try
        {
        
        // Twistie images are resolved in order: table images if any are unset, then the table
        // twistie image for both states when shown, then the twistie column's per-item modifier.
        if (plusImage == null || minusImage == null || selImage == null)
		{
			plusImage = _parentTable.getPlusImage();
			minusImage = _parentTable.getMinusImage();
			selImage = _parentTable.getSelImage();
		}		
		if (_parentTable.isTwistieVisible() && _parentTable.getTwistieImage() != null)
		{
			plusImage = _parentTable.getTwistieImage();
			minusImage = _parentTable.getTwistieImage();
			selImage = _parentTable.getSelImage();			
		}
		
		if (_parentTable.isTwistieVisible() && _parentTable.getTwistieImage() == null)
		{
			plusImage = _parentTable.getPlusImage();
			minusImage = _parentTable.getMinusImage();
			selImage = _parentTable.getSelImage();			
		}
		
		setTwistieImageFromTwistieImageModifier();

		Font oldFont2 = getEffectiveFont();
		
		if (oldFont2 != null && !oldFont2.isDisposed())
		{
			gc.setFont(oldFont2);
		}
		Font newFont = null;
		
		// These early returns happen after the GC exists, so they still go through the finally
		// block that disposes it.
		if(getCellCount()==0) return new JustifyData();
		if(getCell(0).isDisposed()) return new JustifyData();   
		
		int index = -1;
		IPaintModifier paintModifier = _parentTable.getItemPaintModifier();
		if (paintModifier != null)
		{
			// The modifier's style is stored with setFontStyle; paint later reads it back through
			// getFontStyle, so justify must run before painting for the style to take effect.
			index = paintModifier.getStyle(getData());
			setFontStyle(index);
			if (index != -1){
				Font tfont =_parentTable.createNewFont(oldFont2, index);
				if (tfont != null){
					newFont = tfont;
					if(newFont != null && !newFont.isDisposed())
					gc.setFont(newFont);
				}
			}			
		}
		if (_parentTable.isVerticalDisplay())
		{
			int minXPos = 0;
			
			boolean expandEmptyCell = _parentTable.isSpanEmptyCellInVerticalMode();
			
			// The sub-row height list is reused and cleared, so it only ever holds the heights
			// from this run.
			if(verticalRowJustifyData == null)
			    verticalRowJustifyData = new ArrayList();
			else
			    verticalRowJustifyData.clear();
			JustifyData data = new JustifyData();			
	    	int baseline = 0;
	    	int height = 0;        			
	        // When an expanded row holds a live table under the "table" data key, that table's
	        // height sets the row height. A taller table is resized down to the maximum control
	        // height.
	        if(this.getData("table")!=null&&!((STable)this.getData("table")).isDisposed() && isExpanded())
	        {
	        	STable temptable = (STable)this.getData("table");
	        	Rectangle bounds = temptable.getBounds();			                
	        	//set control size	        	
	        	height = bounds.height;
	        	if(height>_parentTable.getMaxControlHeight())
	        	{
	        		temptable.setSize(temptable.getSize().x, _parentTable.getMaxControlHeight());
	        		height = _parentTable.getMaxControlHeight();
	        	}
	        }
			// Cells are measured only when no embedded table gave a height; otherwise
			// verticalRowJustifyData stays empty.
			if(height==0)
			{

				int verticalAlignment = _parentTable.getVerticalAlignment();
				int numVisibleRows = _parentTable.getVerticalLayout().size();
				
		        for(int y = 0;y < numVisibleRows;y++)
		        {
			        int maxHeight = 0;
					STableCell[] cells = getItemCells(y);
					int firstVisibleCell = getFirstVisibleCell(cells);
					for(int x = 0; x < cells.length; x++)
					{
						int threadmargin = 0;
						
						// The thread margin goes to the first visible cell of sub-row 0, or of any
						// sub-row whose first visible cell's column index equals the table's
						// vertical alignment value.
						if (firstVisibleCell == x && _parentTable.isThreading() && (y == 0 || _parentTable.getVerticalAlignment() == cells[x]._parentColumn.getIndex()))
						{
							threadmargin += _parentTable.getThreadBorderMargin();
						}
						STableCellProperty property = cells[x].getProperty();
						property.init();
						property.v_offset = threadmargin;
						
						if (cells[x].isThreadCell())
						{
							if (hasExpandState() && isTwistieVisible())
							{
								property.suffix = String.valueOf(getVirtualItemCount());						    
								
								if (isExpanded())
								{
									property.prefix = minusImage;
								}
								else
								{
            					    if (isSelected() && selImage != null && !selImage.isDisposed()){
            					    	property.prefix = selImage;
            					    }else {
            					    	property.prefix = plusImage;
            					    }
								}
								
							}
						}//end if
						// In span-empty mode every cell's empty state and extended width are reset
						// before spans are worked out again.
						if(expandEmptyCell){
							cells[x].setEmpty();
							cells[x].resetExtendInfo();
						}
					}//end for
					int contentCells = 0;
					int tmpColumnIndex = 0;
					
					if(expandEmptyCell){
						
						boolean isThread = hasExpandState();
						int lastCellIndex = -1;
						// An empty cell that follows a cell with text, and whose column is not
						// hidden, adds its column width to that cell and is marked spanned.
						// Example: cells A with text, B empty, C empty, widths 50, 30 and 40, so A
						// extends by 70.
						for(int x = 0; x < cells.length; x++){
						    if(cells[x].isEmpty()==true&&lastCellIndex!=x){
								if(lastCellIndex!=-1){
									String text = cells[lastCellIndex].getText();
									if ( text!=null && !text.equals("")
									        && !cells[x]._parentColumn.isHidden()){
										cells[lastCellIndex].addExtendWidth(cells[x]._parentColumn.getWidth());
										cells[x].setSpannedInVerticalMode(true);
									} 
								}
							}else if(cells[x].isEmpty()==false){
							    lastCellIndex = x;
								if(cells[x].getText() != null && !cells[x].getText().equals("")){
									contentCells++;
									tmpColumnIndex = x; 
								}else if(cells[x].getImage() != null){
								    contentCells++;
								}
							}
						}
						// In a thread row with at most one content cell, the last cell with text
						// (cell 0 if none has text) extends across every later column.
						if (isThread && contentCells <= 1){
							for(int x = tmpColumnIndex + 1; x < cells.length; x++){
								cells[tmpColumnIndex].addExtendWidth(cells[x].getParentColumn().getWidth());
							}
						}
					}
					
					// Font metrics are cached from the GC's current font the first time justify
					// runs, and kept after that.
					if(_fontMetrics==null)
						setFontMetrics(gc.getFontMetrics());
					
					for(int x = 0; x < cells.length; x++)
					{
						JustifyData justifyData = cells[x].justify(gc);
						// Spanned cells are still justified but do not count toward the sub-row
						// height or baseline.
						if(!cells[x].isSpanned())
						{
							int cellHeight = justifyData.getHeight();
							if(cellHeight > maxHeight)
							{
								maxHeight = cellHeight;
							}
							if (verticalAlignment == STable.VERTICAL_ALIGN_BASELINE)
							{
								baseline = justifyData.getBaseline();
								if (baseline > minXPos)
								{
									minXPos = baseline;
								}
							}							
						}						
					}						
					verticalRowJustifyData.add(new Integer(maxHeight));
					height += maxHeight;
				
		        }
			}
			setJustified(true);
			data.setHeight(height);
			data.setBaseline(minXPos);
			setJustifyData(data);
			return data;
		}

		
        // Horizontal mode: the row height is the tallest cell, and the baseline the largest cell
        // baseline when baseline alignment is used.
        JustifyData data = new JustifyData();                
        
        STableCell[] cells = getCells();
        int height = 0;
    	int baseline = 0;
		int attach_height = 0;         
        if(this.getData("table")!=null&&!((STable)this.getData("table")).isDisposed() && isExpanded())
        {
        	STable table = (STable)this.getData("table");
        	Rectangle bounds = table.getBounds();			                
        	//set control size	        	
        	height = bounds.height;
        	if(height>_parentTable.getMaxControlHeight())
        	{
        		table.setSize(table.getSize().x, _parentTable.getMaxControlHeight());
        		height = _parentTable.getMaxControlHeight();
        	}
        }
        if(height == 0)
        {
			int verticalAlignment = _parentTable.getVerticalAlignment();
			if(_fontMetrics==null)
				setFontMetrics(gc.getFontMetrics());
			
	        for(int y = 0;y < cells.length;y++)
	        {
	        	if (cells[y] == null)
	        	{
	        		continue;
	        	}
		        JustifyData justifyData = cells[y].justify(gc);
		        int tmpheight = justifyData.getHeight();
		        if(tmpheight > height)
		        {
		            height = tmpheight;
		        }
				if (verticalAlignment == STable.VERTICAL_ALIGN_BASELINE)
				{
					int tmpBaseline = justifyData.getBaseline();
					if (tmpBaseline > baseline)
					{
						baseline = tmpBaseline;
					}
				}			        
	        }
	        // Attached description text starts below the tallest cell. Example: cells 16 and 20
	        // high with attached text 14 high give a row height of 34, with the attached text at y
	        // 20.
	        setAttachTextYpos(height);
	        for(int y = 0; y < cells.length; y++)
	        {
	        	if (cells[y] == null)
	        	{
	        		continue;
	        	}
	        	String[] tempattachtext = cells[y].getAttachedText();
            if((isShowDesc() && tempattachtext!=null && tempattachtext.length>0 ) ){
		   
				int tmpheight = cells[y].getAttachTextHeight(gc);
				if(tmpheight>attach_height){
					attach_height = tmpheight;
	           }
			}   	 
	        }
	        setMaxAttachTextHeight(attach_height);
	    }
        setJustified(true);   
        data.setHeight(height + attach_height);		        
        data.setBaseline(baseline);
        setJustifyData(data);
        return data;
        }finally{
            // The GC font is restored before disposal; disposing the GC frees the native GC that
            // justify created.
            if (oldFont != null && !oldFont.isDisposed()){
                gc.setFont(oldFont);
            }
    
            if(gc != null){
                gc.dispose();
                gc = null;
            }		    		    
        
        }//end finally
        
    }
    /**
     * Disposes the cells returned by getCells after the superclass resources.
     */
    public void disposeResources()
    {
    	super.disposeResources();
    	STableCell[] cells = getCells();
    	if (cells != null)
		{
			for (int x= 0; x < cells.length; x++)
			{
				cells[x].dispose();
			}
		}    	    	
    }
    
    /**
     * Cell data that is an SWT Control is hidden by the paint methods when its cell is hidden,
     * spanned or scrolled out.
     */
    public void setData(int index, Object data)
	 {
		 if((index<0)||(index>=getCellCount())) return;
		 getCell(index).setData(data);
	}
	public Object getData(int index)
	{
		STableCell cell = getCell(index);
		if(cell != null)
		return cell.getData();
		return null;
	}
	/**
	 * Returns a zero rectangle rather than null when there is no cell at the index.
	 */
	public Rectangle getImageBounds(int index)
	{
		STableCell cell =  getCell(index);
		if(cell != null)
		return cell.getImageBounds();
		return new Rectangle(0,0,0,0);
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rcp.swt.swidgets.table.STableItem#getColumnSpan(int)
	 */
	public int getColumnSpan(int columnIndex)
	{
		// Indexes _cells directly by model index and returns -2 for an index out of range.
		if (columnIndex >= 0 && columnIndex < _cells.length)
		{
			return _cells[columnIndex].getColumnSpan();
		}
		return -2;
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rcp.swt.swidgets.table.STableItem#setColumnSpan(int, int)
	 */
	public void setColumnSpan(int columnBeginSpan, int nextColumnCount)
	{
		// Example: begin 1 with 3 columns sets cell 1's span to 3 and cells 2 and 3 to -1. Calling
		// again with 1 column reads the current span 3 and resets cells 2 and 3 to 1. A cell whose
		// span is -1 is covered by another span and cannot start one.
		STableCell[] cells= _cells;
    	if(	columnBeginSpan < 0 ||
			columnBeginSpan + nextColumnCount -1 >= getCellCount()	) return;
		int columnCurrCount = getColumnSpan(columnBeginSpan);
		if(	columnCurrCount == -1||
			nextColumnCount < 1	)	return;
		
		int afterSpan = -1;
		int endindex = columnBeginSpan + nextColumnCount -1;
		if(nextColumnCount == 1){
			afterSpan = 1;
			endindex = columnBeginSpan + columnCurrCount -1;
		}
		cells[columnBeginSpan].setColumnSpan(nextColumnCount);
		for(int i=columnBeginSpan + 1; i<=endindex; i++)
			cells[i].setColumnSpan(afterSpan);
		
	}
	/*
	 * (non-Javadoc)
	 * @see com.ibm.rcp.swt.swidgets.table.STableItem#isColumnSpanSupported()
	 */
	public boolean isColumnSpanSupported()
	{
		return true;
	}
	public Font getFont(int col)
	{
		STableCell cell = getCell(col);
		if(cell != null )
		return cell.getFont();
		return null;
	}
	public void setFont(int col,Font font)
	{
		// Changing a cell font marks the row unjustified so the next justify re-measures it.
		if((col<0)||(col>=getCellCount()))return;
		getCell(col).setFont(font);
		setJustified(false);
	}

   boolean isCollapseEvent(Point p)
   {
	   return false;   
   }

   /**
    * Hit tests go to the first cell's inRect, with code 1 here and code 2 in isPopUpEvent.
    */
   boolean isHotEvent(Point p){
       if(_cells[0].inRect(p,1))
			   return true;
       return false;
   }

   boolean isPopUpEvent(Point p){
       if(_cells[0].inRect(p,2))
           return true;
       return false;
   }

   private void setTwistieImageFromTwistieImageModifier()
   {
	   STableColumn twistieColumn = _parentTable.getTwistieColumn();
	   ITwistieImageModifier modifier = null;
	   if (twistieColumn != null)
	   {
		   modifier = twistieColumn.getTwistieImageModifier();
	   }
	   
	   // A modifier that returns null for a state keeps the image chosen before.
	   if (modifier != null)
	   {
		   Image cexpanded = modifier.getExpandedImage(getData());
		   Image ccollapsed = modifier.getCollapsedImage(getData());
		   
		   if (cexpanded != null)
		   {
			   minusImage = cexpanded;
		   }
		   
		   if (ccollapsed != null)
		   {
			   plusImage = ccollapsed;
		   }
		   
	   }
   }
   
    /**
     * Paints only the frozen columns listed in visibleColumnsList. They are placed side by side
     * from rowRect.x whatever their usual positions. Example: frozen widths 80 and 60 starting at
     * 0 are drawn at x 0 and x 80.
     */
    void paintFreezeColumns(boolean isFrozenAreaVisible, ArrayList visibleColumnsList, int level, Rectangle rowRect, GC gc, Point p, boolean isExpandable, Rectangle clipRect, int visibleNumber)
    {
		if (!gc.getClipping().intersects(rowRect))
		{
			return;
		}

		if (getParentTable().isTallRowScrolling())
		{
			if (getParentTable().getTopItem() == this)
			{
				if (getParentTable().isInTallRowScroll())
				{
					rowRect.y = getParentTable().getHighRowPos();
					p.y = rowRect.y;
				}
			}			
		}
    	
    
     	Skin skin = _parentTable.getSkin();
		AbstractSkinInfo skinInfo = new STableSkinInfo();
		if(_parentTable.isHighContrast)
			useSkin = false;
		else
			useSkin = true;
					
		if(useSkin && skin!=null)
		{
			skinInfo.part = 15;
		    skinInfo.state = 0;
		    skin.drawBackground(gc,new Rectangle(p.x, p.y, clipRect.width, rowRect.height),skinInfo);
		}else
		{
			Color oldbg = gc.getBackground();
			gc.setBackground(getBackground());
			gc.fillRectangle(p.x, p.y, clipRect.width, rowRect.height);		
			gc.setBackground(oldbg);
		}	
	    // Selection is drawn through the skin whenever a skin exists, one pixel shorter than the
	    // row so the bottom line stays visible.
	    boolean selected = (isSelected() && !_parentTable.isCellSelectionEnabled()) && !_parentTable.getGutterSelectionEnabled();
		
		if(selected && skin != null){
			if(_parentTable.getBody().isFocusControl())
				skinInfo.state = 4;
			else
				skinInfo.state = 51;
			skin.drawBackground(gc,new Rectangle(p.x, p.y, clipRect.width, rowRect.height-1),skinInfo);	
		}
		
		Point pt = new Point(p.x, p.y);
		
		GC gc2 = gc;

		setGCContext(gc2, level, isExpandable);
		Font newFont = null;
		Font oldFont = getEffectiveFont();
		int style = getFontStyle() ;
		if(style != -1){
			newFont = _parentTable.createNewFont(oldFont, style);		    
            if(newFont != null && !newFont.isDisposed()){
                oldFont = newFont;		        
            }
        }
		
		if(!_parentTable.isTableActive() && !_parentTable.getGutterSelectionEnabled())
		{
			Color bgColor = null;
			if (this.isSelected())
			{
				bgColor = this.inactiveSelectedBgColor;
			}	
			if (bgColor != null)
			{			
				gc2.setBackground(bgColor);
			}
			useSkin = false;
		}			
		
		int margin = level * _parentTable.getIndentMargin();
		STableCell[] cells = getCells();

		Font oldFont2 = gc2.getFont();

		if (oldFont != null && !oldFont.isDisposed())
		{
			gc2.setFont(oldFont);
		}

		try
		{
			int firstVisibleCell = getFirstVisibleCell(cells);
			int lastVisibleCell = getLastVisibleCell(cells);
			
			int xPos = rowRect.x;
			for (int x = 0; x < visibleColumnsList.size(); x++)
			{
				STableColumn column = (STableColumn) visibleColumnsList.get(x);
				// visibleColumnsList gives columns, and their visual index selects from getCells,
				// which is in visual order.
				int col = column.getVisualIndex();
				if (!cells[col]._parentColumn.isHidden() && !cells[col].isSpanned())
				{
					STableCellProperty property = null;
					int threadmargin = 0;
					int threadmargin2 = 0;
					if (col == firstVisibleCell && _parentTable.isThreading())
					{
						threadmargin += _parentTable.getThreadBorderMargin();
					}
	
					if (col == lastVisibleCell && _parentTable.isThreading())
					{
						threadmargin2 += _parentTable.getThreadBorderMargin();
					}

					int offset = 0;

					if (cells[col]._parentColumn.isIndentable())
					{
						offset = threadmargin + margin;
					}
					else
					{
						offset = threadmargin;
					}

					cells[col].getBounds();
					Rectangle cellRect = cells[col].getSpandCellsBounds();
						
					// frozen cells are laid out side by side from the row start
					cellRect.x = xPos;
					xPos += cellRect.width;
					
					cellRect.y = rowRect.y;
					cellRect.height = rowRect.height;					
												
					property = cells[col].getProperty();
					property.init();
					property.offset = offset;
					property.tailoffset = threadmargin2;
					if (cells[col].isThreadCell())
					{
						if (hasExpandState() && isTwistieVisible())
						{
							property.suffix = String.valueOf(visibleNumber);
							if (isExpandable)
							{
								property.prefix = minusImage;							    
							}
							else
							{
        					    if (isSelected() && selImage != null && !selImage.isDisposed()){
        					    	property.prefix = selImage;
        					    }else {
        					    	property.prefix = plusImage; 
        					    }

								
							}
						}
					}

					Rectangle finalRect = cellRect;
					
					Rectangle temp = new Rectangle(finalRect.x, finalRect.y, finalRect.width, finalRect.height);

					if (temp.x + temp.width < clipRect.x)
					{
						continue;
					}					
														
					// The cell is moved to y 0 before intersecting with clipRect, so its vertical
					// extent is compared in clip-local terms; x is then made relative to the cell.
					temp = new Rectangle(finalRect.x, 0, temp.width, temp.height);
					
					temp = temp.intersection(clipRect);
					temp = new Rectangle(temp.x - finalRect.x, temp.y, temp.width, temp.height);
					
					Rectangle tempRect = finalRect;
					
					finalRect = temp;
										
					Color fgColor = gc2.getForeground();
					
					if (_parentTable.isCellSelectionEnabled() && cells[col].isSelected())
					{
						Color selFgColor = _parentTable.getDisplay().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT);
						gc2.setForeground(selFgColor);
					}
					
					cells[col].paint(gc2, pt, finalRect, tempRect);
					// pt advances by the visible width, so the next frozen cell draws right after
					// the visible part of this one.
					pt.x += finalRect.width;
					
					if(cells[col].isSelected())
					gc2.setForeground(fgColor);

				}
				else
				{
					if (cells[col].getData() != null && cells[col].getData() instanceof Control)
					{
						((Control) cells[col].getData()).setVisible(false);
					}
				}		
	
			}
	
			// Draw row top and bottom lines
			drawTopLine(gc, p, clipRect, rowRect);
			drawBottomLine(gc, p, clipRect, rowRect);
			drawLines(gc2, p, clipRect, rowRect);
			// When the frozen area is not visible the border starts at x -1, and it is one pixel
			// wider.
			drawFocusedBorder(gc, p, clipRect, new Rectangle(isFrozenAreaVisible ? rowRect.x : -1, rowRect.y, rowRect.width + 1, rowRect.height));
	
		}
		finally
		{
			if (oldFont2 != null && !oldFont2.isDisposed())
			{
				gc2.setFont(oldFont2);
			}
			if(newFont != null)
			{
				newFont = null;
			}
		}
    }

	
	/**
	 * Holds the metrics cached by justify; it is null until justify has measured this row.
	 */
	FontMetrics getFontMetrics()
	{
		return _fontMetrics;
	}
	void setFontMetrics(FontMetrics metrics)
	{
		_fontMetrics = metrics;
	}	
}
