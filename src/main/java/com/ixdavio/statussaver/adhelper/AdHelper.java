/*
 * Shows AdMob interstitial and banner ads, spacing interstitials with per-key counters kept in the
 * "status555" SharedPreferences. The constructor checks the SPLASH counter once. Then it either
 * loads a dedicated splash interstitial or loads a rotating interstitial from a shuffled list of
 * unit IDs. show() prefers the splash ad while it is loaded and falls back to the rotating one.
 * After an interstitial closes or fails to load, initAds requests a replacement. All state is
 * static and shared by every caller, and the OnAdListener is told onAdMobClose when an ad closes
 * or when none can be shown, so the caller can continue.
 */
package com.ixdavio.statussaver.adhelper;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.CustomEvent;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.interfaces.OnAdListener;

import java.util.Collections;

public class AdHelper {
    /**
     * Created only by the constructor when the splash counter reaches its ratio; show() and
     * showSplash() use it only while it reports loaded.
     */
    private static InterstitialAd intersAdSplash;

    /**
     * Receives onAdMobClose whenever the caller may move on: after an ad closes, or at once when
     * no ad is shown.
     */
    private static OnAdListener adListener;
    /**
     * Most recent rotating interstitial from initAds; it is replaced on each reload, so it can
     * point to an ad that is still loading.
     */
    private static InterstitialAd tempInters;

    public static void setListener(OnAdListener listener) {
        adListener = listener;
    }

    /**
     * Must run before show() or showSplash(); until then both ad fields are null and those methods
     * only notify the listener.
     */
    public AdHelper(Context context) {
        initializeSPLASH(context, Constant.isSplashAds, Constant.splashAdsRatio);
    }

    private void initAds(final Context context) {
        final InterstitialAd intersAd = new InterstitialAd(context);
        // Shuffling the shared list in place and taking index 0 picks a random unit ID; the list
        // must not be empty.
        Collections.shuffle(Constant.intersIDs);
        intersAd.setAdUnitId(Constant.intersIDs.get(0));
        // With interstitials disabled the ad is created but never requested, so it never reports
        // loaded and show() falls through to the listener.
        if (Constant.isInterAds) {
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("DB2FD5D720D088F0E89983AB2A19BAB3")
                    .build();
            intersAd.loadAd(adRequest);
        }
        intersAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // Closing or failing to load starts a new ad, possibly with another unit ID, so
                // one can be ready for the next show().
                initAds(context);
                super.onAdClosed();
                if (adListener != null)
                    adListener.onAdMobClose();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                initAds(context);
                super.onAdFailedToLoad(errorCode);
            }

            @Override
            public void onAdClicked() {
                if (tempInters != null) {
                    CustomEvent customEvent = new CustomEvent("Inters_click");
                    Answers.getInstance().logCustom(customEvent);
                }

                super.onAdClicked();
            }
        });

        // Assigned before loading finishes; show() checks isLoaded before using it.
        tempInters = intersAd;
    }

    // Shows an interstitial once the stored counter for the key reaches count, otherwise bumps the counter
    public static void show(Context context, final AdKey key, int count, final LinearLayout progressBar) {
        SharedPreferences prefs = context.getSharedPreferences("status555", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        // The counter defaults to 1. With count 3, calls one and two store 2 and 3 and notify the
        // listener; call three reads 3, shows an ad and resets to 1, so an ad appears every third
        // call.
        int temp = prefs.getInt(key.name(), 1);
        if (temp >= count) {
            if (intersAdSplash != null && intersAdSplash.isLoaded()) {
                progressBar.setVisibility(View.VISIBLE);
                // new Handler() binds to the calling thread's Looper, so this must run on the main
                // thread; the 1.5 s delay keeps the progress layout visible before the ad covers
                // it.
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        intersAdSplash.show();
                        // The counter resets only once an ad is really shown; when none is loaded
                        // it stays at or above count, so the next call tries again.
                        editor.putInt(key.name(), 1);
                        editor.apply();
                    }
                }, 1500);

            } else if (tempInters != null && tempInters.isLoaded()) {
                progressBar.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        tempInters.show();
                        editor.putInt(key.name(), 1);
                        editor.apply();
                    }
                }, 1500);
            } else {
                if (adListener != null)
                    adListener.onAdMobClose();
            }
        } else {
            editor.putInt(key.name(), prefs.getInt(key.name(), 1) + 1);
            editor.apply();
            if (adListener != null)
                adListener.onAdMobClose();
        }
    }

    private void initializeSPLASH(final Context context, boolean isSet, int count) {
        SharedPreferences prefs = context.getSharedPreferences("status555", Context.MODE_PRIVATE);
        final SharedPreferences.Editor editor = prefs.edit();
        int temp = prefs.getInt(AdKey.SPLASH.name(), 1);
        // With isSet false, the counter still increases on every launch and no splash ad is
        // loaded; the rotating interstitial is prepared instead.
        if (temp >= count && isSet) {
            // Resetting to 0, unlike the 1 used in show(), means with count 2 the stored values
            // run 1→2, 2→load and store 0, 0→1, 1→2, 2→load: a splash ad on every third launch.
            editor.putInt(AdKey.SPLASH.name(), 0);
            editor.apply();
            intersAdSplash = new InterstitialAd(context);
            intersAdSplash.setAdUnitId(Constant.splashAdsId);
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("DB2FD5D720D088F0E89983AB2A19BAB3")
                    .build();

            intersAdSplash.loadAd(adRequest);

            // In this branch initAds is deferred until the splash ad closes or fails to load, so
            // no rotating ad is requested meanwhile.
            intersAdSplash.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    initAds(context);
                }

                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    initAds(context);
                    if (adListener != null)
                        adListener.onAdMobClose();
                }
            });
        } else {
            editor.putInt(AdKey.SPLASH.name(), prefs.getInt(AdKey.SPLASH.name(), 1) + 1);
            editor.apply();
            initAds(context);
        }
    }

    public static void showSplash(final LinearLayout progressBar) {
        // Reads and changes no counter; without a loaded splash ad the listener is notified
        // immediately.
        if (intersAdSplash != null && intersAdSplash.isLoaded()) {
            progressBar.setVisibility(View.VISIBLE);
            final Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    progressBar.setVisibility(View.GONE);
                    intersAdSplash.show();
                }
            }, 1500);
        } else {
            if (adListener != null)
                adListener.onAdMobClose();
        }
    }


    public static void showBanner(Activity activity) {
        if (Constant.isBannerAds) {
            Collections.shuffle(Constant.bannerIDs);
            // The activity's layout must contain a LinearLayout with id banner_ad; each call adds
            // another AdView to it.
            LinearLayout bannerAdLayout = activity.findViewById(R.id.banner_ad);
            AdView adView = new AdView(activity);
            adView.setAdSize(AdSize.SMART_BANNER);
            adView.setAdUnitId(Constant.bannerIDs.get(0));
            AdRequest adRequest = new AdRequest.Builder().addTestDevice("DB2FD5D720D088F0E89983AB2A19BAB3").build();
            adView.loadAd(adRequest);
            bannerAdLayout.addView(adView);
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdClicked() {
                    CustomEvent customEvent = new CustomEvent("Banners_click");
                    Answers.getInstance().logCustom(customEvent);

                    super.onAdClicked();
                }
            });
        }
    }

}
