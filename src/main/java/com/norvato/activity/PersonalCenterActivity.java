/*
 * Shows and edits the user's profile, filling its fields from stored preferences and opening an
 * editor screen for result from each row. The head row opens a bottom popup that offers camera or
 * gallery. An avatar change runs as a chain through onActivityResult: capture or pick, then a
 * square crop written to IMAGE_FILE_LOCATION plus imageName, then an upload by addPhoto, then
 * updateInfo sending the new head URL. The fields imageName and photourl carry the file name and
 * the uploaded URL between these steps. For this reason, imageName must be set before the camera
 * or crop intent starts.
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
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.koushikdutta.urlimageviewhelper.UrlImageViewHelper;
import com.norvato.R;
import com.norvato.async.BaseHttpAsyncTask;
import com.norvato.http.HttpRequestUtil;
import com.norvato.model.ModifyPersonInfo;
import com.norvato.result.BaseResult;
import com.norvato.result.PhotoUploadResult;
import com.norvato.util.BusProvider;
import com.norvato.util.LogUtil;
import com.norvato.util.StringUtil;
import com.norvato.view.CircleImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PersonalCenterActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout llLeft;
	private TextView tvTitle;
	private TextView tvRight;
	private TextView tvIdNum, tvNickName, tvPhone;
	private RelativeLayout rlChangeHead, rlNickName, rlPhone, rlAddress;
	private CircleImageView ivHead;
	private PopupWindow popupWindow = null;
	private String imageName;
	/**
	 * Request codes 1 to 6 let onActivityResult tell the three editor results apart from the three
	 * photo steps, so they must stay distinct.
	 */
	private final static int REQUEST_NAME=1;
	private final static int REQUEST_PHONE=2;
	private final static int REQUEST_ADDRESS=3;
	private final static int PHOTO_REQUEST_TAKEPHOTO = 4; // 拍照
	private final static int PHOTO_REQUEST_CUT = 5; // 结果
	private final static int PHOTO_REQUEST_GALLERY = 6; // 从相册中选择
	/**
	 * The path ends in a slash so imageName can be appended directly; initData creates the same
	 * folder without the slash.
	 */
	private final static String IMAGE_FILE_LOCATION = Environment
			.getExternalStorageDirectory().getAbsolutePath() + "/Travel/";
	private String photourl;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_center);
		initView();
		bindView();
		initData();
	}

	/**
	 * 初始化View
	 */
	private void initView() {
		llLeft = (LinearLayout) findViewById(R.id.ll_left);
		tvTitle = (TextView) findViewById(R.id.tv_title);
		tvRight = (TextView) findViewById(R.id.tv_right);
		tvIdNum = (TextView) findViewById(R.id.tv_id_num);
		tvNickName = (TextView) findViewById(R.id.tv_nick_name);
		tvPhone = (TextView) findViewById(R.id.tv_phone);

		rlChangeHead = (RelativeLayout) findViewById(R.id.rl_change_head);
		rlNickName = (RelativeLayout) findViewById(R.id.rl_nick_name);
		rlPhone = (RelativeLayout) findViewById(R.id.rl_phone);
		rlAddress = (RelativeLayout) findViewById(R.id.rl_address);
		ivHead = (CircleImageView) findViewById(R.id.iv_head);
	}

	/**
	 * 监听事件
	 */
	private void bindView() {
		llLeft.setOnClickListener(this);
		rlChangeHead.setOnClickListener(this);
		rlNickName.setOnClickListener(this);
		rlPhone.setOnClickListener(this);
		rlAddress.setOnClickListener(this);
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// The folder must exist before the camera or crop writes into it. initData is re-run after
		// edits, where this check simply finds the folder already there.
		File myDir = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Travel");
		if (!myDir.exists()) {
			myDir.mkdirs();
		}

		tvTitle.setText("个人资料");
		// The head image loads from the stored URL with the default icon as placeholder.
		UrlImageViewHelper.setUrlDrawable(ivHead,
				readPreference("headurl"),
				R.drawable.icon_mine_default);
		tvIdNum.setText(readPreference("uid"));
		tvNickName.setText(readPreference("nickname"));
		tvPhone.setText(readPreference("phone"));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 布局中的点击事件处理
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_change_head:
			showPhotoWindow();
			break;
		case R.id.rl_nick_name:
			Intent nickIntent = new Intent(this, ChangeNickNameActivity.class);
			startActivityForResult(nickIntent, REQUEST_NAME);
			break;
		case R.id.rl_phone:
			Intent phoneIntent = new Intent(this, ChangePhoneActivity.class);
			startActivityForResult(phoneIntent, REQUEST_PHONE);
			break;
		case R.id.rl_address:
			Intent addressIntent = new Intent(this, AddressListActivity.class);
			startActivityForResult(addressIntent, REQUEST_ADDRESS);
			break;
		case R.id.ll_left:
			// 返回
			finish();
			break;

		default:
			break;
		}
	}

	/**
	 * 弹出选择头像的窗口
	 */
	private void showPhotoWindow() {
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.popup_choice_head, null);
		// 第一个参数为View对象，一般为window的xml布局
		// 第二个和第三个参数是width和heigth
		popupWindow = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, true); // 新建popupWindow对象
		TextView tvCamera = (TextView) contentView
				.findViewById(R.id.tv_camera);
		TextView tvPicture = (TextView) contentView
				.findViewById(R.id.tv_picture);
		tvCamera.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A fresh timestamp name is made for each camera choice. The camera writes its
				// full photo to this file, and startPhotoZoom later writes the crop to the same
				// path.
				imageName = getNowTime() + ".jpg";
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				intent.putExtra(
						MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(IMAGE_FILE_LOCATION
								+ imageName)));
				startActivityForResult(intent, PHOTO_REQUEST_TAKEPHOTO);
				popupWindow.dismiss();
			}
		});
		tvPicture.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The gallery path also sets imageName even though the pick returns a content URI,
				// because the crop step needs the name for its output file.
				imageName = getNowTime() + ".jpg";
				Intent intent = new Intent(Intent.ACTION_PICK, null);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						"image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
				popupWindow.dismiss();
			}
		});
		// 设置PopupWindow背景
		ColorDrawable dw = new ColorDrawable(Color.WHITE);
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.setAnimationStyle(R.style.popupAnimation);
		// The half-opacity dimming is undone only by the dismiss listener below, so every way of
		// closing the popup restores full opacity.
		changeBackground(0.5f);
		popupWindow.setTouchable(true); // 设置popupWindow可点击
		popupWindow.setFocusable(true); // 设置popupWindow可获得焦点
		popupWindow.setOutsideTouchable(false); // 设置非popup区域不可触摸
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				changeBackground(1.0f);
			}
		});
		popupWindow.setSoftInputMode(PopupWindow.INPUT_METHOD_NEEDED);
		// This call sets the same soft input property as the previous line, so its value replaces
		// the earlier one.
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		popupWindow.showAtLocation(rlChangeHead, Gravity.BOTTOM, 0, 0); // 在窗口底部显示PopupWindow
	}

	/**
	 * 以当前时间生成图片文件名
	 */
	private String getNowTime() {
		// The pattern gives month, day, hour, minute and second, then milliseconds padded to at
		// least two digits. For example, 7 ms ends in "07" and 250 ms ends in "250".
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMddHHmmssSS");
		return dateFormat.format(date);
	}

	/**
	 * 改变窗口透明度
	 */
	private void changeBackground(float bgAlpha) {
		// The alpha applies to this activity's whole window: 0.5 dims it behind the popup, and 1.0
		// restores it.
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.alpha = bgAlpha; // 0.0 - 1.0
		getWindow().setAttributes(lp);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Results other than RESULT_OK are ignored. A cancelled crop therefore leaves the old
		// avatar and starts no upload.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_NAME:
				// initData rereads preferences, so the views show whatever the nickname editor
				// left stored. setResult passes RESULT_OK on to this screen's caller.
				initData();
				setResult(resultCode);
				break;
			case REQUEST_PHONE:
				initData();
				break;
			case REQUEST_ADDRESS:
				// Address results are only forwarded to the caller; nothing on this screen is
				// reloaded.
				setResult(resultCode);
				break;
			case PHOTO_REQUEST_TAKEPHOTO:
				LogUtil.e("Activity---------->", "this is takephoto");
				// The camera result is not read for a URI; the photo is found again by rebuilding
				// the path from imageName.
				startPhotoZoom(Uri.fromFile(new File(IMAGE_FILE_LOCATION
						+ imageName)));
				break;
			case PHOTO_REQUEST_CUT:
				// 将裁剪后保存在本地的图片上传
				String filePath = Uri.fromFile(
						new File(IMAGE_FILE_LOCATION + imageName)).getPath();
				File file = new File(filePath);
				List<File> imgs = new ArrayList<File>();
				imgs.add(file);
				addPhoto(imgs);
				break;
			case PHOTO_REQUEST_GALLERY:
				// The picked image arrives as the intent's data URI; with a null intent the chain
				// stops here.
				if (data != null)
					startPhotoZoom(data.getData());
				break;
			default:
				break;
			}
		}

	}

	private void updateInfo(final ModifyPersonInfo info){
		// Sends the given info with the stored token on a background task, and handles the result
		// code in onCompleteTask.
		new BaseHttpAsyncTask<Void, Void, BaseResult>(this) {

			@Override
			protected void onCompleteTask(BaseResult result) {
				if (result.getCode() == 0) {
					// On success, photourl becomes the stored head URL, RESULT_OK is set for the
					// caller, and initData reloads the head image from it.
					writePreference("headurl", photourl);
					setResult(RESULT_OK);
					initData();
				} else if (result.getCode() == 101) {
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
					Intent intent = new Intent(PersonalCenterActivity.this,
							LoginActivity.class);
					startActivity(intent);
				} else {
					// For any other code, the server message is shown, or a generic text when the
					// message is blank.
					if (StringUtil.isBlank(result.getMsg())) {
						showMyToast("服务器异常，请稍后再试");
					} else {
						showMyToast(result.getMsg());
					}
				}
			}

			@Override
			protected BaseResult run(Void... params) {
				return HttpRequestUtil.getInstance().modifyPersonInfo(readPreference("token"), info);
			}

		}.execute();
	}

	/**
	 * 上传头像图片
	 */
	private void addPhoto(final List<File> imgs) {
		new BaseHttpAsyncTask<Void, Void, PhotoUploadResult>(this) {

			@Override
			protected void onCompleteTask(PhotoUploadResult result) {
				if (result.getCode() == 0) {
					// Only the first returned URL is used, because a single file is uploaded. The
					// new image shows at once, before updateInfo confirms the change.
					photourl = result.getPhotoList().get(0);
					UrlImageViewHelper.setUrlDrawable(ivHead, photourl,
							R.drawable.icon_mine_default);
					ModifyPersonInfo info = new ModifyPersonInfo();
					info.setHeadUrl(photourl);
					// Upload and profile update are two separate requests. photourl is written to
					// preferences only when the second one succeeds.
					updateInfo(info);
				} else {
					if (StringUtil.isBlank(result.getMsg())) {
						showMyToast("操作失败");
					} else {
						showMyToast(result.getMsg());
					}
				}

			}

			@Override
			protected PhotoUploadResult run(Void... params) {
				return HttpRequestUtil.getInstance().uploadPhoto(imgs);
			}

		}.execute();
	}

	private void startPhotoZoom(Uri uri) {
		File cropFile = null;
		try {
			cropFile = new File(IMAGE_FILE_LOCATION + imageName);
			// createNewFile prepares the crop's output file. If it throws, the trace is printed
			// and the crop still starts with the same output path.
			cropFile.createNewFile();
		} catch (Exception e) {
			e.printStackTrace();
		}

		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
		intent.putExtra("outputX", 300);
		intent.putExtra("outputY", 300);
		intent.putExtra("scale", true);
		// The bitmap is also requested in the result, but the PHOTO_REQUEST_CUT branch reads only
		// the file named by "output".
		intent.putExtra("return-data", true);
		intent.putExtra("output", Uri.fromFile(cropFile));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		// The crop's result returns as PHOTO_REQUEST_CUT, which uploads the cropped file.
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

}
