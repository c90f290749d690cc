package com.ibm.collaboration.realtime.telephony.voip;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class RestartNeededDialog extends MessageDialog {

    /**
     * Index of the wait button, and what openQuestion returns for any outcome other than restart.
     */
    public static final int WAIT = 1;

    /**
     * Index of the restart button, which is also passed as the default button.
     */
    private static final int buttonId = 0;

    /**
     * Initialize the dialog.
     * 
     * @param parent the parent shell
     * @param title the dialog title
     * @param message the dialog message
     * @param waitBtnText the text of the wait button
     */
    public RestartNeededDialog( Shell parent, String title, String message, String waitBtnText )
    {

        super( parent, title, null, message, MessageDialog.INFORMATION,
				new String[]	{ Messages.restartNow, waitBtnText }, buttonId );
        // Lets the user resize the dialog.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    /**
     * Creates the custom area of the dialog.
     * 
     * @param parent the parent composite
     */
    protected Control createCustomArea( final Composite parent )
    {
        // An empty area that fills the space left below the message.
        Composite cmp = new Composite( parent, SWT.NONE );
        GridData data = new GridData( GridData.FILL_BOTH );
        cmp.setLayoutData( data );
        FillLayout layout = new FillLayout();
        cmp.setLayout( layout );
        return cmp;
    }

    /**
     * Opens the restart dialog.
     * 
     * @param parent the parent shell
     * @return the index of the restart button if it was clicked, otherwise WAIT
     */
	public static int openQuestion( Shell parent ) {
		String title = Messages.ibmLotusSametimeConnect;
		String message = Messages.config_error_msg;
		RestartNeededDialog dialog =
			new RestartNeededDialog(parent, title, message,
				Messages.bind(Messages.wait_x_minutes, "5"));
        int button = dialog.open();
        // Any other result, including closing the dialog without a button, is returned as WAIT.
        if ( button == buttonId )
            return button;
        else
            return WAIT;

    }

    public int getResult() {
        return buttonId;
    }

}
