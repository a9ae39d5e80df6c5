/*
 * Drives KomootBrowser under Robolectric by building it with a url extra and then playing the
 * WebView callbacks by hand: page started and finished, received errors, progress changes and
 * evaluated-JavaScript results. Assertions read the shadowed WebView's last loaded URL, view
 * visibility, the latest toast and dialog, and the log entries that analytics events are written
 * to. Each test builds a fresh activity through start, which sets the activity and web fields that
 * every other helper relies on, so start must run first.
 */
package com.valratix.komoottogpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class KomootBrowserTest {
    /**
     * A single-tour page. The tests expect GPX to be offered on it and expect a public tour's
     * result to carry it back.
     */
    private static final String TOUR = "https://www.komoot.com/tour/123";
    /**
     * Where the activity falls back to: redirects, unhandled errors, and the home button before a
     * user is found all land here.
     */
    private static final String HOME = "https://www.komoot.com/discover";

    /**
     * Both fields are set by start and are null until then.
     */
    private KomootBrowser activity;
    private WebView web;

    /** Starts the screen as its caller does: an Intent with the "url" extra. */
    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KomootBrowser.class)
                .putExtra("url", url);
        activity = Robolectric.buildActivity(KomootBrowser.class, intent).setup().get();
        web = activity.findViewById(R.id.activity_main_webview);
    }

    /** Plays the WebView: the page at url starts and finishes loading. */
    private void load(String url) {
        web.loadUrl(url);
        // loadUrl only records the URL in the shadow. The client callbacks are then fired in the
        // order a real load would follow, because the screen hides the button row on start and
        // shows it again on finish.
        shadowOf(web).getWebViewClient().onPageStarted(web, url, null);
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
    }

    private boolean shown(int id) {
        // This checks only the view's own visibility, unlike isShown, so a child can count as
        // shown while its parent is hidden.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private String text(int id) {
        return activity.getString(id);
    }

    private boolean logged(String event) {
        // Events are logged as the name, a space, then the parameters. Matching on the name plus a
        // space keeps a shorter name such as km_in_br_f from matching km_in_br_finish.
        return ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(item -> item.msg.startsWith(event + " "));
    }

    private void setNetwork(NetworkInfo info) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Passing null makes the manager report no active network at all.
        shadowOf(manager).setActiveNetworkInfo(info);
    }

    private AlertDialog dialog() {
        // This returns the most recent dialog shown anywhere in the test, so it must be called
        // after the click that opens the dialog it should read.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses the id button and types the id into the dialog's text field. */
    private void enterId(String id) {
        activity.findViewById(R.id.bid).performClick();
        // The dialog's custom area holds the text field as its first child, and the cast below
        // fails if that child is not an EditText.
        ViewGroup custom = dialog().findViewById(androidx.appcompat.R.id.custom);
        ((EditText) custom.getChildAt(0)).setText(id);
    }

    /** Presses GPX and answers the page reading with a page whose lock icon has the given class. */
    private void pressGpx(String lockIcon) {
        activity.findViewById(R.id.bgpx).performClick();
        // The callback receives the JavaScript result as a JSON string literal, so the markup is
        // wrapped in quotes and its inner quotes are escaped. For icon-lock the value is the span
        // with class \"icon-lock\", all inside quotes.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"<span class=\\\"" + lockIcon + "\\\">\"");
    }

    private void press(int button) {
        dialog().getButton(button).performClick();
        // AlertDialog delivers button clicks through a handler on the main looper, so idling the
        // looper runs the listener before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void openLoadsTheUrlWithTheSettings() {
        start(TOUR);
        assertEquals(TOUR, shadowOf(web).getLastLoadedUrl());
        WebSettings settings = web.getSettings();
        assertTrue(settings.getJavaScriptEnabled());
        assertTrue(settings.getDomStorageEnabled());
        assertTrue(settings.getBuiltInZoomControls());
        assertTrue(settings.supportZoom());
        assertEquals("Komoot to GPX app", settings.getUserAgentString());
        // The button row has five children, and the GPX button starts GONE before any page has
        // finished.
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.botons)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bgpx).getVisibility());
        // The ad view's height must equal the smart banner height, which depends on the screen
        // height in dp.
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity),
                activity.findViewById(R.id.adView).getLayoutParams().height);
    }

    @Test
    public void pageShownShowsTheButtonsAndGpxOnlyOnTours() {
        start(TOUR);
        // Firing only the start callback shows the progress bar and hides the button row, and
        // finishing the page reverses both.
        shadowOf(web).getWebViewClient().onPageStarted(web, TOUR, null);
        assertTrue(shown(R.id.progressBar1));
        assertFalse(shown(R.id.botons));
        shadowOf(web).getWebViewClient().onPageFinished(web, TOUR);
        assertTrue(shown(R.id.botons));
        assertTrue(shown(R.id.bgpx));
        assertFalse(shown(R.id.progressBar1));
        assertTrue(logged("km_in_br_finish"));
        // A user's tour list is not a single tour, so the row stays visible but GPX is hidden
        // again.
        load("https://www.komoot.com/user/5/tours");
        assertTrue(shown(R.id.botons));
        assertFalse(shown(R.id.bgpx));
    }

    @Test
    public void helpTextIsTheLoginOneOnSignInPagesElseTheGeneralOne() {
        start(TOUR);
        TextView helptext = activity.findViewById(R.id.helptext);
        // Sign-in pages, both on the account host and on a facebook login, hide the row and show
        // the login help message.
        load("https://account.komoot.com/signin");
        assertFalse(shown(R.id.botons));
        assertEquals(text(R.string.helpmessage1), helptext.getText().toString());
        load("https://m.facebook.com/login");
        assertEquals(text(R.string.helpmessage1), helptext.getText().toString());
        // This page is reached without the client callbacks. Only the chrome client's progress
        // reaching 100 makes the row and the general help text appear.
        web.loadUrl(HOME);
        shadowOf(web).getWebChromeClient().onProgressChanged(web, 100);
        assertTrue(shown(R.id.botons));
        assertTrue(shown(R.id.helptext));
        assertEquals(text(R.string.helpmessage2), helptext.getText().toString());
    }

    @Test
    public void redirectsGoHome() {
        start(TOUR);
        // Each of these, an app scheme, other sites, planning and upload, is sent back to HOME
        // with the row kept hidden. The route button's own loadUrl of /plan still stands, because
        // a direct loadUrl fires no client callbacks.
        String[] redirected = {"komoot://tour/1", "https://www.strava.com/mobile", "https://play.google.com/store",
                "https://www.komoot.com/plan", "https://www.komoot.com/upload"};
        for (String url : redirected) {
            load(url);
            assertEquals(url, HOME, shadowOf(web).getLastLoadedUrl());
            assertFalse(url, shown(R.id.botons));
        }
        assertEquals(text(R.string.featuredisabled), ShadowToast.getTextOfLatestToast());

        web.loadUrl(TOUR);
        // Error -2 alone leaves the tour loaded, but the page that finishes after it is sent to
        // HOME even though its URL is the tour.
        shadowOf(web).getWebViewClient().onReceivedError(web, -2, "host lookup", TOUR);
        assertEquals(TOUR, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().onPageFinished(web, TOUR);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void userFoundMakesHomeTheUsersTours() {
        start(TOUR);
        load(TOUR);
        // The result holds two message-api links. The user id comes from the link ending in list,
        // 4242, not from the count link, 999, and it gives the user's tour page.
        String html = "\"<div data-a=\\\"https://message-api.komoot.de/v1/messages/4242/list\\\", "
                + "data-b=\\\"https://message-api.komoot.de/v1/messages/999/count\\\"></div>\"";
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(html);
        String userHome = "https://www.komoot.com/user/4242/tours";
        assertEquals(userHome, shadowOf(web).getLastLoadedUrl());
        assertEquals(userHome, activity.homeurl);
        // The my-activities button follows homeurl, which the navigation test shows is HOME before
        // a user is found.
        activity.findViewById(R.id.bmyactivities).performClick();
        assertEquals(userHome, shadowOf(web).getLastLoadedUrl());

        // Once the user is found, later finished pages evaluate no further JavaScript, so the last
        // callback stays the same object.
        Object search = shadowOf(web).getLastEvaluatedJavascriptCallback();
        load(TOUR);
        assertSame(search, shadowOf(web).getLastEvaluatedJavascriptCallback());
    }

    @Test
    public void offlineGivesTheNoInternetNoticeAndKeepsTheButtons() {
        start(TOUR);
        setNetwork(null);
        String notice = text(R.string.nointernet);
        // With no network, the override check returns false, which lets the WebView load, yet it
        // still shows the no-internet toast.
        assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, HOME));
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        // reset clears recorded toasts, so each step sees only the toast it caused.
        ShadowToast.reset();
        shadowOf(web).getWebViewClient().onPageStarted(web, HOME, null);
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        assertFalse(shown(R.id.botons));
        ShadowToast.reset();
        // While offline, a finished page keeps the row shown and the progress bar hidden. It does
        // not redirect this strava URL, and it does not log the finish event.
        web.loadUrl("https://www.strava.com/mobile");
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://www.strava.com/mobile");
        assertEquals(notice, ShadowToast.getTextOfLatestToast());
        assertTrue(shown(R.id.botons));
        assertFalse(shown(R.id.progressBar1));
        assertEquals("https://www.strava.com/mobile", shadowOf(web).getLastLoadedUrl());
        assertFalse(logged("km_in_br_finish"));
    }

    @Test
    public void connectionErrorsStayOtherErrorsGoHome() {
        start(TOUR);
        // These codes are ERROR_HOST_LOOKUP, ERROR_CONNECT, ERROR_TIMEOUT and
        // ERROR_FAILED_SSL_HANDSHAKE. Each one shows the toast, leaves the tour loaded, and logs
        // km_in_br_ni rather than km_in_br_er.
        for (int code : new int[] {-2, -6, -8, -11}) {
            ShadowToast.reset();
            shadowOf(web).getWebViewClient().onReceivedError(web, code, "no connection", TOUR);
            assertEquals(text(R.string.nointernet), ShadowToast.getTextOfLatestToast());
            assertEquals(TOUR, shadowOf(web).getLastLoadedUrl());
        }
        assertTrue(logged("km_in_br_ni"));
        assertFalse(logged("km_in_br_er"));
        // -1, ERROR_UNKNOWN, is not among the connection errors, so it sends the WebView to HOME
        // and logs km_in_br_er.
        shadowOf(web).getWebViewClient().onReceivedError(web, -1, "unknown", TOUR);
        assertEquals(HOME, shadowOf(web).getLastLoadedUrl());
        assertTrue(logged("km_in_br_er"));
    }

    @Test
    public void navigationButtonsLogAndLoadTheirPages() {
        start(TOUR);
        // The three arrays are parallel: index i pairs a button with the URL it loads and the
        // event it logs. Home and my-activities both load HOME because no user has been found, and
        // search loads discover, which is the same URL.
        int[] buttons = {R.id.bhome, R.id.bathlete, R.id.bsearch, R.id.bmyactivities, R.id.broute};
        String[] urls = {HOME, "https://www.komoot.com/community/find-friends", "https://www.komoot.com/discover",
                HOME, "https://www.komoot.com/plan"};
        String[] events = {"km_in_bt2_dash", "km_in_bt2_ath", "km_in_bt2_search", "km_in_bt2_act", "km_in_bt2_rou"};
        for (int i = 0; i < buttons.length; i++) {
            activity.findViewById(buttons[i]).performClick();
            assertEquals(urls[i], shadowOf(web).getLastLoadedUrl());
            assertTrue(events[i], logged(events[i]));
        }
    }

    @Test
    public void tourIdDialogLoadsTheTourAndCancelClearsTheId() {
        start(HOME);
        enterId("555");
        // The positive button builds the tour URL from the typed id, so 555 gives /tour/555.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("https://www.komoot.com/tour/555", shadowOf(web).getLastLoadedUrl());
        assertTrue(logged("km_in_bt2_id"));

        enterId("777");
        // The negative button clears activityId to an empty string and loads nothing, so the last
        // URL is still tour 555.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("", activity.activityId);
        assertEquals("https://www.komoot.com/tour/555", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void gpxOnAPublicTourReturnsTheTourUrl() {
        start(TOUR);
        // With the permission granted, an open lock ends the activity with RESULT_OK and the tour
        // URL as the result data.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        pressGpx("icon-lock-open");
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(TOUR, shadowOf(activity).getResultIntent().getDataString());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void gpxRefusesPrivateToursAndAsksForMissingPermission() {
        start(TOUR);
        // A closed lock gives the not-public toast. An open lock without the permission requests
        // it, shows the storagegranted text, and keeps the activity open.
        pressGpx("icon-lock");
        assertEquals(text(R.string.tournopublic), ShadowToast.getTextOfLatestToast());

        pressGpx("icon-lock-open");
        assertEquals(text(R.string.storagegranted), ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backGoesBackInTheWebViewElseLeaves() {
        start(TOUR);
        // setCanGoBack fakes the WebView history: with history, back calls goBack once and stays;
        // without it, the activity finishes.
        shadowOf(web).setCanGoBack(true);
        activity.onBackPressed();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertFalse(activity.isFinishing());
        shadowOf(web).setCanGoBack(false);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void infologinShowsTheStravaLoginDialog() {
        start(HOME);
        activity.infologin();
        TextView message = dialog().findViewById(android.R.id.message);
        // The message is a fixed English string, while the button text comes from the ok resource.
        assertEquals("You must login to Strava website", message.getText().toString());
        assertEquals(text(R.string.ok), dialog().getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
    }

    @Test
    public void isOnlineOnlyWithAConnectedNetwork() {
        start(HOME);
        // The test expects the default Robolectric network to count as online, while a
        // disconnected network, or no network at all, makes isOnline false.
        assertTrue(activity.isOnline());
        setNetwork(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
        assertFalse(activity.isOnline());
        setNetwork(null);
        assertFalse(activity.isOnline());
    }
}
