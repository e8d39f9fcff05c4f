/*
 * Lets a signed-in user view and edit their profile: avatar, nickname and gender, plus links to
 * the password screens. The profile is read with the same "userinfo" POST that the summary screen
 * uses. A gender choice is posted to "editinfo" and then fetched again; the nickname is edited in
 * NickNameActivity, and its return also triggers a fetch. For the avatar, MediaManager gets a
 * photo from the camera or album and posts the File to headHandler. sendPictureInfo then uploads
 * it through UploadUtils, and pictureHandler parses the JSON reply to show and save the new
 * avatar. The loading dialog is shown when an upload starts and toggled when its reply arrives.
 */
package com.obvavio.cdw.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.obvavio.cdw.R;
import com.obvavio.cdw.activity.bean.BaseActivity;
import com.obvavio.cdw.bean.model.FileEntity;
import com.obvavio.cdw.bean.model.Result;
import com.obvavio.cdw.bean.result.UserInfoResult;
import com.obvavio.cdw.config.MyApplication;
import com.obvavio.cdw.dialog.GenderDialog;
import com.obvavio.cdw.dialog.HeadPortraitDialog;
import com.obvavio.cdw.tools.DebugUtility;
import com.obvavio.cdw.tools.HttpPrarmsUtils;
import com.obvavio.cdw.tools.MediaManager;
import com.obvavio.cdw.tools.ToastUtils;
import com.obvavio.cdw.tools.Tools;
import com.obvavio.cdw.tools.UIManager;
import com.obvavio.cdw.tools.UploadUtils;
import com.obvavio.cdw.tools.VolleyInterFace;
import com.obvavio.cdw.tools.VolleyRequest;
import com.obvavio.cdw.view.RoundImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class PersonDataActivity extends BaseActivity implements View.OnClickListener {
	private ImageView iv_top_common_return, iv_bound;
	private TextView tv_top_common_title, tv_person_name, tv_person_gender;
	private RelativeLayout rl_person_head_portrait, rl_person_nickname,
			rl_person_gender, rl_person_payment_password,
			rl_person_login_password;
	private RoundImageView riv_person_img;
	/**
	 * The gender code the user last picked, 0 or 1; submitGender sends it as "sex".
	 */
	private int sexType;
	/**
	 * Built in onCreate, before any upload can start, because sendPictureInfo shows it without
	 * checking.
	 */
	private Dialog loadingDialog;
	/**
	 * Sent as the "type" parameter with each avatar upload; nothing here changes it from "1".
	 */
	private String headType = "1";
	private Bitmap bm;
	/**
	 * Separates the nickname screen's return from the camera and album results in
	 * onActivityResult.
	 */
	private final static int NICKNAME_REQUEST = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_data);
		loadingDialog = UIManager.getLoadingDialog(this);

		findView();
		initView();
		getUserInfo();
	}

	private void findView() {
		tv_top_common_title = (TextView) findViewById(R.id.tv_top_common_title);
		iv_top_common_return = (ImageView) findViewById(R.id.iv_top_common_return);
		tv_person_name = (TextView) findViewById(R.id.tv_person_name);
		tv_person_gender = (TextView) findViewById(R.id.tv_person_gender);
		rl_person_head_portrait = (RelativeLayout) findViewById(R.id.rl_person_head_portrait);
		rl_person_nickname = (RelativeLayout) findViewById(R.id.rl_person_nickname);
		rl_person_gender = (RelativeLayout) findViewById(R.id.rl_person_gender);
		rl_person_payment_password = (RelativeLayout) findViewById(R.id.rl_person_payment_password);
		riv_person_img = (RoundImageView) findViewById(R.id.riv_person_img);
		rl_person_login_password = (RelativeLayout) findViewById(R.id.rl_person_login_password);
		riv_person_img.setType(RoundImageView.TYPE_CIRCLE);
		tv_top_common_title.setText(R.string.cdw_person_data);
		iv_top_common_return.setVisibility(View.VISIBLE);
	}

	private void initView() {
		iv_top_common_return.setOnClickListener(this);
		rl_person_head_portrait.setOnClickListener(this);
		rl_person_nickname.setOnClickListener(this);
		rl_person_gender.setOnClickListener(this);
		rl_person_payment_password.setOnClickListener(this);
		rl_person_login_password.setOnClickListener(this);
	}

	private void getUserInfo() {
		if (MyApplication.instance.isLogin()) {
			VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "userinfo", "userinfo", HttpPrarmsUtils.create().getParms(), new VolleyInterFace<UserInfoResult>(UserInfoResult.class) {
				@Override
				public void onMySuccess(UserInfoResult result) {
					if (result.getData() != null) {
						tv_person_name.setText(Tools.isEmpty(result.getData().getUsername()) ? "未填写昵称": result.getData().getUsername());
						// An empty sex counts as "0". "0" shows 男 and any other value shows 女, so
						// "1" and "2" both show 女.
						tv_person_gender.setText((Tools.isEmpty(result.getData().getSex()) ? "0" : result.getData().getSex()).equals("0") ? "男" : "女");
						if (!Tools.isEmpty(result.getData().getPic())) {
							ImageLoader.getInstance().displayImage(result.getData().getPic(), riv_person_img);
						} else {
							riv_person_img.setImageResource(R.drawable.logo);
						}
					}
				}

				@Override
				public void onMyError(int status, String info) {
					ToastUtils.showToast(info);
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_top_common_return:
			this.finish();
			break;
		case R.id.rl_person_head_portrait:
			// Button 0 takes a photo with the camera and button 1 picks one from the album; any
			// other index does nothing.
			HeadPortraitDialog.showSheet(this, new HeadPortraitDialog.OnActionSheetSelected() {

				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						MediaManager.getPhotoFromCamera(PersonDataActivity.this);
						break;
					case 1:
						MediaManager.getPhotoFromAlbum(PersonDataActivity.this);
						break;
					}
				}
			}, null);
			break;
		case R.id.rl_person_nickname:
			Intent nickIntent = new Intent(this, NickNameActivity.class);
			// Passes the text now shown, which is the placeholder when no nickname is set.
			nickIntent.putExtra("nickname", tv_person_name.getText().toString());
			startActivityForResult(nickIntent, NICKNAME_REQUEST);
			overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
			break;
		case R.id.rl_person_gender:
			// Button 0 sends sex 0 and button 1 sends sex 1, which matches how getUserInfo
			// displays them.
			GenderDialog.showSheet(this, new GenderDialog.OnActionSheetSelected() {

				@Override
				public void onClick(int whichButton) {
					switch (whichButton) {
					case 0:
						sexType = 0;
						submitGender(sexType);
						break;
					case 1:
						sexType = 1;
						submitGender(sexType);
						break;
					}
				}
			}, null);
			break;
		case R.id.rl_person_payment_password:
			// Both password screens are opened without a request code, so their return fetches
			// nothing.
			startActivity(SetPaymentPasswordActivity.class);
			break;
		case R.id.rl_person_login_password:
			startActivity(SetLoginPasswordActivity.class);
			break;
		}
	}

	/**
	 * Posts the chosen sex to "editinfo" with the tag "gender". On success it fetches the profile
	 * again, so the label shows the server's value rather than the local choice. Status 150 and
	 * status 170 each get a fixed message; any other error shows the server's info text.
	 */
	protected void submitGender(final int type) {
		HttpPrarmsUtils.Build parms = HttpPrarmsUtils.create();
		parms.addParam("sex", String.valueOf(type));
		VolleyRequest.RequestPost(this, Tools.getDomain("personal") + "editinfo", "gender", parms.getParms(), new VolleyInterFace<Result>(Result.class) {
			@Override
			public void onMySuccess(Result result) {
				ToastUtils.showToast("修改成功");
				getUserInfo();
			}

			@Override
			public void onMyError(int status, String info) {
				if (status==150) {
					ToastUtils.showToast("修改失败");
				} else if(status==170){
					ToastUtils.showToast("昵称中有敏感词汇");
				} else {
					ToastUtils.showToast(info);
				}
			}
		});
	}

	private void toSubmitGender(int type) {
	}

	/**
	 * Maps "0" to 男, "1" to 女 and anything else to 未知; gender must not be null, because equals is
	 * called on it.
	 */
	protected String formatGender(String gender) {
		return gender.equals("0") ? "男" : gender.equals("1") ? "女" : "未知";
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Passes the two tags given to the requests in getUserInfo and submitGender.
		closeRequest("userinfo","gender");
	}

	/**
	 * Receives the image File that MediaManager posts with what PHOTO_RESULT and uploads it. Other
	 * what values are ignored.
	 */
	private final Handler headHandler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// Here msg.obj is cast to File, so MediaManager must post a File with this code.
			case MediaManager.PHOTO_RESULT:
				DebugUtility.showLog("头像原始地址:" + ((File) msg.obj).toString());
				// 上传图片
				sendPictureInfo((File) msg.obj);
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		DebugUtility.showLog("requestCode = " + requestCode);
		// A return from the nickname screen fetches again whatever its resultCode, and returns
		// early so MediaManager never sees this code.
		if (requestCode == NICKNAME_REQUEST) {
			getUserInfo();
			return;
		}
		// Every other request code goes to MediaManager, which reports a chosen photo by posting
		// PHOTO_RESULT to headHandler.
		MediaManager.onActivityResult(PersonDataActivity.this, headHandler, requestCode, resultCode, data);
	}

	private void sendPictureInfo(File file) {
		loadingDialog.show();
		final HttpPrarmsUtils.Build prarm = HttpPrarmsUtils.create();
		prarm.addParam("type", headType);
		final ArrayList<FileEntity> entitys = new ArrayList<FileEntity>();
		final String path = file.getAbsolutePath().toString();
		DebugUtility.showLog("path:" + path);
		// Picks the MIME type from the path's ending; the check is case-sensitive. A path ending
		// in ".jpeg" or ".JPG" adds no entity, so the upload goes out with an empty file list.
		if (path.endsWith(".jpg")) {
			// The part is always sent under the field "fileN" with a fixed file name, whatever the
			// local file is called.
			entitys.add(new FileEntity("fileN", path, "fileN.jpg", "image/jpeg", true));
		} else if (path.endsWith(".gif")) {
			entitys.add(new FileEntity("fileN", path, "fileN.gif", "image/gif", true));
		} else if (path.endsWith(".png")) {
			entitys.add(new FileEntity("fileN", path, "fileN.png", "image/png", true));
		}

		// UploadUtils delivers the server's reply to pictureHandler as a String in message.obj.
		UploadUtils.uploadFiles(Tools.getDomain("personal") + "uploadPicture", entitys, prarm.getParms(), pictureHandler);
	}

	private final Handler pictureHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			try {

				// Closes the dialog first, so it goes away even when parsing the reply fails.
				UIManager.toggleDialog(loadingDialog);
				String result = (String) message.obj;
				DebugUtility.showLog("头像上传result:" + result);
				Gson gson = new Gson();
				Result r = gson.fromJson(result, Result.class);
				// Status 200 means success, and info carries the new avatar URL. Status 160 shows
				// info when it is non-empty, and any other status shows a generic failure.
				if (r.getStatus() == 200) {
					ToastUtils.showToast(getApplicationContext(), "头像上传成功");
					// An empty info skips the display and leaves the saved avatar unchanged;
					// saveAvatar stores the URL app-wide.
					if (r.getInfo().length() > 0) {
						ImageLoader.getInstance().displayImage(r.getInfo(), riv_person_img);
						MyApplication.instance.saveAvatar(r.getInfo());
					}
				} else if (r.getStatus() == 160) {
					if (r.getInfo().length() > 0) {
						ToastUtils.showToast(getApplicationContext(),
								r.getInfo());
					}
				} else {
					ToastUtils.showToast(getApplicationContext(),
							"头像上传失败");
				}
			} catch (Exception e) {
				ToastUtils.showToast(getApplicationContext(), "头像上传失败");
			}
		}
	};
}
