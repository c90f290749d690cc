package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.collaboration.realtime.people.Group;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.QuickfindPlugin;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindDropDown;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ui.quickfind.MeetingPersonQuickFindResult;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog allows the user of the Permissions Editor dialog
 * to select Space participants to be made Managers.
 * <p>
 * This dialog allows the user to search by typing  a user id or user display name.
 *
 */
public class SelectManagerDialog extends Dialog
{
  /**
   * Holds one SelectedUser control per chosen user; okPressed reads the result from these
   * children.
   */
  private Composite addedNamesArea = null;

  /**
   * List of the User ids to add as Managers.  This is the return value of the dialog.
   */
  private List<UserInfo> userIdsToAdd = null;

  /**
   * The Quick Find widget to use, dedicated to this dialog.
   */
  private SelectManagerQuickFindWidget quickFind = null;

  /**
   * Session this dialog is constructed from.
   */
  private Session session = null;

  /**
   * True if the community server is to be used for people lookup.
   * If false, UserLookupService will be used.
   */
  private boolean useCommunitySearch = true;

  private static Logger logger = Logger.getLogger(SelectManagerDialog.class.getName());

  /**
   * Construct this dialog object.
   *
   * @param parentShell the parent shell, or null to create a top-level shell
   * @param useCommunitySearch true to search people through the community server
   */
  public SelectManagerDialog(Shell parentShell, boolean useCommunitySearch)
  {
    // Both search modes are supported; the flag is fixed for the dialog's lifetime and decides how
    // drop and handleSelection behave.
    super(parentShell);
    if (logger.isLoggable(Level.FINE))
    {
      logger.fine("SelectManagerDialog creation, useCommunitySearch:" + useCommunitySearch);
    }
    this.useCommunitySearch = useCommunitySearch;
    // Starts empty so getUsers returns an empty list, not null, after Cancel.
    userIdsToAdd = new ArrayList<UserInfo>();
  }

  /**
   * Set the Session this dialog applies to, needed for the user lookup service call.
   * @param in_session Session
   */
  public void setSession(Session in_session)
  {
    session = in_session;
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#configureShell(org.eclipse.swt.widgets.Shell)
   */
  protected void configureShell(Shell newShell)
  {
    super.configureShell(newShell);
    newShell.setText(Messages.permissionEdit_selectManagerTitle);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.window.Window#setShellStyle(int)
   */
  protected void setShellStyle(int newShellStyle)
  {
    // Keeps the style chosen by the caller and only adds resizing, which the wrapping name area
    // needs.
    super.setShellStyle(newShellStyle | SWT.RESIZE);
  }

  /* (non-Javadoc)
   * @see org.eclipse.jface.dialogs.Dialog#getInitialSize()
   */
  protected Point getInitialSize()
  {
    // Width and height in pixels: 400 by 300.
    return new Point(400, 300);
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#okPressed()
   */
  protected void okPressed()
  {
    // For each user that was selected by the user, add them to the user id list, to pass back to the caller
    for (Control control : addedNamesArea.getChildren())
    {
      if (control instanceof SelectedUser)
      {
        SelectedUser su = (SelectedUser)control;
        // Skip the pane that is being disposed
        if (su.isDisposed())
          continue;

        // Users are added in the order their panes were created; adding the same person twice
        // gives two entries.
        UserInfo ui = new UserInfo();
        ui.userId = su.getUserId();
        ui.displayName = su.getDisplayName();
        userIdsToAdd.add(ui);
      }
    }

    super.okPressed();
  }

  /**
   * Get the list of users that were selected by the user.
   * @return List<UserInfo> of the users that were selected.
   */
  public List<UserInfo> getUsers()
  {
    return userIdsToAdd;
  }

  /*
   * (non-Javadoc)
   * 
   * @see org.eclipse.jface.dialogs.Dialog#createDialogArea(org.eclipse.swt.widgets.Composite)
   */
  @Override
  protected Control createDialogArea(Composite parent)
  {
    Composite main = (Composite) super.createDialogArea(parent);

    Label label = new Label(main, SWT.LEFT | SWT.WRAP);
    label.setText(Messages.permissionEdit_selectManagerDescription);
    Label explainLabel = new Label(main, SWT.LEFT | SWT.WRAP);
    explainLabel.setText(Messages.permissionEdit_selectManagerInput);
    Composite textEntryArea = new Composite(main, SWT.NONE);
    createLookupTextEntryArea(textEntryArea);
    addedNamesArea = new Composite(main, SWT.NONE);

    // Layout the area just under the description label
    FormLayout mainLayout = new FormLayout();
    mainLayout.marginWidth = 8;
    mainLayout.marginHeight = 8;
    main.setLayout(mainLayout);
    FormData label_fd = new FormData();
    label_fd.top = new FormAttachment(0, 0);
    label_fd.left = new FormAttachment(0, 0);
    label_fd.right = new FormAttachment(100, 0);
    label.setLayoutData(label_fd);

    FormData ilabel_fd = new FormData();
    // Each row is attached 4 pixels below the previous one and stretched across the full width:
    // description, instruction, search box, then selected names.
    ilabel_fd.top = new FormAttachment(label, 4);
    ilabel_fd.left = new FormAttachment(0, 0);
    ilabel_fd.right = new FormAttachment(100, 0);
    explainLabel.setLayoutData(ilabel_fd);

    FormData finnerargs_fd = new FormData();
    finnerargs_fd.top = new FormAttachment(explainLabel, 4);
    finnerargs_fd.left = new FormAttachment(0, 0);
    finnerargs_fd.right = new FormAttachment(100, 0);
    textEntryArea.setLayoutData(finnerargs_fd);

    FormData namearea_fd = new FormData();
    namearea_fd.top = new FormAttachment(textEntryArea, 4);
    namearea_fd.left = new FormAttachment(0, 0);
    namearea_fd.right = new FormAttachment(100, 0);
    // Only the names area is pinned to the bottom, so it takes all the extra height when the
    // dialog is resized.
    namearea_fd.bottom = new FormAttachment(100, 0);
    addedNamesArea.setLayoutData(namearea_fd);

    final RowLayout rowLayout = new RowLayout(SWT.HORIZONTAL);
    // Wrap lets the chosen names flow onto new rows instead of widening the dialog.
    rowLayout.wrap = true;
    rowLayout.center = true;
    rowLayout.fill = true;
    rowLayout.pack = true;
    addedNamesArea.setLayout(rowLayout);

    return main;
  }

  /**
   * Create the Widgets that are to be used to search for the name.
   * @param parent
   */
  private void createLookupTextEntryArea(Composite parent)
  {
    parent.setLayout(new FillLayout());
    quickFind = new SelectManagerQuickFindWidget(parent, SWT.BORDER);
  }

  /**
   * Lookup the user to add on a separate thread.
   *
   * @param searchString the search text.
   */
  private void asyncLookupUsers(final String searchString)
  {
    // The meeting-server lookup runs in a background Job so the UI thread is not blocked during
    // the HTTP call.
    Job lookupJob = new Job("STM Lookup User")
    {
      @Override
      public IStatus run(IProgressMonitor monitor)
      {
        if (logger.isLoggable(Level.FINER))
        {
          logger.finer("Executing userLookup to meeting server with search string:" + searchString);
        }

        // The result may be null; displaySearchResultsOnDisplayThread treats null as no matches.
        List<UserInfo> userResults = UserLookupService.lookupUsers(session.getHttpClientManager(), searchString);

        if (logger.isLoggable(Level.FINEST) && (userResults != null))
        {
          for (UserInfo ui : userResults)
          {
            logger.finest("Result:  " + ui.userId + "-" + ui.displayName);
          }
        }
        
        // Get back to the UI thread
        displaySearchResultsOnDisplayThread(userResults);

        return Status.OK_STATUS;
      }

    };
    lookupJob.schedule();
  }

  /**
   * Load the search results onto the UI thread.
   * @param results List<UserInfo> of the search results, may be null.
   */
  private void displaySearchResultsOnDisplayThread(final List<UserInfo> results)
  {
    // The widgets may only be touched on the SWT display thread, so the results are handed back
    // through asyncExec.
    Display.getDefault().asyncExec(new Runnable()
    {
      public void run()
      {
        // A null result list gives an empty array, which still updates the drop-down to show no
        // matches.
        QuickFindResult[] qfResults = new QuickFindResult[results == null ? 0 : results.size()];
        for (int i=0; i<qfResults.length; i++)
        {
          UserInfo result = results.get(i);
          qfResults[i] = new MeetingPersonQuickFindResult(result.userId, result.displayName);
        }

        quickFind.updateSearch(qfResults);
      }
    });
  }

  /**
   * Add the user to the display of user names selected/added so far.
   * @param person the selected person
   */
  private void addUser(Person person)
  {
    // Each pick adds a new pane; the layouts are redone so the pane appears and the parent makes
    // room for a new row.
    SelectedUser selectedUser = new SelectedUser(addedNamesArea,SWT.NONE);
    selectedUser.setUserInformation(person.getContactId(), person.getDisplayName());

    addedNamesArea.layout(true);
    addedNamesArea.getParent().layout(true);
  }

  /**
   * Add the user to the display of user names selected/added so far.
   * @param Mpqfr the selected search result
   */
  private void addUser(MeetingPersonQuickFindResult Mpqfr)
  {
    SelectedUser selectedUser = new SelectedUser(addedNamesArea,SWT.NONE);
    selectedUser.setUserInformation(Mpqfr.getUserId(), Mpqfr.getDisplayName());

    addedNamesArea.layout(true);
    addedNamesArea.getParent().layout(true);
  }


  /**
   * The QuickFindWidget, used for searching and selecting names.
   *
   */
  private class SelectManagerQuickFindWidget extends QuickFindWidget implements QuickFindFilter
  {

    public SelectManagerQuickFindWidget(Composite parent, int style)
    {
      super(parent, style);
    }

    /*
     * (non-Javadoc)
     *
     * @see com.ibm.collaboration.realtime.quickfind.QuickFindFilter#isAllowable(com.ibm.collaboration.realtime.quickfind.QuickFindResult)
     */
    public boolean isAllowable(QuickFindResult result)
    {
      // The data type is checked before the result type: person data is allowed and group data is
      // rejected even on a meeting-server result.
      Object data = result.getData();
      boolean allowed = false;
      if (data instanceof Person)
      {
        allowed = true;
      }
      else if (data instanceof Group)
      {
        allowed = false;
      }
      else if (result instanceof MeetingPersonQuickFindResult)
      {
        allowed = true;
      }
      return allowed;
    }

    /**
     * With meeting-server search, typing only opens an empty drop-down; the real results arrive
     * later from asyncLookupUsers.
     */
    @Override
    public void drop(String searchText)
    {
      // If using community based, then call the super classes logic
      // which calls the comm person service class
      if (useCommunitySearch)
      {
        super.drop(searchText);
      }
      else
      {
        // We are using the Meeting server to lookup users, so
        // we really don't have any results to populate in the drop down here.
        // Just pass an empty list.
        if (getQuickFindDropDown() == null)
        {
          // The drop-down is created once and reused; later drops only repopulate it.
          setQuickFindDropDown(new QuickFindDropDown(this, new QuickFindResult[0], searchEnabled));
        }
        else
        {
          getQuickFindDropDown().populate(new QuickFindResult[0]);
        }

        // Preselects the first item only when the arrow-key quickfind setting is off.
        if (!QuickfindPlugin.isUseArrowKeyForQuickfind())
        {
          getQuickFindDropDown().selectNextItem();
        }

        getQuickFindDropDown().drop();
      }
    }

    @Override
    public void handleSelection()
    {
      // If using community based, then call the super classes logic
      // which calls the comm person service class
      if (useCommunitySearch)
      {
        super.handleSelection();
      }
      else
      {
        // We are using the Meeting server to lookup users, so
        // we have to make an async lookup through UserLookupService.
        String txt = getTextBox().getText();
        // The search uses the box text as it stands, and an empty string is sent as is.
        asyncLookupUsers(txt);
      }
    }

    /* (non-Javadoc)
     * This is called if the user clicks on a displayed search result.
     */
    public boolean handleSelection(QuickFindResult result)
    {
      Object data = result.getData();
      if (data instanceof Person)
      {
        Person person = (Person) data;
        addUser(person);
      }
      else if (result instanceof MeetingPersonQuickFindResult)
      {
        MeetingPersonQuickFindResult mpqfr = (MeetingPersonQuickFindResult) result;
        addUser(mpqfr);
      }

      return STATUS_HANDLED;

    }

  }

}
