/*
 * Wizard page that confirms alert removal: it shows two message labels in a scrolled body and
 * cannot advance, and onEnterPage writes the removal choice into the owning AlertMeWhenWizard.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;
import com.ibm.collaboration.realtime.ui.widgets.ScrolledPage;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ConfirmRemovePage extends WizardPage {
    public ConfirmRemovePage(String pageName) {
        super(pageName);

        setTitle(Messages.create_alert_dialog_title);
        setDescription(Messages.confirm_remove_title);
    }

    public void createControl(Composite parent) {
        ScrolledPage scrollPage = new ScrolledPage(parent);
        Composite composite = scrollPage.getBody();

        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        layout.marginHeight = 0;
        composite.setLayout(layout);

        Label label1 = new Label(composite, 4);
        label1.setText(Messages.remove_alert_message1);
        Label label2 = new Label(composite, 4);
        label2.setText(Messages.remove_alert_message2);

        setControl(scrollPage);
    }

    /**
     * Must be called while this page belongs to an AlertMeWhenWizard, since getWizard() is cast to
     * it; it marks the wizard as removing and stores nRemoveOneOrAll on it for the wizard to read.
     */
    void onEnterPage(final int nRemoveOneOrAll, final int IPage) {
		final AlertMeWhenWizard wizard = (AlertMeWhenWizard) getWizard();
		wizard.setAlertDetailsPageCompleted = true;
		wizard.bRemove = true;
		wizard.nRemoveOneOrAll = nRemoveOneOrAll;
	}

    /**
     * Always false, so no Next button leads past this page.
     */
    public boolean canFlipToNextPage() {
        return false;
    }
}
