package com.ibm.collaboration.realtime.ui;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.program.Program;

/**
 * Opens a new message in the user's mail program: a <code>mailto:</code> link with the
 * recipients, the subject and, when set, the file to attach.
 */
public class MailComposer {

	private static final Logger logger = Logger.getLogger(MailComposer.class.getName());

	private final String title;

	private String to;

	private String subject;

	private File file;

	/** @param title the name of the message, used as its subject when none is set */
	public MailComposer(String title) {
		this.title = title;
	}

	public void setTo(String to) {
		this.to = to;
	}

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public void setFile(File file) {
		this.file = file;
	}

	/** Builds the <code>mailto:</code> link of this message. */
	public String getMailTo() {
		StringBuffer link = new StringBuffer("mailto:"); //$NON-NLS-1$
		if (to != null)
			link.append(encode(to).replace("%40", "@").replace("%2C", ",")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		char sep = '?';
		String subj = subject != null ? subject : title;
		if (subj != null) {
			link.append(sep).append("subject=").append(encode(subj)); //$NON-NLS-1$
			sep = '&';
		}
		if (file != null)
			link.append(sep).append("attach=").append(encode(file.getAbsolutePath())); //$NON-NLS-1$
		return link.toString();
	}

	/** Hands the message to the mail program. */
	public void invoke() {
		String link = getMailTo();
		if (!Program.launch(link) && logger.isLoggable(Level.FINE))
			logger.log(Level.FINE, "no program for " + link); //$NON-NLS-1$
	}

	private static String encode(String s) {
		try {
			return URLEncoder.encode(s, "UTF-8").replace("+", "%20"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		} catch (UnsupportedEncodingException e) {
			return s;
		}
	}
}
