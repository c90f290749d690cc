/*
 * Shows an error with an optional shell title, a header line, a details label and a read-only,
 * wrapping, scrollable box holding the message. The constructors only store text, and
 * createDialogArea and configureShell skip any part left null. Unless high contrast is on, the
 * window gets a fixed initial size tuned per platform and system font. Its only button, OK, closes
 * it.
 */
package com.ibm.collaboration.realtime.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class ErrorDialog extends Dialog {

    /**
     * These may stay null with the one-argument constructor; each use is guarded.
     */
    String title;
    String header;
    String msg;

    public ErrorDialog(Shell parentShell) {
        super(parentShell);
    }

    /**
     * As below, with the reason given on its own line after the message in the details.
     */
    public ErrorDialog(Shell parentShell, String title, String header,
            String msg, String reason) {
        // Folds the reason into the message. For msg "Connect failed" and reason "timeout" the
        // text is "Connect failed\ntimeout". With msg null it is just "timeout", and a null or
        // empty reason leaves msg unchanged.
        this(parentShell, title, header, reason == null || reason.length() == 0 ? msg
                : (msg != null ? msg + "\n" : "") + reason); //$NON-NLS-1$
    }

    public ErrorDialog(Shell parentShell, String title, String header,
            String msg) {
        super(parentShell);
        this.title = title;
        this.header = header;
        this.msg = msg;
    }

    @Override
    protected Control createDialogArea(Composite parent) {
        Composite gridContainer = (Composite) super.createDialogArea(parent);

        gridContainer.setBackground(parent.getBackground());

        GridLayout gridLayout = new GridLayout();
        gridLayout.verticalSpacing = 15;
        gridLayout.numColumns = 1;
        gridContainer.setLayout(gridLayout);
        gridContainer.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        Label header1 = new Label(gridContainer, SWT.NONE);
        // The label is created even without a header, so the layout keeps the same rows.
        if (header != null) {
            header1.setText(header);
        }
        gd = new GridData(GridData.FILL_HORIZONTAL);
        header1.setLayoutData(gd);

        gd = new GridData(GridData.FILL_HORIZONTAL);
        Label details = new Label(gridContainer, SWT.NONE);
        details.setText(Messages.details);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        details.setLayoutData(gd);

        // msg text
        Text msg_txt = new Text(gridContainer, SWT.BORDER | SWT.WRAP
                | SWT.V_SCROLL | SWT.MULTI | SWT.READ_ONLY);
        msg_txt.setBackground(Display.getCurrent().getSystemColor(
                SWT.COLOR_LIST_BACKGROUND));
        if (msg != null) {
            msg_txt.setText(msg);
        }
        gd = new GridData(GridData.FILL_BOTH);
        // With these hints the box asks for 120 by 80 pixels, and SWT.WRAP with V_SCROLL lets
        // longer text wrap and scroll within that area.
        gd.widthHint = 120;
        gd.heightHint = 80;
        msg_txt.setLayoutData(gd);

        gridContainer.pack();
        gridContainer.layout();
        parent.redraw();
        parent.getShell().redraw();
        return gridContainer;
    }

    @Override
    protected void createButtonsForButtonBar(Composite parent) {
        createButton(parent, IDialogConstants.OK_ID, Messages.ok, true);
    }

    @Override
    protected void okPressed() {
        close();
    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
        if (title != null) {
            newShell.setText(title);
        }
    }

    @Override
    protected Point getInitialSize() {
        // High contrast falls back to the computed size. Otherwise the width is 310 and the height
        // is 230, plus 30 on Linux or Mac, plus an extra based on the Windows system font height.
        if (!SwtUtils.usingHighContrast()) {
            int vOffset = 0;
            if (OSUtils.isLinux() || OSUtils.isMac())
                vOffset = 30;
            int extra = 0;
            if (OSUtils.isWin32()) {
                int hight = Display.getCurrent().getSystemFont()
                        .getFontData()[0].getHeight();
                // The first test amounts to height >= 10 and gives 11, then heights 11 and 12 get
                // 35 instead. For example, 9 gives 0, 12 gives 35 (total 265) and 14 gives 11.
                if (hight > 9 && hight >= 10) {
                    extra = 11;
                }
                if (hight > 10 && hight <= 12) {
                    extra = 35;
                }
            }
            return new Point(310, 230 + vOffset + extra);
        }
        return super.getInitialSize();
    }

    /**
     * Standalone launcher that opens the dialog on a new display with a title, a header and a long
     * message, then disposes the display.
     */
    public static void main(String[] args) {
        Display d = new Display();
        Shell s = new Shell();
        try {
            s.setLayout(new GridLayout());
            ErrorDialog c = new ErrorDialog(s, "error",
                    "can't connect",
                    "a;ldskfja;jskadkkkkkkkkkkkkkkkkkkkkkkkkkkkfljgdslfjgs;kjg;fdskjf;akdjf;sadk fc ;ljdljf;lajf ;ak ;j;ldsajfldskjflas k kkkkkkkkkkkkkkkkkk asdkfja;dskfj;af a;dkjf;sajf;jlfkdsjlfaj; fa;skdjf;askj a;dkjf;ajf;  adksj;lajfkjiwerjkfj  alkjfd;asdjfowurlkjdf ;ajf worlejf lsajfouewr");
            c.open();
            s.dispose();
            while (!s.isDisposed()) {
                if (!d.readAndDispatch()) {
                    d.sleep();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            d.dispose();
        }
    }
}
