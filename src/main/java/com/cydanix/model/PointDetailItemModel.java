/*
 * Holds one points history entry with its type, status, amount, reason and add time.
 */
package com.cydanix.model;

import java.io.Serializable;

public class PointDetailItemModel implements Serializable {
    public String Type;
    public String Status;
    public String Point;
    public String Reason;
    public String AddTime;

}
