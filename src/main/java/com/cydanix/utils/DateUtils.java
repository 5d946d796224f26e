package com.cydanix.utils;

public class DateUtils {

	/** Start time of a load, on the same scale as Utils.cutDiffer. */
	public static long getCurrentData() {
		return Utils.getCurrentData();
	}
}
