/*
 * Prompts for a phone number on which to take an incoming call shown in a call window. Accept
 * builds a user-defined telephone endpoint from the typed number. When the check box is ticked it
 * saves that endpoint through EndpointManager, then hands it to the call window to accept the
 * call. Decline rejects the incoming call and closes the call window. The dialog has a fixed size
 * and places its top-left corner at the centre of the call window.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.internal.telephony.exported.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Dialog for getting a phone number from the user.
 */
public class EnterNumDialog extends Dialog {

    /**
     * Supplies the shell used for positioning, the incoming call to reject and the target of
     * acceptCall. It is dereferenced in configureShell, okPressed and cancelPressed.
     */
    private CallWindow _callWindow;
    /**
     * Mirror of the check box, updated by its listener and read in okPressed. It stays false until
     * the user ticks the box.
     */
    private boolean _selected;
    /**
     * Created in createDialogArea, so okPressed relies on the dialog area having been built.
     */
    private Text _num;

    public EnterNumDialog(Shell parent, CallWindow callWindow) {
        super(parent);
        _callWindow = callWindow;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite gridContainer = new Composite(parent, SWT.NONE);
        gridContainer.setBackground(parent.getBackground());
        GridLayout gridLayout = new GridLayout();
        gridContainer.setLayout(gridLayout);
        gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 15;
        gd.horizontalIndent = 10;
        Label msgLbl = new Label(gridContainer, SWT.NONE);
        msgLbl.setText(Messages.specify_num_to_receive_call);
        msgLbl.setLayoutData(gd);

        _num = new Text(gridContainer, SWT.BORDER);
        gd = new GridData(GridData.FILL_BOTH);
        gd.verticalIndent = 0;
        gd.horizontalIndent = 5;
        gd.heightHint = 15;
        _num.setLayoutData(gd);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        final Button displayCK = new Button(gridContainer, SWT.CHECK);
        displayCK.setText(Messages.save_to_pref_numbers);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalIndent = 10;
        displayCK.setLayoutData(gd);
        displayCK.addSelectionListener(new SelectionListener() {
            public void widgetDefaultSelected(SelectionEvent e) {
            }

            public void widgetSelected(SelectionEvent e) {
                // save the preference if checked
                _selected = displayCK.getSelection();
            }
        });
        return gridContainer;
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);

        newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
        newShell.setText(Messages.specify_num_title);
        newShell.setSize(300, 150);

        // set the location relative to the call window
        Point p = _callWindow.getShell().getLocation();
        // Half the call window's width and height is added to its location. A window at (100, 200)
        // sized 400x300 puts this dialog's corner at (300, 350).
        int width = _callWindow.getShell().getBounds().width / 2;
        int height = _callWindow.getShell().getBounds().height / 2;
        newShell.setLocation(p.x + (width), p.y + (height));

    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Messages.accept, true);
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.decline, false);
    }

    @Override
    protected void okPressed() {
        // Whitespace-only input counts as empty: an error is shown and the dialog stays open.
        // Otherwise the untrimmed text is used both as the display value and for the address URI.
        if (_num.getText().trim().equals("")) {
            MessageDialog.openError(getShell(), Messages.error, Messages.err_missing_phone_num);
        } else {

            EndpointDescriptor endpoint = CallFactory.getInstance().createEndpointDescriptor();
            // otherwise accept the call
            final String num = _num.getText();
            endpoint.setDisplayValue(num);
            endpoint.setAddressUri(TelephonyCoreUtil.convertPhoneNumberToAddressUri(num));
            endpoint.setIsTelephone(true);
            endpoint.setIsUserDefined(true);
            endpoint.setIsVideoDevice(false);

            // save the device to preferences if requested
            if (_selected) {
                EndpointManager.addEndpoint(endpoint);
            }
            // The call is accepted before super.okPressed closes this dialog.
            _callWindow.acceptCall(endpoint);
            super.okPressed();
        }
    }

    @Override
    protected void cancelPressed() {
        IncomingCallEvent event = _callWindow.getIncomingCall();

        // reject the call and close the window.
        try {
            // If rejecting fails, the stack trace is printed and the call window is left open, but
            // this dialog is still cancelled below.
            CallHandler.rejectCall(event);
            _callWindow.close();
        } catch (TelephonyServiceException e) {
            e.printStackTrace();
        }
        super.cancelPressed();
    }
}
