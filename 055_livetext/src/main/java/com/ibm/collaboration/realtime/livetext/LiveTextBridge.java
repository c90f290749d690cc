package com.ibm.collaboration.realtime.livetext;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.livetext.strings.Messages;
import com.ibm.collaboration.realtime.ui.LiveTextProvider;
import com.ibm.rcp.annotation.ui.browser.DisplayLiveTextActionsJob;
import com.ibm.rcp.annotation.ui.browser.LiveTextBrowserEnabler;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * LiveText provider implementation that annotates chat text and shows
 * the LiveText actions dialog for a browser.
 */
public class LiveTextBridge implements LiveTextProvider {

     private static final Logger logger = Logger.getLogger(LiveTextBridge.class.getPackage().getName());
     
    /**
     * Message block start markup
     */
    private static final String ACCMSGBLOCKSTART = "<div class=\"messageBlock\"><h4>"; //$NON-NLS-1$

    /**
     * Message block start title markup
     */
    private static final String ACCMSGSTART = "</h4><p>"; //$NON-NLS-1$
    
    /**
     * Message block end markup
     */
    private static final String ACCMSGEND = "</p></div>"; //$NON-NLS-1$

    /**
     * Create and open a message actions dialog, for breadcrumb display of
     * active regions.
     * 
     * @param browser The browser with the DOM containing the active regions.
     */
	public void showAnnotationsDialog(Browser browser) {
		// The cast requires the real browser to be a DOMBrowser; any other type throws
		// ClassCastException.
		DOMBrowser domBrowser = (DOMBrowser)browser.getRealBrowser();
				
		DisplayLiveTextActionsJob actionsDialogJob = new DisplayLiveTextActionsJob(domBrowser.getDocument(),
		                                                                           Messages.actionsDialogTitle);
		
		// The dialog is shown by the scheduled job, so this returns before it appears.
		actionsDialogJob.schedule();
	}

	public String annotateText(String text) {		
		return new AnnotateTextJob(text).annotate();
	}
	
	public String annotateHTML(String text) {		
		return new AnnotateTextJob(text).annotateHTML();
	}

	/**
     * Responsible for injecting annotator content.
     *
     */
	public static class AnnotateTextJob {
	    
	    /**
	     * Member variable that hold the incoming text
	     * to be annotated.
	     */
	    private String fText = null;
	    
	    
	    /**
	     * Constructor that taskes the text to be annotated
	     * as input.
	     * 
	     * @param text the text to be annotated.
	     */
	    public AnnotateTextJob(String text) {
	        fText = text;
	    }
	    
		public String annotateHTML() {
			// Empty text is returned as is, without calling the annotator.
			if (fText.length() == 0){
			    return fText;
			}
						
			return LiveTextBrowserEnabler.annotateHtmlText(fText);
		}
		
	    
	    /**
	     * Two passes. The first annotates each message's text that ends at an accessibility span.
	     * The second annotates the paragraph of each messageBlock div. Any exception returns the
	     * original text unchanged.
	     */
	    public String annotate() {

	        if (fText.length() == 0){
	            return fText;
	        }
	        
	        int pos = 0;
	        int nextPos = 0;
	        
	        
	        // Accessibility tag
	        String accFilterTag = "<span class=\"system\">&#160;"; //$NON-NLS-1$	        
	        StringBuffer result = new StringBuffer();
	        
	        // For each message in the message/status fText parm, call the annotator to generate 
	        // the markup the browser needs for active word processing.
	        try 
            {
                nextPos = fText.indexOf(accFilterTag);
                
                while (nextPos >= 0) 
                {
                    // The message text starts after the '>' of the closest earlier element whose
                    // class begins with "message" and ends at the span. For example, <p
                    // class="message">hi<span class="system">&#160; yields "hi".
                    int startAnnotate = fText.lastIndexOf("class=\"message", nextPos); //$NON-NLS-1$
	                
                    // message text start location
                    int startText = fText.indexOf('>', startAnnotate) + 1; 		                
                    String annotation = null;
                    
                    	                
                    // When the span directly follows the tag there is no text, so nothing is
                    // annotated.
                    if (nextPos != startText) 
                    {
		        		char[] c = new char[nextPos -startText];
		        		fText.getChars(startText, nextPos, c, 0);
		        		String nextMessage = new String(c);
		        		
		        		annotation = LiveTextBrowserEnabler.annotateHtmlText(nextMessage);
                    }
                    
                    // Copies from the last position through the message's opening tag. The raw
                    // message text is not copied; only its annotation is.
                    result.append(fText.substring(pos, startText));
                    
                    if (annotation != null)
                    	result.append(annotation);

                    // pos is left at the span so the span is copied with the next chunk.
                    pos = nextPos;
                    // The span is longer than 10 characters, so searching from pos + 10 skips the
                    // match just handled and cannot find it again.
                    nextPos = fText.indexOf(accFilterTag, pos + 10);
                }
                // append rest of the message
                result.append(fText.substring(pos, fText.length()));
	                
                // ACC support
                String text = result.toString();
                // The second pass works on the output of the first.
                result = new StringBuffer();
                pos = 0;
                
	            // For each annotation in the result from section 1, call the annotator to provide ACC summary
	            // messages.
	            nextPos = text.indexOf(ACCMSGBLOCKSTART); 
	            while (nextPos >= 0) 
	            {
	            	//copy <div><h4> out
	            	int startTitleAnnotate = nextPos + ACCMSGBLOCKSTART.length();
	            	result.append(text.substring(pos, startTitleAnnotate));
	            	pos = startTitleAnnotate;
	            	
	            	// nextPos now marks the following block. Title and end markers count only when
	            	// they come before it.
	            	nextPos = text.indexOf(ACCMSGBLOCKSTART, pos); 		            	
	                
	            	// summary title
		            int startTitle = text.indexOf(ACCMSGSTART, startTitleAnnotate);		            
		            
				    // A title marker that belongs to a later block is ignored here.
				    if (startTitle != -1 && (nextPos == -1 || nextPos > startTitle)) {
				    	
					    //copy </h4><p> to output
					    result.append(text.substring(startTitleAnnotate, startTitle + ACCMSGSTART.length()));
				        pos = startTitle + ACCMSGSTART.length();
					    
				        // summary message
				        int startEndTag = text.indexOf(ACCMSGEND, startTitle);				        				        
					    
						if (startEndTag != -1 && (nextPos == -1 || nextPos > startEndTag)) {					
						    //annotate to end of the message ( start of end tag)
							char[] msg = new char[startEndTag-(startTitle + ACCMSGSTART.length())];
							text.getChars(startTitle + ACCMSGSTART.length(), startEndTag, msg, 0);
							String message = new String(msg);		    					        				        
							message = LiveTextBrowserEnabler.annotateHtmlText(message);
							if (message != null)
								result.append(message);
							result.append(ACCMSGEND);
							// Continues after </p></div>, so the end markup is not copied twice.
							pos = startEndTag + ACCMSGEND.length();
						} else {
							// didn't find the end tag, so only print out up to the
							// next block if not already done
							if (nextPos != -1 && pos < nextPos) {
								char[] msg = new char[nextPos-pos];
								text.getChars(pos, nextPos, msg, 0);
								result.append(msg);
								pos = nextPos; // really start ACCMSGBLOCKSTART
							}
						}
				    } else 
				    {
					    // didn't find title, so reset startTitleAnnotate back to end of added </div><h4> tag
					    // and only print out from there of not already done
					    if (nextPos != -1 && pos < nextPos) {
							char[] msg = new char[nextPos-pos];
							text.getChars(pos, nextPos, msg, 0);
							result.append(msg);
							pos = nextPos; // really start ACCMSGBLOCKSTART
					    }
				    }
	            }	                
	            // append rest of text, before the next annotation or at the end of the input message;
	            // without any message block keep the result of the first pass
	            if(pos != 0)
	            	result.append(text.substring(pos, text.length()));
	            else
	            	result = new StringBuffer(text);
	            			
	        } 
            catch (Exception e) 
            {
                if ( logger.isLoggable(Level.SEVERE)) 
                {
        	        logger.log(Level.SEVERE, "annotateText "+e.getClass().getCanonicalName()+" parsing: "+fText);
                }
                // On any failure both passes are discarded and the original input is returned.
                result = new StringBuffer(fText);
    		}
	        
	        return result.toString();
	    }
	}
}
