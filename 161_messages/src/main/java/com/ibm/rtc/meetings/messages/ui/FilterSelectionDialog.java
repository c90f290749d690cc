package com.ibm.rtc.meetings.messages.ui;

import com.ibm.rtc.meetings.messages.strings.Messages;
import com.ibm.rtc.meetings.ui.IMessageTag;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog with one checkbox per filterable tag. Discussion tags sit in an indented group under an
 * "all discussion" checkbox. After OK, getFilters maps each tag name to whether its box was
 * checked.
 */
public class FilterSelectionDialog extends Dialog {

	Map<String, Boolean> filters=null;
	private List<Button> filterButtonList=null;
	
	protected Map<String, Boolean> currentFilters;
	
	protected Map<String, IMessageTag> availableTags;
	
	private static final int LEFT_INDENT = 8;
	private static final int DISCUSSION_INDENT = 12;

	private Button allDiscussionButton=null;
	
	
	private Composite mainComposite=null;

	public FilterSelectionDialog(Shell shell, Map<String, Boolean> currentFilters, Map<String, IMessageTag> tags) {
		super(shell);
		setShellStyle(34929);
		// Filled only in okPressed, so it stays empty when the dialog is cancelled. LinkedHashMap
		// keeps the order in which the buttons were created.
		filters=new LinkedHashMap<String, Boolean>(10);
		filterButtonList=new ArrayList<Button>(10);
		this.currentFilters = currentFilters;
		this.availableTags = tags;
	}
	
	@Override
	protected void configureShell(Shell shell) 
	{
		super.configureShell(shell);
		shell.setImage(MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16"));
		shell.setText(Messages.selectMessagesDlgTitle);
	
	}
	

	@Override
	protected Control createDialogArea(Composite parent) 
	{
		mainComposite = new Composite(parent, SWT.NONE);
		if (parent.getLayout() instanceof GridLayout)
		{
			// Set the layout data of the composite if the parent's layout is a GridLayout
			GridData gd=new GridData(SWT.FILL, SWT.FILL, true, true);
			mainComposite.setLayoutData(gd);
		}
		FormLayout formLayout = new FormLayout();
		mainComposite.setLayout(formLayout);
		
		// Create some documentation text
		Label label = new Label(mainComposite, SWT.LEFT | SWT.WRAP);
		label.setText(Messages.selectMessagesDlgTxt);
		FormData data = new FormData();
		data.top = new FormAttachment(0, 0);
		data.left = new FormAttachment (0, LEFT_INDENT);
		data.right = new FormAttachment(100, 0);
		label.setLayoutData(data);

		IMessageTag s;
		CheckSelections cs=new CheckSelections();
		
		// Add a checkbox to allow for all discussion 
		allDiscussionButton = new Button(mainComposite, SWT.CHECK | SWT.LEFT);
		allDiscussionButton.setText(Messages.discussion);

		allDiscussionButton.addSelectionListener(new SelectionAdapter()
		{
			@Override
			public void widgetSelected(SelectionEvent e)
			{
				handleAllDiscussionPressed();
				confirmValidityOfSelection();
			}
		});

		FormData fd2 = new FormData();
		fd2.left = new FormAttachment(0, LEFT_INDENT);
		fd2.right = new FormAttachment(100,0);
		fd2.top = new FormAttachment(label, 4); 
		allDiscussionButton.setLayoutData(fd2);		

		// And a composite to hold all of the discussion buttons
		Composite discussionComp = new Composite(mainComposite, SWT.CHECK | SWT.LEFT);
		FormLayout fl3 = new FormLayout();
		// Discussion buttons sit 8 (group offset) + 12 (margin) + 8 (own left) = 28 pixels from
		// the dialog edge, while the master checkbox sits at 8.
		fl3.marginLeft = DISCUSSION_INDENT; 
		discussionComp.setLayout(fl3);
		
		FormData fd3 = new FormData();
		fd3.left = new FormAttachment(0, LEFT_INDENT);
		fd3.right = new FormAttachment(100,0);
		fd3.top = new FormAttachment(allDiscussionButton, 4); 
		discussionComp.setLayoutData(fd3);			
		
		Button discussionButton = null;
		Button messageButton = null;
		Button tempButton = null;

		
		Iterator<IMessageTag> it = availableTags.values().iterator();
		while(it.hasNext()){
			s = it.next();
			if(s.isFilterable()){
				if(s.isDiscussionMessage()){
					tempButton = new Button(discussionComp, SWT.CHECK | SWT.LEFT);
				}
				else
				{
					tempButton = new Button(mainComposite, SWT.CHECK | SWT.LEFT);
				}
				tempButton.setText(s.getFilterString());
				tempButton.setData(s);
				
				if (currentFilters != null && !currentFilters.isEmpty()  ){
					// Restore the previously chosen state of this filter
					tempButton.setSelection(currentFilters.get((s.getTagName())));
				}
				tempButton.addSelectionListener(cs);	
				filterButtonList.add(tempButton);

				FormData buttonData = new FormData();
				buttonData.left = new FormAttachment(0, LEFT_INDENT);
				buttonData.right = new FormAttachment(100,0);
				
				
				
				// Each group stacks top to bottom in the iteration order of availableTags. The
				// first button of a group is anchored to the group's start and each later one 4
				// pixels below the previous one.
				if(s.isDiscussionMessage()){
					if(discussionButton==null)
						buttonData.top = new FormAttachment(0, 0); 
					else
						buttonData.top = new FormAttachment(discussionButton, 4); 
					discussionButton=tempButton;
				}
				else
				{
					// Non-discussion buttons live in mainComposite, so the first one goes 4 pixels
					// below the whole discussion group.
					if(messageButton==null)
						buttonData.top = new FormAttachment(discussionComp, 4);
					else
						buttonData.top = new FormAttachment(messageButton, 4); 
					messageButton=tempButton;
				}
				tempButton.setLayoutData(buttonData);
			
			}
		}
		
		/* If we are dealing with the default where none of the toggles are set, then set the "alldiscussion" setting to on intially*/
		if (currentFilters == null || currentFilters.isEmpty() ){		
			//Since the initial menu is only going to have the defaults shown, just set them to defaults
			allDiscussionButton.setSelection(true);
			// setSelection on a checkbox fires no selection event, so the master state has to be
			// pushed to the discussion buttons by hand.
			handleAllDiscussionPressed();
		}	
		
		// JFace builds the button bar after the dialog area, so here only the master checkbox is
		// synced. The OK button does not exist yet.
		confirmValidityOfSelection(); 
		// Initialize the control buttons based on the existing filter
		return mainComposite;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent)
	{
		super.createButtonsForButtonBar(parent);
		confirmValidityOfSelection();
	}
	
	/**
	 * Copies the master checkbox state to discussion buttons only. Non-discussion buttons are left
	 * untouched.
	 */
	private void handleAllDiscussionPressed()
	{
		// Set all of the individual toggle buttons
		boolean allSelected = allDiscussionButton.getSelection(); 
		
		Iterator<Button> buttons = filterButtonList.iterator();
		while(buttons.hasNext())
		{
			Button temp = buttons.next();
			if (((IMessageTag)temp.getData()).isDiscussionMessage()) 
				temp.setSelection(allSelected); 
		}
		
	}
	
	
	/**
	 * Button states are read before super.okPressed closes the dialog and disposes the widgets. If
	 * two tags share a tag name, the later button wins.
	 */
	@Override
	protected void okPressed() 
	{		
		/* Persist all of the filter buttons */
		Iterator<Button> buttons =filterButtonList.iterator();
		IMessageTag s=null;
		while(buttons.hasNext())
		{
			Button b = buttons.next();
			s=(IMessageTag)b.getData();
			filters.put (s.getTagName(), b.getSelection());
		}
		
	
		super.okPressed();
	}

	public Map<String, Boolean> getFilters()
	{
		return filters;
	}
	
	/**
	 * The master checkbox is checked only when every discussion button is checked. OK is enabled
	 * only when at least one button of any kind is checked.
	 */
	protected void confirmValidityOfSelection()
	{
		// Make sure that the buttons are all in a valid state
		boolean anySelected = false; 
		// Starts true, so with no discussion tags at all the master checkbox ends up checked.
		boolean allDiscussionSelected = true; 
		
		Iterator<Button> buttons =filterButtonList.iterator();
		IMessageTag s=null;
		while(buttons.hasNext())
		{
			Button b = buttons.next();
			s=(IMessageTag)b.getData();

			if (b.getSelection())
			{
				anySelected = true; 
			}
			else if (s.isDiscussionMessage())
			{
				allDiscussionSelected = false; 
			}
		}
		
		allDiscussionButton.setSelection(allDiscussionSelected);
				
		/* If there are no checkboxes selected, don't allow them to press ok. They can however cancel out of filtering*/
		Button button = getButton(IDialogConstants.OK_ID);
		// Null while the button bar has not been created, as during createDialogArea.
		if (button != null) {
			button.setEnabled(anySelected);
		}
	}
	
	/**
	 * One shared listener for every individual checkbox, re-validating after each toggle.
	 */
	class CheckSelections extends SelectionAdapter{


		@Override
		public void widgetSelected(SelectionEvent e) {
			
			// Check whether everything is valid
			confirmValidityOfSelection(); 
		}
		
	}
}
