/*
 * Shows a sortable table of what is about to be installed, one row per agent and selected feature,
 * with columns for agent, feature name, version, brand and download size. createContents builds
 * the table and its five clickable column headers. The table stays empty until the wizard calls
 * setProviders, which attaches the content, label and sort providers and loads the wizard's shared
 * agent set. The content provider flattens that set into ColumnMember rows. The label provider
 * maps each column index to a row value, and the sorter orders rows by whichever header was
 * clicked last.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.client.update.core.IISAFeature;
import com.ibm.esupport.client.update.core.model.UMVersionIdentifier;
import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;
import com.ibm.esupport.remoteinstall.ui.provider.SharedLabelProvider;

import java.text.Collator;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.TableColumn;

public class CASSummaryWizardPage extends CASInstallBannerImage
{
	private static final String className = CASSummaryWizardPage.class.getName();
	private static final Logger logger = Logger.getLogger(className);
    /**
     * Created in createContents and null until then, which setProviders checks for.
     */
    TableViewer siteViewer;
    
    /**
     * Column indexes shared by the header listeners, the sorter and the label provider; they must
     * match the order in which createSiteViewer creates the columns.
     */
    private static final int AGENT_COLUMN = 0;
    private static final int LABEL_COLUMN = 1;
    private static final int VERSION_COLUMN = 2;
    private static final int TYPE_COLUMN = 3;
    private static final int SIZE_COLUMN = 4;
    
    private final CASInstallFeaturesWizard casWizard;
    
    public CASSummaryWizardPage(String pageName, CASInstallFeaturesWizard casWizard)
    {
        super(pageName, "XXX", casWizard.update ? "update_wiz.gif" : "install_wiz.gif");
        this.setBannerVisible(false);
        this.setTitle(Messages.getString("CASInstallSummary.title"));//$NON-NLS-1$
        this.setDescription(Messages.getString("CASInstallSummary.description"));//$NON-NLS-1$
        this.casWizard = casWizard;
    }
    
    public void setProviders()
    {
        // Does nothing if the page's controls have not been built yet, so the table is not filled
        // in that case.
        if(siteViewer != null){
		    // The content provider must be set before setInput, because setting the input asks the
		    // provider for the elements.
		    siteViewer.setContentProvider(new SummaryPageContentProvider());
		    siteViewer.setLabelProvider(new SumaryPageLabelProvider());
		    siteViewer.setInput(casWizard.getNewInstallFeatureSet());		    
		    // Each call creates a new sorter, which resets the order to agent name ascending, the
		    // sorter's starting column and direction.
		    siteViewer.setSorter(new SummaryPageSorter());
		    // Headers become visible only here, after the sorter exists; the header listeners'
		    // casts to SummaryPageSorter rely on that.
		    siteViewer.getTable().setHeaderVisible(true);
		    // Resizes each column to fit the rows just loaded.
		    for (int i = 0; i < siteViewer.getTable().getColumnCount(); i++) 
		    {
		        siteViewer.getTable().getColumn(i).pack();
		    } 
        }
    }
    
    private void createSiteViewer(Composite parent)
    {
        SashForm sashForm = new SashForm(parent, SWT.VERTICAL);
        GridData gridData = new GridData(GridData.FILL_BOTH);
        gridData.widthHint = 250;
        // Preferred size of 250 by 100 pixels; the fill flag still lets the table grow with the
        // page.
        gridData.heightHint = 100;
        sashForm.setLayoutData(gridData);
        
        siteViewer = new TableViewer(sashForm, SWT.BORDER|SWT.H_SCROLL|SWT.V_SCROLL);
        
        TableColumn tc1 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
        tc1.setText(Messages.getString("SummaryWizardPage.4"));//$NON-NLS-1$
        // Clicking a header selects that column in the sorter, flipping the direction on a repeat
        // click, then refreshes so the rows are sorted again.
        tc1.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) {
            	((SummaryPageSorter)siteViewer.getSorter()).doSort(AGENT_COLUMN);
                siteViewer.refresh();
            }
        });
        
        TableColumn tc2 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
        tc2.setText(Messages.getString("SummaryWizardPage.0"));//$NON-NLS-1$
        tc2.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) {
            	((SummaryPageSorter)siteViewer.getSorter()).doSort(LABEL_COLUMN);
                siteViewer.refresh();
            }
        });  
        
        TableColumn tc3 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
        tc3.setText(Messages.getString("SummaryWizardPage.1"));//$NON-NLS-1$
        tc3.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) {
            	((SummaryPageSorter)siteViewer.getSorter()).doSort(VERSION_COLUMN);
                siteViewer.refresh();
            }
        });  
        
        TableColumn tc4 = new TableColumn(siteViewer.getTable(), SWT.CENTER);
        tc4.setText(Messages.getString("SummaryWizardPage.2"));//$NON-NLS-1$
        tc4.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) {
            	((SummaryPageSorter)siteViewer.getSorter()).doSort(TYPE_COLUMN);
                siteViewer.refresh();
            }
        }); 
        
        TableColumn tc5 = new TableColumn(siteViewer.getTable(), SWT.LEFT);
        tc5.setText(Messages.getString("SummaryWizardPage.3"));//$NON-NLS-1$
        tc5.addSelectionListener(new SelectionAdapter() 
        {
            public void widgetSelected(SelectionEvent e) {
            	((SummaryPageSorter)siteViewer.getSorter()).doSort(SIZE_COLUMN);
                siteViewer.refresh();
            }
        }); 
    }
    
    protected Control createContents(Composite inner) 
    {
        Composite container = new Composite(inner, SWT.NONE);
        GridLayout layout = new GridLayout();
        // Two-column grid with 10-pixel margins; the group holding the table fills it.
        layout.numColumns = 2;
        layout.marginWidth = 10;
        layout.marginHeight = 10;
        container.setLayout(layout);
        GridData gd = new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL);
        container.setLayoutData(gd);
        
        Composite mainGroup = new Composite(container, SWT.NULL);
        GridLayout subLayout = new GridLayout();
        subLayout.numColumns = 1;
        subLayout.marginWidth = 0;
        subLayout.marginHeight = 0;
        mainGroup.setLayout(subLayout);
        GridData mainGroupData = new GridData(GridData.FILL_BOTH);
        mainGroup.setLayoutData(mainGroupData);        
        
        createSiteViewer(mainGroup);        

        org.eclipse.jface.dialogs.Dialog.applyDialogFont(inner);
        
        return inner;
    }
    
    /**
     * Remembers the last clicked column and direction; it starts on the agent column, ascending,
     * because column defaults to 0.
     */
    class SummaryPageSorter extends ViewerSorter
    {
      private static final int ASCENDING 	= 0;
      private static final int DESCENDING 	= 1;
      /**
       * Both version identifiers are built with this same id, so only their versions differ in the
       * comparison.
       */
      private static final String DUMMY_ID = "id";
      private int column, direction = ASCENDING;

      public void doSort(int column) 
      {

        // A repeat click on the same column flips the direction: 1 - 0 gives 1 (descending) and 1
        // - 1 gives 0 (ascending). A new column always starts ascending.
        if (column == this.column) 
        {
          direction = 1 - direction;
        } 
        else 
        {
          this.column = column;
          direction = ASCENDING;
        }
      }
        

      /** 
       * Compares two rows by the current sort column and direction.
       * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
       */
      public int compare(Viewer viewer, Object e1, Object e2) 
      {
        int rc = 0;
        // A pair that is not two ColumnMember rows compares as equal, 0.
        if(e1 instanceof ColumnMember && e2 instanceof ColumnMember)
        {
        ColumnMember item1 = (ColumnMember) e1;
        ColumnMember item2 = (ColumnMember) e2;

        // Determine which column and do the appropriate sort.
        if(column == AGENT_COLUMN)
        {
            // Collator compares by the default locale's rules rather than by raw character codes.
            rc = Collator.getInstance().compare(item1.getAgentName(), item2.getAgentName());
        }
        else if (column == LABEL_COLUMN) 
        {
          rc = Collator.getInstance().compare(item1.getFeature().getName(), item2.getFeature().getName());
        } 
        else if(column == VERSION_COLUMN)
        {
        	UMVersionIdentifier one = new UMVersionIdentifier(DUMMY_ID,item1.getFeature().getVersion());
        	UMVersionIdentifier two = new UMVersionIdentifier(DUMMY_ID, item2.getFeature().getVersion());
        	
            // Returns 0 when isPerfect holds, 1 when the first version is greater, and -1
            // otherwise.
            if(one.isPerfect(two))
            	rc = 0;
            else if(one.isGreaterThan(two))
            	rc = 1;
            else
            	rc = -1;
        } 
        else if(column == TYPE_COLUMN)
        {
            rc = Collator.getInstance().compare(item1.getFeature().getBrandName(), item2.getFeature().getBrandName());
        }
        else if(column == SIZE_COLUMN)
        {
            // Sizes compare numerically; for example, 2048 against 512 gives 1, so in ascending
            // order the smaller size comes first.
            if(item1.getFeature().getDownloadSize() > item2.getFeature().getDownloadSize())
            	rc = 1;
            else if(item1.getFeature().getDownloadSize() == item2.getFeature().getDownloadSize())
            	rc = 0;
            else
            	rc = -1;
        }

        // If descending order, flip the direction
        if (direction == DESCENDING) 
        {
          // Negating reverses the order for any column; for example, 1 becomes -1.
          rc = -rc;
        }
        }
         
        return rc;
      }
      
      
    }
    
    class SummaryPageContentProvider implements IStructuredContentProvider, IContentProvider
    {
		public Object[] getElements(Object inputElement) 
		{
    	    ArrayList<ColumnMember> newFL = new ArrayList<ColumnMember>();
    	    // The input is the wizard's agent set, passed in by setProviders.
    	    TreeSet<CASAgent> csFL = (TreeSet<CASAgent>) inputElement;
    	    for(CASAgent cAgent : csFL)
    	    {
    	        // One row per agent and selected feature; for example, agents with two and three
    	        // selected features give five rows, and an agent with none adds no row.
    	        for(IISAFeature feat : cAgent.getSelectedFeatureSet())
    	        {
    	            // Each row takes the agent's label and its install's current result as its
    	            // status.
    	            newFL.add(new ColumnMember(cAgent.getAgent().getAgentLabel(), feat, cAgent.getIsaInstall().getResult()));
    	        }
    	    }
    	    
    	    return newFL.toArray();
        }
		
		public void dispose() {	}
        public void inputChanged(Viewer arg0, Object arg1, Object arg2) { }
    }
    
    class SumaryPageLabelProvider extends SharedLabelProvider implements ITableLabelProvider
    {
        public String getColumnText(Object element, int columnIndex)
        {
        	//Should never actually use default
            String rv = Messages.getString("CASSummaryWizardPage.0");
            // The message text stays as the result when the element is not a ColumnMember (the
            // failed cast is logged) or when the column index is unknown.
            try
            {
            	ColumnMember fe = (ColumnMember) element;                
                switch (columnIndex)
                {
                    case AGENT_COLUMN:
                        rv = fe.getAgentName();
                        break;
                    case LABEL_COLUMN:
                        rv = fe.getFeature().getName();                 
                        break;
                    case VERSION_COLUMN:
                        rv = fe.getFeature().getVersion();  
                        break;
                    case TYPE_COLUMN:
                        rv = fe.getFeature().getBrandName();
                        break;
                    case SIZE_COLUMN:
                        // The download size is shown as a plain number.
                        rv = String.valueOf(fe.getFeature().getDownloadSize());
                        break;
                    default:
                        if(logger.isLoggable(Level.SEVERE))
                            logger.log(Level.SEVERE, "Unknown value for switch" + columnIndex);//$NON-NLS-1$
                        break;
                }
            }
            catch(ClassCastException cce)
            {
                if(logger.isLoggable(Level.SEVERE))
                    logger.log(Level.SEVERE, "ClassCastException", cce);//$NON-NLS-1$
            }
            return rv;
        }
    }
}
