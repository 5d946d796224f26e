/*
 * Holds a notice link with an ID, title, URL and expiry time.
 */
package com.cydanix.model;

public class SubNoticeModel {
    public String ID;
    public String Title;
    public String Url;
    public String ExpireTime;

}
