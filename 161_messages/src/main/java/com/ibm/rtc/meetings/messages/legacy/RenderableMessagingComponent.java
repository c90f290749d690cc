package com.ibm.rtc.meetings.messages.legacy;

import com.ibm.rcp.realtime.livenames.LiveName;

import java.text.BreakIterator;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;

/**
 * Class that contains layers of information 
 * relevant to the messaging component. Base
 * class
 *
 */

public class RenderableMessagingComponent {
	
	/**
	 * Summary mode uses a 16 pixel persona image; the other modes use 32.
	 */
	public static final int SUMMARY_VIEW_MODE = 1;
	public static final int STANDARD_VIEW_MODE = 2; //default
	public static final int FULL_VIEW_MODE = 3;

	protected int paddingX = 2;
	protected int paddingY = 2;
	protected int textPaddingY = 2;
	
	protected int senderNameWidth = 120;
	protected int minimumY = 16;
	protected int numberOfLinesInStandardView = 2;
	protected int viewMode = STANDARD_VIEW_MODE;
	protected boolean selected = false;
	protected boolean componentHasFocus = true;
	protected int height = 0;
	
	//text caching motif
	protected int cachedLineWidth = -1;
	protected List<String> cachedLineList = null;

	//default colors cached
	protected Color backgroundColor = null;
	
	protected String messageTimeStamp;
	protected GregorianCalendar currentSystemTime = null;
	protected GregorianCalendar timeOfMessage = null;
	
	protected MessageSender messageSender = null;

	/**
	 * Constructor to accept concrete instances of
	 * a MessageSender class
	 * @param messageSender
	 * @param backgroundColor
	 */
	public RenderableMessagingComponent(MessageSender messageSender, Color backgroundColor){
		this.messageSender = messageSender;
		this.backgroundColor = backgroundColor;
	}
	
	/**
	 * Dispose resources currently held by this class
	 */
	public void dispose(){
		// Disposes the colour given to the constructor, so it becomes unusable for anyone else
		// holding it.
		backgroundColor.dispose();
	}
	
	/**
	 * Change the viewing mode - summary, standard, full
	 * @param mode
	 */
	public void setViewMode(int mode) {
		this.viewMode = mode;
	}

	/**
	 * Wrapper method
	 * @return
	 */
	protected Image getPersonaImage(){
		Image personaImage = null;
		if(viewMode == SUMMARY_VIEW_MODE){
			personaImage = messageSender.getPersonaImage(16);
		} else{
			personaImage = messageSender.getPersonaImage(32);
		}
		return personaImage;
	}
	
	/**
	 * Falls back to 32 when no usable image exists, so layout offsets stay the same whether or not
	 * a picture has loaded.
	 */
	protected int getPersonaImageSize(){
		if(getPersonaImage() != null && !getPersonaImage().isDisposed() && getPersonaImage().getImageData() != null){
			return getPersonaImage().getImageData().width;
		}
		return 32;
	}
	
	protected int getStatusImageSize(){
		return 16;
	}
	
	protected int getPersonaImageOffsetX(){
		return paddingX * 3;
	}
	
	protected int getStatusImageOffsetX(){
		// Offsets chain left to right. With the defaults (padding 2, image 32), the persona starts
		// at 6, status at 6+2+32+2=42, sender name at 44, and message text at 44+120+8=172.
		return getPersonaImageOffsetX() + paddingX + getPersonaImageSize() + paddingX;
	}
	
	protected int getSenderNameOffsetX(){
		return getStatusImageOffsetX() + paddingX;
	}
	
	protected int getMessageTextOffsetX(){
		return getSenderNameOffsetX() + senderNameWidth + paddingX * 4;
	}
	
	/**
	 * Get the Y direction adjustment depending on
	 * which is bigger - the preferredHeight, or the
	 * minimum required height
	 * @param preferredHeight
	 * @return
	 */
	protected int getYAdjustment(int preferredHeight){
		// Keeps each row at least minimumY (16) pixels high.
		return Math.max(minimumY, preferredHeight);
	}
	
	/**
	 * Split a message into individual words, and then arrange
	 * by length for the number of lines returned
	 * @param gc
	 * @param message
	 * @param length
	 * @return
	 */
	protected List<String> splitIntoLines(GC gc, String message, int length) {
		// Widths of 40 or less give two "..." lines, but only when a width is cached. Otherwise
		// they reach the last branch and return the message unsplit. A null message returns an
		// empty list.
		int splittableThreshold = 40;
		cachedLineList = new ArrayList<String>();
		
		if (message != null) {
			if (length <= splittableThreshold && cachedLineWidth != -1){
				cachedLineWidth = -1;
				cachedLineList = null;
				cachedLineList = new ArrayList<String>();
				cachedLineList.add("...");
				cachedLineList.add("...");
			} else if (cachedLineWidth != length && length > 40){
				cachedLineWidth = length;
				cachedLineList = null;
				cachedLineList = new ArrayList<String>();
				BreakIterator breakIterator = BreakIterator.getWordInstance();
				breakIterator.setText(message);
				StringBuffer line = new StringBuffer();
				line.append(message.substring(0, breakIterator.first()));
				int currentLength = 0;
				while (true) {
					int start = breakIterator.current();
					int end = breakIterator.next();
					// DONE means the text is exhausted; the pending line is flushed and returned.
					if (end == BreakIterator.DONE) {
						cachedLineList.add(line.toString().trim()); //add the rest of the line
						return cachedLineList;
					}
					String word = message.substring(start, end);
					Point wordExtent = gc.textExtent(word);
					currentLength = currentLength + wordExtent.x;
					// Words are added while the running pixel total stays under length; the word
					// that reaches it starts a new line.
					if (currentLength < length) {
						line.append(word);
					} else {
						// A word wider than the whole line is cut character by character until it
						// fits and emitted on its own line. The iterator then restarts on the rest
						// of the message after the cut part.
						if(wordExtent.x > length){ 
							// The word itself is in fact longer than the line
							if(line.length() > 0){
								cachedLineList.add(line.toString().trim());
								line = new StringBuffer();
							}
							while(wordExtent.x > length){
								word = word.substring(0, word.length() - 1);
								wordExtent = gc.textExtent(word);
							}
							line.append(word);
							cachedLineList.add(line.toString().trim());
							line = new StringBuffer();
							// continue with the remainder of the message after the clipped word
							message = message.substring(start + word.length());
							breakIterator.setText(message);
							currentLength = 0; //reset length
						} else {
							cachedLineList.add(line.toString().trim());
							line = new StringBuffer();
							line.append(word);
							currentLength = wordExtent.x;
						}
					}
					cachedLineWidth = -1; //reset the length variable and recalculate
				}
			} else {
				cachedLineList = new ArrayList<String>();
				cachedLineList.add(message);
			}
		}
		
		return cachedLineList;
	}
	
	public boolean isSelected(){
		return selected;
	}
	
	public void setSelected(boolean selected){
		this.selected = selected;
	}
	
	/**
	 * A method that allows the selection flag
	 * to be toggled
	 */
	public void setSelected(){
		// Toggles the flag, unlike the overload that sets it.
		selected = !selected;
	}
	
	/**
	 * Add the ability to check focus while drawing a component
	 * @param hasFocus
	 */
	public void setHasFocus(boolean hasFocus) {
		this.componentHasFocus = hasFocus;
	}
	
	public boolean getHasFocus() {
		return componentHasFocus;
	}
	
	public boolean isEmpty(){
		return false;
	}
	
	public LiveName getLiveName(){
		return messageSender.getLiveName();
	}
}
