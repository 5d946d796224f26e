/*
 * Holds one comment with a user name, text and add time, all starting empty.
 */
package com.cydanix.model;

public class Message {
    public String UserName = "";
    public String Comment = "";
    public String AddTime = "";
}
