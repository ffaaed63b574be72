/*
 * Runs the settings screen. initViews wires each row to its handler, and onResume shows or hides
 * the account rows based on the shared MirazoAPP.user, so a login or logout done on another screen
 * appears on return. An avatar picked from the camera or the gallery comes back through
 * onActivityResult, which passes the file path to uploadAvatar. The upload reply and the update
 * check reply both arrive in onSuccess, which tells them apart by comparing the loader with the
 * avatarLoader and updateLoader fields. Logout clears the stored preferences except the username
 * and hides the account rows at once, without waiting for onResume.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.ContextThemeWrapper;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mirazo.loader.AddAvatarLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.UpdateLoader;
import com.mirazo.util.Base64Util;
import com.mirazo.util.ImageUtils;
import com.mirazo.util.MediaHelper;
import com.mirazo.util.StringUtils;
import com.mirazo.util.Util;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity {
	ImageView userImage;

	/**
	 * Created on the first upload and reused afterwards; onSuccess recognises its replies by
	 * comparing references with this field.
	 */
	AddAvatarLoader avatarLoader;
	Button loginBtn;
	View changeAvatar;
	/**
	 * Created on the first update check and reused, so onSuccess can match its replies by
	 * reference.
	 */
	UpdateLoader updateLoader;
	private View modifyEmailView;
	View modifyPassView;
	View rebateView;
	View buyCardView;
	/**
	 * Created when the camera is first chosen. It holds the captured photo's path that
	 * onActivityResult reads later, so it must still exist when the result comes back.
	 */
	MediaHelper mediaHelper;
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * A single listener for every avatar load on this screen, so the fade-in record covers all of
	 * them.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

	/**
	 * Request code for the password and email screens; a RESULT_OK from either one forces a logout
	 * and a new login.
	 */
	protected static final int modify_needquite_requestCode = 0x402;

	DisplayImageOptions options;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// The default avatar drawable covers loading, an empty URI and failure, so the image view
		// never stays blank; loaded images are cached in memory and on disk.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.user_def)
		.showImageForEmptyUri(R.drawable.user_def)
		.showImageOnFail(R.drawable.user_def)
		.cacheInMemory(true)
		.cacheOnDisc(true)
		.displayer(new SimpleBitmapDisplayer())
		.build();
		// Must run after setContentView, because it looks up views in that layout.
		initViews();
		setTitle("设置");
	}
	@Override
	protected void initViews() {
		super.initViews();
		userImage = (ImageView)findViewById(R.id.userImage);
		changeAvatar = findViewById(R.id.changeAvatar);
		View userImageBoard = findViewById(R.id.userImageBoard);
		// A tap on the avatar does nothing while no user is set.
		userImageBoard.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(MirazoAPP.user!=null){
					changeUserAvatar();
				}
			}
		});
		loginBtn = (Button)findViewById(R.id.login);
		loginBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				loginAction();
			}
		});
		View v = findViewById(R.id.recent);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				recentView();				
			}
		});
		v = findViewById(R.id.feedback);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				feedback();				
			}
		});
		v = findViewById(R.id.rate);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				rate();			
			}
		});

		v = findViewById(R.id.update);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				update();	
			}
		});
		v = findViewById(R.id.help);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				help();				
			}
		});

		v = findViewById(R.id.about);
		v.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				about();				
			}
		});
		// This row, like the card, password and email rows below, sends the user to the login
		// choice screen instead of its target if no user is set at click time.
		rebateView = findViewById(R.id.rebate);
		rebateView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MirazoAPP.user==null){
					Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SettingActivity.this,ContactsActivity.class);
					startActivity(intent);
				}		
			}
		});
		buyCardView = findViewById(R.id.buyCard);
		buyCardView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				if(MirazoAPP.user==null){
					Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SettingActivity.this,BuycardActivity.class);
					startActivity(intent);
				}				
			}
		});
		modifyPassView = findViewById(R.id.modify_password);
		modifyPassView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MirazoAPP.user==null){
					Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SettingActivity.this,ModifyPasswordActivity.class);
					// Started for a result so that onActivityResult can log the user out after a
					// successful change.
					startActivityForResult(intent, modify_needquite_requestCode);
				}									
			}
		});
		modifyEmailView = findViewById(R.id.modify_email);
		modifyEmailView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(MirazoAPP.user==null){
					Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
					startActivity(intent);
				}else{
					Intent intent = new Intent(SettingActivity.this,ModifyEmailActivity.class);
					startActivityForResult(intent, modify_needquite_requestCode);
				}							
			}
		});
		
		TextView tvVersion = (TextView)findViewById(R.id.tvVersion);
		// The version name comes from Util and is shown after the fixed label text.
		tvVersion.setText("软件版本："+Util.getAppVersionName(this));


	}
	protected void changeUserAvatar() {
		photoAction();
	}
	private void photoAction(){
		// The light theme wrapper styles both the dialog and the list items built from it.
		final Context dialogContext = new ContextThemeWrapper(SettingActivity.this, android.R.style.Theme_Light);
		String cancel = "返回";
		String[] choices;
		choices = new String[] {"拍照","从相册中选择"};
		final ListAdapter adapter = new ArrayAdapter<String>(dialogContext,
				android.R.layout.simple_list_item_1, choices);
		final AlertDialog.Builder builder = new AlertDialog.Builder(dialogContext);
		builder.setTitle("选择照片"); 
		// A checked item of -1 means no row starts selected, and the dialog closes on the first
		// tap; index 0 is the camera and index 1 the gallery, in the order of the choices array.
		builder.setSingleChoiceItems(adapter,-1, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				switch (which) {
				case 0:
					// The camera starts only when external storage is mounted; otherwise a toast
					// is shown and nothing starts.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
						if(mediaHelper==null){
							mediaHelper = new MediaHelper(SettingActivity.this);
						}
						mediaHelper.startCamera();
					}else{
						showToast("未找到SD卡");
					}
					break;
				case 1:
					Intent i = new Intent(
							Intent.ACTION_PICK,
							android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					// 1024 is the gallery request code that onActivityResult checks for.
					startActivityForResult(i, 1024);
					break;
				default:
					break;
				}
			}
		});  
		builder.setNegativeButton(cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// User clicked Cancel button
				dialog.dismiss();
			}
		});
		final AlertDialog dialog2 = builder.create();
		dialog2.show(); 
	}

	
	protected void about() {
		Intent intent = new Intent(SettingActivity.this,AboutActivity.class);
		startActivity(intent);

	}
	protected void help() {
		Intent intent = new Intent(this,UserHellp2Activity.class);
		startActivity(intent);

	}

	protected void update() {
		if(updateLoader==null){
			updateLoader = new UpdateLoader();
			updateLoader.addLoaderListener(this);
		}
		// Each check sends the platform and this build's version code; the reply is handled by the
		// updateLoader branch of onSuccess.
		updateLoader.addArg("platform", "android");
		updateLoader.addArg("version_code", Util.getAppVersionCode(this)+"");
		updateLoader.load();

	}

	protected void rate() {
	}

	protected void feedback() {
		Intent intent = new Intent(SettingActivity.this,FeedbackActivity.class);
		startActivity(intent);
	}

	protected void recentView() {
		Intent intent = new Intent(SettingActivity.this,RecentViewActivity.class);
		startActivity(intent);
	}

	/**
	 * Removes every stored value under userInfo but writes the username back, so it is kept for
	 * the next login; then it clears the shared user and resets the rows directly.
	 */
	private void logout() {
		SharedPreferences sp = getSharedPreferences("userInfo", 
				Context.MODE_PRIVATE);
		if(sp!=null){
			SharedPreferences.Editor editor = sp.edit();
			String username = sp.getString("username", "");
			editor.clear();
			editor.putString("username", username);
			// commit writes synchronously, so the preferences are cleared before the in-memory
			// user is dropped.
			editor.commit();
		}
		MirazoAPP.user = null ;
		loginBtn.setText("登录");
		userImage.setImageResource(R.drawable.user_def);
		changeAvatar.setVisibility(View.GONE);
		modifyEmailView.setVisibility(View.GONE);
		modifyPassView.setVisibility(View.GONE);
		rebateView.setVisibility(View.GONE);
		buyCardView.setVisibility(View.GONE);
	}
	/**
	 * The same button logs in or out depending on MirazoAPP.user; logout happens only after the
	 * user confirms the dialog.
	 */
	private void loginAction(){
		if(MirazoAPP.user==null){

			Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);

		}else{
			new  AlertDialog.Builder(this)
			.setTitle("退出？")
			.setMessage("您确定要退出当前账号吗？")
			.setIcon(R.drawable.ic_launcher)
			.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					logout();
				}
			})
			.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}
			})
			.show();

		}
	}
	@Override
	protected void onResume(){
		super.onResume();
		if(MirazoAPP.user!=null){
			loginBtn.setText("退出");

			imageLoader.displayImage(MirazoAPP.user.getAvatar(), userImage, options, animateFirstListener);
			changeAvatar.setVisibility(View.VISIBLE);
			modifyEmailView.setVisibility(View.VISIBLE);
			modifyPassView.setVisibility(View.VISIBLE);
			if(MirazoAPP.user.isVip()){
				rebateView.setVisibility(View.VISIBLE);
				buyCardView.setVisibility(View.VISIBLE);
			}else{
				rebateView.setVisibility(View.GONE);
				buyCardView.setVisibility(View.GONE);
			}

		}else{
			modifyEmailView.setVisibility(View.GONE);
			modifyPassView.setVisibility(View.GONE);
			rebateView.setVisibility(View.GONE);
			buyCardView.setVisibility(View.GONE);
			loginBtn.setText("登录");
			changeAvatar.setVisibility(View.GONE);
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	/**
	 * Sends the user id, the file name taken from the path and the image content encoded as a
	 * string by ImageUtils; the reply arrives in onSuccess. Since the loader is reused, clearArgs
	 * removes the previous upload's arguments first.
	 */
	private void uploadAvatar(String path) {
		if(avatarLoader==null){
			avatarLoader = new AddAvatarLoader();
			avatarLoader.addLoaderListener(this);
		}
		avatarLoader.clearArgs();
		avatarLoader.addArg("uid", MirazoAPP.user.getUid());

		String filename = Base64Util.getFileName(path);
		avatarLoader.addArg("portrait_file", filename);
		avatarLoader.addArg("content", ImageUtils.bitmapToString(path));
		avatarLoader.load();
	}
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if(loader==avatarLoader){
			try{
				JSONObject info = new JSONObject(response);
				final int errorCode = info.getInt("errcode");
				// An errcode of 0 means success; any other value shows the server's errmsg if it
				// has one, or a generic failure toast if not.
				if(errorCode== 0){
					String path =  info.getString("originalPath");
					// A relative originalPath gets the fixed host prepended, so a value of
					// avatars/a.jpg becomes that host followed by avatars/a.jpg; a value already
					// starting with http is used as it is.
					if(path!=null && !path.startsWith("http")){
						path = "http://www.avatarhost.example/"+path;
					}
					MirazoAPP.user.setAvatar(path);
					// Shows the new avatar right away through the same options and fade-in
					// listener that onResume uses.
					imageLoader.displayImage(MirazoAPP.user.getAvatar(), userImage, options, animateFirstListener);

				}else{
					String msg =  info.getString("errmsg");
					if(StringUtils.isEmpty(msg)){
						showToast("提交失败");
					}else{
						showToast("提交失败："+msg);
					}
				}
			}catch(Exception e){
				// A parse error, or a missing errcode, originalPath or errmsg key, since getInt
				// and getString throw on those, ends here with the generic failure toast.
				showToast("提交失败");
			}
		}else if(loader==updateLoader){
			try {
				JSONObject info = new JSONObject(response);
				final int errorCode = info.getInt("errcode");
				if (errorCode == 0) {

					// A missing update key counts as no update, and a missing versionName or
					// downloadUrl defaults to an empty string.
					boolean update = info.optBoolean("update", false);
					if (update) {
						String versionName = info.optString("versionName", "");
						final String downUrl = info.optString("downloadUrl", "");
						new AlertDialog.Builder(this).setTitle("更新")
						.setMessage("有新版本" + versionName + "了，您是否要更新？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();

								// The download URL is opened with ACTION_VIEW, so whichever app
								// handles that URL performs the download.
								Intent it = new Intent(
										Intent.ACTION_VIEW,
										Uri.parse(downUrl));
								startActivity(it);
							}
						})
						.setNegativeButton("取消",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								dialog.dismiss();
							}
						})
						.show();

					} else {
						showToast("已经是最新版本");
					}
				} else {
					showToast("检查更新失败");
				}
			} catch (Exception e) {
				showToast("检查更新失败");
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Gallery result: the content URI that was picked is resolved to a file path through the
		// MediaStore DATA column.
		if (requestCode == 1024 && resultCode == RESULT_OK && null != data) {
			Uri selectedImage = data.getData();
			String[] filePathColumn = { MediaStore.Images.Media.DATA };

			Cursor cursor = getContentResolver().query(selectedImage,
					filePathColumn, null, null, null);
			if(cursor!=null){
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				// Gives null if the cursor is empty or lacks the column, and the empty-path check
				// below then skips the upload.
				String picturePath = cursor.moveToFirst() && columnIndex >= 0 ? cursor.getString(columnIndex) : null;
				cursor.close();
				if(!StringUtils.isEmpty(picturePath)){
					uploadAvatar(picturePath);	
				}			

			}		
		}else if(requestCode == MediaHelper.REQUEST_CODE_TAKE_CAMERA && resultCode==RESULT_OK && mediaHelper!=null){
			// photo taken with the camera started by MediaHelper
			if(!StringUtils.isEmpty(mediaHelper.getImagePath())){
				// The path comes from the MediaHelper that started the camera, and the upload runs
				// only if it is not empty.
				uploadAvatar(mediaHelper.getImagePath());
			}

		}else if(requestCode == modify_needquite_requestCode && resultCode==RESULT_OK){
			// After a password or email change the session is dropped and the login choice screen
			// takes over; finish removes this screen from the back stack.
			logout();
			
			Intent intent = new Intent(SettingActivity.this,LoginChoiceActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.slide_in_right_to_left, R.anim.pin_stick);
			finish();
		}
	}
	
	/**
	 * Fades an image in only the first time its URI is shown while the process is alive; later
	 * loads of the same URI appear without animation.
	 */
	private static class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

		/**
		 * Static, so the record lasts as long as the process and is shared by every listener; the
		 * synchronized wrapper guards adds from loader callbacks, and entries are never removed.
		 */
		static final List<String> displayedImages = Collections.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					// The fade takes 500 milliseconds.
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}
}
