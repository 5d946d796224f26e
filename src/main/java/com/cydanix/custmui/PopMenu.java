package com.cydanix.custmui;

/** Popup menu callback; only its item-click interface is used (PopMenu2 is the menu that is shown). */
public class PopMenu {

	public interface OnItemClickListener {
		void onItemClick(int index);
	}
}
