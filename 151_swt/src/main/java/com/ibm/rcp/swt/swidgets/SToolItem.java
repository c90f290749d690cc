/*
 * Provides a skinned tool bar item that sizes itself, paints itself and reacts to mouse events
 * forwarded to it by its SToolBar parent, and it holds no native handle of its own. The
 * constructors register the item with the parent. Every setter that changes appearance calls
 * parent.itemChanged so the bar can lay out and repaint again. Sizes and drawing both query the
 * parent's item Skin, selecting each piece with a numbered skinInfo.part. Painting also records
 * arrowRect, which the mouse handlers use later to tell arrow clicks from clicks on the body.
 * Pressed, hot, selected and disabled are kept as bits of state and arrowState and passed to the
 * skin as skinInfo.state.
 */
package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SToolBarSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.FontMetrics;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Item;
import org.eclipse.swt.widgets.TypedListener;

public class SToolItem extends Item{
	
	/** persistent storage of the parent. */
	SToolBar parent;
	/**
	 * Optional control hosted inside the item; when set, it replaces the image and text for sizing
	 * and painting.
	 */
	Control control;
	int index;
	String toolTipText;
	Image prevImage;
	Image disabledImage, disabledImage2;
	Image hotImage;
	Image pressedImage;
	boolean enabled = true;
	boolean selected;
	int separatorWidth;
	/**
	 * Explicit item width and height; -1 means unset, so the skin's computed size is used.
	 */
	int width = -1, height = -1;
	Point arrowSize = new Point(5, 5);
	/**
	 * Bit flags: 1 is disabled (setEnabled), 2 is pressed (setPressed), 4 is selected
	 * (setSelected) and 8 is hot (setHot); arrowState uses 2 and 8 the same way for the drop-down
	 * arrow.
	 */
	int state, arrowState;
	/**
	 * Current item bounds, returned as a copy by getBounds and used as the paint area; setControl
	 * sets it to the control's preferred size.
	 */
	Rectangle itemRect = new Rectangle(0, 0, 0, 0);
	/**
	 * Clickable drop-down arrow area, recomputed on each paint; it stays null until a paint draws
	 * the arrow separator.
	 */
	Rectangle arrowRect;
	
	/**
	 * Evaluated once; onMouseUp uses it to suppress selection on Ctrl-click on Carbon.
	 */
	static final boolean IS_CARBON = "carbon".equals(SWT.getPlatform()); //$NON-NLS-1$
	
	/**
	 * Creates an item and adds it at the end of the parent tool bar.
	 * @param parent
	 * @param style
	 */
	public SToolItem(SToolBar parent, int style){
		super(parent, style);
		this.parent = parent;
		// Passing the current item count as the index appends the item after the existing ones.
		parent.createItem(this, parent.getItemCount());
	}
	
	/**
	 * Creates an item and adds it to the parent tool bar at the given index.
	 * @param parent
	 * @param style
	 * @param index
	 */
	public SToolItem(SToolBar parent, int style, int index){
		super(parent, style, index);
		this.parent = parent;
		parent.createItem(this, index);
	}
	
	public void addSelectionListener(SelectionListener listener){
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		TypedListener typedListener = new TypedListener(listener);
		addListener(SWT.Selection, typedListener);
		addListener(SWT.DefaultSelection, typedListener);
	}

	public Point computeSize(int w, int h, boolean changed){
		checkWidget();
		Skin skin = getSkin();
		// A fresh skin info per call, so part, direction and state changes here cannot leak into
		// other sizing or paint calls.
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getParent().getAlignment();
		Point size = null;
		String text = getText();
		// An empty string is treated like no text, so a separator with "" still counts as a plain
		// separator.
		if (text != null && text.length() == 0)
			text = null;
		// A plain separator is measured as the skin's part-1 size plus the part-32 padding on both
		// sides; any other item is measured by getContentSize.
		if (control == null && (getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR && text == null) {
			skinInfo.part = 32;
			Rectangle sepPad = skin.getRect(skinInfo);
			if (sepPad == null)
				sepPad = new Rectangle(0, 0, 0, 0);
			skinInfo.part = 1;
			size = skin.getSize(skinInfo);
			if (size == null)
				size = new Point(0, 0);
			size.x += sepPad.x + sepPad.width;
			size.y += sepPad.y + sepPad.height;
		}
		else
			size = getContentSize(getImage(), getText());
		if (size == null)
			size = new Point(0, 0);
		// An explicit hint replaces the computed value in that dimension only.
		if (w != SWT.DEFAULT)
			size.x = w;
		if (h != SWT.DEFAULT)
			size.y = h;
		// Plain separators, and separators that host a control, skip the skin's min and max sizes.
		boolean fitItem = true;
		if ((getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR)
			if (control != null || text == null)
				fitItem = false;
		if (fitItem) {
			skinInfo.part = 20;
			Point min = skin.getSize(skinInfo);
			skinInfo.part = 19;
			Point max = skin.getSize(skinInfo);
			// Both sizes must be present, and a DEFAULT component is ignored, so that dimension
			// keeps its computed value.
			if (min != null && max != null) {
				if (max.x > size.x && max.x != SWT.DEFAULT)
					size.x = max.x;
				if (min.x < size.x && min.x != SWT.DEFAULT)
					size.x = min.x;
				if (max.y > size.y && max.y != SWT.DEFAULT)
					size.y = max.y;
				if (min.y < size.y && min.y != SWT.DEFAULT)
					size.y = min.y;
			}
		}
		return size;
	}

	public void dispose(){
		if (isDisposed()) return;
		// The parent drops the item before the generated disabled image is freed, so a parent
		// repaint cannot reach the freed image.
		parent.destroyItem(this);
		// Only the image this class generated in getDisabledImage2 is disposed here.
		if (disabledImage2 != null){
			if (!disabledImage2.isDisposed()){
				disabledImage2.dispose();
			}
			disabledImage2 = null;
		}
		super.dispose();	
	}
	
	public Rectangle getBounds(){
		checkWidget();
		// A copy, so callers cannot move the item by changing the returned rectangle.
		return new Rectangle(itemRect.x, itemRect.y, itemRect.width, itemRect.height);
	}
	
	public Control getControl(){
		checkWidget();
		return control;
	}
	
	private Skin getSkin() {
		return parent.getItemSkin();
	}
	
	public Image getDisabledImage(){
		checkWidget();
		return disabledImage;
	}

	/**
	 * Builds a greyed copy of the current image with SWT.IMAGE_DISABLE and caches it. The cache is
	 * checked by identity against prevImage, so the image is rebuilt only when setImage gives a
	 * different Image. Returns null when there is no usable image.
	 */
	private Image getDisabledImage2() {
		Image image = getImage();
		if (image != null && !image.isDisposed()) {
			if (image == prevImage)
				return disabledImage2;
			prevImage = image;
		}
		else
			return null;
		// The previous generated image is owned here, so it is freed before it is replaced.
		if (disabledImage2 != null && !disabledImage2.isDisposed())
			disabledImage2.dispose();
		disabledImage2 = new Image(getDisplay(), image, SWT.IMAGE_DISABLE);
		return disabledImage2;
	}
	
	public boolean getEnabled(){
		checkWidget();
		return enabled;
	}
	
	public Image getHotImage(){
		checkWidget();
		return hotImage;
	}
	
	public Image getPressedImage(){
		checkWidget();
		return pressedImage;
	}
	
	/**
	 * Return the parent tool bar of this tool item.
	 */
	public SToolBar getParent(){
		checkWidget();
		return parent;
	}
	
	public boolean getSelection(){
		checkWidget();
		return selected;
	}

	/**
	 * An explicit UP, RIGHT, LEFT or DOWN style is checked in that order, and the first match
	 * wins. With none set, a vertical bar points the arrow with the RIGHT code and a horizontal
	 * bar with the DOWN code.
	 */
	private int getArrowDirection() {
		int direction = 0;
		int style = getStyle();	
		if ((style & SWT.UP) == SWT.UP)
			direction = 1;
		else if ((style & SWT.RIGHT) == SWT.RIGHT)
			direction = 8;
		else if ((style & SWT.LEFT) == SWT.LEFT)
			direction = 4;
		else if ((style & SWT.DOWN) == SWT.DOWN)
			direction = 2;
		else if (getParent().getAlignment() == SWT.VERTICAL)
			direction = 8;
		else
			direction = 2;
		return direction;
	}

	private int getArrowState() {
		return arrowState;
	}

	/**
	 * Preferred size of the item's content. For a control, the result is the control's preferred
	 * size, overridden by width and height, plus the part-8 padding width and height. Otherwise it
	 * adds the leading paddings, then the image, text and drop-down arrow, then the trailing
	 * paddings. Example: part-8 padding (2,2,2,2), no text padding, a 16x16 image and no text give
	 * x = 2+16+2 = 20 and y = 2+16+2 = 20.
	 */
	private Point getContentSize(Image image, String text) {
		Point size = new Point(0, 0);
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		skinInfo.direction = getParent().getAlignment();
		skinInfo.part = 8;
		Rectangle itemRect = skin.getRect(skinInfo);
		if (itemRect == null)
			itemRect = new Rectangle(0, 0, 0, 0);
		Control control = getControl();
		if (control != null) {
			Point cSize = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			if (width != -1)
				cSize.x = width;
			if (height != -1)
				cSize.y = height;
			cSize.x += itemRect.width;
			cSize.y += itemRect.height;
			return cSize;
		}
		skinInfo.part = 32;
		Rectangle textPadding = skin.getRect(skinInfo);
		if (textPadding == null)
			textPadding = new Rectangle(0, 0, 0, 0);
		
		size.x = textPadding.x + itemRect.x;
		size.y = textPadding.y + itemRect.y;
		Rectangle bounds;
		if (image != null && !image.isDisposed()) {
			skinInfo.part = 8;
			Point contentSize = skin.getSize(skinInfo);
			// A skin content size with a DEFAULT height means the image's own bounds are used.
			if (contentSize == null || contentSize.y == SWT.DEFAULT)
				bounds = image.getBounds();
			else
				bounds = new Rectangle(0, 0, contentSize.x, contentSize.y);
			size.x += bounds.width;
			size.y += bounds.height;
		}
		if (text != null && text.length() > 0) {
			// With both an image and text, the leading item padding is added again as a gap
			// between them.
			if (image != null)
				size.x += itemRect.x;
			GC gc = new GC(getParent());
			skinInfo.part = 13;
			gc.setFont(skin.getFont(skinInfo));
			
			skin.checkGC(gc);
			FontMetrics metrics = skin.getFontMetrics(gc);
			Point tsize = skin.textExtent(gc, text, SWT.DRAW_TRANSPARENT);
			size.x += tsize.x;
			// Text height is taken from the font ascent plus item padding and is used only if it
			// is taller than the image.
			size.y = Math.max(size.y, metrics.getAscent() + itemRect.y +
				itemRect.height);
			gc.dispose();
		}
		if ((getStyle() & SWT.DROP_DOWN) != 0) {
			skinInfo.part = 3;
			skinInfo.direction = getArrowDirection();
			Point dropSize = skin.getSize(skinInfo);
			if (dropSize == null)
				dropSize = new Point(0, 0);
			// The arrow gets its own padding on both sides. Unless style bit 0x40 is set, the
			// width of a horizontal part-1 decoration is added for the separator drawn before the
			// arrow.
			size.x += itemRect.width + itemRect.x + dropSize.x;
			if ((getStyle() & 0x40) != 0x40) {
				skinInfo.part = 1;
				skinInfo.direction = SWT.HORIZONTAL;
				Point sepSize = skin.getSize(skinInfo);
				if (sepSize == null)
					sepSize = new Point(0, 0);
				size.x += sepSize.x;
			}
		}
		size.x += itemRect.width + textPadding.width;
		size.y += itemRect.height + textPadding.height;
		// An explicit width wins over all the padding arithmetic; the height is not overridden
		// here.
		if (width != -1)
			size.x = width;
		return size;
	}

	public String getToolTipText(){
		checkWidget();
		return toolTipText;
	}
	
	public int getWidth(){
		checkWidget();
		return itemRect.width;
	}
	
	public int getHeight(){
		checkWidget();
		return itemRect.height;
	}
	
	public Rectangle getArrowRect(){
		return arrowRect;
	}
	
	public boolean isEnabled(){
		checkWidget();
		return enabled;
	}

	void onDispose() {
	}

	void onFocus(Event event) {
	}

	void onMouseDoubleClick(Event event) {
	}

	void onMouseDown(Event event) {
		// Disabled items ignore clicks entirely, including selection changes.
		if (!getEnabled()) return;
		if (event.button == 1){
			// arrowRect comes from the last paint, so a click before the first paint cannot hit
			// the arrow.
			if (arrowRect != null && arrowRect.contains(event.x, event.y)){
				setArrowPressed(true);
				setHot(false);
			} else if (getBounds().contains(event.x, event.y)){
				setPressed(true);
			}
		}
		if (event.button == 1){
			// Check items toggle on every left press. Every other style is set selected; for radio
			// items this also clears the adjacent radio items.
			if ((getStyle() & SWT.CHECK) == SWT.CHECK){
				setSelected(!getSelection());
			} else {
				setSelected(true);
			}
		}
		int style = getStyle();
		// A left press inside the arrow of a drop-down item sends Selection with detail SWT.ARROW
		// at once, on press and not on release. Items with style bit 0x40 never send it.
		if ((style & SWT.DROP_DOWN) == SWT.DROP_DOWN &&
			(style & 0x40) != 0x40 &&
			event.button == 1 &&
			arrowRect != null && arrowRect.contains(event.x, event.y)){
		
			Event ev = new Event();
			ev.type = SWT.Selection;
			ev.widget = this;
			ev.gc = event.gc;
			ev.x = event.x;
			ev.y = event.y;
			ev.button = event.button;
			ev.detail = SWT.ARROW;
			notifyListeners(SWT.Selection, ev);
		}
	}

	void onMouseExit(Event event) {
	}

	void onMouseHover(Event event) {
		if (!getEnabled()) return;
		notifyListeners(SWT.MouseHover, event);
	}

	void setHot(boolean hot){
		if (hot){
			state |= 8;
		} else if ((state & 8) != 0){
			state &= ~8;
		}
	}

	void setArrowHot(boolean hot) {
		if (hot){
			arrowState |= 8;
		} else if ((arrowState & 8) == 8){
			arrowState &= ~8;
		}
	}
	
	void setPressed(boolean pressed){
		if (pressed){
			state |= 2;
		} else if ((state & 2) != 0){
			state &= ~2;
		}
	}

	void setArrowPressed(boolean pressed) {
		if (pressed){
			arrowState |= 2;
		} else if ((arrowState & 2) == 2){
			arrowState &= ~2;
		}	
	}
	
	/**
	 * Selecting a radio item clears the neighbouring radio items on both sides. Each walk stops at
	 * the first non-radio item, so a group is a contiguous run. Example: with items R,R,push,R,
	 * selecting index 1 clears index 0 but not index 3. Only radio and check items get state bit
	 * 4; selected is always stored.
	 */
	void setSelected(boolean b){
		if (b) {
			if ((getStyle() & SWT.RADIO) == SWT.RADIO) {
				int index = parent.indexOf(this);
				for (int i = index - 1; i >= 0; i--) {
					SToolItem item = parent.getItem(i);
					if ((item.getStyle() & SWT.RADIO) != SWT.RADIO)
						break;
					item.setSelected(false);
				}
				for (int i = index + 1; i < parent.getItemCount(); i++) {
					SToolItem item = parent.getItem(i);
					if ((item.getStyle() & SWT.RADIO) != SWT.RADIO)
						break;
					item.setSelected(false);
				}
				state |= 4;
			}
			if ((getStyle() & SWT.CHECK) == SWT.CHECK) {
				state |= 4;
			}
		}
		else {
			if ((state & 4) == 4)
				state &= ~4;
		}
		selected = b;
	}
	
	void onMouseMove(Event event) {
	}
	
	void onMouseUp(Event event) {	
		if (!getEnabled()) return;
		// The pressed bit is cleared even when the release falls outside the item.
		setPressed(false);
		// A release on the arrow, or a forwarded event that already has detail ARROW, fires no
		// body selection; the arrow press already sent its own Selection.
		if (event.button == 1 &&
			(arrowRect == null || !arrowRect.contains(event.x, event.y)) &&
			event.detail != SWT.ARROW) {
			if (IS_CARBON && (event.stateMask & SWT.CTRL) != 0)
				return;
			Event ev = new Event();
			ev.type = SWT.Selection;
			ev.widget = this;
			ev.gc = event.gc;
			ev.x = event.x;
			ev.y = event.y;
			ev.button = event.button;
			notifyListeners(SWT.Selection, ev);
		}
	}

	void onPaint(GC gc) {
		Skin skin = getSkin();
		AbstractSkinInfo skinInfo = new SToolBarSkinInfo();
		
		String text = getText();
		if (text != null && text.length() == 0)
			text = null;
		Image image = null;
		skinInfo.state = state;
		skinInfo.direction = getParent().getAlignment();
		// Items with a control, and separators with text, paint in the neutral state. Otherwise a
		// disabled item is forced to exactly state 1, which drops the pressed, hot and selected
		// bits.
		if (control != null || (getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR && text != null) {
			skinInfo.state = 0;
		} else {
			if ((skinInfo.state & 1) != 1){	
				if (!isEnabled()){
					skinInfo.state = 1;
				}
			}
		}
		
		// Image priority: disabled items use the disabled image, else the generated grey copy.
		// Enabled items use the pressed image, else the hot image. Any item falls back to the
		// normal image.
		if (!isEnabled()){
			image = getDisabledImage();
			if (image == null)
				image = getDisabledImage2();
		} else {
			if ((skinInfo.state & 2) == 2) {
				image = getPressedImage();	
			} else if ((skinInfo.state & 8) == 8) {
				image = getHotImage();
			}
		}
		
		if (image == null) {
			image = getImage();
		}
		
		Rectangle bounds;
		skinInfo.part = 8;
		Rectangle itemPad = skin.getRect(skinInfo);
		if (itemPad == null)
			itemPad = new Rectangle(0, 0, 0, 0);
		// A hosted control fills the item vertically, so the vertical padding is dropped.
		if (getControl() != null) {
			itemPad.y = 0;
			itemPad.height = 0;
		}
		skinInfo.part = 16;
		skin.getRect(skinInfo);
		skinInfo.part = 32;
		Rectangle textPadding = skin.getRect(skinInfo);
		if (textPadding == null)
			textPadding = new Rectangle(0, 0, 0, 0);
		
		skinInfo.part = 13;
		gc.setFont(skin.getFont(skinInfo));
		
		Rectangle bar = getBounds();
		// A zero-sized item has not been laid out yet, so nothing is drawn.
		if (bar.width == 0 || bar.height == 0)
			return;
			
		int x = bar.x + itemPad.x;
		int y = bar.y + itemPad.y;
		
		// A plain separator is drawn as a part-1 decoration using the parent bar's skin. In a
		// vertical bar it is inset by the horizontal item padding.
		if (control == null && (getStyle() & SWT.SEPARATOR) == SWT.SEPARATOR && text == null) {
			skinInfo.state &= ~2;
			skinInfo.part = 1;
			Rectangle size = new Rectangle(bar.x, bar.y, bar.width, bar.height);
			if (skinInfo.direction == SWT.VERTICAL) {
				size.x = x;
				size.width = bar.width - itemPad.x - itemPad.width;
			}
			parent.getSkin().drawDecoration(gc, size, skinInfo);
			return;
		}
		
		skin.drawBackground(gc, new Rectangle(bar.x, bar.y, bar.width, bar.height), skinInfo);
		
		// draw the border
		if (getControl() == null) {
			skinInfo.part = 32;
			skin.drawBorder(gc, bar, skinInfo);
			x += textPadding.x;
			y += textPadding.y;
		}
		
		// draw the image
		if (image != null){
			skinInfo.part = 8;
			Point contentSize = skin.getSize(skinInfo);
			if (contentSize == null || contentSize.y == SWT.DEFAULT)
				bounds = image.getBounds();
			else
				bounds = new Rectangle(0, 0, contentSize.x, contentSize.y);
			// The image is centred vertically. When the item is pressed or selected and has no
			// pressed image, it shifts one pixel right and down to look pushed.
			Rectangle imageBounds = new Rectangle(x, bar.y + ((bar.height - bounds.height) / 2), bounds.width, bounds.height);
			if (((skinInfo.state & 2) == 2 || 
				(skinInfo.state & 4) == 4) && getPressedImage() == null) {
				imageBounds.x++;
				imageBounds.y++;
			}
			skinInfo.part = 8;
			skin.drawImage(gc, imageBounds, image, skinInfo);
			x += imageBounds.width;
		}
	
		// draw text
		if (text != null) {
			if (image != null)
				x += itemPad.x;
			skinInfo.part = 13;
			gc.setFont(skin.getFont(skinInfo));
			skin.checkGC(gc);
			FontMetrics metrics = skin.getFontMetrics(gc);
			
			int height = metrics.getAscent();
			int width = skin.textExtent(gc, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT).x;
			// Text is centred on its ascent and moved up by the font leading while it is drawn.
			// The y value is restored afterwards and is not used again here.
			y = bar.y + (bar.height / 2 - height / 2);
			Rectangle size = new Rectangle(x, y, width, height);	
			size.y -= metrics.getLeading();
			skinInfo.part = 7;
			skin.drawText(gc, size, getText(), SWT.DRAW_MNEMONIC | SWT.DRAW_TRANSPARENT, skinInfo);
			size.y += metrics.getLeading();
			x += size.width;
		}
		
		// draw the arrow
		if ((getStyle() & SWT.DROP_DOWN) != 0){
			if (image != null || text != null)
				x += itemPad.width;
			skinInfo.part = 3;
			skinInfo.direction = getArrowDirection();
			Point arrowSize = skin.getSize(skinInfo);
			if (arrowSize == null)
				arrowSize = new Point(0, 0);
			int arrow = x;
			// A DEFAULT arrow height centres on the bar's midline and stretches the arrow to the
			// full bar height.
			int arrowY = bar.y + (bar.height / 2 - (arrowSize.y == SWT.DEFAULT ? 0 : arrowSize.y) / 2);
			Rectangle arrowSep = null;
			if ((getStyle() & 0x40) != 0x40 && (text != null || image != null)){
				skinInfo.direction = SWT.HORIZONTAL;
				skinInfo.part = 1;
				Point sepSize = skin.getSize(skinInfo);
				if (sepSize == null)
					sepSize = new Point(0, 0);
				int sepX = x;
				// Here width is the field set by setWidth. When set, the separator is placed from
				// the right edge so it sits just before the arrow.
				if (width != -1)
					sepX = bar.x + bar.width - sepSize.x - itemPad.x - arrowSize.x - itemPad.width - textPadding.width;
				skinInfo.state = state;
				int sepY = bar.y + (bar.height / 2 - (sepSize.y == SWT.DEFAULT ? bar.height : sepSize.y)/ 2);
				arrowSep = new Rectangle(sepX, sepY, sepSize.x, (sepSize.y == SWT.DEFAULT ? bar.height : sepSize.y));
				skinInfo.part = 1;
				skin.drawDecoration(gc, arrowSep, skinInfo);
			}
			
			// An arrow-only item centres the arrow. Otherwise the arrow is right-aligned inside
			// the trailing item and text padding.
			if (text == null && image == null)
				arrow = bar.x + (bar.width - arrowSize.x) / 2;
			else
				arrow = bar.x + bar.width - arrowSize.x - itemPad.width - textPadding.width;
			int arrowHeight = arrowSize.y == SWT.DEFAULT ? bar.height : arrowSize.y;
			Rectangle arrowRect = new Rectangle(arrow, arrowY, arrowSize.x, arrowHeight);
			skinInfo.part = 3;
			skinInfo.direction = getArrowDirection();
			skin.drawDecoration(gc, arrowRect, skinInfo);
			if (arrowSep != null) {
				// The clickable arrow area runs from the separator's right edge to the item's
				// right edge and is clipped to the item. Without a separator, arrowRect is null,
				// so no click counts as an arrow click.
				this.arrowRect = new Rectangle(arrowSep.x + arrowSep.width, bar.y, bar.x + bar.width - (arrowSep.x + arrowSep.width), bar.height);
				this.arrowRect.intersect(this.getBounds());
			} else {
				this.arrowRect = null;
			}
		}
	}
	
	public void removeSelectionListener(SelectionListener listener) {
		checkWidget();
		if (listener == null) SWT.error(SWT.ERROR_NULL_ARGUMENT);
		removeListener(SWT.Selection, listener);
		removeListener(SWT.DefaultSelection, listener);
	}
	
	public void setControl(Control control){
		this.control = control;
		// A null control only clears the field; the layout is not told.
		if (control != null){
			Point size = control.computeSize(SWT.DEFAULT, SWT.DEFAULT);
			itemRect = new Rectangle(0, 0, size.x, size.y);
			// The control is placed at the origin at its preferred size; the parent's layout is
			// expected to move it.
			control.setBounds(itemRect);
			parent.itemChanged(this);
		}
	}
	
	public void setDisabledImage(Image image){
		checkWidget();
		disabledImage = image;
		parent.itemChanged(this);
	}
	
	public void setEnabled(boolean enabled){
		checkWidget();
		this.enabled = enabled;
		if (enabled){
			state &= ~1;
		} else {
			// Bit 1 is also what onPaint checks to choose the disabled image and skin state.
			state |= 1;
		}
		parent.itemChanged(this);
	}
	
	public void setHotImage(Image image){
		checkWidget();
		hotImage = image;
		parent.itemChanged(this);
	}
	
	public void setPressedImage(Image image){
		checkWidget();
		pressedImage = image;
		parent.itemChanged(this);
	}
	
	public void setImage(Image image){
		// Separators ignore images silently and do not notify the parent.
		if ((getStyle() & SWT.SEPARATOR) != 0) return;
		super.setImage(image);
		parent.itemChanged(this);
	}
	
	public void setSelection(boolean selected){
		checkWidget();
		setSelected(selected);
		parent.itemChanged(this);
	}
	
	public void setText(String text){
		checkWidget();
		super.setText(text);
		parent.itemChanged(this);
	}
	
	public void setToolTipText(String text){
		checkWidget();
		toolTipText = text;
		parent.itemChanged(this);
	}
	
	public void setWidth(int width){
		checkWidget();
		this.width = width;
		
		// Only a hosted control is resized immediately. The new width reaches sizing through
		// getContentSize and reaches painting through the arrow separator position.
		if (control != null){
			Point cSize = control.getSize();
			cSize.x = width;
			control.setSize(cSize);
		}
	}
}
