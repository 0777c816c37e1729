/*
 * Edits the text of one question: the "data" extra fills an EditText, and a row of phonemic
 * symbols is shown that insert themselves at the cursor when tapped. The save menu item posts a
 * sticky QuestionEditedEvent carrying the edited text along with the caller's "index" and
 * "listposition" extras, then closes the screen. The title is "Type question" unless a "title"
 * extra is supplied.
 */
package com.norvivia.app.brassheritage.Assessment.CBT;

import android.os.Bundle;
import android.text.Selection;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.norvivia.app.brassheritage.Events.QuestionEditedEvent;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.PhonemicSymbol;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class EnglishJaxEditorActivity extends ManagedActivity {
    EditText editText;
    /**
     * Final because the adapter holds this same list; it is refilled in place, never replaced.
     */
    final ArrayList<PhonemicSymbol> phonemicSymbolArrayList = new ArrayList<>();
    boolean isPreview = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_english_jax_editor);
        setUpActivity();
        // The default title is overwritten below when the caller passes a "title" extra.
        setTitle("Type question");
        if( getIntent().getStringExtra("title") != null) {
            setTitle(getIntent().getStringExtra("title"));
        }
    }



    public void setUpActivity () {
        editText = findViewById(R.id.edit_md);
        editText.findFocus();
        editText.requestFocus();
        // A missing "data" extra gives null, which TextView.setText shows as empty text.
        editText.setText(getIntent().getStringExtra("data"));
        setUpRecycler();
    }


    private void setUpRecycler() {
        RecyclerView symbolRecycler = findViewById(R.id.recycler);
        phonemicSymbolArrayList.clear();
        // Clearing before addAll keeps exactly one copy of the symbols if setUpRecycler runs
        // again.
        phonemicSymbolArrayList.addAll(PhonemicSymbol.getPhoneticSymbols());

        symbolRecycler.setAdapter(new DynamicRecyclerAdapter( EnglishJaxEditorActivity.this, phonemicSymbolArrayList) {
            @Override
            public void getView(int position, Object item, View view) {
                TextView txt =  view.findViewById(R.id.text1);
                PhonemicSymbol symbol = (PhonemicSymbol) item;
                txt.setText(symbol.getSymbol());
                // Each bound row's click inserts the symbol that row displays.
                view.setOnClickListener((e)->insertPhonemicSymbol(symbol));
            }

            @Override
            public int getLayout() {
                return R.layout.phoenic_symbol_item;
            }

            @Override
            public boolean isFiltered(Object item, String text) {
                return false;
            }
        });
    }

    private void insertPhonemicSymbol(PhonemicSymbol symbol) {
        // Captured before setText, because replacing the text resets the selection.
        final int currentCursorPos = editText.getSelectionStart();

        int start = editText.getSelectionStart();
        final String newText;

        int end = editText.getSelectionEnd();

        // replace the current selection with the symbol
        String dataItem = editText.getText().toString();
        // Replaces the range [start, end) with the symbol; with no selection start equals end, so
        // it is a plain insertion. Example: "kat" with "a" selected (1 to 2) and symbol "æ" gives
        // "kæt".
        newText =dataItem.substring(0,start) + symbol.getSymbol() + dataItem.subSequence(end, dataItem.length());
        editText.setText(newText);

        // The default cursor goes two characters past the old start, clamped to the text length;
        // start 1 in a 3-character result gives 3.
        int newCursorOffset = Math.min(currentCursorPos + 2, newText.length());
        int originalOffsetEnd = currentCursorPos + symbol.getSymbol().length();

        // A cursor offset of -1 puts the cursor just after the whole symbol: start 1 plus symbol
        // length 1 gives 2.
        if( symbol.getCursorOffset() == -1) {
            newCursorOffset = originalOffsetEnd;
        }
        if( newCursorOffset >= 0) {
            Selection.setSelection(editText.getText(), newCursorOffset);
        }
        else {
            // A negative computed offset falls back to the end of the inserted symbol.
            Selection.setSelection(editText.getText(), originalOffsetEnd);
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_new_notex, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if( id == R.id.save){
            saveNote();
        }
        return super.onOptionsItemSelected(item);
    }

    private void saveNote() {

        // Sticky, so the screen that opened this editor receives the edit even if it is not
        // subscribed at the moment of posting; missing index extras default to 0.
        EventBus.getDefault().postSticky(new QuestionEditedEvent(getIntent().getIntExtra("index",0), editText.getText().toString(), getIntent().getIntExtra("listposition", 0) ));
        finish();

    }
}
