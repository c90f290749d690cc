package com.ibm.esupport.tools.internal.isav3;

import com.ibm.esupport.client.tools.InputDescriptor;
import com.ibm.esupport.client.tools.OutputDescriptor;
import com.ibm.esupport.client.tools.PDToolRegistration;
import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.pdtoolProvider.IPDTool;
import com.ibm.esupport.client.tools.pdtoolProvider.PDToolRequest;
import com.ibm.esupport.client.tools.pdtoolProvider.PDToolResult;
import com.ibm.esupport.client.tools.pdtoolProvider.PDToolValidationResults;
import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolAdapterStatusListener;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.LauncherFactory;

import java.io.File;
import java.net.URI;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.logging.Level;

/**
 * Wrapper for the ISA tool. Passes all requests to the {@see IPDTool} that is provided when the instance is created.
 * This is not thread safe.
 */
public class ToolAdapterISAv3 implements IToolAdapterForWebTools {

	/**
	 * The provided implementation of the ISA tool. If null only the html provided with the input and output descriptors
	 * are used.
	 */
	private final IPDTool pdTool;

	/**
	 * The tool description used to create this instance.
	 */
	private final ToolRegistration description;

	/**
	 * The request object used by the tool. This is re-used for each launch of the tool.
	 */
	private PDToolRequest toolRequest = null;

	/**
	 * The last result received from the tool. If this is null then the tool has not been launched. This is not cleared
	 * for each new input.
	 */
	private PDToolResult toolResult = null;

	/**
	 * The status listener that handles the callbacks from the tool.
	 */
	private IToolAdapterStatusListener listener = null;

	/**
	 * The pattern for building an input file parameter.
	 */
	public static final String ISA_INPUT_FILE_PATTERN = "hiddenFile{0}"; //$NON-NLS-1$

	/**
	 * Get an instance of the adapter for the given tool description. If an instance of the tool implementation class
	 * cannot be created that gets logged as an error and null is returned. If the description is not a
	 * {@link PDToolRegistration} the adapter is created without a tool implementation. If a tool implementation is
	 * created its {@see IPDTool#init(PDToolRegistration)} has been called.
	 * 
	 * @param description
	 *            a non null tool registration for a ISA tool instance
	 * @return a new instance of {@code ToolAdapterISAv3} or null
	 */
	public static ToolAdapterISAv3 getInstance(final ToolRegistration description) {
		IPDTool tool = null;

		if (description instanceof PDToolRegistration) {
			PDToolRegistration registration = (PDToolRegistration) description;
			// The implementation class needs an accessible no-argument constructor. A class that
			// does not implement IPDTool fails the cast with ClassCastException, which is not
			// caught here.
			Class clazz = registration.getImplClass();

			try {
				tool = (IPDTool) clazz.newInstance();
			} catch (InstantiationException e) {
				ToolAdapterLogger.logger.log(Level.SEVERE, Messages.bind(Messages.GetToolInstanceFailed, description.getToolId()), e);
				return null;
			} catch (IllegalAccessException e) {
				ToolAdapterLogger.logger.log(Level.SEVERE, Messages.bind(Messages.GetToolInstanceFailed, description.getToolId()), e);
				return null;
			}

			// init runs only after creation succeeded. A failed creation returns null before
			// reaching it.
			tool.init(registration);
		}
		// Always return an instance, the description may be valid without a tool implementation.
		return new ToolAdapterISAv3(tool, description);
	}

	/**
	 * Returns the tool launcher for this adapter.
	 */
	public IToolAdapter getToolLauncher() {
		// Passes a null validator.
		return LauncherFactory.getToolLauncher(description.getToolId(), this, null);
	}

	/**
	 * A new instance can only be created using the {@code getInstance} static method.
	 * 
	 * @param pdTool
	 *            a null or valid tool implementation of the ISA tool class
	 * @param description
	 *            non-null description of a ISA tool instance
	 */
	private ToolAdapterISAv3(IPDTool pdTool, ToolRegistration description) {
		this.pdTool = pdTool;
		this.description = description;

		return;
	}

	/**
	 * Returns a URL built from the context path of the tool description, or null if the description has no context
	 * path.
	 * 
	 * @see com.ibm.esupport.tools.IToolAdapterForWebTools#getToolsURL()
	 */
	public String getToolsURL() {
		if (description.getContextPath() == null) {
			// If there are constructed files, the URI for the first one is computed but not returned. If this is
			// intended to return a file URI then it needs to be changed since this is being called as an Eclipse URL
			// and being accessible here isn't enough.
			HashMap resultDocs = getOutputArtifacts();
			if (resultDocs != null && !resultDocs.isEmpty()) {
				File file = (File) resultDocs.values().iterator().next();
				URI uri = file.toURI();
				String url = uri.toString();
			}
			return null;
		}

		StringBuffer sb = new StringBuffer(256);
		// For example, context path "isa/run" gives "/isa/run?".
		sb.append('/');
		sb.append(description.getContextPath());
		sb.append('?');
		return sb.toString();
	}

	/**
	 * An ISA tool can have output files but it can't be terminated.
	 * 
	 * @return false
	 * @see com.ibm.esupport.tools.IToolAdapter#canBeTerminated
	 */
	public boolean canBeTerminated() {
		return false;
	}

	/**
	 * An instance that implements the ISA tooling is required to launch an instance of the tool.
	 * 
	 * @return true if the instance is constructed with an {@see IPDTool}
	 */
	public boolean isPDToolRegistration() {
		if (pdTool != null) {
			return true;
		}
		return false;
	}

	/**
	 * Return the input descriptors for this tool instance.
	 * 
	 * @return an array of input descriptors.
	 * @see {@link PDToolRegistration#getInputDescriptors()}
	 */
	public InputDescriptor[] getInputDescriptors() {
		// Valid only for a PDToolRegistration description. Any other description makes this cast
		// throw ClassCastException.
		PDToolRegistration d2 = (PDToolRegistration) description;
		return d2.getInputDescriptors();
	}

	/**
	 * Get the output artifacts if the tool has been launched. If the tool has not been launched then this is null. If
	 * the tool has been launched but nothing has been returned the result will be an empty {@code HashMap}.
	 * 
	 * @return output artifacts or {@code null} if the tool has not been launched
	 */
	public HashMap getOutputArtifacts() {

		// null is returned until the launch method has been called.
		if (toolResult == null) {
			return null;
		}

		PDToolRegistration d2 = (PDToolRegistration) description;
		Hashtable outputsMap = d2.getOutputDescriptorsAsMap();
		// Only outputs the tool returned are examined. Those whose descriptor marks a filename
		// become File values, and all other outputs are left out.
		Enumeration outputNames = toolResult.getOutputs().keys();
		HashMap result = new HashMap();

		for (; outputNames.hasMoreElements();) {
			String name = (String) outputNames.nextElement();
			OutputDescriptor outDescriptor = (OutputDescriptor) outputsMap.get(name);
			String value = toolResult.getOutput(name);
			if (outDescriptor.isFilename()) {
				result.put(name, new File(value));
			}
		}

		return result;
	}

	/** The label used for the input file selection */
	public static final String INPUT_FILE_LABEL = Messages.InputFileLabel;

	/** The input name that is used for the output directory */
	public static final String ISA_OUTPUT_DIR = "output_dir"; //$NON-NLS-1$

	/** The label used for the output directory */
	public static final String OUTPUT_DIR_LABEL = Messages.OutputDirLabel;

	/**
	 * Returns the number of input files required by the tool. The values returned is based on the value from the
	 * descriptor, a value of less than 1 is returned as 1, anything above 5 is returned as 5.
	 * 
	 * @return the number of input files required
	 */
	public int getSourceFileCardinality() {
		PDToolRegistration d2 = (PDToolRegistration) description;
		int result = d2.getSourceFileCardinality();
		// Clamped to the range 1 to 5: 0 gives 1, 7 gives 5, and 3 stays 3.
		if (result <= 0) {
			return 1;
		}
		if (result > 5) {
			return 5;
		}
		return result;
	}

	/**
	 * Initialise the tool request from the parameters and validate it with the tool.
	 * 
	 * @param parms
	 *            non-null parameters used by the tool; the input files and output directory are taken out of them and
	 *            the rest are passed as inputs
	 * @param notused
	 *            not used
	 * @throws ParameterValidationException
	 *             if the tool reports the request as invalid
	 */
	public void initialize(HashMap parms, HashMap notused) throws ParameterValidationException {

		// NB: input and output parameters are stored as string value only. The IToolAdapter API only passes string and
		// cannot specify if the value is multiple valued.
		if (pdTool == null) {
			// Without an implementation, the parameters are ignored and no validation takes place.
			return;
		}

		// Initialize the request, if not previously initialized.
		if (toolRequest == null) {
			// The request is created once and reused. Later calls overwrite its files, output
			// directory and inputs.
			toolRequest = new PDToolRequest(description.getToolId());
		}

		// Copying keeps the removals below from changing the caller's map. Hashtable rejects null
		// keys and values, so parms must contain none.
		Hashtable iparms = new Hashtable(parms);

		// The input file(s) is extracted from the parameter list, need to know how many where selected
		int cardinality = getSourceFileCardinality();
		String[] files = new String[cardinality];
		for (int i = 0; i < cardinality; i++) {
			// The keys are hiddenFile0 up to hiddenFile{cardinality-1}; cardinality 2 gives
			// hiddenFile0 and hiddenFile1. A missing key leaves a null slot.
			files[i] = (String) iparms.remove(Messages.bind(ISA_INPUT_FILE_PATTERN, Integer.toString(i)));
		}
		if (files.length > 1) {
			PDToolRequest.sortInputFileSelection(files);
		}

		// Removed so the output directory is not also sent as an ordinary input.
		String outputDir = (String) iparms.remove(ISA_OUTPUT_DIR);

		// Set up the parameters to pass to the tool.
		toolRequest.setMainInputFiles(files);
		toolRequest.setOutputDirectory(outputDir);
		toolRequest.setInputs(iparms);
		PDToolValidationResults vresults = pdTool.validate(toolRequest);
		// A null validation result counts as valid.
		if (vresults != null && !vresults.isValid()) {
			String msg = Messages.bind(Messages.InvalidInput, vresults.getMessage());
			throw new ParameterValidationException(null, msg);
		}

	}

	/**
	 * Invoke the implementation of the ISA tool. If there is an unexpected exception it is logged, the result is marked
	 * as an error with a message and the listener is told of the failure. If there is no implementation the listener
	 * is only told that the tool is ready to start. The listener is notified when the tool has completed.
	 */
	public void launch() {

		if (pdTool == null) {
			// No local implementation to call, let the listener know it's ready to start, or do nothing if there's
			// no callback.
			if (listener != null) {
				listener.toolReadyToStart();
			}
			return;
		}

		// This is used to indicate an in progress tool
		toolResult = null;

		try {
			// in progress
			toolRequest.setState(1);
			// initialize must have run first, because it creates toolRequest.
			toolResult = pdTool.invoke(toolRequest);
			// completed, results are available.
			toolRequest.setState(2);
			if (listener != null) {
				// Success is reported as readiness. No finish event is sent.
				listener.toolReadyToStart();
			}

		} catch (Exception e) {
			// There was an error processing the data, allow any listening framework to deal with it.
			if (ToolAdapterLogger.logger.isLoggable(Level.WARNING)) {
				// The check avoids building the message when warnings are not logged.
				ToolAdapterLogger.logger.log(Level.WARNING, Messages.bind(Messages.ExecutionFailed, new Object[] { pdTool.getDescriptor().getToolName(), e.getMessage() }), e);
			}

			// Create a canned response for the tool.
			toolRequest.setState(2);
			// A result is always set after a failure, so the tool counts as launched and carries
			// the error message.
			toolResult = new PDToolResult();
			toolResult.setIsError(true);
			toolResult.setErrorMessage(Messages.bind(Messages.ExecutionFailed, new Object[] { pdTool.getDescriptor().getToolName(), e.getMessage() }));

			// Now tell the world or at least the adapter.
			if (listener != null) {
				listener.toolFailure(e);
			}
		}
		// The results are available for the getOutputArtifacts() method.
		return;
	}

	/**
	 * Set the status listener that will be notified when the tool is ready to start.
	 */
	public void setStatusListener(IToolAdapterStatusListener statusListener) {
		// Only one listener is held, and each call replaces the previous one.
		listener = statusListener;
	}

	/**
	 * Nothing to implement, this is used by other adapters.
	 * 
	 * @see com.ibm.esupport.tools.IToolAdapterForWebTools#setContextPath(java.lang.String)
	 */
	public void setContextPath(String contextPath) {
		return;
	}

	/**
	 * Nothing to implement, an ISA tool can't be terminated.
	 * 
	 * @see com.ibm.esupport.tools.IToolAdapter#terminate()
	 */
	public void terminate() {
		return;
	}

}
