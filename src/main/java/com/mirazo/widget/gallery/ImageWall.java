/*
 * Shows a horizontal strip of thumbnails for a list of file paths and lets the user delete one by
 * long press. The adapter reads the shared items list, and each row's ViewHolder takes its
 * thumbnail from a ten-entry ThumbCache or decodes it on an AsyncTask and caches the result. Every
 * method that changes the list notifies the adapter and hides the strip when the list is empty.
 */
package com.mirazo.widget.gallery;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.mirazo.R;
import com.mirazo.util.ImageUtils;
import com.mirazo.widget.HorizontalListView;

import java.util.ArrayList;

/**
 * gallery list component
 * 
 */
public class ImageWall extends HorizontalListView {

	LayoutInflater inflater;
	ImageWallAdapter adapter;
	String folderPath;
	ArrayList<String> items = new ArrayList<String>();
	
	ThumbCache cache = new ThumbCache(10);

	public ImageWall(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new ImageWallAdapter();
		setAdapter(adapter);
		
		//长按删除
		setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			 @Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				 // The path is read when the press happens; removeImage later drops the first
				 // entry equal to it, so with duplicate paths an earlier copy may be the one
				 // removed.
				 final String path = items.get(position);
				 new AlertDialog.Builder(getContext())
				 .setTitle("提示")
				 .setMessage("您确定要删除吗？")
				 .setIcon(R.drawable.ic_launcher)
				 .setPositiveButton("确定", new DialogInterface.OnClickListener() {
					 public void onClick(
							 DialogInterface dialog,int whichButton) {
						 removeImage(path);
						 dialog.dismiss();
					 }
				 }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					 public void onClick(
							 DialogInterface dialog,int whichButton) {
						 dialog.dismiss();
					 }
				 })
				 .show();
				 return true;
			}
		 });
		 
	}
	
	/**
	 * Returns the live list, so edits made through it skip notifyDataSetChanged and the visibility
	 * update.
	 */
	public ArrayList<String> getImages(){
		return items;
	}

	public void loadImages(ArrayList<String> imagePaths) {
		// Keeps the caller's list object itself; later edits through either reference affect the
		// same list.
		items = imagePaths;
		adapter.notifyDataSetChanged();
		if(items.size() == 0){
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
	}
	
	public void addImage(String filePath) {
		
		if(items == null){
			items = new ArrayList<String>();
		}
		
		items.add(filePath);
		
		if(items.size() == 0){
			setVisibility(View.GONE);
		} else {
			setVisibility(View.VISIBLE);
		}
		
		adapter.notifyDataSetChanged();

	}
	
	public void clear() {
		if(items != null){
			items.clear();
		}
		adapter.notifyDataSetChanged();
		setVisibility(View.GONE);
	}
	
	public void removeImage(String filePath) {
		if(items != null){
			items.remove(filePath);
			adapter.notifyDataSetChanged();
			if(items.size() == 0){
				setVisibility(View.GONE);
			} else {
				setVisibility(View.VISIBLE);
			}
		}
	}

	class ImageWallAdapter extends BaseAdapter {
		
		@Override
		public int getCount() {
			// Null items count as an empty strip.
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.imagewall_item, null);
				viewHolder = new ViewHolder();
				viewHolder.imageView = (ImageView) convertView.findViewById(R.id.thumb);
				viewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.progressBar);
				viewHolder.videoIcon = (ImageView) convertView.findViewById(R.id.videoIcon);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder)convertView.getTag();
			}
			
			String image = (String)getItem(position);
			viewHolder.loadImage(image);
	    	
			return convertView;
		}
		
	}
	
	/**
	 * Row state reused across recycled views; loadTask is the pending decode for path.
	 */
	class ViewHolder {
		
		ImageLoadTask loadTask;
		ImageView imageView;
		ProgressBar progressBar;
		ImageView videoIcon;
		String path;
		
		public void loadImage(String path) {
			// Cancelling the previous decode matters on recycled rows: a cancelled AsyncTask skips
			// onPostExecute, so an older path's bitmap cannot land in this row.
			if(loadTask != null){
				loadTask.cancel(true);
				loadTask = null;
			}
			this.path = path;
			Bitmap bitmap = cache.retrieve(path);
			if(bitmap != null){
				progressBar.setVisibility(View.GONE);
				imageView.setImageBitmap(bitmap);
			} else {
				// On a miss the image view keeps its old bitmap under the progress bar until the
				// task finishes.
				progressBar.setVisibility(View.VISIBLE);
				loadTask = new ImageLoadTask();
				loadTask.execute(path);
			}
			// Case-sensitive suffix test; only paths ending in lowercase ".mp4" show the video
			// icon and get a video thumbnail.
			if(path.endsWith(".mp4")){
				videoIcon.setVisibility(View.VISIBLE);
			} else {
				videoIcon.setVisibility(View.GONE);
			}
		}
		
		public class ImageLoadTask extends AsyncTask<String, Integer, Bitmap> {
			
			@Override
			protected Bitmap doInBackground(String... params) {
				
				Bitmap bitmap = null;
				
				String url = params[0];

				if(url.endsWith(".mp4")){
					bitmap = ImageUtils.getVideoSmallThumbnail(url);
				} else {
					// Image files are decoded with 96 and 96 passed as the size arguments.
					bitmap = ImageUtils.getBitmapFromFile(url, 96, 96);
				}
				
				return bitmap;
			}

			@Override
			protected void onPostExecute(Bitmap bm) {
				
				// Failed decodes show the no_photo placeholder and are not cached, so the next
				// getView for that path tries again.
				if(bm == null){
					bm = BitmapFactory.decodeResource(getResources(), R.drawable.no_photo);
					imageView.setImageBitmap(bm);
				} else {
					// Keyed by the holder's current path, which matches this task's input because
					// any older task was cancelled first.
					cache.cache(path, bm);
					imageView.setImageBitmap(bm);
				}

				imageView.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				progressBar.setProgress(values[0]);
			}
		}

	}
}
