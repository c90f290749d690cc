/*
 * Base for labelled actions that work on one library content item in a meeting session; it only
 * stores the label, item and session for subclasses, which supply run.
 */
package com.ibm.rtc.meetings.library.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;

import org.eclipse.jface.action.Action;

public abstract class NavigatorContentAction extends Action implements Runnable{

    private Content content=null;
    private Session session=null;
    public NavigatorContentAction(final String label,final Content content,final Session session) {
        this.content = content;
        this.setText(label);
        this.session=session;
    }


    public Session getSession(){
        return session;
    }

    public Content getContent(){
        return content;
    }



}
