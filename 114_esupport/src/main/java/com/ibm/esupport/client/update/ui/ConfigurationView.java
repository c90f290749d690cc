/*
 * Builds a two-pane view of installed features: a tree on the left and a preview pane on the
 * right, split 2:3 by a sash. The tree's content and label providers turn the update model into
 * one "all features" site node, then feature-type category nodes, then installed features. Each
 * selection change sets the status line, enables or disables the properties, single-uninstall and
 * multi-uninstall actions, and forwards the selection to the preview. Preview tasks are built once
 * per action and stored by model class, so description changes persist on those shared task
 * objects. createPartControl must run first, since it builds the tree before the actions that
 * depend on it.
 */
package com.ibm.esupport.client.update.ui;

import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.IFeatureTypesAdapter;
import com.ibm.esupport.client.update.core.model.InstalledFeaturesTypes;
import com.ibm.esupport.client.update.core.model.LocalSiteModel;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.ToolModel;
import com.ibm.esupport.client.update.core.model.UninstalledFeaturesModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.providers.UpdateUIConstants;
import com.ibm.esupport.update.ui.actions.UninstallFeatureAction;
import com.ibm.esupport.update.ui.actions.UninstallFeaturesAction;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.nls.UpdateUIImages;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.action.ToolBarManager;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.dialogs.PropertyDialogAction;

public class ConfigurationView implements UpdateUIConstants {

    /**
     * Built in createTreeViewer; every other method reads selection, providers and tree items
     * through it, so all of them need createPartControl to have run first.
     */
    private TreeViewer               treeViewer;
    /**
     * Root control of the view: getControl returns it, and both line containers are its children.
     */
    private SashForm                 splitter;

    // Owning window
    private ConfigurationManagerWindow configurationWindow;
    /**
     * Right-hand pane; it receives every selection change at the end of handleSelectionChanged.
     */
    private ConfigurationPreview     preview;
    /**
     * Maps a model class key to the IPreviewTask array for that kind of selection; filled once by
     * makePreviewTasks and read through getPreviewTasks.
     */
    private Hashtable previewTasks;
    
    /**
     * Creates the view for the given window.
     */
    public ConfigurationView(ConfigurationManagerWindow window){
        super();
        this.configurationWindow = window;
        initializeImages();
    }

    private void initializeImages() {
    }
    
    public Control getControl(){
        return splitter;
    }
    
    public void createPartControl(Composite parent) { 
        splitter = new SashForm(parent, SWT.HORIZONTAL);
        splitter.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // Each side is a two-column container, so the tree or preview takes the first column and a
        // thin separator line the second.
        Composite left = createLineContainer(splitter);
        Composite right = createLineContainer(splitter);
        
        // The tree must exist before makeActions, because the properties action is built from the
        // tree viewer as its selection provider.
        createTreeViewer(left);
        makeActions();
        createVerticalLine(left);
        createVerticalLine(right);

        // The preview is created only after the actions and preview tasks exist, so it can ask for
        // tasks during its own setup.
        preview = new ConfigurationPreview(this);
        preview.createControl(right);
        preview.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // Weights 2 and 3 give the tree about 40% and the preview about 60% of the width.
        splitter.setWeights(new int [] {2, 3});
        
        fillActionBars(getConfigurationWindow().getToolBarManager());
        // Level 2 shows the single site node and its feature-type categories, leaving individual
        // features collapsed.
        treeViewer.expandToLevel(2);

        // SWT's Tree.setSelection sends no selection event, so the first item is selected on the
        // widget and handleSelectionChanged is called by hand to bring the actions, status line
        // and preview into line with it.
        if (treeViewer.getTree().getItemCount() > 0) {
        	TreeItem [] items = treeViewer.getTree().getItems();
            treeViewer.getTree().setSelection(new TreeItem [] {items[0]});
            handleSelectionChanged(new StructuredSelection(items[0].getData()));
        }
    }
    
    /**
     * This method initializes actions
     */
    protected void makeActions() {
        // Properties Action
    	propertiesAction = new PropertyDialogAction(getConfigurationWindow(),treeViewer);
    	// The single-feature and multi-feature uninstall actions share one label string; which one
    	// is used depends on how many tree items are selected.
    	uninstallFeatureAction = new UninstallFeatureAction(
    	        getConfigurationWindow().getShell(),UIStrings.ConfigurationView_uninstall);
    	uninstallFeaturesAction = new UninstallFeaturesAction(
    	        getConfigurationWindow().getShell(),UIStrings.ConfigurationView_uninstall);
    	// Runs after all three actions are assigned, because each PreviewTask keeps the action
    	// reference passed in at construction.
    	makePreviewTasks();
    	// Lets the owning window route its own properties command to the same action the tree
    	// uses.
    	configurationWindow.setPropertiesActionHandler(propertiesAction);
    }

    private void createTreeViewer(Composite parent) {
    	// SWT.MULTI allows multi-selection, which drives the multi-uninstall paths in
    	// handleSelectionChanged and fillContextMenu.
    	treeViewer = new TreeViewer(parent, SWT.MULTI | SWT.H_SCROLL     
                | SWT.V_SCROLL);
        treeViewer.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
        // Hash lookup lets the viewer map model elements to tree items by equals/hashCode rather
        // than by linear search.
        treeViewer.setUseHashlookup(true);
        initProviders();
        
		// Fill the context menus
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        // With remove-all-when-shown the menu is emptied before each display, so the listener
        // rebuilds it from the current selection every time.
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager mgr) {
		        // The "additions" group marker gives other contributors a named place to insert
		        // items.
		        mgr.add(new GroupMarker("additions")); //$NON-NLS-1$
		        fillContextMenu(mgr);
			}
        });
        treeViewer.getControl().setMenu(menuMgr.createContextMenu(
                treeViewer.getControl()));
        
        // Setup selection listener that updates actions
        
        treeViewer.addSelectionChangedListener(
        	new ISelectionChangedListener () {
				public void selectionChanged(SelectionChangedEvent e) {
					handleSelectionChanged(e);
				}
			}
        );
        
        // Set up double-click listener
        treeViewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
               handleDoubleClick(event);
            }
        });
	}
    /**
     * Opens properties only for a selection of at most one element whose first element is a
     * feature; category and site nodes, as well as multi-selections, are ignored.
     */
    protected void handleDoubleClick(DoubleClickEvent event) {
        if (event.getSelection() instanceof IStructuredSelection) {
            IStructuredSelection selection = (IStructuredSelection) event.getSelection();
            if (selection.size()<=1) {
                if (selection.getFirstElement()!=null &&
                        selection.getFirstElement() instanceof BaseFeatureModel) {
                    this.propertiesAction.run();
                }
            }
        }
    }
    /**
     * @return Returns the treeViewer.
     */
    public TreeViewer getTreeViewer() {
        return treeViewer;
    }

    /**
     * Zero margins and spacing make the separator line sit flush against the neighbouring control.
     */
    private Composite createLineContainer(Composite parent) {
        Composite container = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        container.setLayout(layout);
        return container;
    }
    
    private void createVerticalLine(Composite parent) {
        Label label = new Label(parent, SWT.VERTICAL | SWT.SEPARATOR);
        // VERTICAL_ALIGN_FILL stretches the separator to the full height of its row; the width
        // hint keeps it to one pixel.
        GridData data = new GridData(GridData.VERTICAL_ALIGN_FILL);
        data.widthHint = 1;
        label.setLayoutData(data);
    }

    ConfigurationManagerWindow getConfigurationWindow(){
        return configurationWindow;
    }
    /**
     * Hook for adding actions to the toolbar; adds nothing by default.
     * @param mgr the tool bar.
     */
    protected void fillActionBars(ToolBarManager mgr) {
    }

    /**
     * Joins the labels of the feature entries in the array, each followed by ";", and skips
     * anything else. For example, features "A" and "B" give "A;B;"; an array with no features
     * gives "".
     */
    private String getListOfFeaturesForStatusLine(Object [] objects){
        String list = ""; //$NON-NLS-1$
        for (int i = 0; i < objects.length; i++) {
            if (objects[i] instanceof BaseFeatureModel) {
                BaseFeatureModel model =  (BaseFeatureModel)objects[i];
                list+=model.getLabel();
                list+=";"; //$NON-NLS-1$
            }
        }
        return list;
    }
    
    /**
     * Process selection in the tree
     * @param sel
     */
    protected void handleSelectionChanged(IStructuredSelection sel) {
        // allFeatures ends up true only for a multi-selection with no category or site node in it,
        // and hasMultiSelection is true only for a multi-selection that contains at least one such
        // node. For example, [feature, category] gives false and true, while a single feature
        // gives false and false.
        Object obj = sel.getFirstElement();
        boolean hasMultiSelection = false, allFeatures = true;
        
        if (sel.size()>1){
            Object[] objects = sel.toArray();
            for ( int i = 0; i < objects.length; i++) {
                if (objects[i] instanceof IFeatureTypesAdapter ||
                        objects[i] instanceof LocalSiteModel){
                    allFeatures = false;
                    hasMultiSelection = true;
                }
            }
        } else
            allFeatures = false;
        if (obj!=null) {
            // A multi-selection of features only shows the joined feature labels; any other
            // non-empty selection shows the first element's text and image from the tree's label
            // provider.
            if (!allFeatures || !(sel.size()>1)){
                // Update status line
                ILabelProvider lp = (ILabelProvider)treeViewer.getLabelProvider();
                String label =      lp.getText(obj); 
                Image image =       lp.getImage(obj);
                configurationWindow.updateStatusLine(label, image);
            } else {
                configurationWindow.updateStatusLine(getListOfFeaturesForStatusLine(sel.toArray()),null);
            }
        } else {
            // An empty selection clears the status line.
            configurationWindow.updateStatusLine(null, null);
        }
        
        // Feature-only multi-selection: enabling depends on whether the multi-uninstall action can
        // run for the whole set, and properties are disabled because they apply to one item only.
        if (allFeatures && sel.size()>1){
            uninstallFeaturesAction.setSelection(sel);
            boolean enable = uninstallFeaturesAction.canExecuteAction();
            uninstallFeaturesAction.setEnabled(enable);
            propertiesAction.setEnabled(false);
            preview.setSelection(sel,enable,uninstallFeaturesAction);
            return;
        } else if(hasMultiSelection){
            uninstallFeaturesAction.setEnabled(false);
            propertiesAction.setEnabled(false);
            preview.setSelection(sel,hasMultiSelection);
            return;
        } else if (obj instanceof BaseFeatureModel){
            propertiesAction.setEnabled(true);
            BaseFeatureModel fmodel = (BaseFeatureModel)obj;
            uninstallFeatureAction.setSelection(sel);
            boolean enable = uninstallFeatureAction.canExecuteAction();
            uninstallFeatureAction.setEnabled(enable);
            // Update preview description if necessary
            if (enable)
                setDescriptionOnTask(uninstallFeatureAction, fmodel,
                    UIStrings.ConfigurationView_uninstallDesc2);
            else {
                String reason = uninstallFeatureAction.getReason();
                setDescriptionOnTask(uninstallFeatureAction, fmodel, reason);
            }
        } else if (obj instanceof LocalSiteModel) {
            propertiesAction.setEnabled(false);
        } 
        if (allFeatures){
            uninstallFeaturesAction.setSelection(sel);
            boolean enable = uninstallFeatureAction.canExecuteAction();
            uninstallFeaturesAction.setEnabled(enable);
            propertiesAction.setEnabled(false);
        }
        // Single-element selections, including category nodes, and empty selections reach the
        // preview here.
        preview.setSelection(sel);
        return;
    }

    protected void handleSelectionChanged(SelectionChangedEvent e) {
        ISelection selection = e.getSelection();
        // The tree viewer is a structured viewer, so its selection is cast directly to a
        // structured selection.
        IStructuredSelection ssel = (IStructuredSelection)selection;
        handleSelectionChanged(ssel);
    }

    private UninstallFeatureAction uninstallFeatureAction;
    private UninstallFeaturesAction uninstallFeaturesAction;
    private Action propertiesAction;
    
    /**
     * Builds three task sets keyed by class: properties for category and site nodes, uninstall
     * plus properties for one feature, and multi-uninstall (with the multi-selection flag set) for
     * several features. One list is reused, so it is cleared before each set and copied into a new
     * array.
     */
    private void makePreviewTasks() {
        previewTasks = new Hashtable();
        ArrayList tasks = new ArrayList();
        
        tasks.clear();
        Class clazz = InstalledFeaturesTypes.class;
        tasks.add(new PreviewTask(UIStrings.ConfigurationView_propertiesLabel, 
                UIStrings.ConfigurationView_installPropDesc, propertiesAction));
        previewTasks.put(clazz, (IPreviewTask[]) 
                tasks.toArray(new IPreviewTask[tasks.size()]));
        
        tasks.clear();
        clazz = BaseFeatureModel.class;
        tasks.add(new PreviewTask(UIStrings.ConfigurationView_uninstallLabel, 
                UIStrings.ConfigurationView_uninstallDesc, uninstallFeatureAction));
        tasks.add(new PreviewTask(UIStrings.ConfigurationView_featurePropLabel, 
                UIStrings.ConfigurationView_featurePropDesc, propertiesAction));
        previewTasks.put(clazz,(IPreviewTask[]) 
                tasks.toArray(new IPreviewTask[tasks.size()]));
        
        
        tasks.clear();
        clazz = UninstalledFeaturesModel.class;
        tasks.add(new PreviewTask(UIStrings.ConfigurationView_uninstallMultiLabel, 
                UIStrings.ConfigurationView_uninstallMultiDesc, uninstallFeaturesAction, true));
        previewTasks.put(clazz,(IPreviewTask[]) 
                tasks.toArray(new IPreviewTask[tasks.size()]));
        }

    /**
     * Picks the task set from the selected object's type; the later checks override earlier ones
     * when an object matches more than one. Site and category nodes share the
     * InstalledFeaturesTypes set, and an Object[] (a multi-selection from getSelectedObject) gets
     * the UninstalledFeaturesModel set. Unknown types yield an empty array instead of null.
     */
    public IPreviewTask[] getPreviewTasks(Object obj) {
        IPreviewTask [] tasks = (IPreviewTask[]) null;
        if (obj instanceof BaseFeatureModel )
            tasks = (IPreviewTask [])previewTasks.get(BaseFeatureModel.class);
        if (obj instanceof LocalSiteModel)
            tasks = (IPreviewTask[])previewTasks.get(InstalledFeaturesTypes.class);
        if (obj instanceof IFeatureTypesAdapter)
            tasks = (IPreviewTask[])previewTasks.get(InstalledFeaturesTypes.class);
        if (obj instanceof Object[])
            tasks = (IPreviewTask[])previewTasks.get(UninstalledFeaturesModel.class);
        return tasks!=null?tasks: new IPreviewTask[0];
    }
    
    /**
     * Adapts one action to IPreviewTask, keeping a name, a changeable description and a flag
     * marking it as a multi-feature task.
     */
    class PreviewTask implements IPreviewTask {
        private String name;
        private String desc;
        private IAction action;
        private boolean hasMultiFeatureSelection;
        
        public PreviewTask(String name, String desc, IAction action){
            this.name = name;
            this.desc = desc;
            // instanceof is false for null, so a null action leaves the field null.
            if (action instanceof IAction)
                this.action=action;
            this.hasMultiFeatureSelection=false;
        }
        
        public PreviewTask(String name, String desc, IAction action, boolean multiSelection){
            this.name = name;
            this.desc = desc;
            if (action instanceof IAction)
                this.action=action;
            this.hasMultiFeatureSelection=multiSelection;
        }
        
        public IAction getAction() {
            return this.action;
        }

        public String getName() {
            // When no name was given, the action's own text is used as the name.
            return name!=null? name: action.getText();
        }

        public String getDescription() {
            return desc;
        }

        public boolean hasMultiSelection() {
            return hasMultiFeatureSelection;
        }
        
        public void setDescription(String desc){
            this.desc = desc;
        }
        
        public void run() {
            action.run();
        }

        public boolean isEnabled() {
            return action.isEnabled();
        }

        public void setMultiSelection(boolean multiSelection) {
            this.hasMultiFeatureSelection = multiSelection;
        }
    }

    /**
     * Updates the description in place on the task whose action is the same object as the given
     * action. The array comes from the shared previewTasks table, so the new text persists for
     * later single-feature selections until it is set again.
     */
    private void setDescriptionOnTask(IAction action, BaseFeatureModel fmodel,
            String description) {
        
        IPreviewTask[] tasks = getPreviewTasks(fmodel);
        if (tasks==null)
            return;
        for (int i = 0; i < tasks.length; i++) {
            if (tasks[i].getAction()==action)
                tasks[i].setDescription(description);
        }
    }

    public void initProviders(){
        treeViewer.setContentProvider(new InstalledFeaturesContentProvider());
        treeViewer.setLabelProvider(new InstalledFeaturesLabelProvider());
        // Category nodes are ordered by their own order value; any other element falls back to the
        // default category, and JFace sorts by label within each category.
        treeViewer.setSorter(new FeatureTypesSorter());
        // The update model is the tree's input, so getElements receives it and returns the single
        // "all features" site node.
        treeViewer.setInput(UpdateUIActivator.getDefault().getUpdateModel());
        
    }

    class FeatureTypesSorter extends ViewerSorter {
        /**
         * Category nodes return their own order value so they appear in a fixed sequence; all
         * other elements get the default category.
         */
        public int category(Object obj) {
            if (obj instanceof IFeatureTypesAdapter)
                return ((IFeatureTypesAdapter)obj).getOrder();
            else
                return super.category(obj);
        }
    }
    
    /**
     * Returns selected object
     * @return
     */
    protected Object getSelectedObject() {
        // Returns null for an empty selection, the element itself for one item, and an Object[]
        // for two or more, which lets callers tell single and multi-selection apart by type.
        ISelection selection = treeViewer.getSelection();
        if (selection instanceof IStructuredSelection) {
            if (selection.isEmpty())
                return null;
            IStructuredSelection ssel = (IStructuredSelection) selection;
            if (ssel.size()==1)
                return ((IStructuredSelection) selection).getFirstElement();
            else
                return ssel.toArray();
        }
        return null;
    }

    /**
     * Fill context menu
     * @param manager menu manager
     */
    protected void fillContextMenu(IMenuManager manager) {
        Object obj = getSelectedObject();
        
        boolean allFeatures = true;
        // Here allFeatures is true only when every element of a multi-selection is a feature,
        // which is stricter than the check in handleSelectionChanged.
        if (obj instanceof Object[]) {
            Object[] objects = (Object[])obj;
            for (int i = 0; i < objects.length; i++) {
                if (!(objects[i] instanceof BaseFeatureModel)){
                    allFeatures = false;
                }
            }
        } else
            allFeatures=false;
        
        if (obj instanceof LocalSiteModel) {
            // hack for <new> item
            manager.add(new Separator());
            // The site node gets a "new" submenu that is left empty here.
            manager.add(new MenuManager(UIStrings.ConfigurationView_new));
            manager.add(new Separator());
        } else if (obj instanceof BaseFeatureModel && !allFeatures ) {
            // feature with single selection
            MenuManager submenu = new MenuManager(UIStrings.ConfigurationView_replaceWith);
            manager.add(new Separator());
            manager.add(submenu);
            manager.add(uninstallFeatureAction);
            manager.add(new Separator());
        } else if (allFeatures) {
            // multi feature selection
            manager.add(new Separator());
            manager.add(uninstallFeaturesAction);
            manager.add(new Separator());
        }

        // Properties appear only for a single feature, because a multi-selection arrives as an
        // Object[].
        if (obj instanceof BaseFeatureModel) {
            manager.add(new Separator());
            manager.add(propertiesAction);
        }
    }
    
    class InstalledFeaturesContentProvider extends DefaultContentProvider implements ITreeContentProvider, UpdateUIConstants {
        /**
         * Tree levels: update model to one site node, site to its feature-type categories,
         * category to its installed features; features and anything else have no children. Since
         * hasChildren also calls this, names and descriptions are assigned again each time a node
         * is queried.
         */
        public Object[] getChildren(Object element) {
            if (element instanceof UpdateModel) { 
                // The site node gets localized "all installed features" text each time the root's
                // children are fetched.
                LocalSiteModel localSite = ((UpdateModel)element).getInstalledFeatures(null);
                localSite.setLocalSiteName(UIStrings.InstalledFeatures_Installed_Features_ALL);
                localSite.setDescription(UIStrings.InstalledFeatures_Installed_Features_ALL_Description);
                LocalSiteModel[] localSiteElements = {localSite};
                return localSiteElements;
            } else if (element instanceof LocalSiteModel) {
                InstalledFeaturesTypes[] featureTypes = ((LocalSiteModel)element).getInstalledFeatureTypes();
                for(int i =0; i<featureTypes.length; i++){
                    InstalledFeaturesTypes ift = featureTypes[i];
                    // Known type strings get localized names and descriptions; a type matching
                    // none of the five keeps whatever name it already had.
                    if(ift.getType().equals("ISA")){
                        ift.setName(UIStrings.InstalledFeatures_Installed_ISA);
                        ift.setDescription(UIStrings.InstalledFeatures_Installed_ISA_Description);
                    } else if(ift.getType().equals("Product")){
                        ift.setName(UIStrings.InstalledFeatures_Installed_Products);
                        ift.setDescription(UIStrings.InstalledFeatures_Installed_Products_Description);
                    } else if(ift.getType().equals("Tool")){
                        ift.setName(UIStrings.InstalledFeatures_Installed_Tools);
                        ift.setDescription(UIStrings.InstalledFeatures_Installed_Tools_Description);
                    } else if(ift.getType().equals("CompTool")){
                        ift.setName(UIStrings.InstalledFeatures_Installed_ComponentTools);
                        ift.setDescription(UIStrings.InstalledFeatures_Installed_ComponentTools_Description);
                    } else if(ift.getType().equals("LanguagePack")){
                        ift.setName(UIStrings.InstalledFeatures_Installed_LanguagePacks);
                        ift.setDescription(UIStrings.InstalledFeatures_Installed_LanguagePacks_Description);
                    }
                }
                return featureTypes;
            } else if (element instanceof InstalledFeaturesTypes) {
                return ((InstalledFeaturesTypes)element).getInstalledFeatures();	
            } else if (element instanceof BaseFeatureModel) {
                return new BaseFeatureModel[0];
            }
            return new BaseFeatureModel[0];
        }
        
        public Object getParent(Object element) {
            // No parent links are kept, so the viewer cannot work upward from a feature to its
            // category.
            return null;
        }
        public boolean hasChildren(Object element) {
            // A node counts as expandable only if fetching its children actually returns at least
            // one element.
            if (getChildren(element).length>0) 
                return true;
            return false;
        }
        public Object[] getElements(Object element) {
            // Both a site model and the update model as input are expanded through getChildren;
            // any other input shows an empty tree.
            if (element instanceof LocalSiteModel) {
                return getChildren(element);
            } else if (element instanceof UpdateModel) {
                return getChildren(element);
            }
            return new BaseFeatureModel[0];
        }
    }

    class InstalledFeaturesLabelProvider extends SharedLabelProvider {
        public InstalledFeaturesLabelProvider() {
        }
        
        public Image getImage(Object obj) {
            Image image = null;
            // Products use the ISA image or the product image depending on isISAProduct.
            // Categories choose their image from the type string, and LanguagePack categories or
            // unmatched objects get no image.
            if (obj instanceof ProductModel) {
                ProductModel prod = (ProductModel) obj;
                if (prod.isISAProduct())				
                    image = super.get(UpdateUIImages.DESC_ISAFEATURE_OBJ);
                else
                    image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
            }
            else if (obj instanceof ToolModel)
                image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
            else if (obj instanceof ComponentToolModel)
                image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
            else if (obj instanceof LocalSiteModel)
                // Hack for the whole thing
                image = super.get(UpdateUIImages.DESC_CONFIG_OBJ);
            else if (obj instanceof InstalledFeaturesTypes)
            {
                InstalledFeaturesTypes ift = (InstalledFeaturesTypes) obj;
                if (ift.getType().equals("Tool"))				
                    image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
                else if (ift.getType().equals("CompTool"))				
                    image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
                else if (ift.getType().equals("ISA"))				
                    image = super.get(UpdateUIImages.DESC_ISAFEATURE_OBJ);
                else if (ift.getType().equals("Product"))				
                    image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
            }
            return image;
        }
        
        public String getText(Object obj) {
            // Site nodes show their site name, categories their type label and features their
            // label; anything else shows an empty string.
            String text = ""; //$NON-NLS-1$
            if (obj instanceof LocalSiteModel) {
                LocalSiteModel siteModel = (LocalSiteModel)obj;
                text = siteModel.getLocalSiteName();
            } else if (obj instanceof InstalledFeaturesTypes) {
                InstalledFeaturesTypes ift = (InstalledFeaturesTypes) obj;
                text = ift.getInstalledFeaturesTypeLabel();
            }else {
                if (obj instanceof BaseFeatureModel) {
                    BaseFeatureModel featureModel = (BaseFeatureModel) obj;
                    text = featureModel.getLabel();
                }
            }
            return text;
        }
    }
}
