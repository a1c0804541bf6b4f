// Stand-in for the Baidu location SDK: one location fix (coordinates and address), as LBSManager reads it.
package com.baidu.location;

public class BDLocation {
	private double latitude;
	private double longitude;
	private Address address;

	public BDLocation(double latitude, double longitude, Address address) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.address = address;
	}

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	public Address getAddress() {
		return address;
	}

	public String getCity() {
		return address == null ? null : address.city;
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("latitude : ").append(latitude);
		sb.append("\nlongitude : ").append(longitude);
		if (address != null) {
			sb.append("\naddr : ").append(address.province).append(address.city)
					.append(address.district).append(address.street)
					.append(address.streetNumber);
		}
		return sb.toString();
	}
}
