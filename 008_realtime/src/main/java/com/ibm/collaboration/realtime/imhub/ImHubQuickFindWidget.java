/*
 * Provides the quick-find box of the contact list and decides what happens when a found person is
 * picked. The hint text depends on whether telephony is allowed or isSutEnabled is true, and both
 * constructors and getQuickTextMsg apply the same test. handleSelection accepts only plain
 * QuickFindResult objects that carry a person. A person with status 0 may be offered an email, if
 * the preference allows and an address check passes, and is shown a warning otherwise. Any other
 * status starts a conversation.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.actions.GroupAction;
import com.ibm.collaboration.realtime.people.internal.PeopleInternalUtil;
import com.ibm.collaboration.realtime.people.internal.PeoplePlugin;
import com.ibm.collaboration.realtime.quickfind.QuickFindFilter;
import com.ibm.collaboration.realtime.quickfind.QuickFindResult;
import com.ibm.collaboration.realtime.quickfind.ui.QuickFindWidget;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.PlatformUI;

public class ImHubQuickFindWidget
    extends QuickFindWidget
    implements QuickFindFilter
{
  /**
   * Sets the hint using the same telephony-or-isSutEnabled test as getQuickTextMsg.
   */
  public ImHubQuickFindWidget(Composite parent, int style)
  {
    super(parent, style);
    if (CommunityAdapter.isAllowTelephony() || PlatformUtil.isSutEnabled())
    {
      setQuickTextMsg(Messages.quickFindText_Tele);

    }
    else
    {
      setQuickTextMsg(Messages.quickFindText);
    }
  }

  public ImHubQuickFindWidget(Composite topComp)
  {
    super(topComp);

    if (CommunityAdapter.isAllowTelephony() || PlatformUtil.isSutEnabled())
    {
      setQuickTextMsg(Messages.quickFindText_Tele);

    }
    else
    {
      setQuickTextMsg(Messages.quickFindText);

    }

  }

  /**
   * Recomputes the hint on each call, so it follows changes made after construction.
   */
  public String getQuickTextMsg()
  {
    String text;
    if (CommunityAdapter.isAllowTelephony() || PlatformUtil.isSutEnabled())
    {
      text = Messages.quickFindText_Tele;

    }
    else
    {
      text = Messages.quickFindText;
    }
    return text;
  }

  public boolean handleSelection(QuickFindResult result)
  {

    String className = QuickFindResult.class.getName();

    // The class name must match exactly, so subclasses of QuickFindResult are reported as
    // unhandled.
    if (!result.getClass().getName().equals(className))
    {
      return QuickFindWidget.STATUS_UNHANDLED;
    }

    Object object = result.getData();

    if (object instanceof PersonInternal)
    {

      handlePersonSelection( (PersonInternal)object);
      return QuickFindWidget.STATUS_HANDLED;
    }
    else
    {
      return QuickFindWidget.STATUS_UNHANDLED;
    }
  }

  private void handlePersonSelection(PersonInternal person)
  {
    // Status 0 takes the email-or-warning path; any other status starts a conversation through the
    // people service.
    if (person.getStatus() == 0)
    {
      // Email is offered only when sendEmailWhenClickOffline is set and isMailAddressAvailable
      // agrees. Otherwise a warning with the cannot-accept-chat message is shown.
      boolean canSendMail =
          ImHub.getDefault().getPrefAsBoolean("sendEmailWhenClickOffline") && isMailAddressAvailable(person);

      if (canSendMail) {
        //offer to send an email to the offline partner
        String email = PeopleInternalUtil.getEmail(person);
        // With no known address the question names the person instead.
        if (email == null)
          email = person.getDisplayName();
        String openQuestionMsg = NLS.bind(Messages.partnerOfflineSendEmail, new Object[]{person.getDisplayName(), email });
        // The mail action runs only when the user answers yes and the action is registered. A null
        // action is skipped without any message.
        if(MessageDialog.openQuestion(null, Messages.sametime, openQuestionMsg)){
        final GroupAction sendMailAction = PeoplePlugin.getDefault().getGroupAction("com.ibm.collaboration.realtime.imhub.actions.SendEmailAction");
        if(sendMailAction != null){
          sendMailAction.setPersons(new Person[] {person});
          sendMailAction.run();
        }
        }
      } else {
        String msg = PeopleUtil.getCannotAcceptChatMsg(person);
        MessageDialog.openWarning(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
            Messages.sametime, msg);
      }
    }
    else
    {
      final PeopleService pService = (PeopleService)PeopleUtil.getPeopleService();
      pService.createConversation(person);
    }
  }

  private boolean isMailAddressAvailable(PersonInternal person)
  {
    boolean isAvailable = false;
    // With no community logged in, the result depends only on the person having an email, and a
    // null person gives false.
    if (!CommunityUtil.isAnyCommunityLoggedIn())
    {
      if (person != null && PeopleInternalUtil.getEmail(person) != null)
      {
        isAvailable = true;
      }
    }
    else
    {
      // When logged in, the person's email is not checked. The result comes from the build number
      // of the server of the person's community.
      CommunityInternal community = CommunityUtil.getCommunity(person.getCommunityId());

      // the server build number follows the comma in the version string
      try {
        String version = community.getServerVersion();
        if(!"unknown".equals(version)) {
          // For example, "a,7600" parses 7600 and gives true, while "a,7499" gives false. With no
          // comma, indexOf returns -1, so the whole string is parsed.
          int buildNumber = Integer.parseInt(version.substring(version.indexOf(",")+1));
          isAvailable = buildNumber >= 7500;
        }
      }catch(Exception e) {
        // Any failure, such as a non-numeric build part or a null community or version, leaves the
        // result false.
        isAvailable = false;
      }
    }
    return isAvailable;
  }


  /**
   * Every result passes this filter.
   */
  public boolean isAllowable(QuickFindResult result)
  {

    return true;
  }
}
