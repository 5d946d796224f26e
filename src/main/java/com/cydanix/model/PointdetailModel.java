/*
 * Holds a points summary with balance, totals earned and redeemed, pending points and check-in
 * figures as strings.
 */
package com.cydanix.model;

public class PointdetailModel {
	public String ID;
	public String Balance;
	public String TotalPointsEarned;
	public String TotalRedeemed;
	public String PendingPoint;
	public String CheckinTimes;
	public String CheckinPoint;
}
