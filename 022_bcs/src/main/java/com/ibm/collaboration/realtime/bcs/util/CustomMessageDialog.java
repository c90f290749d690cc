/*
 * Shows a wrapped message below a title bar painted as a dark vertical gradient with the title in
 * bold white text, with an OK button and, if asked for, a No or Cancel button. The constructors
 * only store the strings, the flag and the icons. Widgets appear when the framework calls
 * createDialogArea, which sizes an empty title composite from the message label and hooks paint to
 * it. paint reads messageLabel and wizardTitle, so it depends on createDialogArea having run
 * first.
 */
package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class CustomMessageDialog extends Dialog {

    /**
     * Composite to paint the background on
     */
    private Composite composite;

    /**
     * Title font
     */
    private Font titleFont;

    /**
     * Font for the message text
     */
    private Font messageFont;

    /**
     * Title of the panel
     */
    private String wizardTitle;

    /**
     * Determines if we have a Cancel button
     */
    private boolean cancelButton;

    /**
     * Message text
     */
    private String message;

    /**
     * Text for the OK button
     */
    private String okButtonText;

    /**
     * Icons to set in the wizard
     */

    private Image[] icons;

    /**
     * createDialogArea creates this label, and paint measures it to find how tall the gradient
     * band is.
     */
    private Label messageLabel;

    /**
     * Constructor that presets the OK and Cancel button text and the button id
     * that is pressed. If cancel is false, no cancel button is displayed in
     * addition to OK. Specify "Yes" as the OK button text to get the additional
     * "No" (cancel) button.
     * 
     * @param parentShell
     * @param dialogTitle
     * @param dialogMessage
     * @param buttonText
     * @param cancel
     * @param icons1
     */
    public CustomMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, String buttonText,
            boolean cancel) {
        // Passes null for the icons and otherwise behaves like the six-argument constructor.
        this(parentShell, dialogTitle, dialogMessage, buttonText, cancel, null);
    }

    public CustomMessageDialog(Shell parentShell, String dialogTitle, String dialogMessage, String buttonText,
            boolean cancel, Image icons1[]) {
        // No widgets, fonts or colors are made here, so nothing needs disposing until the dialog
        // opens.
        super(parentShell);
        this.wizardTitle = dialogTitle;
        this.message = dialogMessage;
        cancelButton = cancel;
        okButtonText = buttonText;
        this.icons = icons1;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite comp) {
        this.composite = comp;

        // The grey is applied to the outer composite before super creates the inner area, and
        // INHERIT_DEFAULT lets children with no background of their own show it. The listener
        // below disposes this color.
        final Color greyColor = new Color(Display.getCurrent(), 238, 238, 238);
        comp.setBackground(BCSActionUtil.getAccessibleBackgroundColor(comp, greyColor));
        comp.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // super gives the inner composite a GridLayout, which the cast below depends on.
        Composite parent = (Composite) super.createDialogArea(comp);

        final Color whiteColor = new Color(Display.getCurrent(), 255, 255, 255);
        parent.setBackground(BCSActionUtil.getAccessibleBackgroundColor(comp, whiteColor));

        GridLayout layout = (GridLayout) parent.getLayout();

        // Zero side and top margins let the title band reach the edges, and the 10 pixel bottom
        // margin leaves space under the message.
        layout.marginBottom = 10;
        layout.marginWidth = 0;
        layout.marginHeight = 0;

        // The title composite has no children; everything in it is drawn by paint.
        Composite titleComposite = new Composite(parent, 0);
        GridData gridData = new GridData(GridData.FILL, SWT.TOP, true,
                false, 1, 1);
        titleComposite.setLayoutData(gridData);
        Composite messageComposite = new Composite(parent, 0);

        GridLayout gl = new GridLayout();
        gl.marginBottom = 10;
        gl.marginWidth = 10;
        gl.marginHeight = 0;
        messageComposite.setLayout(gl);

        // The message font is 14 points on Mac and 10 points elsewhere.
        int fontSize = OSUtils.isMac() ? 14 : 10;

        messageLabel = new Label(messageComposite, SWT.WRAP);
        FontData data = new FontData("Arial", fontSize, SWT.NORMAL);
        messageFont = new Font(Display.getDefault(), data);
        messageLabel.setFont(messageFont);
        // Frees the message font and both colors made in this method when the outer composite is
        // disposed.
        comp.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                messageFont.dispose();
                greyColor.dispose();
                whiteColor.dispose();
            }
        });
        // With SWT.WRAP, a 400 pixel width hint makes long messages wrap instead of widening the
        // dialog.
        GridData data2 = new GridData(SWT.LEFT, SWT.CENTER, false, true, 1, 1);
        data2.widthHint = 400;
        messageLabel.setLayoutData(data2);

        messageLabel.setText(message);

        // Computed after the label has its font and text. paint uses the same call, so the
        // gradient fills this composite.
        gridData.heightHint = BCSActionUtil.getPanelHeight(messageLabel, wizardTitle);

        titleComposite.addPaintListener(new PaintListener() {
            public void paintControl(PaintEvent e) {
                paint(e);
            }
        });
        return parent;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.Dialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // OK is the default button and always uses the caller's text.
        createButton(parent, Dialog.OK, okButtonText, true);
        // With cancel true and OK text equal to YES_LABEL, the second button is labeled No. With
        // any other text it is labeled Cancel. With cancel false only OK appears. Both extra
        // buttons use the CANCEL id.
        if (cancelButton && okButtonText.equals(IDialogConstants.YES_LABEL)) {
            createButton(parent, Dialog.CANCEL, IDialogConstants.NO_LABEL, false);
        } else if (cancelButton && !(okButtonText.equals(IDialogConstants.YES_LABEL))) {
            createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);
        }

    }

    /**
     * Paints the gradient title bar
     */

    public void paint(PaintEvent e) {
        // The source is the title composite, the only control this listener is added to.
        Composite source = (Composite) e.getSource();

        Rectangle rect = source.getClientArea();
        int imageOffsetX = 10;
        int imageOffsetY = 6;

        int textOffsetX = 10;
        int textOffsetY = 6;

        int endOfTitle = BCSActionUtil.getPanelHeight(messageLabel, wizardTitle);

        FontData data = new FontData("Arial", 13, SWT.BOLD);

        // A new font is made on each paint and disposed at the end of this method.
        titleFont = new Font(Display.getDefault(), data);

        // The GC's colors are saved so they can be restored after the gradient and the title are
        // drawn.
        Color fg = e.gc.getForeground();
        Color bg = e.gc.getBackground();

        Color gradientTop = new Color(Display.getCurrent(), 70, 70, 70);
        Color gradientBottom = new Color(Display.getCurrent(), 17, 17, 17);
        e.gc.setForeground(gradientTop);
        e.gc.setBackground(gradientBottom);

        // Vertical fill from grey 70 at the top to grey 17 at the bottom, across the full width
        // and down to the measured band height.
        e.gc.fillGradientRectangle(0, 0, rect.width, endOfTitle, true);
        e.gc.setForeground(fg);
        e.gc.setBackground(bg);
        gradientTop.dispose();
        gradientBottom.dispose();

        e.gc.setFont(titleFont);
        Color titleColor = new Color(Display.getCurrent(), 255, 255, 255);
        e.gc.setForeground(titleColor);
        // Drawn with a transparent background at (10, 6), so the gradient shows behind the
        // letters.
        e.gc.drawString(wizardTitle, textOffsetX, textOffsetY, true);
        e.gc.setForeground(fg);
        // The GC's font is restored before titleFont is disposed, so the GC never keeps a disposed
        // font.
        e.gc.setFont(source.getFont());
        titleColor.dispose();
        titleFont.dispose();

    }

    /*
     * 
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
     */
    protected void configureShell(Shell shell) {
        // super runs first, then the shell title is replaced with the product name.
        super.configureShell(shell);
        shell.setText(Messages.productName);
    }

}
