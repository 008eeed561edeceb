/*
 * Adds a picked or camera-captured image to the grid and uploads it at once, behind a
 * non-cancelable loading dialog. onActivityResult updates the adapter and calls uploadImage, which
 * passes the file through LZLuban and uploads the result with PicUp. The upload is tagged with the
 * attrCode of the item at mClickPosition. When isBind is true, the upload is chained into a link
 * request and the server's id is stored on that item. Failures remove the item at mClickPosition
 * through deleteUploadImg, and deleteImg sends an item's id to linkimg. Every async callback reads
 * mClickPosition and mDialog when it runs, not when the upload started.
 */
package com.brisara.traffic.util.view;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.hjq.toast.ToastUtils;
import com.brisara.basic.entity.UpLoadResult;
import com.brisara.basic.imagePicker.NImage;
import com.brisara.basic.imagePicker.PicTransform;
import com.brisara.basic.imagePicker.album.entity.Photo;
import com.brisara.basic.network.Requestt;
import com.brisara.basic.network.RxObserver;
import com.brisara.basic.ui.BaseActivity;
import com.brisara.basic.utils.BodyCreater;
import com.brisara.basic.view.LoadingDialog;
import com.brisara.traffic.api.Api;
import com.brisara.traffic.main.bean.ImageConfig;
import com.brisara.traffic.main.utils.PicUp;
import com.brisara.traffic.main.view.ImageGridView;
import com.brisara.traffic.util.bean.CardImg;
import com.brisara.traffic.util.bean.CertUploadBean;

import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.brisara.basic.luban.LZLuban;
import com.brisara.basic.luban.OnCompressListener;

public class UpImageGridView extends ImageGridView {

    /**
     * Chooses the branch in uploadImage: false only uploads the file, true also links the uploaded
     * key to cardNo and records the returned id.
     */
    public boolean isBind = false;
    /**
     * When true, the bound item is redrawn as soon as its fileKey is set, before the link request
     * is sent.
     */
    public boolean isDetail = false;
    /**
     * Sent as the link request's subNo, converted to a string (12 becomes "12").
     */
    public int cardNo;

    public UpImageGridView(Activity context, ImageConfig.Image image, OnClickEditListener onClickEditListener) {
        super(context, image, onClickEditListener);
    }

    public UpImageGridView(Activity context, ImageConfig.Image image, List<CardImg> mDatas, OnClickEditListener onClickEditListener) {
        super(context, image, mDatas, onClickEditListener);
    }

    public UpImageGridView(Activity context, ImageConfig.Image image, List<CardImg> mDatas, boolean isEdit, int mMaxChoice, OnClickEditListener onClickEditListener) {
        super(context, image, mDatas, isEdit, mMaxChoice, onClickEditListener);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A gallery pick is handled here only when isBind is set. Otherwise the base class handles
        // it and no upload starts from this method.
        if (requestCode == REQUEST_SINGLE && resultCode == Activity.RESULT_OK && data != null) {
            if (isBind) {
                String picImage = NImage.getSingleImage(data);
//                更新界面  进行上传操作
                updateImageAdapter(picImage);
                // The original picked path is uploaded, after the grid has been updated with it.
                uploadImage(new File(picImage));
            } else {
                super.onActivityResult(requestCode, resultCode, data);
            }
        } else if (requestCode == REQUEST_CAMERA && resultCode == Activity.RESULT_OK) {
            // The camera branch does not check isBind itself. uploadImage makes that choice.
            File file = PicTransform.convertFile(imageUri);
            // A missing or empty file means nothing was captured, so no item is added and nothing
            // is uploaded.
            if (requestCode == REQUEST_CAMERA && file != null && file.length() != 0) {
                ArrayList<Photo> selectPhoto = new ArrayList<>();
                selectPhoto.add(new Photo(imageUri, file.getAbsolutePath()));
                // PicTransform reports through a callback, so the grid update and the upload
                // happen only after it finishes. The grid gets the transformed path, but the raw
                // captured file is uploaded.
                new PicTransform(selectPhoto, data1 -> {
                    //                更新界面  进行上传操作
                    updateImageAdapter(data1.get(0));
                    uploadImage(file);

                }).start();
            }

        }

    }

    /**
     * Replaced on every upload and delete, so each callback dismisses whichever dialog was created
     * most recently.
     */
    private LoadingDialog mDialog;

    private void uploadImage(File viaName) {
        if (!isBind) {
            mDialog = new LoadingDialog(getContext());
            mDialog.setCancelable(false).show();
            // LZLuban's onSuccess supplies the file that is actually uploaded. Its onError rolls
            // the item back without uploading anything.
            LZLuban.with(getContext())
                    .load(viaName)
                    .setCompressListener(new OnCompressListener() {

                        public void onStart() {

                        }

                        public void onSuccess(File file) {
                            // The item is looked up at mClickPosition when processing ends, so its
                            // attrCode goes with the upload.
                            PicUp.getFileObservable(file, getAdapter().getData(mClickPosition).attrCode)
                                    .subscribe(new RxObserver<UpLoadResult>((BaseActivity) getContext(), -1) {
                                        @Override
                                        public void onSuccess(UpLoadResult o) {
                                            ImageConfig.Image data = getAdapter().getData(mClickPosition);
                                            // Storing the returned fileKey on the grid item is the
                                            // only record of the upload. Nothing is linked on this
                                            // branch.
                                            data.fileKey = o.fileKey;
//                                            上传完成
                                            ToastUtils.show("图片上传成功！");
                                            mDialog.dismiss();
                                        }

                                        @Override
                                        public void onErrorr(Throwable e, String s) {
                                            // The base error handling runs first, then the added
                                            // item is removed so the grid shows no image that
                                            // failed to upload.
                                            super.onErrorr(e, s);
                                            deleteUploadImg();
                                            mDialog.dismiss();
                                        }
                                    });
                        }

                        public void onError(Throwable e) {
                            deleteUploadImg();
                            mDialog.dismiss();
                        }
                    }).launch();
        } else {
            mDialog = new LoadingDialog(getContext());
            mDialog.setCancelable(false).show();
            //            先上传图片
            LZLuban.with(getContext())
                    .load(viaName)
                    .setCompressListener(new OnCompressListener() {

                        public void onStart() {

                        }

                        public void onSuccess(File file) {
                            PicUp.getFileObservable(file, getAdapter().getData(mClickPosition).attrCode)
                                    .flatMap(new Function<UpLoadResult, ObservableSource<String>>() {
                                        @Override
                                        public ObservableSource<String> apply(UpLoadResult upLoadResult) throws Exception {
//                                            上传卡成功 更具路径绑定卡
                                            ImageConfig.Image data = getAdapter().getData(mClickPosition);
                                            data.fileKey = upLoadResult.fileKey;
                                            CertUploadBean certUploadBean = new CertUploadBean();
                                            certUploadBean.setSubNo(cardNo + "");
                                            CertUploadBean.LinkimgsBean l = new CertUploadBean.LinkimgsBean();
                                            l.setImgCode(data.attrCode);
                                            l.setImgKey(data.fileKey);
                                            // The body pairs the image's attrCode with the fileKey
                                            // just received, for the card identified by cardNo.
                                            certUploadBean.setLinkimgs(l);
                                            if (isDetail) {
                                                getAdapter().notifyItemChanged(mClickPosition);
                                            }
                                            // A tag of "0" links through linkimgSelf and any other
                                            // tag through linkimgCardConfirm. A tag must be set on
                                            // this view, since toString is called on it.
                                            if (TextUtils.equals(getTag().toString(), "0")) {
                                                return Requestt.requestJson(Api.getDefaultService().linkimgSelf(BodyCreater.getInstance().create(certUploadBean)));
                                            } else {
                                                return Requestt.requestJson(Api.getDefaultService().linkimgCardConfirm(BodyCreater.getInstance().create(certUploadBean)));
                                            }

                                        }
                                    })
                                    .subscribe(new RxObserver<String>((BaseActivity) getContext(), -1) {
                                        @Override
                                        public void onSuccess(String o) {
                                            // Dismissing first means the dialog closes on every
                                            // outcome, including a non-"00" code or a parse
                                            // failure.
                                            mDialog.dismiss();
                                            try {
                                                JSONObject jsonObject = new JSONObject(o);
                                                // Only code "00" counts as success. Any other code
                                                // leaves the item in the grid with no toast and no
                                                // id.
                                                if (TextUtils.equals("00", jsonObject.optString("code"))) {
                                                    JSONArray data = jsonObject.optJSONArray("data");
                                                    if (data.length() > 0) {
                                                        JSONObject jsonObject1 = data.optJSONObject(0);
                                                        // For {"code":"00","data":[{"id":57}]}, the item
                                                        // gets id 57, which deleteImg later sends to
                                                        // linkimg.
                                                        int id = jsonObject1.optInt("id");
                                                        getAdapter().getData(mClickPosition).id = id;
                                                    }
                                                    ToastUtils.show("图片上传成功！");
                                                }
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                                // An unparsable link response is treated as a
                                                // failure, and the added item is removed.
                                                deleteUploadImg();
                                            }
                                        }

                                        @Override
                                        public void onErrorr(Throwable e, String s) {
                                            super.onErrorr(e, s);
                                            deleteUploadImg();
                                            mDialog.dismiss();
                                        }
                                    });
                        }

                        public void onError(Throwable e) {
                            deleteUploadImg();
                            mDialog.dismiss();
                        }
                    }).launch();


        }

    }

    /**
     * Removes the item at mClickPosition and notifies that same position, then shows the failure
     * toast. Any exception, such as an out-of-range position, is swallowed, and the toast is then
     * skipped.
     */
    private void deleteUploadImg() {
        try {
            ImageConfig.Image data = getAdapter().getData(mClickPosition);
            getAdapter().remove(data);
            getAdapter().notifyItemRemoved(mClickPosition);
            ToastUtils.show("上传失败！");
        } catch (Exception e) {

        }
    }

    @Override
    protected void deleteImg(ImageConfig.Image image) {
        // The dialog blocks further taps until the unlink request answers.
        mDialog = new LoadingDialog(getContext());
        mDialog.setCancelable(false).show();
        // The server identifies the image by the id recorded when it was bound.
        Requestt.requestJson(Api.getDefaultService().linkimg(image.id))
                .subscribe(new RxObserver<String>((BaseActivity) getContext(), -1) {
                    @Override
                    public void onSuccess(String o) {
                        mDialog.dismiss();
                        try {
                            JSONObject jsonObject = new JSONObject(o);
                            // The success toast appears only for code "00". A parse failure below
                            // is only logged.
                            if (TextUtils.equals("00", jsonObject.optString("code"))) {
                                ToastUtils.show("图片删除成功！");
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onErrorr(Throwable e, String s) {
                        super.onErrorr(e, s);
                        mDialog.dismiss();
                    }
                });
    }
}
