package com.ibm.esupport.customer.feedback.core;

import com.ibm.esupport.customer.feedback.nls.Messages;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.runtime.Platform;

/**
 * Holds the user's feedback. send() reads a verification number from the technote page, then posts
 * the feedback form to HOST_URL.
 */
public class CustomerFeedback {
	
	private static Logger _logger = Log._logger;
	
	private static final String HOST_URL = System.getProperty("isa.feedback.url_host", Messages.hostURL); //$NON-NLS-1$
	private static final String TECHNOTE_URL = System.getProperty("isa.feedback.url_technote", Messages.techNoteURL); //$NON-NLS-1$
	/**
	 * Fields start empty, not null. send() leaves out email, name and comments when empty or null.
	 */
	private String email = "", name = "", rating = "", comments = ""; //$NON-NLS-1$ //$NON-NLS-2$ $NON-NLS-3$ $NON-NLS-4$
	/**
	 * Null means send() uses the running product's id instead.
	 */
	private String selection = null;
	private String ISA = "IBM Support Assistant";

	
	/**
	 * Get which ESE to send feedback based upon
	 * Probably not the best, but this feature is limited to just
	 * the Eclipse client right now
	 * @return
	 */
	public String getSelection() {
		return selection;
	}

	/**
	 * Set the ESE to send feedback based upon
	 * @param selection
	 */
	public void setSelection(String selection) {
		this.selection = selection;
	}

	/**
	 * Get the rating of how well the search has been from 1 to 5 or n/a which can return empty valued string
	 * @return
	 */
	public String getRating() {
		return rating;
	}

	/**
	 * Set the rating of how well the search has been base on 1 to 5 or n/a which can return empty valued string
	 * @param rating
	 */
	public void setRating(String rating) {
		this.rating = rating;
	}

	/**
	 * Get the email address (plain multi-part text string) to attach to the feedback if any
	 * @return
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Set the email address (plain multi-part text string) to attach to the feedback if any
	 * @param email
	 */
	public void setEmail(String email) {
		this.email = email;
	}

	/**
	 * Get the multi-part text string comment by the audience as to how well the search is doing
	 * @return
	 */
	public String getComments() {
		return comments;
	}

	/**
	 * Set the multi-part text string comment by the audience as to how well the search is doing
	 * @param comments
	 */
	public void setComments(String comments) {
		this.comments = comments;
	}

	/**
	 * Get the name of the person (plain multi-part text string) to attach to the feedback if any
	 * @return
	 */
	public String getName() {
		return name;
	}

	/**
	 * Set the name of the person (plain multi-part text string) to attach to the feedback if any
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Send over the feedback to the technote configured by the HOST configured for HTTP POST
	 * @throws Exception
	 */
	public void send() throws Exception {
		//setup the URL
		String replaceString = "Verification number:\\s\\d{5}"; //$NON-NLS-1$
		
		// Both constants are parsed before any network call, so a bad URL fails before anything is
		// sent.
		URL u = new URL(HOST_URL);
		URL secUrl = new URL(TECHNOTE_URL);

		URLConnection uConnection = null;
		BufferedReader reader = null;
		boolean proceed = false;
		
		_logger.log(Level.FINE, "Opening connection to {0}", secUrl); //$NON-NLS-1$
		uConnection = secUrl.openConnection();
		
		// Only 301, 302 and 300 loop. Each new connection needs its flags set again, which is why
		// they are set inside the loop.
		while (!proceed) {
			uConnection.setDoInput(true);
			uConnection.setDoOutput(true);
			uConnection.setUseCaches(false);
			uConnection.setAllowUserInteraction(false);
			
			_logger.log(Level.FINE, "Reading from to {0}", uConnection.getURL()); //$NON-NLS-1$
			
			// For an error status, getInputStream throws IOException, so send() ends here.
			InputStream is = uConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			
			// The cast requires HTTP(S). Every followed Location must use http or https.
			int responseCode = ((HttpURLConnection) uConnection).getResponseCode();
			if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM)
					|| (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
					|| (responseCode == HttpURLConnection.HTTP_MULT_CHOICE)) {
				
				String location = ((HttpURLConnection) uConnection)
						.getHeaderField("Location"); //$NON-NLS-1$
				_logger.log(Level.FINE, "Redirect to {0}", location); //$NON-NLS-1$

				// The Location value must be an absolute URL, or new URL throws.
				reader.close();
				URL newUrl = new URL(location);
				uConnection = newUrl.openConnection();
			} else {
				proceed = true;
			}
		}
		
		Matcher m = null;
		String sec = "";

		StringBuffer buffer = new StringBuffer();
		String line;
		// Lines are joined with no separator, so the label and its digits must share a line.
		while ((line = reader.readLine()) != null) {
			buffer.append(line);
		}
		reader.close();
		
		// For example, "Verification number: 48213" gives sec = "48213". Only the first match is
		// used.
		Pattern pattern = Pattern.compile(replaceString);
		m = pattern.matcher(buffer.toString());
		if (m.find()) {
			pattern = Pattern.compile("\\d{5}"); //$NON-NLS-1$
			m = pattern.matcher(m.group());
			m.find();
			sec = m.group();
		} else {
			// Nothing has been posted yet when this throws.
			throw new Exception(Messages.CustomerFeedback_0);
		}

		String uid = "swg21268540", loc = "en_US", rs = "0", secfd = sec, q1 = "1", q2 = "1", q3 = "yes", comment = "", product = ""; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
		// Map the running product ID to the source ID the backend expects
		//get the product ID
		try {
			// getProduct() returns null when no product is running, so getId() throws the NPE
			// caught below.
			String sid = Platform.getProduct().getId();
			if ("com.ibm.esupport.platform.branding.isaproduct".equals(sid)) { //$NON-NLS-1$
				product = "ISA"; //$NON-NLS-1$
			} else if ("com.ibm.isa.blue.platform.branding.isablueproduct".equals(sid)) { //$NON-NLS-1$
				product = "ISA Blue"; //$NON-NLS-1$
			} else {
				//standalone clients will be from this default
				product = sid;
			}
		} catch (NullPointerException npe) {
			//eclipse isn't running so we respond it's from the stand alone client
			//which will set this to default anyways
			product = "ISA"; //$NON-NLS-1$
		}
		// This overwrites the field, so later send() calls reuse the product chosen here.
		if (selection == null || selection.equalsIgnoreCase(ISA)) { 
			selection = product;
		}
		
		// Fixed values go in unencoded, so they must stay form-safe. sec holds only digits.
		StringBuffer myData = new StringBuffer();
		myData.append("rs=").append(rs); //$NON-NLS-1$
		myData.append("&uid=").append(uid); //$NON-NLS-1$
		myData.append("&loc=").append(loc); //$NON-NLS-1$
		myData.append("&sec=").append(sec); //$NON-NLS-1$
		myData.append("&q1=").append(q1); //$NON-NLS-1$
		myData.append("&q2=").append(q2); //$NON-NLS-1$
		myData.append("&q3=").append(q3); //$NON-NLS-1$
		myData.append("&secfd=").append(secfd); //$NON-NLS-1$
		myData.append("&comment=").append(comment); //$NON-NLS-1$
		// No '&' comes before this, so the selection and everything after it become part of the
		// comment value.
		myData.append(URLEncoder.encode(selection, "UTF-8")).append(" Feedback Body: ").append("<br>"); //$NON-NLS-1$
		// user supplied values are form-encoded so they cannot break the request body
		if (email != null && email.length() > 0) {
			// Encoding escapes '&', '=' and spaces, so user text cannot start a new form field.
			myData.append("Email: ").append(URLEncoder.encode(email, "UTF-8")).append("<br>"); //$NON-NLS-1$
		}
		if (name != null && name.length() > 0) {
			myData.append("Name: ").append(URLEncoder.encode(name, "UTF-8")).append("<br>"); //$NON-NLS-1$
		}
		// Rating is only checked for null, so an empty rating still writes a "Rating: " line.
		if (rating != null) {
			myData.append("Rating: ").append(URLEncoder.encode(rating, "UTF-8")).append("<br>"); //$NON-NLS-1$
		}
		if (comments != null && comments.length() > 0) {
			myData.append("Comments: ").append(URLEncoder.encode(comments, "UTF-8")); //$NON-NLS-1$
		}
		
		uConnection = null;
		reader = null;
		proceed = false;

		//Send the data to the url
		_logger.log(Level.FINE, "Opening connection to {0}", u); //$NON-NLS-1$
		uConnection = u.openConnection();
		while (!proceed) {
			uConnection.setDoInput(true);
			uConnection.setDoOutput(true);
			uConnection.setUseCaches(false);
			uConnection.setAllowUserInteraction(false);
			uConnection.setRequestProperty("Content-Length", String.valueOf(myData.length()));
			uConnection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded"); //$NON-NLS-1$

			// The body must be written before getInputStream is called. On a redirect, the loop
			// writes it again to the new location.
			OutputStream os = uConnection.getOutputStream();
			OutputStreamWriter osw = new OutputStreamWriter(os);
			osw.write(myData.toString());
			osw.flush();
			osw.close();
			
			//read the data coming back to see if any issues that might arise
			_logger.log(Level.FINE, "Reading from to {0}", uConnection.getURL()); //$NON-NLS-1$
			InputStream is = uConnection.getInputStream();
			InputStreamReader isr = new InputStreamReader(is);
			reader = new BufferedReader(isr);
			
			int responseCode = ((HttpURLConnection) uConnection).getResponseCode();
			if ((responseCode == HttpURLConnection.HTTP_MOVED_PERM)
					|| (responseCode == HttpURLConnection.HTTP_MOVED_TEMP)
					|| (responseCode == HttpURLConnection.HTTP_MULT_CHOICE)) {
				String location = ((HttpURLConnection) uConnection)
						.getHeaderField("Location"); //$NON-NLS-1$
				_logger.log(Level.FINE, "Redirect to {0}", location); //$NON-NLS-1$
				reader.close();
				URL newUrl = new URL(location);
				uConnection = newUrl.openConnection();
			} else {
				proceed = true;
			}
		}
		//proceed to read from target
		StringBuffer errBuffer = new StringBuffer();
		
		while ((line = reader.readLine()) != null) {
			errBuffer.append(line);
		}
		reader.close();
		//check for some validation in the data being received
		if (errBuffer.indexOf("Thank you for taking the time") > -1) { //$NON-NLS-1$
		} else {
			throw new IOException(Messages.CustomerFeedback_6); 
		}
	}
}
