/*
 * Status page for agent installs that uses the install banner image and takes its title and
 * description from messages.
 */
package com.ibm.esupport.remoteinstall.ui.cas;

import com.ibm.esupport.remoteinstall.ui.cas.tree.CASAgent;
import com.ibm.esupport.remoteinstall.ui.nls.Messages;

import java.util.TreeSet;

public class CASStatusWizardPage extends StatusWizardPage
{
    public CASStatusWizardPage(String title, TreeSet<CASAgent> statuses)
    {
        super(title, statuses, "install_wiz.gif");
        this.setTitle(Messages.getString("CASInstallStatus.title"));//$NON-NLS-1$
        this.setDescription(Messages.getString("CASInstallStatus.description"));//$NON-NLS-1$
    }
}
