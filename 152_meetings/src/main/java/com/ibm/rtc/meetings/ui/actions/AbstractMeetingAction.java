package com.ibm.rtc.meetings.ui.actions;

import com.ibm.collaboration.realtime.ui.widgets.actions.IRibbonViewActionDelegate;
import com.ibm.rcp.jface.action.SToolBarManager;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.SessionAdapter;
import com.ibm.rtc.meetings.core.actions.ActionController;
import com.ibm.rtc.meetings.core.actions.IBenderAction;
import com.ibm.rtc.meetings.policy.PolicyCache;

import java.util.Map;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.swt.widgets.Shell;

/**
 * Base class for all action handlers used in Meetings.
 * AbstractMeetingAction implements the IRibbonViewActionDelegate interface.
 */
public abstract class AbstractMeetingAction extends Action implements IBenderAction,IRibbonViewActionDelegate {
	
	
	protected Shell shell = null;
	protected Session session = null;
	protected ActionController actionController = null;
	
	/**
	 * One logger is shared by every meeting action instance.
	 */
	private static Logger logger = Logger.getLogger(AbstractMeetingAction.class.getName());
	
	private int menuX = 0;
	private int menuY = 0;
	
	protected String toolbarPath = null;
	protected SToolBarManager toolbarManager = null;

	/**
	 * Create an IAction of style AS_UNSPECIFIED with a null id.
	 */
	public AbstractMeetingAction(){
		super();
		// Subclasses call setId() only after this constructor returns, so the logged id is
		// normally null.
		logger.fine("AbstractMeetingAction constructor -- " + getId());
	}
	
	/**
	 * Create an IAction of style fundamentalStyle with a null id.
	 */
	public AbstractMeetingAction(int fundamentalStyle){
		super("", fundamentalStyle);
	}
	
	/**
	 * Create an IAction of style fundamentalStyle with the given text.
	 */
	public AbstractMeetingAction(String text, int fundamentalStyle){
		super(text, fundamentalStyle);
	}
	
	public void init(Shell shell){
		this.shell = shell;
		// The handler is not kept. It exists so that its sessionAvailable callback later calls
		// setSession() with the session for this shell.
		new SessionHandler(shell);
	}
	
	public void resetShell(Shell newShell){
		this.shell = newShell;
	}
	

	/**
	 * This method is invoked when the SessionAdapter implementation is available, 
	 * immediately after the session variable has been initialized.
	 * @param session The Session, as maintained by the encapsulating SessionAdapter.
	 */
	public void setSession(Session session){
		this.session = session;
		// Registration uses the current id, so setId() must run before the session arrives. The
		// session field must already be set because getActionController() reads it.
		registerAction(getId()); 

		// Policies are passed on only if they are already cached for this host and user. Otherwise
		// this path never calls handlePolicyAvailable().
		if (PolicyCache.getPolicyCache().isPolicyAvailable(session.getHostURL(),session.getUserName())){
			handlePolicyAvailable(PolicyCache.getPolicyCache().getPolicies(session.getHostURL(),session.getUserName()));
		}
		
	}

	public Session getSession(){
		return this.session;
	}
	
	public Shell getShell(){
		return this.shell;
	}
	
	protected void registerAction(String cmd){
		getActionController().registerAction(cmd,this);
	}
	
	protected ActionController getActionController() {
		// The controller is looked up once per session and then reused. dispose() clears it, and
		// the next call needs a non-null session.
		if (actionController == null){
			actionController = (ActionController)getSession().getController("ActionController");
		}
		return actionController;
	}

	/**
	 * Enables or disables the action.
	 */
	public void setEnabled (boolean enableState){
		super.setEnabled(enableState);
		
	}
	
	public boolean getEnabled (){
		return super.isEnabled();	
	}
	
	
	public void setChecked(boolean state){
		super.setChecked(state);
	}
	
	public boolean isChecked(){
		return super.isChecked();
	}
	
	/**
	 * Always true here. MeetingContributionItem and MeetingToolsDropDownAction read this value to
	 * hide an action, so subclasses override it.
	 */
	public boolean isVisible(){
		return true;
	}
	
	
	protected int getMenuXPosition(){
		return menuX;
	}
	protected int getMenuYPosition(){
		return menuY;
	}
	/**
	 * Stored for subclasses that open menus at a location, read through getMenuXPosition() and
	 * getMenuYPosition().
	 */
	public void setMenuPosition(int x, int y){
		menuX = x;
		menuY = y;
	}


	
	
	/**
	 * Called from setSession when policies are available for the session's host and user.
	 * @param policies
	 */
	protected abstract void handlePolicyAvailable(Map policies);
	
	
	public void run(IAction action){
		//shouldn't need to do anything here.
	}
	
	/**
	 * Only the session and controller references are dropped. The shell, toolbar fields and any
	 * listeners the subclasses added stay as they are.
	 */
	public void dispose() {
		this.session = null;
		this.actionController = null;
	}
	
	public boolean showActionLabel(){
		return false;
	}
	
	/**
	 * Defaults to true. Subclasses override this to make an action available to non-presenters.
	 */
	public boolean isForPresenterOnly(){
		return true;
	}
	
	public boolean isForAllowedPresentersOnly(){
		return true;
	}
	
	public String getPath(){
		return toolbarPath;
	}
	
	public void setPath(String path){
		toolbarPath = path;
	}
	
	public void setSToolBarManager(SToolBarManager manager){
		toolbarManager = manager;
	}

	class SessionHandler extends SessionAdapter { 
		public SessionHandler(Shell shell){
			super.init(shell);
		}

		public void sessionAvailable(Session session){	
			AbstractMeetingAction.this.session = session;
			// setSession() assigns the field again and then does the registration and policy
			// handling.
			AbstractMeetingAction.this.setSession(session);
		}  
	}

}
