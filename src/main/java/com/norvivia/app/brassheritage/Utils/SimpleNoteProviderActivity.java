package com.norvivia.app.brassheritage.Utils;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

/**
 * Full-screen text editor opened by ManagedActivity.getLargeFormattedText for
 * GET_LARGE_STRING_CODE. Extras: title, hint, text, showeditor (false = read only, no SAVE) and
 * minchars (the fewest characters SAVE accepts; -1 = no minimum). SAVE returns RESULT_OK with the
 * text in the extra "text"; back returns RESULT_CANCELED.
 */
public class SimpleNoteProviderActivity extends ManagedActivity {
    private static final int SAVE_ID = Menu.FIRST;
    EditText editText;
    boolean showEditor;
    int minChars;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.note_provider);

        Intent intent = getIntent();
        String title = intent.getStringExtra("title");
        showEditor = intent.getBooleanExtra("showeditor", true);
        minChars = intent.getIntExtra("minchars", -1);

        setTitle(title);
        ((TextView) findViewById(R.id.news_title)).setText(title);
        editText = findViewById(R.id.text);
        editText.setHint(intent.getStringExtra("hint"));
        editText.setText(intent.getStringExtra("text"));
        editText.setEnabled(showEditor);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (showEditor) {
            menu.add(Menu.NONE, SAVE_ID, Menu.NONE, "SAVE").setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == SAVE_ID) {
            String text = editText.getText().toString();
            if (text.trim().length() < minChars) {
                toast("Please enter at least " + minChars + " characters");
                return true;
            }
            setResult(RESULT_OK, new Intent().putExtra("text", text));
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
