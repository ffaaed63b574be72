/*
 * Binds a list of Rebate objects to rows that show the date, amounts, item count, goods name, a
 * type icon, a remote image, a state label coloured by its text and at most one action button.
 * getView picks the button's action from the rebate's flags and attaches a fresh
 * OpClickClickListener that holds that Rebate and the row's views. A click asks for confirmation,
 * then sends uid and rebates_id through a loader owned by that listener. The reply comes back to
 * onSuccess, and on errcode 0 the same Rebate object in the list gets a new state and new flags,
 * which the next getView pass draws.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.LoaderListener;
import com.mirazo.loader.OPCancelLoader;
import com.mirazo.loader.OPConfirmLoader;
import com.mirazo.loader.OPRebackLoader;
import com.mirazo.loader.OPRebateNowLoader;
import com.mirazo.model.Rebate;
import com.mirazo.util.StringUtils;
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

import org.json.JSONObject;

public class RebateAdapter extends BaseAdapter {
	/**
	 * The constructor and setRebates assign the caller's list itself rather than a copy, so
	 * getView reads whatever that list holds at bind time.
	 */
	List<Rebate> rebates = new ArrayList<Rebate>();
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * One listener instance serves every row, and its fade-in record is static, so it also spans
	 * every adapter.
	 */
	private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
	LayoutInflater inflater;
	Context context;
	DisplayImageOptions options;

	public RebateAdapter(List<Rebate> rebates, Context context) {
		this.rebates = rebates;
		this.context = context;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Rows show pic_def while loading, when the URL is empty and when loading fails. Loaded
		// bitmaps are cached in memory and on disc and drawn without animation, which leaves any
		// fade to animateFirstListener.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.pic_def)
				.showImageForEmptyUri(R.drawable.pic_def)
				.showImageOnFail(R.drawable.pic_def).cacheInMemory(true)
				.cacheOnDisc(true).displayer(new SimpleBitmapDisplayer())
				.build();
	}

	public List<Rebate> getRebates() {
		return rebates;
	}

	public void setRebates(List<Rebate> rebates) {
		this.rebates = rebates;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view asks for no positions; getItem and
		// getView read the list without a null check.
		return rebates == null ? 0 : rebates.size();
	}

	@Override
	public Object getItem(int position) {
		return rebates.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are plain positions, so an item's id changes if the list is reordered or items are
		// inserted before it.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// Views are inflated and looked up only for a new row; a recycled row reuses the
		// ViewHolder stored in its tag.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.rebate_item, null);

			holder = new ViewHolder();

			holder.dateView = (TextView) convertView.findViewById(R.id.date);
			holder.comsumeView = (TextView) convertView
					.findViewById(R.id.total);
			holder.rebateView = (TextView) convertView
					.findViewById(R.id.rebate);
			holder.nameView = (TextView) convertView.findViewById(R.id.name);
			holder.countView = (TextView) convertView.findViewById(R.id.count);
			holder.stateview = (TextView) convertView.findViewById(R.id.state);
			holder.imageView = (ImageView) convertView
					.findViewById(R.id.imageView1);
			holder.opBtn = (Button) convertView.findViewById(R.id.op);
			holder.rebateLabel = (TextView) convertView
					.findViewById(R.id.rebateLabel);
			holder.typeImage = (ImageView) convertView
					.findViewById(R.id.typeImage);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Rebate r = rebates.get(position);

		// Type 1 gets the discount label and icon; every other value, including 0, gets the rebate
		// label and icon.
		if (r.getType() == 1) {
			holder.rebateLabel.setText("折后价:");
			holder.typeImage.setImageResource(R.drawable.icon_discount);
		} else {
			holder.rebateLabel.setText("应返利:");
			holder.typeImage.setImageResource(R.drawable.icon_rebate);
		}

		String state = r.getState();

		// Example: "已取消" is grey, "等待审核" is white, and "未通过" or "已退货" is red. The three listed
		// success states and any unlisted or empty state are green rgb(0, 180, 0). setRebateOp
		// repeats this mapping, so the two must change together.
		if ("已取消".equals(state)) {
			holder.stateview.setTextColor(Color.GRAY);
		} else if ("等待审核".equals(state)) {
			holder.stateview.setTextColor(Color.WHITE);
		} else if ("已通过".equals(state) || "已确认".equals(state)
				|| "返利成功".equals(state)) {
			holder.stateview.setTextColor(Color.rgb(0, 180, 0));
		} else if ("未通过".equals(state) || "已退货".equals(state)) {
			holder.stateview.setTextColor(Color.RED);
		} else {
			holder.stateview.setTextColor(Color.rgb(0, 180, 0));
		}

		holder.stateview.setText(r.getState());
		holder.dateView.setText(r.getDate());
		// Amounts are prefixed with ￥ and printed exactly as Rebate returns them, with no
		// formatting here.
		holder.comsumeView.setText("￥" + r.getConsume());
		holder.rebateView.setText("￥" + r.getRebate());
		holder.countView.setText("共有" + r.getCount() + "件商品");
		holder.nameView.setText(r.getGoodsName());
		// The button is made visible before the action is chosen, because a recycled row may still
		// be GONE from a rebate that had no action. If several flags are set, only the first in
		// the order cancel, confirm, return, rebate-now is offered, which is the same order
		// onClick checks.
		holder.opBtn.setVisibility(View.VISIBLE);
		if (r.isCanCancel()) {
			holder.opBtn.setText("取消返利");
		} else if (r.isCanConfirm()) {
			holder.opBtn.setText("确认收货");
		} else if (r.isCanReback()) {
			holder.opBtn.setText("退货");
		} else if (r.isCanRebate()) {
			holder.opBtn.setText("立即返利");
		} else {
			holder.opBtn.setVisibility(View.GONE);
		}
		// Each bind attaches a new listener that replaces the old one. Its loaders start unset and
		// are created on its first confirmed click.
		holder.opBtn.setOnClickListener(new OpClickClickListener(r,
				holder.stateview, holder.opBtn));
		// The shared ImageLoader singleton points this row's ImageView at the current rebate's
		// image URL.
		imageLoader.displayImage(r.getImageUrl(), holder.imageView, options,
				animateFirstListener);

		return convertView;
	}

	/**
	 * Fades an image in over 500 ms only the first time its URI finishes loading in this process;
	 * later loads of the same URI, such as a row scrolled back into view, appear at once. A null
	 * bitmap is skipped, so a failed load is never recorded as displayed.
	 */
	private static class AnimateFirstDisplayListener extends
			SimpleImageLoadingListener {

		/**
		 * Static, so it is shared by every instance. Nothing here removes entries, so it grows by
		 * one for each distinct URI shown.
		 */
		static final List<String> displayedImages = Collections
				.synchronizedList(new LinkedList<String>());

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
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

	/**
	 * Holds the child views found once per inflated row and is stored as that row's tag.
	 */
	static class ViewHolder {
		TextView dateView;
		TextView comsumeView;
		TextView rebateView;
		TextView countView;
		TextView nameView;
		ImageView imageView;
		Button rebateBtn;
		Button confirmBtn;
		Button cancelBtn;
		Button rebackBtn;

		Button opBtn;
		ImageView typeImage;
		TextView rebateLabel;
		TextView stateview;
	}

	/**
	 * Shows a short toast on MirazoAPP.getInstance() rather than on the adapter's context.
	 */
	private void showToast(String msg) {
		Toast.makeText(MirazoAPP.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Handles clicks and replies for one row binding. It owns up to four loaders, one per action,
	 * and registers itself on each loader when it creates it. onSuccess then tells replies apart
	 * by which of its own loaders sent them.
	 */
	class OpClickClickListener implements View.OnClickListener, LoaderListener {
		/**
		 * The same Rebate object that the adapter's list holds, so changes made here appear on the
		 * next rebind.
		 */
		Rebate r;
		TextView stateView;
		Button opBtn;
		OPCancelLoader cancelLoader;
		OPRebackLoader rebackLoader;
		OPConfirmLoader confirmLoader;
		OPRebateNowLoader rebateNowLoader;

		public OpClickClickListener(Rebate r, TextView stateView, Button opBtn) {
			this.r = r;
			this.stateView = stateView;
			this.opBtn = opBtn;
		}

		/**
		 * Clears all four flags, then sets at most one from the server's operable code. An empty
		 * or unknown code hides the button. State text and colour follow the same rules as
		 * getView. The rows are then bound again, because a recycled row's views may show another
		 * rebate by the time the reply arrives.
		 */
		private void setRebateOp(String operable, String state) {
			r.setState(state);
			r.setCanCancel(false);
			r.setCanConfirm(false);
			r.setCanReback(false);
			r.setCanRebate(false);
			// Example: operable "return_of_goods" leaves only canReback set and labels the button
			// "退货", so the next click opens the return dialog.
			if ("cancel_rebates".equals(operable)) {
				r.setCanCancel(true);
				opBtn.setText("取消返利");
			} else if ("return_of_goods".equals(operable)) {
				r.setCanReback(true);
				opBtn.setText("退货");
			} else if ("rebates".equals(operable)) {
				r.setCanRebate(true);
				opBtn.setText("立即返利");
			} else if ("confirm_receipt".equals(operable)) {
				r.setCanConfirm(true);
				opBtn.setText("确认收货");
			} else
				opBtn.setVisibility(View.GONE);

			if ("已取消".equals(state)) {
				stateView.setTextColor(Color.GRAY);
			} else if ("等待审核".equals(state)) {
				stateView.setTextColor(Color.WHITE);
			} else if ("已通过".equals(state) || "已确认".equals(state)
					|| "返利成功".equals(state)) {
				stateView.setTextColor(Color.rgb(0, 180, 0));
			} else if ("未通过".equals(state) || "已退货".equals(state)) {
				stateView.setTextColor(Color.RED);
			} else {
				stateView.setTextColor(Color.rgb(0, 180, 0));
			}
			stateView.setText(state);
			notifyDataSetChanged();
		}

		@Override
		public void onClick(View v) {
			// Flags are checked in the same order getView uses to label the button, so the dialog
			// matches the text shown. With no flag set, a click does nothing.
			if (r.isCanCancel()) {
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("您确定要取消返利么？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								// The loader is created and given this listener only once; later
								// confirmed clicks reuse it.
								if (cancelLoader == null) {
									cancelLoader = new OPCancelLoader();
									cancelLoader.addLoaderListener(OpClickClickListener.this);
								}
								// Clearing first makes a repeated request carry only this
								// request's uid and rebates_id.
								cancelLoader.clearArgs();

								// MirazoAPP.user must already be set, since its uid is read on
								// every confirmed action.
								cancelLoader.addArg("uid",
										MirazoAPP.user.getUid());
								cancelLoader.addArg("rebates_id", r.getId());
								cancelLoader.load();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			} else if (r.isCanConfirm()) {
				// Same confirm-then-load flow as cancel, using confirmLoader.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("您要确认收货么？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								if (confirmLoader == null) {
									confirmLoader = new OPConfirmLoader();
									confirmLoader
											.addLoaderListener(OpClickClickListener.this);
								}
								confirmLoader.clearArgs();

								confirmLoader.addArg("uid",
										MirazoAPP.user.getUid());
								confirmLoader.addArg("rebates_id", r.getId());
								confirmLoader.load();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			} else if (r.isCanReback()) {
				// Same confirm-then-load flow as cancel, using rebackLoader.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("您确定要退货么？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								if (rebackLoader == null) {
									rebackLoader = new OPRebackLoader();
									rebackLoader
											.addLoaderListener(OpClickClickListener.this);
								}
								rebackLoader.clearArgs();

								rebackLoader.addArg("uid",
										MirazoAPP.user.getUid());
								rebackLoader.addArg("rebates_id", r.getId());
								rebackLoader.load();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			} else if (r.isCanRebate()) {
				// Same confirm-then-load flow as cancel, using rebateNowLoader.
				new AlertDialog.Builder(context).setTitle("提示")
						.setMessage("您确定要申请立即返利么？")
						.setIcon(R.drawable.ic_launcher)
						.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();

								if (rebateNowLoader == null) {
									rebateNowLoader = new OPRebateNowLoader();
									rebateNowLoader
											.addLoaderListener(OpClickClickListener.this);
								}
								rebateNowLoader.clearArgs();

								rebateNowLoader.addArg("uid",
										MirazoAPP.user.getUid());
								rebateNowLoader.addArg("rebates_id", r.getId());
								rebateNowLoader.load();
							}
						}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).show();
			}
		}

		@Override
		public void onSuccess(InfoLoader loader, String response) {
			// Replies are matched by loader identity. A loader this listener did not create
			// matches no branch and is ignored.
			if (loader == cancelLoader) {
				try {
					JSONObject info = new JSONObject(response);
					int errorCode = info.getInt("errcode");

					// errcode 0 means success. The reply's operable and rebates_state, each
					// defaulting to empty, go to setRebateOp, so a missing operable hides the
					// button.
					if (errorCode == 0) {
						showToast("取消返利成功");
						setRebateOp(info.optString("operable", ""),
								info.optString("rebates_state", ""));
					} else {
						// getString throws when errmsg is absent, and the catch below turns that
						// into the plain failure toast. A message that StringUtils.isEmpty reports
						// as empty also gets the plain text.
						String msg  = info.getString("errmsg");
						if (StringUtils.isEmpty(msg)){
							showToast("取消失败");
						}else {
							showToast("取消失败："+msg);
						}						
					}
				} catch (Exception e) {
					// Malformed JSON, a missing errcode and a missing errmsg all end here, and the
					// row is left unchanged.
					showToast("取消失败");
				}
			} else if (loader == rebackLoader) {
				// Same handling as the cancel reply, with the return-of-goods wording.
				try {
					JSONObject info = new JSONObject(response);
					int errorCode = info.getInt("errcode");

					if (errorCode == 0) {
						showToast("申请退货成功");
						setRebateOp(info.optString("operable", ""),
								info.optString("rebates_state", ""));
					} else {
						String msg  = info.getString("errmsg");
						if (StringUtils.isEmpty(msg)){
							showToast("申请退货失败");
						}else {
							showToast("申请退货失败："+msg);
						}								
					}
				} catch (Exception e) {
					showToast("申请退货失败");
				}
			} else if (loader == confirmLoader) {
				// Same handling as the cancel reply, with the confirm-receipt wording.
				try {
					JSONObject info = new JSONObject(response);
					int errorCode = info.getInt("errcode");

					if (errorCode == 0) {
						showToast("确认收货成功");
						setRebateOp(info.optString("operable", ""),
								info.optString("rebates_state", ""));						
					} else {
						String msg  = info.getString("errmsg");
						if (StringUtils.isEmpty(msg)){
							showToast("确认收货失败");
						}else {
							showToast("确认收货失败："+msg);
						}							
					}
				} catch (Exception e) {
					showToast("确认收货失败");
				}
			} else if (loader == rebateNowLoader) {
				// Same handling as the cancel reply, with the rebate-now wording.
				try {
					JSONObject info = new JSONObject(response);
					int errorCode = info.getInt("errcode");

					if (errorCode == 0) {
						showToast("申请立即返利成功");
						setRebateOp(info.optString("operable", ""),
								info.optString("rebates_state", ""));
					} else {
						String msg  = info.getString("errmsg");
						if (StringUtils.isEmpty(msg)){
							showToast("申请立即返利失败");
						}else {
							showToast("申请立即返利失败："+msg);
						}								
					}
				} catch (Exception e) {
					showToast("申请立即返利失败");
				}
			}
		}

		/**
		 * Load start and finish need no change to the row.
		 */
		@Override
		public void onStartLoad(InfoLoader loader) {
		}

		@Override
		public void onFinishLoad(InfoLoader loader) {
		}

		/**
		 * A failure reported by the loader shows no toast here and leaves the row as it was.
		 */
		@Override
		public void onFailure(InfoLoader loader, String msg) {
		}
	}
}
