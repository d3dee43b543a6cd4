/*
 * Plain value holder for one device's address, mesh value, name and a set of settings (open,
 * close, profile, xy, bright, bgr). It is filled entirely through the constructor and read or
 * replaced through getters and setters, and toString renders every field for logging.
 */
package com.quavidex.btsmart.ledshoes.entity;

public class DeviceInfo {
	private String mac;
	private int mesh;
	private String name;
	private int open;
	private int close;
	private int profile;
	private String xy;
	private String bright;
	private String bgr;
	
	
	/**
	 * Arguments map one-to-one onto fields in declaration order; nothing is validated or
	 * converted, so null strings stay null.
	 */
	public DeviceInfo(String mac, int mesh, String name, int open, int close,
			int profile, String xy, String bright, String bgr) {
		super();
		this.mac = mac;
		this.mesh = mesh;
		this.name = name;
		this.open = open;
		this.close = close;
		this.profile = profile;
		this.xy = xy;
		this.bright = bright;
		this.bgr = bgr;
	}
	
	/**
	 * Lists all nine fields in declaration order and prints null for unset strings.
	 */
	@Override
	public String toString() {
		return "DeviceInfo [mac=" + mac + ", mesh=" + mesh + ", name=" + name
				+ ", open=" + open + ", close=" + close + ", profile="
				+ profile + ", xy=" + xy + ", bright=" + bright + ", bgr="
				+ bgr + "]";
	}

	public String getMac() {
		return mac;
	}
	public void setMac(String mac) {
		this.mac = mac;
	}
	public int getMesh() {
		return mesh;
	}
	public void setMesh(int mesh) {
		this.mesh = mesh;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public int getOpen() {
		return open;
	}
	public void setOpen(int open) {
		this.open = open;
	}
	public int getClose() {
		return close;
	}
	public void setClose(int close) {
		this.close = close;
	}
	public int getProfile() {
		return profile;
	}
	public void setProfile(int profile) {
		this.profile = profile;
	}
	public String getXy() {
		return xy;
	}
	public void setXy(String xy) {
		this.xy = xy;
	}
	public String getBright() {
		return bright;
	}
	public void setBright(String bright) {
		this.bright = bright;
	}
	public String getBgr() {
		return bgr;
	}
	public void setBgr(String bgr) {
		this.bgr = bgr;
	}
	
	
}
