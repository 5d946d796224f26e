/*
 * Groups a list of Coupon objects under an ID, name, logo and description; its serialVersionUID
 * keeps serialized copies compatible.
 */
package com.cydanix.model;

import java.io.Serializable;
import java.util.List;

public class HomeCouponModel implements Serializable {
    private static final long serialVersionUID = 1L;
    public String ID;
    public String Name;
    public String Logo;
    public String Description;
    public List<Coupon> coupons;
}
