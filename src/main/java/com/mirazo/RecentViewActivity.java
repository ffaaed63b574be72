/*
 * Lists furniture stored in the local ORMLite table of viewed goods, newest viewTime first, one
 * page at a time. onCreate reads the row count once. loadData fetches the next page and uses a
 * running total to decide whether the load-more footer stays visible. The trash action empties the
 * table and resets all paging state.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;

import com.mirazo.model.Furniture;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class RecentViewActivity extends AbstractGoodsActivity{

	Dao<Furniture, String> dao;
	long count = 0;
	long currentCount = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_recent_view);
		
		initViews();
		setTitle("最近浏览");
		this.setRightImage(R.drawable.trash);
		
		try{
			this.dao = this.getDBHelper().getDao(Furniture.class);
			// Read only once; if counting fails, count stays 0, so the first page hides the
			// footer.
			this.count = dao.countOf();
			
		}catch(SQLException e){
			e.printStackTrace();
		}
		
		loadData();
	}
	

	@Override
	protected void rightAction() {
		new AlertDialog.Builder(this)
				.setTitle("提示？")
				.setMessage("您确定要清空最近浏览吗？")
				.setIcon(R.drawable.ic_launcher)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								RecentViewActivity.this.getDBHelper().recreateGoodsTable();
								RecentViewActivity.this.goods.clear();
								RecentViewActivity.this.adapter.notifyDataSetChanged();
								RecentViewActivity.this.noMoreData();
								// Resetting page and both counters lets the next load start again
								// from offset 0 on the recreated table.
								RecentViewActivity.this.page = 0;
								RecentViewActivity.this.currentCount = 0;
								RecentViewActivity.this.count = 0;
								dialog.dismiss();
								
								
							}
						})
			.setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
						}
					})
			.show();
		
	}

	@Override
	protected void loadData() {
		if(dao == null){
			showToast("数据加载失败");
		}else{
			try{
				QueryBuilder<Furniture, String> qb =  dao.queryBuilder();
				// Pages advance by offset: with a page size of 10, the call made while page is 2
				// reads rows 20 to 29.
				qb.offset(page * pageSize);
				qb.limit(pageSize);
				qb.orderBy("viewTime", false);
				List<Furniture> fs = qb.query();
				if(fs != null){
					page ++;
					currentCount += fs.size();
					// The footer hides once the rows loaded so far reach the count read in
					// onCreate.
					if(currentCount >= count){
						loadMoreView.setVisibility(View.GONE);
						loadMoreButton.setText("没有更多数据");
					}else{
						loadMoreView.setVisibility(View.VISIBLE);
						loadMoreButton.setText("加载更多");
					}
					goods.addAll(fs);
					adapter.notifyDataSetChanged();
				}
				
			}catch(SQLException e){
				noMoreData();
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

}
