// Stand-in for the agent manager: the numeric codes of operating systems and architectures
// that agents report.
package com.tivoli.agentmgr.resources;

public class EndpointDescription {

	/** Operating-system names with their DMTF CIM_OperatingSystem.OSType codes. */
	private static final String[] OS_TYPES = new String[68];
	static {
		OS_TYPES[2] = "MACOS"; //$NON-NLS-1$
		OS_TYPES[8] = "HPUX"; //$NON-NLS-1$
		OS_TYPES[9] = "AIX"; //$NON-NLS-1$
		OS_TYPES[18] = "WINNT"; //$NON-NLS-1$
		OS_TYPES[29] = "Solaris"; //$NON-NLS-1$
		OS_TYPES[36] = "LINUX"; //$NON-NLS-1$
		OS_TYPES[58] = "Windows 2000"; //$NON-NLS-1$
		OS_TYPES[67] = "Windows XP"; //$NON-NLS-1$
	}

	private static final String[] OS_ARCHS = { "unknown", "x86", "x86_64", "ppc", "ppc64", "sparc", "ia64", "s390", "aarch64" }; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$ //$NON-NLS-9$

	private EndpointDescription() {
	}

	/** @return the code of the named operating system, 0 when unknown */
	public static int toOsType(String name) {
		return indexOf(OS_TYPES, name);
	}

	/** @return the code of the named architecture, 0 when unknown */
	public static int toOsArch(String name) {
		return indexOf(OS_ARCHS, name);
	}

	private static int indexOf(String[] names, String name) {
		for (int i = 0; i < names.length; i++) {
			if (names[i] != null && names[i].equalsIgnoreCase(name.trim())) {
				return i;
			}
		}
		return 0;
	}
}
