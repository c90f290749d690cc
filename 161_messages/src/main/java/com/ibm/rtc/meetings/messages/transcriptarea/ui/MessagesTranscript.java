package com.ibm.rtc.meetings.messages.transcriptarea.ui;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.browser.LocationEvent;
import com.ibm.collaboration.realtime.browser.LocationListener;
import com.ibm.collaboration.realtime.ui.ExplorerWindow;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.messages.Activator;
import com.ibm.rtc.meetings.messages.Message;
import com.ibm.rtc.meetings.messages.MessagesController;
import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.messages.ui.MessageItem;
import com.ibm.rtc.meetings.messages.ui.MessagesUI;
import com.ibm.rtc.meetings.ui.IMessageTag;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

public class MessagesTranscript implements MessagesUI {

    /**
     * Orders items by ascending message time, and equal times give 0. Because Collections.sort is
     * stable, messages with the same time keep their incoming order.
     */
    class MessageComparator implements Comparator<MessageItem> {
        public MessageComparator()
        {
            // do nothing
        }

        public int compare(MessageItem m1, MessageItem m2)
        {
            if (m1.getMessage().getTime() > m2.getMessage().getTime()) {
                return 1;
            }
            if (m1.getMessage().getTime() < m2.getMessage().getTime()) {
                return -1;
            }
            return 0;
        }
    }

    /**
     * Used only to look up the messages controller lazily; dispose sets it back to null.
     */
    private Session session = null;

    private MessagesController messagesController = null;

    private BrowserChatTranscript transcript = null;

    private Composite control;

    /**
     * Decides whether a queued write replaces the page (setText) or appends to it. It is cleared
     * inside the display-thread runnables, not on the calling thread.
     */
    boolean firstUpdate = true;

    /**
     * Message ids parallel to visibleMsgItems. They are used for visibility checks and for removal
     * by index.
     */
    private List<String> currentlyVisibleMessages = new ArrayList<String>(10);

    /**
     * Items in display order, kept so reconstructTranscript can regenerate the HTML of everything
     * still shown.
     */
    private List<MessageItem> visibleMsgItems = new ArrayList<MessageItem>(10);

    private Map<String, IMessageTag> availableTags = null;

    private Menu tagsMenu = null;

    private Browser browser;

    /**
     * Empty while no outside navigation is remembered; otherwise holds the last one allowed
     * through.
     */
    private String link = ""; //$NON-NLS-1$

    /**
     * Carried across calls, so rows keep alternating across batches. Only setMessages resets it to
     * false.
     */
    private boolean isEven = false;

    protected Logger logger = Logger.getLogger(MessagesTranscript.class.getName());

    public MessagesTranscript()
    {
        transcript = new BrowserChatTranscript();
    }

    public void setData(Map<String, IMessageTag>availableTags)
    {
        this.availableTags = availableTags;
        transcript.setAvailableTags(availableTags);
    }

    /**
     * The transcript's control is cast to Browser, so it must be one. The dispose listener
     * detaches both listeners when the widget goes away. Empty text is set so a page exists before
     * any message arrives.
     */
    public Control createControl(Composite parent)
    {
        control = transcript.createControl(parent);
        browser = (Browser) control;
        final BrowserLocationListener locationListener = new BrowserLocationListener();
        browser.addLocationListener(locationListener);

        browser.addDisposeListener(new DisposeListener() {

            public void widgetDisposed(DisposeEvent e) {
                browser.removeDisposeListener(this);
                browser.removeLocationListener(locationListener);
            }

        });
        transcript.setText(""); //$NON-NLS-1$

        return control;
    }

    public boolean isUsingXULrunner() {
    	// True only when the runtime browser class name matches this fixed name exactly.
    	if ("com.ibm.rcp.dombrowser.browser.DOMBrowser".compareTo(Browser.getRealBrowserClass().getName()) == 0) { //$NON-NLS-1$
    		return true;
    	}
    	return false;
    }

    /**
     * On the first call, adds one push item per tag whose isFixedTag is false, with the tag stored
     * as the item's data. Because the menu is cached, tags added to availableTags later never
     * appear.
     */
    private Menu getTagsContextMenu()
    {
        if (tagsMenu == null) {
            tagsMenu = new Menu(browser);
            Iterator<IMessageTag> tagsIter = availableTags.values().iterator();
            while (tagsIter.hasNext()) {
                IMessageTag t = tagsIter.next();
                if (!t.isFixedTag()) {
                    MenuItem item = new MenuItem(tagsMenu, SWT.PUSH);
                    item.setImage(t.getIconImage());
                    item.setText(t.getTagDisplayName());
                    item.setData(t);
                    item.addSelectionListener(new SelectionListener () {

                        public void widgetDefaultSelected(SelectionEvent e)
                        {

                            return;
                        }

                        public void widgetSelected(SelectionEvent e)
                        {
                            // The message id was stored on the menu by handleLocationChanged just
                            // before it was shown.
                            String messageID = (String) tagsMenu.getData();
                            IMessageTag msgTag = (IMessageTag) ((MenuItem) e.getSource()).getData();

                            changeMessageTag(messageID, msgTag.getTagName());
                        }

                    });
                }
            }
        }
        return tagsMenu;
    }

    /**
     * The lists and the isEven flag change at once, but the page only changes when the queued
     * runnable runs. Example: three items with isEven false are flagged false, true, false, and
     * isEven ends as true for the next batch.
     */
    protected void processMsgBlocks(final List<MessageItem> list)
    {
        Iterator<MessageItem> msgIter = list.iterator();
        final StringBuffer buff = new StringBuffer();
        while (msgIter.hasNext()) {
            MessageItem msgItem = msgIter.next();
            msgItem.setIsEven(isEven);
            isEven = !isEven;
            currentlyVisibleMessages.add(msgItem.getMessage().getId());
            visibleMsgItems.add(msgItem);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("MessagesTranscript::addNewMessage -- "+msgItem.getMessage().getStyledText()); //$NON-NLS-1$
            }
            String msgHTML = transcript.getHTMLForMessage(msgItem);
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("StyledText of the Message: "+msgHTML); //$NON-NLS-1$
            }
            buff.append(msgHTML);
        }

        control.getDisplay().asyncExec(new Runnable () {
            public void run()
            {
                // Skips the write if the widget was disposed while the update waited in the
                // display queue.
                if (control.isDisposed()) {
                    return; // the room window closed before this update ran
                }
                if (firstUpdate) {
                    firstUpdate = false;
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("First update.setting text on browser -- "+list.size()); //$NON-NLS-1$
                    }
                    transcript.setText(buff.toString());
                }
                else {
                    transcript.appendText(buff.toString());
                }
            }
        });
    }

    /**
     * Lists over 2000 items are split into blocks of five, each queuing its own write. Example:
     * 2003 items give div 400 and mod 3, so blocks cover indices 0–1999 and a final block covers
     * 2000–2002. The queued runnables run in order, so only the first can replace the page.
     */
    public void addNewMessages(final List<MessageItem> list)
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("addNewMessages:: message list size is -- "+list.size()); //$NON-NLS-1$
        }
        if (list.size() > 2000) {
            int len = list.size();
            int limit = 5;
            int div = len / limit;
            int mod = len % limit;

            for (int i = 0; i < div; i++) {
                List<MessageItem> subList = list.subList(i * limit, (i * limit) + limit);
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("addNewMessages::processing "+subList.size()+" messages now"); //$NON-NLS-1$ //$NON-NLS-2$
                }
                processMsgBlocks(subList);
            }

            if (mod > 0) {
                List<MessageItem> subList = list.subList(div * limit, (div * limit) + mod);
                processMsgBlocks(subList);
            }
        }
        else {
            if (logger.isLoggable(Level.FINE)) {
                logger.fine("Processing all messages at once now"); //$NON-NLS-1$
            }
            processMsgBlocks(list);

            // Only the unsplit path announces the last message for accessibility. firstUpdate is
            // cleared only in the queued runnable, so this is skipped while the first write is
            // still pending. The tag shown is the message's first tag, or empty if it has none.
            if (!firstUpdate && list.size() > 0) {
                Message msg = list.get(list.size() - 1).getMessage();
                String tag = ""; //$NON-NLS-1$
                if (msg.getTagList().size() > 0) {
                    tag = msg.getTagList().get(0);
                }
                String txt = NLS.bind(Messages.userWrites, new String[] {tag, msg.getSender(), msg.getPlainText()});
                transcript.setAccessibleMessage(msg.getSender(), txt);
            }

        }
    }




    public void clearMessages()
    {
        // The lists are cleared at once, as processMsgBlocks fills them on the calling thread. The
        // reset runs on the UI thread, after any updates already queued.
        currentlyVisibleMessages.clear();
        visibleMsgItems.clear();
        control.getDisplay().asyncExec(new Runnable() {
            public void run()
            {
                if (logger.isLoggable(Level.FINER)) {
                    logger.finer("clearing and resetting the browser transcript"); //$NON-NLS-1$
                }
                StringBuffer buff = new StringBuffer();
                // firstUpdate stays as it was, so messages added after clearing append to the
                // emptied page.
                transcript.resetTranscript();
                transcript.setText(buff.toString());
            }
        });
    }


    /**
     * Sorts the caller's list in place by time. It then rebuilds both lists and the even/odd flags
     * from scratch and replaces the whole page in one write.
     */
    public void setMessages(List<MessageItem> list)
    {
        if (logger.isLoggable(Level.FINE)) {
            logger.fine("setMessages:: messages list size is "+list.size()); //$NON-NLS-1$
        }

        currentlyVisibleMessages.clear();
        visibleMsgItems.clear();
        isEven = false;
        Collections.sort(list, new MessageComparator());

        Iterator<MessageItem> msgIter = list.iterator();
        final StringBuffer buff = new StringBuffer();
        while (msgIter.hasNext()) {
            MessageItem msgItem = msgIter.next();
            msgItem.setIsEven(isEven);
            isEven = !isEven;
            String txt = transcript.getHTMLForMessage(msgItem);
            buff.append(txt);
            currentlyVisibleMessages.add(msgItem.getMessage().getId());
            visibleMsgItems.add(msgItem);
        }
        control.getDisplay().asyncExec(new Runnable () {
            public void run()
            {
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Finished constructing HTML for messages. Setting text on the browser"); //$NON-NLS-1$
                }
                // Cleared here so that later addNewMessages calls append instead of replacing this
                // content.
                firstUpdate = false;
                transcript.setText(buff.toString());
            }
        });
    }

    public void setSession(Session session)
    {
        this.session = session;
    }

    public Browser getBrowserControl()
    {
        return transcript.getBrowser();
    }

    /**
     * The controller is looked up by id once and cached. While there is no session it stays null,
     * and the lookup is retried on the next call.
     */
    protected MessagesController getMessagesController()
    {
        if (messagesController == null) {
            if (session != null) {
                messagesController = (MessagesController)session.getController("com.ibm.rtc.meetings.messages"); //$NON-NLS-1$
            }
        }
        return messagesController;
    }

    /**
     * Disposing the browser triggers the dispose listener set in createControl. The cached
     * controller is kept.
     */
    public void dispose()
    {
        transcript.getBrowser().dispose();
        session = null;
    }

    protected void addJS() throws IOException {
        // Resolves chat.js inside the bundle to a file URL. toFileURL may throw IOException, which
        // is passed to the caller.
        String scriptURL = FileLocator.toFileURL(FileLocator.find(Activator.getDefault().getBundle(),
                new Path("/css/chat.js"), null)).toString(); //$NON-NLS-1$
        ((Browser) control).execute("var script = document.createElement(\"script\"); script.src = '" //$NON-NLS-1$
                + scriptURL
                + "'; script.language='javascript'; document.getElementsByTagName(\"head\")[0].appendChild(script);"); //$NON-NLS-1$
    }

    public Control getControl() {
        return control;
    }

    public String getContents() {
        return transcript.getBodyText();
    }

    /**
     * The internal HTML is rebuilt from the visible items before the transcript applies the new
     * tags.
     */
    public void updateMessageTags(List<MessageItem> list)
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.finer("Updating message tags for messages. Size: "+list.size()); //$NON-NLS-1$
        }
        reconstructTranscript();
        transcript.updateMessageTags(list);
    }

    public boolean isMessageVisible(MessageItem msgItem)
    {
        boolean isVisible = false;
        // A linear search of the id list, so the cost grows with the number of messages shown.
        if (currentlyVisibleMessages.contains(msgItem.getMessage().getId())) {
            isVisible = true;
        }
        if (logger.isLoggable(Level.FINEST)) {
            logger.finest("Message "+msgItem.getMessage().getId()+"is "+isVisible); //$NON-NLS-1$ //$NON-NLS-2$
        }
        return isVisible;
    }

    protected void changeMessageTag(String msgID, String newTag)
    {
        // Does nothing if there is no controller or the id matches no message.
        if (getMessagesController() != null) {
            Message msg = getMessagesController().getMessageWithId(msgID);
            if (msg != null && logger.isLoggable(Level.FINEST)) {
                logger.finest("changeMessageTag:: Requesting change of tags for "+msg.getId()); //$NON-NLS-1$
            }
            if (msg != null) {
                getMessagesController().addTagRequest(msg, newTag);
            }
        }
    }

    protected void handleLocationChanged(LocationEvent event)
    {
        final String location = event.location;

        // st://<messageId> opens the tag menu for that message
        if (location.startsWith("st://")) { //$NON-NLS-1$
            String msgID = location.substring(5, location.length());
            if (msgID.endsWith("/")) { //$NON-NLS-1$
                msgID = msgID.substring(0, msgID.length() - 1);
            }

            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Received location changed event. MessageId -- "+msgID); //$NON-NLS-1$
            }
            getTagsContextMenu().setData(msgID);
            browser.setMenu(getTagsContextMenu());
            getTagsContextMenu().setVisible(true);
            // Cancels the navigation, so the page stays as it is while the menu shows.
            event.doit = false;
        } else if (event.location != null && event.location.trim().length() > 0) {
            if (!(
            		event.location.equals("file:///") //$NON-NLS-1$
            		|| event.location.equals("about:blank") //$NON-NLS-1$
            		|| event.location.startsWith("javascript:") //$NON-NLS-1$
            		|| event.location.indexOf("applewebdata://") == 0 //$NON-NLS-1$
            	)) {
            	if (!event.location.equals("file:///#")) { //$NON-NLS-1$
            		// the first navigation is only remembered, the next one opens in an external browser
            		if (this.link.length() == 0) {
            			this.link = event.location;
            		}
            		else {
            			ExplorerWindow.launchBrowser(event.location, event.location);
            			event.doit = false;
            			this.link = ""; //$NON-NLS-1$
            		}
            	}
            }
        }
    }


    /**
     * Only changing acts, because doit can cancel a navigation only before it happens.
     */
    class BrowserLocationListener implements LocationListener {


        public void changed(LocationEvent event)
        {
            // do nothing
        }

        public void changing(LocationEvent event)
        {
            MessagesTranscript.this.handleLocationChanged(event);
        }

    }

    /**
     * Regenerates the HTML of every visible item in order and hands the buffer to the transcript
     * without writing it to the page.
     */
    private void reconstructTranscript()
    {
        StringBuffer buff = new StringBuffer();
        MessageItem mi = null;
        for (int i = 0; i < visibleMsgItems.size(); i++) {
            mi = visibleMsgItems.get(i);
            String txt = transcript.getHTMLForMessage(mi);
            buff.append(txt);
        }
        transcript.setInternalTranscript(buff);
    }

    /**
     * Each item's id is removed by index from the id list, and the item itself is removed by
     * equality from the item list. The transcript then drops the messages, and the internal HTML
     * is rebuilt from what remains.
     */
    public void removeMessages(List<MessageItem> list)
    {
        for (int i = 0; i < list.size(); i++) {
            MessageItem msg = list.get(i);
            int idx = currentlyVisibleMessages.indexOf(msg.getMessage().getId());

            currentlyVisibleMessages.remove(idx);
            visibleMsgItems.remove(msg);
        }
        transcript.removeMessages(list);
        reconstructTranscript();
    }

}
