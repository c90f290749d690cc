package com.ibm.collaboration.realtime.installhandler.commands;

import com.ibm.collaboration.realtime.installhandler.RTCInstallHandler;
import com.ibm.collaboration.realtime.installhandler.base.PropertyUtils;
import com.ibm.collaboration.realtime.installhandler.strings.LogMessages;

import java.io.File;
import java.io.InputStream;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;

import org.eclipse.osgi.util.NLS;
import org.eclipse.update.core.IFeature;

/**
 * Command that performs file copying.
 *  
 */
public class FileCopyCommand extends BaseCommand {

    //=========================================================================
    // fields
    //=========================================================================

	private static final String PROP_FILE_COPY_SRC = "file.copy.src";
	private static final String PROP_FILE_COPY_DEST = "file.copy.dest";
	
	/** Property indicating whether to replace an existing file with this new
	 *  one (default is <b><code>true</code></b>). */
	private static final String PROP_FILE_COPY_REPLACE = "file.copy.replaceExisting";
	
	/** Property indicating whether to replace tokens within the file while
	 *  copying (default is <b><code>false</code></b>).  */
	private static final String PROP_FILE_COPY_REPLACE_TOKENS = "file.copy.replaceTokens";
	
	/** Property indicating that the file should be forcibly replaced.  Default
	 * is <b><code>false</code></b>. */
	private static final String PROP_FILE_COPY_FORCE = "file.copy.force";

    //=========================================================================
    // constructors 
    //=========================================================================
    public FileCopyCommand() {
        super();
    }

    //=========================================================================
    // methods
    //=========================================================================

	/**
	 * @see com.ibm.collaboration.realtime.installhandler.commands.BaseCommand#execute(org.eclipse.update.core.IFeature, java.util.Properties)
	 */
	@Override
	public void execute(IFeature feature, Properties commandProperties) 
			throws Exception {
		
		// Entries are file.copy.src.N and file.copy.dest.N for N = 1, 2, ..., with optional
		// replaceExisting, replaceTokens and force per N.
		FileCopyContext[] contexts = getFileCopyContexts(commandProperties);

		if (contexts.length == 0) {
			if (logger.isLoggable(Level.FINER)) {
				logger.finer(LogMessages.noFileCopyProps);
			}
			
			return;
		}
		
		for (int i = 0; i < contexts.length; i++) {
			// Each entry is handled inside its own try block, so one failed copy does not stop the
			// others, and execute does not throw from copying.
			processFileCopyContext(feature, contexts[i], commandProperties);
		}
	}

	/**
	 * Processes a single file copy context.  The source file will be copied
	 * to the destination location as specified by the context settings.
	 * 
	 * @param feature the feature.
	 * @param context the context.
	 * @param commandProps the properties used by the installation for the 
	 * specified feature.
	 */
	private void processFileCopyContext(IFeature feature, FileCopyContext context,
			Properties commandProps) {
		
		try {
			if (logger.isLoggable(Level.FINER)) {
				String featureId = RTCInstallHandler.getId(feature);
				String message = NLS.bind(LogMessages.processingCopyCmd, 
						new Object[] { context.src, featureId });
				logger.finer(message);
			}

			// get the source stream
			InputStream is = getFeatureResource(feature, context.src);
			// A source missing from the feature skips only this entry.
			if (is == null) {
				return;
			}
			
			try {
			File dest = new File(context.dest);
			
			// An existing file with replaceExisting false is left untouched.
			if (dest.exists()) {
				if (context.replaceExisting) {
					// The existing target is left in place for the .bak swap in replaceFile.
					
					// force selects direct writing. Without it, the file is written through .temp
					// and swapped in.
					replaceFile(is, dest.getParentFile().getAbsolutePath(),
							dest.getName(), commandProps, context.replaceTokens,
							context.force);
				}
			} else {
				File dir = dest.getParentFile();
				if (!dir.exists()) {
					dir.mkdirs();	
				}
				
				dest.createNewFile();
				
				replaceFile(is, dest.getParentFile().getAbsolutePath(),
						dest.getName(), commandProps, context.replaceTokens,
						context.force);
			}
			} finally {
				is.close();
			}
		}
		catch (Exception e) {
			if (logger.isLoggable(Level.INFO)) {
				String featureId = RTCInstallHandler.getId(feature);
				String message = NLS.bind(LogMessages.warn_exCopyingFile, 
						new Object[] { context.src, featureId });
				logger.log(Level.INFO, message, e);
			}
		}
	}

	/**
	 * @see com.ibm.collaboration.realtime.installhandler.commands.BaseCommand#undo(org.eclipse.update.core.IFeature, java.util.Properties)
	 */
	@Override
	public void undo(IFeature feature, Properties commandProperties) 
			throws Exception {
	}

	
	/**
	 * Builds the contexts for this command by processing the source, 
	 * destination and additional properties. 
	 * 
	 * @param commandProps the collection of properties.
	 */
	private FileCopyContext[] getFileCopyContexts(Properties commandProps) {
		List contexts = new ArrayList();
		
		int index = 0;
		String srcProp;
		String destProp;
		String replaceProp;
		String replaceTokensProp;
		String forceProp;
		
		// process 1->n
		while (index > -1) {
			// Scanning stops at the first N missing src or dest. With entries 1, 2 and 4, entry 4
			// is never read.
			++index;

			// retrieve the payload location
			try {
				srcProp = commandProps.getProperty(
						new StringBuilder(PROP_FILE_COPY_SRC).append('.').append(index).toString());
				destProp = commandProps.getProperty(
						new StringBuilder(PROP_FILE_COPY_DEST).append('.').append(index).toString());
				replaceProp = commandProps.getProperty(
						new StringBuilder(PROP_FILE_COPY_REPLACE).append('.').append(index).toString());
				replaceTokensProp = commandProps.getProperty(
						new StringBuilder(PROP_FILE_COPY_REPLACE_TOKENS).append('.').append(index).toString());
				forceProp = commandProps.getProperty(
						new StringBuilder(PROP_FILE_COPY_FORCE).append('.').append(index).toString());

				// A destination not starting with ${product.install.dir} is dropped silently, but
				// scanning continues with N+1.
				if (srcProp == null || destProp == null) { 
					index = -1;
				}
				else {
					boolean replaceExisting = true;
					boolean replaceTokens = false;
					boolean force = false;
					
					// only destinations under the product install dir are handled
					if (destProp.startsWith("${" + RTCInstallHandler.PRODUCT_INSTALL_DIR + "}")) {
						// get file location
						destProp = PropertyUtils.resolvePropertyValue(destProp, index, 
								commandProps, true);
						
						// Boolean.valueOf is true only for "true", ignoring case. Any other value,
						// such as "yes", turns replaceExisting off.
						if (replaceProp != null) {
							replaceExisting = Boolean.valueOf(replaceProp).booleanValue();
						}
						if (replaceTokensProp != null) {
							replaceTokens = Boolean.valueOf(replaceTokensProp).booleanValue();
						}
						if (forceProp != null) {
							force = Boolean.valueOf(forceProp).booleanValue();
						}
						
						// build context
						FileCopyContext context = new FileCopyContext();
						context.src = srcProp;
						context.dest = destProp;
						context.replaceExisting = replaceExisting;
						context.replaceTokens = replaceTokens;
						context.force = force;
						
						contexts.add(context);
					}
				}
			}
			catch (ParseException e) {
				// A ParseException drops only this entry. index is still positive, so the loop
				// continues with the next N.
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, "", e);	//$NON-NLS-1$
			}
		}

		return (FileCopyContext[]) contexts.toArray(new FileCopyContext[contexts.size()]);
	}
	
	//=========================================================================
	// inner classes
	//=========================================================================
	
	/**
	 * Inner class used to collect properties about the copy operation.
	 * 
	 *  
	 */
	private class FileCopyContext {
	    
	    //=====================================================================
	    // fields
	    //=====================================================================
		String src;
		String dest;
		/**
		 * These defaults match the locals in getFileCopyContexts, which always set every field.
		 */
		boolean replaceExisting = true;
		boolean replaceTokens = false;
		boolean force = false;
		
	}
}
