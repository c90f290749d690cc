/*
 * Works out, on Linux, how this host reaches a target address and stores the answer in a
 * NativeNetInfo. The answer covers the selected route and router, the default router, and the
 * local interface address, mask and MAC behind each. For an IPv4 target, gatherUp fills three
 * in-memory tables from `/sbin/ip route`, the Java NetworkInterface list and /proc/net/arp.
 * resolve then picks the longest-prefix route and the default route from them, and saveResults
 * copies every field into the NativeNetInfo. For an IPv6 target, getLinuxInfo parses
 * `/sbin/ifconfig` for the first global IPv6 address and uses it for both the selected and the
 * default route. All results pass between these methods through the instance fields, so the calls
 * must run in that order on one instance.
 */
package com.ibm.collaboration.realtime.locationawareness;

import com.ibm.collaboration.realtime.location.strings.Messages;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

public class LinuxNativeNetInfo {
	
	
	/**
	 * Set only by initDebug; when true, gatherUp logs all three tables after resolving.
	 */
	private boolean debug=false;	

	/**
	 * Receives every result. It is null after the no-argument constructor, and both init paths
	 * write into it, so init needs the constructor that takes a NativeNetInfo.
	 */
	private final NativeNetInfo nni;
	
	/**
	 * Assigned in gatherUp. getRoutingTable, readIpAddrShow and getMacAddr launch commands through
	 * it, so they can only run after gatherUp has set it.
	 */
	private Runtime runtime=null;
	private IpTable ipTable=null;
	private RoutingTable routingTable=null;
	private ArpTable arpTable=null;
	/**
	 * saveResults passes these two constants to nni. getMacAddr sets the BOOL fields further down
	 * instead, and printResults logs those.
	 */
	private static final boolean usedARPForDefaultRouter = false; 
	private static final boolean usedARPForSelectedRouter = false;
	/**
	 * resolve tests every route against this field, whatever its own parameter holds.
	 */
	private String targetIpAddr=null;
	private String selectedRouteLocalIpAddr=null;
	private String selectedRouteLocalMacAddr=null;
	private String selectedRouterIpAddr=null;
	/**
	 * The long fields hold the dotted values from ip2long; resolve ANDs router and mask to derive
	 * each subnet.
	 */
	private long selectedRouterIpAddrLong=0;
	private String selectedRouteIpMask=null;
	private long selectedRouteIpMaskLong=0;
	private String selectedRouteIpSubnet=null;
	private long selectedRouteIpSubnetLong=0;
	private String selectedIfIndex=null;
	private String defaultRouteLocalIpAddr=null;
	private String defaultRouteLocalMacAddr=null;
	private String defaultRouterIpAddr=null;
	private long defaultRouterIpAddrLong=0;
	private String defaultRouteIpMask=null;
	private long defaultRouteIpMaskLong=0;
	private String defaultRouteIpSubnet=null;
	private long defaultRouteIpSubnetLong=0;
	private String defaultIfIndex=null;
	/**
	 * Longest prefix length among the routes that contain the target. It starts at -1 so that any
	 * matching route, even the 0-bit default route, can raise it.
	 */
	private int bestSelectedMatch=-1;
	/**
	 * Become true once a candidate router's gateway is found in the ARP table; resolve keeps
	 * scanning routes while either one is false.
	 */
	private boolean selectedRouterARPOK=false;
	private boolean defaultRouterARPOK=false;
	/**
	 * Bit flags ORed into connectingIfaceFlag in resolve; a single route can be both selected and
	 * default.
	 */
	private static final int RIB_SELECTED_ROUTER=1;
	private static final int RIB_DEFAULT_ROUTER=2;
	private boolean BOOLusedARPForDefaultRouter = false;
	private boolean BOOLusedARPForSelectedRouter = false;
	/**
	 * MAC string reported by saveResults when an address has no ARP entry, and stored by
	 * getIpTable for interfaces with no hardware address.
	 */
	private static final String nullMacAddr = "00:00:00:00:00:01";
	/**
	 * When true, resolve forces the selected interface to "ipsec0:" and getMacAddr answers with
	 * the selected route's local MAC without consulting ARP.
	 */
	private boolean usingVPN=false;
	/**
	 * Passed as the environment to every exec. With an envp array, the child gets only these
	 * variables, so the commands print the English keywords ("via", "dev", "inet", "link") that
	 * the parsers match.
	 */
	private static String[] s_cmdEnv = new String[] {"LANG=en_US"};
	
	private final static Logger logger = Logger.getLogger( LinuxNativeNetInfo.class.getPackage().getName() );	
	
	public LinuxNativeNetInfo(){
		nni=null;

	}
	
	public LinuxNativeNetInfo(NativeNetInfo nni){
		this.nni=nni;

	}
	
	public void init(String targetIpAddr){
		this.targetIpAddr=targetIpAddr;
		
		try {
			if(InetAddress.getByName(targetIpAddr) instanceof Inet6Address){
				
				getLinuxInfo();
				
			}else{
				gatherUp();
				saveResults();
			}
			
		} catch (UnknownHostException e) {
			logger.log(Level.WARNING, e.getMessage(), e);
		}
		
	}
	
	/**
	 * debug must be set before init so that gatherUp dumps its tables; printResults then logs the
	 * final fields.
	 */
	public void initDebug(String targetIpAddr){
		debug = true;
		init(targetIpAddr);
		printResults();
	}
	
	
	/**
	 * The tables must exist before the readers append to them, and runtime must be set before
	 * getRoutingTable runs a command. resolve needs all three tables filled, so it comes last.
	 */
	public void gatherUp(){
	
		//set up our tables.
		runtime = Runtime.getRuntime();
		routingTable = new RoutingTable();
		ipTable = new IpTable();
		arpTable = new ArpTable();
	
		getRoutingTable();
		getIpTable();
		getArpCache();
		
		resolve(targetIpAddr);

		if(debug){
			routingTable.printTable();
	 		ipTable.printTable();
			arpTable.printTable();
		}		
	}

	private void saveResults(){
		
		//init fields to pass back in NativeNetInfo
		nni.setTargetMacAddr(!findInARPTable(ip2long(targetIpAddr))?nullMacAddr:getMacAddr(targetIpAddr));
		nni.setDefaultRouterMacAddr(!findInARPTable(ip2long(defaultRouterIpAddr))?nullMacAddr:getMacAddr(defaultRouterIpAddr));
		nni.setSelectedRouterMacAddr(!findInARPTable(ip2long(selectedRouterIpAddr))?nullMacAddr:getMacAddr(selectedRouterIpAddr));
		nni.setSelectedRouterIpAddr(selectedRouterIpAddr);
		nni.setSelectedRouterIsLocalHost(selectedRouterIsLocalHost());
		nni.setUsedARPForSelectedRouter(usedARPForSelectedRouter);

		nni.setDefaultRouterIpAddr(defaultRouterIpAddr);
		nni.setDefaultRouterIsLocalHost(defaultRouterIsLocalHost());
		nni.setUsedARPForDefaultRouter(usedARPForDefaultRouter);
		nni.setSelectedRouteLocalIpAddr(selectedRouteLocalIpAddr);
		nni.setSelectedRouteLocalMacAddr(selectedRouteLocalMacAddr);
		nni.setSelectedRouteIpSubnet(selectedRouteIpSubnet);
		nni.setSelectedRouteIpMask(selectedRouteIpMask);
		nni.setDefaultRouteLocalIpAddr(defaultRouteLocalIpAddr);
		nni.setDefaultRouteLocalMacAddr(defaultRouteLocalMacAddr);
		nni.setDefaultRouteIpSubnet(defaultRouteIpSubnet);
		nni.setDefaultRouteIpMask(defaultRouteIpMask);
	}
	
	/**
	 * Logs at INFO. The ARP-based lines run only when arpTable exists; the IPv6 path never creates
	 * it. For IPv4 strings, hexString2binaryString returns null, so the three ARP6 lines report
	 * nullMacAddr.
	 */
	private void printResults(){
		if (logger.isLoggable(Level.INFO)){
			logger.log(Level.INFO, ">>>>>>>> targetIpAddr = " + targetIpAddr );
			logger.log(Level.INFO, ">>>>>>>> selectedRouteLocalIpAddr = " + selectedRouteLocalIpAddr );
			logger.log(Level.INFO, ">>>>>>>> selectedRouteLocalMacAddr = " + selectedRouteLocalMacAddr );
			logger.log(Level.INFO, ">>>>>>>> selectedRouterIpAddr = " + selectedRouterIpAddr );
			if (arpTable != null) {
			logger.log(Level.INFO, ">>>>>>>> targetMacAddr = " + (!findInARP6Table(hexString2binaryString(targetIpAddr))?nullMacAddr:getMacAddr(targetIpAddr)));
			logger.log(Level.INFO, ">>>>>>>> selectedRouterMacAddr = " + (!findInARP6Table(hexString2binaryString(selectedRouterIpAddr))?nullMacAddr:getMacAddr(selectedRouterIpAddr)));
			logger.log(Level.INFO, ">>>>>>>> defaultRouterMacAddr = " + (!findInARP6Table(hexString2binaryString(defaultRouterIpAddr))?nullMacAddr:getMacAddr(defaultRouterIpAddr)));
			logger.log(Level.INFO, ">>>>>>>> targetMacAddr = " + (!findInARPTable(ip2long(targetIpAddr))?nullMacAddr:getMacAddr(targetIpAddr)));
			logger.log(Level.INFO, ">>>>>>>> selectedRouterMacAddr = " + (!findInARPTable(ip2long(selectedRouterIpAddr))?nullMacAddr:getMacAddr(selectedRouterIpAddr)));
			logger.log(Level.INFO, ">>>>>>>> defaultRouterMacAddr = " + (!findInARPTable(ip2long(defaultRouterIpAddr))?nullMacAddr:getMacAddr(defaultRouterIpAddr)));
			}
			logger.log(Level.INFO, ">>>>>>>> selectedRouteIpSubnet = " + selectedRouteIpSubnet );
			logger.log(Level.INFO, ">>>>>>>> selectedRouteIpMask = " + selectedRouteIpMask );
			logger.log(Level.INFO, ">>>>>>>> selectedRouterIsLocalHost ? " + selectedRouterIsLocalHost() );
			logger.log(Level.INFO, ">>>>>>>> usedARPForSelectedRouter ? " + BOOLusedARPForSelectedRouter );
			logger.log(Level.INFO, ">>>>>>>> defaultRouteLocalIpAddr = " + defaultRouteLocalIpAddr );
			logger.log(Level.INFO, ">>>>>>>> defaultRouteLocalMacAddr = " + defaultRouteLocalMacAddr );
			logger.log(Level.INFO, ">>>>>>>> defaultRouterIpAddr = " + defaultRouterIpAddr );
			logger.log(Level.INFO, ">>>>>>>> defaultRouteIpSubnet = " + defaultRouteIpSubnet );
			logger.log(Level.INFO, ">>>>>>>> defaultRouteIpMask = " + defaultRouteIpMask );
			logger.log(Level.INFO, ">>>>>>>> defaultRouterIsLocalHost ? " + defaultRouterIsLocalHost() );
			logger.log(Level.INFO, ">>>>>>>> usedARPForDefaultRouter ? " + BOOLusedARPForDefaultRouter );
			
		}
	}
	
	
	private void resolve(String ipAddr) {
		
		for (int i = 0; i < routingTable.size(); i++) {
	 		
			int roundBitCount=countBits(routingTable.getNetmask(i));
			
			// do bitCount stuff for "remote" nets here, i.e ipAddr = <remote network ip>
			// one way to test;  nuke the "default router" route in route table and note that default router becomes null
			boolean testSubnet = (roundBitCount)>=bestSelectedMatch &&
			  routingTable.getLongIPaddr(i) == ( routingTable.getLongNetmask(i) & ip2long(targetIpAddr) );
			if(testSubnet){	bestSelectedMatch=roundBitCount; }
		}			
    	// Stops early once both routers have ARP entries. Until then, each later matching route
    	// overwrites the chosen gateway and interface, so the first match found in ARP wins, and
    	// otherwise the last match does.
    	for(int i=0; (!selectedRouterARPOK ||  !defaultRouterARPOK) && (i < routingTable.size()); i++)
    	{
    	    int connectingIfaceFlag=0;

    	    //Check the default netmask to see if the address should match it.
    	    if ((countBits(routingTable.getNetmask(i))>=bestSelectedMatch) && 
    	      (routingTable.getLongIPaddr(i) == ( routingTable.getLongNetmask(i) & ip2long(targetIpAddr) ))){
    	        connectingIfaceFlag |= RIB_SELECTED_ROUTER;
    	        if(!selectedRouterARPOK){
    	            selectedRouterARPOK=findInARPTable(routingTable.getLongGateway(i));
    	            selectedRouterIpAddr=routingTable.getGateway(i);
    	            selectedIfIndex=routingTable.getInterface(i);
    	        }
    	    }

    	    if (routingTable.getLongIPaddr(i) == 0L && routingTable.getLongNetmask(i) == 0L){
    	        connectingIfaceFlag |= RIB_DEFAULT_ROUTER;
    	        if(!defaultRouterARPOK ){
    	            defaultRouterARPOK=findInARPTable(routingTable.getLongGateway(i));
    	            defaultRouterIpAddr=routingTable.getGateway(i);
    	            defaultIfIndex=routingTable.getInterface(i); 
    	        }
    	    }
    	}	
    	
    	if(usingVPN)
    	    selectedIfIndex="ipsec0:";
		
    	// Interface names in both tables carry a trailing colon, so they compare equal. If several
    	// records share the interface, the last one wins.
    	for(int i=0; i < ipTable.size(); i++)
    	{
    	    if(ipTable.getInterface(i).equals(selectedIfIndex))
    	    {
    	        selectedRouteIpMask=ipTable.getNetmask(i);
    	        selectedRouteLocalIpAddr=ipTable.getIPaddr(i);
    	        selectedRouteLocalMacAddr=ipTable.getMacAddr(i);
    	    }

    	    if(ipTable.getInterface(i).equals(defaultIfIndex))
    	    {
    	        defaultRouteIpMask=ipTable.getNetmask(i);
    	        defaultRouteLocalIpAddr=ipTable.getIPaddr(i);
    	        defaultRouteLocalMacAddr=ipTable.getMacAddr(i);
    	    }
    	}
    	
	    // A null address or mask converts to 0, so a missing router yields subnet 0.0.0.0.
	    selectedRouterIpAddrLong=ip2long(selectedRouterIpAddr);
	 	selectedRouteIpMaskLong=ip2long(selectedRouteIpMask);
	 	defaultRouterIpAddrLong=ip2long(defaultRouterIpAddr);
	 	defaultRouteIpMaskLong=ip2long(defaultRouteIpMask);
	 	
	 	selectedRouteIpSubnetLong=(selectedRouterIpAddrLong&selectedRouteIpMaskLong);
	 	defaultRouteIpSubnetLong=(defaultRouterIpAddrLong&defaultRouteIpMaskLong);	
	 	
	 	selectedRouteIpSubnet=long2ip(selectedRouteIpSubnetLong);
	 	defaultRouteIpSubnet=long2ip(defaultRouteIpSubnetLong);
    	
	}
	
	/**
	 * Reads ifconfig output one interface block at a time; a line containing "HWaddr" opens a
	 * block. The interface name is its first token and the MAC its fifth, after "Link
	 * encap:Ethernet HWaddr". Later lines are searched for "inet6", and the first address that is
	 * not loopback, fe80 or fec0 is kept, together with its prefix length.
	 */
	public void getLinuxInfo() { // i.e. when IPv6 active...
	
		String cmd   = "/sbin/ifconfig";
		Process p    = null;
		String line1 = null;
		String prefix= null;
		int idx      = 0;
		String itfn  = null;
		String[] IPv6Info = new String[3]; // Store IPv6 Address, Mask Length, MAC address
		boolean haveAddr = false;
		BufferedReader stdin = null;
	
		try {
			
			p = java.lang.Runtime.getRuntime().exec(cmd);
			stdin = new BufferedReader(
					  new InputStreamReader(p.getInputStream()));
			
			while ((line1 = stdin.readLine()) != null) {
				idx = line1.indexOf("HWaddr");
				if (idx > 0)
				{
					StringTokenizer tokens=new StringTokenizer(line1);
					itfn      = tokens.nextToken();  // eth1
					tokens.nextToken();
					tokens.nextToken();
					tokens.nextToken();
					String macAddr = tokens.nextToken();
	
					// Now step through to pick up an IPv6 address...
					while ((line1 = stdin.readLine()) != null) {
						idx = line1.indexOf("inet6");
						if (idx > 0) 
						{
							StringTokenizer datas = new StringTokenizer(line1);
							datas.nextToken(); // Ignore inet6
							datas.nextToken(); // Ignore Address:
							// The third token is the address, optionally followed by "%scope" and
							// "/prefix", e.g. "2001:db8::5/64"; the two strips that follow leave
							// "2001:db8::5" and prefix "64".
							String tmp = datas.nextToken();
							if (tmp.indexOf("%") > 0)                                 // Remove Scoping info. from Adr
							{
								tmp = tmp.split("%")[0];
							}
							if (tmp.indexOf("/") > 0)
							{
								prefix = tmp.split("/")[1];
								tmp = tmp.split("/")[0];
							}
							// getHostAddress gives Java's full form without "::" compression, e.g.
							// "2001:db8:0:0:0:0:0:5". The prefix tests and getNetworkID's
							// eight-group split depend on that form.
							InetAddress inetaddr = InetAddress.getByName(tmp);
							tmp = inetaddr.getHostAddress();
							if(inetaddr.isLoopbackAddress() ||
								tmp.toLowerCase().startsWith("fe80") || tmp.toLowerCase().startsWith("fec0"))
								continue;
														
							IPv6Info[0] = tmp;      // Stash IPv6 Address
							IPv6Info[1] = prefix;   // Stash network prefix (MaskLen)
							IPv6Info[2] = macAddr;  // For Now Stash the actual MAC address...
															
							haveAddr = true;
							break;
						}
					}
				}
				if(haveAddr){ break; }
			}	
			// The finally block closes the reader again, which is harmless. It also waits for
			// ifconfig to exit and restores the interrupt flag if the wait is interrupted.
			stdin.close();
		
		} catch (IOException e) {	logger.log(Level.WARNING, e.getMessage(), e);}
		finally {
			try {if (stdin != null) stdin.close();} catch (IOException ignore) {}
			if (p != null) {
				try {
					p.waitFor();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}
		// Without a global address, nothing is set, and nni keeps whatever it held.
		if(!haveAddr){ return; }
		
		// Now we have the Address and Mask so lets create the routing for it..
		selectedRouteLocalIpAddr = defaultRouteLocalIpAddr = IPv6Info[0];
		selectedRouteLocalMacAddr = defaultRouteLocalMacAddr = IPv6Info[2];
		selectedRouteIpMask = defaultRouteIpMask = IPv6Info[1];
		selectedRouteIpSubnet = defaultRouteIpSubnet = getNetworkID(IPv6Info[0],IPv6Info[1]);
		
		// Both tables are replaced by a single record for this address, which also serves as the
		// route's gateway. ipAddrIsLocalHost therefore sees only this address afterwards.
		ipTable = new IpTable();
		ipTable.addToTable(itfn+":",IPv6Info[0],IPv6Info[1],IPv6Info[2]);
		
		routingTable = new RoutingTable();
		routingTable.addToTable(IPv6Info[0], IPv6Info[0], IPv6Info[1], itfn+":");


		// Only the route fields are written to nni; no router address or router MAC is set on this
		// path.
		nni.setSelectedRouteLocalIpAddr(selectedRouteLocalIpAddr);
		nni.setSelectedRouteLocalMacAddr(selectedRouteLocalMacAddr);
		nni.setSelectedRouteIpSubnet(selectedRouteIpSubnet);
		nni.setSelectedRouteIpMask(selectedRouteIpMask);
		nni.setDefaultRouteLocalIpAddr(defaultRouteLocalIpAddr);
		nni.setDefaultRouteLocalMacAddr(defaultRouteLocalMacAddr);
		nni.setDefaultRouteIpSubnet(defaultRouteIpSubnet);
		nni.setDefaultRouteIpMask(defaultRouteIpMask);

	}	
	
	/**
	 * Clears the host bits of an IPv6 address. The address is canonicalised and expanded to a
	 * 128-character bit string, the first m bits are kept and the rest are zeroed, and the result
	 * is converted back. Example: 2001:db8:0:0:0:0:0:5 with "64" gives 2001:db8:0:0:0:0:0:0. m
	 * must lie in 0..128, or substring throws.
	 */
	private static String getNetworkID(String ipAddr, String m)
	{
		String prefix = "";
		try {
			// Convert name to a stringified IP address
			ipAddr = InetAddress.getByName(ipAddr).getHostAddress();
			
		} catch (UnknownHostException e1) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e1.getMessage(), e1);
			}
		}
		
		prefix     = hexString2binaryString(ipAddr);             // Turn address into a binary string (from hex)
		int m2     = Integer.parseInt(m);                        // prefix length in bits
		// Zeroing the tail through replaceAll keeps its length, so the string stays at 128 bits.
		String ech = prefix.substring(m2,128).replaceAll("1","0");
		prefix     = prefix.substring(0,m2) + ech;               // host bits cleared to all 0's
										
		return binaryString2hexString(prefix);                   // return as readable formatted address
	}
	
	
	/**
	 * Turns colon-separated hex into bits: each hex digit becomes 4 bits, and each group is
	 * left-padded to 16 bits. Eight groups therefore give 128 characters. It returns null when a
	 * group is empty, longer than four digits, or not hex, so "::" forms and dotted IPv4 strings
	 * both yield null.
	 */
	private static String hexString2binaryString(String hexString)
	{
		String bString = "";
		String rString = "";
										
		String[] grab = hexString.split("\\:");
		for (int i=0; i< grab.length; i++)
		{
			String tmp = "";
			if((grab[i] == null) || (grab[i].length() > 4) ||  !grab[i].matches("[0-9a-fA-F]+") ) {
				return null;
			}
			
			for (int j=0; j<grab[i].length(); j++)
			{
				String pVal = grab[i].substring(j,j+1);
				// Prefixing zeros and keeping the last four characters fixes every digit at 4
				// bits: "1" becomes "00001", then "0001".
				String s4 = "0000" + Integer.toBinaryString(Integer.parseInt(pVal,16));  // Concatenate Binary Value
				tmp+=s4.substring(s4.length()-4); // Just Grab the final four bits (source >4)
			}
			// A short group such as "db8" gives 12 bits, and padding makes it "0000110110111000".
			if (tmp.length() < 16)  // Need to add zero padding to highest value...
			{
				String pad = "";
				for (int k=0; k<16-tmp.length(); k++)
					pad+="0";
				tmp = pad + tmp;
			}
			bString+=tmp;
		}
		return bString;
	}

	/**
	 * Reverses hexString2binaryString. Every 4 bits become one hex digit, and a colon goes before
	 * each 16-bit group after the first. 128 bits thus give eight four-digit groups, such as
	 * "2001:0db8:...". Input that is null, empty or not a multiple of 8 in length returns null.
	 */
	private static String binaryString2hexString(String bString)
	{
		if( bString == null  || bString.equals("")  || bString.length()%8 != 0){
			return null;
		}

		StringBuffer hexVal = new StringBuffer();
		int hexValI         = 0;

		for (int i=0; i<bString.length(); i+=4)
		{
			hexValI = 0;
			for (int nibble=0; nibble<4; nibble++)
				hexValI += (Integer.parseInt(bString.substring(i+nibble,i+nibble+1)) << (4-nibble-1));
			if( i%16 == 0 && !(i==0) )
				hexVal.append(":");
			hexVal.append(Integer.toHexString(hexValI));
		}
		try {
			// Parsing and printing through InetAddress normalises the text to
			// "2001:db8:0:0:0:0:0:0". If parsing fails, the raw text is returned.
			return InetAddress.getByName(hexVal.toString()).getHostAddress(); // Address Verification...
		} catch (UnknownHostException e1) {
			logger.log(Level.WARNING, e1.getMessage(), e1);
		}
		return hexVal.toString();
	}

	private boolean findInARPTable(long addr){
		return arpTable.isInTable(addr);
	}

	/**
	 * Compares the given string directly with the IP text stored from /proc/net/arp; a null from
	 * the bit-string conversion counts as absent.
	 */
	private boolean findInARP6Table(String addr){
		return addr != null && arpTable.is6InTable(addr);
	}
	
	/**
	 * With a cached entry, the scan returns the MAC of the last matching row. Otherwise it starts
	 * "ping -c 3" to prompt an ARP exchange, re-reads /proc/net/arp, and scans again. If still
	 * nothing matches, it returns null.
	 */
	private String getMacAddr(String addr) {

		String macAddr=null;

		if(usingVPN){
			return selectedRouteLocalMacAddr;
		}

		int i=0;
		if(findInARPTable(ip2long(addr))){
			for(i=0; i < arpTable.size(); i++){
				if(arpTable.getIPaddr(i).equals(addr)){
					macAddr = arpTable.getMacAddr(i);
				}
			}
			return macAddr;
		}
		try {
			runtime.exec("ping -c 3 "+addr, s_cmdEnv); // ping the host in order to generate an arp entry
		} catch (IOException e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		}		
		// getArpCache appends to the existing table rather than replacing it, so rows can repeat;
		// the scan keeps the last match.
		getArpCache();  // fresh dip in the arp cache.
		for(i=0; i < arpTable.size(); i++){
			if(arpTable.getIPaddr(i).equals(addr)){
				macAddr = arpTable.getMacAddr(i);
			}
		}
		// this is a lame attempt to determing which arpTable entries are new vs. old
		if(addr.equals(defaultRouterIpAddr)){
			BOOLusedARPForDefaultRouter = true;
		}
		if(addr.equals(selectedRouterIpAddr)){
			BOOLusedARPForSelectedRouter = true;
		}		
		return macAddr;
	}
	
	private boolean defaultRouterIsLocalHost(){
		// True only if this host is its own default router.
		return ipAddrIsLocalHost(defaultRouterIpAddr);
	}

	private boolean selectedRouterIsLocalHost(){
		// True only if this host is its own selected router.
		return ipAddrIsLocalHost(selectedRouterIpAddr);
	}
	
	/**
	 * An exact string match against each local interface address in ipTable; false for null input
	 * or a missing table.
	 */
	private boolean ipAddrIsLocalHost(String ipAddr){
		if(ipAddr==null||ipTable==null){
			return false;
		}
		for(int i=0; i< ipTable.size(); i++){
			if(ipAddr.equals(ipTable.getIPaddr(i))){	
				return true;
			}
		}
		return false;
	}
	
	private long ip2long(String ip) {
		long l = 0;
		int dec;
		double pw;

		if (ip == null || ip.trim().length() == 0) {
			return l;
		}

		StringTokenizer st = new StringTokenizer(ip, ".");

		for (int i = 0; i < 4; i++) {
			String h = st.nextToken();
			// keep each octet within 0-255
			dec = new Integer(h).intValue() % 256;
			pw = Math.pow(256, 3 - i);
			l += (long) (dec * pw);
		}
		return l;
	}

	private String long2ip(long iplong) {
		String ip = "";
		for (int i = 1; i < 5; i++) {
			// value of the current octet
			int dec = (int) (iplong / (Math.pow(256, 4 - i)));
			iplong -= (dec * (Math.pow(256, 4 - i)));
			ip = ip + dec + (i < 4 ?  "." : "");
		}
		return ip;
	}
	
	protected static String convertNetmask(String mask){
		int addressvalue= new Integer(mask);
		if(addressvalue<=8 && addressvalue>=0){
			return "" + (255 & (~(255 >> addressvalue))) + ".0.0.0";
		}else if(addressvalue>8 && addressvalue<=16){
			return "" + "255."+(255 & (~(255 >> (addressvalue-8)))) + ".0.0";
		}else if(addressvalue>16 && addressvalue<=24){
			return "" + "255.255."+(255 & (~(255 >> (addressvalue-16)))) + ".0";
		}else if(addressvalue>24 && addressvalue<=32){
			return "" + "255.255.255."+(255 & (~(255 >> (addressvalue-24))));
		}else{
			return mask;
		}
	}



	private int countBits(String netmaskstring){
		long netmask=ip2long(netmaskstring);
		int setBits=0;
		for (;netmask != 0; netmask >>= 1) {
			int bit = (int) (netmask & 1);
			if (bit == 1) {
				setBits++;
			}
		}
		return setBits;
	}

	private void getRoutingTable() {
	    String line = null;
	    String ifName = null;
	    String temp1 = null;
	    String netmask = null;
	    InputStream stdout = null;
	    InputStreamReader isr2 = null;
	    BufferedReader br2 = null;
	    
	    try {
		    Process proc = runtime.exec("/sbin/ip route", s_cmdEnv);
	        // Read stdout
		    stdout = proc.getInputStream();
		    isr2 = new InputStreamReader(stdout);
		    br2 = new BufferedReader(isr2);
	        while ((line = br2.readLine()) != null){	 
	            StringTokenizer st = new StringTokenizer(line);
	            String destIp = st.nextToken();
	            if (destIp.startsWith("default")) {
	            	st.nextToken();  // skip over "via"
	            	temp1 = st.nextToken();
	            	st.nextToken();  // line continues with "dev info;  skip over it.
	            	ifName = st.nextToken()+":";
	            	routingTable.addToTable("0.0.0.0",temp1,"0.0.0.0",ifName);
	            	continue;
	            }
	          
	            StringTokenizer splitter = new StringTokenizer(destIp, "/");
	            // a destination without a prefix length is a host route (/32)
	            if (splitter.countTokens() == 2){
	              destIp = splitter.nextToken();
	              netmask = splitter.nextToken();
	            }else{
	              destIp = splitter.nextToken();
	              netmask = "32";
	            }
	            // Every stored mask is dotted, which countBits and the numeric comparisons in
	            // resolve rely on.
	            netmask = convertNetmask(netmask);
	            
	            String nextTok = st.nextToken();
	            if(nextTok.compareTo("via") == 0)  
	            {
	            	temp1 = st.nextToken();
	            	st.nextToken();  // line continues with "dev info;  skip over it.
	            	ifName = st.nextToken()+":";
	            	routingTable.addToTable(destIp,temp1,netmask,ifName);
	            	continue;
	            }
	            // nextTok held "dev"
	            ifName = st.nextToken()+":";
	            String finalToken = st.nextToken();
	            // line might continue with kernel info or final gateway info if there's no kernel info
	            if(!finalToken.startsWith("proto") && !finalToken.startsWith("dev")){
	            	if(st.hasMoreTokens()) st.nextToken();
	      			if(st.hasMoreTokens()) st.nextToken();
	      			temp1 = null;
	      			if(st.hasMoreTokens()){
            			// perform 1x sanity check on token format
          				temp1 = st.nextToken();
            			int dotIndex = temp1.indexOf('.');
            			if(dotIndex<0){
            				temp1 = null;
            			}
            			else{
           					dotIndex = temp1.indexOf('.', dotIndex+1);
            				if(dotIndex<0){
            					temp1 = null;
            				}
            			}
            		}
            		// hopefully, it is the final gateway
            		if(temp1 == null){
            			// no destination, use interface ip address
            			temp1 = "0.0.0.0";
            			// With no gateway, the interface's own address from ipTable is used; if
            			// ipTable has no record, it stays 0.0.0.0.
            			for(int i=0; i< ipTable.size(); i++){
            				if(ifName.compareTo(ipTable.getInterface(i)) == 0){
            					temp1 = ipTable.getIPaddr(i);
            				}
            			}
            		}
            		// addToTable calls InetAddress.getByName on the destination. Any failure is
            		// logged with the source line, and parsing continues.
            		try{
            			routingTable.addToTable(destIp,temp1,netmask,ifName);
            		} catch (Throwable tr){
            			logger.log(Level.WARNING, tr.getMessage()+":"+line, tr);
            		}
	            }
	        }
	        // Waits only after stdout is fully read; a nonzero exit is logged but the parsed
	        // routes are kept.
	        try {
	            int val = proc.waitFor();
	            if(val !=0  && logger.isLoggable(Level.WARNING)){
	            	logger.log(Level.WARNING,"exit value = "+proc.exitValue());
	            }
	        } catch (InterruptedException e) {
	        	if(logger.isLoggable(Level.WARNING)){
	        		logger.log(Level.WARNING, e.getMessage(), e);
	        	}
	        }
	    } catch (IOException e) {
        	if(logger.isLoggable(Level.WARNING)){
        		logger.log(Level.WARNING, e.getMessage(), e);
        	}
        } finally {
        	try {if (br2 != null) br2.close();} catch (IOException ignore) {}
        	try {if (isr2 != null) isr2.close();} catch (IOException ignore) {}
	        stdout = null;
	    }
	    
	}
	
	private void readIpAddrShow() {
		InputStream stdout = null;
		InputStreamReader isr2 = null;
		BufferedReader br2 = null;
		
		try {
			String line = null;
            String address  = null;
            String netmask  = null;
            String macAddr  = null;
            Process proc = runtime.exec("/sbin/ip addr show", s_cmdEnv);

            // Read stdout
            stdout = proc.getInputStream();
            isr2 = new InputStreamReader(stdout);
            br2 = new BufferedReader(isr2);
            while ((line = br2.readLine()) != null){
            	boolean foundInTable = false;
            	StringTokenizer tok = new StringTokenizer(line);
            	if ((tok.countTokens() == 7) || (tok.countTokens() == 5)) 
            	{
            		if (tok.nextToken().equals("inet"))
            		{
            			String tmpAddress  = tok.nextToken();
            			StringTokenizer ipNet = new StringTokenizer(tmpAddress, "/");
            			address           = ipNet.nextToken();
            			if (address.equals("127.0.0.1"))
            				continue;
            			for(int i=0; i< ipTable.size(); i++){
            				if (address.equals(ipTable.getIPaddr(i))){
            					foundInTable = true;
            				}
            			}
            			// if not, it is a new interface...
            			if(!foundInTable){
            				netmask = convertNetmask(ipNet.nextToken());
            				macAddr = null;
            			}
            		}
            	}
            	// countTokens counts only tokens not yet consumed, so a line handled above is
            	// checked here minus the tokens already taken.
            	if (tok.countTokens() == 4)
            	{
            		if (tok.nextToken().startsWith("link") )
            		{
	     				macAddr = tok.nextToken();
            		}
				}
				if ( address != null && netmask != null && macAddr != null) 
				{
					ipTable.addToTable("ipsec0:",address,netmask,macAddr);
				}
			}
	        try {
	            int val = proc.waitFor();
	            if(val !=0  && logger.isLoggable(Level.WARNING)){
	            	logger.log(Level.WARNING,"exit value = "+proc.exitValue());
	            }
	        } catch (InterruptedException e) {
	        	if(logger.isLoggable(Level.WARNING)){
	        		logger.log(Level.WARNING, e.getMessage(), e);
	        	}
	        }
		} catch (IOException e) {
        	if(logger.isLoggable(Level.WARNING)){
        		logger.log(Level.WARNING, e.getMessage(), e);
        	}
        }
        finally {
        	try {	if (br2 != null) br2.close();	} catch (IOException ignore) {}
        	try {	if (isr2 != null) isr2.close();	} catch (IOException ignore) {}
        	stdout = null;
	    }
	}

	/**
	 * Each record holds seven strings: destination, gateway, mask, interface, then the same three
	 * addresses in numeric form. Those are ip2long decimals for IPv4, or hexString2binaryString
	 * bit strings when the destination parses as IPv6. If the lookup fails, slots 4–6 stay null,
	 * and the getLong accessors cannot parse them.
	 */
	private class RoutingTable {
		private final ArrayList routingTable;

		public RoutingTable(){
			routingTable = new ArrayList(50);
		}

		public void addToTable(String ipaddr,String gway,String maks,String iface){
			String[] rec = null;
            rec = new String[7];
			rec[0] = ipaddr; rec[1] = gway; rec[2] = maks; rec[3] = iface;
			try{
			if(InetAddress.getByName(rec[0]) instanceof Inet6Address){

				// Concatenating with "" turns a null conversion result into the text "null".
				rec[4] = hexString2binaryString(ipaddr) + "";  // wrap as string
				rec[5] = hexString2binaryString(gway) + "";    // wrap as string
				rec[6] = hexString2binaryString(maks) + "";    // wrap as string

			} else {
				rec[4] = ip2long(ipaddr) + "";  // wrap as string
				rec[5] = ip2long(gway) + "";    // wrap as string
				rec[6] = ip2long(maks) + "";    // wrap as string
			}

			}catch (UnknownHostException e){
				logger.log(Level.WARNING, e.getMessage(), e);
			}

		    routingTable.add(rec);
		}

		/**
		 * Expands a prefix length into a 128-character mask string: "64" gives 64 ones followed by
		 * 64 zeros.
		 */
		public String hexNetMask2binaryNetMask(String netMaskBitCount)
		{
			String netMaskBinaryString = "";
			for ( int i=0; i<128; i+=1)
			{
				if ( i < Integer.parseInt(netMaskBitCount) ) netMaskBinaryString +="1";
				else netMaskBinaryString +="0";
			}
			return netMaskBinaryString;
		}


		public String getInterface(int i){
			return ((String[])routingTable.get(i))[3];
		}

		public String getNetmask(int i){
			return ((String[])routingTable.get(i))[2];
		}

		public String getGateway(int i){
			return ((String[])routingTable.get(i))[1];
		}

		public String getIPaddr(int i){
			return ((String[])routingTable.get(i))[0];
		}

		/**
		 * new Long parses the stored decimal, so this is meaningful only for IPv4 records.
		 */
		public long getLongNetmask(int i){
			return new Long(((String[])routingTable.get(i))[6]).longValue();
		}

		public String getString6Netmask(int i){
			return hexString2binaryString(new String(((String[])routingTable.get(i))[6]));
		}

		public long getLongGateway(int i){
			return new Long(((String[])routingTable.get(i))[5]).longValue();
		}

		public String getString6Gateway(int i){
			return hexString2binaryString(new String(((String[])routingTable.get(i))[5]) );
		}

		public long getLongIPaddr(int i){
			return new Long(((String[])routingTable.get(i))[4]).longValue();
		}

		public String getStringIP6addr(int i){
			return hexString2binaryString( new String(((String[])routingTable.get(i))[4]));
		}

		public int size(){
			return routingTable.size();
		}

		/**
		 * Logs each field as its own INFO record, followed by a newline record per row.
		 */
		public void printTable(){
			for(int i=0; i<routingTable.size();i++){
				for(int j=0;j<7;j++){
					if (logger.isLoggable(Level.INFO)){
						logger.log(Level.INFO, ((String[])routingTable.get(i))[j]+"\t");
					}
				}
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, "\n");
				}
			}
			if (logger.isLoggable(Level.INFO)){
				logger.log(Level.INFO, "\n");
			}
		}
	}

	/**
	 * Each record holds interface (with trailing colon), address, mask, MAC, then address and mask
	 * in numeric form. The family is chosen from the address only, and the numeric form is decimal
	 * for IPv4 or a bit string for IPv6.
	 */
	public class IpTable {
		private final ArrayList ipTable;

		public IpTable(){
			ipTable = new ArrayList(8);
		}

		public void addToTable(String iface, String ipaddr,String maks,String macAddr){
			String[] rec = null;
            rec = new String[6];
			rec[0] = iface; rec[1] = ipaddr; rec[2] = maks; rec[3] = macAddr;
			try{
			if(InetAddress.getByName(rec[1]) instanceof Inet6Address){
				rec[4] = "" + hexString2binaryString(ipaddr);   // wrap as string
				rec[5] = "" + hexString2binaryString(maks);     // wrap as string
			}else{
				rec[4] = "" + ip2long(ipaddr);     // wrap as string
				rec[5] = "" + ip2long(maks);       // wrap as string
			}
			}catch (UnknownHostException e){
				logger.log(Level.WARNING, e.getMessage(), e);
			}

			ipTable.add(rec);
		}

		public String getInterface(int i){
			return ((String[])ipTable.get(i))[0];
		}

		public String getMacAddr(int i) {
			return ((String[])ipTable.get(i))[3];
		}

		public String getNetmask(int i){
			return ((String[])ipTable.get(i))[2];
		}

		public String getIPaddr(int i){
			return ((String[])ipTable.get(i))[1];
		}

		public long getLongNetmask(int i){
			return new Long(((String[])ipTable.get(i))[5]).longValue();
		}

		// There is no equivalent for v6
		public long getLongIPaddr(int i){
			return new Long(((String[])ipTable.get(i))[4]).longValue();
		}


		public int size(){
			return ipTable.size();
		}

		/**
		 * Dumps every field at WARNING level, one log record per field.
		 */
		public void printTable(){
			for(int i=0; i<ipTable.size();i++){
				for(int j=0;j<6;j++){
					if (logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, ((String[])ipTable.get(i))[j]+"\t");
					}
				}
				if (logger.isLoggable(Level.WARNING)){
					logger.log(Level.WARNING, "\n");
				}
			}
			if (logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, "\n");
			}
		}

	}

	/**
	 * Each record holds interface, IP text and MAC text exactly as read from /proc/net/arp, in
	 * file order.
	 */
	private class ArpTable {
		private final ArrayList arpTable;

		public ArpTable(){
			arpTable = new ArrayList(4);
		}

		public void addToTable(String iface, String ipaddr,String macaddr){
			String[] rec = null;
            rec = new String[3];
			rec[0] = iface; rec[1] = ipaddr; rec[2] = macaddr;
			arpTable.add(rec);
		}

		public String getInterface(int i){
			return ((String[])arpTable.get(i))[0];
		}

		public String getMacAddr(int i){
			return ((String[])arpTable.get(i))[2];
		}

		public String getIPaddr(int i){
			return ((String[])arpTable.get(i))[1];
		}

		/**
		 * Converts the long back to dotted text on every comparison, so lookups match on the text
		 * stored in the table.
		 */
		public boolean isInTable(long ip){
			for(int i=0; i< arpTable.size(); i++){
				if(long2ip(ip).equals(this.getIPaddr(i))){
					return true;
				}
			}
			return false;
		}

		// a maybe more efficient call for IPv6 whereby we aren't always resolving the IP address.
		public boolean is6InTable(String ip){
			for(int i=0; i< arpTable.size(); i++){
				if(ip.equals(this.getIPaddr(i))){
					return true;
				}
			}
			return false;
		}

		public int size(){
			return arpTable.size();
		}

		public void printTable(){
			for(int i=0; i<arpTable.size();i++){
				for(int j=0;j<3;j++){
					if (logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, ((String[])arpTable.get(i))[j]+"\t");
					}
				}
				if (logger.isLoggable(Level.WARNING)){
					logger.log(Level.WARNING, "\n");
				}
			}
			if (logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, "\n");
			}
		}
	}

	/**
	 * Reads /proc/net/arp. The header is the only line that splits into nine tokens. Data rows
	 * give IP, HW type, flags, MAC, mask and device in that order. Rows are appended to whatever
	 * the table already holds.
	 */
	private void getArpCache() {
		String ipAddr, interf, macAddr;
		File arpFile = null;
		arpFile = new File("/proc/net/arp");
		FileReader fileR = null;
		BufferedReader fileBR = null;
		try {
			fileR = new FileReader(arpFile);
			fileBR = new BufferedReader(fileR);
			String line = null;
			while((line = fileBR.readLine()) != null){
				StringTokenizer st= new StringTokenizer(line);
				// skip the header line
				if (st.countTokens() == 9){
					continue;
				}
                    	ipAddr=st.nextToken();
               		st.nextToken();
               		st.nextToken();
               		macAddr=st.nextToken();
               		st.nextToken();
               		interf=st.nextToken();
               		arpTable.addToTable(interf,ipAddr,macAddr);
			}
		} catch (FileNotFoundException e1){
			if (logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, Messages.LinuxNativeNetInfo_52 + arpFile.getName());
			}
			if (logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e1.getMessage(), e1);
			}
		} catch (IOException e1){
			if (logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e1.getMessage(), e1);
			}
		} finally {
			try {if (fileBR != null) fileBR.close(); fileBR=null;} catch (IOException ignore) {}
			try {if (fileR != null) fileR.close(); fileR=null;} catch (IOException ignore) {}
		}

	}
	
	private void getIpTable() {
		try {
			 // Adds one ipTable record per interface, named by its display name plus a colon.
			 for (Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces(); networkInterfaces.hasMoreElements();){
			        String macAddr = "", hostName = "", maskAddr = "", strG="";
			        NetworkInterface networkInterface = networkInterfaces.nextElement();
			        strG		   = networkInterface.getDisplayName();
			        
			        byte[] mac = networkInterface.getHardwareAddress();
			        if (mac != null){
				        StringBuffer sb;
		 	             // hex bytes separated by colons
				        sb = new StringBuffer();
				        // Bytes are written as hex without zero padding, so 0x0a prints as "a" and
				        // a MAC may read "0:1b:a:2c:3d:4e".
				        for (int i = 0; i < mac.length; i++) {
				        sb.append(Integer.toHexString(mac[i] & 0xFF));
						if (i!=mac.length-1) sb.append(":");
				        }
				        macAddr = sb.toString();  
			        } else {  macAddr = nullMacAddr; }
				        
			        // Each address overwrites hostName. The record therefore holds the last
			        // address listed, while maskAddr keeps the last IPv4 mask seen. An interface
			        // without addresses stores an empty host.
			        for (InterfaceAddress interfaceAddress : networkInterface.getInterfaceAddresses()){
			          hostName = interfaceAddress.getAddress().getHostAddress();  // this "special format" isn't standard across platforms;  used in route table, can be nuked for wider portability 
			          // Strips an IPv6 scope suffix such as "%eth0" so that the text matches route
			          // and ARP strings.
			          if(hostName.contains("%")) hostName=hostName.substring(0, hostName.indexOf("%"));
	    				
			          if (interfaceAddress.getAddress() instanceof Inet4Address){
			        	  maskAddr = genSubnetMask((Inet4Address) interfaceAddress.getAddress(), interfaceAddress.getNetworkPrefixLength());
			          }
			          
			          interfaceAddress.getBroadcast();
			        }
			    ipTable.addToTable(strG+":", hostName, maskAddr, macAddr);
			}
		}catch(SocketException e){
			  e.printStackTrace();
		        }

	}

	private static String genSubnetMask(Inet4Address address, int maskLength) {

		int subnet = 0x80000000;
		// Shift the high order bit (Most Significant Bit) over the
		// desired number of bits -1 since we start at zero.
		for (int i = maskLength - 1; i > 0; i--) {
			subnet >>= 1;
		}
		StringBuffer ret = new StringBuffer();
		ret.append(Integer.toString((subnet >> 24) & 0xFF));
		ret.append(".");
		ret.append(Integer.toString((subnet >> 16) & 0xFF));
		ret.append(".");
		ret.append(Integer.toString((subnet >> 8) & 0xFF));
		ret.append(".");
		ret.append(Integer.toString(subnet & 0xFF));

		return ret.toString();
	}
}
