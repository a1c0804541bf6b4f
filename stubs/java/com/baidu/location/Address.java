// Stand-in for the Baidu location SDK: the street address of a fix (only the fields LBSManager reads).
package com.baidu.location;

public class Address {
	public String province;
	public String city;
	public String district;
	public String street;
	public String streetNumber;
}
