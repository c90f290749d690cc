package com.ibm.rcp.core.internal.sid;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Properties;

/**
 * A {@link SidStore} implementation that persists {@link SidModel} data to files using
 * {@link Properties}.
 * <p>
 * The install id is stored with the host name and port number of the server.
 * The encryption key is encoded using the ISO 8859-1 character encoding.  The
 * character encoding is also stored to allow migration between heterogenous operating systems.
 * </p>
 *
 */
public class DefaultSidStore extends SidStore{

	/**
	 * {@link Properties} key for{@link SidModel#getInstallId()}
	 */
	private static final String SID_INSTALL_ID = "install.id";
	/**
	 * {@link Properties} key for{@link SidModel#getHost()}
	 */
	private static final String SID_HOST = "host";
	/**
	 * {@link Properties} key for{@link SidModel#getPort()}
	 */
	private static final String SID_PORT = "port";
	/**
	 * {@link Properties} key for{@link SidModel#getKey()}
	 */
	private static final String SID_KEY = "key";
	/**
	 * {@link Properties} key for character encoding
	 */
	private static final String SID_KEY_ENCODING = "encoding";
	
	private String encoding = null;

	/**
	 * {@link SidModel} that reads data from a {@link Properties} object.
	 */
	private static class PropertiesSidModel extends SidModel{
		
		private Properties properties;
		private URL url;
		
		PropertiesSidModel(Properties properties,URL url){
			this.properties = properties;
			this.url = url;
		}
		
		@Override
		public int getPort(){
			String portString = properties.getProperty(SID_PORT);
			// A missing port yields -1, and a non-numeric value throws NumberFormatException.
			if(portString == null) return -1;
			return Integer.valueOf(portString);
		}
		
		@Override
		public InetAddress getHost(){
			String hostName = properties.getProperty(SID_HOST);
			InetAddress host = null;
			try {
				// An unresolvable name falls back to the loopback address. Null is returned only
				// if that also fails.
				host = InetAddress.getByName(hostName);
			} catch (UnknownHostException e) {
				try {
					host = InetAddress.getByName(null);
				} catch (UnknownHostException e1) {
				}
			}
			return host;
		}

		@Override
		public String getInstallId() {
			return properties.getProperty(SID_INSTALL_ID) ;
		}

		@Override
		public byte[] getKey(){
			String keyString = properties.getProperty(SID_KEY);
			String encoding = properties.getProperty(SID_KEY_ENCODING);
			
			byte[] key = null;
			try {
				key = keyString.getBytes(encoding);
			} catch (UnsupportedEncodingException e) {
				key = keyString.getBytes();
			}
			return key;			
		}

		@Override
		public URL getURL() {
			return this.url;
		}
		
	}


	/**
	 * Constructor
	 * @param launchInfo
	 */
	public DefaultSidStore(LaunchInfo launchInfo){
		super(launchInfo);
	}
	
	
	
	@Override
	public void writeSid(SidModel sidModel) throws IOException {
		FileOutputStream output = null;
		try{
			File file = this.getLaunchInfo().getSidFile();
			// Creates missing parent directories so the first write can open the file.
			file.getParentFile().mkdirs(); // Ensure directory exists
			
			output = new FileOutputStream(file);
			// The writer only reports the platform default charset name. The properties go through
			// the raw stream, which Properties.store writes as ISO 8859-1 with Unicode escapes.
			encoding = new OutputStreamWriter(output).getEncoding();
			Properties properties = this.sid2Props(sidModel,encoding);
			properties.store(output,null);
		}finally{
			if(output != null)
				output.close();
		}
	}
	
	@Override
	public SidModel readSid() throws IOException {
		FileInputStream input = null;
		try{
			input = new FileInputStream(this.getLaunchInfo().getSidFile());
			Properties properties = new Properties();
			properties.load(input);
			URL url = this.getLaunchInfo().getSidFile().toURL();// path to properties
			return new PropertiesSidModel(properties,url);
		}catch(FileNotFoundException fnfe){
			return null;
		}finally{
			if(input != null)
				input.close();
		}		
	}
	
	@Override
	public void deleteSid() throws IOException{
		SidModel sid = readSid();
		if(sid != null){
			URL url = sid.getURL();
			// Only file URLs can be turned into a path for deletion.
			if(!url.getProtocol().equals("file"))
				throw new IOException("Unable to delete SidModel at url: "+url);
			
			File file = new File(url.getFile());
			file.delete();
		}
	}
	

	
	private Properties sid2Props(SidModel sidModel,String encoding){
	
		Properties properties = new Properties();
		properties.setProperty(SID_INSTALL_ID, sidModel.getInstallId());
		properties.setProperty(SID_HOST, sidModel.getHost().getHostName());
		properties.setProperty(SID_PORT, ""+sidModel.getPort());
		
		byte[] rawKey = null;
		String keyString = null;
		try {
			// The key bytes are decoded with ISO 8859-1, which maps every byte to one character, and
			// the charset name is saved beside them so getKey can re-encode with the same charset on another system.
			keyString = new String(sidModel.getKey(),"ISO-8859-1");
		} catch (UnsupportedEncodingException e) {
			keyString = new String(sidModel.getKey());
		}
		properties.setProperty(SID_KEY, keyString);
		properties.setProperty(SID_KEY_ENCODING, "ISO-8859-1");
		
		return properties;
	}

}
