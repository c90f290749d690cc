/*
 * Wraps one poll question as library content of type "polling", titled by binding the given name
 * into a localized poll title, and keeps a link to the polling controller. The controller attaches
 * the question after construction. Removal first asks the controller to delete the poll's map
 * entry, then removes the content itself.
 */
package com.ibm.rtc.meetings.polling;

import com.ibm.rtc.meetings.core.content.AbstractContent;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.strings.Messages;

import java.util.Map;

import org.eclipse.osgi.util.NLS;

public class PollingContent extends AbstractContent {

	public static final String POLLING_TYPE  = "polling";
	

	//The question shown by this content.
	private BaseQuestion theQuestion;
	//Controller of the polling module.
	private PollingController pController = null;
	
	
	public PollingContent(String id, String name, PollingController ctrl){
		super.init(id, NLS.bind(Messages.library_poll_title, name), POLLING_TYPE);
		pController = ctrl;
		setUploadProgress(1.0);
		setHidden(false);
		setPresentable(false);
	}
	
	public void setQuestion(BaseQuestion question){
		theQuestion = question;
	}
	
	public BaseQuestion getQuestion(){
		return theQuestion;
	}
	
	/**
	 * Removes the poll from the polling map and then removes the content.
	 */
	public void removeRequest() {
		// The controller reads getQuestion().QuestionId here, so the question must already be set
		// before removal is requested.
		pController.removePoll(this);
		super.removeRequest();
	}

	public String getDetailsTitle() {
		return null;
	}

	public Map getDetailsInformation() {
		return null;
	}

	/**
	 * The plugin's image registry caches the image after its first load, and that getter must run
	 * on the UI thread.
	 */
	public Object getThumbnailImage() {
		return PollingPlugin.getDefault().getImage("ftVisualization32.png");
	}

}
