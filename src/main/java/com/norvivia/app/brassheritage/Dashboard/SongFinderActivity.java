/*
 * Shows the songs that match a search query passed in the launching intent, and lets an admin edit
 * or delete one from a long-press menu. onCreate builds the adapter over songArrayList first, then
 * posts the first load so the refresh spinner is visible while loadPage fetches results.
 * Pull-to-refresh calls loadPage again. Each load replaces the list's contents in place and tells
 * the adapter to redraw.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Admin.NewSongActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Song;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicRecyclerAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;

import java.util.ArrayList;

public class SongFinderActivity extends ManagedActivity {
	/**
	 * Final because the adapter is given this exact instance; loadPage must clear and refill it
	 * rather than assign a new list, or the adapter would keep showing the old one.
	 */
	final ArrayList<Song> songArrayList = new ArrayList<>();
	SwipeRefreshLayout swipeRefreshLayout;
	DynamicRecyclerAdapter dynamicRecyclerAdapter;
	String query;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_song_finder);

		// If the extra is missing, query is null and string concatenation makes the title read
		// "Results for 'null'".
		query = getIntent().getStringExtra("query");
		setTitle("Results for '"+query+"'");
		swipeRefreshLayout = findViewById(R.id.activity_main_swipe_refresh_layout);
		swipeRefreshLayout.setOnRefreshListener(this::loadPage);
		// Must run before the first loadPage, whose completion listener calls notifyDataSetChanged
		// on dynamicRecyclerAdapter.
		setUpSongs();

		// Posting defers the first load until the layout is attached, so setRefreshing(true)
		// actually shows the spinner.
		swipeRefreshLayout.post(() -> {
			swipeRefreshLayout.setRefreshing(true);
			loadPage();
		});

	}

	private void loadPage(){
		InternetReader load = new InternetReader(getInstance());
		load.setUrl("brassheritage.php?findsong=true");
		load.addParams("query",query);
		load.setOnInternetCompleteListener(results -> {
			// Both the success and error listeners stop the spinner, so it never stays stuck after
			// a load ends.
			swipeRefreshLayout.setRefreshing(false);
			songArrayList.clear();
			// The whole result set replaces the old rows; if nothing matches, the list ends up
			// empty.
			songArrayList.addAll(Song.parse(results));
			dynamicRecyclerAdapter.notifyDataSetChanged();
		});
		load.setShowProgress(false);
		load.setOnErrorListener(error -> {
			toast("Could not connect");
			swipeRefreshLayout.setRefreshing(false);
		});
		load.start();
	}

	private void setUpSongs(){
		RecyclerView recyclerView = findViewById(R.id.recycler);
		dynamicRecyclerAdapter = new DynamicRecyclerAdapter(getInstance(), songArrayList) {
			@Override
			public void getView(int i, Object object, View view) {
				TextView title = view.findViewById(R.id.title);
				TextView type = view.findViewById(R.id.type);

				Song song = (Song)object;
				title.setText(song.getTitle());
				type.setText("Key "+song.getKey());

				// Listeners are set again on every bind so a recycled row acts on the song it now
				// shows, not the one it showed before.
				view.setOnClickListener(view1 -> showSong(song));
				view.setOnLongClickListener(view1 -> {
					ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
					dynamicMenuButtons.add(new DynamicMenuButton("Edit Song", ()-> {
						getAdminPermission(new PermissionRequestListener() {
							@Override
							public void onGranted() {
								Intent intent = new Intent(getInstance(), NewSongActivity.class);
								// The song goes to the editor in its string form, with edit set to
								// true.
								intent.putExtra("data",song.toString());
								intent.putExtra("edit",true);
								startActivity(intent);
							}

							@Override
							public void onDenied() {

							}
						});
					}));

					dynamicMenuButtons.add(new DynamicMenuButton("Delete Song", ()-> {
						getAdminPermission(new PermissionRequestListener() {
							@Override
							public void onGranted() {
								showAlert("This action cannot be undone", "CANCEL", "DELETE", new OnAlertButtonClickListener() {
									@Override
									public void onSelect() {

									}

									@Override
									public void onCancel() {
										// The song is deleted from the onCancel callback; onSelect
										// does nothing.
										song.delete(getInstance());
									}
								});
							}

							@Override
							public void onDenied() {

							}
						});
					}));
					showBottomSheet(song.getTitle(), dynamicMenuButtons, R.drawable.def_logo);
					// Returning true marks the long press as handled, so the row's click listener
					// does not also fire.
					return true;
				});

			}

			@Override
			public int getLayout() {
				return R.layout.song_item;
			}

			@Override
			public boolean isFiltered(Object object, String text) {
				// Always false, so no row is ever filtered out.
				return false;
			}
		};
		recyclerView.setAdapter(dynamicRecyclerAdapter);
		recyclerView.setLayoutManager(dynamicRecyclerAdapter.getVerticalLayoutManager());
	}

}
