/*
 * Holds one scan result's name, mac and sn. Equality by mac lets list lookups treat two sightings
 * of one reader as the same device.
 */
package com.prilalix.mpos;

/**
 * 扫描到的读卡器，按 mac 判断是否同一设备
 */
class ScannedDevice {
	
	private String name;
	private String mac;
	private String sn;
	
	ScannedDevice(String name, String mac, String sn){
		this.name = name;
		this.mac = mac;
		this.sn = sn;
	}
	
	String getName(){
		return name;
	}
	
	String getMac(){
		return mac;
	}
	
	@Override
	public boolean equals(Object o){
		if (!(o instanceof ScannedDevice)) {
			return false;
		}
		String other = ((ScannedDevice)o).mac;
		// Two devices whose mac is null are equal.
		return mac == null ? other == null : mac.equals(other);
	}
}
