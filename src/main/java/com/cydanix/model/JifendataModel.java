/*
 * Holds a points record whose eight string fields start with fixed placeholder text instead of
 * null.
 */
package com.cydanix.model;

public class JifendataModel {
	public String ID="ns";
	public String Type="nc";
	public String Action="na";
	public String ObjID="nl";
	public String Status="nl";
	public String Point="nl";
	public String AddTime="nl";
	public String LastUpdateTime="nl";
}
