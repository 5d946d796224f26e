/*
 * Sends the app's form-encoded HTTP POST requests to a backend and turns the JSON replies into
 * model lists. Each request method opens its own DefaultHttpClient and posts an action along with
 * the uid and sid held in Config and its own fields. It returns the reply body as a string, or
 * "error" when the status is not 200 or the call throws. Callers pass that string to a matching
 * parser such as MerchantJson or CategoryDetailJson. Every 200 reply and every
 * ClientProtocolException is recorded through dataNetWorkLoad, and several methods delete the
 * "action" file when the reply's logstatus is "success".
 */
package com.cydanix.net;

import android.annotation.SuppressLint;
import android.util.Log;

import com.cydanix.config.Config;
import com.cydanix.model.Category;
import com.cydanix.model.Coupon;
import com.cydanix.model.HomeCouponModel;
import com.cydanix.model.StoreModel;
import com.cydanix.model.TextAndImage;
import com.cydanix.utils.Utils;
import com.cydanix.utils.file.FileCacheUtils;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.util.LogUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-request state in the fields it uses; each request builds and shuts down its own
 * client, and the parsers read only their argument.
 */
public class NetService {
	HttpResponse
	respsonse;
	/**
	 * Used only to delete the "action" file after a reply whose logstatus is "success".
	 */
	FileCacheUtils file = new FileCacheUtils();
	/**
	 * A separate FileCacheUtils instance that dataNetWorkLoad writes each request record into
	 * under the name "action2".
	 */
	private FileCacheUtils memorycache = new FileCacheUtils();

	// 请求首页接口
	public String HomepageService(String Url, String action) {
		// Stays "error" unless a 200 reply is read, so callers must test for this value before
		// parsing; a non-200 status also writes no record.
		String result = "error";
		// A new client for each call; the finally block shuts down its connection manager, so no
		// connection outlives the request even when it throws.
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		// Start time from Utils; it becomes the start field of the record, and Utils.cutDiffer
		// turns it into the elapsed value.
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			Log.i("--uid----", (Config.UID));
			Log.i("--sid----", (Config.SID));
			// Form fields for the home request: the action plus the session values uid and sid
			// from Config and the device type.
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			nameValuePairs.add(new BasicNameValuePair("devtype",
					Config.DEVICE_TYPE));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			// execute blocks until the reply arrives; on Android, network calls on the main thread
			// throw NetworkOnMainThreadException, so this must run on a worker thread.
			HttpResponse response = httpclient.execute(httppost);
			// 判断是否请求成功
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());
				// Success record with flag "1"; the size field is the body's character count from
				// result.length(), not its byte count.
				dataNetWorkLoad(action, starttime + "", result.length() + "",
						Utils.cutDiffer(starttime) + "", "1", "");
				Log.i("=============", result);

			}
		} catch (ClientProtocolException e) {
			// Protocol failures are recorded with flag "0", an empty size and the exception's
			// text, while an IOException below is only printed, so connection or read failures
			// leave no record.
			dataNetWorkLoad(action, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Runs on success and failure alike, releasing the client's connections before the
			// result is returned.
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 请求商家接口
	public String MerchantService(String Url, String action,
			String merchantid, String table, String page) {
		// Same flow as HomepageService, but the form carries merchantid, table and page, and
		// devtype is not sent.
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(7);
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs
					.add(new BasicNameValuePair("merchantid", merchantid));
			nameValuePairs.add(new BasicNameValuePair("table", table));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			LogUtils.i("uid:" + Config.UID);
			LogUtils.i("sid:" + Config.SID);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());

				// 记录操作数据
				dataNetWorkLoad(action, starttime + "", result.length() + "",
						Utils.cutDiffer(starttime) + "", "1", "");
			}
			
		} catch (ClientProtocolException e) {
			dataNetWorkLoad(action, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 请求所有Category数据
	public String AllCategoryService(String Url, String action) {
		// Same request flow; on a 200 reply it also inspects logstatus before returning the raw
		// body.
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(4);
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());

				// 记录操作数据
				dataNetWorkLoad(action, starttime + "", result.length() + "",
						Utils.cutDiffer(starttime) + "", "1", "");

				// If the body is not JSON or lacks logstatus, the JSONException is caught here and
				// result is still returned unchanged.
				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("logstatus");
					if (status.equals("success")) {
						// Only a logstatus of exactly "success" deletes the "action" file; any
						// other value leaves it in place.
						file.deleteFile("action");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad(action, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 请求所属Category的数据
	public String CategoryDetailService(String Url, String action,
			String categoryid, String page, String userid,String order, String saveids) {
		// Same flow as AllCategoryService, with category, page, order and user fields added to the
		// form.
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
			long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(8);
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("categoryid", categoryid));
			nameValuePairs.add(new BasicNameValuePair("page", page));
			nameValuePairs.add(new BasicNameValuePair("order", order));
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			// The saveids argument is sent under the form key savedids.
			nameValuePairs.add(new BasicNameValuePair("savedids", saveids));
			LogUtils.e("url==="+Url + action + "&categoryid=" + categoryid + "&page="
					+ page + "&userid=" + userid + "&uid=" + Config.UID
					+ "&sid=" + Config.SID + "&savedids=" + saveids);
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());

				// 记录操作数据
				dataNetWorkLoad(action, starttime + "", result.length() + "",
						Utils.cutDiffer(starttime) + "", "1", "");

				try {
					JSONObject json = new JSONObject(result);
					String status = json.getString("logstatus");
					if (status.equals("success")) {
						file.deleteFile("action");
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad(action, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 请求重要的Store数据
	public String PopStoreService(String Url, String action, String userid,
			String storeids) {
		// Posts the user id and a storeids value with the session fields and returns the raw body.
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("action", action));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			LogUtils.i("uid:" + Config.UID);
			LogUtils.i("sid:" + Config.SID);
			nameValuePairs.add(new BasicNameValuePair("storeids", storeids));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				// 获得响应信息
				result = EntityUtils.toString(response.getEntity());

				// 记录操作数据
				dataNetWorkLoad(action, starttime + "", result.length() + "",
						Utils.cutDiffer(starttime) + "", "1", "");

				try {
					JSONObject json = new JSONObject(result);
					json.getString("logstatus");

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad(action, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 请求merchantpage下的Store和Coupon／Deal
	public String notic_service(String SUB_ID, String id, String type,
			String settop, String Url, String issave, String userid) {
		LogUtils.i("sid:" + Config.SID);
		// Posts a merchantpage request; the caller picks the identifier's key, the table type and
		// the flags.
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(14);
			// Every call sends the fixed site value "csus".
			nameValuePairs.add(new BasicNameValuePair("site", "csus"));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));

			nameValuePairs
					.add(new BasicNameValuePair("action", "merchantpage"));
			// SUB_ID is used as the form key and id as its value, so the caller chooses which
			// identifier field the server receives.
			nameValuePairs.add(new BasicNameValuePair(SUB_ID, id));
			nameValuePairs.add(new BasicNameValuePair("table", type));
			// Fixed page size of 500 items for each request.
			nameValuePairs.add(new BasicNameValuePair("perpage", "500"));
			nameValuePairs.add(new BasicNameValuePair("issave", issave));
			nameValuePairs.add(new BasicNameValuePair("userid", userid));
			// When Config.serchpage is "yes", id is sent a second time under the key "key".
			if (Config.serchpage.equals("yes")) {
				nameValuePairs.add(new BasicNameValuePair("key", id));
			}
			nameValuePairs.add(new BasicNameValuePair("settop", settop));
			// pageid comes from the shared Config.hometagid, so it reflects whatever page was last
			// stored there.
			nameValuePairs.add(new BasicNameValuePair("pageid", Config.hometagid));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				// The record type is always "merchantpage", whatever table was requested.
				dataNetWorkLoad("merchantpage", starttime + "", result.length()
						+ "", Utils.cutDiffer(starttime) + "", "1", "");
			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad("merchantpage", starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);

			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	/**
	 * Posts keyword with the fixed action "suggest" and returns the reply body unparsed.
	 */
	public String addStoreSearch(String Url, String keyword) {
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();
		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("site", "csus"));
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));

			LogUtils.e("SearchService:" + keyword);
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("action", "suggest"));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				dataNetWorkLoad("suggest", starttime + "", result.length()
						+ "", Utils.cutDiffer(starttime) + "", "1", "");

			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad("suggest", starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;

	}

	/**
	 * The type argument is used both as the form's action and as the record type passed to
	 * dataNetWorkLoad.
	 */
	public String SearchService(String Url, String keyword, String type) {
		String result = "error";
		HttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(Url);
		long starttime = Utils.getCurrentData();

		try {

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(6);
			nameValuePairs.add(new BasicNameValuePair("site", "csus"));
			nameValuePairs.add(new BasicNameValuePair("keyword", keyword));
			nameValuePairs.add(new BasicNameValuePair("sid", Config.SID));
			nameValuePairs.add(new BasicNameValuePair("uid", Config.UID));
			nameValuePairs.add(new BasicNameValuePair("action", type));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			HttpResponse response = httpclient.execute(httppost);
			if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
				result = EntityUtils.toString(response.getEntity());
				
				
				dataNetWorkLoad(type, starttime + "", result.length()
						+ "", Utils.cutDiffer(starttime) + "", "1", "");
			}
		} catch (ClientProtocolException e) {
			dataNetWorkLoad(type, starttime + "", "", Utils
					.cutDiffer(starttime) + "", "0", "" + e);
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
		return result;
	}

	// 解析重要Store数据
	public List<StoreModel> PopstoreJson(String Message) {
		List<StoreModel> ps = new ArrayList<StoreModel>();
		JSONObject jsons;
		try {
			// The list stays empty unless result is a positive number: zero or negative values
			// skip the block, and a missing or non-numeric result throws and is caught.
			int id = new JSONObject(Message).getInt("result");
			if (id > 0) {
				jsons = new JSONObject(Message);
				JSONArray array = jsons.getJSONArray("data");
				// Gson maps each element of data onto StoreModel by field name; only JSONException
				// is caught, so a Gson parse failure reaches the caller.
				Gson gson = new Gson();// 创建Gson
				// 转成list
				ps = gson.fromJson(array.toString(),
						new TypeToken<List<StoreModel>>() {
						}.getType());
				// optString gives an empty string when logstatus is absent, so the delete is
				// skipped.
				String status = new JSONObject(Message).optString("logstatus");
				Log.d("----------", status);
				if (status.equals("success")) {
					file.deleteFile("action");
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return ps;
	}

	// 解析首页store数据
	public List<HomeCouponModel> TopstoreJson(String Message) {

		List<HomeCouponModel> ps = new ArrayList<HomeCouponModel>();
		JSONObject jsons;
		try {
			// The result value is read but not compared; a missing result throws, and the method
			// returns an empty list.
			new JSONObject(Message).getString("result");
			jsons = new JSONObject(Message);
			JSONArray array = jsons.getJSONArray("data");
			Gson gson = new Gson();// 创建Gson
			// 转成list
			ps = gson.fromJson(array.toString(),
					new TypeToken<List<HomeCouponModel>>() {
					}.getType());
			String status = new JSONObject(Message).optString("logstatus");
			if (status.equals("success")) {
				file.deleteFile("action");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ps;
	}

	// 解析Merchant数据
	public ArrayList<TextAndImage> MerchantJson(String Message) {
		ArrayList<TextAndImage> arraylist = new ArrayList<TextAndImage>();

		JSONObject json;
		try {
			json = new JSONObject(Message);
			// Only a positive result leads to parsing; otherwise the empty list is returned by the
			// final return.
			int result = json.getInt("result");

			if (result > 0) {
				JSONObject jsons = new JSONObject(Message);
				JSONArray array = jsons.getJSONArray("data");
				// Each element of data becomes one TextAndImage, in array order.
				for (int i = 0; i < array.length(); i++) {
					TextAndImage user = new TextAndImage();
					JSONObject item = array.getJSONObject(i);
					// optString returns an empty string for a missing key, so each field below is
					// filled, with "" when the key is absent.
					String dealid = item.optString("ID");
					LogUtils.e("dealid:" + dealid);
					String dealname = item.optString("Title");
					String dealcode = item.optString("Code");
					String dealdes = item.optString("Remark");
					String dealexp = item.optString("ExpireTime");
					String dealtype = item.optString("Type");
					String dealimageurl = item.optString("DstUrl");
					String dealouturl = item.optString("outurl");
					String promotiondetail = item.optString("PromotionDetail");
					String promotionoff = item.optString("PromotionOff");
					String restrict = item.optString("Restrict");
					String dsturltype = item.optString("DstUrlType");
					String merchantid = item.optString("MerchantID");
					if (dealid != null) {
						user.setDealID(dealid);
					}
					if (dealname != null) {
						user.setTitle(dealname);
					}
					if (dealcode != null) {
						user.setCode(dealcode);
					}
					// An empty or missing Code is replaced: an item with no Code ends with code
					// "aa".
					if (dealcode.equals("")) {
						user.setCode("aa");
					}
					if (dealdes != null) {
						user.setDescription(dealdes);
					}
					if (dealexp != null) {
						user.setExpireTime(dealexp);
					}
					if (dealtype != null) {
						user.setType(dealtype);
					}
					if (dealouturl != null) {
						user.setOutUrl(dealouturl);
					}
					if (dealimageurl != null) {
						// The DstUrl value goes into the other field, not the image field.
						user.setOther(dealimageurl);
					}
					if (promotiondetail != null) {
						user.setPromotionDetail(promotiondetail);
					}
					if (promotionoff != null) {
						user.setPromotionOff(promotionoff);
					}
					if (restrict != null) {
						user.setRestrict(restrict);
					}
					if (dsturltype != null) {
						user.setDsturltype(dsturltype);
					}
					if (merchantid != null) {
						user.setMerchantid(merchantid);
					}
					// If a later element throws, the items added so far stay in the list, and the
					// final return gives back that partial list.
					arraylist.add(user);
				}
				JSONObject js = new JSONObject(Message);
				String status = js.optString("logstatus");
				Log.d("----------", status);
				if (status.equals("success")) {
					file.deleteFile("action");
				}
				return arraylist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	// json解析
	// 同步信息
	public List<Coupon> sysn_coupons(String Message) {
		List<Coupon> arraylist = new ArrayList<Coupon>();
		try {
			// Expects the whole message to be a JSON array, unlike getCoupons, which reads the
			// array from a data field.
			JSONArray	array = new JSONArray(Message);
			Gson gson = new Gson();
			arraylist = gson.fromJson(array.toString(),
					new TypeToken<List<Coupon>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	@SuppressLint("NewApi")
	public List<Coupon> getCoupons(String Message) {
		LogUtils.i("" + Message);
		JSONArray ps;
		List<Coupon> arraylist = new ArrayList<Coupon>();
		try {
			// A missing data field or a body that is not JSON leaves the list empty.
			ps = new JSONObject(Message).getJSONArray("data");
			Gson gson = new Gson();
			arraylist = gson.fromJson(ps.toString(),
					new TypeToken<List<Coupon>>() {
					}.getType());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	// 解析store
	public ArrayList<TextAndImage> HomepageJson(String Message) {
		ArrayList<TextAndImage> arraylist = new ArrayList<TextAndImage>();
		JSONObject json;

		try {
			json = new JSONObject(Message);

			// Same positive-result gate as MerchantJson, but only ID, Name and Logo are mapped.
			int result = json.getInt("result");
			if (result > 0) {
				JSONObject jsons = new JSONObject(Message);
				JSONArray array = jsons.getJSONArray("data");

				for (int i = 0; i < array.length(); i++) {
					TextAndImage user = new TextAndImage();
					JSONObject item = array.getJSONObject(i);
					String dealid = item.optString("ID");
					String dealname = item.optString("Name");
					String deallogo = item.optString("Logo");
					if (dealid != null) {
						user.setDealID(dealid);
					}
					if (dealname != null) {
						user.setTitle(dealname);
					}
					if (deallogo != null) {
						// Logo is stored as the image, whereas MerchantJson puts its DstUrl into
						// the other field.
						user.setImage(deallogo);
					}
					arraylist.add(user);
				}
				if (new JSONObject(Message).optString("logstatus")
						.equals("success")) {
					file.deleteFile("action");
				}
				return arraylist;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;

	}

	// 解析AllCategory数据
	public List<Category> AllCategoryJson(String Message) {
		JSONArray ps;
		List<Category> arraylist = new ArrayList<Category>();
		try {
			// No result check here: any body with a data array is mapped, and a missing data field
			// gives an empty list.
			ps = new JSONObject(Message).getJSONArray("data");
			Gson gson = new Gson();// 创建Gson
			arraylist = gson.fromJson(ps.toString(),
					new TypeToken<List<Category>>() {
					}.getType());

			String status = new JSONObject(Message).optString("logstatus");
			Log.d("----------", status);
			if (status.equals("success")) {
				file.deleteFile("action");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	// 解析该Category下所有store数据
	public List<StoreModel> CategoryDetailJson(String Message) {
		JSONArray ps;
		List<StoreModel> arraylist = new ArrayList<StoreModel>();
		try {
			// Same parsing as AllCategoryJson, mapped onto StoreModel; the "action" file is
			// deleted only on a "success" logstatus.
			ps = new JSONObject(Message).getJSONArray("data");
			Gson gson = new Gson();// 创建Gson
			arraylist = gson.fromJson(ps.toString(),
					new TypeToken<List<StoreModel>>() {
					}.getType());

			String status = new JSONObject(Message).optString("logstatus");
			Log.d("----------", status);
			if (status.equals("success")) {
				file.deleteFile("action");
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	// 搜索apiJsON
	public ArrayList<StoreModel> SearchJson(String Message) {
		ArrayList<StoreModel> arraylist = new ArrayList<StoreModel>();
		JSONObject jsons;
		try {
			// No result or logstatus check; only Name, ID and Logo are copied into each
			// StoreModel, so its other fields keep their defaults.
			jsons = new JSONObject(Message);
			JSONArray array = jsons.getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject item = array.getJSONObject(i);
				String dealname = item.optString("Name");
				String dealid = item.optString("ID");
				String deallogo = item.optString("Logo");
				StoreModel storeModel = new StoreModel();
				storeModel.Name = dealname;
				storeModel.ID = dealid;
				storeModel.Logo = deallogo;
				arraylist.add(storeModel);
			}
			// On a JSONException partway through the array, the stores built so far are returned
			// by the final return.
			return arraylist;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return arraylist;
	}

	// 记录操作数据
	public void dataNetWorkLoad(String type, String starttime, String dataSize,
			String requestTime, String successful, String errormsg) {
		// Time zone text from Utils, appended to the start time with a plus sign.
		String tzone = Utils.getTzone();
		// Builds a pipe-separated record: for example, type suggest, start 1000, size 250, elapsed
		// 40, flag 1 and no error give "IO|suggest|1000+" followed by the zone and then
		// "|250|40|1||{}".
		String action = "IO" + "|" + type + "|" + starttime + "+" + tzone + "|"
				+ dataSize + "|" + requestTime + "|" + successful + "|"
				+ errormsg + "|" + "{}";
		LogUtils.e("dataNetWorkLoad:" + action);
		// Hands the record to the memorycache instance under the name "action2", separate from the
		// "action" file that the parsers delete.
		memorycache.WriteOperatingRecord(action, "action2");
	}

}
