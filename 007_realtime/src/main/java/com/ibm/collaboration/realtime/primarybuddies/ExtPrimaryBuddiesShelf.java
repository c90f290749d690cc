/*
 * View part that builds the primary buddies list inside its parent composite, then loads the
 * stored buddies and lays out the parent.
 */
package com.ibm.collaboration.realtime.primarybuddies;

import com.ibm.collaboration.realtime.imhub.workbench.SametimeViewPartFacade;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;

public class ExtPrimaryBuddiesShelf extends SametimeViewPartFacade
{
    /**
     * Set by each constructor call to the newest instance; null until a view is created.
     */
    private static ExtPrimaryBuddiesShelf instance = null;

    public ExtPrimaryBuddiesShelf() {
        instance = this;
    }

    public static ExtPrimaryBuddiesShelf getInstance()
    {
        return instance;
    }

    @Override
    public void setFocus() {
    }

    public void createPartControlFull(Composite parent) {

        new PrimaryBuddiesList(parent, SWT.NONE, ExtPrimaryBuddiesPlugin.getDefault().getPreferenceStore());

        PrimaryBuddiesStorage.getDefault().loadPrimBuds();
        parent.layout();
    }

}
