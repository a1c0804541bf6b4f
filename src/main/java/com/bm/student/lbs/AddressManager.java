/*
 * Holds longitude, latitude and address as static strings, each starting empty.
 */
package com.bm.student.lbs;

public class AddressManager {
	public static String lng = "";
	public static String lat = "";
	public static String address = "";
}
