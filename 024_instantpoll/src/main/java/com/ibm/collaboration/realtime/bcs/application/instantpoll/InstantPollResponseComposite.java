/*
 * Builds the panel where a participant answers a poll: a painted title bar, a header naming the
 * pollster and send time, the question, the answer controls, and a bottom bar with respond and
 * view-results buttons. The constructor copies the session payload into tmpData, counts this
 * participant as one more responder and response, and then builds the answer area for the question
 * type. Answer buttons write 1 or 0 into the entry objects they carry, so tmpData holds the
 * choices when handleRespondButton or handleViewResultsButton passes it to the session window. For
 * multi-question polls the respond button steps multiQuestionNumber and rebuilds the answer area
 * until the last question, and only then submits.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.CustomMessageDialog;
import com.ibm.collaboration.realtime.bcs.util.UserNameResolver;
import com.ibm.collaboration.realtime.people.internal.ui.SwtBusinessCardImpl;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rcp.realtime.livenames.ui.BusinessCard;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.FocusListener;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class InstantPollResponseComposite extends Composite{
	
	/**
	 * Both buttons live in compBtnBar; in multi-question polls respondButton's label changes from
	 * question to question.
	 */
	public Button viewResultsButton;
	public Button respondButton;
	/**
	 * Texts drawn by paintTitle, paintQuestion and paintResponse; questionLabel also fills
	 * questionText, and its & characters are doubled so SWT shows them literally instead of as
	 * mnemonic markers.
	 */
	String questionTitle;
	String questionLabel;
	String responseTitle;
	/**
	 * freeformTextInput is set only for freeform polls and questionText only for the other types,
	 * so which one is null depends on the question type.
	 */
	Text freeformTextInput;
	Text questionText;
	private Composite compBtnBar;
	/**
	 * Icon box geometry for paintImage: a 37-pixel image inset by BORDER on each side gives a
	 * 47-pixel square.
	 */
	private static int ICON_SIZE = 37;
	private static int BORDER = 5;
	/**
	 * These hold the areas last drawn by paintImage and by paintTitle, paintQuestion or
	 * paintResponse; each of those paint calls replaces its rectangle rather than adding to it.
	 */
	Rectangle imageRect = new Rectangle(0,0,0,0);
	Rectangle questionRect = new Rectangle(0,0,0,0);
	ScrolledComposite scrolledComposite;
	Composite responsesComposite;
	InstantPollSessionWindow parent;
	/**
	 * A separate data object that collects this participant's answers and is what gets submitted;
	 * the parent's session data only receives the answered flag.
	 */
	InstantPollSessionData tmpData;
	/**
	 * Index of the current question in tmpData.questionList and tmpData.entriesList for
	 * multi-question polls; for other types it stays 0.
	 */
	private int multiQuestionNumber = 0;
	private BizcardLabel header = null;
	private Font titleFont;
	private Font subtitleFont;
	private String subtitle;
	private String title;
	Composite titleComposite;
	
	public InstantPollResponseComposite(InstantPollSessionWindow parent) {
		super(parent.getContentComposite(), SWT.NONE);

		this.parent = parent;

		this.title =Messages.InstantPoll;
		subtitle = this.parent.getSessionData().getCommunityName();		

		// Outside high contrast mode the shell is painted white, and this composite copies the
		// shell background in either case so that the child widgets blend with it.
		if(!SwtUtils.usingHighContrast())
			parent.getShell().setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		setBackground(parent.getShell().getBackground());
		
		FontData titleData = new FontData("Arial", 13, SWT.BOLD);
		titleFont = new Font(Display.getDefault(), titleData);
		
		FontData subtitleData = new FontData("Arial", 11, SWT.NONE);
		subtitleFont = new Font(Display.getDefault(), subtitleData);
		
		// A new data object is built from the payload XML; the counts raised below and the values
		// set by the answer buttons go into it, not into the window's session data.
		tmpData = new InstantPollSessionData(parent.getSessionData().getPayloadXML(), false);
		tmpData.setResponders(tmpData.getResponders() + 1);
		tmpData.setResponses(tmpData.getResponses()+1);
		// One FormLayout object serves both this composite and titleComposite below.
		final FormLayout layout = new FormLayout();
		setLayout(layout);
		
		titleComposite = new Composite(this, SWT.NONE);
		titleComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintTitleBar(e);
			}
		});
		titleComposite.setLayout(layout);
		// The title bar spans the full width at the top; its height is the title's text height
		// plus the subtitle's when there is one, the same sum paintTitleBar uses for the gradient.
		FormData layoutData = new FormData();
		layoutData.top = new FormAttachment(0,0);
		layoutData.left= new FormAttachment(0,0);
		layoutData.right = new FormAttachment(100,0);
		if (title != null) {
			layoutData.height = BCSActionUtil.getPanelHeight(titleComposite, title);
		}
		if (subtitle != null) {
			layoutData.height += BCSActionUtil.getPanelHeight(titleComposite, subtitle);
		}
		titleComposite.setLayoutData(layoutData);
			
		// The button bar must exist before the buttons are added to it and before
		// buildResponsesArea attaches the scrolled area's bottom edge to it.
		compBtnBar = createButtonBar(this);

		respondButton = new Button(compBtnBar, SWT.PUSH);
		respondButton.setText(Messages.PollCastResponseComposite_0);
		viewResultsButton = new Button(compBtnBar, SWT.PUSH);
		viewResultsButton.setText(Messages.PollCastResponseComposite_1);
		FormData viewResultsData = new FormData();
		viewResultsData.right = new FormAttachment(100, 0);
		viewResultsButton.setLayoutData(viewResultsData);
		viewResultsButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				handleViewResultsButton();
			}
			});
		FormData respondData = new FormData();
		// Attaching respond to view results with offset -10 leaves a 10-pixel gap, so the pair
		// sits right-aligned.
		respondData.right = new FormAttachment(viewResultsButton, -10);
		respondButton.setLayoutData(respondData);
		respondButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent arg0) {
				handleRespondButton();
			}
		});
		
		header = new BizcardLabel(this, SWT.NO_BACKGROUND);
		// The header sits directly under the title bar; its height is the text height of the
		// sent-at line plus 30 pixels.
		FormData updataData = new FormData();
		updataData.top = new FormAttachment(titleComposite,0,0);
		updataData.left = new FormAttachment(0,0);
		updataData.right = new FormAttachment(100, 0);
		updataData.height = BCSActionUtil.getPanelHeight(header, NLS.bind(Messages.sent_poll_at, DateFormat.getTimeInstance().format(new Date(parent.getSessionData().getInitiatedTime())))) + 30;
		
		header.setLayoutData(updataData);
			
		// A one-pixel gray label under the header serves as the separator line.
		Label holder = new Label(this, SWT.NO_BACKGROUND);
		holder.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
		FormData sepData = new FormData();
		sepData.top = new FormAttachment(header,0,0);
		sepData.left = new FormAttachment(0,0);
		sepData.right = new FormAttachment(100, 0);
		sepData.height = 1;
		holder.setLayoutData(sepData);
		// The pollster's live name is resolved in a background job; because widgets may only be
		// touched on the UI thread, the result is passed back with asyncExec, which sets it on the
		// header and re-lays out this composite.
		final String userId = this.parent.getSessionData().getPollsterName();
		Job job = new Job("getLiveName") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				final LiveName name = UserNameResolver.getLiveName(userId,
						CommunityAdapter.getCommunity());

				try {
					header.getDisplay().asyncExec(new Runnable() {
						public void run() {
							header.setLiveName(name);
							layout(false);
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}

				return Status.OK_STATUS;
			}
		};
		// A system job is kept out of the progress views.
		job.setSystem(true);
		job.schedule();
		header.setTextPadding(47);
		header.setText(NLS.bind(Messages.sent_poll_at, DateFormat.getTimeInstance().format(new Date(parent.getSessionData().getInitiatedTime()))));
		questionTitle = NLS.bind(Messages.PollCastResponseComposite_2, userId);		
		responseTitle = Messages.PollCastResponseComposite_3; 
		// For multi-question polls the label comes from questionList at the current index, 0 at
		// this point; other types use the single question text.
		if(tmpData.getQuestionType().equals("multi-question")){
			questionLabel = ((String) tmpData.questionList.get(multiQuestionNumber)).replaceAll("&", "&&");
		}else{
			questionLabel = tmpData.getQuestion().replaceAll("&","&&");
		}
		// This must come last, because the answer area attaches to header and compBtnBar and shows
		// questionLabel.
		buildResponsesArea();
	}
	
	/**
	 * Adds a separator and a full-width bar pinned to the bottom of a parent that must use
	 * FormLayout; the separator is attached to the bar's top edge, so it always sits just above
	 * it. Returns the bar, whose own FormLayout has 10-pixel margins for the caller's buttons.
	 */
	public static Composite createButtonBar(Composite parent) {
		Label separator = new Label(parent, SWT.SEPARATOR | SWT.HORIZONTAL);
		Composite buttonBar = new Composite(parent, SWT.NONE);
		buttonBar.setBackground(BCSActionUtil.getAccessibleBackgroundColor(parent, new Color(Display.getCurrent(), 238, 238, 238)));

		FormData separatorData = new FormData();
		separatorData.bottom = new FormAttachment(buttonBar, 0);
		separatorData.left = new FormAttachment(0, 0);
		separatorData.right = new FormAttachment(100, 0);
		separator.setLayoutData(separatorData);
		
		FormLayout buttonBarLayout = new FormLayout();
		buttonBarLayout.marginHeight = 10;
		buttonBarLayout.marginWidth = 10;
		buttonBar.setLayout(buttonBarLayout);
		FormData buttonBarData = new FormData();
		buttonBarData.left = new FormAttachment(0,0);
		buttonBarData.right = new FormAttachment(100,0);
		buttonBarData.bottom = new FormAttachment(100,0);
		buttonBar.setLayoutData(buttonBarData);
		return buttonBar;
	}
	
	/**
	 * Draws the title bar as a vertical gradient from dark gray to near black, with the title and
	 * subtitle in white on top. The subtitle's top is the title margin plus the title height: with
	 * a title height of 20 it is drawn at 6 + 20 = 26, and the gradient is 20 plus the subtitle
	 * height tall.
	 */
	private void paintTitleBar(PaintEvent e) {
		Composite composite = (Composite)e.getSource();
		Rectangle rect = composite.getClientArea();

		int titleLeftMargin  = 10;
		int titleTopMargin   = 6;
		int subtitleLeftMargin = 10;
		int subtitleTopMargin  = 6;
		
		int currentTopMargin = 0;
		
		int titleSize = BCSActionUtil.getPanelHeight(titleComposite, title);
		currentTopMargin = titleTopMargin;
		int logoX = 10;
		int logoy = 6;
		if (subtitle != null) {
			currentTopMargin += titleSize;
			subtitleTopMargin = currentTopMargin;
			titleSize += BCSActionUtil.getPanelHeight(titleComposite, subtitle);
		}

		// Saved so that the graphics context gets its colors back after the gradient and the text
		// are drawn.
		Color oldForeground  = e.gc.getForeground();
		Color oldBackground  = e.gc.getBackground(); 
		
		Color gradientFrom = new Color(Display.getCurrent(), 70, 70, 70);
		Color gradientTo   = new Color(Display.getCurrent(), 17, 17, 17);
		
		// Draw background gradient
		e.gc.setForeground(gradientFrom);
		e.gc.setBackground(gradientTo);
		e.gc.fillGradientRectangle(0, 0, rect.width, titleSize, true);
		// Back to old colors.
		e.gc.setForeground(oldForeground);
		e.gc.setBackground(oldBackground);
		
		// Title
		e.gc.setFont(titleFont);
		e.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
		e.gc.drawString(title, titleLeftMargin, titleTopMargin, true);
		// sub title
		e.gc.setFont(subtitleFont);
		e.gc.setForeground(new Color(Display.getCurrent(), 255, 255, 255));
		e.gc.drawString(subtitle, subtitleLeftMargin, subtitleTopMargin, true);
		// back to default.
		e.gc.setForeground(oldForeground);
		e.gc.setFont(composite.getFont());
	}
	
	/**
	 * Fills the whole client area white, then paints a 72-pixel band at the top with a theme
	 * gradient and draws a separator-colored line along the band's top and bottom edges. Each
	 * theme color looked up falls back to white when ColorCache has none.
	 */
	public void onPaint(GC gc) {
		Rectangle rect = getClientArea();
		/*painting the background.*/
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRectangle(rect);
		/*painting the header.*/
		rect.height = 72;
		
		Color top = ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM");
		if (top == null)
			top = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		Color bottom = ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO");
		if (bottom == null)
			bottom = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		gc.setForeground(top);
		gc.setBackground(bottom);

		gc.fillGradientRectangle(rect.x, rect.y, rect.width, rect.height, true);	
		
		Color background = ColorCache.getColor("TEXT_BACKGROUND");
		if (background == null)
			background = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
		
		Color separatorBackground = ColorCache.getColor("SEPARATOR_BACKGROUND");
		if (separatorBackground == null)
			separatorBackground = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);

		gc.setForeground(separatorBackground);
		// The bottom line is drawn one pixel above the band's end, at y + 71, so it stays inside
		// the 72-pixel band.
		gc.drawLine(rect.x, rect.y + rect.height - 1, rect.x + rect.width, rect.y + rect.height -1);	
		gc.drawLine(rect.x, rect.y, rect.x + rect.width, rect.y);
		
	}

	/**
	 * Paints the card without a background by casting it to SwtBusinessCardImpl, so a card of any
	 * other class causes a ClassCastException.
	 */
	static void paintBusinessCard(GC gc, Rectangle bounds, Composite parent, BusinessCard businessCard) {
		((SwtBusinessCardImpl)businessCard).paintNoBackground(gc, bounds);
	}
	
	
	/**
	 * Draws questionTitle three pixels below the top of bounds in the bold status font and stores
	 * where it landed in questionRect.
	 */
	public void paintTitle(GC gc, Rectangle bounds)
	{
		gc.setFont(FontCache.getFont("com.ibm.collaboration.realtime.theme.WINDOW_STATUS_BOLD_FONT"));
		Color titleTextColor = ColorCache.getColor("TITLE_HEADING_BLACK");
		if (titleTextColor== null)
			titleTextColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);


		gc.setForeground(titleTextColor);
		Point extent = gc.textExtent(questionTitle);
		gc.drawString(questionTitle, bounds.x, bounds.y+3, true);
		this.questionRect = new Rectangle(bounds.x, bounds.y+3, extent.x, extent.y);

	}

	
	/**
	 * Draws questionLabel one line height below the top of bounds, using its own text height as
	 * the offset, and replaces questionRect with its area.
	 */
	public void paintQuestion(GC gc, Rectangle bounds)
	{
		gc.setFont(FontCache.getFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));
		System.out.println("Q:"+questionLabel);
		Color titleTextColor = ColorCache.getColor("TITLE_HEADING_COLOR");
		if (titleTextColor== null)
			titleTextColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

		int y = this.questionRect.height;
		y = y + 15;
		gc.setForeground(titleTextColor);
		Point extent = gc.textExtent(questionLabel);
		gc.drawString(questionLabel, bounds.x, bounds.y+extent.y, true);
		this.questionRect = new Rectangle(bounds.x, bounds.y+extent.y, extent.x, extent.y);

	}
	
	/**
	 * Draws responseTitle two line heights below the top of bounds; with a 15-pixel text height it
	 * lands at bounds.y + 30. questionRect is replaced again.
	 */
	public void paintResponse(GC gc, Rectangle bounds)
	{
		gc.setFont(FontCache.getFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));
		
		Color titleTextColor = ColorCache.getColor("TITLE_HEADING_BLACK");
		if (titleTextColor== null)
			titleTextColor = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);

		int y = this.questionRect.height;
		y = y + questionRect.height + 6;

		gc.setForeground(titleTextColor);
		Point extent = gc.textExtent(responseTitle);
		gc.drawString(responseTitle, bounds.x, bounds.y+ (2 * extent.y), true);
		this.questionRect = new Rectangle(bounds.x, bounds.y+ (2*extent.y), extent.x, extent.y);
	}
	
	/**
	 * Asks for confirmation first; a return code of 0 means the first button, labeled Yes. Only
	 * then is the poll marked answered, a blank response built from tmpData submitted and the
	 * results shown; any other return leaves the panel unchanged.
	 */
	private void handleViewResultsButton() {
		CustomMessageDialog diag = new CustomMessageDialog(DisplayLoop.getDisplay().getActiveShell(), Messages.view_poll_results, Messages.poll_result_viewing_warning, IDialogConstants.YES_LABEL, true);
		diag.open();
		if (diag.getReturnCode() == 0) {
			this.parent.getSessionData().setAlreadyAnswered(true);
			this.parent.submitBlankResponse(tmpData);
			this.parent.showResultsComposite();
		}
	}
	
	/**
	 * Replaces the answer area with the next question of a multi-question poll, so
	 * multiQuestionNumber must already be advanced. The old question text and scrolled area are
	 * disposed before buildResponsesArea creates new ones attached to the header and button bar;
	 * pack and layout then size and place the new controls.
	 */
	private void buildNextQuestion(){
		questionLabel = (String) tmpData.questionList.get(multiQuestionNumber);
		questionText.dispose();
		responsesComposite.dispose();
		scrolledComposite.dispose();
		buildResponsesArea();
		responsesComposite.pack();
		scrolledComposite.layout();
		this.layout();
	}

	/**
	 * Draws a white rounded box 47 pixels square (37 + 2 * 5), 12 pixels right of and 6 below the
	 * bounds origin. It then scales the poll icon from its full size into the 37-pixel square
	 * inset by BORDER and records the box in imageRect.
	 */
	public void paintImage(GC gc, Rectangle bounds)
	{
		
		gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		gc.fillRoundRectangle(bounds.x+12, bounds.y+6, ICON_SIZE+(2*BORDER), ICON_SIZE+(2*BORDER), 6, 6);
		
		//painting the icon
		
		ImageDescriptor ludoImageDescriptor = getImageDescriptor();
		gc.drawImage(ludoImageDescriptor.createImage(), 0,0, ludoImageDescriptor.getImageData().width, ludoImageDescriptor.getImageData().height, bounds.x + 12 + BORDER , bounds.y + 6 + BORDER, ICON_SIZE, ICON_SIZE);
		
		
		
		this.imageRect = new Rectangle(bounds.x+12, bounds.y+6, ICON_SIZE+(2*BORDER), ICON_SIZE+(2*BORDER));
	}
	
	/**
	 * Loads the poll icon from this plug-in's images folder by plug-in id and path.
	 */
	public ImageDescriptor getImageDescriptor() {
		return InstantPollPlugIn.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.bcs.application.instantpoll", "images/Instant_Poll_32x32.png");
	}
	
	/**
	 * This method will handle the action when the 'Respond' button is clicked.
	 */
	private void handleRespondButton(){
		// In multi-question polls the button first steps through the questions: with three entry
		// sets, clicks at index 0 and 1 move to the next question and return, and only the click
		// at index 2 falls through to submit.
		if(tmpData.getQuestionType().equals("multi-question")){
			if(multiQuestionNumber < tmpData.entriesList.size()-1){
				multiQuestionNumber++;
				buildNextQuestion();
				return;
			}
		}
		// A freeform answer is trimmed of surrounding whitespace and stored as a new entry with
		// value 1.
		if (tmpData.getQuestionType().equals("freeform") && (freeformTextInput != null)) {
			String freeformAnswer = freeformTextInput.getText().trim();
			
			tmpData.addEntry(freeformAnswer, 1);
		}
		
		
		// The answered flag goes on the window's session data, while the answers themselves travel
		// in tmpData.
		this.parent.getSessionData().setAlreadyAnswered(true);
		this.parent.submitResponse(tmpData);
	}
	
	/**
	 * This will build a free-form text area if the question type is set to free-form,
	 * or it will build buttons for the user to select responses. 
	 */
	private void buildResponsesArea(){
		// Freeform polls get only a bordered text field under the header; no scrolled area is made
		// and buildResponseButtons is not called.
		if(tmpData.getQuestionType().equals("freeform")){
			freeformTextInput = new Text(this, SWT.BORDER);
			FormData textInputFormData = new FormData();
			textInputFormData.left=new FormAttachment(0,10);
			textInputFormData.right=new FormAttachment(100,-10);
			textInputFormData.top=new FormAttachment(header,10);
			freeformTextInput.setLayoutData(textInputFormData);
		
		} else {
			// Mac uses a 14-point font, other systems 10.
			int fontSize = OSUtils.isMac()? 14 : 10;
			FontData questionFontData = new FontData("Arial", fontSize, SWT.BOLD);
			// The question is a read-only wrapping Text, so it can take focus; gaining focus
			// selects all its text and losing focus clears the selection.
			questionText = new Text(this, SWT.WRAP | SWT.READ_ONLY);
			questionText.setText(this.questionLabel);
			questionText.setBackground(parent.getShell().getBackground());
			questionText.setFont(new Font(Display.getDefault(), questionFontData));
			
			questionText.addFocusListener(new FocusListener(){
				@Override
				public void focusGained(FocusEvent e) {
					questionText.selectAll();
				}
				@Override
				public void focusLost(FocusEvent e) {
					questionText.clearSelection();
				}
			});
			
			FormData questionTextFormData = new FormData();
			questionTextFormData.left= new FormAttachment(0,10);
			questionTextFormData.right = new FormAttachment(100,-10);
			questionTextFormData.top = new FormAttachment(header, 10);
			questionText.setLayoutData(questionTextFormData);
			
			// The scrolled area fills the space between the question text and the button bar, so
			// it resizes with the window and scrolls when the answers don't fit.
			scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
			FormData responsesData = new FormData();
			responsesData.left=new FormAttachment(0,5);
			responsesData.right=new FormAttachment(100,-10);
			responsesData.top=new FormAttachment(questionText,10);
			responsesData.bottom = new FormAttachment(compBtnBar, -10);
			scrolledComposite.setLayoutData(responsesData);
			scrolledComposite.setExpandHorizontal(true);
			scrolledComposite.setExpandVertical(true);

			// The answer buttons are laid out in a single column in this composite, which is the
			// scrolled area's content.
			responsesComposite = new Composite(scrolledComposite, SWT.NONE);
			GridLayout responsesLayout = new GridLayout(1, false);
			responsesComposite.setLayout(responsesLayout);
			scrolledComposite.setContent(responsesComposite);
			
			responsesComposite.setBackground(parent.getShell().getBackground());
			scrolledComposite.setBackground(parent.getShell().getBackground());
			
			buildResponseButtons();
		}
		
	}
	
	/**
	 * Builds the response buttons for the question type; for multiple-choice
	 * questions the last entry is set apart by a separator line.
	 */
	private void buildResponseButtons(){
		// The iteration order of this set decides which entry counts as last and is set apart
		// below.
		HashSet possibleAnswers = tmpData.getEntries();
		int count = 0;

		// multi-multi: every entry is a check box, and a separator line is added before the last
		// one, so with four entries the fourth appears below the line.
		if(tmpData.getQuestionType().equals("multi-multi")){
			Iterator it = possibleAnswers.iterator();
			while(it.hasNext()){
				count++;
				InstantPollDataEntry tmpEntry = (InstantPollDataEntry)it.next();
				if(count == possibleAnswers.size()){
					Label line = new Label(responsesComposite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.FLAT);
					line.setBackground(parent.getShell().getBackground());
					GridData lineData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
					line.setLayoutData(lineData);
					addResponseOption(tmpEntry, SWT.CHECK);
				}else{
					addResponseOption(tmpEntry, SWT.CHECK);
				}
			}
		}else if(tmpData.getQuestionType().equals("multi-single")){

			// multi-single: every entry except the last is a radio button, and the first is
			// selected with value 1 from the start, so the data holds an answer even if nothing is
			// clicked. The last entry is a check box under a separator indented 15 pixels. With
			// entries A, B, C and D, A is preselected and D stands apart as a check box.
			Iterator it = possibleAnswers.iterator();
			Button firstSelectButton = null;
			while(it.hasNext()){
				Button tmpButton = null;
				count++;
				InstantPollDataEntry tmpEntry = (InstantPollDataEntry)it.next();
				
				// With a single entry, count equals the size at once, so that entry becomes an
				// unselected check box, though it still receives focus below.
				if(count == possibleAnswers.size()){
					Label line = new Label(responsesComposite, SWT.HORIZONTAL | SWT.SEPARATOR | SWT.FLAT);
					line.setBackground(parent.getShell().getBackground());
					GridData lineData = new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_BEGINNING);
					lineData.verticalIndent = 15;
					line.setLayoutData(lineData);
					tmpButton = addResponseOption(tmpEntry, SWT.CHECK);
				}else{
					tmpButton = addResponseOption(tmpEntry, SWT.RADIO);
					if(count == 1){
						tmpButton.setSelection(true);
						tmpEntry.setValue(1);
					}
				}
				if(count == 1){
					firstSelectButton = tmpButton;
				}
			}
			if(firstSelectButton!=null)
				firstSelectButton.setFocus();
		}
		else if(tmpData.getQuestionType().equals("multi-question")){
			// multi-question: radio buttons for the entry set of the current question only.
			LinkedHashSet tmpSet = (LinkedHashSet) tmpData.entriesList.get(multiQuestionNumber);
			Iterator it = tmpSet.iterator();

			while(it.hasNext()){
				count++;
				InstantPollDataEntry tmpEntry = (InstantPollDataEntry)it.next();
				addResponseOption(tmpEntry, SWT.RADIO);
			}
			// The respond label shows the next-question text whenever question sets exist, then is
			// overwritten with the final text at the last index; with one question, index 0 is
			// already the last, so only the final text remains.
			if(tmpData.entriesList.size() > 0){
				respondButton.setText(Messages.PollCastResponseComposite_8);
			}
			if(multiQuestionNumber == tmpData.entriesList.size() - 1){
				respondButton.setText(Messages.PollCastResponseComposite_9);
			}
		}

		// Runs for every type that reaches this method: the page step is the scrolled area's
		// preferred height plus 10, and the minimum size makes the vertical bar appear when the
		// buttons are taller than the visible area.
		scrolledComposite.getVerticalBar().setPageIncrement(scrolledComposite.computeSize(-1, -1).y + 10);
		scrolledComposite.setMinSize(responsesComposite.computeSize(-1, -1));
	}
	
	/**
	 * This method will add a response button for the given entry.
	 * @param tmpEntry The InstantPollDataEntry object that will keep track of the response and its value.
	 * @param style SWT.RADIO or SWT.CHECK, used to define which kind of button this will be.
	 * @return Returns the button (not the InstantPollDataEntry), so that firstSelectButton can be set.
	 */
	private Button addResponseOption(InstantPollDataEntry tmpEntry, int style){
		Button tmpButton = new Button(responsesComposite, style);
		tmpButton.setBackground(parent.getShell().getBackground());
		tmpButton.setFont(parent.getBoldSystemFont());
		// The & characters are doubled here as well, for the same reason as in questionLabel.
		tmpButton.setText(tmpEntry.getReponse().replaceAll("&","&&"));
		tmpButton.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_BEGINNING));
		tmpButton.setData(tmpEntry);
		// This font replaces the bold system font set above, so answers appear in normal weight.
		int fontSize = OSUtils.isMac()? 14 : 10;
		FontData questionFontData = new FontData("Arial", fontSize, SWT.NORMAL);
		tmpButton.setFont(new Font(Display.getDefault(), questionFontData));
		tmpButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				Button origButton = (Button)e.getSource();
				InstantPollDataEntry tmpEntry = (InstantPollDataEntry)origButton.getData();
				// Selecting sets the entry to 1. If that entry is flagged inappropriate, every
				// other button is disabled and its entry set to 0, so while it is chosen no other
				// answer counts.
				if(origButton.getSelection()){
					tmpEntry.setValue(1);
	
					if(tmpEntry.isInappropriateEntry){
						Control[] currChecks = responsesComposite.getChildren();
						for(int i = 0; i < currChecks.length; i++){
							if(currChecks[i] instanceof Button){
								Button tmpButton = (Button)currChecks[i];
								if(tmpButton != origButton){
									tmpButton.setEnabled(false);
									((InstantPollDataEntry)tmpButton.getData()).setValue(0);
								}
							}
						}
					}
				}else{
					// Deselecting sets the entry to 0. For the inappropriate entry, the other
					// buttons are enabled again, and any that still show a selection get value 1
					// back, since disabling them kept their selection but cleared their value.
					tmpEntry.setValue(0);
					if(tmpEntry.isInappropriateEntry){
						Control[] currChecks = responsesComposite.getChildren();
						for(int i = 0; i < currChecks.length; i++){
							if(currChecks[i] instanceof Button){
								Button tmpButton = (Button)currChecks[i];
								if(tmpButton != origButton){
									tmpButton.setEnabled(true);
									if(tmpButton.getSelection()){
										((InstantPollDataEntry)tmpButton.getData()).setValue(1);
									}
								}
							}
						}
					}
				}
			}
		});
		// The scroll arrow step is one button height plus 10 pixels; each new button resets it, so
		// the last button's height is the one kept.
		scrolledComposite.getVerticalBar().setIncrement(tmpButton.computeSize(-1, -1).y + 10);
		return tmpButton;
	}
	
	
	public static void main(String args[]) {
	}

}
