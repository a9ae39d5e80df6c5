/*
 * Builds the activity through the full Robolectric lifecycle from the url system property and
 * fires the page-finished callback by hand for the URL it loaded. It then prints the loaded URL,
 * the resource names of the buttons on screen, and the help text if it is shown.
 */
package com.valratix.komoottogpx;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts KomootBrowser as its caller does, with the URL given as -Durl, plays the WebView's
 * finished page, and prints what the screen then shows. Run it as the README says.
 */
@RunWith(RobolectricTestRunner.class)
public class KomootBrowserRun {
    @Test
    public void run() {
        // System.getProperty returns null when -Durl is not given, so the activity then receives a
        // null extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), KomootBrowser.class)
                .putExtra("url", System.getProperty("url"));
        KomootBrowser activity = Robolectric.buildActivity(KomootBrowser.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.activity_main_webview);
        // Robolectric loads nothing over the network, so onPageFinished has to be called here. It
        // is given the last URL the activity asked to load, so the client reacts to the page it
        // requested.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());

        System.out.println("URL loaded: " + shadowOf(web).getLastLoadedUrl());
        StringBuilder visible = new StringBuilder();
        int[] ids = {R.id.bhome, R.id.bathlete, R.id.bsearch, R.id.bmyactivities, R.id.broute, R.id.bid, R.id.bgpx};
        for (int id : ids) {
            // isShown is also false when any ancestor is not visible, so a button is printed only
            // if it is actually on screen, not merely set VISIBLE itself.
            if (activity.findViewById(id).isShown()) {
                visible.append(' ').append(activity.getResources().getResourceEntryName(id));
            }
        }
        System.out.println("Buttons visible:" + visible);
        TextView helptext = activity.findViewById(R.id.helptext);
        System.out.println("Help text: " + (helptext.isShown() ? helptext.getText() : ""));
    }
}
