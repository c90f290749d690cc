/*
 * Provides the telephony entry in the buddy list. It is either a direct call action or, as the
 * toolbar action, a drop-down menu of call options. init records the toolbar instance in a static
 * field and, when telephony is allowed, builds the shared static dial pad ahead of time on the
 * display thread. run either places a call for the selected persons or opens the menu below the
 * tool item. That menu is emptied and refilled each time it is shown, so its items follow the
 * current community permissions and selection. The dial-number item reuses the shared dial pad
 * while it is alive and otherwise builds a new one under the lock.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.people.IPersonProvider;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.DialPad;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.CallMenuActionRunnable;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class TelephonyBuddyListDelegate extends BaseTelephonyBuddyListDelegate {
  /**
   * Holds the last instance whose init got type 1, returned by getToolBarInstance. It is null
   * until such an init runs, and a later init with type 1 replaces it.
   */
  private static TelephonyBuddyListDelegate toolBarInstance;
  IPersonProvider personProvider;
  private static boolean visible = false;
  /**
   * Shared by every instance. A dial pad counts as usable only while its shell is non-null and not
   * disposed, which both init and the dial-number item test before reusing it.
   */
  private static DialPad currentDialpad;
  /**
   * Guards creation of currentDialpad in the runnables posted to the display thread.
   */
  Object lock = new Object();
  
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.telephony.ui.actions.BaseTelephonyBuddyListDelegate#handleCapabilityChanged(com.ibm.collaboration.realtime.magiccarpet.MessageEvent)
   */
  @Override
  protected void handleCapabilityChanged(MessageEvent event) {
    // Only the telephony capability affects this action, so changes to any other capability are
    // ignored.
    String capabilityName = (String) event.getProperty("capabilityName");
    if("telephony".equals(capabilityName)){
      checkActionSate();
    }    
  }

  public TelephonyBuddyListDelegate(){
    // The delegate acts as its own person provider, so the persons used for calls come from its
    // own getPersons.
    this.personProvider = this;
  }  
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#init(int)
   */
  @Override
  public void init(int type) {
    super.init(type); 
    // Only type 1 makes this the instance that getToolBarInstance returns.
    if(1 == type){
      toolBarInstance = this;
    } 
    
    if(CommunityAdapter.isAllowTelephony()){
    // build the dial pad in advance on the display thread
    Job job = new Job("dialpad") {
      
      @Override
      protected IStatus run(IProgressMonitor monitor) {
        
        // asyncExec returns at once, so the job reports OK before the dial pad is actually built.
        DisplayLoop.getDisplay().asyncExec(new Runnable(){

          public void run() {
            synchronized (lock) {
              // Skips building when a live dial pad already exists, so repeated init calls keep
              // one dial pad.
              if (currentDialpad == null || currentDialpad.getShell() == null || currentDialpad.getShell().isDisposed()) {
              currentDialpad = new DialPad(PlatformUI.getWorkbench()
                                              .getActiveWorkbenchWindow()
                                              .getShell());
              currentDialpad.layout();
              }
              
            }
            
          }
          
        });
        return Status.OK_STATUS;
      }
    };
    job.schedule();
    }
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#isVisible()
   */
  @Override
  public boolean isVisible() {
    // The hide-telephony setting is the only thing that hides this action.
    if(TelephonyUIPlugin.isHideTelephonyUI())
      return false;
    
    return true;
  }

  
  
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#getId()
   */
  @Override
  public String getId() {   
    return super.getId();
  }

  
 
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#getImageDescriptor()
   */
  @Override
  public ImageDescriptor getImageDescriptor() {
    ImageDescriptor desc = null; 
    // The toolbar variant and the list variant use different icons.
    if(isToolBarAction()){
      desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/call_options.png");
    }else{
      desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/createInvite.png");
    }
    // In high-contrast mode the descriptor goes through the scaling helper instead of being
    // returned as loaded.
    if(SwtUtils.usingHighContrast()) {
      return SwtUtils.getScaledImageDescriptor(desc);
    }
    return desc;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#run()
   */
  @Override
  public void run() {
    // Outside the toolbar the call is placed at once with the selected persons; only the toolbar
    // action opens a menu.
    if(!isToolBarAction()){
      TelephonyUtil.makeCall(getPersons(), isToolBarAction());
      return;
    }
    
    Rectangle rect = getToolItemBounds();    
    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
    Menu menu = getMenu(shell);
    
    if(rect!=null && menu!=null){
      // Places the menu just under the tool item: with bounds x=100, y=20, height=24 it opens at
      // (100, 44). Nothing is shown when the bounds or the menu are null.
      menu.setLocation(rect.x , rect.y + rect.height);
      menu.setVisible(true);      
    }  
  }
  
  
 
  
  /**
   * @return the toolBarInstance
   */
  public static TelephonyBuddyListDelegate getToolBarInstance() {
    return toolBarInstance;
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#getToolTipText()
   */
  @Override
  public String getToolTipText() {    
    return Messages.call_opts;
  }
  
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.imhub.actions.BuddyListAction#isEnabled()
   */
  @Override
  public boolean isEnabled() {
    // Outside the toolbar the IM service must be available; both variants also need voice chat or
    // telephony to be allowed.
    if( !isToolBarAction() && !CommunityAdapter.isImServiceAvailable())
      return false;
    
    if(!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony())
      return false;
    
    return true;
    	
  }
  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.telephony.ui.actions.BaseTelephonyBuddyListDelegate#isEnabledForToolBar(java.util.List)
   */
  @Override
  protected boolean isEnabledForToolBar(List selPersons) {
    // Toolbar enablement ignores the selection list and depends only on the community permissions.
    if(!CommunityAdapter.isAllowVoiceChat() && !CommunityAdapter.isAllowTelephony())
      return false;
    
    return true;    
  }

 
  public void dispose() {
   
  }
  
  public Menu getMenu(Control parent){
    // The previous menu is disposed before a new one is built, so the delegate holds at most one
    // menu. For a non-toolbar action the old menu is still disposed and null is returned.
    if(menu != null)
      menu.dispose();
    
    if(!isToolBarAction())
      return null;
    
    menu = new Menu(parent);
    initMenu();
    return menu;
  }
  /**
   * Menu currently owned by this delegate, replaced by each getMenu call and wired up by initMenu.
   */
  Menu menu = null;
  
  /**
   * Same as the Control overload, but creates the menu under a parent menu.
   */
  public Menu getMenu(Menu parent) {
    if(menu != null)
      menu.dispose();
    
    if(!isToolBarAction())
      return null;
    
    menu = new Menu(parent);   
    initMenu();
    return menu;
  }
  
  private void initMenu(){
    // Items are disposed and recreated every time the menu is shown, so labels, enablement and the
    // optional entries reflect the state at that moment.
    menu.addMenuListener(new MenuListener(){
      public void menuShown(MenuEvent e) {
        MenuItem[] items = menu.getItems();
        for(int i=0; items!=null && i<items.length; i++){
          items[i].dispose();
        }
        populateMenu(menu);
      }
      public void menuHidden(MenuEvent e) {}
    });
  } 
  /**
   * Items come in a fixed order: call, optional phone-number entry, invite to call, optional video
   * entry, then contributed actions after a separator. Each built-in item is enabled only while
   * the IM service is available.
   */
  private void populateMenu(Menu menu){
	    
	    final MenuItem item1 = new MenuItem(menu, SWT.CASCADE);
	    item1.setText(Messages.call_tooltip_BL);
	    item1.setImage(TelephonyUIPlugin.getDefault().getImage("images/call_14x14.png"));
	    item1.setEnabled(CommunityAdapter.isImServiceAvailable());     
	    item1.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          // getPersons is evaluated at click time, not when the menu is built.
          TelephonyUtil.makeCall(getPersons(), isToolBarAction());
        }
        public void widgetDefaultSelected(SelectionEvent e) {}	      
	    });	   
	    
	    
	    // Phone-number dialling is offered only when telephony is allowed.
	    if(CommunityAdapter.isAllowTelephony()){
	    final MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
	    item2.setText(Messages.callPhoneNumber);
	    item2.setImage(TelephonyUIPlugin.getDefault().getImage("images/dialpad_14x14.png"));
	    item2.setEnabled(CommunityAdapter.isImServiceAvailable());	    
	    item2.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          // The cursor is read inside the selection event, so a dial pad built later in the async
          // runnable still opens where the user clicked.
          Point cursor = Display.getDefault().getCursorLocation();

          // reuse the dial pad if it is still alive, otherwise create a new one
          if (currentDialpad != null && currentDialpad.getShell() != null && !currentDialpad.getShell().isDisposed()) {
            currentDialpad.toggle(cursor.x, cursor.y);
          } else {
            // Runs later on the display thread, holding the same lock as the runnable that this
            // instance's init posts.
            DisplayLoop.getDisplay().asyncExec(new Runnable() {
              public void run() {
                synchronized (lock) {
                  currentDialpad = new DialPad(PlatformUI.getWorkbench()
                                                  .getActiveWorkbenchWindow()
                                                  .getShell());          
                  currentDialpad.layout();
                  currentDialpad.toggle(cursor.x, cursor.y);
                }
              }

            });
          }
        }
        public void widgetDefaultSelected(SelectionEvent e) {}	      
	    });	
	    }
	    
	    final MenuItem item3 = new MenuItem(menu, SWT.CASCADE);
      item3.setText(Messages.invite_to_call);
      item3.setImage(TelephonyUIPlugin.getDefault().getImage("images/createInvite.png"));
      item3.setEnabled(CommunityAdapter.isImServiceAvailable());     
      item3.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          // Unlike the call items, this passes false rather than isToolBarAction() as the second
          // argument.
          TelephonyUtil.makeCall(getPersons(), false);
        }
        public void widgetDefaultSelected(SelectionEvent e) {}        
      });	      
	    
	    if(CommunityAdapter.isAllowVideoChat()){
	    	 final MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
 	      item2.setText(Messages.start_video_with_sel_contact);
 	      item2.setImage(TelephonyUIPlugin.getDefault().getImage("images/video_14x14.png"));
 	      item2.setEnabled(CommunityAdapter.isImServiceAvailable());     
 	      item2.addSelectionListener(new SelectionListener(){
 	        public void widgetSelected(SelectionEvent e) {
 	          // Same call path as the first item, with "video" as an extra argument.
 	          TelephonyUtil.makeCall(getPersons(), isToolBarAction(), "video");
	         }
	         public void widgetDefaultSelected(SelectionEvent e) {}        
	      });	 
	     }	
	    
       // Actions contributed under this menu id; when there are none, the menu ends without a
       // separator.
       CallMenuAction[] actions = TelephonyUIPlugin.getDefault().getCallMenuActions("com.ibm.collaboration.realtime.telephony.menu");

       if (actions == null || actions.length <= 0) return;
       new MenuItem(menu, SWT.SEPARATOR);

       for (int i = 0; i < actions.length; i++) {
         final CallMenuAction action = actions[i];
         MenuItem menuItem = new MenuItem(menu, SWT.CASCADE);          
         String label = action.getLabel();
         menuItem.setText(label);
         menuItem.setImage(action.getImage());
         
         menuItem.addSelectionListener(new SelectionListener() {
           public void widgetSelected(SelectionEvent e) {
             CallMenuActionRunnable delegate = action.getRunnable();            
             // Each contributed runnable gets a fresh selection of the current persons before it
             // runs.
             StructuredSelection ss = new StructuredSelection(getPersons());            
             delegate.setSelection(ss);
             delegate.run();
           }

           public void widgetDefaultSelected(SelectionEvent e) { }
         });        
       }      
  }

}
