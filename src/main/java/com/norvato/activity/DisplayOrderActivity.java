/*
 * Lets the user share an order: a description plus at least three photos, taken with the camera or
 * picked through PhotoSelectorActivity, shown in a DraggableGridView and then sent to the server.
 * The grid and photoList are kept in step: each photo tile carries a delete icon tagged with its
 * PhotoModel, dragging reorders the list, and an add tile sits last only while fewer than six
 * photos are held. Sharing runs validation in onClick, then uploadPhoto sends the local files and
 * publishShare posts the comma-joined picture URLs with token, pid and description. Both calls run
 * in BaseHttpAsyncTask, and publishShare starts only from the upload's completion callback or
 * directly when no local file needs uploading.
 */
package com.norvato.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoPreviewActivity;
import com.photoselector.ui.PhotoSelectorActivity;
import com.photoselector.util.CommonUtils;
import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.interfaces.OnRearrangeListener;
import com.norvato.model.PublishShareInfo;
import com.norvato.result.PhotoUploadResult;
import com.norvato.result.ShowOrderResult;
import com.norvato.util.BusProvider;
import com.norvato.util.LogUtil;
import com.norvato.util.StringUtil;
import com.norvato.util.Util;
import com.norvato.view.DraggableGridView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 晒单
 *
 *
 */
public class DisplayOrderActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Camera shots are written here as a getNowTime() name plus ".jpg"; initData creates this
     * directory so the camera has somewhere to write.
     */
    private final static String IMAGE_FILE_LOCATION = Environment.getExternalStorageDirectory().getAbsolutePath()+"/Travel/";
    /**
     * Handled by the camera branch of onActivityResult; the photo selector uses the literal
     * request code 3 instead.
     */
    private static final int PHOTO_REQUEST_TAKEPHOTO = 4;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 6;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 5;// 结果
    private TextView tvShareOrder;// 晒单
    private ArrayList<PhotoModel> photoList;// 图片列表
    // 添加图片
    private DraggableGridView dgv;
    /**
     * Built anew on each showPhotoWindow call; both choice handlers dismiss it.
     */
    private PopupWindow popupWindow = null;
    private String photourl;
    private TextView tvTitle;
    private LinearLayout llLeft;
    private ImageView ivGoods;
    private TextView tvGoodsName;
    /**
     * Set when the camera is launched and read back in onActivityResult to rebuild the file path,
     * so it must still hold that name when the result arrives.
     */
    private String imageName;// 照片名称
    /**
     * Rebuilt on each share attempt from the local entries of photoList and handed to the upload
     * request.
     */
    private ArrayList<File> files;
    /**
     * Stays empty when the launching intent carries no "pid" extra.
     */
    private String pid = "";
    private EditText etDescription;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_order);
        initView();
        bindView();
        initData();
    }

    private void initView() {
        dgv = (DraggableGridView) findViewById(R.id.dgv);
        etDescription = (EditText) findViewById(R.id.et_description);
        tvShareOrder = (TextView) findViewById(R.id.tv_share_order);
        llLeft = (LinearLayout) findViewById(R.id.ll_left);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        ivGoods = (ImageView) findViewById(R.id.iv_goods);
    }

    private void bindView() {
        tvShareOrder.setOnClickListener(this);
        llLeft.setOnClickListener(this);
        dgv.setOnRearrangeListener(new OnRearrangeListener() {
            @Override
            public void onRearrange(int oldIndex, int newIndex) {
                photoList.add(newIndex, photoList.remove(oldIndex));
            }
        });
        dgv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int index,
                                    long arg3) {
                // With six photos there is no add tile, so every index is a photo; otherwise the
                // last child is the add tile and opens the source chooser.
                if (photoList.size() == 6) {
                    Bundle bundle = new Bundle();
                    // The preview receives the whole list plus the tapped position.
                    bundle.putSerializable("photos", photoList);
                    bundle.putSerializable("position", index);
                    CommonUtils.launchActivity(DisplayOrderActivity.this,
                            PhotoPreviewActivity.class, bundle);
                } else {
                    if (index == dgv.getChildCount() - 1) {
                        showPhotoWindow();
                    } else {

                        Bundle bundle = new Bundle();
                        bundle.putSerializable("photos", photoList);
                        bundle.putSerializable("position", index);
                        CommonUtils.launchActivity(DisplayOrderActivity.this,
                                PhotoPreviewActivity.class, bundle);
                    }
                }
            }

        });
    }

    /**
     * Shows a bottom popup offering the camera or the photo selector; the activity window is
     * dimmed to half opacity while it is open and restored when it closes.
     */
    private void showPhotoWindow() {
        final View contentView = LayoutInflater.from(this).inflate(
                R.layout.popup_choice_head, null);
        popupWindow = new PopupWindow(contentView,
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT, true);
        TextView tvCamera = (TextView) contentView
                .findViewById(R.id.tv_camera);
        TextView tvPicture = (TextView) contentView
                .findViewById(R.id.tv_picture);
        tvCamera.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A timestamp name gives each shot its own file as long as two shots fall on
                // different milliseconds.
                imageName = getNowTime() + ".jpg";
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // The camera writes the full image to this file rather than returning it in the
                // result, so the result branch takes that file whatever intent comes back.
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(IMAGE_FILE_LOCATION + imageName)));
                startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
                popupWindow.dismiss();
            }
        });
        tvPicture.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(DisplayOrderActivity.this, PhotoSelectorActivity.class);
                // The selector may return only the remaining room: with 4 photos held the limit is
                // 2. Its result comes back under request code 3.
                intent.putExtra("key_max", 6 - photoList.size());
                startActivityForResult(intent, 3);
                popupWindow.dismiss();
            }
        });
        ColorDrawable dw = new ColorDrawable(Color.WHITE);
        popupWindow.setBackgroundDrawable(dw);
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        // Dims before showing; the dismiss listener below puts the alpha back to 1.0.
        changeBackground(0.5f);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                changeBackground(1.0f);
            }
        });
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_UNCHANGED);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        // dgv serves as the parent view supplying the window token; Gravity.BOTTOM with zero
        // offsets puts the popup at the bottom of the screen.
        popupWindow.showAtLocation(dgv, Gravity.BOTTOM, 0, 0);
    }

    private String getNowTime() {
        // Month, day, hour, minute, second and milliseconds; e.g. 3 March 14:07:09.123 gives
        // "0303140709123".
        Date date = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
        return dateFormat.format(date);
    }

    private void changeBackground(float alpha) {
        // The alpha applies to the whole activity window: 0.5 dims it behind the popup, 1.0
        // restores it.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.alpha = alpha;
        getWindow().setAttributes(lp);
    }

    private void initData() {
        // Creates the camera output directory before any shot can be taken.
        File myDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/Travel");
        if (!myDir.exists()) {
            myDir.mkdirs();
        }
        tvTitle.setText("晒  单");
        // Only replaces the empty default when the extra is present.
        if (getIntent().getStringExtra("pid") != null) {
            pid = getIntent().getStringExtra("pid");
        }
        UrlImageViewHelper.setUrlDrawable(ivGoods, getIntent().getStringExtra("picture"));
        tvGoodsName.setText(getIntent().getStringExtra("name"));
        // Both lists are created here, and every later handler uses them, so initData must finish
        // before any click or result is handled.
        photoList = new ArrayList<>();
        files = new ArrayList<>();
        ImageView imageView = new ImageView(this);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(Util.dip2px(this, 30), Util.dip2px(this, 30));
        imageView.setLayoutParams(params);
        imageView.setBackgroundResource(R.drawable.icon_pic_add);
        // The grid starts with the add tile as its only child.
        dgv.addView(imageView);
        // ImageLoader must be initialised before onActivityResult calls displayImage.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
    }

    /**
     * Shared by both result branches: thumbnails are cached on disk but not in memory, decoded as
     * RGB_565, scaled exactly to the view and rotated by EXIF data.
     */
    public static DisplayImageOptions imageOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.ic_picture_loading)
            .showImageOnFail(R.drawable.ic_picture_loadfailed)
            .cacheInMemory(false).cacheOnDisk(true).considerExifParams(true)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.EXACTLY).build();

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == RESULT_OK) {// 相册添加图片
            List<PhotoModel> selected = (ArrayList<PhotoModel>) data
                    .getSerializableExtra("photos");
            // Drops selected photos whose original path is already in photoList; i-- makes the
            // loop test the element that shifted into the freed slot. E.g. photoList holds /a and
            // selected is [/a,/b]: /a is removed, /b moves to index 0, and i returns to 0.
            for (int i = 0; i < selected.size(); i++) {
                for (int j = 0; j < photoList.size(); j++) {
                    if (selected.get(i).getOriginalPath()
                            .equals(photoList.get(j).getOriginalPath())) {
                        selected.remove(i);
                        i--;
                        break;
                    }
                }
            }
            photoList.addAll(selected);
            dgv.removeAllViews();
            // Each tile is a RelativeLayout with the full-size picture and a 25dp delete icon at
            // its top right.
            for (final PhotoModel photo : photoList) {
                // 图片上传
                ImageView imageView = new ImageView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), imageView, imageOptions);
                LogUtil.d("图片路径：" + photo.getOriginalPath());

                // 右上角图片
                ImageView ivDel = new ImageView(this);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        Util.dip2px(this, 25),
                        Util.dip2px(this, 25));
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ivDel.setLayoutParams(params1);
                // The tag lets the delete handler find its PhotoModel without relying on a
                // position that drags can change.
                ivDel.setTag(photo);
                ivDel.setBackgroundResource(R.drawable.icon_pic_del);
                ivDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        // Removes the tile (the icon's parent) and then its model. A drop from six
                        // to five leaves no add tile, so one is appended; below five it is already
                        // there.
                        dgv.removeView((View) view.getParent());
                        photoList.remove(view.getTag());

                        if (photoList.size() == 5) {
                            ImageView imageView = new ImageView(DisplayOrderActivity.this);
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    Util.dip2px(DisplayOrderActivity.this, 55),
                                    Util.dip2px(DisplayOrderActivity.this, 55));
                            imageView.setLayoutParams(params);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageResource(R.drawable.icon_pic_add);
                            dgv.addView(imageView);
                        }

                    }
                });
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.addView(imageView);
                relativeLayout.addView(ivDel);
                dgv.addView(relativeLayout);
            }
            ImageView imageView = new ImageView(this);
            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                    Util.dip2px(this, 55),
                    Util.dip2px(this, 55));
            imageView.setLayoutParams(params);
            imageView.setBackgroundResource(R.drawable.icon_pic_add);
            // At six photos the add tile is left out, which is what lets onItemClick treat every
            // index as a photo.
            if (photoList.size() <= 5) {
                dgv.addView(imageView);
            }
        } else if (requestCode == PHOTO_REQUEST_TAKEPHOTO && resultCode == RESULT_OK) {// 拍照添加图片
            PhotoModel photoModel = new PhotoModel();
            // A new PhotoModel with only the original path set; the rest of this branch repeats
            // the selector branch's grid rebuild.
            photoModel.setOriginalPath(IMAGE_FILE_LOCATION + imageName);
            photoList.add(photoModel);
            dgv.removeAllViews();
            for (final PhotoModel photo : photoList) {
                // 图片上传
                ImageView imageView = new ImageView(this);
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                        RelativeLayout.LayoutParams.MATCH_PARENT,
                        RelativeLayout.LayoutParams.MATCH_PARENT);
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                imageView.setLayoutParams(params);
                LogUtil.d("图片路径：" + photo.getOriginalPath());
                ImageLoader.getInstance().displayImage("file://" + photo.getOriginalPath(), imageView, imageOptions);
                // 右上角图片
                ImageView ivDel = new ImageView(this);
                RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                        Util.dip2px(this, 25),
                        Util.dip2px(this, 25));
                params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                ivDel.setLayoutParams(params1);
                ivDel.setTag(photo);
                ivDel.setBackgroundResource(R.drawable.icon_pic_del);
                ivDel.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {

                        dgv.removeView((View) view.getParent());
                        photoList.remove(view.getTag());

                        // Same rule as the selector branch: the add tile returns only when the
                        // count falls from six to five.
                        if (photoList.size() == 5) {
                            ImageView imageView = new ImageView(DisplayOrderActivity.this);
                            AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                                    Util.dip2px(DisplayOrderActivity.this, 55),
                                    Util.dip2px(DisplayOrderActivity.this, 55));
                            imageView.setLayoutParams(params);
                            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                            imageView.setImageResource(R.drawable.icon_pic_add);
                            dgv.addView(imageView);
                        }

                    }
                });
                RelativeLayout relativeLayout = new RelativeLayout(this);
                relativeLayout.addView(imageView);
                relativeLayout.addView(ivDel);
                dgv.addView(relativeLayout);
            }
            ImageView imageAdd = new ImageView(this);
            AbsListView.LayoutParams paramsAdd = new AbsListView.LayoutParams(
                    Util.dip2px(this, 55),
                    Util.dip2px(this, 55));
            imageAdd.setLayoutParams(paramsAdd);
            imageAdd.setBackgroundResource(R.drawable.icon_pic_add);
            // Left out at six photos, as in the selector branch.
            if (photoList.size() <= 5) {
                dgv.addView(imageAdd);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The check runs before the switch, so while offline the share button only shows the
        // toast; the back button still closes the screen.
        if (!Util.isNetworkConnected(this) && v.getId() != R.id.ll_left) {
            showMyToast("当前未联网，请检查网络设置");
        } else {
            switch (v.getId()) {
                case R.id.tv_share_order:
                    // Checks run in order, so a blank description is reported before the photo
                    // count; e.g. with text and 2 photos the toast asks for three.
                    if (StringUtil.isBlank(etDescription.getText().toString().trim())) {
                        showMyToast("请写下你的感受");
                    } else if (photoList.size() < 1) {
                        showMyToast("请上传图片");
                    } else if (photoList.size() < 3) {
                        showMyToast("最少上传三张图片");
                    } else {
                        final PublishShareInfo info = new PublishShareInfo();
                        // The token comes from stored preferences; the description is sent
                        // untrimmed, although the blank check used the trimmed text.
                        info.setToken(readPreference("token"));
                        info.setPid(pid);
                        info.setDescription(etDescription.getText().toString());
                        uploadPhoto(info);
                    }
                    break;
                case R.id.ll_left:
                    finish();
                    break;
            }
        }
    }

    /**
     * 上传图片到服务器
     *
     * @param info
     */
    private void uploadPhoto(final PublishShareInfo info) {
        // Cleared first so repeated taps don't pile up files from earlier attempts.
        files.clear();
        for (PhotoModel photo : photoList) {
            File file = new File(photo.getOriginalPath());
            // Remote entries are only carried into the pics string, never uploaded.
            if (!photo.getOriginalPath().startsWith("http://")) {
                files.add(file);
            }
        }
        LogUtil.d("图片个数：" + files.size());
        boolean gifFlg = false;
        // An extension of exactly "gif" or "GIF" stops the whole share with a toast, and nothing
        // is sent.
        for (File file : files) {
            String ext = Util.getExtName(file);
            LogUtil.d("后缀名" + ext);
            if (ext.equals("gif") || ext.equals("GIF")) {
                gifFlg = true;
                showMyToast("暂时不支持上传gif动图(⊙o⊙)");
                break;
            }
        }
        if (!gifFlg) {
            // With no local files the upload is skipped and publishShare runs directly with the
            // existing URLs.
            if (files.size() > 0) {
                new BaseHttpAsyncTask<Void, Void, PhotoUploadResult>(this, true) {

                    @Override
                    protected void onCompleteTask(PhotoUploadResult result) {
                        if (llLeft != null) {
                            if (result.getCode() == 0) {
                                String img = "";
                                for (PhotoModel model : photoList) {
                                    if (model.getOriginalPath().startsWith("http://")) {
                                        img += model.getOriginalPath() + ",";
                                    }
                                }
                                for (String temp : result.getPhotoList()) {
                                    img += temp + ",";
                                }
                                img = img.substring(0, img.length() - 1);
                                info.setPics(img);
                                publishShare(info);
                            } else {
                                // On failure the server's message is shown, or a generic one if it
                                // is empty, and nothing is published.
                                if (StringUtil.isEmpty(result.getMsg())) {
                                    showMyToast("图片上传失败！");
                                } else {
                                    showMyToast(result.getMsg());
                                }
                            }
                        }
                    }

                    @Override
                    protected PhotoUploadResult run(Void... params) {
                        // Sends the files list filled at the top of uploadPhoto.
                        return HttpRequestUtil.getInstance().uploadPhoto(files);
                    }
                }.execute();
            } else {
                String img = "";
                for (PhotoModel model : photoList) {
                    if (model.getOriginalPath().startsWith("http://")) {
                        img += model.getOriginalPath() + ",";
                    }
                }
                img = img.substring(0, img.length() - 1);
                info.setPics(img);
                publishShare(info);

            }
        }
    }

    /**
     * Posts the share. Code 0 sets result code 1 for the caller and closes the screen. Code 101 is
     * handled as an ended session. Any other code shows the server message or a fallback.
     */
    private void publishShare(final PublishShareInfo info) {
        new BaseHttpAsyncTask<Void, Void, ShowOrderResult>(this) {

            @Override
            protected void onCompleteTask(ShowOrderResult result) {
                if (result.getCode() == 0) {
                    if (result != null) {
                        setResult(1);
                        finish();
                    }
                } else if (result.getCode() == 101) {
                    // Blanks the stored account fields, marks "login" as "login_out", posts "exit"
                    // on the UI bus and opens LoginActivity; this screen is not finished here.
                    writePreference("login", "login_out");
                    writePreference("token", "");
                    writePreference("id", "");
                    writePreference("uid", "");
                    writePreference("phone", "");
                    writePreference("nickname", "");
                    writePreference("province", "");
                    writePreference("city", "");
                    writePreference("status", "");
                    writePreference("headurl", "");
                    writePreference("email", "");
                    writePreference("gender", "");
                    writePreference("address", "");
                    BusProvider.getUIBusInstance().post("exit");
                    Intent intent2 = new Intent(
                            DisplayOrderActivity.this,
                            LoginActivity.class);
                    startActivity(intent2);
                } else {
                    // Falls back to a generic server-error toast when the message is blank.
                    if (StringUtil.isBlank(result.getMsg())) {
                        showMyToast("服务器异常，请稍后再试");
                    } else {
                        showMyToast(result.getMsg());
                    }
                }
            }

            @Override
            protected ShowOrderResult run(Void... params) {
                return HttpRequestUtil.getInstance().shareOrder(info);
            }
        }.execute();
    }
}
