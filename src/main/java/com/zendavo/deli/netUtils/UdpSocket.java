/*
 * Sends command bytes to the host named by ServerIp over one UDP socket shared by all callers, and
 * returns the reply. getInstance must run first, because it creates the single instance, resolves
 * the host into the static ip and opens the static socket the send methods use. Each send method
 * drains stale datagrams with dropLateReplies, sends one packet to the port, and waits for one
 * reply under its own timeout. It then renders the reply as an uppercase hex string. I/O failures,
 * including timeouts, are turned into null or false.
 */
package com.zendavo.deli.netUtils;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.zendavo.deli.utils.TimeUtils;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

public class UdpSocket {
	
    private static int port=7777;
    /**
     * This value is read once when the class loads, from a system property with a built-in
     * default. Each send call resolves it again by name.
     */
    private static String ServerIp=System.getProperty("deli.udp.host", "203.0.113.45");
    private static UdpSocket instance=null;
    public static InetAddress ip;
    private Context context;
    /**
     * The socket is static, so every call shares it and its receive queue. Replies are matched
     * only by arrival order, which is why stale ones are drained first.
     */
    private static DatagramSocket sendSocket;
	private static DatagramPacket sendPacket;
	private DatagramPacket getPacket;
	private StringBuffer sb;
	
	private UdpSocket(Context c){
		this.context=c;
	}
    
    /**
     * Only the first call's context is kept, and later contexts are ignored. The socket is created
     * again here whenever it is still null, such as after a failed first attempt.
     */
    public static UdpSocket getInstance(Context context){
    	if(null==instance){
    		instance=new UdpSocket(context);
    		if(null==ip){
    			try {
					ip=InetAddress.getByName(ServerIp);
				} catch (UnknownHostException e) {
					e.printStackTrace();
				}
    		}
    	}
    	if(null==sendSocket){
    		try {
    			sendSocket = new DatagramSocket();
    		} catch (SocketException e) {
    			e.printStackTrace();
    		}
    	}
    	return instance;
    }
    
    /**
     * Waits up to TimeUtils.SO_TIMEOUT for a reply held in a 256-byte buffer, and a longer
     * datagram is cut to that size. Each byte becomes two hex digits, so 0x0A yields "0A". The
     * local ip shadows the static field.
     */
    public String sendMsg2(byte[] bys){
		InetAddress ip;
		try {
			ip = InetAddress.getByName(ServerIp);
			DatagramPacket sendPacket = new DatagramPacket(bys, bys.length, ip, port);
			dropLateReplies();
			sendSocket.send(sendPacket);
			byte[] getBuf = new byte[256];
			getPacket = new DatagramPacket(getBuf, getBuf.length);

			// The timeout must be set again after dropLateReplies, which leaves it at 1 ms.
			sendSocket.setSoTimeout(TimeUtils.SO_TIMEOUT);
			sendSocket.receive(getPacket);
			StringBuffer bd = new StringBuffer();
			for (int iu = 0; iu < getPacket.getLength(); iu++) {
				String str = Integer.toHexString(getBuf[iu] & 0xFF).toUpperCase();
				if (str.length() == 1)
					str = "0" + str;
				bd.append(str);
			}
			String st = bd.toString();
			System.out.println(st+"发送回复");
			return st;
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
		/**
		 * Works like sendMsg2 but with a 1024-byte buffer and a fixed 5000 ms timeout.
		 */
		public String sendMsg3(byte[] bys){
			InetAddress ip;
			try {
				ip = InetAddress.getByName(ServerIp);
				DatagramPacket sendPacket = new DatagramPacket(bys, bys.length, ip, port);
				dropLateReplies();
				sendSocket.send(sendPacket);
				byte[] getBuf = new byte[1024];
				getPacket = new DatagramPacket(getBuf, getBuf.length);
				sendSocket.setSoTimeout(5000);
				sendSocket.receive(getPacket);
				StringBuffer bd = new StringBuffer();
				for (int iu = 0; iu < getPacket.getLength(); iu++) {
					String str = Integer.toHexString(getBuf[iu] & 0xFF).toUpperCase();
					if (str.length() == 1)
						str = "0" + str;
					bd.append(str);
				}
				String st = bd.toString();
				System.out.println(st+"发送回复");
				return st;
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return null;
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
	}
		
		/**
		 * Returns true only when the hex reply contains the sequence checked at the end. A timeout
		 * or any other I/O error gives false, with a 3000 ms wait.
		 */
		public boolean sendYan(byte[] bys){
			InetAddress ip;
			String st="";
			try {
				ip = InetAddress.getByName(ServerIp);
				DatagramPacket sendPacket = new DatagramPacket(bys, bys.length, ip, port);
				dropLateReplies();
				sendSocket.send(sendPacket);
				byte[] getBuf = new byte[256];
				getPacket = new DatagramPacket(getBuf, getBuf.length);
				sendSocket.setSoTimeout(3000);
				sendSocket.receive(getPacket);
				StringBuffer bd = new StringBuffer();
				for (int iu = 0; iu < getPacket.getLength(); iu++) {
					String str = Integer.toHexString(getBuf[iu] & 0xFF).toUpperCase();
					if (str.length() == 1)
						str = "0" + str;
					bd.append(str);
				}
				st = bd.toString();
				System.out.println(st+"验证回复");
			} catch (UnknownHostException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
			return st.contains("028250010000000101");
			
		}

	//丢弃之前超时的请求迟到的回复
	private static void dropLateReplies() throws IOException {
		// A 1 ms timeout makes receive return queued datagrams at once and throw
		// SocketTimeoutException as soon as the queue is empty, which ends the loop. Without this,
		// a reply to an earlier timed-out request could be read as the reply to the current one.
		// The timeout stays at 1 ms afterwards.
		sendSocket.setSoTimeout(1);
		try {
			while (true) {
				sendSocket.receive(new DatagramPacket(new byte[1024], 1024));
			}
		} catch (SocketTimeoutException e) {
		}
	}

    	private String getIp() {
		
		// Turns Wi-Fi on if it is off, then reads the current connection's IPv4 address as an int.
		WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		
		if(wm.isWifiEnabled()){
		}else{
			wm.setWifiEnabled(true);
		}
		WifiInfo wi = wm.getConnectionInfo();
		int ipAdd = wi.getIpAddress();
		String ip = intToIp(ipAdd);
		return ip;
	}

	private String intToIp(int i) {
		return (i & 0xFF) + "." + ((i >> 8) & 0xFF )+ "." + ((i >> 16) & 0xFF) + "."+ (i >> 24 & 0xFF);
	}
}
