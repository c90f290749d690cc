/*
 * Shows the contact list as a one-column STable that draws groups and partners as a tree with
 * twisties, inside a BuddyListView. createPartControl builds the composite, the table and the
 * viewer, sets the content and label providers and the shared NodeInput input, and registers this
 * view as a buddy list listener. Each buddy list event then refreshes the viewer, until dispose
 * removes the listener. Row expand/collapse, keys and double-clicks go to the shared STableAdapter
 * and STableKeyListener singletons. Colours and text come from the shared STableLabelProvider.
 * createPartControl must run first, because most methods use treeViewer without a null check.
 */
package com.ibm.collaboration.realtime.table;

import com.ibm.collaboration.realtime.buddylist.BuddyListEvent;
import com.ibm.collaboration.realtime.buddylist.BuddyListListener;
import com.ibm.collaboration.realtime.buddylist.BuddyListServiceUtil;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.imhub.NodeInput;
import com.ibm.collaboration.realtime.imhub.ImHubTreePagedContentProvider;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.STStyleManager;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.rcp.jface.viewers.CollectionContentProvider;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.IPaintModifier;
import com.ibm.rcp.swt.swidgets.table.ITwistieImageModifier;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class ImHubMultiViewSocial extends BuddyListView implements BuddyListListener {
	/**
	 * Set only in createPartControl; revealFirstItem is the one method that checks it for null.
	 */
	private TableViewer treeViewer;

	/**
	 * Returned by getControl as the view's control; it holds the table in a single-column grid.
	 */
	private Composite _treeViewerComposite;

	public ImHubMultiViewSocial(MultiView parent) {
		super(parent);
	}

	@Override
	public void createPartControl(Composite parent) {

		_treeViewerComposite = new Composite(parent, 65538);
		_treeViewerComposite.setBackground(parent.getDisplay().getSystemColor(25));
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.verticalSpacing = 2;
		layout.marginWidth = 0; // no leading space
		layout.marginHeight = 2;
		_treeViewerComposite.setLayout(layout);

		// The table is built before the viewer, which wraps it.
		STable stable = getSTable(_treeViewerComposite);

		treeViewer = new TableViewer(stable);

		// Must follow the viewer's creation, since createDefaultTableColumns reaches the table
		// through treeViewer.
		createDefaultTableColumns();

		// The paged tree provider is wrapped in a CollectionContentProvider and tied to this same
		// viewer.
		CollectionContentProvider ccp = new CollectionContentProvider(new ImHubTreePagedContentProvider(treeViewer));
		treeViewer.setContentProvider(ccp);
		treeViewer.setLabelProvider(STableLabelProvider.getInstance());
		// The input stands for the whole contact list, whatever root node the tree manager holds now.
		treeViewer.setInput(NodeInput.getInstance());
		// The list is loaded after sign-in and saved after each change: either redraws the table.
		BuddyListServiceUtil.getBuddyListService().addBuddyListListener(this);

		// Expand and collapse events persist group state through STableAdapter. Key presses and
		// double-clicks go to the shared STableKeyListener.
		Canvas bodyCanvas = treeViewer.getTable().getBody();
		// Register body expand/collapse and key listeners
		bodyCanvas.addListener(SWT.Expand, STableAdapter.getInstance());
		bodyCanvas.addListener(SWT.Collapse, STableAdapter.getInstance());
		bodyCanvas.addKeyListener(STableKeyListener.getInstance());
		treeViewer.addDoubleClickListener(STableKeyListener.getInstance());

		// The table grabs extra space in both directions, so it fills the composite's only column.
		GridData gData = new GridData();
		gData.grabExcessHorizontalSpace = true;
		gData.grabExcessVerticalSpace = true;
		gData.horizontalAlignment = SWT.FILL;
		gData.verticalAlignment = SWT.FILL;
		treeViewer.getTable().setLayoutData(gData);

		treeViewer.getControl();

		treeViewer.getTable();
	}

	@Override
	public Control getControl() {
		return _treeViewerComposite;
	}

	@Override
	public ISelectionProvider getSelectionProvider() {
		// The table's selection is the view's: its actions and double-click act on its rows.
		return treeViewer;
	}

	/**
	 * Setting the same NodeInput singleton again makes the viewer rebuild its rows from the
	 * current tree.
	 */
	public void showContacts(boolean showAll) {
		treeViewer.setInput(NodeInput.getInstance());
	}

	/**
	 * Scrolls to the top row; it does nothing before createPartControl or when the table has no
	 * rows.
	 */
	public void revealFirstItem() {
		if (treeViewer != null && treeViewer.getTable() != null) {
			STable table = treeViewer.getTable();
			STableItem[] items = table.getItems();
			if (items != null && items.length > 0)
				table.showItem(items[0]);
		}
	}

	/**
	 * Builds the single twistie column at index 0, 300 pixels wide and resizable, with images
	 * left-aligned. A paint modifier picks each row's colours and font style.
	 */
	private void createDefaultTableColumns() {
		STable table = treeViewer.getTable();
		table.createTwistieColumn(0);
		STableColumn tc = table.getTwistieColumn();
		tc.setWidth(300);
		tc.setResizable(true);

		TwistieModifier twistieImageProvider = new TwistieModifier();
		tc.setTwistieImageModifier(twistieImageProvider);
		tc.setLeftAlighedImagesInTwistieColumn(true);
		tc.setCellPaintModifier(new IPaintModifier() {
			public void dispose() {
			}

			// Background always comes from the label provider's column-0 colour.
			public Color getBackground(Object element) {
				return STableLabelProvider.getInstance().getBackground(element, 0);
			}

			// For the row equal to the first selected element, this returns null instead of a
			// colour. Every other row gets the label provider's column-0 foreground.
			public Color getForeground(Object element) {
				ISelection sel = treeViewer.getSelection();
				if (sel instanceof StructuredSelection) {
					StructuredSelection ssel = (StructuredSelection) sel;
					if (ssel.getFirstElement() != null && ssel.getFirstElement().equals(element)) {
						return null;
					}

				}

				return STableLabelProvider.getInstance().getForeground(element, 0); // Not selected
			}

			// Groups are bold, or bold italic when cut. A partner that is not cut, has non-empty
			// "statusFont" data for its status and has a cached font uses that font's style. For
			// example, a person with id u1 and status 6 looks up key "u1:statusFont6". Otherwise
			// partners with status 1 or 6 are bold (bold italic if cut), and other partners are
			// italic if cut, else normal.
			public int getStyle(Object element) {
				int fontStyle = SWT.NORMAL;

				if (element instanceof GroupNode) {
					if (((Node) element).isCut())
						fontStyle = SWT.ITALIC | SWT.BOLD;
					else
						fontStyle = SWT.BOLD;

				}
				else if (element instanceof PartnerNode) {

					PersonInternal person = (PersonInternal) ((PartnerNode) element).getPerson();
					if (!((Node) element).isCut()) {
						String styleStr = (String) person.getData("statusFont" + person.getStatus());
						if (styleStr != null && styleStr.length() > 0) {
							Font f = FontCache.getCachedFont(person.getId() + ":statusFont" + person.getStatus());
							if (f != null)
								return f.getFontData()[0].getStyle();
						}
					}

					// This branch reads the node's status, while the font lookup above reads the
					// person's status.
					int status = ((PartnerNode) element).getStatus();
					if (status == 1 || status == 6) {
						if (((Node) element).isCut())
							fontStyle = SWT.ITALIC | SWT.BOLD;
						else
							fontStyle = SWT.BOLD;

					}
					else {
						if (((Node) element).isCut())
							fontStyle = SWT.ITALIC;
					}
				}
				return fontStyle;
			}
		});

	}

	/**
	 * Hides the header and focus border, turns on full-row selection and twisties, and sets cell
	 * padding to 0 top and left, 1 bottom and 2 right. STStyleManager.setStyles is applied after
	 * all of these.
	 */
	private STable getSTable(Composite parent) {
		int style = 66306;
		STable stable = new STable(parent, style);
		stable.setHeaderVisible(false);
		stable.setShowFocusBorder(false);
		stable.setSelectionMarginBorderVisible(true);
		stable.setLineStyle(5);
		stable.setFullRowSelection(true);
		stable.setTwistieVisible(true);
		stable.setCellPaddingBottom(1);
		stable.setCellPaddingTop(0);
		stable.setCellPaddingRight(2);
		stable.setCellPaddingLeft(0);
		STStyleManager.setStyles(stable);

		return stable;
	}

	/**
	 * Twisties show the group's own image whether expanded or collapsed; non-group rows get null.
	 */
	private class TwistieModifier implements ITwistieImageModifier {
		public Image getExpandedImage(Object element) {
			Image img = null;
			if (element instanceof GroupNode) {
				img = ((GroupNode) element).getImage();
			}
			return img;
		}

		public Image getCollapsedImage(Object element) {
			Image img = null;
			if (element instanceof GroupNode) {
				img = ((GroupNode) element).getImage();
			}
			return img;
		}
	}

	@Override
	public void addFilter(MultiListFilter filter) {
		treeViewer.addFilter(filter);
	}

	@Override
	public boolean hasPhotoSupport() {
		return true;
	}

	/**
	 * Expects a MultiListFilter to be the first filter added through addFilter.
	 */
	@Override
	public MultiListFilter getFilter() {
		// the first filter is the multi-list filter
		return (MultiListFilter) treeViewer.getFilters()[0];
	}

	@Override
	protected void clear() {
		// do nothing
	}

	@Override
	public void updatePersonStatus(Person p, String user) {
		// do nothing
	}

	@Override
	protected void refreshNow() {
		treeViewer.refresh();
	}

	@Override
	public IMenuManager getContextMenu() {
		return null;
	}

	/**
	 * Any buddy list event, whatever its kind, triggers the inherited refresh.
	 */
	public void handleBuddyListEvent(BuddyListEvent e) {
		refresh();
	}

	/**
	 * Undoes the listener registration made in createPartControl.
	 */
	@Override
	public void dispose() {
		BuddyListServiceUtil.getBuddyListService().removeBuddyListListener(this);
	}
	
}
