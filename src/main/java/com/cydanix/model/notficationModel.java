package com.cydanix.model;

import com.lidroid.xutils.db.annotation.Id;
import com.lidroid.xutils.db.annotation.Table;

import java.io.Serializable;

/**
 * Uses the same table name as tutorial_model. Both classes map to one table.
 */
@Table(name = "Coupon_v12")
public class notficationModel  implements Serializable{
	private static final long serialVersionUID = 1L;

	public notficationModel() {
	}

	/**
	 * ID is the primary key for xUtils. It defaults to the empty string, so an instance saved
	 * without setting ID is stored under that key.
	 */
	@Id
	
	public String ID = "";
	
	public String Title = "";
	public String ExpireDays = "";
	public String Img = "";
	public String objtype = "";

	public String objid = "";
	public String Name = "";
	public String seasonal = "";
	public String MsgType = "";
	public String AddTime = "";
	public String Status = "";
	public String Url = "";
	public String Content = "";
	
}
