/*
 * Plain holder for a latitude/longitude pair that is fixed at construction, plus an optional
 * address that stays null until setAddress is called.
 */
package com.obvavio.cdw.location;

/**
 * 经纬度坐标点
 */
public class LocationEntity {
	private double latitude;
	private double longitude;
	private String address;

	public LocationEntity(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
