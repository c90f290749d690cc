package com.ibm.rtc.meetings.polling.actions;

import com.ibm.rcp.swt.custom.CollapseableArea;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.polling.questions.AnswerSummary;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.strings.Messages;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.ControlListener;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowData;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;

/***************************************************************************
 * The controller class for showing poll responses on the panel.
 * This class is responsible to construct the comment area and
 * normal answer area for show original polling answers and open
 * choice. Also it would take care scrolling and layout.
 ***************************************************************************/
public class ResponseArea {
	private Composite responseComp = null;
	private ScrolledComposite normalAnswersScrolledComp = null;
	private ScrolledComposite openAnswersScrolledComp = null;
	private Composite normalAnswersComp = null;
	private Composite openAnswersComp = null;
	private BaseQuestion question = null;
    private int totalResponses = 0;
    // This one is being used to calculate percentage.
    private int totalVotes = 0;
    private Label totalAnswersLabel = null;
    
    // For the open choice comments.
    AnswerSummary openSummaries = null;
    
    AnswerSummary summaries[] = null;
    Text responseNameLabels[] = null;
    Label responseCountLabels[] = null;
    Text responsePercLabels[] = null;
    Label lineLabels[] = null;
	Composite barContainers[] = null;
    Composite responseTotalBars[] = null;
    
    // Number of possible responders, shown in the tally label.
    int numOfPossibleResponders = 0;
    
    private static final int BAR_LENGTH = 250;
    private static int BAR_HEIGHT = 0;
    
	public ResponseArea(Composite parent, BaseQuestion question, Session sess) {
		ParticipantListController participantsController = (ParticipantListController)sess.getController("com.lotus.sametime.meeting.participants");
		// Get this count rather than on the question object, because the
		// question object could expire, but we may still need to figure out
		// who supposes to give response to this.
		// -1 because we are excluding the owner himself.
		numOfPossibleResponders = (participantsController.getParticipants().length - 1);
		this.question = question;
    	// BAR_HEIGHT is static, so every constructor call resets it for all instances. It takes
    	// the system font's height and uses it as the pixel height of each bar and as the unit for
    	// the scroll and panel sizing below.
    	BAR_HEIGHT = Display.getDefault().getSystemFont().getFontData()[0].getHeight();
		// Order matters: summaries must exist before the normal area is populated, and
		// responseComp must exist before anything is parented to it. The key loop below relies on
		// responseNameLabels, which populateNormalAnswersArea fills.
		constructAnswerSummaries();
		createResponseArea(parent);
		createNormalAnswersArea();
		populateNormalAnswersArea();
		
		// openSummaries is created only here, so getSummaryList and the open-choice branch of
		// answerReceived depend on this flag.
		if (question.OpenChoiceAllowed) {
			openSummaries = new AnswerSummary();
			createOpenAnswersArea();
			populateOpenAnswersArea();
		}
		
		// Re-layout the bars whenever the scrolled area is resized or moved.
		normalAnswersScrolledComp.addControlListener(new ControlListener(){
			public void controlResized(ControlEvent e) {
				reLayout();
			}

			public void controlMoved(ControlEvent e) {
				reLayout();
			}
		});

		// Scrolls the activated answer label into view.
		Listener labelListener = new Listener() {
			public void handleEvent(Event e) {
				Rectangle labelRect = ((Control)e.widget).getBounds();
				Rectangle scrCompRect = normalAnswersScrolledComp.getClientArea();
				Point scrCompOrigin = normalAnswersScrolledComp.getOrigin();
				
				// Leading edges are handled first, then trailing edges. If the label is larger
				// than the client area, the trailing-edge rule wins and the bottom or right of the
				// label stays visible.
				if (scrCompOrigin.x > labelRect.x) {
					scrCompOrigin.x = Math.max(0, labelRect.x);
				}
				
				if (scrCompOrigin.y > labelRect.y) {
					scrCompOrigin.y = Math.max(0, labelRect.y);
				}
				
				// In this case, the label is not fully visible, we have to adjust the scrolling area.
				if (scrCompOrigin.x + scrCompRect.width < (labelRect.x + labelRect.width)) {
					scrCompOrigin.x = Math.max(0, (labelRect.x + labelRect.width) - scrCompRect.width);
				} 
				
				// In this case, the answer label, line, and progress bar won't be fully visible, let's
				// adjust the scrolling area.
				if (scrCompOrigin.y + scrCompRect.height < (labelRect.y + labelRect.height + (BAR_HEIGHT * 2) + 2)) {
					scrCompOrigin.y = Math.max(0, (labelRect.y + labelRect.height + (BAR_HEIGHT * 2) + 2) - scrCompRect.height);
				}
				
				normalAnswersScrolledComp.setOrigin(scrCompOrigin);
			}
		};
		
		// Sets the key navigation and scrolling listeners for each answer label.
		for (int i = 0; i < responseNameLabels.length; i++) {
			
			// Captured as a final copy so the anonymous listener keeps this row's index.
			final int temp = i;
			responseNameLabels[i].addKeyListener(new KeyAdapter() {
	        	public void keyReleased(KeyEvent key) {
                	// Up and down move focus between neighbouring answers and stop at the first
                	// and last row. Other keys are ignored.
                	if (key.keyCode == SWT.ARROW_UP) {
                   		if (temp > 0)
                          	responseNameLabels[temp - 1].setFocus();
               	    } else {
                   		if (key.keyCode == SWT.ARROW_DOWN)
                   			if (temp < responseNameLabels.length - 1)
                           		responseNameLabels[temp + 1].setFocus();
               		}
				}
	    	});
			responseNameLabels[i].addListener(SWT.Activate, labelListener);
		}
    }
	
	// This one is for refreshing the normal labels
	// positions.
	private void reLayout() {
		Rectangle rect = normalAnswersScrolledComp.getClientArea();
		// The size is computed at the current client width so the wrapped answer texts get their
		// real height. setMinSize then makes vertical scrolling appear only when the content is
		// taller.
		Point scrCompSize = normalAnswersComp.computeSize(rect.width, -1);
		normalAnswersScrolledComp.setMinSize(scrCompSize.x, scrCompSize.y);
        int width = 0;
        for (int i = 0; i < summaries.length; i++) {
        	// Example: container 210 px wide, approx percentage 40, so (210-10)*0.40 gives an 80
        	// px bar.
        	width = (int) ((barContainers[i].getSize().x - 10) * 
        			(summaries[i].getApproxPercentage() / 100));
    	    RowData data = new RowData(
                    width,
                    BAR_HEIGHT);
            responseTotalBars[i].setLayoutData(data);
            responseTotalBars[i].layout(true);
            responseTotalBars[i].pack();
            barContainers[i].layout(true);
        }
	}
	
	public Composite getComposite() {
		return responseComp;
	}
	
	/**
	 * Build the container of the panel that contains
	 * answers selections, and bars.
	 * 
	 * @param parent
	 */
	private void createResponseArea(Composite parent) {
		responseComp = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
        layout.marginLeft = 6;
        layout.marginRight = 6;
        layout.marginHeight = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.marginBottom = 2;
        responseComp.setLayout(layout);
        GridData responseCompData = new GridData();
        responseCompData.grabExcessHorizontalSpace = true;
        responseCompData.grabExcessVerticalSpace = true;
        responseCompData.horizontalAlignment = GridData.FILL;
        responseCompData.verticalAlignment = GridData.FILL;
        responseComp.setLayoutData(responseCompData);
    }
	
    /**
     * This routine will construct the area that
     * normal answers will be displayed.
     */
    private void createNormalAnswersArea() {
        // A tally label, for totalling respondents
        totalAnswersLabel = new Label(responseComp, SWT.LEFT);
        totalAnswersLabel.setText(NLS.bind(
                Messages.responsedialog_responders_tally, 
                Integer.valueOf(totalResponses), 
                Integer.valueOf(numOfPossibleResponders)));
        GridData data = new GridData();
        data.horizontalIndent = 8;
        data.verticalIndent = 3;
        totalAnswersLabel.setLayoutData(data);
        
        normalAnswersScrolledComp = new ScrolledComposite(responseComp, SWT.BORDER | SWT.V_SCROLL);
        normalAnswersScrolledComp.setExpandHorizontal(true);
        normalAnswersScrolledComp.setExpandVertical(true);
        normalAnswersComp = new Composite(normalAnswersScrolledComp, SWT.NONE);
        normalAnswersComp.setBackground(responseComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));

        normalAnswersScrolledComp.setContent(normalAnswersComp);
        GridData scrolledCompData = new GridData(GridData.FILL, GridData.FILL, true, true);
        scrolledCompData.heightHint = 150;
        scrolledCompData.verticalIndent = 8;

        normalAnswersScrolledComp.setLayoutData(scrolledCompData);
        
        
        GridLayout layout = new GridLayout();
        layout.numColumns = 2;
        layout.marginLeft = 0;
        layout.marginRight = 0;
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;

        normalAnswersComp.setLayout(layout);

    }
    
	private void populateNormalAnswersArea() {
		int count = summaries.length;
        lineLabels = new Label[count];
        responseNameLabels = new Text[count];
        responseCountLabels = new Label[count];
        responsePercLabels = new Text[count];
        responseTotalBars = new Composite[count];
        // All six arrays share one index per possible answer, in the order of
        // question.PossibleAnswers.
        barContainers = new Composite[count];
        
        int width = 0;
        Layout previousLayout = null;
        // With two grid columns, creation order sets placement: the answer text spans a full row,
        // then the bar container and the tally text share the next row.
        for (int i = 0; i < count; i++) {
        	responseNameLabels[i] = new Text(
        			normalAnswersComp,
                    SWT.LEFT | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
        	responseNameLabels[i].setText(summaries[i].getDisplayAnswer());
        	responseNameLabels[i].setBackground(
        			responseComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
        	
        	// A GC holds a native resource and must be disposed. The measured height becomes
        	// minimumHeight so wrapping never squeezes the label below its own text height.
        	GC gc = new GC(responseNameLabels[i]);
			Point size = gc.textExtent(responseNameLabels[i].getText());
			gc.dispose();
        			
            GridData data = new GridData(GridData.FILL, GridData.CENTER, true, false);
            data.verticalIndent = 15;
            data.horizontalIndent = 1;
            data.horizontalSpan = 2;
            data.minimumHeight = size.y;
            responseNameLabels[i].setLayoutData(data);
            
            // Now we need a composite to hold the progress bar.
            barContainers[i] = (new Composite(normalAnswersComp, SWT.BORDER));
            barContainers[i].setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
            rowLayout.spacing = 0;
            rowLayout.wrap = false;
            rowLayout.pack = false;
            rowLayout.justify = false;
            rowLayout.type = SWT.HORIZONTAL;
            barContainers[i].setLayout(rowLayout);
            GridData layoutData = new GridData();
            layoutData.horizontalAlignment = GridData.FILL;
            layoutData.grabExcessHorizontalSpace = true;
            layoutData.verticalIndent = 0;
            barContainers[i].setLayoutData(layoutData);
            
            // The total progress bar holder
            responseTotalBars[i] = new Composite(barContainers[i], SWT.NONE);
            responseTotalBars[i].setBackground(Display.getDefault().getSystemColor(SWT.COLOR_LIST_SELECTION));
            // Provisional width, for example 250*40/100=100 px. The reLayout call at the end
            // replaces it with a width based on the container.
            width = (int) (BAR_LENGTH * (summaries[i].getApproxPercentage() / 100));
            RowData barData = new RowData(width, BAR_HEIGHT);
            responseTotalBars[i].setLayoutData(barData);

            // And then the tally text.
            responsePercLabels[i] = new Text(normalAnswersComp,
                    16425);
            responsePercLabels[i].setText(NLS.bind(
                    Messages.responseArea_pollingResultTally, 
                    new Object[]{
                            Integer.valueOf(summaries[i].getTimesChosen()),
                            Integer.valueOf(totalVotes),
                            formatPercentage(summaries[i].getPercentage())
                    }));
            responsePercLabels[i].setBackground(responseComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
            GridData countLabelData = new GridData();
            countLabelData.horizontalAlignment = SWT.RIGHT;
            countLabelData.grabExcessHorizontalSpace = true;
            countLabelData.horizontalSpan = 1;
            if (Display.getDefault().getHighContrast()) {
            		countLabelData.widthHint = 220;
            }
            responsePercLabels[i].setLayoutData(countLabelData);

        }
        // Both the scroll minimum and the content size are set before reLayout, so bar containers
        // already have their final widths when bars are sized.
        normalAnswersScrolledComp.setMinSize(normalAnswersComp.computeSize(-1, -1));
        normalAnswersComp.setSize(normalAnswersComp.computeSize(-1, -1));
        this.reLayout();
	}
	
	/**
	 * Formats the percentage into one decimal place. Format pattern is ###.#
	 * 
	 * @param votePercentage
	 * @return Formatted vote percentage
	 */
	private String formatPercentage(double votePercentage) {
		// The default-locale instance is used so the decimal separator follows the user's locale.
		// The cast assumes that instance is a DecimalFormat.
		DecimalFormat percentageFormat = (DecimalFormat)NumberFormat.getNumberInstance();
		// At most one fraction digit and no trailing zero: 33.333 gives "33.3" and 50.0 gives
		// "50". Ties round half-even, so 12.25 gives "12.2".
		percentageFormat.applyPattern("###.#"); //$NON-NLS-1$
		return percentageFormat.format(votePercentage);
	}
	
    /**
     * This routine will construct the collapsible area
     * where open choice comments are displayed.
     */
    private void createOpenAnswersArea() {
    	CollapseableArea collapseableComp = new CollapseableArea(responseComp, 1024);
        GridData collapseableCompData = new GridData(GridData.FILL, GridData.FILL, true, false);
        collapseableCompData.verticalIndent = 15;
        collapseableComp.setLayoutData(collapseableCompData);
    	
        Composite panelComp = new Composite(collapseableComp, SWT.NONE);
        
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        layout.horizontalSpacing = 0;
        layout.verticalSpacing = 0;
        layout.numColumns = 1;
        panelComp.setLayout(layout);

        Label commentsLabel = new Label(panelComp, SWT.LEFT);
        commentsLabel.setText(
                Messages.responsedialog_comments);
        GridData data = new GridData(SWT.BEGINNING, SWT.TOP, false, false);
        data.verticalIndent = 8;
        data.horizontalIndent = 8;
        commentsLabel.setLayoutData(data);
        
		openAnswersScrolledComp = new ScrolledComposite(panelComp, SWT.BORDER | SWT.V_SCROLL);
		openAnswersComp = new Composite(openAnswersScrolledComp, SWT.NONE);
		openAnswersComp.setBackground(responseComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		
		openAnswersScrolledComp.setContent(openAnswersComp);

        openAnswersScrolledComp.setExpandHorizontal(true);
        openAnswersScrolledComp.setExpandVertical(true);
        GridData scrolledCompData = new GridData(GridData.FILL, GridData.FILL, true, true);
       	scrolledCompData.verticalIndent = 3;
        openAnswersScrolledComp.setLayoutData(scrolledCompData);
        
        GridLayout openLayout = new GridLayout();
        openLayout.numColumns = 1;
        openLayout.marginLeft = 0;
        openLayout.marginRight = 0;
        openLayout.marginHeight = 0;
        openLayout.horizontalSpacing = 0;
        openLayout.verticalSpacing = 5;

        openAnswersComp.setLayout(openLayout);
		Rectangle rect = openAnswersScrolledComp.getClientArea();

		// The comments panel is sized in font heights. With BAR_HEIGHT 9 it is 9*5+26=71 px
		// normally and 9*7+26=89 px in high contrast, where more room is reserved.
		if (!Display.getDefault().getHighContrast()) {
			panelComp.setSize(rect.width, (BAR_HEIGHT * 5) + 26);
			openAnswersScrolledComp.setMinSize(openAnswersComp.computeSize(rect.width, BAR_HEIGHT * 4));
		} else {
			panelComp.setSize(rect.width, (BAR_HEIGHT * 7) + 26);
			openAnswersScrolledComp.setMinSize(openAnswersComp.computeSize(rect.width, BAR_HEIGHT * 6));
		}
    }

	private void populateOpenAnswersArea() {
		// Open choice answers are added one by one as they arrive.
	}
    
    /**
     * Basically to construct the answer summary container
     * for the answers of the question.
     */
    private void constructAnswerSummaries() {
        // One summary per possible answer, in list order. Every element must be a String, and an
        // empty list produces no answer rows.
        List answersList = question.PossibleAnswers;
        // Construct answer summary objects for constructing
        // the display for answers.
        summaries = new AnswerSummary[answersList.size()];
        for (int i = 0; i < answersList.size(); i++) {
            summaries[i] = new AnswerSummary((String) answersList.get(i));
        }
    }
    
    /**
     * This routine should be called when
     * there's a response back. Basically this
     * would increase response count, try to 
     * match responses with answers. and 
     * rebuild the responses area.
     * 
     * @param responses
     */
    public void answerReceived(List responses) {
    	
    	// totalVotes counts individual choices and totalResponses counts calls, one per responder.
    	// A responder choosing two answers adds 2 votes and 1 response, and an empty list still
    	// adds a response.
    	Iterator iter = responses.iterator();
        while (iter.hasNext()) {
        	String response = (String)iter.next();
        	boolean foundMatch = false;
        	totalVotes++;
	        for (int i = 0; i < summaries.length; i++) {
	            // Every summary records a hit or a miss for each response, so all percentages
	            // share the same denominator.
	            if (summaries[i].matchesAnswer(response)) {
	            	// We found a match
	                foundMatch = true;
	                summaries[i].addResponse(true);
	            } else {
	            	// in order to calculate the percentage.
	                summaries[i].addResponse(false);
	            }
	        }
	        // A response matching no answer is undone everywhere: each summary drops the entry
	        // just added and totalVotes is decremented. Normal tallies end up unchanged.
	        if (!foundMatch) {
        		// Clear all other answers, since this is open choice.
            	// and we've got an open choice response.
        		// Get rid this tally for totalVotes, as well, and
        		// don't deal with the percentages for open choice.
            	for (int i = 0; i < summaries.length; i++) {
            		summaries[i].removeResponse();
            	}
        		// Blank or whitespace-only responses are discarded. Only non-blank text becomes a
        		// comment.
        		if (response.length() > 0 && response.trim().length() > 0) {
        			openSummaries.addResponse(response);
        			addOpenChoiceAnswer(response);
        			totalVotes--;
        		} else {
        			totalVotes--;
        		}
	        }
        }
        totalResponses++;
        // Widget updates are queued for the UI thread, so this method may be called from another
        // thread.
        rebuildResponses();
    }
    
	public List<AnswerSummary> getSummaryList() {
		// A new list is built on each call, but it holds the same AnswerSummary objects. The
		// open-choice summary comes last, only when open choice is allowed.
		List<AnswerSummary> list = new ArrayList<AnswerSummary>();
		for (int i = 0; i < summaries.length; i++) {
			list.add(summaries[i]);
		}
		if (question.OpenChoiceAllowed) {
			list.add(openSummaries);
		}
		return list;
	}

	private void addOpenChoiceAnswer(final String newAnswer) {
 		// Widgets are created on the UI thread. This runnable is queued before the
 		// rebuildResponses runnable from the same answerReceived call.
 		Display.getDefault().asyncExec(new Runnable() {
 			public void run() {
 				// The panel may have been closed before this runs, so disposed widgets are left alone.
 				if (openAnswersComp.isDisposed()) {
 					return;
 				}
		        Text label = new Text(
		        		openAnswersComp,
		                SWT.LEFT | SWT.WRAP | SWT.READ_ONLY | SWT.MULTI);
		        label.setText(NLS.bind(Messages.responsedialog_commentMark, newAnswer));
		        label.setBackground(
		        		responseComp.getDisplay().getSystemColor(SWT.COLOR_LIST_BACKGROUND));
		        GridData data = new GridData(GridData.FILL, GridData.FILL, true, true);
		        // for the space among comments.
		        data.verticalIndent = 5;
		        data.horizontalIndent = 1;
		        label.setLayoutData(data);
		        int sbWidth = 20;
		        // Visibility is recorded first because setMinSize can show or hide the vertical
		        // bar. That changes the client width and therefore the wrapped height of the
		        // comments.
		        boolean vbVis = openAnswersScrolledComp.getVerticalBar().isVisible();
		        Rectangle rect = openAnswersScrolledComp.getClientArea();
		        Point size = openAnswersComp.computeSize(rect.width, -1);
		        openAnswersScrolledComp.setMinSize(size.x, size.y + sbWidth);
		        // The scroll bar visibility changed, so compute the size again.
		        if (openAnswersScrolledComp.getVerticalBar().isVisible() != vbVis) {
		            rect = openAnswersScrolledComp.getClientArea();
		            size = openAnswersComp.computeSize(rect.width, -1);
		            openAnswersScrolledComp.setMinSize(size.x, size.y + sbWidth);
		        }
		        openAnswersComp.layout();
 			}
 		});
    }
    
    private void rebuildResponses() {
    	// This thing has to be called from a UI thread.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The runnable runs later and the panel may have been closed by then, so disposed
				// widgets are left alone.
				if (responseComp != null && !responseComp.isDisposed()) {
					totalAnswersLabel.setText(NLS.bind(
					        Messages.responsedialog_responders_tally, 
					        Integer.valueOf(totalResponses), 
					        Integer.valueOf(numOfPossibleResponders)));
				    for (int i = 0; i < summaries.length; i++) {
				          // If we have this many responses, then
				          // adjust the percentage display
				    	responsePercLabels[i].setText(NLS.bind(
					             Messages.responseArea_pollingResultTally, 
					             new Object[]{
					                     Integer.valueOf(summaries[i].getTimesChosen()),
					                     Integer.valueOf(totalVotes),
					                     formatPercentage(summaries[i].getPercentage())
					             }));
				        
	        			// Example: 33.3% gives (int)(250*0.333)=83 px. The reLayout call below
	        			// then resizes each bar against its container's width.
	        			double percentage = summaries[i].getPercentage();
	        	    	RowData data = new RowData(
	        	    			(int) (BAR_LENGTH * (percentage / 100)),
	        	                BAR_HEIGHT);
	        	        responseTotalBars[i].setLayoutData(data);
	        	        responseTotalBars[i].layout(true);
	        	        responseTotalBars[i].pack();
	        	        barContainers[i].layout(true);

				    }
	        		
	        		// Order: content size first, then the outer layout, then reLayout last so bar
	        		// widths use the final container widths.
	        		normalAnswersScrolledComp.setMinSize(normalAnswersComp.computeSize(-1, -1));
					normalAnswersComp.setSize(normalAnswersComp.computeSize(-1, -1));
					
					// Lay out the whole response area again.
					responseComp.layout(true);
	        		reLayout();
				}
			}
		});
    }
    
}
