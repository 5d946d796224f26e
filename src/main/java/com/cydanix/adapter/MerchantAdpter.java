/*
 * An abstract base adapter for lists of coupon rows. Its inner click listeners save or unsave
 * coupons in a local xUtils database and mirror that to the server, toggle "work" votes, open the
 * comment, report, store and outbound-link screens, share offers and email them. Each listener is
 * built with a row position and reads list.get(position) only when clicked. They share mutable
 * adapter state: list, the last-clicked coupon, list_ids (votes), index (expanded row), hashMap
 * (multi-select) and storeModel. Image options stay null until LoadImageBaseAdapter runs, and
 * sendEmail relies on widgets that showSendEmailDialog creates.
 */
package com.cydanix.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cydanix.CommitActivity;
import com.cydanix.GetCodes;
import com.cydanix.LoginActivity;
import com.cydanix.NewMerchant;
import com.cydanix.R;
import com.cydanix.SaveCouponsActivity_tab_sort;
import com.cydanix.SendReportActivity;
import com.cydanix.config.Config;
import com.cydanix.fragments.SaveCouponTabFragment;
import com.cydanix.model.CollectCoupons;
import com.cydanix.model.Coupon;
import com.cydanix.model.StoreModel;
import com.cydanix.net.NetDataContronl;
import com.cydanix.utils.SharedpreferenceUtils;
import com.cydanix.utils.ToastUtils;
import com.cydanix.utils.TrakingUtils;
import com.cydanix.utils.Utils;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.DbException;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract because BaseAdapter's getCount, getItem, getItemId and getView are not
 * implemented here, so a subclass must build the rows and attach the listener classes below.
 */
@SuppressLint("NewApi")
public abstract class MerchantAdpter extends BaseAdapter {

    protected LayoutInflater inflater;
    protected Context mContext;
    protected DbUtils db;
    /**
     * Rows shown by the adapter; every listener indexes into it by position, and sayWorkClick
     * swaps an element in place without changing the size.
     */
    public List<Coupon> list = null;
    /**
     * Coupon most recently touched by a click listener; each handler overwrites it before use, so
     * it carries no meaning between clicks.
     */
    public Coupon coupon;
    /**
     * When true, the hosting activity is the saved-coupons screen: vote counts are written back to
     * the database and unsaves also remove the row from that screen.
     */
    public boolean isSaveTab = false;
    /**
     * Set only when isSaveTab is true and null otherwise, so every use sits behind an isSaveTab
     * check.
     */
    SaveCouponsActivity_tab_sort saveCouponsActivity_tab_sort;
    protected NetDataContronl netDataContronl;
    public String pageName;
    public boolean isDay;
    /**
     * Starts as an empty StoreModel; GoStoreOnclick and OpenCellOnclick replace it with the
     * clicked coupon's merchant, and the tracking labels in other listeners use whatever it
     * currently holds.
     */
    public StoreModel storeModel;
    public TrakingUtils trakingUtils;

    /**
     * IDs the user has voted on while this adapter lives; getWorkState searches it, and nothing
     * here persists it, so a new adapter starts with no votes.
     */
    protected List<String> list_ids = new ArrayList<String>();
    protected ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Position of the expanded row, or -1 when none; OpenCellOnclick toggles it and calls
     * notifyDataSetChanged.
     */
    public int index = -1;
    /**
     * Reassigned on each save or unsave click to the "count11" or "count1" preferences file,
     * depending on the branch.
     */
    public SharedPreferences preferences;
    /**
     * Created only when OutOnclick needs the saved out-link setting.
     */
    SharedpreferenceUtils sharedpreferenceUtils;

    /**
     * A caller passing isSaveTab true must pass a SaveCouponsActivity_tab_sort, otherwise the cast
     * throws ClassCastException. The list is kept by reference, not copied.
     */
    public MerchantAdpter(Activity activity, List<Coupon> lists, ListView listview, boolean isSaveTab,
                          String pageName, boolean isDay) {
        this.inflater = activity.getLayoutInflater();
        list = lists;
        this.listview = listview;
        mContext = activity;
        // Each adapter instance opens its own DbUtils handle on the activity's database; all save,
        // unsave and vote updates go through it.
        db = DbUtils.create(activity);
        this.isSaveTab = isSaveTab;
        if (isSaveTab) {
            saveCouponsActivity_tab_sort = (SaveCouponsActivity_tab_sort) activity;
        }
        this.pageName = pageName;
        this.isDay = isDay;
        storeModel = new StoreModel();
        trakingUtils = new TrakingUtils(activity);
        netDataContronl = new NetDataContronl(activity);
        // sha pre-fills and stores the email address used by the send-email dialog.
        sha = new SharedpreferenceUtils(activity);
        // userId falls back to "" when no "userid" is stored, and CouponsOnclick reads "" as not
        // signed in.
        userId = mContext.getSharedPreferences("username",
                Context.MODE_APPEND).getString("userid", "");
    }

    /**
     * Parses the legacy Build.VERSION.SDK string. A value that cannot be parsed yields 0, which
     * sends OutOnclick to the older clipboard class.
     */
    public int getAndroidSDKVersion() {
        int version = 0;
        try {
            version = Integer.valueOf(Build.VERSION.SDK);
        } catch (NumberFormatException e) {

        }
        return version;
    }

    public void goUrl(String url) {
        if (url != null && url.contains("http")) {
            Uri uri = Uri.parse(url);
            Intent it = new Intent(Intent.ACTION_VIEW, uri);
            mContext.startActivity(it);
        }
    }

    /**
     * Builds a chooser share. Subject is "StoreName:Title". The body adds a "Code:" line only when
     * Code is non-empty; for example, a Code of "SAVE10" gives "Store:Title\nCode:SAVE10\nClick
     * shop:<DstUrl>\n<outurl>\n".
     */
    public void share(Coupon coupon) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/html");
        it.putExtra(Intent.EXTRA_SUBJECT, coupon.StoreName + ":" + coupon.Title);
        if(coupon.Code!=null&&!coupon.Code.equals("")){
            it.putExtra(
                    Intent.EXTRA_TEXT,
                    coupon.StoreName + ":" + coupon.Title + "\n" + "Code:"
                            + coupon.Code + "\n" + "Click shop:" + coupon.DstUrl
                            + "\n" + coupon.outurl + "\n");
        }else{
            it.putExtra(
                    Intent.EXTRA_TEXT,
                    coupon.StoreName + ":" + coupon.Title + "\n"
                            + "Click shop:" + coupon.DstUrl + "\n"
                            + coupon.outurl);
        }
        mContext.startActivity(Intent.createChooser(it, coupon.Title));
    }

    /**
     * Posts action getcouponpoll for coupon ID and writes the returned count onto work_btn.
     * Whether the request succeeds, returns non-numeric data or fails, the button ends up enabled,
     * showing either the count or "0". A network-load record is logged with start time, response
     * length, elapsed time and status "1" or "0".
     */
    public void getWorkCount(final String ID, final Button work_btn) {
        final long starttime = Utils.getCurrentData();
        RequestParams params = new RequestParams();
        params.addBodyParameter("action", "getcouponpoll");
        params.addBodyParameter("cid", ID);
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        trakingUtils.dataNetWorkLoad("getcouponpoll", starttime
                                        + "", responseInfo.result.length() + "",
                                Utils.cutDiffer(starttime) + "", "1", "");
                        LogUtils.e(responseInfo.result);
                        // cnt stays "" when the body is not JSON or lacks "cnt", and the isNumeric
                        // check below then decides which text is shown.
                        String cnt = "";
                        try {
                            cnt = new JSONObject(responseInfo.result.toString())
                                    .getString("cnt");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        boolean isNumber = Utils.isNumeric(cnt + "");
                        if (isNumber) {
                            work_btn.setText(cnt + "         ");
                            work_btn.setEnabled(true);

                        } else {
                            work_btn.setText("0         ");
                            work_btn.setEnabled(true);

                        }
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        trakingUtils.dataNetWorkLoad("getcouponpoll", starttime
                                + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
                        LogUtils.e(error.getExceptionCode() + ":" + msg);
                        work_btn.setText("0         ");
                        work_btn.setEnabled(true);
                    }
                });
    }

    /**
     * Linear search of list_ids; true means this coupon was voted on during the current adapter's
     * life, so the next click undoes the vote.
     */
    public boolean getWorkState(String id) {
        boolean state = false;
        for (String str : list_ids) {
            if (id.equals(str)) {
                state = true;
                break;
            }
        }
        return state;
    }

    /**
     * workState true undoes a vote and false casts one. Each branch adjusts coupon.isworkcount and
     * the visible counter by one, swaps the icon and sends the matching server action. Example:
     * isworkcount "5" and text "5" become "4" and "4" on undo, or "6" and "6" on vote.
     * Integer.valueOf throws NumberFormatException on non-numeric isworkcount or counter text;
     * only the vote branch treats an empty counter as 0.
     */
    public void sayWorkClick(boolean workState, ImageView work_btn,
                             String ID, TextView textview, Coupon coupon, int position) {
        if (workState) {
            list_ids.remove(ID);
            int workcount = Integer.valueOf(coupon.isworkcount);
            // Removing and re-inserting at the same position puts the updated coupon back at its
            // index, so list size and order are unchanged.
            list.remove(position);
            coupon.isworkcount = (workcount - 1) + "";
            // Only the saved tab persists the new count, because only there is the coupon a
            // database row.
            if (isSaveTab) {
                try {
                    db.update(coupon);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            list.add(position, coupon);
            int count = Integer
                    .valueOf(textview.getText().toString().trim()) - 1;
            textview.setText(count + "");
            // Passing the old state shows the icon for the new state: after an undo (true) the
            // plain vote icon, after a vote (false) the voted icon.
            initSayWork(workState, work_btn);
            sayWork(false, ID);

        } else {
            // 统计用户点亮次数
            if (Config.trackingmodel != null) {
                trakingUtils.pageEventAction2(
                        Config.trackingmodel.offer_like, storeModel.Name + "_"
                                + storeModel.ID, "no");
            }
            list_ids.add(ID);
            list.remove(position);
            int workcount = Integer.valueOf(coupon.isworkcount);
            coupon.isworkcount = (workcount + 1) + "";
            if (isSaveTab) {
                try {
                    db.update(coupon);
                } catch (DbException e) {
                    e.printStackTrace();
                }
            }
            list.add(position, coupon);
            initSayWork(workState, work_btn);
            sayWork(true, ID);
            String textCount = textview.getText().toString().trim();
            if (textview.getText().toString().trim().equals("")) {
                textCount = "0";
            }
            int count = Integer.valueOf(textCount) + 1;
            textview.setText(count + "");
        }
    }

    /**
     * Must run before any image display that uses options, which stays null until then. Loading,
     * empty-URI and failed images all show R.drawable.noimage, and results are cached in memory
     * and on disk.
     */
    public void LoadImageBaseAdapter() {

        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.noimage) // resource or drawable
                .showImageForEmptyUri(R.drawable.noimage) // resource or drawable
                .showImageOnFail(R.drawable.noimage) // resource or drawable
                .cacheInMemory(true).cacheOnDisc(true).build();
    }

    /**
     * true sets R.drawable.vote and false sets R.drawable.voted; callers pass the pre-click state.
     */
    public void initSayWork(boolean workState, ImageView work_btn) {
        if (workState) {

            work_btn.setImageResource(R.drawable.vote);
        } else {
            work_btn.setImageResource(R.drawable.voted);
        }
    }

    /**
     * isCancel false sends action "cancelwork" and true sends "iswork", along with the coupon ID
     * and Config's UID and SID. The response is only logged, and both outcomes are tracked under
     * the "cancelwork" label. The local count change made by sayWorkClick stays as it is whatever
     * the server answers.
     */
    public void sayWork(boolean isCancel, final String ID) {
        final long starttime = Utils.getCurrentData();
        RequestParams params = new RequestParams();
        params.addBodyParameter("couponid", ID);
        params.addBodyParameter("site", "csus");
        params.addBodyParameter("iswork", "1");
        params.addBodyParameter("uid", Config.UID);
        params.addBodyParameter("sid", Config.SID);
        if (!isCancel) {
            params.addBodyParameter("action", "cancelwork");
        } else {
            params.addBodyParameter("action", "iswork");
        }
        HttpUtils http = new HttpUtils();
        http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
                new RequestCallBack<String>() {
                    @Override
                    public void onSuccess(ResponseInfo<String> responseInfo) {
                        LogUtils.e(responseInfo.result);
                        trakingUtils.dataNetWorkLoad("cancelwork", starttime
                                        + "", responseInfo.result.length() + "",
                                Utils.cutDiffer(starttime) + "", "1", "");
                    }

                    @Override
                    public void onFailure(HttpException error, String msg) {
                        trakingUtils.dataNetWorkLoad("cancelwork", starttime
                                + "", "", Utils.cutDiffer(starttime) + "", "0", msg);
                    }
                });
    }

    /**
     * Toggles whether the row's coupon is saved, deciding by whether a database row with its ID
     * exists.
     */
    @SuppressLint({"InlinedApi", "NewApi"})
    class CouponsOnclick implements View.OnClickListener {
        public int position;

        public CouponsOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            final Coupon collectCoupons = list.get(position);
            Coupon coupons = null;
            Config.currentActivityName = "store";
            try {
                // A DbException leaves coupons null, so the click is then treated as a save.
                coupons = db.findById(Coupon.class, collectCoupons.ID);
            } catch (DbException e) {
                e.printStackTrace();
            }
            if (coupons != null) {
                // only the first unsave asks for confirmation
                preferences = mContext.getSharedPreferences("count11", Context.MODE_WORLD_READABLE);
                // The "count11" counter is bumped before the dialog appears, so only the first
                // unsave ever asks for confirmation, even if the user taps Keep.
                int counts = preferences.getInt("count11", 0);
                if (counts <= 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    counts++;
                    editor.putInt("count11", counts);
                    editor.commit();
                    AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                    builder.setTitle("Unsave Offer");
                    builder.setMessage("Do you want to unsave this offer?");
                    builder.setNegativeButton("Keep", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    builder.setPositiveButton("Unsave", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // 取消收藏优惠券同步到服务器
                            netDataContronl.saveOrDelete(collectCoupons.ID, "coupon", "delete", null);
                            try {
                                db.delete(collectCoupons);
                                if (Config.trackingmodel != null) {
                                    trakingUtils.pageEventAction2(
                                            Config.trackingmodel.store_offer_CancelSave,
                                            collectCoupons.StoreName + "_"
                                                    + collectCoupons.MerchantID,
                                            collectCoupons.ID);
                                }
                            } catch (DbException e) {
                                e.printStackTrace();
                            }
                            ToastUtils.showToast(mContext, R.string.offer_unsaved);
                            LogUtils.i("Has been removed from saved coupons");
                            // Records the deleted ID through CollectCoupons using the same
                            // database handle.
                            CollectCoupons.insertDelete(collectCoupons.ID, db);
                            if (isSaveTab) {
                                saveCouponsActivity_tab_sort.removeFromSavedTab(collectCoupons);
                            }
                            notifyDataSetChanged();
                            dialog.dismiss();
                        }
                    });
                    builder.create().show();
                    // Returns early so the shared refresh at the end does not run before the user
                    // answers; the Unsave handler refreshes the list itself.
                    return;
                } else {
                    // 取消收藏优惠券同步到服务器
                    netDataContronl.saveOrDelete(collectCoupons.ID, "coupon", "delete", null);
                    try {
                        db.delete(collectCoupons);
                        if (Config.trackingmodel != null) {
                            trakingUtils.pageEventAction2(
                                    Config.trackingmodel.store_offer_CancelSave,
                                    collectCoupons.StoreName + "_"
                                            + collectCoupons.MerchantID,
                                    collectCoupons.ID);
                        }
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    LogUtils.i("Has been removed from saved coupons");
                    CollectCoupons.insertDelete(collectCoupons.ID, db);
                    notifyDataSetChanged();
                    ToastUtils.showToast(mContext, R.string.offer_unsaved);
                }
            } else {
                // only the first save suggests signing in
                preferences = mContext.getSharedPreferences("count1", Context.MODE_WORLD_READABLE);
                // Same once-only pattern as the unsave path, using the "count1" preferences file.
                int count = preferences.getInt("count1", 0);
                if (count <= 0) {
                    SharedPreferences.Editor editor = preferences.edit();
                    count++;
                    editor.putInt("count1", count);
                    editor.commit();

                    // The sign-in prompt does not block: the save below runs at once, whichever
                    // button is tapped later.
                    if (userId.equals("")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
                        builder.setTitle("Save Offer");
                        builder.setMessage("Sign in to sync your favorite offers to the cloud.");
                        builder.setNegativeButton("Not now", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setPositiveButton("Sign in", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Utils.startActivity(mContext, LoginActivity.class);
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    }

                    if (Config.trackingmodel != null) {
                        trakingUtils.pageEventAction2(Config.trackingmodel.store_offer_save,
                                collectCoupons.StoreName + "_"
                                        + collectCoupons.MerchantID,
                                collectCoupons.ID);
                    }
                    // 收藏优惠券同步到服务器
                    netDataContronl.saveOrDelete(collectCoupons.ID, "coupon", "add", null);
                    // Stamps the save time in milliseconds as a string before inserting, so saved
                    // coupons carry the moment they were saved.
                    collectCoupons.outTimeDate = (System.currentTimeMillis() + "").trim();
                    try {
                        db.save(collectCoupons);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showToast(mContext, R.string.offer_saved);
                    LogUtils.i("Has been added to saved coupons.");
                } else {
                    if (Config.trackingmodel != null) {
                        trakingUtils.pageEventAction2(Config.trackingmodel.store_offer_save,
                                collectCoupons.StoreName + "_"
                                        + collectCoupons.MerchantID,
                                collectCoupons.ID);
                    }
                    // 收藏优惠券同步到服务器
                    netDataContronl.saveOrDelete(collectCoupons.ID, "coupon", "add", null);
                    collectCoupons.outTimeDate = (System.currentTimeMillis() + "").trim();
                    try {
                        db.save(collectCoupons);
                    } catch (DbException e) {
                        e.printStackTrace();
                    }
                    LogUtils.i("Has been added to saved coupons.");
                }
            }
            // After either path, the saved tab also asks its activity to drop the coupon from the
            // shown list; other screens just redraw.
            if (!isSaveTab) {
                notifyDataSetChanged();
            } else {
                saveCouponsActivity_tab_sort.removeFromSavedTab(collectCoupons);
                Log.i("", "saveCouponsActivity_tab_sort: " + saveCouponsActivity_tab_sort.saved_type);
                Log.i("", "saveCouponsActivity_tab_sort: " + saveCouponsActivity_tab_sort.activelist.size());
                notifyDataSetChanged();
            }
        }
    }

    // 评论
    class CommitOnclick implements View.OnClickListener {

        public int position;

        public CommitOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("--------------", "hello");
            // Opens CommitActivity for this coupon's ID; the tracking label uses storeModel, which
            // holds the last store set by another listener, or empty fields.
            coupon = list.get(position);
            if (Config.trackingmodel != null) {
                trakingUtils.pageEventAction2(
                        Config.trackingmodel.offer_comment, storeModel.Name + "_"
                                + storeModel.ID, coupon.ID);
                LogUtils.i("55555store_" + storeModel.Name + "_" + storeModel.ID
                        + coupon.ID);
            }
            Bundle bundle = new Bundle();
            bundle.putString("cid", coupon.ID);
            Utils.startActivity(mContext, CommitActivity.class, bundle);

        }

    }

    // 反馈
    class ReportOnclick implements View.OnClickListener {

        public int position;

        public ReportOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            Log.i("--------------", "hello");
            // Opens SendReportActivity with the coupon ID, store name and merchant ID, after a
            // dislike tracking event.
            coupon = list.get(position);
            if (Config.trackingmodel != null) {
                trakingUtils.pageEventAction2(
                        Config.trackingmodel.offer_dislike, storeModel.Name + "_"
                                + storeModel.ID, coupon.ID);
                LogUtils.i("55555store_" + storeModel.Name + "_" + storeModel.ID
                        + coupon.ID);
            }
            Bundle bundle = new Bundle();
            bundle.putString("cid", coupon.ID);
            bundle.putString("storename", coupon.StoreName);
            bundle.putString("store_id", coupon.MerchantID);
            Utils.startActivity(mContext, SendReportActivity.class, bundle);
        }

    }

    class SayWorkOnclick implements View.OnClickListener {

        public int position;
        public ImageView imageview;
        public TextView textView;

        public SayWorkOnclick(int position, ImageView imageview, TextView textView) {
            this.position = position;
            this.imageview = imageview;
            this.textView = textView;
        }

        @Override
        public void onClick(View v) {
            // The vote state is read from list_ids at click time, so a second tap on the same row
            // undoes the first.
            coupon = list.get(position);
            boolean workState = getWorkState(coupon.ID);
            sayWorkClick(workState, imageview, coupon.ID, textView, coupon, position);
        }

    }

    class ShareOnclick implements View.OnClickListener {
        public int position;

        public ShareOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LogUtils.i("ShareOnclick");
            coupon = list.get(position);
            if (Config.trackingmodel != null) {
                trakingUtils.pageEventAction2(Config.trackingmodel.offer_share,
                        storeModel.Name + "_"
                                + storeModel.ID, coupon.ID);
            }
            // Tracks the share event, then hands the coupon to share for the chooser.
            share(coupon);
        }
    }

    /**
     * The list view passed to the constructor.
     */
    ListView listview;

    class OutOnclick implements View.OnClickListener {
        public int position;

        public OutOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            LogUtils.i("ShareOnclick");
            // Does nothing unless the coupon has a non-empty outurl. When it has a code, the code
            // is first copied to the clipboard.
            coupon = list.get(position);
            LogUtils.i("55555store_" + coupon.StoreName + "_" + coupon.MerchantID
                    + coupon.ID);
            Config.currentActivityName = "store";
            if (Config.trackingmodel != null) {
                trakingUtils.pageEventAction2(
                        Config.trackingmodel.store_offer_shop, coupon.StoreName + "_"
                                + coupon.MerchantID, coupon.ID);
            }
            if ((coupon.outurl != null) && (!coupon.outurl.equals(""))) {
                if (coupon.Code != null && !coupon.Code.equals("")) {
                    // Above SDK 11 the content ClipboardManager is used, otherwise the older text
                    // ClipboardManager; an unparseable SDK string (0) takes the older one.
                    if (getAndroidSDKVersion() > 11) {
                        ClipboardManager clip = (ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clip != null) {
                            clip.setText(coupon.Code + "");
                        }
                    } else {

                        android.text.ClipboardManager clip = (android.text.ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                        if (clip != null) {
                            clip.setText(coupon.Code + "");
                        }
                    }
                }
                LogUtils.e("出站链接：" + coupon.outurl);
                // Config.browser "external" opens the link in the system browser. Otherwise the
                // saved out-link setting decides: "out_safi" also opens the browser, and any other
                // value starts GetCodes with the merchant ID, the coupon and the click time.
                if (Config.browser.equals("external")) {
                    goUrl(coupon.outurl);
                } else {
                    sharedpreferenceUtils = new SharedpreferenceUtils(mContext);
                    Log.e(
                            "333",
                            "333"
                                    + sharedpreferenceUtils
                                    .get_out_setting(mContext));
                    if ("out_safi".equals(sharedpreferenceUtils
                            .get_out_setting(mContext))) {
                        goUrl(coupon.outurl);
                    } else {
                        Intent it = new Intent(mContext, GetCodes.class);
                        it.putExtra("storeId", coupon.MerchantID);
                        it.putExtra("coupon", coupon);
                        it.putExtra("times",
                                Utils.getCurrentData() + "");
                        mContext.startActivity(it);
                    }
                }

            }
        }
    }

    class GoStoreOnclick implements View.OnClickListener {

        public int position;

        public GoStoreOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Ignored while the saved tab is in long-press multi-select mode, so a tap there
            // selects rather than navigates.
            if (!SaveCouponTabFragment.hasLongClick) {
                LogUtils.i("ShareOnclick");
                LogUtils.i("55555store_" + storeModel.Name + "_" + storeModel.ID);
                coupon = list.get(position);
                // A fresh StoreModel is built from the coupon and also becomes the adapter's
                // storeModel, so later tracking labels name this store.
                storeModel = new StoreModel();
                storeModel.ID = coupon.MerchantID;
                storeModel.Name = coupon.StoreName;
                storeModel.Logo = coupon.Logo;
                Bundle bundle = new Bundle();
                bundle.putString("seasonal", coupon.seasonal);
                // "settop" carries the coupon ID to NewMerchant alongside the store under "data".
                bundle.putSerializable("settop", coupon.ID);
                bundle.putSerializable("data", storeModel);
                if (Config.trackingmodel != null) {
                    trakingUtils.pageEventAction2(
                            Config.trackingmodel.banner_store_, storeModel.Name + "_"
                                    + storeModel.ID, coupon.ID);
                }
                Utils.startActivity(mContext, NewMerchant.class, bundle);
            }
        }
    }

    class SendEmailOnclick implements View.OnClickListener {
        public int position;

        public SendEmailOnclick(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            // Builds the dialog per click, so each open rebinds the shared dialog fields to the
            // new coupon.
            showSendEmailDialog(position);
        }
    }

    /**
     * Created on each send in sendEmail and dismissed by either network callback.
     */
    ProgressDialog progressDialog;
    public String userId;
    SharedpreferenceUtils sha;

    /**
     * Shows a custom email dialog for the coupon at position, pre-filled with the last address
     * that sent successfully. The content view is set after show(), because AlertDialog installs
     * its own layout when shown. Clearing FLAG_ALT_FOCUSABLE_IM lets the soft keyboard appear for
     * the EditText.
     */
    public void showSendEmailDialog(int position) {
        final Coupon coupon = list.get(position);
        dlg = new AlertDialog.Builder(mContext).create();
        dlg.setCancelable(true);
        dlg.show();
        Window window = dlg.getWindow();
        window.setContentView(R.layout.layout_send_email_dialog);
        send_cancel_btn = (Button) window.findViewById(R.id.send_cancel_btn);
        sendemail_edit = (EditText) window.findViewById(R.id.sendemail_edit);
        send_btn = (Button) window.findViewById(R.id.send_btn);
        sendemail_edit.setText(sha.getFeedback(mContext));
        dlg.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        send_cancel_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dlg.dismiss();
            }
        });
        send_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The coupon captured here is final, so the dialog always sends the coupon it was
                // opened for, even if other listeners change the coupon field.
                sendEmail(coupon.ID);
            }
        });
    }

    /**
     * Reads the address from the currently open dialog, so it needs showSendEmailDialog to have
     * run first. Empty input and input rejected by Utils.checkEmail each show a toast and send
     * nothing. A valid address shows a modal, non-cancelable progress dialog and posts action
     * "sendtome" with the coupon ID, email and SID.
     */
    public void sendEmail(final String cid) {
        final String email = sendemail_edit.getText().toString();
        if (email.equals("")) {
            ToastUtils.showToast(mContext, R.string.email_notempty);
        } else if (!Utils.checkEmail(email)) {
            ToastUtils.showToast(mContext, R.string.email_notinvalid);
        } else {
            progressDialog = ProgressDialog.show(mContext, "",
                    "Load...Please wait...", true, false);
            LogUtils.i("devicetoken:" + Config.PUSH_ID.trim());

            RequestParams params = new RequestParams();
            params.addBodyParameter("action", "sendtome");
            params.addBodyParameter("cid", cid);
            params.addBodyParameter("email", email + "");
            params.addBodyParameter("sid", Config.SID + "");
            final long starttime = Utils.getCurrentData();
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST, "https://api.example/mobile/mobile_v18.php", params,
                    new RequestCallBack<String>() {
                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.i("sendEmail:" + responseInfo.result);
                            trakingUtils.dataNetWorkLoad("sendtome", starttime
                                            + "", responseInfo.result.length() + "",
                                    Utils.cutDiffer(starttime) + "", "1", "");
                            // The address is remembered only when the reply parses and has "msg";
                            // the progress and email dialogs close on success either way.
                            try {
                                String msg = new JSONObject(responseInfo.result.toString())
                                        .getString("msg");
                                if (!msg.trim().equals("")) {
                                    ToastUtils.showToast(mContext, msg);
                                }
                                sha.saveFeedback(mContext, email);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            progressDialog.dismiss();
                            if (dlg != null && dlg.isShowing()) {
                                dlg.dismiss();
                            }
                        }

                        @Override
                        public void onFailure(HttpException arg0, String arg1) {
                            trakingUtils.dataNetWorkLoad("sendtome", starttime
                                            + "", "", Utils.cutDiffer(starttime) + "", "0",
                                    arg1);
                            // On failure only the progress dialog closes, leaving the email dialog
                            // open so the user can retry.
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    Dialog noticeDialog;
    Button send_cancel_btn, send_btn;
    EditText sendemail_edit;
    AlertDialog dlg;
    /**
     * Multi-select state, mapping coupon ID to selected. The first tap adds true and later taps
     * flip it; entries are never removed here.
     */
    public HashMap<String, Boolean> hashMap = new HashMap<String, Boolean>();
    DisplayImageOptions options;

    /**
     * Static so it keeps no reference to the adapter; groups a coupon row's child views.
     */
    static class Holder {
        TextView used_text, title, remark, exp_time_text;
        Button coupon_icon;
        ImageView save_coupons_btn;
        LinearLayout front, item;
        ImageView share_btn;
    }

    /**
     * Tapping a row either toggles its selection in multi-select mode or expands and collapses it.
     * Both paths reset storeModel from the tapped coupon.
     */
    class OpenCellOnclick implements View.OnClickListener{
        public int position;
        public Coupon coupon;

        public OpenCellOnclick(int position){
            this.position = position;
            coupon = list.get(position);
        }

        @Override
        public void onClick(View view) {
            // Re-read at click time rather than relying on the coupon captured in the constructor,
            // so changes to the list after binding are seen.
            coupon = list.get(position);
            storeModel = new StoreModel();
            storeModel.ID = coupon.MerchantID;
            storeModel.Name = coupon.StoreName;
            storeModel.Logo = coupon.Logo;
            Config.currentActivityName = "store";
            "".equals(coupon.Remark);
            // In multi-select mode hashMap decides what is selected and the expanded index is left
            // alone.
            if(SaveCouponTabFragment.hasLongClick){
                // in multi-select mode a tap toggles the selection of this coupon
                boolean isContains = hashMap.containsKey(coupon.ID);
                if(isContains){
                    boolean isContain = hashMap.get(coupon.ID);
                    LogUtils.i("isContain:" + isContain);
                    LogUtils.i("coupon ID "+ coupon.ID);
                    if(isContain){
                        hashMap.put(coupon.ID,false);
                    }else{
                        hashMap.put(coupon.ID,true);
                    }
                }else{
                    hashMap.put(coupon.ID,true);
                }
                notifyDataSetChanged();
            }else{
                // Only one row is expanded at a time. Example: with index 3, tapping row 3 sets -1
                // (collapse), while tapping row 5 sets 5 and logs an expand event.
                if(index == position){
                    index = -1;
                }else{
                    index = position;
                    if (Config.trackingmodel != null) {
                        Log.e("11111",coupon.ID);
                        Log.e("11111",storeModel.Name + storeModel.ID);
                        trakingUtils.pageEventAction2(
                                Config.trackingmodel.store_offer_expand, storeModel.Name + "_"
                                        + storeModel.ID, coupon.ID);
                        LogUtils.i("55555store_" + storeModel.Name + "_" + storeModel.ID
                                + coupon.ID);
                    }

                }
                notifyDataSetChanged();
            }
        }
    }
}
