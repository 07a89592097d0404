package com.ixdavio.statussaver.helpers;

import com.ixdavio.statussaver.models.MOREAPPS;
import com.ixdavio.statussaver.models.STATUS;

import java.util.ArrayList;

/**
 * Settings filled by SplashActivity from the server, and the state the screens share.
 */
public class Constant {
    public static String adsApplicationId = "";
    public static boolean isBannerAds = false;
    public static boolean isSplashAds = false;
    public static boolean is_gallery = false;
    public static boolean is_gallery_open = false;
    public static String splashAdsId = "";
    public static int splashAdsRatio = 1;
    public static int tab_change_ratio = 1;
    public static int thumb_click_ratio = 1;
    public static int video_complete_ratio = 1;
    public static int download_ratio = 1;
    public static boolean isInterAds = false;
    public static boolean isdownloadAds = false;
    public static boolean inter_swipe_ads = false;
    public static int inter_swipe_ads_ratio = 1;
    public static String status_gallery_url = "";
    public static String shareText = "";
    public static ArrayList<String> bannerIDs = new ArrayList<>();
    public static ArrayList<String> intersIDs = new ArrayList<>();
    public static ArrayList<MOREAPPS> moreAppsList = new ArrayList<>();

    // Set by the viewer after a delete, read and cleared by the tab that listed the status.
    public static boolean refreshImages = false;
    public static boolean refreshVideos = false;
    public static boolean refreshDownloaded = false;
    // Set when a status was saved, so MainActivity reloads the Downloaded tab on return.
    public static boolean downloadRefresh = false;
    // The viewer's list after a delete, taken over by the tab that refreshes.
    public static ArrayList<STATUS> list = new ArrayList<>();
}
