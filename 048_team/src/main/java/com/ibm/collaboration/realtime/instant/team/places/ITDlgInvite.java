/*
 * Collects people to invite to a place and sends each of them an invitation with a message.
 * setITOPlace must be called before open, because createContents reads the place name;
 * setCommunityID supplies the community id sent with each invite. People chosen in the
 * QuickFindWidget reach addInvitee, which keeps list labels unique and stores each contact id as
 * widget data keyed by its label. Sending serializes the place once, then sends and removes
 * invitees one at a time, so after a failure only those not yet sent remain listed.
 */
package com.ibm.collaboration.realtime.instant.team.places;

import com.ibm.collaboration.realtime.instant.team.Activator;
import com.ibm.collaboration.realtime.instant.team.ITDialogLayout;
import com.ibm.collaboration.realtime.instant.team.ITOPlace;
import com.ibm.collaboration.realtime.instant.team.ITWindowIcons;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;

import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.util.Comparator;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Dialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

/**
 * Session invitation dialog.
 */
public class ITDlgInvite extends Dialog
{
  private Label           lblPlacename;
  private Group           chooseGroup;
  private Text            textInvite;
  private Button          sendButton;
  private Button          removeSelectedButton;
  private List            list;
  /** Result of dialog interaction.
   */
  protected Object        result;
  /** Swt display frame.
   */
  protected Shell         shell;
  private ITOPlace        m_ITOPlace;
  /**
   * Sent with every invitation; it stays empty unless setCommunityID is called.
   */
  private String          m_StrCommunityID = new String();

  /** Class constructor.
   *
   * @param parent Parent.
   * @param style Display style.
   */
  public ITDlgInvite(Shell parent, int style)
  {
    super(parent, style);

  }
  
  /** Class constructor.
   *
   * @param parent Parent.
   */
  public ITDlgInvite(Shell parent)
  {
    this(parent, SWT.NONE);
  }
  
  /** Show dialog.
   *
   * @return Result of dialog interaction.
   */
  public Object open()
  {
    Display display = getParent().getDisplay();
    createContents();
    shell.open();
    shell.layout();
    // Blocks until the shell is disposed, after a successful send or by cancel.
    while (!shell.isDisposed()) {
      if (!display.readAndDispatch())
      {
        display.sleep();
      }      
    }
    
    return result;
  }
  
  /** Set associated group place.
   *
   * @param oITOPLace Group place.
   */
  public void setITOPlace( ITOPlace oITOPlace )
  {
    m_ITOPlace = oITOPlace;
  }

  /** Set associated community id.
   *
   * @param strCommunityID Owning community id.
   */
  public void setCommunityID( String strCommunityID )
  {
    m_StrCommunityID = strCommunityID;
  }

  /** Setup dialog display.
   */
  protected void createContents()
  {
    shell = new Shell(getParent(), SWT.DIALOG_TRIM | SWT.APPLICATION_MODAL);
    ITWindowIcons.apply(shell);
    shell.setText("Invite Others");
    GridLayout shellLayout = new GridLayout();
    shellLayout.marginWidth = 0;
    shellLayout.marginHeight = 0;
    shellLayout.verticalSpacing = 0;
    shell.setLayout(shellLayout);
    GridData data = null;

    ITDialogLayout.header(shell, "Invite others",
        "Choose people to invite to this room, add a message, then send your invitations.");

    Composite body = new Composite(shell, SWT.NONE);
    body.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
    GridLayout bodyLayout = new GridLayout(2, false);
    bodyLayout.marginWidth = 16;
    bodyLayout.marginHeight = 12;
    bodyLayout.verticalSpacing = 8;
    body.setLayout(bodyLayout);

    Label roomLabel = new Label(body, SWT.NONE);
    roomLabel.setText("Room");
    lblPlacename = new Label(body, SWT.WRAP);
    // Requires m_ITOPlace to be set already.
    lblPlacename.setText(m_ITOPlace.PlaceName()); 
    lblPlacename.setToolTipText(m_ITOPlace.PlaceName());
    data = new GridData(SWT.FILL, SWT.CENTER, true, false);
    data.widthHint = 330;
    lblPlacename.setLayoutData(data);

    Label messageLabel = new Label(body, SWT.NONE);
    messageLabel.setText("Invitation &message");
    // Empty filler that fills the second column, so the message field below starts its own row
    // across both columns.
    new Label(body, SWT.NONE);
    textInvite = new Text(body, SWT.BORDER | SWT.MULTI | SWT.V_SCROLL | SWT.WRAP);
    GridData messageData = new GridData(SWT.FILL, SWT.CENTER, true, false, 2, 1);
    messageData.heightHint = 54;
    textInvite.setLayoutData(messageData);
    textInvite.setText("Please join this Instant Team Session");

    chooseGroup = new Group(body, SWT.NONE);
    chooseGroup.setText("Choose invitees");
    data = new GridData(SWT.FILL, SWT.FILL, true, true, 2, 1);
    chooseGroup.setLayoutData(data);
    GridLayout groupLayout = new GridLayout();
    groupLayout.marginWidth = 10;
    groupLayout.marginHeight = 10;
    groupLayout.verticalSpacing = 8;
    chooseGroup.setLayout(groupLayout);

    Label pickerLabel = new Label(chooseGroup, SWT.NONE);
    pickerLabel.setText("Find a person");
    Control picker = createInviteePicker(chooseGroup);
    picker.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));

    list = new List(chooseGroup, SWT.BORDER | SWT.V_SCROLL);
    list.addSelectionListener(new ListSelectionListener());
    GridData listData = new GridData(SWT.FILL, SWT.FILL, true, true);
    listData.heightHint = 100;
    listData.widthHint = 390;
    list.setLayoutData(listData);

    removeSelectedButton = new Button(chooseGroup, SWT.PUSH);
    removeSelectedButton.setText("&Remove selected");
    removeSelectedButton.addSelectionListener(new RemoveSelectedButtonSelectionListener());
    data = new GridData(SWT.RIGHT, SWT.CENTER, false, false);
    // At least 26 pixels tall, or taller when the button's natural height is greater.
    data.heightHint = Math.max(26, removeSelectedButton.computeSize(SWT.DEFAULT, SWT.DEFAULT).y);
    removeSelectedButton.setLayoutData(data);

    sendButton = ITDialogLayout.footer(shell, "Send", () -> do_sendButton_widgetSelected(null),
        () -> shell.dispose());
    // Clears the default button, so pressing Enter does not activate any button in the dialog.
    shell.setDefaultButton(null);
    // Send and Remove start disabled because the list is still empty.
    updateActions();

    shell.pack();
    Rectangle sourceBounds = getParent().getMonitor().getClientArea();
    Point shellSize = shell.getSize();
    shell.setLocation(sourceBounds.x + (sourceBounds.width - shellSize.x) / 2,
                      sourceBounds.y + (sourceBounds.height - shellSize.y) / 2);
    // Focus moves to the picker once the shell is shown.
    shell.addListener(SWT.Show, event -> picker.setFocus());
  }

  /**
   * Returns the search control; each result the user picks is added as an invitee.
   */
  protected Control createInviteePicker(Composite parent)
  {
      QuickFindWidget quickBox = new QuickFindWidget(parent, SWT.NONE)
      {
	  @Override
	  public boolean handleSelection(QuickFindResult selected)
	  {
	    // The add is queued on the display and runs later, by which time the dialog may have
	    // closed, so the disposed check comes first.
	    getDisplay().asyncExec(() -> {
	      if (ITDlgInvite.this.shell.isDisposed())
	      {
	        return;
	      }
	      try
	      {
	        // Expects the result data to be a PersonImpl; any failure, including a different type,
	        // drops this selection silently.
	        PersonImpl person = (PersonImpl) selected.getData();
	        ITDlgInvite.this.addInvitee(person.getPerson().getDisplayName(), person.getPerson().getContactId());
	      }
	      catch (Exception ignored)
	      {
	        // Failures while adding the selected person are ignored.
	      }
	    });
	    return true;
	  }
      };
      return quickBox;
  }

  /**
   * Adds one invitee unless the dialog is gone, either value is null, the contact id is empty, or
   * that contact id is already listed. If another person already has the same label, the contact
   * id is appended: a second person shown as Name with id c2 is listed as Name (c2). The new item
   * is then selected, which enables Remove.
   */
  protected void addInvitee(String displayName, String contactId)
  {
    if (shell.isDisposed() || displayName == null || contactId == null || contactId.length() == 0)
    {
      return;
    }

    // Duplicates are found by contact id, which is read back from the data stored under each
    // label.
    for (String item : list.getItems())
    {
      if (contactId.equals(list.getData(item)))
      {
        return;
      }
    }

    String labelText = displayName;
    if (list.getData(labelText) != null)
    {
      labelText = displayName + " (" + contactId + ")";
    }
    list.add(labelText);
    list.setData(labelText, contactId);
    list.setSelection(list.getItemCount() - 1);
    updateActions();
  }

  /**
   * Send needs at least one invitee and Remove needs a selection; sendButton is null until the
   * footer has been built.
   */
  private void updateActions()
  {
    if (sendButton != null)
    {
      sendButton.setEnabled(list.getItemCount() > 0);
    }
    removeSelectedButton.setEnabled(list.getSelectionCount() > 0);
  }

  private class RemoveSelectedButtonSelectionListener extends SelectionAdapter{
    public void widgetSelected(SelectionEvent e) {
      do_removeSelectedButton_widgetSelected(e);
    }
  }

  /**
   * Removes the single selected item and clears the data stored under its label, so a later person
   * with the same name gets the plain label. Any exception is swallowed.
   */
  protected void do_removeSelectedButton_widgetSelected(SelectionEvent e) 
  {
    try
    {
      if ( list.getSelectionCount() > 0 )
      {
        // The label is read before the item is removed because it is the key of the data to clear.
        String strCS = list.getItem( list.getSelectionIndex() );
        list.remove( list.getSelectionIndex() );

        // Clear the data for removed item.
        list.setData( strCS, null );
        updateActions();
      }
    }
    catch( Exception ee )
    {
    }    
  }

  private class SendButtonSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      do_sendButton_widgetSelected(e);
    }
  }
  
  /** Handle invitee submittal.
   *
   * @param e Controlling event.
   */
  protected void do_sendButton_widgetSelected(SelectionEvent e) 
  {
    // Serializes m_ITOPlace once and sends the same bytes with every invite, together with the
    // community id, place name and message text.
    try
    {
      if ( list.getItemCount() == 0 ) return;
      if ( list.getItemCount() > 0 )
    	{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject( m_ITOPlace );
        oos.close();
        while (list.getItemCount() > 0)
        {
          // The contact id is looked up from the item label. Each person leaves the list once
          // their invite is sent, so only those still waiting remain.
          String strItem = list.getItem( 0 );
          Activator.getDefault().getITManageApplication().sendPlaceInvite(
            (String)list.getData(strItem), m_StrCommunityID, baos.toByteArray(), 
            m_ITOPlace.PlaceName(), textInvite.getText() );
          // Removing the first item moves the next invitee to index 0, which the loop reads next.
          list.remove( 0 );
          list.setData( strItem, null );
        }
      }
      
      // Closes the dialog only after every send has succeeded; an empty list returns earlier and
      // leaves the dialog open.
      shell.dispose();
    }
    catch( Exception ee ) 
    {
      // Refreshes the buttons for the invitees still listed and keeps the dialog open so the user
      // can try again.
      updateActions();
      MessageBox box = new MessageBox(shell, SWT.ICON_ERROR | SWT.OK);
      box.setText("Invite Others");
      box.setMessage("Some invitations could not be sent. People still listed have not been invited.");
      box.open();
    }
  }

  private class CancelButtonSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      do_cancelButton_widgetSelected(e);
    }
  }
  
  /**Handle invitation cancellation.
   *
   * @param e Controlling event.
   */
  protected void do_cancelButton_widgetSelected(SelectionEvent e) 
  {
    try
    {
      // Disposing the shell ends the event loop in open.
      shell.dispose();
    }
    catch( Exception ee ) 
    {
    }
  }

  private class ListSelectionListener extends SelectionAdapter {
    public void widgetSelected(SelectionEvent e) {
      do_list_widgetSelected(e);
    }
  }
  
  /**Handle invitation selection.
   *
   * @param e Controlling event.
   */
  protected void do_list_widgetSelected(SelectionEvent e) 
  {
    // A change of selection only changes which buttons are enabled.
    updateActions();
  }

  /**
   * Each method returns a fixed value whatever its argument; compare also prints the class of its
   * first argument.
   */
  public class QuickFindLabelProvider implements Comparator
  {
    public boolean isSelectable(Object value)
    {
      return true;
    }
    public String getMatchingText(Object value)
    { 
      return "gg";
    }

    public String getPrimaryLabel( Object value)
    {
      return "primary";
    }

    public String getSecondaryLabel( Object value)
    {
      return "secondary";
    }

    public String getToolTipText(Object value)
    {
      return "tip";
    }

    public Image getImage(Object value)
    {
      return null;
    }
    
    public void dispose()
    {
      
    }

    public int compare(Object obj1, Object obj2)
    {
      System.out.println(obj1.getClass());
      return 1;
    }

  }
}
