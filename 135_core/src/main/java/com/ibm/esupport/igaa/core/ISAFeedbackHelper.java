/*
 * Opens the feedback dialog by class name through the inherited reflective openDialog.
 */
package com.ibm.esupport.igaa.core;

public class ISAFeedbackHelper extends ISAHelper{

	public void openFeedbackDialog(){
		openDialog("com.ibm.esupport.customer.feedback.ui.form.CustomerFeedbackDialog");
	}
	
	
}
