/*
 * Shows a list of songs, either a system category or search result, or one user playlist that can
 * be searched, edited, pruned and renamed. requestData picks an endpoint from the system flag,
 * type and search text, posts the page number, turns the JSON reply into BaseItem rows in m_items
 * and rebinds the list to AlbumAdapter. The right-hand text button toggles edit mode. In edit mode
 * a row's type is set to "check" and the row is kept in m_deletes, and requestDelete sends those
 * rows' delete ids and reloads on success. Renaming goes through InputView, started for result
 * code 0, whose returned title requestUpdate sends to the server.
 */
package daldelio.lusoft.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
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
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.more.InputView;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The system flag from the bundle fixes the mode. System lists open a tapped song in
 * PlayerActivity, while playlists also get the search field, edit, select-all, delete and rename
 * controls wired in findViews.
 */
public class AlbumListActivity extends BaseLayoutActivity {

    /**
     * search_header and playlist_header are shown one at a time: edit mode shows playlist_header,
     * and every exit from edit mode restores search_header.
     */
    private RelativeLayout search_header, playlist_header;
    private LinearLayout editing_view;
    private TextView text_search;
    /**
     * The adapter reads m_items by position, so replacing this field changes what the list shows.
     * m_deletes holds the selected rows taken from m_items, and contains and remove on it rely on
     * BaseItem's equals.
     */
    private ArrayList<BaseItem> m_items, m_deletes;
    private ListView listView;
    /**
     * editing decides both whether getView draws the checkbox column and whether a row tap selects
     * the row or plays it.
     */
    private boolean editing = false;
    private boolean system = false;
    /**
     * type and idx come from the bundle. requestData sends idx as cate_idx, pw_word or pc_idx
     * depending on the mode and type.
     */
    public String type = "", idx = "";

    @Override
    protected void findViews() {
        // System lists skip all header and search wiring, so text_search stays null; requestData
        // only reads it in the non-system branch.
        if (system) return;

        setRightButtonText(getString(R.string.Edit));
        ((TextView) findViewById(R.id.text_add)).setText(getString(R.string.RenamePlayList));

        search_header = findViewById(R.id.search_header);
        search_header.setVisibility(View.VISIBLE);
        playlist_header = findViewById(R.id.playlist_header);
        playlist_header.setVisibility(View.GONE);
        editing_view = findViewById(R.id.editing_view);
        editing_view.setVisibility(View.VISIBLE);

        //text_search
        text_search = findViewById(R.id.text_search);
        // Gaining focus blanks the right-hand button text while the user types. Losing focus hides
        // the keyboard and reloads the list for the final text.
        text_search.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    setRightButtonText("");
                } else {
                    hideKeyBoard();
                    requestData();
                }
            }
        });

        // Each change that leaves text reloads the filtered list. Emptying the field clears focus,
        // and if the field had focus the listener above then reloads the full playlist.
        text_search.addTextChangedListener(new TextWatcher() {
            int previousLength = 0;
            int selectionStart = 0;

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    text_search.clearFocus();
                    setRightButtonText(getString(R.string.Edit));
                } else {
                    requestData();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
                previousLength = s.length();
                selectionStart = text_search.getSelectionStart();

            }

            @Override
            public void afterTextChanged(Editable str) {
                str.toString().length();
            }
        });

        //add_edit
        findViewById(R.id.add_edit).setOnClickListener(this);
        //image/text_all
        findViewById(R.id.image_all).setOnClickListener(this);
        findViewById(R.id.text_all).setOnClickListener(this);
        //image/text_delete
        findViewById(R.id.image_delete).setOnClickListener(this);
        findViewById(R.id.text_delete).setOnClickListener(this);
    }

    @Override
    protected void getBundle(Bundle bundle) {
        // system is only ever set to true here, and title, type and idx are overwritten only when
        // present, so missing extras keep their defaults.
        if (bundle.getBoolean("system")) system = bundle.getBoolean("system");
        if (bundle.getString("title") != null) baseTitle = bundle.getString("title");
        if (bundle.getString("type") != null) type = bundle.getString("type");
        if (bundle.getString("idx") != null) idx = bundle.getString("idx");
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            // Request code 0 is the one onActivityResult checks to start the rename.
            case R.id.add_edit:
                Intent intent = new Intent(this, InputView.class);
                intent.putExtra("baseTitle", baseTitle);
                startActivityForResult(intent, 0);
                break;

            // Leaving edit mode unchecks every row and discards the selection without deleting
            // anything; entering it only swaps the headers and relabels the button.
            case R.id.base_right_text:
                if (editing) {
                    editing = false;
                    setRightButtonText(getString(R.string.Edit));
                    for (BaseItem baseItem : m_items) {
                        baseItem.setType("");
                    }
                    m_deletes = new ArrayList<>();
                    playlist_header.setVisibility(View.GONE);
                    search_header.setVisibility(View.VISIBLE);
                } else {
                    editing = true;
                    setRightButtonText(getString(R.string.Confirm));
                    search_header.setVisibility(View.GONE);
                    playlist_header.setVisibility(View.VISIBLE);
                }
                // Both branches change how every cell is drawn (checkbox column shown or hidden),
                // so the whole list is refreshed.
                listAdapter.notifyDataSetChanged();
                break;

            // Marks every item checked and adds each one not yet in m_deletes.
            case R.id.image_all:
            case R.id.text_all:
                for (BaseItem baseItem : m_items) {
                    baseItem.setType("check");
                    // The contains check keeps m_deletes free of duplicates when some rows were
                    // already checked one by one, so each delete id is sent only once.
                    if (!m_deletes.contains(baseItem)) m_deletes.add(baseItem);
                }
                listAdapter.notifyDataSetChanged();
                break;

            case R.id.image_delete:
            case R.id.text_delete:
                requestDelete();
                break;
        }
    }

    /**
     * Renames playlist idx to baseTitle. On "ok" it leaves edit mode, clears the selection and
     * shows the new title.
     */
    public void requestUpdate() {
        // Renaming reuses the add-category endpoint with mode "modify", the playlist id and the
        // new name.
        String url = "06_add_playlist_cate";

        HttpManager httpManager = new HttpManager(url, HttpManager.Method.POST);
        httpManager.add("mode", "modify");
        httpManager.add("pc_idx", idx);
        httpManager.add("pc_name", baseTitle);
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                Util.log("addList cate result : " + json.toString());
                String result = Util.getDecodingStr(json, "result");
                if (result.equals("ok")) {
                    //editing
                    editing = false;
                    setRightButtonText(getString(R.string.Edit));
                    for (BaseItem baseItem : m_items) baseItem.setType("");
                    m_deletes = new ArrayList<>();
                    playlist_header.setVisibility(View.GONE);
                    search_header.setVisibility(View.VISIBLE);
                    setTitle(baseTitle);
                } else {
                    String result_text = Util.getDecodingStr(json, "result_text");
                    toast(result_text);
                }
            }
        });
    }

    /**
     * Asks for confirmation before sending; the neutral Cancel button does nothing. With nothing
     * selected the join loop adds nothing and pl_idx is sent as an empty string.
     */
    public void requestDelete() {
        m_dialog = new AlertDialog.Builder(mActivity).create();
        m_dialog.setTitle(getString(R.string.DeleteText));
        m_dialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String url = "11_del_playlist_song";
                HttpManager httpManager = new HttpManager(url, HttpManager.Method.POST);
                httpManager.add("pc_idx", idx);
                String param = "";
                // Joins the delete ids with commas and no trailing comma: three rows with ids 5, 9
                // and 12 give "5,9,12".
                for (int i = 0; i < m_deletes.size(); i++) {
                    BaseItem baseItem = m_deletes.get(i);
                    if (i == m_deletes.size() - 1) param += baseItem.getDelete();
                    else param += baseItem.getDelete() + ",";
                }
                httpManager.add("pl_idx", param);
                Util.log("requestDelete param : " + param);
                httpManager.run(new HttpManager.HttpCallbackObject() {
                    @Override
                    public void callback(JSONObject json) {
                        Util.log("requestDelete json result : " + json.toString());
                        String result = Util.getDecodingStr(json, "result");
                        if (result.equals("ok")) {
                            editing = false;
                            setRightButtonText(getString(R.string.Edit));
                            for (BaseItem baseItem : m_items) baseItem.setType("");
                            m_deletes = new ArrayList<>();
                            playlist_header.setVisibility(View.GONE);
                            search_header.setVisibility(View.VISIBLE);
                            // After a successful delete the selection is reset and the list
                            // reloaded, so the removed rows disappear without local removal.
                            requestData();
                        } else {
                            String result_text = Util.getDecodingStr(json, "result_text");
                            toast(result_text);
                        }
                    }
                });
            }
        });
        m_dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getString(R.string.Cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        m_dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the rename request with RESULT_OK continues; a cancelled input leaves the title and
        // server untouched.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            baseTitle = data.getStringExtra("baseTitle");
            requestUpdate();
        }
    }

    @Override
    protected void formatViews() {

    }

    @Override
    protected void formatData() {

    }

    //OverRide
    @Override
    protected void onResume() {
        super.onResume();

        // Opening with type "PlayingList" reloads once and then switches type to "playlist". Later
        // resumes then skip the reload, and row taps start playback instead of opening
        // PlayerActivity.
        if (type.equals("PlayingList")) {
            requestData();
            type = "playlist";
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving the screen resets the player's current playlist id to 0 before closing.
        PlayerManager.shared().PlayListID = 0;
        finish();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.base_common;
    }

    @Override
    protected void onViewClick(View view) {
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    /**
     * Built without a backing list: getCount and getView read the activity's m_items directly, so
     * the adapter always reflects whatever list that field currently holds.
     */
    public class AlbumAdapter extends ArrayAdapter<BaseItem> {
        private LayoutInflater inflater;

        public AlbumAdapter(Context context) {
            super(context, R.layout.cell_album);
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return m_items.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseItem baseItem = m_items.get(position);
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.cell_album, parent, false);
            }
            // Every item sets the cell's text and image, so a recycled cell shows none of an
            // earlier item.
            if (baseItem != null) {
                TextView album_title = convertView.findViewById(R.id.album_title);
                album_title.setText(baseItem.getTitle());
                TextView album_detail = convertView.findViewById(R.id.album_detail);
                album_detail.setText(baseItem.getName());
                //album_head
                ImageView imageView = convertView.findViewById(R.id.album_head);
                Util.loadImageUrl(baseItem.getImageUrl(), imageView);
            }

            // In edit mode each row's checkbox image follows its type: "check" gives the selected
            // image, anything else the unselected one.
            if (editing) {
                ImageView imageView = convertView.findViewById(R.id.editing_image);
                imageView.setVisibility(View.VISIBLE);
                if (baseItem.getType().equals("check"))
                    imageView.setBackgroundResource(R.drawable.btn_chk_s);
                else
                    imageView.setBackgroundResource(R.drawable.btn_chk_n);

            } else {
                ImageView imageView = convertView.findViewById(R.id.editing_image);
                imageView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(baseTitle);

        m_items = new ArrayList<>();
        m_deletes = new ArrayList<>();

        listView = findViewById(R.id.base_list_view);
        // A tap does one of three things: in system mode it opens the song, in edit mode it
        // toggles selection, and otherwise it plays from the playlist or opens the song.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BaseItem baseItem = m_items.get(position);
                if (system) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", baseItem.getTitle());
                    bundle.putString("idx", baseItem.getIdx());
                    jumpTo(PlayerActivity.class, bundle);
                } else if (editing) {
                    // Selection is tracked twice, by the row's type for drawing and by m_deletes
                    // for the delete request, so both are updated together before the tapped row
                    // is refreshed.
                    if (baseItem.getType().equals("check")) {
                        m_deletes.remove(baseItem);
                        baseItem.setType("");
                    } else {
                        m_deletes.add(baseItem);
                        baseItem.setType("check");
                    }
                    notifyDataSetChanged(listView, position);
                } else {
                    // Playlist playback stores idx as PlayListID, pauses, and hands the whole
                    // m_items list and the tapped position to PlayerManager. It then starts
                    // playing once the shared MediaPlayer reports it is prepared.
                    if (type.equals("playlist")) {
                        SharedData.shared().saveData("PlayListID", idx);
                        PlayerManager.shared().pauseMusic();
                        PlayerManager.shared().setPlayingList(m_items);
                        PlayerManager.shared().setPlayingIndex(position);
                        PlayerManager.getMediaPlayer().setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                            @Override
                            public void onPrepared(MediaPlayer mp) {
                                PlayerManager.shared().playMusic();
                            }
                        });
                    } else {
                        Bundle bundle = new Bundle();
                        bundle.putString("title", baseItem.getTitle());
                        bundle.putString("idx", baseItem.getIdx());
                        jumpTo(PlayerActivity.class, bundle);
                    }
                }
            }
        });
        // The first load runs as soon as the list listener is in place.
        requestData();
    }

    /**
     * Chooses the endpoint by mode. A system search replaces the manager, so type and cate_idx are
     * dropped and only pw_word (idx) and page are sent. A playlist with search text "abc" posts
     * search_word "abc" and pc_idx to the playlist search endpoint; with empty text it posts just
     * pc_idx to the playlist list.
     */
    public void requestData() {
        String url = "04_song_list";
        HttpManager httpManager = new HttpManager(url, HttpManager.Method.POST);
        if (system) {
            httpManager.add("type", type);
            httpManager.add("cate_idx", idx);

            if (type.equals("search")) {
                url = "14_search_song_list";
                httpManager = new HttpManager(url, HttpManager.Method.POST);
                httpManager.add("pw_word", idx);
            }
        } else {
            url = "09_playlist_list";
            httpManager = new HttpManager(url, HttpManager.Method.POST);
            if (text_search.getText().length() > 0) {
                url = "10_playlist_search_list";
                httpManager = new HttpManager(url, HttpManager.Method.POST);
                httpManager.add("search_word", text_search.getText().toString());
            }

            httpManager.add("pc_idx", idx);
        }
        // currentPage comes from the base activity and is sent with every request, whichever
        // endpoint was chosen.
        httpManager.add("page", String.valueOf(currentPage));
        httpManager.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                try {
                    // Page 1 starts a new list, shown at once since the adapter counts m_items;
                    // any other page appends to the current m_items.
                    if (currentPage == 1) {
                        m_items = new ArrayList<BaseItem>();
                        listAdapter = new AlbumAdapter(mContext);
                        listView.setAdapter(listAdapter);
                    }

                    String result = Util.getDecodingStr(json, "result");
                    if (result.equals("ok")) {
                        JSONArray array = null;
                        if (system) {
                            array = json.getJSONArray("song_list");
                        } else {
                            if (text_search.getText().length() > 0) {
                                array = json.getJSONArray("playlist_searchlist");
                            } else {
                                array = json.getJSONArray("playlist_songlist");
                                // The unfiltered playlist reply also carries the playlist title.
                                // If baseTitle is then empty or the text "null", the stored
                                // PlayListID is cleared, the player view is attached, playback
                                // pauses and the activity closes.
                                setTitle(Util.getDecodingStr(json, "pc_title"));
                                if (baseTitle.equals("null") || TextUtils.isEmpty(baseTitle)) {
                                    SharedData.shared().saveData("PlayListID", "");
                                    RelativeLayout view = findViewById(R.id.base_player_view);
                                    PlayerManager.shared().setPlayingView(view);
                                    PlayerManager.shared().pauseMusic();
                                    finish();
                                }
                            }
                        }
                        // Fields absent from a row come back from optString as empty strings, so
                        // every BaseItem gets non-null text.
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject item = (JSONObject) array.get(i);

                            String name = item.optString("name");
                            String composer = item.optString("composer");

                            BaseItem baseItem = new BaseItem(name, composer);
                            baseItem.setImageUrl(item.optString("img_url"));
                            baseItem.setIdx(item.optString("sl_idx"));
                            baseItem.setType(item.optString("type"));
                            baseItem.setUrl(item.optString("sl_url"));
                            // pl_idx is kept as the delete id; requestDelete joins these ids into
                            // one parameter.
                            baseItem.setDelete(item.optString("pl_idx"));
                            m_items.add(baseItem);
                        }
                        // A fresh adapter is set after each successful load so the list redraws
                        // from the updated m_items.
                        listAdapter = new AlbumAdapter(mContext);
                        listView.setAdapter(listAdapter);
                    } else {
                        toast(Util.getDecodingStr(json, "result_text"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    listAdapter = new AlbumAdapter(mContext);
                    listView.setAdapter(listAdapter);
                }
            }
        });
    }
}
