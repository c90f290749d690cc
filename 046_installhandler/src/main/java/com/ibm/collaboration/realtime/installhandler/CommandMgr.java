package com.ibm.collaboration.realtime.installhandler;

import com.ibm.collaboration.realtime.installhandler.commands.FileCopyCommand;
import com.ibm.collaboration.realtime.installhandler.commands.LauncherIniCommand;
import com.ibm.collaboration.realtime.installhandler.commands.ManifestMergeCommand;
import com.ibm.collaboration.realtime.installhandler.commands.PluginCustomizationCommand;
import com.ibm.collaboration.realtime.installhandler.commands.RuntimeExecCommand;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the commands to run in the installation phases.
 */
class CommandMgr {

    //=========================================================================
    // fields
    //=========================================================================
	private static CommandMgr cmdMgr = new CommandMgr();
	
    //=========================================================================
    // constructor 
    //=========================================================================
    private CommandMgr() {
        super();
		cmdMgr = this;
    }
	
	
    //=========================================================================
    // accessors
    //=========================================================================

	/**
	 * Accessor.
	 * 
	 * @return the single instance.
	 */
	static CommandMgr getInstance() {
		return cmdMgr;
	}
	
	//=========================================================================
    // methods
    //=========================================================================

	/**
	 * Retrieves the commands to execute during install.  
	 * 
	 * @return an array of commands.
	 */
	Command[] getInstallCommands() {
		// Empty on purpose: the install and uninstall phases run no commands, and executeCommands
		// returns on an empty array before handler.properties is read.
		List cmdList = new ArrayList();
		
		
		return (Command[]) cmdList.toArray(new Command[cmdList.size()]);
	}
	
	/**
	 * Builds a list of commands to execute during configuration.
	 * 
	 * @return an array of commands.
	 */
	Command[] getConfigureCommands() {
		List cmdList = new ArrayList();
		
		// Commands run in this order. Unconfigure calls undo on the same list in the same order,
		// not reversed. A failing command is logged and the next one still runs.
		cmdList.add(new RuntimeExecCommand());
		cmdList.add(new PluginCustomizationCommand());
		cmdList.add(new LauncherIniCommand());
		cmdList.add(new FileCopyCommand());
		cmdList.add(new ManifestMergeCommand());
		
		// Each call builds new command instances, so instance fields are not shared between
		// phases. Static fields in BaseCommand are still shared.
		return (Command[]) cmdList.toArray(new Command[cmdList.size()]);
	}
}
