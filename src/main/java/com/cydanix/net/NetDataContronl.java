/*
 * Sends one add or delete of a saved coupon or merchant to the sync endpoint and reacts to the
 * server's reply. The caller builds it with a Context, which supplies shared preferences,
 * resources and toasts. The caller then calls saveOrDelete with an object id, a type constant, an
 * operate constant and an optional button. The POST runs asynchronously. Its callback updates
 * shared flags in Config and, when points come back, shows them on the button with two animations.
 */
package com.cydanix.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.Toast;

import com.cydanix.R;
import com.cydanix.config.Config;
import com.cydanix.utils.MD5Util;
import com.cydanix.utils.Nettokentime;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONObject;

//通过网络同步 Mybag 数值
public class NetDataContronl {
     public Context ctx;
     /**
      * Only the action is fixed in the query string; everything else for the request travels as
      * POST body parameters.
      */
     String url = "https://api.example/mobile/mobile_v18.php?action=syncsingle";

    /**
     * The two type constants are the values sent as the objtype parameter.
     */
    public final static  String ObjCoupon_type="coupon";
    public final static  String ObjStores_type="merchant";
    /**
     * The two operate constants are the values sent as the operate parameter.
     */
    public final static  String Add_openrate="add";
    public final static  String Delete_openrate="delete";


    public NetDataContronl(Context ctx) {
        this.ctx=ctx;
    }
    //对商户关注的新增和删除操作
    // @param  couponsId  优惠券ID
    public void saveOrDelete(String couponsId,String  objtype,String Operate,final Button btn){//Operate(delete/add)
        // Config.islogin becomes "yes" on every call, before the user id check, so it is set even
        // when no request is sent.
        Config.islogin="yes";
        final  SharedPreferences sp = ctx.getSharedPreferences("username", Context.MODE_APPEND);
        // A missing "userid" key yields an empty string, which skips the request entirely, so no
        // callback runs and nothing else changes.
        final String userId=sp.getString("userid","");//userID
        if(!userId.equals("")){
            RequestParams params = new RequestParams();
            LogUtils.e(couponsId+"");
            LogUtils.e(userId+"");
            LogUtils.e("objtype:"+objtype);
            LogUtils.e("Operate:"+Operate);
            params.addBodyParameter("objtype",objtype);
            params.addBodyParameter("objid",couponsId);
            params.addBodyParameter("uid",Config.UID);
            params.addBodyParameter("os", "android");
            Nettokentime netime = new Nettokentime();
            netime.getGMTTime();
            // The token is the MD5 of a fixed prefix joined with Config.nowTime, which is read
            // right after getGMTTime is called.
            params.addBodyParameter("token",MD5Util.MD5("syncsingleMBG"+Config.nowTime));
            params.addBodyParameter("sid",Config.SID);
            params.addBodyParameter("objid", couponsId);
            params.addBodyParameter("site", "csus");
            params.addBodyParameter("userid", userId);
            params.addBodyParameter("operate", Operate);
            params.addBodyParameter("timestamp",(System.currentTimeMillis()+"").trim());
            // urlt is built only for the log line below; the request itself goes to url with the
            // body parameters.
            String urlt=url+"&objtype="+objtype+"&objid="+couponsId+"&site=csus"+"&userid="+userId+"&operate="+Operate+
                    "&timestamp="+(System.currentTimeMillis()+"").trim();
            LogUtils.e("url:"+urlt);
            HttpUtils http = new HttpUtils();
            http.send(HttpRequest.HttpMethod.POST,
                    url,
                    params,
                    new RequestCallBack<String>() {

                        @Override
                        public void onStart() {
                        }

                        @Override
                        public void onLoading(long total, long current, boolean isUploading) {
                        }

                        @Override
                        public void onSuccess(ResponseInfo<String> responseInfo) {
                            LogUtils.e(responseInfo.result);
                            // These defaults hold when parsing fails. If "point" is missing,
                            // getString throws before "result" is read, so status stays empty and
                            // none of the branches below match.
                            String point="0";
                            String status="";
                            try {
                                JSONObject jo=new JSONObject(responseInfo.result);
                                point=jo.getString("point");
                                status=jo.getString("result");
                            }catch(Exception e){

                            }
                            // An "ex" result switches the shared Config.USERSTATUS to read-only
                            // for the rest of the app.
                            if( "ex".equals(status)){//用户成为只读状态
                                Config.USERSTATUS="ReadOnly";
                            }
                            if( "totalex".equals(status)){//提示用户
                                Toast.makeText(ctx, ctx.getResources().getString(R.string.pointsout), 300).show();
                            }

                            // For example, a reply of {"result":"true","point":"5"} with a
                            // non-null button sets Config.pointadd and shows "+5". Status and the
                            // null check come first, so a missing button is never touched.
                            if("true".equals(status)&&btn!=null&&Integer.valueOf(point)>0){
                                Config.pointadd="yes";
                                // alpha plays at once. alphal starts 1500 ms later through the
                                // Handler, so the "+points" label animates in and then out.
                                final Animation alpha = AnimationUtils.loadAnimation(ctx,R.anim.alpha);
                                final Animation alphal= AnimationUtils.loadAnimation(ctx, R.anim.alaphl);
                                btn.setVisibility(View.VISIBLE);
                                btn.setTextColor(ctx.getResources().getColor(R.color.giftcardActive));
                                btn.setText("+"+point);
                                btn.startAnimation(alpha);
                                Handler h=new Handler();
                                    h.postDelayed(new Runnable() {
                                        public void run() {
                                            btn.startAnimation(alphal);
                                        }
                                    }, 1500);
                            }

                        }

                        // Failures are ignored: no toast, no flag change, no button update.
                        @Override
                        public void onFailure(HttpException error, String msg) {
                        }
                    });
        }
    }
}
