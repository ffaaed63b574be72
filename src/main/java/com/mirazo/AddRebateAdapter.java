/*
 * Binds a list of rebate goods to rows showing an image, name, price and count. Rows are recycled
 * through a ViewHolder kept in the view's tag, and the image is fetched asynchronously by the
 * shared Universal Image Loader singleton using one set of display options built in the
 * constructor.
 */
package com.mirazo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirazo.model.Rebate;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * Goods rows of a rebate (image, name, price, count). A null list is shown as empty.
 */
public class AddRebateAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so the owner must call notifyDataSetChanged after changing
	 * the list.
	 */
	ArrayList<Rebate> rebates;
	Context context;
	LayoutInflater inflater;
	/**
	 * The process-wide loader instance, which has to be initialised elsewhere before the first
	 * getView.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	DisplayImageOptions options;

	public AddRebateAdapter(ArrayList<Rebate> rebates, Context context) {
		this.rebates = rebates;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The same placeholder is used while loading, for a null or empty URL and on failure, and
		// images are cached in memory and on disc so scrolling back does not fetch them again.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_def)
				.showImageForEmptyUri(R.drawable.pic_def)
				.showImageOnFail(R.drawable.pic_def).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	@Override
	public int getCount() {
		return rebates == null ? 0 : rebates.size();
	}

	@Override
	public Object getItem(int position) {
		return rebates.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A new row is inflated and its child views looked up once; recycled rows reuse the holder
		// stored in their tag.
		if (convertView == null) {
			// Inflated without a parent, so the row's root layout parameters from the XML are not
			// applied.
			convertView = inflater.inflate(R.layout.add_rebate_item, null);
			holder = new ViewHolder();
			holder.imageView = (ImageView) convertView.findViewById(R.id.image);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.priceView = (TextView) convertView.findViewById(R.id.price);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Every field is set on each bind because a recycled row still shows the previous item's
		// values.
		Rebate r = rebates.get(position);
		holder.nameView.setText(r.getGoodsName());
		holder.priceView.setText("￥" + r.getPrice());
		holder.countView.setText("x" + r.getCount());
		// Called on every bind so a recycled row's image view is retargeted to this item's URL.
		imageLoader.displayImage(r.getImageUrl(), holder.imageView, options);
		return convertView;
	}

	static class ViewHolder {
		ImageView imageView;
		TextView nameView;
		TextView priceView;
		TextView countView;
	}
}
