/*
 * Builds a dialog from Config.investigation: the survey title, its desc text, then a RadioGroup
 * with one button per item, each tagged with the item id. OK sends a tracking event naming the
 * survey id and the chosen item id. If nothing is chosen, no event is sent, and either way the
 * dialog closes.
 */
package com.cydanix.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.cydanix.config.Config;
import com.cydanix.model.Investigation;
import com.cydanix.model.InvestigationItem;
import com.cydanix.utils.TrakingUtils;

/**
 * Survey dialog that GetCodes shows once on leaving the offer page: the title and text of
 * Config.investigation and one choice per item. The chosen answer is recorded as a tracking event.
 */
public class InvestigationFragment extends DialogFragment {
	RadioGroup item_group;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final Investigation investigation = Config.investigation;
		LinearLayout body = new LinearLayout(getActivity());
		body.setOrientation(LinearLayout.VERTICAL);
		TextView desc = new TextView(getActivity());
		desc.setText(investigation.desc);
		body.addView(desc);
		item_group = new RadioGroup(getActivity());
		// A survey with a null item list still shows, with only its text.
		if (investigation.item != null) {
			for (InvestigationItem item : investigation.item) {
				RadioButton button = new RadioButton(getActivity());
				button.setText(item.label);
				// The tag carries the item id to the OK handler.
				button.setTag(item.id);
				item_group.addView(button);
			}
		}
		body.addView(item_group);
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(investigation.title);
		builder.setView(body);
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// With nothing checked, getCheckedRadioButtonId returns -1, findViewById gives
				// null, and no event is sent.
				RadioButton checked = (RadioButton) item_group.findViewById(item_group.getCheckedRadioButtonId());
				if (checked != null) {
					// Example: survey id 7 with item 3 chosen sends investigation7_ as the first
					// argument and 3 as the last.
					new TrakingUtils(getActivity()).pageEventAction4("investigation" + investigation.investid + "_", "investigation", String.valueOf(checked.getTag()));
				}
			}
		});
		return builder.create();
	}
}
