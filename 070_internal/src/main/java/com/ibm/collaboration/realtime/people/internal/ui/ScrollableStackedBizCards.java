/*
 * Stacks business cards in a vertically scrolling view: the card holder is the content of a
 * ScrolledComposite whose minimum height follows the holder's preferred height. The scroll step is
 * that height divided by the card count. It is recomputed on every overflow check and wheel event,
 * and select scrolls the chosen card into view.
 */
package com.ibm.collaboration.realtime.people.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ScrollableStackedBizCards extends AbstractStackedBizcard {
	private ScrolledComposite scrollComposite;

    public ScrollableStackedBizCards(Composite parent, int style) {
        super(parent, style);       
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.people.internal.ui.AbstractStackedBizcard#checkOverflow()
     */
    protected void checkOverflow() {
        // For example, a holder 600 pixels tall with 3 cards gives a step of 200, one average card
        // per step; the child check avoids dividing by zero when there are no cards.
        Point p = cardHolder.computeSize(SWT.DEFAULT, SWT.DEFAULT);
        scrollComposite.setMinHeight(p.y);
        if (cardHolder.getChildren().length > 0) {
            scrollComposite.getVerticalBar().setIncrement(scrollComposite.getMinHeight() / cardHolder.getChildren().length);
        }
        cardHolder.layout();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.people.internal.ui.AbstractStackedBizcard#createBizCardHolder()
     */
    protected void createBizCardHolder() {
    	scrollComposite = new ScrolledComposite(this, SWT.V_SCROLL);
    	
    	FormData sFormData = new FormData();
    	sFormData.top = new FormAttachment(0, 0);
    	sFormData.left = new FormAttachment(0, 0);
    	// The scroller fills the parent except for 2 pixels at the bottom.
    	sFormData.bottom = new FormAttachment(100, -2);
    	sFormData.right = new FormAttachment(100);
    	scrollComposite.setLayoutData(sFormData);
    	
        cardHolder = new Composite(scrollComposite, SWT.NONE);        
        scrollComposite.setContent(cardHolder);
        scrollComposite.setExpandHorizontal(true);
        scrollComposite.setExpandVertical(true);
        // Wheel events recompute the step in case cards were added or removed since the last
        // overflow check.
        scrollComposite.addListener(SWT.MouseVerticalWheel, new ScrollingListener());
    }
    
    private final class ScrollingListener implements Listener {
        public void handleEvent(Event e) {
            if (cardHolder.getChildren().length > 0) {
                scrollComposite.getVerticalBar().setIncrement(scrollComposite.getMinHeight() / cardHolder.getChildren().length);
            }
        }
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.collaboration.realtime.people.internal.ui.AbstractStackedBizcard#select(int)
     */
    public void select(int index) {
        super.select(index);
        // The base selection runs first, so showControl scrolls to the newly selected card.
        scrollComposite.showControl((SwtBusinessCardImpl) getSelectedCard());
    }

}
