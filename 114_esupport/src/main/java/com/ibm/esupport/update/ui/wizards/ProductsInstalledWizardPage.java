/*
 * Shows the new tools available for the installed products in a checkbox tree, with a filter text
 * box, "deselect all" and "more info" buttons, and a description pane under the tree.
 * createContents reads the InstalledProductsModel from the UpdateModel singleton and, if it is
 * empty, shows only a label; otherwise it builds the widgets and then attaches the providers, so
 * setProviders must run after createTreeViewer. Each check change goes to
 * updateModelAndDependents, which updates the shared model, sorts the reported dependents into
 * missing and added lists, checks the added ones in the tree and sets error or warning text.
 * updateStatusButton then marks the page complete from those results. The filter box writes the
 * shared filterText field, which NewToolsTreeFilter reads on every refresh.
 */
package com.ibm.esupport.update.ui.wizards;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.ISAFeatureDependent;
import com.ibm.esupport.client.update.core.ISARequiredReference;
import com.ibm.esupport.client.update.core.ISAUpdateManager;
import com.ibm.esupport.client.update.core.ISAUpdateManagerException;
import com.ibm.esupport.client.update.core.ISAUpdateManagerLogger;
import com.ibm.esupport.client.update.core.model.BaseFeatureModel;
import com.ibm.esupport.client.update.core.model.BrandModel;
import com.ibm.esupport.client.update.core.model.ComponentToolModel;
import com.ibm.esupport.client.update.core.model.Components;
import com.ibm.esupport.client.update.core.model.IInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.InstallInvalidConfiguration;
import com.ibm.esupport.client.update.core.model.InstalledProductsModel;
import com.ibm.esupport.client.update.core.model.ProductModel;
import com.ibm.esupport.client.update.core.model.ToolModel;
import com.ibm.esupport.client.update.core.model.UpdateModel;
import com.ibm.esupport.client.update.ui.UpdateUIActivator;
import com.ibm.esupport.client.update.ui.parts.SWTUtil;
import com.ibm.esupport.update.providers.DefaultContentProvider;
import com.ibm.esupport.update.providers.SharedLabelProvider;
import com.ibm.esupport.update.ui.nls.UIStrings;
import com.ibm.esupport.update.ui.nls.UpdateUIImages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.forms.HyperlinkSettings;
import org.eclipse.ui.forms.widgets.ScrolledFormText;

/**
 * This page displays all the new tools available for the set of currently
 * installed products.
 */

public class ProductsInstalledWizardPage extends BannerPage
{
  private static final Logger logger = ISAUpdateManagerLogger.logger;
  /**
   * Filter input box; created only when the model has at least one entry.
   */
  Text                        text;
  private Label               label;
  /**
   * Lower pane of the sash: shows the description of the selected element, and is overwritten with
   * warning text when a required selection is removed.
   */
  private ScrolledFormText	  descLabel;
  Button                   moreInfoButton;
  Button                   deselectAllButton;
  /**
   * Created in createTreeViewer only on the non-empty path, so handlers that use it are never
   * wired when the empty-model label is shown instead.
   */
  ContainerCheckedTreeViewer  treeViewer;
  /**
   * Only ever false here; it gives "deselect all" its initial disabled state, and later enablement
   * comes from the model through updateDeselectAllButton.
   */
  boolean                     hasSelectedTools;
  /**
   * The tree viewer's input; its getComponentToolsAndProductsWithTools result forms the top level
   * of the tree.
   */
  private InstalledProductsModel ipm;
  NewToolsTreeFilter          filter;
  /**
   * Set by the key listener just before it clears the placeholder, so that the modify event caused
   * by that clearing is skipped instead of being treated as user text.
   */
  private boolean             justChanged = false;
  /**
   * Current filter string; while it equals the placeholder message, the filter treats the criteria
   * as empty and shows everything.
   */
  private String              filterText  = UIStrings.FilterMessage_DefaultMessage;

  /**
   * Dependents whose exists() is false; it is rebuilt on each check change, and while non-empty
   * the page cannot complete and an error message is shown.
   */
  private ArrayList           missingDependents    = new ArrayList();
  /**
   * Existing dependents that are ISARequiredReference instances; checkAllDependentsOnTree checks
   * each of them in the tree.
   */
  private ArrayList           addedDependents      = new ArrayList();
  private ArrayList           invalidateConfiguration = new ArrayList();

  public ProductsInstalledWizardPage(final String pageName)
  {
    super(pageName);
    setBannerVisible(true);
    hasSelectedTools = false;
  }

  /*
   * Content of the wizard page is created here. This displays an Empty Panel if
   * no new tools are found otherwise, shows the a Check box tree viewer which
   * displays the tools.
   */
  protected Control createContents(final Composite parent)
  {
    // Two columns: the filter text spans both, and below it the tree/description sash sits on the
    // left with the button column on the right.
    Composite container = new Composite(parent, SWT.NONE);
    GridLayout layout = new GridLayout();
    layout.numColumns = 2;
    layout.marginHeight = 0;
    layout.marginWidth = 0;
    container.setLayout(layout);
    ipm = getUpdateModel().getToolsForInstalledProductModel();
    // With no entries only a label is added, and no tree, filter box or buttons exist.
    if (ipm.getSize() < 1)
    {
      label = new Label(container, SWT.NONE);
      label.setText(UIStrings.NoNewTools_ForTheCurrentlyInstalledProducts);
    }
    else
    {
      text = new Text(container, SWT.BORDER);
      text.setText(UIStrings.FilterMessage_DefaultMessage);
      text.setToolTipText(UIStrings.FilterMessage_DefaultMessageToolTip);
      // The placeholder is pre-selected so the first typed character replaces it.
      text.selectAll();
      GridData gd = new GridData();
      gd.horizontalSpan = 2;
      text.setLayoutData(gd);

      createTreeViewer(container);

      Composite buttonContainer = new Composite(container, SWT.NONE);
      GridLayout buttonLayout = new GridLayout();
      buttonLayout.marginHeight = 0;
      buttonLayout.marginWidth = 0;
      buttonContainer.setLayout(buttonLayout);
      buttonContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
      
      Composite bContainer = new Composite(buttonContainer, SWT.NONE);
      bContainer.setLayoutData(new GridData(GridData.FILL_VERTICAL));
      GridLayout bContainerLayout = new GridLayout();
      bContainerLayout.marginWidth = 0;
      bContainerLayout.marginHeight = 0;
      bContainer.setLayout(bContainerLayout);
      bContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

      deselectAllButton = new Button(bContainer, SWT.PUSH);
      deselectAllButton.setText(UIStrings.InstallWizard_ReviewPage_deselectAll);
      // Starts disabled because nothing is checked yet.
      deselectAllButton.setEnabled(hasSelectedTools);
      GridData gData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
      deselectAllButton.setLayoutData(gData);
      deselectAllButton.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          handleDeselectAll();
        }
      });
      SWTUtil.setButtonDimensionHint(deselectAllButton);

      moreInfoButton = new Button(bContainer, SWT.PUSH);
      moreInfoButton.setText(UIStrings.InstallWizard_ReviewPage_moreInfo);
      gData = new GridData(GridData.VERTICAL_ALIGN_BEGINNING | GridData.HORIZONTAL_ALIGN_FILL);
      moreInfoButton.setLayoutData(gData);
      SWTUtil.setButtonDimensionHint(moreInfoButton);
      moreInfoButton.addSelectionListener(new SelectionAdapter()
      {
        public void widgetSelected(SelectionEvent e)
        {
          handleMoreInfo();
        }
      });
      // Stays disabled until handleSelectionChanged sees a product, tool or component tool.
      moreInfoButton.setEnabled(false);

      // add listeners
      text.addModifyListener(new ModifyListener()
      {
        public void modifyText(ModifyEvent e)
        {
          // This skips only the single modify event fired by the key listener's setText(""), so
          // filterText keeps the placeholder until the real keystroke arrives. Example: typing "a"
          // over the placeholder clears the box (skipped), then "a" is inserted, filterText
          // becomes "a" and the tree refreshes.
          if (justChanged)
          {
            justChanged = false;
            return;
          }
          String newText = text.getText();
          filterText = newText;
          // refresh re-runs NewToolsTreeFilter, which reads filterText.
          treeViewer.refresh();
        }
      });

      text.addFocusListener(new FocusListener()
      {
        public void focusGained(FocusEvent e)
        {
          if (text.getText().equals(UIStrings.FilterMessage_DefaultMessage))
          {
            text.selectAll();
          }
        }

        public void focusLost(FocusEvent e)
        {
          // A blank box gets the placeholder back; that setText fires the modify listener, which
          // resets filterText to the placeholder and shows every entry again.
          if (text.getText().trim().equals(""))
          {
            text.setText(UIStrings.FilterMessage_DefaultMessage);
            text.selectAll();
          }
        }

      });

      text.addKeyListener(new KeyAdapter()
      {
        public void keyPressed(KeyEvent e)
        {
          // Clears the placeholder only while no real filter text has been entered.
          if (filterText.equals(UIStrings.FilterMessage_DefaultMessage))
          {
            justChanged = true;
            text.setText("");
          }
        }
      });

      // Requires treeViewer, which createTreeViewer created above.
      setProviders();
    }
    Dialog.applyDialogFont(parent);
    setControl(container);
    setTitle(UIStrings.ProductsInstalledWizardPageTitle);
    setDescription(UIStrings.ProductsInstalledWizardPageDesc);
    // The page stays incomplete until a check change finds at least one checked feature and no
    // missing dependents.
    setPageComplete(false);
    return container;
  }

  /**
   * Sets the content provider, label provider, input, sorter and filter of the
   * tree viewer.
   */
  public void setProviders()
  {
    // The content provider and label provider are set before setInput, so the input is resolved
    // with them; the filter reference is kept in the field.
    treeViewer.setContentProvider(new ToolsForInstalledProductsContentProvider());
    treeViewer.setLabelProvider(new ToolsForInstalledProductsLabelProvider());
    treeViewer.setInput(ipm);
    treeViewer.setSorter(new ToolsForInstalledProductsWizardSorter());
    filter = new NewToolsTreeFilter();
    treeViewer.addFilter(filter);
  }

  /**
   * This method creates the Tree viewer for displaying the tools available for
   * the installed products.
   * 
   * @param parent
   */
  private void createTreeViewer(final Composite parent)
  {
    // Vertical sash with the tree on top and the description pane below; the weights set at the
    // end give them 10 and 2 parts of the height.
    SashForm comp = new SashForm(parent, SWT.VERTICAL);
    GridData data = new GridData(GridData.FILL_BOTH);
    data.widthHint = 250;
    data.heightHint = 100;
    comp.setLayoutData(data);

    treeViewer = new ContainerCheckedTreeViewer(comp, SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
    treeViewer.getTree().setLayoutData(new GridData(GridData.FILL_BOTH));

    treeViewer.addSelectionChangedListener(new ISelectionChangedListener()
    {
      public void selectionChanged(final SelectionChangedEvent event)
      {
        handleSelectionChanged((IStructuredSelection)event.getSelection());
      }
    });

    // The model is updated first, so the button updates that follow read the new checked state and
    // the new missing-dependent list.
    treeViewer.addCheckStateListener(new ICheckStateListener()
    {
      public void checkStateChanged(CheckStateChangedEvent event)
      {
        boolean isChecked = event.getChecked();
        updateModelAndDependents(isChecked, event.getElement());
        updateStatusButton();
        updateDeselectAllButton();
      }
    });

    // The true argument makes the form text parse its content as markup, as passed to
    // ScrolledFormText.
    descLabel = new ScrolledFormText(comp, true);
    descLabel.setText("");
    descLabel.setBackground(parent.getBackground());
    HyperlinkSettings settings = new HyperlinkSettings(parent.getDisplay());
    descLabel.getFormText().setHyperlinkSettings(settings);
    GridData gD = new GridData(SWT.FILL, SWT.FILL, true, true);
    gD.horizontalSpan = 1;
    descLabel.setLayoutData(gD);

    comp.setWeights(new int[]{
        10, 2
    });
  }

  /*
   * updates the 'Next' button in the wizard
   */
  void updateStatusButton()
  {
    // Complete means the model has at least one checked feature and the last
    // updateModelAndDependents call found no missing dependents.
    getContainer().updateButtons();
    setPageComplete(hasAtLeastOneChecked() && !hasMissingRequires());
  }

  /*
   * updates the de selected button of the wizard page
   */
  void updateDeselectAllButton()
  {
    deselectAllButton.setEnabled(hasAtLeastOneChecked());
  }

  /*
   * checks if there is something is checked in the tree
   */
  private boolean hasAtLeastOneChecked()
  {
    // Reads the checked state from the model, not from the tree widget.
    return getUpdateModel().getToolsForInstalledProductModel().hasCheckedFeature();
  }

  /**
   * Update the Data model when the Check box is checked or unchecked on the UI.
   * Depending on whether the Selected tool has Required tools, this method will
   * check the Dependent tools and error message would be displayed depending on
   * if the Dependent tools are available.
   * 
   * @param checked
   * @param selectedElement
   * 
   */
  void updateModelAndDependents(boolean checked, Object selectedElement)
  {
    // Messages and the lists are reset each time, so they reflect only the model state after this
    // change.
    setErrorMessage(null);
    setMessage(UIStrings.ProductsInstalledWizardPageDesc);
    missingDependents.clear();
    addedDependents.clear();
    invalidateConfiguration.clear();
    getUpdateModel().updateModelAndDependentsForNewTools(checked, selectedElement);
    // The dependents are read back after the model update above, so they include the effect of
    // this check change.
    ISAFeatureDependent[] totalDependents = getUpdateModel().getAllDependentsOfSelected();
    for (int idx = 0; idx < totalDependents.length; idx++)
    {
      // Missing dependents block completion; existing ones are checked in the tree only if they
      // are required references, and other existing kinds are ignored. Example: one missing, one
      // existing required reference and one existing plain dependent give one error entry and one
      // newly checked item.
      if ((!totalDependents[idx].exists()))
      {
        missingDependents.add(totalDependents[idx]);
      }
      else
      {
        if (totalDependents[idx] instanceof ISARequiredReference)
          addedDependents.add(totalDependents[idx]);
      }
    }

    if (addedDependents.size() > 0)
    {
      checkAllDependentsOnTree();
    }
    if (missingDependents.size() > 0)
    {
      setErrorMessage(getMissingDependentsAsString());
    }

    // The warning goes into the description pane, and each install configuration is first told
    // which element caused the change.
    if(getUpdateModel().getToolsForInstalledProductModel().hasDeselectedRequired()){
      IInvalidConfiguration[] invalidConfigurations = getUpdateModel().getToolsForInstalledProductModel().getInvalidConfigurations();
      for (int i = 0; i < invalidConfigurations.length; i++)
      {
   		 if (invalidConfigurations[i] instanceof InstallInvalidConfiguration)
   		 {
   			 ((InstallInvalidConfiguration)invalidConfigurations[i]).setSelfFeature(selectedElement);
   		 }
      }
      setWarningMessage(getConfigurationInvalidAsString(invalidConfigurations));
    }
  }

  private UpdateModel getUpdateModel()
  {
    return UpdateModel.getInstance();
  }

  /*
   * sets a WarningMessage to the page (Description Label)
   */
  private void setWarningMessage(String warningMessage)
  {
    // Replaces whatever description is showing; the next selection change overwrites it again.
    descLabel.setText(warningMessage);
  }
  

  /*
   * If there are any missing dependents
   */
  private boolean hasMissingRequires()
  {
    // Reflects only the lists from the last updateModelAndDependents call.
    if (missingDependents.size() > 0)
    {
      return true;
    }
    return false;
  }

  /*
   * Check all the Dependents of the tools on the tree, when the Check box is checked on the UI
   */
  private void checkAllDependentsOnTree()
  {
    // For each required dependent this scans only second-level tree items (children of top-level
    // entries), and only those already present in the SWT tree.
    for (int i = 0; i < addedDependents.size(); i++)
    {
      ISAFeatureDependent reqs = (ISAFeatureDependent)addedDependents.get(i);
      Object children = null;
      TreeItem[] items = treeViewer.getTree().getItems();
      for (int j = 0; j < items.length; j++)
      {
        TreeItem[] compTreeItems = items[j].getItems();
        for (int k = 0; k < compTreeItems.length; k++)
        {
          if (compTreeItems[k].getData() instanceof BaseFeatureModel)
          {
            // break exits only the inner loop, so a matching item under every top-level entry gets
            // checked. setChecked is programmatic, so the check-state listener does not run for
            // it.
            if (((BaseFeatureModel)compTreeItems[k].getData()).matches(reqs))
            {
              children = compTreeItems[k].getData();
              treeViewer.setChecked(children, true);
              break;
            }
          }
        }
      }
    }
  }

  /*
   * Retrieves the display strings of the missing dependents and concatenates
   * them, separated by " ; "
   */
  private String getMissingDependentsAsString()
  {
	// Starts with one space and puts " ; " only between entries. Example: display strings "A" and
	// "B" give " A ; B", which is bound into the missing-dependents message.
	String depStringComplete = " ";
    for (int i = 0; i < missingDependents.size(); i++)
    {
      ISAFeatureDependent dep = (ISAFeatureDependent)missingDependents.get(i);
      String depString = dep.getMissingDependentDisplayString();
      depStringComplete += depString;
      if(i < missingDependents.size() - 1)
      depStringComplete += " ; ";
    }
    return NLS.bind(UIStrings.UpdateWizard_Missing_Dependends, new Object[]{depStringComplete});
  }

  /**
   * based on configuration validation, construct warning message which needs to be displayed on the wizard page.
   * 
   * @param configurations
   * @return string warning message
   */
  private String getConfigurationInvalidAsString(IInvalidConfiguration[] configurations)
  {
    // Reasons are joined with no separator; an empty array yields "".
    String configurationInvalidString = "";

    for (int i = 0; i < configurations.length; i++)
    {
      configurationInvalidString += (configurations[i].getReason());
    }

    return configurationInvalidString;
  }

  /*
   * 
   * Deselect all the tools on the treeview, when user click on deselect all
   * button on the UI
   */
  void handleDeselectAll()
  {
    // The tree, the button and the model are cleared before updateStatusButton, so it sees nothing
    // checked and marks the page incomplete.
    treeViewer.setAllChecked(false);
    deselectAllButton.setEnabled(false);
    getUpdateModel().getToolsForInstalledProductModel().deselectAll();
    setErrorMessage(null);
    updateStatusButton();
  }

  /*
   * 
   * Returns the URL of the selected tool Validates the valid URL also displays
   * a pop up in case of a null feature or a null URL
   */
  private String getMoreInfoURL(BaseFeatureModel selectedFeature)
  {
    // A null feature or a null detailed description is reported by throwing a status exception
    // that is caught below, which shows an error dialog and returns "".
    ISAUpdateManager manager = ISAUpdateManager.getInstance();
    IISAFeature baseFeature = manager.findFeature(selectedFeature, null);
    String url = "";
    try
    {
      if (baseFeature == null)
      {
        // spit an error, null feature
        String featureName = selectedFeature.getLabel();
        // no label on the feature, attempt to fetch from the feature ID
        if (featureName == null || featureName.trim().equals(""))
          featureName = selectedFeature.getId();
        logger.finer("null feature found, while retrieving additional information for feature " + featureName);
        // bubble the exception
        IStatus bStatus = null;
        bStatus = new Status(IStatus.ERROR, selectedFeature.getVersion(), 0, NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, featureName), null);

        throw new ISAUpdateManagerException(bStatus);
      }
      // The detailed description serves as the URL that handleMoreInfo opens.
      url = baseFeature.getDetailedDescription();

      if (url == null)
      {
        url = "";
        // spit an error, null URL
        String featureName = selectedFeature.getLabel();
        // no label on the feature, attempt to fetch from the feature ID
        if (featureName == null || featureName.trim().equals(""))
          featureName = selectedFeature.getId();

        logger.finer("null URL found, while retrieving additional information for feature " + featureName);
        // bubble the exception
        IStatus bStatus = null;
        bStatus = new Status(IStatus.ERROR, selectedFeature.getVersion(), 0, NLS.bind(UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error, featureName), null);
        throw new ISAUpdateManagerException(bStatus);
      }
      logger.finer("valid URL '" + url + "' found, while retrieving additional information for feature " + selectedFeature.getLabel());
    }
    catch (ISAUpdateManagerException e)
    {
      // After the dialog, url is still "", so the caller opens nothing.
      ErrorDialog.openError(getShell(), UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_title, UIStrings.ProductInstallWizard_ProductSelection_no_additional_info_error_message, e
          .getISAUpdateManagerStatus());
    }
    return url;
  }

  /*
   * Executed handle on when there is more info button clicked
   */
  void handleMoreInfo()
  {

    // Only the first selected element is used; anything that is not a BaseFeatureModel leaves the
    // URL empty.
    Object object = ((IStructuredSelection)treeViewer.getSelection()).getFirstElement();
    String moreInfoURL = "";
    if (object instanceof BaseFeatureModel)
    {
      moreInfoURL = getMoreInfoURL((BaseFeatureModel)object);
    }
	// An empty or blank URL, including the result after an error dialog, opens nothing.
	if(!moreInfoURL.trim().equals(""))
	  UpdateUIActivator.showURL(moreInfoURL);
  }

  /**
   * This function handles when the selection is changed in the treeviewer
   * 
   */
  void handleSelectionChanged(IStructuredSelection iStructuredSelection)
  {
    // An empty selection gives null, which matches no branch, so the pane and button are left
    // unchanged.
    Object obj = iStructuredSelection.getFirstElement();
    String description = "";
    // Brands and Components only show their description; products, tools and component tools also
    // enable "more info", whose handler looks up a URL.
    if (obj instanceof BrandModel)
    {
      BrandModel brandModel = (BrandModel)obj;
      description = brandModel.getDescription();
      descLabel.setText(description);
      moreInfoButton.setEnabled(false);
    }
    else if (obj instanceof ProductModel)
    {
      ProductModel productModel = (ProductModel)obj;
      description = productModel.getDescription();
      descLabel.setText(description);
      moreInfoButton.setEnabled(true);
    }
    else if (obj instanceof ToolModel)
    {
      ToolModel toolModel = (ToolModel)obj;
      description = toolModel.getDescription();
      descLabel.setText(description);
      moreInfoButton.setEnabled(true);
    }
    else if (obj instanceof ComponentToolModel)
    {
      ComponentToolModel comptoolModel = (ComponentToolModel)obj;
      description = comptoolModel.getDescription();
      descLabel.setText(description);
      moreInfoButton.setEnabled(true);
    }
    else if (obj instanceof Components)
    {
      Components comptoolsModel = (Components)obj;
      description = comptoolsModel.getDescription();
      descLabel.setText(description);
      moreInfoButton.setEnabled(false);
    }
  }

  /*
   * Calls the get Next page method from the parent class
   */
  public IWizardPage getNextPage()
  {
    return super.getNextPage();
  }

  /**
   * This class extends ViewerSorter and hence provides sorting order for the
   * tools ( New Tools) , which are available for the installed products.
   * 
   */
  class ToolsForInstalledProductsWizardSorter extends ViewerSorter
  {

    /*
     * Products, tools and component tools are sorted by their labels.
     * @see
     * org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers
     * .Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object e1, Object e2)
    {
      // Labels are compared with the default-locale Collator, so ordering follows locale rules
      // rather than raw character codes.
      if (e1 instanceof ProductModel && e2 instanceof ProductModel)
      {
        final ProductModel p1 = (ProductModel)e1;
        final ProductModel p2 = (ProductModel)e2;
        return Collator.getInstance().compare(p1.getLabel(), p2.getLabel());

      }
      else if (e1 instanceof ToolModel)
      {
        final ToolModel t1 = (ToolModel)e1;
        final ToolModel t2 = (ToolModel)e2;
        return Collator.getInstance().compare(t1.getLabel(), t2.getLabel());

      }
      else if (e1 instanceof ComponentToolModel)
      {
        final ComponentToolModel c1 = (ComponentToolModel)e1;
        final ComponentToolModel c2 = (ComponentToolModel)e2;
        return Collator.getInstance().compare(c1.getLabel(), c2.getLabel());
      }
      // Any other pairing compares as equal, leaving those elements unordered relative to each
      // other.
      return 0;
    }
  }

  /*
   * This class acts as a provider for the treeviewer
   */
  class ToolsForInstalledProductsContentProvider extends DefaultContentProvider implements ITreeContentProvider
  {

    public ToolsForInstalledProductsContentProvider()
    {
    }

    public Object[] getChildren(final Object parentElement)
    {
      // Products expand to their new tools and Components to their new components; every other
      // element has an empty child array and so appears as a leaf.
      if (parentElement instanceof ProductModel)
      {
        return ((ProductModel)parentElement).findNewTools();

      }
      else if (parentElement instanceof Components)
      {
        return ((Components)parentElement).getNewComponents();
      }
      return new BaseFeatureModel[0];
    }

    /**
     * No parent mapping is kept; elements are reached only downward from the input.
     */
    public Object getParent(final Object element)
    {
      return null;
    }

    public boolean hasChildren(final Object element)
    {
      Object[] children = getChildren(element);
      // Reuses getChildren, treating a null array as having no children.
      return children == null ? false : children.length > 0;
    }

    public Object[] getElements(final Object inputElement)
    {
      // The top level comes from the installed-products model; any other input gives an empty
      // tree.
      if (inputElement instanceof InstalledProductsModel)
      {
        return ((InstalledProductsModel)inputElement).getComponentToolsAndProductsWithTools();
      }
      return new InstalledProductsModel[0];
    }
  }

  /*
   * This class is a viewer Filter, provides option to search for particular tool
   * in the list of available tools. Filters the tools available tree, based on
   * the text input.
   */
  class NewToolsTreeFilter extends ViewerFilter
  {

    /**
     * Recomputed from filterText on every containsString call, so it always follows the text box.
     */
    private String criteria = "";

    public NewToolsTreeFilter()
    {
    }

    /**
     * A product stays visible if its own label or any of its tools' labels matches, so matching
     * tools keep their parent shown. A Components node stays only if one of its children matches,
     * not by its own label. Other elements are hidden.
     */
    public boolean select(Viewer viewer, Object parentElement, Object element)
    {
      if (element instanceof BaseFeatureModel)
      {
        if (element instanceof ProductModel && hasMatchingTool((ProductModel)element))
        {
          return true;
        }
        return containsString((BaseFeatureModel)element);
      }
      else if (element instanceof Components)
      {
        return hasChildren((Components)element);
      }
      return false;

    }

    private boolean containsString(final BaseFeatureModel list)
    {
      boolean result = false;
      String content = list.getLabel();
      // The placeholder counts as no filter, so every element matches.
      if (filterText.equals(UIStrings.FilterMessage_DefaultMessage))
      {
        criteria = "";
      }
      else
      {
        criteria = filterText;
      }

      if (criteria.equals(""))
      {
        result = true;
      }
      else if (content.matches("(?i).*" + Pattern.quote(criteria) + ".*"))
      {
        result = true;
      }
      return result;
    }

    private boolean hasMatchingTool(ProductModel product)
    {
      // Casts the viewer's content provider, so this only works after setProviders has installed
      // ToolsForInstalledProductsContentProvider.
      Object[] tools = ((ToolsForInstalledProductsContentProvider)treeViewer.getContentProvider()).getChildren(product);
      if (tools == null)
      {
        return false;
      }
      for (int i = 0; i < tools.length; i++)
      {
        if (tools[i] instanceof BaseFeatureModel && containsString((BaseFeatureModel)tools[i]))
        {
          return true;
        }
      }
      return false;
    }

    private boolean hasChildren(Components comps)
    {
      boolean result = false;
      Object[] childElements = ((ToolsForInstalledProductsContentProvider)treeViewer.getContentProvider()).getChildren(comps);
      // Each child is cast to BaseFeatureModel, and the loop checks all children even after a
      // match.
      for (int i = 0; i < childElements.length; i++)
      {
        if (containsString((BaseFeatureModel)childElements[i]))
        {
          result = true;
        }
      }
      return result;
    }
  }

  /**
   * This class is a custom Label Provider, which provides customised labels and
   * icons, while displaying tools for the installed products
   * 
   */
  public class ToolsForInstalledProductsLabelProvider extends SharedLabelProvider implements ILabelProvider
  {

    public String getText(final Object element)
    {
      String result = "";
      // The ToolModel test is a separate if, so its label stands unless a later branch also
      // matches; unknown elements get "".
      if (element instanceof ToolModel)
      {
        result = ((ToolModel)element).getLabel();
      }

      if (element instanceof ProductModel)
      {
        result = ((ProductModel)element).getLabel();
      }
      else if (element instanceof Components)
      {
        result = ((Components)element).getLabel();
      }
      else if (element instanceof ComponentToolModel)
      {
        result = ((ComponentToolModel)element).getLabel();
      }
      return result;
    }

    public Image getImage(final Object element)
    {
      Image image = null;
      // Products use a different icon when isISAProduct is true; unknown elements get no image.
      if (element instanceof ToolModel)
      {
        // Images are fetched through SharedLabelProvider by descriptor.
        image = super.get(UpdateUIImages.DESC_TOOL_OBJ);
      }
      else if (element instanceof ProductModel)
      {
        if(((ProductModel) element).isISAProduct())
        {
          image = super.get(UpdateUIImages.DESC_ISAFEATURE_OBJ);
        }
        else
          image = super.get(UpdateUIImages.DESC_PRODUCT_OBJ);
      }
      else if (element instanceof ComponentToolModel)
      {
        image = super.get(UpdateUIImages.DESC_COMP_TOOL_OBJ);
      }
      else if (element instanceof Components)
      {
        image = super.get(UpdateUIImages.DESC_COMPONENTS_OBJ);
      }
      return image;
    }
    
  }

  
}
