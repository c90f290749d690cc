package com.ibm.collaboration.realtime.instant.team;

import org.eclipse.swt.widgets.Shell;

import com.swtdesigner.ResourceManager;

/** Gives each team-session window the part's icon. */
public class ITWindowIcons
{
	public static void apply(Shell shell)
	{
		shell.setImage(ResourceManager.getPluginImage(Activator.getDefault(), "icons/teamsessions.gif"));
	}
}
