package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;
import com.ibm.collaboration.realtime.util.NetUtils;
import com.ibm.collaboration.realtime.util.OSUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NativeNetInfo
{

    // peer (target) addresses
    private String targetIpAddr;
    private String targetMacAddr;

    // physical info pertaining to the IP route which is
    // selected to be used to traffic to targetIpAddr
    private String selectedRouteLocalIpAddr;
    private String selectedRouteLocalMacAddr;
    private String selectedRouterIpAddr;
    private String selectedRouterMacAddr;
    private String selectedRouteIpSubnet;
    private String selectedRouteIpMask;
    private boolean selectedRouterIsLocalHost;

    // physical info pertaining to the default IP route
    private String defaultRouteLocalIpAddr;
    private String defaultRouteLocalMacAddr;
    private String defaultRouterIpAddr;
    private String defaultRouterMacAddr;
    private String defaultRouteIpSubnet;
    private String defaultRouteIpMask;
    private boolean defaultRouterIsLocalHost;

    // fields used for debugging
    private boolean usedARPForDefaultRouter;
    private boolean usedARPForSelectedRouter;
    private boolean usedARPForTarget;
    private boolean usedARPForDefaultLocal;
    private boolean usedARPForSelectedLocal;
    private String debugInfo;

    // fields used for debugging
    private String ipForwardTableError;
    private String ipAddrTableError;
    private String ipNetTableError;
    private long ipForwardTableErrorCode;
    private long ipNetTableErrorCode;
    private long ipAddrTableErrorCode;

    // A boolean to check whether the native library is loaded successfully
    private static boolean libraryLoaded = false;

    // the class only permits one native thread at a time
    private static Object nativeSem = new Object();

    private native void init(String targetIpAddr);

    private native void initDebug(String targetIpAddr);


    private final static Logger logger = Logger.getLogger(NativeNetInfo.class.getPackage().getName());
    
    LocationPlugin _plugin;

    static
    {
        // Read once, at class load. When the preference is set, no library is loaded and
        // libraryLoaded stays false, so init and initDebug are never called.
        boolean disableLocationCheck = LocationPlugin.getDefault().getPrefAsBoolean("disableLocationCheck");
        if (logger.isLoggable(Level.FINEST)) logger.log(Level.FINEST, "disableLocationCheck="+disableLocationCheck);
            
    	// load library - fail gracefully if not found
    	if (!disableLocationCheck) {
            if (getOSName().indexOf("win") == 0) {
                LocationPlugin.getDefault();
                LocationPlugin.logger.info("Location Awareness Plugin: Loading Location Library for win");

                try {
                    // Load failures are caught as Error so that the class still loads.
                    // libraryLoaded then stays false.
                    System.loadLibrary("NativeNetInfo");
                    libraryLoaded = true;
                } catch (Error err) {
                    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, Messages.NativeNetInfo_2);
                    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, err.getMessage(), err);
                }
            } else if (OSUtils.isMac() || OSUtils.isFreeBSD()) {                
                try {
                    String architecture = System.getProperty("osgi.arch");
                    String libraryName;
                    // An osgi.arch of x86_64 loads Location64. Any other or absent value loads
                    // location.
                    if ("x86_64".equalsIgnoreCase(architecture))
                        libraryName = "Location64";
                    else
                        libraryName = "location";

                    System.loadLibrary(libraryName);
                    libraryLoaded = true;
                } catch (Error err) {
                    if (logger.isLoggable(Level.INFO)) logger.log(Level.INFO, Messages.NativeNetInfo_2);
                    if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, err.getMessage(), err);
                }
            }
    	}
    }

    /**
     * NativeNetInfo - calls the native library to determine relevant
     * networking information.
     *
     * @param targetIpAddr - peer for which to discover a route
     */
    public NativeNetInfo(String targetIpAddr, LocationPlugin _aPlugin)
    {
        this(targetIpAddr, false, _aPlugin);
    }

    /**
     * @param targetIpAddr - peer for which to discover a route
     *
     * @param debug - true to include extra debug info
     */
    public NativeNetInfo(String targetIpAddr, boolean debug, LocationPlugin _aPlugin)
    {
    	_plugin = _aPlugin;

        if (debug) {
            LocationPlugin.getDefault();
            LocationPlugin.logger.info(
                    "NativeNetInfo[constructor]: " + "targetIpAddr="
                            + targetIpAddr);
        }

        // All construction work, native or helper, runs under one class-wide lock, so only one
        // instance gathers data at a time.
        synchronized (nativeSem)
        {
            // acquire targetIpAddr, targetMacAddr, localIpAddr, localMacAddr,
            // router ip and router mac
            if (libraryLoaded) {
                // The debug path calls only initDebug, and the IPv6 adjustments below are skipped.
                if (debug)
                {
                    initDebug(targetIpAddr);
                } else
                {
                    init(targetIpAddr);

                    // These steps run after init, so for an IPv6 target they overwrite whatever
                    // the route fields held. IPv4 targets keep the values as they were after init.
                    if (this.getOSName().indexOf("win") == 0) {
                        
                        try {
                            
                            InetAddress targetInetAddr = InetAddress.getByName(targetIpAddr);

                            boolean isTargetIpV6 = (targetInetAddr instanceof Inet6Address);

                            if (isTargetIpV6) {
                                // Get the local IPv6 address
                                String v6LocalIpAddr = NetUtils.getIpAddresses(2)[0];

                                //Get the local IPv6 address and prefix
                                String[] v6IpAndMask = getIPv6AddressAndNetworkID(v6LocalIpAddr);
                                selectedRouteLocalIpAddr = v6LocalIpAddr;
                                defaultRouteLocalIpAddr = v6LocalIpAddr;
                                // Index 0 is the network ID from the route table, or the fallback,
                                // not the local address.
                                defaultRouteIpSubnet = v6IpAndMask[0];
                                selectedRouteIpSubnet = v6IpAndMask[0];
                                defaultRouteIpMask = v6IpAndMask[1];
                                selectedRouteIpMask = v6IpAndMask[1];

                                if (selectedRouteLocalIpAddr != null) {
                                    // Each lookup runs an external command, and both fields
                                    // receive the same result.
                                    selectedRouteLocalMacAddr = getIPv6PhysicalAddress(v6LocalIpAddr);
                                    defaultRouteLocalMacAddr = getIPv6PhysicalAddress(v6LocalIpAddr);
                                }
                            }

                        } catch (UnknownHostException e) {
                            // If the target cannot be resolved, the fields stay as they were after
                            // init.
                            if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
                        }
                        
                    } else if (this.getOSName().toLowerCase().indexOf("mac") == 0) {
                        try {
                            
                            InetAddress targetInetAddr = InetAddress.getByName(targetIpAddr);

                            boolean isTargetIpV6 = (targetInetAddr instanceof Inet6Address);

                            if (isTargetIpV6) {

                                // Get the local IPv6 address, prefix, and MAC address
                                String[] v6IpAndMask = getMacInfo();

                                // getMacInfo may return null entries. The MAC fields are set only
                                // when an address was found.
                                selectedRouteLocalIpAddr = v6IpAndMask[0];
                                defaultRouteLocalIpAddr = v6IpAndMask[0];
                                defaultRouteIpSubnet = getNetworkID(v6IpAndMask[0], v6IpAndMask[1]);
                                selectedRouteIpSubnet = getNetworkID(v6IpAndMask[0], v6IpAndMask[1]);
                                defaultRouteIpMask = v6IpAndMask[1];
                                selectedRouteIpMask = v6IpAndMask[1];

                                if (selectedRouteLocalIpAddr != null) {
                                    selectedRouteLocalMacAddr = v6IpAndMask[2];
                                    defaultRouteLocalMacAddr = selectedRouteLocalMacAddr;
                                }
                            }

                        } catch (UnknownHostException e) {
                            if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
                        }
                    }
                }
            }

            // Linux does not depend on libraryLoaded, so this helper runs even when no native
            // library was loaded or disableLocationCheck is set.
            if (this.getOSName().indexOf("linux") == 0)
            {
                // create instance
                LinuxNativeNetInfo linux = new LinuxNativeNetInfo(this);

                if (debug)
                {
                    linux.initDebug(targetIpAddr);
                }
                else
                {
                    linux.init(targetIpAddr);
                }
            }

            if (this.getOSName().indexOf("Mac") == 0) {

                MacNativeNetInfo mac = new MacNativeNetInfo(targetIpAddr, debug, _aPlugin);
                mac.init(targetIpAddr);
            }
        }
    }


    /**
     * Scans /sbin/ifconfig output for the first inet6 line whose address is not loopback and does
     * not start with fe80 or fec0. It returns [address, prefix length, MAC]. Entries stay null
     * when nothing qualifies or the command fails.
     */
    public String[] getMacInfo() {
        String command = "/sbin/ifconfig";
        Process process = null;
        BufferedReader reader = null;
        String line = null;
        String[] v6IpAndMask = new String[3];
        StringTokenizer stk = null;
        String currEther = null;
        try {
            process = Runtime.getRuntime().exec(command);
            reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            while ((line = reader.readLine()) != null) {
                // An unindented line starts a new interface, whose "ether" line precedes its
                // address lines.
                if (line.length() > 0 && !Character.isWhitespace(line.charAt(0)))
                    currEther = null;
                if (line.indexOf("ether") > 0) {
                    stk = new StringTokenizer(line);
                    stk.nextToken();
                    currEther = stk.nextToken();
                }
                // indexOf > 0 means the keyword must not sit at column 0 of the line.
                if (line.indexOf("inet6") > 0) {
                    stk = new StringTokenizer(line);
                    stk.nextToken();
                    String currv6Addr = stk.nextToken();
                    // A %zone suffix is dropped so that only the address is parsed.
                    if (currv6Addr.indexOf("%") > 0) {
                        String[] currAddr = currv6Addr.split("%");
                        currv6Addr = currAddr[0];
                    }
                    InetAddress currV6Address = InetAddress.getByName(currv6Addr);
                    String inetAddr = currV6Address.getHostAddress();
                    // The prefixes are tested on getHostAddress output, which is lowercase and
                    // uncompressed, so fe80 and fec0 appear at the start.
                    if (!currV6Address.isLoopbackAddress() && !inetAddr.toLowerCase().startsWith("fe80") && !inetAddr.toLowerCase().startsWith("fec0")) {
                        v6IpAndMask[0] = inetAddr;
                        stk.nextToken();
                        // The line reads "inet6 <addr> prefixlen <n> ...", so one token is skipped
                        // to reach n. For "inet6 2001:db8::5 prefixlen 64" this yields
                        // 2001:db8:0:0:0:0:0:5 and 64.
                        v6IpAndMask[1] = stk.nextToken();
                        // The MAC comes from the "ether" line of the interface that holds the
                        // chosen address.
                        v6IpAndMask[2] = currEther;
                        break;
                    }
                }
            }
        if(reader!=null)
        	reader.close();
        }catch(IOException ioe){
        	// getStackTrace only builds the trace. The failure is otherwise ignored, and partial
        	// results are returned.
        	ioe.getStackTrace();
        }
        return v6IpAndMask;
    }
    
    //windows specific
    public String[] getIPv6AddressAndNetworkID(String currLocalIP)
    {

        // Returns [network ID, prefix length] for the local subnet of currLocalIP, read from the
        // IPv6 route table printed by netsh. When a route matches, the network ID is in
        // InetAddress.getHostAddress form.
        String[] addressIDmask = new String[2];
        StringTokenizer stk;
        String localNetworkID = null;
        boolean routeMatched = false;

        Process process;
        BufferedReader reader = null;
        String currLine = null;

        InputStreamReader isr;
        String cmd = "cmd.exe /c netsh interface ipv6 show route";

        // default if no route is found 
        addressIDmask[0]="0:0:0:0:0:0:0:0"; addressIDmask[1]="128";
        
        // An IOException is ignored, and the array is returned as it stood.
        try 
        {
        	process = Runtime.getRuntime().exec(cmd);
            isr = new InputStreamReader(process.getInputStream());
            reader = new BufferedReader(isr);

            while ((currLine = reader.readLine()) != null)
            {
            	// Rows start after the dashed separator line and end at the first empty line.
            	if (currLine.startsWith("-------"))
            	{  
            		String gatewayIPAddr = null;
            	
            		//iterate over routing table
                	while (((currLine =reader.readLine())!=null) && !currLine.equals("") )
				    {	
                		stk = new StringTokenizer(currLine);
                		stk.nextToken(); //interface number
                		int count = 0;
                		boolean foundLocalSubnetDestination = false;
                			while(stk.hasMoreTokens())
                			{
                				stk.nextToken(); //metric
                				count++;
                				
                				if (count==2)
                				{
                					// Reached after skipping the first column and two more tokens,
                					// so the fourth token of a row is read as the prefix in
                					// "address/length" form. Every row read replaces this array,
                					// and the fallback set above is restored after the scan when
                					// no row matches.
                					addressIDmask = stk.nextToken().split("\\/");  //address with prefix length
   					
	                				//check for a default route				
	                				if((addressIDmask[0].equals("::") || addressIDmask[0].equals("0:0:0:0:0:0:0:0")) && (addressIDmask[1].equals("0")))
	                			    { 
	                				
		                				stk.nextToken(); 
                					 	gatewayIPAddr = formatIPAddr(stk.nextToken()); //gateway
                					 	                					
                					 	// A default route whose gateway starts with fe80 or fec0
                					 	// does not produce a network ID. It only marks the row, so
                					 	// the subnet comparison below is skipped and the scan
                					 	// moves to the next row.
                					 	if (!(gatewayIPAddr.startsWith("fe80") ||  gatewayIPAddr.startsWith("fec0")))
               						
	                					{		               					
	                						// A default route through a gateway that is neither
	                						// fe80 nor fec0 fixes the prefix at 64 and takes the
	                						// network ID from the local address. The comparison
	                						// below then always matches, so this row ends the
	                						// scan. For example, local 2001:db8:1:2:a:b:c:d gives
	                						// 2001:db8:1:2:0:0:0:0 with length 64.
	                						addressIDmask[1]="64"; //default subnet prefix length
	                						localNetworkID = addressIDmask[0] = formatIPAddr(getNetworkID(currLocalIP,addressIDmask[1]) );
	                						break;
	                					}
                					 	else	            
                					 		foundLocalSubnetDestination = true;
            
	                			    }
		                			else
		                			{
		                				// Any other route masks the local address with this
		                				// route's prefix length. If the result equals the route's
		                				// own prefix, the route covers the local subnet.
		                				localNetworkID = formatIPAddr(getNetworkID(currLocalIP,addressIDmask[1]) );
		                				break;
		                			}
	                		   }
                		   }
                		   
                		if (!foundLocalSubnetDestination)
                		 {
	                		//check whether the route prefix is the local network address
	                		if (addressIDmask != null)
	                		{
	                			// A match leaves the array as [normalized prefix, prefix length]
	                			// and stops the table scan. Without a match the scan goes on to
	                			// the next row.
	                			if (  localNetworkID.equals( formatIPAddr(addressIDmask[0]) ) )
	                			{
	                				addressIDmask[0] = formatIPAddr(addressIDmask[0]); 
	                				routeMatched = true;
	                				break;
	                			}
	                		}
                		 }
				    }
            	
                	// Only the first table is parsed, and any later output is ignored.
                	break;//after reading the routing table
                
                }//found ------- ROUTING Table
           }

            if (!routeMatched)
            {
                addressIDmask = new String[] {"0:0:0:0:0:0:0:0", "128"};
            }
            
            if(reader!=null)
            	reader.close();
           
        } catch (IOException e) {}

        return addressIDmask;
    }

    //windows specific
    public  String getIPv6PhysicalAddress(String currLocalIP) 
    {
    	
    	 // Walks the output of "ipv6 if", remembering the latest link-layer address, and stops at
    	 // the "preferred global" line whose address equals currLocalIP. The result is the
    	 // link-layer address seen most recently before that line. With no match it is the last
    	 // one in the output, or null if there was none. On IOException a fixed placeholder is
    	 // returned.
    	 String decLocalAddr = null;
    	 BufferedReader reader = null;
         Process process = null;
         InputStreamReader isr = null;
         String currLine;         
         StringTokenizer stk;        
         final String cmd = "cmd.exe /c ipv6 if";

         try {

				 process = Runtime.getRuntime().exec(cmd);
				 isr =  new InputStreamReader(process.getInputStream());
				 reader = new BufferedReader(isr);
				
				 while ( (currLine  = reader.readLine()) != null)
				 { 
					 					
					 if (currLine.indexOf("link-layer address:") > 0)
				  	 {
						  	 // Splitting on ':' keeps only the text between the first and second
						  	 // colon, including any leading space.
						  	 stk = new StringTokenizer(currLine,":");
						     stk.nextToken(); //to skip the Physical address: string
						     decLocalAddr = stk.nextToken();	
									
					 }
					 
					 if (currLine.indexOf("preferred global") > 0)
					 {
						 stk = new StringTokenizer(currLine);
						 
						 // The first two tokens are the words before the address, and a trailing
						 // comma on the address is removed.
						 for(int i=0;i<2;i++) //skip pref global string 
							 	stk.nextToken();
					 
						 String addr = stk.nextToken();						 
						 if (addr.endsWith(","))
							addr = addr.substring(0, addr.length() - 1);
						 
						 // Both sides are normalized so that differently abbreviated spellings of
						 // one address compare equal.
						 if (addr !=null && formatIPAddr(addr).equals(formatIPAddr(currLocalIP)) )
							 break;						
					 }				 				 
				
				 }
				 

				 if(reader!=null)
	    		 reader.close();

				 if (isr!=null)
					 isr.close();
	    		
	    	 
         return decLocalAddr;
         } catch (IOException e) {
		return "00-00-00-00-00-00";
         }
       
    }
    
    public String formatIPAddr(String currAddr) {
		
    	// Normalizes an address literal to getHostAddress form, e.g. "2001:db8::1" becomes
    	// "2001:db8:0:0:0:0:0:1". A host name is resolved instead, and null is returned when
    	// resolution fails.
    	InetAddress currv6Addr;
    	String decLocalAddr = null;
		try {
			currv6Addr = InetAddress.getByName(currAddr);
			decLocalAddr = currv6Addr.getHostAddress();

		} catch (UnknownHostException e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}
    	
		return decLocalAddr;
	}
    
    private static String getNetworkID(String ipaddr, String mask) {
		// Zeroes every bit after the first mask bits of a 128-bit address and returns the result
		// in normalized form. For example, 2001:db8:1:2:a:b:c:d with mask "64" gives
		// 2001:db8:1:2:0:0:0:0. A null, empty or negative mask leaves the address only normalized.
		// The mask must parse as an int and must not exceed 128.
		int thisMask=128;

		try {
			// Normalizing first expands "::" into explicit zero hextets, which
			// hexString2binaryString needs in order to produce all 128 bits.
			ipaddr = InetAddress.getByName(ipaddr).getHostAddress();
		} catch (UnknownHostException e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
		}
		String binAddr = hexString2binaryString(ipaddr);

		if(mask!=null && mask.length()>0){
			int imask=Integer.parseInt(mask);
			if(imask>=0){

				binAddr = binAddr.substring(0, imask)
						+ binAddr.substring(imask, thisMask).replaceAll("1", "0");
			}
		}
		return binaryString2hexString(binAddr);
	}
    
    /**
	 * @param hex A colon-separated address in hexadecimal hextets
	 * @return A newly constructed String representing the same address
	 * in binary, or null if a hextet is not valid hexadecimal.
	 * 
	 */
	private static String hexString2binaryString(String hex){
		// Each hextet becomes exactly 16 bits, four per hex digit, so "db8" becomes
		// 0000110110111000. An empty hextet, as left by "::", fails the pattern and gives null.
		String binary="";
		String tmp="";
		String[] hextets = hex.split("\\:");
		for(int j=0;j<hextets.length;j++){
			tmp="";
			if(hextets[j]==null || hextets[j].length()>4 || !hextets[j].matches("[0-9a-fA-F]+") ){
				return null;
			}

			for (int i = 0; i < hextets[j].length(); i++) {
				//process each hex digit
				String s=hextets[j].substring(i,i+1);
				int parseInt = Integer.parseInt(s,16);
				String parsedBin = Integer.toBinaryString(parseInt);
				//pad with 0's to 4-digit binary string
				String pad="0000";
				parsedBin =pad+parsedBin;
				int len=parsedBin.length();
				// Prefixing four zeros and keeping the last four characters pads each digit, e.g.
				// 5 -> "101" -> "0000101" -> "0101".
				parsedBin=parsedBin.substring(len-4);
				tmp=tmp+parsedBin;
			}
			if(tmp.length()<16){
				String pad="";
				for(int i=0;i<16-tmp.length();i++){
					pad=pad+"0";
				}
				tmp=pad+tmp;
			}
			binary+=tmp;
		}
		return binary;
	}
	
	private static String binaryString2hexString(String bin){
		// The input length must be a multiple of 8. Otherwise, or when the input is null or empty,
		// the result is null.
		if(bin==null||bin.equals("")){return null;}
		if((bin.length()%8) !=0){return null;}
		
		StringBuffer buff = new StringBuffer();
		int j=0;
		int dec=0;
		String sDec=null;
		
		// Each group of four bits becomes one hex digit, weighted 8, 4, 2, 1, and a colon goes
		// before every 16-bit group after the first. So 0010000000000001 becomes "2001".
		for(int i=0;i<bin.length();i=i+4){
			dec=0;
			for(int k=0;k<4;k++){
				j=4-k;
				sDec=bin.substring(i+k,i+k+1);
				dec=dec+(Integer.parseInt(sDec)* (int)Math.pow(2,j-1)  );
			}
			if(i%16==0 && i!=0){
				buff.append(":");
			}
			buff.append(Integer.toHexString(dec));
		}
	    InetAddress iaddr=null;
		try {
			// Parsing and reprinting strips leading zeros, e.g. "0db8" becomes "db8". If parsing
			// fails, the raw colon-separated text is returned.
			iaddr = InetAddress.getByName(buff.toString());
		} catch (UnknownHostException e) {
			if (logger.isLoggable(Level.WARNING)) logger.log(Level.WARNING, e.getMessage(), e);
			return buff.toString();
		}
		String ip = iaddr.getHostAddress();

		return ip;
	}

    /*
     * Get peer (aka target) IP address
     *
     * @return the target IP address
     */
    public String getTargetIpAddr()
    {
    	// Every String getter here lets a plugin property of the same name override the gathered
    	// value: a non-null property is returned instead of the field. The boolean and error
    	// getters have no such override.
    	if (LocationPlugin.getDefault().getProperty("targetIpAddr") != null) return LocationPlugin.getDefault().getProperty("targetIpAddr");
       return this.targetIpAddr;
    }

    /**
     * Get peer (aka target) MAC address.
     *
     * @return the device's MAC address
     */
    public String getTargetMacAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("targetMacAddr") != null) return LocationPlugin.getDefault().getProperty("targetMacAddr");
        return this.targetMacAddr;
    }

    /**
     * Get IP address of the local end of the route selected
     * for communication with the peer device
     *
     * @return the IP address of the local end of the route
     */
    public String getSelectedRouteLocalIpAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouteLocalIpAddr") != null) return LocationPlugin.getDefault().getProperty("selectedRouteLocalIpAddr");
        return this.selectedRouteLocalIpAddr;
    }

    /**
     * Get MAC address of the local end of the route selected
     * for communication with the peer device
     *
     * @return the MAC address of the local end of the
     * route selected to reach the peer
     */
    public String getSelectedRouteLocalMacAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouteLocalMacAddr") != null) return LocationPlugin.getDefault().getProperty("selectedRouteLocalMacAddr");
        return this.selectedRouteLocalMacAddr;
    }

    /**
     * Get IP address of first-hop router in route used to
     * communicate with the peer device.
     *
     * @return the IP address of the first-hop router
     * on the route used to reach the peer device
     */
    public String getSelectedRouterIpAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouterIpAddr") != null) return LocationPlugin.getDefault().getProperty("selectedRouterIpAddr");
        return this.selectedRouterIpAddr;
    }

    /**
     * Get MAC address of first-hop router in route used to
     * communicate with the peer device.
     *
     * @return the MAC address of the first-hop router
     * on the route used to reach the peer device
     */
    public String getSelectedRouterMacAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouterMacAddr") != null) return LocationPlugin.getDefault().getProperty("selectedRouterMacAddr");
        return this.selectedRouterMacAddr;
    }

    /**
     * Get the route-prefix associated with the route selected
     * to communicate with the peer device.
     *
     * @return the route-prefix associated with the route used
     * to reach the peer device
     */
    public String getSelectedRouteIpSubnet()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouteIpSubnet") != null) return LocationPlugin.getDefault().getProperty("selectedRouteIpSubnet");
        return this.selectedRouteIpSubnet;
    }

    /**
     * Get the network prefix length associated with the route
     * used to reach the peer.
     *
     * @return the network prefix length of the selected route
     */
    public String getSelectedRouteIpMask()
    {
    	if (LocationPlugin.getDefault().getProperty("selectedRouteIpMask") != null) return LocationPlugin.getDefault().getProperty("selectedRouteIpMask");
        return this.selectedRouteIpMask;
    }

    /**
     * Is the first-hop router in the route selected to
     * communicate with the peer the local device
     *
     * @return true if the selected router is the local device
     */
    public boolean selectedRouterIsLocalHost()
    {
        return this.selectedRouterIsLocalHost;
    }

    /**
     * Get IP address of the local end of the default route
     *
     * @return the IP address of the local end of the default route
     */
    public String getDefaultRouteLocalIpAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouteLocalIpAddr") != null) return LocationPlugin.getDefault().getProperty("defaultRouteLocalIpAddr");
        return this.defaultRouteLocalIpAddr;
    }

    /**
     * Get the MAC address of the local device for the default route
     *
     * @return the MAC address of the local end of the default route
     */
    public String getDefaultRouteLocalMacAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouteLocalMacAddr") != null) return LocationPlugin.getDefault().getProperty("defaultRouteLocalMacAddr");
        return this.defaultRouteLocalMacAddr;
    }

    /**
     * Get the IP address of the default router
     *
     * @return the IP address of the default router
     */
    public String getDefaultRouterIpAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouterIpAddr") != null) return LocationPlugin.getDefault().getProperty("defaultRouterIpAddr");
        return this.defaultRouterIpAddr;
    }

    /**
     * Get the MAC address of the default router
     *
     * @return the MAC address of the default router
     */
    public String getDefaultRouterMacAddr()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouterMacAddr") != null) return LocationPlugin.getDefault().getProperty("defaultRouterMacAddr");
        return this.defaultRouterMacAddr;
    }

    /**
     * Get the subnet address associated with the default route
     *
     * @return the subnet address associated with the default route
     */
    public String getDefaultRouteIpSubnet()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouteIpSubnet") != null) return LocationPlugin.getDefault().getProperty("defaultRouteIpSubnet");
        return this.defaultRouteIpSubnet;
    }

    /**
     * Get the network prefix length associated with the default route
     *
     * @return the network prefix length of the default route
     */
    public String getDefaultRouteIpMask()
    {
    	if (LocationPlugin.getDefault().getProperty("defaultRouteIpMask") != null) return LocationPlugin.getDefault().getProperty("defaultRouteIpMask");
        return this.defaultRouteIpMask;
    }

    /**
     * Is the default router the local device
     *
     * @return false if the default router is not the local device
     */
    public boolean defaultRouterIsLocalHost()
    {
        return this.defaultRouterIsLocalHost;
    }

    /**
     * Was the ARP system used to get the MAC address of the default router
     *
     * @return true if ARP was used
     */
    public boolean usedARPForDefaultRouter()
    {
        return this.usedARPForDefaultRouter;
    }

    /**
     * Was the ARP system used to get the MAC address of the selected router
     *
     * @return true if ARP was used
     */
    public boolean usedARPForSelectedRouter()
    {
        return this.usedARPForSelectedRouter;
    }

    /**
     * Was the ARP system used to get the MAC address of the peer
     *
     * @return true if ARP was used
     */
    public boolean usedARPForTarget()
    {
        return this.usedARPForTarget;
    }

    /**
     * Was the ARP system used to get the MAC address of the local
     * end of the default route
     *
     * @return true if ARP was used
     */
    public boolean usedARPForDefaultLocal()
    {
        return this.usedARPForDefaultLocal;
    }

    /**
     * Was the ARP system used to get the MAC address of the local
     * end of the selected route
     *
     * @return true if ARP was used
     */
    public boolean usedARPForSelectedLocal()
    {
        return this.usedARPForSelectedLocal;
    }

    /**
     * Get debug information if NativeNetInfo was created with
     * debug=true.
     *
     * @return A description of how the results were obtained
     */
    public String getDebugInfo()
    {
        return this.debugInfo;
    }

    /*
     * Get the error string associated with a failed attempt
     * to get the routing table
     *
     * @return the error string associated with a failed attempt
     * to get the routing table
     */
    public String getIpForwardTableError()
    {
        return this.ipForwardTableError;
    }

    /**
     * Get the error string associated with a failed attempt
     * to get the local network-interface table
     *
     * @return the error string associated with a failed attempt
     * to get the local network-interface table
     */
    public String getIpAddrTableError()
    {
        return this.ipAddrTableError;
    }

    /**
     * Get the error string associated with a failed attempt
     * to get to the ARP table
     *
     * @return the error string associated with a failed attempt
     * to get to the ARP table
     */
    public String getIpNetTableError()
    {
        return this.ipNetTableError;
    }

    /**
     * Get the error code associated with a failed attempt
     * to get the routing table
     *
     * @return the error code associated with a failed attempt
     * to get the routing table
     */
    public long getIpForwardTableErrorCode()
    {
        return this.ipForwardTableErrorCode;
    }

    /**
     * Get the error code associated with a failed attempt
     * to get the local network-interface table
     *
     * @return the error code associated with a failed attempt
     * to get the local network-interface table
     */
    public long getIpAddrTableErrorCode()
    {
        return this.ipAddrTableErrorCode;
    }

    /**
     * Get the error code associated with a failed attempt
     * to get the ARP table
     *
     * @return the error code associated with a failed attempt
     * to get the ARP table
     */
    public long getIpNetTableErrorCode()
    {
        return this.ipNetTableErrorCode;
    }

    /**
     * Set the default route mask
     *
     * @param defaultRouteIpMask - the default route mask
     */
    public void setDefaultRouteIpMask(String defaultRouteIpMask)
    {
        this.defaultRouteIpMask = defaultRouteIpMask;
    }

    /**
     * Set the default route subnet
     *
     * @param defaultRouteIpSubnet - the default route subnet
     */
    public void setDefaultRouteIpSubnet(String defaultRouteIpSubnet)
    {
        this.defaultRouteIpSubnet = defaultRouteIpSubnet;
    }

    /**
     * Set the default route's local-end IP address
     *
     * @param defaultRouteLocalIpAddr - the default route's
     * local-end IP address
     */
    public void setDefaultRouteLocalIpAddr(String defaultRouteLocalIpAddr)
    {
        this.defaultRouteLocalIpAddr = defaultRouteLocalIpAddr;
    }

    /**
     * Set the default route's local-end MAC address
     *
     * @param defaultRouteLocalMacAddr - the default route's
     * local-end MAC address
     */
    public void setDefaultRouteLocalMacAddr(String defaultRouteLocalMacAddr)
    {
        this.defaultRouteLocalMacAddr = defaultRouteLocalMacAddr;
    }

    /**
     * Set the default router's IP address
     *
     * @param defaultRouterIpAddr - the default router's IP address
     */
    public void setDefaultRouterIpAddr(String defaultRouterIpAddr)
    {
        this.defaultRouterIpAddr = defaultRouterIpAddr;
    }

    /**
     * Set whether the default router is the local device
     *
     * @param defaultRouterIsLocalHost - true if the default
     * router is the local device
     */
    public void setDefaultRouterIsLocalHost(boolean defaultRouterIsLocalHost)
    {
        this.defaultRouterIsLocalHost = defaultRouterIsLocalHost;
    }

    /**
     * Set the default router's MAC address
     *
     * @param defaultRouterMacAddr - the default router's MAC address
     */
    public void setDefaultRouterMacAddr(String defaultRouterMacAddr)
    {
        this.defaultRouterMacAddr = defaultRouterMacAddr;
    }

    /**
     * Set the selected route's mask
     *
     * @param selectedRouteIpMask - the selected route's mask
     */
    public void setSelectedRouteIpMask(String selectedRouteIpMask)
    {
        this.selectedRouteIpMask = selectedRouteIpMask;
    }

    /**
     * Set the selected route's subnet
     *
     * @param selectedRouteIpSubnet the selected route's subnet
     */
    public void setSelectedRouteIpSubnet(String selectedRouteIpSubnet)
    {
        this.selectedRouteIpSubnet = selectedRouteIpSubnet;
    }

    /**
     * Set the selected route's local-end IP address
     *
     * @param selectedRouteLocalIpAddr - the selected route's
     * local-end IP address
     */
    public void setSelectedRouteLocalIpAddr(String selectedRouteLocalIpAddr)
    {
        this.selectedRouteLocalIpAddr = selectedRouteLocalIpAddr;
    }

    /**
     * Set the selected route's local-end MAC address
     *
     * @param selectedRouteLocalMacAddr - the selected route's
     * local-end MAC address
     */
    public void setSelectedRouteLocalMacAddr(String selectedRouteLocalMacAddr)
    {
        this.selectedRouteLocalMacAddr = selectedRouteLocalMacAddr;
    }

    /**
     * Set the selected router's IP address
     *
     * @param selectedRouterIpAddr - the selected router's IP address
     */
    public void setSelectedRouterIpAddr(String selectedRouterIpAddr)
    {
        this.selectedRouterIpAddr = selectedRouterIpAddr;
    }

    /**
     * Set whether the selected router is the local device
     *
     * @param selectedRouterIsLocalHost - true if the selected router
     * is the local device
     */
    public void setSelectedRouterIsLocalHost(boolean selectedRouterIsLocalHost)
    {
        this.selectedRouterIsLocalHost = selectedRouterIsLocalHost;
    }

    /**
     * Set the selected router's MAC address
     *
     * @param selectedRouterMacAddr - the selected router's MAC address
     */
    public void setSelectedRouterMacAddr(String selectedRouterMacAddr)
    {
        this.selectedRouterMacAddr = selectedRouterMacAddr;
    }

    /**
     * Set the peer's IP address
     *
     * @param targetIpAddr - the peer's IP address
     */
    public void setTargetIpAddr(String targetIpAddr)
    {
        this.targetIpAddr = targetIpAddr;
    }

    /**
     * Set the peer's MAC address
     *
     * @param targetMacAddr - the peer's MAC address
     */
    public void setTargetMacAddr(String targetMacAddr)
    {
        this.targetMacAddr = targetMacAddr;
    }

    /**
     * Set whether the default local device's MAC address came
     * from the ARP subsystem
     *
     * @param usedARPForDefaultLocal - true if the default local
     * device's MAC address came from the ARP subsystem
     */
    public void setUsedARPForDefaultLocal(boolean usedARPForDefaultLocal)
    {
        this.usedARPForDefaultLocal = usedARPForDefaultLocal;
    }

    /**
     * Set whether the default router's MAC address came from
     * from the ARP subsystem
     *
     * @param usedARPForDefaultRouter - true if the default router's MAC
     * address came from the ARP subsystem
     */
    public void setUsedARPForDefaultRouter(boolean usedARPForDefaultRouter)
    {
        this.usedARPForDefaultRouter = usedARPForDefaultRouter;
    }

    /**
     * Set whether the selected local device's MAC address came
     * from the ARP subsystem
     *
     * @param usedARPForSelectedLocal - true if the selected local
     * device's MAC address came from the ARP subsystem
     */
    public void setUsedARPForSelectedLocal(boolean usedARPForSelectedLocal)
    {
        this.usedARPForSelectedLocal = usedARPForSelectedLocal;
    }

    /**
     * Set whether the selected router's MAC address came
     * from the ARP subsystem
     *
     * @param usedARPForSelectedRouter - true if the selected router's MAC
     * address came from the ARP subsystem
     */
    public void setUsedARPForSelectedRouter(boolean usedARPForSelectedRouter)
    {
        this.usedARPForSelectedRouter = usedARPForSelectedRouter;
    }

    /**
     * Set whether the target's MAC address came from the ARP
     * subsystem
     *
     * @param usedARPForTarget - true if the target's MAC address
     * came from the ARP subsystem
     */
    public void setUsedARPForTarget(boolean usedARPForTarget)
    {
        this.usedARPForTarget = usedARPForTarget;
    }

    public static String getOSName() {
        // Lowercased so that callers can compare against lowercase prefixes such as "win" and
        // "linux".
        return (System.getProperty("os.name")).toLowerCase();
    }
}
