/*
 * Starts the system camera and video recorder from a host Activity and keeps track of where their
 * output goes on external storage. startCamera builds a timestamped .jpg path under an image
 * directory on external storage, hands it to the camera as the output file and starts it with
 * REQUEST_CODE_TAKE_CAMERA. saveVideo takes the Intent returned by the recorder and copies its
 * content into a timestamped .3gp file under a separate video directory. Paths and names live in
 * instance fields, so each getter reflects the most recent start or save call. Static helpers
 * decode a file into a Bitmap, return the external storage root, and render a Drawable into a
 * Bitmap.
 */
package com.mirazo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class MediaHelper {
	/**
	 * Passed to startActivityForResult, so the result delivered to the host Activity carries one
	 * of these codes and a photo result can be told from a video result.
	 */
	public static final int REQUEST_CODE_TAKE_CAMERA = 0;
	public static final int REQUEST_CODE_TAKE_VIDEO = 1;
	
	/**
	 * Both suffixes start and end with a slash, so a file name can be appended directly; for
	 * example, root "/sdcard" gives "/sdcard/mirazo/tempImages/".
	 */
	private static final String mImageDir = "/mirazo/tempImages/";
	private static final String mVideoDir = "/tempTingcheVideos/";
	
	private Bitmap mBitmap;
	/**
	 * Activity used to start capture intents, to show toasts and to reach the content resolver.
	 */
	private Activity mContext;
	private String mtmpImagePath = "";
	private String mImagePath = "";
	private String mImageName = "";
	
	/**
	 * Holds only the directory, ending in a slash; the full video path is mVideoPath + mVideoName.
	 */
	private String mVideoPath = "";
	private String mVideoName = "";
	
	public MediaHelper(Activity context) {
		mContext = context;
	}
	
	public void startCamera() {		
		
		Intent i = new Intent(
			android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
		
		// This must run before the output Uri is built because it sets mImagePath to the image
		// directory. It does so only while storage is mounted; otherwise mImagePath stays empty
		// and no camera is started.
		mImagePath = "";
		createSDCardImageDir();
		if ("".equals(mImagePath)) return;
		
		// The name resolves only to the second, so two captures started within the same second get
		// the same file name.
		mImageName = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".jpg";
		i.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mImagePath,
				mImageName)));
		// from here on mImagePath holds the full path of the photo file
		mImagePath += mImageName;
		mContext.startActivityForResult(i, REQUEST_CODE_TAKE_CAMERA);
		
	}
	
	/**
	 * Takes a file path, not a Uri, and reads the whole file into a Bitmap; a null path, an
	 * IOException or content BitmapFactory cannot decode all give null.
	 */
	public static Bitmap decodeUriAsBitmap(String path){
		   Bitmap bitmap=null;
		   try {
			   if(path!=null){
				  FileInputStream in = new FileInputStream(path);
				  bitmap  = BitmapFactory.decodeStream(in);
				  in.close();
			   }
		   } catch (IOException e) {
		    e.printStackTrace();
		    return null;
		   }
		   return bitmap;
		  }

	
	/**
	 * Reports success from resultCode alone: true for RESULT_OK, false otherwise.
	 */
	public Boolean saveCameraImage(Intent data, int resultCode,int percent) {
		if (resultCode != Activity.RESULT_OK) return false;

			return true;
	}
	
	public Bitmap getBitmap() {
		return mBitmap;
	}
	public String getImagePath() {
		return mImagePath;
	}
	public String getImageName() {
		return mImageName;
	}	
	
	/**
	 * Quality goes in as a float extra and the limit as an int extra; the Intent that comes back
	 * with REQUEST_CODE_TAKE_VIDEO is what saveVideo reads.
	 */
	public void startVideo(float videoQuality, int durationLimit) {
		Intent i =new Intent(
				android.provider.MediaStore.ACTION_VIDEO_CAPTURE);
	
		i.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, videoQuality);
		i.putExtra(MediaStore.EXTRA_DURATION_LIMIT, durationLimit);
		mContext.startActivityForResult(i, MediaHelper.REQUEST_CODE_TAKE_VIDEO);
	}
	
	/**
	 * Returns false for a non-OK result, for any IOException, or when no storage directory is
	 * found; on success the new file's name is in mVideoName.
	 */
	public boolean saveVideo(Intent data,  int resultCode) {
		if(resultCode != Activity.RESULT_OK) 
			return false;
		
		FileOutputStream fos = null;
		AssetFileDescriptor videoAsset = null;
		try {
			// Opens the returned content Uri read-only; the descriptor is closed in the finally
			// block whichever way the method exits.
			videoAsset = mContext.getContentResolver()
					.openAssetFileDescriptor(data.getData(), "r");
			FileInputStream fis = videoAsset.createInputStream();
			createSDCardVideoDir();
			// mVideoPath stays empty when storage is unavailable. Then nothing is copied and the
			// method returns false.
			if (!"".equals(mVideoPath)) {
				// Copies in 1 KB chunks; read returns -1 at end of stream, which ends the loop.
				byte[] buf = new byte[1024];
				int len;
				mVideoName = new SimpleDateFormat("yyyyMMddHHmmss")
						.format(new Date()) + ".3gp";
				File f = new File(mVideoPath + mVideoName);
				f.createNewFile();
				fos = new FileOutputStream(f);
				while ((len = fis.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}

				fis.close();
				fos.close();
			}
			return !"".equals(mVideoPath);
		} catch (IOException e) {
			return false;
		} finally {
			// fos may already be closed here, and closing a FileOutputStream twice has no effect;
			// errors while closing are ignored so they cannot replace the return value.
			try {
				if (fos != null) fos.close();
				if (videoAsset != null) videoAsset.close();
			} catch (IOException e) {
			}
		}
	}
	public String getVideoPath() {
		return mVideoPath;
	}
	public String getVideoName() {
		return mVideoName;
	}
	
	/**
	 * getSDPath already returns null when storage is not mounted, so the else branch runs only if
	 * the state changes between the two checks; in both failure paths a toast is shown and
	 * mImagePath is left unchanged.
	 */
	private void createSDCardImageDir() {
		String path = getSDPath();
		if (path == null) {
			Toast.makeText(mContext, "未找到SD卡", 1000).show();
			return;
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			mImagePath = sdcardDir.getPath() + mImageDir;
			File dir = new File(mImagePath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			Toast.makeText(mContext, "无法写入SD卡", 1000).show();
		}
	}
	
	/**
	 * Same steps as createSDCardImageDir, but sets mVideoPath under mVideoDir.
	 */
	private void createSDCardVideoDir() {
		String path = getSDPath();
		if (path == null) {
			Toast.makeText(mContext, "未找到SD卡", 1000).show();
			return;
		}

		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			File sdcardDir = Environment.getExternalStorageDirectory();
			mVideoPath = sdcardDir.getPath() + mVideoDir;
			File dir = new File(mVideoPath);
			if (!dir.exists()) {
				dir.mkdirs();
			}
		} else {
			Toast.makeText(mContext, "无法写入SD卡", 1000).show();
		}
	}
	
	
	/**
	 * Compresses mBitmap as JPEG at quality percent (0 to 100 for Bitmap.compress) into mImagePath
	 * + mImageName; open, flush and close errors are printed, and only createNewFile's IOException
	 * propagates.
	 */
	private void saveBitmapToJpge(int percent) throws IOException {

		File f = new File(mImagePath + mImageName);
		f.createNewFile();
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(f);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		
		mBitmap.compress(Bitmap.CompressFormat.JPEG, percent, fOut);
		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}
	
	
	/**
	 * Returns the external storage root as a string while the state is MEDIA_MOUNTED, otherwise
	 * null; the callers treat null as having no storage.
	 */
	static  String getSDPath() {
		File SDdir = null;
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);// 判断sd卡是否存在
		if (sdCardExist) {
			SDdir = Environment.getExternalStorageDirectory();// 获取跟目录
		}
		return SDdir != null ? SDdir.toString() : null;
	}
	
	 /**
	  * Draws at the drawable's intrinsic size; a drawable without one reports -1, and createBitmap
	  * rejects non-positive sizes. Non-opaque drawables get ARGB_8888 to keep alpha, and opaque
	  * ones get RGB_565, which uses half the memory.
	  */
	 static Bitmap drawable2Bitmap(Drawable d)
	{
	int width = d.getIntrinsicWidth();   
		int height = d.getIntrinsicHeight();   
		Bitmap bitmap = Bitmap.createBitmap(width, height, d   
		.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888   
		: Bitmap.Config.RGB_565);   
		Canvas canvas = new Canvas(bitmap);   
		// A drawable paints only inside its bounds, which start out empty, so the bounds must be
		// set before draw.
		d.setBounds(0, 0, width, height);   
		d.draw(canvas);   
		return bitmap;
	}
	
}
