/*
 * Wizard with a single page that shows the install status of each agent in the given set.
 * Finishing or cancelling just closes it.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.TreeSet;

import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.INewWizard;
import org.eclipse.ui.IWorkbench;

public class CASStatusWizard extends Wizard implements INewWizard
{
    protected StatusWizardPage statusPage;    
    /**
     * Handed to the status page in addPages; the no-argument constructor leaves it null and the
     * title unset.
     */
    protected TreeSet<CASAgent> statuses;
    
    public CASStatusWizard(String title, TreeSet<CASAgent> statuses)
    {
        this.setWindowTitle(title);
        this.statuses = statuses;
    }
    
    public CASStatusWizard()
    {
    }

    /**
     * We will add a single page to this wizard.
     */
    public void addPages()
    {
        statusPage = new CASStatusWizardPage(Messages.getString("CASStatusWizard.0"), statuses);//$NON-NLS-1$
        this.addPage(statusPage);
    }
    
    public boolean performFinish()
    {
        // There is nothing to apply, so finishing just closes the wizard.
        return true;
    }

    public void init(IWorkbench workbench, IStructuredSelection selection) 
    {
    }

    public boolean performCancel()
    {
        return super.performCancel();
    }
}
