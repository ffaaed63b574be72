/*
 * Confirms a batch of rebate entries passed in by the caller and submits them as one claim.
 * onCreate reads the rebates and certificate image paths from the launching intent and prefills an
 * editable total. submit then uploads the images one at a time through certificateLoader, and each
 * successful upload starts the next one via onSuccess. Only after the last upload does it send the
 * claim through RebatesSaveLoader. onSuccess tells the two loaders apart by identity, and once the
 * claim is saved it returns the first rebate to the caller through the original intent.
 */
package com.mirazo;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.RebatesSaveLoader;
import com.mirazo.loader.UploadCertificateLoader;
import com.mirazo.model.Furniture;
import com.mirazo.model.Rebate;
import com.mirazo.util.Base64Util;
import com.mirazo.util.ImageUtils;
import com.mirazo.util.StringUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RebateSubmitActivity extends BaseActivity{
	
	AddRebateAdapter adapter;
	ArrayList<Rebate> rebates;
	ListView rebatesListView;
	
	EditText totalView;
	TextView shopNameView;
	

	/**
	 * Local paths of the certificate images to upload, in order; onCreate replaces this list with
	 * the "images" extra.
	 */
	List<String> allImages = new LinkedList<String>();
	/**
	 * Server paths returned by each successful upload, in upload order; cleared at the start of
	 * every submit so a retry starts fresh.
	 */
	List<String> uploadedImages = new LinkedList<String>();
	RebatesSaveLoader loader;
	UploadCertificateLoader certificateLoader;
	/**
	 * Index of the image currently being uploaded; -1 means none has started, and submitNext
	 * advances it before use.
	 */
	int currentIndex = -1;
	Intent pIntent;
	Rebate currentRebate;
	double goods_amount = 0.0d;
	int goods_count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_rebate_submit);
		
		pIntent = getIntent();
		rebates = (ArrayList<Rebate>)getIntent().getSerializableExtra("rebates");
		allImages = (ArrayList<String>)getIntent().getSerializableExtra("images");
		if(rebates == null || rebates.size() == 0){
			showToast("未添加任何返利信息");
		}else{
			// For example, rebates of 2 × 30.0 and 1 × 15.5 give goods_amount 75.5 and goods_count
			// 3.
			for(int i=0, size = rebates.size(); i<size; i++){
				Rebate r = rebates.get(i);
				goods_amount += (r.getCount() * r.getPrice());
				goods_count +=r.getCount();
			}
		}
	
		initViews();
		
		setTitle("新增返利确认");
		certificateLoader = new UploadCertificateLoader();
		certificateLoader.addLoaderListener(this);
		
	}
	
	protected void initViews(){
		super.initViews();
		
		totalView = (EditText)findViewById(R.id.total);
		shopNameView = (TextView)findViewById(R.id.shop);
		
		totalView.setEnabled(true);
		totalView.setFocusable(true);
		totalView.setFocusableInTouchMode(true);
		if(rebates != null && rebates.size() > 0){
			shopNameView.setText("店铺："+ rebates.get(0).getShop());
		}
		// Prefills the editable total with the computed sum, e.g. "75.5"; the user may change it
		// before submitting.
		totalView.setText(""+goods_amount);
		rebatesListView = (ListView)findViewById(R.id.list);
		adapter = new AddRebateAdapter(rebates, this);
		rebatesListView.setAdapter(adapter);
		rebatesListView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Rebate r = rebates.get(position);
				Furniture f = new Furniture();
				f.setName(r.getGoodsName());
				f.setId(r.getGoodsId());
				f.setImageUrl(r.getImageUrl());
				Intent intent = new Intent(RebateSubmitActivity.this, FurnitureActivity.class);
				Bundle b = new Bundle();
				b.putSerializable("furniture", f);
				intent.putExtras(b);
				RebateSubmitActivity.this.startActivity(intent);
				
			}
			
		});
		
		Button cancelBtn = (Button)findViewById(R.id.cancel);
		cancelBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				finish();
			}
			
		});
		
		Button submitBtn = (Button)findViewById(R.id.submit);
		submitBtn.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				if(rebates == null || rebates.size() == 0){
					return;
				}
				submit();
			}
			
		});
	}
	
	protected void submit(){
		if(rebates == null || rebates.size() == 0){
			showToast("未添加任何返利信息");
			return;
		}
		
		String totalStr = totalView.getText().toString();
		
		try{
			// Text that does not parse as a number, including an empty field, falls back to 0 and
			// is rejected below as a missing total.
			goods_amount = Double.valueOf(totalStr);
		}
		catch(Exception e){
			goods_amount = 0;
		}
		
		if(goods_amount == 0){
			showToast("必须填写商品总价信息");
		}else{
			// Restarts the upload chain from the first image each time, so a chain that stopped on
			// a failed upload re-uploads every image.
			currentIndex = -1;
			uploadedImages.clear();
			submitNext();
		}
		
	}
	
	private void addRebatesSave(){
		// The save loader is created once and reused; clearArgs drops the previous attempt's
		// arguments before new ones are added.
		if(loader == null){
			loader = new RebatesSaveLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		
		String totalStr = totalView.getText().toString();
		
		// Re-reads the field; if parsing fails, the value already checked by submit is kept.
		try{
			goods_amount = Double.valueOf(totalStr);
		}
		catch(Exception e){}
		
		int size = rebates.size();
		JSONArray array = new JSONArray();
		for(int i=0; i<size; i++){
			Rebate r = rebates.get(i);
			JSONObject info = new JSONObject();
			try{
				info.put("goods_id", r.getGoodsId());
				info.put("price", r.getPrice());
				info.put("goods_num", r.getCount());
			}
			catch(JSONException e){
				e.printStackTrace();
			}
			array.put(info);
		}
		// Shop, purchase time and contact come from the first rebate only, matching the shop name
		// shown in initViews.
		Rebate r = rebates.get(0);
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("shop_id", r.getShopId());
		loader.addArg("buy_time", r.getDate());
		// This point is reached only after every upload succeeded, so certificate_num equals the
		// number of comma-joined paths in img_list.
		loader.addArg("certificate_num", allImages.size() + "");
		loader.addArg("goods_amount", goods_amount +"" );
		loader.addArg("img_list", StringUtils.join(uploadedImages.iterator(), ","));
		loader.addArg("goods_list", array.toString());
		loader.addArg("contact_id", r.getContactId());
		loader.addArg("preferential_way", "0");
		loader.load();
	}


	private void submitNext(){
		currentIndex++;
		// With two images the calls go index 0 upload, index 1 upload, then index 2 reaches this
		// branch and saves; with no images the save starts at once.
		if(currentIndex >= allImages.size()){
			addRebatesSave();
		}else{
			String path = allImages.get(currentIndex);
			String filename = Base64Util.getFileName(path);
			certificateLoader.clearArgs();
			certificateLoader.addArg("certificate_file", filename);
			certificateLoader.addArg("content",ImageUtils.bitmapToString(path));
			certificateLoader.load();
		}
		
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if(loader == certificateLoader){
			
			try{
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					// Records the returned path and continues with the next image; a non-zero
					// errcode or a parse error ends the chain here with a toast, and no claim is
					// saved.
					uploadedImages.add(info.getString("originalPath"));
					submitNext();
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("提交失败");
					} else {
						showToast("提交失败：" + msg);
					}
				}
			}
			catch (Exception e) {
				showToast("提交失败");
			}
		}else{
		
			try{
				JSONObject info = new JSONObject(response);
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("申请返利成功，如需查看申请状态请移至“特惠明细”");
					// The caller receives the first rebate with its consumed amount set to the
					// submitted total and its rebate reset to 0, together with a submit flag of
					// true.
					Rebate r = rebates.get(0);
					r.setConsume(goods_amount);
					r.setRebate(0.0d);
					pIntent.putExtra("submit",true);
					pIntent.putExtra("rebate",r);
					setResult(RESULT_OK, pIntent);
					finish();
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("提交失败");
					} else {
						showToast("提交失败：" + msg);
					}
				}
			}
			catch (Exception e) {
				showToast("提交失败");
			}
		}
	}
}
