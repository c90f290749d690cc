package com.ibm.esupport.tools.launcher.ui;

import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForStandAloneTools;
import com.ibm.esupport.tools.launcher.ui.logging.LauncherLogger;
import com.ibm.esupport.tools.launcher.ui.nls.Messages;

import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Set;
import java.util.logging.Level;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.ISaveablePart2;
import org.eclipse.ui.part.ViewPart;

/**
 * View which shows the console, working directory, command line
 * and output artifacts of a 'stand-alone' style tool.
 */
public class StandAloneResultView extends ViewPart implements ISaveablePart2 {
	
	/**
	 * StandAloneResultListener opens and casts the view with this id, so it must name this class.
	 */
	public static final String viewName = "com.ibm.esupport.tools.launcher.ui.StandAloneResultView"; //$NON-NLS-1$
	
	// Top-left button
	private Button cancel = null;
	
	// Console receives the tool's output and error streams
	private Text console = null;
	
	// Combo listing the output artifacts, populated when the tool finishes
	private Combo outputs = null;
	
	// Selection listener of the outputs combo for the latest tool result
	private SelectionAdapter outputsListener = null;
	
	// Browser showing the selected output artifact or error information
	private Browser output = null;
	
	// Layout initialized in createPart, the contents of which are
	// initialized when the tool is launched
	private Composite info = null;
	
	private Label workingDir = null;
	private Label dirLabel = null;
	private Label commandLine = null;
	private Label lineLabel = null;
	/**
	 * This is non-null only while a tool can still be cancelled. setConsole sets it, and finish,
	 * launch failure, cancel and dispose clear it. It drives isDirty, setFocus and dispose.
	 */
	private IToolAdapter adapter = null;
	
	/**
	 * This uses the cancel button's shell, so createPartControl must have run first.
	 */
	private boolean confirmDialog(String message) {
		return MessageDialog.openConfirm(cancel.getShell(), Messages.CancelConfirmTitle, message);
	}
	
	/**
	 * Creates the parts of the viewer in the SWT widget 'parent'
	 * @param parent Parent of the viewer
	 */
	public void createPartControl(Composite parent) {
		Composite top = new Composite(parent, SWT.NONE);
		top.setLayout(new GridLayout(2, false));
		top.setLayoutData(new GridData(GridData.FILL_BOTH));
	
		cancel = new Button(top, SWT.NONE);
		cancel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.VERTICAL_ALIGN_CENTER));
		cancel.setText(Messages.Cancel);
		// Cancel stays disabled until setConsole reports a launch whose adapter can be terminated.
		cancel.setEnabled(false);
		cancel.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
				if (adapter != null) {
					if (confirmDialog(Messages.CancelConfirmMessage)) {
						adapter.terminate();
						// Clearing the adapter keeps dispose from terminating the tool a second
						// time and makes isDirty false, so closing no longer prompts.
						adapter = null;
					}
				}
			}
		});
		
		info = new Composite(top, SWT.NONE);
		info.setLayout(new GridLayout(2, false));
		info.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER | GridData.FILL_HORIZONTAL));
		
		// The wrapping labels wrap only with a width hint, so the hints are recomputed on every
		// resize of info.
		info.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				setInfoHints();
				super.controlResized(e);
			}
		});
		
		dirLabel = new Label(info, SWT.NONE);
		dirLabel.setText(Messages.WorkingDirectoryPrompt);
		dirLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		workingDir = new Label(info, SWT.WRAP);
		workingDir.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		lineLabel = new Label(info, SWT.NONE);
		lineLabel.setText(Messages.CommandLinePrompt);
		lineLabel.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_END));
		commandLine = new Label(info, SWT.WRAP);
		commandLine.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridData gdOutput = new GridData(GridData.FILL_BOTH);
		gdOutput.horizontalSpan = 2;
		SashForm sashForm = new SashForm(top, SWT.SMOOTH
				| SWT.VERTICAL);
		sashForm.setLayoutData(gdOutput);
		
		// Upper part (console)
		Group conGroup = new Group(sashForm, SWT.NONE);
		conGroup.setLayout(new GridLayout());
		conGroup.setText(Messages.ToolOutput);

		console = new Text(conGroup, SWT.MULTI | SWT.READ_ONLY | SWT.WRAP
				| SWT.V_SCROLL);
		console.setLayoutData(new GridData(GridData.FILL_BOTH));

		Group outGroup = new Group(sashForm, SWT.NONE);
		outGroup.setLayout(new GridLayout());
		outGroup.setText(Messages.OutputArtifacts);
		
		// Lower part (output)
		outputs = new Combo(outGroup, SWT.READ_ONLY);
		outputs.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		output = new Browser(outGroup, SWT.NONE);
		output.setLayoutData(new GridData(GridData.FILL_BOTH));
	}
	
	private void setInfoHints() {
		GridLayout layout = (GridLayout) info.getLayout();
		int width = info.getClientArea().width;
		// For a client width of 500, margins 0, marginWidth 5 and spacing 5, this gives 500 - 15 =
		// 485. A 120-pixel prompt label then leaves a hint of 365.
		width -= (layout.marginLeft + 2 * layout.marginWidth + layout.marginRight + layout.horizontalSpacing);
		((GridData)workingDir.getLayoutData()).widthHint = width - dirLabel.getSize().x;
		((GridData)commandLine.getLayoutData()).widthHint = width - lineLabel.getSize().x;
	}
	
	private void showError(String error) {
		// This builds a minimal HTML page whose heading is the message and shows it in the browser
		// in place of an artifact.
		CharArrayWriter chout = new CharArrayWriter();
		PrintWriter out = new PrintWriter(chout);
		out.println("<html><head></head><body>"); //$NON-NLS-1$
		out.print("<h1>"); //$NON-NLS-1$
		out.print(error);
		out.println("</h1>"); //$NON-NLS-1$
		out.println("</body></html>"); //$NON-NLS-1$
		out.flush();
		output.setText(chout.toString());
		output.layout();
	}
	
	/**
	 * Callback method when the tool fails to be launched.
	 * Disables the controls and displays exception information.
	 * @param failedAdapter adapter of the tool which failed to launch
	 * @param message message passed on to the exception report
	 * @param exception cause of the failure
	 */
	public void setLaunchFailed(IToolAdapter failedAdapter, String message, Throwable exception) {
		// After a failed launch there is nothing to cancel and no artifact to pick.
		cancel.setEnabled(false);
		outputs.setEnabled(false);
		ReportExceptionHelper erh = new ReportExceptionHelper(failedAdapter, message) {
			protected void adapterDetails(PrintWriter err, IToolAdapter adapter) {
				// The adapter may be null. Extra rows are written only for stand-alone adapters,
				// and any other adapter only logs a warning. The fragment first closes a cell and
				// row and ends with a cell left open.
				if (adapter!=null) {
					if (adapter instanceof IToolAdapterForStandAloneTools) {
						IToolAdapterForStandAloneTools standAloneTools = (IToolAdapterForStandAloneTools) adapter;
						err.println("</td></tr><tr><td>"); //$NON-NLS-1$
						err.println(Messages.CommandLinePrompt);
						err.println("</td><td>"); //$NON-NLS-1$
						err.println(standAloneTools.getCommandLine());
						err.println("</td></tr><tr><td>"); //$NON-NLS-1$
						err.println(Messages.WorkingDirectoryPrompt);
						err.println("</td><td>"); //$NON-NLS-1$
						err.println(standAloneTools.getWorkingDirectory().getAbsolutePath());
					}
					else {
						if (LauncherLogger.logger.isLoggable(Level.WARNING)) {
							LauncherLogger.logger.warning(Messages.bind(Messages.IncorrectAdapterClass, new Object[] {
								adapter.getClass().getName(), StandAloneResultView.class.getName(), IToolAdapterForStandAloneTools.class.getName()}));
						}
					}
				}
			}
		};
		output.setText(erh.getLaunchFailedString(exception));
		// With the adapter cleared, the view is no longer dirty, and focus goes to the outputs
		// combo.
		adapter = null;
		output.layout();
	}
	
	/**
	 * Callback method when the tool finishes.
	 * Re-populates the outputs combo box from the output artifacts HashMap
	 * @param exitCode exit code of the tool
	 * @param outputArtifacts output artifacts keyed by name
	 */
	public void setToolResult(int exitCode, HashMap outputArtifacts) {
		cancel.setEnabled(false);
		adapter = null;
		if (outputArtifacts!=null && !outputArtifacts.isEmpty()) {
			// descriptions and values are parallel arrays, both filled in keySet order, so combo
			// index i selects values[i]. A null or empty map leaves the combo unchanged.
			final String[] descriptions = new String[outputArtifacts.size()];
			final Object[] values = new Object[outputArtifacts.size()];
			int ptr = 0;
			Set<String> keys = outputArtifacts.keySet();
			for (String key : keys) {
				values[ptr] = outputArtifacts.get(key);
				if (values[ptr] instanceof File) {
					File file = (File) values[ptr];
					descriptions[ptr] = Messages.bind(Messages.SelectArtifact, new Object[] {key, file.getPath()});
				}
				else if (values[ptr] instanceof URL) {
					URL url = (URL) values[ptr];
					descriptions[ptr] = Messages.bind(Messages.SelectArtifact, new Object[] {key, url.toString()});
				}
				else {
					// A value that is neither a File nor a URL still gets an entry labelled with
					// its class name, and selecting it shows an error page.
					descriptions[ptr] = Messages.bind(Messages.SelectArtifact, new Object[] {key, Messages.bind(Messages.UnknownArtifactType, values[ptr].getClass().getName())});
				}
				ptr++;
			}
			outputs.setItems(descriptions);
			outputs.setEnabled(true);
			if (outputsListener != null) {
				outputs.removeSelectionListener(outputsListener);
			}
			outputsListener = new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					int s = outputs.getSelectionIndex();
					// getSelectionIndex returns -1 when nothing is selected.
					if (s < 0) {
						return;
					}
					if (values[s] instanceof URL) {
						URL url = (URL)values[s];
						output.setUrl(url.toString());
					}
					else if (values[s] instanceof File) {
						File file = (File)values[s];
						// A missing or unreadable file shows a message page instead of being
						// handed to the browser.
						if (!file.exists()) {
							showError(Messages.bind(Messages.FileDoesNotExist, file.getName()));
							return;
						}
						if (!file.canRead()) {
							showError(Messages.bind(Messages.FailedFileRead, file.getName()));
							return;
						}
						try {
							output.setUrl(file.toURL().toString());
						} catch (MalformedURLException e1) {
							showError(Messages.bind(Messages.FailedFileRead, file.getName()));
							return;
						}
					}
					else {
						showError(Messages.bind(Messages.UnknownArtifactType, values[s].getClass().getName()));
						return;
					}
					output.layout();
				}
			};
			outputs.addSelectionListener(outputsListener);
			outputs.layout();
			outputs.setFocus();
		}
	}
	
	/**
	 * Callback method when the tool starts to be launched.
	 * Records the adapter and displays the working directory and command line.
	 * @param adapter adapter of the launched tool
	 * @param workingDirectory working directory of the tool
	 * @param commandString command line of the tool
	 */
	public void setConsole(IToolAdapter adapter, File workingDirectory, String commandString) {
		// The adapter is recorded first so that isDirty and setFocus reflect the running tool.
		// workingDirectory is dereferenced here, so it must be non-null.
		this.adapter = adapter;
		workingDir.setText(workingDirectory.getAbsolutePath());
		commandLine.setText(commandString);
		// The hints are recomputed before layout so that long paths and commands wrap within the
		// current width.
		setInfoHints();
		info.layout();
		cancel.setEnabled(adapter.canBeTerminated());
		cancel.setFocus();
	}
	
	/**
	 * Decodes the bytes with the platform charset and appends them to the console
	 * @param in bytes from the tool's output or error stream
	 */
	public void consoleAppend(byte[] in) {
		// This decodes with the platform default charset and appends in chunks of up to 1024 chars
		// until read returns -1.
		InputStreamReader converter = new InputStreamReader(new ByteArrayInputStream(in));
		char[] cbuf = new char[1024];
		int rc;
		try {
			while ((rc = converter.read(cbuf)) != -1) {
				console.append(String.copyValueOf(cbuf, 0, rc));
			}
		} catch (IOException e) {}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	public void setFocus() {
		if (adapter==null) {
			outputs.setFocus();
		}
		else {
			cancel.setFocus();
		}
	}
	
	/**
	 * Closing the view while a tool is still cancellable terminates the tool.
	 */
	public void dispose() {
		if (adapter!=null) {
			adapter.terminate();
			adapter = null;
		}
		super.dispose();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart2#promptToSaveOnClose()
	 */
	public int promptToSaveOnClose() {		
		// Confirming closes the view without saving (NO), and declining cancels the close.
		return confirmDialog(Messages.bind(Messages.CloseConfirmMessage, this.getPartName())) ? ISaveablePart2.NO : ISaveablePart2.CANCEL;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isDirty()
	 */
	public boolean isDirty() {
		// Dirty means a tool is running, which makes the workbench ask before closing.
		if (adapter!=null) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveAsAllowed()
	 */
	public boolean isSaveAsAllowed() {
		return false;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#isSaveOnCloseNeeded()
	 */
	public boolean isSaveOnCloseNeeded() {
		// Always true, so the dirty state alone decides whether closing prompts.
		return true;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSaveAs()
	 */
	public void doSaveAs() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.ISaveablePart#doSave(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void doSave(IProgressMonitor monitor) {
	}
}
