/*
 * Holds one SubTracking reference per named slot, as a plain container of public fields with no
 * methods, constructor logic or initial values. Every field starts as null, so any reader must
 * fill a field first or check it for null. Blank lines group the fields loosely by name prefix.
 * That grouping and the declaration order have no effect on behavior, and each instance keeps only
 * its own fields with no shared static state.
 */
package com.cydanix.model;

/**
 * Relies on the implicit no-argument constructor. It does not implement Serializable, unlike
 * several classes in this package, so writing an instance directly with Java serialization throws
 * NotSerializableException.
 */
public class TrackingModel {

	/**
	 * Every field is public, mutable and non-volatile, with no synchronization. Code that writes a
	 * field on one thread and reads it on another must coordinate that access itself.
	 */
	public SubTracking redirect_slidebar;

	/**
	 * The no and yes fields are independent references. Nothing here keeps them in step, so both
	 * can be set, or both left null, at the same time.
	 */
	public SubTracking autoSaveStore_no;
	public SubTracking autoSaveStore_yes;
	public SubTracking me_login_SignUp;
	public SubTracking home_cat;
	public SubTracking me_login_CreateAccount;
	public SubTracking me_login_FaceBook;
	public SubTracking me_login_Google;
	public SubTracking me_login_Yahoo;
	public SubTracking trending_tab_Online;
	public SubTracking trending_tab_InStore;
	public SubTracking search_return_google;
	public SubTracking search_return_notify;
	public SubTracking home_cat_subcat_store_save;
	/**
	 * The trailing underscore is part of the identifier. This field and home_cat_subcat_store_save
	 * above are separate slots, and each must be used under its exact name.
	 */
	public SubTracking home_cat_subcat_store_;
	public SubTracking home_cat_subcat_sort_pop;
	public SubTracking home_cat_subcat_sort_letter;
	public SubTracking home_cat_subcat_search;
	public SubTracking slidebar_offer_copy;
	public SubTracking slidebar_offer_shop;
	public SubTracking YesNo_downloadNewVersion_yes;
	public SubTracking YesNo_downloadNewVersion_no;

	/**
	 * search_history is a different field from search_History, declared further down, because Java
	 * identifiers are case-sensitive. A value stored in one is not visible through the other.
	 */
	public SubTracking search_history;
	public SubTracking search_google;
	public SubTracking search_hot;
	public SubTracking search_clear;
	public SubTracking search_store_save;
	public SubTracking search_store_CancelSave;
	public SubTracking search_store;
	public SubTracking youMayLike_offer_save;
	public SubTracking youMayLike_offer_CancelSave;
	public SubTracking youMayLike_offer_copy;
	public SubTracking youMayLike_offer_shop;
	public SubTracking youMayLike_offer_expand;
	public SubTracking youMayLike_offer_delete;
	public SubTracking home_tab_youMayLike;
	public SubTracking home_offer_expand;
	public SubTracking home_offer_shop;
	public SubTracking home_offer_CancelSave;
	public SubTracking home_offer_save;
	public SubTracking home_offer_copy;
	public SubTracking me_login_email;
	public SubTracking NotifDelete;
	public SubTracking home_rate_rate;
	public SubTracking trending_offer_CancelSave;

	/**
	 * StoreList_store_save is declared further down, outside this group. Placing it elsewhere
	 * changes nothing at runtime.
	 */
	public SubTracking StoreList_letter;
	public SubTracking StoreList_pop;
	public SubTracking StoreList_search;
	public SubTracking StoreList_store;
	public SubTracking StoreList_store_CancelSave;
	public SubTracking home_tab_trending;
	public SubTracking trending_offer_copy;
	public SubTracking trending_offer_shop;
	public SubTracking trending_offer_save;
	public SubTracking trending_offer_expand;
	public SubTracking store_offer_expand;
	public SubTracking store_offer_save;
	public SubTracking store_offer_copy;
	public SubTracking store_offer_CancelSave;
	public SubTracking me_saveoffer;
	public SubTracking me_offer_cancelnotif;
	public SubTracking me_store_cancelnotif;
	public SubTracking redirect_browser_justOne;
	public SubTracking redirect_browser_alway;
	public SubTracking me_settings;
	/**
	 * These two fields use the prefix me_seetings_, while their neighbours use me_settings_. A
	 * search by either prefix finds only part of the set.
	 */
	public SubTracking me_seetings_alertsOn;
	public SubTracking me_seetings_alertsOff;
	public SubTracking me_settings_updatesOn;
	public SubTracking me_settings_updatesOff;
	public SubTracking me_settings_share;
	public SubTracking me_settings_outWithBrowser;
	public SubTracking me_settings_outWithApp;
	public SubTracking redirect_upload;
	public SubTracking offer_like;
	public SubTracking offer_comment;
	public SubTracking offer_dislike;

	public SubTracking customization_search;
	public SubTracking customization_started;
	public SubTracking customization_storeSave;
	public SubTracking customization_storeCancelSave;

	public SubTracking redirect_offer_menu;
	public SubTracking redirect_offer_copy;
	public SubTracking redirect_offer_save;
	public SubTracking redirect_offer_share;
	public SubTracking redirect_offer_detail;
	public SubTracking redirect_offer_email;
	public SubTracking redirect_offer_report;
	public SubTracking redirect_offer_safari;
	public SubTracking redirect_offer_pointsCourse;
	public SubTracking redirect_offer_work;

	public SubTracking redirect_load_loadtime;
	public SubTracking redirect_load_pageview;
	public SubTracking redirect_load_loadedback;
	public SubTracking redirect_load_loadingback;

	public SubTracking trend_online;
	public SubTracking trend_instore;
	public SubTracking home_tab;
	public SubTracking search_tab;
	public SubTracking me_tab;
	public SubTracking home_tab_home;
	public SubTracking home_search;
	/**
	 * search_box and search_Box, declared later, differ only in case, so they are two independent
	 * fields.
	 */
	public SubTracking search_box;
	public SubTracking push_notif;
	/**
	 * home_store and home_Store, declared later, differ only in the capital S, so they are
	 * separate references.
	 */
	public SubTracking home_store;
	public SubTracking home_rate_feedback;
	public SubTracking home_rate_norate;
	public SubTracking home_theme;
	public SubTracking home_tab_category;
	public SubTracking category_maincat;
	public SubTracking category_subcat;
	public SubTracking home_banner;
	public SubTracking  home_sub_block;

	public SubTracking me_FeedBack;
	/**
	 * The trailing underscore belongs to the name, as it does for the other fields ending in an
	 * underscore.
	 */
	public SubTracking banner_store_;
	public SubTracking home_tab_more;
	public SubTracking home_AddStore;
	public SubTracking search_notify;

	public SubTracking push_store;
	public SubTracking push_saveStores;
	public SubTracking push_saveCoupons;
	public SubTracking push_home;

	public SubTracking home_tab_me;
	public SubTracking home_block_more;
	public SubTracking home_TopSearch;
	public SubTracking home_Store;
	public SubTracking home_SeeMore;

	public SubTracking store_store_save;

	public SubTracking me_login_out;
	public SubTracking me_login_LogIn;
	public SubTracking StoreList_store_save;

	public SubTracking store_store_tag;
	public SubTracking store_store_back;
	public SubTracking store_store_InstoreWant;
	public SubTracking store_store_subscribe;
	public SubTracking store_store_call;
	public SubTracking store_store_CancelSave;

	public SubTracking trend_tab;

	public SubTracking NotifDetail;
	public SubTracking home_HotCategory;
	public SubTracking home_cat_maincat;
	public SubTracking home_cat_subcat;
	public SubTracking home_tab_notifications;
	public SubTracking homepage_addstore;
	public SubTracking homepage_coupon;
	/**
	 * homepage_hotcat_ and homepage_theme_ are distinct from home_HotCategory and home_theme.
	 * Setting one never affects the other.
	 */
	public SubTracking homepage_hotcat_;
	public SubTracking homepage_saved;
	public SubTracking homepage_seemore;
	public SubTracking homepage_theme_;
	public SubTracking me_FeedBack_send;
	public SubTracking me_Notif;
	public SubTracking me_NotifContests;
	public SubTracking me_NotifDetail;
	public SubTracking me_NotifPromotions;
	public SubTracking me_RateUs;
	public SubTracking me_SavedOffer_delete;
	public SubTracking me_SavedOffer_offer_CancelSave;
	public SubTracking me_SavedOffer_offer_expand;
	public SubTracking me_SavedOffer_offer_shop;
	public SubTracking me_SavedOffer_sync;
	public SubTracking me_SavedOffer_tab;
	public SubTracking me_SavedStore;
	public SubTracking me_SavedStore_AddStore;
	public SubTracking me_SavedStore_delete;
	public SubTracking me_SavedStore_edit;
	public SubTracking me_SavedStore_store;
	public SubTracking me_SavedStore_sync;
	public SubTracking me_checkIn;
	public SubTracking me_exchange_exchange;
	public SubTracking me_myGiftCards_copy;
	public SubTracking me_myGiftCards_redeem;
	public SubTracking me_points;
	public SubTracking me_points_details;
	public SubTracking me_points_details_disapprove;
	public SubTracking me_points_exchange;
	public SubTracking me_points_getPoints;
	public SubTracking me_points_getPoints_checkIn;
	public SubTracking me_points_getPoints_favStore;
	public SubTracking me_points_getPoints_shop;
	public SubTracking me_points_myGiftCards;
	public SubTracking me_points_rules;
	public SubTracking me_tab_SaveOffers;
	public SubTracking me_tab_myPoints;
	public SubTracking me_tab_saveStores;
	public SubTracking offer_dislike_report_send;
	public SubTracking offer_share;
	/**
	 * search_Box and search_History share names, apart from case, with lower-case fields declared
	 * earlier. Renaming any field breaks every caller that reads it by name.
	 */
	public SubTracking search_Box;
	public SubTracking search_History;
	public SubTracking search_clearhistory;
	public SubTracking search_hotstore;
	public SubTracking store_BannerToStore;
	public SubTracking store_offer_shop;
	public SubTracking store_trend_instore_store;
	public SubTracking store_trend_online_store;
	public SubTracking trendingInStore_offer_expand;
	public SubTracking trendingOnline_offer_expand;

}
