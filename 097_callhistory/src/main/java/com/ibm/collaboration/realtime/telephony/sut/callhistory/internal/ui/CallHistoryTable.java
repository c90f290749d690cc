/*
 * Shows call logs in a people table: each single call becomes a TableCall row, and each conference
 * becomes a TableConference row followed by one TableParticipant row per participant.
 * add(Object[]) batches the rows into the base table, and the viewer sorts them newest first and
 * filters them by call type through the show methods. removeSelected records the selected row
 * index before deleting from the CallLogManager, and setSelected later uses that index to pick the
 * row to select and to update the toolbar. Property listeners refresh the rows of a changed person
 * later on the display thread. The context menu is trimmed and extended to fit the kind of row
 * selected.
 */
package com.ibm.collaboration.realtime.telephony.sut.callhistory.internal.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.ui.PersonGroupTable;
import com.ibm.collaboration.realtime.people.internal.ui.TablePerson;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallHistoryActivator;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLog;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.CallLogManager;
import com.ibm.collaboration.realtime.telephony.sut.callhistory.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableColumn;
import com.ibm.collaboration.realtime.ui.tableextension.DynamicTableExtension;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.internal.PluginActionContributionItem;

/**
 * Table of call history rows, built on PersonGroupTable and also listening for person changes so
 * it can refresh that person's call rows.
 */
public class CallHistoryTable extends PersonGroupTable implements PropertyChangeListener {

  /**
   * Filter installed on the viewer in the constructor; the show methods change its mode and then
   * refresh the viewer so it is applied again.
   */
  private final CallHistoryViewerFilter _viewerFilter;

  /**
   * Toolbar whose buttons setSelected updates; it must be set before setSelected runs on a table
   * that has rows.
   */
  private CallHistoryToolbar _toolbar;

  /**
   * Listener handed out through getPropertyChangeListener; it refreshes every TablePerson row for
   * the person that changed.
   */
  private final PropertyChangeListener _personListener = new PersonListener();

  /**
   * Backing rows for a virtual table, filled by setElements and read by index in SetDataListener.
   */
  private List<Object> _elements;

  /**
   * Row to select on the next setSelected; after one use with a nonzero value it falls back to 0,
   * the top row.
   */
  private int _selectionIndex = 0;

  /**
   * Row index saved by removeSelected just before a deletion, so the next setSelected can select
   * the row that took its place; 0 means no pending deletion.
   */
  private int _selectionIndexDelete = 0;

  private final RemoveConfAction _removeConfEntry;

  private final SetUnansweredAction _setUnansweredAction = new SetUnansweredAction();

  private final CopyPhoneNumberAction _copyNumberAction = new CopyPhoneNumberAction();

  public static final String ID_CALL_TYPE = "call_type";
  public static final String ID_CALL_TIME = "call_time";
  public static final String ID_CALL_START_TIME = "call_start_time";
  public static final String ID_CALL_DURATION = "call_duration";
  public static final String ID_CALL_DATE = "call_date";
  public static final String ID_CALL_COMPANY = "call_company";
  public static final String ID_CALL_PHONE_NUMBER = "call_phone_number";
  // array for manipulating the call history context menu if an external
  // number was selected
  // the array consists of a list of the contextmenu items that should be
  // visible corresponding to the action delegates id
  public static final String[] EXTERNAL_NUMBER_ACTIONS = {
      "com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate",
      "com.ibm.sametime.sut.ui.phonebook.actions.AddToPhonebookAction" };

  public static final String CONTEXT_CALL_HISTORY_TABLE = "CallHistoryTable";

  /**
   * Logger used by the menu actions to record caught exceptions at FINE level.
   */
  private Logger s_logger = Logger.getLogger(CallHistoryTable.class.getName());

  /**
   * Builds a single-selection table with headers, the newest-first comparator, the call type
   * filter, and Delete key and double-click handlers, with hover cards turned off.
   */
  public CallHistoryTable(Composite parent) {
    super(parent, SWT.SINGLE | SWT.V_SCROLL | SWT.BORDER | SWT.FULL_SELECTION);
    super.setContext(CONTEXT_CALL_HISTORY_TABLE);
    _removeConfEntry = new RemoveConfAction();
    // SWT Table properties
    final Table table = getTable();
    table.setHeaderVisible(true);
    table.setLinesVisible(false);
    final TableViewer tabViewer = getTableViewer();
    tabViewer.setComparator(new CallHistoryComparator());
    table.addListener(SWT.KeyUp, new DeleteListener());
    table.addListener(SWT.MouseDoubleClick, new DoubleClickListener());
    _viewerFilter = new CallHistoryViewerFilter();
    tabViewer.addFilter(_viewerFilter);
    setShowHoverCard(false);
  }

  /**
   * Gives the table the toolbar that setSelected enables or disables for the current selection.
   */
  protected void setCallHistoryToolbar(CallHistoryToolbar toolbar) {
    _toolbar = toolbar;
  }

  public TableItem[] getSelectedItems() {
    return (getTable().getSelection());
  }

  protected PropertyChangeListener getPropertyChangeListener() {
    return _personListener;
  }

  /**
   * Changes the menu for the first selected row: for an external-number call it keeps only the
   * allowed actions, and it adds Remove for conferences, Mark as unanswered for outgoing calls and
   * Copy number when phone numbers are shown. Only items already in the manager are filtered,
   * because the base class adds its own items at the end, after the filtering.
   */
  protected void addMenuItemsToContextMenu(final IMenuManager manager) {
    final Object[] selected = super.getSelected();
    boolean isExtNumberHack = false;
    // if the selected line in the history table is an external call
    // (phone number only), only the actions listed in
    // EXTERNAL_NUMBER_ACTIONS stay in the menu
    if (selected != null && selected.length != 0 && selected[0] instanceof TableCall) {
      if (((TableCall) selected[0]).getCallLog().isExternalNumber()) {
        isExtNumberHack = true;
      }
    }
    if (isExtNumberHack) {
      // we have to remove every item which is not in the
      // "EXTERNAL_NUMBER_ACTIONS" array
      final IContributionItem items[] = manager.getItems();
      if (items != null && items.length > 0) {
        // The loop walks the array returned by getItems, so removing entries from the manager does
        // not shift the loop.
        for (int i = 0; i < items.length; i++) {
          boolean found = supportsExternalNumber(items[i].getId());
          if (!found) {
            // remove from menu
            manager.remove(items[i].getId());
          } else {
            // A kept plugin action may be the call action, whose label then switches between call
            // and video call.
            if (items[i] instanceof PluginActionContributionItem) {
              checkForCallOrVideoCallOption(((PluginActionContributionItem) items[i]).getAction());
            }
          }
        }
      }
    }
    if (selected != null && selected.length != 0
        && selected[0] instanceof TableConference) {
      manager.add(_removeConfEntry);
    }
    if (selected != null
        && selected.length != 0
        && selected[0] instanceof TableCallLog
        && ((TableCallLog) selected[0]).getCallLog().getType() == CallLog.CALL_TYPE_OUTGOING) {
      manager.add(_setUnansweredAction);
    }
    // The copy action is always added when phone numbers are shown, but it is enabled only for a
    // TableCallLog row with a non-empty number.
    if (CallHistoryActivator.getDefault().isShowPhoneNumber()) {
      manager.add(_copyNumberAction);
      String phoneNumber = null;
      if (selected != null && selected.length != 0 && selected[0] instanceof TableCallLog) {
        phoneNumber = ((TableCallLog) selected[0]).getCallLog().getPhoneNumber();
      }
      if (phoneNumber != null && phoneNumber.length() > 0) {
        _copyNumberAction.setEnabled(true);
      }
      else {
        _copyNumberAction.setEnabled(false);
      }

    }

    super.addMenuItemsToContextMenu(manager);
  }

  /**
   * @param selection
   */
  public void removeSelected(Object selection) {
    // The && makes the confirmation dialog appear only for TableCallLog rows, and the deletion
    // happens only if the user confirms.
    if (selection instanceof TableCallLog
        && confirmRemoveHistory(Messages.dialog_delete_history_entry_title,
        Messages.dialog_delete_history_selected)) {
      // Saved before the delete so that a later setSelected selects the row that moves into this
      // position.
      _selectionIndexDelete = getTable().getSelectionIndex();
      // removing directly from call log
      CallLogManager.getInstance().delete(((TableCallLog) selection).getCallLog());
    }
  }

  /**
   * Runs for a change to a person: it collects that person's TableCall rows now and refreshes them
   * later on the display thread.
   */
  public void propertyChange(final PropertyChangeEvent evt) {
    final List callLogs = getTableCallLogs((Person) evt.getSource());
    if (callLogs != null) {
      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          // The table may be disposed before the queued runnable runs, so each refresh checks for
          // that first.
          if (!getTableViewer().getTable().isDisposed()) {
            for (Iterator iter = callLogs.iterator(); iter.hasNext();) {
              TableCallLog element = (TableCallLog) iter.next();
              getTableViewer().refresh(element);
            }
          }
        }
      });
    }

  }

  /**
   * Adds one log: a conference adds its own row and then one row per participant, and a single
   * call with no participants adds nothing. Anything that is not a CallLog is ignored.
   */
  public void add(Object input) {
    if (input instanceof CallLog) {
      final CallLog call = (CallLog) input;
      if (call.isConference()) {
        final TableConference conf = new TableConference(call);
        super.add(conf);
        Person persons[] = call.getParticipants();
        for (int i = 0; i < persons.length; i++) {
          super.add(new TableParticipant(conf, persons[i]));
        }
      }
      else if (call.getParticipants().length > 0) {
        super.add(new TableCall(call));
      }
    }
  }

  /**
   * Batch version of add: null entries and non-CallLog entries are skipped, every row goes to the
   * base table in a single call, and then the selection is restored.
   */
  public void add(Object[] inputArray) {
    if (inputArray == null) {
      return;
    }
    List list = new ArrayList();
    for (int j = 0; j < inputArray.length; j++) {
      if (inputArray[j] == null || !(inputArray[j] instanceof CallLog)) {
        continue;
      }
      final CallLog call = (CallLog) inputArray[j];
      if (call.isConference()) {
        final TableConference conf = new TableConference(call);
        list.add(conf);
        Person persons[] = call.getParticipants();
        for (int i = 0; i < persons.length; i++) {
          list.add(new TableParticipant(conf, persons[i]));
        }
      }
      else if (call.getParticipants().length > 0) {
        list.add(new TableCall(call));
      }
    }

    super.add(list.toArray());
    // Runs after the rows are added, so the item count it checks already includes them.
    setSelected();

  }

  protected void setSelectedIndex(int index) {
    _selectionIndex = index;

  }

  /**
   * Picks the row to select. If a deletion is pending at index 3 and the table now has 5 items,
   * row 3 is selected, which is the row that moved up. If the deletion was at index 5 with 5 items
   * left, row 4 is selected. A deletion of row 0 leaves the saved index at 0 and behaves like no
   * deletion. An empty table selects nothing and leaves the toolbar as it is.
   */
  private void setSelected() {
    if (_selectionIndexDelete != 0) {
      if (_selectionIndexDelete < getTable().getItemCount()) {
        _selectionIndex = _selectionIndexDelete;
      }
      else {
        _selectionIndex = _selectionIndexDelete - 1;
      }
      _selectionIndexDelete = 0;
    }
    if (_selectionIndex < getTable().getItemCount()) {
      super.select(_selectionIndex);
      _toolbar.setEnabledFor(getSelectedItems());
      // Only a one-time index is reset, so later calls select the top row again.
      if (_selectionIndex > 0) {
        _selectionIndex = 0;
      }
    }

  }

  /**
   * @param actionID
   * @return true if action with the given ID is allowed for external number,
   *         false if action is not allowed
   */
  protected boolean supportsExternalNumber(String actionID) {
    // Exact, case-sensitive match against the allowed action ids; a null id matches none of them.
    for (int i = 0; i < EXTERNAL_NUMBER_ACTIONS.length; i++) {
      if (EXTERNAL_NUMBER_ACTIONS[i].equals(actionID)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Labels the telephony action "video call" or "call", depending on whether the telephony plugin
   * hides the audio option for the people in the selected TableCall rows.
   */
  private void checkForCallOrVideoCallOption(IAction action) {
    if (action == null) {
      return;
    }
    if ("com.ibm.collaboration.realtime.telephony.ui.actions.TelephonyActionDelegate"
        .equalsIgnoreCase(action.getId())) {
      Object[] sel = this.getSelected();
      // The array has one slot per selected row, but only TableCall rows with a non-null person
      // fill it, from the start, so any unused slots at the end stay null.
      Person[] persons = new Person[sel.length];
      int count = 0;
      for (Object s : sel) {
        if (s instanceof TableCall) {
          Person p = ((TableCall) s).getPerson();
          if (p != null) {
            persons[count++] = p;
          }
        }
      }
      if (TelephonyUIPlugin.isHideAudioCallOptionDueToVideoCallOverride(persons)) {
        action.setText(com.ibm.collaboration.realtime.telephony.core.strings.Messages.video_call);
      }
      else {
        action.setText(Messages.tooltip_call);
      }
    }
  }

  /**
   * Shows an OK/Cancel dialog on the table's shell and returns true only if the user chooses OK.
   */
  protected boolean confirmRemoveHistory(String tltle, String message) {
    return MessageDialog.openConfirm(getTable().getShell(), tltle, message);
  }

  /**
   * Declares the columns in order: type, status, name, optional company, optional phone number,
   * then either start time and duration or a single time column, and last the date. With company
   * and phone hidden and duration shown, the indexes are type 0, status 1, name 2, start 3,
   * duration 4 and date 5. Widths are larger when high contrast is on.
   */
  protected void addTableExtensions() {
    int count = 0;
    DynamicTableExtension ext = new DynamicTableExtension();
    DynamicTableColumn col;
    col = new DynamicTableColumn();
    col.id = ID_CALL_TYPE;
    col.label = "";
    // count++ gives each column the next index, so the optional columns move every column after
    // them to the right.
    col.index = count++;
    col.alignment = SWT.LEFT;
    col.width = 26;
    ext.addColumn(col);
    col = new DynamicTableColumn();
    col.id = "status";
    col.label = "";
    col.index = count++;
    col.alignment = SWT.CENTER;
    col.width = 40;
    ext.addColumn(col);
    col = new DynamicTableColumn();
    col.id = "name";
    col.index = count++;
    col.alignment = SWT.LEFT;
    col.label = Messages.label_call_with;
    col.width = SwtUtils.usingHighContrast() ? 300 : 200;
    ext.addColumn(col);
    if (CallHistoryActivator.getDefault().isShowCompany()) {
      col = new DynamicTableColumn();
      col.id = ID_CALL_COMPANY;
      col.label = Messages.label_company;
      col.index = count++;
      col.alignment = SWT.LEFT;
      col.width = SwtUtils.usingHighContrast() ? 180 : 120;
      ext.addColumn(col);
    }
    if (CallHistoryActivator.getDefault().isShowPhoneNumber()) {
      col = new DynamicTableColumn();
      col.id = ID_CALL_PHONE_NUMBER;
      col.label = Messages.label_phone_number;
      col.index = count++;
      col.alignment = SWT.LEFT;
      col.width = SwtUtils.usingHighContrast() ? 180 : 120;
      ext.addColumn(col);
    }
    if (CallHistoryActivator.getDefault().isShowDuration()) {
      col = new DynamicTableColumn();
      col.id = ID_CALL_START_TIME;
      col.label = Messages.label_start_time;
      col.index = count++;
      col.alignment = SWT.LEFT;
      col.width = SwtUtils.usingHighContrast() ? 130 : 95;
      ext.addColumn(col);
      col = new DynamicTableColumn();
      col.id = ID_CALL_DURATION;
      col.label = Messages.label_duration;
      col.index = count++;
      col.alignment = SWT.RIGHT;
      col.width = SwtUtils.usingHighContrast() ? 120 : 85;
      ext.addColumn(col);
    }
    else {
      col = new DynamicTableColumn();
      col.id = ID_CALL_TIME;
      col.label = Messages.label_time;
      col.index = count++;
      col.alignment = SWT.LEFT;
      col.width = SwtUtils.usingHighContrast() ? 120 : 85;
      ext.addColumn(col);
    }
    col = new DynamicTableColumn();
    col.id = ID_CALL_DATE;
    col.label = Messages.label_date;
    col.index = count++;
    col.alignment = SWT.LEFT;
    col.width = SwtUtils.usingHighContrast() ? 300 : 200;
    ext.addColumn(col);
    // A single label provider supplies the text and images for all of these columns.
    ext.setLabelProvider(new CallHistoryStatusProvider());
    addExtension(ext);
  }

  /**
   * Fills the virtual backing list. Unlike add, it keeps single calls that have no participants,
   * and it casts every entry to CallLog, so any other type throws ClassCastException. It then sets
   * the item count so the table asks for exactly that many rows.
   */
  void setElements(Object[] inputArray) {
    _elements = new ArrayList<Object>();
    for (int j = 0; j < inputArray.length; j++) {
      final CallLog call = (CallLog) inputArray[j];
      if (call.isConference()) {
        final TableConference conf = new TableConference(call);
        _elements.add(conf);
        Person persons[] = call.getParticipants();
        for (int i = 0; i < persons.length; i++) {
          _elements.add(new TableParticipant(conf, persons[i]));
        }
      }
      else {
        _elements.add(new TableCall(call));
      }
    }
    getTable().setItemCount(_elements.size());
  }

  public int getShowFlag() {
    return _viewerFilter.getShowFlag();
  }

  /**
   * Each show method sets the filter mode, re-filters all rows and then reselects a row from the
   * filtered result.
   */
  public void showAllCalls() {
    _viewerFilter.showAllCalls();
    getTableViewer().refresh();
    setSelected();
  }

  public void showIncomingCalls() {
    _viewerFilter.showIncomingCalls();
    getTableViewer().refresh();
    setSelected();
  }

  public void showOutgoingCalls() {
    _viewerFilter.showOutgoingCalls();
    getTableViewer().refresh();
    setSelected();
  }

  public void showMissedCalls() {
    _viewerFilter.showMissedCalls();
    getTableViewer().refresh();
    setSelected();
  }

  public void showUnansweredCalls() {
    _viewerFilter.showUnansweredCalls();
    getTableViewer().refresh();
    setSelected();
  }

  /**
   * Returns every TableCall row for the person; the list is empty, never null, when there are
   * none.
   */
  private List<TableCall> getTableCallLogs(Person person) {
    final Object[] tableItems = getTableItems();
    final List<TableCall> tableList = new ArrayList<TableCall>();
    for (int i = 0; i < tableItems.length; i++) {
      if (tableItems[i] instanceof TableCall) {
        if (((TableCall) tableItems[i]).getPerson().equals(person)) {
          tableList.add(((TableCall) tableItems[i]));
        }
      }
    }
    return tableList;
  }

  /**
   * Unlike getTableCallLogs, this matches any TablePerson row and returns null when there are no
   * items or no person.
   */
  private List<TablePerson> getTablePersons(Person person) {
    Object[] tableItems = getTableItems();
    if (tableItems == null || person == null) {
      return null;
    }

    List<TablePerson> list = new ArrayList<TablePerson>();
    for (int i = 0; i < tableItems.length; i++) {
      Object object = tableItems[i];

      if (object instanceof TablePerson) {
        TablePerson tablePtr = (TablePerson) object;
        if (person.equals(tablePtr.getPerson())) {
          list.add(tablePtr);
        }
      }
    }

    return list;
  }

  class PersonListener implements PropertyChangeListener {

    /**
     * A null or empty list means the person has no rows, so nothing is queued.
     */
    public void propertyChange(final PropertyChangeEvent evt) {
      final List persons = getTablePersons((Person) evt.getSource());
      if (persons == null || persons.isEmpty()) {
        return;
      }
      DisplayLoop.getDisplay().asyncExec(new Runnable() {
        public void run() {
          if (!getTableViewer().getTable().isDisposed()) {
            for (Iterator iter = persons.iterator(); iter.hasNext();) {
              getTableViewer().refresh(iter.next());
            }
          }
        }
      });
    }
  }

  class SetDataListener implements Listener {

    private SetDataListener() {}

    /**
     * Handles only SetData, the event a virtual table sends when it needs the data for a row.
     */
    public void handleEvent(Event event) {
      switch (event.type) {
        case SWT.SetData:
          setData(event);
          break;
      }
    }

    /**
     * The item's position in the table is used as the index into _elements, so setElements must
     * already have filled the list to at least that size.
     */
    private void setData(Event event) {
      TableItem item = (TableItem) event.item;
      int i = getTable().indexOf(item);

      item.setData(_elements.get(i));

    }
  }

  /**
   * Custom drawing for conference and participant rows, which draw one image and a label that span
   * columns 1 and 2.
   */
  class ItemListener implements Listener {

    private static final int CONF_SPACE = 2;

    private static final int PERSON_SPACE = 6;

    private static final int INDENT = 16;

    public void handleEvent(Event event) {
      switch (event.type) {
        case SWT.EraseItem:
          eraseItem(event);
          break;
        case SWT.MeasureItem:
          measureItem(event);
          break;
        case SWT.PaintItem:
          paintItem(event);
          break;
      }
    }

    /**
     * Each of columns 1 and 2 asks for half the total width. For a 16-pixel image, CONF_SPACE 2
     * and text 100 pixels wide, each gets (16 + 2 + 100) / 2 = 59. The height is the taller of the
     * image and the text plus 2, and never less than the current height.
     */
    private void measureItem(Event event) {
      if (event.item.getData() instanceof TableConference) {
        if (event.index == 1 || event.index == 2) {
          TableConference conf = (TableConference) event.item.getData();
          Rectangle imageRect = conf.getImage().getBounds();
          Point textArea = event.gc.textExtent(getLabel(conf));
          event.width = (imageRect.width + CONF_SPACE + textArea.x) / 2;
          event.height = Math.max(event.height, Math.max(imageRect.height, textArea.y) + 2);
        }
      }
      else if (event.item.getData() instanceof TableParticipant) {
        if (event.index == 1 || event.index == 2) {
          TableParticipant participant = (TableParticipant) event.item.getData();
          Point textArea = event.gc.textExtent(participant.getName());
          TableColumn col1 = getTableViewer().getTable().getColumn(1);
          Image img = participant.getStatusImage();
          if (img != null) {
            Rectangle imageRect = img.getBounds();
            // The total includes column 1's width and INDENT, so the measured width allows for
            // where a participant's image and name start.
            event.width = (col1.getWidth() + INDENT + imageRect.width + PERSON_SPACE + textArea.x) / 2;
            event.height = Math.max(event.height, Math.max(imageRect.height, textArea.y) + 2);
          }
          else {
            event.width = (col1.getWidth() + INDENT + textArea.x) / 2;
            event.height = Math.max(event.height, textArea.y + 2);
          }

        }
      }
    }

    /**
     * Both columns draw the same image and label from one origin; in column 2 the x is moved left
     * by column 1's width, so the part that falls in column 2 continues where column 1 stopped.
     */
    private void paintItem(Event event) {
      if (event.item.getData() instanceof TableConference) {
        if (event.index == 1 || event.index == 2) {
          TableConference conf = (TableConference) event.item.getData();
          Image img = conf.getImage();
          Rectangle imageRect = img.getBounds();
          String label = getLabel(conf);
          int offset = 0;
          if (event.index == 2) {
            TableColumn col1 = getTableViewer().getTable().getColumn(1);
            offset = col1.getWidth();
          }
          int x = event.x - offset;
          // Centres the image vertically in the row; the text below is centred the same way using
          // its own height.
          int y = event.y + (event.height - imageRect.height) / 2;
          event.gc.drawImage(img, x, y);

          x += imageRect.width + CONF_SPACE;
          y = event.y + (event.height - event.gc.textExtent(label).y) / 2;
          event.gc.drawString(label, x, y);
        }
      }
      else if (event.item.getData() instanceof TableParticipant) {
        if (event.index == 1 || event.index == 2) {
          TableParticipant participant = (TableParticipant) event.item.getData();
          Image img = participant.getStatusImage();
          Rectangle imageRect = img.getBounds();
          String name = participant.getName();
          int offset = 0;
          if (event.index == 2) {
            TableColumn col1 = getTableViewer().getTable().getColumn(1);
            offset = col1.getWidth();
          }
          // Participant content is moved INDENT pixels right so it appears nested under its
          // conference row.
          int x = event.x + INDENT - offset;
          int y = event.y + (event.height - imageRect.height) / 2;
          event.gc.drawImage(img, x, y);

          x += imageRect.width + PERSON_SPACE;
          y = event.y + (event.height - event.gc.textExtent(name).y) / 2;
          event.gc.drawString(name, x, y);
        }
      }
    }

    private void eraseItem(Event event) {}

    private String getLabel(TableConference conf) {
      return conf.getName();
    }
  }

  class MouseListener implements Listener {
    public void handleEvent(Event event) {
      switch (event.type) {
        case SWT.MouseDown:
          mouseDown(event);
          break;
      }
    }

    /**
     * Toggles a conference row only when the click lands on its image: the hit box starts from
     * column 1's bounds, is cut to the image width and is centred vertically to the image height.
     * The full refresh then lets the viewer and filter re-evaluate every row.
     */
    private void mouseDown(Event event) {
      Point pt = new Point(event.x, event.y);
      TableItem item = getTableViewer().getTable().getItem(pt);
      if (item != null && item.getData() instanceof TableConference) {
        TableConference conf = (TableConference) item.getData();
        Rectangle rect = item.getBounds(1);
        Rectangle imageRect = conf.getImage().getBounds();
        rect.width = imageRect.width;
        rect.y += (rect.height - imageRect.height) / 2;
        rect.height = imageRect.height;
        if (rect.contains(pt)) {
          conf.setExpanded(!conf.isExpanded());
          getTableViewer().refresh();
        }
      }
    }
  }

  class DeleteListener implements Listener {
    public void handleEvent(Event event) {
      switch (event.type) {
        case SWT.KeyUp:
          // Reacts on key release of Delete and passes the first selected element to
          // removeSelected, which ignores anything that is not a TableCallLog.
          if (event.keyCode == SWT.DEL) {
            final IStructuredSelection selection = (IStructuredSelection) getTableViewer()
                .getSelection();
            removeSelected(selection.getFirstElement());
          }
          break;
      }
    }
  }

  class DoubleClickListener implements Listener {
    public void handleEvent(Event event) {
      switch (event.type) {
        case SWT.MouseDoubleClick:
          final IStructuredSelection selection = (IStructuredSelection) getTableViewer()
              .getSelection();
          final Object firstElement = selection.getFirstElement();
          if (firstElement instanceof TableCall) {
            TableCall tableCall = (TableCall) firstElement;
            Person person = tableCall.getPerson();
            // Conference logs do not start a conversation; a single call opens one with the row's
            // person.
            if (!tableCall.getCallLog().isConference()) {
              PeopleUtil.getPeopleService().createConversation(person);
            }
          }
          break;
      }
    }
  }

  private class RemoveConfAction extends Action {
    RemoveConfAction() {
      super(com.ibm.collaboration.realtime.people.strings.Messages.remove);
    }

    /**
     * Uses the same removal path as the Delete key, including the confirmation dialog; any
     * exception is logged at FINE and not shown to the user.
     */
    public void run() {
      try {
        final IStructuredSelection selection = (IStructuredSelection) getTableViewer()
            .getSelection();
        removeSelected(selection.getFirstElement());
      }
      catch (Exception e) {
        s_logger.log(Level.FINE, "exception occured when trying to remove item from call history table", e);
      }
    }
  }

  private class SetUnansweredAction extends Action {
    SetUnansweredAction() {
      super(Messages.menu_unanswered);
    }

    public void run() {
      try {
        final IStructuredSelection selection = (IStructuredSelection) getTableViewer()
            .getSelection();

        final Object firstElement = selection.getFirstElement();

        // Changes the type on the selected log, then refreshes all rows so the type column and the
        // active filter use the new value.
        if (firstElement instanceof TableCallLog) {
          ((TableCallLog) firstElement).getCallLog().setType(CallLog.CALL_TYPE_UNANSWERED);
          getTableViewer().refresh();
        }
      }
      catch (Exception e) {
        s_logger.log(Level.FINE, "Exception occured when trying to mark call log as unanswered", e);
      }
    }

  }

  private class CopyPhoneNumberAction extends Action {
    CopyPhoneNumberAction() {
      super(Messages.menu_copy_phonenumber);
    }

    public void run() {
      try {
        final IStructuredSelection selection = (IStructuredSelection) getTableViewer()
            .getSelection();

        final Object firstElement = selection.getFirstElement();

        // An empty number copies nothing; a null number throws when its length is read, and the
        // exception is logged at FINE like any other failure.
        if (firstElement instanceof TableCallLog) {
          String phoneNumber = ((TableCallLog) firstElement).getCallLog().getPhoneNumber();
          if (phoneNumber.length() > 0) {
            // Display.getCurrent is not null only on the UI thread, which is where menu actions
            // run; the finally block disposes the clipboard even if setContents throws.
            Clipboard clipboard = new Clipboard(Display.getCurrent());
            try {
              clipboard.setContents(new Object[] { phoneNumber },
                  new Transfer[] { TextTransfer.getInstance() });
            }
            finally {
              clipboard.dispose();
            }
          }

        }
      }
      catch (Exception e) {
        s_logger.log(Level.FINE, "Exception occured when trying to copy phone number to clipboard", e);
      }
    }
  }

  class CallHistoryComparator extends ViewerComparator {

    /**
     * Sorts by start time, newest first: a 10:00 row compared with a 9:00 row gives
     * date2.compareTo(date1) < 0, so the 10:00 row comes first. Pairs that are not both
     * TableCallLog, or that throw, for example because a start time is null, compare as equal.
     */
    public int compare(Viewer viewer, Object e1, Object e2) {
      int result = 0;
      if (e1 instanceof TableCallLog && e2 instanceof TableCallLog) {
        try {
          Date date1 = ((TableCallLog) e1).getCallLog().getStartTime();
          Date date2 = ((TableCallLog) e2).getCallLog().getStartTime();
          result = date2.compareTo(date1);
        }
        catch (Exception e) {}
      }
      return result;
    }
  }

}
