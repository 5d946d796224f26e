/*
 * Holds the fields of a gift card, such as amount, store, cost in points, expiry and usable count,
 * all kept as strings.
 */
package com.cydanix.model;

public class GiftCardModel {

    public String ID;
    public String Amount;
    public String Store;
    public String CostPoint;
    public String Img;
    public String ExpireTime;
    public String UsableCount;
    public String Status;
    public String Restriction;
}
