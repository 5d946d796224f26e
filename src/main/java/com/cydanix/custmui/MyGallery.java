package com.cydanix.custmui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The full-screen gallery of the intro pages. */
@SuppressWarnings("deprecation")
public class MyGallery extends Gallery {

	public MyGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
