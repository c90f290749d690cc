/*
 * Builds a tool registration from one plug-in extension: the constructor reads its configuration
 * elements once, fills the description, requirement, input and output fields from the
 * "tool_descriptor" element, and hands "swentity_assn" elements to the superclass.
 * getImplValidClassNames picks the first of the integrated, web-based or stand-alone tool blocks,
 * records the adapter and validator classes, and stores a closure that later copies resolved
 * perspective/view, context path or command line into an adapter. addOutputDescriptor stores one
 * closure per output, which getOutputs evaluates against plugin-specific variables merged with
 * caller values. At launch time a caller uses getToolAdapter or newToolAdapter to obtain an
 * adapter, setAdapterAttributes to configure it, and getToolLauncher to wrap it with its
 * validator.
 */
package com.ibm.esupport.client.tools.config;

import com.ibm.esupport.client.tools.ConfigurationException;
import com.ibm.esupport.client.tools.EclipseToolRegistration;
import com.ibm.esupport.client.tools.config.logging.ConfigLogger;
import com.ibm.esupport.client.tools.config.nls.Messages;
import com.ibm.esupport.tools.IToolAdapter;
import com.ibm.esupport.tools.IToolAdapterForIntegratedTools;
import com.ibm.esupport.tools.IToolAdapterForStandAloneTools;
import com.ibm.esupport.tools.IToolAdapterForWebTools;
import com.ibm.esupport.tools.IToolParameterValidator;
import com.ibm.esupport.tools.ParameterValidationException;
import com.ibm.esupport.tools.internal.LauncherFactory;
import com.ibm.esupport.tools.internal.impl.IntegratedToolLauncherAdapter;
import com.ibm.esupport.tools.internal.impl.LauncherHelper;
import com.ibm.esupport.tools.internal.impl.RunningToolsRegistry;
import com.ibm.esupport.tools.internal.impl.StandAloneToolLauncherAdapter;
import com.ibm.esupport.tools.internal.impl.WebBasedToolLauncherAdapter;

import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.Collator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IBundleGroup;
import org.eclipse.core.runtime.IBundleGroupProvider;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

/**
 * Tool registration read from the "tool_descriptor" element of an 
 * extension, which describes the tool and its inputs.
 */

public class PDInputToolRegistration extends EclipseToolRegistration {
	
	private static final long serialVersionUID = 2875548240941872799L;

	/* Values are read only once and will never be changed. */
	private String shortDescription = null;
	/**
	 * Class that newToolAdapter instantiates: the class of the object created from implClassName,
	 * or one of the default launcher adapter classes when only the type-specific attributes are
	 * given.
	 */
	private Class implClass = null;
	/**
	 * Validator class, null when there is none; it equals implClass when no validClassName is set
	 * and the implementation class is a default adapter or implements IToolParameterValidator,
	 * which getToolLauncher uses to reuse the adapter itself as its validator.
	 */
	private Class validClass = null;
	/**
	 * Input descriptors in declaration order; the constructor rejects duplicate names and names
	 * reserved for plugin-specific variables.
	 */
	private final ArrayList inputDescriptors = new ArrayList(10);
	private String[] requirement = new String[0];
	/**
	 * Output name to closure computing that output from resolved variable values; getOutputs
	 * returns null while this is still null.
	 */
	private HashMap outputs = null;
	
	/**
	 * Closure set by getImplValidClassNames that captures the raw attribute strings of the chosen
	 * tool type and resolves variables in them only when setAdapterAttributes is called.
	 */
	IAdapterAttributes attributes = null;
	
	/* null until it is read from the descriptor or set to the default of the tool type */
	private Boolean allowMultiple = null;
	
	/* icon path */
	private URL iconPath = null;   // iconPath attribute
	/* help reference of this tool */
	private String help = null;   // help attribute
	
	/**
	 * Taken from the integrated_tool "hasEditors" attribute; when true it forces a single instance
	 * and enables the editor-user tracking in getEditorUser and setEditorUser.
	 */
	private boolean hasEditors = false;
	
	/**
	 * Pattern for a help reference relative to the bundle: {0} takes the toolId and {1} the help
	 * attribute, so tool "a.b" with help "doc.html" gives "/a.b/doc.html".
	 */
	private static final String FullHelpReference = "/{0}/{1}";
	
	/**
	 * Leaves every descriptor field at its default; only the public constructor reads an
	 * extension.
	 */
	PDInputToolRegistration() {
		super();
	}	
		
	/**
	 * Constructor.
	 * 
	 * @param extension 
	 */
	public PDInputToolRegistration(IExtension extension) throws ConfigurationException {
		super();
		
		// Bundle contributing the extension; its symbolic name becomes the toolId and it resolves
		// the icon resource.
		Bundle bundle = Platform.getBundle(extension.getNamespaceIdentifier());
		
		/* compute {@link EclipseToolRegistration#toolVersion} */
		toolVersion = null;
		// The version of the first bundle group that contains this bundle wins; every loop
		// condition also checks toolVersion, so the search stops as soon as a match is found.
		IBundleGroupProvider[] providers = Platform.getBundleGroupProviders();
		for(int i = 0; i < providers.length && toolVersion == null; i++) {
			IBundleGroup[] bundleGroups = providers[i].getBundleGroups();
			for(int j = 0; j < bundleGroups.length && toolVersion == null; j++) {
				Bundle[] bundles = bundleGroups[j].getBundles();
				for(int k = 0; k < bundles.length && toolVersion == null; k++) {
					if(bundles[k].equals(bundle))
						toolVersion = bundleGroups[j].getVersion();
				}
			}
		}
		// Fallback when no bundle group contains the bundle: the Bundle-Version manifest header,
		// or an empty string when the header is absent.
		if(toolVersion == null) {
			Object value = bundle.getHeaders().get("Bundle-Version");
			if(value != null)
				toolVersion = value.toString();
			else
				toolVersion = "";
		}
		
		toolId = bundle.getSymbolicName();
		try {
			IConfigurationElement[] configs = extension.getConfigurationElements();
				
			// Element names are compared with the default locale's Collator rather than
			// String.equals.
			Collator collator = Collator.getInstance();
			for (int i = 0; i < configs.length; i++) {
				IConfigurationElement config = configs[i];
				
				String elementName = config.getName();
				if (collator.equals("tool_descriptor", elementName)) {
					// tool name
					toolName = config.getAttribute("toolName");
					if (toolName == null) {
						throw new ConfigurationException(Messages.bind(Messages.Missing_Attribute, new String[] {
							"toolName", "tool_descriptor"
						}));
					}
					shortDescription = config.getAttribute("description");
					// allowMultiple is set here only when the attribute is present; otherwise it
					// stays null so that getImplValidClassNames, called further down, can apply
					// the default for the tool type.
					if (config.getAttribute("allowMultiple") != null)
						allowMultiple = Boolean.valueOf(config.getAttribute("allowMultiple"));
					help = config.getAttribute("help");
					// A relative reference gets the bundle prefix: with toolId "x.y",
					// "doc/index.html" becomes "/x.y/doc/index.html", while "/other/page.html" or
					// a value containing ':' is kept as written.
					if(help != null)
					{
						/* auto add prefix */
						if (help.charAt(0) != '/' && help.indexOf(':') == -1)
							help = Messages.bind(FullHelpReference, new String[] {toolId, help});
					}
					
					// Resolved inside the contributing bundle; Bundle.getResource yields null when
					// the resource is not found, so iconPath can be null even when the attribute
					// is set.
					String iconAttribute = config.getAttribute("iconPath");
					if(iconAttribute != null) 
						iconPath = bundle.getResource(iconAttribute);
						
					// cheat sheet
					toolLaunchCheatsheet = config.getAttribute("toolLaunchCheatsheet");

					// implClassName
					getImplValidClassNames(config);
					
					// description
					IConfigurationElement[] children = config.getChildren("description");
					// Only the first description child is read.
					if (children != null && children.length > 0) {
						description = children[0].getValue();
					}
					
					// requirement
					children = config.getChildren("requirement");
					if (children != null) {
						requirement = new String[children.length];
						for (int j = 0; j < children.length; j++) {
							requirement[j] = children[j].getValue();
						}
					}
					
					// Collects every input name; addOutputDescriptor later uses this map to find
					// which input an output value refers to, so inputs must be parsed before
					// outputs.
					HashMap knownParameters = new HashMap();
					/* Plugin specific variables; input names must not reuse them */
					HashMap forecastParameters = LauncherHelper.getPluginSpecificVariables(toolId);
					
					// input
					children = config.getChildren("input_descriptor");
					if (children != null) {
						for (int j = 0; j < children.length; j++) {
							InputDescriptor descriptor = InputDescriptor.getInstance(toolId, children[j]);
							// HashMap.put returns the earlier mapping, so a non-null result means
							// the same input name was declared twice.
							if (knownParameters.put(descriptor.getName(), descriptor) != null) {
								throw new ConfigurationException(Messages.bind(Messages.Name_Used_Twice, new String[] {
									descriptor.getName(), "input_descriptor"
								}));
							}
							// An input named like a plugin-specific variable is rejected, because
							// setAdapterAttributes and getOutputs lay caller values over those
							// variables and the input would replace the variable's value.
							if (forecastParameters.containsKey(descriptor.getName())) {
								throw new ConfigurationException(Messages.bind(Messages.Reserved_Name_Used, new String[] {
								    "input_descriptor", descriptor.getName()
								}));		
							}
							descriptor.resolveVariables(forecastParameters);
							inputDescriptors.add(descriptor);
						}
					}
					
					// output
					children = config.getChildren("output_descriptor");
					if (children != null) {
						outputs = new HashMap();
						
						for (int j = 0; j < children.length; j++) {
							String name = children[j].getAttribute("name");
							if (name == null) {
								throw new ConfigurationException(Messages.bind(Messages.Missing_Attribute, new String[] {
										"name", "output_descriptor"
								}));
							}
							// Output names must be unique, and each output needs a name, a type
							// and a text value.
							if (outputs.containsKey(name)) {
								throw new ConfigurationException(Messages.bind(Messages.Name_Used_Twice, new String[] {
										name, "output_descriptor"
								}));
							}
							String type = children[j].getAttribute("type");
							if (type == null) {
								throw new ConfigurationException(Messages.bind(Messages.Missing_Attribute, new String[] {
										"type", "output_descriptor"
								}));
							}
							String value = children[j].getValue();
							if (value == null) {
								throw new ConfigurationException(Messages.bind(Messages.Missing_Value, new String[] {
										"output_descriptor", name
								}));
							}
							addOutputDescriptor(name, type, value, knownParameters);
						}
					}
				} else if(collator.equals("swentity_assn", elementName)) {
					/* It is time to parse the info. */
					super.mapSWEntityAssn(config, true);
				}
			}
		} catch (ConfigurationException e) {
			// Prefixes any configuration error with the toolId while keeping the original
			// exception as the cause.
			throw new ConfigurationException(Messages.bind(Messages.ConfigurationFailed, new String[] {
					toolId, e.getMessage()
			}), e);
		} 
	}
	
	/**
	 * Reads only the first matching child of the first tool-type element found, checked in the
	 * order integrated_tool, webbased_tool, standalone_tool, then sets implClass, attributes, the
	 * per-type allowMultiple default and validClass; throws when none of the three elements is
	 * present.
	 */
	private void getImplValidClassNames(IConfigurationElement config) throws ConfigurationException {
		Object instance = null;
		// Stays true when a default adapter class is used, so that class then serves as validator;
		// set false when a custom implementation class does not implement IToolParameterValidator.
		boolean valid_runtime = true;

		/* integrated tool */
		IConfigurationElement[] children = config.getChildren("integrated_tool");
		if (children != null && children.length > 0) {
			final String perspectiveId = children[0].getAttribute("perspectiveId");
			final String viewId = children[0].getAttribute("viewId");
			String hasEditorsValue = children[0].getAttribute("hasEditors");
			// Boolean.valueOf gives true only for "true" in any letter case; any other value means
			// no editors.
			if(hasEditorsValue != null) hasEditors = Boolean.valueOf(hasEditorsValue).booleanValue();
			final String implClassName = children[0].getAttribute("implClassName");
			try {
				if (implClassName == null) {
					if (perspectiveId == null && viewId == null) {
						throw new ConfigurationException(Messages.bind(Messages.Require_At_Least_One_Of_Three_Attribute, new String[] {
								"integrated_tool", "perspectiveId", "viewId", "implClassName"
						}));
					}
					implClass = IntegratedToolLauncherAdapter.class;
				} else {
					// createExecutableExtension instantiates the named class; a class lacking the
					// expected interface fails the cast and is reported as Wrong_Interface_Class.
					// The instance only supplies its class and the validator check, since
					// newToolAdapter creates the adapters used later.
					instance = (IToolAdapterForIntegratedTools)children[0].createExecutableExtension("implClassName");
					implClass = instance.getClass();
					valid_runtime = (instance instanceof IToolParameterValidator);
				}
			} catch (CoreException e) {
				throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
					"implClassName", "integrated_tool"
				}), e);
			} catch (ClassCastException e) {
				throw new ConfigurationException(Messages.bind(Messages.Wrong_Interface_Class, new String[] {
					"implClassName", "integrated_tool"
				}));
			}
			
			// The captured perspectiveId and viewId are resolved against launch values; an
			// attribute that was not declared is left untouched on the adapter.
			attributes = new IAdapterAttributes() {				
				private static final long serialVersionUID = -3952009587082650679L;

				public void setAttributes(IToolAdapter adapter, HashMap values) {
					if(perspectiveId != null)
						((IToolAdapterForIntegratedTools)adapter).setPerspectiveId(LauncherHelper.resolveVariablesInString(perspectiveId, values));
					if(viewId != null)
						((IToolAdapterForIntegratedTools)adapter).setViewId(LauncherHelper.resolveVariablesInString(viewId, values));
						
				}
				
			};
			
			// Editors force a single instance, overriding an allowMultiple attribute of "true".
			if (hasEditors) 
				allowMultiple = Boolean.FALSE;
			
			// Integrated and web-based tools default to multiple instances; stand-alone tools
			// default to a single one.
			if (allowMultiple == null) 
				allowMultiple = Boolean.TRUE;

		} else {
			
			/* web based tool */
			children = config.getChildren("webbased_tool");
			if (children != null && children.length > 0) {
				final String contextPath = children[0].getAttribute("contextPath");
				final String implClassName = children[0].getAttribute("implClassName");

				try {
					if (implClassName == null) {
						if (contextPath == null) {
							throw new ConfigurationException(Messages.bind(Messages.Require_At_Least_One_Attribute, new String[] {
									"webbased_tool", "contextPath", "implClassName"
							}));
						}
						implClass = WebBasedToolLauncherAdapter.class;
					} else {
						instance = (IToolAdapterForWebTools)children[0].createExecutableExtension("implClassName");
						implClass = instance.getClass();
						valid_runtime = (instance instanceof IToolParameterValidator);
					}
				} catch (CoreException e) {
					throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
						"implClassName", "webbased_tool"
					}), e);
				} catch (ClassCastException e) {
					throw new ConfigurationException(Messages.bind(Messages.Wrong_Interface_Class, new String[] {
						"implClassName", "webbased_tool"
					}));
					
				}
				
				attributes = new IAdapterAttributes() {
					private static final long serialVersionUID = -5219099182611173905L;

					public void setAttributes(IToolAdapter adapter, HashMap values) {
						/* Values are URL encoded before they are put into the context path */
						((IToolAdapterForWebTools)adapter).setContextPath(LauncherHelper.resolveVariablesInString(contextPath,LauncherHelper.encodeValuesUsingURLEncoding(values)));						
					}
					
				};
			
				if (allowMultiple == null) 
					allowMultiple = Boolean.TRUE;

			} else {
				/* stand alone tool */
				children = config.getChildren("standalone_tool");
				if (children != null && children.length > 0) {
					final String commandLine = children[0].getAttribute("commandLine");
					final String implClassName = children[0].getAttribute("implClassName");
					try {
						if (implClassName == null) {
							if (commandLine == null) {
								throw new ConfigurationException(Messages.bind(Messages.Require_At_Least_One_Attribute, new String[] {
										"standalone_tool", "commandLine", "implClassName"
								}));
							}
							implClass = StandAloneToolLauncherAdapter.class;
						} else {
							instance = (IToolAdapterForStandAloneTools)children[0].createExecutableExtension("implClassName");
							implClass = instance.getClass();
							valid_runtime = (instance instanceof IToolParameterValidator);
						}
					} catch (CoreException e) {
						throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
							"implClassName", "standalone_tool"
						}), e);
					} catch (ClassCastException e) {
						throw new ConfigurationException(Messages.bind(Messages.Wrong_Interface_Class, new String[] {
							"implClassName", "standalone_tool"
						}));
					}
					
					attributes = new IAdapterAttributes() {
						private static final long serialVersionUID = 4906011322767709240L;

						public void setAttributes(IToolAdapter adapter, HashMap values) {
							((IToolAdapterForStandAloneTools)adapter).setCommandLine(LauncherHelper.resolveVariablesInString(commandLine, values));
						}
						
					};
					
					if (allowMultiple == null) 
						allowMultiple = Boolean.FALSE;
				}
			}
		}
		// Reached with implClass still null only when none of the three tool-type elements was
		// declared.
		if (implClass == null) 
			throw new ConfigurationException(Messages.bind(Messages.NoToolType, toolId));
		
		/* If validator not present, use the implementation class for validation if possible */
		if ((instance = config.getAttribute("validClassName")) == null)
			validClass = valid_runtime ? implClass : null;
		else {			
			// The validator is created here only to record and check its class; getToolLauncher
			// instantiates validClass again through newInstance for each launch.
			try {
				instance = (IToolParameterValidator)config.createExecutableExtension("validClassName");
				validClass = instance.getClass();
			} catch (CoreException e) {
				throw new ConfigurationException(Messages.bind(Messages.Failed_Class_Instantiate, new String[] {
					"validClassName", "tool_descriptor"
				}), e);
			} catch (ClassCastException e) {
				throw new ConfigurationException(Messages.bind(Messages.Wrong_Interface_Class, new String[] {
					"validClassName", "tool_descriptor"
				}));
			}
		}
	}
	
	/**
	 * Registers the closure for one output; its text value may reference at most one input, and
	 * its type must be "file" or "url".
	 */
	private void addOutputDescriptor(final String name, final String type, final String value, HashMap knownNames) throws ConfigurationException {
		// Holds the known input names referenced in value; its size decides whether the output
		// depends on zero or one input.
		HashMap ids = LauncherHelper.getVariablesInString(value, knownNames);
		if (ids.size() > 1) {
			throw new ConfigurationException(Messages.bind(Messages.Allows_Only_One, new String[] {
					"output_descriptor", name, "input_descriptor"
			}));
		}
		
		// Name of the referenced input, or null; used as the parameter name of
		// ParameterValidationException so that a bad output is reported against the input that
		// produced it.
		final String resolveId = ids.isEmpty() ? null : (String)ids.keySet().iterator().next();
		
		/* Possible types: File, URL */
		Collator collator = Collator.getInstance();
		// File outputs are resolved on each call; a path that resolves to an existing directory is
		// rejected.
		if (collator.equals("file", type)) {
			outputs.put(name, new IOutputDescriptor() {					
				private static final long serialVersionUID = 2900667501303954814L;

				public Object getValue(HashMap values) throws ParameterValidationException  {
					File file =  new File(LauncherHelper.resolveVariablesInString(value, values));
					if(file.isDirectory())
						throw new ParameterValidationException(resolveId, Messages.DirectoryIsNotAllowed);
					return file;
				}
			});
		} else if (collator.equals("url", type)) {
			// A URL that references no input is resolved once, here, with only plugin-specific
			// variables, so a malformed URL fails configuration and getValue returns the same URL
			// object every time.
			if (resolveId == null) {
				final String urlString = LauncherHelper.resolveVariablesInString(value, LauncherHelper.getPluginSpecificVariables(toolId));
				try {
					final URL url = new URL(urlString);
					
					outputs.put(name, new IOutputDescriptor() {
						private static final long serialVersionUID = -6075318887636361644L;

						public Object getValue(HashMap values) {
							return url;
						}
						
					});
				} catch (MalformedURLException e) {
					ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.IncorrectURL, new String[] {
							"output_descriptor", name, urlString
					}));
					
					/* reported to log. */
					throw new ConfigurationException(Messages.bind(Messages.Incorrect_Value, new String[] {
							"output_descriptor", name
					}));
				}
				return;
			}
			
			// A URL that depends on an input is rebuilt on each call, and a malformed result is
			// reported as a validation error on that input rather than a configuration error.
			outputs.put(name, new IOutputDescriptor() { 
				private static final long serialVersionUID = -8874961643569038495L;

				public Object getValue(HashMap values) throws ParameterValidationException {
					String urlString = LauncherHelper.resolveVariablesInString(value, values);
					try {
						return new URL(urlString);
					} catch (MalformedURLException e) {
						ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.IncorrectURL, new String[] {
								"output_descriptor", name, urlString
						}));

						throw new ParameterValidationException(resolveId, Messages.URLRequired);
					}
				}
				
			});
			
		} else {
			throw new ConfigurationException(Messages.bind(Messages.Unknown_Type, new String[] {
				type, "output_descriptor", name
			}));
		}
	}
	
	/**
	 * Returns null when multiple instances are allowed, meaning the caller creates a new adapter;
	 * otherwise returns whatever RunningToolsRegistry holds for this toolId.
	 */
	public IToolAdapter getToolAdapter() {
		if (allowMultiple.booleanValue())
			/* always new */
			return null;
		else
			/* get the singleton*/
			return RunningToolsRegistry.getAToolRunning(toolId);
	}

	/**
	 * Class.newInstance needs an accessible no-argument constructor; instantiation failures are
	 * logged and turned into a null result.
	 */
	public IToolAdapter newToolAdapter() {
		try {
			return (IToolAdapter)implClass.newInstance();
		} catch (InstantiationException e) {
			ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.Get_Tool_Instance_Failed, toolId), e);
			return null;
		} catch (IllegalAccessException e) {
			ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.Get_Tool_Instance_Failed, toolId), e);
			return null;
		}
	}

	/**
	 * Picks the validator: the adapter itself when validClass equals implClass, a fresh validClass
	 * instance otherwise, and none when validClass is null; a failed instantiation is logged and
	 * yields null instead of a launcher.
	 */
	public IToolAdapter getToolLauncher(final IToolAdapter adapter) {
		IToolParameterValidator validator = null; 
		try {
			if (validClass != null) {
				if (validClass.equals(implClass)) 
					validator = (IToolParameterValidator)adapter;
				else
					validator = (IToolParameterValidator)validClass.newInstance();
			}
		} catch (InstantiationException e) {
			ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.Get_Tool_Instance_Failed, toolId), e);
			return null;
		} catch (IllegalAccessException e) {
			ConfigLogger.logger.log(Level.SEVERE, Messages.bind(Messages.Get_Tool_Instance_Failed, toolId), e);
			return null;
		}
		
		// Dispatches on the adapter's interface; any adapter that is neither integrated nor
		// web-based is cast to the stand-alone interface.
		if (adapter instanceof IToolAdapterForIntegratedTools) {
			return LauncherFactory.getToolLauncher(toolId, (IToolAdapterForIntegratedTools)adapter, validator);
		} else if (adapter instanceof IToolAdapterForWebTools) {
			return LauncherFactory.getToolLauncher(toolId, (IToolAdapterForWebTools)adapter, validator);
		} else {
			return LauncherFactory.getToolLauncher(toolId, (IToolAdapterForStandAloneTools)adapter, validator);
		}
	}
	
	/**
	 * Does nothing without an adapter or stored attributes; caller values override plugin-specific
	 * variables that have the same key.
	 */
	public void setAdapterAttributes(IToolAdapter adapter, HashMap values) {
		if(adapter == null || attributes == null) 
			return;
		
		HashMap resolveIds = LauncherHelper.getPluginSpecificVariables(toolId);
		resolveIds.putAll(values);
		attributes.setAttributes(adapter, resolveIds);
	}
	
	public InputDescriptor[] getInputDescriptors() {
		return (InputDescriptor[])inputDescriptors.toArray(new InputDescriptor[0]);
	}

	public String getShortDescription() {
		return shortDescription;
	}
	
	/**
	 * Each output is computed with plugin-specific variables overlaid by the caller's values; the
	 * first failing output throws, so no partial map is returned.
	 */
	public HashMap getOutputs(HashMap values) throws ParameterValidationException {
		if (outputs == null) 
			return null;
		
		HashMap resolveValues = LauncherHelper.getPluginSpecificVariables(toolId);
		resolveValues.putAll(values);
		
		HashMap results = new HashMap();
		
		String outputName = null;
		Iterator iter = outputs.keySet().iterator();
		while (iter.hasNext()) {
			outputName = (String)iter.next();
			results.put(outputName, ((IOutputDescriptor)outputs.get(outputName)).getValue(resolveValues));
		}
		
		return results;
	}
	
	public String[] getRequirement() {
		return requirement;
	}
	
	/**
	 * Serializable so that the anonymous closures stored in attributes and outputs can be
	 * serialized together with this registration.
	 */
	private interface IAdapterAttributes extends Serializable {
		long serialVersionUID = 1L;

		void setAttributes(IToolAdapter adapter, HashMap values);
	}
	
	private interface IOutputDescriptor extends Serializable {
		long serialVersionUID = 1L;

		Object getValue(HashMap values) throws ParameterValidationException;
	}

	public URL getIconPath() {
		return this.iconPath;
	}
	
	public String getHelpReference() {
		return this.help;
	}
	
	/**
	 * Only tools with editors report the editor user held by RunningToolsRegistry; all others
	 * return null.
	 */
	public String getEditorUser() {
		return hasEditors ? RunningToolsRegistry.getEditorUser() : null;
	}
	
	/**
	 * Records this toolId as the editor user in RunningToolsRegistry; tools without editors leave
	 * it unchanged.
	 */
	public void setEditorUser() {
		if(hasEditors)
			RunningToolsRegistry.setEditorUser(toolId);
	}

}
