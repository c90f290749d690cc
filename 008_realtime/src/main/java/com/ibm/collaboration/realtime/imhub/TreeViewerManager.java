/*
 * Builds and drives the JFace tree that shows the partner list, made of group nodes and the
 * partner nodes beneath them. initTreeViewer gets the viewer from a factory and wires in the
 * shared content/label provider, filter, sorter and key listener. It then sets the root node as
 * input, syncs each group's expansion, and adds painting, mouse, hover-tip, accessibility,
 * selection, focus and drag-and-drop listeners. Later calls locate groups, tree items and
 * partners, flash a contact, or forward refresh and update requests, and those wrappers do nothing
 * once the viewer field is null. The listeners share the selectionMade flag and, on Linux only,
 * the previous-selection array.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerListFilter;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.ViewSorterFactory;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.imhub.workbench.ImHubGearMenu;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.SubscribableGroup;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.ui.dnd.DragAndDropSupportRegistry;
import com.ibm.collaboration.realtime.ui.dnd.ExtendibleDropTargetListener;
import com.ibm.collaboration.realtime.ui.dnd.PersonIdTransfer;
import com.ibm.collaboration.realtime.ui.dnd.TransferOperationContext;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.IBaseLabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleControlAdapter;
import org.eclipse.swt.accessibility.AccessibleControlEvent;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Tree-based manager whose viewer is created in initTreeViewer and released in disposeController;
 * between those calls every listener below reads the same treeViewer field.
 */
public class TreeViewerManager extends ImHubTreeMgr {
    /**
     * Null until initTreeViewer or setTreeViewer runs, and null again after disposeController;
     * most wrappers check for that.
     */
    private TreeViewer treeViewer = null;
    private ToolTipHandler toolTipHandler;
    /**
     * Set true by the selection-changed listener and reset to false by focusLost when nothing is
     * selected; while it is false, scrolling auto-selects the top visible item.
     */
    private boolean selectionMade = false;
    /**
     * Used only on Linux, where it holds the items recolored at the last selection event so that
     * their normal foreground can be restored once they are deselected.
     */
    private TreeItem[] _previousSelection = null;

    @Override
    protected void initTreeViewer(Composite parent, int style) {
        // The root exists before the viewer does: the sign-in's jobs ask for it meanwhile, and
        // would hand it to a viewer that has no content provider yet.
        getRootNode();
        // The viewer must exist before setController receives it and before any listener below is
        // attached to its tree.
        treeViewer = ImHubUtil.getTreeViewerFactory().getTreeViewer(parent, style);
        setController(treeViewer);

        // Paint the selection highlight across the full width of the item text
        if (!OSUtils.isLinux()) {
            // Draws the selection rectangle itself and then clears the SELECTED bit, so the
            // platform draws no highlight of its own; Linux skips this and recolors text in the
            // selection listener instead.
            treeViewer.getTree().addListener(SWT.EraseItem, new Listener() {
                public void handleEvent(Event event) {
                    if ((event.detail & SWT.SELECTED) != 0) {
                        GC gc = event.gc;
                        TreeItem item = (TreeItem) event.item;
                        Rectangle r = item.getBounds();
                        Color oldBackground = gc.getBackground();
                        Color oldForeground = gc.getForeground();
                        // System selection colors are used only while the tree has focus;
                        // otherwise the rectangle is filled with whatever background the GC
                        // already holds.
                        if (treeViewer.getTree().isFocusControl()) {
                            gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
                            gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
                        }
                        Point p = gc.textExtent(item.getText());
                        // Starts one pixel right of the item and spans the wider of the item
                        // bounds or the text, plus two; for example, bounds 80 wide and text 120
                        // wide give a fill 122 pixels wide.
                        gc.fillRectangle(r.x + 1, r.y, Math.max(r.width + 2, p.x + 2), r.height);
                        // Restores the GC colors so the remaining paint steps for this item are
                        // not drawn in the selection colors.
                        gc.setForeground(oldForeground);
                        gc.setBackground(oldBackground);
                        event.detail &= ~SWT.SELECTED;
                    }
                }
            });
        }
        // While nothing has been selected yet, scrolling selects the topmost visible item
        SelectionListener listener = new SelectionListener() {
            @Override
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            @Override
            public void widgetSelected(SelectionEvent e) {
                // Acts only until a real selection exists, so scrolling never replaces a choice
                // the user already made.
                if (!selectionMade) {
                    int x = 0;
                    // The first root item's x is used for the probe point so that the hit test at
                    // the top edge lands inside an item's bounds rather than at column zero.
                    TreeItem item = treeViewer.getTree().getItem(0);
                    if (item != null) {
                        x = item.getBounds().x;
                    }
                    item = treeViewer.getTree().getItem(new Point(x, 0));
                    if (item != null) {
                        treeViewer.setSelection(new StructuredSelection(item.getData()));
                    }
                }
            }
        };
        // Hooked to the vertical scroll bar, so it fires on every scroll step.
        treeViewer.getTree().getVerticalBar().addSelectionListener(listener);
        // Add the content provider, label provider, ...
        IBaseLabelProvider bProv = null;

        // One shared provider instance serves as both content provider and label provider, and it
        // also receives expand and collapse events below.
        PartnerListContentProvider provider = PartnerListContentProvider.getInstance();
        treeViewer.setContentProvider(provider);
        bProv = provider;
        treeViewer.setLabelProvider(bProv);

        treeViewer.addTreeListener(provider);
        PartnerListFilter filter = PartnerListFilter.getInstance();
        treeViewer.addFilter(filter);
        // The same key-listener instance handles both key presses and double clicks.
        treeViewer.getTree().addKeyListener(ImHubKeyListener.getInstance());
        treeViewer.addDoubleClickListener(ImHubKeyListener.getInstance());

        ViewSorterFactory sorterFactory = ViewSorterFactory.getInstance();
        ViewerSorter sorter = sorterFactory.getViewSorter();

        treeViewer.setSorter(sorter);

        // initExpandedState walks the items that setInput creates, so it must run after the input
        // is set.
        treeViewer.setInput(this.getRootNode());
        initExpandedState();

        // Mouse listener (including double-click) to handle the selection of
        // Group items or Person items
        if (!ImHub.getDefault().getPrefAsBoolean("useLiveNames")) {
            TreeViewerMouseAdapter mouseAdapter = new TreeViewerMouseAdapter(treeViewer);
            treeViewer.getTree().addMouseListener(mouseAdapter);
        } else {
            treeViewer.getTree().addMouseListener(new MouseListener() {
                public void mouseDoubleClick(MouseEvent e) {
                }

                public void mouseDown(MouseEvent e) {
                    // Returns when nothing is selected or when the selected node has children, so
                    // only childless nodes reach the deferred step.
                    Node node = (Node) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
                    if (node == null || node.hasChildren()) {
                        return;
                    }
                    // Deferred with asyncExec so that the selection is re-read after the
                    // mouse-down has been processed; only the first recorded PartnerNodeId is kept
                    // on the person.
                    Display.getDefault().asyncExec(new Runnable() {
                        public void run() {
                            Node node = (Node) ((IStructuredSelection) treeViewer.getSelection()).getFirstElement();
                            if (node instanceof PartnerNode) {
                                PartnerNode partnerNode = (PartnerNode) node;
                                PersonInternal person = (PersonInternal) partnerNode.getPerson();
                                if (person.getData("PartnerNodeId") == null) {
                                    person.setData("PartnerNodeId", partnerNode.getNodeId());
                                }
                            }
                        }
                    });
                }

                public void mouseUp(MouseEvent e) {
                }
            });
        }

        // The tooltip handler is tied to the tree's shell and is disposed in disposeController;
        // revealFirstItem then scrolls the tree to its top.
        toolTipHandler = new ToolTipHandler(treeViewer.getTree().getShell());
        toolTipHandler.activateHoverHelp(treeViewer.getTree());
        revealFirstItem();

        // Add a listener to provide an accessible "ACTION"
        treeViewer.getTree().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            // SWT calls control listeners in the order they were added, so for a single selected
            // group the listener added later replaces Enter with Expand or Collapse.
            public void getDefaultAction(AccessibleControlEvent e) {
                e.result = "Enter";
            }
        });
        // Add a name text listener
        treeViewer.getTree().getAccessible().addAccessibleListener(new ImHubTreeAccessibleAdapter());
        treeViewer.getTree().getAccessible().addAccessibleControlListener(new AccessibleControlAdapter() {
            public void getValue(AccessibleControlEvent e) {
                // Answers only when exactly one item is selected; with none or several selected,
                // e.result is left as it was.
                if (treeViewer.getTree().getSelectionCount() != 1) {
                    return;
                }
                TreeItem item = treeViewer.getTree().getSelection()[0];
                if (item != null) {
                    if (item.getData() instanceof PartnerNode) {
                        PartnerNode node = (PartnerNode) item.getData();
                        // The showHoverBizCard preference decides whether a partner's value comes
                        // from the business-card text or from the plain hover text.
                        if (ImHub.getDefault().getPrefAsBoolean("showHoverBizCard")) {
                            e.result = toolTipHandler.getAccessibleText(node.getPerson());
                        } else {
                            e.result = node.getHoverText();
                        }
                    }
                    if (item.getData() instanceof GroupNode) {
                        GroupNode node = (GroupNode) item.getData();
                        e.result = node.getHoverText();
                    }
                }
            }

            public void getDefaultAction(AccessibleControlEvent e) {
                if (treeViewer.getTree().getSelectionCount() != 1) {
                    return;
                }
                TreeItem item = treeViewer.getTree().getSelection()[0];
                if (item != null) {
                    if (item.getData() instanceof GroupNode) {
                        GroupNode node = (GroupNode) item.getData();
                        if (node.isExpanded()) {
                            e.result = "Collapse";
                        } else {
                            e.result = "Expand";
                        }
                    }
                }
            }
        });

        // Copies hover data onto the item under the pointer, where the tooltip handler can read
        // it; groups carry text but no person.
        treeViewer.getTree().addMouseMoveListener(new MouseMoveListener() {
            public void mouseMove(MouseEvent e) {
                TreeItem item = treeViewer.getTree().getItem(new Point(e.x, e.y));
                if (item != null) {
                    if (item.getData() instanceof PartnerNode) {
                        PartnerNode node = (PartnerNode) item.getData();
                        item.setData("TIP_TEXT", node.getHoverText());
                        item.setData("TIP_PERSON", node.getPerson());
                    }
                }
                // The else branch runs when there is no item and also for partner items, clearing
                // the tree-level keys while leaving the item-level keys that were just set.
                if (item != null && item.getData() instanceof GroupNode) {
                    item.setData("TIP_TEXT", ((GroupNode) item.getData()).getHoverText());
                    item.setData("TIP_PERSON", null);
                } else {
                    treeViewer.getTree().setData("TIP_TEXT", null);
                    treeViewer.getTree().setData("TIP_PERSON", null);
                }
            }
        });
        treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                // Only structured selections count; any of them, even an empty one, marks
                // selectionMade.
                if (!(event.getSelection() instanceof StructuredSelection)) {
                    return;
                }
                selectionMade = true;
                StructuredSelection ss = (StructuredSelection) event.getSelection();
                Object o = ss.getFirstElement();
                // Post a BuddySelected message event for a selected partner
                if (o instanceof PartnerNode) {
                    PartnerNode node = (PartnerNode) o;
                    MessageEvent messageEvent = new MessageEvent(MessageEventConstants.BuddySelected);
                    messageEvent.setProperty("personId", node.getPerson().getId());
                    messageEvent.setProperty("length", "" + ss.size());
                    MessageProcessor.getInstance().postMessageEvent(messageEvent);
                }
                // On Linux, restore the foreground color of items that are no
                // longer selected and paint the selected items with the
                // background color.
                boolean wasGroup = (o instanceof GroupNode);
                // Example: if the previous selection is A,B and the new one is B,C, then A gets
                // its provider foreground back, while B and C are painted with the background
                // color.
                if (OSUtils.isLinux()) {
                    TreeItem[] selectedList = treeViewer.getTree().getSelection();
                    if (selectedList != null) {
                        if (_previousSelection != null) {
                            PartnerListContentProvider provider = (PartnerListContentProvider) treeViewer.getContentProvider();
                            for (int i = 0; i < _previousSelection.length; i++) {
                                boolean isItemStillSelected = false;
                                TreeItem currentItem = _previousSelection[i];
                                // Disposed items are skipped because they can no longer be
                                // recolored; the inner loop stops at the first match.
                                if (!currentItem.isDisposed()) {
                                    for (int j = 0; !isItemStillSelected && j < selectedList.length; j++) {
                                        if (currentItem == selectedList[j]) {
                                            isItemStillSelected = true;
                                        }
                                    }
                                    if (!isItemStillSelected) {
                                        Object data = currentItem.getData();
                                        if (data instanceof PartnerNode) {
                                            Color c = provider.getForeground((PartnerNode) data);
                                            currentItem.setForeground(c);
                                        }
                                        else if (data instanceof GroupNode) {
                                            Color c = provider.getForeground((GroupNode) data);
                                            currentItem.setForeground(c);
                                        }
                                    }
                                }
                            }
                        }
                        Color c = ImHub.getDefault().getColorBackground();
                        for (int i = 0; i < selectedList.length; i++) {
                            selectedList[i].setForeground(c);
                        }
                    }
                    // Saved only on Linux, as the baseline for the next selection event.
                    _previousSelection = selectedList;
                }
            }
        });
        treeViewer.getTree().addFocusListener(new FocusAdapter() {
            public void focusGained(FocusEvent e) {
                // Re-applies the current selection, or null when it is empty, each time the tree
                // gains focus, then enables the gear menu's edit actions.
                ISelection selection = null;
                if (!treeViewer.getSelection().isEmpty()) {
                    selection = treeViewer.getSelection();
                }
                treeViewer.setSelection(selection);
                ImHubGearMenu.enableEditActions();
            }

            public void focusLost(FocusEvent e) {
                // Clearing selectionMade when nothing is selected lets the next scroll auto-select
                // the top item again.
                if (treeViewer.getTree().getSelectionCount() > 0) {
                    if (treeViewer.getTree().getSelection()[0] == null) {
                        selectionMade = false;
                    }
                } else {
                    selectionMade = false;
                }
            }
        });
        Transfer[] types;

        // The same transfer list is offered for drags out of the tree, which allow copy or move.
        types = new Transfer[] { PersonGroupTransfer.getInstance(), HTMLTransfer.getInstance(), PersonIdTransfer.getInstance(), TextTransfer.getInstance(),
                FileTransfer.getInstance(), InterPluginDataTransporter.getTransferInstance() };
        // The tooltip handler is stored on the viewer under the key toolTipHandler before the drag
        // provider is created with that viewer.
        treeViewer.setData("toolTipHandler", this.toolTipHandler);
        DragNDropProvider dndAdapter = new DragNDropProvider(treeViewer);
        treeViewer.addDragSupport(DND.DROP_COPY | DND.DROP_MOVE, types, dndAdapter);

        // Gives the extendible drop listener access to the tree control.
        TransferOperationContext context = new TransferOperationContext() {
            public Control getControl() {
                return treeViewer.getTree();
            }
        };
        // A separate drop target accepts copy, move, link and default drops, and the registry
        // loads its transfer types onto it.
        DropTarget target = new DropTarget(treeViewer.getTree(), DND.DROP_COPY | DND.DROP_MOVE | DND.DROP_LINK | DND.DROP_DEFAULT);
        target.addDropListener(new ExtendibleDropTargetListener(context));
        DragAndDropSupportRegistry.getInstance().loadTransfers(target);
    }

    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    @Override
    public void doDisplayChanges() {
        // Does nothing before the viewer exists; background and font are each applied only when
        // ImHub supplies one, and a disposed font is skipped.
        if (treeViewer == null)
            return;
        if (this.getImHub().getColorBackground() != null) {
            treeViewer.getTree().setBackground(this.getImHub().getColorBackground());
        }
        if (getImHub().getTextFont() != null) {
            Font font = getImHub().getTextFont();
            Tree tree = treeViewer.getTree();
            if ((font != null) && (!font.isDisposed()))
                tree.setFont(font);
        }
    }

    @Override
    public void setTreeViewer(TreeViewer treeViewer) {
        // Only replaces the field; none of the listeners or providers from initTreeViewer are
        // attached to a viewer passed in here.
        this.treeViewer = treeViewer;
    }

    @Override
    public void initExpandedState() {
        // Visits only top-level widget items; nested groups are reached through the model children
        // in the overload below.
        if (treeViewer == null || treeViewer.getTree() == null)
            return;
        TreeItem[] items = treeViewer.getTree().getItems();
        for (int i = 0; i < items.length; i++) {
            Node node = (Node) items[i].getData();
            if (node != null) {
                if (node instanceof GroupNode) {
                    GroupNode group = (GroupNode) node;
                    initExpandedState(group);
                }
            }
        }
    }

    /**
	 * Initializes the expanded state of a group and it's children
	 * 
	 * @param node
	 */
    @Override
    public void initExpandedState(Node node) {
        // The widget follows the node's flag in both directions, so a group whose flag is false is
        // actively collapsed.
        if (node.isExpanded()) {
            treeViewer.setExpandedState(node, true);
        } else {
            treeViewer.setExpandedState(node, false);
        }

        // Recursion also continues below collapsed groups, so nested groups already carry the
        // right state when their parent is opened; partner children are skipped.
        Node[] nodes = node.getChildren();
        for (int i = 0; i < nodes.length; i++) {
            Node child = nodes[i];
            if (child instanceof GroupNode) {
                initExpandedState(child);
            }
        }
    }

    @Override
    public void revealFirstItem() {
        // Does nothing when there is no viewer or when the tree has no items.
        if (treeViewer == null || treeViewer.getTree() == null) {
            return;
        }
        Tree tree = treeViewer.getTree();
        TreeItem[] items = tree.getItems();
        if (items != null && items.length > 0) {
            TreeItem item = items[0];
            tree.showItem(item);
        }
    }

    /**
     * The item's data must be a GroupNode; a collapsed group is marked expanded in the model and
     * synced to the widget before its children are searched.
     */
    private void revealPartnerNode(TreeItem treeItem, PartnerNode buddyNode) {
        GroupNode groupNode = (GroupNode) treeItem.getData();
        if (!treeViewer.getExpandedState(groupNode)) {
            groupNode.setExpanded(true);
            initExpandedState(groupNode);
        }
        Tree tree = treeViewer.getTree();
        TreeItem[] items = treeItem.getItems();
        if (items != null && items.length > 0) {
            // Searches only direct child items and matches the partner node by identity, then
            // scrolls to the first match.
            for (int i = 0; i < items.length; i++) {
                TreeItem item = items[i];
                Object obj = item.getData();
                if (obj instanceof PartnerNode) {
                    PartnerNode partnerNode = (PartnerNode) obj;
                    if (partnerNode == buddyNode) {
                        tree.showItem(item);
                        break;
                    }
                }
            }
        }
    }

    // --------------------------------------------
    // Methods related to the View implementation
    // --------------------------------------------

    /**
	 * Get a GroupNode from the viewer, given a nodeId
	 * 
	 * @param nodeId
	 * @return GroupNode
	 */
    @Override
    public GroupNode getGroupNode(String nodeId) {
        // A null id returns null. Top-level items are checked first and then searched depth-first
        // through model children, so the first match in item order wins and top-level non-group
        // items are ignored.
        GroupNode ret = null;

        if (nodeId == null) {
            return null;
        }
        TreeItem[] items = treeViewer.getTree().getItems();
        for (int i = 0; i < items.length; i++) {
            Node node = (Node) items[i].getData();
            if (node instanceof GroupNode) {
                GroupNode grpNode = (GroupNode) node;
                if (nodeId.equals(grpNode.getNodeId())) {
                    return grpNode;
                } else {
                    ret = locateGroupNode(grpNode, nodeId);
                    if (ret != null) {
                        return ret;
                    }
                }
            }
        }
        return ret;
    }

    /**
	 * Recursively called method to find a GroupNode
	 * 
	 * @param parent
	 * @param nodeId
	 * @return GroupNode
	 */
    private GroupNode locateGroupNode(GroupNode parent, String nodeId) {
        // Depth-first over model children: each child group is compared with the id, then searched
        // itself before the next sibling is tried.
        Node[] nodes = parent.getChildren();
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node instanceof GroupNode) {
                GroupNode grpNode = (GroupNode) node;
                if (nodeId.equals(grpNode.getNodeId())) {
                    return grpNode;
                }
                if (parent.getChildren().length > 0) {
                    GroupNode retNode = locateGroupNode(grpNode, nodeId);
                    if (retNode != null) {
                        // return this found node up the recursive chain.
                        return retNode;
                    }
                }
            }
        }
        return null;
    }

    /**
	 * Flash a contact in the given group
	 * 
	 * @param group
	 * @param person
	 * @param showBalloons
	 *            whether or not to show balloons
	 * @param count
	 */
    @Override
    public void flashContact(Group group, Person person, boolean showBalloons, int count) {
        // The flashAddedContacts preference gates the whole feature, and every lookup below ends
        // the call quietly when it finds nothing.
        if (!ImHub.getDefault().getPrefAsBoolean("flashAddedContacts")) {
            return;
        }
        if (group == null || person == null) {
            return;
        }
        TreeItem treeItem = (TreeItem) getGroupTreeItem(group);
        if (treeItem == null) {
            return;
        }

        GroupNode groupNode = (GroupNode) treeItem.getData();
        if (groupNode == null) {
            return;
        }
        // Finds the person only among the group's direct children, not inside nested groups.
        PartnerNode node = getPartnerNode(groupNode, person);
        if (node == null) {
            return;
        }
        // With balloons, the group is expanded and the partner scrolled into view before flashing
        // starts.
        if (showBalloons) {
            revealPartnerNode(treeItem, node);
        }
        FlashPartnerJob flasher = new FlashPartnerJob(person, node, showBalloons, count);
        // The flash runs as an interactive-priority job instead of blocking this call.
        flasher.setPriority(Job.INTERACTIVE);
        flasher.schedule();
    }

    @Override
    protected PartnerNode getPartnerNode(GroupNode groupNode, Person person) {
        // Returns the first direct PartnerNode child whose person equals the given one, or null if
        // there is none; nested groups are not searched.
        PartnerNode ret = null;
        Node[] nodes = groupNode.getChildren();
        for (int i = 0; i < nodes.length; i++) {
            Node node = nodes[i];
            if (node instanceof PartnerNode) {
                PartnerNode pnode = (PartnerNode) node;
                if (pnode.getPerson().equals(person)) {
                    ret = pnode;
                    break;
                }
            }
        }
        return ret;
    }

    /**
	 * Get the TreeItem for the Group
	 * 
	 * @param group
	 * @return Object
	 */
    @Override
    public Object getGroupTreeItem(Group group) {
        // Unlike getGroupNode, this walks the widget's TreeItems at every level and matches each
        // group node's Group by equals.
        TreeItem ret = null;

        if (group == null) {
            return null;
        }
        TreeItem[] items = treeViewer.getTree().getItems();
        for (int i = 0; i < items.length; i++) {
            TreeItem treeItem = items[i];
            // are top level items always group nodes?
            Node node = (Node) treeItem.getData();
            if (node instanceof GroupNode) {
                GroupNode grpNode = (GroupNode) node;
                if (group.equals(grpNode.getGroup())) {
                    return treeItem;
                } else {
                    ret = getGroupTreeItem(treeItem, group);
                    if (ret != null) {
                        return ret;
                    }
                }
            }
        }
        return ret;
    }

    /**
	 * Recursive method to find a TreeItem for a GroupNode
	 * 
	 * @param parent
	 * @param group
	 * @return Object
	 */
    private TreeItem getGroupTreeItem(TreeItem parent, Group group) {
        // Depth-first over child items: each group item is compared first and then searched below
        // before its next sibling is tried.
        TreeItem ret = null;

        // check if the parent has any children
        TreeItem[] items = parent.getItems();
        for (int i = 0; i < items.length; i++) {
            TreeItem treeItem = items[i];
            Node node = (Node) treeItem.getData();
            if (node instanceof GroupNode) {
                GroupNode grpNode = (GroupNode) node;
                if (group.equals(grpNode.getGroup())) {
                    return treeItem;
                }
                ret = getGroupTreeItem(treeItem, group);
                if (ret != null) {
                    // found, return the found item up the recursive chain
                    return ret;
                }
            }
        }
        return null;
    }

    @Override
    public void refresh() {
        if (treeViewer != null) {
            treeViewer.refresh();
        }
    }

    /**
	 * @param element
	 * @param updateLabels
	 */
    @Override
    public void refresh(Object element, boolean updateLabels) {
        if (treeViewer != null) {
            treeViewer.refresh(element, updateLabels);
        }
    }

    /**
	 * @param element
	 */
    @Override
    public void refresh(Object element) {
        // A Node without a parent is treated as the root, so it gets a full refresh instead of an
        // element refresh.
        if (element != null && element instanceof Node && ((Node) element).getParent() == null) {
            if (treeViewer != null) {
                treeViewer.refresh();
            }
            return;
        }
        if (treeViewer != null) {
            treeViewer.refresh(element);
        }
    }

    /**
	 * @param updateLabels
	 */
    @Override
    public void refresh(boolean updateLabels) {
        if (treeViewer != null) {
            treeViewer.refresh(updateLabels);
        }
    }

    /**
	 * @param node
	 */
    @Override
    protected void setInput(Node node) {
        if (treeViewer != null) {
            treeViewer.setInput(node);
        }
    }

    @Override
    public void update() {
        if (treeViewer != null) {
            // Both arguments are null, which in JFace means no specific element and unknown
            // properties.
            treeViewer.update(null, null);
        }
    }

    /**
	 * @param elements
	 * @param propertyNames
	 */
    @Override
    public void update(Object[] elements, String[] propertyNames) {
        if (treeViewer != null) {
            treeViewer.update(elements, propertyNames);
        }
    }

    /**
	 * @param elements
	 */
    @Override
    public void update(Object[] elements) {
        if (treeViewer != null) {
            // Null property names tell JFace the changed properties are unknown, so labels are
            // updated unconditionally.
            treeViewer.update(elements, null);
        }
    }

    /**
	 * @param element
	 * @param propertyNames
	 */
    @Override
    public void update(Object element, String[] propertyNames) {
        if (treeViewer != null) {
            treeViewer.update(element, propertyNames);
        }
    }

    /**
	 * @param element
	 */
    @Override
    public void update(Object element) {
        if (treeViewer != null) {
            treeViewer.update(element, null);
        }
    }

    @Override
    public void disposeController() {
        // The control is disposed only if it is still live. The field is then cleared so the
        // wrappers become no-ops, while the tooltip handler is disposed but its field is kept.
        if (treeViewer != null) {
            if (!treeViewer.getControl().isDisposed()) {
                treeViewer.getControl().dispose();
            }
        }
        this.treeViewer = null;
        if (toolTipHandler != null) {
            toolTipHandler.dispose();
        }
    }

    /**
     * Supplies the screen-reader name for the single selected item; with zero or several selected,
     * it leaves the name unchanged.
     */
    private class ImHubTreeAccessibleAdapter extends AccessibleAdapter {
        public void getName(AccessibleEvent e) {
            if (treeViewer.getTree().getSelectionCount() != 1) {
                return;
            }
            TreeItem item = treeViewer.getTree().getSelection()[0];
            if (item != null) {
                if (item.getData() instanceof PartnerNode) {
                    PartnerNode node = (PartnerNode) item.getData();
                    // The partner name is the display text, a comma and the status text, then a
                    // colon and the status message when one exists.
                    String text = node.getText();
                    String status = ", " + PeopleUtil.getStatusText(node.getStatus());
                    String hoverText = "";
                    if (node.getStatusText() != null) {
                        hoverText = ": " + node.getStatusText();
                    }
                    e.result = text + status + hoverText;

                }
                if (item.getData() instanceof GroupNode) {
                    GroupNode node = (GroupNode) item.getData();
                    // Private groups report online and total counts; the plural unit is used only
                    // when the total is above one, so 0 or 1 use the singular.
                    if (node.isPrivateGroup()) {
                        String count = "";
                        if (node.getTotalChildrenCount() > 1) {
                            final String onlineCountStatus = NLS.bind(Messages.private_group_online_count_accessibility, new String[] {
                                    Integer.toString(node.getOnlineChildrenCount(true)), Integer.toString(node.getTotalChildrenCount()),
                                    Messages.group_online_count_units_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        } else {
                            final String onlineCountStatus = NLS.bind(Messages.private_group_online_count_accessibility, new String[] {
                                    Integer.toString(node.getOnlineChildrenCount(true)), Integer.toString(node.getTotalChildrenCount()),
                                    Messages.group_online_count_unit_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        }
                        return;
                    }
                    // This cast requires the node's group to be a SubscribableGroup. A size above
                    // -1 uses the template with a total, for example 2 online of 5 with plural
                    // units.
                    if (((SubscribableGroup) node.getGroup()).getSize() > -1) {
                        String count = "";
                        if (node.getTotalChildrenCount() > 1) {
                            final String onlineCountStatus = NLS.bind(Messages.public_group_online_count_with_total_accessibility, new String[] {
                                    Integer.toString(node.getOnlineChildrenCount(true)), Integer.toString(node.getTotalChildrenCount()),
                                    Messages.group_online_count_units_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        } else {
                            final String onlineCountStatus = NLS.bind(Messages.public_group_online_count_with_total_accessibility, new String[] {
                                    Integer.toString(node.getOnlineChildrenCount(true)), Integer.toString(node.getTotalChildrenCount()),
                                    Messages.group_online_count_unit_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        }
                        return;
                    } else {
                        String count = "";
                        // Without a known size, only the online count is reported, and it alone
                        // decides between the plural and singular unit.
                        if (node.getOnlineChildrenCount(true) > 1) {
                            final String onlineCountStatus = NLS.bind(Messages.public_group_online_count_accessibility,
                                    new String[] { Integer.toString(node.getOnlineChildrenCount(true)), Messages.group_online_count_units_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        } else {
                            final String onlineCountStatus = NLS.bind(Messages.public_group_online_count_accessibility,
                                    new String[] { Integer.toString(node.getOnlineChildrenCount(true)), Messages.group_online_count_unit_accessibility });
                            count = onlineCountStatus;
                            e.result = node.getText() + " " + count + " " + node.getHoverText();
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public Control getControl() {
        // Returns null before initTreeViewer and after disposeController.
        if (treeViewer != null) {
            return treeViewer.getControl();
        } else {
            return null;
        }
    }

    @Override
    public void setExpandedState(Node group, boolean expanded) {
        if (treeViewer != null) {
            treeViewer.setExpandedState(group, expanded);
        }
    }

    @Override
    public boolean getExpandedState(Node group) {
        // Reads the widget's expansion, not the node's own expanded flag, and has no null check on
        // the viewer.
        return treeViewer.getExpandedState(group);
    }
}
