/*
 * Holds one points entry with the amount, reason, add time and resulting balance as strings.
 */
package com.cydanix.model;

public class Point {
	public String Point;
	public String Reason;
	public String AddTime;
	public String Balance;
}
