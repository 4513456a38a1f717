/*
 * Plays one song in several speed versions and lets the user pick among them. requestData fetches
 * the song's info and fills m_items with three groups in order: slow, nomal, fast. PlayerAdapter
 * shows one group at a time, chosen by index, which the three speed buttons set. Picking a row
 * calls setPlayerUrl, which points the shared PlayerManager player at that row's URL. Once the
 * player is prepared, a MusicThread posts the position to handler every 100 ms to move the seek
 * bar. The thread is stopped in onPause and before each new URL, and restarted in onResume while
 * the song still plays.
 */
package daldelio.lusoft.android.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.base.BaseLayoutActivity;
import daldelio.lusoft.android.manager.HttpManager;
import daldelio.lusoft.android.manager.PlayerManager;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import java.lang.reflect.Field;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerActivity extends BaseLayoutActivity {
    /**
     * URL of the selected version. It stays empty until requestData or a row click sets it, and
     * the play button does nothing while it is empty.
     */
    public String playUrl = "";
    /**
     * Song id sent to the server as song_idx. It comes from the extras, then from a picked row.
     */
    public String idx = "";
    /**
     * Type of the selected version. Rows whose type equals it are highlighted, and requestData
     * uses it to choose the starting group.
     */
    public String tag = "";
    /**
     * Speed group shown: 0 slow, 1 nomal, 2 fast. This matches the order in which the groups are
     * appended to m_items.
     */
    public int index = 0;

    private MusicThread thread;
    /**
     * Created on the UI thread, so MusicThread's messages are handled there. A what of 0 carries
     * the position in milliseconds and moves the bar and the start label. Any other what resets
     * the play button to its stopped state and the bar to 0.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage( Message msg ) {
            if ( msg.what == 0 ) {
                seekBar.setProgress(((Integer) msg.obj) );
                text_start.setText( Util.getTime(((Integer) msg.obj)) );
            } else {
                image_play.setBackgroundResource( R.drawable.icon_player_view_play );
                image_play.setTag("0");
                seekBar.setProgress(0 );
            }
        }
    };

    private TextView text_title, text_composer;
    private ImageView image_head, image_play;
    private ListView listView;

    private TextView button_faster, button_slower, button_normal;

    private SeekBar seekBar;
    private TextView text_start, text_end;

    private ImageView button_lyrics;
    private TextView text_lyrics;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_player;
    }

    @Override
    protected void findViews() {
        button_faster = findViewById( R.id.button_faster );
        button_normal = findViewById( R.id.button_normal );
        button_slower = findViewById( R.id.button_slower );

        // Each speed button marks itself selected with dark text and the _s background, resets the
        // other two, and switches the list to its group.
        button_faster.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button_faster.setTextColor( Color.parseColor( "#2c2c2c" ) );
                button_normal.setTextColor( getResources().getColor( R.color.select_color ) );
                button_slower.setTextColor( getResources().getColor( R.color.select_color ) );

                button_faster.setBackgroundResource( R.drawable.tap_pink_right_s );
                button_normal.setBackgroundResource( R.drawable.tap_pink_center_n );
                button_slower.setBackgroundResource( R.drawable.tap_pink_left_n );

                // Group 2 is the fast list in m_items, so redrawing the list switches its rows to
                // that group.
                index = 2;
                listAdapter.notifyDataSetChanged();
            }
        } );

        button_normal.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button_faster.setTextColor( getResources().getColor( R.color.select_color ) );
                button_normal.setTextColor( Color.parseColor( "#2c2c2c" ) );
                button_slower.setTextColor( getResources().getColor( R.color.select_color ) );

                button_faster.setBackgroundResource( R.drawable.tap_pink_right_n );
                button_normal.setBackgroundResource( R.drawable.tap_pink_center_s );
                button_slower.setBackgroundResource( R.drawable.tap_pink_left_n );

                index = 1;
                listAdapter.notifyDataSetChanged();
            }
        } );

        button_slower.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                button_faster.setTextColor( getResources().getColor( R.color.select_color ) );
                button_normal.setTextColor( getResources().getColor( R.color.select_color ) );
                button_slower.setTextColor( Color.parseColor( "#2c2c2c" ) );

                button_faster.setBackgroundResource( R.drawable.tap_pink_right_n );
                button_normal.setBackgroundResource( R.drawable.tap_pink_center_n );
                button_slower.setBackgroundResource( R.drawable.tap_pink_left_s );

                index = 0;
                listAdapter.notifyDataSetChanged();
            }
        } );

        seekBar = findViewById( R.id.seek_bar_time );
        seekBar.setProgress( 0 );
        seekBar.setOnSeekBarChangeListener( new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged( SeekBar seekBar, int progress, boolean fromUser ) {
                // Only user drags seek. The handler's setProgress calls report fromUser as false,
                // so playback updates don't feed back into seekTo.
                if ( PlayerManager.getMediaPlayer() != null && fromUser )
                    PlayerManager.getMediaPlayer().seekTo( progress );
            }

            @Override
            public void onStartTrackingTouch( SeekBar seekBar ) {

            }

            @Override
            public void onStopTrackingTouch( SeekBar seekBar ) {

            }
        } );

        // A white fill is clipped from the left over a track in line_color. The ClipDrawable shows
        // only the share given by its level, which follows the bar's progress.
        GradientDrawable progress = new GradientDrawable();
        progress.setColor( Color.WHITE );
        ClipDrawable clip = new ClipDrawable(progress, Gravity.LEFT, ClipDrawable.HORIZONTAL);

        GradientDrawable background = new GradientDrawable();
        background.setColor( getResources().getColor( R.color.line_color ) );

        Drawable[] array = new Drawable[2];
        array[0] = background;
        array[1] = clip;

        LayerDrawable layer = new LayerDrawable(array);
        seekBar.setProgressDrawable(layer);

        button_lyrics = findViewById(R.id.image_cancel);
        button_lyrics.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // The cancel image hides the lyrics and itself, and image_lyrics shows both again.
                text_lyrics.setVisibility( View.GONE );
                button_lyrics.setVisibility( View.GONE );
            }
        } );
        findViewById( R.id.image_lyrics ).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                text_lyrics.setVisibility( View.VISIBLE );
                button_lyrics.setVisibility( View.VISIBLE );
            }
        } );

        findViewById(R.id.image_add).setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                // Adding to a list needs a member level above 1. The list screen receives the
                // song's title, idx and tag.
                int level = SharedData.shared().loadIntData("MemberLevel");
                if (level > 1) {
                    Bundle data = new Bundle();
                    data.putBoolean("system", true);
                    data.putString("title", baseTitle );
                    data.putString("idx", idx);
                    data.putString("tag", tag);
                    jumpTo(MusicListActivity.class, data );

                } else {
                    toast(getString(R.string.TextCheckLevel));
                }
            }
        } );

        image_head = findViewById( R.id.play_head );
        image_play = findViewById( R.id.play_image );
        // Tag "0" means stopped or paused and "1" means playing. The click handler branches on it,
        // and handler, onPrepared and onResume keep it in step with the icon.
        image_play.setTag("0");
        image_play.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if ( image_play.getTag().equals("0") ) {
                    if ( TextUtils.isEmpty( playUrl ) )
                        return;

                    // With no player yet, setPlayerUrl builds one, and the prepared listener
                    // starts it and flips the button. Otherwise the existing player resumes.
                    if ( PlayerManager.getMediaPlayer() == null ) {
                        setPlayerUrl(playUrl);

                    } else {
                        image_play.setBackgroundResource( R.drawable.icon_player_view_pause );
                        image_play.setTag("1");
                        PlayerManager.shared().playMusic();
                    }

                } else {
                    image_play.setBackgroundResource( R.drawable.icon_player_view_play );
                    image_play.setTag("0");
                    PlayerManager.shared().pauseMusic();
                }

                // Runs for both play and pause, so MainActivity's sendOnChannel runs 200 ms after
                // the state change.
                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().sendOnChannel();
                    }
                }, 200 );
            }
        } );

        text_lyrics = findViewById( R.id.text_lyrics );
        // Lets long lyrics scroll inside the text view.
        text_lyrics.setMovementMethod( ScrollingMovementMethod.getInstance() );

        text_composer = findViewById( R.id.play_composer );
        text_title = findViewById( R.id.play_title );

        text_start = findViewById( R.id.play_start );
        text_end = findViewById( R.id.play_end );
    }

    /**
     * Stops the old progress thread before replacing the player, so the thread can't read the old
     * one. Listeners go on the new player: onPrepared sets the bar's max to the duration before
     * starting MusicThread, whose loop ends when progress reaches that max.
     */
    public void setPlayerUrl(String url) {
        if (thread != null)
            destroyThread();

        PlayerManager.shared().pauseMusic();
        PlayerManager.shared().setMediaPlayer( url );

        PlayerManager.getMediaPlayer().setOnPreparedListener( new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared( MediaPlayer mp ) {
                image_play.setBackgroundResource( R.drawable.icon_player_view_pause );
                image_play.setTag("1");
                PlayerManager.shared().playMusic();

                int duration = mp.getDuration();
                seekBar.setMax( duration );
                text_end.setText( Util.getTime(duration) );
                thread = new MusicThread();
                thread.start();

            }
        } );

        PlayerManager.getMediaPlayer().setOnCompletionListener( new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion( MediaPlayer mp ) {
                int level = SharedData.shared().loadIntData("MemberLevel");
                // On completion, only level-1 members see the level notice, and its button just
                // closes it.
                if (level == 1) {
                    m_dialog = new AlertDialog.Builder(PlayerActivity.this).create();
                    m_dialog.setTitle(getString(R.string.TextLevel));
                    m_dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {

                        }
                    } );
                    m_dialog.show();
                }
            }
        } );
    }

    /**
     * Interrupts the thread, sleeping or running, and clears the field in every case, even if
     * interrupt throws. A stopped thread still posts what 1 as it exits, which resets the play
     * button; waiting for it to end queues that message before anything a new player posts.
     */
    private void destroyThread() {
        try {
            if ( thread != null ) {
                try {
                    thread.interrupt();
                    thread.join();

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();

        } finally {
            thread = null;
        }
    }

    @Override
    protected void onViewClick( View v ) {

    }

    @Override
    protected void getBundle( Bundle extras ) {
        // Each value is taken only when present, so missing extras keep the current title and idx.
        if ( extras.getString("title") != null )
            baseTitle = extras.getString("title");

        if ( extras.getString("idx") != null )
            idx = extras.getString("idx");
    }

    @Override
    protected void formatViews() {

    }

    @Override
    protected void formatData() {
    }

    @Override
    public void onClick( View v ) {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Pausing here keeps the shared player from playing on after this screen closes.
        PlayerManager.shared().pauseMusic();
        finish();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the progress thread so it doesn't keep posting while the screen is hidden.
        if (thread != null)
            destroyThread();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides base_player_view while this screen is shown.
        findViewById(R.id.base_player_view).setVisibility(View.GONE);
        // The progress thread stopped in onPause starts again while this screen's song plays.
        if ( thread == null && !TextUtils.isEmpty( playUrl ) && PlayerManager.getMediaPlayer() != null
                && PlayerManager.getMediaPlayer().isPlaying() ) {
            image_play.setBackgroundResource( R.drawable.icon_player_view_pause );
            image_play.setTag("1");
            thread = new MusicThread();
            thread.start();
        }
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setTitle( baseTitle );
        listView = findViewById( R.id.play_list_view );
        listView.setOnItemClickListener( new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {
                // a speed group holds as many entries as the list has rows
                BaseItem item = m_items.get(position + (index * listAdapter.getCount()));
                int level = SharedData.shared().loadIntData("MemberLevel");
                // Rows with an empty title, and members at level 1 or below, get the level notice
                // instead of playing.
                if ( item.getTitle().isEmpty() || level <= 1 ) {
                    m_dialog = new AlertDialog.Builder(PlayerActivity.this).create();
                    m_dialog.setTitle(getString(R.string.TextLevel));
                    m_dialog.setButton(AlertDialog.BUTTON_POSITIVE, getString(R.string.Confirm), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which ) {

                        }
                    } );
                    m_dialog.show();
                    return;
                }

                tag = item.getType();
                idx = item.getIdx();
                playUrl = item.getUrl();
                setTitle( item.getTitle() );

                text_title.setText( item.getTitle() + item.getName() );
                // Redraws the list so the highlight moves to the row whose type now equals tag.
                listAdapter.notifyDataSetChanged();

                // The button shows as stopped until the new player is prepared, when onPrepared
                // switches it to pause. A row with no URL stays stopped.
                image_play.setTag("0");
                image_play.setBackgroundResource( R.drawable.icon_player_view_play );
                if ( TextUtils.isEmpty( playUrl ) )
                    return;

                setPlayerUrl(playUrl);
                PlayerManager.shared().setPlayingUrl(playUrl);
                PlayerManager.shared().setPlayingTitle(item.getTitle());
                PlayerManager.shared().setPlayingComposer(item.getName());
                // The cover passed to PlayerManager is taken from image_head, which must hold a
                // BitmapDrawable at this point.
                BitmapDrawable bd = (BitmapDrawable)image_head.getDrawable();
                Bitmap bitmap = bd.getBitmap();
                PlayerManager.shared().setPlayingBitmap(bitmap);

                new Handler().postDelayed( new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.getInstance().sendOnChannel();
                    }
                }, 200 );
            }
        } );
        // Runs after the click listener is set, and the adapter is attached only when the response
        // arrives.
        requestData();
    }

    /**
     * All versions sit in one list: the slow group, then nomal, then fast. Each group is addressed
     * as position + index * rows.
     */
    private ArrayList<BaseItem> m_items;

    public void requestData() {
        // POSTs 05_song_info with the member level and song_idx, and the callback fills the header
        // and m_items.
        HttpManager api = new HttpManager( "05_song_info", HttpManager.Method.POST );
        api.add( "mb_level", SharedData.shared().loadData("MemberLevel") );
        api.add( "song_idx", idx );

        api.run( new HttpManager.HttpCallbackObject() {
            @Override
            public void callback( JSONObject object ) {
                Util.log( "musicList json result : " + object.toString() );

                try {
                    // m_items is rebuilt only when currentPage is 1; otherwise the parsed items
                    // are appended to it.
                    if ( currentPage == 1 )
                        m_items = new ArrayList<BaseItem>();

                    String result = Util.getDecodingStr( object, "result" );
                    if ( result.equals("ok") ) {
                        // The response tag names the version to start on. The loops below pick the
                        // group and playUrl of the item with that type, and the last match wins.
                        tag = Util.getDecodingStr( object, "tag" );
                        PlayerManager.shared().setMediaPlayer( "" );

                        text_title.setText( Util.getDecodingStr( object, "name" ) );
                        text_lyrics.setText( Util.getDecodingStr( object, "lyrics" ) );
                        text_composer.setText( Util.getDecodingStr( object, "composer" ) );
                        Util.loadImageUrl( object.optString("img_url"), image_head );

                        // Names are assigned by position within a group: row i of every group gets
                        // images[i]. The name is later read as the drawable icon_speed_ plus that
                        // name.
                        String[] images = {"plus4", "plus3", "plus2", "plus1", "0", "minus1", "minus2", "minus3", "minus4" };
                        // Each group key must be present, or getJSONArray throws and parsing stops
                        // at that group.
                        JSONArray array = object.getJSONArray("slow");
                        for ( int i = 0; i < array.length(); i++ ) {
                            JSONObject o = (JSONObject) array.get(i);
                            String title = o.optString("name");
                            String detail = o.optString("state");

                            BaseItem item = new BaseItem( title, detail );
                            item.setUrl( o.optString("sl_url") );
                            item.setType( o.optString("tag") );
                            item.setIdx( o.optString("idx") );
                            item.setImageUrl( images[i] );
                            m_items.add( item );
                            if ( item.getType().equals(tag) ) {
                                index = 0;
                                playUrl = o.optString("sl_url");
                            }
                        }

                        array = object.getJSONArray("nomal");
                        for (int i = 0; i < array.length(); i++) {
                            JSONObject o = (JSONObject) array.get(i);
                            String title = o.optString("name");
                            String detail = o.optString("state");

                            BaseItem item = new BaseItem( title, detail );
                            item.setUrl( o.optString("sl_url") );
                            item.setType( o.optString("tag") );
                            item.setIdx( o.optString("idx") );
                            item.setImageUrl( images[i] );
                            m_items.add( item );
                            if ( item.getType().equals(tag) ) {
                                index = 1;
                                playUrl = item.getUrl();
                            }
                        }

                        array = object.getJSONArray("fast");
                        for ( int i = 0; i < array.length(); i++ ) {
                            JSONObject o = (JSONObject) array.get(i);
                            String title = o.optString("name");
                            String detail = o.optString("state");

                            BaseItem item = new BaseItem( title, detail );
                            item.setUrl( o.optString("sl_url") );
                            item.setType( o.optString("tag") );
                            item.setIdx( o.optString("idx") );
                            item.setImageUrl( images[i] );
                            m_items.add( item );
                            if ( item.getType().equals(tag) ) {
                                index = 2;
                                playUrl = o.optString("sl_url");
                            }
                        }

                        // The adapter is set only after all three groups are added, since getCount
                        // divides the total by three.
                        listAdapter = new PlayerAdapter( mContext );
                        listView.setAdapter( listAdapter );
                    }

                } catch ( JSONException e ) {
                    e.printStackTrace();
                    // A JSON error still attaches an adapter over whatever items were parsed
                    // before it.
                    listAdapter = new PlayerAdapter( mContext );
                    listView.setAdapter( listAdapter );
                }
            }
        });
    }

    public class PlayerAdapter extends ArrayAdapter<BaseItem> {
        private LayoutInflater inflater;

        PlayerAdapter( final Context context ) {
            // Rows come from m_items rather than the adapter's own storage, so getCount and
            // getView read that list directly.
            super( context, R.layout.cell_speed );
            this.inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
        }

        @Override
        public int getCount() {
            // Assumes three groups of equal size: 27 items give 9 rows and 15 items 5. Rows are
            // read from the group chosen by `index`.
            return m_items.size() / 3;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent ) {
            // The row position is offset by the chosen group's start. With 9 rows and index 2
            // (fast), row 0 reads item 18.
            final BaseItem item = m_items.get(position + (index * getCount()));

            View view = convertView;
            // Reuses a recycled row when the list passes one.
            if ( view == null ) {
                view = this.inflater.inflate( R.layout.cell_speed, parent, false );
            }

            if ( item != null ) {
                TextView title = view.findViewById(R.id.speed_title);
                title.setText( item.getTitle() );
                TextView name = view.findViewById(R.id.speed_detail);
                name.setText( item.getName() );

                ImageView image = view.findViewById(R.id.image_speed);
                String imageName = "icon_speed_" + item.getImageUrl();
                image.setBackgroundResource( getImageID(imageName) );

                // Highlights the row for the selected version.
                if ( item.getType().equals(tag) )
                    view.setBackgroundResource( R.drawable.bg_header );
                else
                    view.setBackgroundResource( R.drawable.bg_back );
            }
            return view;
        }
    }

    /**
     * Looks up a drawable id by field name through reflection on R.drawable, and returns -1 when
     * no field has that name. getInt ignores its argument because the field is static.
     */
    public static int getImageID( String name ) {
        int resID = -1;
        try {
            Field resource = R.drawable.class.getField(name);
            resID = resource.getInt(name);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resID;
    }

    class MusicThread extends Thread {
        @Override
        public void run() {
            super.run();

            // Runs while the bar is short of its max and the thread isn't interrupted; the max is
            // the duration set in onPrepared.
            while( ( seekBar.getProgress() < seekBar.getMax() ) && !isInterrupted() ) {
                try {
                    // Posting every 100 ms moves the bar about ten times a second.
                    sleep(100);
                    int position = PlayerManager.getMediaPlayer().getCurrentPosition();

                    Message msg = new Message();
                    msg.what = 0;
                    msg.obj = position;
                    handler.sendMessage(msg);

                } catch ( InterruptedException e ) {
                    // sleep clears the interrupt flag when it throws, so the loop must break here
                    // rather than rely on isInterrupted.
                    e.printStackTrace();
                    break;
                } catch ( IllegalStateException e ) {
                    // A player in the wrong state skips this tick, and the loop tries again.
                    e.printStackTrace();
                } catch ( NullPointerException e ) {
                    // With no player, the loop stops.
                    e.printStackTrace();
                    break;
                }
            }

            // Posted when the loop ends, so the play button and bar reset after the song finishes
            // or the thread is stopped.
            Message msg = new Message();
            msg.what = 1;
            handler.sendMessage(msg);
        }
    }
}
