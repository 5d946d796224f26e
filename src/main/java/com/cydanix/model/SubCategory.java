/*
 * Holds a subcategory with its ID, name, display name and parent id.
 */
package com.cydanix.model;

public class SubCategory {
    public String ID;
    public String NAME;
    public String DisPlayName;
    public String ParentId;
}
