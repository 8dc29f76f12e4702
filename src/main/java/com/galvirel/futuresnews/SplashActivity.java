/*
 * Shows a splash screen with one of up to three locally cached advertisement pictures, then opens
 * MainActivity after two server round trips and a short timer. onCreate restores the three ad
 * slots from SharedPreferences, picks a random cached picture, records the first launch and calls
 * startTransferTimer. That method fetches the category model and then calls startJumpTimeTask,
 * which fetches the current ad list, reconciles it with the cached slots through
 * mergeAdvertisements and launchDownloadThread, and finally calls jumpToMainActivity. The
 * in-memory slot list, the shared preference file and the click flag read by the timer task tie
 * these steps together.
 */
package com.galvirel.futuresnews;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.loopj.android.http.JsonHttpResponseHandler;
import com.galvirel.futuresnews.models.CategoryModel;
import com.galvirel.futuresnews.models.GetAppAdvertisementResultModel;
import com.galvirel.futuresnews.utils.HttpCommunicationUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splash Activity
 */
public class SplashActivity extends CommonBaseActivity {
    /**
     * Splash page image view
     */
    private ImageView advertisementImageView;

    /**
     * advertisement icon
     */
    private ImageView advertisementIcon;

    /**
     * Advertisement information
     */
    private class SplashAdvertisementInfo {
        /**
         * Picture path
         */
        private String picPath;
        /**
         * Picture link
         */
        private String picLink;

        /**
         * Picture URL
         */
        private String picURL;

        /**
         * Picture is Advertisement or not
         */
        private String picAd;

        /**
         * Holds one ad slot as loaded from or written to the preference keys with the matching
         * numeric suffix; an empty string in each field marks a free slot.
         */
        public String getPicPath() {
            return picPath;
        }

        public void setPicPath(String picPath) {
            this.picPath = picPath;
        }

        public String getPicLink() {
            return picLink;
        }

        public void setPicLink(String picLink) {
            this.picLink = picLink;
        }

        public String getPicURL() {
            return picURL;
        }

        public void setPicURL(String picURL) {
            this.picURL = picURL;
        }

        public String getPicAd() {
            return picAd;
        }

        public void setPicAd(String picAd) {
            this.picAd = picAd;
        }
    }

    /**
     * Advertisement information list
     */
    private ArrayList<SplashAdvertisementInfo> advertisementInfo = new ArrayList<SplashActivity.SplashAdvertisementInfo>();

    /**
     * Timer Counter
     */
    private int timerCounter = 0;

    /**
     * Need Jump to Advertisement indicator
     */
    private boolean needJumpToAdvertisement = false;

    /**
     * 广告URL
     */
    private String advertisementURL;

    /**
     * Timer object
     */
    private Timer timer;
    /**
     * A single TimerTask instance, so jumpToMainActivity can schedule it only once;
     * java.util.Timer rejects a task that was already scheduled.
     */
    private final TimerTask task = new TimerTask() {
        // Counts the ticks of this task; it is compared with timerCounter, which
        // jumpToMainActivity sets before scheduling.
        private int count = 0;

        @Override
        public void run() {
            count++;
            // With timerCounter 3 and a 500 ms period starting at 0, count reaches 3 on the third
            // run, about 1000 ms after scheduling.
            if (count >= timerCounter) {
                cancel();

                // Cancelling the Timer as well as the task ends the timer's thread, since this is
                // its only task.
                timer.cancel();

                // 转入MainActivity
                Intent intent = new Intent(SplashActivity.this,
                        MainActivity.class);
                // needJumpToAdvertisement is only set by a tap on the splash picture, so
                // MainActivity gets the ad link only if the user tapped before the last tick.
                if (needJumpToAdvertisement) {
                    intent.putExtra(
                            "AUTOMATIC_JUMP_ADVERTISEMENT_KEY",
                            advertisementURL);
                }

                // Runs on the timer thread, not the UI thread.
                startActivity(intent);
            }
        }
    };

    private long startTimestamp = -1L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTimestamp = System.currentTimeMillis();

        // Must come before setContentView; Android rejects window feature requests after content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_splash);

        advertisementImageView = (ImageView) findViewById(R.id.splash_image);
        advertisementIcon = (ImageView) findViewById(R.id.advertisement_icon);

        // The same preference file is read here and rewritten by mergeAdvertisements and
        // launchDownloadThread.
        SharedPreferences preferences = getSharedPreferences(
                "7hcn_app_preference",
                MODE_PRIVATE);

        // Slots are numbered 1 to 3 in the preference keys, so list index i corresponds to suffix
        // i + 1 elsewhere in this class.
        for (int count = 1; count <= 3; count++) {
            String picPath = preferences.getString(
                    "APP_PREFERENCE_ADV_PICPATH"
                            + Integer.valueOf(count).toString(), "");
            String picURL = preferences.getString(
                    "APP_PREFERENCE_ADV_PICURL"
                            + Integer.valueOf(count).toString(), "");
            String picLink = preferences.getString(
                    "APP_PREFERENCE_ADV_PICLINK"
                            + Integer.valueOf(count).toString(), "");

            // The ad-marker flag for the slot is stored under the WEATHER key and kept in picAd.
            String picAd = preferences.getString(
                    "APP_PREFERENCE_ADV_WEATHER"
                            + Integer.valueOf(count).toString(), "");

            // Every slot is added even when empty, so the list always has three entries and its
            // indices stay aligned with the key suffixes.
            SplashAdvertisementInfo info = new SplashAdvertisementInfo();
            info.setPicLink(picLink);
            info.setPicPath(picPath);
            info.setPicURL(picURL);
            info.setPicAd(picAd);

            advertisementInfo.add(info);
        }

        // Randomly choice picture
        ArrayList<SplashAdvertisementInfo> list = new ArrayList<SplashActivity.SplashAdvertisementInfo>();
        // Only slots with a stored file name are candidates; a slot whose download has not
        // finished has no path and is skipped.
        for (int count = 0; count < advertisementInfo.size(); count++) {
            if (advertisementInfo.get(count).getPicPath().length() > 0) {
                list.add(advertisementInfo.get(count));
            }
        }

        if (list.size() > 0) {
            final Random random = new Random();
            // Uniform choice among the filled slots; for example two filled slots give each a 50%
            // chance.
            int selectIndex = random.nextInt(list.size());
            final SplashAdvertisementInfo selectedInfo = list.get(selectIndex);
            Bitmap btp = null;

            FileInputStream fis = null;
            BufferedInputStream bis = null;
            try {
                // The path is a file name inside the app's private files directory, as written by
                // openFileOutput in launchDownloadThread.
                fis = openFileInput(selectedInfo.getPicPath());
                bis = new BufferedInputStream(fis);
                btp = BitmapFactory.decodeStream(bis);
            } catch (FileNotFoundException e) {
                // A missing file leaves btp null, so the splash view is not changed and no click
                // handler is attached.
                e.printStackTrace();
            } finally {
                try {
                    if (fis != null) {
                        fis.close();
                    }
                    if (bis != null) {
                        bis.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (btp != null) {
                // Only the exact string "1" shows the ad marker icon; empty or any other value
                // leaves it in its layout state.
                if (selectedInfo.getPicAd() != null
                        && selectedInfo.getPicAd().equals("1")) {
                    advertisementIcon.setVisibility(View.VISIBLE);
                }

                advertisementImageView.setImageDrawable(new BitmapDrawable(
                        getResources(), btp));

                // The tap only records the link; the actual navigation happens when the timer task
                // fires.
                advertisementImageView.setClickable(true);
                advertisementImageView
                        .setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View arg0) {
                                needJumpToAdvertisement = true;
                                advertisementURL = selectedInfo.getPicLink();
                            }
                        });
            }
        }

        // Defaults to true, so an install with no stored flag counts as a first launch.
        if (preferences.getBoolean(
                "7hcn_app_preference_is_first_time", true)) {
            // record download count information
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean(
                    "7hcn_app_preference_is_first_time",
                    false);
            // The flag is committed before the request is sent, so a failed download-count request
            // is not retried on later launches.
            editor.commit();

            // This request runs independently of the splash flow; its result is only logged.
            HttpCommunicationUtil
                    .downloadCountPlusOne(new JsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject response) {
                            if (response != null) {
                                Log.d("counter result",
                                        response.optString("response"));
                            }
                        }

                        @Override
                        public void onFailure(Throwable e,
                                JSONArray errorResponse) {
                            e.printStackTrace();
                        }
                    });

            // Get Category information from server
            startTransferTimer();
        } else {
            // start timer task
            startTransferTimer();
        }
    }

    /**
     * start Transfer timer
     */
    private void startTransferTimer() {
        // start request for category
        PackageManager manager = this.getPackageManager();
        // Stays empty if the package lookup fails, and the empty string is then sent as the
        // version.
        String currentVersionCode = "";
        try {
            PackageInfo info = manager.getPackageInfo(this.getPackageName(), 0);
            currentVersionCode = Integer.valueOf(info.versionCode).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        HttpCommunicationUtil.getCategory(currentVersionCode,
                new JsonHttpResponseHandler() {
                    // Shows a network error toast before passing control to the library's default
                    // failure handling.
                    @Override
                    protected void handleFailureMessage(Throwable e,
                            String responseBody) {
                        Toast tt = Toast
                                .makeText(
                                        SplashActivity.this,
                                        "网络连接失败，请退出检查网络后再试。",
                                        Toast.LENGTH_LONG);
                        tt.setDuration(2000);
                        tt.show();

                        super.handleFailureMessage(e, responseBody);
                    }

                    @Override
                    public void onSuccess(JSONObject response) {
                        // A null response stores no model at all, leaving any earlier
                        // application-level model in place, but the flow still continues.
                        if (response != null) {
                            CategoryModel model = HttpCommunicationUtil
                                    .parseCategory(response);
                            // A parsed but unsuccessful response clears the model so later screens
                            // see null rather than stale data.
                            if (model.isResponseSucceeded()) {
                                FuturesNewsApplication
                                        .getApplicationInstance()
                                        .setCategoryModel(model);
                            } else {
                                FuturesNewsApplication
                                        .getApplicationInstance()
                                        .setCategoryModel(null);
                            }
                        }

                        // The ad request is chained here so it starts only after the category
                        // request has finished.
                        startJumpTimeTask();
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);

                        // Failure also continues the flow, so the splash screen never stalls on a
                        // network error.
                        FuturesNewsApplication.getApplicationInstance()
                                .setCategoryModel(null);
                        startJumpTimeTask();
                    }
                });
    }

    /**
     * merge Advertisements
     * 
     * @param model
     */
    private void mergeAdvertisements(GetAppAdvertisementResultModel model) {
        // Works in two passes: first removes cached slots the server no longer lists, then assigns
        // new server entries to free slots and downloads their pictures.
        List<GetAppAdvertisementResultModel.AppAdvertisementDataModel> downloadList = model
                .getAdvertisementList();

        for (int count = 0; count < advertisementInfo.size(); count++) {
            SplashAdvertisementInfo info = advertisementInfo.get(count);
            // Only slots that have both a file and a source URL are checked; a slot still
            // downloading has no path and is left alone.
            if (info.getPicPath().length() > 0
                    && info.getPicURL().length() > 0) {
                boolean isFound = false;
                for (GetAppAdvertisementResultModel.AppAdvertisementDataModel m : downloadList) {
                    // A cached slot survives only if some server entry matches both its picture
                    // URL and its link.
                    if (m.getPic().equals(info.getPicURL())
                            && m.getUrl().equals(info.getPicLink())) {
                        isFound = true;
                        break;
                    }
                }

                // Example: slots hold links A, B and nothing, and the server lists A and C; slot 2
                // (B) fails the match and is cleared here.
                if (!isFound) {
                    // the picture path is a file name inside the app's files directory
                    File file = new File(getFilesDir(), info.getPicPath());
                    // Deletes the cached picture so the files directory holds only pictures that
                    // still have a slot.
                    file.delete();

                    // remove preference
                    SharedPreferences preferences = getSharedPreferences(
                            "7hcn_app_preference",
                            MODE_PRIVATE);
                    SharedPreferences.Editor editor = preferences.edit();
                    // The key suffix is count + 1 because slots are stored as 1 to 3 while the
                    // list index starts at 0.
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICPATH"
                                    + Integer.valueOf(count + 1).toString(), "");
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICLINK"
                                    + Integer.valueOf(count + 1).toString(), "");
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICURL"
                                    + Integer.valueOf(count + 1).toString(), "");
                    editor.putString(
                            "APP_PREFERENCE_ADV_WEATHER"
                                    + Integer.valueOf(count + 1).toString(), "");

                    editor.commit();

                    // Blanking picURL makes this slot eligible for reuse in the second pass below.
                    info.setPicLink("");
                    info.setPicPath("");
                    info.setPicURL("");
                    info.setPicAd("");
                }
            }
        }

        // Continuing the example, A is found in slot 1 and skipped, while C has no match and goes
        // to the first free slot, slot 2.
        for (int count = 0; count < downloadList.size(); count++) {
            GetAppAdvertisementResultModel.AppAdvertisementDataModel m = downloadList.get(count);

            boolean isFound = false;
            for (int index = 0; index < advertisementInfo.size(); index++) {
                SplashAdvertisementInfo sai = advertisementInfo.get(index);
                // An entry counts as already cached when its link matches a slot that has a stored
                // file; the picture URL is not compared here.
                if (sai.getPicPath().length() > 0) {
                    if (m.getUrl().equals(sai.getPicLink())) {
                        isFound = true;

                        break;
                    }
                }
            }

            if (!isFound) {
                for (int index = 0; index < advertisementInfo.size(); index++) {
                    SplashAdvertisementInfo sai = advertisementInfo.get(index);
                    // A free slot is one with an empty picture URL; setting picURL below reserves
                    // it so later entries in this loop pick a different slot.
                    if (sai.getPicURL().length() == 0) {
                        sai.setPicURL(m.getPic());
                        sai.setPicLink(m.getUrl());
                        sai.setPicAd(m.getAdvertisement());

                        // If all three slots are taken, no slot is found and the entry is simply
                        // not cached.
                        launchDownloadThread(m, sai, index);

                        break;
                    }
                }
            }
        }
    }

    /**
     * Launch Download Thread
     * 
     * @param m
     * @param sai
     * @param currentIndex
     */
    private void launchDownloadThread(
            final GetAppAdvertisementResultModel.AppAdvertisementDataModel m,
            final SplashAdvertisementInfo sai, final int currentIndex) {
        // Downloads on a background thread so the merge and the jump timer are not blocked; the
        // jump may happen before the download finishes.
        new Thread() {
            @Override
            public void run() {
                URL url;
                HttpURLConnection conn = null;
                InputStream is = null;
                FileOutputStream fos = null;

                try {
                    url = new URL(m.getPic());

                    conn = (HttpURLConnection) url.openConnection();
                    conn.connect();

                    is = conn.getInputStream();

                    // The file name depends only on the slot, so a new download for a slot
                    // overwrites that slot's previous file.
                    String filename = "APP_PREFERENCE_ADV_PIC_FILENAME"
                            + Integer.valueOf(currentIndex + 1).toString();
                    // openFileOutput in MODE_PRIVATE replaces any existing content of the file.
                    fos = openFileOutput(filename,
                            MODE_PRIVATE);

                    // Copies the stream in 512-byte chunks until read reports end of stream.
                    byte[] b = new byte[512];

                    while (true) {
                        int iLen = is.read(b);
                        // A zero-length read writes nothing and loops again; only -1 ends the
                        // copy.
                        if (iLen > 0) {
                            fos.write(b, 0, iLen);
                        } else if (iLen < 0) {
                            break;
                        }
                    }

                    // Streams are closed and nulled here so the finally block does not close them
                    // a second time.
                    if (fos != null) {
                        fos.close();
                        fos = null;
                    }

                    if (is != null) {
                        is.close();
                        is = null;
                    }

                    // The path is set only after the whole file was written, so a failed download
                    // leaves the slot without a path and onCreate will not show it.
                    sai.setPicPath(filename);
                    SharedPreferences preferences = getSharedPreferences(
                            "7hcn_app_preference",
                            MODE_PRIVATE);
                    // All four slot keys are written together so the next launch restores the slot
                    // exactly as it was assigned.
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICPATH"
                                    + Integer.valueOf(currentIndex + 1)
                                            .toString(), sai.getPicPath());
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICLINK"
                                    + Integer.valueOf(currentIndex + 1)
                                            .toString(), sai.getPicLink());
                    editor.putString(
                            "APP_PREFERENCE_ADV_PICURL"
                                    + Integer.valueOf(currentIndex + 1)
                                            .toString(), sai.getPicURL());
                    editor.putString(
                            "APP_PREFERENCE_ADV_WEATHER"
                                    + Integer.valueOf(currentIndex + 1)
                                            .toString(), sai.getPicAd());

                    editor.commit();
                } catch (MalformedURLException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                } finally {
                    // Closes whatever is still open after an exception; on success both streams
                    // are already null.
                    try {
                        if (fos != null) {
                            fos.close();
                        }
                        if (is != null) {
                            is.close();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();
    }

    /**
     * start jump time task method
     */
    private void startJumpTimeTask() {
        String key = "APP-广告轮播";

        // The requested count of 3 matches the number of cached slots.
        HttpCommunicationUtil.getAppAdvertisement(key, 3,
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        if (response != null) {
                            GetAppAdvertisementResultModel model = HttpCommunicationUtil
                                    .parseGetAppAdvertisement(response);
                            // The merge runs only for a successful response with at least one
                            // entry, so an empty list never clears the cached slots.
                            if (model.isResponseSucceeded()) {
                                if (model.getAdvertisementList().size() > 0) {
                                    mergeAdvertisements(model);
                                }
                            }

                            // The jump is scheduled on every path, including a null response and a
                            // failure, so the splash screen always advances.
                            jumpToMainActivity(3);
                        } else {
                            jumpToMainActivity(3);
                        }
                    }

                    @Override
                    public void onFailure(Throwable e, String content) {
                        super.onFailure(e, content);

                        jumpToMainActivity(3);
                    }
                });
    }

    /**
     * Jump to Main Activity Method
     * 
     * @param delayTicks
     *            - number of 500 ms timer ticks before jumping
     */
    private void jumpToMainActivity(int delayTicks) {
        // A daemon timer, so its thread does not keep the process alive.
        timer = new Timer(true);
        timerCounter = delayTicks;
        // First run is immediate and then every 500 ms; the task stops itself after delayTicks
        // runs.
        timer.schedule(task, 0, 500);
    }
}
