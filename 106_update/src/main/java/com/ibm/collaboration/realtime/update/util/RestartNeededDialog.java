package com.ibm.collaboration.realtime.update.util;

import com.ibm.collaboration.realtime.update.UpdatePluginActivator;
import com.ibm.collaboration.realtime.update.strings.Messages;

import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.update.core.IFeature;
import org.eclipse.update.core.VersionedIdentifier;
import org.eclipse.update.operations.IFeatureOperation;

/**
 * Information dialog that can list the installed updates in a table and asks whether to restart.
 * The button index pressed is what open returns.
 */
public class RestartNeededDialog extends MessageDialog {
	public static final int WAIT = 1;

	/**
	 * The Id of the restart button, the first button of the dialog.
	 */
	private static final int buttonId = 0;
	/**
	 * Stays null when the feature table is not shown.
	 */
	Table _updatesTable = null;
	private final List _updates;
	private final boolean _useFeatures;
	private final boolean _showFeatures;

	private static final Logger logger = Logger
			.getLogger(RestartNeededDialog.class.getPackage().getName());

	/**
	 * Create a dialog with the specified Dialog Title.
	 * 
	 * @param parent
	 * @param title
	 * @param message
	 * @param dialogButtonLabels
	 * @param updates
	 *            This can be a collection of IFeatureOperation or a collection
	 *            of IFeature. The 'useFeatures' flag indicates whether or not
	 *            these are IFeature objects.
	 * @param useFeatures
	 */
	public RestartNeededDialog(Shell parent, String title, String message,
			String[] dialogButtonLabels, List updates, boolean useFeatures,
			boolean showFeatures) {
		// Button 0, the restart or OK button, is the default button.
		super(parent, title, null, message, MessageDialog.INFORMATION,
				dialogButtonLabels, 0);
		_updates = updates;
		_useFeatures = useFeatures;
		_showFeatures = showFeatures;
		// Resizable so the feature table can be enlarged.
		this.setShellStyle(this.getShellStyle() | SWT.RESIZE);
	}

	protected Control createCustomArea(Composite parent) {
		// Returning null leaves only the message, with no table.
		if (!_showFeatures)
			return null;

		// create a composite with standard margins and spacing
		Composite cmp = new Composite(parent, SWT.NONE);
		GridData data = new GridData(GridData.FILL_BOTH);
		cmp.setLayoutData(data);
		cmp.setLayout(new FillLayout());

		int styles = SWT.READ_ONLY | SWT.BORDER | SWT.FULL_SELECTION;
		_updatesTable = new Table(cmp, styles);
		_updatesTable.setLinesVisible(true);
		_updatesTable.setHeaderVisible(true);
		// labels for the table
		TableColumn idCol = new TableColumn(_updatesTable, SWT.NONE);
		idCol.setWidth(300);
		idCol.setText("Feature ID"); //$NON-NLS-1$
		TableColumn verCol = new TableColumn(_updatesTable, SWT.CENTER);
		verCol.setWidth(100);
		verCol.setText("Version #"); //$NON-NLS-1$

		// create the data rows for the table
		if (_updates != null) {
			Iterator iter = _updates.iterator();
			while (iter.hasNext()) {

				// get the id and version info for the new installed feature
				VersionedIdentifier iden = null;
				// Every element must match the useFeatures flag. Otherwise the cast fails with a
				// ClassCastException.
				if (!_useFeatures) {
					IFeatureOperation ioper = (IFeatureOperation) iter.next();
					iden = ioper.getFeature().getVersionedIdentifier();
				} else {
					IFeature feature = (IFeature) iter.next();
					iden = feature.getVersionedIdentifier();
				}

				TableItem newItemTableItem = new TableItem(_updatesTable, SWT.BORDER);
				newItemTableItem.setText(new String[] {
						iden.getIdentifier(),
						iden.getVersion().toString() });
			}
		}

		return cmp;
	}

	public static int openQuestion(Shell parent, List updates) {
		return openQuestion(parent, updates, false);
	}

	public static int openQuestion(Shell parent, List updates, String title,
			String message) {
		return openQuestion(parent, updates, title, message, false, true);
	}

	public static int openQuestion(Shell parent, List updates, boolean useFeatures) {
		return openQuestion(parent, updates, Messages.ibmLotusSametimeConnect,
				Messages.restartDialoMesage, useFeatures, true);
	}

	// returns buttonId when restart was chosen, otherwise WAIT
	public static int openQuestion(Shell parent, List updates, String title,
			String message, boolean useFeatures, boolean showFeatures) {
		RestartNeededDialog dialog = null;

		// The restart action preference selects the button set. Any unrecognised value, including
		// null, falls through to the restart-or-wait pair.
		String action = UpdatePluginActivator.getDefault().getRestartAction();
		String[] dialogLabels;
		if ("restart.now".equals(action)) { //$NON-NLS-1$
			dialogLabels = new String[] { Messages.restartNow };
		} else if ("restart.on.next.login".equals(action)) { //$NON-NLS-1$
			dialogLabels = new String[] { IDialogConstants.OK_LABEL };
		} else if ("restart.or.do.not.restart".equals(action)) { //$NON-NLS-1$
			dialogLabels = new String[] { Messages.restartNow,
					Messages.doNotRestart };
		} else {
			// The wait delay shown comes from a preference. A value of 30 labels the second button
			// with 30 minutes.
			int waitMinutes = UpdatePluginActivator.getDefault().getPrefAsInt(
					"restartRemindDelayMinutes"); //$NON-NLS-1$
			dialogLabels = new String[] {
					Messages.restartNow,
					Messages.bind(Messages.wait_x_minutes, Integer.valueOf(waitMinutes)) };
		}
		dialog = new RestartNeededDialog(parent, title, message, dialogLabels, updates,
				useFeatures, showFeatures);

		int button = dialog.open();

		// Only the first button counts as restart. With "restart.on.next.login" the single OK
		// button is also index 0, so pressing it returns buttonId. Any other button, or closing
		// the dialog, returns WAIT.
		if (button == buttonId) {
			// restart button's id is the buttonId set when created
			return button;
		}

		return WAIT; // else wait
	}

	public int getResult() {
		return buttonId;
	}
}
