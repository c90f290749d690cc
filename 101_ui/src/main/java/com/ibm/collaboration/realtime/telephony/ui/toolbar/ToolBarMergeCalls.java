/*
 * Provides a toolbar action that merges the current call window's call with another open call. run
 * and getMenu build a fresh drop-down menu with two items. Quick merge pairs this call with the
 * first other call that has not ended. Advanced merge opens a MergeDialog, or brings an open one
 * to the front. In the dialog the user picks a first and a second call from two radio groups, and
 * OK passes both call IDs to TelephonyCallHandler.mergeCalls. The action keeps one menu at a time
 * in the menu field and remembers the last dialog in mergeDialog.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.ui.util.FontCache;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rcp.jface.action.SActionContributionItem;

import java.util.Hashtable;
import java.util.Iterator;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MenuEvent;
import org.eclipse.swt.events.MenuListener;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class ToolBarMergeCalls extends CallAction implements IMenuCreator{

	/**
	 * The one live menu owned by this action: each getMenu call disposes the previous menu before
	 * creating a new one, and dispose releases the last.
	 */
	Menu menu;

	/**
	 * Last dialog opened by advanced merge; it is kept so that a second selection can reactivate
	 * the open dialog instead of opening another.
	 */
	MergeDialog mergeDialog = null;
	
	public int getAccelerator(){return SWT.CTRL+'M';}
	
	
	public ToolBarMergeCalls(){
		super();
		setMenuCreator(this);
	}
	
	/**
	 * Shows the drop-down just below the tool item, built against the active workbench window's
	 * shell; if the tool item bounds are unknown, the menu is built but never shown.
	 */
	public void run(){
		Rectangle rect = (getToolItemBounds());
		Shell shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		Menu menu = getMenu(shell);
		if(rect != null && menu != null){
			// Places the menu under the item: a rect with y=10 and height=24 puts the menu's top
			// at y=34.
			menu.setLocation(rect.x,rect.y+rect.height);
			menu.setVisible(true);
		}
	}
	
	public boolean isVisible(){
		return CommunityAdapter.isSUTEnabled();
	}
	
	/**
	 * Enabled only with a signed-in user, a call window, and an active call that supports the
	 * "mergeCalls" capability, at least two open call windows and this call connected.
	 */
	public boolean isEnabled(){
		if(CommunityAdapter.getMyUserID() == null)
			return false;
		if(getCallWindow() == null)
			return false; 
		Call c = CallHandler.getCall(getCallWindow().getCallID());
		if((c!=null)&&c.isActive() ){
			if(!c.isCapabilitySupported("mergeCalls")){ //$NON-NLS-1$
				return false;
			}
			Hashtable calls = CallWindowHandler.getAllOpenCallWindows();
			// This counts open windows, not live calls, so a window whose call has ended still
			// counts toward the two.
			if(calls.size() <2)
				return false;
			return CallHandler.isCallConnected(getCallWindow().getCallID());
		}else{
			return false;
		}
	}
	
	public ImageDescriptor getImageDescriptor(){
		ImageDescriptor desc = null;
		if(isEnabled()){
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/merge_call.png"); //$NON-NLS-1$
		}else{
			desc = TelephonyUIPlugin.getDefault().getImageDescriptor("images/merge_call_dis.png"); //$NON-NLS-1$
		}
		if(SwtUtils.usingHighContrast()){
			return SwtUtils.getScaledImageDescriptor(desc);
		}
		return desc;
	}
	public String getToolTipText(){
		return (SwtUtils.removeMnemonic(Messages.merge_active_calls));
	}
	
	public void dispose() {
		if(menu != null && !menu.isDisposed()){
			menu.dispose();
		}
	}	
	/**
	 * Each call replaces the previous menu, so only one menu exists; the Menu(Menu) overload below
	 * does the same for a parent menu.
	 */
	public Menu getMenu(Control parent){
		if(menu != null)
			menu.dispose();
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}
	public Menu getMenu(Menu parent){
		if(menu != null)
			menu.dispose();
		menu = new Menu(parent);
		initMenu();
		populateMenu(menu);
		return menu;
	}
	
	
	
	private void initMenu(){
		menu.addMenuListener(new MenuListener(){

			// When the menu is shown as a submenu, its items are disposed and rebuilt so that the
			// enablement of quick merge matches the windows open at that moment; a top-level menu
			// is only rebuilt through getMenu.
			public void menuShown(MenuEvent e) {
				if(e.getSource() instanceof Menu){
					Menu m = (Menu)e.getSource();
					if(m.getParentMenu()!=null){
						MenuItem[] items = menu.getItems();
						for(int i=0; items != null &&  i<items.length;i++){
							items[i].dispose();
						}
						populateMenu(menu);
					}
				}	
			}
			public void menuHidden(MenuEvent e) {}
		});
		
		
	}
	
	/**
	 * With no call window or call ID, nothing is added and the menu stays empty.
	 */
	private void populateMenu(Menu menu){
		if((getCallWindow() == null) || (getCallWindow().getCallID() == null))
			return;
			
		 // The same Hashtable reference is kept by the quick merge listener and is searched when
		 // the item is selected.
		 final Hashtable calls = CallWindowHandler.getAllOpenCallWindows();
		 //------------ quick merge item, only available when exactly two calls are open
			MenuItem item1 = new MenuItem(menu, SWT.CASCADE);
			item1.setText(Messages.quick_merge);
			// With three open windows, for example, quick merge is disabled and only advanced
			// merge can be used.
			if(calls.size()==2)
				item1.setEnabled(true);
			else
				item1.setEnabled(false);
			item1.addSelectionListener(new SelectionListener(){

				public void widgetDefaultSelected(SelectionEvent e) {

				}
				public void widgetSelected(SelectionEvent e) {
					// Takes the first window whose call differs from this one and has not ended. If
					// there is none, nothing is merged.
					Iterator i = calls.keySet().iterator();
					String otherCallID = null;
					while(i.hasNext()){
						Object key = i.next();
						CallWindow next = (CallWindow) calls.get(key);
						if(!next.getCallID().equals(getCallWindow().getCallID()) && CallHandler.getCall(next.getCallID()) != null
								&& !CallHandler.getCall(next.getCallID()).isEnded()){
							otherCallID= next.getCallID();
							break;
						}
					}
					if(otherCallID == null)
						return;
					try {
						TelephonyCallHandler.mergeCalls(getCallWindow().getCallID(), otherCallID);
					} catch (TelephonyServiceException e1) {
						e1.printStackTrace();
						// A failed merge is reported in an error dialog on the call window's
						// shell, titled with the merge label without its mnemonic.
						MessageDialog.openError(getCallWindow().getShell(), SwtUtils.removeMnemonic(Messages.merge_active_calls), e1.getLocalizedMessage());
					}
					
				}});
			MenuItem item2 = new MenuItem(menu, SWT.CASCADE);
			item2.setText(Messages.advanced_merge);
			item2.setEnabled(true);//true as long as there are at least 2 calls
			item2.addSelectionListener(new SelectionListener(){
				public void widgetDefaultSelected(SelectionEvent e) {

				}
				public void widgetSelected(SelectionEvent e) {
					// Takes the dialog reference from the action registered under this id in the
					// call window's toolbar, so an open dialog known to that action is the one
					// reactivated.
					if(getCallWindow().getToolbarArea().getCallActionItem(getId()) != null){
						IContributionItem item = getCallWindow().getToolbarArea().getCallActionItem(getId());
						IAction action = ((SActionContributionItem)item).getAction();
						mergeDialog = ((ToolBarMergeCalls)action).getMergeDialog();
					}

					if(mergeDialog !=null && mergeDialog.getShell() != null && !mergeDialog.getShell().isDisposed()){
						mergeDialog.getShell().setActive();
					}else{
						mergeDialog = new MergeDialog(getCallWindow().getShell());
						mergeDialog.open();
					}
					
				}});
		
	}
	/**
	 * Dialog that lets the user choose which two open calls to merge.
	 * It is opened from the advanced merge item of the ToolBarMergeCalls menu.
	 */
	private class MergeDialog extends Dialog{
		/**
		 * Both arrays are indexed by position in the same key iteration, so slot i holds the same
		 * call window in each. Slots for ended calls stay null.
		 */
		Button [] radioMerges;
		Button [] checkMerges;
		protected MergeDialog(Shell parentShell) {
			super(parentShell);
		}
		protected Control createDialogArea(Composite parent) {
			Composite gridContainer = (Composite)super.createDialogArea(parent);
			gridContainer.setBackground( parent.getBackground());
			
			GridLayout gridLayout = new GridLayout();
			gridLayout.numColumns =1;
			gridLayout.verticalSpacing=15;
			gridContainer.setLayout(gridLayout);
			
			GridData gl = new GridData(GridData.FILL_HORIZONTAL | GridData.FILL_VERTICAL);
			gridContainer.setLayoutData(gl);
			GridData gd = new GridData(GridData.FILL_HORIZONTAL);
			
			Label lbl1 = new Label(gridContainer,SWT.NONE);
			lbl1.setText(Messages.merge_dialog_text1);
			lbl1.setFont(FontCache.getCachedFont("PARTICIPANT_FONT")); //$NON-NLS-1$
			lbl1.setLayoutData(gd);
			final Hashtable calls = CallWindowHandler.getAllOpenCallWindows();
		
			radioMerges = new Button[calls.size()];
			Composite radioContainer = new Composite(gridContainer,SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.numColumns =2;
			gridLayout.verticalSpacing=15;
			radioContainer.setLayout(gridLayout);
			
			int index=0;
			
			// Each live call gets a spacer label and a radio button, filling the two-column grid.
			// The button's data holds its CallWindow, which okPressed reads back.
			Iterator radioKeys = calls.keySet().iterator();
			while(radioKeys.hasNext()){
				
				Object key = radioKeys.next();
				CallWindow next = (CallWindow)calls.get(key);
				// Ended calls, also those the call handler has already dropped, get no buttons, but
				// their slot in the array is still used.
				if(CallHandler.getCall(next.getCallID()) != null && !CallHandler.getCall(next.getCallID()).isEnded()){
				
					Label tmp = new Label(radioContainer,SWT.NONE);
					tmp.setText("   ");
			
					radioMerges[index] = new Button(radioContainer,SWT.RADIO);
					radioMerges[index].setSelection(true);
					radioMerges[index].setData(next);
					radioMerges[index].setText(NLS.bind(Messages.merge_option_formula,new String[]{next.getTitle(),next.getDeviceInUse().getDescription()}));//$NON-NLS-1$
					radioMerges[index].setSelection(false);
					//selecting a first call disables the same call in the second list
					final int i = index;
					// Selecting call i as the first call clears and disables slot i in the second
					// group and re-enables every other slot, so a call can't be merged with
					// itself.
					radioMerges[index].addSelectionListener(
					new SelectionListener(){
						public void widgetDefaultSelected(SelectionEvent e) {}
						public void widgetSelected(SelectionEvent e) {
							if(radioMerges[i].getSelection()){
								checkMerges[i].setSelection(false);
								for(int j =0;j<checkMerges.length;j++){
									if(checkMerges[j] != null)
										checkMerges[j].setEnabled(true);
								}
								checkMerges[i].setEnabled(false);							
							}	
						}
					});
				}
				index++;//has to hold for the disconnected calls
			}
			// The first slot is preselected only if its call is live; otherwise the first group
			// starts with nothing selected.
			if(radioMerges[0] != null)
				radioMerges[0].setSelection(true);
			
			Label lbl2 = new Label(gridContainer,SWT.NONE);
			lbl2.setText(Messages.merge_dialog_text2);
			lbl2.setFont(FontCache.getCachedFont("PARTICIPANT_FONT")); //$NON-NLS-1$
			lbl2.setLayoutData(gd);
		
			checkMerges = new Button[calls.size()];
			Composite checkContainer = new Composite(gridContainer,SWT.NONE);
			gridLayout = new GridLayout();
			gridLayout.numColumns =2;
			gridLayout.verticalSpacing=15;
			checkContainer.setLayout(gridLayout);
			index = 0;
			
			Iterator checkKeys = calls.keySet().iterator();
			while(checkKeys.hasNext()){
				Object key = checkKeys.next();
				CallWindow next = (CallWindow) calls.get(key);
				if(CallHandler.getCall(next.getCallID()) != null && !CallHandler.getCall(next.getCallID()).isEnded()){
					Label tmp = new Label(checkContainer,SWT.NONE);
					tmp.setText("   ");
					// These are radio buttons too, so only one second call can be chosen.
					checkMerges[index] = new Button(checkContainer,SWT.RADIO);
					checkMerges[index].setSelection(true);
					checkMerges[index].setData(next);
					checkMerges[index].setText(NLS.bind(Messages.merge_option_formula,new String[]{next.getTitle(),next.getDeviceInUse().getDescription()}));//$NON-NLS-1$
					checkMerges[index].setSelection(false);
				}
				index++;	
			}
			// Matches the preselection above: the first window's call can't also be picked as the
			// second call.
			if(checkMerges[0] != null)
				checkMerges[0].setEnabled(false);
			gridContainer.pack();
			return gridContainer;
		}
		/**
		 * Scans both groups for their selected buttons. If either group has none, it returns and
		 * leaves the dialog open. Once a merge is attempted, the dialog closes whether or not it
		 * succeeded.
		 */
		protected void okPressed() {
			String firstCallID = null;
			String secondCallID = null;
			// Both arrays are sized from the same Hashtable in createDialogArea, so one bound
			// serves both.
			for(int i = 0; i< radioMerges.length;i++){
				if(radioMerges[i] != null && radioMerges[i].getSelection()){
					firstCallID = ((CallWindow)radioMerges[i].getData()).getCallID();
				}
				if(checkMerges[i] != null && checkMerges[i].getSelection()){
					secondCallID = ((CallWindow)checkMerges[i].getData()).getCallID();
				}
			}
			if(firstCallID == null || secondCallID == null)
				return;

			try {
				TelephonyCallHandler.mergeCalls(firstCallID, secondCallID);
			} catch (TelephonyServiceException e) {
				e.printStackTrace();
				MessageDialog.openError(getShell(), SwtUtils.removeMnemonic(Messages.merge_active_calls), e.getLocalizedMessage());
			}
		
			super.okPressed();
		}
		protected void createButtonsForButtonBar(Composite parent) {
			createButton(parent, IDialogConstants.OK_ID,	Messages.ok, true);
			createButton(parent, IDialogConstants.CANCEL_ID,	Messages.cancel, true);
		}
		protected void configureShell(Shell newShell) {
			super.configureShell(newShell);	
			String titleText = Messages.merge_active_calls;
			newShell.setText(SwtUtils.removeMnemonic(titleText));
		}
		
	}
	
	/**
	 * Read by advanced merge on the action registered in the toolbar, to find a dialog that is
	 * already open.
	 */
	public MergeDialog getMergeDialog() {
		return this.mergeDialog;
	}
}
