/*
 * Turns keyboard and double-click events on the contact tree into buddy-list actions, and
 * getInstance hands out the one shared instance for both kinds of event. Delete and Insert run the
 * remove and add-contact group actions. F2 edits a single selected partner whose group is private,
 * Ctrl+F moves focus to the quick-chat field, and keypad minus collapses the selected partner's
 * parent group. Escape either exits the application or closes the active window, depending on
 * preferences. A double-click opens a chat for a partner, toggles a group, or runs the chat group
 * action when several items are selected.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.application.RTCMainPlugin;
import com.ibm.collaboration.realtime.application.actions.ExitAppAction;
import com.ibm.collaboration.realtime.buddylist.BuddyListUtil;
import com.ibm.collaboration.realtime.buddylist.internal.BuddyListMgr;
import com.ibm.collaboration.realtime.imhub.model.GroupNode;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCache;
import com.ibm.collaboration.realtime.imhub.model.PartnerNodeCacheMgr;
import com.ibm.collaboration.realtime.imhub.topmatter.actions.TopMatterActionDelegate2;
import com.ibm.collaboration.realtime.login.LoginActivator;
import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.PersonAction;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.KeyListener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

class ImHubKeyListener implements KeyListener, IDoubleClickListener
{
  /**
   * Created eagerly when the class loads, and the private constructor keeps it the only instance.
   */
  private static ImHubKeyListener listener = new ImHubKeyListener();
  /**
   * Rebuilt on each Escape press when resetAfterLogout is set, together with the delegate below
   * that is passed into exit.run.
   */
  private ExitAppAction exit;
  private TopMatterActionDelegate2 exitAction;
  /**
   * Read once at class load. The Escape branch calls PlatformUtil.isStandalone again rather than
   * using this field.
   */
  private static boolean isStandAlone = PlatformUtil.isStandalone();
  private ImHubKeyListener()
  {
  }
  static ImHubKeyListener getInstance()
  {
    return listener;
  }

  public void keyPressed(KeyEvent e)
  {
    // The branches are tested in order and only the first match runs. Enter and line feed hit an
    // empty branch, so they do nothing and never reach the later key tests.
    if (e.keyCode == SWT.DEL)
    {
      //ImHub remove action.

      BuddyListUtil.
          getGroupAction(
              "com.ibm.collaboration.realtime.imhub.actions.RemoveAction").run();
    }
    else if (e.keyCode == SWT.INSERT)
    {
      //Add Contact action.

      BuddyListUtil.
          getGroupAction(
              "com.ibm.collaboration.realtime.imhub.actions.AddContactAction").run();
    }
    else if (e.character == SWT.CR || e.character == SWT.LF)
    {}
    else if (e.keyCode == SWT.F2)
    {
      // F2 acts only when exactly one person is selected. A null array or a multi-selection does
      // nothing.
      Person[] personArray = BuddyListUtil.getSelectedPersons();
      if (personArray != null && personArray.length == 1)
      {
        //Partner
        PersonInternal person = (PersonInternal)personArray[0];
        String id = person.getCommunityId();
        PartnerNodeCache partnerNodeCache = PartnerNodeCacheMgr.getInstance().
            getPartnerNodeCache(id);
        // The partner node id is kept on the person as data, and persons without it are skipped.
        String partnerId = (String)person.getData("PartnerNodeId");
        if (partnerId != null)
        {
          PartnerNode partnerNode = partnerNodeCache.getPartner(partnerId);
          // Editing runs only when the partner's parent group has type "private"; any other group
          // type ignores F2.
          if (partnerNode.getParentGroup().getType().equals("private"))
          {
            BuddyListUtil.
                getPersonAction(
                    "com.ibm.collaboration.realtime.imhub.actions.EditPartnerAction").run();
          }
        }
      }
    }
    else if (e.keyCode == 'f' && (e.stateMask & SWT.CTRL) != 0) {
      //ctrl + F
      ImHub.getDefault().getImHubView().focusQuickChat();
      // Clearing doit stops SWT from also treating Ctrl+F as normal input to the focused widget.
      e.doit = false;
    }
    else if (e.keyCode == SWT.KEYPAD_SUBTRACT){
    	// This is the same single-selection lookup as F2, but here the parent group is collapsed
    	// whatever its type.
    	Person[] personArray = BuddyListUtil.getSelectedPersons();
        if (personArray != null && personArray.length == 1)
        {
          //Partner
          PersonInternal person = (PersonInternal)personArray[0];
          String id = person.getCommunityId();
          PartnerNodeCache partnerNodeCache = PartnerNodeCacheMgr.getInstance().
              getPartnerNodeCache(id);
          String partnerId = (String)person.getData("PartnerNodeId");
          if (partnerId != null)
          {
            PartnerNode partnerNode = partnerNodeCache.getPartner(partnerId);
            Group parentGroup = partnerNode.getParentGroup();
            // The group is collapsed, then the tree's expanded state is rebuilt, then the buddy
            // list is saved, so that the view and the stored list both show the collapsed group.
            BuddyListMgr.getInstance().collapseGroup(parentGroup);
        	BuddyListMgr.getInstance().getImHubTreeMgr().initExpandedState(); 
        	BuddyListMgr.getInstance().saveBuddyList(false);
          }
        }
    }
    else if (e.keyCode == SWT.ESC)
    {
    	
    	// With resetAfterLogout set, Escape exits the application through ExitAppAction, wrapped
    	// in a delegate labelled with the localized exitLabel string.
    	if(LoginActivator.getDefault().getPrefAsBoolean("resetAfterLogout")){
    		exit = new ExitAppAction();
			exitAction = new TopMatterActionDelegate2(Platform.getResourceBundle(RTCMainPlugin.getDefault()
	                    .getBundle()).getString("exitLabel"),exit,isStandAlone);
			exit.run(exitAction);    		
    	}else{
    		// Otherwise Escape acts only when hideWhenMinimized is set and the client runs
    		// standalone. In every other case the method returns without doing anything.
    		if(ImHub.getDefault().getPrefAsBoolean("hideWhenMinimized") && PlatformUtil.isStandalone()){
    			String[] args = Platform.getCommandLineArgs();
    			boolean needClose = false;
    			// Scans the launch arguments for -application followed by the RCP platform
    			// application id; a match sets needClose. The index is moved onto the value it
    			// reads.
    			for(int i=0;i < args.length ;i++){
    				if(args[i].compareTo("-application") == 0){
    					String app = args[++i];
	    				if(app.compareTo("com.ibm.rcp.platform.RCPApplication") == 0){
	    					needClose = true;
	    				}
    				}
    			}
    			Shell shell = null;
    			// A shell is fetched only when there is an active workbench window and either that
    			// application id was found or the workbench is running.
    			if((needClose || PlatformUI.isWorkbenchRunning()) && (PlatformUI.getWorkbench().getActiveWorkbenchWindow() != null)){
    				shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    			}
    			// On Mac a full-screen shell is left open; any other shell that was found is
    			// closed.
    			if(shell != null 
    					&& !(OSUtils.isMac() && shell.getFullScreen())){
    				shell.close();
    			}
    			return;
    		}else{
    			return;
    		}
    	}
    }

  }

  public void keyReleased(KeyEvent e)
  {
  }

  public void doubleClick(DoubleClickEvent event)
  {
    // Only structured selections are handled, and the number of selected items picks the action.
    if (event.getSelection() instanceof StructuredSelection)
    {
      StructuredSelection selection = (StructuredSelection)event.getSelection();
      int selectedItems = selection.size();
      if (selectedItems == 0)
      {
        return;
      }
      else if (selectedItems == 1)
      {
        // A partner opens a chat. A group flips its expanded flag and passes the new state to the
        // tree manager.
        Node node = (Node)selection.getFirstElement();
        if (node instanceof PartnerNode)
        {
          BuddyListUtil.
              getPersonAction(
                  "com.ibm.collaboration.realtime.imhub.actions.ChatAction").run();
        }
        else if (node instanceof GroupNode)
        {
          ImHubTreeMgr treeMgr = BuddyListMgr.getInstance().getImHubTreeMgr();
          GroupNode groupNode = (GroupNode)node;
          // The model flag is flipped first and its new value is then passed to the tree manager,
          // so an expanded group becomes collapsed both in the node and in the viewer.
          groupNode.setExpanded(!groupNode.isExpanded());

          treeMgr.setExpandedState(groupNode, groupNode.isExpanded());
        }
      }
      else
      {
        // With two or more items selected, the chat action is looked up as a group action and cast
        // to PersonAction before it runs.
        PersonAction action = (PersonAction) BuddyListUtil.getGroupAction("com.ibm.collaboration.realtime.imhub.actions.ChatAction");
        action.run();
      }
    }
  }
}
