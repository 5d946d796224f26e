/*
 * Groups six SubTracking entries, one for each named search or home screen action.
 */
package com.cydanix.model;

public class JifenConfigModel {

	public SubTracking search_hotstore;
	public SubTracking home_banner;
	public SubTracking home_tab;
	public SubTracking home_sub_block;
	public SubTracking home_block_more;
	public SubTracking search_clearhistory;

}
