/*
 * Builds and runs an SWT dialog for writing a new poll question or editing an existing one. The
 * constructor creates the shell, fills it through createDialogArea and drawUI, adds the button
 * row, then shrinks the shell to fit the screen. The editing constructor runs the same build and
 * then pre-fills the question text and both checkboxes, while open() shows the shell and only then
 * loads the stored answers into the table. The remove and move buttons turn on and off with the
 * table selection, through handleTableSelected and handleTableDeselected. Send now and OK both
 * call handleOkPressed, which validates the input, builds a BaseQuestion, checks its serialized
 * size and passes it to the controller before closing.
 */
package com.ibm.rtc.meetings.polling.actions;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.polling.PollingController;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

/**
 * Class which builds the poll creation dialog and 
 * is responsible for all dialog UI logic.
 */
public class PollCreationDialog {
	
	// Size in chars of data object
	private static final int MAP_MAX_SIZE = 2048;			
	
	/**
	 * Top-level shell of the dialog. Escape, Cancel and a successful OK all end the dialog by
	 * closing it.
	 */
	private Shell baseShell = null;
	private Composite outerMainComp = null;
	/**
	 * Lets mainComp scroll when the shell has been shrunk to the screen. Its minimum size is set
	 * only in the constructor, and only when shrinking took place.
	 */
	private ScrolledComposite scrolledMainComp = null;
	private Composite mainComp = null;
	private Table answerTable = null;
	private Button multiChoiceButton = null;
	private Text qText= null;
	private Text answerText = null;
	/**
	 * Starting text limit of qText. It is static and not final, so every dialog shares it; the
	 * editing constructor raises the limit on its own qText instead of changing this value.
	 */
	private static int questionCharLimit = 384;
    private static int answerCharLimit = 128; 
	private Button removeAnswerButton = null;
	private Button moveUpButton = null;
	private Button moveDownButton = null;
	private Button openChoiceButton = null;
	private Button sendNowButton = null;
    /**
     * The table's only column. Its width is recomputed on every resize and item measurement, so it
     * always at least fills the visible table.
     */
    private TableColumn singleColumn = null;
    
	private PollingController controller = null;
	/**
	 * Null for a new question. When set, open() loads its answers and handleOkPressed copies its
	 * id and owner into the result.
	 */
	private BaseQuestion existingQuestion = null;
	
	/**
	 * Padding in pixels on each side of an answer's text, used when items are measured.
	 */
	private final int TEXT_MARGIN = 3;
	/**
	 * Largest padded item width measured so far. It only grows and is not lowered when answers are
	 * removed.
	 */
	private int widestTableItem = 0;
	/**
	 * Pixels taken off the table width so the column does not run under the vertical scroll bar.
	 * It stays 0 on platforms other than the three checked.
	 */
	private int scrollBarAdjustment = 0;
	
	/**
	 * Dialog constructor for new question.
	 * @param shell
	 * @param controller
	 */
	public PollCreationDialog(Shell shell, PollingController controller){
		this.controller  = controller;
		
		// Set before any widgets exist, because pack() below can already fire the table's resize
		// and measure listeners, which read this value.
		setScrollBarAdjustment();
		
		int swtShellStyle = SWT.DIALOG_TRIM | SWT.RESIZE;
		// Right-to-left style mirrors the whole dialog layout for bidirectional locales.
		if ( OSUtils.isLocaleBidi() )
			swtShellStyle |= SWT.RIGHT_TO_LEFT;
		// Only the display is taken from the given shell; the dialog shell is created on that
		// display, not as a child of it.
		this.baseShell = new Shell(shell.getDisplay(), swtShellStyle);
		String hubShellIME = UiPlugin.getDefault().getSharedString("IMhubIME");
		try{
		    // The shared IME setting is parsed as an integer mode. A missing or non-numeric value
		    // (Integer.valueOf also throws NumberFormatException on null) leaves the shell's
		    // default IME mode.
		    int imeStyle = Integer.valueOf(hubShellIME).intValue();
		    baseShell.setImeInputMode(imeStyle);
		}
		catch ( NumberFormatException e ) {
		    // Do nothing
		}
		this.baseShell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		this.baseShell.setText(Messages.createdialog_title);
		
		// A single column with no margins or spacing, so the dialog area, separator and button row
		// stack from top to bottom, edge to edge, in the order they are created.
		GridLayout shellLayout = new GridLayout();
		shellLayout.numColumns = 1;
		shellLayout.marginWidth=0;
		shellLayout.marginHeight=0;
		shellLayout.horizontalSpacing = 0;
		shellLayout.verticalSpacing = 0;
		this.baseShell.setLayout(shellLayout);
	
		createDialogArea(baseShell);
		
		// create a blank line and button area at bottom
        Label spacer = new Label(this.baseShell, SWT.SEPARATOR | SWT.HORIZONTAL);
        GridData spacerGD = new GridData();
        spacerGD.grabExcessHorizontalSpace = true;
        spacerGD.horizontalAlignment = SWT.FILL;
        spacer.setLayoutData(spacerGD);
        
        createButtonArea(baseShell);
        
        // pack the shell to fit prefer sizes and make sure 
        // we don't get bigger than the screen
        baseShell.pack();
        // When the packed width is wider than the screen's client area, the shell is cut to that
        // width minus 10, e.g. 1400 on a 1270 client area becomes 1260. The scrolled content's
        // minimum width is then made 150 more than its current width, so a horizontal scroll bar
        // is shown.
        if(baseShell.getSize().x > Display.getDefault().getClientArea().width){
        	baseShell.setSize(Display.getDefault().getClientArea().width - 10, baseShell.getSize().y);
        	scrolledMainComp.setMinSize(mainComp.getSize().x + 150, mainComp.getSize().y);
        }
        // The height is capped the same way, at the full client area height. The minimum size
        // equals the content size, so the cut-off part can be reached by scrolling vertically.
        if(baseShell.getSize().y > Display.getDefault().getClientArea().height){
        	baseShell.setSize(baseShell.getSize().x, Display.getDefault().getClientArea().height);
        	scrolledMainComp.setMinSize(mainComp.getSize().x, mainComp.getSize().y);
        }
        baseShell.layout(true);
	}
	
	/**
	 * Dialog constructor for editing existing question.
	 * @param shell
	 * @param controller
	 * @param existingQuestion
	 */
	public PollCreationDialog(Shell shell, PollingController controller, BaseQuestion existingQuestion){
		// The chained constructor builds the whole dialog first, so qText and the checkboxes exist
		// before they are filled in here.
		this(shell, controller);
		this.existingQuestion = existingQuestion;
		
		this.setScrollBarAdjustment();
		
		// set title for edit
		this.baseShell.setText(Messages.actions_edit_label);
		
		// Text truncates anything past its limit, so the limit must be raised before setText. For
		// example, a 400-character question gives diff 16 and a limit of 400, while questions of
		// 384 characters or fewer keep the limit at 384.
		int diff = this.existingQuestion.Question.length() - questionCharLimit;
		if (diff > 0 )
			qText.setTextLimit(questionCharLimit + diff);
		
		// set question text box
		qText.setText(this.existingQuestion.Question);
		
		// set multiselect checkbox state
		this.multiChoiceButton.setSelection(this.existingQuestion.IsMultiAllowed);
		
		// set open response checkbox state
		this.openChoiceButton.setSelection(this.existingQuestion.OpenChoiceAllowed);
		
	}
	
	/**
	 * Sets the platform specific width reserved for the table's scroll bar.
	 */
	private void setScrollBarAdjustment(){
		// Fixed pixel allowances for each platform's table scroll bar. Any other platform keeps
		// the default of 0.
		if(OSUtils.isWin32()){
			this.scrollBarAdjustment = 4;
		}
		else if(OSUtils.isMac()){
			this.scrollBarAdjustment = 21;
		}
		else if (OSUtils.isLinux()){
			this.scrollBarAdjustment = 2;
		}
	}
	
	/*
	 * open dialog
	 */
	public void open(){
		// The shell is laid out and shown before the existing answers are added. The answers
		// therefore go in after the first layout and are measured by the MeasureItem listener as
		// they appear.
		this.baseShell.layout(true);
		this.baseShell.open();

		// fill in any existing answers if needed
		if(this.existingQuestion != null){
			// Stored answers are added in list order with no duplicate check. This order is what
			// handleOkPressed sends back unless the user reorders the table.
			Iterator<String> answers = this.existingQuestion.PossibleAnswers.iterator();
			while ( answers.hasNext() ) {
				String answer = answers.next();
				TableItem ti = new TableItem(this.answerTable, SWT.NONE);
				ti.setText(answer);
			}
		}
	}
	
	
	/**
	 * Nests outerMainComp, a ScrolledComposite and mainComp, gives mainComp a three-column grid,
	 * and has drawUI fill it.
	 */
	private void createDialogArea(Composite parent){
		
		// Add a traverse listener to handle escape key
		this.baseShell.addTraverseListener(new TraverseListener() {
			// Escape closes the shell exactly like Cancel, so no question is created.
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_ESCAPE)
					baseShell.close();
			}
		});
		
		// Create the lowest level composite
		this.outerMainComp = new Composite(parent, SWT.NONE);
		GridLayout parentLayout = new GridLayout();
	    this.outerMainComp.setLayout(parentLayout);
	    GridData gdMainComp = new GridData(GridData.FILL, GridData.FILL, true, true);
	    this.outerMainComp.setLayoutData(gdMainComp);
	    
	    // Create the scrolled composite to hold the first composite
	    this.scrolledMainComp = new ScrolledComposite(outerMainComp, SWT.H_SCROLL | SWT.V_SCROLL);
	    // Expanding in both directions makes mainComp fill the viewport. Scroll bars appear only
	    // when the viewport is smaller than the minimum size set in the constructor.
	    scrolledMainComp.setExpandHorizontal(true);
	    scrolledMainComp.setExpandVertical(true);
		GridData gdScrolledComp = new GridData(GridData.FILL, GridData.FILL, true, true);
	    scrolledMainComp.setLayoutData(gdScrolledComp);
		
	    // Create the composite to be scrolled
	    this.mainComp = new Composite(scrolledMainComp, SWT.NONE);
	    scrolledMainComp.setContent(this.mainComp);
	    GridData gdMainMainComp = new GridData(GridData.FILL, GridData.FILL, true, true);
	    this.mainComp.setLayoutData(gdMainMainComp);
	    
		GridLayout mainCompLayout = new GridLayout();
		// Three columns: labels or fillers in the first, inputs in the second, buttons in the
		// third. drawUI depends on this count, because its widgets fill the grid cell by cell in
		// creation order.
		mainCompLayout.numColumns = 3;
		mainCompLayout.marginLeft = 10;
		mainCompLayout.marginRight = 10;
		mainCompLayout.marginTop = 20;
		mainCompLayout.marginBottom = 30;
		mainCompLayout.verticalSpacing = 0;
		mainCompLayout.horizontalSpacing = 0;
		this.mainComp.setLayout(mainCompLayout);

		// draw the dialog controls
		drawUI();
	}
	
	/**
	 * Lays out a four-column row in which a stretching spacer label pushes Send now, OK and Cancel
	 * to the right edge.
	 */
	private void createButtonArea(Composite parent){

		Composite buttonComp = new Composite(parent, SWT.NONE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment=SWT.FILL;
		gd.verticalAlignment=SWT.BOTTOM;
		buttonComp.setLayoutData(gd);

		GridLayout contentLayout = new GridLayout();
		contentLayout.marginWidth = 10;
		contentLayout.marginHeight = 10;
		contentLayout.verticalSpacing = 0;
		contentLayout.horizontalSpacing = 0;
		contentLayout.numColumns = 4;
		buttonComp.setLayout(contentLayout);

        //creating spacer label
        Label label = new Label(buttonComp, SWT.NONE);
        GridData gd1 = new GridData();
        gd1.grabExcessHorizontalSpace = true;
        gd1.horizontalAlignment = SWT.FILL;
        label.setLayoutData(gd1);
        
		this.sendNowButton = new Button (buttonComp, SWT.PUSH);
		sendNowButton.setText(Messages.createdialog_sendnow);
        // Send now and OK share one handler; handleOkPressed tells them apart by the event's
        // source.
        sendNowButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	handleOkPressed(event);
            }
        });

		GridData gdsend = new GridData();
		gdsend.horizontalAlignment = SWT.RIGHT;
		sendNowButton.setLayoutData(gdsend);
		
		
		Button okButton = new Button (buttonComp, SWT.PUSH);
        okButton.setText(Messages.createdialog_ok);
        okButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
            	handleOkPressed(event);
            }
        });

		GridData gdok = new GridData();
		gdok.horizontalAlignment = SWT.RIGHT;
		gdok.horizontalIndent = 10;
		okButton.setLayoutData(gdok);
		
		
		Button cancelButton = new Button (buttonComp, SWT.PUSH);
		cancelButton.setText(Messages.createdialog_cancel);
		cancelButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent event) {
                baseShell.close();
            }
        });
		
		GridData gdCancel = new GridData();
		gdCancel.horizontalAlignment = SWT.RIGHT;
		gdCancel.horizontalIndent = 10;
		cancelButton.setLayoutData(gdCancel);
		
	}
	
	/**
	 * Creates widgets in grid order: the question row, the multi-select row, the answer entry row,
	 * then a three-row block in which the label and table span rows beside the remove, up and down
	 * buttons, and finally the open-response and anonymity rows. Each filler label takes a
	 * first-column cell, so adding or removing a widget shifts every widget after it.
	 */
	private void drawUI(){
		
		// draw the question area 
		Label qLabel = new Label(this.mainComp, SWT.LEAD);
		qLabel.setText(Messages.createdialog_question_label);
		GridData qLabelGD = new GridData();
		qLabelGD.horizontalSpan = 1;
		qLabel.setLayoutData(qLabelGD);
		this.qText= new Text(this.mainComp, SWT.LEFT | SWT.BORDER);
		this.qText.setTextLimit(questionCharLimit);
		GridData qTextGD = new GridData();
		qTextGD.grabExcessHorizontalSpace = true;
		qTextGD.horizontalAlignment = SWT.FILL;
		qTextGD.horizontalSpan = 2;
		// The text field is empty when this runs, so getCharCount() returns 0 and the field's
		// width comes from grabbing spare space, not from its contents.
		qTextGD.widthHint = qText.getCharCount();
		this.qText.setLayoutData(qTextGD);
		
		// create a blank label for layout
		Label filler = new Label(this.mainComp, SWT.LEAD);
		// Takes the first-column cell so the multi-select checkbox lines up under the question
		// field.
		filler.setLayoutData(new GridData());

		// draw the "allow multiple choice" button
		this.multiChoiceButton = new Button(this.mainComp, SWT.CHECK);
		this.multiChoiceButton.setText(Messages.createdialog_multiselect_label);
		this.multiChoiceButton.setSelection(false);
		GridData multiChoiceButtonGD = new GridData();
		multiChoiceButtonGD.horizontalAlignment = SWT.LEAD;
		multiChoiceButtonGD.horizontalSpan = 2;
		multiChoiceButton.setLayoutData(multiChoiceButtonGD);

		// add answers label and textbox
		Label aLabel = new Label(this.mainComp, SWT.LEAD);
		aLabel.setText(Messages.createdialog_answer_choice_label);
		GridData aLabelGD = new GridData();
		aLabelGD.verticalIndent = 10;
		aLabel.setLayoutData(aLabelGD);
		
		this.answerText = new Text(this.mainComp, SWT.LEFT | SWT.BORDER | SWT.SINGLE);
		this.answerText.setTextLimit(answerCharLimit);
		// Putting focus in the answer box clears the table selection and turns off the remove and
		// move buttons.
		answerText.addListener(SWT.FocusIn, new Listener(){
			public void handleEvent(Event event) {
				handleTableDeselected();
			}
		});
		answerText.addKeyListener(new KeyAdapter(){
			public void keyReleased(KeyEvent e) {
				// Enter on the main keyboard or the keypad adds the typed answer, the same as the
				// Add button.
				if((e.keyCode == SWT.CR) || (e.keyCode == SWT.KEYPAD_CR)){
					handleAddAnswerPressed();
				}
			}
		});
		GridData answerTextGD = new GridData();
		answerTextGD.grabExcessHorizontalSpace = true;
		answerTextGD.horizontalAlignment = SWT.FILL;
		answerTextGD.horizontalSpan = 1;
		answerTextGD.verticalIndent = 10;
		this.answerText.setLayoutData(answerTextGD);
		
		Button addAnswerButton = new Button(this.mainComp, SWT.PUSH);
		addAnswerButton.setText(Messages.createdialog_add_answer_label);
		addAnswerButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleAddAnswerPressed();
			}
		});
		GridData addAnswerButtonGD = new GridData();
		addAnswerButtonGD.horizontalAlignment = SWT.FILL;
		addAnswerButtonGD.grabExcessHorizontalSpace = false;
		addAnswerButtonGD.horizontalIndent = 10;
		addAnswerButtonGD.verticalIndent = 10;
		addAnswerButton.setLayoutData(addAnswerButtonGD);
			
		
		// draw the list of answers area
		Label currentAnswersLabel = new Label(this.mainComp, SWT.LEAD);
		currentAnswersLabel.setText(Messages.createdialog_answer_order_label);

		GridData currentAnswersLabelGD = new GridData();
		currentAnswersLabelGD.verticalAlignment = SWT.TOP;
		currentAnswersLabelGD.horizontalAlignment = SWT.LEAD;
		//needs to span 3 rows to hold the three buttons next to table
		currentAnswersLabelGD.verticalSpan = 3;
		currentAnswersLabelGD.verticalIndent = 10;					
		currentAnswersLabel.setLayoutData(currentAnswersLabelGD);

		//table
		this.answerTable = new Table(this.mainComp, SWT.BORDER | SWT.FULL_SELECTION | SWT.VIRTUAL);
		
		this.answerTable.setForeground(this.mainComp.getDisplay().getSystemColor(SWT.COLOR_LIST_FOREGROUND));
		this.answerTable.setBackground(this.mainComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

	    this.singleColumn = new TableColumn(this.answerTable, SWT.LEAD, 0);
		this.singleColumn.setMoveable(false);
		this.singleColumn.setResizable(true);
		this.answerTable.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent event){
				handleTableSelected();
			}
		});
		
		answerTable.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// Column width is the larger of the widest item and the table width minus the
				// scroll-bar allowance. For example, a 300-pixel table with an allowance of 4 and
				// a widest item of 250 gives 296; a 350-pixel widest item would make the column
				// 350 and scroll horizontally.
				int width = Math.max(widestTableItem, answerTable.getBounds().width - scrollBarAdjustment);
				singleColumn.setWidth(width);
			}
		});
		
		this.answerTable.addListener(SWT.MeasureItem 
				, new Listener() {
			public void handleEvent(Event event) {
				TableItem item = (TableItem)event.item;
				String text = item.getText(event.index);
				Point size = event.gc.textExtent(text);
				// Measured width is the text width plus padding on both sides, e.g. 100 pixels of
				// text gives 106. If that is the widest yet, widestTableItem becomes 106 + 3 + 1 =
				// 110.
				event.width = size.x + 2 * TEXT_MARGIN;
				
				if(event.width > widestTableItem){
					widestTableItem = event.width + TEXT_MARGIN + 1;
				}
				
				// make sure the table column is at least as wide as the table itself
				int width = Math.max(widestTableItem, answerTable.getBounds().width - scrollBarAdjustment);
				singleColumn.setWidth(width);
			}
		});
		
		GridData answerTableGD = new GridData();
		answerTableGD.grabExcessHorizontalSpace = true;
		answerTableGD.grabExcessVerticalSpace = true;
		answerTableGD.verticalAlignment = SWT.FILL;
		answerTableGD.horizontalAlignment = SWT.FILL;
		// needs to span 1 column
		answerTableGD.horizontalSpan = 1;
		// needs to span 3 rows to sit besides the three buttons
		answerTableGD.verticalSpan = 3;
		answerTableGD.verticalIndent = 10;
		// As with qText, the hint is 0 here, so the table's width comes from grabbing spare space.
		answerTableGD.widthHint = qText.getCharCount();
		answerTable.setLayoutData(answerTableGD);

		// draw the table buttons
		this.removeAnswerButton = new Button(this.mainComp, SWT.PUSH);
		removeAnswerButton.setText(Messages.createdialog_remove_answer);
		// The remove and move buttons start disabled. Only handleTableSelected enables them, so
		// their handlers can assume an item is selected.
		removeAnswerButton.setEnabled(false);
		removeAnswerButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleRemoveAnswerPressed();
			}
		});
		GridData removeAnswerGD = new GridData();
		removeAnswerGD.horizontalAlignment = SWT.FILL;
		removeAnswerGD.grabExcessHorizontalSpace = false;
		removeAnswerGD.horizontalIndent = 10;
		removeAnswerGD.verticalIndent = 10;
		removeAnswerButton.setLayoutData(removeAnswerGD);
		
		this.moveUpButton = new Button(this.mainComp, SWT.PUSH);
		moveUpButton.setText(Messages.createdialog_move_up);
		moveUpButton.setEnabled(false);
		moveUpButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleMoveUpPressed();
			}
		});
		GridData moveUpGD = new GridData();
		moveUpGD.horizontalAlignment = SWT.FILL;
		moveUpGD.grabExcessHorizontalSpace = false;
		moveUpGD.horizontalIndent = 10;
		moveUpGD.verticalIndent = 5;
		moveUpButton.setLayoutData(moveUpGD);
		
		this.moveDownButton = new Button(this.mainComp, SWT.PUSH);
		moveDownButton.setText(Messages.createdialog_move_down);
		moveDownButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e){
				handleMoveDownPressed();
			}
		});
		moveDownButton.setEnabled(false);
		GridData moveDownGD = new GridData();
		moveDownGD.horizontalAlignment = SWT.FILL;
		moveDownGD.grabExcessHorizontalSpace = false;
		moveDownGD.verticalAlignment = SWT.TOP;
		moveDownGD.horizontalIndent = 10;
		moveDownGD.verticalIndent = 5;
		moveDownButton.setLayoutData(moveDownGD);
		
		// create a blank label for layout
		Label filler2 = new Label(this.mainComp, SWT.NONE);
		filler2.setLayoutData(new GridData());
		
		// draw the open response choice button
		this.openChoiceButton = new Button(this.mainComp, SWT.CHECK);
		this.openChoiceButton.setText(Messages.createdialog_open_responses);
		this.openChoiceButton.setSelection(false);
		GridData openChoiceGD = new GridData();
		openChoiceGD.verticalIndent = 5;
		openChoiceGD.horizontalSpan = 2;
		openChoiceGD.verticalAlignment = SWT.BOTTOM;
		openChoiceButton.setLayoutData(openChoiceGD);

		// add filler before text
		Label filler3 = new Label(this.mainComp, SWT.NONE);
		filler3.setLayoutData(new GridData());

		// draw the "Responses are anonymous" text
		Text anonText = new Text(this.mainComp, SWT.READ_ONLY);
		anonText.setText(Messages.createdialog_anon_responses);
		anonText.setBackground(this.mainComp.getBackground());
		GridData anonTextGD = new GridData(SWT.FILL, SWT.FILL, true, false);
		anonTextGD.verticalIndent = 10;
		anonTextGD.horizontalSpan = 2;
		anonText.setLayoutData(anonTextGD);
		
		// add filler before button
		Label filler4 = new Label(this.mainComp, SWT.NONE);
		filler4.setLayoutData(new GridData());
		
	}
	
	/**
	 * The input is trimmed and the box is cleared even when the answer is rejected. Blank input is
	 * ignored, and so is an exact, case-sensitive match of an answer already in the table, without
	 * any message. Accepted answers are added at the end of the table.
	 */
	private void handleAddAnswerPressed(){
		String newAnswer = answerText.getText().trim();
		answerText.setText("");
		
		if ( newAnswer != null && ! newAnswer.equals("") ) {
			if(this.answerTable.getItemCount() == 0){
				TableItem ti = new TableItem(this.answerTable, SWT.NONE);
				ti.setText(newAnswer);
			}
			else {
				boolean addAnswer = true;
				// check for duplicates before adding the entry
				for ( int x = 1; x <= this.answerTable.getItemCount(); x++ ) {
					TableItem ti = this.answerTable.getItem ( x - 1 );
					if ( newAnswer.equals(ti.getText()) ) {
						addAnswer = false;
						break;
					}
				}
				if(addAnswer){
					TableItem ti = new TableItem(this.answerTable, SWT.NONE);
					ti.setText(newAnswer);
				}
			}
		}
	}
	
	/**
	 * Relies on a selection existing, which holds because the button is enabled only while an item
	 * is selected. Afterwards the selection is cleared and the remove and move buttons are turned
	 * off.
	 */
	private void handleRemoveAnswerPressed(){
		int index = this.answerTable.getSelectionIndex();
		this.answerTable.remove(index);
		
		//disable selection of buttons
		handleTableDeselected();
	}
	
	/**
	 * Moves an item by removing it and re-inserting it one row higher, then reselecting it. For
	 * example, A,B,C with C selected (index 2) becomes A,B, then A,C,B with index 1 selected.
	 * Index 0 never reaches here, because Up is disabled for the first row.
	 */
	private void handleMoveUpPressed(){
		int index = this.answerTable.getSelectionIndex();
		String value = this.answerTable.getItem(index).getText();
		this.answerTable.remove(index);
		TableItem ti = new TableItem(this.answerTable, SWT.NONE, index - 1);
		ti.setText(value);
		this.answerTable.select(index - 1);
		//(en)able other buttons
		handleTableSelected();
	}
	
	/**
	 * The re-insert index is counted after the removal. For example, A,B,C with A selected becomes
	 * B,C, and inserting at 1 gives B,A,C with A selected. Down is disabled for the last row, so
	 * the index stays in range.
	 */
	private void handleMoveDownPressed(){
		int index = this.answerTable.getSelectionIndex();
		String value = this.answerTable.getItem(index).getText();
		this.answerTable.remove(index);
		TableItem ti = new TableItem(this.answerTable, SWT.NONE, index + 1);
		ti.setText(value);
		this.answerTable.select(index + 1);
		//(en)able other buttons
		handleTableSelected();
	}
	
	/**
	 * Sets the buttons from the selected row's position. With three items: row 0 enables only
	 * Down, row 1 enables both, and row 2 enables only Up. With a single item, neither move button
	 * is enabled. Remove is always enabled here.
	 */
	private void handleTableSelected(){
		int index = this.answerTable.getSelectionIndex();
		int length = this.answerTable.getItemCount();
		
		this.removeAnswerButton.setEnabled(true);
		
		if(index == 0){
			if(length == 1){
				this.moveDownButton.setEnabled(false);
				this.moveUpButton.setEnabled(false);
			}
			else{
				this.moveDownButton.setEnabled(true);
				this.moveUpButton.setEnabled(false);
			}
		}
		else if(index < length - 1){
			this.moveDownButton.setEnabled(true);
			this.moveUpButton.setEnabled(true);
		}
		else if(index == length - 1){
			this.moveUpButton.setEnabled(true);
			this.moveDownButton.setEnabled(false);
		}
		
		
	}
	
	/**
	 * Turns off every button that needs a selection, and also clears the selection so the table
	 * and buttons stay consistent.
	 */
	private void handleTableDeselected(){
		this.removeAnswerButton.setEnabled(false);
		this.answerTable.deselectAll();
		this.moveDownButton.setEnabled(false);
		this.moveUpButton.setEnabled(false);
	}
	
	/**
	 * Checks in order: a question is required, an empty answer list needs confirmation, and the
	 * serialized form must fit the size limit. Any failure returns with the dialog still open.
	 * Only the path that reaches the controller closes the shell.
	 */
	private void handleOkPressed(SelectionEvent event){
		BaseQuestion newQuestion = new BaseQuestion();
		String question = this.qText.getText().trim();
		if ( question == null || question.equals("") || ( question.trim().equals("")) ){
			(new MeetingMessageDialog(this.baseShell
                    , Messages.createdialog_error_title, Messages.createdialog_question_missing_error, SWT.ICON_ERROR
                    , new String[] { MeetingMessageDialog.OK }
                    , 0
                    , SWT.ON_TOP)).open();
			this.qText.setFocus();
			return;
		}
		
		List<String> answers = new ArrayList<String>();
		int answerCount = this.answerTable.getItemCount();
		
		if(answerCount == 0){
			// The first button carries on and saves a question with no answers. The second button
			// (index 1) returns focus to the answer box.
			int okPressed = (new MeetingMessageDialog(this.baseShell
                    , Messages.createdialog_error_title, Messages.createdialog_no_answers_error, SWT.ICON_ERROR
                    , new String[] { MeetingMessageDialog.OK, MeetingMessageDialog.CANCEL }
                    , 0
                    , SWT.ON_TOP)).open();
			if( okPressed == 1){
				this.answerText.setFocus();
				return;
			}
		}
		
		// Answers are collected in the table's current order, including any moves made by the
		// user.
		for(int i = 0; i < answerCount; i++){
			TableItem item = this.answerTable.getItem(i);
			answers.add(item.getText());
		}	
		
		boolean sendNow = false;
		// Relies on SWT's Widget.toString containing the button's label. Only the Send now button
		// matches, so OK saves without sending.
		if(event.getSource().toString().contains(Messages.createdialog_sendnow)){
			sendNow = true;
		}
		
		newQuestion.Question = question;
		newQuestion.PossibleAnswers = answers;
		newQuestion.IsMultiAllowed = this.multiChoiceButton.getSelection();
		newQuestion.OpenChoiceAllowed = this.openChoiceButton.getSelection();

		// An edited question keeps its id and owner fields. A new question gets an id made of the
		// current time in milliseconds followed by _Poll.
		if(this.existingQuestion != null){
			newQuestion.QuestionId = this.existingQuestion.QuestionId;
			newQuestion.OwnerDisplayName = this.existingQuestion.OwnerDisplayName;
			newQuestion.OwnerId = this.existingQuestion.OwnerId;
		}
		else{
			newQuestion.QuestionId = System.currentTimeMillis() + "_Poll";
		}
		
		// make sure this is a reasonable size before sending out
		JSONObject newQuestionObj = newQuestion.getAsJson();
		try {
			String asJsonStr = newQuestionObj.serialize();
			// A JSON text longer than MAP_MAX_SIZE characters shows an error and leaves the dialog
			// open so it can be shortened. A serialization exception also returns, without any
			// message.
			if( asJsonStr.toCharArray().length > MAP_MAX_SIZE){
				(new MeetingMessageDialog(this.baseShell
						, Messages.createdialog_error_title, Messages.createdialog_long_error, SWT.ICON_ERROR
						, new String[] { MeetingMessageDialog.OK }, 0
						, SWT.ON_TOP)).open();
				return;
			}
		} catch (Exception e) {
			return;
		}
		
		// The controller gets the finished question and the send-now flag, and the dialog closes
		// only after that.
		this.controller.addQuestion(newQuestion, sendNow);	
		this.baseShell.close();
	}
}
