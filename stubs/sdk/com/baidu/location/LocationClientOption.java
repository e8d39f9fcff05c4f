// Stand-in for the Baidu location SDK's options (com.baidu.location.LocationClientOption): only
// the interval between fixes (0 = one fix per start) and whether GPS is used.
package com.baidu.location;

public class LocationClientOption {

	private int scanSpan;
	private boolean openGps;

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public int getScanSpan() {
		return scanSpan;
	}

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public boolean isOpenGps() {
		return openGps;
	}
}
