/*
 * Handles mouse and paint events for a QuickFindDropDown. Moving into a scroll zone starts a timer
 * that scrolls the list every 40 ms, and moving elsewhere selects the row under the pointer. Left
 * clicks open a result or start search-all or cancel, and right clicks open a row's context menu.
 * Hovering over a person shows a business card, leaving disposes an HTML-based card, and painting
 * goes to the widget.
 */
package com.ibm.collaboration.realtime.quickfind.ui;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.HoverBusinessCard;
import com.ibm.collaboration.realtime.people.internal.ui.MyBusinessCard;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.MouseMoveListener;
import org.eclipse.swt.events.MouseTrackAdapter;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.widgets.Display;

public class QuickFindDropListener extends MouseTrackAdapter implements MouseMoveListener, MouseListener, PaintListener {
	
	private final QuickFindDropDown widget;
	public QuickFindDropListener(QuickFindDropDown widget) {
		this.widget = widget;
	}
	
	/**
	 * Fires on the timer thread, so the scroll is posted to the UI thread. The flags are read only
	 * when that post runs, so clearing both makes pending runs do nothing.
	 */
	public class ScrollTask extends TimerTask {
		public void run() {
			Display.getDefault().asyncExec(new Runnable() {
			    public void run() {
			    	if (scrollDown) {
			    		widget.scrollDown();
			    	}
			    	else if (scrollUp) {
			    		widget.scrollUp();
			    	}
			    }
			});
		}
	}
	
	boolean scrollDown = false;
	boolean scrollUp = false;
	
	/**
	 * Entering a scroll zone creates a timer once, firing at once and then every 40 ms, and
	 * leaving the zone cancels it. Only a move outside both zones selects the row under the
	 * pointer.
	 */
	public void mouseMove(MouseEvent e) {		
		if (widget.isDownScrollActive(e.y)) {
			if (!scrollDown) {
				scrollDown = true;
				widget.timer = new Timer("ScrollTaskTimer");
				widget.timer.schedule(new ScrollTask(), 0, 40);
			}
			return;
		} else {
			if (scrollDown) {
				scrollDown = false;
				if (widget.timer != null) {
					widget.timer.cancel();
					widget.timer = null;
				}
			} 
		}
		
		if (widget.isUpScrollActive(e.y)) {
			if (!scrollUp) {
				scrollUp = true;
				widget.timer = new Timer("ScrollTaskTimer");
				widget.timer.schedule(new ScrollTask(), 0, 40);
			}
			return;
		} else {
			if (scrollUp) {
				scrollUp = false;
				if (widget.timer != null) {
					widget.timer.cancel();
					widget.timer = null;
				}
			}	
		}
		// select the item first and then drop
		widget.selectItemAt(e.y);
		widget.drop();

	}

	public void paintControl(PaintEvent e) {
		widget.paint(e.gc);
	}

	public void mouseDoubleClick(MouseEvent e) {
		
	}

	public void mouseUp(MouseEvent e) {
		
	}

	/**
	 * A right click on a data row selects it and opens its context menu, and on a data-less row it
	 * resets the context menu selection. A left click on a data row hands it to managed selection
	 * and closes the drop-down. On a data-less row, the service name decides between searchAll and
	 * cancel.
	 */
	public void mouseDown(MouseEvent e) {
		if (e instanceof MouseEvent &&  SwtUtils.rightClick(e)) {
			// select the item under the mouse before showing its context menu
			if (widget.getItemAt(e.y).getData() != null) {
				widget.selectItemAt(e.y);			
				widget.drop();				
				widget.handleRightClick(widget.getItemAt(e.y), false);
			} else {
				widget.resetContextMenuSelection();		
			}
		}else {	
			if (widget.getItemAt(e.y).getData() != null) {
				widget.managedHandleSelection(widget.getItemAt(e.y));
				widget.close();
			}else if (Messages.search.equals(widget.getItemAt(e.y).getServiceName())){
				widget.searchAll();
			}else if (Messages.cancelSearch.equals(widget.getItemAt(e.y).getServiceName())){
				widget.cancel();
			} 

		}	
	}
	
	SimpleDateFormat dateFormat = new SimpleDateFormat();

	public void mouseHover(MouseEvent e) {
		// No hover card is shown while the list is scrolling down.
		if(scrollDown) {
			return;
		}

		if (widget != null) {
			QuickFindResult item = widget.getItemAt(e.y);
			if (item!=null && item.getData() instanceof Person) {
				widget.showHoverCard((Person)widget.getItemAt(e.y).getData() );
			} 
		}
	}
	
	// dispose an HTML based hover card when the mouse leaves the widget
	public void mouseExit(MouseEvent e) {
		// Only a visible, undisposed card whose business card is HTML based is disposed, and other
		// cards stay open.
		HoverBusinessCard tmpCard= widget.getHoverCard();
		if (tmpCard!= null && !tmpCard.isDisposed() && tmpCard.isVisible()) {
			MyBusinessCard bCard = tmpCard.getBusinessCard();
	   		if (bCard != null && bCard.isHtmlBased()) {
	   			widget.disposeCard();
	   		}       				    			
		}
	}
}
