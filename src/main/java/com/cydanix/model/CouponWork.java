/*
 * Stores a coupon ID with a workState flag in table CouponWork. Both the field initializer and the
 * column default make the flag true unless it is set otherwise.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Column;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "CouponWork")
public class CouponWork implements Serializable {

    private static final long serialVersionUID = 1L;
    public String ID = "";

    @Column(defaultValue = "true")
    public boolean workState = true;

    @Override
    public String toString() {
        return "CouponWork{" +
                "ID=" + ID +
                "'workState=" + workState +
                "'}";
    }
}
