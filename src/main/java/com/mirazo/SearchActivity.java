/*
 * Shows a goods search screen with two filter modes, electrical (the starting mode) and furniture,
 * and rightAction switches between them. An ElectricalTypesLoader fills a category, subcategory
 * and brand tree that feeds a horizontal list, an expandable list and a brand list. A TypeLoader
 * fills five furniture facet lists that appear in a pop-up strip under five buttons. Filter picks
 * are kept in eCategory and eBrand, or in selectTypes, and then reloadData is called. The
 * inherited goods loader asks getLoaderArgs for request parameters, which are built from the
 * current mode and these picks.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.mirazo.loader.ElectricalTypesLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.loader.TypeLoader;
import com.mirazo.model.ElectricalType;
import com.mirazo.util.StringUtils;
import com.mirazo.widget.HorizontalListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends AbstractGoodsActivity{
	/**
	 * Placeholder meaning "no filter". It sits first in every facet list and first in each
	 * electrical level, and getLoaderArgs drops any filter equal to it.
	 */
	private static final String typeAll = "全部";
	
	/**
	 * Holds one value list per facet, in the same order as titles, button tags and selectTypes.
	 * Each entry stays null until the TypeLoader response is parsed by getSubTypes.
	 */
	String[][] types = new String[5][];
	/**
	 * Holds the current pick for each of the five furniture facets. The label on each facet button
	 * mirrors its entry.
	 */
	String[] selectTypes = {typeAll, typeAll, typeAll, typeAll, typeAll  };
	String eCategory;
	String eBrand;
	
	ElSubtypeAdapter2 eSubTypeAdapter;
	ElbrandAdapter eBrandAdapter;
	
	boolean electricalMode;
	String[] titles = {"品类","品牌","风格","材质","空间"};
	
	Button categoryBtn;
	Button brandBtn;
	Button styleBtn;
	Button materialBtn;
	Button spaceBtn;
	
	View listLeftArrow;
	View listRightArrow;
	View subtypListGroup;
	View eTypeHint;
	View eTypeBody;
	View fTypeBoard;
	TextView subTypeHint;
	TextView brandHint;
	
	View maskView;

	Button[] typeBtns = new Button[5];
	/**
	 * A value of -1 means no facet panel has been opened yet, so the first tap on any button takes
	 * the panel-building branch of typeClick.
	 */
	int typeIndex = -1;

	TypeLoader typeLoder;
	ElectricalTypesLoader eLoader;
	
	List<ElectricalType> electricalTypes = new ArrayList<ElectricalType>();
	EltypeAdapter eltypeAdapter;
	HorizontalListView electricalBoard;
	
	ElectricalType currentType;
	/**
	 * The electrical child the user last picked in the expandable list. pCurrentSubType holds the
	 * group that contains it.
	 */
	ElectricalType currentSubType;
	ElectricalType pCurrentSubType;
	ExpandableListView electricalSubList;
	ListView electricalBrandList;
	
	ViewGroup borderBar;
	View upArrow;
	HorizontalListView subtypList;
	SubtypeAdapter typeAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		
		
		initViews();
		setTitle("搜索");
		// All three requests are started at once, and each one's response is told apart in
		// onSuccess by comparing the loader reference.
		loadElectricalType();
		loadType();
		loadData();
	}
	@Override
	protected void initViews() {
		super.initViews();
		eTypeHint = findViewById(R.id.eTypeHint);
		subTypeHint = (TextView)findViewById(R.id.subTypeHint);
		brandHint = (TextView)findViewById(R.id.brandHint);
		eTypeHint.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				eTypeBody.setVisibility(View.VISIBLE);
			}});
		
		
		fTypeBoard = findViewById(R.id.fTypeBoard);
		electricalBoard = (HorizontalListView)findViewById(R.id.eTypeList);
		eTypeBody = findViewById(R.id.eTypeBody);
		eltypeAdapter = new EltypeAdapter(electricalTypes,this);
		electricalBoard.setAdapter(eltypeAdapter);
		
		electricalSubList = (ExpandableListView)findViewById(R.id.elsubList);
		electricalBrandList = (ListView)findViewById(R.id.elbrandList);
		
		electricalBoard.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				eTypeBody.setVisibility(View.VISIBLE);
				// Choosing a top-level type selects its first subcategory by default and clears
				// the brand list with a null data source until a child is picked.
				currentType = electricalTypes.get(position);
				eSubTypeAdapter = new ElSubtypeAdapter2(currentType.getSubTypes(),SearchActivity.this);
				electricalSubList.setAdapter(eSubTypeAdapter);
				currentSubType = currentType.getSubTypes().get(0);
				eCategory = currentSubType.getName();
				eBrandAdapter = new ElbrandAdapter(null,SearchActivity.this);
				electricalBrandList.setAdapter(eBrandAdapter);
			}});
		
		electricalSubList.setOnChildClickListener(new ExpandableListView.OnChildClickListener(){

			@Override
			public boolean onChildClick(ExpandableListView parent, View v,
					int groupPosition, int childPosition, long id) {
				pCurrentSubType = (ElectricalType)eSubTypeAdapter.getGroup(groupPosition);
				currentSubType = (ElectricalType)eSubTypeAdapter.getChild(groupPosition,childPosition);
				// Child 0 of every group is the "all" leaf added while parsing, so picking it
				// filters by the group's name. For example, picking child 0 under group "TV" sets
				// eCategory to "TV", while picking child 2 uses that child's own name.
				if(childPosition == 0){
					eCategory = pCurrentSubType.getName();
				}else{
					eCategory = currentSubType.getName();
				}
				// The brand list comes from the picked child's subtypes, which begin with a
				// placeholder entry and then list the brand names.
				eBrandAdapter = new ElbrandAdapter(currentSubType.getSubTypes(),SearchActivity.this);
				electricalBrandList.setAdapter(eBrandAdapter);
				subTypeHint.setText(eCategory);
				// Returning false does not mark the click as consumed, so the list still runs its
				// default handling.
				return false;
			}});
		electricalBrandList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(currentType != null){
					// The position indexes the same list that backs eBrandAdapter, so the picked
					// row maps straight to a brand name.
					eBrand = currentSubType.getSubTypes().get(position).getName();
					reloadData();
					eTypeBody.setVisibility(View.GONE);
					brandHint.setText(eBrand);
				}
				// The chosen row is marked in the adapter, and the list is invalidated so that
				// every row redraws its highlight.
				eBrandAdapter.setSelectedPosition(position);
				eBrandAdapter.notifyDataSetInvalidated();
			}});
		
		eTypeBody.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				eTypeBody.setVisibility(View.GONE);
			}
			
		});
		
		subtypListGroup = findViewById(R.id.relativeLayoutList);
		listLeftArrow = findViewById(R.id.listLeftArrow);
		listRightArrow = findViewById(R.id.listRightArrow);
		borderBar = (ViewGroup) findViewById(R.id.linearLayout2);
		upArrow = borderBar.findViewById(R.id.upArrow);
		
		subtypList = (HorizontalListView) findViewById(R.id.horizontalListView1);
		
		maskView = findViewById(R.id.mask);
		maskView.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				borderBar.setVisibility(View.GONE);
				subtypListGroup.setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
			}});
		

		// Tags 0 to 4 are the index that the shared listener cl passes to typeClick. The same
		// index is used in types, selectTypes, titles and typeBtns.
		categoryBtn = (Button)findViewById(R.id.category);
		categoryBtn.setTag(0);
		categoryBtn.setOnClickListener(cl);
		typeBtns[0] = categoryBtn;
		
		brandBtn = (Button)findViewById(R.id.brand);
		brandBtn.setTag(1);
		brandBtn.setOnClickListener(cl);
		typeBtns[1] = brandBtn;
		
		styleBtn = (Button)findViewById(R.id.style);
		styleBtn.setTag(2);
		styleBtn.setOnClickListener(cl);
		typeBtns[2] = styleBtn;
		
		materialBtn = (Button)findViewById(R.id.material);
		materialBtn.setTag(3);
		materialBtn.setOnClickListener(cl);
		typeBtns[3] = materialBtn;
		
		spaceBtn = (Button)findViewById(R.id.space);
		spaceBtn.setTag(4);
		spaceBtn.setOnClickListener(cl);
		typeBtns[4] = spaceBtn;
		
		subtypList.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// typeIndex is at least 0 here, because the strip can be opened only through
				// typeClick, which sets it first.
				String st = types[typeIndex][position];
				selectTypes[typeIndex] = st;
				typeAdapter.setSelectType(st);
				typeAdapter.notifyDataSetChanged();
				// Picking the placeholder puts the facet's own title back on its button instead of
				// showing the placeholder text.
				if(st == typeAll){
					typeBtns[typeIndex].setText(titles[typeIndex]);
				}else{
					typeBtns[typeIndex].setText(st);
				}
				reloadData();
			}});
		
		subtypList.setOnScrollStateChangedListener(new HorizontalListView.OnScrollStateChangedListener(){

			@Override
			public void onScrollStateChanged(HorizontalListView.OnScrollStateChangedListener.ScrollState scrollState) {
				// The left arrow appears once the list has scrolled past its start: either the
				// first visible position is above 0, or item 0 sits more than 10 pixels off the
				// left edge.
				int firstPos = subtypList.getFirstVisiblePosition();
				if(firstPos == 0){
					View v = subtypList.getChildAt(0);
					if(v != null){
						if(v.getLeft() < -10){
							listLeftArrow.setVisibility(View.VISIBLE);
						}else{
							listLeftArrow.setVisibility(View.GONE);
						}
					}else{
						listLeftArrow.setVisibility(View.GONE);
					}
				}else{
					listLeftArrow.setVisibility(View.VISIBLE);
				}
				
				// The right arrow hides only when the last item is visible and its right edge ends
				// within 10 pixels of the list width, which means there is nothing more to scroll
				// to.
				int pos = subtypList.getLastVisiblePosition();
				if(pos == (typeAdapter.getCount() - 1)){
					View v = subtypList.getChild(pos);
					if(v != null){
						if(v.getRight() < (subtypList.getWidth() + 10)){
							listRightArrow.setVisibility(View.GONE);
						}else{
							listRightArrow.setVisibility(View.VISIBLE);
						}
					}else{
						listRightArrow.setVisibility(View.GONE);
					}
				}else{
					listRightArrow.setVisibility(View.VISIBLE);
				}
			}});
		setRightImage(R.drawable.icon_furniture);
		// The inherited etype flag is kept equal to electricalMode, so the base class sees the
		// same mode.
		etype = true;
		electricalMode = true;
		fTypeBoard.setVisibility(View.GONE);
		borderBar.setVisibility(View.GONE);
		subtypListGroup.setVisibility(View.GONE);
		maskView.setVisibility(View.GONE);
		electricalBoard.setVisibility(View.VISIBLE);
		eTypeHint.setVisibility(View.VISIBLE);
	}
	@Override
	protected void rightAction() {
		// Switching modes clears paging, loaded goods and every filter in both modes before the
		// visibility of the panels is flipped.
		page = 0;
		goods.clear();
		adapter.notifyDataSetChanged();
		for(int i=0; i < selectTypes.length; i++){
			selectTypes[i] = typeAll;
			typeBtns[i].setText(titles[i]);
		}
		if(typeAdapter != null){
			typeAdapter.setSelectType(typeAll);
			typeAdapter.notifyDataSetChanged();
		}
		eCategory = typeAll;
		eBrand = typeAll;
		subTypeHint.setText(typeAll);
		brandHint.setText(typeAll);
		if(electricalMode){
			etype = false;
			electricalMode = false;
			electricalBoard.setVisibility(View.GONE);
			eTypeBody.setVisibility(View.GONE);
			borderBar.setVisibility(View.GONE);
			eTypeHint.setVisibility(View.GONE);
			
			fTypeBoard.setVisibility(View.VISIBLE);
			loadData();
			setRightImage(R.drawable.icon_electrical);
		}else{
			etype = true;
			electricalMode = true;
			fTypeBoard.setVisibility(View.GONE);
			borderBar.setVisibility(View.GONE);
			subtypListGroup.setVisibility(View.GONE);
			maskView.setVisibility(View.GONE);
			electricalBoard.setVisibility(View.VISIBLE);
			eTypeHint.setVisibility(View.VISIBLE);
			// The tree is requested only if it is still empty, so switching back to electrical
			// mode reuses the types already parsed.
			loadElectricalType();
			loadData();
			setRightImage(R.drawable.icon_furniture);
		}
	}
	View.OnClickListener cl = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			typeClick((Integer) v.getTag());
		}
	};
	
	private void typeClick(int index){
		if(typeIndex != index){
			typeIndex = index;
			// Moves upArrow to the child slot in borderBar that matches the tapped facet index.
			borderBar.removeView(upArrow);
			borderBar.addView(upArrow, index);
			typeAdapter = new SubtypeAdapter(types[index],this);
			typeAdapter.setSelectType(selectTypes[index]);
			subtypList.setAdapter(typeAdapter);
			// Posting waits until the list has laid out with the new adapter, so
			// getLastVisiblePosition is current. The list starts at position 0, so the left arrow
			// is hidden, and the right arrow shows only if some items do not fit.
			subtypList.post(new Runnable(){

				@Override
				public void run() {
					int pos = subtypList.getLastVisiblePosition();
					if(pos < typeAdapter.getCount() - 1){
						listLeftArrow.setVisibility(View.GONE);
						listRightArrow.setVisibility(View.VISIBLE);
					}else{
						listLeftArrow.setVisibility(View.GONE);
						listRightArrow.setVisibility(View.GONE);
					}
				}
				
			});
			borderBar.setVisibility(View.VISIBLE);
			subtypListGroup.setVisibility(View.VISIBLE);
			maskView.setVisibility(View.VISIBLE);
		}else{
			// Tapping the already open facet again toggles the strip, the list and the mask
			// together.
			if(borderBar.getVisibility() == View.VISIBLE){
				borderBar.setVisibility(View.GONE);
				subtypListGroup.setVisibility(View.GONE);
				maskView.setVisibility(View.GONE);
			}else{
				borderBar.setVisibility(View.VISIBLE);
				subtypListGroup.setVisibility(View.VISIBLE);
				maskView.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returns true without adding any items.
		return true;
	}
	

	@Override
	protected HashMap<String, String> getLoaderArgs() {
		HashMap<String, String> args = new HashMap<String, String>();
		args.put("city", MirazoAPP.city);
		// The offset is the page times the page size, both inherited. For example, page 2 with
		// pageSize 10 sends "20".
		args.put("offset", page * pageSize + "");
		if(electricalMode){
			// The type parameter tells the modes apart: "1" is sent for electrical and "0" for
			// furniture.
			args.put("type", "1");
			if(!StringUtils.isEmpty(eCategory) && !typeAll.equals(eCategory))
				args.put("category", eCategory);
			if(!StringUtils.isEmpty(eBrand) && !typeAll.equals(eBrand))
				args.put("brand", eBrand);
		}else{
			args.put("type", "0");
			// Each furniture facet adds its parameter only when its pick is set and is not the
			// placeholder.
			if(selectTypes[0] != null && selectTypes[0] != typeAll){
				args.put("category", selectTypes[0]);
			}
			
			if(selectTypes[1] != null && selectTypes[1] != typeAll){
				args.put("brand", selectTypes[1]);
			}
			
			if(selectTypes[2] != null && selectTypes[2] != typeAll){
				args.put("style", selectTypes[2]);
			}
			
			if(selectTypes[3] != null && selectTypes[3] != typeAll){
				args.put("material", selectTypes[3]);
			}
			
			if(selectTypes[4] != null && selectTypes[4] != typeAll){
				args.put("space", selectTypes[4]);
			}
		}
		return args;
	}

	private void loadType(){
		if(typeLoder == null){
			typeLoder = new TypeLoader();
			typeLoder.addLoaderListener(this);
		}
		typeLoder.load();
	}
	
	private boolean loadElectricalType(){
		// The return value tells whether a request was started. A request is started only when no
		// types have been parsed yet.
		if(electricalTypes == null || electricalTypes.size() == 0){
			if(eLoader == null){
				eLoader = new ElectricalTypesLoader();
				eLoader.addLoaderListener(this);
			}
			eLoader.load();
			return true;
		}
		return false;
	}
	
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		// The type and electrical-type responses are handled only here and never reach
		// super.onSuccess. Only the goods response is passed on.
		if(loader == typeLoder){
			try{
				JSONObject info = new JSONObject(response);
				// Each of the five keys is parsed on its own. A missing key gives a list with just
				// the placeholder, but a malformed array throws and leaves the remaining facets
				// null.
				types[0] = getSubTypes(info,"category");
				
				types[1] = getSubTypes(info,"brand");
				
				types[2] = getSubTypes(info,"style");
				
				types[3] = getSubTypes(info,"material");
				
				types[4] = getSubTypes(info,"space");
				
			}catch(Exception e){
				e.printStackTrace();
			}
		}else{
			if(loader == eLoader){
				try {
					// The reply is turned into a three-level tree: top type, then subcategory (an
					// "all" leaf first, then its second-level leaves), then brands, each list
					// starting with a placeholder. For example, one leaf with brands A and B gets
					// the subtypes [all, A, B].
					JSONArray info = new JSONArray(response);
					int len = info.length();
					for(int i=0; i < len; i++){
						JSONObject obj = info.getJSONObject(i);
						ElectricalType t = new ElectricalType();
						t.setName(obj.optString("name"));
						
						JSONArray subTypeArray = obj.getJSONArray("subCategories");
						int len1 = subTypeArray.length();
						for(int j = 0; j < len1; j++){
							JSONObject subObj = subTypeArray.getJSONObject(j);
							ElectricalType sub = new ElectricalType();
							t.addSubtype(sub);
							sub.setName(subObj.optString("name"));
							
							// This synthetic leaf carries only a placeholder brand, so choosing it
							// in the expandable list makes the brand list show just "all".
							ElectricalType all = new ElectricalType();
							all.setName(typeAll);
							all.setLeaf(true);
							ElectricalType allBrand = new ElectricalType();
							allBrand.setName(typeAll);
							all.addSubtype(allBrand);
							sub.addSubtype(all);
							
							JSONArray subTypeArray2 = subObj.getJSONArray("subCategories");
							int len3 = subTypeArray2.length();
							for(int m = 0; m < len3; m++){
								JSONObject subObj2 = subTypeArray2.getJSONObject(m);
								ElectricalType sub2 = new ElectricalType();
								sub.addSubtype(sub2);
								sub2.setName(subObj2.optString("name"));
								sub2.setLeaf(true);
								
								// getJSONArray throws if a key is absent. The exception stops the
								// loop and skips the notify call, so top-level types added before
								// the bad entry stay in the list.
								JSONArray brandArray = subObj2.getJSONArray("brands");
								ElectricalType all1 = new ElectricalType();
								all1.setName(typeAll);
								sub2.addSubtype(all1);
								int len2 = brandArray.length();
								for(int k = 0 ;k < len2; k++){
									ElectricalType brand = new ElectricalType();
									JSONObject o = brandArray.getJSONObject(k);
									brand.setName(o.getString("brand"));
									sub2.addSubtype(brand);
								}
								
							}
						}
						electricalTypes.add(t);
					}
					eltypeAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				// Everything else is treated as a goods response and handed to the base class.
				super.onSuccess(loader, response);
			}
		}
	}
	
	/**
	 * Builds a facet's choices with the placeholder first. For example, {"style":["a","b"]} gives
	 * [typeAll, "a", "b"], so list position 1 is "a".
	 */
	private String[] getSubTypes(JSONObject info,String pType) throws JSONException{
		String[] subTypes;
		if(!info.has(pType)){
			subTypes = new String[1];
			subTypes[0] = typeAll;
		}else{
			JSONArray array = info.getJSONArray(pType);
			int len = array.length();
			subTypes = new String[len + 1];
			subTypes[0] = typeAll;
			for(int i =0; i < len; i++){
				subTypes[i + 1] = array.getString(i);
			}
		}
		return subTypes;
	}
}
