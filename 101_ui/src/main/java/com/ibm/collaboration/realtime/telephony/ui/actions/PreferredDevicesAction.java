/*
 * Toolbar drop-down that shows the preferred calling endpoint and lets the user pick another or
 * add a new number. run opens the menu under the tool item. The menu is rebuilt from
 * EndpointManager each time it is shown, and choosing an item sets that endpoint as preferred and
 * refreshes the button's image and text. Visibility, enablement and menu entries follow
 * CommunityAdapter's telephony, voice chat and IM service flags. The last initialised instance is
 * kept in a static field so that other code can reach the toolbar button.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.imhub.actions.StatusChangeAction;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.ui.WorkbenchAdapter;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Action for accessing preferred call
 * devices.
 *  
 *
 */
public class PreferredDevicesAction extends StatusChangeAction implements IMenuCreator {
  
  /**
   * The one menu this action owns; each getMenu call that builds a menu disposes the old one and
   * replaces it, and dispose releases it.
   */
  Menu menu = null;
  
  private static PreferredDevicesAction toolBarInstance;
  
  /**
   * Initializes the action and records it as the toolbar instance.
   */
  public void init(int type) {
    super.init(type);
    // Each init overwrites the static field, so the last initialised instance wins, and it stays
    // set after dispose.
    toolBarInstance = this;
  }

  public PreferredDevicesAction() {
    super();
    // Registers itself as its own menu creator so that getMenu supplies the drop-down.
    setMenuCreator(this);
  }

  public static PreferredDevicesAction getToolBarInstance() {
    return toolBarInstance;
  }

  /**
   * Hidden when the telephony UI is hidden, or when telephony is not allowed and at most one
   * non-telephone endpoint exists. For example, a count of 1 hides it and a count of 2 shows it.
   */
  public boolean isVisible(){
    if(TelephonyUIPlugin.isHideTelephonyUI()){
      return false;
    }
    
    if( !CommunityAdapter.isAllowTelephony() ){
      if(EndpointManager.getNonTelephoneEndpointCount() <= 1){
        return false;
      }
    }
    
    return true;
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.util.IButton#run()
   */
  public void run() {
    // Nothing is shown if there are no tool item bounds or if getMenu returns null because the
    // action is disabled; otherwise the menu opens at the item's bottom edge.
    Rectangle rect = getToolItemBounds();

    Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();

    Menu menu = getMenu(shell);

    if(rect!=null && menu != null) {
      menu.setLocation(rect.x, rect.y+rect.height);
      menu.setVisible(true);
    }
  }
  public boolean isEnabled()
  {
	  return CommunityAdapter.isImServiceAvailable();
  }
  
  /**
   * Show the text for the selected devices (if there is one)
   */
  public String getText() {
    // Falls back from the label to the display value when the label is null; with no preferred
    // endpoint the text is Messages.none.
    String text = null;
    EndpointDescriptor endpoint = EndpointManager.getPreferredEndpoint();
    
    if(endpoint == null){
      text = Messages.none;
    } else{
      text = endpoint.getLabel();
      if(text == null){
        text = endpoint.getDisplayValue();
      }
    }
    return text;
  }
  
  public String getToolTipText(){
    // Computer endpoints with a description name that description. Every other endpoint, including
    // one without a description, is described by EndpointManager's menu text.
    String text = null;
    EndpointDescriptor endpoint = EndpointManager.getPreferredEndpoint();
    if(endpoint == null){
      text = Messages.set_preferred_num;
    }else if(endpoint.getDescription()!=null) {
      if ((endpoint.isComputer())){
        text = NLS.bind(Messages.prefered_device_for_making_calls, endpoint.getDescription());  
      }else{
        text = NLS.bind(Messages.prefered_number_for_making_calls, EndpointManager.getEndpointMenuText( endpoint ));
      }
    } else {
      text = NLS.bind(Messages.prefered_number_for_making_calls, EndpointManager.getEndpointMenuText( endpoint ));
    }
    return text;
  }
  
  public ImageDescriptor getImageDescriptor(){
    ImageDescriptor desc;
    // The icon reflects IM service availability, matching isEnabled, and is scaled in high
    // contrast mode.
    if(CommunityAdapter.isImServiceAvailable()){
      desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/ctc/phone_online.png");
    }else{
      desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/ctc/phone_offline.png");
    }
    
   // Scale the image
   return SwtUtils.usingHighContrast() ? SwtUtils.getScaledImageDescriptor(desc) : desc;
    
  }

  /* (non-Javadoc)
   * @see com.ibm.collaboration.realtime.ui.util.IButton#dispose()
   */
  public void dispose() {
    if(menu != null){
      menu.dispose();
      menu = null;
    }
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.action.IMenuCreator#getMenu(org.eclipse.swt.widgets.Control)
   */
  public Menu getMenu(Control parent) {
    // A disabled action yields null, and the previous menu is then kept rather than disposed.
    if(!isEnabled())
      return null;
    
    if(menu != null){
      menu.dispose();
    }
    
    menu = new Menu(parent);
    initMenu();
    return menu;
  }

  /**
   * Unlike the Control variant, this one builds a menu even when the action is disabled.
   */
  public Menu getMenu(Menu parent) {
    if(menu != null){
      menu.dispose();
    }
    
    menu = new Menu(parent);
    initMenu();
    return menu;
  }
  
  public void refreshStatus(){
    // Image and text changes are fired with null values so that toolbars re-query
    // getImageDescriptor and getText.
    firePropertyChange(IAction.IMAGE, null, null);
    firePropertyChange(IAction.TEXT, null, null);
  }
  
  private void initMenu(){
    // Items are rebuilt on every show, so endpoint changes and changed community flags take effect
    // without recreating the menu.
    menu.addMenuListener(new MenuListener(){
      public void menuShown(MenuEvent e) {
        // clear the menu
        MenuItem[] items = menu.getItems();
        for(int i=0;items!=null && i<items.length;i++){
          items[i].dispose();
        }
        
        // populate
        populateMenu(menu);
      }
      public void menuHidden(MenuEvent e) {}
      });
  }
  
  private void populateMenu(Menu menu){
    // get devices
    Vector endpoints = (Vector) EndpointManager.getEndpoints();
//  remove the voicemail device from the menu since it's unlabled and users shouldn't prefer that when making calls
    for(int j=0 ; j<endpoints.size() ; j++)
    {
      // Removes voicemail devices from the returned vector in place. The j-- keeps the index on
      // the element shifted into slot j, so two adjacent voicemail entries are both removed.
      EndpointDescriptor descriptor = (EndpointDescriptor)endpoints.get(j);
      if(descriptor.isVoicemailDevice())
      {
        endpoints.remove(j);
        j--;
      }
    }
    
    // add all the endpoint we find to the menu with a selection listener on each 
    // to set the selected as preferred
    Iterator iter = endpoints.iterator();
    while(iter.hasNext()){
      final EndpointDescriptor endpoint = (EndpointDescriptor)iter.next();
      
      // Telephones appear only if telephony is allowed, and other endpoints only if voice chat is
      // allowed; && binds tighter than ||.
      if(  endpoint.isTelephone() && CommunityAdapter.isAllowTelephony() ||
            !endpoint.isTelephone() && CommunityAdapter.isAllowVoiceChat()){
        MenuItem item = new MenuItem(menu, 64);
        item.setText(EndpointManager.getEndpointMenuText(endpoint));
        item.addSelectionListener(new SelectionListener(){
          public void widgetSelected(SelectionEvent e) {
            // Uses the captured endpoint's key, then refreshStatus updates the button to the new
            // preference.
            EndpointManager.setPreferredEndpoint(endpoint.getKey(), null, true);
            refreshStatus();
          }
          public void widgetDefaultSelected(SelectionEvent e) {}
        });
      }
    }

    // add item to add devices only if in telephony community
    // add separator if there is anything in menu
    if( CommunityAdapter.isAllowTelephony() && CommunityAdapter.isAllowPreferredNumberChanges() ){
      // The extra item is added only when the menu already has entries, so an otherwise empty menu
      // starts directly with the new-number item.
      if(menu.getItemCount()>0){
        new MenuItem(menu, 66);
      }
      MenuItem item = new MenuItem(menu, 64);
      item.setText(Messages.new_number);
      
      //scale the image 
      if(SwtUtils.usingHighContrast())
        item.setImage(ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/ctc/NewNumber.png", true));
      else item.setImage(ImageCache.getImage(TelephonyUIPlugin.getDefault(), "images/ctc/NewNumber.png"));
      item.addSelectionListener(new SelectionListener(){
        public void widgetSelected(SelectionEvent e) {
          // Opens the preferred numbers preference page with the ADD_MODE argument.
          WorkbenchAdapter.showPreferences("com.ibm.collaboration.realtime.telephony.ui.preferences.PreferredNumbersPreferencePage", "ADD_MODE");
        }
        public void widgetDefaultSelected(SelectionEvent e) {}
      });
    }
  }

}
