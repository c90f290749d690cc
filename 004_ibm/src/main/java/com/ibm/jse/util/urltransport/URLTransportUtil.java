package com.ibm.jse.util.urltransport;

import com.ibm.jse.util.file.FileContentManipulationUtil;
import com.ibm.jse.util.xml.XMLUtil;
import com.ibm.misc.BASE64Decoder;
import com.ibm.misc.BASE64Encoder;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

/**
 * Static helpers that send XML or plain content over a URLConnection and read the reply.
 */
public class URLTransportUtil {

	/**
	 * 
	 * Opens a connection to the given url that can be written to and read from
	 * 
	 * @param url
	 * @return the opened connection
	 * @throws IOException
	 */
	public static URLConnection getURLConnection(String url) throws MalformedURLException, IOException {

		URL urlObject = new URL(url);

		URLConnection con = urlObject.openConnection();

		con.setDoInput(true);
		// The send methods call getOutputStream, which needs output enabled here first.
		con.setDoOutput(true);

		return con;
	}

	public static URLConnection getURLConnectionREST(String url) throws MalformedURLException, IOException {

		URL urlObject = new URL(url);

		URLConnection con = urlObject.openConnection();

		con.setDoInput(true);
		// This connection is read-only. Pass it only to receive or receiveContent, because
		// getOutputStream fails when output is disabled.
		con.setDoOutput(false);

		return con;
	}

	/**
	 * 
	 * Requires opened connection and passes out the XML document parsed from what
	 * was received
	 * 
	 * @param requestDocument
	 * @return
	 * @throws IOException
	 */
	public static Document sendXML(URLConnection con, Document requestDocument) throws IOException {

		OutputStream out = con.getOutputStream();
		XMLUtil.serialize(requestDocument, out);
		out.flush();
		// The whole request body is written and closed before the response is read.
		out.close();

		return receive(con);
	}

	/**
	 * 
	 * Requires opened connection and passes out the XML document parsed from what
	 * was received
	 * 
	 * @param requestDocument
	 * @return
	 * @throws IOException
	 */
	public static Document sendXML(URLConnection con, String requestDocument) throws IOException {

		OutputStream out = con.getOutputStream();
		// The bytes use the platform default charset, so the receiver must decode with the same
		// one.
		out.write(requestDocument.getBytes());
		out.flush();
		out.close();

		return receive(con);
	}

	/**
	 * 
	 * Requires opened connection and passes out the cotent string from what was
	 * received
	 * 
	 * @param requestDocument
	 * @return
	 * @throws IOException
	 */
	public static String sendContent(URLConnection con, String requestDocument) throws IOException {

		OutputStream out = con.getOutputStream();
		out.write(requestDocument.getBytes());
		out.flush();
		out.close();

		return receiveContent(con);
	}

	/**
	 * Assumes the input is non-null XML content
	 * 
	 * @param con
	 * @return the parsed document, or null if it could not be parsed
	 * @throws IOException
	 */
	public static Document receive(URLConnection con) throws IOException {

		try {
			InputStream inputStream = con.getInputStream();

			try {
				return XMLUtil.getLiteBuilder().parse(inputStream);
			} finally {
				inputStream.close();
			}
		} catch (SAXException e) {
			// A parse failure is only printed and the caller gets null. I/O failures still
			// propagate as IOException.
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * get from non XML content
	 * 
	 * @param con
	 * @return
	 * @throws IOException
	 */
	public static String receiveContent(URLConnection con) throws IOException {

		InputStream inputStream = con.getInputStream();

		String content = FileContentManipulationUtil.getContent(inputStream);

		inputStream.close();

		return content;
	}

	/**
	 * Adds a Basic authorization header with the given credentials
	 * 
	 * @param userID
	 * @param userPW
	 * @param con
	 */
	public static void setUserNamePassword(String userID, String userPW, URLConnection con) {
		BASE64Encoder encoder = new BASE64Encoder();

		// For example, "user" and "pw" become "user:pw", which is sent as "Basic dXNlcjpwdw==".
		String credentials = userID + ":" + userPW;

		String content = encoder.encode(credentials.getBytes());

		// addRequestProperty appends, so calling this twice sends two Authorization values.
		con.addRequestProperty("Authorization", "Basic " + content);

	}

	/**
	 * Returns the colon-separated parts of a Basic token, or null when the header is null or does
	 * not start with "Basic".
	 */
	public static String[] getUserInfo(String AuthorizationHeader) throws IOException {

		if (AuthorizationHeader != null && AuthorizationHeader.startsWith("Basic")) {

			// Get encoded user and password, comes after "BASIC "
			String userpassEncoded = AuthorizationHeader.substring(Math.min("Basic ".length(), AuthorizationHeader.length()));

			// Decode it, using any base 64 decoder
			BASE64Decoder decoder = new BASE64Decoder();

			byte[] bytes = decoder.decodeBuffer(userpassEncoded);

			String token = new String(bytes);

			// For example, "dXNlcjpwdw==" gives {"user", "pw"}. Each further colon adds one more
			// element.
			return token.split(":");
		} else {
			return null;
		}

	}

}
