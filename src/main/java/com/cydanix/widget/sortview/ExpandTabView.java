package com.cydanix.widget.sortview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** Bar of drop-down filter tabs over ViewLeft / ViewCenter / ViewRight. The screens only declare a field of it. */
public class ExpandTabView extends LinearLayout {

	public ExpandTabView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
