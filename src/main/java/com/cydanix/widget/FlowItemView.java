/*
 * Builds one vertical item entirely in code: a top frame that takes the height the caption leaves,
 * with an image stacked under a centred text, and a centred caption below it.
 */
package com.cydanix.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One cover-flow item: the store logo or, in its place, the coupon icon (a TextView, as
 * Utils.setStoreIcon writes text on it), above the store name.
 */
public class FlowItemView extends LinearLayout {

	public ImageView logo;
	private TextView imageView;
	private TextView textView;

	public FlowItemView(Context context) {
		super(context);
		setOrientation(VERTICAL);
		FrameLayout top = new FrameLayout(context);
		logo = new ImageView(context);
		// The logo starts GONE, so the centred text shows until a caller makes the logo visible.
		logo.setVisibility(GONE);
		top.addView(logo, new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		imageView = new TextView(context);
		imageView.setGravity(Gravity.CENTER);
		top.addView(imageView, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		// Height 0 with weight 1 lets the frame fill whatever height the caption does not use.
		addView(top, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
		textView = new TextView(context);
		textView.setGravity(Gravity.CENTER);
		// One line keeps a long name from growing the caption and shrinking the frame above it.
		textView.setSingleLine(true);
		addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public TextView getImageView() {
		return imageView;
	}

	public TextView getTextView() {
		return textView;
	}
}
