/*
 * Builds a wizard page that lists products and category entries in a filterable check tree, keeps
 * the shared selected-products model of WizardUpdate in step with what the user checks, and shows
 * the highlighted or just-checked product's description in a pane under the tree. The
 * updateProducts flag picks the tree's content provider and the page texts. createContents lays
 * out the filter field, then the tree-and-description sash through createTreeViewer, then the
 * 'more info' button, which opens the product's detailed-description URL in an external browser.
 * Each check change calls updateButtons, so canFlipToNextPage re-reads the model, and getNextPage
 * marks every checked product selected before moving on.
 */
package com.ibm.esupport.remoteinstall.ui.wizard;

import com.ibm.esupport.remoteinstall.ui.Activator;
import com.ibm.esupport.remoteinstall.ui.model.BaseFeatureModel;
import com.ibm.esupport.remoteinstall.ui.model.SelectedProductsModel;
import com.ibm.esupport.remoteinstall.ui.model.WizardUpdate;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;
import com.ibm.esupport.remoteinstall.ui.provider.UpdateUIImages;

import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.layout.PixelConverter;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;
import org.eclipse.ui.dialogs.ContainerCheckedTreeViewer;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

public class ProductsSelectionWizardPage extends BannerPage {

	/**
	 * Names the logger and is passed as the source class in some of the entering and exiting
	 * calls.
	 */
	private static final String	className	= "com.ibm.esupport.remoteinstall.ui.wizard.ProductsSelectionWizardPage";	// $NON-NLS-1$
	private static final Logger	xlogger		= Logger.getLogger(className);

	public static final String PAGE_NAME = Messages.getString("ProductsSelectionWizardPage.0");	// $NON-NLS-1$

	/**
	 * One filter instance is shared: the filter field's modify listener feeds it text and the tree
	 * viewer applies it on each refresh.
	 */
	private final TreeFilter filter = new TreeFilter();

	private ScrolledFormText descLabel;
	private Button moreInfoButton;

	/**
	 * Assigned in createTreeViewer and null until createContents has run; the listeners and
	 * getNextPage read it.
	 */
	ContainerCheckedTreeViewer treeViewer;
	
	/**
	 * Set once in the constructor; true selects the update content provider and the update wording
	 * for the description and panel title.
	 */
	private boolean updateProducts = false;

	/**
	 * prod selection wizard page
	 * 
	 * @param pageName
	 */
	public ProductsSelectionWizardPage(String pageName, boolean updateProducts) {
		super(pageName, "XXX", "install_wiz.gif"); // $NON-NLS-1$ //$NON-NLS-2$
		this.updateProducts = updateProducts;
		setBannerVisible(true);
		setTitle(Messages.getString("ProductsSelectionWizardPage.isaAgentSoftware.title")); // $NON-NLS-1$
		if(updateProducts){
			setDescription(Messages.getString("ProductsSelectionWizardPage.5.update"));
		}else{
			setDescription(Messages.getString("ProductsSelectionWizardPage.5")); // $NON-NLS-1$
		}
	}

	/**
	 * In update mode the panel title uses key 4 while the description uses 5.update; otherwise
	 * both use key 5.
	 */
	public String getPanelTitle() {
		if(updateProducts){
			return Messages.getString("ProductsSelectionWizardPage.4");
		}else{
			return Messages.getString("ProductsSelectionWizardPage.5");
		}
	}

	protected Control createContents(final Composite parent) {
		xlogger.entering("com.ibm.esupport.remoteinstall.ui.wizard.ProductsSelectionWizardPage","createContents",parent);
		
		Composite prodSelectionFormsComposite = new Composite(parent, SWT.NONE);
 		GridLayout layout = new GridLayout();
		layout.numColumns = 2;		
		layout.marginWidth = 0;
		layout.marginHeight = 0;

		prodSelectionFormsComposite.setLayout(layout);
			
		// Create a Text in which to type in a filter
		final Text text = new Text(prodSelectionFormsComposite, SWT.BORDER);
		final String defaultFilterText = Messages.getString("Wizard.default.filterText");
		text.setText(defaultFilterText);	
		text.setToolTipText(Messages.getString("Wizard.filterText.tooltip"));	// $NON-NLS-1$
		// Selecting the placeholder lets the first keystroke replace it instead of appending to
		// it.
		text.selectAll();
		
		GridData data = new GridData();
		data.horizontalSpan = 2;
		text.setLayoutData(data);
		// Each change pushes the raw text to the filter and refreshes the tree. The placeholder is
		// set before this listener is added, so treeViewer, still null at that point, is not
		// touched; the placeholder restored in focusLost does reach the filter, since setText
		// fires this listener.
		text.addModifyListener(new ModifyListener() {			
			public void modifyText(ModifyEvent e) {				
				final String s = text.getText();
				filter.setFilterText(s);				
				treeViewer.refresh();
			}
		});
		
		text.addFocusListener(new FocusListener(){

			public void focusGained(FocusEvent e) {
				if (text.getText().equals(defaultFilterText)){
					text.selectAll();
				}				
			}

			public void focusLost(FocusEvent e) {
				// Whitespace-only text counts as empty, so leaving the field blank puts the
				// placeholder back.
				if (text.getText().trim().equals("")){
					text.setText(defaultFilterText);
					text.selectAll();
				}
			}});
		
		createTreeViewer(prodSelectionFormsComposite);

		// Create an area that holds the 'more info' button
		Composite descParent = new Composite(prodSelectionFormsComposite,SWT.NONE);
		GridLayout gridLayoutThree = new GridLayout();
		gridLayoutThree.marginWidth = 0;		
		gridLayoutThree.marginHeight = 0;
				
		descParent.setLayout(gridLayoutThree);
		descParent.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		
		// Now create the application 'more info' button
		Composite buttonComp = new Composite(descParent, SWT.NONE);
		buttonComp
				.setLayoutData(new GridData(GridData.FILL_VERTICAL));
		GridLayout layout2 = new GridLayout();
		layout2.marginWidth = 0;
		layout2.marginHeight = 0;
		buttonComp.setLayout(layout2);
		// This FILL_BOTH data replaces the FILL_VERTICAL data set just above.
		buttonComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		moreInfoButton = new Button(buttonComp, SWT.PUSH);
		moreInfoButton.setText(Messages.getString("ProductsSelectionWizardPage.7")); // $NON-NLS-1$
		GridData moreInfodata = new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_BEGINNING);
		moreInfoButton.setLayoutData(moreInfodata);
		// Must follow setLayoutData, because the width hint is written only into an existing
		// GridData.
		setButtonDimensionHint(moreInfoButton);

		moreInfoButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(final SelectionEvent event) {
				handleMoreInfo();
			}
		});
		// Stays disabled until a product is highlighted or checked.
		moreInfoButton.setEnabled(false);

		
		// Applied to the whole parent after all widgets exist, so every control, the tree
		// included, gets the dialog font.
		Dialog.applyDialogFont(parent);
		xlogger.exiting("ProductsSelectionWizardPage","createContents",prodSelectionFormsComposite);
		return prodSelectionFormsComposite;
	}

	/**
	 * Return the default button width in pixels for the button manager.
	 * 
	 * @return the width hint for the button manager
	 */
	public static int getButtonWidthHint(Button button) {
		// Measures with the dialog font if the button still has the default font, converts the
		// standard BUTTON_WIDTH dialog units to pixels for that font, and returns the larger of
		// that and the button's own preferred width; for example, 75 px from the dialog units
		// against a label needing 90 px gives 90, so long labels are not clipped.
		xlogger.entering("ProductsSelectionWizardPage","getButtonWidthHint",button);
		if (button.getFont().equals(JFaceResources.getDefaultFont()))
			button.setFont(JFaceResources.getDialogFont());
		PixelConverter converter = new PixelConverter(button);
		int widthHint = converter
				.convertHorizontalDLUsToPixels(IDialogConstants.BUTTON_WIDTH);
		xlogger.exiting("ProductsSelectionWizardPage","getButtonWidthHint");
		return Math.max(widthHint, button.computeSize(SWT.DEFAULT, SWT.DEFAULT,
				true).x);
	}

	/**
	 * Sets the button's size hints depending on its layout data.
	 * 
	 * @param button
	 *            the button to configure
	 */
	public static void setButtonDimensionHint(Button button) {
		xlogger.entering("ProductsSelectionWizardPage","setButtonDimensionHint",button);
		Dialog.applyDialogFont(button);
		Object gd = button.getLayoutData();
		// A button with other layout data, or none, gets no hint.
		if (gd instanceof GridData) {
			((GridData) gd).widthHint = getButtonWidthHint(button);
		}
		xlogger.exiting("ProductsSelectionWizardPage","setButtonDimensionHint");
	}
	

	/**
	 * Create the viewer on the left hand side of the wizard.
	 * 
	 * @param parentComposite
	 */
	private void createTreeViewer(final Composite parentComposite) {
		xlogger.entering("ProductsSelectionWizardPage","createTreeViewer",parentComposite);
		// Vertical sash: the tree on top and the description pane below, both children of the
		// sash.
		final SashForm sashForm = new SashForm(parentComposite, SWT.VERTICAL);		
		final GridData treeData = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Size hints only; the FILL data with grab lets the sash grow beyond 250 by 100 pixels.
		treeData.widthHint = 250;
		treeData.heightHint = 100;		
		sashForm.setLayoutData(treeData);

		treeViewer = new ContainerCheckedTreeViewer(sashForm, SWT.V_SCROLL | SWT.H_SCROLL | SWT.BORDER);
		treeViewer.getTree().setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		
		// Update mode and install mode supply tree content from different providers over the same
		// input.
		if(updateProducts){
			treeViewer.setContentProvider(new UpdateTreeContentProvider());
	    }else{
	    	treeViewer.setContentProvider(new TreeContentProviderImple());
	    }

		treeViewer.setLabelProvider(new NewProductsLabelProvider());
		
	    // The input is the WizardUpdate held by the plug-in's Activator.
	    treeViewer.setInput(Activator.getDefault().getWizardUpdate());

		// Products sort by label; see NewProductsWizardSorter for how non-product entries compare.
		treeViewer.setSorter(new NewProductsWizardSorter());
		treeViewer.addFilter(filter);

		// Highlighting, which is separate from checking, drives the description pane and the
		// button.
		treeViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				handleSelectionChanged((IStructuredSelection) event.getSelection());
			}
		});

		treeViewer.addCheckStateListener(new ICheckStateListener(){
				public void checkStateChanged(final CheckStateChangedEvent event) {
					// The same shared model that canFlipToNextPage reads, fetched again on each
					// event.
					final SelectedProductsModel selectedProductsModel = WizardUpdate.getInstance().getSelectedBaseFeatureModel();			 
					try{						 
						// Any element that is not a BaseFeatureModel, such as a category entry,
						// makes this cast throw and sends control to the catch block, which works
						// from the whole checked set, since the container viewer also checks or
						// unchecks the category's children.
						final BaseFeatureModel revSel = (BaseFeatureModel) event.getElement();
						if (event.getChecked()) {
							selectedProductsModel.addProduct(revSel);
							
							String desc1 = revSel.getDescription();
							if (desc1 == null)
								desc1 = ""; //$NON-NLS-1$
		
							// The pane shows the product just checked; unchecking leaves the text
							// as it was.
							descLabel.setText(desc1);
							moreInfoButton.setEnabled(true);													 
						}else{
							selectedProductsModel.removeProduct(revSel);
						}					
					}catch(final ClassCastException e){
						if (event.getChecked()) {
							// Runs from the last checked element down to index 0, re-reading
							// getCheckedElements on each pass; with checked elements [category,
							// p1, p2], p2 then p1 are added and the pane ends on p1's description.
							for (int i = treeViewer.getCheckedElements().length; --i >= 0;){								
								try{
									final BaseFeatureModel prod = (BaseFeatureModel)treeViewer.getCheckedElements()[i];
									selectedProductsModel.addProduct(prod);	
									
									String desc1 = prod.getDescription();
									if (desc1 == null)
										desc1 = ""; //$NON-NLS-1$				
									descLabel.setText(desc1);	
									moreInfoButton.setEnabled(true);	
								}catch(final ClassCastException e2){
									// categories are not products, so they are skipped
								}
							} 				
						}else{
							// rebuild the selection from the checked products
							selectedProductsModel.clear();							
							// Clearing and then re-adding keeps only products still checked:
							// unchecking a category holding p1 and p2 while p3 stays checked
							// elsewhere leaves just p3.
							for (int i = treeViewer.getCheckedElements().length; --i >= 0;){
								try{
									final BaseFeatureModel prod = (BaseFeatureModel)treeViewer.getCheckedElements()[i];
									selectedProductsModel.addProduct(prod);									
								}catch(final ClassCastException e3){
									// categories are not products, so they are skipped
								}
								
							}
						
						}							
					}

					// Runs for every check change, so the container re-asks canFlipToNextPage and
					// enables or disables Next.
					getWizard().getContainer().updateButtons();
				}			
		});
		
		// The listeners registered above write to this pane; it exists by the time any user event
		// reaches them.
		descLabel = new ScrolledFormText(sashForm,true);
		descLabel.setText("");
		descLabel.setBackground(parentComposite.getBackground());
		// Hyperlink colours and behaviour come from the display the page runs on.
		final HyperlinkSettings hyperlinkSettings = new HyperlinkSettings(parentComposite.getDisplay());
		descLabel.getFormText().setHyperlinkSettings(hyperlinkSettings);

    	final GridData gd = new GridData (SWT.FILL, SWT.FILL, true, true);
    	gd.horizontalSpan = 1;
    	descLabel.setLayoutData(gd);

		// Splits the sash height 10 to 2, so the tree gets about 83% and the description about
		// 17%.
		sashForm.setWeights(new int[]{10, 2}); 
		xlogger.exiting("ProductsSelectionWizardPage","createTreeViewer");
	}


	/**
	 * Return the more info URL associated with the specified model.
	 * 
	 * @param model
	 *            the model for which the 'more info' URL should be returned
	 * @return the 'more info' URL
	 */
	private String getMoreInfoURL(BaseFeatureModel model) {
		xlogger.entering("ProductsSelectionWizardPage","getMoreInfoURL", new Object[] { "model" }); //$NON-NLS-1$ //$NON-NLS-2$
		// The feature's detailed description is used directly as the URL string.
		String featureInfoURL = model.getIFeature().getDetailedDescription();
		xlogger.exiting("ProductsSelectionWizardPage","getMoreInfoURL", featureInfoURL);
		return featureInfoURL;
	}

	/**
	 * Handles the 'more info' push button button pressed.
	 */
	private void handleMoreInfo() {
		xlogger.entering("ProductsSelectionWizardPage","handleMoreInfo");
		// Uses the highlighted element, not the checked set.
		IStructuredSelection selection = (IStructuredSelection) treeViewer.getSelection();
		// Nothing is opened when the filter has hidden the selected product.
		if (!(selection.getFirstElement() instanceof BaseFeatureModel))
			return;
		BaseFeatureModel baseModel = (BaseFeatureModel) selection.getFirstElement();
		String url = "";
		url = getMoreInfoURL(baseModel);
		// Goes to the external browser; a bad URL is only logged.
		showURL(url);
		xlogger.exiting("ProductsSelectionWizardPage","handleMoreInfo");
	}
	
	
	/** 
	 * Display a web page
	 * @param url - fully qualified url 
	 */ 
	public static void showURL (String url) {
		xlogger.entering("ProductsSelectionWizardPage","showURL", new Object[]{"url"});
		// The flag is passed as false.
		showURL(url, false);
		xlogger.exiting("ProductsSelectionWizardPage","showURL");
	}
	
	
	/** 
	 * Display a web url in the external browser
	 * @param url - fully qualified url 
	 * @param encodeHostAndPort - not used
	 */ 
	public static void showURL (String url, boolean encodeHostAndPort){
		xlogger.entering("ProductsSelectionWizardPage","showURL", new Object[]{"url, encodeHostAndPort"});
		// Opens in the workbench's external browser. Both failure types are logged at SEVERE and
		// swallowed, so the caller sees no error.
		IWorkbenchBrowserSupport wbs = PlatformUI.getWorkbench().getBrowserSupport();
		IWebBrowser wb;
		try{
			wb = wbs.getExternalBrowser();
			wb.openURL(new URL(url));			
		} catch (MalformedURLException mue) {
			if (xlogger.isLoggable(Level.SEVERE)) {
				xlogger.log(Level.SEVERE, "MalformedURLException ", mue);
			}
		} catch (PartInitException pie) {
			if (xlogger.isLoggable(Level.SEVERE)) {
				xlogger.log(Level.SEVERE, "MalformedURLException ", pie);
			}
		}	
		xlogger.exiting(className,"showURL");
	}


	/**
	 * Shows the description of the selected product.
	 * 
	 * @param structuredSelection
	 *            the current tree selection
	 */
	private void handleSelectionChanged(IStructuredSelection structuredSelection) {
		xlogger.entering(className,"handleSelectionChanged",structuredSelection);
		// Only product elements change the pane and the button; highlighting a category or
		// clearing the selection leaves the last description showing.
		Object firstElement = structuredSelection.getFirstElement();
		String description = null;
		if (firstElement instanceof BaseFeatureModel) {
			BaseFeatureModel baseFeatureModel = (BaseFeatureModel) firstElement;
			description = baseFeatureModel.getDescription();			
			if (description == null)
				description = ""; //$NON-NLS-1$
			
			descLabel.setText(description);
			
			moreInfoButton.setEnabled(true);
			
		}

		xlogger.exiting(className,"handleSelectionChanged");
	}

	/**
	 * Marks each checked product as selected in its model before the wizard moves on; category
	 * entries are skipped, and unchecked products are not reset.
	 */
	public IWizardPage getNextPage() {
		xlogger.entering(className,"getNextPage", new Object[] { "" });
		Object[] checkedElements = treeViewer.getCheckedElements();
		for (int i = 0; i < checkedElements.length; i++) {
			if (checkedElements[i] instanceof BaseFeatureModel) {
				((BaseFeatureModel) checkedElements[i]).setSelected(true);
			}
		}
		xlogger.exiting(className,"getNextPage");
		return super.getNextPage();
	}

	class NewProductsWizardSorter extends ViewerSorter {
		/**
		 * Compares labels with the default-locale Collator; any pair in which either element is
		 * not a BaseFeatureModel compares as equal.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			xlogger.entering("ProductsSelectionWizardPage","compare",new Object[] { "viewer, e1, e2" });
			int compareFinal = 0;
			try{
				BaseFeatureModel p1 = (BaseFeatureModel) e1;
				BaseFeatureModel p2 = (BaseFeatureModel) e2;
				compareFinal = Collator.getInstance().compare(p1.getLabel(),p2.getLabel());
			}catch(ClassCastException ce){
				compareFinal = 0;
			}
			xlogger.exiting("ProductsSelectionWizardPage","compare", "" + compareFinal);
			return compareFinal;
		}
	}

	/**
	 * Labels category entries, which are plain strings, with their own text and a category icon,
	 * and products with their label and a product icon.
	 */
	class NewProductsLabelProvider extends SharedLabelProvider implements ILabelProvider {
		private final List<ILabelProviderListener> listeners;
		private Image file;
		private Image dir;
		boolean preserveCase;

		/**
         * basic label provider
         */
		public NewProductsLabelProvider() {
			xlogger.entering("ProductsSelectionWizardPage","NewProductsLabelProvider", new Object[] { "" });
			listeners = new ArrayList<ILabelProviderListener>();
			xlogger.exiting("ProductsSelectionWizardPage","NewProductsLabelProvider");
		}

        /**
         * Returns the category name or the label of the product model.
         */
		public String getText(Object arg0) {
			// Strings are returned as they are; any other element is cast to BaseFeatureModel, so
			// an element of another type throws from the catch block.
			xlogger.entering("ProductsSelectionWizardPage","getText", new Object[] { "arg0" });
			String returnValue = "Junk";
			try{
				String item = (String) arg0;
				returnValue = item;
			} catch (ClassCastException cce) {
				BaseFeatureModel revisionSelection = (BaseFeatureModel) arg0;
				returnValue = revisionSelection.getLabel();
			}
			xlogger.exiting("ProductsSelectionWizardPage","getText", returnValue);
			return returnValue;
		}

		public void removeListener(ILabelProviderListener arg0) {
			xlogger.entering("ProductsSelectionWizardPage","removeListener", new Object[] { "arg0" });
			listeners.remove(arg0);
			xlogger.exiting("ProductsSelectionWizardPage","removeListener");
		}

		/**
		 * Disposes the two image fields only when they have been set.
		 */
		public void dispose() {
			xlogger.entering("ProductsSelectionWizardPage","dispose", new Object[] { "" });
			if (dir != null)
				dir.dispose();
			if (file != null)
				file.dispose();
			xlogger.exiting("ProductsSelectionWizardPage","dispose");
		}

		public void addListener(ILabelProviderListener arg0) {

		}

		/**
		 * Returning false means a change to a label property never triggers a relabel.
		 */
		public boolean isLabelProperty(Object arg0, String arg1) {
			return false;
		}

		/**
		 * Elements that are neither products nor strings get no image.
		 */
		public Image getImage(Object arg0) {
			Image image = null;
			if (arg0 instanceof BaseFeatureModel) {				
				image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
			}else if(arg0 instanceof String){
				image = super.get(UpdateUIImages.DESC_CATEGORY_OBJ);
			}
			return image;
		}

	}

	/**
	 * Next is enabled only while the shared model holds at least one selected feature; the check
	 * listener triggers this re-check through updateButtons.
	 */
	public boolean canFlipToNextPage() {
		final SelectedProductsModel list = WizardUpdate.getInstance().getSelectedBaseFeatureModel();
		return !list.getSelectedFeatureSet().isEmpty();
	}

}
