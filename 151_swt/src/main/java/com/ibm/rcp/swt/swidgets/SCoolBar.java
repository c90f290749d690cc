package com.ibm.rcp.swt.swidgets;

import com.ibm.rcp.swt.swidgets.skins.AbstractSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.SCoolBarSkinInfo;
import com.ibm.rcp.swt.swidgets.skins.Skin;
import com.ibm.rcp.swt.swidgets.skins.styled.AbstractStyledSkin;
import com.ibm.rcp.swt.swidgets.skins.styled.DefaultStyledElement;
import com.ibm.rcp.swt.swidgets.skins.styled.StyledCoolBarSkin;

import java.util.ArrayList;
import java.util.ResourceBundle;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

/**
 * A skinned cool bar: holds {@link SCoolItem}s in rows. Each item gets its preferred width; an item
 * that does not fit starts a new row, the last item of a row takes the rest of the row, and an item
 * made with SWT.RIGHT sits at the right end of its row. A row too narrow for its only item shrinks
 * it down to its minimum size, which shows the item's chevron. VERTICAL lays the rows out as
 * columns.
 * <p>
 * <dl>
 * <dt><b>Styles:</b></dt>
 * <dd>HORIZONTAL, VERTICAL</dd>
 * </dl>
 * </p>
 */
public class SCoolBar extends Canvas implements StyledWidget {

	private static final String SWTEX_RESOURCE_BUNDLE = "com.ibm.rcp.swt.swidgets.SWTEXMessages"; //$NON-NLS-1$

	private ArrayList items = new ArrayList();

	/**
	 * The skin of the bar and its items (borders, chevron, default gripper).
	 */
	StyledCoolBarSkin styledSkin = new StyledCoolBarSkin(getDisplay());

	/**
	 * The skin of the item grippers: a gripper image from the styles, else the bar's default
	 * gripper is drawn.
	 */
	Skin styledGripperSkin = new AbstractStyledSkin(getDisplay()) {
	};

	private boolean locked = false;

	private boolean updateStyle = true;

	private String itemChevronToolTipText;

	public SCoolBar(Composite parent, int style) {
		super(parent, style | SWT.DOUBLE_BUFFERED);
		itemChevronToolTipText = ResourceBundle.getBundle(SWTEX_RESOURCE_BUNDLE).getString(
				"str.rcp.swtex.scoolbar.item.chevron.tooltip"); //$NON-NLS-1$
		Listener listener = new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Resize:
					relayout();
					break;
				case SWT.Paint:
					onPaint(event.gc);
					break;
				case SWT.Dispose:
					onDispose();
					break;
				}
			}
		};
		addListener(SWT.Resize, listener);
		addListener(SWT.Paint, listener);
		addListener(SWT.Dispose, listener);
	}

	void createItem(SCoolItem item, int index) {
		if (index < 0 || index > items.size())
			SWT.error(SWT.ERROR_INVALID_RANGE);
		items.add(index, item);
		relayout();
	}

	void destroyItem(SCoolItem item) {
		if (items.remove(item) && !isDisposed()) {
			relayout();
		}
	}

	public int getItemCount() {
		checkWidget();
		return items.size();
	}

	public SCoolItem[] getItems() {
		checkWidget();
		return (SCoolItem[]) items.toArray(new SCoolItem[items.size()]);
	}

	/**
	 * The tooltip the chevron of each item shows.
	 */
	String getItemChevronToolTipText() {
		return itemChevronToolTipText;
	}

	/**
	 * Whether the items are locked in place; locked items show no gripper.
	 */
	public boolean getLocked() {
		checkWidget();
		return locked;
	}

	public void setLocked(boolean locked) {
		checkWidget();
		if (this.locked == locked)
			return;
		this.locked = locked;
		relayout();
	}

	private boolean isVertical() {
		return (getStyle() & SWT.VERTICAL) == SWT.VERTICAL;
	}

	/*
	 * Splits the items into rows for the given row length. Items are sized along the row (x) and
	 * across it (y) whatever the orientation; a length of SWT.DEFAULT keeps all items in one row.
	 */
	private ArrayList computeRows(int length) {
		ArrayList rows = new ArrayList();
		ArrayList row = new ArrayList();
		int used = 0;
		for (int i = 0; i < items.size(); i++) {
			SCoolItem item = (SCoolItem) items.get(i);
			int size = along(item.getPreferredSize());
			if (!row.isEmpty() && (item.wrap || (length != SWT.DEFAULT && used + size > length))) {
				rows.add(row);
				row = new ArrayList();
				used = 0;
			}
			row.add(item);
			used += size;
		}
		if (!row.isEmpty())
			rows.add(row);
		return rows;
	}

	private int along(Point p) {
		return isVertical() ? p.y : p.x;
	}

	private int across(Point p) {
		return isVertical() ? p.x : p.y;
	}

	private int rowExtent(ArrayList row) {
		int extent = 0;
		for (int i = 0; i < row.size(); i++) {
			extent = Math.max(extent, across(((SCoolItem) row.get(i)).getPreferredSize()));
		}
		return extent;
	}

	public Point computeSize(int wHint, int hHint, boolean changed) {
		checkWidget();
		int length = isVertical() ? hHint : wHint;
		ArrayList rows = computeRows(length);
		int longest = 0, total = 0;
		for (int r = 0; r < rows.size(); r++) {
			ArrayList row = (ArrayList) rows.get(r);
			int used = 0;
			for (int i = 0; i < row.size(); i++) {
				used += along(((SCoolItem) row.get(i)).getPreferredSize());
			}
			longest = Math.max(longest, used);
			total += rowExtent(row);
		}
		int width = isVertical() ? total : longest;
		int height = isVertical() ? longest : total;
		if (width == 0)
			width = 64;
		if (height == 0)
			height = 64;
		if (wHint != SWT.DEFAULT)
			width = wHint;
		if (hHint != SWT.DEFAULT)
			height = hHint;
		Rectangle trim = computeTrim(0, 0, width, height);
		return new Point(trim.width, trim.height);
	}

	/**
	 * Places the items in rows across the client area and repaints.
	 */
	void relayout() {
		if (isDisposed())
			return;
		Rectangle client = getClientArea();
		int length = isVertical() ? client.height : client.width;
		ArrayList rows = computeRows(length > 0 ? length : SWT.DEFAULT);
		int offset = 0;
		for (int r = 0; r < rows.size(); r++) {
			ArrayList row = (ArrayList) rows.get(r);
			int extent = rowExtent(row);
			int[] sizes = new int[row.size()];
			int used = 0;
			for (int i = 0; i < row.size(); i++) {
				SCoolItem item = (SCoolItem) row.get(i);
				sizes[i] = along(item.getPreferredSize());
				used += sizes[i];
			}
			// the last item takes what is left of the row, or gives up what overflows, down to
			// its minimum size.
			int last = row.size() - 1;
			SCoolItem lastItem = (SCoolItem) row.get(last);
			if (length > 0) {
				sizes[last] = Math.max(along(lastItem.getMinimumItemSize()), sizes[last] + length - used);
			}
			int pos = 0;
			for (int i = 0; i < row.size(); i++) {
				SCoolItem item = (SCoolItem) row.get(i);
				if (item.alignment && i == last && i > 0) {
					// a right aligned item keeps its preferred size at the end of the row.
					int size = Math.min(along(item.getPreferredSize()), sizes[i]);
					pos += sizes[i] - size;
					sizes[i] = size;
				}
				if (isVertical()) {
					item.setBounds(client.x + offset, client.y + pos, extent, sizes[i], false);
				} else {
					item.setBounds(client.x + pos, client.y + offset, sizes[i], extent, false);
				}
				pos += sizes[i];
			}
			offset += extent;
		}
		redraw();
	}

	private void onPaint(GC gc) {
		updateStyle();
		AbstractSkinInfo skinInfo = new SCoolBarSkinInfo();
		Rectangle client = getClientArea();
		styledSkin.drawBackground(gc, client, skinInfo);
		styledSkin.drawBorder(gc, client, skinInfo);
		for (int i = 0; i < items.size(); i++) {
			((SCoolItem) items.get(i)).paint(gc, 0);
		}
	}

	private void onDispose() {
		SCoolItem[] list = getItems();
		for (int i = 0; i < list.length; i++) {
			if (!list[i].isDisposed())
				list[i].dispose();
		}
		styledSkin.dispose();
		styledGripperSkin.dispose();
	}

	public void setData(String key, Object value) {
		super.setData(key, value);
		if ("class".equalsIgnoreCase(key) || "id".equalsIgnoreCase(key)) { //$NON-NLS-1$ //$NON-NLS-2$
			updateStyle = true;
		}
	}

	private void updateStyle() {
		if (updateStyle) {
			updateStyle = false;
			StyleService styleService = (StyleService) getDisplay().getData(
					StyleService.class.getName());
			if (styleService != null) {
				styleService.style(this, false, true);
			}
		}
	}

	/**
	 * Answer the StyledElements for the widget: the bar and the item grippers.
	 */
	public StyledElement[] getStyledElements() {
		String classIdentifier = DefaultStyledElement.getElementClassFromWidget(this);
		String id = DefaultStyledElement.getElementIdFromWidget(this);
		DefaultStyledElement coolbarElement = new DefaultStyledElement(
				"coolbar", null, classIdentifier, null, id, styledSkin, this); //$NON-NLS-1$
		DefaultStyledElement gripperElement = new DefaultStyledElement(coolbarElement,
				"gripper", null, null, null, id, (AbstractStyledSkin) styledGripperSkin, this); //$NON-NLS-1$
		return new StyledElement[] { coolbarElement, gripperElement };
	}

	public void setNative(boolean useNative) {
		// There's no native counterpart.
	}
}
