/*
 * Builds the "Slides" library tab of a tabbed share dialog. It fills an SWT table with the
 * session's slide content, skipping items that are not presentable or are hidden. While the dialog
 * shell is open, it keeps the table in step with the session through ContentAdded, ContentUpdated
 * and ContentRemoved notifications, finding rows by content id in contentItemsById. Pressing OK,
 * or double-clicking a row, activates the selected content. Closing the shell unregisters the
 * listeners and drops the session, so createComponent must run before any other method that
 * touches the table or session.
 */
package com.ibm.rtc.meetings.library.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.library.LibraryPlugin;
import com.ibm.rtc.meetings.library.strings.Messages;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.TextProcessor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.MouseAdapter;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;

public class ShareDialogMeetingLibraryComponent implements ITabbedDialogContribution {

  /**
   * The fully qualified class name serves as both the logger name and the contribution id that
   * getId returns.
   */
  public final static String ID = ShareDialogMeetingLibraryComponent.class.getName();

  protected final static Logger logger = Logger.getLogger(ID);

  protected Table table = null;

  protected Text contentToBeShared = null;

  /**
   * Maps each content id to its table row, so that update and remove notifications can find the
   * row without scanning the table.
   */
  protected Map<String, TableItem> contentItemsById = new LinkedHashMap<String, TableItem>(10);

  protected Session session = null;

  /**
   * Kept in a field so the same listener instance can be unregistered from all three notification
   * types when the shell closes.
   */
  private NotificationHandler notificationHandler = null;

  private Composite masterComposite = null;

  /**
   * Builds a single-column layout with an instruction text, the table and an "add content" button.
   * It then wires the table's selection and double-click handlers and subscribes to content
   * notifications. The session is stored before populateTable runs and is used by every later
   * notification handler.
   */
  public Composite createComponent(final Composite parent, Session session) {

    if (logger.isLoggable(Level.FINE)) {

      logger.entering(ID, "createComponent");
    }

    masterComposite = new Composite(parent, SWT.NULL);

    masterComposite.setBackgroundMode(SWT.INHERIT_DEFAULT);

    this.session = session;

    GridLayout layout = new GridLayout();

    layout.numColumns = 1;

    masterComposite.setLayout(layout);

    Text slidesText = new Text(masterComposite, SWT.WRAP | SWT.READ_ONLY);

    slidesText.setText(Messages.docshare_select_file);

    slidesText.setBackground(masterComposite.getBackground());

    slidesText.setLayoutData(new GridData(SWT.FILL, SWT.TOP, true, false));

    table = new Table(masterComposite, SWT.BORDER);

    populateTable(table, this.session);

    GridData tableGridData = new GridData(SWT.FILL, SWT.FILL, true, true);

    tableGridData.horizontalAlignment = SWT.FILL;

    tableGridData.horizontalIndent = 4;

    table.setLayoutData(tableGridData);

    Button addContentButton = new Button(masterComposite, SWT.PUSH);

    addContentButton.setText(Messages.docshare_add_content);

    // The add-content dialog is only opened here; any content it adds reaches this table through
    // the ContentAdded notification.
    addContentButton.addSelectionListener(new SelectionAdapter() {

      @Override
      public void widgetSelected(SelectionEvent e) {

        AddContentDialog addContentDialog = new AddContentDialog(parent,
            ShareDialogMeetingLibraryComponent.this.session, false);

        addContentDialog.open();
      }
    });

    GridData addContentButtonData = new GridData();

    addContentButtonData.horizontalIndent = 4;

    addContentButtonData.horizontalAlignment = SWT.BEGINNING;

    addContentButton.setLayoutData(addContentButtonData);

    table.addSelectionListener(new TableSelectionHandler());

    // A double-click acts like OK followed by closing the dialog, and closing the shell also runs
    // the cleanup in the shell listener below.
    table.addMouseListener(new MouseAdapter() {

      @Override
      public void mouseDoubleClick(MouseEvent e) {

        handleOkPressed();

        table.getShell().close();
      }
    });

    notificationHandler = new NotificationHandler();

    this.session.getNotificationCenter().addNotificationListener("ContentAdded",
        notificationHandler);

    this.session.getNotificationCenter().addNotificationListener("ContentRemoved",
        notificationHandler);

    this.session.getNotificationCenter().addNotificationListener("ContentUpdated",
        notificationHandler);

    // Cleanup is tied to the shell that hosts the dialog, not to this composite. Notifications
    // queued before it ran can still execute afterwards, with session already null.
    parent.getShell().addShellListener(new ShellAdapter() {

      @Override
      public void shellClosed(ShellEvent e) {

        // stop listening to content addition, removal and update.

        ShareDialogMeetingLibraryComponent.this.session.getNotificationCenter().removeNotificationListener(
            "ContentAdded", notificationHandler);

        ShareDialogMeetingLibraryComponent.this.session.getNotificationCenter().removeNotificationListener(
            "ContentRemoved", notificationHandler);

        ShareDialogMeetingLibraryComponent.this.session.getNotificationCenter().removeNotificationListener(
            "ContentUpdated", notificationHandler);

        notificationHandler = null;

        ShareDialogMeetingLibraryComponent.this.session = null;

        contentItemsById.clear();
      }
    });

    masterComposite.pack();

    if (logger.isLoggable(Level.FINE)) {

      logger.exiting(ID, "createComponent");
    }

    return masterComposite;
  }

  public String getId() {

    return ID;
  }

  /**
   * The tab is offered for every session, since the session argument is not consulted.
   */
  public boolean isVisible(Session session) {

    return true;
  }

  /**
   * Empty hook that TableSelectionHandler calls on every selection change in the table.
   */
  protected void handleTableSelection() {
  }

  @SuppressWarnings("unchecked")
  protected void populateTable(Table table, Session session) {

    if (logger.isLoggable(Level.FINE)) {

      logger.entering(ID, "populateTable");
    }

    // Only content of type "Slides" is listed, and the controller's list order sets the row order.
    List contentList = session.getContentController().getContentListWithType("Slides");

    for (int i = 0; i < contentList.size(); i++) {

      Content content = (Content) contentList.get(i);

      if (!content.isPresentable()) {
        continue;
      }

      if (content.isHidden()) {
        continue;
      }

      TableItem item = new TableItem(table, SWT.NONE);

      // TextProcessor.process adjusts the name for bidirectional display before it becomes the row
      // label.
      item.setText(TextProcessor.process(content.getName()));

      item.setData(content);

      contentItemsById.put(content.getId(), item);
    }

    // Preselects the first row so OK works without a click. If every item was filtered out, index
    // 0 does not exist and SWT leaves the table with no selection.
    table.setSelection(0);

    if (logger.isLoggable(Level.FINE)) {

      logger.exiting(ID, "populateTable");
    }
  }

  public Composite getComponent() {

    return masterComposite;
  }

  public Image getDisplayIcon() {

    return LibraryPlugin.getDefault().getImage("ST9_dialog_document.png");
  }

  public String getDisplayText() {

    return Messages.docshare_library;
  }

  public String getMenuDisplayText() {

    return Messages.docshare_libraryDropDown;
  }

  public void handleCancelPressed() {

    if (logger.isLoggable(Level.FINE)) {

      logger.fine("Handing cancel pressed..");
    }
  }

  /**
   * Always returns true, whether or not a row was selected. With no selection, nothing is
   * activated.
   */
  public boolean handleOkPressed() {

    if (logger.isLoggable(Level.FINE)) {

      logger.fine("handling OK pressed..");
    }

    // The table is single-select, so there is at most one selected row. With no row selected,
    // nothing is activated.
    TableItem[] selection = table.getSelection();

    if (selection.length > 0) {

      Content content = (Content) (selection[0].getData());

      activateContent(content);
    }

    return true;
  }

  public void activated() {
  }

  public void deactivated() {
  }

  /**
   * Inactive content gets its own activation request. Content that is already active is
   * re-requested through the session's content controller, and a "Presenting" notification
   * carrying true is then posted with this component as its source.
   */
  protected void activateContent(Content content) {

    if (!content.isActive()) {

      if (logger.isLoggable(Level.FINE)) {

        logger.fine("Activating content to be presented..");
      }

      content.activateRequest();
    } else {

      session.getContentController().activateRequest(content);

      session.getNotificationCenter().notify(this, "Presenting", new Boolean(true));
    }
  }

  private void handleContentAdded(Content content) {

    if (logger.isLoggable(Level.FINE)) {

      logger.entering(ID, "handleContentAdded", new String[] { content.getId(), content.getName() });
    }

    // Only presentable, non-hidden "Slides" content gets a row here, as in populateTable.
    if (content.isPresentable() && !content.isHidden()
        && session.getContentController().getContentListWithType("Slides").contains(content)) {

      TableItem item = new TableItem(table, SWT.NONE);

      item.setText(content.getName());

      item.setData(content);

      contentItemsById.put(content.getId(), item);
    }

    if (logger.isLoggable(Level.FINE)) {

      logger.fine("Content presentable state:" + content.isPresentable());
    }

    // Redraws even when the content was filtered out and no row was added.
    table.redraw();

    if (logger.isLoggable(Level.FINE)) {

      logger.exiting(ID, "handleContentAdded");
    }
  }

  private void handleContentUpdated(Content content) {

    if (logger.isLoggable(Level.FINE)) {

      logger.entering(ID, "handleContentUpdate", new String[] { content.getId(), content.getName() });
    }

    if (logger.isLoggable(Level.FINE)) {

      logger.fine("Content presentable state:" + content.isPresentable());
    }

    // A known row is refreshed whether or not the content is still presentable. An unknown id gets
    // a new row only once the content reports presentable (and is non-hidden "Slides" content, as
    // in populateTable), so content that becomes presentable later still appears.
    TableItem item = contentItemsById.get(content.getId());

    if (item != null) {

      item.setText(content.getName());

      item.setData(content);
    }

    else if (content.isPresentable() && !content.isHidden()
        && session.getContentController().getContentListWithType("Slides").contains(content)) {

      TableItem newItem = new TableItem(table, SWT.NONE);

      newItem.setText(content.getName());

      newItem.setData(content);

      contentItemsById.put(content.getId(), newItem);
    }

    table.redraw();
  }

  /**
   * For an id with no row, the lookup yields null, and SWT's indexOf rejects a null item with an
   * exception that handleNotification swallows. The map entry is removed only when a row was
   * actually found.
   */
  private void handleContentRemoved(Content content) {

    int index = table.indexOf(contentItemsById.get(content.getId()));

    if (index != -1) {

      table.remove(index);

      contentItemsById.remove(content.getId());
    }

    table.redraw();
  }

  /**
   * Unknown notification types are ignored. Any Throwable from a handler is swallowed unlogged, so
   * a failed update just leaves the table as it was.
   */
  protected void handleNotification(String type, final Content content) {

    try {

      if (type.equals("ContentAdded")) {

        handleContentAdded(content);
      } else if (type.equals("ContentUpdated")) {

        handleContentUpdated(content);
      } else if (type.equals("ContentRemoved")) {

        handleContentRemoved(content);
      }

    } catch (Throwable t) {
      // failures while updating the table are ignored
    }
  }

  /**
   * Notifications may arrive off the UI thread. asyncExec queues the table change on the default
   * display, and the notification's data is cast to Content there.
   */
  class NotificationHandler extends NotificationAdapter {

    public void notification(final Notification notification) {

      // table updates must run on the UI thread
      Display.getDefault().asyncExec(new Runnable() {

        public void run() {

          handleNotification(notification.getType(), (Content) (notification.getData()));
        }
      });
    }
  }

  /**
   * Only plain selection is forwarded. Default selection is ignored here, and double-click is
   * handled by the mouse listener.
   */
  class TableSelectionHandler implements SelectionListener {

    public void widgetDefaultSelected(SelectionEvent e) {
    }

    public void widgetSelected(SelectionEvent e) {

      handleTableSelection();
    }
  }
}
