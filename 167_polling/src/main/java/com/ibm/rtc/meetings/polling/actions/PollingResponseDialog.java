/*
 * Builds and runs the poll window for both the person who asked a question and each person
 * answering it; the asker flag picks the role. The constructor creates the shell, a bold header
 * holding the question, a main area whose StackLayout holds both an answer form and a results
 * view, and a button bar whose StackLayout holds three button sets. A responder votes or skips,
 * and either path swaps both stacks to the results view and the close button. The asker sees live
 * results fed through answerReceived, and closing saves and posts them through the controller.
 */
package com.ibm.rtc.meetings.polling.actions;

import com.ibm.collaboration.realtime.ui.UiPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.polling.PollingController;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.questions.TextFormatter;
import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;

import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class PollingResponseDialog {

	/**
	 * Top-level window of the dialog. It is parented to whatever shell is active at construction,
	 * not to parentShell, so parentShell's lifetime reaches it only through parentDisposeListener.
	 */
	private Shell baseShell = null;
	private Composite headerComp = null;
	private Composite mainComp = null;
	private Composite buttonComp = null;
	private Composite responseSet = null;
	private Composite hostSet = null;
	private Composite viewerSet = null;
	private AnswerQuestionArea questionArea = null;
	private ResponseArea responseArea = null;
	
	
	private PollingController controller = null;
	private BaseQuestion question = null;
	/**
	 * Switches mainComp between the answer form and the results view; buttonLayout does the same
	 * for the three button sets in buttonComp.
	 */
	private StackLayout sLayout = null;
	private StackLayout buttonLayout = null;
	private Button submitButton = null;
	private Button resultsButton = null;
	/**
	 * Holds the vote and skip buttons; closeViewerPoll lays it out again after their labels
	 * change.
	 */
	Composite dynResponseButtons = null;
	/**
	 * True when the dialog is shown to the poll's asker, who sees results and can close the poll;
	 * false for a responder.
	 */
	private Boolean isAsker = false;
	private Shell parentShell = null;
	/**
	 * Disposes the font and this dialog's shell when the parent shell goes away. It is removed
	 * when this shell is disposed or saved, so a later parent disposal does not reach a shell that
	 * is already disposed.
	 */
	private DisposeListener parentDisposeListener = null;
	private Listener customCloseListener = null;
        private TraverseListener receiverEscListener = null;
	private Font boldSystemFont = null;

	/**
	 * Order matters here: the font must exist before createHeader uses it, and mainComp and
	 * buttonComp must exist before the areas and button sets are put in them. The stacks' top
	 * controls can only be set once drawButtonBar has made the sets.
	 */
	public PollingResponseDialog(Shell parentShell, PollingController c, BaseQuestion q, boolean asker) {
		
		this.parentShell = parentShell;
		parentDisposeListener = new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
			    
			    if(boldSystemFont != null)
				boldSystemFont.dispose();
				
			    baseShell.dispose();
			}
		};
		this.parentShell.addDisposeListener(parentDisposeListener);
		
		controller = c;
		question = q;
		isAsker = asker;
		
		// This is a bold copy of the system font. It is owned by this dialog and is disposed when
		// the dialog's shell or the parent is disposed.
		FontData fd = Display.getDefault().getSystemFont().getFontData()[0];
		fd.setStyle(SWT.BOLD);
		boldSystemFont = new Font(parentShell.getDisplay(), fd);

		// If the active shell stays on top, this dialog is also made on-top and modal to it so it
		// cannot open behind that shell; SWT.NONE adds no bits.
		int shellStyle = SWT.DIALOG_TRIM | SWT.RESIZE;
		Shell active = Display.getDefault().getActiveShell();
		if ((active != null) && ((active.getStyle() & SWT.ON_TOP) == SWT.ON_TOP)){
		    
			shellStyle |= SWT.ON_TOP | SWT.PRIMARY_MODAL;
		} else {
			shellStyle |= SWT.NONE;
		}

		if (OSUtils.isLocaleBidi()) {
			shellStyle |= SWT.RIGHT_TO_LEFT;
		}
		
		// The parent is the active shell, which may be null; SWT then creates a top-level shell.
		baseShell = new Shell(active, shellStyle);
		// However this shell is disposed, the parent listener is dropped and the bold font
		// released.
		baseShell.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				parentShell.removeDisposeListener(parentDisposeListener);
				boldSystemFont.dispose();
			}
		});
		
		// The shared string should hold a numeric IME mode. If it is missing or not a number,
		// Integer.valueOf throws NumberFormatException and the shell keeps the system default.
		String inputMode = UiPlugin.getDefault().getSharedString("IMhubIME"); //$NON-NLS-1$
		try {
			int newInputMode = Integer.valueOf(inputMode).intValue();
			baseShell.setImeInputMode(newInputMode);
		} catch (NumberFormatException rtme) {
			// intended, leave the inputMode as system default...
		}
		
		baseShell.setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		baseShell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		
		if (isAsker){
		    baseShell.setText(Messages.responsedialog_results_title);
		} else {
		    baseShell.setText(Messages.createdialog_title);
		}
		
		// A single column with no margins or spacing stacks header, main area and button bar with
		// no gaps; only the main area grabs spare height.
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		baseShell.setLayout(layout);
		
		createHeader();
		createMainContentArea();
		createButtonBarArea();
		drawQuestionResponseArea();
		buildResponseArea();
		drawButtonBar();

		// The asker starts on live results, the responder on the answer form.
		if (isAsker) {
			sLayout.topControl = responseArea.getComposite();
			
                        // listener on close event
			customCloseListener = new Listener() {
				public void handleEvent(Event event) {
					// Closing goes ahead only when the asker picks Yes (index 0), which also saves
					// and posts results; No keeps the window open.
					event.doit = askerCloseDialog() == 0;
				}
			};

			baseShell.addListener(SWT.Close, customCloseListener); 
		
		} else {
			sLayout.topControl = questionArea.getComposite();
			
                        // Add key press listener
                        receiverEscListener = new TraverseListener(){
                            public void keyTraversed(TraverseEvent event) {
                                
                                // Check if ESC key was pressed
                                if (event.detail == SWT.TRAVERSE_ESCAPE) {
                                    // Process ESC key
                                    viewerCloseDialog();
                                }
                            }
                        };
                        
                        // ESC is routed through viewerCloseDialog so it behaves like the skip or
                        // results button, or closes the window once results are shown.
                        baseShell.addTraverseListener(receiverEscListener);
		}

		mainComp.layout();
	}

	/**
	 * Sizes the window from the parent shell before showing it. In high-contrast mode it takes the
	 * full parent size. Otherwise it takes half the parent's width and height, plus six lines of
	 * system font height and 26 more when open-choice answers are allowed. Example: an 800 by 600
	 * parent with font height 9 gives 400 by 380 (300 + 54 + 26).
	 */
	public void open() {
		if (!Display.getDefault().getHighContrast()) {
			if (question.OpenChoiceAllowed) {
				baseShell.setSize(parentShell.getSize().x/2, (parentShell.getSize().y/2)+(Display.getDefault().getSystemFont().getFontData()[0].getHeight()*6)+26);	
			} else {
				baseShell.setSize(parentShell.getSize().x/2, parentShell.getSize().y/2);	
			}
			
		} else {
			baseShell.setSize(parentShell.getSize().x, parentShell.getSize().y);
		}
		
		baseShell.layout();
		baseShell.open();
	}
	
	/**
	 * Builds the header: a group titled with the owner's display name, holding a read-only
	 * wrapping text. The question is passed through TextFormatter.withoutMnemonics and shown in
	 * the bold font on the header's background.
	 */
	private void createHeader () {
		headerComp = new Composite(baseShell, SWT.SHADOW_ETCHED_IN);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.TOP;
		headerComp.setLayoutData(data);
		
		FillLayout fLayout = new FillLayout();
		fLayout.marginWidth = 10;
		fLayout.marginHeight = 10;
		headerComp.setLayout(fLayout);
		
		Group headerGrp = new Group(headerComp, SWT.SHADOW_ETCHED_IN);
		headerGrp.setText(NLS.bind(Messages.responsedialog_header, question.OwnerDisplayName));
		
		FillLayout fLayout2 = new FillLayout();
		fLayout2.marginWidth = 6;
		fLayout2.marginHeight = 10;
		headerGrp.setLayout(fLayout2);
		
		Text qText = new Text(headerGrp, SWT.WRAP | SWT.READ_ONLY | SWT.LEFT | 1);
		qText.setText(new TextFormatter().withoutMnemonics(question.Question));
                qText.setFont(boldSystemFont);
                qText.setBackground(headerComp.getBackground());
		
                headerComp.setSize(baseShell.computeSize(SWT.DEFAULT, SWT.DEFAULT));
		headerComp.layout(true);
	}
	
	/**
	 * The main area spans all spare width and height. Its StackLayout shows one child at a time,
	 * so both areas built next live here and only topControl decides which one is seen.
	 */
	private void createMainContentArea () {
		mainComp = new Composite(baseShell, SWT.SHADOW_ETCHED_IN);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		mainComp.setLayoutData(data);
		
		sLayout = new StackLayout();
		mainComp.setLayout(sLayout);
	}
	
	private void createButtonBarArea () {
		buttonComp = new Composite(baseShell, SWT.NONE);
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = false;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.BOTTOM;
		buttonComp.setLayoutData(data);
	}
	
	/**
	 * Both areas are created up front as mainComp children, so switching to results needs only a
	 * stack change.
	 */
	private void drawQuestionResponseArea() {
		questionArea = new AnswerQuestionArea(mainComp, question);	
	}
	
	private void buildResponseArea () {
		// The results area gets the controller's session alongside the question.
		responseArea = new ResponseArea(mainComp, question, controller.getSession());
	}
	
	/**
	 * Creates the three button sets as stacked children of buttonComp, each a two-column grid, and
	 * shows the host set to the asker and the response set to a responder. INHERIT_DEFAULT lets
	 * the children take the bar's background.
	 */
	private void drawButtonBar() {
		buttonLayout = new StackLayout();
		buttonLayout.marginHeight = 15;
		buttonLayout.marginWidth = 5;
		buttonComp.setLayout(buttonLayout);
		buttonComp.setBackgroundMode(SWT.INHERIT_DEFAULT);
		
		responseSet = new Composite(buttonComp, SWT.NONE);
		hostSet = new Composite(buttonComp, SWT.NONE);
		viewerSet = new Composite(buttonComp, SWT.NONE);
		
		GridLayout layout1 = new GridLayout();
		layout1.numColumns = 2;
		layout1.marginLeft = 0;
		layout1.marginRight = 0;
		layout1.marginHeight = 0; 
		layout1.horizontalSpacing = 5;
		layout1.verticalSpacing = 0;
		responseSet.setLayout(layout1);
		
		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		layout2.marginLeft = 0;
		layout2.marginRight = 0;
		layout2.marginHeight = 0; 
		layout2.horizontalSpacing = 0;
		layout2.verticalSpacing = 0;
		hostSet.setLayout(layout2);
		
		GridLayout layout3 = new GridLayout();
		layout3.numColumns = 2;
		layout3.marginLeft = 0;
		layout3.marginRight = 0;
		layout3.marginHeight = 0; 
		layout3.horizontalSpacing = 0;
		layout3.verticalSpacing = 0;
		viewerSet.setLayout(layout3);

		buildHostSet(hostSet);
		buildResponseSet(responseSet);
		buildViewerSet(viewerSet);
		
		if (isAsker) {
			buttonLayout.topControl = hostSet;
		} else {
			buttonLayout.topControl = responseSet;
		}
		
		buttonComp.layout();
	}

	/**
	 * A label grabbing spare width in the first column pushes the save-and-close button to the
	 * right edge of the asker's bar.
	 */
	private void buildHostSet(Composite parent) {

		Label spaceHolder = new Label(parent, SWT.NONE);
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = SWT.FILL;
		spaceHolder.setLayoutData(data1);
		
		Button saveCloseButton = new Button(parent, SWT.PUSH);
		saveCloseButton.setText(Messages.responsedialog_save);
		
		saveCloseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleSaveAndClose();
			}
		});
		
		GridData data2 = new GridData();
		data2.horizontalAlignment = SWT.RIGHT;
		saveCloseButton.setLayoutData(data2);
	}

	/**
	 * Ends the poll for the asker: it closes the poll, tells the controller the dialog is gone,
	 * then posts the summary. The summary is read before baseShell.dispose, because responseArea's
	 * composite lives in this shell and is disposed with it. The parent listener is removed first
	 * so it cannot fire on a disposed shell.
	 */
	private void handleSaveAndClose() {
		
		controller.closePoll(question);
		controller.dialogClosed(question.QuestionId);
		
		parentShell.removeDisposeListener(parentDisposeListener);
		controller.postResults(question, responseArea.getSummaryList());
		
		baseShell.dispose();
	}

	/**
	 * Disables voting in the responder dialog once the poll is closed.
	 */
	public void closeViewerPoll() {
		
		//only responder dialog has button at this point
		if (isAsker)
			return;
		
		// syncExec runs the update on the UI thread and blocks the caller until it is done, so
		// callers on other threads can use this method. The disposed check covers a dialog that is
		// already closed.
		Display.getDefault().syncExec(new Runnable() {

			@Override
			public void run() {
				if (baseShell != null && !baseShell.isDisposed()) {
					submitButton.setEnabled(false);
					// viewerCloseDialog checks this new label later: with it, skip or ESC shows
					// results directly instead of asking first.
					resultsButton.setText(Messages.responsedialog_viewPollResults);
					questionArea.setNoteLabel(Messages.responsedialog_pollIsClosed);
					
					// Packing the buttons and laying out their containers again resizes the bar to
					// fit the new, possibly longer, label.
					submitButton.pack(true);
					resultsButton.pack(true);
					dynResponseButtons.layout(true);
					dynResponseButtons.pack();
					
					responseSet.layout(true);
				}
				
			}
			
		});
		
	}
	
	/**
	 * Lays out the responder's bar. A left composite of two empty, equal-width labels takes the
	 * spare width, and dynResponseButtons on the right holds Vote and Skip. It builds into the
	 * responseSet field, which drawButtonBar assigns before calling it.
	 */
	private void buildResponseSet(Composite parent) {
		GridData gridData2 = new GridData(GridData.FILL_BOTH);
		gridData2.horizontalSpan = 1;
		gridData2.grabExcessHorizontalSpace = true;
		gridData2.horizontalAlignment= SWT.FILL;
		responseSet.setLayoutData(gridData2);
		
		Composite spaceHolder = new Composite(responseSet,SWT.NONE);
		
		GridLayout layoutCol1 = new GridLayout();
		layoutCol1.numColumns = 2;
		layoutCol1.marginLeft = 0;
		layoutCol1.marginRight = 0;
		layoutCol1.marginHeight = 0; 
		layoutCol1.horizontalSpacing = 0;
		layoutCol1.verticalSpacing = 0;
		layoutCol1.makeColumnsEqualWidth = true;
		spaceHolder.setLayout(layoutCol1);
		
		GridData gd_ph = new GridData(GridData.FILL_BOTH);
		gd_ph.horizontalSpan = 1;
		gd_ph.grabExcessHorizontalSpace = true;
		gd_ph.horizontalAlignment= SWT.FILL;
		spaceHolder.setLayoutData(gd_ph);
		
		dynResponseButtons = new Composite(responseSet,SWT.NONE);
		
		GridLayout layoutCol2 = new GridLayout();
		layoutCol2.numColumns = 2;
		layoutCol2.marginLeft = 0;
		layoutCol2.marginRight = 0;
		layoutCol2.marginHeight = 0; 
		layoutCol2.horizontalSpacing = 0;
		layoutCol2.verticalSpacing = 0;
		layoutCol2.makeColumnsEqualWidth = false;
		dynResponseButtons.setLayout(layoutCol2);
		
		GridData gd_drb = new GridData(GridData.FILL_BOTH);
		gd_drb.horizontalSpan = 1;
		gd_drb.grabExcessHorizontalSpace = true;
		gd_drb.horizontalAlignment= SWT.FILL;
		dynResponseButtons.setLayoutData(gd_drb);
		
		Label spaceHolder2 = new Label(spaceHolder, SWT.NONE);
		GridData data1 = new GridData(GridData.FILL_BOTH);
		data1.horizontalSpan = 1;
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = SWT.FILL;
		spaceHolder2.setLayoutData(data1);
		
		Label spaceHolder3 = new Label(spaceHolder, SWT.NONE);
		GridData gd_sh3 = new GridData(GridData.FILL_BOTH);
		gd_sh3.horizontalSpan = 1;
		gd_sh3.grabExcessHorizontalSpace = true;
		gd_sh3.horizontalAlignment = SWT.FILL;
		spaceHolder3.setLayoutData(gd_sh3);		
		
		submitButton = new Button(dynResponseButtons, SWT.PUSH);
		submitButton.setText(Messages.responsedialog_vote);
		
		submitButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				handleSubmitPressed();
			}
		});
		
		GridData gridData3 = new GridData(GridData.FILL_BOTH);
		gridData3.horizontalSpan = 1;
		gridData3.horizontalAlignment = SWT.END;
		gridData3.grabExcessHorizontalSpace = true;
		gridData3.horizontalAlignment= SWT.FILL;
		submitButton.setLayoutData(gridData3);
		
		resultsButton = new Button(dynResponseButtons, SWT.PUSH);
		resultsButton.setText(Messages.responsedialog_skip);
		
		// Skip shares its logic with ESC: viewerCloseDialog decides from the button's current
		// label whether to ask for confirmation first.
		resultsButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				viewerCloseDialog();
			}
		});
		
		GridData gridData4 = new GridData(GridData.FILL_BOTH);
		gridData4.horizontalSpan = 1;
		gridData4.horizontalAlignment = SWT.END;
		gridData4.grabExcessHorizontalSpace = true;
		gridData4.horizontalAlignment= SWT.FILL;
		gridData4.horizontalIndent=5;
		resultsButton.setLayoutData(gridData4);
		
		submitButton.pack(true);
		resultsButton.pack(true);
		dynResponseButtons.layout(true);
		dynResponseButtons.pack();
		
		responseSet.layout(true);
		responseSet.pack();		
	}
	
	/**
	 * Builds the close set, which a responder sees once results appear. Its button calls close,
	 * and the constructor adds no Close listener for a responder, so the shell simply closes.
	 */
	private void buildViewerSet(Composite parent) {

		Label spaceHolder = new Label(parent, SWT.NONE);
		
		GridData data1 = new GridData();
		data1.grabExcessHorizontalSpace = true;
		data1.horizontalAlignment = SWT.FILL;
		spaceHolder.setLayoutData(data1);
		
		// close button
		Button closeButton = new Button(parent, SWT.PUSH);
		closeButton.setText(Messages.responsedialog_close);
		
		closeButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent evt) {
				baseShell.close();
			}
		});
		
		GridData data2 = new GridData();
		data2.horizontalAlignment = SWT.RIGHT;
		closeButton.setLayoutData(data2);

	}
	
	/**
	 * Sends the chosen answers under the question's id, then switches to results, which hides the
	 * vote button.
	 */
	private void handleSubmitPressed() {
		List<String> Response = questionArea.getAnswers();
		
		controller.answerQuestion(question.QuestionId, Response);
		showResponseArea();
	}
	
	/**
	 * Asks the responder to confirm viewing results without voting. Yes is button 0 and the
	 * default, No is button 1. Only No returns early, so any other result also shows the results.
	 */
	private void handleShowResultsPressed() {
		MeetingMessageDialog showResultsDialog = new MeetingMessageDialog(baseShell,
		               Messages.responsedialog_skip_title,
		                   Messages.responsedialog_view_error,
		                   MessageDialog.QUESTION, 
		                   new String[]{MeetingMessageDialog.YES, MeetingMessageDialog.NO},
		                   0,
		                   SWT.ON_TOP);
		int retstring =showResultsDialog.open();
		if (retstring == 1)
		        return;
		
		showResponseArea();
	}
	
	/**
	 * Swaps the title, the main stack and the button stack to the results view, then grows the
	 * window if the results need more height.
	 */
	private void showResponseArea() {
		
		baseShell.setText(Messages.responsedialog_results_title);
		sLayout.topControl = responseArea.getComposite();
		mainComp.layout();
		buttonLayout.topControl = viewerSet;
		buttonComp.layout();
		
		// The wanted height is 100 plus the preferred heights of the button bar and header, capped
		// at the parent's height. The shell is resized, keeping its width, only when that height
		// exceeds the current client height. Example: a bar of 40 and a header of 60 give 200;
		// with a 600 parent and a 150 client area the shell becomes 200 high, while a 250 client
		// area leaves it unchanged.
		Rectangle screenSize = baseShell.getClientArea();
		Rectangle baseSize = baseShell.getBounds();
		Rectangle parentSize = parentShell.getBounds();
		Point viewerBtnSize = buttonComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		Point headerSize = headerComp.computeSize(SWT.DEFAULT, SWT.DEFAULT);
		
		int baseHeight = 100 + viewerBtnSize.y + headerSize.y;
		if (baseHeight > parentSize.height){
			baseHeight = parentSize.height;
		}
		if (baseHeight > screenSize.height) {
			baseShell.setSize(baseSize.width, baseHeight);
		}
	}
	
	/**
	 * Forwards incoming answers to the results area. Both roles build one, so results update
	 * whether or not they are showing.
	 */
	public void answerReceived(List<Object> answers) {
		responseArea.answerReceived(answers);
	}
	
	/**
	 * Asks the asker whether to close the poll. On Yes (0) it saves, posts and disposes the shell
	 * before returning, and the returned code lets the Close listener decide whether the close
	 * goes ahead.
	 */
	private int askerCloseDialog () {

		MessageDialog dig = new MessageDialog(Display.getDefault().getActiveShell(), 
				Messages.responsedialog_closePoll_title, 
				null, 
				Messages.responsedialog_closePoll_text, MessageDialog.QUESTION, 
				new String[] {Messages.button_Yes, Messages.button_No}, 0);
		
		int retCode = dig.open();
		if (retCode == 0 ) 
		{
			handleSaveAndClose(); 
		}
		
		return retCode;	
	}
	
	/**
	 * Handles a close request from the responder (ESC key or the skip/results button).
	 */
	private void viewerCloseDialog() {
		
		// The visible button set shows the state: the response set means results are not shown
		// yet, the viewer set means they are. Within the response set, the button's label shows
		// whether the poll is still open (skip, which asks first) or was closed by closeViewerPoll
		// (view results, with no question).
		if (responseSet.isVisible()) {
			
			if (resultsButton.getText().equals(Messages.responsedialog_skip))
				handleShowResultsPressed();
			else if (resultsButton.getText().equals(Messages.responsedialog_viewPollResults))
				showResponseArea();
				
		} else if (viewerSet.isVisible()) {
			baseShell.close();
		}
	}
	
	
}
