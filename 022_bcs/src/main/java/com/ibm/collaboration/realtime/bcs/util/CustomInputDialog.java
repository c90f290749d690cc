package com.ibm.collaboration.realtime.bcs.util;

import com.ibm.collaboration.realtime.bcs.strings.Messages;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.resource.StringConverter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Input dialog similar to the JFace InputDialog with a custom painted title bar
 */
public class CustomInputDialog extends Dialog {

    /**
     * The title of the dialog.
     */
    private String title;

    /**
     * The message to display.
     */
    private String message;

    /**
     * The input value; the empty string by default.
     */
    private String value = ""; //$NON-NLS-1$

    /**
     * The input validator, or <code>null</code> if none.
     */
    private IInputValidator validator;

    /**
     * Ok button widget.
     */
    private Button okButton;

    /**
     * Input text widget.
     */
    private Text text;

    /**
     * Error message text widget.
     */
    private Text errorMessageText;

    /**
     * Error message string.
     */
    private String errorMessage;

    /**
     * Composite the title is painted on
     */
    private Composite titleComposite;

    /**
     * Title font
     */
    private Font titleFont;

    /**
     * Text Font
     */
    private Font messageFont;

    /**
     * Custom title for the wizard
     */
    private String wizardTitle;

    /**** The background color used throughout the wizard */
    private Color bckColor;

    /**
     * Text for the OK button
     */
    private String okButtonText;

    /**
     * Icons to set in the wizard
     */

    private Image[] icons;

    /**** The Label that displays the message */
    private Label messageLabel;

    /**
     * Creates an input dialog with OK and Cancel buttons. Note that the dialog
     * will have no visual representation (no widgets) until it is told to open.
     * <p>
     * Note that the <code>open</code> method blocks for input dialogs.
     * </p>
     * 
     * @param parentShell
     *            the parent shell, or <code>null</code> to create a top-level
     *            shell
     * @param dialogTitle
     *            the dialog title
     * @param dialogMessage
     *            the dialog message
     * @param initialValue
     *            the initial input value, or <code>null</code> if none
     *            (equivalent to the empty string)
     * @param okButtonText1
     *            the text for the OK button
     * @param aValidator
     *            an input validator, or <code>null</code> if none
     * @param icons1
     *            the shell icons, or <code>null</code> if none
     */
    public CustomInputDialog(Shell parentShell, String dialogTitle, String dialogMessage, String initialValue,
            String okButtonText1, IInputValidator aValidator, Image icons1[]) {
        // The dialog title is kept for the painted title bar only; the shell itself shows the
        // product name. A null initial value is stored as the empty string, so the input field
        // always starts with a string.
        super(parentShell);
        this.title = dialogTitle;
        this.message = dialogMessage;
        this.okButtonText = okButtonText1;
        FontData data = new FontData("Arial", 11, SWT.NORMAL);
        messageFont = new Font(Display.getDefault(), data);
        this.icons = icons1;
        FontData titleFontData = new FontData("Arial", 13, SWT.BOLD);
        titleFont = new Font(Display.getDefault(), titleFontData);
        if (initialValue == null) {
            value = "";//$NON-NLS-1$
        } else {
            value = initialValue;

        }
        this.validator = aValidator;
    }

    /*
     * (non-Javadoc) Method declared on Dialog.
     */
    protected void buttonPressed(int buttonId) {
        // The text is read here, before the superclass closes the dialog and its widgets go away.
        // Any button other than OK sets the value to null, so getValue returns null after Cancel.
        if (buttonId == IDialogConstants.OK_ID) {
            value = text.getText();
        } else {
            value = null;
        }
        super.buttonPressed(buttonId);
    }

    /*
     * (non-Javadoc) Method declared on Window.
     */
    protected void configureShell(Shell shell) {
        // The window caption is always the product name. The caller's title is drawn by paint
        // instead.
        shell.setText(Messages.productName);
        final Color shellColor = new Color(Display.getCurrent(), 238, 238, 238);
        shell.setBackground(BCSActionUtil.getAccessibleBackgroundColor(shell, shellColor));
        shell.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                shellColor.dispose();
                titleFont.dispose();
                messageFont.dispose();
            }
        });
        // With INHERIT_DEFAULT, child controls that have no background of their own show the shell
        // background.
        shell.setBackgroundMode(SWT.INHERIT_DEFAULT);
        // Custom icons are set after the superclass call, so they replace any images the
        // superclass installs on the shell.
        super.configureShell(shell);
        if (icons != null) {
            shell.setImages(icons);
        }

    }

    /*
     * (non-Javadoc) Method declared on Dialog.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // create OK and Cancel buttons by default
        okButton = createButton(parent, Dialog.OK, okButtonText, true);
        createButton(parent, Dialog.CANCEL, IDialogConstants.CANCEL_LABEL, false);
        //do this here because setting the text will set enablement on the ok
        // button
        text.setFocus();
        // Setting the text fires the modify listener, which validates the input and enables or
        // disables OK. Selecting all means the first keystroke replaces the initial value.
        if (value != null) {
            text.setText(value);
            text.selectAll();
        }
    }

    /*
     * (non-Javadoc) Method declared on Dialog.
     */
    protected Control createDialogArea(Composite parent) {
        // create composite
        Composite composite = (Composite) super.createDialogArea(parent);
        final Color areaColor = new Color(Display.getCurrent(), 255, 255, 255);
        bckColor = BCSActionUtil.getAccessibleBackgroundColor(composite, areaColor);
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                areaColor.dispose();
            }
        });
        composite.setBackground(bckColor);
        composite.setBackgroundMode(SWT.INHERIT_DEFAULT);

        // The cast relies on the superclass dialog area using a GridLayout. Zero margins and
        // spacing let the title bar reach the dialog edges.
        GridLayout layout = (GridLayout) composite.getLayout();
        layout.verticalSpacing = 0;
        layout.horizontalSpacing = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        titleComposite = new Composite(composite, 0);
        GridData gridData = new GridData(GridData.FILL, GridData.CENTER, true,
                false, 1, 1);
        gridData.heightHint = 30;
        gridData.heightHint = BCSActionUtil.getPanelHeight(titleComposite, title);
        messageLabel = new Label(composite, SWT.WRAP);
        messageLabel.setText(message);
        GridData data = new GridData();
        data.horizontalIndent = 10;
        data.verticalIndent = 10;
        data.grabExcessHorizontalSpace = true;
        data.verticalAlignment = GridData.CENTER;
        data.grabExcessVerticalSpace = false;
        // Converting dialog units ties the wrap width of the message to the dialog font, so the
        // label wraps at that width.
        data.widthHint = convertHorizontalDLUsToPixels(IDialogConstants.MINIMUM_MESSAGE_AREA_WIDTH);

        messageLabel.setLayoutData(data);
        messageLabel.setFont(parent.getFont());

        // This value is the one the layout uses. It is the same call paint uses for the gradient
        // height, so the painted bar fills the title composite.
        gridData.heightHint = BCSActionUtil.getPanelHeight(messageLabel, title);
        titleComposite.setLayoutData(gridData);

        text = new Text(composite, getInputTextStyle());
        GridData data2 = new GridData(GridData.FILL_HORIZONTAL);
        data2.horizontalAlignment = SWT.LEFT;
        // The field has a fixed width of 413 pixels, is left aligned, and does not stretch with
        // the dialog.
        data2.widthHint = 413;
        data2.verticalAlignment = GridData.CENTER;
        data2.grabExcessHorizontalSpace = false;
        data2.horizontalIndent = 10;
        data2.verticalIndent = 5;
        text.setLayoutData(data2);
        text.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateInput();
            }
        });

        titleComposite.addPaintListener(new PaintListener() {

            public void paintControl(PaintEvent e) {
                paint(e);

            }

        });

        // The error field is created last. The stored message is applied to it right away, before
        // the OK button exists, so at that point only the field is updated.
        errorMessageText = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        errorMessageText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        errorMessageText.setBackground(errorMessageText.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
        // Set the error message text
        setErrorMessage(errorMessage);

        return composite;
    }

    /**
     * Returns the string typed into this input dialog.
     * 
     * @return the input string
     */
    public String getValue() {
        return value;
    }

    /**
     * Validates the input.
     * <p>
     * The default implementation of this framework method delegates the request
     * to the supplied input validator object; if it finds the input invalid,
     * the error message is displayed in the dialog's message line. This hook
     * method is called whenever the text changes in the input field.
     * </p>
     */
    protected void validateInput() {
        // With no validator, every input, including an empty one, counts as valid and OK stays
        // enabled.
        String errorMessage = null;
        if (validator != null) {
            errorMessage = validator.isValid(text.getText());
        }
        setErrorMessage(errorMessage);
    }

    /**
     * Sets or clears the error message and enables the OK button only when
     * there is no error.
     */
    public void setErrorMessage(String aErrorMessage) {
        errorMessage = aErrorMessage;
        // Before the dialog area exists, or after it is disposed, only the string is kept. It is
        // shown the next time the dialog area is created.
        if (errorMessageText != null && !errorMessageText.isDisposed()) {
            // A hidden control still takes up layout space, so the blank two-line placeholder
            // keeps room for a two-line message and the layout does not shift.
            errorMessageText.setText(errorMessage == null ? " \n " : errorMessage); //$NON-NLS-1$
            // Disable and hide the error message text control if there is no
            // error, or no error text (empty or whitespace only).
            boolean hasError = errorMessage != null
                    && (StringConverter.removeWhiteSpaces(errorMessage)).length() > 0;
            // Visibility and OK enablement follow different rules. "" or "  " hides the field but
            // still disables OK, because OK is enabled only for a null message.
            errorMessageText.setEnabled(hasError);
            errorMessageText.setVisible(hasError);
            errorMessageText.getParent().update();
            // Access the ok button by id
            Control button = getButton(IDialogConstants.OK_ID);
            // This is null until createButtonsForButtonBar has run.
            if (button != null) {
                button.setEnabled(errorMessage == null);
            }
        }
    }

    /**
     * Returns the style bits for the input text widget.
     */
    protected int getInputTextStyle() {
        return SWT.SINGLE | SWT.BORDER;
    }

    /**
     * Paints the gradient title bar
     */
    public void paint(PaintEvent e) {
        // The title bar is a vertical gradient from dark grey to near black, with the title drawn
        // in white at (10, 6). Its height comes from the same call as the layout height hint. The
        // GC colours and font are put back afterwards, because the paint event owns the GC.
        Composite source = (Composite) e.getSource();
        Rectangle rect = source.getClientArea();
        int imageOffsetX = 10;
        int imageOffsetY = 6;
        int textOffsetX = 10;
        int textOffsetY = 6;

        int endOfTitle = BCSActionUtil.getPanelHeight(messageLabel, title);

        Color fg = e.gc.getForeground();
        Color bg = e.gc.getBackground();
        Color top = new Color(Display.getCurrent(), 70, 70, 70);
        Color bottom = new Color(Display.getCurrent(), 17, 17, 17);
        e.gc.setForeground(top);
        e.gc.setBackground(bottom);

        // With vertical set to true, the foreground colour is at the top and blends into the
        // background colour at the bottom.
        e.gc.fillGradientRectangle(0, 0, rect.width, endOfTitle, true);
        e.gc.setForeground(fg);
        e.gc.setBackground(bg);
        top.dispose();
        bottom.dispose();

        e.gc.setFont(titleFont);
        Color white = new Color(Display.getCurrent(), 255, 255, 255);
        e.gc.setForeground(white);
        e.gc.drawString(title, textOffsetX, textOffsetY, true);
        e.gc.setForeground(fg);
        white.dispose();
        e.gc.setFont(source.getFont());

    }

}
