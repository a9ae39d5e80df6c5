/*
 * Hosts an in-app web browser for the tour site and hands the URL of a tour page back to the
 * activity that started it once the user asks for a GPX file. onCreate sets up the banner ad,
 * analytics, the button bar and the WebView, then loads the URL from the launching intent's "url"
 * extra. The chrome client and the web view client share the fields newPage, errorOccurred, user
 * and homeurl. They use them to toggle the spinner, buttons and help text on every load and to
 * send blocked or failed pages back to homeurl. The GPX button runs publicTour, whose asynchronous
 * page read sets ispublic before its callback decides whether to finish with RESULT_OK and the
 * tour URL.
 */
package com.valratix.komoottogpx;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * A single onClick serves every button in the bar and dispatches on the view id, so each button
 * registered in onCreate needs a matching case there.
 */
public class KomootBrowser extends AppCompatActivity implements View.OnClickListener {
    private WebView mWebView;
    private ProgressBar spinner;
    private Button btgpx;
    private ImageButton bthome;
    private ImageButton btathlete;
    private ImageButton btsearch;
    private ImageButton btmyactivities;
    private ImageButton btroute;
    private Button btid;
    private LinearLayout botons;
    private TextView helptext;

    private FirebaseAnalytics mFirebaseAnalytics;

    private AdView mAdView;
    /**
     * Set by onReceivedError and cleared in onPageStarted, so only an error from the current load
     * makes onPageFinished redirect to homeurl.
     */
    boolean errorOccurred=false;
    /**
     * Starts false, so the first progress callbacks of the initial load do not hide anything. Each
     * load that reaches 100 sets it true, so the first progress callback of the next load hides
     * the bar exactly once.
     */
    boolean newPage;
    /**
     * Written only inside publicTour's callback and read by the Runnable passed to it, which runs
     * after the write.
     */
    boolean ispublic;
    String webTitle="";
    Intent myIntent;
    /**
     * Holds the text typed in the tour ID dialog, and is reset to empty when that dialog is
     * cancelled.
     */
    String activityId = "";
    /**
     * "0" means no user id has been found yet. While it stays "0", onPageFinished reads every
     * finished page looking for one.
     */
    String user = "0";
    /**
     * Starts at the discover page and is replaced by the user's tours page once a user id is
     * found. It is the target of the home and my-activities buttons and of every redirect away
     * from a blocked or failed page.
     */
    String homeurl = "https://www.komoot.com/discover";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_komoot_browser);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The listener does nothing, and the banner request below is sent without waiting for
        // initialization to complete.
        MobileAds.initialize(this, new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
        mAdView = findViewById(R.id.adView);
        ViewGroup.LayoutParams layoutParams = mAdView.getLayoutParams();
        // Reserves the smart-banner height in pixels for this device before the ad arrives, so the
        // layout does not jump when it loads.
        layoutParams.height = AdSize.SMART_BANNER.getHeightInPixels(this);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        mWebView = findViewById(R.id.activity_main_webview);
        spinner = findViewById(R.id.progressBar1);
        btgpx = findViewById(R.id.bgpx);
        bthome = findViewById(R.id.bhome);
        btathlete = findViewById(R.id.bathlete);
        btsearch = findViewById(R.id.bsearch);
        btmyactivities = findViewById(R.id.bmyactivities);
        btroute = findViewById(R.id.broute);
        btid = findViewById(R.id.bid);
        botons = findViewById(R.id.botons);
        helptext = findViewById(R.id.helptext);
        findViewById(R.id.bgpx).setOnClickListener(this);
        findViewById(R.id.bhome).setOnClickListener(this);
        findViewById(R.id.bathlete).setOnClickListener(this);
        findViewById(R.id.bsearch).setOnClickListener(this);
        findViewById(R.id.bmyactivities).setOnClickListener(this);
        findViewById(R.id.broute).setOnClickListener(this);
        findViewById(R.id.bid).setOnClickListener(this);
        // The GPX button stays hidden until a finished page turns out to be a tour page.
        findViewById(R.id.bgpx).setVisibility(View.GONE);


        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setSupportZoom(true);
        // This agent string replaces the WebView default and is sent with every request the page
        // makes.
        webSettings.setUserAgentString("Komoot to GPX app");

        String url = getIntent().getStringExtra("url");

        mWebView.loadUrl(url);

        // Progress callbacks can arrive many times per load, so the work here is split between the
        // first callback of a load and the one at 100 percent.
        mWebView.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // Hides the spinner-free layout only once per load, then clears the flag so later
                // progress values skip this block.
                if (newPage) {
                    findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);

                    findViewById(R.id.bgpx).setVisibility(View.GONE);
                    findViewById(R.id.botons).setVisibility(View.GONE);
                    findViewById(R.id.bhome).setVisibility(View.GONE);
                    findViewById(R.id.bathlete).setVisibility(View.GONE);
                    findViewById(R.id.bsearch).setVisibility(View.GONE);
                    findViewById(R.id.bmyactivities).setVisibility(View.GONE);
                    findViewById(R.id.broute).setVisibility(View.GONE);
                    findViewById(R.id.bid).setVisibility(View.GONE);
                    findViewById(R.id.helptext).setVisibility(View.GONE);
                    newPage = false;
                }

                // At 100 percent the same layout decision as in onPageFinished is made, so the bar
                // shows as soon as the load completes.
                if (progress == 100) {
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    String currenturl = mWebView.getUrl();
                    // Matching uses contains, so any URL with "/plan" or "/upload" anywhere in it,
                    // including the planner the route button opens, gets the disabled-feature
                    // toast and a reload of homeurl.
                    if (currenturl.contains("/plan")) {
                        Toast.makeText(getApplicationContext(), R.string.featuredisabled, Toast.LENGTH_SHORT).show();
                        mWebView.loadUrl(homeurl); }
                    if (currenturl.contains("/upload")) {
                        Toast.makeText(getApplicationContext(), R.string.featuredisabled, Toast.LENGTH_SHORT).show();
                         mWebView.loadUrl(homeurl); }
                    // The bar appears only on site pages that are not sign-in pages. A Google
                    // account page, for example, fails the third test and falls to the else
                    // branch, where helpmessage picks helpmessage1.
                    if (currenturl.contains("https://www.komoot.")
                            && !currenturl.contains("https://account.komoot.com/signin")
                            && !currenturl.contains("accounts.google.com")) {
                        findViewById(R.id.botons).setVisibility(View.VISIBLE);
                        findViewById(R.id.bhome).setVisibility(View.VISIBLE);
                        findViewById(R.id.bathlete).setVisibility(View.VISIBLE);
                        findViewById(R.id.bsearch).setVisibility(View.VISIBLE);
                        findViewById(R.id.bmyactivities).setVisibility(View.VISIBLE);
                        findViewById(R.id.broute).setVisibility(View.VISIBLE);
                        findViewById(R.id.bid).setVisibility(View.VISIBLE);
                        // Only URLs containing "/tour/" show the GPX button. Every other site page
                        // shows help text instead.
                        if (currenturl.contains("https://www.komoot.") && currenturl.contains("/tour/")) {
                            findViewById(R.id.bgpx).setVisibility(View.VISIBLE);

                        } else {
                            findViewById(R.id.bgpx).setVisibility(View.GONE);
                            helpmessage(currenturl);
                            findViewById(R.id.helptext).setVisibility(View.VISIBLE);
                        }
                    } else {
                        findViewById(R.id.bgpx).setVisibility(View.GONE);
                        helpmessage(currenturl);
                        findViewById(R.id.helptext).setVisibility(View.VISIBLE);
                    }
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);
                    // Arms the next load so that its first progress callback hides the bar again.
                    newPage = true;
                }
            }
        });

        mWebView.setWebViewClient(new WebViewClient() {

            //stop loading when there is no connection
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Returning false lets the WebView load the URL itself. When offline it only
                    // warns the user and stops the current load.
                    if (!isOnline()) {
                        Toast.makeText(getApplicationContext(), R.string.nointernet, Toast.LENGTH_SHORT).show();
                        mWebView.stopLoading();
                    }
                return false;
            }
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Every new load starts with the spinner shown and all buttons and help text
                // hidden, so stale buttons from the previous page cannot be pressed.
                super.onPageStarted(view, url, favicon);
                    findViewById(R.id.progressBar1).setVisibility(View.VISIBLE);
                    findViewById(R.id.bgpx).setVisibility(View.GONE);
                    findViewById(R.id.botons).setVisibility(View.GONE);
                    findViewById(R.id.bhome).setVisibility(View.GONE);
                    findViewById(R.id.bathlete).setVisibility(View.GONE);
                    findViewById(R.id.bsearch).setVisibility(View.GONE);
                    findViewById(R.id.bmyactivities).setVisibility(View.GONE);
                    findViewById(R.id.broute).setVisibility(View.GONE);
                    findViewById(R.id.bid).setVisibility(View.GONE);
                    findViewById(R.id.helptext).setVisibility(View.GONE);
                    // Clears the flag before this load can report errors, so a failure on the
                    // previous page does not redirect this one.
                    errorOccurred=false;
                    if (!isOnline()) {
                        Toast.makeText(getApplicationContext(), R.string.nointernet, Toast.LENGTH_SHORT).show();
                        mWebView.stopLoading();
                    }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Offline, the navigation buttons come back (without GPX), so the user can try
                // again once connected.
                if (!isOnline()) {
                    Toast.makeText(getApplicationContext(), R.string.nointernet, Toast.LENGTH_SHORT).show();
                    findViewById(R.id.botons).setVisibility(View.VISIBLE);
                    findViewById(R.id.bhome).setVisibility(View.VISIBLE);
                    findViewById(R.id.bathlete).setVisibility(View.VISIBLE);
                    findViewById(R.id.bsearch).setVisibility(View.VISIBLE);
                    findViewById(R.id.bmyactivities).setVisibility(View.VISIBLE);
                    findViewById(R.id.broute).setVisibility(View.VISIBLE);
                    findViewById(R.id.bid).setVisibility(View.VISIBLE);
                    mWebView.stopLoading();
                } else {
                    // The page body is read through JavaScript, and the callback runs later. The
                    // code below therefore still runs for this page with user set to "0".
                    if (user.equals("0")) {
                        mWebView.evaluateJavascript("(function(){return window.document.body.outerHTML})();", new ValueCallback<String>() {
                                    @Override
                                    public void onReceiveValue(String s) {
                                        // The result is the body HTML encoded as a JSON string. It
                                        // is cut at commas, and a fragment holding the messages
                                        // address (but not its count endpoint) is split on "/". A
                                        // fragment like a quote, scheme, two slashes, host, "v1",
                                        // "messages" and an id splits into six pieces, so index 5
                                        // is the text after "messages/".
                                        String[] parts = s.split(",");
                                        for (String part : parts) {
                                            if (part.contains("https://message-api.komoot.de/v1/messages/") && !part.contains("count")) {
                                                String[] partsvalue = part.split("/");
                                                user = partsvalue[5];
                                                // Once found, user is no longer "0", so later pages
                                                // skip this scan, and home becomes the user's tours
                                                // page, which is loaded right away. Each matching
                                                // fragment repeats this.
                                                homeurl = "https://www.komoot.com/user/"+user+"/tours";
                                                mWebView.loadUrl(homeurl);
                                                Toast.makeText(getApplicationContext(), partsvalue[5], Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    }
                                });
                    }

                    findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
                    String currenturl = mWebView.getUrl();
                    webTitle=mWebView.getTitle();
                    Toast.makeText(getApplicationContext(), currenturl, Toast.LENGTH_SHORT).show();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", currenturl);
                    mFirebaseAnalytics.logEvent("km_in_br_finish", bundle);
                    // Tracks whether this page is being redirected. The checks below are separate
                    // ifs, not else-ifs, so several can fire and each calls loadUrl. Any one of
                    // them keeps the bar hidden.
                    boolean allOk = true;

                    //problem loading komoot:// protocol
                    if (currenturl.contains("komoot://")) {allOk = false; mWebView.loadUrl(homeurl);}

                    //problem loading strava mobile
                    if (currenturl.contains("https://www.strava.com/mobile")) {allOk = false; mWebView.loadUrl(homeurl);}

                    //problem loading google play
                    if (currenturl.contains("https://play.google.com")) {allOk = false; mWebView.loadUrl(homeurl);}

                    //problem planner
                    if (currenturl.contains("/plan")) {allOk = false;
                        Toast.makeText(getApplicationContext(), R.string.featuredisabled, Toast.LENGTH_SHORT).show();
                         mWebView.loadUrl(homeurl);}
                    if (currenturl.contains("/upload")) {allOk = false;
                        Toast.makeText(getApplicationContext(), R.string.featuredisabled, Toast.LENGTH_SHORT).show();
                         mWebView.loadUrl(homeurl);}

                    //if an error occurred loading the web page, go to home
                    if (errorOccurred) {
                        allOk = false;
                        mWebView.loadUrl(homeurl);
                    }
                    // Same visibility rule as at 100 percent progress, but buttons are shown only
                    // if no redirect was started above. The else branch shows help text even when
                    // allOk is false.
                    if (currenturl.contains("https://www.komoot.")
                            && !currenturl.contains("https://account.komoot.com/signin")
                            && !currenturl.contains("accounts.google.com")) {
                        if (allOk) {
                            findViewById(R.id.botons).setVisibility(View.VISIBLE);
                            findViewById(R.id.bhome).setVisibility(View.VISIBLE);
                            findViewById(R.id.bathlete).setVisibility(View.VISIBLE);
                            findViewById(R.id.bsearch).setVisibility(View.VISIBLE);
                            findViewById(R.id.bmyactivities).setVisibility(View.VISIBLE);
                            findViewById(R.id.broute).setVisibility(View.VISIBLE);
                            findViewById(R.id.bid).setVisibility(View.VISIBLE);
                            if (currenturl.contains("https://www.komoot.") && currenturl.contains("/tour/")) {
                                findViewById(R.id.bgpx).setVisibility(View.VISIBLE);
                            } else {
                                findViewById(R.id.bgpx).setVisibility(View.GONE);
                                helpmessage(currenturl);
                                findViewById(R.id.helptext).setVisibility(View.VISIBLE);
                            }
                        }
                    } else {
                        findViewById(R.id.bgpx).setVisibility(View.GONE);
                        helpmessage(currenturl);
                        findViewById(R.id.helptext).setVisibility(View.VISIBLE);
                    }
                }
                    // The spinner is hidden in both the offline and online branches.
                    findViewById(R.id.progressBar1).setVisibility(View.GONE);

            }

//give error if no internet
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // The WebView is made visible even on error, so the error page or the previous
                // content stays on screen.
                findViewById(R.id.progressBar1).setVisibility(View.GONE);
                findViewById(R.id.activity_main_webview).setVisibility(View.VISIBLE);
                // These errors are treated like no connection: the load stops and the user stays
                // on the page.
                if (!isOnline()
                        || (errorCode == ERROR_TIMEOUT)
                        || (errorCode == ERROR_FAILED_SSL_HANDSHAKE)
                        || (errorCode == ERROR_CONNECT)
                        || (errorCode == ERROR_HOST_LOOKUP)) {
                    Toast.makeText(getApplicationContext(), R.string.nointernet, Toast.LENGTH_SHORT).show();
                    String mUrl = mWebView.getUrl();
                    Bundle bundle = new Bundle();
                    bundle.putString("url", mUrl);
                    bundle.putString("error", String.valueOf(errorCode));
                    bundle.putString("description", description);
                    mFirebaseAnalytics.logEvent("km_in_br_ni", bundle);
                    mWebView.stopLoading();
                } else {
                    String mUrl = mWebView.getUrl();
                    Bundle bundle = new Bundle();
                    mWebView.loadUrl(homeurl);
                    bundle.putString("url", mUrl);
                    bundle.putString("error", String.valueOf(errorCode));
                    bundle.putString("description", description);
                    mFirebaseAnalytics.logEvent("km_in_br_er", bundle);
                }
                // Set in both branches, so the onPageFinished that follows this error redirects to
                // homeurl whenever the device is online.
                errorOccurred=true;
            }



        });
    }


    @Override
    public void onClick(View v) {
        // One bundle is shared by whichever case runs. For the GPX case it is filled later, inside
        // the Runnable.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.bgpx:
                // The URL is captured at tap time; the Runnable uses this value after the
                // asynchronous page read, even if the WebView has moved on.
                String message = mWebView.getUrl();

                // The GPX result is returned only when the page reading reports the tour public
                // and storage permission is already granted.
                publicTour(message, new Runnable() {
                    @Override
                    public void run() {
                        // publicTour has already set ispublic from the current page before calling
                        // run.
                        if (ispublic){
                            bundle.putString("url", message);
                            mFirebaseAnalytics.logEvent("km_in_bt2_gpx", bundle);
                            // If permission is missing, isStoragePermissionGranted starts the
                            // system request and returns false, so this tap ends with a toast and
                            // the user must tap GPX again once permission is granted.
                            if (isStoragePermissionGranted()) {
                                shareGPX(message);
                            } else {
                                Toast.makeText(getApplicationContext(), R.string.storagegranted, Toast.LENGTH_SHORT).show();
                            }
                        }
                        else{
                            Toast.makeText(getApplicationContext(), R.string.tournopublic, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                break;
            // Home and my activities both load homeurl and differ only in the analytics event
            // name.
            case R.id.bhome:
                bundle.putString("url", homeurl);
                mFirebaseAnalytics.logEvent("km_in_bt2_dash", bundle);
                mWebView.loadUrl(homeurl);
                break;
            case R.id.bathlete:
                bundle.putString("url", "https://www.komoot.com/community/find-friends");
                mFirebaseAnalytics.logEvent("km_in_bt2_ath", bundle);
                mWebView.loadUrl("https://www.komoot.com/community/find-friends");
                break;
            case R.id.bsearch:
                bundle.putString("url", "https://www.komoot.com/discover");
                mFirebaseAnalytics.logEvent("km_in_bt2_search", bundle);
                mWebView.loadUrl("https://www.komoot.com/discover");
                break;
            case R.id.bmyactivities:
                bundle.putString("url", homeurl);
                mFirebaseAnalytics.logEvent("km_in_bt2_act", bundle);
                mWebView.loadUrl(homeurl);
                break;
            // The planner URL contains "/plan", so once it loads both clients show the
            // disabled-feature toast and return to homeurl.
            case R.id.broute:
                bundle.putString("url", "https://www.komoot.com/plan");
                mFirebaseAnalytics.logEvent("km_in_bt2_rou", bundle);
                mWebView.loadUrl("https://www.komoot.com/plan");
                break;
            case R.id.bid:
                enteridnumberandload();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first and leaves the activity only when there is no page
        // to go back to.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Parses the tour URL into the result intent's data, sets RESULT_OK and ends this activity, so
     * the caller receives the URL.
     */
    private void shareGPX(String kmt_url){
        Intent intent = new Intent();
        Uri uriget =Uri.parse(kmt_url);
        intent.setData(uriget);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Sign-in style URLs (the sign-in path, or anything containing "facebook" or "google") get
     * helpmessage1. Any other page, such as a site page that is not a tour, gets helpmessage2.
     */
    private void helpmessage(String url) {
        if (url.contains("https://account.komoot.com/signin")
                || (url.contains("facebook"))
                || (url.contains("google"))){
            helptext.setText(R.string.helpmessage1);
        } else {helptext.setText(R.string.helpmessage2);

        }
    }

    /**
     * Shows an informational dialog whose neutral button just closes it.
     */
    public void infologin() {
        new AlertDialog.Builder(this)
                .setTitle("Info")
                .setMessage("You must login to Strava website")
                .setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .show();
    }

    /**
     * getActiveNetworkInfo gives null when there is no active network, which counts as offline. A
     * network that is still connecting counts as online.
     */
    public boolean isOnline() {
        ConnectivityManager connMgr = (ConnectivityManager)
                getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return (networkInfo != null && networkInfo.isConnectedOrConnecting());
    }

    /**
     * The typed text is appended to the tour path unchanged and without checks. Typing 12345, for
     * example, loads the tour page ending in "/tour/12345", which then goes through the normal
     * page-finished checks.
     */
    private void enteridnumberandload() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        final EditText edittext = new EditText(this);
        alert.setTitle(R.string.enteractivityid);
        alert.setView(edittext);
        edittext.setText("");
        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activityId = edittext.getText().toString();
                Toast.makeText(getApplicationContext(), "Tour: " + activityId, Toast.LENGTH_SHORT).show();
                Bundle bundle = new Bundle();
                bundle.putString("url", "https://www.komoot.com/tour/" + activityId);
                mFirebaseAnalytics.logEvent("km_in_bt2_id", bundle);
                mWebView.loadUrl("https://www.komoot.com/tour/" + activityId);
            }
        });

        alert.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                activityId = "";
            }
        });

        alert.show();
    }

    private void callactivity(String url,String sourcetype, String source){
    }


    /**
     * Checks WRITE_EXTERNAL_STORAGE at runtime on API 23 and up. On denial it starts an
     * asynchronous request with request code 1 and reports false straight away, without waiting
     * for the user's answer.
     */
    private boolean isStoragePermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Reads the page and runs then once ispublic holds the answer.
     */
    void publicTour(String message, final Runnable then) {
        // The script returns the body HTML, which the callback receives as a JSON-encoded string
        // on the main thread.
        mWebView.evaluateJavascript("(function(){return window.document.body.outerHTML})();", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String s) {
                        // A tour counts as public only if the body contains the "icon-lock-open"
                        // marker. Anything else, including a page still loading, counts as
                        // private.
                        if  (s.contains("icon-lock-open")) {
                            ispublic=true;
                            Toast.makeText(getApplicationContext(), "Public", Toast.LENGTH_SHORT).show();
                        }
                        else {
                            ispublic=false;
                            Toast.makeText(getApplicationContext(), "Private", Toast.LENGTH_SHORT).show();
                        }
                        then.run();
                    }
                });
    }

}
