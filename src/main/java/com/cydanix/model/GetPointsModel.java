/*
 * Holds a task, status and description as strings that start empty, and is declared on the
 * Coupon_v12 table name that Coupon also uses.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

@Table(name = "Coupon_v12")
public class GetPointsModel implements Serializable {
    public String task = "";
    public String status = "";
    public String desc = "";
}
