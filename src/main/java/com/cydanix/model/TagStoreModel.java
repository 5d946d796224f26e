/*
 * Holds a store's ID, name, logo and count, which toString renders for logging.
 */
package com.cydanix.model;

import java.io.Serializable;

public class TagStoreModel implements Serializable {

public String ID;
public String Name;
public String Logo;
public String cnt;

	@Override
	public String toString() {
		return "TopStoreModel{" +
				"ID=" + ID +
				"'Name=" + Name +
				"'Logo=" + Logo +
				"'cnt" + cnt +
				"'"+
				'}';
	}
}
