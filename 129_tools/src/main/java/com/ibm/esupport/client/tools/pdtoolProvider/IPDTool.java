package com.ibm.esupport.client.tools.pdtoolProvider;

import com.ibm.esupport.client.tools.PDToolRegistration;

/**
 * The interface which which a PD Tool must implement in order to be deployed
 * into the PD Tool container.
 * <p>
 * Instances of {@link IPDTool} are constructed by the {@link PDToolFactory}.
 */
public interface IPDTool {
	/**
	 * Codes 0 through 16 form one contiguous run.
	 */
	public static final int FILE_TYPE_JAVA_SYSTEM_OUT = 0;
	public static final int FILE_TYPE_JAVA_SYSTEM_ERR = 1;
	public static final int FILE_TYPE_NATIVE_SYSTEM_OUT = 2;
	public static final int FILE_TYPE_NATIVE_SYSTEM_ERR = 3;
	public static final int FILE_TYPE_IBM_JAVA_TRACE = 4;
	public static final int FILE_TYPE_IBM_COLLECTOR = 5;
	public static final int FILE_TYPE_ASCII = 6;
	public static final int FILE_TYPE_EBCDIC = 7;
	public static final int FILE_TYPE_IBM_HEAPDUMP = 8;
	public static final int FILE_TYPE_SUN_HEAPDUMP = 9;
	public static final int FILE_TYPE_JAVACORE = 10;
	public static final int FILE_TYPE_GC_OUTPUT = 11;
	public static final int FILE_TYPE_EXCEPTION_LOG = 12;
	public static final int FILE_TYPE_CONFIG_XML_SINGLE = 13;
	public static final int FILE_TYPE_CONFIG_XML_JAR = 14;
	public static final int FILE_TYPE_XML = 15;
	public static final int FILE_TYPE_CBE_LOG = 16;

	/**
	 * ANY (98) and OTHER (99) sit outside the contiguous 0–16 run, so range checks over the
	 * specific types exclude them.
	 */
	public static final int FILE_TYPE_ANY = 98;
	public static final int FILE_TYPE_OTHER = 99;

	/**
	 * Captures and stores the incoming registration descriptor for this tool.
	 * 
	 * @param descriptor
	 *            the tool registration descriptor
	 */
	public void init(PDToolRegistration descriptor);

	/**
	 * Test the inputs in a given request.
	 * 
	 * @param request
	 *            a request representing the invocation of the tool
	 * @return the accumulated list of errors related to the problem inputs
	 */
	public String preLaunchMessage(PDToolRequest request);

	/**
	 * Invoked to carry out the functionality of the tool. Input parameters, the
	 * workspace directory, and input/output files are supplied with the request object.
	 * 
	 * @param request
	 *            a request representing the invocation of the tool
	 * @return a result set description and identification of output files
	 *         stored in the workspace directory
	 */
	public PDToolResult invoke(PDToolRequest request) throws Exception;

	/**
	 * Examines a data set and produces a validation result based on whether the set
	 * was found to be valid or invalid according to the tool itself.
	 * 
	 * @param request
	 *            a request representing the invocation of the tool
	 * @return the validation result
	 */
	public PDToolValidationResults validate(PDToolRequest request);

	/**
	 * Obtains the name of this tool.
	 * 
	 * @return the name of this tool
	 */
	public String toolName();

	/**
	 * Obtains the identifier of this tool.
	 * 
	 * @return the identifier of this tool
	 */
	public String getToolId();
	
	/**
	 * returns the PDToolRegistration descriptor which described the
	 * XML element tool configuration entry 
	 * 
	 * @return the descriptor
	 */
	public PDToolRegistration getDescriptor();

}
