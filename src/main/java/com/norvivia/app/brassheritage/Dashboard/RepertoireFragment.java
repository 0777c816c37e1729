/*
 * Shows the song repertoire as two lists: a row of song types and the songs of the selected type,
 * both fetched through InternetReader. A load first reads the song types through the "songtypes"
 * cache key. It picks the type whose id matches the stored last selection, and only then requests
 * songs for that id, so songs always follow types. The chosen type is kept in currentSongType and
 * in the stored "lastsongtypesel" record, which a tap on a type updates before reloading.
 * Long-pressing a song offers admin-gated edit and delete, and submitting a search opens a
 * separate finder screen.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Admin.NewSongActivity;
import com.norvivia.app.brassheritage.Object.Song;
import com.norvivia.app.brassheritage.Object.SongType;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;

import java.util.ArrayList;

public class RepertoireFragment extends BaseFragment {

    /**
     * Turned on before each load, then turned off by the songs callback or by either error
     * listener.
     */
    SwipeRefreshLayout swipeRefreshLayout;
    DynamicRecyclerAdapter dynamicRecyclerAdapter,dynamicSongTypeRecyclerAdapter;
    /**
     * Both lists are final and only cleared and refilled in place, so the instances passed to the
     * adapters at construction stay the ones holding current data.
     */
    final ArrayList<Song> songArrayList = new ArrayList<>();
    final ArrayList<SongType> songTypeArrayList = new ArrayList<>();
    /**
     * Null until the first song-types response arrives; after that it is set from that response or
     * from a tap on a type row.
     */
    SongType currentSongType;

    @Override
    public void setUpView(View v) {
        swipeRefreshLayout = v.findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(
                this::loadPage
        );
        setUpSongTypes();
        setUpSongs();

        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadPage();
        });
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Chains the two requests: getSongs is passed as the completion of getSongTypes, so it runs
     * only after currentSongType has been set from the fresh type list. If the types request
     * fails, its error listener stops the spinner and no songs are requested.
     */
    private void loadPage() {
        getSongTypes((o) -> getSongs(currentSongType.getId()));
    }

    private void setUpSongTypes() {
        RecyclerView recyclerView = root.findViewById(R.id.recycler2);
        dynamicSongTypeRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity,songTypeArrayList) {
            @Override
            public void getView(int i, Object o, View view) {
                TextView title = view.findViewById(R.id.title);
                SongType currentChart = (SongType) o;

                title.setText(currentChart.getName());
                View back = view.findViewById(R.id.back);
                if(currentChart.isSelected()){
                    back.setBackgroundColor(managedActivity.getRealColor(R.color.review_green));
                    title.setTextColor(managedActivity.getRealColor(R.color.white));
                }else{
                    back.setBackgroundColor(managedActivity.getRealColor(R.color.white));
                    title.setTextColor(managedActivity.getRealColor(R.color.black));
                }
                // The tapped id is stored before reloading. loadPage refetches the types as new
                // objects and re-selects them by the stored id, so after the reload the saved
                // value, not the flag set here, decides which row is highlighted and which songs
                // are requested.
                view.setOnClickListener(view1 -> {
                    saveLastSelection(currentChart.getId());
                    clearSelections();
                    currentChart.setSelected(true);
                    currentSongType = currentChart;
                    swipeRefreshLayout.post(() -> {
                        swipeRefreshLayout.setRefreshing(true);
                        loadPage();
                    });
                });
            }

            private void clearSelections() {
                for(SongType currentChart : songTypeArrayList){
                    currentChart.setSelected(false);
                }
            }

            @Override
            public int getLayout() {
                return R.layout.song_type_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicSongTypeRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicSongTypeRecyclerAdapter.getVerticalLayoutManager());
    }

    /**
     * Writes the same "lastsongtypesel" key that getLastSelection reads.
     */
    private void saveLastSelection(String id) {
        managedActivity.global.saverec("lastsongtypesel",id);
    }

    private void setUpSongs() {
        RecyclerView recyclerView = root.findViewById(R.id.recycler);
        dynamicRecyclerAdapter = new DynamicRecyclerAdapter(managedActivity,songArrayList) {
            @SuppressLint("SetTextI18n")
            @Override
            public void getView(int i, Object o, View view) {
                TextView songTitle = view.findViewById(R.id.title);
                TextView keyText = view.findViewById(R.id.type);

                Song current = (Song) o;

                songTitle.setText(current.getTitle());
                keyText.setText("Key "+current.getKey());

                view.setOnClickListener(view1 -> {
                    managedActivity.showSong(current);
                });

                // Builds a bottom sheet with two options, and each option asks for admin
                // permission before acting. Returning true consumes the long press, so the tap
                // listener does not also fire.
                view.setOnLongClickListener(view12 -> {
                    ArrayList<DynamicMenuButton> opts = new ArrayList<>();
                    opts.add(new DynamicMenuButton("Edit Song", () -> managedActivity.getAdminPermission(
                            new PermissionRequestListener() {
                                @Override
                                public void onGranted() {
                                    Intent newsong = new Intent(managedActivity, NewSongActivity.class);
                                    // The song goes to the editor as its toString form under
                                    // "data", together with an "edit" flag set to true.
                                    newsong.putExtra("data",current.toString());
                                    newsong.putExtra("edit",true);
                                    managedActivity.startActivity(newsong);
                                }

                                @Override
                                public void onDenied() {

                                }
                            })));
                    opts.add(new DynamicMenuButton("Delete Song", () -> managedActivity.getAdminPermission(
                            new PermissionRequestListener() {
                                @Override
                                public void onGranted() {
                                    // The deletion is placed in onCancel while onSelect is empty,
                                    // so which of the two buttons deletes depends on how showAlert
                                    // maps them to these callbacks.
                                    managedActivity.showAlert("This action cannot be undone", "CANCEL", "DELETE", new OnAlertButtonClickListener() {
                                        @Override
                                        public void onSelect() {
                                        }

                                        @Override
                                        public void onCancel() {
                                            current.delete(managedActivity);
                                        }
                                    });
                                }

                                @Override
                                public void onDenied() {

                                }
                            })));
                    managedActivity.showBottomSheet(current.getTitle(),opts, R.drawable.def_logo);
                    return true;
                });
            }

            @Override
            public int getLayout() {
                return R.layout.song_item;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        };
        recyclerView.setAdapter(dynamicRecyclerAdapter);
        recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
    }

    /**
     * Sends currentID as the "type" parameter with InternetReader's own progress display turned
     * off, so the swipe spinner is the only indicator. On success the song list is replaced, not
     * appended to. On error the previous songs stay and a toast is shown.
     */
    private void getSongs(String currentID) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("brassheritage.php?getsongs=true");
        internetReader.addParams("type", currentID);
        internetReader.setOnInternetCompleteListener(response -> {
            //            show current songs
            swipeRefreshLayout.setRefreshing(false);
            songArrayList.clear();
            songArrayList.addAll(Song.parse(response));
            dynamicRecyclerAdapter.notifyDataSetChanged();

        });
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(response -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.start();
    }

    private void getSongTypes(OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("brassheritage.php?getsongtypes=true");
        // Replaces the type list, then resolves the stored selection. For example, a stored "3"
        // checked against ids "1", "2" and "3" selects the third entry. onComplete, and therefore
        // the songs request, is reached only on this success path.
        internetReader.setOnInternetCompleteListener(response -> {
            songTypeArrayList.clear();
            songTypeArrayList.addAll(SongType.parse(response));
            //find the chart thats selected
            String currentChartID = getLastSelection();
            currentSongType = findSongTypeById(songTypeArrayList,currentChartID);
            currentSongType.setSelected(true);
            dynamicSongTypeRecyclerAdapter.notifyDataSetChanged();
            onActionCompleteListener.onComplete("");
        });
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(response -> {
            managedActivity.toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        // Unlike getSongs, which calls start(), this request goes through loadFromCache under the
        // key "songtypes".
        internetReader.loadFromCache("songtypes");
    }

    /**
     * Returns the first case-insensitive id match. When nothing matches it returns a new SongType
     * that is not in the list, so the caller never gets null, but no row in the type list ends up
     * highlighted.
     */
    private SongType findSongTypeById(ArrayList<SongType> songTypeArrayList, String currentChartID) {
        for(SongType currentChart : songTypeArrayList){
            if(currentChart.getId().equalsIgnoreCase(currentChartID)){
                return currentChart;
            }
        }
        return new SongType();
    }

    /**
     * Falls back to "1" when nothing has been saved, so a first launch looks for the type whose id
     * is "1".
     */
    private String getLastSelection() {
        return managedActivity.global.readrec("lastsongtypesel","1");
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        inflater.inflate(R.menu.menu_repertoire, menu);
        super.onCreateOptionsMenu(menu, inflater);
        manageSearchView(menu);
    }

    /**
     * A submitted query is handed to SongFinderActivity instead of filtering the lists here.
     * Returning false from submit leaves SearchView's default submit handling in place, and
     * returning true from change means typing alone does nothing.
     */
    void manageSearchView(Menu menu){
        MenuItem searchItem = menu.findItem(R.id.action_search);
        final SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        searchView.setOnQueryTextFocusChangeListener((view, b) -> {

        });

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String s) {
                findSong(s);
                return false;
            }

            @Override
            public boolean onQueryTextChange(String s) {
                return true;
            }
        });
    }

    private void findSong(String query) {
        Intent findit = new Intent(managedActivity, SongFinderActivity.class);
        findit.putExtra("query", query);
        managedActivity.startActivity(findit);
    }

    @Override
    public int getLayout() {
        return R.layout.repertoire_layout;
    }

    @Override
    public void refreshFragment() {

    }
}
