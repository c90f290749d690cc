package com.ibm.esupport.client.tools.pdtoolProvider;

import com.ibm.esupport.client.tools.PDToolRegistration;

import java.io.File;

/**
 * Represents a quasi-module-local view of a registry record descriptor. Used to
 * provide "API stubs" that are used in PDToolDescriptor subclasses.
 */
abstract public class PDToolImpl implements IPDTool {

	/**
	 * Null until init runs. toolName, getToolId and getDescriptor depend on it.
	 */
	PDToolRegistration toolDescriptor;

	public PDToolImpl() {
	}

	/**
	 * Captures and stores the incoming registration descriptor for this tool.
	 * 
	 * @param descriptor
	 *            the tool registration descriptor
	 */
	public void init(PDToolRegistration descriptor) {
		this.toolDescriptor = descriptor;
	}

	/**
	 * Obtains the name of this tool.
	 * 
	 * @return the name of this tool
	 */
	public String toolName() {
		return this.toolDescriptor.getToolName();
	}

	/**
	 * Obtains the identifier of this tool.
	 * 
	 * @return the identifier of this tool
	 */
	public String getToolId() {
		return this.toolDescriptor.getToolId();
	}

	/**
	 * returns the PDToolRegistration descriptor which described the
	 * XML element tool configuration entry 
	 * 
	 * @return the descriptor
	 */
	public PDToolRegistration getDescriptor() {
		return this.toolDescriptor;
	}
	
	
	/**
	 * Given a directory and filename, ensure the file does not exist and return
	 * the modified file name in which the caller can use to open and write.
	 * This method avoids the case where the a tool produces multiple outputs
	 * that would otherwise collide.
	 * 
	 * NOTE: there will be a window of time, very small, where multi-threaded
	 * code could conceivably collide in use of this method. In those competing
	 * situations where the user of the file may have already called this method
	 * but not yet opened the file, there will be a collision.
	 * 
	 * @param dir
	 * @param fileName
	 * @return fileName (not FQ)
	 */
	protected String ensureUniqueFilename(String dir, String fileName ) {
		// Returns fileName unchanged when no such file exists in dir.
		File f2 = new File( dir, fileName );
		
		if( f2.exists() ){
			// We have work to do ...  our requested filename already exists

			int i = fileName.lastIndexOf( '.' );
			// Requiring i > 0 makes a name like ".profile" keep the whole name as its base, with
			// no extension.
			String name = (i > 0)? fileName.substring( 0, i ) : fileName;
			String ext = (i > 0)? fileName.substring( i ) : "";
			
			// Suffixes start at 2 and are written in hex: "out.txt" becomes "out_2.txt" and later
			// "out_a.txt" for 10. After count 999 ("_3e7") the loop stops, and the last name is
			// returned even if that file exists.
			int count = 2;
			StringBuffer sb;
			
			 // hard limit 1000 iterations
			while( f2.exists() && count < 1000 ){
				sb = new StringBuffer( 96 );
				sb.append( name );
				sb.append( '_' );
				sb.append(  Integer.toHexString( count ) ); 
				sb.append( ext );
				f2 = new File( dir, sb.toString() );
				++count;
			}
		}
		
		// Only the bare name is returned. The caller joins it with dir.
		return f2.getName();
	}

}
