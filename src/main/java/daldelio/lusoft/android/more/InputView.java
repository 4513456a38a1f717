/*
 * Edit screen for one name. An incoming "baseTitle" extra prefills the field. Confirm finishes
 * with RESULT_OK and the typed text under the same key. Cancel finishes without setting a result,
 * so a caller that started it for a result gets RESULT_CANCELED.
 */
package daldelio.lusoft.android.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import daldelio.lusoft.android.R;

/**
 * Asks for a name; confirm returns it as the "baseTitle" extra, cancel returns nothing.
 */
public class InputView extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.input_view);

        final EditText input = findViewById(R.id.input_text);
        String title = getIntent().getStringExtra("baseTitle");
        if (title != null) {
            input.setText(title);
        }

        findViewById(R.id.input_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read at tap time, so edits made after prefilling are returned; an
                // empty field returns "".
                setResult(RESULT_OK, new Intent().putExtra("baseTitle", input.getText().toString()));
                finish();
            }
        });
        findViewById(R.id.input_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
