/*
 * Lets the user pick a first letter to sort CategoryList by, A to Z plus "other", and then closes.
 * The pick is written to the static CategoryList.order and clears CategoryList.hasSort, which
 * CategoryList.onStart reads to reload page 1 with that key.
 */
package com.cydanix;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydanix.adapter.CategorySortadpter;
import com.cydanix.utils.Utils;

import java.util.ArrayList;

public class CategorySortActivity extends Activity {
    ListView listView;
    ArrayList<String> array;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideTitle(this);
        setContentView(R.layout.activity_layout_categorysort);
        listView = (ListView) findViewById(R.id.cate_sort_listView);
        array = new ArrayList<String>();
        for (int i = 0; i < 26; i++) {
            // i + 97 is 'a', so i 0 gives "A" and i 25 gives "Z".
            char word = Character.toUpperCase(Character.toChars(i + 97)[0]);//A-Z
            array.add(word + "");//add to arraylist,that will display A-Z.
        }
        array.add("other");
        listView.setAdapter(new CategorySortadpter(this, array));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item text itself becomes the sort key sent to the service, e.g. position 26
                // gives "other".
                CategoryList.order = array.get(position);
                finish();
                CategoryList.hasSort = false;
            }
        });
    }


    public void onBackBtnClick(View view) {
        finish();
    }
}
