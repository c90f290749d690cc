/*
 * Draws a title strip for an STable. A paint fills the background through the parent's skin or
 * with a two-colour gradient, then places an optional image and the title text by the alignment
 * and padding fields. Text that does not fit may be cut to the width. One listener sends paint,
 * mouse, focus, traversal and dispose events to handlers. Each paint records the image bounds,
 * text position and text extent, and hit tests read them, so they answer false or use stale values
 * until a paint has run. The height is cached in _titleHeight and is recomputed by computeSize.
 */
package com.ibm.rcp.swt.swidgets.table;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.STableSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledTableSkin;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class STableTitleBar extends Canvas
{

   /**
    * Set only when the parent really is an STable; skin, font, border and high-contrast lookups
    * all go through it.
    */
   private STable          _parentTable;

   /**
    * Created here without a device, so this widget owns it; onTitleDispose releases it.
    */
   private Color           _gradiantFGColor = new Color(null, 236, 232, 233);
   /**
    * A shared constant that is never disposed here, unlike the two colours created in this class.
    */
   private Color           _gradiantBKColor = STableConstants.white;

   private Color           _fontColor       = new Color(null, new RGB(0x4D, 0x4D, 0x4D));

   /**
    * The three fields below are optional overrides from the setters. Null means paint falls back
    * to the gradient defaults or to _fontColor.
    */
   private Color barBgColor;
   private Color barFgColor;

   private Color fontColor;

   
   // Table Title bar related data
   Image                   _titleImage;

   /**
    * setTitle accepts null; paint then draws no text, focus rectangle or underline.
    */
   String                  _titleText       = ""; // NON-NLS-1$

   int                     _hAlignment      = SWT.LEFT;

   int                     _vAlignment      = SWT.CENTER;

   int                     _leftPadding     = 10;
                           

   int                     _rightPadding    = 10;

   int                     _objectPadding   = 5;

   int                     _topPadding      = 5;

   int                     _bottomPadding   = 5;

   /**
    * Zero means not yet computed; getHeight fills it lazily and computeSize refreshes it.
    */
   int                     _titleHeight     = 0;

   Font                    _titleFont;

   /**
    * Raw list of Listener objects, called in the order they were added. Duplicates are kept and
    * there is no removal method.
    */
   List  _imageClickedListeners = new ArrayList();
   
   /**
    * Written by each paint that draws an image and read by isInImage. Before that it stays an
    * empty rectangle at the origin.
    */
   Rectangle               _imageBounds     = new Rectangle(0, 0, 0, 0);
   
   private boolean isTitleTextUnderlined;

   public STableTitleBar(Composite parent, int style)
   {
      super(parent, style);

      if (parent instanceof STable)
         _parentTable = (STable) parent;

      hookTitleListeners();
   }

   void hookTitleListeners()
   {
      Listener listener = new Listener() {
         public void handleEvent(Event event)
         {
            switch (event.type)
            {
               case SWT.Paint:
                  onTitlePaint(event);
                  break;
               case SWT.MouseHover:
                  onTitleMouseHover(event);
                  break;
               case SWT.Traverse:
                  onTitleTraverse(event);
                  break;
               case SWT.FocusIn:
                  onTitleFocusIn(event);
                  break;
               case SWT.FocusOut:
                  onTitleFocusOut(event);
                  break;
               case SWT.MouseDown:
                  onTitleMouseDown(event);
                  break;
               case SWT.Dispose:
                  onTitleDispose();
                  break;
            }
         }

      };
      // All of these event types share the one listener, whose switch picks the handler.
      int[] Listeners = { SWT.MouseDown, SWT.Paint, SWT.KeyDown, SWT.MouseHover, SWT.Traverse,
          SWT.FocusIn, SWT.FocusOut, SWT.Dispose };
      for (int i = 0; i < Listeners.length; i++)
         addListener(Listeners[i], listener);
   }

   private boolean isTitleFocused = false;

   /**
    * Nulls each owned colour after disposing it, so a second call, from dispose() and then the
    * Dispose event, does nothing.
    */
   private void onTitleDispose()
   {
      if (_gradiantFGColor != null)
      {
         _gradiantFGColor.dispose();
         _gradiantFGColor = null;
      }
      if (_fontColor != null)
      {
         _fontColor.dispose();
         _fontColor = null;
      }
   }
   
   private void onTitleFocusOut(Event event)
   {
      isTitleFocused = false;
      redraw();

   }

   private void onTitleFocusIn(Event event)
   {
      isTitleFocused = true;
      redraw();

   }

   private void onTitleTraverse(Event event)
   {
      // Setting doit lets tab and escape traversal move focus out of the bar instead of being
      // swallowed.
      if ((event.detail == SWT.TRAVERSE_TAB_NEXT) || (event.detail == SWT.TRAVERSE_TAB_PREVIOUS)
          || (event.detail == SWT.TRAVERSE_ESCAPE))
         event.doit = true;

   }

   private void onTitleMouseHover(Event event)
   {
      // A hover over the image is passed to the parent table's cell listener with no cell.
      if (isInImage(new Point(event.x, event.y)))
      {
         _parentTable.notifyCellListener(event, null);
      }
   }

   private void onTitleMouseDown(Event event)
   {
      if (isInImage(new Point(event.x, event.y)))
         fireImageClickedListeners(event);
   }

   private boolean isInImage(Point point)
   {
      if (_titleImage == null)
         return false;
      // Edges are inclusive: an image at x=10 with width 16 accepts x from 10 to 26.
      if (point.x < _imageBounds.x || point.x > _imageBounds.x + _imageBounds.width
          || point.y < _imageBounds.y || point.y > _imageBounds.y + _imageBounds.height)
         return false;
      else
         return true;
   }

   private void onTitlePaint(Event event)
   {
      paint(event);
   }

   public void setImage(Image image)
   {
      checkWidget();
      // A disposed image is rejected and null clears the image. Neither the cached height nor the
      // display is refreshed here.
      if ((image != null) && (image.isDisposed()))
      {
         SWT.error(SWT.ERROR_INVALID_ARGUMENT);
      }
      _titleImage = image;
   }

   public Image getImage()
   {
      return _titleImage;
   }

   public void setTitle(String title)
   {
      _titleText = title;
   }

   public String getTitle()
   {
      return _titleText;
   }

   public void setHorizonalAlignment(int hAlignment)
   {
      _hAlignment = hAlignment;
   }

   public void setVerticalAlignment(int vAlignment)
   {
      _vAlignment = vAlignment;
   }

   public void setLeftPadding(int left)
   {
      _leftPadding = left;
   }

   public void setRightPadding(int right)
   {
      _rightPadding = right;
   }

   public void setTopPadding(int top)
   {
      _topPadding = top;
   }

   public void setBottomPadding(int bottom)
   {
      _bottomPadding = bottom;
   }

   int getHeight()
   {
      // If every part of the height is zero, the cache stays at zero and the height is recomputed
      // on every call.
      if (_titleHeight == 0)
         _titleHeight = computeHeight();
      
      return _titleHeight;
   }
   
   /**
    * Height is the larger of the image height and the font line height, plus top and bottom
    * padding. With a 16-pixel image, a 15-pixel font and the default 5+5 padding, it is 26.
    */
   private int computeHeight()
   {
      int height = 0;

      if (_titleImage != null)
         height = _titleImage.getBounds().height;

      Font font = getEffectiveFont();
      // A temporary GC on this widget is used only to measure the font and is disposed straight
      // after.
      GC gc = new GC(this);
      if (font != null && !font.isDisposed())
         gc.setFont(font);
      FontMetrics fm = gc.getFontMetrics();
      if (font != null)
         height = Math.max(height, fm.getHeight());
      gc.dispose();

      height += _topPadding + _bottomPadding;
      return height;
   }

   void setHeight(int _titleHeight)
   {
      this._titleHeight = _titleHeight;
   }

   public Point computeSize(int wHint, int hHint, boolean changed)
   {
      // Always recomputes, so layout picks up image, font or padding changes. The width simply
      // echoes wHint.
      setHeight(computeHeight());
      return new Point(wHint, getHeight());
   }

   private Font getEffectiveFont()
   {
      // In high contrast the system font wins over any title font. Otherwise the parent's font is
      // copied the first time no title font is set.
      if (_parentTable.isHighContrast)
         return (getDisplay().getSystemFont());

      if (_titleFont == null)
         _titleFont = _parentTable.getFont();
      return _titleFont;
   }

   private int getWidth()
   {
      // Uses the full widget bounds, not the client area, as the width for alignment and
      // truncation.
      Rectangle clientArea = getBounds();
      return clientArea.width;
   }

   /**
    * Fills imagePos and textPos in place and stores the measured extent in textExtent for
    * isInTitleText. The GC must already hold the title font.
    */
   private void computeImageTextPos(GC gc, Point imagePos, Point textPos)
   {
      int imageWidth = 0;
      int imageHeight = 0;
      int textWidth = 0;
      int textHeight = 0;

      if (_titleImage != null)
      {
         imageWidth = _titleImage.getBounds().width;
         imageHeight = _titleImage.getBounds().height;
      }

      if (_titleText != null)
      {
         textExtent = gc.textExtent(_titleText);
         textWidth = textExtent.x;
         textHeight = textExtent.y;
      }

      // LEFT: the text starts after the image plus a gap, and the gap is added even with no image.
      // With left 10, gap 5 and image 16, the text x is 31.
      if (_hAlignment == SWT.LEFT)
      {
         imagePos.x = _leftPadding;
         textPos.x = imagePos.x + _objectPadding + imageWidth;
      }
      else if (_hAlignment == SWT.CENTER)
      {
         // CENTER centres the image, gap and text as a block, never left of the left padding. With
         // width 200, image 16 and text 80: (200-5-16-80)/2 = 49, and the text x is 70.
         imagePos.x = Math.max((getWidth() - _objectPadding - imageWidth - textWidth) / 2,
             _leftPadding);
         textPos.x = imagePos.x + _objectPadding + imageWidth;
      }
      else
      {
         // Any other value right-aligns: the text ends at the right padding and the image sits to
         // its left. Both may go negative when the content is wider than the bar.
         textPos.x = getWidth() - _rightPadding - textWidth;
         imagePos.x = textPos.x - _objectPadding - imageWidth;
      }

      int imageOffsetY = 0;
      int textOffsetY = 0;

      int clientH = getHeight();
      // The centre offsets use the whole height and ignore top and bottom padding. Height 26 and
      // text height 15 give an offset of 5.
      if (clientH > imageHeight)
      {
         imageOffsetY = (clientH - imageHeight) / 2;
      }

      if (clientH > textHeight)
         textOffsetY = (clientH - textHeight) / 2;

      // TOP uses the top padding, CENTER the offsets above, and any other value aligns to the
      // bottom padding.
      if (_vAlignment == SWT.TOP)
      {
         imagePos.y = _topPadding;
         textPos.y = _topPadding;
      }
      else if (_vAlignment == SWT.CENTER)
      {
         imagePos.y = imageOffsetY;
         textPos.y = textOffsetY;
      }
      else
      {
         imagePos.y = clientH - _bottomPadding - imageHeight;
         textPos.y = clientH - _bottomPadding - textHeight;
      }
   }

   /**
    * In high contrast the call is ignored entirely, even the super call. A non-null font becomes
    * the title font and is also given to a styled skin. The cached height is not reset.
    */
   public void setFont(Font font)
   {
      if (_parentTable.isHighContrast)
         return;
      super.setFont(font);
      if (font != null)
      {
         _titleFont = font;
         Skin skin = _parentTable.getSkin();

         if ((skin != null) && (skin instanceof StyledTableSkin))
         {
            StyledTableSkin stylesskin = (StyledTableSkin) skin;
            stylesskin.setTableTitleFont(font);
         }
      }
   }

   /**
    * Written by computeImageTextPos and holds the full, untruncated text size. The paint code
    * shadows it with a local of the same name.
    */
   private Point textExtent;

   /**
    * Replaced on each paint that draws an image or text, and read by isInTitleText.
    */
   private Point textPos;

   void paint(Event event)
   {
      // Nothing to draw for an empty damage area or a zero-height bar.
      if (event.width == 0 || event.height == 0)
         return;

      if (getHeight() == 0)
         return;

      GC gc = event.gc;
      // The GC belongs to the paint event, so its colours and font are saved here and restored at
      // the end.
      Color oldbackground = gc.getBackground();
      Color oldforeground = gc.getForeground();
      Font oldFont = gc.getFont();

      // Draw title bar background.
      Skin skin = _parentTable.getSkin();
      // One info object is reused: its part field is changed before each skin call to say which
      // piece is drawn, and state is always 0.
      AbstractSkinInfo skininfo = new STableSkinInfo();

      // The round-border and other branches differ only in the part number and in high-contrast
      // handling.
      if (_parentTable.getBorderStyle() != STable.TABLE_BORDER_ROUND)
      {
         if (skin != null)
         {
            skininfo.part = 30;
            skininfo.state = 0;
            skin.drawBackground(gc, new Rectangle(0, 0, getWidth(), getHeight()), skininfo);
         }
         else
         {
            // Colour overrides take priority over the built-in gradient colours.
            if (getBarBgColor() != null)
            {
               gc.setBackground(getBarBgColor());
            }
            else
            {
               gc.setBackground(_gradiantBKColor);
            }
            if (getBarFgColor() != null)
            {
               gc.setForeground(getBarFgColor());
            }
            else
            {
               gc.setForeground(_gradiantFGColor);
            }
            // High Contrast
            if (event.display.getHighContrast())
            {
               // Setting both ends to the list background gives a flat fill in high contrast.
               gc.setForeground(event.display
                   .getSystemColor(SWT.COLOR_LIST_BACKGROUND));
               gc.setBackground(event.display
                   .getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            }
            
            // A vertical gradient from the foreground colour at the top to the background colour
            // at the bottom.
            gc.fillGradientRectangle(0, 0, getWidth(), getHeight(), true);
         }
      }
      else
      {
         if (skin != null)
         {
            skininfo.part = 31;
            skininfo.state = 0;
            skin.drawBackground(gc, new Rectangle(0, 0, getWidth(), getHeight()), skininfo);
         }
         else
         {
            if (getBarBgColor() != null)
            {
               gc.setBackground(getBarBgColor());
            }
            else
            {
               gc.setBackground(_gradiantBKColor);
            }
            if (getBarFgColor() != null)
            {
               gc.setForeground(getBarFgColor());
            }
            else
            {
               gc.setForeground(_gradiantFGColor);
            }
            // High Contrast
            if (event.display.getHighContrast())
            {
               // Only the background end is replaced here, so the gradient still starts from the
               // foreground colour.
               gc.setBackground(event.display.getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            }
            gc.fillGradientRectangle(0, 0, getWidth(), getHeight(), true);
         }
      }

      // The title defaults to the empty string, so this block runs unless the title was set to
      // null and there is no image.
      if (_titleImage != null || _titleText != null)
      {
         Point imagePos = new Point(0, 0);
         textPos = new Point(0, 0);

         Font font = getEffectiveFont();
         if (font != null && !font.isDisposed())
            gc.setFont(font);

         // Positions depend on text extents, so this must follow setting the font.
         computeImageTextPos(gc, imagePos, textPos);
         if (_titleImage != null)
         {
            if (skin != null)
            {
               skininfo.part = 33;
               skininfo.state = 0;
               // The skin gets a zero-size rectangle; only its origin is used as the position.
               skin.drawImage(gc, new Rectangle(imagePos.x, imagePos.y, 0, 0), _titleImage, skininfo);
            }
            else
            {
               gc.drawImage(_titleImage, imagePos.x, imagePos.y);
            }
            // Note: if it is right alignment, it may be negative.
            _imageBounds.x = imagePos.x;
            // These bounds drive click and hover hit tests until the next paint.
            _imageBounds.y = imagePos.y;
            _imageBounds.width = _titleImage.getBounds().width;
            _imageBounds.height = _titleImage.getBounds().height;
         }
         // Draw title text
         gc.setForeground(_fontColor);

         if (_titleText != null)
         {
            String title = _titleText;
            // Width from the text start to the right edge, without subtracting right padding. A
            // 200-pixel bar with text at 31 leaves 169.
            int availableWidth = getWidth() - textPos.x;
            int textWidth = gc.textExtent(title).x;
            if (textWidth > availableWidth)
            {
               // Only returns a shorter string when the parent has the checked style bit.
               // Otherwise the full text is drawn and clipped by the widget edge.
               title = getRealTitleText(gc, title, availableWidth);
            }
            if (skin != null)
            {
               skininfo.part = 32;
               skininfo.state = 0;
               skin.drawText(gc, new Rectangle(textPos.x, textPos.y, 0, 0), title, 0, skininfo);
            }
            else
            {
               if (getFontColor() != null && !getFontColor().isDisposed())
               {
                  gc.setForeground(getFontColor());
               }
               else if (_fontColor != null && !_fontColor.isDisposed())
               {
                  gc.setForeground(_fontColor);
               }
               // High Contrast
               if (event.display.getHighContrast())
               {
                  gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
               }
               // Drawn transparent so the gradient shows behind the text.
               gc.drawText(title, textPos.x, textPos.y, true);
            }
            if (isTitleFocused)
            {
               // The focus rectangle uses the untruncated width, capped at the available width,
               // and is one font line high.
               int textEnd = (textWidth > availableWidth) ? availableWidth : textWidth;
               gc.drawFocus(textPos.x, textPos.y, textEnd, gc.getFontMetrics().getHeight());
            }

            if (isTitleTextUnderlined())
            {
               // Measures the possibly truncated title so the underline matches the drawn text.
               Point textExtent = gc.textExtent(title);

               if (skin != null)
               {
                  skininfo.part = 46;
                  skininfo.state = 0;
                  skin.drawDecoration(gc, new Rectangle(textPos.x, textPos.y, textExtent.x, textExtent.y), skininfo);
               }
               else
               {
                  if (getFontColor() != null && !getFontColor().isDisposed())
                  {
                     gc.setForeground(getFontColor());
                  }
                  else if (_fontColor != null && !_fontColor.isDisposed())
                  {
                     gc.setForeground(_fontColor);
                  }
                  // High Contrast
                  if (event.display.getHighContrast())
                  {
                     gc.setForeground(event.display.getSystemColor(SWT.COLOR_LIST_FOREGROUND));
                  }
                  // The underline runs along the bottom edge of the text extent.
                  int y = textPos.y + textExtent.y;
                  gc.drawLine(textPos.x, y, textPos.x + textExtent.x, y);
               }
            }
         }
      }

      gc.setBackground(oldbackground);
      gc.setForeground(oldforeground);
      if (oldFont != null && !oldFont.isDisposed())
         gc.setFont(oldFont);
   }

   /**
    * Only when the parent has the checked style bit, line-break segments (words, or single
    * characters in scripts without spaces) are added while they fit. The first segment that
    * reaches or passes the width is cut character by character, and the loop stops. For width 100
    * and segments of 40, 40 and 30, the first two fit (80), and the third is cut to 20 pixels.
    * Without that style bit the title is returned unchanged.
    */
   private String getRealTitleText(GC gc, String title, int areaWidth) {
	   
	   StringBuffer realText = new StringBuffer();
	   
      if ((_parentTable != null) && ((_parentTable.getStyle() & 0x4000000) != 0))
      {
         BreakIterator boundary = BreakIterator.getLineInstance();
         boundary.setText(title);

         int start = boundary.first();
         // Certain CJK do not need blank to break line
         int end = boundary.next();
         
         int currentAvailableWidth = 0;
         
         while (end != BreakIterator.DONE)
         {
            String text = title.substring(start, end);
             int textWidth = gc.textExtent(text).x;
            if (currentAvailableWidth + textWidth >= areaWidth)
            {
               realText.append(getTruncatedStr(gc, text, areaWidth - currentAvailableWidth));
               break;
            }
            else
            {
               currentAvailableWidth += textWidth;
               realText.append(text);
               start = end;
               end = boundary.next();
            }
         }
         title = realText.toString();
      }
         
   	return title;
}

	@Override
	public Color getBackground() {
		// With a round border, the gradient foreground colour is reported as the background so
		// surrounding drawing can match the bar.
		if (_parentTable.getBorderStyle() == STable.TABLE_BORDER_ROUND)
		{
			return _gradiantFGColor;
		}
		return super.getBackground();
	}
	public void addImageClickedListener(Listener listener){
		_imageClickedListeners.add(listener);
	}
	private void fireImageClickedListeners(Event event){
		// Each listener receives the same MouseDown event object.
		for (int i=0; i<_imageClickedListeners.size(); i++){
			((Listener)_imageClickedListeners.get(i)).handleEvent(event);
		}
	}
	public void dispose(){
		// The guard keeps a second dispose() from releasing the colours or calling super again.
		if (isDisposed())
			return;
		onTitleDispose();
		super.dispose();
	}
	public Color getBarBgColor() {
		return barBgColor;
	}
	public void setBarBgColor(Color barBackgroundColor) {
		checkWidget();
		// A disposed colour is rejected and null removes the override. A styled skin is given the
		// same value.
		if (barBackgroundColor != null && barBackgroundColor.isDisposed()) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
	}
		this.barBgColor = barBackgroundColor;
		
		Skin skin = _parentTable.getSkin();
		if ((skin != null) && (skin instanceof StyledTableSkin))
		{
			StyledTableSkin stylesskin = (StyledTableSkin) skin;
			stylesskin.setTableTitleBackground(barBackgroundColor);
		}
	}
	public Color getBarFgColor() {
		checkWidget();
		return barFgColor;
	}
	public void setBarFgColor(Color barFgColor) {
		// Same rule as the background setter: a disposed colour is rejected and null removes the
		// override.
		if (barFgColor != null && barFgColor.isDisposed()) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		this.barFgColor = barFgColor;
		
		Skin skin = _parentTable.getSkin();
		if ((skin != null) && (skin instanceof StyledTableSkin))
		{
			StyledTableSkin stylesskin = (StyledTableSkin) skin;
			stylesskin.setTableTitleForeground(barFgColor);
		}
	}
	public boolean isTitleTextUnderlined() {
		return isTitleTextUnderlined;
	}
	public void setTitleTextUnderlined(boolean isTitleTextUnderlined) {
		this.isTitleTextUnderlined = isTitleTextUnderlined;
	}
	public Color getFontColor() {
		return fontColor;
	}
	public void setFontColor(Color fontColor) {
		checkWidget();
		// Null removes the override. In a styled skin the same colour also becomes the underline
		// colour.
		if (fontColor != null && fontColor.isDisposed()) {
			SWT.error(SWT.ERROR_INVALID_ARGUMENT);
		}
		this.fontColor = fontColor;
		
		Skin skin = _parentTable.getSkin();
		if ((skin != null) && (skin instanceof StyledTableSkin))
		{
			StyledTableSkin stylesskin = (StyledTableSkin) skin;
			stylesskin.setTableTitleFontColor(fontColor);
			stylesskin.setTableTitleUnderlineColor(fontColor);
		}
	}
	/**
	 * Uses the position and full text extent from the last paint, so it returns false before any
	 * paint. Edges are inclusive.
	 */
	public boolean isInTitleText(Point pt) {
      if (pt == null)
      {
         return false;
      }
      
      if (textPos == null || textExtent == null)
         return false;
      
		if (pt.x < textPos.x || pt.x > textPos.x + textExtent.x || pt.y < textPos.y || pt.y > textPos.y + textExtent.y)
			return false;
		else
			return true;
	}
   /**
    * Truncates the input string to the given pixel width.
    * 
    * @param input
    *           input str
    * @param length
    *           available width in pixels
    * @return String truncated str
    */
   private String getTruncatedStr(GC gc, String input, int length)
   {
      if (input == null)
      {
         return null;
      }
      // initial str value
      String trunStr = "";
      // The loop adds the widths of single characters and cuts before the first one that
      // overflows. With a limit of 20 and 8-pixel characters, the running sums are 8, 16, 24, so
      // the result keeps the first two characters.
      int totalWidth = 0;
      int singleWidth = 0;
      int strLeng = input.length();
      for (int i = 0; i < strLeng; i++)
      {
         String inputTemp = input.substring(i, i + 1);
         singleWidth = gc.textExtent(inputTemp).x;
         totalWidth += singleWidth;
         if (totalWidth > length)
         {
            trunStr = input.substring(0, i);
            break;
         }
      }
      // True after a full pass, meaning the whole string fits, including an empty input.
      if (totalWidth <= length)
      {
         trunStr = input;
      }
      return trunStr;
   }
}
