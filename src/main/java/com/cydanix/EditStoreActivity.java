/*
 * Shows the saved categories in a grid the user can drag to reorder, loaded in index order through
 * CollectCategoriesControl. A long press on any cell turns on the grid's edit mode. A tap on a
 * cell, the done button or the back button turns it off, and done and back also close the screen.
 */
package com.cydanix;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.cydanix.adapter.CheeseDynamicAdapter;
import com.cydanix.base.BaseActivity;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.lidroid.xutils.DbUtils;

import java.util.ArrayList;

import org.askerov.dynamicgid.DynamicGridView;

public class EditStoreActivity extends BaseActivity {


    private DynamicGridView gridView;
    DbUtils db;
    CheeseDynamicAdapter cheeseDynamicAdapter;
    ArrayList<CollectCategories> items = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_store);
        gridView = (DynamicGridView) findViewById(R.id.dynamic_grid);
        db = DbUtils.create(this);
        CollectCategoriesControl collectCategoriesControl = new CollectCategoriesControl(this);
        // queryAllByIndex may return null; then the grid gets no adapter.
        items = collectCategoriesControl.queryAllByIndex();
        if (items != null) {
            cheeseDynamicAdapter = new CheeseDynamicAdapter(this, items, 3);
            gridView.setAdapter(cheeseDynamicAdapter);
        }


        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long id) {
                gridView.startEditMode();
                // Returning false leaves the long press unconsumed after edit mode starts.
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                gridView.stopEditMode();//退出编辑模式
                // Redraws the cells once edit mode has ended.
                cheeseDynamicAdapter.notifyDataSetChanged();
            }
        });

    }

    /**
     * 完成按钮点击..退出编辑模式
     */
    public void edit_doneClick(View view) {
        // Stops edit mode only when it is active; onBackBtnClick stops it without checking.
        if (gridView.isEditMode())
            gridView.stopEditMode();//退出编辑模式

        finish();
    }

    /**
     * 返回键
     */

    @Override
    public void onBackBtnClick(View view) {

        // Leaves edit mode before the screen closes.
        gridView.stopEditMode();//退出编辑模式

        finish();
    }
    @Override
    public String getPageName() {
        return "FavEdit";
    }

    @Override
    public void addLoadView() {
    }

    @Override
    public void loadLocal() {

    }
}
