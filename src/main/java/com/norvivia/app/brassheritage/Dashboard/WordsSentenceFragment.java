/*
 * Lists the words fetched from the server, narrows them as the user types, and opens a word when
 * its row is tapped. A demo account is limited to the first two rows. loadPage fills the shared
 * wordArrayList in place and tells the adapter to redraw. It runs once after setup, on every
 * swipe-to-refresh, and from refreshFragment. A per-day flag in global storage changes how the
 * cached list is requested on the first load of each date. Other buttons send a word suggestion as
 * a WhatsApp message or open MyWordListActivity.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.example.jean.jcplayer.JcPlayerView;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

public class WordsSentenceFragment extends BaseFragment {
    SwipeRefreshLayout swipeRefreshLayout;


    DynamicListAdapter dynamicListAdapter;
    JcPlayerView jcPlayerView;

    @Override
    public void setUpView(View parent) {
        ListView listView = parent.findViewById(R.id.listView);
        EditText contentTF = parent.findViewById(R.id.finderTV);
        jcPlayerView = parent.findViewById(R.id.jcplayer);
        parent.findViewById(R.id.suggester).setOnClickListener( v -> addNewSuggestion());
        parent.findViewById(R.id.card2).setOnClickListener( v -> managedActivity.startActivity(MyWordListActivity.class));
        contentTF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                    // Filters on each keystroke; this relies on dynamicListAdapter having been
                    // assigned further down in this method before any text changes.
                    dynamicListAdapter.getFilter().filter(s);

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        swipeRefreshLayout = parent.findViewById(R.id.activity_main_swipe_refresh_layout);

        // The adapter is given wordArrayList itself. loadPage refills that final list with clear
        // and addAll, then notifies the adapter, rather than building a new list.
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(wordArrayList, managedActivity) {
            @Override
            public View setUpView(View parent, Object object, int position) {
                TextView wordText = parent.findViewById(R.id.textView);
                Word word = (Word) object;
                wordText.setText(word.getWord());
                parent.setOnClickListener( v -> {
                    // position is zero-based, so a demo account can open rows 0 and 1 only. For
                    // example, tapping position 2 shows the alert, and choosing "CREATE MY
                    // ACCOUNT" logs the user out.
                    if(managedActivity.getMyAccountSingleton().isDemoAccount() && position > 1){
                        managedActivity.showAlert("This is a demo account. Only the first 2 lessons are available", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                managedActivity.logout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "CREATE MY ACCOUNT", "DISMISS");

                    }else {
                        word.viewWord(managedActivity);
                    }
                });


                return parent;
            }

            @Override
            public boolean isFiltered(Object object, String keyword) {
                Word word = (Word) object;

                // The match is case-insensitive and by substring. An empty keyword matches every
                // word because contains("") is true.
                if(word.getWord().toLowerCase().contains(keyword.toLowerCase()) ){
                    return true;
                }
                return false;
            }

            @Override
            public int getView(int position, Object object) {
                // Every row uses the same word_item layout, whatever the position or object.
                return R.layout.word_item;
            }
        });

        swipeRefreshLayout.setOnRefreshListener( () -> loadPage());
        // Posting defers the first load to the view's message queue, so the spinner is turned on
        // once the layout is in place.
        swipeRefreshLayout.post( () -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });


    }

    private void addNewSuggestion() {
        managedActivity.showTextProviderDialog("Type suggested word", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                // The typed text is appended to a message naming the app and sent to
                // Global.customerCareLine.
                managedActivity.sendWhatsAppMessage(Global.customerCareLine, "Suggested word for " + getString(R.string.app_name) + " word library - " +text);
            }

            @Override
            public void onCancel() {

            }
        }, "SUBMIT", "CANCEL");
    }
    /**
     * Shared between the adapter and loadPage; it is final so both always refer to the same list.
     */
    final ArrayList<Word> wordArrayList = new ArrayList<>();
    void loadPage(){
        // The key carries today's date, so the flag resets each day. For example, on the first
        // load of a date readrec returns the default "false" and isRefreshed is false.
        boolean isRefreshed = Global.toBoolean(managedActivity.global.readrec("word_"+ Global.getDate(), "false"));
                InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getwordlist=true");
        internetReader.addParams("myid", managedActivity.getCurrentUser().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading account details");
        internetReader.setOnInternetCompleteListener( response -> {
            // Replaces the whole contents with the parsed response rather than appending to the
            // previous load.
            wordArrayList.clear();
            wordArrayList.addAll(Word.parse(response));

                    dynamicListAdapter.notifyDataSetChanged();




            swipeRefreshLayout.setRefreshing(false);

            // Only a successful response marks today as loaded. After that, later loads on the
            // same date pass false as the second argument to loadFromCache.
            if(!isRefreshed)
                managedActivity.global.saverec("word_"+ Global.getDate(), "true");

        });
        internetReader.setOnErrorListener( error -> {
            // On failure the list keeps its previous contents and the day's flag stays unset, so
            // the next attempt still passes true.
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        // The second argument is true only until a load on the current date has succeeded.
        internetReader.loadFromCache("word_list", !isRefreshed, true);
    }

    @Override
    public int getLayout() {
        return R.layout.sentence_fragment;
    }

    @Override
    public void refreshFragment() {
        // If this runs before setUpView has set swipeRefreshLayout, the null dereference is caught
        // and nothing is loaded.
        try {
            swipeRefreshLayout.post(() -> {
                swipeRefreshLayout.setRefreshing(true);
                loadPage();
            });
        }catch (Exception e){

        }
    }
}
