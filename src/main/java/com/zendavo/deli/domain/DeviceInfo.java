/*
 * Holds one device's display data as strings: its nickname, ID, date, temperature, humidity,
 * electric value, status name and unread value. Every field is a String, so readings arrive
 * already formatted and are stored without parsing or checking. The class enforces no rule between
 * fields and accepts null for any of them.
 */
package com.zendavo.deli.domain;

public class DeviceInfo {
	private String DeviceNikeName;
	private String DeviceID;
	private String temperature;
	private String humidity;
	private String electric;
	private String deviceDate;
	private String statusname;
	private String unread;
	
	public String getDeviceNikeName() {
		return DeviceNikeName;
	}
	public void setDeviceNikeName(String deviceNikeName) {
		DeviceNikeName = deviceNikeName;
	}
	
	
	public String getDeviceDate() {
		return deviceDate;
	}
	public void setDeviceDate(String deviceDate) {
		this.deviceDate = deviceDate;
	}
	

	
	
	public String getDeviceID() {
		return DeviceID;
	}
	public void setDeviceID(String deviceID) {
		DeviceID = deviceID;
	}
	public String getTemperature() {
		return temperature;
	}
	public void setTemperature(String temperature) {
		this.temperature = temperature;
	}
	public String getHumidity() {
		return humidity;
	}
	public void setHumidity(String humidity) {
		this.humidity = humidity;
	}
	public String getElectric() {
		return electric;
	}
	public void setElectric(String electric) {
		this.electric = electric;
	}
	
	
	public String getStatusname() {
		return statusname;
	}
	public void setStatusname(String statusname) {
		this.statusname = statusname;
	}
	

	public String getUnread() {
		return unread;
	}
	public void setUnread(String unread) {
		this.unread = unread;
	}
	/**
	 * The parameter order differs from the field order: the date comes third, and humidity comes
	 * before temperature. Callers passing values by position must follow this signature rather
	 * than the order of the getters.
	 */
	public DeviceInfo(String deviceNikeName, String deviceID, String deviceDate,
			String humidity, String temperature,  String electric,
			String statusname, String unread) {
		super();
		DeviceNikeName = deviceNikeName;
		DeviceID = deviceID;
		this.deviceDate = deviceDate;
		this.humidity = humidity;
		this.temperature = temperature;
		this.electric = electric;
		this.statusname = statusname;
		this.unread = unread;
	}
	
	
	
	
}
