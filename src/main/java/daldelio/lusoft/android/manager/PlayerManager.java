/*
 * Runs a single shared audio player and the mini-player bar that controls it. The player, the
 * bound views, the playlist and the current index are static, so every PlayerManager instance,
 * including the one from shared(), drives the same ones. setPlayingView binds the bar and wires
 * its buttons, requestData fills playingList from the server when it is empty, and setPlayingIndex
 * shows an item and builds its player. setPlayerUrlWithoutUi starts playback once that player is
 * prepared. setPlayingView must run before setPlayingIndex, playMusic or pauseMusic, since they
 * use the bound views.
 */
package daldelio.lusoft.android.manager;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.base.BaseItem;
import daldelio.lusoft.android.ui.AlbumListActivity;
import daldelio.lusoft.android.ui.MainActivity;
import daldelio.lusoft.android.ui.PlayerActivity;
import daldelio.lusoft.android.util.SharedData;
import daldelio.lusoft.android.util.Util;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PlayerManager {

    /**
     * Replaced as a whole by requestData or setPlayingList, never cleared in place; playingIndex
     * points into it and is also stored as "PlayingIndex".
     */
    private static ArrayList<BaseItem> playingList = new ArrayList<BaseItem>();
    /**
     * Records which stored playlist id was last opened from the list button, so a second tap on
     * the same one shows CurrentPlayList instead of reopening it.
     */
    public static int PlayListID;
    private static MediaPlayer mediaPlayer;
    private static ImageView image_head, image_last, image_play, image_next, image_list;
    private static TextView text_title, text_composer;
    private static int playingIndex;
    private static RelativeLayout playingView;
    /**
     * Instance field, unlike the views: set by setPlayingIndex and read by the bar's click handler
     * for its idx and title.
     */
    private BaseItem item;
    private Handler handle;

    private static PlayerManager instance = null;

    /**
     * Creates the instance on the first call; the constructor is public too, but the static views
     * and player mean extra instances share the same playback.
     */
    public static PlayerManager shared() {
        if(instance == null) {
            instance = new PlayerManager();
        }

        return instance;
    }

    public static MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public PlayerManager() {
        // A no-argument Handler binds to the looper of the thread that constructs the manager; a
        // message with what 0 and a Bitmap obj sets the cover image.
        handle = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                if(msg.what == 0) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    image_head.setImageBitmap(bitmap);
                }

            }
        };
    }

    public void setPlayingView(RelativeLayout mainView) {

        if(mainView == null) {
            return;
        }
        mainView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = SharedData.shared().getActivity();

                // A stored playlist id of 0 counts as no playlist, so only a toast is shown.
                if(SharedData.shared().loadIntData("PlayListID") == 0) {
                    Toast.makeText(activity, activity.getString(R.string.NoPlayingList), Toast.LENGTH_SHORT).show();
                    return;
                }

                Bundle bundle = new Bundle();
                bundle.putString("type", "PlayingList");
                bundle.putString("idx", item.getIdx());
                bundle.putString("title", item.getTitle());
                Intent intent = new Intent(activity, PlayerActivity.class);
                intent.putExtra("bundle", bundle);
                activity.startActivity(intent);

            }
        });

        playingView = mainView;

        text_composer = mainView.findViewById(R.id.player_composer);
        text_title = mainView.findViewById(R.id.player_title);
        image_head = mainView.findViewById(R.id.player_head);
        image_last = mainView.findViewById(R.id.player_last);
        image_play = mainView.findViewById(R.id.player_play);
        image_next = mainView.findViewById(R.id.player_next);
        image_list = mainView.findViewById(R.id.player_list);
        // Resets the play button to its "play" state; tag "0" means the play icon is shown and "1"
        // the pause icon. The bar is synced again below when the view is rebound.
        image_play.setBackgroundResource(R.drawable.icon_player_play);
        image_play.setTag("0");
        // requestData may answer later, so the playing check below looks at whatever player
        // already exists from an earlier screen.
        if(!SharedData.shared().loadData("PlayListID").isEmpty()) {
            requestData();
            if(mediaPlayer != null) {
                if (mediaPlayer.isPlaying()) {
                    image_play.setBackgroundResource(R.drawable.icon_player_pause);
                    image_play.setTag("1");
                }
            }
        }
        image_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Each transport button does nothing while the stored playlist id is an empty
                // string.
                if(!SharedData.shared().loadData("PlayListID").isEmpty()) {
                    actionPrevMusic();
                }
            }
        });

        image_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!SharedData.shared().loadData("PlayListID").isEmpty()) {
                    actionNextMusic();
                }
            }
        });
        image_play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if(!SharedData.shared().loadData("PlayListID").isEmpty()) {
                    actionPauseMusic();
                }
            }
        });
        image_list.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                final Activity activity = SharedData.shared().getActivity();

                if(SharedData.shared().loadIntData("PlayListID") == 0) {
                    Toast.makeText(activity, activity.getString(R.string.NoPlayingList), Toast.LENGTH_SHORT).show();
                    return;
                }

                if(PlayListID == SharedData.shared().loadIntData("PlayListID")) {
                    Toast.makeText(activity, activity.getString(R.string.CurrentPlayList), Toast.LENGTH_SHORT).show();
                    return;
                }

                // Opening the playlist requires a member level above 1; lower levels only see the
                // TextCheckLevel toast.
                if(SharedData.shared().loadIntData("MemberLevel") > 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("type", "PlayingList");
                    bundle.putString("idx", SharedData.shared().loadData("PlayListID"));
                    // Recorded before starting the activity so the check above recognises the same
                    // playlist next time.
                    PlayListID = SharedData.shared().loadIntData("PlayListID");
                    Intent intent = new Intent(activity, AlbumListActivity.class);
                    intent.putExtra("bundle", bundle);
                    activity.startActivity(intent);

                }
                else {
                    Toast.makeText(activity, activity.getString(R.string.TextCheckLevel), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }

    /**
     * The pause icon is shown only when a playlist is stored, but the player starts whenever one
     * exists. MainActivity's sendOnChannel runs 200 ms later on the calling thread's looper.
     */
    public void playMusic() {
        if(!SharedData.shared().loadData("PlayListID").isEmpty()) {
            image_play.setBackgroundResource(R.drawable.icon_player_pause);
            image_play.setTag("1");
        }

        if(mediaPlayer != null)
            mediaPlayer.start();

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().sendOnChannel();
            }
        }, 200);
    }

    /**
     * The icon is switched unconditionally; pause() is called only while playing, so calling this
     * on a prepared but idle player is harmless.
     */
    public void pauseMusic() {
        image_play.setBackgroundResource(R.drawable.icon_player_play);
        image_play.setTag("0");
        if(mediaPlayer != null) {
            if(mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
        }

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                MainActivity.getInstance().sendOnChannel();
            }
        }, 200);
    }

    /**
     * Sets the field to null so the next setMediaPlayer builds a fresh player rather than reusing
     * a released one.
     */
    public void releasePlayer() {
        if(mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * An empty url only tears down the player. A player that is still playing is kept and the new
     * url ignored, which is why actionNextMusic and actionPrevMusic call pauseMusic first.
     */
    public void setMediaPlayer(String url) {
        if(url.isEmpty()) {
            if(mediaPlayer != null) {
                mediaPlayer.stop();
                mediaPlayer.release();
            }
            mediaPlayer = null;
            return;
        }
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                return;
            }
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(SharedData.shared().getActivity(), Uri.parse(url));
            // prepareAsync returns at once; nothing here starts playback, so a caller must attach
            // an OnPreparedListener as setPlayerUrlWithoutUi does.
            mediaPlayer.prepareAsync();

            mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                @Override
                public boolean onError(MediaPlayer mediaPlayer, int i, int i1) {
                    pauseMusic();
                    // Returning true marks the error handled, so MediaPlayer does not also call
                    // the completion listener.
                    return true;
                }
            });

            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    pauseMusic();
                    releasePlayer();
                    // Advances only when a later item exists: with 3 items, finishing index 1
                    // moves to 2, while finishing index 2 leaves playback stopped.
                    if(playingIndex < playingList.size() - 1)
                        actionNextMusic();

                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            MainActivity.getInstance().sendOnChannel();
                        }
                    }, 200);
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void setPlayingIndex(int index) {
        if(image_head == null) {
            return;
        }

        // An index past the end is ignored: with 3 items, index 3 changes nothing.
        if(playingList.size() <= index) {
            return;
        }

        // Persisted so requestData and actionPauseMusic can restore the same item after the player
        // or list is rebuilt.
        SharedData.shared().saveData("PlayingIndex", String.valueOf(index));
        playingIndex = index;

        item = playingList.get(index);

        text_title.setText(item.getTitle());
        text_composer.setText(item.getName());
        // Builds the player for the item without starting it.
        setMediaPlayer(item.getUrl());

        try {
            // No disk cache; a 10% thumbnail is shown first, and no_image serves as both
            // placeholder and error image.
            Glide.with(image_head.getContext())
                    .load(item.getImageUrl())
                    .fitCenter()
                    .dontAnimate()
                    .error(R.drawable.no_image)
                    .placeholder(R.drawable.no_image)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .thumbnail(0.1f)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // The cover arrives after into() returns; it replaces the placeholder.
                            if (resource instanceof BitmapDrawable) {
                                playingBitmap = ((BitmapDrawable) resource).getBitmap();
                            }
                            return false;
                        }
                    })
                    .into(image_head);
            // These cached values back the getters; playingUrl is what the action methods pass on
            // to start playback.
            playingUrl = item.getUrl();
            playingTitle = item.getTitle();
            playingComposer = item.getName();
            // Reads whatever the view holds at this moment; if that drawable is not a
            // BitmapDrawable the cast throws and the catch shows no_image as the background.
            playingBitmap = ((BitmapDrawable) image_head.getDrawable()).getBitmap();
        }catch (Exception e) {
            image_head.setBackgroundResource(R.drawable.no_image);
        }
    }

    /**
     * Sizes the target view's height to keep the bitmap's aspect ratio at the view's width. The
     * 0.1 factors cancel, so a 200x100 bitmap in a 400-wide view gives scale 2 and height 200.
     */
    public class TransformationUtils extends ImageViewTarget<Bitmap> {

        private ImageView target;

        public TransformationUtils(ImageView ImageView) {
            super(ImageView);
            target = ImageView;
        }

        @Override
        protected void setResource(Bitmap resource) {
            view.setImageBitmap(resource);
            int width = resource.getWidth();
            float scale = (float) (target.getWidth() * 0.1) / (float) (width * 0.1);
            int Height = (int) (resource.getHeight() * scale);
            ViewGroup.LayoutParams layoutParams = target.getLayoutParams();
            layoutParams.height = Height;
            target.setLayoutParams(layoutParams);
        }
    }

    /**
     * A loaded list is reused and only the stored index is reselected. Otherwise playlist pc_idx
     * is fetched, and the list is rebuilt and shown only when the result is "ok".
     */
    public void requestData() {
        if(playingList.size() > 0) {
            setPlayingIndex(SharedData.shared().loadIntData("PlayingIndex"));
            return;
        }
        HttpManager http = new HttpManager("09_playlist_list", HttpManager.Method.POST);
        http.add("pc_idx", SharedData.shared().loadData("PlayListID"));
        http.run(new HttpManager.HttpCallbackObject() {
            @Override
            public void callback(JSONObject json) {
                // A missing title, or the literal text "null", clears the stored playlist id,
                // which disables the bar's controls.
                if(Util.getDecodingStr(json, "pc_title").equals("null") || TextUtils.isEmpty(Util.getDecodingStr(json, "pc_title"))) {
                    SharedData.shared().saveData("PlayListID", "");
                    return;
                }

                try {
                    if(Util.getDecodingStr(json, "result").equals("ok")) {
                        JSONArray jarray = json.getJSONArray("playlist_songlist");
                        // A new list instead of clearing the old one, so a list handed in through
                        // setPlayingList is left untouched.
                        playingList = new ArrayList<BaseItem>();

                        for (int i = 0; i < jarray.length(); i++) {

                            JSONObject obj = (JSONObject) jarray.get(i);
                            BaseItem item = new BaseItem(obj.optString("name"), obj.optString("composer"));
                            item.setImageUrl(obj.optString("img_url"));
                            item.setIdx(obj.optString("sl_idx"));
                            item.setType(obj.optString("type"));
                            item.setUrl(obj.optString("sl_url"));

                            playingList.add(item);
                        }

                        setPlayingIndex(SharedData.shared().loadIntData("PlayingIndex"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Rebuilds the player for the url and starts it through playMusic once preparation finishes.
     */
    public void setPlayerUrlWithoutUi(String url) {
        setMediaPlayer(url);

        // An empty url leaves no player to start
        if(mediaPlayer == null) {
            return;
        }

        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                playMusic();
            }
        });

    }

    /**
     * With no player, the stored index is loaded first and its new player starts once prepared.
     */
    public void actionPauseMusic() {
        if(mediaPlayer == null) {
            setPlayingIndex(SharedData.shared().loadIntData("PlayingIndex"));
            if(mediaPlayer != null) {
                setPlayerUrlWithoutUi(playingUrl);
                return;
            }
        }

        // Toggles the state: a playing player is paused and any other is started.
        if(mediaPlayer != null){
            if (mediaPlayer.isPlaying()) {
                pauseMusic();
            }
            else
                playMusic();
        }
    }

    public void actionNextMusic() {

        // len is the last valid index; an empty list gives -1 and returns.
        int len = playingList.size() - 1;
        if(len < 0)
            return;

        pauseMusic();
        // At the last index the track is only paused: with 3 items at index 2, len equals 2 and
        // nothing advances. Otherwise setPlayerUrlWithoutUi rebuilds the player that
        // setPlayingIndex made, which is still preparing and not playing, and attaches the
        // start-on-prepared listener.
        if(len != playingIndex) {
            setPlayingIndex(playingIndex + 1);
            setPlayerUrlWithoutUi(playingUrl);
        }
    }

    public void actionPrevMusic() {

        int len = playingList.size() - 1;
        if(len < 0)
            return;

        pauseMusic();
        // At index 0 the index stays put, and the paused player is rebuilt for the same
        // playingUrl, so the first track starts again from the beginning.
        if(playingIndex > 0) {
            setPlayingIndex(playingIndex - 1);
        }
        setPlayerUrlWithoutUi(playingUrl);
    }

    /**
     * Filled by setPlayingIndex and exposed through the getters below; playingBitmap is also
     * updated when Glide delivers a BitmapDrawable.
     */
    private String playingTitle;
    private String playingComposer;
    private String playingUrl;
    private Bitmap playingBitmap;

    public void setPlayingList(ArrayList<BaseItem> list) {
        // Stores the reference as given; playingIndex is not reset, so callers should follow with
        // setPlayingIndex.
        playingList = list;
    }


    //playingUrl
    public String getPlayingUrl() {
        return playingUrl;
    }

    public void setPlayingUrl(String playingUrl) {
        this.playingUrl = playingUrl;
    }

    //playingTitle
    public String getPlayingTitle() {
        return playingTitle;
    }

    public void setPlayingTitle(String playingTitle) {
        this.playingTitle = playingTitle;
    }

    //playingComposer
    public String getPlayingComposer() {
        return playingComposer;
    }

    public void setPlayingComposer(String playingComposer) {
        this.playingComposer = playingComposer;
    }

    //playingBitmap
    public Bitmap getPlayingBitmap() {
        return playingBitmap;
    }

    public void setPlayingBitmap(Bitmap playingBitmap) {
        this.playingBitmap = playingBitmap;
    }

    /**
     * Blocking download and decode; it must run off the main thread, where Android rejects network
     * calls. Any failure is printed and null is returned. Only a 10-second connect timeout is set.
     */
    public static Bitmap getUrlImage(String url) {
        Bitmap img = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)aURL.openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setUseCaches(true);
            conn.setDoInput(true);
            conn.connect();

            // The body is the encoded image (PNG, JPEG, ...), which BitmapFactory decodes as is.
            byte[] data = readStream(conn.getInputStream());

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // With inJustDecodeBounds this pass only fills the size fields of options; no
            // inSampleSize is set, so the second pass decodes at full size.
            BitmapFactory.decodeByteArray(data, 0, data.length,options);
            options.inJustDecodeBounds = false;

            img = BitmapFactory.decodeByteArray(data, 0, data.length, options);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }

    /**
     * Copies the stream in 1024-byte chunks until read returns -1, then closes both streams; an
     * exception while reading leaves inStream open for the caller.
     */
    public static byte[] readStream(InputStream inStream) throws Exception{
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while( (len=inStream.read(buffer)) != -1){
            outStream.write(buffer, 0, len);
        }
        outStream.close();
        inStream.close();
        return outStream.toByteArray();
    }

}
