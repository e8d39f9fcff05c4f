// Stand-in for the Baidu navigation SDK's route point (com.baidu.navisdk.adapter.BNRoutePlanNode):
// a point of a route; only its coordinates and name are kept (the guide screen shows them).
package com.baidu.navisdk.adapter;

import java.io.Serializable;

public class BNRoutePlanNode implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 坐标类型 */
	public enum CoordinateType {
		WGS84
	}

	private double longitude;
	private double latitude;
	private String name;

	public BNRoutePlanNode(double longitude, double latitude, String name, String description,
			CoordinateType coType) {
		this.longitude = longitude;
		this.latitude = latitude;
		this.name = name;
	}

	public double getLongitude() {
		return longitude;
	}

	public double getLatitude() {
		return latitude;
	}

	public String getName() {
		return name;
	}
}
