// Stand-in for the Baidu location SDK: request options; not the vendor's code.
package com.baidu.location;

public class LocationClientOption {

	private boolean openGps;
	private String coorType = "bd09ll";
	private int scanSpan;
	private boolean needAddress;

	public void setOpenGps(boolean openGps) {
		this.openGps = openGps;
	}

	public void setCoorType(String coorType) {
		this.coorType = coorType;
	}

	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}

	public void setIsNeedAddress(boolean needAddress) {
		this.needAddress = needAddress;
	}

	boolean isNeedAddress() {
		return needAddress;
	}
}
