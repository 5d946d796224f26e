/*
 * Static helpers for an Android coupon app, in five groups: launching screens and toasts, building
 * clock and expiry strings, reading files and bitmaps, painting coupon badges and titles, and
 * checking pages against an opened host. Most methods are independent and keep no state. The
 * shared state is two per-thread date formatters and the list in Config.my_save_store, which
 * update_save_store rebuilds. toDate turns the "yyyy-MM-dd HH:mm:ss" strings used by getDistance
 * and getWillOut into Dates. setTitle and setDetailsTitle size their text through getScreen, so
 * their Context must be an Activity. Window feature calls must run before the activity sets its
 * content.
 */
package com.cydanix.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.model.CollectCategories;
import com.cydanix.model.CollectCategoriesControl;
import com.cydanix.model.HomeCouponModel;
import com.cydanix.model.TopStoreModel;
import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Suppresses the lint warning about creating SimpleDateFormat without a Locale, so every pattern
 * in this class formats and parses with the device's default locale.
 */
@SuppressLint("SimpleDateFormat")
public class Utils {

    public static String getMobile(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity
                .getSystemService(activity.TELEPHONY_SERVICE);
        // getLine1Number can throw SecurityException when the needed phone permission is not
        // granted. The result is returned as is, with no null or empty check.
        String tel = tm.getLine1Number();
        return tel;
    }


    /**
     * Null or empty input returns false before any regex work. Otherwise the whole string must
     * match.
     */
    public static boolean isEmail(String email) {
        if (null == email || "".equals(email))
            return false;

        Pattern p = Pattern
                .compile("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*"); // 复杂匹配

        Matcher m = p.matcher(email);
        return m.matches();
    }


    /**
     * 去掉Activity的标题栏
     *
     * @param activity
     */
    public static void hideTitle(Activity activity) {
        // requestWindowFeature must be called before the activity sets its content view; the
        // platform throws if it comes later.
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    /**
     * Same ordering rule as hideTitle: call before setContentView. The FLAG_FULLSCREEN flag also
     * hides the status bar.
     */
    public static void fullScreen(Activity activity) {
        activity.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }


    /**
     * 打开应用市场中本应用的详情页
     *
     * @param mContext
     */
    public static void startMarket(Context mContext) {
        String packName = mContext.getPackageName();
        // The details URL is built from this app's own package name, so the market page opened is
        // always this app's listing.
        Uri uri = Uri.parse("https://market.android.com/details?id=" + packName);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK is needed because mContext may be a non-Activity context, and starting an
        // activity from one requires this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }


    public static void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }

    public static void showToastShort(Activity activity, String content) {
        Toast.makeText(activity, content, Toast.LENGTH_SHORT).show();
    }

    /**
     * Unlike the two String overloads, this one resolves a string resource and shows it for
     * LENGTH_LONG.
     */
    public static void showToast(Activity activity, int resId) {
        Toast.makeText(activity, activity.getString(resId), Toast.LENGTH_LONG).show();
    }


    public static void startActivity(Context context, Class clazz) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class clazz, String str) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }


    /**
     * dip转换为px
     *
     * @param context
     * @param dipValue
     * @return
     */
    public static int dip2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel for positive values: 10.3 dip
        // at density 2.0 gives 20.6 + 0.5 = 21.1, so 21 px.
        return (int) (dipValue * scale + 0.5f);
    }


    /**
     * A null bundle is allowed; the intent is then started with no extras.
     */
    public static void startActivity(Context context, Class clazz, Bundle bundle) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    public static void startActivity(Context context, Class clazz, Bundle bundle, String str) {
        Intent intent = new Intent();
        intent.setClass(context, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        context.startActivity(intent);
    }

    /**
     * The int passed as resultCode is used as the request code, and onActivityResult receives it
     * back to tell which launch returned.
     */
    public static void startActivityForResult(Activity activity, Class clazz, Bundle bundle, int resultCode) {
        Intent intent = new Intent();
        intent.setClass(activity, clazz);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivityForResult(intent, resultCode);
    }

    /**
     * Delegates with a null bundle, so the started activity receives no extras.
     */
    public static void startActivityForResult(Activity activity, Class clazz, int resultCode) {
        startActivityForResult(activity, clazz, null, resultCode);
    }


    /**
     * MODE_PRIVATE limits the preferences file to this app; the same name always returns the same
     * backing file.
     */
    public static SharedPreferences getSharedPreferences(Activity activity, String name) {
        return activity.getSharedPreferences(name, Context.MODE_PRIVATE);
    }


    public static void error(Activity activity) {
    }


    /**
     * Walks every network interface and returns the first non-loopback address it finds, in
     * enumeration order. That address can be IPv4 or IPv6, whichever the system lists first.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
        }
        // Reached when no interface has a non-loopback address, or when listing the interfaces
        // threw SocketException.
        return null;
    }


    /**
     * 取得当前年月日
     *
     * @return
     */
    public static String currentDate() {

        Date date = new Date();

        // Single-letter M and d leave month and day unpadded, so the third day of the seventh
        // month prints its date part as "7-3".
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-M-d");

        String currentDate = sdf.format(date);

        return currentDate;
    }


    /**
     * 取得当前时分
     *
     * @return
     */
    public static String currentTime() {

        Calendar c = Calendar.getInstance();

        // Hour comes from the 24-hour field and is not padded, while the minute is padded to two
        // digits below: 9 h 5 min gives "9:05".
        int hour = c.get(Calendar.HOUR_OF_DAY); //获取当前小时

        int minute = c.get(Calendar.MINUTE); //获取当前分钟

        String minuteStr = String.valueOf(minute);

        if (minute < 10) {
            minuteStr = "0" + minute;
        }

        return hour + ":" + minuteStr;
    }


    /**
     * 获得当前时间的字符串格式
     *
     * @return
     */
    public static String getCurrentTime() {

        Date nowTime = new Date();

        // Zero-padded 24-hour timestamp. Every call also logs the result at error level through
        // LogUtils.
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss");

        String nowTimeStr = dateFormat.format(nowTime);
        LogUtils.e("nowTimeStr:" + nowTimeStr);

        return nowTimeStr;
    }

    /**
     * Formatting the current time and parsing it back with a seconds-precision pattern drops the
     * milliseconds. The returned epoch value is always a whole number of seconds.
     */
    public static long getCurrentData() {

        SimpleDateFormat format = new SimpleDateFormat("yy/MM/dd HH:mm:ss");
        Date date = null;
        try {
            // The two-digit "yy" year is read back by SimpleDateFormat relative to the current
            // century, so the round trip keeps the current year.
            date = format.parse(format.format(new Date()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date.getTime();
    }

    /**
     * Returns the absolute gap in whole seconds between requestTime and now, so the order of the
     * two times does not matter.
     */
    public static long cutDiffer(long requestTime) {
        long EndTime = Utils.getCurrentData();
        LogUtils.d("requestTime:" + requestTime);
        LogUtils.d("EndTime:" + EndTime);
        // Example: requestTime 10,000 ms and now 13,000 ms give |13000 − 10000| / 1000 = 3.
        // Integer division drops any remainder under a second.
        long test = Math.abs(EndTime - requestTime);
        LogUtils.d("Mathtime:" + test);
        LogUtils.d("cutDiffer time:" + test / 1000);

        return test / 1000;

    }


    /**
     * 获得当前时间的Date类型
     *
     * @return
     */
    public static Date getCurrentDate() {

        Date nowTime = new Date();
        return nowTime;
    }


    /**
     * 获得当前时间的字符串格式
     *
     * @return
     */
    public static String getMsgCurrentTime() {

        Date nowTime = new Date();

        // Fourteen digits with no separators. Because every field is zero-padded, these strings
        // sort in the same order as the times they stand for.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

        String nowTimeStr = dateFormat.format(nowTime);
        return nowTimeStr;
    }


    /**
     * 获取当前日期
     *
     * @return
     */
    public static String getCTime() {
        // Zero-padded date, unlike currentDate, which leaves month and day unpadded.
        SimpleDateFormat simpleDate = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        String currentTime = simpleDate.format(calendar.getTime());

        return currentTime;
    }


    /**
     * 让ScrollView自动滚动到底部
     *
     * @param src
     */
    public static void scrollToBottom(final ScrollView src) {
        // Posting queues the scroll behind the view's pending work, so content added just before
        // this call has been laid out when fullScroll measures the bottom.
        src.post(new Runnable() {

            @Override
            public void run() {
                src.fullScroll(View.FOCUS_DOWN);
            }
        });
    }


    /**
     * Shortens a title to fit the screen width, appends a small icon chosen by table, and sets the
     * result on the TextView. ctx is cast to Activity inside getScreen.
     */
    public static void setTitle(TextView mTextView, String title, String table, Context ctx) {
        LogUtils.e("setTitle:" + table);
        String width = getScreen(ctx)[0];
        // The int cast applies before the doubling: a 1080 px width gives 1080 / 20.2105 = 53.4,
        // cast to 53, times 2 = 106 characters allowed.
        int f = (int) (Float.valueOf(width) / 20.2105f) * 2;
        // With f = 106, a title of 106 or more characters keeps its first 101 characters and gains
        // "....". The cut needs f of at least 5, so it needs a screen at least about 51 px wide.
        if (f <= title.length()) {
            title = title.substring(0, f - 5) + "";
            title = title + "....";
        }
        // " icon" is five characters. The span below covers only the last four, so a plain space
        // stays between the text and the picture.
        title += " icon";
        SpannableString msp = new SpannableString(title);
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.coupon_icon);
        // Defaults to the coupon icon. Only the exact strings "free_shipping", "instore" and
        // "sale" switch to another drawable.
        if (table.equals("free_shipping")) {
            drawable = ctx.getResources().getDrawable(R.drawable.freeshipping_icon);
        } else if (table.equals("instore")) {
            drawable = ctx.getResources().getDrawable(R.drawable.printable_icon);

        } else if (table.equals("sale")) {
            drawable = ctx.getResources().getDrawable(R.drawable.deal_icon);

        }

        // An ImageSpan draws a drawable only within its bounds, so the intrinsic size must be set
        // first or nothing would show.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        // The ImageSpan replaces the four characters of "icon" with the drawable.
        // EXCLUSIVE_EXCLUSIVE keeps text typed at either edge out of the span.
        msp.setSpan(new ImageSpan(drawable), msp.length() - 4, msp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(msp);

    }


    /**
     * Sets a badge background and label for a coupon type on a FrameLayout plus a separate
     * TextView. Matching is exact and case-sensitive, and num is inserted into the label for money
     * and percent types.
     */
    public static void setCouponIcon(FrameLayout
                                             btn, String protype, String num, String title, TextView titleText) {
        LogUtils.i("setCouponIcon:" + protype);
        if (protype.equals("other")) {
            btn.setBackgroundResource(R.drawable.special_icon);

            titleText.setText("Special");
        } else if (protype.equals("moneydollar")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);

            titleText.setText("$" + num + " off");
        } else if (protype.equals("moneyeuro")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            titleText.setText("€" + num + " off");
        } else if (protype.equals("moneypound")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            titleText.setText("￡" + num + " off");
        } else if (protype.equals("freeshipping")) {
            btn.setBackgroundResource(R.drawable.free_shipping_icon);
            titleText.setText("Free Shipping");
        } else if (protype.equals("free_sample")) {
            btn.setBackgroundResource(R.drawable.free_sample_icon);
            titleText.setText("Free Sample");
        } else if (protype.equals("free_gift")) {
            btn.setBackgroundResource(R.drawable.free_gifts_icon);
            titleText.setText("Free Gift");
        } else if (protype.equals("sitewide")) {
            btn.setBackgroundResource(R.drawable.site_wide_icon);
            titleText.setText("Site Wide");
        } else if (protype.equals("bngn")) {
            btn.setBackgroundResource(R.drawable.bogo_icon);
            titleText.setText("BOGO");
        } else if (protype.equals("sale_clearance")) {
            btn.setBackgroundResource(R.drawable.clearance_icon);
            titleText.setText("Clearance");
        } else if (protype.equals("free_download")) {
            btn.setBackgroundResource(R.drawable.free_download_icon);
            titleText.setText("Free Download");
        } else if (protype.equals("free_trial")) {
            btn.setBackgroundResource(R.drawable.free_trail_icon);
            titleText.setText("Free Trail");
        } else if (protype.equals("rebate")) {
            btn.setBackgroundResource(R.drawable.rebate_icon);
            titleText.setText("Rebate");
        } else if (protype.equals("reward")) {
            btn.setBackgroundResource(R.drawable.reward_icon);
            titleText.setText("Reward");
        }else{
            // Any type not listed, including an empty string, becomes a percent badge. For
            // example, num "20" gives "20% off".
            btn.setBackgroundResource(R.drawable.percent_off_icon);
            titleText.setText(num + "% off");
        }
    }
    /**
     * Home-screen variant that accepts other type spellings: comma forms like "money,dollar", the
     * bare "dollar", "free_shipping" with an underscore, and "bogo".
     */
    public static void setHomeCouponIcon(FrameLayout
                                                 btn, String protype, String num, String title, TextView titleText) {
        LogUtils.i("setCouponIcon:" + protype);
        // "money,dollar" and "dollar" produce the same dollar badge, so either spelling from the
        // data source shows "$" + num + " off".
        if (protype.equals("money,dollar") || "dollar".equals(protype)) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            titleText.setText("$" + num + " off");
        } else if (protype.equals("money,euro")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            titleText.setText("€" + num + " off");
        } else if (protype.equals("money,pound")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            titleText.setText("￡" + num + " off");
        } else if (protype.equals("free_shipping")) {
            btn.setBackgroundResource(R.drawable.free_shipping_icon);
            titleText.setText("Free Shipping");
        } else if (protype.equals("free_sample")) {
            btn.setBackgroundResource(R.drawable.free_sample_icon);
            titleText.setText("Free Sample");
        } else if (protype.equals("free_gift")) {
            btn.setBackgroundResource(R.drawable.free_gifts_icon);
            titleText.setText("Free Gift");
        } else if (protype.equals("sitewide")) {
            btn.setBackgroundResource(R.drawable.site_wide_icon);
            titleText.setText("Site Wide");
        } else if (protype.equals("bngn")||"bogo".equals(protype)) {
            btn.setBackgroundResource(R.drawable.bogo_icon);
            titleText.setText("BOGO");
        } else if (protype.equals("sale_clearance")) {
            btn.setBackgroundResource(R.drawable.clearance_icon);
            titleText.setText("Clearance");
        } else if (protype.equals("free_download")) {
            btn.setBackgroundResource(R.drawable.free_download_icon);
            titleText.setText("Free Download");
        } else if (protype.equals("free_trial")) {
            btn.setBackgroundResource(R.drawable.free_trail_icon);
            titleText.setText("Free Trail");
        } else if (protype.equals("rebate")) {
            btn.setBackgroundResource(R.drawable.rebate_icon);
            titleText.setText("Rebate");
        } else if (protype.equals("reward")) {
            btn.setBackgroundResource(R.drawable.reward_icon);
            titleText.setText("Reward");
        }else if ("percent".equals(protype)) {
            btn.setBackgroundResource(R.drawable.percent_off_icon);
            titleText.setText(num + "% off");
        }else{
            // Unknown types fall back to the Special badge here, the reverse of setCouponIcon,
            // whose fallback is percent.
            btn.setBackgroundResource(R.drawable.special_icon);
            titleText.setText("Special");
        }
    }



    /**
     * Same type keys as setCouponIcon, but both the background and the label go on the Button
     * itself, and titleText is left unchanged.
     */
    public static void setGetCodeCouponIcon(Button
                                                    btn, String protype, String num, String title, TextView titleText) {
        LogUtils.i("setCouponIcon:" + protype);
        if (protype.equals("other")) {
            btn.setBackgroundResource(R.drawable.special_icon);

            btn.setText("Special");
        } else if (protype.equals("moneydollar")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);

            btn.setText("$" + num + " off");
        } else if (protype.equals("moneyeuro")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            btn.setText("€" + num + " off");
        } else if (protype.equals("moneypound")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            btn.setText("￡" + num + " off");
        } else if (protype.equals("freeshipping")) {
            btn.setBackgroundResource(R.drawable.free_shipping_icon);
            // Free shipping and free sample clear the button text, so only the background image
            // shows for these two types.
            btn.setText("");
        } else if (protype.equals("free_sample")) {
            btn.setBackgroundResource(R.drawable.free_sample_icon);
            btn.setText("");
        } else if (protype.equals("free_gift")) {
            btn.setBackgroundResource(R.drawable.free_gifts_icon);
            btn.setText("Free Gifts");
        } else if (protype.equals("sitewide")) {
            btn.setBackgroundResource(R.drawable.site_wide_icon);
            btn.setText("Site Wide");
        } else if (protype.equals("bngn")) {
            btn.setBackgroundResource(R.drawable.bogo_icon);
            btn.setText("BOGO");
        } else if (protype.equals("sale_clearance")) {
            btn.setBackgroundResource(R.drawable.clearance_icon);
            btn.setText("Clearance");
        } else if (protype.equals("free_download")) {
            btn.setBackgroundResource(R.drawable.free_download_icon);
            btn.setText("Free Download");
        } else if (protype.equals("free_trial")) {
            btn.setBackgroundResource(R.drawable.free_trail_icon);
            btn.setText("Free TRAIL");
        } else if (protype.equals("rebate")) {
            btn.setBackgroundResource(R.drawable.rebate_icon);
            btn.setText("Rebate");
        } else if (protype.equals("reward")) {
            btn.setBackgroundResource(R.drawable.reward_icon);
            btn.setText("Reward");
        } else{
            btn.setBackgroundResource(R.drawable.percent_off_icon);
            btn.setText(num + "% off");
        }
    }

    /**
     * Same keys and fallback as setCouponIcon, applied to a single TextView that carries both
     * background and label.
     */
    public static void setStoreIcon(TextView btn, String protype, String num, String title) {
        LogUtils.i("setCouponIcon:" + protype);
        if (protype.equals("other")) {
            btn.setBackgroundResource(R.drawable.special_icon);

            btn.setText("Special");
        } else if (protype.equals("moneydollar")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);

            btn.setText("$" + num + " off");
        } else if (protype.equals("moneyeuro")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            btn.setText("€" + num + " off");
        } else if (protype.equals("moneypound")) {
            btn.setBackgroundResource(R.drawable.dolloar_off_icon);
            btn.setText("￡" + num + " off");
        } else if (protype.equals("freeshipping")) {
            btn.setBackgroundResource(R.drawable.free_shipping_icon);
            btn.setText("Free Shipping");
        } else if (protype.equals("free_sample")) {
            btn.setBackgroundResource(R.drawable.free_sample_icon);
            btn.setText("Free Sample");
        } else if (protype.equals("free_gift")) {
            btn.setBackgroundResource(R.drawable.free_gifts_icon);
            btn.setText("Free Gifts");
        } else if (protype.equals("sitewide")) {
            btn.setBackgroundResource(R.drawable.site_wide_icon);
            btn.setText("Site Wide");
        } else if (protype.equals("bngn")) {
            btn.setBackgroundResource(R.drawable.bogo_icon);
            btn.setText("BOGO");
        } else if (protype.equals("sale_clearance")) {
            btn.setBackgroundResource(R.drawable.clearance_icon);
            btn.setText("Clearance");
        } else if (protype.equals("free_download")) {
            btn.setBackgroundResource(R.drawable.free_download_icon);
            btn.setText("Free Download");
        } else if (protype.equals("free_trial")) {
            btn.setBackgroundResource(R.drawable.free_trail_icon);
            btn.setText("Free Trail");
        } else if (protype.equals("rebate")) {
            btn.setBackgroundResource(R.drawable.rebate_icon);
            btn.setText("Rebate");
        } else if (protype.equals("reward")) {
            btn.setBackgroundResource(R.drawable.reward_icon);
            btn.setText("Reward");
        } else {
            btn.setBackgroundResource(R.drawable.percent_off_icon);
            btn.setText(num + "% off");
        }
    }



    /**
     * Same layout as setTitle, but a long title keeps f characters before "...." instead of f − 5.
     * With f = 106, the first 106 characters stay.
     */
    public static void setDetailsTitle(TextView mTextView, String title, String table, Context ctx) {
        LogUtils.e("setTitle:" + table);
        String width = getScreen(ctx)[0];
        int f = (int) (Float.valueOf(width) / 20.2105f) * 2;
        if (f <= title.length()) {
            // substring(0, f) needs f to be at least 0; f can only be negative if getScreen
            // reports a negative width.
            title = title.substring(0, f) + "";
            title = title + "....";
        }
        title += " icon";
        SpannableString msp = new SpannableString(title);
        Drawable drawable = ctx.getResources().getDrawable(R.drawable.coupon_icon);
        if (table.equals("free_shipping")) {
            drawable = ctx.getResources().getDrawable(R.drawable.freeshipping_icon);
        } else if (table.equals("instore")) {
            drawable = ctx.getResources().getDrawable(R.drawable.printable_icon);

        } else if (table.equals("sale")) {
            drawable = ctx.getResources().getDrawable(R.drawable.deal_icon);

        }

        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        msp.setSpan(new ImageSpan(drawable), msp.length() - 4, msp.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTextView.setText(msp);

    }


    /**
     * 获取当前时区ID
     *
     * @return
     */
    public static String getTzone() {
        // Returns the ID of the device's default time zone, the same zone the date formatters here
        // use.
        TimeZone tz = TimeZone.getDefault();
        String s = tz.getID();
        return s;
    }


    /**
     * 根据Uri获取文件路径
     *
     * @param uri
     * @param ctx
     * @return
     */
    public static String getPath(Uri uri, Activity ctx) {
        // Stays an empty string when the query returns no cursor, so callers get "" rather than
        // null in that case.
        String filePath = "";
        String[] projection = {"_data"};
        // managedQuery ties the cursor to the activity's lifecycle; "_data" is the media column
        // that holds a file-system path.
        Cursor cursor = ctx.managedQuery(uri, projection, null, null, null);
        if (cursor != null) {
            int columnIndex = cursor.getColumnIndexOrThrow("_data");
            // The return value of moveToFirst is not checked, so reading the column below assumes
            // the query returned at least one row.
            cursor.moveToFirst();
            filePath = cursor.getString(columnIndex);
            try {
                // 4.0以下需要手动关闭cursor
                if (Integer.parseInt(Build.VERSION.SDK) < 14) {
                    // Build.VERSION.SDK is a string, which is why it goes through parseInt; a
                    // parse failure is swallowed and the cursor is left open.
                    cursor.close();
                }
            } catch (Exception e) {
            }
        }
        return filePath;
    }


    /**
     * 根据字节数组来获取bitmap
     *
     * @param bytes
     * @param opts
     * @return
     */
    public static Bitmap getPicFromBytes(byte[] bytes, BitmapFactory.Options opts) {
        // A null array returns null. With opts present, options such as sample size or bounds-only
        // decoding apply, and the decoder returns null for bytes it cannot decode.
        if (bytes != null)
            if (opts != null) {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length,
                        opts);
            } else {
                return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
            }
        return null;
    }


    /**
     * 读取一个文件到byte[]中
     *
     * @param file 被读取的文件
     * @return 返回读取到的数据
     * @throws IOException 文件太大，或者读取错误
     */
    public static byte[] getBytesFromFile(File file) throws IOException {
        // Reads the whole file into one array sized from file.length(). The length is taken after
        // the stream opens, so a file that grows meanwhile is only read up to that length.
        InputStream is = new FileInputStream(file);
        long length = file.length();
        // Arrays are indexed by int, so a file over Integer.MAX_VALUE bytes cannot fit and is
        // rejected before allocation.
        if (length > Integer.MAX_VALUE) {
            // 文件太大了
            throw new IOException("File is to large " + file.getName());
        }
        // 创建一个数据来保存文件数据
        byte[] bytes = new byte[(int) length];
        // 读取数据到byte数组中
        int offset = 0;
        int numRead = 0;
        // A single read can return fewer bytes than asked for, so the loop keeps reading until the
        // array is full or read returns −1 at end of stream.
        while (offset < bytes.length
                && (numRead = is.read(bytes, offset, bytes.length - offset)) >= 0) {
            offset += numRead;
        }
        // 确保所有数据均被读取
        if (offset < bytes.length) {
            // Offset below the array length means the stream ended early, for example because the
            // file shrank after its length was taken.
            throw new IOException("Could not completely read file "
                    + file.getName());
        }
        // Close the input stream and return bytes
        is.close();
        return bytes;
    }


    /**
     * 从输入流中获取字节数组
     *
     * @param inStream
     * @return
     * @throws Exception
     */
    public static byte[] readStream(InputStream inStream) throws Exception {
        // Copies the stream to memory in 1 KB chunks until read returns −1. An empty stream yields
        // a zero-length array.
        byte[] buffer = new byte[1024];
        int len = -1;
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();

        while ((len = inStream.read(buffer)) != -1) {
            outStream.write(buffer, 0, len);
        }

        byte[] data = outStream.toByteArray();
        outStream.close();
        // Closes the caller's stream as well as its own buffer, so callers must not use inStream
        // after this returns.
        inStream.close();
        return data;
    }


    /**
     * 加载本地图片
     *
     * @param url
     * @return
     */
    public static Bitmap getLoacalBitmap(String url) {
        // Returns null only when the file cannot be opened. A file that opens but is not an image
        // also yields null, because decodeStream returns null.
        try {
            FileInputStream fis = new FileInputStream(url);
            try {
                // The finally block closes the stream after decoding even though the return
                // happens inside try; close errors are ignored.
                return BitmapFactory.decodeStream(fis); // /把流转化为Bitmap图片
            } finally {
                try {
                    fis.close();
                } catch (IOException e) {
                }
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }


    /**
     * 格式化录音时间
     *
     * @param recodeTime （单位：毫秒；）
     * @return
     */
    public static String FormatTime(String recodeTime) {
        String s1 = "";
        // recodeTime is milliseconds as text; integer division drops partial seconds, so "125999"
        // becomes 125 seconds.
        int s = (int) (Long.valueOf(recodeTime) / 1000);//秒
        // Only values strictly above 60 split into minutes: 125 s gives "2'5''", while exactly 60
        // s stays "60''". Seconds are not zero-padded here.
        if (s > 60) {
            int m = s / 60;
            s = s % 60;
            s1 = m + "'" + s + "''";
        } else {
            s1 = s + "''";
        }
        return s1;
    }

    /**
     * 格式化 视频时间 （0：0）
     */
    public static String FormatVideoTime(String date) {
        long date2 = Long.valueOf(date);
        // Rounds to the nearest second rather than truncating: 65,400 ms gives 65 s, and 59,600 ms
        // rounds to 60 and prints "1:00".
        int s = Math.round(date2 / 1000f);
        String s1 = "";
        // Seconds are always padded to two digits and minutes never are: 65 s gives "1:05", 7 s
        // gives "0:07", and 600 s gives "10:00".
        if (s >= 60) {
            int m = s / 60;
            s = s % 60;
            if (s >= 10) {
                s1 = m + ":" + s;
            } else
                s1 = m + ":0" + s;
        } else {
            if (s >= 10) {
                s1 = "0:" + s;
            } else
                s1 = "0:0" + s;
        }
        return s1;
    }

    /**
     * 删除文件
     *
     * @param path
     */
    public static void delFile(String path) {
        File file = new File(path);
        // Only an existing regular file is deleted; a directory or a missing path is left alone,
        // and the result of delete is not checked.
        if (file.exists() && file.isFile()) {
            file.delete();
        }
    }

    /**
     * copy file
     *
     * @param src  要被copy的文件
     * @param dest 目标文件
     * @throws IOException
     */
    public static void copyFile(String src, String dest) throws IOException {

        FileInputStream in = new FileInputStream(src);
        File file = new File(dest);
        // FileOutputStream creates the file anyway; an existing dest is truncated, so its old
        // contents are replaced.
        if (!file.exists()) {
            file.createNewFile();
        }
        FileOutputStream out = new FileOutputStream(file);
        int c;
        byte buffer[] = new byte[1024];
        // Reads up to 1 KB at a time but writes the chunk one byte per call, for c bytes each
        // pass.
        while ((c = in.read(buffer)) != -1) {
            for (int i = 0; i < c; i++)
                out.write(buffer[i]);
        }
        in.close();
        out.close();
    }

    /**
     * 数组转换成String,分号分割
     *
     * @param arrs
     * @return
     */
    public static String arrToString(ArrayList<String> arrs) {
        // Joins with ";" and no trailing separator: ["a", "b", "c"] gives "a;b;c", a single item
        // gives itself, and an empty list gives "".
        String result = "";
        for (int i = 0; i < arrs.size(); i++) {
            if (i == arrs.size() - 1) {
                result += arrs.get(i);
            } else {
                result += arrs.get(i) + ";";
            }
        }
        return result;
    }


    @SuppressLint("NewApi")
    public static Bitmap createVideoThumbnail(String filePath) {
        // Grabs one frame from the video file, or returns null if the source cannot be set or no
        // frame is found.
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        Bitmap bitmap = null;
        try {
            retriever.setDataSource(filePath);
            // getFrameAtTime takes microseconds, so 1000 is one millisecond in.
            // OPTION_PREVIOUS_SYNC picks the sync frame at or before that time.
            bitmap = retriever.getFrameAtTime(1000, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);// 取得视频的画面
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (RuntimeException ex) {
        } finally {
            try {
                // Release runs in finally so the native retriever is freed on success and on each
                // caught failure; errors while releasing are ignored.
                retriever.release();
            } catch (RuntimeException | java.io.IOException ex) {
                // Ignore failures while cleaning up.
            }
        }

        return bitmap;

    }

    public static Bitmap getVideoThumbnail(String videoPath, int width,
                                           int height, int kind) {
        Bitmap bitmap = null;
        // Produces a platform thumbnail whose size class is set by kind, then fits it to the width
        // and height requested.
        bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
        // extractThumbnail scales and center-crops to width×height; OPTIONS_RECYCLE_INPUT recycles
        // the intermediate bitmap from the step above.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, width, height,
                ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        return bitmap;
    }

    /**
     * 打开远程文件
     */
    public static MediaPlayer playUriYuyin(final Context context, final MediaPlayer m, final String resource) {
        // Reset, data source, prepare and start run on a new background thread, because prepare
        // blocks while a remote resource loads.
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Uri uri = Uri.parse(resource);
                    // reset returns the player to its idle state, which setDataSource requires
                    // when the player was used before.
                    m.reset();
                    ;
                    m.setDataSource(context, uri);
                    m.prepare();
                    m.start();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
        // Returns the same player immediately, before preparation has finished, so it may not be
        // playing yet; failures are only printed on the worker thread.
        return m;
    }

    /**
     * 根据结束时间与开始时间判断状态
     *
     * @param sdate
     * @return string
     */
    public static String getDistance(String sdate, String start_time) {
        // Classifies the span from start_time to sdate: "out" if it is negative, "will" if it is
        // at most 24 hours, else "active". Empty or null sdate keeps "active".
        String str = "active";

        if (sdate != null && !sdate.equals("")) {
            Date time = toDate(sdate);
            Date starttime = toDate(start_time);
            Log.e("outtime:", time + "");
            Log.e("starttime:", starttime + "");
            Log.e("outtime1:", time.getTime() + "");
            Log.e("starttime2:", starttime.getTime() + "");
            Calendar cal = Calendar.getInstance();

            // Long division truncates toward zero, so any gap under one hour in either direction
            // gives 0: +30 min and −30 min both land in the branch below.
            long time2 = (time.getTime() - starttime.getTime()) / (1000 * 60 * 60); //*小时
            Log.e("uuuu:", time2 + "");
            // Inside one hour the sign of the raw milliseconds decides: an end time 30 min after
            // the start is "will", and 30 min before it is "out".
            if (time2 == 0) {
                int mtimr = (int) (time.getTime() - starttime.getTime());
                double mint = Math.max((time.getTime() - starttime.getTime()) / (1000 * 60), 1); //*分钟
                if (mtimr >= 0) { //*毫秒大于0
                    str = "will";
                } else {
                    str = "out";//已过期
                }
            } else {
                double ftime = (double) time2;
                Log.e("mmmmm:", ftime + "");
                // Whole hours from 1 to 24 mean "will". For example, 5 h gives "will", −2 h gives
                // "out", and 30 h gives "active".
                if (ftime >= 0 && ftime <= 24) {
                    str = "will";
                } else if (ftime < 0) {
                    str = "out";
                } else {
                    str = "active";
                }

            }
        }

        return str;
    }

    /**
     * 把yyyy-MM-dd HH:mm格式的时间转换为MM/dd/yyyy hh:mm:ss格式
     *
     * @param expireTime
     * @return string
     */
    public static String changeDate(String expireTime) {
        // Only strings of 19 or more characters, the length of "yyyy-MM-dd HH:mm:ss", are
        // converted; shorter ones are returned unchanged.
        if (expireTime.length() >= 19) {

            DateFormat format1 = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss");

            Date dDate = null;
            // DateFormat.parse(String) reads from the start and ignores text it does not need, so
            // trailing ":ss" is skipped and the seconds are always lost.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            try {
                dDate = format.parse(expireTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The output uses the 12-hour "hh" with no AM/PM marker, and seconds print as "00": a
            // time part of "14:30:45" becomes "02:30:00".
            expireTime = format1.format(dDate);

        }
        return expireTime;
    }

    /**
     * 根据结束时间与当前时间判断是否即将过期
     *
     * @param sdate
     * @return
     */
    public static String getWillOut(String sdate) {
        // Same classes as getDistance, measured from now to sdate, in whole hours truncated toward
        // zero.
        String str = "active";
        Long ftime = Long.valueOf(0);
        if (sdate != null && !sdate.equals("")) {
            Date time = toDate(sdate);
            Calendar cal = Calendar.getInstance();
            // Example: an sdate 5 h ahead gives 5 and "will"; 3 h ago gives −3 and "out"; 48 h
            // ahead gives 48 and keeps "active".
            long time2 = (time.getTime() - cal.getTimeInMillis()) / (1000 * 60 * 60); //*小时
            if (time2 == 0) {
                int mtimr = (int) (time.getTime() - cal.getTimeInMillis());
                double mint = Math.max((time.getTime() - cal.getTimeInMillis()) / (1000 * 60), 1); //*分钟
                if (mtimr >= 0) { //*毫秒大于0
                    str = "will";
                } else {
                    str = "out";//已过期
                }
            } else {
                ftime = time2;
                // Values above 24 match neither branch, so str keeps its initial "active".
                if (ftime >= 0 && ftime <= 24) {
                    str = "will";
                } else if (ftime < 0) {
                    str = "out";
                }

            }
        }
        return str;
    }

    /**
     * Parses "yyyy-MM-dd HH:mm:ss" text with the calling thread's own formatter, and returns null
     * when the text does not parse.
     */
    public static Date toDate(String sdate) {
        Date d = null;
        try {
            d = dateFormater.get().parse(sdate);
        } catch (ParseException e) {
        }
        return d;
    }

    // 日期格式yyyy-MM-dd HH:mm:ss
    private static final ThreadLocal<SimpleDateFormat> dateFormater = new ThreadLocal<SimpleDateFormat>() {

        // SimpleDateFormat keeps parsing state in the instance, so each thread gets its own copy
        // through ThreadLocal instead of sharing one.
        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        }
    };

    // 日期格式yyyy-MM-dd
    private static final ThreadLocal<SimpleDateFormat> dateFormater2 = new ThreadLocal<SimpleDateFormat>() {

        @Override
        protected SimpleDateFormat initialValue() {
            return new SimpleDateFormat("yyyy-MM-dd");
        }
    };

    public static boolean isNumeric(String str) {
        // The star quantifier also matches an empty string, so "" returns true; "12a" and "-1"
        // return false.
        Pattern pattern = Pattern.compile("[0-9]*");
        return pattern.matcher(str).matches();
    }

    public static Bitmap big(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        matrix.postScale(1.5f, 1f); //长和宽放大缩小的比例
        // Crops the bottom-right quarter starting at half width and height, then stretches it 1.5×
        // horizontally: a 200×100 bitmap becomes 150×50.
        Bitmap resizeBmp = Bitmap.createBitmap(bitmap, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, bitmap.getWidth() / 2,
                bitmap.getHeight() / 2, matrix, true);
        return resizeBmp;
    }

    /**
     * convert Bitmap to Drawable
     *
     * @return Drawable
     */
    public static Drawable convertBitmap2Drawable(Bitmap bitmap) {
        // Built without a Resources object, so the drawable does not adjust for screen density.
        BitmapDrawable bd = new BitmapDrawable(bitmap);
        return (Drawable) bd;
    }

    /**
     * convert Bitmap to byte array
     *
     * @return bytes
     */
    public static Object Bitmap2Bytes(Bitmap bitmap) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect. The returned Object holds a
        // byte[] of the encoded image.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

    /**
     * 得到屏幕的宽度和高度
     *
     * @param ctx
     * @return
     */
    public static String[] getScreen(Context ctx) {
        // Width and height in pixels, as decimal strings, from the window's default display. ctx
        // must be an Activity or the cast throws.
        String[] sizes = {"", ""};
        DisplayMetrics dm = new DisplayMetrics();  //创建了一张白纸
        ((Activity) ctx).getWindowManager().getDefaultDisplay().getMetrics(dm);  //给白纸设置宽高
        int width = dm.widthPixels; //得到宽度
        int height = dm.heightPixels;
        sizes[0] = width + "";
        sizes[1] = height + "";
        return sizes;
    }


    /**
     * 根据权限查找ProviderInfo的authority
     * 如果找不到,返回null
     */
    private static String getAuthorityFromPermission(Context context, String permission) {
        // Scans the providers of every installed package and returns the authority of the first
        // one whose read or write permission equals the given name.
        if (permission == null) return null;
        List<PackageInfo> packs = context.getPackageManager()
                .getInstalledPackages(PackageManager.GET_PROVIDERS);

        if (packs != null) {
            for (PackageInfo pack : packs) {
                ProviderInfo[] providers = pack.providers;
                if (providers != null) {
                    for (ProviderInfo provider : providers) {
                        // The read permission is checked before the write permission, though
                        // either match returns the same provider's authority.
                        if (permission.equals(provider.readPermission))
                            return provider.authority;
                        if (permission.equals(provider.writePermission))
                            return provider.authority;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 验证邮箱
     */
    public static boolean checkEmail(String email) {
        // A null email makes matcher throw, and the catch turns that into false.
        boolean flag = false;
        try {

            String check = "^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$";
            Pattern regex = Pattern.compile(check);
            Matcher matcher = regex.matcher(email);
            flag = matcher.matches();

        } catch (Exception e) {
            flag = false;

        }
        return flag;

    }
    /*
   * 更新我的收藏store
   */

    public static void update_save_store(List<TopStoreModel> list_data, Context context) {
        // Asks the local collection store for entries, passing 5 as the limit argument, and
        // rebuilds the shared Config.my_save_store list from them.
        ArrayList<CollectCategories> list = new CollectCategoriesControl(context).queryAllByIndex_limit(5);
        // Clearing first keeps earlier entries from piling up across calls; the list then holds
        // only what this query returned.
        if (Config.my_save_store.size() > 0) {
            Config.my_save_store.clear();
        }
        // Each entry becomes a HomeCouponModel with dealID as ID, noimage as Logo and title as
        // Name, in the query's order.
        for (int i = 0; i < list.size(); i++) {
            HomeCouponModel topmodel = new HomeCouponModel();
            topmodel.ID = list.get(i).dealID;
            topmodel.Logo = list.get(i).noimage;
            topmodel.Name = list.get(i).title;
            Config.my_save_store.add(topmodel);
        }
    }

    /** The sync bar after a sync: "synced" with its tick, or "Sync failed" with the sync button back. */
    public static void showSyncResult(boolean ok, View tick, TextView text, View syncButton) {
        // Each branch changes the visibility of one view only; the other view keeps whatever state
        // the caller last gave it.
        if (ok) {
            tick.setVisibility(View.VISIBLE);
            text.setText("All offers synced");
        } else {
            syncButton.setVisibility(View.VISIBLE);
            text.setText("Sync failed");
        }
    }

    /** True for an http(s) page on the host of opened, the page the app itself opened; web page bridges answer only such pages. */
    public static boolean isTrustedPage(String page, String opened) {
        // Either argument null means no match. A page with no host, such as a relative or
        // scheme-only URI, also returns false below.
        if (page == null || opened == null) return false;
        Uri uri = Uri.parse(page);
        String scheme = uri.getScheme();
        // Only the page's scheme must be http or https. The opened address contributes only its
        // host, compared ignoring case, so its scheme, port and path are not checked.
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && uri.getHost() != null && uri.getHost().equalsIgnoreCase(Uri.parse(opened).getHost());
    }
}
