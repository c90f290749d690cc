/*
 * A resizable JFace dialog that collects customer feedback and sends it. The form has a tool
 * choice, a rating, comments, a name and an email. createDialogArea builds the scrolled form and
 * fills the tool combo from getFeedbackSelections, which asks getToolFullName for each extension's
 * "name&&version". It then preselects an entry through setFeedbackFor. The rating field is updated
 * at once by the radio listeners. The text fields and the combo reach their fields only when
 * Submit calls captureValues. Submit then runs validate, builds a CustomerFeedback and sends it
 * while a non-blocking progress message is shown.
 */
package com.ibm.esupport.customer.feedback.ui.form;

import com.ibm.esupport.customer.feedback.core.CustomerFeedback;
import com.ibm.esupport.customer.feedback.ui.Feedback_UILogger;
import com.ibm.esupport.internal.customer.feedback.nls.Messages;

import java.text.Collator;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.InvalidRegistryObjectException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.IShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.osgi.framework.Bundle;

public class CustomerFeedbackDialog extends Dialog {
    /**
     * Vertical indent, in pixels, above the ratings group and above the comments label.
     */
    private final int TOP_PADDING = 20;
    private static final String EMPTY_STRING = ""; //$NON-NLS-1$

    private static String className = CustomerFeedbackDialog.class.getName();
    private static Logger logger = Feedback_UILogger.logger;

    /**
     * Default tool choice, and the text always placed at index 0 of the combo.
     */
    private String ISA = "IBM Support Assistant"; // $NON-NLS-1$
    private String name = EMPTY_STRING; // $NON-NLS-1$
    private String email = EMPTY_STRING; // $NON-NLS-1$
    private String rating = EMPTY_STRING; // $NON-NLS-1$
    private String comments = EMPTY_STRING; // $NON-NLS-1$
    /**
     * Starts as the default tool entry and is replaced by the combo's visible label on each
     * Submit, so it never holds the "&&version" suffix.
     */
    private String selection = ISA; //$NON-NLS-1$

    /**
     * @return the selection
     */
    public String getSelection() {
        return selection;
    }

    /**
     * @param selection
     *            the selection to set
     */
    public void setSelection(String selection) {
        this.selection = selection;
    }

    /**
     * Set to true as soon as a submit passes validation, before sending, so it stays true even
     * when the send throws.
     */
    private boolean performSubmit = false;
    private Text nameTextbox;
    private Text emailTextbox;
    private Button ratings1Radio;
    private Button ratings2Radio;
    private Button ratings3Radio;
    private Button ratings4Radio;
    private Button ratings5Radio;
    private Button ratingsNARadio;
    private Text commentsTextbox;
    private Group ratingsGroup;
    /**
     * Rebuilt by validate on every submit and then joined into the error message.
     */
    private ArrayList missingFieldMsgs = new ArrayList(); // messages for UI fields where the given value is empty
    private Composite parent;
    /**
     * Width and height hints in pixels for the dialog area. The scrolled composite handles a
     * smaller window.
     */
    private int shellWidth = 650;
    private int shellHeight = 490;

    private Combo fbSelection;
    /**
     * Parallel arrays in combo order: selections holds "name&&version" and selectionLabels holds
     * only the name that the combo shows.
     */
    private String selections[] = null;
    private String selectionLabels[] = null;

    /**
     * Tool name passed to the three-argument constructor. It is matched against the combo labels
     * to preselect an entry.
     */
    private String feedbackFor = null;

    public CustomerFeedbackDialog(Shell parentShell) {
        super(parentShell);
        // RESIZE is added to the default shell style so the user can shrink or grow the window.
        // The scrolled form below keeps every field reachable.
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public CustomerFeedbackDialog(IShellProvider parentShell) {
        super(parentShell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
    }

    public CustomerFeedbackDialog(Shell shell, String whichTool) {
        super(shell);
        setShellStyle(getShellStyle() | SWT.RESIZE);
        this.feedbackFor = whichTool;
    }

    @Override
    protected Control createDialogArea(Composite parentControl) {
        // initialize the UI
        parent = (Composite) super.createDialogArea(parentControl);
        GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
        gd.widthHint = shellWidth;
        gd.heightHint = shellHeight;
        parent.setLayoutData(gd);
        parent.getShell().setText(Messages.getString("CustomerFeedbackForm.0")); // $NON-NLS-1$

        // In a two-column grid, each widget takes the next free cell, left to right. The bare
        // Label widgets below only fill cells so that the later widgets line up in the right
        // column.
        GridLayout grid = new GridLayout(2, false);
        grid.marginTop = 5;
        parent.setLayout(grid);

        // create this composite with a scrolled composite and all the UI to display the UI
        ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
        sc.setLayoutData(new GridData(GridData.FILL_BOTH));
        sc.setExpandHorizontal(true);
        sc.setExpandVertical(true);
        sc.setLayout(new GridLayout());
        Composite problemComposite = new Composite(sc, SWT.NONE);
        GridData pcgd = new GridData(SWT.FILL, SWT.FILL, true, true);
        pcgd.widthHint = SWT.BEGINNING;
        pcgd.heightHint = SWT.BEGINNING;
        problemComposite.setLayoutData(pcgd);
        GridLayout gl = new GridLayout(2, false);
        problemComposite.setLayout(gl);

        // empty row
        Label label0 = new Label(problemComposite, SWT.NONE);
        Label label1 = new Label(problemComposite, SWT.NONE);

        // top label on form
        label1 = new Label(problemComposite, SWT.NONE);
        GridData gridData7 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData7.horizontalSpan = 2;
        label1.setLayoutData(gridData7);
        label1.setText(Messages.getString("CustomerFeedbackForm.topText")); // $NON-NLS-1$

        // empty row
        Label label2 = new Label(problemComposite, SWT.NONE);
        label2 = new Label(problemComposite, SWT.NONE);

        label2 = new Label(problemComposite, SWT.NONE);
        label2.setText(Messages.getString("CustomerFeedbackForm.feedbackFor"));

        fbSelection = new Combo(problemComposite, SWT.DROP_DOWN | SWT.READ_ONLY);
        fbSelection.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, false));
        // getFeedbackSelections must run before setFeedbackFor, because it fills selectionLabels,
        // which setFeedbackFor searches. If feedbackFor matches no label, no entry gets selected.
        fbSelection.setItems(getFeedbackSelections());
        // No tool was named, or only whitespace was given, so index 0, the default entry, is
        // chosen.
        if (feedbackFor == null || feedbackFor.trim().length() == 0) {
            fbSelection.select(0);
        }
        else {
            setFeedbackFor(feedbackFor);
        }

        // rating group box and radio buttons
        ratingsGroup = new Group(problemComposite, SWT.SHADOW_ETCHED_OUT);
        GridData gridData6 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData6.horizontalSpan = 2; // span all cells in this window
        gridData6.verticalIndent = TOP_PADDING;
        ratingsGroup.setLayoutData(gridData6);
        GridLayout gridLayout6 = new GridLayout();
        ratingsGroup.setLayout(gridLayout6);
        ratingsGroup.setText(Messages.getString("CustomerFeedbackForm.5"));

        ratings1Radio = new Button(ratingsGroup, SWT.RADIO);
        ratings1Radio.setText(Messages.getString("CustomerFeedbackForm.rate1"));
        addRatingsListener(ratings1Radio);
        // The first radio starts selected and rating is set to the same label that its listener
        // would store. A dialog that is submitted untouched therefore passes validate.
        ratings1Radio.setSelection(true);
        rating = Messages.getString("CustomerFeedbackForm.rate1"); // assign value
        ratings2Radio = new Button(ratingsGroup, SWT.RADIO);
        ratings2Radio.setText(Messages.getString("CustomerFeedbackForm.rate2"));
        addRatingsListener(ratings2Radio);
        ratings3Radio = new Button(ratingsGroup, SWT.RADIO);
        ratings3Radio.setText(Messages.getString("CustomerFeedbackForm.rate3"));
        addRatingsListener(ratings3Radio);
        ratings4Radio = new Button(ratingsGroup, SWT.RADIO);
        ratings4Radio.setText(Messages.getString("CustomerFeedbackForm.rate4"));
        addRatingsListener(ratings4Radio);
        ratings5Radio = new Button(ratingsGroup, SWT.RADIO);
        ratings5Radio.setText(Messages.getString("CustomerFeedbackForm.rate5"));
        addRatingsListener(ratings5Radio);

        // comments
        Label label3 = new Label(problemComposite, SWT.NONE);
        label3.setText(Messages.getString("CustomerFeedbackForm.6")); // $NON-NLS-1$
        GridData gd3 = new GridData();
        gd3.horizontalSpan = 2;
        gd3.verticalIndent = TOP_PADDING;
        label3.setLayoutData(gd3);

        // A multi-line, wrapping, scrollable comments box with the initial focus.
        commentsTextbox = new Text(problemComposite, SWT.BORDER | SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.WRAP);
        commentsTextbox.setText(comments);
        commentsTextbox.setFocus();
        // FILL_BOTH lets the comments box take any extra space when the dialog is resized.
        GridData gd5 = new GridData(GridData.FILL_BOTH);
        gd5.horizontalSpan = 2;
        commentsTextbox.setLayoutData(gd5);
        // empty row
        label0 = new Label(problemComposite, SWT.NONE);
        label0 = new Label(problemComposite, SWT.NONE);

        // These wrapping labels span both columns so that long text breaks within the form's
        // width.
        Label label5 = new Label(problemComposite, SWT.WRAP);
        GridData gridData3 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData3.horizontalSpan = 2;
        label5.setLayoutData(gridData3);
        label5.setText(Messages.getString("CustomerFeedbackForm.customerInfo1")); // $NON-NLS-1$

        Label label6 = new Label(problemComposite, SWT.WRAP);
        GridData gridData4 = new GridData(SWT.FILL, SWT.FILL, true, false);
        gridData4.horizontalSpan = 2;
        label6.setLayoutData(gridData4);
        label6.setText(Messages.getString("CustomerFeedbackForm.customerInfo2")); // $NON-NLS-1$

        // name
        label1 = new Label(problemComposite, SWT.NONE);
        label1.setText(Messages.getString("CustomerFeedbackForm.2")); // $NON-NLS-1$

        nameTextbox = new Text(problemComposite, SWT.SINGLE | SWT.BORDER);
        nameTextbox.setText(name);
        nameTextbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // email
        label1 = new Label(problemComposite, SWT.NONE);
        label1.setText(Messages.getString("CustomerFeedbackForm.3")); // $NON-NLS-1$

        emailTextbox = new Text(problemComposite, SWT.SINGLE | SWT.BORDER);
        emailTextbox.setText(email);
        emailTextbox.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // finally, set the scroll size
        sc.setContent(problemComposite);
        sc.setMinSize(sc.computeSize(SWT.DEFAULT, SWT.DEFAULT));

        return parent;
    }// end createDialogAreas

    /**
     * Override the createButtonsForButtonBar method.
     */
    protected void createButtonsForButtonBar(Composite parent) {
        // Submit, Clear All (22) and the close button (24) use custom ids rather than OK or
        // CANCEL. All their behaviour comes from the listeners attached here.
        Button submitButton = createButton(parent, 23, Messages.getString("CustomerFeedbackForm.15"),// $NON-NLS-1$
                false); // $NON-NLS-1$
        // As the shell's default button, Submit is activated by Enter.
        parent.getShell().setDefaultButton(submitButton);
        submitButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                // captureValues runs first so that validate and CustomerFeedback see the current
                // widget text. rating is already current because of the radio listeners.
                captureValues();
                if (!validate()) {
                    // The error text is a heading line followed by one " - message" line for each
                    // missing field. For example, a missing rating gives two lines.
                    StringBuffer sb = new StringBuffer(Messages.getString("CustomerFeedbackForm.9") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ // $NON-NLS-3$
                    for (int i = 0; i < missingFieldMsgs.size(); i++) {
                        sb.append(" - ").append((String) missingFieldMsgs.get(i)).append("\n"); // $NON-NLS-1$
                    }
                    showDialog(getShell(), Messages.getString("CustomerFeedbackForm.8"), sb.toString(), // $NON-NLS-1$
                            MessageDialog.ERROR, new String[] { Messages.getString("CustomerFeedbackForm.19") }); // $NON-NLS-1$
                }
                else {
                    performSubmit = true;
                    CustomerFeedback feedback = new CustomerFeedback();
                    feedback.setEmail(email);
                    feedback.setName(name);
                    feedback.setSelection(selection);
                    feedback.setRating(rating);
                    feedback.setComments(comments);
                    // A message dialog with no buttons serves as a progress notice. It does not
                    // block, so the code goes on to send(), and it is closed on both the success
                    // and the failure path.
                    MessageDialog md = new MessageDialog(getShell(), Messages.getString("CustomerFeedbackForm.20"), null,
                            Messages.getString("CustomerFeedbackForm.21"), SWT.ICON_INFORMATION, new String[] {}, 0);
                    md.setBlockOnOpen(false);
                    md.open();
                    try {
                        feedback.send();
                        md.close();
                        showDialog(
                                getShell(),
                                Messages.getString("CustomerFeedbackForm.22"), // $NON-NLS-1$
                                Messages.getString("CustomerFeedbackForm.23"), SWT.ICON_INFORMATION, // $NON-NLS-1$
                                new String[] { Messages.getString("CustomerFeedbackForm.19") }); // $NON-NLS-1$
                        // Runs after the blocking success message is dismissed, so the form closes
                        // only after the user acknowledges the result.
                        close();
                    }
                    catch (Exception e) {
                        String ERROR_MESSAGE = Messages.getString("CustomerFeedbackForm.7");
                        md.close();
                        showDialog(getShell(), Messages.getString("CustomerFeedbackForm.8"), ERROR_MESSAGE, // $NON-NLS-1$
                                SWT.ICON_ERROR, new String[] { Messages.getString("CustomerFeedbackForm.19") }); // $NON-NLS-1$
                        e.printStackTrace();
                    }
                }
            } // end widgetSelected
        });// end submit SelectionListener
        // The label was already passed to createButton, and setText sets the same text again.
        Button clearAllButton = createButton(parent, 22, Messages.getString("CustomerFeedbackForm.24"), false);//$NON-NLS-1$
        clearAllButton.setText(Messages.getString("CustomerFeedbackForm.24")); //$NON-NLS-1$
        clearAllButton.addSelectionListener(new SelectionAdapter() {
            @Override
            public void widgetSelected(SelectionEvent event) {
                clearAll();
            }
        });
        // Closes without sending, and performSubmit keeps whatever value it already had.
        Button button = createButton(parent, 24, Messages.getString("CustomerFeedbackForm.14"), false);// $NON-NLS-1$
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                close();
            }
        });
    }// end createButtonsForButtonBar

    // this is called by the submit

    void captureValues() {
        name = nameTextbox.getText();
        email = emailTextbox.getText();
        comments = commentsTextbox.getText();
        selection = fbSelection.getText();
    }// end captureValues

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getRating() {
        return rating;
    }

    private void setRating(String value) {
        rating = value;
    }

    public String getComments() {
        return comments;
    }

    /**
     * True once a submit has passed validation, whether or not the send succeeded.
     */
    public boolean getPerformSubmit() {
        return performSubmit;
    }// end getPerformSubmit

    @Override
    public boolean close() {
        return super.close();
    }

    /**
     * The stored rating is the label text of the radio that raised the event, so the value sent is
     * the localized label.
     */
    private void addRatingsListener(Button button) {
        button.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                setRating(((Button) event.getSource()).getText());
            }
        });
    }

    /**
     * Only the rating is required. For example, after clearAll the rating is "", so one message is
     * collected and false is returned until a radio is clicked.
     */
    private boolean validate() {
        boolean valid = true;
        this.missingFieldMsgs.clear();
        if (rating == null || rating.equals("")) { // $NON-NLS-1$
            this.missingFieldMsgs.add(Messages.getString("CustomerFeedbackForm.17"));
            ratingsGroup.setFocus();
            valid = false;
        }
        return valid;
    }

    /**
     * Opens a message dialog
     * 
     * @param shell
     * @param title
     * @param message
     * @param iconId
     * @param buttonLabels
     */
    private void showDialog(Shell shell, String title, String message, int iconId, String[] buttonLabels) {
        MessageDialog md = new MessageDialog(shell, title, null, message, iconId, buttonLabels, 0);
        md.open();
    }

    /**
     * Empties the name, email and comments fields and their widgets, and clears the rating. The
     * tool combo is left as it is, so the next submit fails validation until a rating is picked
     * again.
     */
    private void clearAll() {
        nameTextbox.setText(EMPTY_STRING);
        emailTextbox.setText(EMPTY_STRING);
        commentsTextbox.setText(EMPTY_STRING);
        name = EMPTY_STRING;
        email = EMPTY_STRING;
        comments = EMPTY_STRING;
        rating = EMPTY_STRING;
        // All five rating radios are deselected, matching the rating that was just cleared.
        ratings1Radio.setSelection(false);
        ratings2Radio.setSelection(false);
        ratings3Radio.setSelection(false);
        ratings4Radio.setSelection(false);
        ratings5Radio.setSelection(false);
        // the N/A radio button is never created in the dialog area
        if (ratingsNARadio != null) {
            ratingsNARadio.setSelection(false);
        }

    }

    /**
     * Builds parallel arrays: index 0 always holds ISA, and each extension with a tool name follows
     * in order; extensions without one are left out. The
     * combo shows only the part before "&&", so "Tool&&1.0" is listed as "Tool". If the extension
     * point is absent, only the ISA entry is returned.
     */
    private String[] getFeedbackSelections() {
        String methodName = "getFeedbackSelections"; //$NON-NLS-1$
        logger.entering(className, methodName);
        String toolExtensionId = "com.ibm.esupport.tools.launcher.toolInputConfig"; //$NON-NLS-1$

        // The registry returns null when the extension point is absent. In that case extensions
        // stays null and the else branch builds arrays holding only the default entry.
        IExtensionPoint toolExtensionPt = Platform.getExtensionRegistry().getExtensionPoint(toolExtensionId);
        IExtension[] extensions = null;
        try {
            if (toolExtensionPt != null) {
                extensions = toolExtensionPt.getExtensions();
            }
        }
        catch (InvalidRegistryObjectException e) {
            logger.log(Level.WARNING, "Could not find ISA tool extension: " + toolExtensionId, e); //$NON-NLS-1$
        }

        if (extensions != null) {
            // One slot is added for the default entry at index 0, so filling starts at count 1.
            selections = new String[extensions.length + 1];
            selectionLabels = new String[extensions.length + 1];
            int count = 1;
            for (int i = 0; i < extensions.length; i++) {
                IExtension extension = extensions[i];
                String toolName = getToolFullName(extension);
                if (toolName != null) {
                    // getToolFullName always appends "&&" to a non-null name, so the search finds
                    // it. For example, "Analyzer&&2.1" gives the label "Analyzer".
                    String label = toolName.substring(0, toolName.indexOf("&&"));
                    selections[count] = toolName;
                    selectionLabels[count] = label;
                    count++;
                }
            } // end for
            // Extensions that have no tool name leave unused slots at the end. For example, three
            // extensions with one unnamed give count 3, so the arrays of length 4 are cut to 3.
            if (count < selections.length) {
                String[] shrunkSelections = new String[count];
                String[] shrunkLabels = new String[count];
                System.arraycopy(selections, 0, shrunkSelections, 0, count);
                System.arraycopy(selectionLabels, 0, shrunkLabels, 0, count);
                selections = shrunkSelections;
                selectionLabels = shrunkLabels;
            }
        }
        else {
            selections = new String[1];
            selectionLabels = new String[1];
        }
        // Index 0 is filled after both branches, so it holds the default entry whether or not
        // extensions were found.
        selections[0] = ISA;
        selectionLabels[0] = ISA;
        logger.exiting(className, methodName);
        // Only the labels are returned for the combo. The full "name&&version" strings remain in
        // the selections field at the same indices.
        return selectionLabels;
    }// end getFeedbackSelections

    /**
     * Builds "toolName&&version" for one extension, or returns null when none of its elements
     * supplies a tool name.
     */
    private String getToolFullName(IExtension extension) {
        String methodName = "getToolFullName"; //$NON-NLS-1$
        logger.entering(className, methodName);
        String toolName = null;
        // The bundle is the one whose symbolic name equals the extension's namespace. Its version
        // is looked up next.
        Bundle bundle = Platform.getBundle(extension.getNamespaceIdentifier());
        String toolVersion = null;
        // first try to retrieve version info from bundle groups
        IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
        // Each loop condition also checks toolVersion == null, so the search stops at the first
        // bundle group that contains the bundle and uses that group's version.
        for (int i = 0; i < providers.length && toolVersion == null; i++) {
            IBundleGroup[] groups = providers[i].getBundleGroups();
            for (int j = 0; j < groups.length && toolVersion == null; j++) {
                Bundle[] bundles = groups[j].getBundles();
                for (int k = 0; k < bundles.length && toolVersion == null; k++) {
                    if (bundles[k].equals(bundle)) {
                        toolVersion = groups[j].getVersion();
                    }
                } // end for
            } // end for
        } // end all bundle groups
        // if version info is not retrievable from feature, then try
        // simply retrieve it from the bundle
        if (toolVersion == null) {
            // When no group contains the bundle, the fallback is the manifest's Bundle-Version
            // header. If that is absent, the version is empty and the result looks like "Tool&&".
            Object v = bundle.getHeaders().get("Bundle-Version");
            if (v != null) {
                toolVersion = v.toString();
            }
            else {
                toolVersion = EMPTY_STRING;
            }
        } // end if
        IConfigurationElement[] elements = extension.getConfigurationElements();
        // The locale Collator compares element names by the default locale's rules rather than by
        // exact char equality.
        Collator collator = Collator.getInstance();
        for (int j = 0; j < elements.length; j++) {
            IConfigurationElement element = elements[j];

            // The loop does not stop at a match, so if several tool_descriptor elements exist, the
            // last one's toolName wins.
            if (collator.equals("tool_descriptor", element.getName())) { //$NON-NLS-1$
                toolName = element.getAttribute("toolName"); //$NON-NLS-1$
            } // end if
        } // end for
        // A null name is logged and returned, and getFeedbackSelections then leaves that extension
        // out.
        if (toolName != null) {
            toolName += "&&" + toolVersion;
        }
        else {
            logger.log(Level.WARNING, "No tool name is retrieved from " + bundle.getSymbolicName()); //$NON-NLS-1$
        }

        logger.exiting(className, methodName);
        return toolName;
    }

    /**
     * Selects every combo entry whose label occurs inside whichFeedBack, so the last matching
     * index wins. For example, "Analyzer help" against the labels [default entry, "Analyzer"]
     * selects index 1. The method does nothing before createDialogArea has filled selectionLabels
     * and created the combo.
     */
    public void setFeedbackFor(String whichFeedBack) {
        if (selectionLabels != null) {
            for (int i = 0; i < selectionLabels.length; i++) {
                int pos = whichFeedBack.indexOf(selectionLabels[i]);
                if (fbSelection != null && pos > -1) {
                    fbSelection.select(i);
                }
            } // end for
        } // end if
    }// setFeedbackFor
}
