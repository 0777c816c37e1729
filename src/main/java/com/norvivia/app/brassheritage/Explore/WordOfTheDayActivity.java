/*
 * Shows one word per day and plays it on tap. The fetched word and the date it was fetched on are
 * cached through global.readrec and saverec under "word_of_day_content" and "word_of_day".
 * refreshUI calls the server only when the stored date differs from Global.getDate(); otherwise it
 * reuses the cached text. Both paths end in showWordOfDay, which parses the text and binds the
 * click. A swipe refresh runs refreshUI again, so on the same day it only redisplays the cached
 * word.
 */
package com.norvivia.app.brassheritage.Explore;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

public class WordOfTheDayActivity extends ManagedActivity {

    JcPlayerView jcPlayerView;
    SwipeRefreshLayout swipeRefreshLayout;
    String wordOfDayContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wordof_the_day);
        setTitle("Word of the Day");

        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(()->{
            refreshUI();
        });

        jcPlayerView = findViewById(R.id.jcplayer);

        refreshUI();
    }


    //refresh ui
    @Override
    public void refreshUI(){
        swipeRefreshLayout.post(()->{
            String oldSaveDate = global.readrec("word_of_day","");
            swipeRefreshLayout.setRefreshing(true);
            // The cached content is read before the date check so that the same-day branch has
            // text to show.
            wordOfDayContent = global.readrec("word_of_day_content","");
            if(!(oldSaveDate.equalsIgnoreCase(Global.getDate()))){
                getWordOfTheDay(response -> {
                    wordOfDayContent = (String) response;
                    // Date and content are saved only when a response arrives. After a failed
                    // request the old date stays, so the next refresh tries the server again.
                    global.saverec("word_of_day", Global.getDate());
                    global.saverec("word_of_day_content", wordOfDayContent);
                    swipeRefreshLayout.setRefreshing(false);
                    showWordOfDay(wordOfDayContent);
                });
            }else{
                swipeRefreshLayout.setRefreshing(false);
                showWordOfDay(wordOfDayContent);
            }
        });
    }

    //show word
    private void showWordOfDay(String response){
            Log.d("wwordfotheday",response);

            try {
                // The word row is made visible before parsing. If parsing fails or yields no word,
                // get(0) throws, the catch swallows it, and the label and click handler are left
                // unchanged.
                findViewById(R.id.dayword).setVisibility(View.VISIBLE);
                // Only the first parsed word is used; the label then reads, for example, Word of
                // the day - "brass".
                Word word = Word.parse(response).get(0);

                ((TextView)findViewById(R.id.word_text)).setText("Word of the day - \""+word.getWord()+"\"");

                findViewById(R.id.dayword).setOnClickListener(v -> {
                    playWord(jcPlayerView,word);
                });
            }catch (Exception e){

            }
    }

//get word of the day
    void getWordOfTheDay(OnActionCompleteListener listener){
        InternetReader reader = new InternetReader(this);
        reader.setUrl("newfunctions.php?getrandomword=true");
        reader.addParams("myid",getCurrentUser().getId());
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading account details");
        // The raw response is passed to the listener unchanged, and refreshUI casts it to String.
        // On error the listener is never called; only the toast appears and the spinner stops.
        reader.setOnInternetCompleteListener(response -> listener.onComplete(response));
        reader.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        reader.start();
    }

}
