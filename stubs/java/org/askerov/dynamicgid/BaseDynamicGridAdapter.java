// Stand-in for the DynamicGrid library (org.askerov.dynamicgid), written from this project's callers.
package org.askerov.dynamicgid;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** Holds its own copy of the items; DynamicGridView reorders them through reorderItems. */
public abstract class BaseDynamicGridAdapter extends BaseAdapter {
	private final Context context;
	private final ArrayList<Object> items = new ArrayList<Object>();

	protected BaseDynamicGridAdapter(Context context, List<?> items, int columnCount) {
		this.context = context;
		this.items.addAll(items);
	}

	public Context getContext() {
		return context;
	}

	/** The live list of items shown by the grid. */
	public ArrayList<Object> getDatas() {
		return items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Moves the item at originalPosition to newPosition, when newPosition is inside the list. */
	public void reorderItems(int originalPosition, int newPosition) {
		if (newPosition < getCount()) {
			items.add(newPosition, items.remove(originalPosition));
			notifyDataSetChanged();
		}
	}
}
