package com.ibm.collaboration.realtime.livetext;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.BrowserListener;
import com.ibm.rcp.annotation.ui.browser.ContentNode;
import com.ibm.rcp.annotation.ui.browser.LTClickListener;
import com.ibm.rcp.annotation.ui.browser.LTMouseoutListener;
import com.ibm.rcp.annotation.ui.browser.LTMouseoverListener;
import com.ibm.rcp.dombrowser.browser.DOMBrowser;
import com.ibm.rcp.dombrowser.dom.html.JHTMLElement;

import java.util.HashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.w3c.dom.Element;
import org.w3c.dom.events.Event;
import org.w3c.dom.events.EventListener;

/**
 * The Class LiveTextBrowserListener.
 */
public class LiveTextBrowserListener
{
   /**
    * The Class BaseListener.
    */
   public static abstract class BaseListener extends BrowserListener
   {

      protected EventListener fListener = null;

      /**
       * Created on the first event and reused for later events until fListener is cleared.
       */
      EventListener getListener()
      {
         if (fListener == null)
         {
            fListener = createListener();
         }
         return fListener;
      }

      public void handleEvent(Event event)
      {
         getListener().handleEvent(event);
      }

      /**
       * Creates the listener.
       *
       * @return the event listener
       */
      public abstract EventListener createListener();
   }
   
   /**
    * The Class ClickListener.
    */
   public static class ClickListener extends BaseListener
   {
      /* (non-Javadoc)
       * @see com.ibm.collaboration.realtime.livetext.LiveTextBrowserListener.BaseListener#createListener()
       */
      public EventListener createListener()
      {
         return new LTClickListener();
      }
   }

   /**
    * The Class MouseoverListener.
    */
   public static class MouseoverListener extends BaseListener
   {
      /**
       * Current composite
       */
      private Composite currentComposite = null;
      
      /**
       * A composite maps to a real DOM Listener.
       * Either set when the listener created or later as part of {@link #setBrowser(Browser)}
       */
      private HashMap<Composite, EventListener> composite2ListenerMap = null;
      
      /**
       * Sets an overridden browser
       * @param browser
       */
      protected void setBrowser(Browser browser)
      {
         // The same browser keeps its current listener. A different one switches the listener
         // below.
         if(!browser.equals(currentComposite))
         {
            // if we've already had a such composite and it's now disposed,
            // remove if from the listeners map
            if (currentComposite != null && currentComposite.isDisposed() && 
                     composite2ListenerMap != null)
            {
               // Drops the entry of a disposed composite so the map does not keep the disposed
               // widget.
               composite2ListenerMap.remove(currentComposite);
            }
            
            currentComposite = browser;
                        
            // If we reuse the same Browser, we may have a previous listener on the map for the new Browser
            if(composite2ListenerMap != null)            
               fListener = composite2ListenerMap.get(browser); // possibly null.                     
         }
      }

      /* (non-Javadoc)
       * @see com.ibm.collaboration.realtime.livetext.LiveTextBrowserListener.BaseListener#createListener()
       */
      public EventListener createListener()
      {
         // Requires setBrowser to have been called with a Browser whose real browser is a
         // DOMBrowser.
         Browser browser = (Browser) currentComposite;
         DOMBrowser swtDOMBrowser = (com.ibm.rcp.dombrowser.browser.DOMBrowser) browser.getRealBrowser();
         LTMouseoverListener listener = new LTMouseoverListener(swtDOMBrowser)
         {
            protected Shell createShell(ContentNode node, Point nodePoint)
            {
               // shift the popup by the scroll offset of the transcript
               Element div = node.getSpan().getOwnerDocument().getElementById("divTranscript");
               if(div instanceof JHTMLElement )
               {
                  JHTMLElement jdiv = (JHTMLElement) div; 
                  nodePoint.x -= jdiv.getScrollLeft();
                  nodePoint.y -= jdiv.getScrollTop();
               }
               return super.createShell(node, nodePoint);
            }
         };

         // when we first create the listener, associate it with a particular composite.
         if(composite2ListenerMap == null)
         {
            composite2ListenerMap = new HashMap<Composite, EventListener>(4); 
            composite2ListenerMap.put(currentComposite, listener);
         }
         return listener;
      }

      public void handleEvent(Event event)
      {
         // Events are dropped until setBrowser sets a composite, because createListener needs one.
         if(currentComposite != null)
            getListener().handleEvent(event);
      }
   }

   /**
    * The Class MouseoutListener.
    */
   public static class MouseoutListener extends BaseListener
   {
      /* (non-Javadoc)
       * @see com.ibm.collaboration.realtime.livetext.LiveTextBrowserListener.BaseListener#createListener()
       */
      public EventListener createListener()
      {
         return new LTMouseoutListener();
      }
   }
}
