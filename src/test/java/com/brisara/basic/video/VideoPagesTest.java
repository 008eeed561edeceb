/*
 * Checks that the static launchers of the two video pages build intents that, once started, show
 * the given title and pass the given url to the player or the WebView. Each test starts a launcher
 * from a plain host activity, takes the intent Robolectric recorded and builds the page from it,
 * so the page gets its title and url only from that intent.
 */
package com.brisara.basic.video;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import com.brisara.basic.R;

import cn.jzvd.JzvdStd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VideoPagesTest {
    /**
     * Its shadow records the activities started through the launchers.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Launch source for the static starters; any live Activity serves.
     */
    private final Activity host = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void videoPlayerOpensWithItsTitleAndUrl() {
        VideoPlayActivity2.startActivity(host, "http://127.0.0.1:18080/files/a.mp4", "抵押视频");
        Intent intent = shadowOf(app).getNextStartedActivity();
        VideoPlayActivity2 page = Robolectric.buildActivity(VideoPlayActivity2.class, intent).setup().get();

        assertEquals("抵押视频", ((TextView) page.findViewById(R.id.tv_navigation_title)).getText().toString());
        JzvdStd player = page.findViewById(R.id.jz_video);
        // The player's data source is expected to carry the url unchanged.
        assertEquals("http://127.0.0.1:18080/files/a.mp4", player.jzDataSource.getCurrentUrl().toString());

        // no url: nothing is opened
        VideoPlayActivity2.startActivity(host, "", "空");
        // An empty url is expected to start nothing, so no intent is recorded.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void webVideoPageLoadsItsUrlUnderItsTitle() {
        WebViewVideoActivity.enter(host, "讲解", "http://127.0.0.1:18080/video.html");
        Intent intent = shadowOf(app).getNextStartedActivity();
        WebViewVideoActivity page = Robolectric.buildActivity(WebViewVideoActivity.class, intent).setup().get();

        assertEquals("讲解", ((TextView) page.findViewById(R.id.tv_navigation_title)).getText().toString());
        WebView webView = page.findViewById(R.id.webview);
        // The shadow WebView records the last url passed to loadUrl; the page is expected to load
        // exactly the given one.
        assertEquals("http://127.0.0.1:18080/video.html", shadowOf(webView).getLastLoadedUrl());
    }
}
