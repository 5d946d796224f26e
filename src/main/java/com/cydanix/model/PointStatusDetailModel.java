/*
 * Groups the PointDetailItemModel entries that share one Date string.
 */
package com.cydanix.model;

import java.io.Serializable;
import java.util.List;

public class PointStatusDetailModel implements Serializable {
    public String Date;
    public List<PointDetailItemModel> Data;
}
