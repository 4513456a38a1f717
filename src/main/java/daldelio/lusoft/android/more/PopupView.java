/*
 * Full-screen popup activity that reads a JSON string from the "json" extra, takes the first
 * object of the array found in it, and shows its pp_url image. Tapping the image closes the popup
 * and opens pp_link. The cancel button and the back key only close it. A checkbox switches between
 * two images and, through Util.saveData, stores today's date or an empty string under the popup's
 * pp_idx.
 */
package daldelio.lusoft.android.more;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import daldelio.lusoft.android.R;
import daldelio.lusoft.android.util.Util;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PopupView extends AppCompatActivity {

    private static ImageView imageView;
    private static ImageView buttonCheck;

    private static TextView textView;

    /**
     * First entry of the parsed array. It stays null when the extra is missing, the array is empty
     * or parsing fails, and each use checks it for null first.
     */
    JSONObject object = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // On API 21 and later, the layout extends under a transparent status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }

        setContentView(R.layout.popup_view);

        ImageView buttonCancel = findViewById(R.id.button_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        buttonCheck = findViewById(R.id.button_check);
        // The tag holds the checkbox state: "1" is checked and "0" is unchecked.
        buttonCheck.setTag("0");
        buttonCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The saved value follows the box: checking stores Util.getTodayDate() under
                // pp_idx, and unchecking stores "". If no popup data loaded, only the image
                // changes.
                if (buttonCheck.getTag().equals("0")) {
                    buttonCheck.setTag("1");
                    buttonCheck.setImageResource(R.drawable.btn_chk_s);

                    if (object != null) {
                        Util.saveData(object.optString("pp_idx"), Util.getTodayDate());
                    }
                } else {
                    buttonCheck.setTag("0");
                    buttonCheck.setImageResource(R.drawable.btn_chk_n);

                    if (object != null) {
                        Util.saveData(object.optString("pp_idx"), "");
                    }
                }
            }
        });

        imageView = findViewById(R.id.image_popup);

        // The popup loads only when the intent carries extras; otherwise it shows no image and no
        // link.
        if (getIntent() != null && getIntent().getExtras() != null) {
            requestData(getIntent().getStringExtra("json"));
        }
    }

    /**
     * Normalizes the text with getJsonStrFromNetData, then parses it as a JSONArray. A
     * JSONException is only printed, so object keeps its earlier value.
     */
    public void requestData(String result) {
        try {
            String content = getJsonStrFromNetData(result);

            JSONArray jArray = new JSONArray(content);
            // An empty array leaves object null, so no image or click handler is set.
            if (jArray.length() > 0) {
                object = jArray.optJSONObject(0);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

         if (object != null) {
             Util.loadImageUrl(object.optString("pp_url"), imageView);

             imageView.setOnClickListener(new View.OnClickListener() {
                 @Override
                 public void onClick(View v) {
                     // finish() only asks for the activity to close, so the next line still runs
                     // and opens the link after the popup.
                     finish();
                     Util.jumpWebUrl(PopupView.this, Util.getDecodingStr(object, "pp_link"));
                 }
             });
         }
    }

    /**
     * 从NETWORK中取出JSON数据
     */
    static synchronized public String getJsonStrFromNetData(String data) {
        // Keeps the text from the first "[" to the last "]". For example, `ok[{"a":1}]` gives
        // index 2, lastIndex 10 and substring(2, 11). Text with no "[" is wrapped, so
        // `{"a":1}` becomes `[{"a":1}]`. If "]" comes before "[", content stays "" and the
        // JSONArray parse in requestData fails.
        int lastIndex, index;
        String content = "";

        index = data.indexOf("[");
        lastIndex = data.lastIndexOf("]");
        if (index != -1 && lastIndex > index) {
            content = data.substring(index, lastIndex + 1);
        }

        if (index == -1) {
            content = "[" + data + "]";
        }

        return content;
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        // Back closes the popup through finish() without calling the superclass handler.
        finish();
    }

}
