/*
 * Builds the answer area for one polling question and reads the chosen answers back out of it. The
 * constructor calls the create methods in a fixed order: an outer one-column composite, then a
 * vertically scrolling two-column composite of choices, then one check or radio button with a
 * wrapped label per possible answer, then an optional open-choice row whose button and text box
 * sit below the listed answers. Each choice button stores its raw answer text as widget data, and
 * getAnswers collects that text from the selected buttons, adding the typed open-choice text last.
 * Activation listeners scroll whichever control gets activated into view.
 */
package com.ibm.rtc.meetings.polling.actions;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.questions.TextFormatter;
import com.ibm.rtc.meetings.polling.strings.Messages;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

public class AnswerQuestionArea {

	/**
	 * Data key under which each choice button keeps its unformatted answer string; the visible
	 * label shows a mnemonic-free copy, and getAnswers reads this key back.
	 */
	private static final String BUTTON_LABEL = "label";
	
	private Composite answerComp = null;
	private ScrolledComposite scrolledAnswerChoicesComp = null;
	private Composite answerChoicesComp;
	BaseQuestion question = null;
	private Button[] answerButtons = null;

	/*
	 * If the question allows multiple answers, answerButtons is an array of
	 * checkboxes. Otherwise it's an array of radio buttons
	 */
	private Button openChoiceButton = null;
	private Text openChoiceText = null;
	private Label anonLabel = null;

	/**
	 * The order of calls matters: createAnswerArea must run first because the scrolled area uses
	 * answerComp as its parent, and answerButtons must be filled before the focus and listener
	 * code below reads it.
	 */
	public AnswerQuestionArea(Composite parent, final BaseQuestion question) {
		this.question = question;

		createAnswerArea(parent);
		createAnswerChoicesArea();
		int style = SWT.NONE;
		// Check boxes for multi-answer questions, radios otherwise; the open-choice button gets
		// the same style, so as a radio it joins the group formed by the listed radios that share
		// its parent.
		if (this.question.IsMultiAllowed) {
			style = SWT.CHECK;
		} else {
			style = SWT.RADIO;
		}
		populateAnswerChoicesArea(style);

		if (this.question.OpenChoiceAllowed) {
			createOpenChoicesArea(style);
		}

		anonLabel = new Label(answerComp, SWT.LEFT);
		anonLabel.setText(Messages.answerdialog_anon_responses);

		// Focus goes to the first listed answer; with no listed answers but an open choice, the
		// text is unlocked, focused and its button pre-selected. With neither, nothing is focused.
		if (answerButtons.length >= 1) {
			answerButtons[0].setFocus();
		} else if (this.question.OpenChoiceAllowed) {
			openChoiceText.setEditable(true);
			openChoiceText.setFocus();
			openChoiceButton.setSelection(true);
		}

		/*
		 * Scroll the activated control into view
		 */
		Listener keepVisible = new Listener() {
			@Override
			public void handleEvent(Event event) {
				Control widget = (Control) event.widget;
				Rectangle focused = widget.getBounds();
				Rectangle client = scrolledAnswerChoicesComp.getClientArea();
				Point origin = scrolledAnswerChoicesComp.getOrigin();
				if (origin.x > focused.x) {
					origin.x = Math.max(0, focused.x);
				}
				if (origin.y > focused.y) {
					origin.y = Math.max(0, focused.y);
				}
				if (origin.x + client.width < focused.x + focused.width) {
					origin.x = Math.max(
							0,
							focused.x + focused.width
									- client.width);
				}
				if (origin.y + client.height < focused.y
						+ focused.height) {
					origin.y = Math.max(
							0,
							focused.y + focused.height
									- client.height);
				}
				scrolledAnswerChoicesComp.setOrigin(origin);
			}
		};

		for (int i = 0; i < answerButtons.length; i++) {
			answerButtons[i].addListener(SWT.Activate, keepVisible);
		}
		if (this.question.OpenChoiceAllowed) {
			// Releasing the Up arrow in the text box moves focus back to the open-choice button
			// just above it.
			openChoiceText.addKeyListener(new KeyAdapter() {
				@Override
				public void keyReleased(KeyEvent e) {
					if (e.keyCode == SWT.ARROW_UP) {
						openChoiceButton.setFocus();
					}
				}
			});
			openChoiceButton.addListener(SWT.Activate, keepVisible);
			openChoiceText.addListener(SWT.Activate, keepVisible);
		}

		GridData data = new GridData();
		anonLabel.setLayoutData(data);
	}

	private void createAnswerArea(Composite parent) {
		answerComp = new Composite(parent, SWT.NONE);

		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginLeft = 6;
		layout.marginRight = 6;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		layout.marginBottom = 2;
		answerComp.setLayout(layout);

		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true;
		data.grabExcessVerticalSpace = true;
		data.horizontalAlignment = SWT.FILL;
		data.verticalAlignment = SWT.FILL;
		answerComp.setLayoutData(data);
	}

	private void createAnswerChoicesArea() {
		// Only vertical scrolling is offered; expanding in both directions makes the content fill
		// the viewport when it is smaller.
		scrolledAnswerChoicesComp = new ScrolledComposite(answerComp,
				SWT.BORDER | SWT.V_SCROLL);
		answerChoicesComp = new Composite(scrolledAnswerChoicesComp,
				SWT.SHADOW_ETCHED_IN | SWT.SHADOW_ETCHED_OUT);
		scrolledAnswerChoicesComp.setContent(answerChoicesComp);
		scrolledAnswerChoicesComp.setExpandHorizontal(true);
		scrolledAnswerChoicesComp.setExpandVertical(true);

		GridData data = new GridData(SWT.FILL, SWT.FILL, true, true);
		scrolledAnswerChoicesComp.setLayoutData(data);

		GridLayout layout2 = new GridLayout();
		layout2.numColumns = 2;
		layout2.marginLeft = 0;
		layout2.marginRight = 0;
		layout2.marginHeight = 0;
		layout2.horizontalSpacing = 0;
		layout2.verticalSpacing = 0;
		answerChoicesComp.setLayout(layout2);

		// On each resize the minimum size is recomputed at the current client width, so wrapped
		// labels reflow and the scroll bar appears only when the wrapped height no longer fits.
		scrolledAnswerChoicesComp.addControlListener(new ControlAdapter() {

			public void controlResized(ControlEvent e) {
				Rectangle r = scrolledAnswerChoicesComp.getClientArea();
				scrolledAnswerChoicesComp
						.setMinSize(answerChoicesComp.computeSize(
								r.width, SWT.DEFAULT));
			}
		});
	}

	private void populateAnswerChoicesArea(int style) {
		List<String> choices = question.PossibleAnswers;
		// An empty answer list gives a zero-length array, so the later loops over answerButtons
		// simply do nothing.
		answerButtons = new Button[choices.size()];
		TextFormatter textUtil = new TextFormatter();

		for (int i = 0; i < choices.size(); i++) {
			answerButtons[i] = new Button(answerChoicesComp, style);

			GridData data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
			if (OSUtils.isLinux()){
				data.widthHint = 19;
			}
			answerButtons[i].setLayoutData(data);
			// The raw choice text, mnemonics included, is what getAnswers returns.
			answerButtons[i].setData(BUTTON_LABEL, choices.get(i));

			Label possibleAnswerLabel = new Label(answerChoicesComp, SWT.WRAP);
			possibleAnswerLabel.setText(textUtil.withoutMnemonics(choices.get(i)));

			data = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
			data.horizontalIndent = 4;
			data.verticalIndent = 2;
			possibleAnswerLabel.setLayoutData(data);
		}
	}

	private void createOpenChoicesArea(int style) {
		openChoiceButton =  new Button(answerChoicesComp, style);
		GridData data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
		openChoiceButton.setLayoutData(data);
		Label label = new Label(answerChoicesComp, SWT.WRAP);
		label.setText(Messages.answerdialog_other_title);
		data = new GridData(SWT.BEGINNING, SWT.FILL, true, false);
		data.horizontalIndent = 4;
		data.verticalIndent = 2;
		label.setLayoutData(data);

		openChoiceText = new Text(answerChoicesComp, SWT.BORDER | SWT.WRAP
				| SWT.MULTI | SWT.V_SCROLL | SWT.LEFT);
		// Input is capped at 384 characters, and the box stays read-only until the open choice is
		// picked.
		openChoiceText.setTextLimit(384);
		openChoiceText.setEditable(false);

		data = new GridData(SWT.FILL, SWT.FILL, true, true);
		// Spanning both columns puts the text box on its own full-width row under the button and
		// label.
		data.horizontalSpan = 2;
		data.heightHint = 45;
		openChoiceText.setLayoutData(data);
		openChoiceText.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseUp(MouseEvent e) {
				openChoiceText.setEditable(true);
				openChoiceButton.setSelection(true);
				if (!question.IsMultiAllowed) {
					List<String> choices = question.PossibleAnswers;
					for (int j = 0; j < choices.size(); j++) {
						answerButtons[j].setSelection(false);
					}
				}
			}
		});

		openChoiceButton.addSelectionListener(new SelectionListener() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Editability follows the button's selection state, so unchecking it locks the
				// text again.
				openChoiceText.setEditable(openChoiceButton.getSelection());
			}

			@Override
			public void widgetDefaultSelected(SelectionEvent e) {
			}
		});
	}

	public Composite getComposite() {
		return answerComp;
	}
	
	public Button[] getAnswerButtons() {
		return answerButtons;
	}

	public Button getOpenChoiceButton() {
		return openChoiceButton;
	}

	/**
	 * Returns null when the question allows no open choice, since the text box is then never
	 * created.
	 */
	public String getOpenChoiceAnswer() {
		String openBox = null;
		if (openChoiceText != null) {
			openBox = openChoiceText.getText();
		}
		return openBox;
	}

	/**
	 * Listed answers come first in display order, then the open-choice text; that text can be an
	 * empty string if the button is selected but nothing was typed.
	 */
	public List<String> getAnswers() {
		Button[] buttons = getAnswerButtons();
		List<String> answers = new ArrayList<String>();
		for (int i = 0; i < buttons.length; i++) {
			if (buttons[i].getSelection()) {
				answers.add((String) buttons[i].getData(BUTTON_LABEL));
			}
		}
		if ((getOpenChoiceButton() != null) && (getOpenChoiceButton().getSelection())) {
			answers.add(getOpenChoiceAnswer());
		}
		return answers;
	}

	/**
	 * Replaces the anonymous-responses note shown under the choices.
	 */
	public void setNoteLabel(String note) {
		anonLabel.setText(note);
	}
}
