package com.cydanix.widget.sortview;

import android.content.Context;
import android.widget.LinearLayout;

/** Drop-down panel of the saved-offers offer type filter ("All offers") for ExpandTabView. The screens only create it. */
public class ViewCenter extends LinearLayout {

	public ViewCenter(Context context) {
		super(context);
	}
}
