/*
 * Builds the media source pane: a bordered title bar with a label and a toolbar holding collapse,
 * minimize and maximize actions, and, once loadMediaSources is called, a multi-select tree of
 * media sources below it. The tree viewer's input is the list of source configurations from
 * ExtensionLoader plus a file system entry, shown through dedicated content, label and sorter
 * classes. The tree supports a context menu, drag of the selection through a local transfer type,
 * and, after setBrowser, double-click opening in a MediaBrowser. The most recently constructed
 * pane is kept in a static field so collapseAll can reach its viewer without a reference.
 */
package com.ibm.esupport.media.ui.view;

import com.ibm.esupport.internal.media.ui.ExtensionLoader;
import com.ibm.esupport.internal.media.ui.nls.UIStrings;
import com.ibm.esupport.media.actions.Collapse;
import com.ibm.esupport.media.actions.MaximizeEditorWindow;
import com.ibm.esupport.media.actions.MinimizeEditorWindow;
import com.ibm.esupport.media.listeners.DoubleClickListener;
import com.ibm.esupport.media.listeners.MediaSourceDetectListener;
import com.ibm.esupport.media.source.MediaSourceContentProvider;
import com.ibm.esupport.media.source.MediaSourceLabelProvider;
import com.ibm.esupport.media.source.MediaSourceSorter;
import com.ibm.esupport.media.source.dnd.MediaSourceDragListener;
import com.ibm.esupport.media.source.filesystem.FileRefElement;
import com.ibm.esupport.media.ui.MediaUIPlugin;

import java.util.List;

import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.util.LocalSelectionTransfer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.Tree;

/**
 * Provides a tree of media sources
 */

public class MediaSourceComposite {

    private Composite parent = null;

    private Composite titleComposite = null;

    private Tree tree = null;

    private TreeViewer tv = null;

    private ToolBar toolBar = null;

    private ToolBarManager manager = null;

    private MinimizeEditorWindow minimize = null;

    private MaximizeEditorWindow maximize = null;

    /**
     * Holds the last pane constructed; each new construction replaces it, and it stays null until
     * one is constructed.
     */
    private static MediaSourceComposite instance = null;

    private Composite viewBase = null;

    public MediaSourceComposite(Composite parent, Composite vBase) {
        this.parent = parent;
        viewBase = vBase;
        createMediaSourceGroup();
        // The static reference is set only after the title bar is built.
        instance = this;
    }

    private void createMediaSourceGroup() {

        GridData gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 2;
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;

        titleComposite = new Composite(parent, SWT.BORDER);
        titleComposite.setLayout(gridLayout);
        titleComposite.setLayoutData(gridData);

        GridData titleLabelLayout = new GridData();
        titleLabelLayout.horizontalAlignment = GridData.FILL;
        titleLabelLayout.grabExcessHorizontalSpace = true;

        Label titleLabel = new Label(titleComposite, SWT.NONE);
        titleLabel.setText(UIStrings.MEDIA_SOURCES);
        titleLabel.setLayoutData(titleLabelLayout);

        createToolBar();

        titleComposite.setBackground(viewBase.getBackground());
        titleLabel.setBackground(viewBase.getBackground());

    }

    /**
     * This runs separately from the constructor and must run before setBrowser, collapseAll or
     * getTreeViewer are used, since it creates the tree and viewer they rely on; calling it twice
     * adds a second tree.
     */
    protected void loadMediaSources() {
        tree = new org.eclipse.swt.widgets.Tree(parent, SWT.MULTI | SWT.H_SCROLL);

        tv = new TreeViewer(tree);

        // The loader receives the viewer and returns the list that becomes the viewer's input, so
        // the list must accept additions.
        List configurations = ExtensionLoader.loadMediaSourceConfigurations(tv);
        
        //add filesystem ref element
        configurations.add(new FileRefElement());

        tree.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

        GridLayout gridLayout = new GridLayout();
        gridLayout.marginHeight = 0;
        gridLayout.marginWidth = 0;
        gridLayout.verticalSpacing = 0;
        gridLayout.horizontalSpacing = 0;

        tree.setLayout(gridLayout);
        tree.setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        tv.setContentProvider(new MediaSourceContentProvider());
        tv.setLabelProvider(new MediaSourceLabelProvider());
        tv.setSorter(new MediaSourceSorter());
        // Setting the input after the providers and sorter are attached lets the first display
        // already use them.
        tv.setInput(configurations);

        tv.getControl().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
        tv.getControl().setBackground(parent.getDisplay().getSystemColor(SWT.COLOR_WHITE));

        // Popup menu bring up for tree node
        tree.addMenuDetectListener(new MediaSourceDetectListener(tree));

        // Drag offers move or copy; the drop side chooses which one applies.
        int operations = DND.DROP_MOVE | DND.DROP_COPY;
        // The format name is registered so that drop targets expecting this format can accept the
        // local selection.
        LocalSelectionTransfer.registerType("iearepository-tree-transfer-format");
        Transfer[] transferTypes = new Transfer[] { LocalSelectionTransfer.getTransfer() };
        tv.addDragSupport(operations, transferTypes, new MediaSourceDragListener(tv));

        // The parent is relaid out because the tree was added after the title bar was already laid
        // out.
        parent.layout();
    }

    private void createToolBar() {
        toolBar = new ToolBar(titleComposite, SWT.RIGHT);

        manager = new ToolBarManager(toolBar);
        // The collapse action goes in the first group and the window actions in the second, so the
        // separator keeps them apart.
        String TOOLBAR_GROUP1 = "group1";
        String TOOLBAR_GROUP2 = "group2";
        Separator managerGroup1 = new Separator(TOOLBAR_GROUP1);
        Separator managerGroup2 = new Separator(TOOLBAR_GROUP2);
        manager.add(managerGroup1);
        manager.add(managerGroup2);
        Collapse collapse = new Collapse();

        manager.appendToGroup(TOOLBAR_GROUP1, collapse);
        minimize = new MinimizeEditorWindow();
        manager.appendToGroup(TOOLBAR_GROUP2, minimize);

        maximize = new MaximizeEditorWindow();
        manager.appendToGroup(TOOLBAR_GROUP2, maximize);

        manager.update(true);

        toolBar.pack();
    }

    /**
     * A true state shows the restore image and tooltip, false shows the maximize ones.
     */
    public void updateMinMax(boolean state) {
        Image image = null;
        if (state) {
            image = MediaUIPlugin.getDefault().getImage("RESTORE");
            maximize.setImageDescriptor(ImageDescriptor.createFromImage(image));
            maximize.setToolTipText(UIStrings.RESTORE);
        }
        else {

            image = MediaUIPlugin.getDefault().getImage("MAXIMIZE");
            maximize.setImageDescriptor(ImageDescriptor.createFromImage(image));
            maximize.setToolTipText(UIStrings.MAXIMIZE);
        }
    }

	public void setBrowser(MediaBrowser browser) {
		// Each call adds another listener, so calling it twice opens items twice; tv is null until
		// loadMediaSources has run.
		tv.addDoubleClickListener(new DoubleClickListener(browser));

	}

    public static void collapseAll() {
    	// This needs a pane constructed and loaded first, otherwise instance or its viewer is
    	// null.
    	instance.tv.collapseAll();
    }

	/**
	 * @return Returns the tv.
	 */
	public TreeViewer getTreeViewer() {
		// Returns null until loadMediaSources has created the viewer.
		return tv;
	}
}
