/*
 * Represents a keyword entry stored in table HistoryHotKeyWord, with a name, type, logo, coupon id
 * and words that all start as the empty string.
 */
package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Table;
import com.lidroid.xutils.db.annotation.Unique;

import java.io.Serializable;

@Table(name = "HistoryHotKeyWord")
public class HistoryHotKeyWord implements Serializable {

    private static final long serialVersionUID = 1L;
    @Unique
    public String hot_ID;
    public int id;
    public String Name = "";
    public String type = "";
    public String Logo = "";
    public String couponid = ""; // 折扣id
    public String words = "";
}
