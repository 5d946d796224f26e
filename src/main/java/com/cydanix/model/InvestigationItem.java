/*
 * Holds one survey choice as a label and id, both starting empty.
 */
package com.cydanix.model;

public class InvestigationItem {
    public String label = "";
    public String id = "";
}
