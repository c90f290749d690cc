/*
 * A placeholder alert wizard page whose title is the create-alert dialog title and whose
 * description is empty; its control is a four-column grid that holds only one empty label.
 */
package com.ibm.collaboration.realtime.alert.wizard;

import com.ibm.collaboration.realtime.alertmanager.strings.Messages;

import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class TempPage extends WizardPage
{
    Composite composite;

    public TempPage(String pageName)
    {
        super(pageName);
        setTitle(Messages.create_alert_dialog_title);
        setDescription(""); //$NON-NLS-1$
    }

    /**
     * @see IDialogPage#createControl(Composite)
     */
    public void createControl(Composite parent)
    {
        composite = new Composite(parent, SWT.NULL);

        GridLayout gl = new GridLayout();
        gl.numColumns = 4;
        composite.setLayout(gl);

        Label lblSpace = new Label(composite, SWT.NONE);
        lblSpace.setText(""); //$NON-NLS-1$

        // JFace wizards expect createControl to register the page's top control, so this call must
        // stay after the composite is built.
        setControl(composite);
    }
}
