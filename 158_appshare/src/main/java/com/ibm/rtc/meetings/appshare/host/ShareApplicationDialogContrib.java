package com.ibm.rtc.meetings.appshare.host;

import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;

/**
 * The share dialog's "share an application" tab. The projector's sharing menu tells it apart
 * from the other tabs; the tab itself comes with the screen-sharing host, which contributes a
 * subclass to com.ibm.rtc.meetings.ui.shareDialogContributors.
 */
public abstract class ShareApplicationDialogContrib implements ITabbedDialogContribution {
}
