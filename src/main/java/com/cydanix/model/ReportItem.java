/*
 * Holds one report choice as a label and id, both starting empty.
 */
package com.cydanix.model;

public class ReportItem {
    public String label = "";
    public String id = "";
}
