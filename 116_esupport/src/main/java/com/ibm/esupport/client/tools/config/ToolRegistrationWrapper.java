/*
 * Turns any ToolRegistration into a PDInputToolRegistration. getInstance returns the object
 * unchanged when it already has that type. If ToolAdapterISAv3 yields an adapter, it returns an
 * anonymous subclass that takes the tool's id and name from the registration and its launcher and
 * adapter from the adapter, and builds input descriptors from the adapter's description. Without
 * an adapter, it returns a subclass that keeps this class's null and empty defaults.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ToolRegistration;
import com.ibm.esupport.client.tools.config.logging.ConfigLogger;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.ParameterOption;
import com.ibm.esupport.tools.internal.isav3.ToolAdapterISAv3;

import java.util.ArrayList;
import java.util.logging.Level;

public abstract class ToolRegistrationWrapper extends PDInputToolRegistration {
	static final long serialVersionUID = 1L;
	
	public static PDInputToolRegistration getInstance(ToolRegistration tool) {
		// if it's already a PDInputToolRegistration simply cast it and return
		if (tool instanceof PDInputToolRegistration) {
			return (PDInputToolRegistration) tool;
		}
		
		// A null adapter selects the plain subclass in the else branch.
		final ToolAdapterISAv3 toolAdapter = ToolAdapterISAv3.getInstance(tool);
		if (toolAdapter != null) {
			// if it's a tool adapter simply wrap it
			return new ToolRegistrationWrapper(){
				private static final long serialVersionUID = -5245964627586407410L;
				public String getToolId() {
					return tool.getToolId();
				}
				public String getToolName() {
					return tool.getToolName();
				}	
				public IToolAdapter getToolLauncher(IToolAdapter iToolAdapter) {
					return toolAdapter.getToolLauncher();
				}
				public IToolAdapter newToolAdapter() {
					return toolAdapter;
				}
				// The default output directory is the JVM temp directory, read once for each
				// wrapper.
				private final String DefaultDir = System.getProperty("java.io.tmpdir"); //$NON-NLS-1$
				
				// The descriptor list is filled on the first successful call; later calls copy it
				// into a new array.
				private ArrayList result = null;
				public InputDescriptor[] getInputDescriptors() {
					// Tools that are not PD registrations expose no inputs; nothing is cached, so
					// this check runs on every call.
					if (!toolAdapter.isPDToolRegistration()) {
						return new InputDescriptor[0];
					}
					if (result != null) {
						return (InputDescriptor[]) result.toArray(new InputDescriptor[0]);
					}
					
					com.ibm.esupport.client.tools.InputDescriptor[] inputDescriptors = toolAdapter.getInputDescriptors();
					int fileCardinality = toolAdapter.getSourceFileCardinality();
					
					result = new ArrayList(10);
					// first add the hidden file source parameters
					for (int i=0; i<fileCardinality; i++) {
						result.add(new FileInputDescriptor(Messages.bind("hiddenFile{0}", Integer.toString(i) ),  //$NON-NLS-1$
								ToolAdapterISAv3.INPUT_FILE_LABEL, true, null, null, null, false, Boolean.FALSE));	
					}
										
					for (int i=0; i<inputDescriptors.length; i++) {						
						String defaultValue = inputDescriptors[i].getDefaultValue();						
						int length = inputDescriptors[i].getLength();
						ParameterOption[] opts = null;
						// selection options only apply to combo (4) and list (5) inputs
						if (inputDescriptors[i].getType() == 4 || inputDescriptors[i].getType() == 5) {
							com.ibm.esupport.client.tools.ParameterOption[] options = inputDescriptors[i].getSelectionOptions();
							if (options != null) {
								opts = new ParameterOption[options.length];
								for (int j=0; j<opts.length; j++) {
									opts[j] =  new ParameterOption(options[j].label, options[j].value);
								}
							}
						}
						
						// The type codes map to 1 boolean, 2 integer, 3 string, 4 combo, 5 list
						// and 6 file. Each input uses its name as both name and label, is not
						// required, and passes its description in the format position.
						switch (inputDescriptors[i].getType()) {
							case 1:								
								// Boolean.valueOf gives true only for "true" (ignoring case), so a
								// default of "yes" becomes false.
								result.add(new BooleanInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, 
										defaultValue == null ? null : Boolean.valueOf(defaultValue)));								
								break;
							case 2:							
								// A non-numeric default makes new Integer throw
								// NumberFormatException, which propagates out of
								// getInputDescriptors.
								result.add(new IntegerInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, 
										defaultValue == null ? null : new Integer(defaultValue)));			
								break;
							case 3:							
								// A negative length means no length: -1 gives null and 40 gives
								// 40.
								result.add(new StringInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, 
										defaultValue, length < 0 ? null : new Integer(length)));								
								break;
							case 4:							
								result.add(new ComboInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, null, defaultValue, opts));								
								break;	
							case 5:							
								// List inputs get their options but no default value.
								result.add(new ListInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, null, null, opts, null));								
								break;								
							case 6:
								result.add(new FileInputDescriptor(inputDescriptors[i].getName(), inputDescriptors[i].getName(), false, inputDescriptors[i].getDescription(), null, defaultValue, false, null));								
								break;	
							// An unknown type code adds no descriptor; the warning is only built
							// when WARNING is loggable.
							default:
								if (ConfigLogger.logger.isLoggable(Level.WARNING)) {
									ConfigLogger.logger.warning(Messages.bind(Messages.UnknownInputType, new Object [] {tool.getToolId(), inputDescriptors[i].getName()}));
								}
						}				
					}
					
					// The output directory input is always appended last, is required, and
					// defaults to the temp directory.
					result.add(new FileInputDescriptor("output_dir", ToolAdapterISAv3.OUTPUT_DIR_LABEL, true, null, null, DefaultDir, true, Boolean.TRUE)); //$NON-NLS-1$
					return (InputDescriptor[]) result.toArray(new InputDescriptor[0]);
				}
	
			};			
		} else {
			return new ToolRegistrationWrapper() {
				private static final long serialVersionUID = 8490809037116389590L;

			};
		}
	}

	/**
	 * These base implementations give null adapters and no inputs; the no-adapter subclass keeps
	 * all of them.
	 */
	public IToolAdapter getToolAdapter() {
		return null;
	}

	public IToolAdapter newToolAdapter() {
		return null;
	}

	
	public IToolAdapter getToolLauncher(IToolAdapter iToolAdapter) {
		return null;
	}
	
	public InputDescriptor[] getInputDescriptors() {
		return new InputDescriptor[0];
	}

}
