/*
 * Abstract picker screen that reads its mode and options from Intent extras. It then either hosts
 * a MultipleFragment or SingleFragment, or hands off to the subclass's takePhoto/takeVideo. Once
 * storage and camera permissions are all granted, it queries AlbumModel. The callback fills the
 * album popup and gives the first album's photos to the fragment, and choosing an album in the
 * popup swaps that list. Results go back through setResult under "single", "multiple" or "bath",
 * and then the activity finishes. The click handlers rely on the fragment, popup and adapter built
 * in onCreate.
 */
package com.brisara.basic.imagePicker.ui;

import android.Manifest;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.gyf.immersionbar.ImmersionBar;
import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.brisara.basic.R;
import com.brisara.basic.imagePicker.adapter.AlbumsAdapter;
import com.brisara.basic.imagePicker.album.AlbumModel;
import com.brisara.basic.imagePicker.album.entity.AlbumItem;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.imagePicker.entity.LZimage;
import com.brisara.basic.imagePicker.entity.SelectType;
import com.brisara.basic.imagePicker.entity.Voice;
import com.brisara.basic.utils.FileUtils;
import com.brisara.basic.utils.MyLog;
import com.brisara.basic.view.ConfirmDialog;
import com.brisara.basic.view.LoadingDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseImageActivity extends AppCompatActivity implements View.OnClickListener, SingleFragment.OnSingleSelectItemListener {
    public static final int TAKE_PHOTO = 100;
    public static final int RECORD_VIDEO = 200;

    protected FrameLayout mContainer;
    protected TextView mEmptyView;
    /*相册文件夹列表弹出*/
    protected ListPopupWindow mListPopupWindow;
    protected AlbumModel albumModel;
    /**
     * Row cap for the album popup; beyond this many albums the popup stops growing and scrolls.
     */
    protected static final int MAX_SHOWN_COUNT = 5;

    protected AlbumsAdapter mAlbumsAdapter;
    protected TextView mSure;

    protected LoadingDialog loadingDialog;
    protected SelectType selectType;

    protected boolean cameraEnable;
    protected BaseImageFragment imageFragment;
    protected ArrayList<LZimage.IamgeFile> imageList;
    protected FrameLayout fl_option;
    protected String maskCode;

    protected ArrayList<Voice> voiceArrayList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_e);
        ImmersionBar.with(this)

                .statusBarDarkFont(true)
                .init();
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Gives the navigation bar a top margin equal to the status bar height, so it sits below
        // the status bar.
        int statusBarHeight = ImmersionBar.getStatusBarHeight(this);
        FrameLayout fl_navigation = findViewById(R.id.fl_navigation);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, statusBarHeight, 0, 0);
        fl_navigation.setLayoutParams(layoutParams);
        loadingDialog = new LoadingDialog(this);

        mContainer = findViewById(R.id.fl_);
        mEmptyView = findViewById(R.id.tv_empty);
        mSure = findViewById(R.id.tv_sure);
        fl_option = findViewById(R.id.fl_option);
        findViewById(R.id.tv_select_albums).setOnClickListener(this);
        findViewById(R.id.tv_sure).setOnClickListener(this);
        findViewById(R.id.iv_back).setOnClickListener(this);

        // Any exception during setup, including the two RuntimeExceptions thrown below, is caught
        // here and only logged, so the activity stays open.
        try {

            selectType = (SelectType) getIntent().getSerializableExtra("selectType");
            // Defaults to 9 when the extra is absent; it is used only by MultipleFragment.
            int maxCount = getIntent().getIntExtra("maxCount", 9);
            cameraEnable = getIntent().getBooleanExtra("cameraEnable", false);
            getIntent().getIntExtra("indexBatch", 0);
            maskCode = getIntent().getStringExtra("maskCode");
            imageList = (ArrayList<LZimage.IamgeFile>) getIntent().getSerializableExtra("imageList");

            voiceArrayList = (ArrayList<Voice>) getIntent().getSerializableExtra("voiceList");
            MyLog.d("voiceArrayList:1111:::" + voiceArrayList);
            // Batch mode needs the caller's imageList and stops setup without it.
            if (selectType == SelectType.BATCH && imageList == null)
                throw new RuntimeException("批量上传，需要传入imageList！");
            // BATCH, TAKE and VIDEO leave imageFragment null, so the album list, popup and
            // permission request below are skipped for them; TAKE and VIDEO go straight to the
            // subclass.
            switch (selectType) {
                case BATCH:
                    break;
                case MULTIPLE:
                    imageFragment = MultipleFragment.newInstance(maxCount);
                    break;
                case SINGLE:
                    imageFragment = SingleFragment.newInstance(cameraEnable)
                            .setOnSingleSelectItemListener(this);
                    break;
                case TAKE:
                    takePhoto();
                    break;
                case VIDEO:
                    takeVideo();
                    break;
                default:
                    throw new RuntimeException("请选择选取类型");
            }

            if (imageFragment != null) {
                fl_option.setVisibility(View.VISIBLE);
                // Single mode hides the confirm button, because tapping a photo returns at once
                // through onSingleSelectItem.
                mSure.setVisibility((imageFragment instanceof SingleFragment) ? View.GONE : View.VISIBLE);
                getSupportFragmentManager().beginTransaction()
                        .replace(R.id.fl_, imageFragment, BatchFragment.class.getSimpleName())
                        .commitAllowingStateLoss();
                mListPopupWindow = new ListPopupWindow(this);
                mListPopupWindow.setModal(true);
                float density = getResources().getDisplayMetrics().density;
                // Converts a 216dp width to pixels; at density 3 this is 648px.
                mListPopupWindow.setContentWidth((int) (216 * density));
                mListPopupWindow.setAnchorView(findViewById(R.id.tv_select_albums));
                mAlbumsAdapter = new AlbumsAdapter(this);
                mListPopupWindow.setAdapter(mAlbumsAdapter);
                // 相册item点击事件
                mListPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 点击相册item,切换数据源
                        AlbumItem folder = mAlbumsAdapter.getLocalMediaFolder(position);
                        // Replaces the fragment's grid with the chosen album's photos.
                        imageFragment.setMediaList(folder.photos);
                        mListPopupWindow.dismiss();
                    }
                });
                // The query callback may arrive off the main thread, so all view work is posted
                // with runOnUiThread.
                AlbumModel.CallBack albumModelCallBack = new AlbumModel.CallBack() {
                    @Override
                    public void onAlbumWorkedCallBack() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The loading dialog closes 500 ms later rather than immediately.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        loadingDialog.dismiss();
                                        albumModel.getAlbumItems();
                                    }
                                }, 500);
                                ArrayList<AlbumItem> items = albumModel.getAlbumItems();
                                // A non-empty album list fills the popup adapter, shows the grid
                                // and loads the first album. A null or empty list shows the empty
                                // view instead.
                                if (items != null && items.size() > 0) {
                                    mAlbumsAdapter.replaceData(items);
                                    mContainer.setVisibility(View.VISIBLE);
                                    mEmptyView.setVisibility(View.GONE);
                                    imageFragment.setMediaList(items.get(0).photos);
                                } else {
                                    mContainer.setVisibility(View.GONE);
                                    mEmptyView.setVisibility(View.VISIBLE);
                                }

                            }

                        });
                    }
                };

                // Asks for storage and camera together. The album query starts only when all of
                // them are granted; a partial grant does nothing here.
                XXPermissions.with(this)
                        .constantRequest()
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
                        .request(new OnPermission() {

                            @Override
                            public void hasPermission(List<String> granted, boolean all) {
                                if (all) {
                                    loadingDialog.show();
                                    albumModel = AlbumModel.getInstance();
                                    albumModel.query(BaseImageActivity.this, albumModelCallBack);
                                }
                            }

                            @Override
                            public void noPermission(List<String> denied, boolean quick) {
                                // On denial the user only sees a toast; the screen stays open with
                                // no albums loaded.
                                ToastUtils.show("没有读取影像件的权限");
                            }
                        });

            }
        } catch (Exception ex) {
            MyLog.d("eeeeeeeeeeeeeeeeeee:::ImageActivity::" + ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_select_albums) {
            float density = getResources().getDisplayMetrics().density;

            // Each row is 70dp, and the popup grows to at most MAX_SHOWN_COUNT rows. For example,
            // at density 2 each row is 140px: 8 albums give 700px, while 3 albums give 420px.
            int itemH = (int) (density * 70);
            int maxH = mAlbumsAdapter.getCount() > MAX_SHOWN_COUNT ? MAX_SHOWN_COUNT * itemH : itemH * mAlbumsAdapter.getCount();
            mListPopupWindow.setHeight(maxH);
            mListPopupWindow.show();
        } else if (id == R.id.tv_sure) {
            // Confirming requires the fragment's isComplete; otherwise the fragment's own message
            // is shown as a toast.
            if (imageFragment.isComplete()) {
                // Only a MultipleFragment that is not a BatchFragment returns its selection from
                // here.
                if (!(imageFragment instanceof BatchFragment) && imageFragment instanceof MultipleFragment) {
                    //选中的图片
                    setMultipleFinish(((MultipleFragment) imageFragment).getSelectItem());
                }
            } else {
                Toast.makeText(this, imageFragment.getNotCompleteMessage(), Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.iv_back) {
            finish();
        }
    }

    @Override
    public void onSingleSelectItem(Photo photo) {
        // A null photo or an empty path shows a toast and leaves the screen open.
        if (photo == null || TextUtils.isEmpty(photo.path)) {
            ToastUtils.show("未选择图片");
            return;
        }
        // 3: size in MB
        double fileOrFilesSize = FileUtils.getFileOrFilesSize(photo.path, 3);
        MyLog.d("fileOrFilesSize:::" + fileOrFilesSize);
        // A file over 300 is refused with a dialog, and the screen stays open for another choice.
        if (fileOrFilesSize > 300) {
            new ConfirmDialog(this, "提示", "单个视频不能大于300M，请调低相机像素后重新拍摄上传").setCancelText("").show();
            return;
        }
        // Returns the single path under "single" with RESULT_OK.
        Intent intent = new Intent();
        intent.putExtra("single", photo.path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Collects only non-null entries with non-empty paths. For example, three selected photos
     * where one has an empty path return two paths under "multiple". If none remain, a toast is
     * shown and the activity stays open.
     */
    private void setMultipleFinish(List<Photo> imageList) {
        if (imageList == null || imageList.size() == 0) {
            ToastUtils.show("未选择图片");
            return;
        }
        List<String> path = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            Photo item = imageList.get(i);
            if (item != null && !TextUtils.isEmpty(item.path))
                path.add(item.path);
        }
        if (path.size() == 0) {
            ToastUtils.show("未选择图片");
            return;
        }
        Intent intent = new Intent();
        // The cast holds because path was created as an ArrayList.
        intent.putExtra("multiple", (ArrayList<String>) path);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Checks that at least one entry has a path, but returns the whole list under "bath",
     * including entries with no path.
     */
    public void setBathFinish(ArrayList<LZimage.IamgeFile> imageList) {
        List<String> path = new ArrayList<>();
        for (int i = 0; i < imageList.size(); i++) {
            if (!TextUtils.isEmpty(imageList.get(i).path))
                path.add(imageList.get(i).path);
        }
        if (path.size() == 0) {
            ToastUtils.show("未选择图片");
            return;
        }
        Intent intent = new Intent();
        intent.putExtra("bath", imageList);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Invoked from onCreate in TAKE mode; the subclass supplies the capture flow.
     */
    public abstract void takePhoto();

    /**
     * Invoked from onCreate in VIDEO mode.
     */
    public abstract void takeVideo();
}
