/*
 * Builds and configures the buddy-list tree viewers and supplies their labels and icons.
 * getTreeViewer creates an ImHubTreeViewer and hands it to initTreeViewer. That method applies the
 * hub's background colour and text font and subscribes a PreferenceAdapter to the preference store
 * for the tree's lifetime. The adapter reapplies the font and refreshes the viewer when the
 * default-font preference changes. getText and getImage turn model nodes into display strings and
 * images, taking group and partner text from the partner list content provider.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerListContentProvider;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;

import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Tree;

public class ImHubTreeViewerFactory implements TreeViewerFactory {

    /**
     * Shared instance returned by getInstance. Every constructor call overwrites it, so it holds
     * the most recently built factory.
     */
    private static ImHubTreeViewerFactory instance = null;

    public ImHubTreeViewerFactory() {
        instance = this;
    }

    public static ImHubTreeViewerFactory getInstance() {
        if (instance == null) {
            instance = new ImHubTreeViewerFactory();
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.collaboration.realtime.imhub.TreeViewerFactory#getTreeViewer(org.eclipse.swt.widgets.Composite,
     * int)
     */
    public TreeViewer getTreeViewer(Composite parent, int style) {
        ImHubTreeViewer buddyListTreeViewer = new ImHubTreeViewer(parent, style);
        // Configuration happens before the viewer is returned, so callers get a tree that is
        // already styled and listening for font changes.
        initTreeViewer(buddyListTreeViewer);
        return buddyListTreeViewer;
    }

    /**
     * Set the initial characteristic of the viewer.
     * 
     * @param viewer
     */
    protected void initTreeViewer(TreeViewer viewer) {
        // use hash look up
        viewer.setUseHashlookup(true);

        // set background colour
        if (getImHub().getColorBackground() != null) {
            // Colour and font are applied only when the hub has one; otherwise the tree keeps its
            // platform default.
            viewer.getTree().setBackground(getImHub().getColorBackground());
        }

        // set the font
        if (getImHub().getTextFont() != null) {
            viewer.getTree().setFont(getImHub().getTextFont());
        }

        // listen to changes in the preferences
        final IPropertyChangeListener proListener = new PreferenceAdapter(viewer);
        ImHub.getDefault().getPreferenceStore().addPropertyChangeListener(proListener);
        // The listener is removed when the tree is disposed, so the preference store stops
        // notifying, and stops holding on to, a viewer whose widget is gone.
        viewer.getTree().addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                ImHub.getDefault().getPreferenceStore().removePropertyChangeListener(proListener);
            }
        });
    }

    public Image getImage(Object o) {
        Image result = null;
        if (o instanceof Node) {
            result = ((Node) o).getImage();
        }
        return result;
    }

    public String getText(Object o) {
        // Objects that are not nodes get an empty string rather than null. Group and partner tests
        // come first so those nodes take their text from the content provider; only other nodes
        // use their own text.
        String result = "";
        if (o instanceof GroupNode) {
            result = PartnerListContentProvider.getInstance().getGroupText((GroupNode) o);
        }
        else if (o instanceof PartnerNode) {
            result = PartnerListContentProvider.getInstance().getPartnerText((PartnerNode) o);
        }
        else if (o instanceof Node) {
            result = ((Node) o).getText();
        }
        return result;
    }
    

    protected ImHub getImHub() {
        return ImHub.getDefault();
    }
    
    /**
     * Listen to changes in default font.
     */
    private class PreferenceAdapter implements IPropertyChangeListener {

        TreeViewer treeViewer;

        /**
         * Constructor. Stores the viewer to update.
         * 
         * @param tv
         */
        PreferenceAdapter(TreeViewer tv) {
            this.treeViewer = tv;
        }

        public void propertyChange(PropertyChangeEvent event) {
            // Only the default-font property matters; every other preference change is ignored.
            if (event.getProperty().equals(ImHub.PROP_FONT_DEFAULT)) {

                // re-assign the changed the font
                if (treeViewer != null && getImHub().getTextFont() != null) {

                    Font font = getImHub().getTextFont();
                    Tree tree = treeViewer.getTree();

                    // SWT rejects a disposed font, so the update is skipped in that case. The
                    // refresh redraws the labels using the new font.
                    if (font != null && !font.isDisposed()) {
                        // The tree uses the hub's current font, as in initTreeViewer.
                        tree.setFont(font);

                        // refresh the viewer
                        treeViewer.refresh();
                    }
                }
            }
        }
    }

}
