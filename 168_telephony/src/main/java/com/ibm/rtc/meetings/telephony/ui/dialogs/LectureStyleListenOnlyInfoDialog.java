/*
 * Shows a non-modal listen-only notice with a header strip, two wrapping labels and an OK button,
 * and lets at most one instance of this class show at a time. A static flag shared by all
 * instances records whether one is up: open skips super.open while it is set, and both the OK
 * button and a dispose listener on the shell clear it. The dispose listener is registered in
 * createDialogArea, which JFace calls during super.open, so disposing the shell by any route, not
 * only through OK, lets the next open show the pop-up again.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.ui.util.ColorCache;

import java.util.logging.Logger;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LectureStyleListenOnlyInfoDialog extends Dialog {

    private final static Logger logger = Logger.getLogger(LectureStyleListenOnlyInfoDialog.class.getPackage().getName());
    private Shell parent;
    private Participant _participant;
    /**
     * Static, so it is shared by every instance and every caller; each close path must reset it,
     * or later calls to open show nothing.
     */
    private static boolean isAlreadyOpened = false;

    public LectureStyleListenOnlyInfoDialog(Shell parent, Participant participant) {
        this(parent, participant, null);
    }

    /**
     * Overriding to ensure only one dialog open at a time.
     * 
     * @see org.eclipse.jface.dialogs.Dialog#open()
     */
    @Override
    public int open() {
        // When an instance is already up, super.open is skipped and 0 is returned without a shell
        // being built. Example: the first call shows the pop-up and sets the flag; a second call
        // before it closes returns 0 and shows nothing.
        int ret = 0;
        if (!isAlreadyOpened) {
            ret = super.open();
        }
        // With blocking off, super.open returns once the shell is visible, so the flag is set
        // while the pop-up is still showing.
        LectureStyleListenOnlyInfoDialog.isAlreadyOpened = true;
        return ret;
    }

    public LectureStyleListenOnlyInfoDialog(Shell parent, Participant participant, String title) {
        super(parent);
        this.parent = parent;

        setShellStyle(2273);

        // Perform the Dialog open in a non blocking manner
        setBlockOnOpen(false);

        this._participant = participant;
    }

    @Override
    protected void configureShell(Shell shell) {
        super.configureShell(shell);
        shell.setText(Messages.avshelf_title_listen_only_mode);

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = parent;
        // The header title and the shell caption both use the listen-only message.
        TelephonyUtil.createTopBlackCompositeForPopUpDialogs(composite, Messages.avshelf_title_listen_only_mode);

        composite = (Composite) super.createDialogArea(composite);
        composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
        GridLayout gridLayout = new GridLayout(1, false);
        // One column with a 25-pixel gap; each label is centred and wraps at 400 pixels.
        gridLayout.verticalSpacing = 25;
        composite.setLayout(gridLayout);

        GridData gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData1.horizontalSpan = 1;
        gridData1.widthHint = 400;
        composite.setLayoutData(gridData1);
        Label labelName1 = new Label(composite, SWT.WRAP);
        labelName1.setText(Messages.avshelf_label_listen_only_mode);
        labelName1.setLayoutData(gridData1);
        labelName1.setBackground(composite.getBackground());

        GridData gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        gridData2.horizontalSpan = 1;
        gridData2.widthHint = 400;
        composite.setLayoutData(gridData2);
        Label labelName2 = new Label(composite, SWT.WRAP);
        labelName2.setText(Messages.avshelf_label_use_request_to_speak);
        labelName2.setLayoutData(gridData2);
        labelName2.setBackground(composite.getBackground());

        // JFace creates the shell before it builds the dialog area, so the shell is normally
        // present here; the check avoids a null shell throwing.
        if (getShell() != null) {
            // The listener clears the flag whenever the shell is disposed, covering closes that do
            // not go through the OK button.
            getShell().addDisposeListener(new DisposeListener() {

                @Override
                public void widgetDisposed(DisposeEvent e) {
                    // set to false on close.
                    LectureStyleListenOnlyInfoDialog.isAlreadyOpened = false;
                }
            });
        }
        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        final Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
        okButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {
                // The flag is cleared here as well as in the dispose listener; both write the same
                // value, so which runs first does not matter.
                LectureStyleListenOnlyInfoDialog.isAlreadyOpened = false;
                if (getShell() != null)
                    getShell().dispose();
            }

        });
    }

}
