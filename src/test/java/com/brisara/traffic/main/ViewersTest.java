/*
 * Drives two viewer screens under Robolectric. LocalAnnexActivity lists the files that end with a
 * given suffix and returns the one tapped. WebActivity keeps links inside its WebView and closes
 * on a special link. FakeFiles is registered under the media authority, so the local-file screen's
 * query reaches it; it records the LIKE argument and answers from a fixed list of paths. Both
 * tests read their results through Robolectric shadows: the activity's result code and intent, and
 * the WebView's last loaded URL and client.
 */
package com.brisara.traffic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.recyclerview.widget.RecyclerView;

import com.brisara.traffic.R;
import com.brisara.traffic.home.ui.LocalAnnexActivity;
import com.brisara.traffic.main.ui.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;


/** Picking a local file (LocalAnnexActivity) and the web page (WebActivity). */
@RunWith(RobolectricTestRunner.class)
public class ViewersTest {

    /** MediaStore stand-in: the _data paths that match the LIKE argument's suffix. */
    public static class FakeFiles extends ContentProvider {
        /**
         * Order matters: the cursor returns rows in this order, so the second matching row is
         * /sdcard/scan.pdf, the one the test taps.
         */
        static final String[] PATHS = {"/sdcard/Download/contract.pdf", "/sdcard/Download/notes.txt", "/sdcard/scan.pdf"};
        /**
         * Static because Robolectric creates the provider instance, so the test reads the query's
         * argument through the class.
         */
        static String lastArg;

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Expects at least one selection argument, a LIKE pattern whose first character is a
            // wildcard.
            lastArg = args[0];
            MatrixCursor cursor = new MatrixCursor(projection);
            for (String path : PATHS) {
                // Drops that first character and matches the rest as a suffix: "%.pdf" becomes
                // ".pdf", which keeps contract.pdf and scan.pdf and skips notes.txt.
                if (path.endsWith(args[0].substring(1))) {
                    Object[] row = new Object[projection.length];
                    // Only the last projected column gets the path and the others stay null, so
                    // the projection must hold at least one column.
                    row[projection.length - 1] = path;
                    cursor.addRow(row);
                }
            }
            return cursor;
        }

        @Override
        public boolean onCreate() {
            // Returning true marks the provider as loaded.
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String s, String[] a) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    @Test
    public void localAnnexListsFilesOfTheSuffixAndReturnsThePickedOne() throws Exception {
        // Registered under the "media" authority, so queries the screen sends to MediaStore URIs
        // reach FakeFiles.
        Robolectric.setupContentProvider(FakeFiles.class, "media");
        Intent ask = new Intent(RuntimeEnvironment.getApplication(), LocalAnnexActivity.class).putExtra("suffix", "pdf");
        ActivityController<LocalAnnexActivity> controller = Robolectric.buildActivity(LocalAnnexActivity.class, ask).setup();
        LocalAnnexActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The list fills asynchronously, so the main looper is idled every 10 ms, for up to ten
        // seconds, until the adapter exists and has rows.
        long end = System.currentTimeMillis() + 10_000;
        while ((list.getAdapter() == null || list.getAdapter().getItemCount() == 0) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // The screen turns the "pdf" suffix into the LIKE pattern "%.pdf".
        assertEquals("%.pdf", FakeFiles.lastArg);
        // Two of the three paths end in .pdf, and the empty-list notice stays hidden.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals(View.GONE, activity.findViewById(R.id.tv_no_data).getVisibility());

        // The list is measured 1080 wide and laid out 2000 high so that it has row views to tap.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        list.layout(0, 0, 1080, 2000);
        // Child 1 is the second row, scan.pdf; tapping it finishes the screen and hands the path
        // back under the "single" extra.
        list.getChildAt(1).performClick();

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals("/sdcard/scan.pdf", shadowOf(activity).getResultIntent().getStringExtra("single"));
    }

    @Test
    public void webPageLinkToAppCloseEndsWithResultOk() {
        Intent open = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", "http://127.0.0.1:18080/contracts/sign");
        WebActivity activity = Robolectric.buildActivity(WebActivity.class, open).setup().get();
        WebView web = findWebView(activity.findViewById(R.id.fl_web));
        // The url extra is loaded as given.
        assertEquals("http://127.0.0.1:18080/contracts/sign", shadowOf(web).getLastLoadedUrl());

        // another link stays inside the page
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://127.0.0.1:18080/contracts/next"));
        // A true return means the client handled the link itself by loading it in the same view,
        // and the screen stays open.
        assertEquals("http://127.0.0.1:18080/contracts/next", shadowOf(web).getLastLoadedUrl());
        assertFalse(activity.isFinishing());

        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "app://close");
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
    }

    /**
     * Depth-first search from the fl_web container; returns the first WebView found, or null when
     * the tree holds none.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView) return (WebView) view;
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }
}
