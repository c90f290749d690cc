package com.ibm.collaboration.realtime.multimedia.phonegrid.test;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;

public class UDPTest {
	
	public static void main(String[] args){
		DatagramSocket ds = null;
		DatagramSocket ds2 = null;
		try{
			// Binds two local ports and sends the same packet from each, so the destination
			// receives it from two different sources.
			ds = new DatagramSocket(23456);
			ds2 = new DatagramSocket(13456);
			InetSocketAddress dest = new InetSocketAddress("203.0.113.10",2083);
			// 512 bytes, all zero, because a new byte array starts zeroed. The destination is
			// fixed in the packet, so both sends go to the same address and port.
			DatagramPacket dp = new DatagramPacket(new byte[512],512,dest);
			ds2.send(dp);
			ds.send(dp);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		finally{
			if(ds2 != null){
				ds2.close();
			}
			if(ds != null){
				ds.close();
			}
		}
		
	}

}
