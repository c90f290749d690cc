/*
 * Base for content creators. It keeps the Session given to initialize and turns single-source
 * createContent calls into one-element arrays passed to the array form. getSupportedContent
 * filters offered objects by the type that getSupportedContentType returns. That type is null
 * here, so unless a subclass overrides it the result is always empty.
 */
package com.ibm.rtc.meetings.core.content;

import com.ibm.rtc.meetings.core.Session;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractContentCreator implements IContentCreator {

    private Session session = null;
    private String contentCreatorId = null;
    
    /**
     * Wraps the single source in a one-element array and passes it to the array overload.
     */
    public void createContent(Object source) {
        Object[] sources = {source};
        createContent(sources);
    }
    
    public void createContent(Object source, boolean setActive) {
        Object[] sources = {source};
        createContent(sources, setActive);
    }
    
    public void initialize(Session session) {
        this.setSession(session);
    }
    
    protected  String getSupportedContentType() {
        return null;
    }
    
    /**
     * Keeps a ContentGroup if its supported types include this creator's type, and keeps a Content
     * if its type equals it; anything else is skipped. For example, with type "Slides", a Content
     * of type "Slides" is kept and a String is dropped. Returns an empty list when offers or the
     * type is null.
     */
    public List getSupportedContent(Object[] offers) {
        List<Object> result = new ArrayList();
        if (offers != null && getSupportedContentType() != null) {
            for (int i=0;i<offers.length;i++) {
                if (offers[i] instanceof ContentGroup) {
                    ContentGroup contentGroup = (ContentGroup) offers[i];
                    if (contentGroup.getSupportedTypes().contains(getSupportedContentType()))
                        result.add(contentGroup);
                } else if (offers[i] instanceof Content) {
                    Content content = (Content) offers[i];
                    if (content.getType().equals(getSupportedContentType()))
                        result.add(content);
                }   // ignore everything else
            }
            return result;
        } else
            return result;
    }

    protected void setSession(Session session) {
        this.session = session;
    }

    public String getContentCreatorId() {
        return contentCreatorId;
    }

    public void setContentCreatorId(String contentCreatorId) {
        this.contentCreatorId = contentCreatorId;
    }

    public Session getSession() {
        return session;
    }
}
