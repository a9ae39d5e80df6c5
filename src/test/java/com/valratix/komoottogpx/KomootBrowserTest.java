package com.valratix.komoottogpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.google.android.gms.ads.AdSize;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KomootBrowserTest {
    private static final String TOUR = "https://www.komoot.com/tour/123";

    private KomootBrowser activity;
    private WebView web;

    /** Starts the screen as its caller does: an Intent with the "url" extra. */
    private void start(String url) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KomootBrowser.class)
                .putExtra("url", url);
        activity = Robolectric.buildActivity(KomootBrowser.class, intent).setup().get();
        web = activity.findViewById(R.id.activity_main_webview);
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
        assertEquals(5, ((ViewGroup) activity.findViewById(R.id.botons)).getChildCount());
        assertEquals(View.GONE, activity.findViewById(R.id.bgpx).getVisibility());
        assertEquals(AdSize.SMART_BANNER.getHeightInPixels(activity),
                activity.findViewById(R.id.adView).getLayoutParams().height);
    }
}
