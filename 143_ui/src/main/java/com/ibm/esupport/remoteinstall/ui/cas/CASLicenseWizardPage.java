/*
 * Shows the license of every feature selected across all agents, and the user must accept before
 * the wizard can move on. createContents builds a feature table, a read-only license text beside
 * it and accept/decline radio buttons below. Each time the page is shown, setVisible rebuilds the
 * table from the wizard's shared agent set and shows the first feature's license. Picking a row
 * shows that row's license. The page is complete only while accept is selected, and it starts with
 * decline selected.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.remoteinstall.ui.IISAFeatureComparator;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.TreeSet;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class CASLicenseWizardPage extends CASInstallBannerImage 
{
    /**
     * The text field where the license is displayed.
     */
    private Text text;
    /**
     * Each row's data holds its IISAFeature so the selection listener can fetch that feature's
     * license.
     */
    private Table table;
    private Button acceptButton;
    private Button declineButton;
    
    /**
     * Source of the agent set whose selected features are listed.
     */
    private final CASInstallFeaturesWizard casWizard;
    
    static Logger logger = Logger.getLogger(CASLicenseWizardPage.class.getName());
    
    public CASLicenseWizardPage(String pageName, String title, ImageDescriptor titleImage, CASInstallFeaturesWizard casWizard)
    {
    	super(pageName, "XXX", casWizard.update ? "update_wiz.gif" : "install_wiz.gif");
    	setTitle(Messages.getString("CASLicense.title"));//$NON-NLS-1$
		setDescription(Messages.getString("CASLicense.description"));//$NON-NLS-1$
		// Starts incomplete so the user cannot advance until accept is chosen.
		setPageComplete(false);
		setBannerVisible(true);
		this.casWizard = casWizard;
    }
    
	/**
	 * @see org.eclipse.jface.wizard.IWizardPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible) 
	{
	    logger.entering("LicenseWizardPage", "setVisible", Boolean.toString(visible));//$NON-NLS-1$ //$NON-NLS-2$
	    if (visible)
	    {
	        TreeSet<CASAgent> newInstallFeatureSet = casWizard.getNewInstallFeatureSet();
	        // Features are merged into a set ordered by IISAFeatureComparator. A feature picked on
	        // several agents therefore gives one row when the comparator finds the copies equal;
	        // for example, the same feature on three agents shows once.
	        TreeSet<IISAFeature> allTheFeatures = new TreeSet<IISAFeature>(new IISAFeatureComparator());
	        for(CASAgent cAgent : newInstallFeatureSet)
	        {
	            allTheFeatures.addAll(cAgent.getSelectedFeatureSet());
	        }
	        
	        
			// Cleared first because this runs on every showing, including after the user goes back
			// and changes selections.
			table.removeAll();
			boolean selectFirst = true;
			for(IISAFeature feature : allTheFeatures)
			{
				TableItem item = new TableItem(table, SWT.NONE);
				
		        StringBuilder sb = new StringBuilder();
		        // Row text is the name followed by the version in parentheses; for example, name
		        // Foo and version 1.0 show as Foo (1.0).
		        sb.append(feature.getName());
		        sb.append(" (");//$NON-NLS-1$
		        sb.append(feature.getVersion());
		        sb.append(")");//$NON-NLS-1$
				item.setText(sb.toString());
				item.setData(feature);
				// Only the first row's license is loaded, because that row is the one selected
				// below; a null license becomes empty text.
				if(selectFirst)
				{
					selectFirst=false;
					String licenseText = feature.getLicense();
					if(licenseText == null)
						licenseText = "";//$NON-NLS-1$
					text.setText(licenseText);
				}
			}
			// A programmatic selection in SWT does not fire the selection listener, which is why
			// the first license was set directly above.
			table.setSelection(0);
	    }	    
	    // The table is rebuilt before super.setVisible so the page appears already filled.
	    super.setVisible(visible);
	    logger.exiting("LicenseWizardPage", "setVisible");//$NON-NLS-1$
    }

	protected Control createContents(Composite parent)
	{
	    logger.entering("LicenseWizardPage", "createControl", parent);//$NON-NLS-1$ //$NON-NLS-2$
		Composite inner = new Composite(parent, SWT.NONE);
		
		inner.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		final GridLayout layout = new GridLayout();
		inner.setLayout(layout);
		// Three equal columns: the table takes one, the license text spans two, and the radio
		// group spans all three below them.
		layout.numColumns = 3;
		layout.makeColumnsEqualWidth = true;
		
		// Table
		table = new Table(inner, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
		table.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e)
			{
				// Shows the selected row's license, turning a null license into empty text.
				if(e.item != null)
				{
					Object data = e.item.getData();
					if(data instanceof IISAFeature)
					{
						IISAFeature feature = (IISAFeature)data;
						String licenseText = feature.getLicense();
						if(licenseText == null)
							licenseText = "";//$NON-NLS-1$
						text.setText(licenseText);
					}
					else if(data instanceof String)
					{
						text.setText((String)data);
					}
				}
			}
		});
		table.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		
		// Text
		text = new Text(inner, SWT.BORDER|SWT.READ_ONLY|SWT.MULTI|SWT.WRAP|SWT.H_SCROLL|SWT.V_SCROLL);
		GridData data = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
		data.horizontalSpan=2;
		text.setLayoutData(data);
		// Gives the read-only text the list background color, the same as the table's.
		text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		// Buttons
		Composite radioGroup = new Composite(inner, SWT.NONE);
		GridData radioGroupData = new GridData(GridData.HORIZONTAL_ALIGN_FILL);
		radioGroupData.horizontalSpan = 3;
		radioGroup.setLayout(new GridLayout());
		radioGroup.setLayoutData(radioGroupData);
		
		acceptButton = new Button(radioGroup, SWT.RADIO);
		{
			GridData d = new GridData();
			d.grabExcessHorizontalSpace = true;
			d.horizontalAlignment = GridData.FILL;
			acceptButton.setLayoutData(d);
		}
		acceptButton.setText(Messages.getString("LicenseWizardPage.15"));	//$NON-NLS-1$
		acceptButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Page completeness follows the accept button, so moving on is enabled only while
				// accept is selected.
				CASLicenseWizardPage.this.setPageComplete(acceptButton.getSelection());
			}
		});
		acceptButton.setSelection(false);

		declineButton = new Button(radioGroup, SWT.RADIO);
		{
			GridData d = new GridData();
			d.grabExcessHorizontalSpace = true;
			d.horizontalAlignment = GridData.FILL;
			declineButton.setLayoutData(d);
		}
		declineButton.setText(Messages.getString("LicenseWizardPage.16"));	//$NON-NLS-1$
		declineButton.addSelectionListener(new SelectionAdapter() 
		{
			public void widgetSelected(SelectionEvent e)
			{
				// Decline runs the same check because, as radios in one parent, selecting it
				// clears accept and leaves the page incomplete.
				CASLicenseWizardPage.this.setPageComplete(acceptButton.getSelection());
			}
		});
		// Decline starts selected, which matches the incomplete state set in the constructor.
		declineButton.setSelection(true);

		setControl(inner);
		
		Dialog.applyDialogFont(parent);
		logger.exiting("LicenseWizardPage", "createControl");//$NON-NLS-1$
		return inner;
	}
}
