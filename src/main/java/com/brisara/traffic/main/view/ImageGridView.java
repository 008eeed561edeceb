/*
 * Shows one attachment category as a three-column grid of image or PDF slots. Each slot is an
 * ImageConfig.Image row: a fileKey marks a file already on the server, a filePath a local file, a
 * fileUri alone a picked PDF, and a row with none of them is the add placeholder. On an editable
 * grid a tap checks permission, notifies OnClickEditListener, records clickImage and
 * mClickPosition, then opens a picker, camera or PDF chooser for an empty slot or a preview for a
 * filled one. The host must forward onActivityResult, and updateImageAdapter writes that result
 * into clickImage before appending a placeholder while the count allows. getUpImageList,
 * getAlreadyUpImageList and the isComplete checks read the rows back.
 */
package com.brisara.traffic.main.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cc.shinichi.library.ImagePreview;

import com.hjq.permissions.Permission;
import com.hjq.permissions.XXPermissions;
import com.hjq.toast.ToastUtils;
import com.huantansheng.easyphotos.EasyPhotos;
import com.huantansheng.easyphotos.callback.SelectCallback;
import com.huantansheng.easyphotos.models.album.entity.Photo;
import com.brisara.basic.adapter.NAdapter;
import com.brisara.basic.image.ImageLoader;
import com.brisara.basic.imagePicker.NImage;
import com.brisara.basic.imagePicker.PicTransform;
import com.brisara.basic.imagePicker.entity.SelectType;
import com.brisara.basic.network.RxObserver;
import com.brisara.basic.ui.BaseView;
import com.brisara.basic.ui.RecyclerGridDecoration;
import com.brisara.basic.utils.CommonUtils;
import com.brisara.basic.utils.MyLog;
import com.brisara.basic.utils.UriUtils;
import com.brisara.basic.view.LoadingDialog;
import com.brisara.traffic.R;
import com.brisara.traffic.home.ui.ImageChoiceDialog;
import com.brisara.traffic.home.ui.LocalAnnexActivity;
import com.brisara.traffic.main.bean.Annex;
import com.brisara.traffic.main.bean.ImageConfig;
import com.brisara.traffic.main.ui.PDFActivity;
import com.brisara.traffic.main.utils.PicUp;
import com.brisara.traffic.main.utils.SignUtil;
import com.brisara.traffic.main.utils.UpImage;
import com.brisara.traffic.util.bean.CardImg;
import com.brisara.traffic.util.tools.CameraUtil;
import com.brisara.traffic.util.tools.FileUtils;
import com.brisara.traffic.util.tools.GlideEngine;
import com.brisara.traffic.util.ui.PhotoViewActivity;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.FileCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ImageGridView extends FrameLayout implements NAdapter.OnItemClickListener<ImageConfig.Image>, View.OnClickListener, BaseView {

    /**
     * Row most recently tapped. Result handlers write the picked path, uri or key into this
     * object, so it must be set before a picker result is fed back. It is also the template for
     * new placeholder rows.
     */
    private ImageConfig.Image        clickImage;
    /**
     * Row list of the editable grid. The Annex constructor builds its own local adapter and leaves
     * this null, so methods that read it need one of the other constructors.
     */
    NAdapter<ImageConfig.Image> adapter;
    /**
     * Set when the camera is opened from the activity branch of onItemClick. Read back under
     * REQUEST_CAMERA to find the captured file.
     */
    protected            Uri                      imageUri;
    /**
     * Request codes passed to the pickers and camera and matched in onActivityResult. The PDF
     * choosers use the literal 600 instead.
     */
    public static final  int                      REQUEST_SINGLE   = 23;
    private static final int                      REQUEST_BATCH    = 24;
    private static final int                      REQUEST_MULTIPLE = 25;
    protected static final       int              REQUEST_CAMERA   = 26;
    /**
     * Category template for every row. num is the slot limit, with 0, -1 or any value at most 0
     * treated as unlimited by the checks below. required == 1 marks it mandatory, and isHidden
     * keeps its rows out of both upload lists.
     */
    public ImageConfig.Image    imageConfig;
    private Context              context;
    private LoadingDialog        loadingDialog;
    Fragment             fragment;
    private OnClickEditListener  mOnClickEditListener;
    private OnClickWatchListener mOnClicWatchListener;
    public int appStatus  = 0; //1已完结,不可以上传
    /**
     * When false, tapping an empty slot in fragment mode does nothing. Set only by the canEdit
     * fragment constructors.
     */
    private boolean mCanEdit = true;
    /**
     * 当前View展示图片的第几项 Position；
     */
    public int     mClickPosition;
    /**
     * Set by the activity constructors and by the canEdit fragment constructors. onItemClick tests
     * fragment first, so the activity branch runs only when fragment is null.
     */
    Activity activity;

    private boolean isOpenCamera = true; //默认开启

    /**
     * Delegates to the canEdit fragment constructor with editing enabled.
     */
    public ImageGridView(Fragment fragment, ImageConfig.Image image, List<CardImg> cardImgs, OnClickEditListener onClickEditListener) {
        this(fragment, image, cardImgs, true, onClickEditListener);
    }

    /**
     * Delegates to the activity constructor with isOpenCamera false and appStatus 0. An empty slot
     * then opens the single-image picker instead of the camera.
     */
    public ImageGridView(Activity context, ImageConfig.Image image, List<CardImg> cardImgs, OnClickEditListener onClickEditListener) {
        this(context, image, cardImgs, false, 0, onClickEditListener);
    }

    /**
     * 多张图片查看
     */
    public ImageGridView(Context context, Annex annex, OnClickWatchListener onClickWatchListener) {
        // Read-only grid for an Annex. It has no delete, edit listener or placeholder, and it
        // never assigns the adapter field.
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_grid_image, this);
        this.mOnClicWatchListener = onClickWatchListener;
        ((TextView) findViewById(R.id.tv_kind_name)).setText(annex.name);
        ((TextView) findViewById(R.id.tv_is_need)).setVisibility(View.GONE);
        // The items list is handed straight to the adapter. Each Annex.Items is one cell, shown by
        // its fileSno.
        ArrayList<Annex.Items> _imageItem = annex.items;

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        // Three columns with 10dp spacing on both axes. The editable constructors read this
        // decoration back to size each cell.
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        NAdapter<Annex.Items> adapter = new NAdapter<Annex.Items>(context, _imageItem, R.layout.item_image, new NAdapter.OnItemClickListener<Annex.Items>() {
            @Override
            public void onItemClick(View view, Annex.Items image, int preViewPosition) {
                // Opens the full-screen viewer with the tapped item's fileSno. It does this
                // whether or not the item has one.
                PhotoViewActivity.Companion.startActivity(getContext(), image.fileSno);
            }
        }) {
            @Override
            public void onBindViewHolder(NViewHolder holder, Annex.Items image, int position) {
                ImageView imgView = holder.getView(R.id.iv_image);
                View imgWatch = holder.getView(R.id.iv_watch);
                if (!TextUtils.isEmpty(image.fileSno)) {
                    imgWatch.setVisibility(VISIBLE);
                    // getImageUrlMin gives the thumbnail URL. getImageUrl, used for previews,
                    // gives the full-size one.
                    String imageUrl = SignUtil.getImageUrlMin(image.fileSno);
                    MyLog.d("imageUrl::::" + imageUrl);
                    ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                } else {
                    imgWatch.setVisibility(GONE);
                    imgView.setImageResource(R.mipmap.detail_default_no_img);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Activity grid that starts with one empty slot and only tracks local file paths. fileKey is
     * not used when binding rows here.
     */
    public ImageGridView(Activity context, ImageConfig.Image image, OnClickEditListener mOnClickEditListener) {
        super(context);
        imageConfig = image;
        this.context = context;
        this.activity = context;

        LayoutInflater.from(context).inflate(getLayoutId(), this);

        this.mOnClickEditListener = mOnClickEditListener;
        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        // The list starts with a single placeholder built from the template.
        images.add(new ImageConfig.Image(image));

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        adapter = new NAdapter<ImageConfig.Image>(this.context, images, R.layout.item_image, this) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                View imgWatch = holder.getView(R.id.iv_watch);
                ImageView imgView = holder.getView(R.id.iv_image);

                // Cell width is the grid width minus the gaps, split evenly over the span count.
                // Example: 1000 px measured, 30 px spacing (10dp at density 3), 3 spans gives
                // (1000 - 2 * 30) / 3 = 313 px. The height is fixed at 80dp.
                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                // A local path marks the row as filled. Only filled rows get the delete and watch
                // buttons.
                if (!TextUtils.isEmpty(item.filePath)) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgWatch.setVisibility(GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }

                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With more than one row, the tapped row is removed. A single remaining
                        // row is instead cleared in place, so the grid always keeps one cell.
                        if (adapter.getItemCount() != 1) {
                            int count = adapter.getItemCount();
                            // When the row count equals num, the grid may be full with no
                            // placeholder. The last row is read before the removal shifts the
                            // indices. If that row was filled, a fresh placeholder is appended.
                            // Example: num 3, rows [A, B, C]; deleting B gives [A, C, empty].
                            if (count == image.num) {
                                ImageConfig.Image mImage = getData(count - 1);
                                adapter.remove(item);
                                if (mImage.filePath != null && mImage.fileKey != null) {
                                    adapter.add(new ImageConfig.Image(image));
                                }
                            } else {
                                adapter.remove(item);
                            }
                            notifyDataSetChanged();
                        } else {
                            item.filePath = null;
                            notifyDataSetChanged();
                        }
                    }
                });
                // Collects the non-empty local paths in row order and opens the preview.
                imgWatch.setOnClickListener(v -> {
                    // 空白的添加占位不参与预览
                    int count = adapter.getItemCount();
                    List<String> paths = new ArrayList<>();
                    for (int i = 0; i < count; i++) {
                        if (!TextUtils.isEmpty(adapter.getData(i).filePath)) {
                            paths.add(adapter.getData(i).filePath);
                        }
                    }
                    // The layout position counts every row. It lines up with paths only while
                    // empty rows come after the filled ones, which the appends in this class keep.
                    scanImages(holder.getLayoutPosition(), paths);
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * @param isOpenCamera 点击空白项时是否打开相机
     * @param appStatus    1 时不可删除和上传
     */
    public ImageGridView(Activity context, ImageConfig.Image image, List<CardImg> cardImgs, boolean isOpenCamera, int appStatus,
            OnClickEditListener mOnClickEditListener) {
        // Activity grid rebuilt from saved server files. Each CardImg becomes a filled row, and
        // isOpenCamera and appStatus decide what a tap does in onItemClick.
        super(context);
        this.isOpenCamera = isOpenCamera;
        imageConfig = image;
        this.appStatus = appStatus;
        this.context = context;
        this.activity = context;

        LayoutInflater.from(context).inflate(getLayoutId(), this);

        this.mOnClickEditListener = mOnClickEditListener;
        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        // Each saved file becomes a row that carries its server key and id. Delete handling and
        // getAlreadyUpImageList rely on these two values.
        for (int i = 0; i < cardImgs.size(); i++) {
            ImageConfig.Image reUploadimage = new ImageConfig.Image(image);
            reUploadimage.fileKey = cardImgs.get(i).getImgKey();
            reUploadimage.id = cardImgs.get(i).getId();
            images.add(reUploadimage);
        }
        // A placeholder is added only while there is room and the status allows uploads. Example:
        // num 3 with 2 cards gives 3 rows, the last one empty. With 3 cards no placeholder is
        // added. num at most 0 always gets one.
        if ((cardImgs.size() < image.num || image.num <= 0) && appStatus != 1) {
            images.add(new ImageConfig.Image(image));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(this.context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        adapter = new NAdapter<ImageConfig.Image>(this.context, images, R.layout.item_image, this) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                View imgWatch = holder.getView(R.id.iv_watch);
                ImageView imgView = holder.getView(R.id.iv_image);

                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                // A server key wins over a local path, so uploaded rows load the signed thumbnail.
                if (!TextUtils.isEmpty(item.fileKey)) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    String imageUrl = SignUtil.getImageUrlMin(item.fileKey);
                    MyLog.d("imageUrl::::" + imageUrl);
                    ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                } else if (!TextUtils.isEmpty(item.filePath)) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgWatch.setVisibility(GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }

                // Status 1 hides delete whatever the row holds. The click handler below checks the
                // same status.
                if (appStatus == 1) {
                    imgDel.setVisibility(GONE);
                }

                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appStatus == 1) {
                            return;
                        }
                        //删除接口

                        if (adapter.getItemCount() != 1) {
                            int count = adapter.getItemCount();
                            // deleteImg is called while the row still holds its key and id, before
                            // it leaves the list.
                            deleteImg(item);
                            // Same refill rule as the simple activity grid. Here the last row
                            // counts as filled only by its fileKey.
                            if (count == image.num) {
                                ImageConfig.Image mImage = getData(count - 1);
                                adapter.remove(item);
                                if (!TextUtils.isEmpty(mImage.fileKey)) {
                                    adapter.add(new ImageConfig.Image(image));
                                }
                            } else {
                                adapter.remove(item);
                            }
                            notifyDataSetChanged();
                        } else {
                            // Clearing both fields makes the single row bind as the upload
                            // placeholder.
                            item.filePath = null;
                            item.fileKey = null;
                            notifyDataSetChanged();
                        }

                    }
                });
                imgWatch.setOnClickListener(v -> {
                    // fileExt is never set per row in this view, so the choice between the PDF
                    // viewer and the image preview follows the category's allowed extensions.
                    if (item.fileExt.contains("pdf")) {
                        previewPdf(item);
                    } else {
                        scanAllImages();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * Does nothing here. It is protected so a subclass can act on a row being deleted. The
     * card-based constructors call it before the row is removed.
     */
    protected void deleteImg(ImageConfig.Image item) {

    }

    /**
     * Fragment grid starting with one empty slot. It tracks local paths only, has no watch button,
     * and creates no loading dialog.
     */
    public ImageGridView(Fragment fragment, ImageConfig.Image image, OnClickEditListener mOnClickEditListener) {
        super(fragment.getContext());
        this.fragment = fragment;
        imageConfig = image;
        context = fragment.getContext();

        LayoutInflater.from(context).inflate(getLayoutId(), this);

        this.mOnClickEditListener = mOnClickEditListener;
        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        images.add(new ImageConfig.Image(image));

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        adapter = new NAdapter<ImageConfig.Image>(context, images, R.layout.item_image, this) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                ImageView imgView = holder.getView(R.id.iv_image);

                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                if (!TextUtils.isEmpty(item.filePath)) {
                    imgDel.setVisibility(View.VISIBLE);
                    ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }
                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除接口
                        if (adapter.getItemCount() != 1) {
                            // Unlike the activity variants, the placeholder is added before the
                            // removal. The test is on item.num and the row at index num - 1.
                            // Example: num 2, rows [A, B]; deleting A gives [A, B, empty], then
                            // [B, empty].
                            if (adapter.getItemCount() == item.num && adapter.getData(item.num - 1).filePath != null) {
                                adapter.add(new ImageConfig.Image(image));
                            }
                            adapter.remove(item);
                        } else {
                            // A lone row is cleared rather than removed, so one slot always stays.
                            item.filePath = null;
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Main editable fragment grid, reached directly or through the three-argument fragment
     * constructor. It creates the loading dialog that previewPdf, the PDF upload and the BaseView
     * loading callbacks show.
     */
    public ImageGridView(Fragment fragment, ImageConfig.Image image, List<CardImg> cardImgs, boolean canEdit, OnClickEditListener mOnClickEditListener) {
        super(fragment.getContext());
        mCanEdit = canEdit;
        loadingDialog = new LoadingDialog(fragment.getContext());
        loadingDialog.setCancelable(false);
        activity = fragment.getActivity();

        imageConfig = image;
        context = fragment.getContext();
        this.fragment = fragment;

        // inflate with a root attaches the layout and returns that root, which is this view. The
        // tag and the visibility below therefore apply to the whole grid.
        View view = LayoutInflater.from(context).inflate(getLayoutId(), this);
        view.setTag(image.attrCode);
        this.mOnClickEditListener = mOnClickEditListener;

        if (image.isHidden) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
        }

        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < cardImgs.size(); i++) {
            ImageConfig.Image reUploadimage = new ImageConfig.Image(image);
            reUploadimage.fileKey = cardImgs.get(i).getImgKey();
            reUploadimage.id = cardImgs.get(i).getId();
            // Records each saved file's own extension. Binding and getAlreadyUpImageList then
            // choose PDF or image per row instead of per category.
            reUploadimage.format = cardImgs.get(i).fileExt;
            images.add(reUploadimage);
        }
        // appStatus still has its initial value 0 here, so only the card count and num decide
        // whether a placeholder is added.
        if ((cardImgs.size() < image.num || image.num <= 0) && appStatus != 1) {
            images.add(new ImageConfig.Image(image));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        adapter = new NAdapter<ImageConfig.Image>(context, images, R.layout.item_image, this) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                View imgWatch = holder.getView(R.id.iv_watch);
                ImageView imgView = holder.getView(R.id.iv_image);

                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                if (!TextUtils.isEmpty(item.fileKey)) {
                    String imageUrl = SignUtil.getImageUrlMin(item.fileKey);
                    MyLog.d("imageUrl::::" + imageUrl);
                    // The row's own format decides between the PDF icon and the thumbnail. Without
                    // a format, the first allowed extension of the category decides, so fileExt
                    // must not be empty.
                    if (!TextUtils.isEmpty(item.format)) {
                        if (TextUtils.equals(item.format, "pdf")) {
                            imgView.setImageResource(R.drawable.ic_pdf);
                        } else {
                            ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                        }
                    } else if (TextUtils.equals(image.fileExt.get(0), "pdf")) {
                        imgView.setImageResource(R.drawable.ic_pdf);
                    } else {
                        ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                    }
                    // When not editable, uploaded rows hide both buttons. A tap on the cell still
                    // reaches onItemClick and previews it.
                    if (!canEdit) {
                        imgDel.setVisibility(View.GONE);
                        imgWatch.setVisibility(GONE);
                    } else {
                        imgDel.setVisibility(View.VISIBLE);
                        imgWatch.setVisibility(VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(item.filePath)) {
                    // A local file gets its format at bind time from the category extensions. The
                    // watch click and later reads use that value.
                    if (item.fileExt.contains("pdf")) {
                        item.format = "pdf";
                        imgView.setImageResource(R.drawable.ic_pdf);
                    } else {
                        item.format = "png";
                        ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                    }
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                } else if (item.fileUri != null) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    imgView.setImageResource(R.drawable.ic_pdf);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgWatch.setVisibility(GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }

                if (appStatus == 1) {
                    imgDel.setVisibility(GONE);
                }

                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (appStatus == 1) {
                            return;
                        }
                        //删除接口
                        if (adapter.getItemCount() != 1) {
                            int count = adapter.getItemCount();
                            deleteImg(item);
                            // Refill rule for a full grid. The last row counts as filled if it has
                            // either a key or a local path.
                            if (count == image.num) {
                                ImageConfig.Image mImage = getData(count - 1);
                                adapter.remove(item);
                                if (!TextUtils.isEmpty(mImage.fileKey) || !TextUtils.isEmpty(mImage.filePath)) {
                                    adapter.add(new ImageConfig.Image(image));
                                }
                            } else {
                                adapter.remove(item);
                            }
                            notifyDataSetChanged();
                        } else {
                            // All three sources are cleared, so the remaining row binds as an
                            // empty placeholder.
                            item.filePath = null;
                            item.fileUri = null;
                            item.fileKey = null;
                            notifyDataSetChanged();
                        }
                    }
                });
                imgWatch.setOnClickListener(v -> {
                    // Either the category allows PDF or the row was marked PDF. Either one sends
                    // the row to the PDF viewer.
                    if (item.fileExt.contains("pdf") || TextUtils.equals(item.format, "pdf")) {
                        previewPdf(item);
                    } else {
                        scanAllImages();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fragment grid that picks several photos at once from an album. limit caps the total rows and
     * imageAddCount caps each pick. Taps go to the lambda below instead of onItemClick.
     */
    public ImageGridView(Fragment fragment, ImageConfig.Image image, List<CardImg> cardImgs, boolean canEdit, OnClickEditListener mOnClickEditListener, int limit, int imageAddCount) {
        super(fragment.getContext());
        mCanEdit = canEdit;
        loadingDialog = new LoadingDialog(fragment.getContext());
        loadingDialog.setCancelable(false);
        activity = fragment.getActivity();

        imageConfig = image;
        context = fragment.getContext();
        this.fragment = fragment;

        View view = LayoutInflater.from(context).inflate(getLayoutId(), this);
        view.setTag(image.attrCode);
        this.mOnClickEditListener = mOnClickEditListener;

        if (image.isHidden) {
            view.setVisibility(GONE);
        } else {
            view.setVisibility(VISIBLE);
        }

        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < cardImgs.size(); i++) {
            ImageConfig.Image reUploadimage = new ImageConfig.Image(image);
            reUploadimage.fileKey = cardImgs.get(i).getImgKey();
            reUploadimage.id = cardImgs.get(i).getId();
            reUploadimage.format = cardImgs.get(i).fileExt;
            images.add(reUploadimage);
        }
        if ((cardImgs.size() < image.num || image.num <= 0) && appStatus != 1) {
            images.add(new ImageConfig.Image(image));
        }

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        // This click handler replaces onItemClick for this grid. Empty slots open the album, and
        // filled ones preview.
        adapter = new NAdapter<ImageConfig.Image>(context, images, R.layout.item_image, (view1, item, position) -> {

            // Both storage and camera permission must already be granted; nothing here requests
            // them.
            if (XXPermissions.isHasPermission(getContext(), Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
                if (null != mOnClickEditListener) {
                    mOnClickEditListener.onClickImage(this);
                }
                mClickPosition = position;
                clickImage = item;
                if (TextUtils.isEmpty(item.filePath) && TextUtils.isEmpty(item.fileKey)) {
                    // The tapped placeholder is one of the counted rows, hence the + 1. Example:
                    // limit 9 with 4 rows (3 filled, 1 empty) gives 9 - 4 + 1 = 6, then capped to
                    // imageAddCount.
                    int size = limit - adapter.getItemCount() + 1;
                    // Opens the album from the fragment with the camera entry enabled. The file
                    // provider authority is used for photos taken from inside the album.
                    EasyPhotos.createAlbum(fragment, true, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.brisara.traffic.FileProvider")
                            .setCount(size > imageAddCount ? imageAddCount : size).start(new SelectCallback() {
                        @Override
                        public void onResult(ArrayList<Photo> photos, boolean b) {
                            List<String> pathImages = new ArrayList<>();
                            for (int i = 0; i < photos.size(); i++) {
                                pathImages.add(photos.get(i).path);
                            }
                            // Hands the picked paths to the batch update, which fills rows
                            // starting at mClickPosition.
                            updateImageAdapter(pathImages, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    // A filled slot previews starting at the tapped row, because mClickPosition
                    // was just set.
                    scanAllImages();
                }

            } else {
                ToastUtils.show("您拒绝了请求读取存储和打开摄像头的权限,请在手机设置中打开权限后再次操作");
            }
        }) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                View imgWatch = holder.getView(R.id.iv_watch);
                ImageView imgView = holder.getView(R.id.iv_image);

                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                if (!TextUtils.isEmpty(item.fileKey)) {
                    String imageUrl = SignUtil.getImageUrlMin(item.fileKey);
                    MyLog.d("imageUrl::::" + imageUrl);
                    if (!TextUtils.isEmpty(item.format)) {
                        if (TextUtils.equals(item.format, "pdf")) {
                            imgView.setImageResource(R.drawable.ic_pdf);
                        } else {
                            ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                        }
                    } else if (TextUtils.equals(image.fileExt.get(0), "pdf")) {
                        imgView.setImageResource(R.drawable.ic_pdf);
                    } else {
                        ImageLoader.with(getContext()).load(imageUrl).into(imgView);
                    }
                    if (!canEdit) {
                        imgDel.setVisibility(View.GONE);
                        imgWatch.setVisibility(GONE);
                    } else {
                        imgDel.setVisibility(View.VISIBLE);
                        imgWatch.setVisibility(VISIBLE);
                    }
                } else if (!TextUtils.isEmpty(item.filePath)) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                } else if (item.fileUri != null) {
                    imgDel.setVisibility(View.VISIBLE);
                    imgWatch.setVisibility(VISIBLE);
                    imgView.setImageResource(R.drawable.ic_pdf);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgWatch.setVisibility(GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }

                if (appStatus == 1) {
                    imgDel.setVisibility(GONE);
                }

                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //删除接口
                        if (adapter.getItemCount() != 1) {
                            // When the grid holds exactly limit rows and the last one is a local
                            // file, a new row built from clickImage is appended before the
                            // removal. This keeps a slot open for adding.
                            if (adapter.getItemCount() == limit && !TextUtils.isEmpty(adapter.getData(limit - 1).filePath)) {
                                adapter.add(new ImageConfig.Image(clickImage));
                            }
                            adapter.remove(item);
                        } else {
                            // Only the path is cleared here, since rows in this grid are filled
                            // from paths by the batch update.
                            item.filePath = null;
                        }
                        notifyDataSetChanged();
                    }
                });
                imgWatch.setOnClickListener(v -> {
                    if (item.fileExt.contains("pdf") || TextUtils.equals(item.format, "pdf")) {
                        previewPdf(item);
                    } else {
                        scanAllImages();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }


    /**
     * 限制数量的图片
     */
    public ImageGridView(Fragment fragment, ImageConfig.Image image, OnClickEditListener clickListener, final int limit) {
        // Fragment grid with a fixed cap of 4 photos per album pick and limit rows in total. It
        // inflates view_grid_image directly instead of through getLayoutId.
        super(fragment.getContext());
        imageConfig = image;
        this.fragment = fragment;
        context = fragment.getContext();
        mOnClickEditListener = clickListener;
        LayoutInflater.from(context).inflate(R.layout.view_grid_image, this);
        TextView tv_kind_name = (TextView) findViewById(R.id.tv_kind_name);
        TextView tv_is_need = (TextView) findViewById(R.id.tv_is_need);
        tv_kind_name.setText(image.attrName);
        tv_is_need.setVisibility(image.required == 1 ? VISIBLE : GONE);

        List<ImageConfig.Image> images = new ArrayList<>();
        images.add(new ImageConfig.Image(image));

        RecyclerView recyclerView = (RecyclerView) findViewById(com.brisara.basic.R.id.recycler_view);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setLayoutManager(new GridLayoutManager(context, 3));
        recyclerView.addItemDecoration(new RecyclerGridDecoration((int) CommonUtils.dp2px(10f), (int) CommonUtils.dp2px(10f), 3));
        adapter = new NAdapter<ImageConfig.Image>(context, images, R.layout.item_image, (view, item, position) -> {

            if (XXPermissions.isHasPermission(getContext(), Permission.WRITE_EXTERNAL_STORAGE, Permission.CAMERA)) {
                if (null != mOnClickEditListener) {
                    mOnClickEditListener.onClickImage(this);
                }
                mClickPosition = position;
                clickImage = item;
                // Only a missing local path counts as empty here, so a row holding just a key also
                // opens the album.
                if (TextUtils.isEmpty(item.filePath)) {
                    // Same room calculation as the configurable variant. Example: limit 6 with 2
                    // rows gives 6 - 2 + 1 = 5, capped to 4.
                    int size = limit - adapter.getItemCount() + 1;

                    EasyPhotos.createAlbum(fragment, true, false, GlideEngine.getInstance())
                            .setFileProviderAuthority("com.brisara.traffic.FileProvider")
                            .setCount(size > 4 ? 4 : size).start(new SelectCallback() {
                        @Override
                        public void onResult(ArrayList<Photo> photos, boolean b) {
                            List<String> pathImages = new ArrayList<>();
                            for (int i = 0; i < photos.size(); i++) {
                                pathImages.add(photos.get(i).path);
                            }
                            updateImageAdapter(pathImages, true);
                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                } else {
                    scanAllImages();
                }

            } else {
                ToastUtils.show("您拒绝了请求读取存储和打开摄像头的权限,请在手机设置中打开权限后再次操作");
            }
        }) {
            @Override
            public void onBindViewHolder(NViewHolder holder, ImageConfig.Image item, int position) {
                View imgDel = holder.getView(R.id.iv_del);
                ImageView imgView = holder.getView(R.id.iv_image);

                RecyclerGridDecoration itemDecor = (RecyclerGridDecoration) mRecyclerView.getItemDecorationAt(0);
                int imgW = 0;
                if (itemDecor != null) {
                    int mWidth = mRecyclerView.getMeasuredWidth();
                    imgW = (mWidth - (itemDecor.getSpanCount() - 1) * itemDecor.getSpacing()) / itemDecor.getSpanCount();
                }
                if (imgW != 0) {
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(imgW, (int) CommonUtils.dp2px(80f));
                    imgView.setLayoutParams(params);
                }

                // Server rows load the full-size signed URL here, not the thumbnail.
                if (!TextUtils.isEmpty(item.fileKey)) {
                    ImageLoader.with(getContext()).load(SignUtil.getImageUrl(item.fileKey)).into(imgView);
                } else if (!TextUtils.isEmpty(item.filePath)) {
                    imgDel.setVisibility(View.VISIBLE);
                    ImageLoader.with(getContext()).load(item.filePath).into(imgView);
                } else if (item.fileUri != null) {
                    imgView.setImageResource(R.drawable.ic_pdf);
                } else {
                    imgDel.setVisibility(View.GONE);
                    imgView.setImageResource(R.mipmap.upload_default_no_img);
                }

                imgDel.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        //删除接口
                        if (adapter.getItemCount() != 1) {
                            if (adapter.getItemCount() == limit && !TextUtils.isEmpty(adapter.getData(limit - 1).filePath)) {
                                adapter.add(new ImageConfig.Image(clickImage));
                            }
                            adapter.remove(item);
                        } else {
                            item.filePath = null;
                        }

                        notifyDataSetChanged();

                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);

    }

    /**
     * Lets the host choose the row that the next updateImageAdapter call writes into.
     */
    public void setClickImage(ImageConfig.Image clickImage) {
        this.clickImage = clickImage;
    }

    public NAdapter<ImageConfig.Image> getAdapter() {
        return adapter;
    }

    public ImageConfig.Image getClickImage() {
        return clickImage;
    }

    /**
     * Builds the preview list in row order, using the signed full-size URL for server rows and the
     * path for local rows, and skipping empty rows. The preview opens only when mClickPosition
     * indexes into that list. Example: 2 filled rows plus a placeholder tapped at index 2 open
     * nothing.
     */
    private void scanAllImages() {
        int count = adapter.getItemCount();
        List<String> images = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            // The URL is computed for every row but used only when the key is set.
            String imageUrl = SignUtil.getImageUrl(adapter.getData(i).fileKey);
            if (!TextUtils.isEmpty(adapter.getData(i).fileKey)) {
                images.add(imageUrl);
            } else if (!TextUtils.isEmpty(adapter.getData(i).filePath)) {
                images.add(adapter.getData(i).filePath);
            }
        }

        if (images.size() > mClickPosition)
            scanImages(mClickPosition, images);
    }

    /**
     * Sets this view's own visibility; the imageConfig.isHidden flag is left unchanged.
     */
    public void setHidden(boolean isHidden) {
        if (isHidden) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }
    }

    /**
     * Runs from onClick. It only notifies the edit listener when both permissions are already
     * held.
     */
    private void onMultipleClick() {
        boolean selPermission = XXPermissions.isHasPermission(getContext(), Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA);
        if (selPermission) {
            if (null != mOnClickEditListener) {
                mOnClickEditListener.onClickImage(this);
            }
        } else {
            ToastUtils.show("您拒绝了请求读取存储和打开摄像头的权限,请在手机设置中打开权限后再次操作");
        }
    }

    /**
     * pdf预览
     */
    private void previewPdf(ImageConfig.Image image) {
        // A server PDF is first downloaded to a file, which PDFActivity then opens. A PDF without
        // a key is opened straight from its fileUri.
        if (image.fileKey != null) {
            // The request is tagged with this view, so OkGo can cancel it by the same tag.
            OkGo.<File>get(SignUtil.getImageUrl(image.fileKey)).tag(this).execute(new FileCallback() {
                @Override
                public void onStart(Request<File, ? extends Request> request) {

                    super.onStart(request);
                    // loadingDialog is only created by the canEdit fragment constructors, so it is
                    // skipped when another constructor was used.
                    if (loadingDialog != null) {
                        loadingDialog.show();
                    }
                }

                @Override
                public void onSuccess(Response<File> response) {
                    // PDFActivity gets its title as an extra and the downloaded file as a file
                    // Uri.
                    Intent intent = new Intent(context, PDFActivity.class);
                    intent.putExtra("title", "pdf预览");
                    intent.setData(Uri.fromFile(response.body()));
                    context.startActivity(intent);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            });
        } else {
            Intent intent = new Intent(context, PDFActivity.class);
            intent.putExtra("title", "pdf预览");
            intent.setData(image.fileUri);
            context.startActivity(intent);
        }

    }

    /**
     * Tap handler for the grids built with this as the listener. It needs both permissions, then
     * branches on fragment or activity mode and on whether the row is empty.
     */
    @Override
    public void onItemClick(View view, ImageConfig.Image item, int position) {

        //检查权限
        boolean selPermission = XXPermissions.isHasPermission(getContext(), Permission.WRITE_EXTERNAL_STORAGE,
                Permission.CAMERA);
        if (selPermission) {

            if (null != mOnClickEditListener) {
                mOnClickEditListener.onClickImage(this);
            }
            clickImage = item;
            if (fragment != null) {

                // A row is empty only when key, path and uri are all unset. Only editable grids
                // act on an empty row.
                if (TextUtils.isEmpty(item.fileKey) && TextUtils.isEmpty(item.filePath) && item.fileUri == null) {
                    if (mCanEdit && TextUtils.isEmpty(item.filePath) && item.fileUri == null) {
                        // When the category allows PDF, the user chooses between the app's local
                        // PDF list and the system document picker. Both return under request code
                        // 600 through the fragment, so the fragment must forward the result.
                        if (item.fileExt.contains("pdf")) {
                            item.format = "pdf";
                            //选择PDF来源
                            List<String> choices = new ArrayList<>();
                            choices.add("全部PDF");
                            choices.add("文件管理选取");
                            ImageChoiceDialog imageChoiceDialog = new ImageChoiceDialog(context, choices);
                            imageChoiceDialog.setOnClickImageDialogListener(new ImageChoiceDialog.OnClickImageDialogListener() {
                                @Override
                                public void onClickImageDialog(String content) {
                                    if ("全部PDF".equals(content)) {
                                        LocalAnnexActivity.Companion.startActivityForResult(fragment, "pdf", 600);
                                    } else {
                                        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("application/pdf");
                                        intent.addCategory(Intent.CATEGORY_OPENABLE);
                                        fragment.startActivityForResult(intent, 600);
                                    }
                                }
                            });
                            imageChoiceDialog.show();
                        } else {
                            // Other categories open the single-image picker with capture enabled.
                            // The result comes back under REQUEST_SINGLE.
                            item.format = "png";
                            NImage.from(fragment)
                                    .select(SelectType.SINGLE)
                                    .capture(true)
                                    .forResult(REQUEST_SINGLE);

                        }

                    }
                } else {
                    // A filled row is previewed from its own position, as a PDF or through the
                    // image list.
                    mClickPosition = position;
                    if (item.fileExt.contains("pdf") || TextUtils.equals(item.format, "pdf")) {
                        previewPdf(item);
                    } else {
                        scanAllImages();
                    }
                }

            } else if (activity != null) {

                // Activity mode records the position first, because both scanAllImages and the
                // camera result depend on it.
                mClickPosition = position;
                if (isOpenCamera) {
                    // Status 1 always previews, even for an empty slot. scanAllImages then opens
                    // nothing if the index is past the filled rows.
                    switch (appStatus) {
                        case 1:
                            scanAllImages();
                            break;
                        default:
                            // A row without a server key opens the camera. The returned Uri is
                            // kept in imageUri for the REQUEST_CAMERA result.
                            if (item.fileKey == null) {
                                imageUri = CameraUtil.INSTANCE.startOpenCamera(activity, REQUEST_CAMERA);

                            } else {
                                scanAllImages();
                            }

                    }
                } else {
                    // With the camera off, an empty row opens the single-image picker from the
                    // activity instead.
                    if (TextUtils.isEmpty(item.fileKey)) {

                        NImage.from(activity)
                                .select(SelectType.SINGLE)
                                .capture(true)
                                .forResult(REQUEST_SINGLE);
                    } else {
                        scanAllImages();
                    }
                }
            }
        } else {
            ToastUtils.show("您拒绝了请求读取存储和打开摄像头的权限,请在手机设置中打开权限后再次操作");
        }
    }

    @Override
    public void onClick(View v) {
        // Routes view clicks to onMultipleClick, which only notifies the edit listener.
        onMultipleClick();
    }

    public void updateImageAdapter(String imagePath) {
        // Uses the single-path update with upLoadImg set to true.
        updateImageAdapter(imagePath, true);
    }

    /**
     * 更新；
     */
    public void updateImageAdapter(String imagePath, boolean upLoadImg) {
        // Writes the path into clickImage, then counts the rows holding a uri, path or key. A
        // placeholder is appended while num is 0 or -1, or while num is at least filled + 1.
        // Example: num 3 with 2 filled rows gives 3 >= 3, so one is added. num 2 with 2 filled
        // rows gives none.
        clickImage.filePath = imagePath;
        adapter.notifyDataSetChanged();
        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (image.fileUri != null) {
                images.add(image);
            } else {
                if (TextUtils.isEmpty(image.filePath) && TextUtils.isEmpty(image.fileKey)) {
                } else {
                    images.add(image);
                }

            }

        }
        if (clickImage.num == 0 || clickImage.num == -1 || clickImage.num >= images.size() + 1) {
            ImageConfig.Image image = new ImageConfig.Image(clickImage);
            // The copy comes from clickImage, which now holds a path, so the key and the path are
            // cleared here.
            image.fileKey = null;
            image.filePath = null;
            adapter.add(image);
            adapter.notifyDataSetChanged();
        }

    }

    /**
     * Uploads a picked PDF and stores the returned server key on clickImage. This uses fragment
     * and loadingDialog, so only the two canEdit fragment constructors support it.
     */
    public void updateImageAdapter(Uri fileUri, String imagePath) {
        clickImage.fileUri = fileUri;
        clickImage.filePath = imagePath;
        List<UpImage> upImages = new ArrayList<>();
        if (fileUri != null) {
            // The content Uri is resolved to a file with a .pdf suffix before upload. If there is
            // no Uri, the local path is used instead.
            File file = UriUtils.getFileByUri(fragment.getContext(), fileUri, ".pdf");
            upImages.add(new UpImage(file.getPath(), clickImage.attrCode, "pdf"));
        } else if (!TextUtils.isEmpty(imagePath)) {
            upImages.add(new UpImage(imagePath, clickImage.attrCode, "pdf"));
        }
        loadingDialog.show();
        PicUp.upPdf(fileUri, imagePath, upImages).subscribe(new RxObserver<List<UpImage>>(this, -1) {
            @Override
            public void onSuccess(List<UpImage> data) {
                // Only one file is sent, so the first result's fileSno becomes the row's key.
                clickImage.fileKey = data.get(0).fileSno;
                adapter.notifyDataSetChanged();

                List<ImageConfig.Image> images = new ArrayList<>();
                for (int i = 0; i < adapter.getItemCount(); i++) {
                    ImageConfig.Image image = adapter.getData(i);
                    if (image.fileUri != null) {
                        images.add(image);
                    } else {
                        if (TextUtils.isEmpty(image.filePath) && TextUtils.isEmpty(image.fileKey)) {
                        } else {
                            images.add(image);
                        }

                    }
                }
                // Same placeholder rule as the single-path update. This copy also clears fileUri,
                // because clickImage now holds one.
                if (clickImage.num == 0 || clickImage.num == -1 || clickImage.num >= images.size() + 1) {
                    ImageConfig.Image image = new ImageConfig.Image(clickImage);
                    image.fileKey = null;
                    image.fileUri = null;
                    image.filePath = null;
                    adapter.add(image);
                    adapter.notifyDataSetChanged();
                }

            }

            @Override
            public void onComplete() {
                super.onComplete();
                // Runs after the subscription completes, so the dialog shown before subscribing is
                // closed.
                loadingDialog.dismiss();
            }
        });

    }

    /**
     * 更新；
     */
    public void updateImageAdapter(List<String> mImagePaths, boolean upLoadImg) {
        // With upLoadImg false nothing happens. Otherwise one row is appended per picked file, and
        // the paths are then written starting at mClickPosition. Example: rows [empty] tapped at 0
        // with 2 picks become [empty, copy, copy], then [p1, p2, empty].
        if (upLoadImg) {
            try {
                List<File> imageFiles = new ArrayList<>();
                for (int i = 0; i < mImagePaths.size(); i++) {
                    String image_path = mImagePaths.get(i);
                    imageFiles.add(new File(image_path));
                }
                // The file list is already built, so the io/main hop only delays the adapter
                // changes to a later main-thread pass.
                Observable.just(imageFiles).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<List<File>>() {
                    @Override
                    public void accept(List<File> imageFiles1) throws Exception {
                        for (int i = 0; i < imageFiles1.size(); i++) {
                            adapter.add(new ImageConfig.Image(clickImage));
                        }
                        adapter.notifyDataSetChanged();

                        for (int i = 0; i < imageFiles1.size(); i++) {
                            // Safe on indices because the same number of rows was appended just
                            // before, and mClickPosition lies within the previous count.
                            adapter.getData(mClickPosition + i).filePath = imageFiles1.get(i).getPath();
                        }
                        adapter.notifyDataSetChanged();

                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    }

    /**
     * Only local paths count, so a grid holding only server rows returns false.
     */
    public boolean hasImage() {
        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (!TextUtils.isEmpty(image.filePath)) {
                images.add(image);
            }
        }
        if (images.size() > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断当前图片是否最大的个数
     */
    public boolean isComplete() {
        // A category that is not required always passes. Otherwise only local paths are counted.
        // num -1 accepts any non-zero count; any other num needs exactly num paths. Example: num 3
        // with 2 paths gives false.
        if (imageConfig.required != 1) {
            return true;
        }
        int mMaximum = imageConfig.num;
        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (!TextUtils.isEmpty(image.filePath)) {
                images.add(image);
            }
        }
        int size = images.size();
        if (mMaximum == -1 && size != 0) {
            return true;
        }
        if (mMaximum == size && size != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 判断是否已有图片
     */
    public boolean isComplete2() {
        // Not required passes. Otherwise any row holding a uri, path or key is enough.
        if (imageConfig.required != 1) {
            return true;
        }
        int mMaximum = imageConfig.num;
        List<ImageConfig.Image> images = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (image.fileUri != null) {
                images.add(image);
            } else {
                if (TextUtils.isEmpty(image.filePath) && TextUtils.isEmpty(image.fileKey)) {
                } else {
                    images.add(image);
                }

            }
        }
        int size = images.size();
        if (mMaximum == -1 && size != 0) {
            return true;
        }
        if (size > 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取选择的图片
     */
    public List<UpImage> getUpImageList() {
        // Collects rows with a local path but no server key, skipping hidden categories. Uri-only
        // rows are not included. The format comes from the category's first allowed extension, so
        // fileExt must not be empty.
        List<UpImage> seltedImageList = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (!TextUtils.isEmpty(image.filePath) && TextUtils.isEmpty(image.fileKey) && !imageConfig.isHidden) {
                String format = "png";
                if ("pdf".equals(image.fileExt.get(0))) {
                    format = "pdf";
                }
                seltedImageList.add(new UpImage(image.filePath, image.attrCode,format));
            }

        }
        return seltedImageList;
    }

    /**
     * 获取之前上传过的图片
     */
    public List<UpImage> getAlreadyUpImageList() {
        // Collects rows that already have a server key, skipping hidden categories. The key is
        // passed where the local path goes and is also set as fileSno. The format is the row's own
        // when set, otherwise the category's first extension.
        List<UpImage> alreadyUpImageList = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            ImageConfig.Image image = adapter.getData(i);
            if (!TextUtils.isEmpty(image.fileKey) && !imageConfig.isHidden) {
                String format = "png";
                if (TextUtils.isEmpty(image.format)) {
                    if ("pdf".equals(image.fileExt.get(0))) {
                        format = "pdf";
                    }
                }else{
                    format = image.format;
                }

                UpImage upImage = new UpImage(image.fileKey, image.attrCode,format);
                upImage.fileSno = image.fileKey;
                alreadyUpImageList.add(upImage);
            }

        }
        return alreadyUpImageList;
    }

    private SpannableString getSpannableString(String content) {
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor(
                "#0050D9"));
        // Colors from the last '[' to the end in a fixed color. content must contain '[', because
        // an index of -1 makes setSpan throw.
        spannableString.setSpan(foregroundColorSpan, content.lastIndexOf("["), content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    /**
     * Called on each permitted tap before any picker opens, with this grid. A host can keep it to
     * route the later onActivityResult.
     */
    public interface OnClickEditListener {
        void onClickImage(ImageGridView imageGridView);
    }

    public interface OnClickWatchListener {
        void onClickWatchImage(String imageUrl, int current, ArrayList<String> imageAll);
    }

    /**
     * Most constructors inflate through this, so a subclass can swap the layout. The layout must
     * provide tv_kind_name, tv_is_need and recycler_view.
     */
    public int getLayoutId() {
        return R.layout.view_grid_image;
    }

    @Override
    public String getNetTag() {
        // Fixed tag reported to BaseView.
        return "ImageGridView";
    }

    /**
     * The preview needs an activity context. The fragment constructors without edit control never
     * set activity, so the fragment's activity is used for them.
     */
    public void scanImages(int position, List<String> images) {
        // position must index into images; scanAllImages checks this before calling.
        ImagePreview.getInstance()
                // 上下文，必须是activity
                .setContext(activity != null ? activity : fragment.getActivity())
                // 从第几张图片开始，从0开始；
                .setIndex(position)
                // 需要预览的图片列表；
                .setImageList(images)
                // 启用点击图片关闭；
                .setEnableClickClose(true)
                // 启用上拉下拉关闭；
                .setEnableDragClose(true)
                // 缩放过渡动画时长；
                .setZoomTransitionDuration(300)
                // 不显示下载按钮；
                .setShowDownButton(false).start();
    }


    /**
     * A null Uri counts as PDF. When the Uri resolves to a path, only a .pdf ending counts. When
     * it does not resolve, the Uri string itself is tested. Example: an unresolved string ending
     * in report.pdf returns true.
     */
    public boolean isPdf(Uri data) {
        String path = FileUtils.getPathFromUri(context, data);

        if (data == null) {
            return true;
        }
        if (path != null && !path.endsWith(".pdf")) {
            {
                return false;
            }
        }
        if (path == null) {
            path = data.toString();
            if (!path.endsWith(".pdf")) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // PDF choices come back under 600 and go to the upload path. The chain below is a separate
        // if, so a 600 result is checked once more and matches nothing there.
        if (requestCode == 600 && resultCode == Activity.RESULT_OK && data != null) {

            updateImageAdapter(data.getData(), NImage.getSingleImage(data));

        }
        if (requestCode == REQUEST_SINGLE && resultCode == Activity.RESULT_OK && data != null) {
            // A single pick fills clickImage and may append a placeholder.
            updateImageAdapter(NImage.getSingleImage(data));
        } else if (requestCode == REQUEST_BATCH && resultCode == Activity.RESULT_OK && data != null) {
            NImage.getBathImage(data);
        } else if (requestCode == REQUEST_MULTIPLE && resultCode == Activity.RESULT_OK && data != null) {
            // A multi-pick result fills rows starting at mClickPosition.
            updateImageAdapter(NImage.getMultipleImages(data), true);
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // Converts the Uri saved when the camera was opened into a file.
            File file = PicTransform.convertFile(imageUri);
            // A missing or empty file means the capture was abandoned, so nothing is added.
            if (requestCode == REQUEST_CAMERA && file != null && file.length() != 0) {
                List<com.brisara.basic.imagePicker.album.entity.Photo> mPhotoList = new ArrayList<>();
                mPhotoList.add(new com.brisara.basic.imagePicker.album.entity.Photo(imageUri, file.getAbsolutePath()));
                // Processes the captured photo and then fills clickImage with the first resulting
                // path.
                PicTransform picTransform = new PicTransform(mPhotoList,
                        photos -> updateImageAdapter(photos.get(0)));
                picTransform.start();
            }
        }
    }

    @Override
    public void onStartLoading(int api) {
        // loadingDialog exists only for the canEdit fragment constructors.
        loadingDialog.show();
    }

    @Override
    public void onEndLoading(int api, String error) {
        loadingDialog.dismiss();
    }

}
