/*
 * Edit-status action variant that opens the dialog with status code 5.
 */
package com.ibm.collaboration.realtime.imhub.actions;

public class EditStatusMtgAction extends EditStatusMsgAction
{
	@Override
	protected int getStatus()
	{
		return 5;
	}
}
