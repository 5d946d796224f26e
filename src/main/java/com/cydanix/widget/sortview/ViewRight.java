package com.cydanix.widget.sortview;

import android.content.Context;
import android.widget.LinearLayout;

/** Drop-down panel of the saved-offers sort order ("By popularity") for ExpandTabView. The screens only create it. */
public class ViewRight extends LinearLayout {

	public ViewRight(Context context) {
		super(context);
	}
}
