/*
 * Shows the user's bookmarked words from MyListDbHelper in a list that can be searched and pulled
 * to refresh. loadPage reloads the whole list from the database into wordArrayList, which the
 * adapter wraps. It then refreshes the adapter, stops the refresh indicator and updates the
 * empty-state view. Pull-to-refresh, refreshUI and a tap on the empty state all run it. Tapping a
 * word opens it, except that demo accounts are limited to the first two positions.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Word;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

public class MyWordListActivity extends ManagedActivity {

    /**
     * Final because the adapter holds this instance; loadPage refills it in place.
     */
    final ArrayList<Word> wordArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_word_list);
        setTitle("My Bookmarks");


        ListView listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);


        dynamicListAdapter = new DynamicListAdapter(wordArrayList, this) {
            @Override
            public View setUpView(View view, Object object, int i) {
                TextView textView = view.findViewById(R.id.textView);


                Word word = (Word) object;
                textView.setText(word.getWord());

                view.setOnClickListener(v -> {
                    // For demo accounts only positions 0 and 1 open. From position 2 on, the alert
                    // appears instead, and its CREATE MY ACCOUNT button logs out.
                    if (getMyAccountSingleton().isDemoAccount() && i > 1) {
                        showAlert("This is a demo account. Only the first 2 lessons are available", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                logout();
                            }

                            @Override
                            public void onCancel() {

                            }
                        }, "CREATE MY ACCOUNT", "DISMISS");
                        return;
                    }
                    word.viewWord(MyWordListActivity.this);
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String filter) {
                Word word = (Word) object;

                String wordString = word.getWord();
                // Case-insensitive substring match on the word text.
                return wordString.toLowerCase().contains(filter.toLowerCase());
            }

            @Override
            public int getView(int position, Object object) {
                return R.layout.word_item;
            }
        };

        listView.setAdapter(dynamicListAdapter);
        swipeRefreshLayout.setOnRefreshListener(() -> loadPage());
        // Posted to the view's message queue so the indicator turns on before the first load runs.
        // loadPage is synchronous and turns the indicator off itself.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();

        });


    }

    void loadPage() {

        wordArrayList.clear();
        wordArrayList.addAll(new MyListDbHelper(this).getSavedWords());
        dynamicListAdapter.notifyDataSetChanged();
        swipeRefreshLayout.setRefreshing(false);
        loadEmptyView();

    }

    @Override
    public void refreshUI() {
        loadPage();
    }


    public void loadEmptyView() {
        // The signup view serves as the empty state: it is visible only when no word is loaded,
        // and tapping it reloads through refreshUI.
        findViewById(R.id.signup).setVisibility(wordArrayList.size() > 0 ? View.GONE : View.VISIBLE);
        TextView emptyTop = findViewById(R.id.empty_top);
        TextView emptyCenter = findViewById(R.id.empty_bottom);

        emptyCenter.setText("Tap to refresh");
        emptyTop.setText("You have not added any word to your list yet");

        findViewById(R.id.signup).setOnClickListener(view -> refreshUI());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Student logins get no menu items, so no search either.
        if (isStudentLogin()) {
            return true;
        }
        menu.clear();
        getMenuInflater().inflate(R.menu.assessment_word, menu);
        setUpSearch(menu);
        return true;
    }

    private void setUpSearch(Menu menu) {
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Filters on every text change; a submit is consumed with no further action.
                dynamicListAdapter.getFilter().filter(newText);
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        ComponentName componentName = new ComponentName(this, MainActivity.class);
        // The search configuration comes from MainActivity's searchable info, not from this
        // activity's.
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName));
        searchView.setIconifiedByDefault(false);
    }
}
