/*
 * Data holder for one category record: string fields plus a list of SubCategory children.
 */
package com.cydanix.model;

import java.util.List;

public class Category
{
	public String ParentId;
	public String DisPlayName;
	public String Discription;
	public String IsLeaf;
	public String Logo;
	public String IsTop;
	public String ID;
	public String Name;
	public String Type;
	public List<SubCategory> SubCategory;

}
