package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.gateway.GatewayCommunityMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.internal.ui.PersonTable;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;
import org.eclipse.swt.widgets.Text;

/**
 * This dialog has two tabs. One is for entering or looking up a name, optionally as an external
 * user through a gateway provider. The other is for browsing directories, which is allowed only
 * for a valid community and when policy permits.
 */
public class AddContactDialog extends Dialog implements PropertyChangeListener 
{
	Label adminLabel;
    private Composite composite;

	private Label _NameLabel		;
	private Label _ProviderLabel		;
	private Button _LookupExternalUserButton	;
	private Button _SearchUserButton ;
	private Button _LookupButton ;
	private Combo _LookupCommunitiesCombo ;
	private Combo _BrowserCommunitiesCombo ;
	private Combo _providersCombo ;
	private PersonTable _searchResultsTable ;
	private Text _nameEnterName ;
	
	/**
	 * Entries are looked up by combo selection index and by nSelectedCommunity, so the order of
	 * this list must match the order of the community combo items.
	 */
	List<CommunityInternal> allCommunitiesFlatList = null ;	
	int nSelectedCommunity = 0 ;
	boolean bGateways = false ;

	TabFolder tabFolder ;
	TabItem    browseForNameTabItem = null ;
	Composite  browseForNameTabComposite = null ;
	Composite  browseForNameTabLeftComposite = null ;
	Composite  browseForNameTabRightComposite = null ;
	Composite  enterNameTabComposite = null ;
	Composite  enterNameTabLeftComposite = null ;
	Composite  enterNameTabRightComposite = null ;
	
	boolean bAllowDirBrowsingByPolicy = false ;
	boolean bDirBrowseSelected = false ;	
	boolean bCommunityValid = true ;
	List<String> m_dirsTitles = null ;	
	private int nLastFocus_DirBrowse = 1 ;
	private MessageBar MessageBar_2 ;
	private final int min4Search = QuickfindPlugin.getDefault().getMinChars4Search() ;
	List<String> resolverList = null ;
	boolean isSelectBrowserItem = false ;
	private Control lastControl ;
	private Button _AddToUpdateButton ;

	private void createLookupExternalButton() 
	{		
		_SearchUserButton = new Button(enterNameTabLeftComposite, SWT.RADIO) ;
		_SearchUserButton.setText(Messages.addcontact_search_option_default); 
		FormData fd2 = new FormData();
		fd2.top = new FormAttachment( 0, 10 ) ;
		fd2.left = new FormAttachment(0);
		_SearchUserButton.setLayoutData(fd2);			
		_SearchUserButton.setSelection(true) ;
		
		FormData fd = new FormData();
        fd.top = new FormAttachment(_SearchUserButton, 10, SWT.BOTTOM );
        fd.left = new FormAttachment(0);
		_LookupExternalUserButton = new Button(enterNameTabLeftComposite, SWT.RADIO) ;
		// The button is created disabled. showHideExternalButton decides later whether it may be
		// used.
		_LookupExternalUserButton.setEnabled( false ) ;
		_LookupExternalUserButton.setLayoutData(fd);
		_LookupExternalUserButton.setText(Messages.addcontact_dialog_externaluser_label); 
		_LookupExternalUserButton.addSelectionListener(new SelectionAdapter() {
		    @Override	
		    public void widgetSelected(SelectionEvent event) 
		    {		
				MessageBar_2.setText("");
		        
				// These radio buttons are kept mutually exclusive by hand. Each handler sets the
				// other button to the opposite of its own state.
				_SearchUserButton.setSelection( !_LookupExternalUserButton.getSelection() ) ;
				
				if ( _LookupExternalUserButton.getSelection() )
				{	
					// The cast assumes the left composite was given FormData. A null value leaves
					// its width unchanged.
					FormData fd = (FormData)enterNameTabLeftComposite.getLayoutData();
					if ( fd != null )
						fd.right = new FormAttachment( 100, -10 ); // make full width	
					
					hideWidget( enterNameTabRightComposite );
					hideWidget( browseForNameTabRightComposite );
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
                    
                    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					
					// change button depending on input
					if ( _nameEnterName.getText().length() > 0 )
					{
						if ( resolverList == null && isEmailAddress( _nameEnterName.getText() ) )
							getButton( 38 ).setEnabled( true ) ;
						else if( resolverList == null )
							getButton( 38 ).setEnabled( false ) ;
						else
							_AddToUpdateButton.setEnabled(true);
					}
                    
					// update the contact resolver providers
					CommunityInternal community = allCommunitiesFlatList.get( _LookupCommunitiesCombo.getSelectionIndex() ) ;
					// When the entry is null, the providers combo is left untouched and keeps the
					// items from the previous pass.
					if ( community != null )
					{
						String strCommunityId = community.getId() ;
						
						// The combo is cleared before refilling so that toggling the radio button
						// repeatedly does not duplicate gateway names.
						_providersCombo.removeAll();
						_providersCombo.clearSelection();
												
						String[] gateways = GatewayCommunityMgr.getInstance().getGatewayCommunityPredefinedNames( strCommunityId, true ) ;						
						if ( ( gateways != null ) && ( gateways.length >= 1 ) )
						{
							for ( String gateway : gateways )
							{
								_providersCombo.add( gateway ) ;
							}
																
							// The first gateway is preselected so the providers combo never shows
							// an empty choice while it has items.
							_providersCombo.select(0) ;
							
							bGateways = true ;
						}										
				     }					
					
					// bGateways is set true only above, when at least one gateway name was found.
					// It is reset to false only when search mode is chosen.
					if ( bGateways )
					{
						showWidget( _ProviderLabel ) ;
						showWidget( _providersCombo ) ;
						_providersCombo.setVisible( true ) ;
					}
					else
					{
						hideWidget( _ProviderLabel ) ;
						hideWidget( _providersCombo ) ;
						_providersCombo.setVisible( false ) ;
					}
					
					showAddPersonOptionWidgets();
					hideWidget(_LookupButton);
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
					_nameEnterName.setFocus();
				}// end if
				else
				{
					bGateways = false ;
                    _NameLabel.setText( Messages.username );

					if( ( _nameEnterName.getText().length() > 0 ) 
						&& ( _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com") ) )
					{
						// search entry has "user@example.com" default text entered, so clear it
						_nameEnterName.setText("");
					}					
										
					hideAddPersonOptionWidgets();

					showWidget(_LookupButton);
					
					// Lookup is enabled only for real input. Empty text or the placeholder both
					// disable it, and button 38 is disabled in either case.
					if ((_nameEnterName.getText().length() > 0) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))
					{					
						_LookupButton.setEnabled(true);
						getButton(38).setEnabled(false);
					}
					else
					{
						_LookupButton.setEnabled(false);						
						getButton(38).setEnabled(false);						
					}					
					
					composite.pack();

					alignButtonWidths() ;
				}
				
				// The shell is resized because widgets were shown or hidden. The search button's
				// handler stops at composite.pack and does not resize the shell.
				getShell().pack();
			}//end widgetSelected		    
		}) ;
		
		_SearchUserButton.addSelectionListener( new SelectionListener() {
			public void widgetDefaultSelected(SelectionEvent event) 
			{
				// The net effect of this line and the one below is that the search button keeps
				// its own state and the external button gets the opposite. The two radios
				// therefore always stay complementary, even when this runs as a default selection.
				_LookupExternalUserButton.setSelection( !_SearchUserButton.getSelection() ) ;
				
				MessageBar_2.setText("");
		        
				_SearchUserButton.setSelection( !_LookupExternalUserButton.getSelection() ) ;		
				if ( _LookupExternalUserButton.getSelection() )
				{	
					FormData fd = (FormData)enterNameTabLeftComposite.getLayoutData();
					if ( fd != null )
						fd.right = new FormAttachment( 100, -10 ); // make full width	
					
					hideWidget( enterNameTabRightComposite );
					hideWidget( browseForNameTabRightComposite );
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
                    
                    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					
					// change button depending on input
					if ( _nameEnterName.getText().length() > 0 )
					{
						if ( resolverList == null && isEmailAddress( _nameEnterName.getText() ) )
							getButton( 38 ).setEnabled( true ) ;
						else if( resolverList == null )
							getButton( 38 ).setEnabled( false ) ;
						else
							_AddToUpdateButton.setEnabled(true);
					}
                    
					// update the contact resolver providers
					CommunityInternal community = allCommunitiesFlatList.get( _LookupCommunitiesCombo.getSelectionIndex() ) ;
					if ( community != null )
					{
						String strCommunityId = community.getId() ;
						
						_providersCombo.removeAll();
						_providersCombo.clearSelection();
												
						String[] gateways = GatewayCommunityMgr.getInstance().getGatewayCommunityPredefinedNames( strCommunityId, true ) ;						
						if ( ( gateways != null ) && ( gateways.length >= 1 ) )
						{
							for ( String gateway : gateways )
							{
								_providersCombo.add( gateway ) ;
							}
																
							_providersCombo.select(0) ;
							
							bGateways = true ;
						}										
				     }					
					
					if ( bGateways )
					{
						showWidget( _ProviderLabel ) ;
						showWidget( _providersCombo ) ;
						_providersCombo.setVisible( true ) ;
					}
					else
					{
						hideWidget( _ProviderLabel ) ;
						hideWidget( _providersCombo ) ;
						_providersCombo.setVisible( false ) ;
					}
					
					showAddPersonOptionWidgets();
					hideWidget(_LookupButton);
                    _NameLabel.setText( Messages.addcontact_dialog_label6 );
					_nameEnterName.setFocus();
				}// end if
				else
				{
					bGateways = false ;
                    _NameLabel.setText( Messages.username );

					if( ( _nameEnterName.getText().length() > 0 ) 
						&& ( _nameEnterName.getText().trim().equalsIgnoreCase("user@example.com") ) )
					{
						// search entry has "user@example.com" default text entered, so clear it
						_nameEnterName.setText("");
					}					
										
					hideAddPersonOptionWidgets();

					showWidget(_LookupButton);
					
					if ((_nameEnterName.getText().length() > 0) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))
					{					
						_LookupButton.setEnabled(true);
						getButton(38).setEnabled(false);
					}
					else
					{
						_LookupButton.setEnabled(false);						
						getButton(38).setEnabled(false);						
					}					
					
					composite.pack();

					alignButtonWidths() ;
				}
			}

			public void widgetSelected(SelectionEvent event) 
			{
				// A plain click runs the same logic as a default selection.
				widgetDefaultSelected( event ) ;

		}} ) ;
	
		// This runs after both listeners are attached. It decides whether the external-user radio,
		// created disabled above, is usable.
		showHideExternalButton();
	}// end createLookupExternalButton
	
	private void createCommunityMsg() {
		// Administration Help Label
		FormData fd = new FormData();
		fd.top = new FormAttachment( 0, 10 ) ;
		fd.left = new FormAttachment(0, 15 );
		fd.right = new FormAttachment(100, -10);
		// The width hint of 300, together with SWT.WRAP, makes the label wrap instead of widening
		// the dialog.
		fd.width = 300 ;
		adminLabel = new Label(composite, SWT.WRAP );
		adminLabel.setText( Messages.singleCommunityDefMsgArea );
		adminLabel.setLayoutData(fd);
		
		// lastControl chains the layout, and the next control created attaches below it.
		// createCommunityMsg must run before createTabFolder.
		lastControl = adminLabel;		
	}// end createCommunityMsg	
	
	private void createTabFolder()
	{
		FormData fd = new FormData();
		// The tab folder sits 10 pixels below the previous control and is left-aligned with it.
		fd.top = new FormAttachment( lastControl, 10 ); 
		fd.left = new FormAttachment( lastControl, 0, SWT.LEFT ) ;
		fd.right = new FormAttachment( 100, -10 ) ;
		
		tabFolder = new TabFolder( composite, SWT.NONE ) ;
		tabFolder.setLayoutData(fd);		

		lastControl = tabFolder;

		final TabItem enterNameTabItem = new TabItem(tabFolder, SWT.NONE);
		enterNameTabItem.setText( Messages.addcontact_dialog_lookup_tab_title ) ;
		enterNameTabComposite = new Composite(tabFolder, SWT.NONE);
		FormLayout layout = new FormLayout();
		layout.marginBottom = 10 ;
		enterNameTabComposite.setLayout( layout ) ;
		enterNameTabItem.setControl( enterNameTabComposite );		
		
		// Create tab item to display the user/group directories
		browseForNameTabItem = new TabItem( tabFolder, SWT.NONE);
		browseForNameTabItem.setText( Messages.addcontact_dialog_browse_tab_title ) ;
		browseForNameTabComposite = new Composite( tabFolder, SWT.NONE);
		FormLayout layout1 = new FormLayout();
		browseForNameTabComposite.setLayout( layout1 ) ;
		browseForNameTabItem.setControl( browseForNameTabComposite );	
		
		// The Enter Name tab is shown first, and it is the tab that every refused browse attempt
		// falls back to.
		tabFolder.setSelection(0);// default selection is first tab
				
		// left composite of the Browse tab
        browseForNameTabLeftComposite = new Composite( browseForNameTabComposite, SWT.NONE);
		FormLayout fl = new FormLayout();
		fl.marginBottom = 10 ; 
		browseForNameTabLeftComposite.setLayout(fl);
		FormData fd17 = new FormData();
        fd17.top = new FormAttachment( 0, 0 ) ;
		fd17.left = new FormAttachment( 0, 10 );
		fd17.right = new FormAttachment( 100, -10 );
		browseForNameTabLeftComposite.setLayoutData( fd17 ) ;        
		
		// ********************************************************************************************
		
		// right composite of the Browse tab, placed below the left one
		browseForNameTabRightComposite = new Composite( browseForNameTabComposite, SWT.NONE);
		FormLayout fl2 = new FormLayout();
		fl2.marginBottom = 10 ; 
		browseForNameTabRightComposite.setLayout( fl2 );
		FormData fd3 = new FormData();
		fd3.left = new FormAttachment( browseForNameTabLeftComposite, 0, SWT.LEFT );     
		fd3.right = new FormAttachment( 100, -10 );
		// The lower composite is attached under the upper one and stretched to the tab's bottom
		// edge, so it takes up any extra height.
		fd3.top = new FormAttachment( browseForNameTabLeftComposite, 10, SWT.BOTTOM ); 

		fd3.bottom = new FormAttachment( 100, 0 );
					
		browseForNameTabRightComposite.setLayoutData( fd3 );	

		// ********************************************************************************************
		
		// left composite of the Enter Name tab
        enterNameTabLeftComposite = new Composite( enterNameTabComposite, SWT.NONE);
		FormLayout fl3 = new FormLayout();
		fl3.marginBottom = 10 ; 
		enterNameTabLeftComposite.setLayout( fl3 ) ;
		FormData fd19 = new FormData();
		fd19.left = new FormAttachment( 0, 10 );
		fd19.right = new FormAttachment( 100, -10 );
        fd19.top = new FormAttachment(0, 0);
		enterNameTabLeftComposite.setLayoutData( fd19 ) ;        
		
		// ********************************************************************************************
		
		// right composite of the Enter Name tab, placed below the left one
		enterNameTabRightComposite = new Composite( enterNameTabComposite, SWT.NONE);
		FormLayout fl4 = new FormLayout();
		fl4.marginBottom = 10 ;
		enterNameTabRightComposite.setLayout(fl4);
		FormData fd6 = new FormData();
		fd6.left = new FormAttachment( enterNameTabLeftComposite, 0, SWT.LEFT );      
		fd6.right = new FormAttachment( 100, -10 );
		fd6.bottom = new FormAttachment( 100, 0 ) ;
		fd6.top = new FormAttachment( enterNameTabLeftComposite, 10, SWT.BOTTOM ); 
		// A width hint of 0 keeps this composite from widening the tab. Its width comes from the
		// left and right attachments.
		fd6.width = 0 ;
		enterNameTabRightComposite.setLayoutData( fd6 );				
		
		// ********************************************************************************************		
				
		// add event listener ( to handle switching between enter name tab and user/group browse tab )
		tabFolder.addSelectionListener(new SelectionAdapter() 
		{			
			public void widgetSelected(SelectionEvent event)
			{				
				MessageBar_2.setText("");
				
				// set the flag to show what tab is selected by user
			    TabFolder selected = ( (TabFolder) event.getSource() ) ;
			    // The folder allows only one selected tab, so element 0 is the tab just chosen.
			    if ( selected.getSelection()[0] == enterNameTabItem ) 				    
				{				    	
					bDirBrowseSelected = false ;
				    composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
					_LookupCommunitiesCombo.select(nSelectedCommunity);
					_searchResultsTable.clear();
					resetToSmallDialog();
                   
                    // Restoring the placeholder on every switch back keeps lookup disabled until
                    // the user types a name.
                    _nameEnterName.setText("user@example.com");
					_LookupButton.setEnabled( false ) ;
					_LookupExternalUserButton.setSelection(false);
					getButton( 38 ).setEnabled( false ) ;
                    showHideExternalButton();                    
                    
				    // Directory-browse listeners are removed when leaving the browse tab.
				    // dirBrowse is expected to add them again on the next visit.
				    cleanupDirBrowseListeners() ;		    
				}			
			    else if ( selected.getSelection()[0] == browseForNameTabItem )
			    {	
			    	isSelectBrowserItem = true;
			        composite.setCursor(Display.getDefault().getSystemCursor(SWT.CURSOR_ARROW));
			    	_nameEnterName.setText("user@example.com");
				    _searchResultsTable.clear();

			    	// SWT does not fire a selection event when setSelection is called from code,
			    	// so forcing the folder back to the Enter Name tab skips that tab's reset
			    	// branch above; the flags and the lookup button are therefore set here by
			    	// hand.
			    	if ( bCommunityValid == false )
		    		{		    			
		    			tabFolder.setSelection(0); // 0=enter name tab, 1=browse for names tab 
						bDirBrowseSelected = false ;
		    			// nSelectedCommunity must be a valid index here, because comm.getHost() is
		    			// called without a null check.
		    			CommunityInternal comm = allCommunitiesFlatList.get( nSelectedCommunity );
		    			MessageBar_2.setText( Messages.addcontact_dialog_messagebox_message3 + comm.getHost() );	
						// Math.max clamps a negative minimum to 0. With a minimum of 3, "ab" keeps
						// lookup disabled. The placeholder text always keeps it disabled, whatever
						// its length.
						if ((_nameEnterName.getText().length() >= Math.max(min4Search, 0)) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))					
							_LookupButton.setEnabled(true);
						else
							_LookupButton.setEnabled(false);	
		    		}
			    	else if ( !bAllowDirBrowsingByPolicy ) 
				    {		    	
				    	tabFolder.setSelection(0); // 0=enter name tab, 1=browse for names tab
				    	bDirBrowseSelected = false ;
				    	MessageBar_2.setText( Messages.addcontact_dialog_no_dir_browse );
						if ((_nameEnterName.getText().length() >= Math.max(min4Search, 0)) && !_nameEnterName.getText().trim().equalsIgnoreCase("user@example.com"))					
							_LookupButton.setEnabled(true);
						else
							_LookupButton.setEnabled(false);	
				    }				    
			    	else // browse directories
			    	{    				    		
			    		// This flag stays true only while the browse tab is actually shown. Both
			    		// refusal branches above reset it to false.
			    		bDirBrowseSelected = true ;

			    		_BrowserCommunitiesCombo.select(nSelectedCommunity);	
			    		
    					_LookupExternalUserButton.setSelection(false);
    					
						// The dialog is widened before dirBrowse fills the browse widgets.
						expandToWideDialog() ;		
			    		
						getButton( 38 ).setEnabled( false ) ;
                          
						nLastFocus_DirBrowse = 3 ;
						
			    		// A fresh list is created for each visit so titles from an earlier browse
			    		// are not carried over.
			    		m_dirsTitles = new ArrayList<String>() ;
			    		
			    		dirBrowse() ;
			    	}				    
			    }			    
		}} );	
	}// end createTabFolder
	
}// end class
