package com.ibm.collaboration.realtime.ui;

import com.ibm.collaboration.realtime.core.IValidatable;

import java.util.Arrays;
import java.util.List;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Shows errors to the user: of settings that failed their validation, or any other.
 */
public class ErrorUtil {

	private ErrorUtil() {
	}

	/**
	 * Validates the settings; when they have problems, shows them under the title and returns
	 * false.
	 */
	public static boolean validate(IValidatable settings, Shell shell, String title) {
		String[] errors = settings != null ? settings.validate() : null;
		return validate(errors != null ? Arrays.asList(errors) : null, shell, title);
	}

	/** Shows the problems, one a line, under the title; true when there are none. */
	public static boolean validate(List<String> errors, Shell shell, String title) {
		if (errors == null || errors.isEmpty())
			return true;
		StringBuffer sb = new StringBuffer();
		for (String error : errors) {
			if (sb.length() > 0)
				sb.append('\n');
			sb.append(error);
		}
		openErrorDialog(shell, title, sb.toString());
		return false;
	}

	/** Shows the error message in a dialog with the title. */
	public static void openErrorDialog(Shell shell, String title, String message) {
		MessageDialog.openError(shell, title, message);
	}
}
