package com.cydanix.widget.sortview;

import android.content.Context;
import android.widget.LinearLayout;

/** Drop-down panel of the saved-offers status filter ("Active") for ExpandTabView. The screens only create it. */
public class ViewLeft extends LinearLayout {

	public ViewLeft(Context context) {
		super(context);
	}
}
