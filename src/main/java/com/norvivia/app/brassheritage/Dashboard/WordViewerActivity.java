/*
 * Shows one word, passed in the launching intent as JSON, with its meaning, a play button and a
 * bookmark toggle. The bookmark state is kept in MyListDbHelper. The icon and the label are
 * derived from wordExists both when the screen opens and after each toggle, through loadBookMap.
 * Playback on the shared player is stopped when the activity is destroyed.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.graphics.Typeface;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;

import org.json.JSONException;
import org.json.JSONObject;

public class WordViewerActivity extends ManagedActivity{



    /**
     * Built once in onCreate from the "data" extra; every later step and click handler reads this
     * same object.
     */
    Word currentWord;
    JcPlayerView jcPlayerView;
    MyListDbHelper myListDbHelper;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_word_viewer);
        myListDbHelper = new MyListDbHelper(this);
        try{
            // The extra "data" must hold a JSON object string that Word can be built from, because
            // setTitle and every later step dereference currentWord.
            JSONObject jsonObject = new JSONObject(getIntent().getStringExtra("data"));
            currentWord = new Word(jsonObject);
        }catch (JSONException e){

        }

        setTitle(currentWord.getWord());
        jcPlayerView = findViewById(R.id.jcplayer);
        TextView wordTitle = findViewById(R.id.lesson_title);
        TextView definitionText = findViewById(R.id.word_meaning);
        TextView bookMapText = findViewById(R.id.bookmap_text);

        // hasMeaning chooses between the word's own meaning and an italic placeholder.
        if(currentWord.hasMeaning()){
            definitionText.setText(currentWord.getMeaning());
        }else{
            definitionText.setText("Definition not yet available");
            definitionText.setTypeface(null, Typeface.ITALIC);
        }
        wordTitle.setText(currentWord.getWord());
        // The bottomer view starts audio, not the player itself: the click hands the shared player
        // and the current word to playWord.
        findViewById(R.id.bottomer).setOnClickListener( v -> playWord(jcPlayerView, currentWord));

        ImageView bookmapImage =  findViewById(R.id.bookmap);
        // Sets the initial icon and label; the loadBookMap call at the end of onCreate sets the
        // same values again from the same query.
        bookmapImage.setImageResource(myListDbHelper.wordExists(currentWord) ?  R.drawable.label : R.drawable.label_empty);
        bookMapText.setText(myListDbHelper.wordExists(currentWord) ? "Remove" : "Bookmark");
        // Toggles the bookmark: a stored word is deleted, otherwise it is saved. The icon and text
        // are then re-read from the database.
        bookmapImage.setOnClickListener( v -> {

            if(myListDbHelper.wordExists(currentWord)){
                myListDbHelper.deleteWord(currentWord);

            }else {

                myListDbHelper.saveLesson(currentWord);
            }

            loadBookMap();
        });

        loadBookMap();
        findViewById(R.id.closer).setOnClickListener(v -> finish());
    }

    /**
     * Updates the icon and the "Remove"/"Bookmark" text from the stored state.
     */
    void loadBookMap(){
        ImageView bookmapImage =  findViewById(R.id.bookmap);

        bookmapImage.setImageResource(myListDbHelper.wordExists(currentWord) ?  R.drawable.label : R.drawable.label_empty);
        ((TextView) findViewById(R.id.bookmap_text)).setText(myListDbHelper.wordExists(currentWord) ? "Remove" : "Bookmark");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // Any exception from stopping playback is swallowed so onDestroy still completes.
            jcPlayerView.stopPlayBack();

        }catch (Exception e){

        }
    }
}
