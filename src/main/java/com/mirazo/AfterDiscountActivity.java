/*
 * Shows the total amount and the discounted price for a discount request, lists the passed rebates
 * and offers help by phone. The done area takes the first rebate, sets its rebate to 0 and its
 * type to 1, and returns it with a submit flag and RESULT_OK. The list height is fixed so that
 * every row shows at once.
 */
package com.mirazo;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.model.Rebate;

import java.util.ArrayList;

public class AfterDiscountActivity extends BaseActivity {

	ArrayList<Rebate> rebates;
	double amount, discountPrice;

	Intent pIntent;

	ListView rebatesListView;
	AddRebateAdapter3 adapter;

	float item_height = 0f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_after_discount);
		// An unchecked cast of the serializable rebates extra.
		rebates = (ArrayList<Rebate>) getIntent().getSerializableExtra(
				"rebates");
		amount = getIntent().getDoubleExtra("amount", 0);
		discountPrice = getIntent().getDoubleExtra("discount", 0);
		pIntent = getIntent();
		// The dimension is returned in pixels.
		item_height = getResources().getDimension(R.dimen.addRebateItemHeight);
		initViews();
		setTitle("申请折上折");
	}

	@Override
	protected void initViews() {
		super.initViews();

		TextView totalView = (TextView) findViewById(R.id.total);
		totalView.setText(String.valueOf(amount));
		TextView discountView = (TextView) findViewById(R.id.rebate);
		discountView.setText(String.valueOf(discountPrice));

		View v = findViewById(R.id.help);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
				startActivity(intent);
			}
		});

		v = findViewById(R.id.done);
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs at least one rebate in the list.
				Rebate r = rebates.get(0);
				r.setRebate(0);
				r.setType(1);
				pIntent.putExtra("submit", true);
				pIntent.putExtra("rebate", r);
				setResult(RESULT_OK, pIntent);
				finish();
			}
		});
		rebatesListView = (ListView) findViewById(R.id.list);
		adapter = new AddRebateAdapter3(rebates, this);
		rebatesListView.setAdapter(adapter);
		ViewGroup.LayoutParams params = rebatesListView.getLayoutParams();
		// The cast applies before the multiplication: with a height of 60.5 and 4 rows, (int) 63.5
		// = 63 and 63 × 4 = 252 px.
		params.height = (int) (item_height + 3) * adapter.getCount();
		rebatesListView.setLayoutParams(params);
		
		TextView tvNotice = (TextView) findViewById(R.id.tvNotice);
		String noticeStr = "由于门店导购员流动性大，可能会出现导购员不了解此项业务的情况，请您在第一时间联系店长（查阅国美战圣[2014]第122号文件），或点击左下角“求助必采”，我们来帮您协调解决！";
		SpannableStringBuilder style = new SpannableStringBuilder(noticeStr);
		// Characters 31 up to 63 are coloured red; EXCLUSIVE_INCLUSIVE would also colour text
		// inserted at the span's end.
		style.setSpan(new ForegroundColorSpan(Color.RED), 31, 63, Spannable.SPAN_EXCLUSIVE_INCLUSIVE); 
		tvNotice.setText(style);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
}
