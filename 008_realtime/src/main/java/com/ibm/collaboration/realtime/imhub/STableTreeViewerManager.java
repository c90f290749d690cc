/*
 * Builds and runs a contact-list view on an STable-backed TableViewer, where group rows carry a
 * twistie and show their partner rows beneath them. initTreeViewer must run first: it creates the
 * table, columns, providers, listeners, input and drop target, and sets the treeViewer field that
 * nearly every other method reads. Group and partner lookups walk the table's items, then recurse
 * either through the model children of GroupNode or through the child STableItems.
 * disposeController sets treeViewer to null, so most delegating methods check it for null first.
 * Linux selection recoloring keeps per-view state in _previousSelection between selection events.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.ui.STStyleManager;
import com.ibm.collaboration.realtime.ui.dnd.DragAndDropSupportRegistry;
import com.ibm.collaboration.realtime.ui.dnd.ExtendibleDropTargetListener;
import com.ibm.collaboration.realtime.ui.dnd.TransferOperationContext;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.jface.viewers.CollectionContentProvider;
import com.ibm.rcp.jface.viewers.TableViewer;
import com.ibm.rcp.swt.swidgets.table.IPaintModifier;
import com.ibm.rcp.swt.swidgets.table.ITwistieImageModifier;
import com.ibm.rcp.swt.swidgets.table.STable;
import com.ibm.rcp.swt.swidgets.table.STableColumn;
import com.ibm.rcp.swt.swidgets.table.STableItem;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * ImHubTreeMgr implementation whose viewer is a TableViewer over a single twistie column; most
 * public refresh, update and lookup calls are forwarded to that viewer.
 */
public class STableTreeViewerManager extends ImHubTreeMgr {
    /** The current tree viewer. */
    private TableViewer treeViewer;

    /**
     * The root node.
     */
    private Node rootNode;

    /**
     * Items whose foreground was set by hand on Linux at the last selection change, kept so their
     * normal color can be restored once they leave the selection; null until the first such event.
     */
    private STableItem[] _previousSelection = null;
    /**
     * Created in initTreeViewer; the hover listener and the accessible value listener both use it,
     * and disposeController releases it.
     */
    private ToolTipHandler toolTipHandler = null;

    /**
     * Sets things up in a fixed order: the table is made and wrapped, columns are created, content
     * and label providers are attached, listeners are added, and only then is the input set, so
     * the viewer builds rows with providers already in place.
     */
    @Override
    protected void initTreeViewer(Composite parent, int style) {
        STable table = getSTable(parent);
        treeViewer = new ImHubTableViewer(table);
        setController(treeViewer);
        createDefaultTableColumns();
        // The paged content provider gets the viewer itself, and the collection provider wraps it;
        // this pair is what the viewer uses to turn the input into rows.
        CollectionContentProvider contentProvider = new CollectionContentProvider(
            new ImHubTreePagedContentProvider(treeViewer));

        treeViewer.setContentProvider(contentProvider);
        treeViewer.setLabelProvider(ImHubLabelProvider.getInstance());
        treeViewer.addDoubleClickListener(ImHubKeyListener.getInstance());

        // Expand, collapse and key events are taken from the body canvas, which is where the
        // STable delivers them, rather than from the table control.
        Canvas canvas = treeViewer.getTable().getBody();
        canvas.addListener(SWT.Expand, ImHubTableAdapter.getInstance());
        canvas.addListener(SWT.Collapse, ImHubTableAdapter.getInstance());
        canvas.addKeyListener(ImHubKeyListener.getInstance());

        //Hover help
        toolTipHandler = new ToolTipHandler(treeViewer.getTable().getShell());
        toolTipHandler.activateHoverHelp(treeViewer.getTable().getBody());
        // On each hover the canvas tooltip is cleared first, so text from an earlier group row
        // does not stay up over a partner row or empty space. A partner row then shows a business
        // card, a group row hides the card and uses its hover text, and empty space only hides the
        // card.
        canvas.addMouseTrackListener(new MouseTrackAdapter() {
            @Override
            public void mouseHover(MouseEvent e) {
                treeViewer.getTable().getBody().setToolTipText(null);
                STableItem currentItem = treeViewer.getTable().getItem(
                    new Point(e.x, e.y));
                if (currentItem != null) {
                    Object currentData = currentItem.getData();
                    if (currentData instanceof PartnerNode) {
                        Person person = ((PartnerNode) currentData).getPerson();
                        toolTipHandler.showBusinessCard(person, currentItem,
                            currentItem.getBounds(), treeViewer.getTable().getBody());
                    } else if (currentData instanceof GroupNode) {
                        GroupNode grpNode = (GroupNode) currentData;
                        toolTipHandler.hideBusinessCard();
                        treeViewer.getTable().getBody().setToolTipText(grpNode.getHoverText());
                    }
                } else {
                    toolTipHandler.hideBusinessCard();
                }
            }
        });

        revealFirstItem();

        // Answers "Enter" as the default action. A second control listener is added later with its
        // own getDefaultAction; for a single selected group row that one writes Expand or Collapse
        // into the same event.
        treeViewer.getTable().getAccessible().addAccessibleControlListener(
            new AccessibleControlAdapter() {
                /*
                 * (non-Javadoc)
                 * @see org.eclipse.swt.accessibility.AccessibleControlAdapter#getDefaultAction
                 * (org.eclipse.swt.accessibility.AccessibleControlEvent)
                 */
                @Override
                public void getDefaultAction(AccessibleControlEvent e) {
                    e.result = "Enter"; //$NON-NLS-1$
                }
            });

        treeViewer.getTable().getAccessible().addAccessibleListener(new ImHubTreeAccessibleAdapter());
        treeViewer.getTable().getAccessible().addAccessibleControlListener(
            new AccessibleControlAdapter() {
                @Override
                public void getValue(AccessibleControlEvent e) {
                    // Gives a value only when exactly one row is selected. For a partner it uses
                    // the business card text when the showHoverBizCard preference is true and the
                    // plain hover text otherwise; for a group it always uses the hover text.
                    if (treeViewer.getTable().getSelectionCount() == 1) {
                        STableItem item = treeViewer.getTable().getSelection()[0];
                        if (item != null && item.getData() instanceof PartnerNode) {
                            PartnerNode pNode = (PartnerNode) item.getData();
                            if (true == ImHub.getDefault().getPrefAsBoolean("showHoverBizCard")) {
                                e.result = toolTipHandler.getAccessibleText(pNode.getPerson());
                            } else {
                                e.result = pNode.getHoverText();
                            }
                        }
                        if (item != null && item.getData() instanceof GroupNode) {
                            GroupNode grpNode = (GroupNode) item.getData();
                            e.result = grpNode.getHoverText();
                        }

                    }
                }

                @Override
                public void getDefaultAction(AccessibleControlEvent e) {
                    // The action name follows the group's model expanded flag: an expanded group
                    // is offered "Collapse" and a collapsed one "Expand". Partner rows keep
                    // whatever result the earlier listener set.
                    if (treeViewer.getTable().getSelectionCount() == 1) {
                        STableItem item = treeViewer.getTable().getSelection()[0];
                        if (item != null && item.getData() instanceof GroupNode) {
                            GroupNode grpNode = (GroupNode) item.getData();
                            boolean isExpanded = grpNode.isExpanded();
                            if (isExpanded) {
                                e.result = "Collapse"; //$NON-NLS-1$
                            } else {
                                e.result = "Expand"; //$NON-NLS-1$
                            }
                        }
                    }
                }
            });

        // On each pointer move, the row under the pointer gets its hover text and Person saved as
        // item data under TIP_TEXT and TIP_PERSON; for group rows TIP_PERSON is set to null
        // because a group has no single person.
        canvas.addMouseMoveListener(new MouseMoveListener() {
            @Override
            public void mouseMove(MouseEvent e) {
                STableItem item = treeViewer.getTable().getItem(new Point(e.x, e.y));
                if (item != null && item.getData() instanceof PartnerNode) {
                    PartnerNode pNode = (PartnerNode) item.getData();
                    item.setData("TIP_TEXT", pNode.getHoverText()); //$NON-NLS-1$
                    item.setData("TIP_PERSON", pNode.getPerson()); //$NON-NLS-1$
                }
                if (item != null && item.getData() instanceof GroupNode) {
                    item.setData("TIP_TEXT", ((GroupNode) item.getData()).getHoverText()); //$NON-NLS-1$
                    item.setData("TIP_PERSON", null); //$NON-NLS-1$
                } else {
                    treeViewer.getTable().setData("TIP_TEXT", null); //$NON-NLS-1$
                    treeViewer.getTable().setData("TIP_PERSON", null); //$NON-NLS-1$
                }
            }
        });

        // Posts a BuddySelected event only when the first selected element is a partner; it
        // carries that partner's person id and the selection size as text, so selecting three
        // contacts with a partner first sends length "3".
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
            public void selectionChanged(SelectionChangedEvent e) {
                if (e.getSelection() instanceof StructuredSelection) {
                    StructuredSelection sel = (StructuredSelection) e.getSelection();
                    Object selectedItem = sel.getFirstElement();

                    if (selectedItem instanceof PartnerNode) {
                        PartnerNode pNode = ((PartnerNode) selectedItem);
                        MessageEvent event = new MessageEvent(
                            MessageEventConstants.BuddySelected);
                        event.setProperty("personId", pNode.getPerson().getId()); //$NON-NLS-1$
                        event.setProperty("length", Integer.toString(sel.size())); //$NON-NLS-1$
                        MessageProcessor.getInstance().postMessageEvent(event);
                    }

                    boolean isGroupNode = selectedItem instanceof GroupNode;

                    // Linux only: selected row colors are set by hand. Rows in the previous
                    // selection that are not in the new one get their label provider foreground
                    // back, and every newly selected row is given the hub background color as its
                    // foreground.
                    if (OSUtils.isLinux()) {
                        STableItem[] selectedItems = treeViewer.getTable().getSelection();
                        // Skipped only when nothing is selected now and nothing was tracked
                        // before, so clearing a selection still restores the colors of the old
                        // rows.
                        if (selectedItems.length > 0 || _previousSelection != null) {
                            // Reset previous selection
                            if (_previousSelection != null) {
                                ImHubLabelProvider plcp = ImHubLabelProvider.getInstance();

                                for (int i = 0; i < _previousSelection.length; i++) {
                                    boolean foundInSelection = false;
                                    STableItem prevSelItem = _previousSelection[i];
                                    // Items disposed since the last event, for example by a
                                    // refresh, are skipped, because setting a color on a disposed
                                    // widget would fail.
                                    if (!prevSelItem.isDisposed()) {
                                        // Membership is checked by identity with a linear scan
                                        // that stops at the first match; the cost is previous size
                                        // times current size.
                                        for (int j = 0; !foundInSelection && j < selectedItems.length; j++) {
                                            if (prevSelItem == selectedItems[j]) {
                                                foundInSelection = true;
                                            }
                                        }

                                        if (!foundInSelection) {
                                            Object data = prevSelItem.getData();
                                            if (data instanceof PartnerNode) {
                                                prevSelItem.setForeground(plcp
                                                    .getForeground(data, 0));
                                            } else if (data instanceof GroupNode) {
                                                prevSelItem.setForeground(plcp
                                                    .getForeground(data, 0));
                                            }
                                        }
                                    }
                                }
                            }

                            // Set foreground color for new selection
                            Color selFG = ImHub.getDefault().getColorBackground();
                            for (int i = 0; i < selectedItems.length; i++) {
                                selectedItems[i].setForeground(selFG);
                            }
                        }

                        // Copy new selection into previous
                        _previousSelection = selectedItems;
                    }
                }
            }
        });

        // The shared NodeInput instance is the root the content provider expands into group and
        // partner rows.
        treeViewer.setInput(NodeInput.getInstance());

        // The drop context exposes the table as the control, the drop target accepts move, copy,
        // link and default operations, and the registry adds the transfer types it knows to that
        // target.
        TransferOperationContext dtc = new TransferOperationContext() {
            @Override
            public Control getControl() {
                return treeViewer.getTable();
            }
        };
        DropTarget dropTarget = new DropTarget(treeViewer.getTable(),
            DND.DROP_MOVE | DND.DROP_COPY | DND.DROP_LINK | DND.DROP_DEFAULT);
        dropTarget.addDropListener(new ExtendibleDropTargetListener(dtc));
        DragAndDropSupportRegistry.getInstance().loadTransfers(dropTarget);
    }

    /**
     * Creates column 0 as the only, twistie, column: 300 pixels wide, resizable, with images
     * left-aligned, group images from TwistieModifier, and per-cell colors and font style from the
     * paint modifier below.
     */
    private void createDefaultTableColumns() {
        STable table = treeViewer.getTable();
        table.createTwistieColumn(0);
        STableColumn twistieColumn = table.getTwistieColumn();
        twistieColumn.setWidth(300);
        twistieColumn.setResizable(true);
        twistieColumn.setTwistieImageModifier(new TwistieModifier());
        twistieColumn.setLeftAlighedImagesInTwistieColumn(true);
        twistieColumn.setCellPaintModifier(new IPaintModifier() {
            public void dispose() {
            }

            public Color getBackground(Object element) {
                return ImHubLabelProvider.getInstance().getBackground(element, 0);
            }

            // Returns null for the first selected element so the table draws its own selection
            // color there; each other element, including the later elements of a multi-selection,
            // gets the label provider foreground.
            public Color getForeground(Object element) {
                ISelection selection = treeViewer.getSelection();
                if (selection instanceof StructuredSelection) {
                    StructuredSelection structuredSel = (StructuredSelection) selection;
                    if (structuredSel.getFirstElement() != null
                        && structuredSel.getFirstElement().equals(element)) {
                        return null;
                    }
                }
                return ImHubLabelProvider.getInstance().getForeground(element, 0);
            }

            // Group rows are BOLD, plus ITALIC when cut. For an uncut partner whose person holds a
            // non-empty "statusFont"+status value and has a cached font, that font's style is
            // returned at once. Otherwise status 1 or 6 gives BOLD (BOLD|ITALIC when cut), any
            // other status gives ITALIC when cut, and NORMAL is left for the rest. Example: uncut
            // partner, status 6, no status font gives BOLD.
            public int getStyle(Object element) {
                int returnVal = SWT.NORMAL;

                if (element instanceof GroupNode) {
                    if (((GroupNode) element).isCut()) {
                        returnVal = SWT.BOLD | SWT.ITALIC;
                    } else {
                        returnVal = SWT.BOLD;
                    }
                } else if (element instanceof PartnerNode) {
                    // The cast needs the partner's Person to be a PersonInternal; any other
                    // implementation throws ClassCastException here.
                    PersonInternal person = (PersonInternal) ((PartnerNode) element).getPerson();
                    if (!((PartnerNode) element).isCut()) {
                        String fontStr = (String) person.getData("statusFont" //$NON-NLS-1$
                            + person.getStatus());
                        if (fontStr != null && fontStr.length() > 0) {
                            // The cache key joins the person id, ":statusFont" and the status, so
                            // status 2 looks up "<id>:statusFont2".
                            Font font = FontCache.getCachedFont(person.getId() + ":statusFont" //$NON-NLS-1$
                                + person.getStatus());
                            if (font != null) {
                                FontData[] fd = font.getFontData();
                                // Only the first FontData entry is read; any other entries of the
                                // font are ignored for the style.
                                return fd[0].getStyle();
                            }
                        }
                    }

                    int status = ((PartnerNode) element).getStatus();
                    if (status == 1 || status == 6) {
                        if (((PartnerNode) element).isCut()) {
                            returnVal = SWT.BOLD | SWT.ITALIC;
                        } else {
                            returnVal = SWT.BOLD;
                        }
                    } else {
                        if (((PartnerNode) element).isCut()) {
                            returnVal = SWT.ITALIC;
                        }

                    }
                }
                return returnVal;
            }
        });
    }

    /**
     * Builds a multi-select table with both scroll bars, full-row selection, no header, no focus
     * border, visible twisties and small cell paddings; STStyleManager.setStyles runs last, after
     * these settings.
     */
    private STable getSTable(Composite parent) {
        STable table = new STable(parent, SWT.MULTI | SWT.H_SCROLL
            | SWT.V_SCROLL | SWT.FULL_SELECTION);
        table.setHeaderVisible(false);
        table.setShowFocusBorder(false);
        table.setSelectionMarginBorderVisible(true);
        table.setLineStyle(5);
        table.setFullRowSelection(true);
        table.setTwistieVisible(true);
        table.setCellPaddingBottom(1);
        table.setCellPaddingTop(0);
        table.setCellPaddingRight(2);
        table.setCellPaddingLeft(0);
        STStyleManager.setStyles(table);
        return table;
    }

    /**
     * Returns null after disposeController.
     */
    public TableViewer getTableViewer() {
        return treeViewer;
    }

    /**
     * Sets the root node and deactivates the previous one.
     * 
     * @param newRoot
     *            The root node
     */
    @Override
    public void resetRootNode(Node newRoot) {
        // The new root is stored and passed to the superclass before the old one is torn down, so
        // group nodes are removed only after the replacement is in place.
        Node oldRoot = this.rootNode;
        this.rootNode = newRoot;
        super.resetRootNode(newRoot);
        deactivateRootNode(oldRoot);
    }

    /**
     * Removes the group nodes of the previous root.
     * 
     * @param oldRoot
     *            the previous root node, may be null
     */
    private static void deactivateRootNode(Node oldRoot) {
        // Null is returned early because on the first reset there is no earlier root.
        if (oldRoot == null) {// first call at start
            return;
        }

        // Only direct children of the old root that are GroupNodes are removed; partner children
        // and deeper groups are not visited here.
        Node[] groups = oldRoot.getChildren();
        for (int i = 0; i < groups.length; i++) {
            Node node = groups[i];
            if (node instanceof GroupNode) {
                ((GroupNode) node).remove();
            }
        }
    }

    /**
     * Applies the hub background color and text font to the table. It does nothing when the viewer
     * is gone, and a disposed font is never set on the table.
     */
    @Override
    public void doDisplayChanges() {
        if (treeViewer != null) {
            if (getImHub().getColorBackground() != null) {
                treeViewer.getTable().setBackground(getImHub().getColorBackground());
            }

            if (getImHub().getTextFont() != null) {
                Font textFont = getImHub().getTextFont();

                STable table = treeViewer.getTable();
                if ((textFont != null)) {
                    if (!textFont.isDisposed()) {
                        table.setFont(textFont);
                    }
                }
            }
        }
    }

    /**
     * Sets the tree viewer.
     * 
     * @param newTreeViewer
     *            the new tree viewer
     */
    public void setTreeViewer(TableViewer newTreeViewer) {
        // Only swaps the field; it adds no providers, listeners or drop target to the new viewer.
        treeViewer = newTreeViewer;
    }

    /**
     * Applies the stored expanded state to all group rows.
     */
    @Override
    public void initExpandedState() {
        // Every item from getItems whose data is a GroupNode goes to the recursive overload, which
        // sets the widget to match each group's stored expanded flag.
        if ((treeViewer != null) && (treeViewer.getTable() != null)) {

            STableItem[] items = treeViewer.getTable().getItems();

            for (int i = 0; i < items.length; i++) {
                STableItem item = items[i];
                Node node = (Node) item.getData();
                if (node != null && node instanceof GroupNode) {
                    initExpandedState((GroupNode) node);
                }
            }
        }

    }

    /**
     * Applies the stored expanded state to the group and its subgroups.
     * 
     * @param group
     *            - the group
     */
    @Override
    public void initExpandedState(Node group) {

        // Works depth-first: this group's row is expanded or collapsed from its model flag, then
        // each child group is handled; partner children are skipped. There is no null check on
        // treeViewer, so this must not be called after disposeController.
        if (group.isExpanded()) {
            treeViewer.expandItem(group, true);
        } else {
            treeViewer.expandItem(group, false);
        }

        Node[] children = group.getChildren();
        for (int i = 0; i < children.length; i++) {
            Node node = children[i];
            if (node instanceof GroupNode) {
                initExpandedState(node);
            }
        }

    }

    /**
     * Scrolls the table to show the first item.
     */
    @Override
    public void revealFirstItem() {
        // When the table has no items this does nothing.
        if ((treeViewer != null) && (treeViewer.getTable() != null)) {
            STable table = treeViewer.getTable();
            STableItem[] items = table.getItems();

            if (items != null && items.length > 0) {
                table.showItem(items[0]);
            }
        }
    }

    /**
     * Expands the group item and scrolls to the given partner node.
     * 
     * @param item
     *            - the group item
     * @param pNode
     *            - the partner node
     */
    private void revealPartnerNode(STableItem item, PartnerNode pNode) {
        // The group row is expanded first when needed, then its child items are searched by
        // identity for pNode; the first match is scrolled into view, and if none matches nothing
        // scrolls.
        if (!item.isExpanded()) {
            treeViewer.expandItem(item, true);
        }
        STable table = treeViewer.getTable();
        STableItem[] items = item.getItems();
        if (items != null && items.length > 0) {
            for (int i = 0; i < items.length; i++) {
                STableItem curItem = items[i];
                Object dataObject = curItem.getData();
                if ((dataObject instanceof PartnerNode) && ((PartnerNode) dataObject == pNode)) {
                    table.showItem(curItem);
                    break;
                }
            }
        }

    }

    /**
     * Finds the group node with the given id.
     * 
     * @return The group node, null if not found.
     */
    @Override
    public GroupNode getGroupNode(String groupId) {
        // Null id gives null. Otherwise each table item holding a GroupNode is compared by node id
        // and, if it does not match, its model subtree is searched; the first hit in item order is
        // returned. Uses treeViewer without a null check.
        GroupNode groupNode = null;

        if (groupId == null) {
            return null;
        }

        STableItem[] items = treeViewer.getTable().getItems();

        for (int i = 0; i < items.length; i++) {
            STableItem item = items[i];
            Node node = (Node) item.getData();
            if (node instanceof GroupNode) {
                GroupNode root = (GroupNode) node;
                String nodeId = root.getNodeId();
                if (groupId.equals(nodeId)) {
                    groupNode = root;
                } else {
                    groupNode = locateGroupNode(root, groupId);
                }
                if (groupNode != null) {
                    break;
                }
            }
        }
        return groupNode;
    }

    /**
     * Depth-first search through model children, not table items; partner children are passed
     * over, and null means no group in the subtree has the id.
     */
    private GroupNode locateGroupNode(GroupNode parent, String nodeId) {
        Node[] nodeChildren = parent.getChildren();
        for (int j = 0; j < nodeChildren.length; j++) {
            Node child = nodeChildren[j];
            if (child instanceof GroupNode) {
                GroupNode node = (GroupNode) child;
                String parentNodeId = node.getNodeId();
                if (nodeId.equals(parentNodeId)) {
                    return node;
                }
                if (parent.getChildren().length > 0) {
                    GroupNode result = locateGroupNode(node, nodeId);
                    if (result != null) {
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns early when the flashAddedContacts preference is off, either argument is null, the
     * group has no row, that row has no node, or the person is not a direct child of the group.
     * With doHighlight the group is expanded and the partner shown; then a FlashPartnerJob is
     * scheduled at INTERACTIVE priority.
     */
    @Override
    public void flashContact(Group group, Person person, boolean doHighlight, int fontStyle) {
        if (false == ImHub.getDefault().getPrefAsBoolean("flashAddedContacts")) {
            return;
        }

        if (group == null || person == null) {
            return;
        }

        STableItem stableItem = (STableItem) getGroupTreeItem(group);

        if (stableItem == null) {
            return;
        }

        // getGroupTreeItem only returns items whose data is a GroupNode, so this cast holds for
        // any non-null item it gives.
        GroupNode groupNode = (GroupNode) stableItem.getData();

        if (groupNode == null) {
            return;
        }

        PartnerNode partnerNode = getPartnerNode(groupNode, person);

        if (partnerNode == null) {
            return;
        }

        if (doHighlight) {
            revealPartnerNode(stableItem, partnerNode);
        }

        FlashPartnerJob flashJob = new FlashPartnerJob(person, partnerNode, doHighlight, fontStyle);
        flashJob.setPriority(Job.INTERACTIVE);
        flashJob.schedule();
    }

    /**
     * Looks only at the group's direct children and matches the Person with equals; the first
     * matching partner is returned, or null.
     */
    @Override
    protected PartnerNode getPartnerNode(GroupNode group, Person person) {
        PartnerNode returnVal = null;
        Node[] children = group.getChildren();
        for (int i = 0; i < children.length; i++) {
            if (children[i] instanceof PartnerNode) {
                PartnerNode node = (PartnerNode) children[i];
                if (node.getPerson().equals(person)) {
                    returnVal = node;
                    break;
                }
            }
        }
        return returnVal;
    }

    /**
     * Matches on Group equality rather than node id and returns the STableItem. Each top-level
     * group item is tested, then its child items via getGroupSTableItem, so only items the table
     * has created are found.
     */
    @Override
    public Object getGroupTreeItem(Group group) {

        Object groupItem = null;
        if (group == null) {
            return null;
        }

        STableItem[] items = treeViewer.getTable().getItems();

        for (int i = 0; i < items.length; i++) {
            STableItem item = items[i];
            Node node = (Node) item.getData();
            if (node instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) node;
                Group testNode = groupNode.getGroup();
                if (group.equals(testNode)) {
                    return item;
                }
                groupItem = getGroupSTableItem(item, group);
                if (groupItem != null) {
                    break;
                }
            }
        }
        return groupItem;
    }

    /**
     * Depth-first over child STableItems; each group row is tested before its own children, and
     * partner rows are not descended into.
     */
    private STableItem getGroupSTableItem(STableItem parent, Group group) {
        STableItem[] childItems = parent.getItems();
        for (int i = 0; i < childItems.length; i++) {
            STableItem item = childItems[i];
            Node node = (Node) item.getData();
            if (node instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) node;
                Group nodeGroup = groupNode.getGroup();
                if (group.equals(nodeGroup)) {
                    return item;
                }
                STableItem found = getGroupSTableItem(item, group);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * This and the refresh, setInput and update overloads below do nothing once disposeController
     * has cleared the viewer.
     */
    @Override
    public void refresh() {
        if (treeViewer != null) {
            treeViewer.refresh();
        }
    }

    @Override
    public void refresh(Object arg0, boolean arg1) {
        if (treeViewer != null) {
            treeViewer.refresh(arg0, arg1);
        }
    }

    @Override
    public void refresh(Object arg0) {
        if (treeViewer != null) {
            treeViewer.refresh(arg0);
        }
    }

    @Override
    public void refresh(boolean arg0) {
        if (treeViewer != null) {
            treeViewer.refresh(arg0);
        }
    }

    @Override
    protected void setInput(Node arg0) {
        if (treeViewer != null) {
            treeViewer.setInput(arg0);
        }
    }

    @Override
    public void update() {
        if (treeViewer != null) {
            treeViewer.update(null, null);
        }
    }

    /**
     * The control is disposed only if still alive, so a second call does not dispose it twice; the
     * field is nulled either way. After this, getGroupNode, getGroupTreeItem, setExpandedState and
     * initExpandedState(Node) would throw because they do not check for null.
     */
    @Override
    public void disposeController() {
        if (treeViewer != null && (treeViewer.getControl().isDisposed() == false)) {
            treeViewer.getControl().dispose();
        }
        treeViewer = null;
        if (toolTipHandler != null) {
            toolTipHandler.dispose();
        }
    }

    /**
     * Both states return the group's own image, so a group shows the same icon open or closed;
     * non-group rows get null.
     */
    private class TwistieModifier implements ITwistieImageModifier {
        public Image getExpandedImage(Object element) {
            Image twistiClosedImage = null;
            if (element instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) element;
                twistiClosedImage = groupNode.getImage();
            }
            return twistiClosedImage;
        }

        public Image getCollapsedImage(Object element) {
            Image twistiClosedImage = null;
            if (element instanceof GroupNode) {
                GroupNode groupNode = (GroupNode) element;
                twistiClosedImage = groupNode.getImage();
            }
            return twistiClosedImage;
        }
    }

    /**
     * Builds the screen reader name for a single selected row. A partner reads as its text, ", ",
     * the status text, then ": " and the custom status text when that is not null.
     */
    private class ImHubTreeAccessibleAdapter extends AccessibleAdapter {
        @Override
        public void getName(AccessibleEvent e) {
            if (treeViewer.getTable().getSelectionCount() == 1) {
                STableItem item = treeViewer.getTable().getSelection()[0];
                if (item != null && item.getData() instanceof PartnerNode) {
                    PartnerNode pNode = (PartnerNode) item.getData();
                    String status = ", " + PeopleUtil.getStatusText(pNode.getStatus()); //$NON-NLS-1$
                    e.result = pNode.getText()
                        + status
                        + (pNode.getStatusText() == null ? "" : ": " + pNode.getStatusText()); //$NON-NLS-1$ //$NON-NLS-2$
                }
                if (item != null && item.getData() instanceof GroupNode) {
                    GroupNode grpNode = (GroupNode) item.getData();
                    // A private group uses its online and total counts; the plural unit is chosen
                    // when the total is above 1, so 2 of 5 online uses plural and 1 of 1 uses
                    // singular.
                    if (grpNode.isPrivateGroup()) {
                        String onlineCountStr = ""; //$NON-NLS-1$
                        if (grpNode.getTotalChildrenCount() > 1) {
                            onlineCountStr = NLS
                                .bind(
                                    Messages.private_group_online_count_accessibility,
                                    new String[] {
                                        Integer.toString(grpNode
                                            .getOnlineChildrenCount(true)),
                                        Integer.toString(grpNode
                                            .getTotalChildrenCount()),
                                        Messages.group_online_count_units_accessibility });
                            e.result = grpNode.getText() + " " + onlineCountStr; //$NON-NLS-1$
                        } else {
                            onlineCountStr = NLS
                                .bind(
                                    Messages.private_group_online_count_accessibility,
                                    new String[] {
                                        Integer.toString(grpNode
                                            .getOnlineChildrenCount(true)),
                                        Integer.toString(grpNode
                                            .getTotalChildrenCount()),
                                        Messages.group_online_count_unit_accessibility });
                            e.result = grpNode.getText() + " " + onlineCountStr; //$NON-NLS-1$
                        }

                    } else {
                        // A public group reports only the online count; plural when more than 1 is
                        // online, so both 0 and 1 online use the singular unit.
                        String onlineCountStr = ""; //$NON-NLS-1$
                        if (grpNode.getOnlineChildrenCount(true) > 1) {
                            onlineCountStr = NLS.bind(Messages.public_group_online_count_accessibility,
                                Integer.toString(grpNode.getOnlineChildrenCount(true)),
                                Messages.group_online_count_units_accessibility);
                            e.result = grpNode.getText() + " " + onlineCountStr; //$NON-NLS-1$
                        } else {
                            onlineCountStr = NLS.bind(Messages.public_group_online_count_accessibility,
                                Integer.toString(grpNode.getOnlineChildrenCount(true)),
                                Messages.group_online_count_unit_accessibility);
                            e.result = grpNode.getText() + " " + onlineCountStr; //$NON-NLS-1$
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns null once the viewer has been disposed.
     */
    @Override
    public Control getControl() {
        if (treeViewer != null) {
            return treeViewer.getTable();
        }
        return null;
    }

    /**
     * Changes the widget only; there is no null check, so this must not be called after
     * disposeController.
     */
    @Override
    public void setExpandedState(Node element, boolean state) {
        treeViewer.expandItem(element, state);
    }

    /**
     * Reads the model's expanded flag, not the widget, so it can differ from the screen until
     * initExpandedState or setExpandedState brings them into line.
     */
    @Override
    public boolean getExpandedState(Node element) {
        return element.isExpanded();
    }

    @Override
    public void update(Object[] elements, String[] properties) {
        if (treeViewer != null) {
            treeViewer.update(elements, properties);
        }
    }

    @Override
    public void update(Object[] elements) {
        if (treeViewer != null) {
            treeViewer.update(elements, null);
        }
    }

    /**
     * A single element is wrapped in a one-element array and passed to the array overload, which
     * keeps the viewer null check.
     */
    @Override
    public void update(Object element, String[] properties) {
        update(new Object[] { element }, properties);
    }

    /**
     * Goes through update(Object[]), which passes null properties to the viewer.
     */
    @Override
    public void update(Object element) {
        update(new Object[] { element });
    }

}
