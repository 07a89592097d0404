/*
 * Shows the splash screen, logs the device locale as a Crashlytics Answers login event, and on
 * each resume asks the server for ad settings. A successful reply is copied into the shared
 * Constant fields that MainActivity and the ad helper read. It then initializes Mobile Ads,
 * registers this activity as the ad listener, builds an AdHelper and asks Dexter for the storage
 * permissions. Once both are granted the handler gets a 5000 ms delay; onHandlerRun passes the
 * progress bar to AdHelper.showSplash, and the onAdMobClose callback is the only path in this file
 * to MainActivity. Timeouts and lost connections show a toast and send the request again.
 */
package com.ixdavio.statussaver.activities;

import android.Manifest;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.crashlytics.android.answers.Answers;
import com.crashlytics.android.answers.LoginEvent;
import com.google.android.gms.ads.MobileAds;
import com.karumi.dexter.Dexter;
import com.karumi.dexter.MultiplePermissionsReport;
import com.karumi.dexter.PermissionToken;
import com.karumi.dexter.listener.PermissionRequest;
import com.karumi.dexter.listener.multi.MultiplePermissionsListener;
import com.ixdavio.statussaver.R;
import com.ixdavio.statussaver.adhelper.AdHelper;
import com.ixdavio.statussaver.api.Api;
import com.ixdavio.statussaver.api.JsonParser;
import com.ixdavio.statussaver.appcontroller.AppController;
import com.ixdavio.statussaver.helpers.Constant;
import com.ixdavio.statussaver.helpers.GoTo;
import com.ixdavio.statussaver.helpers.MyHandler;
import com.ixdavio.statussaver.interfaces.OnAdListener;
import com.ixdavio.statussaver.models.MOREAPPS;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplashActivity extends AppCompatActivity implements MyHandler.OnHandlerListener, JsonParser.onResponceListener,OnAdListener {

    private MyHandler handler;
    private LinearLayout progressBar;
    private String FILE_TYPE_NO_MEDIA = ".Statuses";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        progressBar = findViewById(R.id.progressBar);

        // getDisplayName gives a readable name such as "English (United States)", which is logged
        // as the Country attribute each time the activity is created.
        String country = this.getResources().getConfiguration().locale.getDisplayName();
        Answers.getInstance().logLogin(new LoginEvent().putCustomAttribute("Country",country));
        // The handler is built with this activity as its listener, but it only gets a delay after
        // both storage permissions are granted.
        handler = new MyHandler(this);
    }

    @Override
    public void onHandlerRun() {
        AdHelper.showSplash(progressBar);
    }

    @Override
    protected void onResume() {
        // This runs on every resume, including the retries from the error callbacks, so each
        // return to the foreground sends a fresh settings request whose reply comes back to
        // onResponce.
        HashMap<String, String> param = new HashMap<>();
        param.put("category", "32");
        new JsonParser(this, this, Api.get_ads_settings, param);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResponce(JSONObject response) throws JSONException {
        try {
            // Nothing is applied unless the reply is non-null and success is true; the settings
            // sit two levels down, at data.data.
            if (response != null) {
                if (response.getBoolean("success")) {
                    JSONObject data = response.getJSONObject("data");
                    JSONObject ads = data.getJSONObject("data");

                    // Each getter throws JSONException when its key is missing or has the wrong
                    // type. The catch below then stops the parse, so fields already assigned keep
                    // their new values while later fields, the ad setup and the permission request
                    // are skipped.
                    Constant.adsApplicationId = ads.getString("app_id");
                    Constant.isBannerAds = ads.getBoolean("is_banner");
                    Constant.isSplashAds = ads.getBoolean("is_splash");
                    // These two flags decide which pager adapter MainActivity builds in initUi.
                    Constant.is_gallery = ads.getBoolean("is_gallery");
                    Constant.is_gallery_open = ads.getBoolean("is_gallery_open");
                    Constant.splashAdsId = ads.getString("splash_id");
                    Constant.splashAdsRatio = ads.getInt("splash_ratio");
                    Constant.tab_change_ratio = ads.getInt("tab_change_ratio");
                    Constant.thumb_click_ratio = ads.getInt("thumb_click_ratio");
                    Constant.video_complete_ratio = ads.getInt("video_complete_ratio");
                    Constant.download_ratio = ads.getInt("download_ratio");
                    Constant.isInterAds = ads.getBoolean("is_inters");
                    Constant.isdownloadAds = ads.getBoolean("download_ads_flag");
                    Constant.inter_swipe_ads = ads.getBoolean("inter_swipe_ads_flag");
                    Constant.inter_swipe_ads_ratio = ads.getInt("inter_swipe_ads_ratio");
                    Constant.status_gallery_url = ads.getString("status_gallery_url");
                    Constant.shareText = ads.getString("shareText");
                    // The lists are cleared before filling because a reply is parsed on every
                    // resume; without this, a second reply would append again, turning two banner
                    // ids into four entries.
                    Constant.bannerIDs.clear();

                    // Each element is an object whose banner_id string is appended in array order,
                    // so [{"banner_id":"a"},{"banner_id":"b"}] yields [a, b].
                    JSONArray bannerIDs = ads.getJSONArray("bannerIDs");
                    for (int i = 0; i < bannerIDs.length(); i++) {
                        JSONObject banners = bannerIDs.getJSONObject(i);
                        Constant.bannerIDs.add(banners.getString("banner_id"));
                    }
                    Constant.intersIDs.clear();
                    JSONArray intersIds = ads.getJSONArray("intersIDs");
                    for (int i = 0; i < intersIds.length(); i++) {
                        JSONObject inters = intersIds.getJSONObject(i);
                        Constant.intersIDs.add(inters.getString("inters_id"));
                    }
                    Constant.moreAppsList.clear();
                    JSONArray apps = ads.getJSONArray("apps");
                    // Each apps element becomes one MOREAPPS holding its name, logo and link
                    // strings.
                    for (int i = 0; i < apps.length(); i++) {
                        JSONObject app = apps.getJSONObject(i);
                        MOREAPPS moreapps = new MOREAPPS();
                        moreapps.setAppName(app.getString("name"));
                        moreapps.setAppLogo(app.getString("logo"));
                        moreapps.setAppLink(app.getString("link"));
                        Constant.moreAppsList.add(moreapps);
                    }
                    // Mobile Ads is initialized with the app id parsed above, so this must follow
                    // the field assignments; the listener is set before AdHelper is constructed
                    // with the application instance.
                    MobileAds.initialize(this, Constant.adsApplicationId);
                    AdHelper.setListener(this);
                    new AdHelper(AppController.getMyInstence());

                    // Write and read external storage are requested together, and Dexter reports
                    // the combined outcome in a single report.
                    Dexter.withActivity(this)
                            .withPermissions(
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                    Manifest.permission.READ_EXTERNAL_STORAGE
                            )
                            .withListener(new MultiplePermissionsListener() {
                                @Override
                                public void onPermissionsChecked(MultiplePermissionsReport report) {
                                    if (report.areAllPermissionsGranted()) {
                                        // If any permission is denied, no delay is started here.
                                        handler.delay(5000L);
                                    }
                                }

                                @Override
                                public void onPermissionRationaleShouldBeShown(List<PermissionRequest> permissions, PermissionToken token) {
                                    // When a rationale would be shown, the request simply
                                    // continues, so no explanation screen comes before the system
                                    // prompt.
                                    token.continuePermissionRequest();
                                }
                            }).check();
                }
            }
        } catch (JSONException e) {
            // A parse failure is only printed; it does not resend the request the way the network
            // error callbacks do.
            e.printStackTrace();
        }
    }

    /**
     * Opens MainActivity through GoTo.startWithFinish; onAdMobClose is its only caller in this
     * file.
     */
    private void goNextActivity() {
        GoTo.startWithFinish(this, MainActivity.class);
    }

    @Override
    public void onTimeOutError() {
        // The Toast and the retry run on the UI thread; calling onResume sends the settings
        // request again, and this repeats for as long as the server times out.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResume();
                Toast.makeText(SplashActivity.this, "Server not responding!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onNoConnectionError() {
        // Uses the same retry path as a timeout, showing a different message.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onResume();
                Toast.makeText(SplashActivity.this, "No internet Connection!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onAdMobClose() {
        goNextActivity();
    }

    @Override
    public void onAdMobFail(int code) {

    }
}
