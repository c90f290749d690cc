/*
 * Starts the Notes access jar on Linux under the Java runtime bundled with Notes. The install
 * directory is fetched lazily from LotusNotesPlugin and cached in _notesPath with a trailing
 * separator, which every path builder relies on. getProcess resolves it first. getCommands then
 * joins exports of PATH and LD_LIBRARY_PATH with the java command from getCommand into one /bin/sh
 * -c string, and Runtime.exec runs it.
 */
package com.ibm.collaboration.realtime.notes.linux;

import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.File;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;

public class NotesJavaCmd
    implements com.ibm.collaboration.realtime.notes.NotesJavaCmd {
        private static final Logger logger = Logger.getLogger( NotesJavaCmd.class.getPackage().getName());                

        /**
         * Empty until init succeeds; then holds the install directory ending in a separator.
         */
        private String _notesPath = "";	

        public String getClassPath() {
            String classPath = "";

            // add Notes.jar
            String jvmLib = _notesPath + "jvm" + File.separator + "lib" + File.separator;
            // With _notesPath "/opt/notes/" this gives "/opt/notes/jvm/lib/ext/".
            String jvmLibExt = _notesPath + "jvm" + File.separator + "lib" + File.separator + "ext" + File.separator;
            String notesJar = LotusNotesPlugin.QUOTE + jvmLibExt + "Notes.jar" + LotusNotesPlugin.QUOTE;
            String ibmorbapi = LotusNotesPlugin.QUOTE + jvmLib + "ibmorbapi.jar" + LotusNotesPlugin.QUOTE;
            String ibmorb = LotusNotesPlugin.QUOTE + jvmLib + "ibmorb.jar" + LotusNotesPlugin.QUOTE;

            // Each jar is quoted and the entries are joined with ':', because the whole line is
            // parsed by sh.
            classPath = classPath + "-classpath " + notesJar + ":" + ibmorbapi + ":" + ibmorb;

            if( logger.isLoggable(Level.FINE) ) {
                logger.fine("Class Path is : " + classPath );
            }

            return classPath;
        }

        public String getJvmPath() {
            String jvmPath =  _notesPath + "jvm" + File.separator + "bin" + File.separator + "java";

            if( logger.isLoggable(Level.FINE) ) {
                logger.fine("JVM Path is : " + jvmPath );
            }

            return jvmPath;
        }
        
        private String getCommand( String javaCmdParametrs ) {
        	String command = "";

            String bundleId = LotusNotesPlugin.NOTES_PLUGIN_ID; 
            Bundle b = Platform.getBundle(bundleId);
            // notesaccess.jar is located inside the bundle named by NOTES_PLUGIN_ID.
            String notesAccessJarFilePath = OSUtils.getFilePath(b, "notesaccess.jar");

            // Paths are quoted so install directories containing spaces survive the shell's word
            // splitting.
            command = command + LotusNotesPlugin.QUOTE + getJvmPath() + LotusNotesPlugin.QUOTE + " " + getClassPath() + " " + "-jar" + " " + 
                    LotusNotesPlugin.QUOTE + notesAccessJarFilePath + LotusNotesPlugin.QUOTE + " " + javaCmdParametrs;

            if( logger.isLoggable(Level.FINE) ) {
                logger.fine("getCommand() Java Command is : " + command );
	        }            
            
	        return command;
        }
        
        public String [] getCommands( String javaCmdParametrs ) {
            String [] cmdarray = null;
                                   
        	// The quoted install directory becomes the first argument to the access jar, ahead of
        	// the caller's parameters.
        	String parameters = LotusNotesPlugin.QUOTE + _notesPath + LotusNotesPlugin.QUOTE 
                + LotusNotesPlugin.SPACE + javaCmdParametrs;

        	// Appending the install directory to PATH and LD_LIBRARY_PATH lets the launched
        	// process find Notes executables and native libraries.
        	String linuxPath = "export PATH=\"$PATH:" + _notesPath + "\"" + LotusNotesPlugin.SEMI_COMMA;
        	
        	String linuxShr3164 = "export LD_LIBRARY_PATH=\"$LD_LIBRARY_PATH" + ":" + _notesPath 
        	     + "\"" + LotusNotesPlugin.SEMI_COMMA;

	        cmdarray =  new String[3];
	        cmdarray[0] = "/bin/sh";
	        cmdarray[1] = "-c";
	        // Everything runs as one shell script, so the exports apply to the java command, and
	        // the caller's parameters are parsed by sh, including quotes and spaces.
	        cmdarray[2] = linuxPath + linuxShr3164 + getCommand( parameters );
	
	        if( logger.isLoggable(Level.FINE) ) {
	            logger.fine("getCommands() Java Command are : " + cmdarray[0] + ":" + cmdarray[1] + ":" + cmdarray[2] );
	        }            
	
	        return cmdarray;
        }

        public Process getProcess( String javaCmdParametrs )
        throws IOException {

            Process proc = null;

            if( logger.isLoggable(Level.FINE) ) {
                logger.fine("Java command Parameters are : " + javaCmdParametrs );
            }

            // init must run before getCommands, since every path built there comes from
            // _notesPath.
            init();
            // init leaves _notesPath empty when the plugin lookup fails, so that failure surfaces
            // here.
            if( _notesPath == null || _notesPath.length() == 0 ) {
                throw new IOException("Lotus Notes install directory not found");
            }
            Runtime runtime = Runtime.getRuntime();
            proc = runtime.exec( getCommands( javaCmdParametrs ));

            return proc;
    	}
        
        private void init() {
            // Looks up the directory only once; after a success the cached value is reused.
            if( _notesPath == "" || _notesPath == null ) {
                try {
                    _notesPath = LotusNotesPlugin.getDefault().getLotusNotesInstallDir();

                    // Adds the trailing separator the path builders depend on; "/opt/notes"
                    // becomes "/opt/notes/".
                    if( _notesPath.endsWith( File.separator ) == false ) {
                        _notesPath = _notesPath + File.separator;
                    }
                }
                catch( com.ibm.collaboration.realtime.notes.exception.LotusNotesException e ) {
                    // The error is only logged; getProcess then reports the missing directory.
                    if( logger.isLoggable(Level.WARNING) ) {
                        logger.log(Level.WARNING, e.getMessage(), e);
                    }        
                }

            }
        }
    }
