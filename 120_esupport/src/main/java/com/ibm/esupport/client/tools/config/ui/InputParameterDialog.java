/*
 * Builds and runs the launch dialog for a registered tool: it gathers the tool's input parameters,
 * validates them, starts the tool and saves the tool's output files into a case folder. The
 * constructor chooses the path. If an adapter already exists, it re-shows that adapter's
 * perspective and leaves toolImpl null, so open() shows nothing. If another user holds the tool,
 * or no adapter can be made, it shows an error. Otherwise it prepares a launcher. open() may skip
 * the UI and call okPressed() directly, which validates, sets up the perspective and launches.
 */
package com.ibm.esupport.client.tools.config.ui;

import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.config.PDInputToolRegistration;
import com.ibm.esupport.client.tools.config.ToolRegistrationWrapper;
import com.ibm.esupport.client.tools.config.ui.nls.Messages;
import com.ibm.esupport.managers.ui.CaseArtifactBrowse;
import com.ibm.esupport.managers.ui.CaseStorageManager;
import com.ibm.esupport.product.workbench.xpd.NewDefaultWindowWorkbenchWindowAdvisor;
import com.ibm.esupport.storage.ui.ILocation;
import com.ibm.esupport.storage.ui.StorageManagerException;
import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForIntegratedTools;
import com.ibm.esupport.tools.IToolAdapterForStandAloneTools;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.LauncherFactory;
import com.ibm.esupport.tools.launcher.ui.AsyncPerspectiveRunner;
import com.ibm.esupport.tools.launcher.ui.WebToolResultListener;
import com.ibm.esupport.tools.launcher.ui.logging.LauncherLogger;

import java.io.File;
import java.util.HashMap;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;

public class InputParameterDialog extends Dialog {

	/**
	 * One wrapper per registration, taken from ToolRegistrationWrapper.getInstance; it carries the
	 * tool's name, id, icon, inputs, outputs and busy flag.
	 */
	private final PDInputToolRegistration wrapper;

	/**
	 * Set only when the constructor reaches its final step; open() treats null as "nothing to
	 * launch".
	 */
	private IToolAdapter toolImpl = null;

	private AsyncPerspectiveRunner perspectiveRunner;

	public InputParameterDialog(Shell parentShell, IWorkbench bench, ToolRegistration reg) {
		super(parentShell);
		wrapper = ToolRegistrationWrapper.getInstance(reg);
		IToolAdapter tool = wrapper.getToolAdapter();
		// An existing adapter means the tool is already running, so its perspective is shown again
		// and no new launch is prepared.
		if (tool != null) {
			perspectiveRunner = new AsyncPerspectiveRunner(bench, tool);
			runnerSetup(tool);
			perspectiveRunner.activate();
			return;
		}

		// A non-null editor user means the tool is held by an earlier launch; okPressed() sets
		// this after every launch.
		if (wrapper.getEditorUser() != null) {
			MessageDialog.openError(parentShell, Messages.FailedLaunchTitle,
					Messages.bind(Messages.BusyEditor, wrapper.getToolName()));
			return;
		}

		tool = wrapper.newToolAdapter();
		if (tool == null) {
			MessageDialog.openError(parentShell, Messages.FailedLaunchTitle,
					Messages.bind(Messages.FailedToolInstance, wrapper.getToolName()));
			return;
		}

		perspectiveRunner = new AsyncPerspectiveRunner(bench, tool);
		// Web tools get their browser set up before the launcher is created.
		if (tool instanceof IToolAdapterForWebTools) {
			WebToolResultListener.setupBrowser(tool);
		}

		toolImpl = wrapper.getToolLauncher(tool);
	}

	/**
	 * Picks the view, and for integrated tools also the perspective, from the adapter's kind; the
	 * first matching instanceof wins. Returns false for any other kind, and okPressed() then stops
	 * before launching.
	 */
	private boolean runnerSetup(IToolAdapter tool) {
		if (tool instanceof IToolAdapterForStandAloneTools) {
			perspectiveRunner.setView("com.ibm.esupport.tools.launcher.ui.StandAloneResultView");
		} else if (tool instanceof IToolAdapterForWebTools) {
			perspectiveRunner.setView("com.ibm.esupport.tools.launcher.ui.WebToolView");
		} else if (tool instanceof IToolAdapterForIntegratedTools) {
			perspectiveRunner.setPerspective(((IToolAdapterForIntegratedTools) tool).getPerspectiveId());
			perspectiveRunner.setView(((IToolAdapterForIntegratedTools) tool).getViewId());
		} else {
			LauncherLogger.logger.severe(Messages.bind(Messages.NoAdapterView, tool.getClass().getName()));
			return false;
		}
		return true;
	}

	/**
	 * Case folder that receives output files; open() fills it from CaseStorageManager when the
	 * caller set none.
	 */
	private ILocation folderContainer = null;

	public void setFolderContainer(ILocation value) {
		folderContainer = value;
	}

	/**
	 * Created by createDialogArea, so it stays null when open() launches without showing the
	 * dialog.
	 */
	private InputParameterCollector inputs = null;

	private Label error = null;

	/**
	 * Name of the parameter currently marked in error, kept so the next failure can clear its mark
	 * first.
	 */
	private String errorName = null;

	@Override
	protected void okPressed() {
		try {
			HashMap<String, Object> inputValues;
			if (inputs != null) {
				inputValues = inputs.getResult();
			} else {
				// With no input widgets the tool gets an empty map, not null.
				inputValues = new HashMap<String, Object>();
			}
			// Output files are derived from the inputs before the adapter is initialized with both
			// maps.
			HashMap<String, File> outputValues = wrapper.getOutputs(inputValues);
			wrapper.setAdapterAttributes(toolImpl, inputValues);
			toolImpl.initialize(inputValues, outputValues);
		} catch (ParameterValidationException e) {
			// The label exists only if the dialog area was built; when okPressed() runs straight
			// from open(), a validation failure just returns.
			if (error != null) {
				error.setText(e.getMessage());
				error.setVisible(true);

				Composite parent = error.getParent();
				GridLayout layout = (GridLayout) parent.getLayout();
				((GridData) error.getLayoutData()).widthHint = parent.getClientArea().width
						- (layout.marginLeft + 2 * layout.marginWidth + layout.marginRight);
				error.pack();

				// Clears the mark on the previously failing parameter so that only one field is
				// flagged at a time.
				if (errorName != null) {
					inputs.setError(errorName, false);
				}
				errorName = e.getName();
				inputs.setError(errorName, true);

				// Resizes the shell so the now visible error label fits.
				getShell().pack();
			}
			// Returning without super.okPressed() keeps the dialog open for correction.
			return;
		}

		if (!runnerSetup(toolImpl)) {
			return;
		}

		// The perspective is created only after validation passed, so a failing input never leaves
		// an empty perspective behind.
		perspectiveRunner.create(wrapper.getToolName(), wrapper.getIconPath(), wrapper.getToolId());
		// Only toolFinished does work; the other callbacks are empty.
		LauncherFactory.addToolAdapterStatusListener(toolImpl, new IToolAdapterStatusListener() {
			public void toolReadyToStart() {
			}

			public void toolStarted() {
			}

			public void toolFinished(int exitCode) {
				// Save all files under the output parameter
				HashMap<String, Object> map = toolImpl.getOutputArtifacts();
				// A tool that reports no outputs leaves the case folder untouched.
				if (map == null || map.isEmpty()) {
					return;
				}

				for (String key : map.keySet()) {
					Object obj = map.get(key);
					// Non-File values are skipped; each file is saved on its own, and a storage
					// failure is logged without stopping the loop.
					if (obj instanceof File) {
						File file = (File) obj;
						try {
							folderContainer.saveLocalFile(file);
						} catch (StorageManagerException e) {
							LauncherLogger.logger.severe(file.getPath() + ": " + e.getMessage());
						}
					}
				}
			}

			public void toolFailure(Throwable launchFailure) {
			}

			public void toolsOutputStreamBytes(byte[] data) {
			}

			public void toolsErrorStreamBytes(byte[] data) {
			}

			public void toolId(String id) {
			}
		});

		// Launch comes before setEditorUser, so the tool is marked busy only once it has been
		// started.
		toolImpl.launch();
		wrapper.setEditorUser();
		// Open a Cheatsheet if defined.
		String toolLaunchCheatsheet = wrapper.getToolLaunchCheatsheet();
		if (toolLaunchCheatsheet != null) {
			NewDefaultWindowWorkbenchWindowAdvisor.SidebarHelper.openIGAASidebar(toolLaunchCheatsheet);
		}
		// Closes the dialog with OK only after a successful launch.
		super.okPressed();
	}

	@Override
	public int open() {
		// Constructor stopped early or reused a running adapter: report OK without opening
		// anything.
		if (toolImpl == null) {
			return Window.OK;
		}
		if (folderContainer == null) {
			CaseStorageManager storage = new CaseStorageManager();
			folderContainer = storage.getLocation();
		}

		// With no inputs there is nothing to ask, so the tool launches at once and OK is returned
		// whatever okPressed() did.
		if (!InputParameterCollector.hasInputs(wrapper)) {
			okPressed();
			return Window.OK;
		}
		// Points artifact browsing at the target case before the dialog appears.
		CaseArtifactBrowse.setCase(folderContainer.getDisplayName());
		return super.open();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));

		// Hidden until the first validation failure; added before the inputs so it sits above them
		// in the single-column grid.
		error = new Label(composite, SWT.WRAP);
		error.setVisible(false);

		GridData gridData = new GridData(GridData.FILL_BOTH);
		error.setLayoutData(gridData);

		// Builds the input widgets and returns the collector that okPressed() reads.
		inputs = InputParameterCollector.addWidgets(composite, wrapper);

		error.setForeground(InputParameterCollector.errorColor);

		getShell().setText(Messages.InputParametersDialogTitle);

		return composite;
	}
}
