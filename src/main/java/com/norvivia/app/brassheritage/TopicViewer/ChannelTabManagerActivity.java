/*
 * Lets a user manage the sections (tabs) of one group. The group arrives as the "data" intent
 * extra, and its tabs fill `groupTabs`, the list that backs the adapter. Tapping a row opens a
 * bottom sheet to rename, reorder or delete that tab, and the add menu item or the empty
 * placeholder creates one. Each action sends one server request and, on an "OK" reply, calls
 * `reloadPage`, which refills `groupTabs` in place and re-evaluates the placeholder.
 * `setUpActivity` must finish before any reload, because it creates `group` and `adapter`.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

public class ChannelTabManagerActivity extends ManagedActivity {
    public DynamicListAdapter adapter;
    public ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Final and shared with the adapter: every refresh clears and refills this same instance so
     * the adapter keeps seeing current data.
     */
    final ArrayList<GroupTab> groupTabs=new ArrayList<>();
    Group group;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel_tab_manager);

        listView=(ListView)findViewById(R.id.listView);
        TextView emptytop=findViewById(R.id.empty_top);
        TextView emptybottom=findViewById(R.id.empty_bottom);
        emptytop.setText("You haven't created any section yet");
        emptybottom.setText("Tap to create one now. Eg. \"Video Lessons\", \"Audio Lessons\", \"Past Questions...\"");
        // The placeholder doubles as a create button; it stays hidden until `setUpEmptyLayout`
        // knows whether any tabs exist.
        findViewById(R.id.empty_Layout).setOnClickListener(v -> createNewTab());
        findViewById(R.id.empty_Layout).setVisibility(View.GONE);



        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(this::reloadPage);
        setUpActivity();
    }

    public void setUpActivity() {
        try {
            // A missing or unparseable extra makes the constructor throw, and the early return
            // keeps the rest of the setup from touching a null `group`.
            group=new Group(getIntent().getStringExtra("data"));

        }
        catch (Exception ex){
            // Missing or malformed group data: there is no group to manage.
            toast("Could not find channel");
            finish();
            return;
        }
        setTitle(group.getName());
        setTitle("Channel Sections");
        // Seeds the list from the intent's copy of the group, so tabs show without waiting for a
        // network round trip.
        groupTabs.addAll(group.getGroupTabs());

        setUpEmptyLayout();

        // Every row uses the same layout and `isFiltered` never excludes anything. Each row's
        // listeners capture that row's `tab`, so the bottom sheet actions act on the tapped tab.
        adapter=new DynamicListAdapter(groupTabs,this) {
            @Override
            public View setUpView(View view, Object listData, int index) {
                final GroupTab tab = (GroupTab) listData;
                ((TextView)view.findViewById(R.id.text1)).setText(tab.getName());
                view.setOnClickListener(v -> {
                    ArrayList<DynamicMenuButton> buttons=new ArrayList<>();
                    buttons.add(new DynamicMenuButton("Rename Tab", () -> showTextProviderDialog("Type New Name", tab.getName(), InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                        @Override
                        public void onSelection(String text) {
                            renameTab(tab,text);
                        }
                        @Override
                        public void onCancel() {}
                    })));
                    // The typed text goes to the server unchanged as the level; the server's reply
                    // decides whether it is accepted.
                    buttons.add(new DynamicMenuButton("Update Tab Order", () -> showTextProviderDialog("Type New Tab Level", tab.getLevel(), InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                        @Override
                        public void onSelection(String text) {
                            updateTabLevel(tab,text);
                        }
                        @Override
                        public void onCancel() {}
                    })));
                    buttons.add(new DynamicMenuButton("Delete Tab", () -> showAlert("Click delete to remove this tab", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            removeTab(tab);
                        }

                        @Override
                        public void onCancel() {
                        }
                    }, "Delete", "Cancel")));

                    showBottomSheet(tab.getName(),buttons,R.drawable.def_logo);

                });
                return view;
            }

            @Override
            public boolean isFiltered(Object key, String query) {
                return false;
            }

            @Override
            public int getView(int pos, Object listData) {
                return R.layout.settings_fragment_item;
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Sends the tab id and new level. A reply of "OK" in any letter case counts as success; a null
     * reply is not success, and any other text is shown to the user as the message. Connection
     * failures only toast, so the list is left as it was.
     */
    public void updateTabLevel(GroupTab tab, String text) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?settablevel=true");
        reader.addParams("tabid", tab.getId());
        reader.addParams("level", text);
        reader.setProgressMessage("Updating tab order. Please wait");
        reader.setOnErrorListener(error -> {
            toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(result -> {
            if ("OK".equalsIgnoreCase(result)) {
                toast("Tab order updated");
                reloadPage();
            } else
                toast(result);
        });
        reader.start();
    }

    /**
     * Same request pattern as `updateTabLevel`, sending the tab id with the new name.
     */
    public void renameTab(GroupTab tab, String title) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?edittab=true");
        reader.addParams("tabid", tab.getId());
        reader.addParams("name", title);
        reader.setProgressMessage("Renaming tab. Please wait");
        reader.setOnErrorListener(error -> {
            toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(result -> {
            if ("OK".equalsIgnoreCase(result)) {
                toast("Tab Renamed");
                reloadPage();
            } else
                toast(result);
        });
        reader.start();

    }

    /**
     * Same request pattern, sending only the tab id; the row disappears only after `reloadPage`
     * refetches the group.
     */
    public void removeTab(GroupTab tab) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?deletetab=true");
        reader.addParams("tabid", tab.getId());
        reader.setProgressMessage("Removing tab. Please wait");
        reader.setOnErrorListener(error -> {
            toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(result -> {
            if ("OK".equalsIgnoreCase(result)) {
                toast("Tab Removed");
                reloadPage();
            } else
                toast(result);
        });
        reader.start();
    }

    /**
     * Unlike the other three requests, this one is keyed by the group id, because the tab does not
     * exist yet.
     */
    public void addTab(String title) {
        InternetReader reader = new InternetReader(this);
        reader.setUrl("functions.php?addtab=true");
        reader.addParams("groupid", group.getId());
        reader.addParams("name", title);
        reader.setProgressMessage("Creating new tab. Please wait");
        reader.setOnErrorListener(error -> {
            toast("Could not connect.");
        });
        reader.setOnInternetCompleteListener(result -> {
            if ("OK".equalsIgnoreCase(result)) {
                toast("New Tab Created");
                reloadPage();
            } else
                toast(result);
        });
        reader.start();
    }

    /**
     * Refetches the whole group by id and replaces the tab list contents rather than the list
     * object. It then stops the swipe spinner and re-checks the placeholder, so a group left with
     * zero tabs shows the create prompt.
     */
    public void reloadPage() {
        new ActionUtil(this).getGroup(group.getId(), result -> {
            groupTabs.clear();
            groupTabs.addAll(((Group) result).getGroupTabs());
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            setUpEmptyLayout();
        }, true);
    }

    public void setUpEmptyLayout() {
        // For example, 3 tabs hide the placeholder and 0 tabs show it.
        findViewById(R.id.empty_Layout).setVisibility(groupTabs.size() > 0 ? View.GONE : View.VISIBLE);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.tab_menu, menu);
        // Only the add item is handled here, so the done item from the shared menu is hidden.
        menu.findItem(R.id.done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id==R.id.add) {
            createNewTab();
        }

        // Every selection, including add, is still passed to the superclass.
        return super.onOptionsItemSelected(item);
    }

    private void createNewTab() {
        showTextProviderDialog("Type Tab Name","", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                addTab(text);
            }

            @Override
            public void onCancel() {

            }

        });
    }

    @Override
    public void onBackPressed() {
        // Back simply closes this screen.
        finish();
    }

}
