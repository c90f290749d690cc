/*
 * Runs as an Eclipse job that downloads the XML at an element's path over HTTP, parses it with
 * DitaXmlHandler to attach child elements, then recursively does the same for each navref found.
 * Outcomes go to a DitaJobChangeAdapter: updateElement for files with no navrefs, invalidElement
 * for files that could not be fetched or parsed. The monitor and status fields are shared across
 * the recursion, and cancellation is checked before each fetch. getRootElements performs one parse
 * of a single element, without recursion or adapter callbacks. Connections retry with a delay
 * before giving up.
 */
package com.ibm.esupport.media.dita.job;

import static java.util.logging.Level.FINE;
import static java.util.logging.Level.FINEST;
import static java.util.logging.Level.WARNING;

import com.ibm.esupport.internal.media.iea.IEAContentLogger;
import com.ibm.esupport.internal.media.iea.nls.Messages;
import com.ibm.esupport.internal.media.iea.nls.UIStrings;
import com.ibm.esupport.media.dita.DitaXmlHandler;
import com.ibm.esupport.media.iea.core.IEANavRefElement;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.SocketException;
import java.net.URL;
import java.util.Iterator;
import java.util.logging.Logger;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.xml.sax.SAXException;

/**
 * <code>DitaJob</code> is responsible for traversing Dita maps/topics and
 * meta/content files.
 * <p>
 * <code>DitaJob</code> reparses the existing child URL's of Dita maps/topics and
 * meta/content files encountered and adds new child URL's to the iea map.
 */

public class DitaJob extends Job {
	private static Logger logger = IEAContentLogger.logger;
	private static String className = DitaJob.class.getName();

	/**
	 * Serves as the job family key in belongsTo, so jobs of this kind can be found or cancelled as
	 * a group.
	 */
	public static final String DITA_JOB = UIStrings.IEA_JOB;

	// Listener for job change events
	private DitaJobChangeAdapter ditaJobChangeAdapter = new DitaJobChangeAdapter();

	// Root element the job starts from
	private IEANavRefElement start = null;

	// Progress monitor of this job, checked for cancellation.
	private IProgressMonitor monitor = null;

	// Hold job status
	private IStatus status = Status.OK_STATUS;

	// number of connect attempts for urlConnection
	private static final int CONNECT_RETRY_COUNT = 3;

	/**
	 * Milliseconds slept between failed connect attempts. With three attempts there are at most
	 * two sleeps, 1.5 s in all.
	 */
	private static final long CONNECT_RETRY_DELAY = 750L;

	/**
	 * Nothing is fetched here; the element is read only when the scheduled job runs.
	 */
	public DitaJob(IEANavRefElement parent) {
		super(UIStrings.IEA_JOB);
		start = parent;
	}

	/**
	 * Get the data stream and index the IEA object.
	 */
	protected IStatus run(IProgressMonitor monitor) {
		String methodName = "run";
		logger.entering(className, methodName);

		// Stored in a field so the recursive processElement can check for cancellation. Resetting
		// status lets a rerun of the same job start from OK.
		this.monitor = monitor;
		status = Status.OK_STATUS;

		// Status changes only on cancellation; parse and read failures are reported through the
		// adapter, not the returned status.
		processElement(start);
		
		logger.exiting(className, methodName);

		return status;
	}

	/**
	 * Works depth-first: every navref in this file is fully processed before the method returns. A
	 * cancel stops before the next fetch, but children already attached stay in the tree.
	 */
	private void processElement(IEANavRefElement parent) {
		String methodName = "processElement";
		logger.entering(className, methodName);

		if (monitor.isCanceled()) {
			status = Status.CANCEL_STATUS;
			return;
		}

		// The fetch may rewrite the element's path on its fallback attempt, so url is read after
		// it and reflects the path actually opened.
		InputStream in = getContentStream(parent);
		String url = parent.getPath();

		if (parent != null)
			logger.logp(FINEST, className, methodName, parent.toString());

		SAXParserFactory factory = createParserFactory();

		// Passing the element's own path as the base keeps the handler from moving above this
		// element on end tags.
		DitaXmlHandler content_handler = new DitaXmlHandler(parent, parent.getPath());

		// Only paths ending in .xml are parsed. A stream opened for any other path is reported
		// invalid and closed below.
		if (in != null && url.endsWith(".xml")) //$NON-NLS-1$
		{
			try {
				factory.newSAXParser().parse(in, content_handler);
				in.close();

				Iterator iter = content_handler.getLinks().iterator();

				// Only navref children count here; a file that holds only topicrefs is still
				// reported as a leaf through updateElement.
				if (iter.hasNext()) {
					while (iter.hasNext()) {
						processElement((IEANavRefElement) iter.next());
					}
				} else {
					ditaJobChangeAdapter.updateElement(parent);
				}
			} catch (ParserConfigurationException e) {
				// The isLoggable guard skips building the message when FINE is off.
				if (logger.isLoggable(FINE)) {
					if ((parent.getParent()) != null) {
						String msg = Messages.bind(Messages.PARSE_ERROR_WITH_URL, url, getParentPath(parent));

						logger.logp(FINE, className, methodName, msg, e);
					} else {
						String msg = Messages.bind(Messages.PARSE_ERROR, url);

						logger.logp(FINE, className, methodName, msg, e);
					}
				}

				// Each failure branch reports the element and swallows the exception, so the loop
				// in the caller goes on with sibling links.
				ditaJobChangeAdapter.invalidElement(parent);
			} catch (SAXException e) {
				if (logger.isLoggable(FINE)) {
					logger.log(FINE, "SAX exception: " + e.getMessage() + url);

					if ((this.start.getParent()) != null) {
						logger.log(FINE, "\tFrom URL: " + getParentPath(parent));

						if ((this.start.getParent().getParent()) != null)
							logger.log(FINE, "\tWith Parent: " +getGrandParentPath(parent));
					}
				}

				ditaJobChangeAdapter.invalidElement(parent);
			} catch (IOException e) {
				if (logger.isLoggable(FINE)) {
					if ((parent.getParent()) != null) {
						String msg = Messages.bind(Messages.READ_ERROR_WITH_URL, url, getParentPath(parent));

						logger.logp(FINE, className, methodName, msg, e);
					} else {
						String msg = Messages.bind(Messages.READ_ERROR, url);

						logger.logp(FINE, className, methodName, msg, e);
					}
				}

				ditaJobChangeAdapter.invalidElement(parent);
			}
		} else {
			if (logger.isLoggable(FINE)) {
				if ((parent.getParent()) != null) {
					String msg = Messages.bind(Messages.INPUT_NULL_WITH_URL, url, getParentPath(parent));

					logger.logp(FINE, className, methodName, msg);
				} else {
					String msg = Messages.bind(Messages.INPUT_NULL, url);

					logger.logp(FINE, className, methodName, msg);
				}
			}

			ditaJobChangeAdapter.invalidElement(parent);
		}

		// Closes the stream on paths where the close after parsing was not reached, such as a
		// non-xml path or a parse error.
		closeQuietly(in);

		logger.exiting(className, methodName);
	}
	
	/**
	 * Expects a non-null parent that is an IEANavRefElement; callers check getParent() first.
	 */
	public static String getParentPath(IEANavRefElement start) {
		return ((IEANavRefElement) start.getParent()).getPath();
	}
	
	public static String getGrandParentPath(IEANavRefElement start) {
		return ((IEANavRefElement) ((IEANavRefElement)start.getParent()).getParent()).getPath();
	}

	/**
	 * Parses a single element's file once, filling its subtree through DitaXmlHandler. Navrefs are
	 * not followed and adapters are not notified; errors are only logged.
	 */
	public static void getRootElements(IEANavRefElement start) {
		String methodName = "getRootElements";//$NON-NLS-1$
		logger.entering(className, methodName);

		InputStream in = getContentStream(start);
		String url = start.getPath();

		if (start != null)
			logger.logp(FINEST, className, methodName,
					start.toString());

		SAXParserFactory factory = createParserFactory();

		DitaXmlHandler content_handler = new DitaXmlHandler(start, url);

		if (in != null && url.endsWith(".xml")) //$NON-NLS-1$
		{
			try {
				factory.newSAXParser().parse(in, content_handler);
				in.close();
			} catch (ParserConfigurationException e) {
				if (logger.isLoggable(FINE)) {
					if ((start.getParent()) != null) {
						String msg = Messages.bind(Messages.PARSE_ERROR_WITH_URL, url, getParentPath(start));

						logger.logp(FINE, className, methodName, msg, e);
					} else {
						String msg = Messages.bind(Messages.PARSE_ERROR, url);

						logger.logp(FINE, className, methodName, msg, e);
					}
				}
			} catch (SAXException e) {
				if (logger.isLoggable(FINE)) {
					logger.log(FINE, "SAX exception: " + e.getMessage() + url);

					if ((start.getParent()) != null) {
						logger.log(FINE, "\tFrom URL: " + getParentPath(start));

						if ((start.getParent().getParent()) != null)
							logger.log(FINE, "\tWith Parent: "
									+ getGrandParentPath(start));
					}
				}
			} catch (IOException e) {
				if (logger.isLoggable(FINE)) {
					if ((start.getParent()) != null) {
						String msg = Messages.bind(Messages.READ_ERROR_WITH_URL, url, getParentPath(start));

						logger.logp(FINE, className, methodName, msg, e);
					} else {
						String msg = Messages.bind(Messages.READ_ERROR, url);

						logger.logp(FINE, className, methodName, msg, e);
					}
				}
			}
		} else {
			if (logger.isLoggable(FINE)) {
				if ((start.getParent()) != null) {
					String msg = Messages.bind(Messages.INPUT_NULL_WITH_URL, url, getParentPath(start));

					logger.logp(FINE, className, methodName, msg);
				} else {
					String msg = Messages.bind(Messages.INPUT_NULL, url);

					logger.logp(FINE, className, methodName, msg);
				}
			}
		}

		closeQuietly(in);

		logger.exiting(className, methodName);
	}

	/**
	 * Closes the stream if there is one, ignoring any error while closing.
	 */
	private static void closeQuietly(InputStream in) {
		// A null stream is accepted, since getContentStream returns null on failure.
		if (in != null) {
			try {
				in.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Creates a SAX parser factory that does not resolve external entities.
	 */
	private static SAXParserFactory createParserFactory() {
		// Turning off external general and parameter entities keeps the parser from fetching
		// outside resources named in the downloaded XML.
		SAXParserFactory factory = SAXParserFactory.newInstance();

		try {
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		} catch (Exception e) {
			// parser does not support these features; keep its defaults
		}

		return factory;
	}

	/**
	 * Opens the network resource named by the path of the passed in element.
	 * If the path cannot be opened as is, it is retried relative to itself
	 * and, on success, the element's path is updated.
	 * 
	 * @param ia
	 *            element whose path names the resource
	 * 
	 * @return input stream for parsing, or null.
	 */
	public static InputStream getContentStream(IEANavRefElement ia) {
		String methodName = "getContentStream";
		logger.entering(className, methodName);

		HttpURLConnection urlConnection = null;
		InputStream inStream = null;

		// A null element or path returns null before any connection is opened.
		if (ia == null || ia.getPath() == null)
			return null;

		try {
			// The first attempt treats the path as an absolute URL. A malformed URL or a connect
			// or read failure falls through to the retry.
			URL url = new URL(ia.getPath());

			urlConnection = connect(url);
			inStream = urlConnection.getInputStream();
		} catch (Exception e) {
			try {
				String fileName = ia.getPath().substring(ia.getPath().lastIndexOf('/') + 1);
				fileName = fileName.replaceAll("\\?.*", "");
				String tmpURL = ia.getPath().replaceAll(fileName, "");

				URL url = new URL(tmpURL+'/'+ia.getPath());

				urlConnection = connect(url);
				inStream = urlConnection.getInputStream();
				// update IEA object...
				ia.setPath(url.toString());
			} catch (Exception ex) {
				// If both attempts fail, inStream stays null and the warning names the unchanged
				// path.
				if (logger.isLoggable(WARNING)) {
					String msg = Messages.bind(Messages.INVALID_URL, ia.getPath());

					logger.logp(WARNING, className, methodName, msg, ex);
				}
			}
		}

		// The caller owns any returned stream and must close it.
		return inStream;
	}

	/**
	 * Tries up to CONNECT_RETRY_COUNT times. A SocketException is logged and the loop moves on
	 * without sleeping. Any other IOException sleeps, then retries, and is rethrown on the last
	 * attempt or when the sleep is interrupted. If every attempt ends in a SocketException, null
	 * is returned, and getContentStream's catch of Exception handles that as a failed attempt.
	 */
	private static HttpURLConnection connect(URL url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection)url.openConnection();

		// Request properties must be set before connect(); setting them afterward throws.
		initializeConnection(conn, "GET");

		boolean doRetry = false;

		// i counts 3, 2, 1, so i == 1 marks the last attempt.
		for (int i = CONNECT_RETRY_COUNT; i > 0; i--) {
			try {

				conn.connect();

				// doRetry is set only after a sleep, so this message appears only after an earlier
				// non-socket failure.
				if (doRetry && logger.isLoggable(FINE))
					logger.log(FINE,
							"(" + Thread.currentThread() + "): Connect retry succeeded.");

				return conn;

			} catch (SocketException se) {
				if (logger.isLoggable(FINE))
					logger.log(FINE, "(" + Thread.currentThread() + "): Connect attempt failed.");

			} catch (IOException ioe) {
				if (logger.isLoggable(FINE))
					logger.log(FINE, "(" + Thread.currentThread() + "): Connect attempt failed.");

				if (i == 1)
					throw ioe;
				else {
					try {
						Thread.sleep(CONNECT_RETRY_DELAY);
					} catch (InterruptedException ie) {
						Thread.currentThread().interrupt();
						throw ioe;
					}

					doRetry = true;

					continue;
				}
			}
		}
	
		logger.log(FINE,"connection to " + url + " failed");

		return null;
	}

	private static void initializeConnection(
		HttpURLConnection connection,
		String method)
	{
		connection.setDoInput(true);

		connection.setRequestProperty("Accept", "text/*");
		connection.setRequestProperty("Accept-Charset", "UTF-8");
		connection.setRequestProperty("User-Agent", "Mozilla 1.2");
		connection.setRequestProperty("Connection", "Keep-Alive");

		// setRequestProperty replaces the earlier value, so the User-Agent sent is "ISA/4.0".
		connection.setRequestProperty("User-Agent", "ISA/4.0");
		connection.setInstanceFollowRedirects(true);

		try {
			// A ProtocolException is ignored; the request then keeps HttpURLConnection's default
			// method, GET.
			connection.setRequestMethod(method);
		} catch (ProtocolException e) {
		}
	}

	/**
	 * Replaces the adapter that receives updateElement and invalidElement calls and also registers
	 * it for job events. A null argument is ignored, keeping the previous adapter. It must be
	 * called before run for the callbacks to reach it.
	 */
	public void addDitaChangeListener(DitaJobChangeAdapter ditaChangeAdapter) {
		if (ditaChangeAdapter != null) {
			ditaJobChangeAdapter = ditaChangeAdapter;
			addJobChangeListener(ditaChangeAdapter);
		}
	}

	/**
	 * Lets the job manager match jobs by family, for example when cancelling or joining all
	 * DITA_JOB jobs.
	 */
	public boolean belongsTo(Object family) {
		return DITA_JOB.equals(family);
	}

	public String getJobType() {
		return DITA_JOB;
	}
}
