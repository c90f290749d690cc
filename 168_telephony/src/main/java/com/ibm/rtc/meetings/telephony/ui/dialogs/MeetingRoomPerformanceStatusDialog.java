/*
 * Extends a shared performance status dialog to show meeting-room statistics for a session: an
 * overall performance label and a tree of per-item details. On the first refreshUI call,
 * updateStatistics starts a PerformanceAnalyzer check with a listener; later refreshes skip it
 * because _statsUpdated stays true. Results are handed to the UI thread through DisplayLoop's
 * asyncExec, which fills the label and the tree and then repacks the shell. They go into the label
 * and tree built by addPerformanceDetails, so that method is expected to run before results
 * arrive.
 */
package com.ibm.rtc.meetings.telephony.ui.dialogs;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.PerformanceStatusDialog;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.util.ColorCache;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.performance.PerformanceAnalyzer;
import com.ibm.rtc.meetings.core.performance.PerformanceResults;
import com.ibm.rtc.meetings.core.performance.PerformanceResultsListener;
import com.ibm.rtc.meetings.telephony.ui.AVController;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;

public class MeetingRoomPerformanceStatusDialog extends PerformanceStatusDialog {

    private Session _session;

    private Label _labelMeetingsPerformance;

    private Tree _meetingRoomDetailsTree;
    private boolean _statsUpdated = false;

    public MeetingRoomPerformanceStatusDialog(Shell parent, Call call, Session session) {
        super(parent, call);
        this._session = session;
        // Font and colour caches are filled in the constructor, before any widget of the dialog is
        // built.
        FontColorUtils.populateAllCaches();
    }

    /**
     * Builds the meeting-room label and details tree through the base-class helpers.
     */
    public void addPerformanceDetails() {
        addMeetingRoomPerformanceDetails();

    }

    @Override
    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText(Messages.general_stats_title);
    }

    @Override
    public boolean refreshUI() {

        // Statistics are requested before the base refresh runs, and only on the first call; the
        // results are applied later, when the queued runnable runs on the UI thread.
        updateStatistics();

        boolean ret = super.refreshUI();

        return ret;
    }

    @Override
    protected Control createContents(Composite parent) {
        Composite composite = parent;
        // The header strip is added to the raw parent before the base contents are created, so it
        // sits above them.
        TelephonyUtil.createTopBlackCompositeForPopUpDialogs(composite, Messages.general_stats_title_sc, 40);
        composite.setBackground(ColorCache.getCachedColor("POP_UP_DIALOGS_FOREGROUND_COLOR"));

        return super.createContents(composite);

    }

    protected void addMeetingRoomPerformanceDetails() {
        // Keeps the label and tree in fields, because the results runnable fills them later from
        // another call path.
        _labelMeetingsPerformance = createOverallPerformance(Messages.video_stats_labelMeetingsPerformance);
        _meetingRoomDetailsTree = createDetails();
    }

    private boolean isCallConnected() {
        AVController controller = AVController.getController(this._session);
        if (controller != null) {
            return controller.isCallConnected();
        }

        return false;
    }

    private void updateStatistics() {
        // One-shot guard: the flag is set right after the check is started, so repeated refreshUI
        // calls never launch a second check.
        if (!_statsUpdated) {
            PerformanceResultsListener listener = new PerformanceResultsListener() {

                @Override
                public void resultQuerySuccessful(PerformanceResults results) {
                    handleMeetingPerformanceResults(results);
                }

                @Override
                public void resultQueryFailed() {
                    handleMeetingResultsFailed();
                }
            };

            new PerformanceAnalyzer(this._session).executePerformanceCheck(listener);
            _statsUpdated = true;
        }

    }

    private void handleMeetingPerformanceResults(final PerformanceResults results) {
        // The listener may be called off the UI thread; asyncExec moves the widget updates onto
        // the display thread, where SWT requires them.
        DisplayLoop.getDisplay().asyncExec(new Runnable() {

            public void run() {

                // The dialog can be closed between the query and this runnable, so disposed
                // widgets are left alone.
                if (isDisposed())
                    return;

                updateOverallPerformance(_labelMeetingsPerformance, results.getOverallPerformance());

                // One tree row is added per key of the detailed results map, in the map's
                // iteration order, and each row is filled with that key's value.
                for (String key : results.getDetailedPerformance().keySet()) {
                    TreeItem item = createDetail(_meetingRoomDetailsTree, key, false);
                    updateDetail(item, results.getDetailedPerformance().get(key));
                }

                // This will cause the dialog box to auto resize itself to fit
                // the results that have been added in just above.
                getShell().pack();
            }

        });
    }

    private void handleMeetingResultsFailed() {
        // Failures are ignored.
    }

}
