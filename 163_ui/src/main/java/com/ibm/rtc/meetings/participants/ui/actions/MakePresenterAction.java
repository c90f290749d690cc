package com.ibm.rtc.meetings.participants.ui.actions;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ui.IParticipantView;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;

import java.util.ArrayList;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;

/**
 * Top-level Action for 'enable presenter' context menu item.
 * 
 */
public class MakePresenterAction extends AbstractMeetingAction
{

  /* ID for this Action's contribution */
  public static final String ACTION_ID = "com.ibm.rtc.meetings.participants.ui.actions.MakePresenterAction";

  // the participants that are selected
  Participant[] selectedParticipants = null;

  private static Logger logger = Logger.getLogger(MakePresenterAction.class.getName());

  /**
   * Constructor.
   *
   */
  public MakePresenterAction()
  {
    // A check box: the checked state shows whether the selected participant may present.
    super(Action.AS_CHECK_BOX);
    setId(ACTION_ID);
    setText(Messages.makePresenterActionTxt);
    setToolTipText(Messages.makePresenterActionTxt);
  }

  /*
   * (non-Javadoc)
   * 
   * @see com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction#dispose()
   */
  public void dispose()
  {
    super.dispose();
    // Releasing the selection leaves isEnabled unable to evaluate until setSelection is called
    // again.
    this.selectedParticipants = null;
    return;
  }

  /**
   * Override isEnabled in the action rather than setting the 'Enabled' status directly, so the state is
   * evaluated each time it is queried.
   * 
   * @return True if Make Presenter is available
   */
  public boolean isEnabled()
  {
    // Re-evaluated on every query so the state follows the current presenter policy without
    // listening for policy changes.
    evaluateIsEnabled();
    return super.isEnabled();
  }

  public MakePresenterAction(IParticipantView ehActionsContainer) {
  }

  /**
   * @param selectedParticipants Array of selected remote participants
   */
  public void setSelection(Participant[] selectedParticipants)
  {
    if (logger.isLoggable(Level.FINEST))
    {
      logger.entering(MakePresenterAction.class.getName(), "setSelection", selectedParticipants);
    }
    // A null selection keeps the previous one instead of clearing it.
    if (selectedParticipants != null)
    {
      this.selectedParticipants = selectedParticipants;
      evaluateIsEnabled();
    }
    if (logger.isLoggable(Level.FINEST))
    {
      logger.exiting(MakePresenterAction.class.getName(), "setSelection");
    }
  }

  /**
   * Sets whether Make Presenter is enabled and checked, based on the selected participant and the presenter policy.
   */
  private void evaluateIsEnabled()
  {
    // Multiple or shadow selections are handled first; every later branch reads only
    // selectedParticipants[0].
    if ((selectedParticipants == null) || (selectedParticipants.length != 1) || selectedParticipants[0].isShadow()) // Disable if no user, multiple users or shadow user selected
    {
      setEnabled(false);
    }
    else if (isOwnersAndManagersMode()) // Is this 'Owners and Managers only' mode or not?
    {
      // In this mode only managers, the space owner or the space creator can be toggled; anyone
      // else cannot be made a presenter here.
      if (getPermissionsController().isManager(selectedParticipants[0].getName()) || (selectedParticipants[0].getName().equals(getSession().getSpaceOwnerId())) || (selectedParticipants[0].getName().equals(getSession().getSpaceCreator())))
      {
        boolean availOfPresenter = getPermissionsController().isPermissionAvailable("present", selectedParticipants[0].getName());

        this.setEnabled(true);
        this.setChecked(availOfPresenter);
      }
      else
      {
        this.setEnabled(false);
      }
    }
    else if (this.isEveryonePresenterMode()) // Is this 'Everyone can present' mode or not?
    {
      // Everyone may already present, so the box is shown checked and cannot be changed.
      setEnabled(false);
      this.setChecked(true);
    }
    else
    // any other presenter policy
    {
      // Any other policy lets any single selected participant be toggled, with the box showing
      // their current permission.
      boolean availOfPresenter = getPermissionsController().isPermissionAvailable("present", selectedParticipants[0].getName());

      this.setEnabled(true);
      this.setChecked(availOfPresenter);
    }
  }

  /**
   * Get the PermissionsController
   * 
   * @return The Session's PermissionsController
   * 
   */
  protected PermissionsController getPermissionsController()
  {
    return (PermissionsController) getSession().getController("permissionsController");
  }

  /**
   * Called when the Action is run, sets the selected user as a presenter or removes them from being a presenter if they are
   * currently a presenter.
   */
  public void run()
  {
    // if there is a selection
    if (selectedParticipants != null)
    {
      ArrayList<String> presentersToAdd = new ArrayList<String>();
      ArrayList<String> presentersToRemove = new ArrayList<String>();
      PermissionsController permController = getPermissionsController();

      // if the user is a presenter, we want to remove them from the list
      if (permController.isPresenter(selectedParticipants[0].getName()))
      {
        presentersToRemove.add(selectedParticipants[0].getName());
      }
      else
      // we are setting the user as a presenter
      {
        presentersToAdd.add(selectedParticipants[0].getName());
      }
      permController.updatePresenterList(presentersToAdd, presentersToRemove);
    }
  }

  public void setSession(Session session)
  {
    super.setSession(session);
  }

  @Override
  protected void handlePolicyAvailable(Map stats) {}

  /**
   * Is the presenter policy limited to exactly the owner, manager and creator roles?
   * 
   * @return Is in Owners and Managers only mode or not
   */
  private boolean isOwnersAndManagersMode()
  {
    boolean retVal = false;
    // The same "present" role list is read again by isEveryonePresenterMode, so one isEnabled call
    // queries it twice.
    ArrayList authorizedRolesForChosenMode = (ArrayList) getPermissionsController().getPermittedRoles("present");

    // Requires exactly three roles: a list with owner, manager, creator and one more role does not
    // count as this mode.
    if ((authorizedRolesForChosenMode != null) && (authorizedRolesForChosenMode.size() == 3) && (authorizedRolesForChosenMode.contains("owner")) && (authorizedRolesForChosenMode.contains("manager")) && (authorizedRolesForChosenMode.contains("creator")))
    {
      retVal = true;
    }

    return retVal;
  }

  /**
   * Is the presenter policy set to 'Everyone'?
   * 
   * @return boolean true if Everyone can present
   */
  private boolean isEveryonePresenterMode()
  {
    boolean retVal = false;
    ArrayList availableToParticipantsInChosenMode = (ArrayList) getPermissionsController().getPermittedRoles("present");

    // A null role list is treated as no restriction, so it means everyone can present. The
    // anonymous and authentic pair together also counts as everyone.
    if ((availableToParticipantsInChosenMode == null) || (availableToParticipantsInChosenMode.contains("all")) || (availableToParticipantsInChosenMode.contains("anonymous") && (availableToParticipantsInChosenMode.contains("authentic"))))
    {
      retVal = true;
    }

    return retVal;
  }
}
