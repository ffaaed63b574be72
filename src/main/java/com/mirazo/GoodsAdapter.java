/*
 * Binds a list of Furniture to rows built from the furniture_item layout. Each row shows the name,
 * description, a discount line, the distance and an image loaded through Universal Image Loader,
 * with a placeholder while loading and for empty or failed URLs. In edit mode the right icon shows
 * whether the item is selected; otherwise it shows an arrow. An image fades in only the first time
 * its URL is displayed, which is tracked in a static list shared by every adapter instance.
 */
package com.mirazo;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.model.Furniture;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class GoodsAdapter extends BaseAdapter {

	List<Furniture> goods = new ArrayList<Furniture>();
	Context context;
	LayoutInflater inflater;
	boolean editable; // true表示允许编辑

	protected ImageLoader imageLoader = ImageLoader.getInstance();

	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	DisplayImageOptions options;

	public GoodsAdapter(List<Furniture> goods, Context context) {
		super();
		// The caller's list is kept by reference, not copied.
		this.goods = goods;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_def)
				.showImageForEmptyUri(R.drawable.pic_def)
				.showImageOnFail(R.drawable.pic_def).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	public List<Furniture> getGoods() {
		return goods;
	}

	/**
	 * Swaps the list without calling notifyDataSetChanged, so the caller has to do that for the
	 * rows to redraw.
	 */
	public void setGoods(List<Furniture> goods) {
		this.goods = goods;
	}

	public boolean isEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		// XOR is true only when the flag actually changes, so calling again with the same value
		// skips the redraw.
		if (this.editable ^ editable) {
			this.editable = editable;
			notifyDataSetChanged();
		}
	}

	public int getCount() {
		// A null list counts as empty and gives no rows.
		if (goods == null)
			return 0;
		return goods.size();
	}

	public Object getItem(int position) {
		return goods.get(position);
	}

	public long getItemId(int position) {
		// The row position doubles as the id, so ids follow positions rather than items.
		return position;
	}

	static class GoodViewHolder {
		ImageView rightImage; // 箭头或选中图标
		TextView discountView;
		TextView desView; // 详情
		TextView nameView; // 名字
		TextView distanceView; // 距离
		ImageView imageView; // 图片
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// 重用
		GoodViewHolder holder;
		// Rows are inflated only when no recycled view is offered. Recycled rows reuse the holder
		// stored in their tag, which saves repeating the findViewById lookups.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.furniture_item, null);

			holder = new GoodViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.desView = (TextView) convertView.findViewById(R.id.detail);
			holder.discountView = (TextView) convertView
					.findViewById(R.id.discount);
			holder.rightImage = (ImageView) convertView
					.findViewById(R.id.detailImage);

			holder.distanceView = (TextView) convertView
					.findViewById(R.id.distanceText);

			convertView.setTag(holder);
		} else {
			holder = (GoodViewHolder) convertView.getTag();
		}

		// 设置数据
		Furniture f = goods.get(position);
		holder.nameView.setText("【" + f.getName() + "】");
		holder.desView.setText(f.getDescription());
		if (f.getType() == 1) {
			// Type 1 shows a 折 figure: a discount of 0.2 gives (int)(0.8 * 100) = 80. Other types
			// show a rebate percent, so 0.05 gives 5.
			int dis = (int) ((1 - f.getDiscount()) * 100);
			holder.discountView.setText("到店议价后再享" + dis + "折");
		} else
			holder.discountView.setText("到店议价成交后再享总价"
					+ (int) (100 * f.getDiscount()) + "%返利");
		holder.distanceView.setText(f.getDistance());

		// In edit mode the icon mirrors each item's selected flag. Outside edit mode every row
		// shows the same arrow.
		if (editable) {
			if (f.isSelected())
				holder.rightImage.setImageResource(R.drawable.goods_selected);
			else
				holder.rightImage.setImageResource(R.drawable.goods_unselected);
		} else
			holder.rightImage.setImageResource(R.drawable.arrow_right);

		// The options built in the constructor cache images in memory and on disc, so
		// scrolled-back rows can show without a new download.
		imageLoader.displayImage(f.getImageUrl(), holder.imageView, options,
				animateFirstListener);
		return convertView;
	}

	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * The list is static and synchronized, so one record of shown URLs spans all adapters and
		 * accepts loader callbacks from any thread.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			// A URL gets the 500 ms fade only on its first completed load. Later loads of the same
			// URL, even in other rows, appear without it.
			if (loadedImage != null) {
				ImageView imageView = (ImageView) view;
				boolean firstDisplay = !displayedImages.contains(imageUri);
				if (firstDisplay) {
					FadeInBitmapDisplayer.animate(imageView, 500);
					displayedImages.add(imageUri);
				}
			}
		}
	}

}
