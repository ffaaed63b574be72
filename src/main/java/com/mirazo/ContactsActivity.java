/*
 * Manages the user's list of buyer contacts: it loads them, adds new ones and deletes a selection.
 * loadData fetches through ContactsLoader, and onSuccess appends parsed Contact objects to the
 * list shared with ContactAdapter. The right title action switches edit mode, which shows the
 * bottom bar and makes row taps toggle selection. Deleting runs as confirm dialog, then
 * ContactDelLoader, then deleteLocal. Adding goes through AddContactActivity, and its result is
 * appended locally.
 */
package com.mirazo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.mirazo.loader.ContactDelLoader;
import com.mirazo.loader.ContactsLoader;
import com.mirazo.loader.InfoLoader;
import com.mirazo.model.Contact;
import com.mirazo.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContactsActivity extends BaseActivity {
	ListView listView;
	ContactAdapter adapter;
	Button addBtn;
	Button delBtn;
	View bottomBar;
	Button selectAllBtn;
	/**
	 * True after the select-all button marked every contact; deselecting a single row resets it.
	 */
	boolean selectAll;

	protected static final int pageSize = 10;
	int page = 1;
	List<Contact> contacts = new ArrayList<Contact>();
	ContactsLoader loader;
	ContactDelLoader delLoader;
	protected Button loadMoreButton;
	protected View loadMoreView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contacts);
		initViews();
		setTitle("购买人设置");
		loadData();
		setRightImage(R.drawable.write_comment);
	}

	/**
	 * Only the delete button depends on selection here: white if any contact is selected, gray
	 * otherwise.
	 */
	protected void changeBtnState() {
		for (Contact c : contacts) {
			if (c.isSelected()) {
				delBtn.setTextColor(Color.WHITE);
				return;
			}
		}
		delBtn.setTextColor(0xff4f4f4f);
	}

	/**
	 * Walks backwards so that removing by index does not skip the element that moves into the
	 * freed slot.
	 */
	protected void deleteLocal() {
		int size = contacts.size();
		for (int i = size - 1; i >= 0; i--) {
			Contact c = contacts.get(i);
			if (c.isSelected()) {
				contacts.remove(i);
			}
		}
		adapter.notifyDataSetChanged();
		delBtn.setTextColor(0xff4f4f4f);
	}

	/**
	 * The delete request is sent only from the confirm button.
	 */
	protected void delete() {
		new AlertDialog.Builder(this)
		.setTitle("确定删除？")
		.setMessage("您确定删除这些购买人吗？")
		.setIcon(R.drawable.ic_launcher) 
		.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				deleteContacts();
			}  
		})
		.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override  
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}  
		})
		.show();
	}

	/**
	 * Selected contact ids become a JSON array string for contact_ids, e.g. ["3","8"]. The loader
	 * is created on first use, and clearArgs stops old arguments from leaking into the next call.
	 */
	private void deleteContacts() {
		JSONArray array = new JSONArray();
		for (Contact c : contacts) {
			if (c.isSelected()) {
				array.put(c.getId());
			}
		}
		if (array.length() == 0) {
			showToast("未选中任何购买人");
		} else {
			if (delLoader == null) {
				delLoader = new ContactDelLoader();
				delLoader.addLoaderListener(this);
			}
			delLoader.clearArgs();
			delLoader.addArg("uid", MirazoAPP.user.getUid());
			delLoader.addArg("contact_ids", array.toString());
			delLoader.load();
		}
	}
	/**
	 * Request code that onActivityResult matches to recognise a result from the add-contact
	 * screen.
	 */
	private static final int addcode = 1025;
	protected void addContact() {
		Intent intent = new Intent(this, AddContactActivity.class);
		startActivityForResult(intent, addcode);
	}

	/**
	 * The bottom bar's visibility is the edit-mode flag, and the adapter's editable state mirrors
	 * it.
	 */
	@Override
	protected void rightAction() {
		super.rightAction();
		if (bottomBar.getVisibility() == View.GONE) {
			if (adapter != null) {
				adapter.setEditable(true);
			}
			bottomBar.setVisibility(View.VISIBLE);
		} else {
			if (adapter != null) {
				adapter.setEditable(false);
			}
			bottomBar.setVisibility(View.GONE);
		}
	}

	/**
	 * Same as !(selectAll && yes): the only call that does nothing asks for select-all when it is
	 * already set. A tap passes !selectAll, so it switches between "全清" and "全选".
	 */
	private void selectAll(boolean yes) {
		if (!selectAll || !yes) {
			for (Contact c : contacts) {
				c.setSelected(yes);
			}
			adapter.notifyDataSetChanged();
			selectAll = yes;
			if (yes) {
				selectAllBtn.setText("全清");
				delBtn.setTextColor(Color.WHITE);
			} else {
				delBtn.setTextColor(0xff4f4f4f);
				selectAllBtn.setText("全选");
			}
		}
	}

	@Override
	protected void initViews() {
		super.initViews();
		listView = (ListView) findViewById(R.id.list);
		adapter = new ContactAdapter(contacts, this);
		listView.setAdapter(adapter);
		// Taps do something only in edit mode, where they toggle selection and swap the row's icon
		// in place.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Contact c = contacts.get(position);
				if (adapter.isEditable()) {
					ImageView imageView = (ImageView) view.findViewById(R.id.rightImage);
					if (c.isSelected()) {
						selectAll = false;
						selectAllBtn.setText("全选");
						c.setSelected(false);
						imageView.setImageResource(R.drawable.goods_unselected);
					} else {
						c.setSelected(true);
						imageView.setImageResource(R.drawable.goods_selected);
					}
					changeBtnState();
				}
			}
		});

		bottomBar = findViewById(R.id.bottomBar);
		addBtn = (Button) findViewById(R.id.add);
		selectAllBtn = (Button) findViewById(R.id.selectAll);
		delBtn = (Button) findViewById(R.id.delete);

		delBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				delete();
			}
		});
		addBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				addContact();
				
			}
		});
		selectAllBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selectAll(!selectAll);
			}
		});
	}

	/**
	 * Sends the user id and the current page; MirazoAPP.user must not be null.
	 */
	private void loadData() {
		if (loader == null) {
			loader = new ContactsLoader();
			loader.addLoaderListener(this);
		}
		loader.clearArgs();
		loader.addArg("uid", MirazoAPP.user.getUid());
		loader.addArg("page", String.valueOf(page));
		loader.load();
	}

	protected void noMoreData() {
		listView.removeFooterView(loadMoreView);
	}

	/**
	 * Delete replies and list replies share this callback and are told apart by comparing with
	 * delLoader.
	 */
	@Override
	public void onSuccess(InfoLoader loader, String response) {
		if (loader == delLoader) {
			try {
				JSONObject info = new JSONObject(response);
				// errcode 0 removes the selected contacts locally. A missing errmsg throws inside
				// the try and shows the same failure text.
				int errorCode = info.getInt("errcode");
				if (errorCode == 0) {
					showToast("删除成功");
					deleteLocal();
				} else {
					String msg = info.getString("errmsg");
					if (StringUtils.isEmpty(msg)) {
						showToast("删除失败");
					} else {
						showToast("删除失败：" + msg);
					}
				}
			} catch (Exception e) {
				showToast("删除失败");
				e.printStackTrace();
			}
		} else {
			try {
				JSONObject object = new JSONObject(response);
				// optString defaults mean missing fields become empty strings rather than errors.
				// Only a missing or malformed "contactList" or bad JSON reaches the catch.
				JSONArray contactArray = object.getJSONArray("contactList");
				int size = contactArray.length();
				for (int i = 0; i < size; i++) {
					JSONObject obj = contactArray.getJSONObject(i);
					Contact c = new Contact();
					c.setId(obj.optString("contact_id", ""));
					c.setName(obj.optString("name", ""));
					c.setPhone(obj.optString("phone", ""));
					contacts.add(c);
				}
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
				noMoreData();
				e.printStackTrace();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	/**
	 * The contact is added only when the editor returned OK and set "submit" to true; it goes to
	 * the end of the list without a server reload.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == addcode 
				&& resultCode == RESULT_OK
				&& data != null) {
			boolean submited = data.getBooleanExtra("submit", false);
			if (submited) {
				Contact c = (Contact) data.getSerializableExtra("contact");
				contacts.add(c);
				adapter.notifyDataSetChanged();
			}
		}
	}
}
