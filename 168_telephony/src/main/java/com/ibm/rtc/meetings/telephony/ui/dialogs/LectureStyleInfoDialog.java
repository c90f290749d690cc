/*
 * Shows a non-modal information pop-up about lecture style: a black header strip with a title, two
 * wrapping text labels in one column, and an OK button that disposes the shell. The JFace Dialog
 * lifecycle drives it: configureShell sets the window caption, createDialogArea builds the header
 * and labels, and createButtonsForButtonBar adds the button. Because blocking on open is turned
 * off, open returns as soon as the pop-up is shown and the caller keeps running while it stays up.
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
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class LectureStyleInfoDialog extends Dialog {

    private final static Logger logger = Logger.getLogger(LectureStyleInfoDialog.class.getPackage().getName());
    private Shell parent;
    private Participant _participant;
    
    public LectureStyleInfoDialog(Shell parent, Participant participant) {
        this(parent, participant, null);
    }

    public LectureStyleInfoDialog(Shell parent, Participant participant, String title) {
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
        shell.setText(Messages.ibm_sametime);

    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite composite = parent;
        // The header is created on the raw parent before super.createDialogArea runs, so it is
        // added to the parent ahead of the standard dialog area and sits above it.
        TelephonyUtil.createTopBlackCompositeForPopUpDialogs(composite, Messages.avshelf_title_lecture_style);

        // From here on the local variable points at the standard area returned by the base class,
        // so every later widget goes into that area and not into the parent that holds the header.
        composite = (Composite) super.createDialogArea(composite);
        composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));
        GridLayout gridLayout = new GridLayout(1, false);
        composite.setLayout(gridLayout);
        // Set after setLayout but on the same layout object, so the 25-pixel gap between the two
        // labels still applies on the next layout pass.
        gridLayout.verticalSpacing = 25;

        GridData gridData1 = null;

        // For a Catalan or Japanese UI the label fills and grabs the row width; otherwise it is
        // centred at its preferred size. In both cases widthHint 400 makes the wrapping label fold
        // its text at 400 pixels instead of widening the window.
        if (TelephonyUtil.isCatalan() || TelephonyUtil.isJapanese()) {
            gridData1 = new GridData(SWT.FILL, SWT.FILL, true, false);
        } else {
            gridData1 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        }
        gridData1.horizontalSpan = 1;
        gridData1.widthHint = 400;
        composite.setLayoutData(gridData1);
        Label labelName1 = new Label(composite, SWT.WRAP);
        labelName1.setText(Messages.avshelf_label_this_is_lecture_style);
        labelName1.setLayoutData(gridData1);
        // Copying the area's background lets the label blend into the pop-up colour rather than
        // keep the system default.
        labelName1.setBackground(composite.getBackground());

        GridData gridData2 = null;

        // Same locale rule as the first label, so both labels line up the same way.
        if (TelephonyUtil.isCatalan() || TelephonyUtil.isJapanese()) {
            gridData2 = new GridData(SWT.FILL, SWT.FILL, true, false);
        } else {
            gridData2 = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
        }
        gridData2.horizontalSpan = 1;
        gridData2.widthHint = 400;
        composite.setLayoutData(gridData2);
        Label labelName2 = new Label(composite, SWT.WRAP);
        labelName2.setText(Messages.avshelf_label_info_lecture_style);
        labelName2.setLayoutData(gridData2);
        labelName2.setBackground(composite.getBackground());

        return composite;
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Passing true makes OK the shell's default button, so pressing Enter selects it as well
        // as clicking it.
        final Button okButton = createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
        okButton.addSelectionListener(new SelectionAdapter() {

            @Override
            public void widgetSelected(SelectionEvent e) {

                // The shell is only disposed while it still exists, which keeps a repeated or late
                // selection from failing on a null shell.
                if (getShell() != null)
                    getShell().dispose();
            }

        });
    }

}
