/*
 * Builds the results view for one poll session from the parent session window's session data. The
 * view has a painted dark title bar with a title and the community name, and a header with the
 * send time whose person name a background job fills in later. Below come the question and tally
 * labels, a bottom button bar, and a scrolled area. That area holds a quiz score list when the
 * question type is "multi-question" and a bar chart otherwise, and only that one of the two fields
 * is set. sessionDataChanged refreshes the response title, the tally and whichever results control
 * was built. The paint helpers for title, question, response and inappropriate lines share
 * questionRect: each reads the height the previous one stored and then overwrites it, so they must
 * run in that order.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.application.instantpoll.strings.Messages;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.UserNameResolver;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.text.DateFormat;
import java.util.Date;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/*
 * InstantPollResultsComposite
 * Scrollable canvas for display of poll results.
 */
public class InstantPollResultsComposite extends Composite {
    Label testLabel;
    Label lblTally;
    String questionLabel;
    String questionTitle;
    String responseTitle;
    String inappropLable;	

    /**
     * Together with BORDER, this fixes the icon box and the text indent used by the paint helpers:
     * text starts at r.x + 12 + 2*5 + 10 + 37 = r.x + 69.
     */
    private static int ICON_SIZE = 37;
    private static int BORDER = 5;
    Rectangle imageRect = new Rectangle(0,0,0,0);
    /**
     * Shared by paintTitle, paintQuestion, paintResponse and paintInappropriate; each one lays out
     * its line from the height stored by the one before it.
     */
    Rectangle questionRect = new Rectangle(0,0,0,0);
    InstantPollSessionWindow parent;
    /**
     * Set only for questions that are not "multi-question"; quizResults is set only in the other
     * case, so code that touches either must check the question type first.
     */
    InstantPollResultsBarChart barChart;
    ScrolledComposite scrolledComposite;
	QuizCastResultsComposite quizList  = null;
	QuizCastResultsList quizResults = null;
	private Composite compBtnBar;
    private Font titleFont;
    private Font subtitleFont;
    BizcardLabel header;
    Composite titleComposite;
    
    String  title;
    String subtitle;

    /**
     * The parent must already have its content composite and session data, since both are read
     * here, and the session data's question type must be non-null because equals is called on it
     * several times.
     */
    public InstantPollResultsComposite(InstantPollSessionWindow parent) {
        super(parent.getContentComposite(), SWT.NONE);
        this.parent = parent;
        setBackground(parent.getShell().getBackground());
		title = Messages.InstantPoll;
        subtitle = this.parent.getSessionData().getCommunityName();
        FormLayout layout = new FormLayout();
        setLayout(layout);
        
        FontData fontData = new FontData("Arial", 13, SWT.BOLD); //$NON-NLS-1$
        titleFont = new Font(Display.getDefault(), fontData);
        
        FontData fontData1 = new FontData("Arial", 11, SWT.NONE); //$NON-NLS-1$
        subtitleFont = new Font(Display.getDefault(), fontData1);
        
        // Add a Composite for theme-able title bar 
        titleComposite = new Composite(this, SWT.NONE);
        titleComposite.addPaintListener(new PaintListener() {
			public void paintControl(PaintEvent e) {
				paintTitleBar(e);				
			}
        });
        titleComposite.setLayout(layout);
        FormData formData = new FormData();
        formData.top = new FormAttachment(0,0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        // The panel height is the title's height plus, when there is a subtitle, the subtitle's
        // height, which matches the area paintTitleBar fills with its gradient.
        if (title != null) {
            formData.height = BCSActionUtil.getPanelHeight(titleComposite, title);
        } 
        
        if (subtitle != null) {
            formData.height += BCSActionUtil.getPanelHeight(titleComposite, subtitle);
        }

        titleComposite.setLayoutData(formData);
        
        // Add the header section
        header = new BizcardLabel(this, SWT.NO_BACKGROUND);
        formData = new FormData();
        formData.top = new FormAttachment(titleComposite, 0, 0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        // The header reserves 30 pixels beyond the height of the same "sent at" text that is set
        // on it further down.
        formData.height = 30 + BCSActionUtil.getPanelHeight(header, NLS.bind(Messages.sent_poll_at,DateFormat.getTimeInstance().format(new Date(this.parent.getSessionData().getInitiatedTime()))));
        header.setLayoutData(formData);
        
        // A one-pixel gray rule attached under the header separates it from the question area.
        Label seperator = new Label(this,SWT.NO_BACKGROUND);
        seperator.setBackground(Display.getCurrent().getSystemColor(SWT.COLOR_GRAY));
        formData = new FormData();
        formData.top = new FormAttachment(header, 0, 0);
        formData.left = new FormAttachment(0,0);
        formData.right = new FormAttachment(100,0);
        formData.height = 1;
        seperator.setLayoutData(formData);
        
        
        final String initiator = this.parent.getSessionData().getPollsterName();
        // Resolving the pollster's live name may be slow, so it runs in a background job, and the
        // result is applied to the header through asyncExec because SWT widgets may only be
        // touched on the display thread.
        Job job = new Job("getLiveName") {
        	protected IStatus run(IProgressMonitor monitor) {
        		final LiveName userId = UserNameResolver.getLiveName(initiator, CommunityAdapter.getCommunity());
        		// The resolved LiveName is cast to Person so the people service can watch it; a
        		// LiveName that is not a Person ends this job with a ClassCastException before the
        		// header is updated.
        		Person p = (Person) userId;
        		PeopleUtil.getPeopleService().refreshWatch(p);
        		try{
					header.getDisplay().asyncExec(new Runnable(){
						public void run(){
							header.setLiveName(userId);
			        		// The layout is re-run after the live name is set, because the name
			        		// can change the header's preferred size.
			        		layout(false);				
						}
					});        		
        		}catch(Exception e){
        			e.printStackTrace();
        		}
 
        		return Status.OK_STATUS;
        	}
        };
		// As a system job it runs without showing up as a user task in the progress views.
		job.setSystem(true);
		job.schedule();
        
        // Set title for results
        header.setTextPadding(47);
        header.setText(NLS.bind(Messages.sent_poll_at,DateFormat.getTimeInstance().format(new Date(this.parent.getSessionData().getInitiatedTime()))));
        String qTitle;
        if (getSessionData().getQuestionType().equals("multi-question")){ //$NON-NLS-1$
            qTitle = Messages.PollCastResultsComposite_0;
        } else {
            qTitle = Messages.PollCastResultsComposite_1;
        }
        questionTitle = NLS.bind(qTitle, getSessionData().getPollsterName()); 
        		
        // Set question label
        if (getSessionData().getQuestionType().equals("multi-question") && getSessionData().quizName != null){ //$NON-NLS-1$
        	// Quizzes show their quiz name when one is set, and plain polls show the question.
        	// Each ampersand is doubled because an SWT Label treats a single "&" as a mnemonic
        	// marker and would hide it.
        	questionLabel = getSessionData().quizName.replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
        } else 
	        questionLabel = this.parent.getSessionData().getQuestion().replaceAll("&", "&&"); //$NON-NLS-1$ //$NON-NLS-2$
	    questionLabel = NLS.bind(Messages.pollResultsQuestionPrompt, questionLabel);

        // add 'see quiz results' button 
        // only if questionType is multi-question
    	if (getSessionData().getQuestionType().equals("multi-question")){ //$NON-NLS-1$
    		// The quiz-results button exists only for multi-question sessions and opens a separate
    		// resizable shell with the quiz results in a read-only, scrollable text box, resized
    		// to 400 by 300 after packing.
    		Button btnSeeResults = new Button(this, SWT.FLAT);
    		btnSeeResults.setText(Messages.PollCastResultsComposite_6);
    		btnSeeResults.addSelectionListener(new SelectionAdapter() {
    			public void widgetSelected(SelectionEvent e) {
    				Shell tempShell = new Shell(e.widget.getDisplay(), SWT.SHELL_TRIM);
    				tempShell.setLayout(new FillLayout());
    				tempShell.setText(Messages.PollCastResultsComposite_7);
    				tempShell.setImage(getParentIcon());
    				
					Text txtQuizResults=new Text(tempShell,SWT.BORDER | SWT.V_SCROLL | SWT.READ_ONLY | SWT.MULTI);
					txtQuizResults.setBackground(parent.getShell().getBackground());
					txtQuizResults.setText(getSessionData().getQuizResults());
					tempShell.pack();
					tempShell.setSize(400, 300);
					tempShell.open();
				}
    			});
    		FormData fd = new FormData();
    		fd.right = new FormAttachment(100,-10);
    		// The button's top edge sits at 73 percent of this composite's height plus 5 pixels,
    		// so its position moves as the window grows.
    		fd.top = new FormAttachment(73, 5);
    		btnSeeResults.setLayoutData(fd);
    	}
        // Prepare the response label title
    	responseTitle = new String();
        // Quizzes show correct responders out of all responders. A plain poll with no responses
        // gets a fixed message; otherwise it shows responses and responders, for example 5 and 8.
        if (getSessionData().getQuestionType().equals("multi-question")){ //$NON-NLS-1$
            responseTitle = NLS.bind(Messages.PollCastResultsComposite_8, Integer.toString(getSessionData().getCorrectResponders()), Integer.toString(getSessionData().getResponders())); 
        } else {
            if (getSessionData().getResponses() < 1){
                responseTitle = Messages.PollCastResultsComposite_9; 
            } else {
                responseTitle = NLS.bind(Messages.PollCastResultsComposite_10, Integer.toString(getSessionData().getResponses()), Integer.toString(getSessionData().getResponders()));
            }
        }
        
		// Render the button bar. 
		this.compBtnBar = InstantPollResponseComposite.createButtonBar(this);
        
        // Add the button bar
		Button btnFeedback = new Button(compBtnBar, SWT.PUSH);
		Button btnFreeJam = new Button(compBtnBar, SWT.PUSH);
		Button btnDone = new Button(compBtnBar, SWT.PUSH);

		// Add button to join the free jam
		btnFreeJam.setText(Messages.PollCastResultsComposite_11);
		btnFreeJam.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				parent.joinFreeJam();
			}
		});
		FormData fd = new FormData();
		fd.right = new FormAttachment(100,0);
		fd.bottom = new FormAttachment(100,0);
		btnFreeJam.setLayoutData(fd);

        btnFeedback.setText(Messages.PollCastSessionWindow_3);
        btnFeedback.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// This button only flips the sorted flag in the session data; any change in
				// ordering happens wherever that flag is read.
				parent.sessionData.setSorted(!parent.sessionData.isSorted());
			}
        });
        
        fd = new FormData();
        // When broadcast chat is unavailable, the free-jam button is hidden and the feedback
        // button takes the right edge instead of sitting beside it.
        if (parent.getSessionData().getIsBroadcastChatAvailable()) {
        	fd.right = new FormAttachment(btnFreeJam,-10);
        } else {
        	btnFreeJam.setVisible(false);
        	fd.right = new FormAttachment(100,0);
        }

        fd.bottom = new FormAttachment(100, 0);

        btnFeedback.setLayoutData(fd);
        
        
        fd = new FormData();
        fd.right = new FormAttachment(btnFeedback,-10);
        fd.bottom = new FormAttachment(100,0);
        btnDone.setText(Messages.closeButton);
        btnDone.setLayoutData(fd);
        
		btnDone.addSelectionListener(new SelectionAdapter() {
        	public void widgetSelected(SelectionEvent e){
        		// Closing the parent window's shell ends this view as well, since this composite
        		// lives inside that shell.
        		parent.shell.close();
        	}
        });
        		

        // Add the question label
        Label lblQuestion = new Label(this, SWT.WRAP);
        lblQuestion.setText(questionLabel);
        fd = new FormData();
        fd.left = new FormAttachment(0, 10);
        fd.right = new FormAttachment(100,10);
        fd.top = new FormAttachment(header, 10);
        lblQuestion.setLayoutData(fd);
        lblQuestion.setBackground(parent.getShell().getBackground());
        lblQuestion.setFont(parent.getBoldSystemFont());
        lblQuestion.setForeground(getHeadingColor());
        
        lblTally = new Label(this, SWT.NONE);
        // The tally shows the responder count first and the response count second, and
        // sessionDataChanged rebuilds it with the same message.
        lblTally.setText(NLS.bind(Messages.respondersVotes, Integer.toString(getSessionData().getResponders()), Integer.toString(getSessionData().getResponses())));
        fd = new FormData();
        fd.left = new FormAttachment(0, 10);
        fd.right = new FormAttachment(100,0);
        fd.top = new FormAttachment(lblQuestion, 10);
        lblTally.setLayoutData(fd);
        lblTally.setBackground(parent.getShell().getBackground());
        lblTally.setForeground(getHeadingColor());  
        
    	// setup results UI and initial data
        if (getSessionData().getQuestionType().equals("multi-question")){ //$NON-NLS-1$
			// Add button to view standings
			if(InstantPollPlugIn.getDefault().getProperty("viewStandingsURL") != null){ //$NON-NLS-1$
				Button btnStandings = new Button(this.compBtnBar, SWT.FLAT);
				btnStandings.setText(Messages.PollCastResultsComposite_13);
				btnStandings.addSelectionListener(new SelectionAdapter() {
	    			public void widgetSelected(SelectionEvent evt){
	    				ExplorerWindow.launchBrowser(Messages.PollCastResultsComposite_14, InstantPollPlugIn.getDefault().getProperty("viewStandingsURL")); //$NON-NLS-1$
	    			}
	        	});

			}
			
           	// Define composite with scrolling support
           	scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
           	
			fd = new FormData();
			fd.left = new FormAttachment(0, 10);
			fd.right = new FormAttachment(100, -10);
			fd.top = new FormAttachment(lblTally, 15);
			fd.bottom = new FormAttachment(compBtnBar, -10);
			scrolledComposite.setLayoutData(fd);
			scrolledComposite.setExpandHorizontal(true);
    		scrolledComposite.setExpandVertical(true);   
  		
    		// Add quiz list of scores
        	quizResults = new QuizCastResultsList(this);
        	scrolledComposite.setContent(quizResults);
        
        } else {
           	// Define composite with scrolling support
    		scrolledComposite = new ScrolledComposite(this, SWT.V_SCROLL);
    		fd = new FormData();
    		fd.left = new FormAttachment(0,0);
    		fd.right = new FormAttachment(100,0);
            fd.top = new FormAttachment(lblTally, 15);
    		fd.bottom = new FormAttachment(compBtnBar, -10);
    		scrolledComposite.setLayoutData(fd);
    		scrolledComposite.setExpandHorizontal(true);
    		scrolledComposite.setExpandVertical(true);
               
    		// Add the instant poll results bar chart 
    		barChart = new InstantPollResultsBarChart(this, 0);
    		barChart.setBackground(parent.getShell().getBackground());
    		scrolledComposite.setContent(barChart);
    		scrolledComposite.setBackground(parent.getShell().getBackground());
    		// On every resize the chart is redrawn, and update forces that paint to happen at once
    		// instead of waiting for the next event loop pass.
    		scrolledComposite.addControlListener(new ControlAdapter() {
                public void controlResized(ControlEvent e) {
                    barChart.redraw();
                    barChart.update();
                }
            });

        }    		        	        	
      
    }

    /**
     * Fills the top 72 pixels of the client area with a vertical gradient from the theme's toolbar
     * colours, falling back to white when a colour is missing. It then draws separator lines along
     * the top and bottom of that band.
     */
    public void onPaint(final GC gc) {
    	Rectangle r = getClientArea();
    	r.height = 72;
    	// Fill background
    	Color from = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_FROM");
    	if (from == null) from = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    	Color to = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("GLOBAL_TOOLBAR_GRADIENT_TO");
    	if (to == null) to = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    	gc.setForeground(from);
    	gc.setBackground(to);
    	gc.fillGradientRectangle(r.x, r.y, r.width, r.height, true);
    	Color c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("TEXT_BACKGROUND");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    	// Only the separator colour reaches the GC here, because the text background colour
    	// fetched just above is replaced before it is used.
    	c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("SEPARATOR_BACKGROUND");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_WHITE);
    	gc.setForeground(c);
        // Show line at bottom of panel
    	gc.drawLine(r.x, r.y + r.height-1, r.x + r.width, r.y + r.height-1);
        gc.drawLine(r.x, r.y, r.x + r.width, r.y);
    }

    /**
     * Draws the bold title at the text indent, 3 pixels below r.y, and records its bounds. With r
     * at (0, 0) the text starts at (69, 3), and questionRect.height becomes the title's text
     * height, which paintQuestion needs.
     */
    public void paintTitle(final GC gc, Rectangle r) {
    	// Draw title label
        gc.setFont(com.ibm.collaboration.realtime.ui.util.FontCache.getFont("com.ibm.collaboration.realtime.theme.WINDOW_STATUS_BOLD_FONT"));
    	Color c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("TITLE_HEADING_BLACK");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    	gc.setForeground(c);
        Point size = gc.textExtent(questionTitle);
        gc.drawString(questionTitle, r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + 3, true);
        questionRect = new Rectangle(r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + 3, size.x, size.y);
    	
    }

    public void paintQuestion(final GC gc, Rectangle r) {
    	// Draw beginning of question label
        gc.setFont(com.ibm.collaboration.realtime.ui.util.FontCache.getFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));
    	Color c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("TITLE_HEADING_COLOR");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    	// Need to get question title position
    	int yPos = questionRect.height;
    	yPos = yPos + 10;
    	gc.setForeground(c);
        Point size = gc.textExtent(questionLabel);
        gc.drawString(questionLabel, r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, true);
        questionRect = new Rectangle(r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, size.x, size.y);
    }

    public void paintResponse(final GC gc, Rectangle r) {
    	// Draw response label
        gc.setFont(com.ibm.collaboration.realtime.ui.util.FontCache.getFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));
    	Color c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("TITLE_HEADING_BLACK");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    	// Need to get question title position
    	int yPos = questionRect.height;
    	yPos = (yPos * 2) + 6;
    	gc.setForeground(c);
        Point size = gc.textExtent(responseTitle);
        gc.drawString(responseTitle, r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, true);
        questionRect = new Rectangle(r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, size.x, size.y);
    }

    /**
     * Works only for poll charts: barChart must be non-null, so this must not run for
     * multi-question sessions. It draws nothing when there is no inappropriate entry or the count
     * is zero or below.
     */
    public void paintInappropriate(final GC gc, Rectangle r) {
        if ((barChart.inappropriateEntry == null) || (barChart.data.inappropriate<=0))    		
    		return;
    	
    	gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_BLACK));
    	gc.setBackground(getBackground());
    	String percent = "0%";  //$NON-NLS-1$
    	// Zero responders yields "0%" rather than a division by zero. Otherwise integer division
    	// truncates: 3 inappropriate out of 8 responders gives 300/8 = 37, so "37%".
    	if(barChart.data.getResponders() == 0){
    		percent = "0%"; //$NON-NLS-1$
    	}else{
    		percent = (100*barChart.data.inappropriate/barChart.data.getResponders())+"%"; //$NON-NLS-1$
    	}
       	
    	// Draw inappropriate use prompt 
        gc.setFont(com.ibm.collaboration.realtime.ui.util.FontCache.getFont("com.ibm.collaboration.realtime.theme.HEADING_FONT"));
    	Color c = com.ibm.collaboration.realtime.ui.util.ColorCache.getColor("TITLE_HEADING_BLACK");
    	if (c == null) c = Display.getCurrent().getSystemColor(SWT.COLOR_BLACK);
    	// Need to get question title position
    	int yPos = questionRect.height;
    	// This is placed at three times the previous line's height plus 6, which is r.y + 54 for
    	// 16-pixel lines.
    	yPos = (yPos * 3) + 6;
    	gc.setForeground(c);
    	inappropLable = percent + "of all responders felt that this poll was not an appropriate use of Instant Poll."; //$NON-NLS-1$
        Point size = gc.textExtent(inappropLable);
        gc.drawString(inappropLable, r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, true);
        questionRect = new Rectangle(r.x + 12 + (BORDER*2) + 10 + ICON_SIZE, r.y + yPos, size.x, size.y);
    }

    /**
     * Draws a white rounded box of 37 + 2*5 = 47 pixels square at (r.x + 12, r.y + 6). It then
     * scales the full source image into a 37-pixel square inset by BORDER, and stores the box
     * bounds in imageRect.
     */
    public void paintImage(final GC gc, Rectangle r) {
    	gc.setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
        gc.fillRoundRectangle(r.x + 12, r.y + 6, (ICON_SIZE) + (2 * BORDER), ICON_SIZE + (2 * BORDER), 6, 6);
        ImageDescriptor id = getImageDescriptor();
    	gc.drawImage(id.createImage(), 0, 0, id.getImageData().width, id.getImageData().height, r.x + 12 + BORDER, r.y + 6 + BORDER, ICON_SIZE, ICON_SIZE);
        imageRect = new Rectangle(r.x + 12, r.y + 6, (ICON_SIZE) + (2 * BORDER), ICON_SIZE + (2 * BORDER));
    }

    public ImageDescriptor getImageDescriptor() {
        return InstantPollPlugIn.imageDescriptorFromPlugin("com.ibm.collaboration.realtime.bcs.application.instantpoll","images/Instant_Poll_32x32.png"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    /**
     * Must run on the display thread, since it sets label text and redraws. Unlike the
     * constructor, the poll branch uses one message even when there are no responses. The tally
     * label is refreshed in both branches.
     */
    public void sessionDataChanged() {
        // update response title, results and tally label
        if (getSessionData().getQuestionType().equals("multi-question")){ //$NON-NLS-1$
            responseTitle = NLS.bind(Messages.PollCastResultsComposite_16, Integer.toString(getSessionData().getCorrectResponders()), Integer.toString(getSessionData().getResponders()));
            quizResults.sessionDataChanged();
        } else {
            responseTitle = NLS.bind(Messages.PollCastResultsComposite_17, Integer.toString(getSessionData().getResponses()), Integer.toString(getSessionData().getResponders()));
            redraw();
            barChart.sessionDataChanged();
        }
        lblTally.setText(NLS.bind(Messages.respondersVotes, Integer.toString(getSessionData().getResponders()), Integer.toString(getSessionData().getResponses())));
    }

    protected ScrolledComposite getScrollArea() {
        return scrolledComposite;
    }

    protected InstantPollSessionData getSessionData() {
        return parent.getSessionData();
    }

    protected Font getBoldSystemFont() {
        return parent.getBoldSystemFont();
    }

    protected Font getSystemFont() {
        return parent.getSystemFont();
    }

    public Color getHeadingColor() {
        return parent.getHeadingColor();
    }

    /**
     * The quiz-results shell uses the plug-in's shared icon.
     */
    private Image getParentIcon() {
        return InstantPollPlugIn.getDefault().getImageIcon();
    }
    
    /**
     * Draws the dark title bar behind titleComposite. The gradient height equals the title's panel
     * height plus the subtitle's, when present. The title goes at (10, 6), and the subtitle starts
     * one title-height lower: for heights 20 and 16 the band is 36 pixels and the subtitle sits at
     * y = 26.
     */
    private void paintTitleBar(PaintEvent e) {

    	// Cache variables
        Composite comp = (Composite)e.getSource();
        Rectangle clientArea = comp.getClientArea();
        
        int xStart1 = 10;        
        int yStart1 = 6;
        int xStart2 = 10;
        int yStart2 = 6;
        int yEnd = BCSActionUtil.getPanelHeight(titleComposite, title);
        int xStart3 = 10;
        int yStart3 = 6;
        if (subtitle != null) {
        	yStart2=yStart2+yEnd;
        	yEnd = yEnd + BCSActionUtil.getPanelHeight(titleComposite, subtitle);
        }
        Color originalFGColor = e.gc.getForeground();
        Color originalBGColor = e.gc.getBackground();
        
        // Draw gradient background
        Color gradientTop = new Color(Display.getCurrent(), 70, 70, 70);
        Color gradientBottom = new Color(Display.getCurrent(),17,17,17);
        e.gc.setForeground(gradientTop);
        e.gc.setBackground(gradientBottom);
        e.gc.fillGradientRectangle(0, 0, clientArea.width, yEnd, true);

        // The original colours are restored before the white text is drawn, so later GC users are
        // not left with the gradient colours, which are then released.
        e.gc.setForeground(originalFGColor);
        e.gc.setBackground(originalBGColor);
        gradientTop.dispose();
        gradientBottom.dispose();

        // Draw title
        e.gc.setFont(titleFont);
        e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        e.gc.drawString(title, xStart1, yStart1, true);

        // Draw subtitle
        e.gc.setFont(subtitleFont);
        e.gc.setForeground(Display.getCurrent().getSystemColor(SWT.COLOR_WHITE));
        e.gc.drawString(subtitle, xStart2, yStart2, true);

        // The foreground and font are put back to the composite's own values; the background was
        // already restored after the gradient.
        e.gc.setForeground(originalFGColor);
        e.gc.setFont(comp.getFont());
        
    }
}
