/*
 * Carries ten String fields, each starting as the empty string, with no methods or persistence
 * annotations.
 */
package com.cydanix.model;

public class mygifcardmodel  {
	
	public String Code="";
	public String ID="";
	public String Store="";
	public String Img="";
	public String Amount="";
	public String CostPoint="";
	
	public String StoreUrl="";
	public String AddTime="";
	public String ExpireTime="";
	public String Restriction="";
	
}
