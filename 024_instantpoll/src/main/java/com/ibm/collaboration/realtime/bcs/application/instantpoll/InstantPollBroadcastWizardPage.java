/*
 * Builds the wizard page where a pollster enters a question and an ordered list of choices, and
 * turns them into the poll broadcast. createControls lays out the widgets and wires listeners that
 * keep the Add, Remove, Move Up and Move Down buttons and the wizard's finish state in step with
 * the text fields and the choice list. When the wizard asks for the payload, getPayload records
 * the question type, copies question, chat flag and choices into pollData and returns its XML. The
 * same passcode names both the poll session and, in getPageResults, the broadcast chat the sender
 * joins. preparePage replaces both together before the page is reused.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.BCSCommunity;
import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizard;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.Application;
import com.ibm.collaboration.realtime.bcs.util.BCSSessionApplicationPlugIn;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.util.OSUtils;

import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class InstantPollBroadcastWizardPage extends BroadcastWizardPage {
    Text questionText;
    Text choiceText;
    Button btnMulti;

    Button btnRemove;
    Button btnMoveUp;
    Button btnMoveDown;
    Button btnStartChat;

    /**
     * Holds the choices in the order they will be sent, with at most one item selected. That
     * selection drives the move buttons and, when pollData.isMultiQuestion is set, decides which
     * entry fillInOptions flags as true.
     */
    List choicesList;

    /**
     * Session key shared by pollData and by the jamid of the chat join event; preparePage draws a
     * new one for both at once, so the two stay equal.
     */
    private String passcode = BCSSessionApplicationPlugIn.getNewSessionKey();

    protected final static String INAPPROPRIATE_RESPONSE_OPTION = Messages.PollCastBroadcastWizardPage_0;
    protected final static String[] INAPPROPRIATE_RESPONSE_ARRAY = new String[] { INAPPROPRIATE_RESPONSE_OPTION,
            Messages.PollCastBroadcastWizardPage_1 };

    /**
     * Collects the poll before it is serialised into the payload; the constructor marks this first
     * instance as the pollster's copy.
     */
    InstantPollSessionData pollData = new InstantPollSessionData(passcode, "", "", 60, true);
    /**
     * Stored and read back only through its setter and getter; nothing else in this class reads
     * it.
     */
    private boolean quizCastEnabled = false;

    /**
     * Created in createControls and disposed by a listener on the page composite, so the font
     * lives exactly as long as the page widgets.
     */
    private Font _arialBoldFont;

    public InstantPollBroadcastWizardPage() {
        pollData.setPollster(true);

    }

    /**
     * Reports this page as the last one, so no further page follows it.
     */
    public boolean isFinalPage() {
        return true;
    }

    public void setQuizCastEnabled(boolean flag) {
        quizCastEnabled = flag;
    }

    public boolean getQuizCastEnabled() {
        return this.quizCastEnabled;
    }

    /**
     * Keeps the three list buttons in step with the selection: Remove needs any selection, Move Up
     * is off on the first item and Move Down is off on the last. With one item both move buttons
     * are off; with three items and index 2 selected, only Remove and Move Up are on. The move
     * handlers rely on this to stay inside the list bounds.
     */
    private void enableListButtons() {
        if (choicesList.getSelectionCount() > 0) {
            btnRemove.setEnabled(true);
            if (choicesList.getSelectionIndex() == 0)
                btnMoveUp.setEnabled(false);
            else
                btnMoveUp.setEnabled(true);
            if (choicesList.getSelectionIndex() == choicesList.getItemCount() - 1)
                btnMoveDown.setEnabled(false);
            else
                btnMoveDown.setEnabled(true);
        } else {
            btnRemove.setEnabled(false);
            btnMoveUp.setEnabled(false);
            btnMoveDown.setEnabled(false);
        }
    }

    /**
     * Empty text is ignored, but text of only spaces is added as typed. The new item is selected
     * because the selection is what fillInOptions and preHandleFinish read. Finish is re-evaluated
     * since a first choice can make the form valid.
     */
    private void addChoice() {
        if (choiceText.getText().length() > 0) {
            choicesList.add(choiceText.getText());
            choicesList.select(choicesList.getItemCount() - 1);
            choicesList.showSelection();
            enableListButtons();
            choiceText.setText("");
            choiceText.setFocus();
            getWizard().setCanFinish(canFinish());
        }
    }

    @Override
    public Object getPageResults() {
        // Lets the base page build the result first; only a BCSBroadcast result can trigger the
        // chat join, and the result is returned unchanged either way.
        Object result = super.getPageResults();
        if (result instanceof BCSBroadcast) {
            BCSBroadcast broadcast = (BCSBroadcast) result;

            // Join the broadcast chat when the user asked for it
            if (this.btnStartChat.getSelection()) {
                // The join event carries the broadcast's queue, sender and blast, plus the poll
                // passcode as jamid, so the chat shares the poll's session key.
                MessageEvent m = new MessageEvent(new MessageEventCode(
                        "/app/com.ibm.bcs/freejam/join"));
                m.setProperty("channel", broadcast.getCommunityQueue());
                m.setProperty("initiator", broadcast.getSender());
                m.setProperty("topic", broadcast.getBlast());
                m.setProperty("jamid", "" + passcode);
                BroadcastSuitePlugIn.getDefault().getEventHandler().postMessageEvent(
                        m);
            }
        }

        return result;
    }

    public Layout getPageLayout() {
        return new FormLayout();
    }

    public void createControls(Composite parent) {

        // The heading font is 14 points on macOS and 9 points elsewhere.
        int size = OSUtils.isMac() ? 14 : 9;
        FontData fontData = new FontData("Arial", size, SWT.BOLD);
        _arialBoldFont = new Font(Display.getDefault(), fontData);

        Composite composite = createScrolledPage(parent);
        final Font boldFont = _arialBoldFont;
        // Fonts hold native resources, so this listener frees the font when the page composite
        // goes away; the final local copy lets the anonymous class reach it.
        composite.addDisposeListener(new DisposeListener() {
            public void widgetDisposed(DisposeEvent e) {
                boldFont.dispose();
            }
        });
        getScrolledPage().setBackground(parent.getBackground());
        composite.setBackground(parent.getBackground());

        Text intro = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        intro.setBackground(composite.getBackground());
        intro.setText(Messages.intro);

        Text infoLabel = new Text(composite, SWT.READ_ONLY | SWT.WRAP);
        infoLabel.setBackground(composite.getBackground());
        infoLabel.setText(Messages.infolabel);

        Label promptQuestionLabel = new Label(composite, SWT.NONE);
        promptQuestionLabel.setBackground(composite.getBackground());
        promptQuestionLabel.setText(Messages.promptQuestion);

        promptQuestionLabel.setFont(_arialBoldFont);

        questionText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        questionText.setTextLimit(512);

        Label promptChoiceLabel = new Label(composite, SWT.NONE);
        promptChoiceLabel.setBackground(composite.getBackground());
        promptChoiceLabel.setText(Messages.promptChoice);

        promptChoiceLabel.setFont(_arialBoldFont);

        choiceText = new Text(composite, SWT.SINGLE | SWT.BORDER);
        choiceText.setTextLimit(512);

        Button btnAddChoice = new Button(composite, SWT.PUSH);
        btnAddChoice.setText(Messages.btnAddChoice);

        Label choicesLabel = new Label(composite, SWT.NONE);
        choicesLabel.setBackground(composite.getBackground());
        choicesLabel.setText(Messages.promptOrder);

        choicesLabel.setFont(_arialBoldFont);

        choicesList = new List(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);

        btnRemove = new Button(composite, SWT.PUSH);
        btnRemove.setText(Messages.btnRemove);

        btnMoveUp = new Button(composite, SWT.PUSH);
        btnMoveUp.setText(Messages.btnMoveUp);

        btnMoveDown = new Button(composite, SWT.PUSH);
        btnMoveDown.setText(Messages.btnMoveDown);

        btnMulti = new Button(composite, SWT.CHECK);
        btnMulti.setBackground(composite.getBackground());
        btnMulti.setText(Messages.btnMulti);

        Label inviteMembers = new Label(composite, SWT.NONE);
        inviteMembers.setBackground(composite.getBackground());
        inviteMembers.setText(Messages.inviteMembers);
        inviteMembers.setFont(_arialBoldFont);

        btnStartChat = new Button(composite, SWT.CHECK);
        btnStartChat.setBackground(composite.getBackground());
        btnStartChat.setText(Messages.startchat);

        // Screen readers announce the heading and the checkbox text together, because the heading
        // is a separate Label that is not tied to the box.
        btnStartChat.getAccessible().addAccessibleListener(new AccessibleAdapter() {
            public void getName(AccessibleEvent e) {
                e.result = Messages.inviteMembers + ", " + Messages.startchat; //$NON-NLS-1$
            }
        });

        // Measures texts in the composite's font to size the layout: width becomes the widest of
        // the three prompt labels and buttonWidth the widest of the four button captions. The GC
        // is disposed right after, since it holds a native handle.
        GC gc = new GC(composite);
        gc.setFont(composite.getFont());
        int x, width = 0;
        int enforceMaxWidth = 0;
        width = gc.textExtent(Messages.promptQuestion).x;

        x = gc.textExtent(Messages.promptChoice).x;
        if (x > width) {
            width = x;
        }

        x = gc.textExtent(Messages.promptOrder).x;
        if (x > width) {
            width = x;
        }

        int buttonWidth = 0;

        x = gc.textExtent(Messages.btnAddChoice).x;
        if (x > buttonWidth)
            buttonWidth = x;
        x = gc.textExtent(Messages.btnRemove).x;
        if (x > buttonWidth)
            buttonWidth = x;
        x = gc.textExtent(Messages.btnMoveUp).x;
        if (x > buttonWidth)
            buttonWidth = x;
        x = gc.textExtent(Messages.btnMoveDown).x;
        if (x > buttonWidth)
            buttonWidth = x;
        // Adds 20 pixels of padding so captions fit inside the button borders; captions measuring
        // 60, 75, 70 and 80 pixels give a button width of 100.
        buttonWidth += 20;

        gc.dispose();
        gc = null;

        FormData fd;

        // The widgets are stacked top to bottom, each top attached to the widget above with a 10
        // pixel gap; left and right attachments at 0 and 100 make a widget span the page width.
        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(0, 0);
        fd.right = new FormAttachment(100, 0);
        fd.width = 200;
        intro.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(intro, 10);
        fd.right = new FormAttachment(100, 0);
        fd.width = 200;
        infoLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(infoLabel, 10);
        fd.width = width;
        promptQuestionLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(promptQuestionLabel, 0, SWT.LEFT);
        fd.top = new FormAttachment(promptQuestionLabel, 10);
        fd.right = new FormAttachment(100, 0);
        fd.width = 200;
        questionText.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(questionText, 0, SWT.LEFT);
        fd.top = new FormAttachment(questionText, 10);
        fd.right = new FormAttachment(100, 0);
        promptChoiceLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(promptChoiceLabel, 0, SWT.LEFT);
        fd.top = new FormAttachment(promptChoiceLabel, 10);
        // Stops 10 pixels short of the Add button, which sits at the right edge in the same column
        // as the other list buttons.
        fd.right = new FormAttachment(btnAddChoice, -10);
        fd.width = 200;
        choiceText.setLayoutData(fd);

        fd = new FormData();
        fd.width = buttonWidth;
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(promptChoiceLabel, 8);
        btnAddChoice.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0, 0);
        fd.top = new FormAttachment(choiceText, 10);
        fd.width = width;
        choicesLabel.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(0);
        fd.top = new FormAttachment(choicesLabel, 10);
        fd.right = new FormAttachment(btnAddChoice, -10);
        // The list's bottom follows Move Down plus 25 pixels, so the list grows to match the
        // height of the button column beside it.
        fd.bottom = new FormAttachment(btnMoveDown, 25);
        fd.width = 200;
        choicesList.setLayoutData(fd);

        fd = new FormData();
        fd.width = buttonWidth;
        fd.right = new FormAttachment(100, 0);
        // A 30 pixel gap sets Remove apart from Add, because Remove acts on the list below rather
        // than on the choice field.
        fd.top = new FormAttachment(btnAddChoice, 30);
        btnRemove.setLayoutData(fd);

        fd = new FormData();
        fd.width = buttonWidth;
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(btnRemove, 10);
        btnMoveUp.setLayoutData(fd);

        fd = new FormData();
        fd.width = buttonWidth;
        fd.right = new FormAttachment(100, 0);
        fd.top = new FormAttachment(btnMoveUp, 10);
        btnMoveDown.setLayoutData(fd);

        fd = new FormData();
        fd.top = new FormAttachment(choicesList, 20);
        fd.left = new FormAttachment(choicesList, 0, SWT.LEFT);
        btnMulti.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(btnMulti, 0, SWT.LEFT);
        fd.top = new FormAttachment(btnMulti, 10);
        inviteMembers.setLayoutData(fd);

        fd = new FormData();
        fd.left = new FormAttachment(inviteMembers, 0, SWT.LEFT);
        fd.top = new FormAttachment(inviteMembers, 10);
        btnStartChat.setLayoutData(fd);

        // Every edit of the question re-evaluates finish, because validateForm reads this field.
        questionText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                getWizard().setCanFinish(canFinish());
            }
        });

        // Add is enabled only for nonempty text that matches no existing choice once both sides
        // are trimmed; the match is case-sensitive. With Red already listed, typing " Red "
        // disables Add while typing "red" enables it.
        choiceText.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                if (choiceText.getText().length() > 0) {
                    for (int i = 0; i < choicesList.getItemCount(); i++) {
                        if (choicesList.getItem(i).trim().compareTo(choiceText.getText().trim()) == 0) {
                            btnAddChoice.setEnabled(false);
                            return;
                        }
                    }
                    btnAddChoice.setEnabled(true);
                } else
                    btnAddChoice.setEnabled(false);
            }
        });

        // Enter adds the choice only while Add is enabled, so the empty and duplicate checks also
        // apply to keyboard entry.
        choiceText.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                if (e.character == '\n' || e.character == '\r') {
                    if (btnAddChoice.isEnabled())
                        addChoice();
                }
            }
        });

        choicesList.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                enableListButtons();
            }
        });

        btnAddChoice.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                addChoice();
            }
        });

        btnRemove.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // After the removal, the same index is reselected if an item moved into it,
                // otherwise the one before it. Removing index 2 of three items selects index 1,
                // while removing the only item leaves nothing selected and disables the list
                // buttons. Finish is re-evaluated because an empty list makes the form invalid.
                int selIndex = choicesList.getSelectionIndex();
                if (selIndex != -1) {
                    choicesList.remove(selIndex);
                    getWizard().setCanFinish(canFinish());

                    if (choicesList.getItemCount() > selIndex)
                        choicesList.setSelection(selIndex);
                    else if (selIndex > 0)
                        choicesList.setSelection(selIndex - 1);
                    enableListButtons();
                }
            }
        });

        btnMoveUp.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Swaps the selected item with the one above and moves the selection with it.
                // Index 0 never gets here, because enableListButtons disables Move Up on the first
                // item.
                int selIndex = choicesList.getSelectionIndex();
                if (selIndex > -1) {
                    String entry1 = choicesList.getItem(selIndex);
                    String entry2 = choicesList.getItem(selIndex - 1);

                    choicesList.setItem(selIndex, entry2);
                    choicesList.setItem(selIndex - 1, entry1);

                    choicesList.select(selIndex - 1);
                    enableListButtons();
                }
            }
        });

        btnMoveDown.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Works like Move Up in the other direction; Move Down is disabled on the last
                // item, so selIndex plus one stays in range.
                int selIndex = choicesList.getSelectionIndex();
                if (selIndex > -1) {
                    String entry1 = choicesList.getItem(selIndex);
                    String entry2 = choicesList.getItem(selIndex + 1);

                    choicesList.setItem(selIndex, entry2);
                    choicesList.setItem(selIndex + 1, entry1);

                    choicesList.select(selIndex + 1);
                    enableListButtons();
                }
            }
        });

        // disable some widgets too...
        btnAddChoice.setEnabled(false);
        btnRemove.setEnabled(false);
        btnMoveUp.setEnabled(false);
        btnMoveDown.setEnabled(false);

        // Focus starts on the question, the first field the form requires.
        questionText.setFocus();
    }

    /**
     * Delegates to validateForm; the listeners call this after each change and pass the result to
     * the wizard.
     */
    public boolean canFinish() {
        return validateForm();
    }

    public String getBlast() {
        return questionText.getText().trim();
    }

    /**
     * Copies the current field values into pollData and stamps the initiation time; getPayload
     * calls it after setting the question type.
     */
    private void saveCurrent() {
        pollData.setQuestion(getQuestion());
        pollData.setInitiatedTime();
        pollData.setIsBroadcastChatAvailable(btnStartChat.getSelection());
        fillInOptions();
    }

    /**
     * A checked Multi box gives the type multi-multi and an unchecked one gives multi-single. The
     * fields are then saved, and pollData's XML is returned as the broadcast payload.
     */
    public String getPayload() {
        if (btnMulti.getSelection()) {
            pollData.setQuestionType("multi-multi");
        } else if (!btnMulti.getSelection()) {
            pollData.setQuestionType("multi-single");
        }
        saveCurrent();
        return pollData.getPayloadXML();
    }

    private String getQuestion() {
        return questionText.getText().trim();
    }

    /**
     * Adds every choice in list order with a value of 0. When pollData.isMultiQuestion is set, the
     * selected choice gets a true flag, or the first choice if nothing is selected, so three
     * choices with index 1 selected get false, true, false. Otherwise no flag is passed, and the
     * fixed inappropriate-response option is appended after the choices.
     */
    private void fillInOptions() {
        int numChoices = choicesList.getItemCount();
        for (int i = 0; i < numChoices; i++) {
            if (pollData.isMultiQuestion)
                pollData.addEntry(choicesList.getItem(i), 0,
                        (choicesList.getSelectionIndex() == -1) ? i == 0 : choicesList
                                .getSelectionIndex() == i);
            else
                pollData.addEntry(choicesList.getItem(i), 0);
        }

        if (!pollData.isMultiQuestion) {
            pollData.addEntry(INAPPROPRIATE_RESPONSE_OPTION, 0);
        }
    }

    /**
     * The form is invalid when the trimmed question equals this message constant or when the
     * choice list is empty; any other question text passes.
     */
    protected boolean validateForm() {
        if (Messages.PollCastBroadcastWizardPage_36.equals(questionText
                .getText().trim()))
            return false;

        if (!this.isMultipleChoiceValid())
            return false;
        return true;
    }

    private boolean isMultipleChoiceValid() {
        if (choicesList.getItemCount() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Returns a new page with its own passcode and pollData rather than this instance.
     */
    public BroadcastWizardPage getInstance() {
        return new InstantPollBroadcastWizardPage();
    }

    /**
     * Standalone harness: opens a small modal shell and a wizard for a sample application and
     * community, then runs the SWT event loop until the shell is disposed.
     */
    public static void main(String[] args)

    {
        final Display display = new Display();
        Shell shell = new Shell(display, SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
        shell.setText(Messages.PollCastBroadcastWizardPage_37);
        shell.setSize(100, 100);
        shell.setLocation(500, 500);
        shell.open();
        BroadcastWizard wiz = new BroadcastWizard(
                shell,
                new Application("12", "Instant Poll", "", null,
                        new InstantPollBroadcastWizardPage(), true, true), //$NON-NLS-1$ //$NON-NLS-2$
                new BCSCommunity("community", "type", "desc", "leader", null));
        wiz.addPage(new InstantPollBroadcastWizardPage());
        wiz.open();
        // Set up the event loop.
        while (!shell.isDisposed()) {
            if (!display.readAndDispatch())
                display.sleep();
        }
    }

    @Override
    public void preparePage(Object obj) {
        // Draws a fresh session key and builds a new pollData after the base preparation, so a
        // reused page does not carry the choices or passcode of an earlier poll.
        super.preparePage(obj);
        passcode = BCSSessionApplicationPlugIn.getNewSessionKey();
        pollData = new InstantPollSessionData(passcode, "", "", 60, true);
    }

    public boolean preHandleFinish() {
        // When pollData.isMultiQuestion is set and no choice is selected, shows a warning box and
        // returns false; in every other case it returns true.
        if (pollData.isMultiQuestion && choicesList.getSelectionIndex() == -1) {
            MessageBox mb = new MessageBox(getWizard().getShell(), SWT.ICON_WARNING | SWT.OK);
            mb.setText(Messages.PollCastBroadcastWizardPage_47);
            mb.setMessage(Messages.PollCastBroadcastWizardPage_48);
            mb.open();
            return false;
        } else
            return true;
    }
}
