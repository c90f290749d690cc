package com.ibm.collaboration.realtime.platform;

import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * <p>
 * This class represents a DBusMonitorListener that listens to the events published by the Network Manager
 * on the D-Bus system bus.
 * </p>
 */
public class DBusMonitorListener {
	
    private final static Logger s_logger = Logger.getLogger(DBusMonitorListener.class.getName());
    private final static String CNAME = DBusMonitorListener.class.getName();

    private final static String PROPERTIES_FILE = "linuxplatform.properties"; //$NON-NLS-1$
    
    private final static String WATCH_EXPRESSION_PREFIX = "dbus.monitor.expression."; //$NON-NLS-1$
    
	/**
	 * Used to provide the Commmand Executable name
	 */
	private static final String DBUS_MONITOR_COMMAND = "dbus-monitor"; //$NON-NLS-1$

	/**
	 * Commandline switch to indicate that D-Bus System should be monitor.
	 */
	private final static String DBUS_MONITOR_SYSTEM_ARGUMENT = "--system"; //$NON-NLS-1$
	
	/**
	 * Interface Property
	 */
	private static final String DBUS_DEVICE_PROPERTY_INTERFACE = "Interface"; //$NON-NLS-1$
	/**
	 * Ip4 Address Property
	 */
	private static final String DBUS_DEVICE_PROPERTY_IP4ADDRESS = "Ip4Address"; //$NON-NLS-1$
	/**
	 * Ip6 Address Property
	 */
	private static final String DBUS_DEVICE_PROPERTY_IP6ADDRESS = "Ip6Address"; //$NON-NLS-1$
	
	private static final String PATH_ASSIGN_PREFIX = "path="; //$NON-NLS-1$
	
	private static final String UINT32_VALUE_PREFIX = "uint32 "; //$NON-NLS-1$
	
	//The maximum number of dbus expressions that we handle for monitoring
	private final static int MAX_WATCH_EXPRESSIONS = 10;
	
	
	/**
	 * maintain a Map between the DBUS paths for network interfaces and their interfaces names
	 */
	private HashMap<String, String> devicePathToInterfaceMap = new HashMap<String, String>();
	
	/**
	 * maintain a Map between the DBUS paths for network interfaces and their ip address
	 */
	private HashMap<String, InetAddress> devicePathToIpAddressMap = new HashMap<String, InetAddress>();
	
	DbusMonitorJob monitorJob = null;
	volatile InputStream processInputStream = null;
	volatile boolean listeningToMonitorEvents = false;
	volatile boolean listeningToMonitorEventsDone = false;
    
    public DBusMonitorListener() {
    }

    /**
     * Records the current network devices and starts the D-Bus monitor job.
     */
    public void startListeningToMonitorEvents() {
    	// The flag is set before any work, so a second call while the job runs returns at once. It
    	// is cleared again by stopListeningToMonitorEvents, or when the monitor output ends or
    	// fails.
    	if(!listeningToMonitorEvents) {
    		listeningToMonitorEvents = true;
			//Store the current network device information
			String[] networkDevicePathList = LinuxPlatformProviderNative.getDevices();
			// A null or empty device list leaves both maps empty, but the monitor job is still
			// scheduled below.
			if(networkDevicePathList != null && networkDevicePathList.length > 0) {
				for(int i = 0; i < networkDevicePathList.length; i++) {
				    if(s_logger.isLoggable(Level.FINE)) {
				        s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "A network device object path is " + networkDevicePathList[i]); //$NON-NLS-1$ //$NON-NLS-2$
				    }
				    Properties objectProperties = getObjectProperties(networkDevicePathList[i]);
				    // A device whose properties cannot be read gets no map entries, so it cannot
				    // be found later by interface name.
				    if(objectProperties != null && objectProperties.size() > 0) {
				    	String deviceInterfaceName = objectProperties.getProperty(DBUS_DEVICE_PROPERTY_INTERFACE);
				        if(deviceInterfaceName != null) {
				        	devicePathToInterfaceMap.put(networkDevicePathList[i], deviceInterfaceName);
				            if(s_logger.isLoggable(Level.FINE)) {
				                s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "Interface for " + networkDevicePathList[i] + " is " + deviceInterfaceName); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$//$NON-NLS-4$
				            }
				        }
				        
				        // The IPv6 address is read only when there is no IPv4 address. Each path
				        // therefore holds at most one address, with IPv4 preferred.
				        String ip4Address = objectProperties.getProperty(DBUS_DEVICE_PROPERTY_IP4ADDRESS);
				        if(ip4Address != null) {
			                if(s_logger.isLoggable(Level.FINE)) {
			                    s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "IP4 Address for " + networkDevicePathList[i] + " is " + ip4Address); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			                }
				        	
				        	// An address that fails to convert loses only the address entry for
				        	// this device. The interface mapping made above stays.
				        	try {
				        	    byte[] ip = NetUtils.getRawAddressFromIpAddressString(ip4Address);
				        	    if(ip != null) {
				        	        InetAddress ipAddress = InetAddress.getByAddress(ip);
				        	        devicePathToIpAddressMap.put(networkDevicePathList[i], ipAddress);
				        	    }
				        	} catch (Exception e) {
				        		s_logger.logp(Level.WARNING, CNAME, "startListeningToNetworkEvents", e.getMessage(), e); //$NON-NLS-1$
				        	}
				        } else {
				        	String ip6Address = objectProperties.getProperty(DBUS_DEVICE_PROPERTY_IP6ADDRESS);
				        	
		                    if(s_logger.isLoggable(Level.FINE)) {
		                        s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "IP6 Address for " + networkDevicePathList[i] + " is " + ip6Address); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		                    }
				        	
				        	try {
				        	    byte[] ip = NetUtils.getRawAddressFromIpAddressString(ip6Address);
				        	    if(ip != null) {
				        	        InetAddress ipAddress = InetAddress.getByAddress(ip);
				        	        devicePathToIpAddressMap.put(networkDevicePathList[i], ipAddress);
				        	    }
				        	} catch (Exception e) {
				        		s_logger.logp(Level.WARNING, CNAME, "startListeningToNetworkEvents", e.getMessage(), e); //$NON-NLS-1$
				        	}
				        }
				        
				        if(s_logger.isLoggable(Level.FINER)) {
				            s_logger.logp(Level.FINER, CNAME, "startListeningToNetworkEvents", "Device properties for  " + networkDevicePathList[i] + "\n" + objectProperties); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				        }
				    }
				}
			} else {
                if(s_logger.isLoggable(Level.FINE)) {
                    s_logger.logp(Level.FINE, CNAME, "startListeningToNetworkEvents", "Unable to retrieve list of network devices"); //$NON-NLS-1$ //$NON-NLS-2$
                }
			}
			
			// Scheduled whether or not any device was recorded. The job reads the dbus-monitor
			// output on its own thread.
			monitorJob = new DbusMonitorJob();
			monitorJob.schedule();			
    	}
    }
    
    /**
     * Stops the D-Bus monitor job by closing the monitor process stream.
     */
    public void stopListeningToMonitorEvents() {
        if(listeningToMonitorEvents) {
        	// With this flag set, an IOException from the closed stream is logged at FINE as a
        	// normal end rather than as a WARNING.
        	listeningToMonitorEventsDone = true;
        	listeningToMonitorEvents = false;
            try {
                // The job is canceled in any state. The stream is closed only while the job is
                // RUNNING and has already opened it.
                if(monitorJob != null) {
                	monitorJob.cancel();
                	if(monitorJob.getState() == Job.RUNNING && processInputStream != null) {
                		try {
                			// Closing the process output stream unblocks the pending readLine in
                			// the job. The cancel request alone is checked only between reads.
                			processInputStream.close();
                		} catch (Exception e) {
                        	s_logger.logp(Level.WARNING, CNAME, "stopListeningToMonitorEvents", e.getMessage(), e); //$NON-NLS-1$
                		}
                	}
                    monitorJob = null;
                }
            } catch (Exception e) {
            	s_logger.logp(Level.SEVERE, CNAME, "stopListeningToMonitorEvents", e.getMessage(), e); //$NON-NLS-1$
            }
        }
    }
    
    /**
     * @param interfaceName the network interface name
     * @return the D-Bus properties of the device with this interface, or null
     */
    protected Properties getPropertiesForNetworkInterface(String interfaceName) {
    	// Returns null for a null name, an unknown name, or a device whose properties cannot be
    	// read.
    	Properties properties = null;
    	if(interfaceName != null) {
    		try {
    			if(devicePathToInterfaceMap != null) {
    				String objectPath = null;
    				//Find the object path corresponding to this interface name
    				Iterator<String> iterator = devicePathToInterfaceMap.keySet().iterator();
    				// Linear search over the recorded paths. If two paths share an interface name,
    				// whichever one the iteration reaches first is used.
    				while(objectPath == null && iterator.hasNext()) {
    					String currentObjectPath = iterator.next();
    					String currentInterfaceName = devicePathToInterfaceMap.get(currentObjectPath);
    					if(interfaceName.equals(currentInterfaceName)) {
    						objectPath = currentObjectPath;
    					}
    				}
    				
    				if(objectPath != null) {
    					// Properties are read fresh from D-Bus here, not taken from the values
    					// recorded at start.
    					properties = getObjectProperties(objectPath);
    				}
    			}
            } catch (Exception e) {
            	s_logger.logp(Level.WARNING, CNAME, "getPropertiesForNetworkInterface", e.getMessage(), e); //$NON-NLS-1$
            }
    	}
    	
    	return properties;
    }
    
    /**
     * Runs dbus-monitor and processes its output until listening is stopped or the monitor is canceled.
     * @param monitor the job progress monitor
     */
    private IStatus listenToDbusEvents(IProgressMonitor monitor) {
    	IStatus status = Status.OK_STATUS;
        //Command to listen to event changes
    	Properties props = new Properties();
    	String propFilePath;
    	try {
			// If no file path is found, props stays empty and no watch expression is added.
			propFilePath = OSUtils.getExecutablePath(Activator.getDefault(), PROPERTIES_FILE);
			
			if(propFilePath != null) {
				FileInputStream fis = new FileInputStream(propFilePath);
				props.load(fis);
				fis.close();
			}
			// Create the command arguments list to monitor the DBUS
			ArrayList<String> commandArgsList = new ArrayList<String>();
			
			// Keys are read as dbus.monitor.expression.0 through dbus.monitor.expression.9. A
			// missing number is skipped, and keys numbered 10 or more are ignored.
			for(int i=0; i < MAX_WATCH_EXPRESSIONS; i++) {
				String prop = props.getProperty(WATCH_EXPRESSION_PREFIX + i);
				if(prop != null) {
					commandArgsList.add(prop);
				}
			}
			//If there is some valid expression we prepare the dbus-monitor command
			if(commandArgsList.size() > 0) {
				// The program name and switch go in front of the expressions, giving for example:
				// dbus-monitor --system expr0 expr1.
				commandArgsList.add(0, DBUS_MONITOR_COMMAND);
				commandArgsList.add(1, DBUS_MONITOR_SYSTEM_ARGUMENT);
			}
			if (s_logger.isLoggable(Level.FINE)) {
				StringBuffer cmd = new StringBuffer();
				cmd.append(commandArgsList.get(0)).append(' ').append(commandArgsList.get(1));
				for(int i=2;i<commandArgsList.size();i++){
					cmd.append(" \"").append(commandArgsList.get(i)).append('"');
				}
				s_logger.logp(Level.FINE, CNAME, "listenToDbusEvents", "D-BUS Monitor Command is " + cmd.toString()); //$NON-NLS-1$ //$NON-NLS-2$
			}
			Process proc = null;
			InputStreamReader isReader = null;
			BufferedReader br = null;
			try {
				ProcessBuilder pb = new ProcessBuilder(commandArgsList);
				proc = pb.start();
				// Kept in a field so stopListeningToMonitorEvents can close it from another
				// thread.
				processInputStream = proc.getInputStream();
				
				isReader = new InputStreamReader(processInputStream);
		        br = new BufferedReader(isReader);
		        
		        ArrayList<String> firstMonitorLine = new ArrayList<String>();
		        // Cleared so that only a stop or an end of stream during this run ends the loop.
		        listeningToMonitorEventsDone = false;
		        while(!listeningToMonitorEventsDone && !monitor.isCanceled()) {
			        String line = null;
			        //First read the monitor line in this format
			        //signal time=1.345538 sender=:1.1 -> destination=(null destination) serial=14290 path=/org/freedesktop/NetworkManager/Devices/13; interface=org.freedesktop.NetworkManager.Device; member=PropertiesChanged
			        while ((line = br.readLine()) != null) {
			        	// Only header lines start at column 0. Indented lines are argument values
			        	// and are skipped unless they are consumed right after a matching header.
			        	if(!line.startsWith(" ")) { //$NON-NLS-1$
							if (s_logger.isLoggable(Level.FINER)) {
								s_logger.logp(Level.FINER, CNAME, "listenToDbusEvents", "DBus signal line received:\n" + line); //$NON-NLS-1$ //$NON-NLS-2$
							}
			        		firstMonitorLine.clear();
			        		// For a matching StateChanged header this returns 3, and the next
			        		// three lines are read as its values.
			        		int lineCount = parseFirstMonitorLine(line, firstMonitorLine);
			        		if(lineCount > 0) {
			        			String dbusSignal[] = new String[lineCount];
			        			boolean dbusLineReadError = false;
			        			//Read the signal values
			        			for(int i=0;!dbusLineReadError && i < lineCount; i++) {
			        				line = br.readLine();
			        				if(line != null) {
			        					dbusSignal[i] = line.trim();
			        				} else {
			        					// An end of stream inside a signal drops the partial
			        					// signal and ends listening.
			        					dbusLineReadError = true;
			        					listeningToMonitorEventsDone = true;
			        				}
			        			}
			        			if(!dbusLineReadError) {
			        				processDbusSignal(firstMonitorLine, dbusSignal);
			        			}
			        		}
			        	}
			        }
			        // The output has ended, so no further lines will arrive.
			        listeningToMonitorEventsDone = true;
		        }
		        br.close();
		        // Cleared on a normal end of output so that startListeningToMonitorEvents can run
		        // again.
		        listeningToMonitorEvents = false;
				if (s_logger.isLoggable(Level.FINE)) {
					s_logger.logp(Level.FINE, CNAME, "listenToDbusEvents", "D-BUS Monitor listening ended "); //$NON-NLS-1$ //$NON-NLS-2$
				}
			} catch (IOException e) {
				// Closing the stream from stopListeningToMonitorEvents shows up here as an
				// IOException. With the done flag set, it is an expected end.
				if(listeningToMonitorEventsDone) {
					if (s_logger.isLoggable(Level.FINE)) {
						s_logger.logp(Level.FINE, CNAME, "listenToDbusEvents", "D-BUS Monitor listening ended "); //$NON-NLS-1$ //$NON-NLS-2$
					}
				} else {
					s_logger.logp(Level.WARNING, CNAME, "listenToDbusEvents", e.getMessage(), e); //$NON-NLS-1$
					listeningToMonitorEvents = false;
				}
			} catch (Exception e) {
				s_logger.logp(Level.WARNING, CNAME, "listenToDbusEvents", e.getMessage(), e); //$NON-NLS-1$
				listeningToMonitorEvents = false;
			}  
			finally {

		        if(br != null) {
		        	try {
		        		br.close();
		        	} catch (IOException e) {
		        		s_logger.logp(Level.WARNING, CNAME, "listenToDbusEvents", e.getMessage(), e); //$NON-NLS-1$
		        	}
		        }
		        if(proc != null) {
		        	// Destroyed on every path so dbus-monitor does not outlive the job.
		        	proc.destroy();
		        }
			}
    	} catch (Exception e) {
        	s_logger.logp(Level.SEVERE, CNAME, "listenToDbusEvents", e.getMessage(), e); //$NON-NLS-1$
        	listeningToMonitorEvents = false;
    	}
    	// A canceled job monitor gives CANCEL_STATUS; any other end gives OK_STATUS.
    	if(monitor.isCanceled()) {
    		status = Status.CANCEL_STATUS;
    	}
    	return status;
    }
    
    //Read the signal information, sample line is
    //signal time=1.345538 sender=:1.1 -> destination=(null destination) serial=14290 path=/org/freedesktop/NetworkManager/Devices/13; interface=org.freedesktop.NetworkManager.Device; member=PropertiesChanged
    int parseFirstMonitorLine(String tokenSrc, ArrayList<String> out) {
    	// Splits on ';' and accepts only three parts: a "signal " part holding the path, a
    	// NetworkManager interface, and member=StateChanged. On success it returns 3, the number
    	// of value lines that follow; otherwise it returns 0 and leaves out empty. The sample line
    	// splits into three parts but is rejected, because its member is PropertiesChanged.
    	int numberOfLines = 0;
		StringTokenizer st = new StringTokenizer(tokenSrc, ";"); //$NON-NLS-1$
		while(st.hasMoreTokens()) {
			out.add(st.nextToken().trim());
		}
		
		//Right now we expect a signal with 3 other lines below
		boolean ok = out.size() == 3 && out.get(0).startsWith("signal ") && out.get(1).startsWith("interface=org.freedesktop.NetworkManager") && out.get(2).equals("member=StateChanged"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		if(ok) {
			numberOfLines = 3;
		} else {
			out.clear();
		}
    	
    	return numberOfLines;
    }
    
    /**
     * Extract the 3 state change values from the DBUS signal
     * There should be three lines with values and we are expecting a string in this form
     * uint32 4
     * uint32 10
     * uint32 40
     * @param dbusSignal the signal value lines
     * @return the three values, or null if they could not be parsed
     */
    private long[] getStateChangeValues(String[] dbusSignal) {    	
    	long stateChangeValues[] = null;
    	
    	// Any other line count, a line without the "uint32 " prefix, or a non-numeric value gives
    	// null. Values are parsed as long, since a uint32 such as 4294967295 exceeds the int
    	// range.
    	if(dbusSignal.length == 3) {
    		long values[] = new long[3];
    		boolean parseError = false;
    		for(int i=0; !parseError && i < 3; i++) {
    			// each line is of this form "uint32 NUMBER"
    			if(dbusSignal[i].startsWith(UINT32_VALUE_PREFIX)) {
    				String value = dbusSignal[i].substring(UINT32_VALUE_PREFIX.length()).trim();
    				try {
    					values[i] = Long.parseLong(value);
    				} catch (NumberFormatException e) {
    					parseError = true;
    				}
    			} else {
    				parseError = true;
    			}
    		}
    		if(!parseError) {
    			stateChangeValues = values;
    		}
    	}
    	return stateChangeValues;
    }
    
    /**
     * Logs the state change carried by a StateChanged signal.
     * @param firstMonitorLine the parsed parts of the signal line
     * @param dbusSignal the signal value lines
     */
    private void processDbusSignal(ArrayList<String> firstMonitorLine, String[] dbusSignal) {
    	if(firstMonitorLine.size() == 3 && firstMonitorLine.get(2).equals("member=StateChanged")) { //$NON-NLS-1$
    		String pathString = firstMonitorLine.get(0);
    		// The object path is the rest of the first part after "path=", for example
    		// /org/freedesktop/NetworkManager/Devices/13. The index is never 0 here, because that
    		// part starts with "signal ".
    		int pathStringIndex = pathString.indexOf(PATH_ASSIGN_PREFIX);
    		if(pathStringIndex > 0) {
    			String objectPath = pathString.substring(pathStringIndex + PATH_ASSIGN_PREFIX.length());
				long stateChangeValues[] = getStateChangeValues(dbusSignal);
				if(stateChangeValues != null && stateChangeValues.length == 3) {
					if (s_logger.isLoggable(Level.FINER)) {
						// Values are logged in signal order: new state, old state, reason.
						s_logger.logp(Level.FINER, CNAME, "processDbusSignal", "DBus state change for " + objectPath + ": newState=" + stateChangeValues[0] + ", oldState=" + stateChangeValues[1] + ", reason=" + stateChangeValues[2] ); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
    		}
    	}
    }

    
    /**
     * Reads the D-Bus properties of an object as "name=value" entries.
     * @param objectPath the D-Bus object path
     * @return the properties, or null if none could be retrieved
     */
    private Properties getObjectProperties(String objectPath) {
        Properties objectProperties = null;
        String devicePropList[] = LinuxPlatformProviderNative.getProperties(objectPath);
        if(devicePropList != null) {
        	objectProperties = new Properties();
            for(int j=0;j<devicePropList.length;j++) {
            	String propEntry = devicePropList[j];
            	if(propEntry != null) {
	            	// Each entry is split at the first '=', so a value may itself contain '='. A
	            	// repeated name overwrites the earlier value.
	            	int index = propEntry.indexOf('=');
	        		objectProperties.setProperty(propEntry.substring(0, index), propEntry.substring(index + 1));
            	}
            }
        }
        return objectProperties;
    }
    
    //Wrapper class to make it a Job
    class DbusMonitorJob extends Job {

		public DbusMonitorJob() {
			super("DBus Monitor Job"); //$NON-NLS-1$
		}

		/** 
		 * Run the DBus Monitor Job
		 * return a completion status
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {
			IStatus status = Status.OK_STATUS;
			
			// The status of listenToDbusEvents is not passed on; this job always returns
			// OK_STATUS.
			listenToDbusEvents(monitor);
			
			return status;
		}
    	
    }
}
