/*
 * Holds screen, category, action and label strings for one tracking event, each starting with
 * fixed placeholder text.
 */
package com.cydanix.model;

public class SubTracking {
	public String ScreenName="ns";
	public String EventCategory="nc";
	public String EventAction="na";
	public String EventLabel="nl";
}
