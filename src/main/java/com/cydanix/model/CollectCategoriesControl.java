/*
 * Wraps the local saved-store table and the toggle that saves or unsaves a store. saveOrDelete
 * looks the store up by dealID: an existing row is reported to the server as a delete through
 * NetDataContronl, queued in the StoreDeleteData list and deleted locally; a missing row is
 * stamped with the save time and the next inIndex, saved, and reported as an add. Each path swaps
 * the like button drawable, shows a toast and records a tracking event when Config.trackingmodel
 * is set. The first unsave, and the first save while no userid is stored, raise a dialog, counted
 * through a preference so later toggles skip it.
 */
package com.cydanix.model;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.ImageView;

import com.cydanix.LoginActivity;
import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;

import java.util.ArrayList;
import java.util.List;

public class CollectCategoriesControl {

    Context ctx;
    DbUtils db;
    NetDataContronl netDataContronl;
    /**
     * saveOrDelete returns this value without changing it.
     */
    int status = 0;
    TrakingUtils trakingUtils;
    /**
     * Reassigned by saveOrDelete to the file holding the dialog counter for the branch taken:
     * count3 for unsave, count2 for save.
     */
    public SharedPreferences preferences;
    public SharedPreferences preferences2;

    /**
     * ctx also builds the AlertDialogs in saveOrDelete, so it has to be a context that can show a
     * dialog, such as an Activity.
     */
    public CollectCategoriesControl(Context ctx) {
        this.ctx = ctx;
        db = DbUtils.create(ctx);
        netDataContronl = new NetDataContronl(ctx);
        trakingUtils = new TrakingUtils(ctx);
    }

    /**
     * Rows come in the order findAll returns them; a query error or null result yields an empty
     * list.
     */
    public ArrayList<CollectCategories> queryAll() {
        ArrayList<CollectCategories> items = null;
        try {
            items = (ArrayList<CollectCategories>) db.findAll(CollectCategories.class);

        } catch (DbException e) {
            e.printStackTrace();
        }
        if (items == null) {
            items = new ArrayList<>();
        }
        return items;
    }

    /**
     * Updates each row by its dealID; a failure is printed and the loop goes on to the next row.
     */
    public void updateAll(ArrayList<CollectCategories> lists) {

        for (CollectCategories c2 : lists) {
            try {
                db.update(c2);

            } catch (DbException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sorted by outTimeDate descending, so the latest saves come first; empty on error or no rows.
     */
    public ArrayList<CollectCategories> queryAllByIndex() {
        List<CollectCategories> items = null;
        ArrayList<CollectCategories> items2 = new ArrayList<>();
        try {
            items = db.findAll(Selector.from(CollectCategories.class).orderBy("outTimeDate", true));
        } catch (DbException e) {
            e.printStackTrace();
        }
        if (items == null) {
            items2 = new ArrayList<>();
        } else {
            for (CollectCategories c2 : items) {

                items2.add(c2);
            }
        }
        return items2;
    }

    /**
     * Same order capped at pagesize rows, e.g. pagesize 10 returns the ten latest saves.
     */
    public ArrayList<CollectCategories> queryAllByIndex_limit(int pagesize) {
        List<CollectCategories> items = null;
        ArrayList<CollectCategories> items2 = new ArrayList<>();
        try {
            items = db.findAll(Selector.from(CollectCategories.class).orderBy("outTimeDate", true).limit(pagesize));

        } catch (DbException e) {
            e.printStackTrace();
        }
        if (items == null) {
            items2 = new ArrayList<>();
        } else {
            for (CollectCategories c2 : items) {

                items2.add(c2);
            }
        }
        return items2;
    }

    /**
     * Parses inIndex of the last row in findAll order; an empty table gives -1, so the first save
     * gets index 0. A non-numeric inIndex throws NumberFormatException.
     */
    public int queryLastId() {
        ArrayList<CollectCategories> items = queryAll();
        if (items.size() > 0) {
            return Integer.valueOf(items.get(items.size() - 1).inIndex);

        } else {
            return -1;
        }

    }

    //添加
    //收藏逻辑
    public int saveOrDelete(final CollectCategories collectCategories, final ImageView like_btn, String store_name, String stroe_id, final Button btn) {
        CollectCategories cCategories = null;
        try {
            // Whether a row exists for dealID picks the branch: found means unsave, not found
            // means save.
            cCategories = db.findById(CollectCategories.class, collectCategories.dealID);
        } catch (DbException e1) {
            e1.printStackTrace();
        }
        if (cCategories != null) {
            //弹出提示框
            preferences = ctx
                    .getSharedPreferences("count3",
                            Context.MODE_WORLD_READABLE);
            // The unsave counter lives in the count3 file under key count2; at 0 the dialog is
            // shown once, after which unsaving happens without asking.
            int countes = preferences.getInt("count2", 0);
            //判断取消收藏的提示显示次数
            if (countes <= 0) {
                SharedPreferences.Editor editor = preferences.edit();
                // The counter is raised before the user chooses, so picking Keep still uses up the
                // dialog.
                countes = countes + 1;
                editor.putInt("count2", countes);
                editor.commit();
                AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                builder.setTitle("Unfav Store");
                builder.setMessage("Your new offer notifications will be cancelled. Are you sure you want to unfav?");
                builder.setNegativeButton("Keep", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Keep leaves the row in place and restores the saved drawable.
                        like_btn.setBackgroundResource(R.drawable.follow8);
                        dialogInterface.dismiss();
                    }
                });
                builder.setPositiveButton("Unfav", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (Config.trackingmodel != null) {
                            trakingUtils.pageEventAction2(Config.trackingmodel.store_store_CancelSave, collectCategories.title + "_" + collectCategories.dealID, "no");
                        }
                        // The server delete, the pending-delete record and the local delete run in
                        // that order; only the local delete's failure is caught here.
                        netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "delete", btn);
                        CollectCategories.insertDelete(collectCategories.dealID, db);
                        try {
                            db.delete(collectCategories);
                        } catch (DbException e) {
                            e.printStackTrace();
                        }
                        like_btn.setBackgroundResource(R.drawable.follow1);
                        dialogInterface.dismiss();
                        ToastUtils.showToast(ctx, "Store unfaved! ");
                    }
                });

                builder.create().show();
            } else {
                // Same unsave as the Unfav button, run at once because the dialog was already
                // shown.
                netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "delete", btn);
                CollectCategories.insertDelete(collectCategories.dealID, db);
                try {
                    db.delete(collectCategories);
                    if (Config.trackingmodel != null) {
                        trakingUtils.pageEventAction2(Config.trackingmodel.store_store_CancelSave, collectCategories.title + "_" + collectCategories.dealID, "no");
                    }
                } catch (DbException e) {
                    e.printStackTrace();
                }
                ToastUtils.showToast(ctx, "Store unfaved! ");
                like_btn.setBackgroundResource(R.drawable.follow1);
            }

        } else {
            preferences = ctx
                    .getSharedPreferences("count2",
                            Context.MODE_WORLD_READABLE);
            // The save counter lives in the count2 file; it rises only when the dialog is shown,
            // which needs an empty userid, so saves with a stored userid leave it at 0.
            int count = preferences.getInt("count2", 0);

            String userId = ctx.getSharedPreferences("username", Context.MODE_APPEND).getString("userid", "");
            if (count <= 0) {
                if (userId.equals("")) {
                    SharedPreferences.Editor editor = preferences.edit();
                    count = count + 1;
                    editor.putInt("count2", count);
                    editor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
                    builder.setTitle("Save Store");
                    builder.setMessage("Sign in to sync your saved offers across all your devices");
                    builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            Utils.startActivity(ctx, LoginActivity.class);
                            dialogInterface.dismiss();
                        }
                    });
                    builder.create().show();

                }
                // The row is saved straight away even while the sign-in dialog is up; e.g. with
                // the last row at inIndex 4 the new row gets "5".
                collectCategories.outTimeDate = System.currentTimeMillis() + "".trim();
                collectCategories.inIndex = (queryLastId() + 1) + "";
                try {
                    db.save(collectCategories);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "add", btn);
                like_btn.setBackgroundResource(R.drawable.follow8);
                if (Config.trackingmodel != null) {
                    trakingUtils.pageEventAction2(Config.trackingmodel.store_store_save, store_name + "_" + stroe_id, "no");
                }
                ToastUtils.showToast(ctx, "Store faved! ");
            } else {
                // Same save as above, without the sign-in prompt.
                collectCategories.outTimeDate = System.currentTimeMillis() + "".trim();
                collectCategories.inIndex = (queryLastId() + 1) + "";
                try {
                    db.save(collectCategories);
                } catch (DbException e) {
                    e.printStackTrace();
                }
                netDataContronl.saveOrDelete(collectCategories.dealID, "merchant", "add", btn);
                ToastUtils.showToast(ctx, "Store faved! ");
                like_btn.setBackgroundResource(R.drawable.follow8);
                if (Config.trackingmodel != null) {
                    trakingUtils.pageEventAction2(Config.trackingmodel.store_store_save, store_name + "_" + stroe_id, "no");
                }
            }

        }


        return status;
    }


}
