/*
 * Asks how to leave a call when its window is closed, and adapts to the device in use for the
 * place. A computer (softphone) device gets a single message with OK and Cancel, and OK ends the
 * call. Any other device gets custom buttons in a two-column grid: close without hanging up, hang
 * up, and for a moderator a third end-call button. Each custom button records its outcome in
 * _localret and closes the dialog, and open() returns that outcome in place of the standard code.
 * Calls are ended through CallHandler.endCall, and when that throws a telephony failure the dialog
 * stays open.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.InactiveCallException;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class EndCallDialog extends Dialog {

    /**
     * Key of the call: used to look up its call window and passed to every endCall request.
     */
    private final String placeID;
    private boolean isModerator;
    /**
     * Outcome chosen by a custom button. 0 means none was chosen, so open() falls back to the
     * standard return code.
     */
    private int _localret = 0;

    /**
     * Do not close call window Do not hang up
     */
    public static final int DONOTCLOSECALLWINDOW = 2;

    /**
     * Close call window and hang up
     */
    public static final int DOCLOSECALLWINDOW = 3;

    public EndCallDialog(Shell parentShell, String placeID, boolean isModerator) {
        super(parentShell);
        this.placeID = placeID;
        this.isModerator = isModerator;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite gridContainer = (Composite) super.createDialogArea(parent);

        gridContainer.setBackground(parent.getBackground());

        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 1;
        gridLayout.verticalSpacing = 15;
        gridContainer.setLayout(gridLayout);
        gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        EndpointDescriptor e;
        // Same lookup as getDeviceInUse(), which the button bar also uses, so the dialog area and
        // the OK button are built for the same kind of device.
        if (CallWindowHandler.getCallWindow(placeID) != null) {
            e = CallWindowHandler.getCallWindow(placeID).getDeviceInUse();
        } else {
            // no call window for this place, fall back to the preferred device
            e = EndpointManager.getPreferredTelephoneEndpoint();
        }

        // The softphone branch returns early with only the message; here the OK button from
        // createButtonsForButtonBar is what ends the call.
        if (e.isComputer()) {
            gridLayout = new GridLayout(2, false);
            gridLayout.numColumns = 1;
            gridLayout.verticalSpacing = 15;
            gridContainer.setLayout(gridLayout);
            GridData gd = new GridData(GridData.VERTICAL_ALIGN_CENTER);

            Label header1 = new Label(gridContainer, SWT.NONE);
            header1.setText("\n" + Messages.close_msg_softphone + "\n\n");
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 1;
            header1.setLayoutData(gd);
            return gridContainer;
        } else {
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);

            Label header1 = new Label(gridContainer, SWT.NONE);
            header1.setText(Messages.tele_close_window_header);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            header1.setLayoutData(gd);

            // We need the options button here
            Composite innerContainer = new Composite(gridContainer, SWT.NONE);
            innerContainer.setBackground(parent.getBackground());
            // two column grid: buttons on the left, notes on the right
            gridLayout = new GridLayout();
            gridLayout.numColumns = 2;
            gridLayout.verticalSpacing = 5;
            innerContainer.setLayout(gridLayout);
            innerContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

            Button closeDontHangup = new Button(innerContainer, SWT.PUSH);
            closeDontHangup.setText(Messages.close_win_dont_hangup);
            closeDontHangup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            closeDontHangup.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent e) {
                    // do not close window, do not hang up
                    _localret = DONOTCLOSECALLWINDOW;
                    close();
                }
            });

            // Second cell of the first row, beside the first button. It shows the note when SUT is
            // disabled and otherwise a run of spaces, so the column still has content.
            Label tmp = new Label(innerContainer, SWT.NONE);
            if (!CommunityAdapter.isSUTEnabled()) {
                tmp.setText(Messages.tele_close_window_note);
            } else {
                tmp.setText("                                                     ");
            }

            Button closeHangup = new Button(innerContainer, SWT.PUSH);
            closeHangup.setText(Messages.close_win_hangup);
            closeHangup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
            closeHangup.addSelectionListener(new SelectionListener() {
                public void widgetDefaultSelected(SelectionEvent e) {
                }

                public void widgetSelected(SelectionEvent e) {
                    // Passes true to endCall only for a moderator. An inactive call is taken as
                    // already over, so the window still closes with DOCLOSECALLWINDOW. Other
                    // telephony failures leave _localret unchanged and the dialog open.
                    try {
                        // end call too
                        if (EndCallDialog.this.isModerator == true) {
                            CallHandler.endCall(EndCallDialog.this.placeID, true);
                        } else {
                            CallHandler.endCall(EndCallDialog.this.placeID, false);
                        }
                        // closed and hang up...
                        _localret = DOCLOSECALLWINDOW;
                        close();
                    } catch (InactiveCallException ice) {
                        // dont worry about this, just close
                        _localret = DOCLOSECALLWINDOW;
                        close();
                    } catch (TelephonyServiceException err) {
                        // end call failed, stay open
                    }
                }
            });

            // Empty filler for the second column of the hang-up row, so the moderator button, when
            // added, starts a new row below.
            tmp = new Label(innerContainer, SWT.NONE);

            if (isModerator) {
                Button closeEndCall = new Button(innerContainer, SWT.PUSH);
                closeEndCall.setText(Messages.close_win_endcall);
                closeEndCall.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
                closeEndCall.addSelectionListener(new SelectionListener() {
                    public void widgetDefaultSelected(SelectionEvent e) {
                    }

                    public void widgetSelected(SelectionEvent e) {
                        try {
                            // Always passes false, whereas the hang-up button passes true for a
                            // moderator. Any TelephonyServiceException keeps the dialog open with
                            // _localret unchanged.
                            CallHandler.endCall(EndCallDialog.this.placeID, false);
                            _localret = DOCLOSECALLWINDOW;
                            close();
                        } catch (TelephonyServiceException err) {
                            // end call failed, stay open
                        }
                    }

                });
            }
        }
        gridContainer.pack();
        return gridContainer;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is created only for a computer device, matching the softphone branch of
        // createDialogArea. Other devices get Cancel alone in the button bar, next to the custom
        // buttons.
        if (getDeviceInUse().isComputer()) {
            createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
        }
        createButton(parent, IDialogConstants.CANCEL_ID, Messages.cancel, false);
    }

    @Override
    protected void okPressed() {
        // Ends the call first. On failure, the early return skips super.okPressed, so the dialog
        // stays up. On success, super.okPressed still runs after close() and sets the OK return
        // code. Non-computer devices go straight to super.okPressed.
        if (getDeviceInUse().isComputer()) {
            try {
                if (this.isModerator == true) {
                    CallHandler.endCall(placeID, true);
                } else {
                    CallHandler.endCall(placeID, false);
                }
                close();
            } catch (TelephonyServiceException e) {
                // end call failed, stay open
                return;
            }
        }
        super.okPressed();
    }

    /**
     * Re-queried on every call: the device of this place's call window if one is open, otherwise
     * the preferred telephone endpoint.
     */
    private EndpointDescriptor getDeviceInUse() {
        if (CallWindowHandler.getCallWindow(placeID) != null) {
            return CallWindowHandler.getCallWindow(placeID).getDeviceInUse();
        }
        return EndpointManager.getPreferredTelephoneEndpoint();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.end_call_title);
        newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
    }

    @Override
    public int open() {
        // super.open() yields the standard code, and a nonzero _localret from a custom button
        // overrides it. For example, the hang-up button makes open() return 3 (DOCLOSECALLWINDOW).
        int ret = super.open();
        if (_localret != 0) {
            ret = _localret;
        }
        return ret;
    }
}
