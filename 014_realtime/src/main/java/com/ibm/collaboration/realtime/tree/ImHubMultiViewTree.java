/*
 * Shows a buddy list as an SWT tree inside a multi-view and keeps the tree in step with the people
 * model. createPartControl builds the viewer and wires in painting, keys, selection, tooltips,
 * accessibility, the context menu and drag-and-drop, and it must run before any other method that
 * uses treeViewer. refreshNow installs a new root node only when the buddy list object changes,
 * then either expands every node or restores each group's saved expansion. Dragging out turns the
 * selected people into person/group objects, a vCard file, HTML mailto links or plain address
 * text, first waiting a bounded time for missing directory data to load. Dropping in adds people
 * to the view's filter.
 */
package com.ibm.collaboration.realtime.tree;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.filter.FilterAction;
import com.ibm.collaboration.realtime.filter.MultiListFilter;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.filteredbuddies.MultiView;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.ImHubEvent;
import com.ibm.collaboration.realtime.imhub.ImHubEventListener;
import com.ibm.collaboration.realtime.imhub.ImHubUtil;
import com.ibm.collaboration.realtime.imhub.ToolTipHandler;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.NodeUtil;
import com.ibm.collaboration.realtime.imhub.model.NodeViewer;
import com.ibm.collaboration.realtime.imhub.model.NodeViewerMgr;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.people.PrivateGroup;
import com.ibm.collaboration.realtime.people.internal.PersonGroupTransfer;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameServiceUtil;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameUtil;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveNameContextMenu;
import com.ibm.rcp.realtime.livenames.LiveNameService;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerDropAdapter;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.HTMLTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.dnd.TransferData;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

/**
 * Buddy-list view that shows buddies in a tree within a MultiView
 */

public  class ImHubMultiViewTree extends BuddyListView implements NodeViewer {

  /**
   * Registration key used when no key is passed to the constructor, and the node-viewer id that
   * getRootNode stamps on root nodes in that case.
   */
  public static final String ID = 
      ImHubMultiViewTree.class.getName();
  /**
   * Key for viewer data that holds the BuddyList shown last; refreshNow compares it by identity to
   * detect a list change, and clear resets it to null.
   */
  private static final String LAST_BUDDYLIST = "lastBuddyList";
  /**
   * Id of the context-menu item hidden while the primary-contacts filter is on; a remove action is
   * added in its place.
   */
  private static final String ADD_PRIMARY_ACTION_ID = 
      "com.ibm.collaboration.realtime.primarybuddies.ExtAddPrimaryBuddy";
  /**
   * Id of the context-menu item hidden every time the live-names menu is shown.
   */
  private static final String REMOVE_CONTACT_ACTION_ID = 
      "com.ibm.collaboration.realtime.imhub.actions.RemoveActionDelegate";

  
  /**
   * Set true only when hooking succeeds on the first attempt in hookSelectionListeners.
   */
  private boolean hookedSelectionListeners;
  private PreferenceAdapter prefAdapter;
  
  /**
   * Null when the single-argument constructor is used; getRootNode then falls back to ID, so root
   * nodes always carry the same id the viewer was registered under.
   */
  private String newkey = null;
  private TreeViewer treeViewer;
  
  /**
   * Registers this viewer under the given key so that nodes stamped with that key can be matched
   * to it.
   */
  public ImHubMultiViewTree(MultiView parent, String key) {
    super(parent);
    newkey = key;
    NodeViewerMgr.getInstance().registerNodeViewer(newkey, this);
  }

  public ImHubMultiViewTree(MultiView parent) {
    super(parent);
    NodeViewerMgr.getInstance().registerNodeViewer(ID, this);
  }

  /**
   * Becomes true on the first selection-changed event and is never reset, so scrolling selects the
   * top visible row only until the user or code has selected something.
   */
  private boolean selectionMade = false;
  /**
   * Tree items selected at the last Linux recolouring; they get their normal foreground back once
   * they drop out of the selection.
   */
  private TreeItem[] _previousSelection = null;


  LiveNameContextMenu liveNamesCtxMenu;
  /**
   * Live-names selection provider; stays null unless the useLiveNames preference is on, in which
   * case tree selections are forwarded to it.
   */
  private ISelectionProvider selProvider = null;
  private IMenuManager menuManager;
  private ToolTipHandler toolTipHandler;

  /**
   * This method initializes treeViewer
   */
  public void createPartControl(Composite parent) {
    // Multi-select with full-row selection; the listeners below depend on the viewer created here.
    treeViewer = ImHubUtil.getTreeViewerFactory().getTreeViewer(parent, SWT.MULTI | SWT.FULL_SELECTION);
    // Custom selection painting is installed everywhere except Linux; Linux recolours selected
    // items in the selection listener further down instead.
    if (!OSUtils.isLinux()) {
      treeViewer.getTree().addListener(SWT.EraseItem, new Listener() {
        public void handleEvent(Event event) {
          // Only rows that are about to be drawn as selected are handled.
          if ((event.detail & SWT.SELECTED) != 0) {
            //paint the selected-row background ourselves instead of the default one
            GC gc = event.gc;
            TreeItem item = (TreeItem)event.item;
            Rectangle bounds = item.getBounds();
            Color oldBackground = gc.getBackground();//for restoring default background color
            Color oldForeground = gc.getForeground();//for restoring default display color
            // When the tree lacks focus the gc colours are left unchanged, so the fill uses the
            // current background instead of the selection colour.
            if (treeViewer.getTree().isFocusControl()) {
              gc.setForeground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION_TEXT));
              gc.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
            }
  
  
              //fill at least the width of the item text
              int len = gc.textExtent(item.getText()).x;
              // Width is the larger of the item bounds and the text extent, each plus 2; for
              // example bounds 80 and text 95 give a 97-pixel fill starting one pixel right of the
              // item.
              gc.fillRectangle(bounds.x + 1, bounds.y, 
                Math.max(bounds.width + 2, len + 2), bounds.height);
  
              gc.setForeground(oldForeground);
              gc.setBackground(oldBackground);
  
            // Clearing the SELECTED bit stops the platform from painting its own selection over
            // the fill.
            event.detail &= ~SWT.SELECTED;
          }
        }
      });
  
      
      treeViewer.getTree().addListener(SWT.MeasureItem, new Listener() {
        public void handleEvent(Event event) {
        }
      });
    }
    
    
    // Scrolling selects the item at the top edge of the visible area, but only while no selection
    // has been made yet.
    treeViewer.getTree().getVerticalBar().addSelectionListener(new SelectionListener() {

      public void widgetDefaultSelected(SelectionEvent arg0) {
      }

      public void widgetSelected(SelectionEvent arg0) {
        if (!selectionMade)
          selectItem();
      }

      private void selectItem() {
        int xcoord = 0;
        // The first item's x coordinate gives a point inside the item column, so the hit test at y
        // = 0 lands on the topmost visible row.
        TreeItem item = treeViewer.getTree().getItem(0);
        if (item != null) {
          xcoord = item.getBounds().x;
        }
        TreeItem item2 = treeViewer.getTree().getItem(new Point(xcoord,0));
        if (item2 != null) {
          treeViewer.setSelection(new StructuredSelection(item2.getData()));
        }
      }});
    // The shared content provider also serves as label provider and later supplies the default
    // foreground colours for restoring items.
    treeViewer.setContentProvider(PartnerListContentProvider.getInstance());
    treeViewer.setLabelProvider(PartnerListContentProvider.getInstance());

    //Keyboard shortcuts
    treeViewer.getTree().addKeyListener(new KeyAdapter() {
      public void keyPressed(KeyEvent e) {
        // Delete removes the selected people only while the primary-contacts filter is active;
        // otherwise the key is ignored.
        if (e.keyCode == SWT.DEL) {
          if (isShowingPrimaryContacts())
            removeSelectedPersons();
        }
        
        if (e.keyCode == 'f' && (e.stateMask & SWT.CTRL) != 0) {
          ImHub.getDefault().getImHubView().focusQuickChat();
        }

        // Shift plus the code checked here expands the whole tree and Shift plus the other code
        // collapses it.
        if (((e.stateMask & SWT.SHIFT) == SWT.SHIFT)
            && (e.keyCode == 61)) {
          // Expand all
          treeViewer.expandAll();
        } else if (((e.stateMask & SWT.SHIFT) == SWT.SHIFT)
            && (e.keyCode == 45)) {
          // Collapse all
          treeViewer.collapseAll();
        }
      }});
    treeViewer.addDoubleClickListener(TreeKeyListener.getInstance(treeViewer));
    
    // The plugin's own MultiView already owns a root node, so it is reused; any other parent gets
    // a fresh root built from this view's list data.
    if (this.getParentView() == FilteredBuddiesPlugin.getDefault().getMultiView()) {
	    // Reuse the root node of the plugin's MultiView
	    treeViewer.setInput(FilteredBuddiesPlugin.getDefault().getMultiView().getRootNode());
	    
    } else
    	treeViewer.setInput(getRootNode(getListData()));

    treeViewer.expandAll();
    treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
      public void selectionChanged(SelectionChangedEvent e) {
        // Posts a BuddySelected event carrying the first selected person's id and the total
        // selection size as a string, so a selection of three people where the first is a partner
        // posts length "3".
        if (e.getSelection() instanceof StructuredSelection) {
          selectionMade = true;
          StructuredSelection ss = (StructuredSelection)e.getSelection();
          Object o = ss.getFirstElement();
          if (o instanceof PartnerNode) {
	          if (selProvider != null)
	            selProvider.setSelection(ss);
            PartnerNode pn = (PartnerNode)o;
            MessageEvent me = new MessageEvent(MessageEventConstants.BuddySelected);
            me.setProperty("personId", pn.getPerson().getId());
            me.setProperty("length", ss.size()+"");
  
            MessageProcessor.getInstance().postMessageEvent(me);
          }
          if (o instanceof GroupNode) {
            GroupNode gn = (GroupNode)o;
            // Groups are wrapped into a live-names selection tagged "ClassicView" before being
            // handed to the live-names provider.
            IStructuredSelection structuredSel = LiveNameUtil.getStructuredSelection(new Group[] {gn.getGroup()}, "ClassicView");
	          if (selProvider != null)
	            selProvider.setSelection(structuredSel);
          }
  
          //on Linux, recolor the selected items and restore the previously selected ones
          if (OSUtils.isLinux()) {
            TreeItem[] ti = treeViewer.getTree().getSelection();
            if (ti.length > 0) {
              if (_previousSelection != null && ti != null) {
                PartnerListContentProvider plcp = (PartnerListContentProvider)treeViewer.getContentProvider();
                for (int i = 0; i < _previousSelection.length; i++) {
                  boolean isNotSelected = false;
                  TreeItem preTreeItem = _previousSelection[i];
                  if (!preTreeItem.isDisposed()) {
                    // The inner loop sets isNotSelected to true when the old item is still in the
                    // new selection; only items that left the selection get their provider
                    // foreground back.
                    for (int j = 0; !isNotSelected && j < ti.length; j++) {
                      if (preTreeItem == ti[j])
                        isNotSelected = true;
                    }
                    if (!isNotSelected) {
                      Object data = preTreeItem.getData();                      
                      if (data instanceof PartnerNode)
                        preTreeItem.setForeground(plcp.getForeground((PartnerNode)data));
                      else if (data instanceof GroupNode)
                        preTreeItem.setForeground(plcp.getForeground((GroupNode)data));                    
                    }
                  }
                }
              }
              // Selected items get the hub background colour as their foreground, which recolours
              // them as selected.
              Color backColor = ImHub.getDefault().getColorBackground();
              for (int i=0; i<ti.length; i++) {
                ti[i].setForeground(backColor);
              }
            }
            // Remembered even when the new selection is empty, so the next event restores against
            // it.
            _previousSelection = ti;
          }
          
        }
      }});    
    // Drag-and-drop, selection hooking, live-names menu, tooltip and accessibility setup all need
    // the viewer and its tree to exist already, hence their place after its creation.
    setupDragAndDropSupport();
    hookSelectionListeners();
    GridData gridData = new org.eclipse.swt.layout.GridData();
    gridData.grabExcessHorizontalSpace = true;
    gridData.grabExcessVerticalSpace = true;
    gridData.horizontalAlignment = org.eclipse.swt.layout.GridData.FILL;
    gridData.verticalAlignment = org.eclipse.swt.layout.GridData.FILL;
    treeViewer.getControl().setLayoutData(gridData);
    registerLiveNamesMenu();
    registerToolTip();
    registerAccessibleListener();
    // On focus gain, an empty selection is replaced by the first top-level item so keyboard users
    // start on a row; an existing selection is set again unchanged.
    treeViewer.getTree().addFocusListener(new FocusAdapter() {
      public void focusGained(FocusEvent e) {
        ISelection sel = null;
        if (treeViewer.getSelection().isEmpty() && treeViewer.getTree().getItemCount() > 0) {
          sel = new StructuredSelection(treeViewer.getTree().getItem(0).getData());
        }
        
        if (!treeViewer.getSelection().isEmpty())
          sel = treeViewer.getSelection();
        treeViewer.setSelection(sel);
      }
    });
    // Kept in a field so dispose can remove the same listener from the preference store.
    prefAdapter = new PreferenceAdapter();
    ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(prefAdapter);

  }

  protected ImHub getImHub() {
    return ImHub.getDefault();
  }
  
  
  /**
   * Asks ImHub to hook the viewer now; if it cannot, a one-shot listener waits for an ImHub event
   * of the type checked below, hooks then, and removes itself.
   */
  private void hookSelectionListeners() {
    if (!hookedSelectionListeners) {
      hookedSelectionListeners = ImHub.getDefault().hookupSelectionListeners(treeViewer);
      if (!hookedSelectionListeners) {
        ImHub.getDefault().addImHubEventListener(new ImHubEventListener() {
          public void handleImHubEvent(ImHubEvent e) {
            if (1 == e.getType()) {
              ImHub.getDefault().hookupSelectionListeners(treeViewer);
              ImHub.getDefault().removeImHubEventListener(this);
            }
          }          
        });
      }
    }
  }
  
  
  /**
   * Returns without changing the selection or refreshing the tree as soon as a group node is found
   * in the selection, even if people were removed from the filter.
   */
  private void removeSelectedPersons() {
    Person[] selectedPersons = getSelectedPersons();
    if (getFilter().removePersons(selectedPersons)) {
      // Transfer the selection if we removed the current selection
      ISelection currentSelection = getSelection();
      if (currentSelection instanceof StructuredSelection) {
        StructuredSelection sel = (StructuredSelection)currentSelection;
        Object[] selItems = sel.toArray();
        for (Object obj : selItems) {
          if (obj instanceof GroupNode)
            return;
          if (obj instanceof PartnerNode) {
            PartnerNode curSelNode = (PartnerNode)obj;
            Group group = curSelNode.getParentGroup();
            Node parent = curSelNode.getParent();
            // Index taken before the person leaves its group; it is used to pick the node that
            // should take over the selection.
            int index = getIndexInParentNode(curSelNode);
            // Only people in private groups are removed from the group itself; others leave the
            // filter but keep their group membership.
            if (group instanceof PrivateGroup) {
              ((PrivateGroup)group).removePerson(curSelNode.getPerson());
              if (parent != null) {
                // Selects the node at the old index, or the last child when the index has run one
                // past the end; failing both, the parent is selected if it still has children.
                Node childNode = getChildNode(parent, index);
                if (childNode != null) {
                  treeViewer.setSelection(new StructuredSelection(childNode));
                } else if (parent.hasChildren()) {
                  treeViewer.setSelection(new StructuredSelection(parent));
                }
              }
            }
          }
        }
      }
      
      // Refreshes only when the filter reported a removal.
      treeViewer.refresh();
    }
  
  }

  public ISelectionProvider getSelectionProvider() {
    return treeViewer;
  }


  /**
   * Gets the child at index i in node.  If i equals the number of children in node it returns the 
   * last child.  Otherwise, if i is out of range, this method returns null.
   * 
   * @param node The node to retrieve the children from.
   * @param i The index of the child node to retrieve.
   * @return If i >= 0 && i < children.length it returns children[i], if i == children.length && children.length > 0 
   * it returns children[i-1], else null.
   */
  private Node getChildNode(Node node, int i) {
    Node[] children = node.getChildren();
    int childrenLength = children.length;
    if (i >= 0 && i < childrenLength) {
      return children[i];
    } else if (i == childrenLength && childrenLength > 0) {
      return children[i - 1];
    } else {
      return null;
    }
  }

  /**
   * Linear search using equals; returns -1 both when the node has no parent and when it is not
   * among the parent's children, which makes getChildNode return null.
   */
  private int getIndexInParentNode(PartnerNode curSelNode) {
    Node parent = curSelNode.getParent();
    if (parent != null) {
      Node[] children = parent.getChildren();
      for (int i = 0; i < children.length; i++) {
        if (curSelNode.equals(children[i]))
          return i;
      }
      return -1;
    }
    return -1;
  }
  
  
  /**
   * Does nothing unless the useLiveNames preference is on, so menuManager and liveNamesCtxMenu
   * stay null otherwise.
   */
  protected void registerLiveNamesMenu() {
    if (ImHub.getDefault().getPrefAsBoolean("useLiveNames")) {
      LiveNameService liveNamesService = LiveNameServiceUtil.getLiveNameService();
      this.selProvider = LiveNameUtil.getSelectionProvider();
      liveNamesCtxMenu = liveNamesService.createLiveNameContextMenu();
      menuManager = liveNamesCtxMenu.registerContextMenu(getControl(), selProvider);
      menuManager.addMenuListener(new IMenuListener() {
        // Runs each time the menu is about to open, so the preference state is re-read on every
        // showing.
        public void menuAboutToShow(IMenuManager manager)
        {
          if (isShowingPrimaryContacts()) {            
          IContributionItem item = manager.find(ADD_PRIMARY_ACTION_ID);
            if (item != null) {
              // Hidden and replaced only when the add-primary item is present in the menu.
              item.setVisible(false);
              manager.add(new Action(Messages.removePrimbuds) {
                public void run()
                {
                  removeSelectedPersons();
                }
              });
            }
          }
          
          IContributionItem item = manager.find(REMOVE_CONTACT_ACTION_ID);
          if (item != null) {
            item.setVisible(false);
          }
          
        }
      });
    }
  }
  
  private void registerToolTip() {
    treeViewer.getTree().addMouseMoveListener(new MouseMoveListener() {
      // Looks up the row under the pointer and stores its hover text and person under item data
      // keys; group rows store a null person.
      public void mouseMove(MouseEvent event) {
        TreeItem item = treeViewer.getTree().getItem(new Point(event.x, event.y)); 
        if(item != null && item.getData() instanceof PartnerNode){
          PartnerNode pn = (PartnerNode)item.getData();
          item.setData("TIP_TEXT", pn.getHoverText());
          item.setData("TIP_PERSON", pn.getPerson());
        }
        if(item != null && item.getData() instanceof GroupNode){
          GroupNode gn = (GroupNode)item.getData();
          item.setData("TIP_TEXT", gn.getHoverText());
          item.setData("TIP_PERSON", null);
        } else {
          treeViewer.getTree().setData("TIP_TEXT", null);
          treeViewer.getTree().setData("TIP_PERSON", null);
        }
      }});
    // Hover help is attached to the tree using its shell; the handler is disposed in dispose.
    toolTipHandler = new ToolTipHandler(treeViewer.getTree().getShell());
    toolTipHandler.activateHoverHelp(treeViewer.getTree());
  }
  
  private void registerAccessibleListener() {
    treeViewer.getTree().getAccessible().addAccessibleListener(new AccessibleAdapter() {
      public void getName(AccessibleEvent e) {
        // A name is produced only for a single selection; multiple or no selection leaves the
        // default result.
        if (treeViewer.getTree().getSelectionCount() == 1) {
          TreeItem item = treeViewer.getTree().getSelection()[0];
          if(item != null && item.getData() instanceof PartnerNode){
            PartnerNode pn = (PartnerNode)item.getData();
            // Partner example: text T with status text S and a message M yields "T, S: M"; with no
            // message it is just "T, S".
            String status = new StringBuilder(", ").append(PeopleUtil.getStatusText(pn.getStatus())).toString();
            String statusMessage = new StringBuilder(pn.getStatusText() != null ? ": " + pn.getStatusText() : "").toString();
            e.result = new StringBuilder(String.valueOf(pn.getText())).append(status).append(statusMessage).toString();
          }
          if(item != null && item.getData() instanceof GroupNode){
            GroupNode gn = (GroupNode)item.getData();
            String content = "";
            // Private groups report online and total counts; public groups report only the online
            // count.
            if (gn.isPrivateGroup()) {
              content = NLS.bind(
                  com.ibm.collaboration.realtime.imhub.strings.Messages.private_group_online_count_accessibility,
                  new String[] { 
                      Integer.toString(gn.getOnlineChildrenCount(true)), 
                      Integer.toString(gn.getTotalChildrenCount()),
                      com.ibm.collaboration.realtime.imhub.strings.Messages.group_online_count_units_accessibility });
            } else {
              content = NLS.bind(
                  com.ibm.collaboration.realtime.imhub.strings.Messages.public_group_online_count_accessibility, 
                  new String[] { 
                      Integer.toString(gn.getOnlineChildrenCount(true)), 
                      com.ibm.collaboration.realtime.imhub.strings.Messages.group_online_count_unit_accessibility });

            }
            // Group name is the text, the count sentence and the hover text, each followed by ",
            // ".
            String tip = new StringBuilder(String.valueOf(gn.getText())).append(", ").append(content).append(", ").append(gn.getHoverText()).append(", ").toString();
            e.result = tip;
          }
        }
      }});
  }
  
  public Control getControl() {
    return treeViewer.getControl();
  }

  public void addFilter(MultiListFilter filter) {
    treeViewer.addFilter(filter);
  }


  public boolean hasPhotoSupport() {
    return false;
  }


  /**
   * Only the first viewer filter counts, and it is assumed to be a MultiListFilter; with no
   * filters this returns null.
   */
  public MultiListFilter getFilter() {
    if (treeViewer.getFilters().length > 0)
      return (MultiListFilter)treeViewer.getFilters()[0];
    else
      return null;
  }


  @Override
  protected void clear() {
    // Showing the dummy root and forgetting the last list makes the next refreshNow treat the list
    // as new and expand everything.
    treeViewer.setInput(MultiView.DUMMY_ROOT_NODE);
    treeViewer.setData(LAST_BUDDYLIST, null);
  }

  @Override
  protected void refreshNow() {
    // Worked cases: after clear the input is the dummy root and no list is stored, so the list
    // counts as changed and everything expands; the same list object again only refreshes and
    // keeps expansion; a different list with expand-all unset and init-expanded-state true
    // restores saved per-group expansion.
    boolean restExpand = false;
    Node currentRoot = (Node)treeViewer.getInput();
    boolean bResetExpand = false;
    boolean bBuddyListChanged = false;
    if (MultiView.DUMMY_ROOT_NODE.equals(currentRoot)) {
      bResetExpand = true;
    }
    BuddyList newList = getListData();
    // With no list data only the refresh below runs and the current input stays.
    if (newList != null) {
      BuddyList prevList = (BuddyList) treeViewer.getData(LAST_BUDDYLIST);
      if (prevList != null) {
        if (prevList != newList)
          bBuddyListChanged = true;
      } else {
        bBuddyListChanged = true;
      }

      if (bBuddyListChanged) {
        // The same local is reused for both list flags; expand-all can only turn reset on, while
        // init-expanded-state sets restExpand either way.
        Boolean initNodeExpandedStateData = (Boolean) newList
            .getData(BL_DATA_EXPAND_ALL);
        if (initNodeExpandedStateData != null) {
          if (initNodeExpandedStateData.equals(Boolean.TRUE)) {
            bResetExpand = true;
          }
        }
        initNodeExpandedStateData = (Boolean) newList
            .getData(BL_DATA_INIT_EXPANDED_STATE);
        if (initNodeExpandedStateData != null) {
          if (initNodeExpandedStateData.equals(Boolean.TRUE)) {
            restExpand = true;
          } else {
            restExpand = false;
          }
        }

        // Stored before the tree input changes so that later calls compare against this list
        // object.
        treeViewer.setData(LAST_BUDDYLIST, newList);

        Node rootNode = getRootNode(newList);
        // The parent view's root is replaced first, so the plugin view and this tree share the
        // same root.
        getParentView().resetRootNode(rootNode);
        treeViewer.setInput(rootNode);
        // select the first child when nothing is selected
        if (treeViewer.getSelection().isEmpty() && rootNode.hasChildren())
          treeViewer.setSelection(new StructuredSelection(rootNode.getChildren()[0]), true);

      }
    }
    treeViewer.refresh();

    if (bBuddyListChanged) {
        // Expand-all wins over restoring saved state when both apply.
        if (bResetExpand) {
          treeViewer.expandAll();
        } else if (restExpand) {
          initExpandedState();
        }
    }    
  }
  
  /**
   * Starts from the top-level tree items and recurses only into group nodes; items whose data is
   * null or not a group are skipped.
   */
  private void initExpandedState() {
    if (treeViewer == null || treeViewer.getTree() == null) {
      return;
    }
    TreeItem[] items = treeViewer.getTree().getItems();
    for (int i = 0; i < items.length; i++) {
      Object object = items[i].getData();
      if (object == null) {
        continue;
      } 
      if (object instanceof Node) {
        Node nd = (Node)object;
        if (nd instanceof GroupNode) {
          initExpandedState((GroupNode)nd);
        }
      }
    }
  }
  
  /**
   * Copies each group's stored expanded flag onto the viewer, then descends into child groups
   * only, since partner nodes have no expansion.
   */
  private void initExpandedState(Node nd) {
    if (nd.isExpanded()) {
      treeViewer.setExpandedState(nd, true);
    } else {
      treeViewer.setExpandedState(nd, false);
    }
    Node[] children = nd.getChildren();
    for (int i = 0; i < children.length; i++) {
      if (children[i] instanceof GroupNode) {
        initExpandedState(children[i]);
      }
    }
  }


  public void updatePersonStatus(Person person, String personGroupId) {

  }

  public void refreshPerson(Person person) {
    treeViewer.refresh();
  }  

  private ISelection getSelection() {
    return treeViewer.getSelection();
  }

  public IMenuManager getContextMenu() {
    return menuManager;
  }
  
  /**
   * Each resource is released only if it was created, so dispose is safe after a partial or
   * skipped createPartControl.
   */
  public void dispose() {
    if(treeViewer != null)
      ImHub.getDefault().unhookSelectionListeners(treeViewer);
    if (toolTipHandler != null)
      toolTipHandler.dispose();
    if (liveNamesCtxMenu != null)
      liveNamesCtxMenu.dispose();
    if (prefAdapter != null)
      ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(prefAdapter);

  }

  /**
   * Stamps the root with the key this viewer was registered under, letting node updates be routed
   * back to this viewer.
   */
  private Node getRootNode(BuddyList l) {
    Node rootNode = NodeUtil.getRootNode(l);
    if (newkey == null)
      rootNode.setNodeViewerId(ID);
    else 
      rootNode.setNodeViewerId(newkey);
    return rootNode;
  }
  
  
  private boolean isShowingPrimaryContacts()
  {
    // The preference key is the filter-action prefix joined with the primary-buddies filter class
    // name.
    return FilteredBuddiesPlugin.getDefault().getPrefAsBoolean(FilterAction.PREF_PREFIX + "com.ibm.collaboration.realtime.primarybuddies.PrimaryBuddiesFilter");
  }
  
  public void updateNode(Node node) {
    if (treeViewer != null) {
      // A null node forces a full refresh; otherwise only that node's labels are updated without
      // re-reading its children.
      if (node == null) {
        refresh();
      } 
      else {
        treeViewer.update(node, null);
      }
    }
  }

  public void refreshNode(Node node) {
    if (treeViewer != null
        && node != null) {
      treeViewer.refresh(node);
    }
  }
  
  /**
   * Passing true also updates labels of existing elements, not only the structure.
   */
  public void refreshModel() {
    if(treeViewer != null)
      treeViewer.refresh(true);
  }
  
  /**
   * Partners add their person and groups add every person in the group; the set drops duplicates,
   * so someone selected directly and through a group appears once. Returns null when the selection
   * is not a StructuredSelection.
   */
  private Person[] getSelectedPersons() {
    ISelection currentSelection = getSelection();
    if (currentSelection instanceof StructuredSelection) {
      StructuredSelection selection = (StructuredSelection)currentSelection;
      Set<Person> persons = new HashSet<Person>();
      Object[] selItems = selection.toArray();
      for (Object obj : selItems) {
        if (obj instanceof PartnerNode)
          persons.add(((PartnerNode)obj).getPerson());
        else if (obj instanceof GroupNode) {
          GroupNode grpNode = (GroupNode)obj;
          Group grp = grpNode.getGroup();
          for (Person person : grp.getPersons()) {
            persons.add(person);
          }
        }
      }
      return persons.toArray(new Person[persons.size()]);
    }
    
    return null;
  }

  /**
   * One adapter serves as both drop target and drag source listener, and only the person/group
   * transfer type is registered for both.
   */
  private void setupDragAndDropSupport() {
    Transfer[] types = new Transfer[] {PersonGroupTransfer.getInstance()};
    TreeViewerDropAdapter dndListener = new TreeViewerDropAdapter(treeViewer);
    treeViewer.addDragSupport(DND.DROP_MOVE | DND.DROP_COPY, types, dndListener);
    treeViewer.addDropSupport(DND.DROP_MOVE | DND.DROP_COPY, types, dndListener);
  }
  
  private class TreeViewerDropAdapter extends ViewerDropAdapter implements DragSourceListener  
  {
    /**
     * Fallback lookup wait in milliseconds when the dragLookupTimeout preference is zero or
     * negative.
     */
    private static final long LOOKUP_TIMER = 7000;
    /**
     * Captured in dragStart and read by getDragNodes when drag data is requested.
     */
    private IStructuredSelection sel; // the selection that being dragged
    private final Logger logger = Logger.getLogger(TreeViewerDropAdapter.class.getPackage().getName());
    /**
     * Line terminator for vCard property lines.
     */
    private static final String ReturnNewline = "\r\n";
    
    protected TreeViewerDropAdapter(Viewer viewer) 
    {
      super(viewer);
    }
    
    /**
     * Returns false for anything that is not an Object array; otherwise groups are flattened into
     * their people, duplicates are removed, and the result is added to the filter.
     */
    public boolean performDrop(Object data) {
      if(data instanceof Object[]) {
        Set<Person> persons = new HashSet<Person>();
        Object[] items = (Object[])data;
        for(int i=0; i<items.length; i++) {
          if(items[i] instanceof Person) {
            persons.add((Person) items[i]);
          } else if(items[i] instanceof Group) {
            Group group = (Group) items[i];
            for(Person p : group.getPersons())
              persons.add(p);
          }
        }
        Person[] af = persons.toArray(new Person[persons.size()]);
        getFilter().addPersons(af, false);
        
        // Also add the dropped persons to the first group if it is a private group
        Node[] rootChildren = FilteredBuddiesPlugin.getDefault().getMultiView().getRootNode().getChildren();
        GroupNode publicGroupNode = rootChildren.length > 0 ? (GroupNode) rootChildren[0] : null;
        Group publicGroup = publicGroupNode != null ? publicGroupNode.getGroup() : null;
        if (publicGroup instanceof PrivateGroup) {
          PrivateGroup privateGroup = (PrivateGroup)publicGroup;
          for (Person p : af) {
            if (!privateGroup.containsPerson(p)) {
              privateGroup.addPerson(p);
            }
          }
        }
          
        treeViewer.refresh();
        return true;
      }
      return false;
    }
    
    public boolean validateDrop(Object target, int operation, TransferData xferData) {              
      // Whether a drop is accepted depends only on the current filter, not on the target or
      // operation.
      return getFilter().supportsDragAndDrop();
    }
  
    public void dragFinished(DragSourceEvent event) {
    }
  
    /*
     * dragSetData()
     * Set the data to be dropped when the drop is implemented.
     *  @param event Event data
     */
    public void dragSetData(DragSourceEvent event) {
  
      // for Person/Group drag and drop
      boolean isPersonGroupTransfer = PersonGroupTransfer.getInstance().isSupportedType(event.dataType);
      boolean isHtmlTransfer = HTMLTransfer.getInstance().isSupportedType(event.dataType);
      boolean isFileTransfer = FileTransfer.getInstance().isSupportedType(event.dataType);
      // Default payload of a single space; it stays as the event data if no file can be written.
      String eData = " ";
      Node [] dragNodes = getDragNodes();     // get selected Nodes
  
      // Only process Nodes if there are some Nodes selected!
      if( dragNodes != null ) {
        ArrayList<Object> pgData = new ArrayList<Object>();
        for(int i=0; i<dragNodes.length; i++) {
          if(dragNodes[i] instanceof PartnerNode) {
            PartnerNode painodes = (PartnerNode)dragNodes[i];
            pgData.add(painodes.getPerson());
          } else if(dragNodes[i] instanceof GroupNode) {
            GroupNode gainodes = (GroupNode)dragNodes[i];
            // The person/group transfer keeps whole Group objects, while other formats flatten a
            // group into every partner found under it recursively.
            if( isPersonGroupTransfer ) {
              pgData.add(gainodes.getGroup());
            } else {
              // Flatten the group into persons
              PartnerNode [] childNodes = gainodes.getPartnerChildrenRecursive();
              if(childNodes != null) {
                for(int j=0; j<childNodes.length; j++) {
                  pgData.add(childNodes[j].getPerson());
                }
              }
            }
          }
        }
        
        String iEmail = "";
        String iName = "";
        
        // Text and file formats need directory data, so every collected item is treated as a
        // PersonImpl from here on.
        if(!isPersonGroupTransfer) {
          event.data = eData;
          List<Person> needsLookup = new ArrayList<Person>();
          
          for (Object obj : pgData) {
            PersonImpl person = (PersonImpl)obj;
            DirectoryInfo contactData = person.getDirectoryInfo();
            if (contactData != null) {
              iEmail = (String)contactData.get("MailAddress");
              // People with no directory info or an empty mail address are gathered for one
              // blocking lookup before any text is built.
              if (iEmail == null || iEmail.length() == 0) {
                needsLookup.add(person.getPerson());
              }
            } else {
              needsLookup.add(person.getPerson());
            }
          }        

          if (!needsLookup.isEmpty()) {
            lookupDraggedPersons(needsLookup.toArray(new Person[needsLookup.size()]));
          }
          
          StringBuffer sb = new StringBuffer();
          // Each person becomes one entry, and entries are joined with ", ".
          for (Iterator it = pgData.iterator(); it.hasNext(); ) {
            PersonImpl pnode = (PersonImpl) it.next();
            DirectoryInfo pi = pnode.getDirectoryInfo();
            if(pi != null) {
              iName =  (String)pi.get("Name");
              iEmail = (String)pi.get("MailAddress");
              // If no mail address, try to get one from the name
              if (iEmail == null && iName != null && iName.contains("@")) {
                iEmail = iName;
                iName = null;
              }
              
              if (isFileTransfer) {
                String iTitle = (String)pi.get("Title");
                String iAddress = (String)pi.get("Address");
                String iCompany = (String)pi.get("Company");
                String iLastName = (String)pi.get("LastName");
                String iTelephone = (String)pi.get("Telephone");
                String iDisplayName = pnode.getDisplayName();
  
                // vCard N example: Name "Ab Cd" with LastName "Cd" takes the first 3 characters
                // "Ab ", trims them to "Ab", and writes "N:Cd;Ab"; Math.max keeps the substring
                // length from going negative.
                sb.append("BEGIN:VCARD\n" + "VERSION:2.1" + ReturnNewline);
                if (iName != null) {
                  sb.append("FN:" + iName + ReturnNewline);
                  if(iLastName != null)
                    sb.append("N:" + iLastName +";"+iName.substring(0, Math.max(0, iName.length()-iLastName.length())).trim()+ ReturnNewline);
                }
                if (iEmail != null)
                  sb.append("EMAIL;INTERNET:" + iEmail + ReturnNewline);
                if(iDisplayName != null)//nickName
                  sb.append("NICKNAME:" + iDisplayName + ReturnNewline);
                if(iCompany != null)
                  sb.append("ORG:" + iCompany + ReturnNewline);
                if(iTitle != null)
                  sb.append("TITLE:" + iTitle + ReturnNewline);
                if(iTelephone != null)
                  sb.append("TEL:+" + iTelephone + ReturnNewline);
                if(iAddress != null)
                  sb.append("ADR;WORK:" + iAddress.replaceAll("\n", ";") + ReturnNewline);
                sb.append("END:VCARD" + ReturnNewline);
  
              } else if(isHtmlTransfer && iEmail != null) {
                sb.append("<A HREF=\"mailto:" + iEmail);
                if(iName == null) {
                  sb.append("\">" + iEmail + "</a>");
                } else {
                  sb.append("\">" + iName + "</a>");
                }
              } else {
                  // quoted name followed by the mail address in angle brackets
                 if(iName != null) {
                   sb.append("\"" + iName + "\"");
                 }
                 if(iEmail != null) {
                   if(iName != null)
                     sb.append(" ");
                   sb.append("<" + iEmail + ">");
                 }
              }
            } else {
              // With no directory info only the quoted person name is written.
              sb.append("\"" + pnode.getName() + "\"");
            }
             if (it.hasNext()) sb.append(", ");
          }
          if(isFileTransfer) {
            String filename = "";
            // The file name comes from iName and iEmail as left by the last person in the loop. It
            // is the name if non-empty, otherwise the part of the mail address before '@', or the
            // whole address when it has no '@'; with neither, it stays empty.
            if(iName != null && iName.length() > 0) {
              filename = iName;
            } else if (iEmail != null) {
              int pos = iEmail.indexOf("@");
              if(pos >= 0) {
                filename = iEmail.substring(0, pos);
              } else {
                filename = iEmail;
              }
            }
            
            String data = sb.toString();
            File file;
            try {
              // A name shorter than three characters falls back to "st_vcard".
              if(filename.length() < 3) {
                filename = "st_vcard";
              }
              file = File.createTempFile(filename, ".vcf");
              // The vCard file is removed when the JVM exits; the drop target receives only its
              // absolute path.
              file.deleteOnExit();
              FileWriter fw = new FileWriter(file);
              try {
                fw.append(data);
              } finally {
                fw.close();
              }
              event.data = new String[]{file.getAbsolutePath()};
            } catch (IOException e) {
              if(logger.isLoggable(Level.WARNING)) {
                logger.log(Level.WARNING, "",e);
              }
            }
  
          } else {
            // A trailing space is appended to text payloads.
            sb.append(" ");
            eData = sb.toString();
            event.data = eData;
          }
          eData = null;
          sb = null;
        } else {
          // The person/group transfer gets the collected objects directly with no lookup or text
          // building.
          event.data = pgData.toArray(new Object[pgData.size()]);
        }
      }
    }
  
    /**
     * dragStart()
     * This function will cause the correct actions to be performed
     * Once the drag sequence has been initiated.
     *  @param event The DragSourceEvent that is causing the start of the Drag
     */
    public void dragStart(DragSourceEvent event) {
  
      // Figure out which object was being dragged
      final DragSource eventItem = (DragSource)event.widget;
      // A selection is recorded only when the drag comes from a tree control; otherwise
      // getDragNodes returns null and dragSetData sets no data.
      if( eventItem != null && eventItem.getControl() instanceof Tree) {
        sel = (IStructuredSelection) treeViewer.getSelection();
      } else {
        sel = null; // no selection
      }
    }
  
    /**
     * getDragNodes()
     * Returns the dragNodes
     * @return Node[] The nodes being dragged
     */
    private Node[] getDragNodes() {
      // Keeps only partner and group nodes in selection order; returns null when no selection was
      // recorded.
      Node[] dragNodes = null;
      if(sel != null) {
        Object[] obj = sel.toArray();
        Vector<Node> v = new Vector<Node>();
        for (int i = 0; i < obj.length; i++) {
          Object o = obj[i];
          if (o instanceof PartnerNode)
            v.add((PartnerNode)o);
          if (o instanceof GroupNode) 
            v.add((GroupNode)o);
        }
  
        dragNodes = v.toArray(new Node[v.size()]);
      }
      return dragNodes;
    }

    
    /**
     * ModalContext.run with fork true runs the lookup on another thread while keeping the display
     * responsive, so dragSetData returns only after the lookup ends or times out; any failure is
     * logged at FINE and the drag continues with the data already present.
     */
    private void lookupDraggedPersons(final Person[] persons)
    {
       IRunnableWithProgress runner= new IRunnableWithProgress() 
        {
          public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException 
          {
            doLookupDraggedPersons(persons);
          }
        };   
        try 
        {
          ModalContext.run(runner, true, new NullProgressMonitor(), Display.getDefault()); 
        }
        catch (Exception ex) 
        {
          if (logger.isLoggable(Level.FINE)) 
            logger.log(Level.FINE, ex.getMessage(), ex);
        }
    }

    private void doLookupDraggedPersons(Person[] lookupPersons)
    {
      PeopleServiceInternal service = PeopleUtil.getPeopleService();
      // The listener is registered before the load starts so no completion event can arrive
      // unobserved, and it is unregistered on every exit path of the loop.
      PersonEventAdapter listener = new PersonEventAdapter(lookupPersons);
      service.registerPersonListener(listener);
      service.loadPersonData(lookupPersons);
      
      while (!listener.lookupComplete)
      {
        try
        {
          synchronized (listener)
          {
            // Waits one timeout period; if not all people are loaded by then the loop breaks,
            // while an interrupt goes back to the loop check and waits again.
            listener.wait(getDragLookupTimeout());
            if (listener.lookupComplete)
            {
              if (logger.isLoggable(Level.FINE))
                logger.fine("Directory lookup complete");
            }
            else
            {
              if (logger.isLoggable(Level.FINE))
                logger.fine("Failed to lookup all persons");
              break;
            }
              
          }
        }
        catch (InterruptedException ex)
        {
          if (logger.isLoggable(Level.FINE))
            logger.log(Level.FINE, ex.getMessage(), ex);
        }
      }

      service.unregisterPersonListener(listener);    
    }

    private long getDragLookupTimeout()
    {
      // Preference value in milliseconds, as Object.wait expects.
      long timeout = ImHub.getDefault().getPrefAsInt("dragLookupTimeout");
      if (timeout <= 0)
        timeout = LOOKUP_TIMER;
      return timeout;
    }

    
    
  }
  
  /**
   * Tracks people whose extended data is still pending and signals the waiting drag thread once
   * the list is empty.
   */
  private class PersonEventAdapter implements PersonListener
  {
    Vector<Person> lookupPersons;
    boolean lookupComplete;
    
    PersonEventAdapter(Person[] persons)
    {
      // The pending list is copied from the array; a person listed twice needs two completion
      // events, because remove takes one occurrence at a time.
      lookupPersons = new Vector<Person>(persons.length);
      for (int i = 0; i < persons.length; ++i)
      {
        lookupPersons.add(persons[i]);
      }
    }
    
    public void handlePersonEvent(PersonEvent e)
    {
      // event type 4: extended person data has been loaded
      if (4 == e.getType())
      {
        Person lookedUp = e.getPerson();
        // Events for people outside the pending list are ignored.
        if (lookupPersons.contains(lookedUp))
        {
          lookupPersons.remove(lookedUp);
          if (lookupPersons.isEmpty())
          {
            notifyAllLookupComplete();
          }
        }
      }
    }
    
    void notifyAllLookupComplete()
    {
      // The flag is set and waiters woken while holding the monitor that doLookupDraggedPersons
      // waits on.
      synchronized (this)
      {
        lookupComplete = true;
        this.notifyAll();
      }
    }
  }
  
  private class PreferenceAdapter implements IPropertyChangeListener
  {

    /**
     * Only a change of the default font refreshes the tree, and only once the viewer exists.
     */
    public void propertyChange(PropertyChangeEvent event) {
      if (event.getProperty().equals(ImHub.PROP_FONT_DEFAULT)) {
        if (treeViewer != null) {
          treeViewer.refresh();
        }
      }      
    }
    
  }

}
