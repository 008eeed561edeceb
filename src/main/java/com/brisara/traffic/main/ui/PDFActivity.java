/*
 * Shows a local PDF in a MuPDF ReaderView, with a page label and a seek bar kept in step.
 * onCreatee binds the views and calls initData. initData reads the title and optional path extras,
 * adds a share action when a path is given, and opens the intent's data Uri only when its scheme
 * is file. showPDFView opens the document, builds the reader and maps slider progress to page
 * indices through a resolution factor. onDestroy releases the core.
 */
package com.brisara.traffic.main.ui;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.artifex.mupdf.viewer.MuPDFCore;
import com.artifex.mupdf.viewer.PageAdapter;
import com.artifex.mupdf.viewer.ReaderView;
import com.gyf.immersionbar.ImmersionBar;
import com.hjq.toast.ToastUtils;
import com.brisara.basic.ui.BaseActivity;
import com.brisara.basic.view.Navigation;
import com.brisara.traffic.R;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.util.Locale;

public class PDFActivity extends BaseActivity {
    private Navigation navigation;
    RelativeLayout mLayout;
    private TextView mPageNumberView;
    private SeekBar mPageSlider;
    /**
     * Slider units per page, set in showPDFView before the slider listener runs; progress equals
     * page index times this value.
     */
    private int mPageSliderRes;
    /**
     * The open document. It is null when none is open, and the page callbacks check for that
     * before counting pages.
     */
    private MuPDFCore core;
    private String title;
    private ReaderView mDocView;

    @Override
    protected void onCreatee(Bundle savedInstanceState) {
        ImmersionBar.with(this).statusBarDarkFont(true).navigationBarColor(R.color.white).init();
        navigation = (Navigation) findViewById(R.id.navigation);
        mLayout = (RelativeLayout) findViewById(R.id.relate);
        mPageSlider = (SeekBar) findViewById(R.id.pageSlider);
        mPageNumberView = (TextView) findViewById(R.id.tv_page);
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_pdf;
    }

    protected void initData() {
        title = getIntent().getStringExtra("title");
        navigation.left(true);
        String path = getIntent().getStringExtra("path");
        if (!TextUtils.isEmpty(path)) {
            ToastUtils.show("文件路径：" + path);
            // Sharing uses the path extra, which is separate from the data Uri that is displayed.
            navigation.rightText("分享", new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sharePdf(path);
                }
            });
        }
        Uri uri = getIntent().getData();
        // Only file-scheme Uris with a path are shown; any other Uri, or none, gets a failure
        // toast.
        if (uri != null && !TextUtils.isEmpty(uri.getPath())) {
            if ("file".equals(uri.getScheme())) {
                try {
                    showPDFView(uri.getPath());
                } catch (Exception e) {
                }
            } else {
                ToastUtils.show("PDF显示失败");
            }
        } else {
            ToastUtils.show("PDF显示失败");
        }
    }

    private void sharePdf(String path) {
        // The file is wrapped in a Uri by the share library's FileUtil and sent to the component
        // named in setShareToComponent.
        Uri uri = FileUtil.getFileUri(this, "*/*", new File(path));
        Share2 share2 = new Share2.Builder(this)
                .setShareToComponent("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI")//定向分享微信
                .setContentType("*/*").setShareFileUri(uri)
                .build();
        share2.shareBySystem();
    }

    @Override
    protected void getNetData() {
    }

    private void showPDFView(String path) {
        // openFile also stores the core in the field. If it returns null, no reader is built and
        // the title stays unset.
        core = openFile(path);
        if (core == null) {
            ToastUtils.show("PDF显示失败");
            return;
        }
        navigation.title(title);
        mDocView = new ReaderView(this) {
            @Override
            protected void onMoveToChild(int i) {
                if (core == null) {
                    return;
                }
                mPageNumberView.setText(String.format("当前第 %d 页 / 共 %d 页", i + 1, core.countPages()));
                mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
                mPageSlider.setProgress(i * mPageSliderRes);
                super.onMoveToChild(i);
            }

            @Override
            protected void onTapMainDocArea() {

            }
        };
        mDocView.setAdapter(new PageAdapter(this, core));
        mPageNumberView.setText(String.format("当前第 %d 页 / 共 %d 页", 1, core.countPages()));

        // Activate the seekbar
        int max = Math.max(core.countPages() - 1, 1);
        // Ceiling of 10 / max, doubled. With 3 pages, max is 2, giving (11 / 2) × 2 = 10 units per
        // page and a slider maximum of 20. With 100 pages, max is 99, giving 2 units and a maximum
        // of 198. With 1 page you get 20 units and a maximum of 0.
        mPageSliderRes = ((10 + max - 1) / max) * 2;
        mPageSlider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                if (core == null) {
                    return;
                }
                // Rounds to the nearest page by adding half a unit: with 10 units, progress 14
                // gives (14 + 5) / 10 = 1, shown as page 2. Dragging updates only the label.
                mPageNumberView.setText(String.format(Locale.ROOT, "当前第 %d 页 / 共 %d 页", (i + mPageSliderRes / 2) / mPageSliderRes + 1, core.countPages()));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // On release, the current position is pushed to history, then the reader jumps
                // using the same rounding as the label.
                mDocView.pushHistory();
                mDocView.setDisplayedViewIndex((seekBar.getProgress() + mPageSliderRes / 2) / mPageSliderRes);
            }
        });

        // The initial slider position and label come from the reader's current index, once the
        // resolution is known.
        int progress = mDocView.getDisplayedViewIndex();
        mPageSlider.setMax((core.countPages() - 1) * mPageSliderRes);
        mPageSlider.setProgress(progress * mPageSliderRes);
        mPageNumberView.setText(String.format("当前第 %d 页 / 共 %d 页", progress + 1, core.countPages()));
        // The reader is attached last, after its adapter, label and slider are set up.
        mLayout.addView(mDocView);
    }

    /**
     * pdf打开
     */
    private MuPDFCore openFile(String path) {
        // Any exception or OutOfMemoryError while opening returns null, and the field keeps
        // whatever it held before.
        try {
            core = new MuPDFCore(path);
        } catch (Exception | OutOfMemoryError e) {
            return null;
        }
        return core;
    }

    @Override
    protected void onDestroy() {
        // Releases the document core and clears the field so later callbacks see null.
        if (core != null) {
            core.onDestroy();
            core = null;
        }
        super.onDestroy();
    }
}
