/*
 * Responds to double clicks in buddy-list trees by starting a chat or toggling a group. One shared
 * instance is handed out, and the latest viewer is stored in a static field. A partner node or a
 * multi-item selection runs a chat action on the persons that BuddyListUtil reports. Before the
 * action, BuddyListUtil's selection provider is swapped for one that reads the current filtered
 * buddy list view, and the previous provider is put back afterward. A group node flips its own
 * expanded flag and copies that state to the tree.
 */
package com.ibm.collaboration.realtime.tree;

import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.FilteredBuddiesPlugin;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.people.actions.PersonAction;

import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;

class TreeKeyListener implements KeyListener, IDoubleClickListener {
    /**
     * Created eagerly; the private constructor keeps this the only instance, so the lazily built
     * provider below is shared by every tree.
     */
    private static TreeKeyListener listener = new TreeKeyListener();
    /**
     * Only read when the double-click event's own viewer is not a TreeViewer.
     */
    private static TreeViewer viewer;

    private TreeKeyListener() {
    }

    static TreeKeyListener getInstance(TreeViewer view) {
        // Each call replaces the one viewer shared by every caller; group expansion on double
        // click acts on the viewer that sent the event.
        viewer = view;
        return listener;
    }

    public void keyPressed(KeyEvent e) {
    }

    public void keyReleased(KeyEvent e) {

    }

    /**
     * Built once on first use by getSelectionProvider and reused afterward.
     */
    private ISelectionProvider _selectionProvider;

    public void doubleClick(DoubleClickEvent event) {
        // / looks like a double click
        if (event.getSelection() instanceof StructuredSelection) {
            StructuredSelection select = (StructuredSelection) event.getSelection();
            // An empty selection does nothing.
            if (select.size() == 0) {
                return;
            }

            if (select.size() == 1) {
                // check the first element and do various things
                Node node = (Node) select.getFirstElement();
                if (node instanceof PartnerNode) {
                    // The current provider is saved so that it can be restored once the chat
                    // action has read its persons through the substitute provider.
                    ISelectionProvider current = BuddyListUtil.getSelectionProvider();
                    BuddyListUtil.setSelectionProvider(getSelectionProvider());
                    PersonAction action = BuddyListUtil.getPersonAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");
                    action.setPersons(BuddyListUtil.getSelectedPersons());
                    action.run();
                    BuddyListUtil.setSelectionProvider(current);
                } else if (node instanceof GroupNode) {
                    GroupNode groupnode = (GroupNode) node;
                    // The model flag is flipped first and the viewer is then given the new value,
                    // so a collapsed group gets expanded true and is opened in the tree.
                    groupnode.setExpanded(!groupnode.isExpanded());
                    // The viewer that raised the event wins over the static one.
                    TreeViewer target = event.getViewer() instanceof TreeViewer ? (TreeViewer) event.getViewer() : viewer;
                    target.setExpandedState(node, groupnode.isExpanded());
                }
            } else {
                // do chat
                ISelectionProvider current = BuddyListUtil.getSelectionProvider();
                BuddyListUtil.setSelectionProvider(getSelectionProvider());
                // With two or more items selected, the group variant of the chat action is used,
                // with the same swap and restore of the provider.
                PersonAction action = BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");
                action.setPersons(BuddyListUtil.getSelectedPersons());
                action.run();
                BuddyListUtil.setSelectionProvider(current);
            }
        }

    }

    private ISelectionProvider getSelectionProvider() {
        if (_selectionProvider == null) {
            // Holds no selection of its own: each getSelection call asks the filtered-buddies view
            // that is current at that moment, and listener registration and setSelection are
            // ignored.
            _selectionProvider = new ISelectionProvider() {
                public void addSelectionChangedListener(ISelectionChangedListener listener) {
                }

                public ISelection getSelection() {
                    // Returns null when there is no multi view, no current view, or the view has
                    // no selection provider.
                    if (FilteredBuddiesPlugin.getDefault().getMultiView() == null) {
                        return null;
                    }
                    BuddyListView view = FilteredBuddiesPlugin.getDefault().getMultiView().getCurrentView();

                    if (view != null) {
                        ISelection sel = null;
                        ISelectionProvider selprovider = view.getSelectionProvider();
                        if (selprovider != null) {
                            sel = selprovider.getSelection();
                        }
                        return sel;
                    }
                    return null;
                }

                public void removeSelectionChangedListener(ISelectionChangedListener listener) {
                }

                public void setSelection(ISelection selection) {
                }
            };
        }
        return _selectionProvider;
    }

}
