/*
 * UrlContent represents one shared URL as a meeting content item. SharedUrlController creates it
 * from shared map updates, sometimes with a null name and URL while entries are still partial. Its
 * activate, remove and rename requests first go to that controller, which updates the shared map,
 * and then to the superclass. The remaining methods build the details map, the summary text and
 * the thumbnail shown for the item.
 */
package com.ibm.rtc.meetings.sharedurls;

import com.ibm.rtc.meetings.core.content.AbstractContent;
import com.ibm.rtc.meetings.urls.strings.Messages;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.osgi.util.TextProcessor;

public class UrlContent extends AbstractContent {

    private String url = null;
    private SharedUrlController sharedUrlController = null;

    /**
     * The name and url may be null when the controller builds this from a partial "name" or
     * "owner" entry. Progress is fixed at 1.0 and the item is not presentable.
     */
    public UrlContent(String id, String name, String url, SharedUrlController sharedUrlController) {
    	super.init(id, name, "Url");
        this.url = url;
        super.setPresentable(false);
    	super.setUploadProgress(1.0);
        this.sharedUrlController = sharedUrlController;
    }

    public String getUrl() {
        return url;
    }
    
    public void setUrl(String url) {
        this.url = url;
    }

	/**
	 * The controller's activateUrl does nothing, so the superclass does the actual activation.
	 */
	public void activateRequest() {
    	getSharedUrlController().activateUrl(this);
    	super.activateRequest();
    }

	public void removeRequest() {
    	getSharedUrlController().removeUrl(this);
    	super.removeRequest();
	}
	 
    public void export(File file, Object progress) {
    	//not implemented
	}
    
    public void requestNameChange(String name) {
    	getSharedUrlController().requestNameChange(name,this);
    	super.requestNameChange(name);
    }

    protected SharedUrlController getSharedUrlController() {
    	return this.sharedUrlController;
    }        

	/**
	 * LinkedHashMap keeps the URL row ahead of the owner row. If no display name is found, the raw
	 * user name is shown instead.
	 */
	public Map getDetailsInformation() {
    	Map detailInfomation = new LinkedHashMap();
    	
    	//
    	// Format: Key/Value (e.g. "URL:" "http://host.example/foo.html").
    	//
        detailInfomation.put(Messages.content_url_label, TextProcessor.process(getUrl()));

        String userName = getOwner();
        String owner = sharedUrlController.getSession().getDisplayNameProvider().getDisplayNameForUser(userName);
        if (owner != null) {
            detailInfomation.put(Messages.content_owner_label, owner);
        }
        else {
        	detailInfomation.put(Messages.content_owner_label, userName);
        }

		return detailInfomation;
	}

	public String getDetailsTitle() {
		return getUrl();
	}

	public String getExpandedLessText() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		// When the item is active, trim removes the leading line break, so the result is "Shared
		// by: X".
		if (isActive()) {
	        writer.println();
			writer.print("Shared by: " + getPresenter());
		}
		else if (getOwner() != null) {
			writer.print("Created by: " + getOwner());
		}
		
		writer.flush();
	    stringWriter.flush();

	    String result = stringWriter.toString();

	    return result.trim();
	}
	
	/**
	 * An active item gives two lines, "Shared by" then "Created by". An inactive item gives only
	 * the shorter text.
	 */
	public String getExpandedMoreText() {
		StringWriter stringWriter = new StringWriter();
		PrintWriter writer = new PrintWriter(stringWriter);
		writer.println(getExpandedLessText());
		if (isActive()) {
			writer.print("Created by: " + getOwner());
		}

		writer.flush();
	    stringWriter.flush();

	    String result = stringWriter.toString();

	    return result.trim();
	}

	public Object getThumbnailImage() {	
		return SharedUrlsActivator.getDefault().getImage("ftLink32.png");
	}
	
}
