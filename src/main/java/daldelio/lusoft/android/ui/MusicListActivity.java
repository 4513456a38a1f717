/*
 * Lists the user's playlists from the server and works in one of two modes, chosen by the idx
 * passed in the bundle. With idx set, the screen is a picker: tapping a playlist sends idx and tag
 * to add a song to it, and the screen closes once the server says "ok". With idx empty, it manages
 * playlists. Tapping a playlist opens AlbumListActivity, and the right button toggles an edit mode
 * where rows are checked into m_deletes and removed through a confirmation dialog. add_edit opens
 * InputView to name a new playlist. requestData reloads the list on each onResume and after each
 * successful insert or delete.
 */
package daldelio.lusoft.android.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.more.InputView;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicListActivity extends BaseLayoutActivity {

	private RelativeLayout playlist_header;
	private LinearLayout editingView;	
	private ListView listView;
	/**
	 * True while rows can be checked for deletion; getView shows the check icons only then.
	 */
	private boolean editing = false;
	/**
	 * A non-empty idx puts the screen in picker mode. requestAdd sends idx and tag as sl_idx and
	 * pl_tag.
	 */
	public String idx = "";
	public String tag = "";
	/**
	 * Holds the rows checked for deletion. Each one is also marked with type "check", and the code
	 * clears both together.
	 */
	private ArrayList<BaseItem> m_deletes;
	private ArrayList<BaseItem> m_items;

	@Override
	protected void getBundle(Bundle bundle) {
		// Missing title or empty idx and tag values leave the defaults: baseTitle stays unchanged,
		// and idx and tag stay "".
		if(bundle.getString("title") != null) baseTitle = bundle.getString("title");
		if(!bundle.getString("idx").isEmpty()) idx = bundle.getString("idx");
		if(!bundle.getString("tag").isEmpty()) tag = bundle.getString("tag");		
	}

	@Override
	protected void findViews() {

		// 재생목록 (default)
		playlist_header = findViewById(R.id.playlist_header);
		playlist_header.setVisibility(View.VISIBLE);
		findViewById(R.id.add_edit).setOnClickListener(this);

		editingView = findViewById(R.id.editing_view);

		// 재생목록이 아닌경우 (편집하기)
		if(!idx.isEmpty()) return;

		// Reached only in management mode. In picker mode, the Edit text and the select-all and
		// delete controls get no listeners.
		setRightButtonText(getString(R.string.Edit));
		findViewById(R.id.image_all).setOnClickListener(this);
		findViewById(R.id.text_all).setOnClickListener(this);
		findViewById(R.id.image_delete).setOnClickListener(this);
		findViewById(R.id.text_delete).setOnClickListener(this);		
	}

	@Override
	protected int getLayoutId() {
		return R.layout.base_common;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_right_text:
			// 재생목록이 아닌경우에만 (편집하기)
			if(editing){
				editing = false;
				setRightButtonText(getString(R.string.Edit));

				// Leaving edit mode drops every check and all pending deletions without deleting
				// anything.
				for(BaseItem item : m_items) item.setType("");
				m_deletes = new ArrayList<BaseItem>();

				editingView.setVisibility(View.GONE);
			}
			else{
				editing = true;
				setRightButtonText(getString(R.string.Confirm));

				editingView.setVisibility(View.VISIBLE);
			}
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.image_all:
		case R.id.text_all:
			for(BaseItem item : m_items) {
				item.setType("check");
				// The contains check keeps rows already checked by hand from being added twice.
				if(!m_deletes.contains(item)) m_deletes.add(item);
			}
			listAdapter.notifyDataSetChanged();
			break;
		case R.id.image_delete:
		case R.id.text_delete:
			requestDelete();
			break;
		case R.id.add_edit:
			startActivityForResult(new Intent(this, InputView.class), 0);
			break;
		}
	}

	/**
	 * Kept as a field so the dialog's confirm handler reads the list built by the latest
	 * requestDelete call.
	 */
	String deletes = "";

	public void requestDelete(){	

		deletes = "";
		// Joins the checked rows' idx values with commas; for example, rows with idx 4 and 9 give
		// "4,9".
		for(int i=0; i<m_deletes.size(); i++){
			BaseItem item = m_deletes.get(i);
			if(i == m_deletes.size()-1) deletes += item.getIdx();
			else deletes += item.getIdx()+",";
		}

		// With nothing checked, no dialog is shown.
		if(deletes.isEmpty()) return;

		m_dialog = new AlertDialog.Builder(this).create();
		m_dialog.setTitle(getString(R.string.DeleteText));
		m_dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				requestDeleteAdd("delete",deletes);
			}
		});
		// Cancel only closes the dialog; the checks and m_deletes stay as they are.
		m_dialog.setButton(AlertDialog.BUTTON_NEUTRAL, getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {	
			}
		});
		m_dialog.show();		
	}

	/**
	 * Creates a playlist when mode is "insert", sending data as pc_name; any other mode deletes,
	 * sending the comma list as pc_idx. On "ok" it ends edit mode, clears the checks and
	 * m_deletes, and reloads through requestData. Any other result shows the server's result_text.
	 */
	public void requestDeleteAdd(String mode, String data){
		HttpManager http = new HttpManager("06_add_playlist_cate", HttpManager.Method.POST);
		http.add("mode", mode);
		if(mode.equals("insert")) http.add("pc_name", data);
		else http.add("pc_idx", data);

		http.run(new HttpManager.HttpCallbackObject() {

			@Override
			public void callback(JSONObject json) {
				Util.log("addList cate result : " + json.toString());

				if(Util.getDecodingStr(json, "result").equals("ok")){	

					editing = false;
					for(BaseItem item : m_items) item.setType("");

					// The button text and the edit bar are reset only in picker mode or when
					// baseTitle equals the playlist title string.
					if(!idx.isEmpty() || baseTitle.equals(getString(R.string.MinePlaylist))){
						setRightButtonText(getString(R.string.Edit));
						editingView.setVisibility(View.GONE);
					}

					m_deletes = new ArrayList<BaseItem>();
					requestData();
				}					
				else toast(Util.getDecodingStr(json, "result_text"));				
			}
		});		
	}


	/**
	 * Adds the song given by idx and tag to the playlist whose pc_idx is data. result_text is
	 * toasted whether the request succeeds or not.
	 */
	public void requestAdd(String data){
		HttpManager http = new HttpManager("07_add_playlist_song", HttpManager.Method.POST);
		http.add("pc_idx", data);
		http.add("sl_idx", idx);

		http.add("pl_tag", tag);
		http.run(new HttpManager.HttpCallbackObject() {

			@Override
			public void callback(JSONObject json) {
				Util.log("addList song result : " + json.toString());

				// A refused song keeps the playlists shown, so another one can be picked.
				if(Util.getDecodingStr(json, "result").equals("ok")){
					// m_items is emptied before finishing only when currentPage is the first page.
					if(currentPage == 1) m_items = new ArrayList<BaseItem>();
					finish();
				}

				toast(Util.getDecodingStr(json, "result_text"));	
			}
		});		
	}	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 재생목록 입력창
		switch(requestCode){
		case 0:
			// Request code 0 is the InputView started from add_edit, and its "baseTitle" extra is
			// the new playlist name. A cancelled input sends nothing.
			if(resultCode == Activity.RESULT_OK){
				requestDeleteAdd("insert",data.getStringExtra("baseTitle"));
			}
		}			
	}


	@Override
	protected void onViewClick(View v) {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setTitle(getString(R.string.MinePlaylist));

		m_items = new ArrayList<BaseItem>();
		m_deletes = new ArrayList<BaseItem>();

		listView = findViewById(R.id.base_list_view);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener(){

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BaseItem item = m_items.get(position);

				// 재생목록 선택창 (idx값이 있는경우)
				if(!idx.isEmpty()){ requestAdd(item.getIdx()); }
				// 편집하기 화면 (default)
				else if (editing == true){ 
					// In edit mode a tap toggles the row's check and keeps m_deletes in step with
					// it.
					if(item.getType().equals("check")){
						m_deletes.remove(item);
						item.setType("");

					}
					else{
						m_deletes.add(item);
						item.setType("check");		
					}
					notifyDataSetChanged(listView, position);				
				}
				// 플레이리스트 (default)
				else {
					// The opened screen receives this playlist's title and idx, with type
					// "playlist".
					Bundle bundle = new Bundle();
					bundle.putString("title", item.getTitle());
					bundle.putString("idx", item.getIdx());
					bundle.putString("type", "playlist");
					jumpTo(AlbumListActivity.class, bundle);	
				}
			}
		});
	}

	@Override
	protected void formatViews() {
	}

	public class PlayListAdapter extends ArrayAdapter<BaseItem> {
		private LayoutInflater inflater;
		public PlayListAdapter(Context context) {
			super(context, R.layout.cell_list);
			inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return m_items.size();
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			BaseItem item = m_items.get(position);
			if(convertView == null)
				convertView = inflater.inflate(R.layout.cell_list, parent, false);

			// Only rows with a non-empty title show the icon and title text.
			if(item != null && !item.getTitle().isEmpty()){
				convertView.findViewById(R.id.image_icon).setVisibility(View.VISIBLE);		
				TextView title = convertView.findViewById(R.id.list_title);
				title.setText(item.getTitle());
			}

			// The check icon shows only in edit mode, drawn checked or unchecked from the row's
			// type; otherwise it is hidden.
			if(editing == true){
				ImageView image_editing = convertView.findViewById(R.id.editing_icon);
				image_editing.setVisibility(View.VISIBLE);
				if(item.getType().equals("check")) image_editing.setBackgroundResource(R.drawable.btn_chk_s);
				else image_editing.setBackgroundResource(R.drawable.btn_chk_n);
			} 
			else convertView.findViewById(R.id.editing_icon).setVisibility(View.GONE);
			return convertView;
		}
	}	

	@Override
	protected void formatData() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloads the page given by currentPage each time the screen returns to the front.
		requestData();
	}  

	/**
	 * Fetches one page of playlists for currentPage. Page 1 first empties m_items and sets a fresh
	 * adapter, while later pages append. Each element of "playlist_name" becomes a row built from
	 * cate_name and mb_idx, with pc_idx as its idx.
	 */
	public void requestData(){
		HttpManager http = new HttpManager("08_playlist_cate_list", HttpManager.Method.POST);
		http.add("page", String.valueOf(currentPage));
		http.run(new HttpManager.HttpCallbackObject() {

			@Override
			public void callback(JSONObject json) {
				Util.log("musicList json result : " + json.toString());

				try{
					// The emptied list is shown at once, since the adapter counts m_items.
					if(currentPage == 1) {
						m_items = new ArrayList<BaseItem>();
						listAdapter = new PlayListAdapter(mContext);
						listView.setAdapter(listAdapter);
					}

					// A result other than "ok" leaves the list as it stands after any page-1
					// reset.
					if(Util.getDecodingStr(json, "result").equals("ok")){	

						JSONArray jArray = json.getJSONArray("playlist_name");
						for (int i = 0; i < jArray.length(); i++){

							JSONObject jobj = (JSONObject) jArray.get(i);

							String cateName = jobj.optString("cate_name");
							String mbIdx = jobj.optString("mb_idx");
							BaseItem item = new BaseItem(cateName, mbIdx);
							item.setIdx(jobj.optString("pc_idx"));

							m_items.add(item);
						}

						// A new adapter is set after parsing so the list redraws with the added
						// rows.
						listAdapter = new PlayListAdapter(mContext);
						listView.setAdapter(listAdapter);

					}
				} catch (JSONException e) {
					// If parsing fails part way, the rows added so far are still shown through a
					// new adapter.
					e.printStackTrace();					
					listAdapter = new PlayListAdapter(mContext);
					listView.setAdapter(listAdapter);
				}

			}
		});		
	}
}
