/*
 * Contract for an action held by ActionController: enabled and checked state, presenter-only
 * flags, and dispose, which ActionController.stop calls.
 */
package com.ibm.rtc.meetings.core.actions;

public interface IBenderAction {

	public void dispose();

	public void setEnabled(boolean enabled);

	public boolean getEnabled();

	public void setChecked(boolean checked);

	public boolean isChecked();

	public boolean isForPresenterOnly();

	public boolean isForAllowedPresentersOnly();

}
