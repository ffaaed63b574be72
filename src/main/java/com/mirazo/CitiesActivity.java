/*
 * Two-step picker that first lists provinces, then the cities of the tapped province, in one
 * ListView. Which step is shown depends on whether cities is still null: the province loader
 * starts in onCreate, a province tap starts the cities loader, and a city tap stores the pair on
 * MirazoAPP and closes. Both replies come to one onSuccess, which tells them apart by loader
 * identity.
 */
package com.mirazo;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.mirazo.loader.CitiesLoader;
import com.mirazo.loader.CityProvinceLoader;
import com.mirazo.loader.InfoLoader;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * City picker: lists the provinces, then the cities of the tapped province; a tapped city becomes
 * MirazoAPP.province and MirazoAPP.city and the screen closes.
 */
public class CitiesActivity extends BaseActivity {

	ListView listView;
	CityProvinceLoader provinceLoader;
	CitiesLoader citiesLoader;
	String[] provinces;
	String[] cities;
	/**
	 * The province last tapped; it is the argument of the cities request and is stored on
	 * MirazoAPP with the chosen city.
	 */
	String province;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cities);
		initViews();
		setTitle("选择省份");

		provinceLoader = new CityProvinceLoader();
		provinceLoader.addLoaderListener(this);
		provinceLoader.load();
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.list);
		// For example, tapping row 2 in the province list sets province to provinces[2] and
		// requests its cities; once that reply has set cities, the next tap at row 0 picks
		// cities[0].
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// cities is null while the provinces are shown.
				if (cities == null) {
					province = provinces[position];
					loadCities();
				} else {
					// The province and city are written together so MirazoAPP never holds a city
					// from a different province.
					MirazoAPP.province = province;
					MirazoAPP.city = cities[position];
					finish();
				}
			}
		});
	}

	private void loadCities() {
		if (citiesLoader == null) {
			citiesLoader = new CitiesLoader();
			citiesLoader.addLoaderListener(this);
		}
		// The loader is reused, so a previous province argument is cleared first.
		citiesLoader.clearArgs();
		citiesLoader.addArg("province", province);
		citiesLoader.load();
	}

	/**
	 * Copies a JSON array into strings; getString converts non-string entries and throws on a null
	 * entry, which the caller reports as a load failure.
	 */
	private String[] toArray(JSONArray array) throws Exception {
		String[] items = new String[array.length()];
		for (int i = 0; i < items.length; i++) {
			items[i] = array.getString(i);
		}
		return items;
	}

	@Override
	public void onSuccess(InfoLoader loader, String response) {
		try {
			JSONObject info = new JSONObject(response);
			// Any loader other than citiesLoader is taken to be the province loader.
			if (loader == citiesLoader) {
				cities = toArray(info.getJSONArray("citys"));
				listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cities));
				// The title switches to the chosen province to show that the list now holds its
				// cities.
				setTitle(province);
			} else {
				provinces = toArray(info.getJSONArray("provinces"));
				listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, provinces));
			}
		} catch (Exception e) {
			showToast("加载失败");
		}
	}
}
