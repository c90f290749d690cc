// Stand-in for the platform layer's window switcher service: written from its callers.
package com.ibm.rcp.ui.launcher;

/** The switcher group a perspective is listed under. */
public class SwitcherGroupInfo {
}
