/*
 * Holds a survey with its id, title, description, item and line counts, a list of
 * InvestigationItem choices and an input string.
 */
package com.cydanix.model;

import java.util.List;

public class Investigation {
    public String investid;
    public String title;
    public String desc;
    public String itemcnt;
    public String linecnt;
    public List<InvestigationItem> item;
    public String input;
}
