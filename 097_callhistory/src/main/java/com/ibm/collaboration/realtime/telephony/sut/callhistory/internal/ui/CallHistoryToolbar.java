/*
 * Builds the strip of toolbars at the top of the call history panel. An action bar holds the call,
 * optional phone book and delete buttons, and a view bar has a drop-down menu that switches the
 * panel's call filter. The panel passes the current table selection to setEnabledFor, which
 * decides which action buttons are enabled. A community login listener, registered while the
 * action bar is built and removed on dispose, disables every action item on logout and re-runs
 * setEnabledFor on login, both through the display's asyncExec. The selected rows are turned into
 * Person arrays for calling and for phone book entries.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.contacts.storage.Contact;
import com.ibm.collaboration.realtime.contacts.storage.ContactMgr;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.internal.contacts.search.DirectoryInfoImpl;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.phonebook.IPhoneBookIntg;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindowHandler;
import com.ibm.collaboration.realtime.telephony.ui.CommunityAdapter;
import com.ibm.collaboration.realtime.telephony.ui.ICallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.widgets.SToolbarStyleService;
import com.ibm.rcp.swt.swidgets.SComposite;
import com.ibm.rcp.swt.swidgets.SToolBar;
import com.ibm.rcp.swt.swidgets.SToolItem;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.LegacyActionTools;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.accessibility.AccessibleAdapter;
import org.eclipse.swt.accessibility.AccessibleEvent;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TableItem;

/**
 * A toolbar view for the call history side panel
 */
public class CallHistoryToolbar extends SComposite
{
	/**
	 * Owning panel; every filter change, delete action and selection read goes through it and its
	 * call history table.
	 */
	private final CallHistoryPanel _panel;

	/**
	 * Holds the call, phone book and delete items; late runnables and listeners check it for
	 * disposal before touching any item.
	 */
	private final SToolBar _actionToolBar;

	/**
	 * Created disabled; setEnabledFor turns it on once there is a selection and a call is
	 * possible.
	 */
	private SToolItem _call;

	/**
	 * Stays null when there is no phone book integration or it is hidden, so every use checks for
	 * null first.
	 */
	private SToolItem _phoneBook;

	private SToolItem _delete;

    /**
     * Every use checks for null; setEnabledFor enables it only for a single selected call whose
     * window has an active call and a connected local participant.
     */
    private SToolItem _callUI;

	/**
	 * Built by one of two builders, chosen by the activator's unanswered-calls setting in the
	 * constructor.
	 */
	private final SToolBar _viewToolBar;
	
	/**
	 * Its text shows the current filter; the Alt mnemonic taken from that text also opens the view
	 * menu.
	 */
	private SToolItem _viewDropDown;
	
	/**
	 * Filter menu that showViewMenu pops up beneath _viewDropDown.
	 */
	private Menu _menu;
    
    /**
     * Registered on the telephony community while the action toolbar is built; stays null when
     * there was no community, and the dispose listener removes it.
     */
    CommunityListenerAdapter _communityListenerAdapter;
	
	/**
	 * Image paths are resolved through the activator by getImage; each *_DISABLED path is set as
	 * the matching item's disabled image.
	 */
	static final String IMAGE_DELETE = "images/oneUI/ST9_trash.png"; //$NON-NLS-1$
	
	static final String IMAGE_PHONEBOOK = "images/oneUI/ST9_add-to-phonebook.png"; //$NON-NLS-1$
	
    static final String IMAGE_CALL_UI = "images/oneUI/ST9_opencallwindow.png";
    
	static final String IMAGE_DELETE_DISABLED = "images/oneUI/ST9_trash_d.png"; //$NON-NLS-1$
	
	static final String IMAGE_PHONEBOOK_DISABLED = "images/oneUI/ST9_add-to-phonebook_d.png"; //$NON-NLS-1$
	
    static final String IMAGE_CALL_UI_DISABLED = "images/oneUI/ST9_opencallwindow_d.png";

    static final String IMAGE_CALL = "images/oneUI/st9_av_pb_call.png";

    static final String IMAGE_CALL_DISABLED = "images/oneUI/st9_av_pb_call_d.png";

	public CallHistoryToolbar(CallHistoryPanel panel, Composite parent)
	{
		super(parent, 0);
		this._panel = panel;

		// The layout object is set first and tuned afterwards; zero margins and spacing keep the
		// border label and toolbars flush with each other and the panel edges.
		GridLayout layout = new GridLayout(2, false);
		setLayout(layout);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;

		// a blank label in the first column, before the toolbars
		GridData borderGD = new GridData(GridData.FILL_VERTICAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		// First grid column: a one-space black label that fills vertically and acts as a left
		// border.
		Label border = new Label(this, 0);
		border.setLayoutData(borderGD);
		border.setText(" ");
		border.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));

		// Second grid column: a black composite that grabs the spare width and holds both toolbars
		// side by side.
		Composite toolbarParent = new Composite(this, 0);
		toolbarParent.setBackground(Display.getCurrent().getSystemColor(
				SWT.COLOR_BLACK));

		GridData pgd = new GridData(GridData.FILL_HORIZONTAL | GridData.HORIZONTAL_ALIGN_BEGINNING);
		pgd.grabExcessHorizontalSpace = true;
		toolbarParent.setLayoutData(pgd);

		// Two columns inside the parent: the action toolbar, centered, and then the view toolbar,
		// which fills the rest.
		GridLayout playout = new GridLayout(2, false);
		playout.marginHeight = 0;
		playout.marginWidth = 0;
		playout.verticalSpacing = 0;
		playout.horizontalSpacing = 0;
		toolbarParent.setLayout(playout);

		// Besides building the buttons, this registers the community login listener.
		_actionToolBar = createActionToolBar(toolbarParent);
		GridData gd = new GridData();
		gd.horizontalAlignment = GridData.CENTER;
		_actionToolBar.setLayoutData(gd);
		_actionToolBar.setBackground(toolbarParent.getBackground());
		
		
		// empty accessible help text for the action toolbar
		_actionToolBar.getAccessible().addAccessibleListener(
				new AccessibleAdapter() {
					public void getHelp(AccessibleEvent e) {
						e.result = "";
					}
				});

		
		// The extended builder adds an Unanswered entry and starts its label from the saved view
		// filter; the plain one always starts at All calls.
		if(CallHistoryActivator.getDefault().isShowUnansweredCalls()){
			_viewToolBar = createViewToolBarEx(toolbarParent);
		} else {
			_viewToolBar = createViewToolBar(toolbarParent);
		}

		GridData gd2 = new GridData();
		gd2.grabExcessHorizontalSpace = true;
		gd2.horizontalAlignment = GridData.FILL;
		_viewToolBar.setLayoutData(gd2);
		_viewToolBar.setBackground(toolbarParent.getBackground());
		
		// style the toolbars
		SToolbarStyleService.styleRoomToolbar(_viewToolBar);
		SToolbarStyleService.styleRoomToolbar(_actionToolBar);

		// Runs after styling so the composite takes the foreground that the style service gave the
		// toolbar.
		setForeground(_actionToolBar.getForeground());
		pack();
        
        // Removes the login listener when the toolbar goes away, so the community stops calling
        // into a disposed widget.
        addDisposeListener(new DisposeListener() {

            @Override
            public void widgetDisposed(DisposeEvent arg0)
            {
                // Null when no telephony community existed while the action toolbar was built, so
                // there is nothing to remove.
                if(_communityListenerAdapter != null)
                {
                    CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
                    if(community != null)
                    {
                        community.removeListener(_communityListenerAdapter);
                    }
                }
            }
            
        });
	}

	public SToolItem getViewDropDown() {
		return _viewDropDown;
	}

	/**
	 * Sets button states from the table selection. With rows selected, call, phone book and delete
	 * are enabled, a single conference row turns call and phone book off again, and the call
	 * tooltip is chosen last. With nothing selected, call, phone book and call window are
	 * disabled, but delete stays enabled while CallLogManager holds any logs, so its delete-all
	 * entry stays reachable.
	 */
	void setEnabledFor(TableItem[] tableItems)
	{
		// Also reached from the login runnable, which may run after the panel was closed.
		if (_actionToolBar != null && !_actionToolBar.isDisposed())
		{
			if (tableItems != null && tableItems.length > 0)
			{
                CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
				
                // With FPCC enabled the call button does not depend on a community login;
                // otherwise it needs a logged-in telephony community.
                if (TelephonyCoreUtil.isFPCCEnabled())
                {
                    _call.setEnabled(true);
                }
                else
                {
                    _call.setEnabled( community != null && community.isLoggedIn());
                }
                
                if (_phoneBook != null)
                {
                    _phoneBook.setEnabled(true);
                }
                _delete.setEnabled(true);
                
                // Row-specific checks run only for a single selection; with several rows the
                // general states set above stand.
                if (tableItems.length == 1)
                {
                    Object datum = tableItems[0].getData();
                    if (datum instanceof TableCallLog)
                    {
                        TableCallLog item = (TableCallLog)datum;
                        // The call window is looked up by the call log id, so only a log whose
                        // call window is still open can enable the call window button.
                        ICallWindow cw = CallWindowHandler.getCallWindow(item.getCallLog().getId());
                        // True only when the window exists, its call exists and is active, and the
                        // local participant exists and is connected.
                        boolean b = cw != null && CallHandler.getCall(cw.getCallID()) != null && CallHandler.getCall(cw.getCallID()).isActive()
                                && cw.getLocaluserParticipant() != null 
                                        && cw.getLocaluserParticipant().isConnected(); 
                        if (_callUI != null)
                        {
                            _callUI.setEnabled(b && community != null && community.isLoggedIn());
                            
                            // When the window's shell closes, the button is disabled again; the
                            // listener first checks the toolbar, because the window can outlive
                            // the panel.
                            if (cw != null && cw.isConnected())
                            {
                                cw.getShell().addDisposeListener(new DisposeListener() {

                                    public void widgetDisposed(DisposeEvent arg0)
                                    {
                                        if (_actionToolBar.isDisposed())
                                        {
                                            return;
                                        }
                                        _callUI.setEnabled(false);
                                    }
                                    
                                });
                            }
                        }
                    } 
                    // Conference rows can be deleted but not called or saved to the phone book.
                    if (datum instanceof TableConference)
                    {
                        _call.setEnabled(false);
                        if (_phoneBook != null)
                        {
                            _phoneBook.setEnabled(false);
                        }
                    }
                }
                
                // Checked after every enable step, so the video tooltip is used only when the call
                // button ended up enabled and the selected persons fall under the video call
                // override.
                if (_call.isEnabled() && TelephonyUIPlugin.isHideAudioCallOptionDueToVideoCallOverride(getSelectedPersons()))
                {
                    _call.setToolTipText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.video_call);
                }
                else
                {
                    _call.setToolTipText(Messages.tooltip_call);
                }
			}
			else
			{
                _call.setEnabled(false);//Call button
                if (_phoneBook != null)
                {
                    _phoneBook.setEnabled(false); //Save to phonebook
                }
                // Null or empty log list leaves nothing to delete, so the trash button is
                // disabled.
                List<?> l = CallLogManager.getInstance().getCallLogs();
                if (l != null && l.size()>0)
                {
                    _delete.setEnabled(true);//Trash
                }
                else
                {
                    _delete.setEnabled(false);//Trash
                }
                if (_callUI != null)
                {
                    _callUI.setEnabled(false);
                }
			}
		}
	}

	/**
	 * Builds the view drop-down with four filters. Each menu entry formats its label into the
	 * menu_view pattern, sets it on the drop-down, asks the panel to refilter, and relayouts the
	 * parent because the text width has changed.
	 */
	private SToolBar createViewToolBar(final Composite toolbarParent) {
		SToolBar toolbar = new SToolBar(toolbarParent, SWT.FLAT);

		_viewDropDown= new SToolItem(toolbar, SWT.DROP_DOWN);
		// The starting label is always All calls, whatever filter the panel starts with.
		String viewText = MessageFormat.format(Messages.menu_view,
				Messages.menu_all_calls);
		_viewDropDown.setText(viewText);

		// Pop-up menu parented to the toolbar's parent; it is shown only by showViewMenu.
		_menu = new Menu(toolbarParent);
		MenuItem allCalls = new MenuItem(_menu, SWT.PUSH);
		allCalls.setText(Messages.menu_all_calls);
		allCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view,
						Messages.menu_all_calls);
				_viewDropDown.setText(viewText);
				_panel.showAllCalls();
				toolbarParent.layout();
			}
		});
		MenuItem receivedCalls = new MenuItem(_menu, SWT.PUSH);
		receivedCalls.setText(Messages.menu_received_calls);
		receivedCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view,
						Messages.menu_received_calls);
				_viewDropDown.setText(viewText);
				_panel.showIncomingCalls();
				toolbarParent.layout();
			}
		});
		MenuItem missedCalls = new MenuItem(_menu, SWT.PUSH);
		missedCalls.setText(Messages.menu_missed_calls);
		missedCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view,
						Messages.menu_missed_calls);
				_viewDropDown.setText(viewText);
				_panel.showMissedCalls();
				toolbarParent.layout();
			}
		});
		MenuItem outgoingCalls = new MenuItem(_menu, SWT.PUSH);
		outgoingCalls.setText(Messages.menu_placed_calls);
		outgoingCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view,
						Messages.menu_placed_calls);
				_viewDropDown.setText(viewText);
				_panel.showOutgoingCalls();
				toolbarParent.layout();
			}
		});

		// Listens on this composite: Alt plus the mnemonic of the drop-down text opens the view
		// menu. The text is lowercased first so the extracted letter matches the lowercase key
		// code of a letter key.
		addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_MNEMONIC:
					if (event.stateMask == SWT.ALT) {
						char mnemonic = LegacyActionTools.extractMnemonic(_viewDropDown.getText().toLowerCase());
						if (event.keyCode == mnemonic) {
							showViewMenu();
						}
					}
					// Returns for every mnemonic traversal, matched or not; other traversal kinds
					// fall through unhandled.
					return;
				}
			}
		});

		// Any selection of the drop-down item, whether on the arrow or on its body, opens the same
		// menu.
		_viewDropDown.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Selection:
					showViewMenu();
					break;
				}
			}
		});

		toolbar.pack();

		return toolbar;
	}
	
	/**
	 * Same view drop-down with a fifth Unanswered filter. The label uses the menu_view_calls
	 * pattern and starts from the activator's saved filter, and this builder does not pack its
	 * toolbar.
	 */
	private SToolBar createViewToolBarEx(final Composite toolbarParent) {
		SToolBar toolbar = new SToolBar(toolbarParent, SWT.FLAT);

		_viewDropDown= new SToolItem(toolbar, SWT.DROP_DOWN);
		String viewText = MessageFormat.format(Messages.menu_view_calls,
				getFilterLabel());
		_viewDropDown.setText(viewText);
		// The width is the character count of the received label plus five, for example 13 for an
		// eight-character label.
		_viewDropDown.setWidth(Messages.menu_received.length()+5);

		_menu= new Menu(toolbarParent);
		MenuItem allCalls= new MenuItem(_menu, SWT.PUSH);
		allCalls.setText(Messages.menu_all);
		allCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view_calls,
						Messages.menu_all);
				_viewDropDown.setText(viewText);
				_panel.showAllCalls();
				toolbarParent.layout();
			}
		});
		MenuItem receivedCalls= new MenuItem(_menu, SWT.PUSH);
		receivedCalls.setText(Messages.menu_received);
		receivedCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view_calls,
						Messages.menu_received);
				_viewDropDown.setText(viewText);
				_panel.showIncomingCalls();
				toolbarParent.layout();
			}
		});
		MenuItem missedCalls= new MenuItem(_menu, SWT.PUSH);
		missedCalls.setText(Messages.menu_missed);
		missedCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view_calls,
						Messages.menu_missed);
				_viewDropDown.setText(viewText);
				_panel.showMissedCalls();
				toolbarParent.layout();
			}
		});
		MenuItem outgoingCalls= new MenuItem(_menu, SWT.PUSH);
		outgoingCalls.setText(Messages.menu_placed);
		outgoingCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view_calls,
						Messages.menu_placed);
				_viewDropDown.setText(viewText);
				_panel.showOutgoingCalls();
				toolbarParent.layout();
			}
		});

		// Only this builder offers the unanswered filter.
		MenuItem unansweredCalls= new MenuItem(_menu, SWT.PUSH);
		unansweredCalls.setText(Messages.menu_unanswered);
		unansweredCalls.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String viewText = MessageFormat.format(Messages.menu_view_calls,
						Messages.menu_unanswered);
				_viewDropDown.setText(viewText);
				_panel.showUnansweredCalls();
				toolbarParent.layout();
			}
		});

		
		addListener(SWT.Traverse, new Listener() {
			public void handleEvent(Event event) {
				switch (event.detail) {
				case SWT.TRAVERSE_MNEMONIC:
					if (event.stateMask == SWT.ALT) {
						char mnemonic= LegacyActionTools.extractMnemonic(_viewDropDown.getText().toLowerCase());
						if (event.keyCode == mnemonic) {
							showViewMenu();
						}
					}
					return;
				}
			}
		});

		_viewDropDown.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Selection:
					showViewMenu();
					break;
				}
			}
		});

		return toolbar;
	}
	/**
	 * Pops the view menu up at the lower-left corner of the drop-down. Item bounds are relative to
	 * the toolbar, so they are converted with _viewToolBar.toDisplay; for example bounds x=4, y=2,
	 * height=20 give the toolbar point (4, 22).
	 */
	private void showViewMenu() {
		Rectangle r= _viewDropDown.getBounds();
		Point p= new Point(r.x, r.y + r.height);
		Point location= _viewToolBar.toDisplay(p);
		_menu.setLocation(location.x, location.y);
		_menu.setVisible(true);
	}
	
    /**
     * Builds the call button, the phone book button when available, and the delete drop-down, then
     * registers the login listener. Listeners here use _actionToolBar, which is assigned only
     * after this returns; they run only on later events, when it is set.
     */
    private SToolBar createActionToolBar(final Composite toolbarParent) 
    {
		SToolBar toolbar = new SToolBar(toolbarParent, SWT.FLAT);
		toolbar.setBackground(toolbarParent.getBackground());

        _call = new SToolItem(toolbar, SWT.PUSH);
        _call.setToolTipText(Messages.tooltip_call);
        // Index 0 is the normal image and index 1 the disabled image.
        Image[] images = getCallImages();
        _call.setImage(images[0]);
        _call.setDisabledImage(images[1]);
        _call.setEnabled(false);
        _call.addSelectionListener(new SelectionAdapter() { 
            @Override
            public void widgetSelected(SelectionEvent arg0) 
            {   
                // Calls the persons from the current selection, read when the button is pressed.
                TelephonyUtil.makeCall(getSelectedPersons(), false);
            } 
        });

		/*
		 * if the callSuT will setup the phone book location then add the button
		 */
		final IPhoneBookIntg phoneBook = CallHistoryActivator.getDefault()
				.getPhoneBook();
        // The button exists only when the activator supplies a phone book integration and the
        // telephony UI does not hide it.
        if (phoneBook != null && !TelephonyUIPlugin.isHidePhoneBook()) 
        {
			_phoneBook = new SToolItem(toolbar, SWT.PUSH);
			_phoneBook
					.setToolTipText(Messages.tooltip_phone_book);
			_phoneBook.setImage(getImage(IMAGE_PHONEBOOK));
			_phoneBook.setDisabledImage(getImage(IMAGE_PHONEBOOK_DISABLED));
			_phoneBook.setEnabled(false);
			_phoneBook.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Each selected call log adds all its participants, and each participant row
					// adds its person; a conference log shows an information dialog instead, one
					// dialog per conference row.
					Object[] objects = _panel.getCallHistoryTable()
							.getSelected();
					if (objects != null) {
						for (int i = 0; i < objects.length; i++) {
							if (objects[i] instanceof TableCallLog) {
								CallLog log = ((TableCallLog) objects[i])
										.getCallLog();
								// Conference calls can't be saved to the
								// phone book.
								if (log.isConference()) {
									MessageDialog
											.openInformation(
													null,
													Messages.dialog_save_to_phone_book_title,
													Messages.dialog_phone_book_save_failed);
								} else {
									Person[] persons = log.getParticipants();
									// A null or empty participant array adds nothing and shows no
									// message.
									if (persons != null && persons.length > 0) {
										for (int j = 0; j < persons.length; j++) {
											createPhoneBookEntry(phoneBook,
													persons[j]);
										}
									}
								}
							} else if (objects[i] instanceof TableParticipant) {
								Person aPerson = ((TableParticipant) objects[i])
										.getPerson();
								createPhoneBookEntry(phoneBook, aPerson);
							}
						}
					}
				}
			});
		}

		// A drop-down item: a click anywhere on it opens the delete menu.
		_delete = new SToolItem(toolbar, SWT.DROP_DOWN);
		_delete.setToolTipText(Messages.tooltip_remove_from_phonebook);
		_delete.setImage(getImage(IMAGE_DELETE));
		_delete.setDisabledImage(getImage(IMAGE_DELETE_DISABLED));
		_delete.setEnabled(false);

		// Items are looked up by position below (0 selected, 1 current, 2 all), so their creation
		// order must match.
		final Menu menu = new Menu(toolbarParent);
		MenuItem ai1 = new MenuItem(menu, SWT.PUSH);
		ai1.setText(Messages.menu_delete_selected);
		ai1.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_panel.removeSelected();
			}
		});
		MenuItem ai2 = new MenuItem(menu, SWT.PUSH);
		ai2.setText(Messages.menu_delete_current);
		ai2.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_panel.removeCurrent();
			}
		});
		MenuItem ai3 = new MenuItem(menu, SWT.PUSH);
		ai3.setText(Messages.menu_delete_all);
		ai3.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				_panel.removeAll();
			}
		});

		_delete.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				switch (event.type) {
				case SWT.Selection:
					// The menu is placed under the delete item, converted from toolbar to display
					// coordinates.
					Rectangle r = _delete.getBounds();
					Point p = new Point(r.x, r.y + r.height);
					Point location = _actionToolBar.toDisplay(p);
					menu.setLocation(location.x, location.y);
					// enable menu items as necessary
					if (_panel.getCallHistoryTable().getSelectedItems().length > 0) {
						menu.getItem(0).setEnabled(true);
					} else {
						menu.getItem(0).setEnabled(false);
					}
					if (_panel.getCallHistoryTable().getTableViewer()
							.getElementAt(0) != null) {
						menu.getItem(1).setEnabled(true);
					} else {
						menu.getItem(1).setEnabled(false);
					}
					if (_panel.getCallHistoryTable().getTableItems() != null
							&& _panel.getCallHistoryTable().getTableItems().length > 0) {
						menu.getItem(2).setEnabled(true);
					} else {
						menu.getItem(2).setEnabled(false);
					}

					menu.setVisible(true);

					break;
				}
			}
		});

		/**
		 * When the user logs off the back-end we will disable the buttons.  We 
		 * will only do this event handler if there is a telephony community.
		 */
        CommunityInternal community = CommunityAdapter.getTelephonyCommunity();
        // With no telephony community no listener is added, so the buttons do not react to login
        // changes.
        if(community != null)
        {
            // Guards against registering a second listener on the same community.
            if(_communityListenerAdapter == null)
            {
                _communityListenerAdapter = new CommunityListenerAdapter() {
                    @Override
                    public void handleCommunityLoginEvent(CommunityLoginEvent event)
                    {
                        // 2: logged out
                        if(event.getType() == CommunityLoginEvent.TYPE_LOGGED_OUT)
                        {
                            // asyncExec moves the update onto the display thread and runs it
                            // later, hence the disposal check inside.
                            asyncExec(
                                new Runnable()
                                {
                                    @Override
                                    public void run()
                                    {
                                		if (_actionToolBar.isDisposed())
                                		{
                                			return;
                                		}
                                		// Every item on the action bar is disabled, the phone book
                                		// button included.
                                		SToolItem[] items = _actionToolBar.getItems();
                                		for (int i = 0; i < items.length; i++)
                                		{
                                			items[i].setEnabled(false);  
                                		}
                                    }
                                }
                            );                           
                        }
                        /**
                         * Re-enable the buttons for the selection on login (1).
                         */
                        if(event.getType() == CommunityLoginEvent.TYPE_LOGGED_IN){
                            asyncExec(new Runnable(){
                                @Override
                                public void run() {
                                    // The table goes with the toolbar, so a runnable that comes
                                    // after the panel closed does nothing.
                                    if (_actionToolBar.isDisposed())
                                    {
                                        return;
                                    }
                                    // On login the states are rebuilt from the current selection
                                    // rather than simply re-enabled.
                                    TableItem[] tableItems = _panel.getCallHistoryTable().getSelectedItems();
                                    setEnabledFor(tableItems);								
                                }
                            	
                            });
                        }
                    }
                };
                community.addListener(_communityListenerAdapter);
            }
        }
       
		toolbar.pack();

		return toolbar;
	}

	/**
	 * Queues the runnable on this widget's display and returns at once.
	 */
	private void asyncExec(Runnable runnable)
	{
	    getDisplay().asyncExec(runnable);
	}
	
	/**
	 * Images come from the activator, which supplies them; this class never disposes them.
	 */
	private Image getImage(String path)
	{
		return CallHistoryActivator.getDefault().getImage(path);
	}
	
    private Image[] getCallImages()
    {
        Image[] images = new Image[2];
        
        images[0] = getImage(IMAGE_CALL);
        images[1] = getImage(IMAGE_CALL_DISABLED);
    
        return images;
    }

	/**
	 * Adds the person to the phone book, taking the number from the
	 * directory info or from the display name of an external number.
	 * 
	 * @param aPerson
	 */
	private void createPhoneBookEntry(IPhoneBookIntg phoneBook, Person aPerson) {
		// A number from the person's directory entry wins; failing that, an external-number person
		// without a stored contact gets a number cut from the display name, and one with a stored
		// contact is added as that contact.
		String preferredTn = null;
		Contact aContact = null;

        if(aPerson.getDirectoryInfo() != null)
		{
		    preferredTn = (String) aPerson.getDirectoryInfo().get("Telephone");
		}
		// Only external-number contact ids reach the contact lookup and the display-name parsing.
		if (preferredTn == null && TelephonyCoreUtil.isExternalNumberContactId(aPerson.getContactId())) {
			aContact = ContactMgr.getInstance().getContact(aPerson);
			if(aContact == null) {
				// Example: a display name "tel:5550100" has its last ':' at index 3; scanning from
				// there the first digit is at index 4, giving "5550100". With no digit the whole
				// trimmed name stays as the number.
				preferredTn = aPerson.getDisplayName().trim();
				int i = preferredTn.lastIndexOf(':');
				// Catches both a missing colon (-1) and a colon at index 0; either way the scan
				// starts at the first character.
				if(i < 1) {
					//If the name does not contain ':' then start at the beginning.
					i = 0;
				}
				//Start looking for a telephone number after the scheme(tel:) part of the URI.
				for(;i < preferredTn.length();i++) {
					if(Character.isDigit(preferredTn.charAt(i))) {
						//Remove the 'tel:' part.
						preferredTn = preferredTn.substring(i);
						break;
					}
				}
			}
		} 
		// Without a number or a contact nothing is added, and the user gets an information dialog.
		if ( preferredTn == null && aContact == null)	{
			MessageDialog
					.openInformation(
							null,
							Messages.dialog_phone_book_title,
							Messages.dialog_phone_book_add_failed);
		} else {
			// The phone book is shown first; a number takes precedence over a contact, so
			// addContact runs only when no number was found.
			phoneBook.showPhonebook();
			if(preferredTn != null) {
				phoneBook.createNewEntry(aPerson.getDisplayName(), aPerson.getContactId(), aPerson.getCommunityId(),preferredTn);
			}else if (aContact != null) {
				phoneBook.addContact(aContact);
			}
		}
	}

	/**
	 * Maps the saved view filter to its menu label; declined calls share the received label, and
	 * any other value falls back to All.
	 */
	private String getFilterLabel() {
		switch (CallHistoryActivator.getDefault().getViewFilter()) {
        case CallLog.CALL_TYPE_INCOMING :
		    return Messages.menu_received;
		case CallLog.CALL_TYPE_DECLINED :
		    return Messages.menu_received;
		case CallLog.CALL_TYPE_OUTGOING :
		    return Messages.menu_placed;
		case CallLog.CALL_TYPE_MISSED :
		    return Messages.menu_missed;
		case CallLog.CALL_TYPE_UNANSWERED :
            return Messages.menu_unanswered;
		}
		return Messages.menu_all;
	}
    /**
     * Collects the people behind the selected rows: all participants of each call log and the
     * person of each participant row. Returns an empty array when the panel is disposed or has no
     * table.
     */
    private Person[] getSelectedPersons()
    {
        List<Person> personList = new ArrayList<Person>();
        
        if (_panel == null || _panel.isDisposed())
        {
            return new Person[0];
        }      
        
        if (_panel.getCallHistoryTable() == null)
        {
            return new Person[0];
        }
        
        TableItem[] selectedItems = _panel.getCallHistoryTable().getSelectedItems();        
                
        for (int i=0; i < selectedItems.length; i++)
        {
            if (selectedItems[i].getData() instanceof TableCallLog)
            {
                CallLog cl = ((TableCallLog)selectedItems[i].getData()).getCallLog();

                Person[] persons = cl.getParticipants();
                
                for (int j=0; j < persons.length; j++)
                {
                    if (persons[j] != null)
                    {

                        // A participant without directory info gets one holding its name under
                        // "Telephone"; this changes the shared Person object, so later readers of
                        // its directory info see that value.
                        if (persons[j].getDirectoryInfo() == null)
                        {
                            DirectoryInfo initialDirInfo = new DirectoryInfoImpl();
                               
                            initialDirInfo.put("Telephone", persons[j].getName());
                            
                           persons[j].setDirectoryInfo(initialDirInfo);
                        }
                    }
                    personList.add(persons[j]);
                }
            }
            else if (selectedItems[i].getData() instanceof TableParticipant)
            {
                Person p = ((TableParticipant)selectedItems[i].getData()).getPerson();
                
                personList.add(p);
            }
        }
        
        // The array is sized to the list, so it holds exactly the collected entries in selection
        // order.
        return personList.toArray(new Person[personList.size()]);
    }
    

}
