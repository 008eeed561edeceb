/*
 * Drives a BaseActivity subclass through its loading, error and retry states under Robolectric.
 * Page counts each getNetData call and keeps the latest PublishSubject, so the test decides when
 * and how each request answers. The RxObserver built with LAYOUT_LOADING is what ties the
 * request's outcome to the page's error view. The main looper is idled after each step because the
 * view changes are expected to land there.
 */
package com.brisara.basic.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.brisara.basic.R;
import com.brisara.basic.network.ApiException;
import com.brisara.basic.network.RxObserver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.reactivex.subjects.PublishSubject;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A page whose first load fails; each getNetData makes a request that the test answers. */
    public static class Page extends BaseActivity {
        /**
         * Number of getNetData calls: setup makes the first, the retry tap the second.
         */
        int loads;
        /**
         * Replaced on each load, so the test always answers the most recent request.
         */
        PublishSubject<String> request;

        @Override
        protected int getLayoutId() {
            return android.R.layout.simple_list_item_1;
        }

        @Override
        protected void onCreatee(Bundle savedInstanceState) {
        }

        @Override
        protected void getNetData() {
            loads++;
            // A fresh subject per load keeps the earlier, already failed request apart from the
            // retry's.
            request = PublishSubject.create();
            request.subscribe(new RxObserver<String>(this, LAYOUT_LOADING) {
                @Override
                public void onSuccess(String s) {
                }

                @Override
                public void onErrorr(Throwable throwable, String error) {
                }
            });
        }
    }

    /**
     * The grandparent of tv_error is the container the test expects to switch between GONE and
     * VISIBLE.
     */
    private static View errorView(Page page) {
        return (View) page.findViewById(R.id.tv_error).getParent().getParent();
    }

    @Test
    public void layoutLoadingThenErrorThenRetryOnTap() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, page.loads);
        View error = errorView(page);
        // Before any answer arrives, the error container is expected to stay hidden.
        assertEquals(View.GONE, error.getVisibility());

        // The ApiException's message is what the error text is expected to show.
        page.request.onError(new ApiException("01", "服务器繁忙"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals("服务器繁忙", ((TextView) page.findViewById(R.id.tv_error)).getText().toString());

        // Tapping tv_again is expected to call getNetData again and hide the error while the new
        // request is pending.
        page.findViewById(R.id.tv_again).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, page.loads);
        assertEquals(View.GONE, error.getVisibility());

        // A successful answer to the retry keeps the error hidden.
        page.request.onNext("ok");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, error.getVisibility());
    }
}
