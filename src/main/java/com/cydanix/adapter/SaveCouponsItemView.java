/*
 * A FrameLayout that gets the detailbody layout as its child only when setupViews is called; the
 * first constructor stores the given position in postion.
 */
package com.cydanix.adapter;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.cydanix.R;

import org.json.JSONObject;

public class SaveCouponsItemView extends FrameLayout {
	Context context;

	View layout;
	int postion;

	public SaveCouponsItemView(Context context, String pagekey, int position) {
		super(context);
		this.context = context;
		this.postion = position;
	}

	public SaveCouponsItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public void setupViews() {
		// Inflated with no parent, so addView then gives it the FrameLayout default layout
		// parameters.
		layout = LayoutInflater.from(getContext()).inflate(
				R.layout.detailbody, null);
		layout.findViewById(R.id.deatailcodebody);

		addView(layout);

	}

	@SuppressWarnings("unused")
	private void setdata() {
	}

	public void setData(JSONObject data) {
	}

	public void recycle() {
	}

	public void reload() {
	}

}
