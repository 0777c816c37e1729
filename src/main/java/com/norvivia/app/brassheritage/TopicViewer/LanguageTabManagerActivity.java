/*
 * Lets a user manage the tabs, or sections, of one language topic that arrives as JSON in the data
 * extra. setUpActivity parses the topic, fills sectionArrayList and binds a list whose rows open a
 * bottom sheet to rename, reorder or delete a tab, and the add menu item asks for a new tab name.
 * Each edit posts to a server endpoint through InternetReader. When the reply equals "OK" in any
 * letter case, the edit calls reloadPage, which fetches the tab list again, refills
 * sectionArrayList in place and refreshes the adapter and the empty view. Any other reply is shown
 * as a toast.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.text.InputType;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Object.Section;
import com.norvivia.app.brassheritage.Object.Topic;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONObject;

public class LanguageTabManagerActivity extends ChannelTabManagerActivity {
    Topic currentLanguageTopic;
    /**
     * This is final so the adapter keeps holding the same list instance, and reloadPage clears and
     * refills it rather than replacing it.
     */
    final ArrayList<Section> sectionArrayList = new ArrayList<>();
    @Override
    public void setUpActivity() {
        try {
            // A missing data extra or JSON that the Topic constructor rejects both land in the
            // catch block below.
            currentLanguageTopic = new Topic(new JSONObject(getIntent().getStringExtra("data")));
            sectionArrayList.addAll(currentLanguageTopic.getSectionArrayList());
        } catch (Exception e) {
            // Missing or malformed topic data: there is no topic to manage.
            toast("Could not find topic");
            // The return is needed because finish does not stop this method, and the code below
            // would otherwise call getTitle on a null topic.
            finish();
            return;
        }

        setTitle(currentLanguageTopic.getTitle());

        // Every row uses the same layout, and only the section title is bound to it.
        adapter = new DynamicListAdapter(sectionArrayList, LanguageTabManagerActivity.this) {
            @Override
            public int getView(int position, Object object) {
                return R.layout.settings_fragment_item;
            }

            @Override
            public View setUpView(View view, Object object, int position) {
                Section section = (Section) object;
                TextView text1 = (TextView) view.findViewById(R.id.text1);
                text1.setText(section.getTitle());

                // Each tap builds a fresh three-item menu that captures this row's section, so
                // every action targets the tab that was tapped.
                view.setOnClickListener(v ->{
                    ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();

                    menuButtons.add(new DynamicMenuButton("Rename Tab", () -> {
                        // The dialog is prefilled with the current title, and the text the user
                        // confirms is passed unchanged to renameTab.
                        showTextProviderDialog("Type New Name", section.getTitle(),InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                            @Override
                            public void onSelection(String selection) {
                                renameTab(section,selection);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }));
                    menuButtons.add(new DynamicMenuButton("Update Tab Order", () -> {
                        // The current level is prefilled and a numeric keyboard is requested, and
                        // the typed text goes as a string to updateTabLevel.
                        showTextProviderDialog("Type New Tab Level", section.getLevel(),InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                            @Override
                            public void onSelection(String selection) {
                                updateTabLevel(section,selection);
                            }

                            @Override
                            public void onCancel() {

                            }
                        });
                    }));

                    menuButtons.add(new DynamicMenuButton("Delete Tab", () -> {
                        // The tab is removed only after the user confirms with the Delete button,
                        // and Cancel does nothing.
                        showAlert("Click delete to remove this tab", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                removeTab(section);
                            }

                            @Override
                            public void onCancel() {

                            }
                        },"Delete","Cancel");
                    }));

                    showBottomSheet(
                            section.getTitle()
                            ,menuButtons, R.drawable.def_logo

                    );
                });
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String constraint) {
                // Every section reports false for any constraint.
                return false;
            }
        };

        listView.setAdapter(adapter);

    }

    @Override
    public void reloadPage() {
        InternetReader internetReader = new InternetReader(this);
        // The topicid parameter selects which topic's tabs the server returns.
        internetReader.setUrl("functions.php?getlanguagetabs=true");
        internetReader.addParams("topicid",currentLanguageTopic.getId());
        internetReader.setProgressMessage("Updating tab order. Please wait");
        // No progress dialog is shown here, so both callbacks stop the swipe-refresh spinner
        // themselves.
        internetReader.setShowProgress(false);
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect.");
            swipeRefreshLayout.setRefreshing(false);
            // The empty view is updated even on failure, so it reflects whatever list is still
            // held.
            setUpEmptyLayout();
        });
        internetReader.setOnInternetCompleteListener(s -> {
            // Clearing and then adding keeps the list instance the adapter was built with, so
            // notifyDataSetChanged is enough to redraw.
            sectionArrayList.clear();
            sectionArrayList.addAll(Section.parse(s));
            adapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            setUpEmptyLayout();
        });

        internetReader.start();
    }

    /**
     * newLevel is sent exactly as typed, and the server's reply decides whether a success toast or
     * that reply is shown.
     */
    public void updateTabLevel(Section section, String newLevel){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?setlanguagetablevel=true");
        internetReader.addParams("tabid",section.getId());
        internetReader.addParams("level",newLevel);
        internetReader.setProgressMessage("Updating tab order. Please wait");
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(s -> {
            // Comparing against the literal first means a null reply falls through to the else
            // branch instead of throwing.
            if ("OK".equalsIgnoreCase(s)){
                toast("Tab order updated");
                reloadPage();
            }else{
                toast(s);
            }

        });

        internetReader.start();

    }

    @Override
    public void setUpEmptyLayout() {
        // The empty layout is hidden as soon as at least one section is present, and shown when
        // the list has zero sections.
        findViewById(R.id.empty_Layout).setVisibility(sectionArrayList.size() > 0 ? View.GONE:View.VISIBLE);
    }

    /**
     * This follows the same request and reply flow as updateTabLevel, but sends the new name for
     * the tab's id.
     */
    public void renameTab(Section section, String newName) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?editlanguagetab=true");
        internetReader.addParams("tabid",section.getId());
        internetReader.addParams("name",newName);
        internetReader.setProgressMessage("Renaming tab. Please wait");
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)){
                toast("Tab Renamed");
                reloadPage();
            }else{
                toast(s);
            }

        });

        internetReader.start();
    }

    /**
     * The server is sent only the tab id, and a successful reply triggers a reload so the deleted
     * row disappears.
     */
    public void removeTab(Section section){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?deletelanguagetab=true");
        internetReader.addParams("tabid",section.getId());
        internetReader.setProgressMessage("Removing tab. Please wait");
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)){
                toast("Tab Removed");
                reloadPage();
            }else{
                toast(s);
            }

        });
        internetReader.start();
    }
    @Override
    public void addTab(String name) {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("functions.php?addlanguagetab=true");
        // The new tab is attached through the groupid parameter, which carries the current topic's
        // id.
        internetReader.addParams("groupid",currentLanguageTopic.getId());
        internetReader.addParams("name",name);
        internetReader.setProgressMessage("Creating new tab. Please wait");
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect.");
        });
        internetReader.setOnInternetCompleteListener(s -> {
            if ("OK".equalsIgnoreCase(s)){
                toast("New Tab Created");
                reloadPage();
            }else{
                toast(s);
            }

        });

        internetReader.start();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.tab_menu,menu);
        // The done item from the shared menu resource is hidden on this screen.
        menu.findItem(R.id.done).setVisible(false);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Only the add item is handled here, and any other item falls through to the parent class.
        if (id == R.id.add) {
            showTextProviderDialog("Type Tab Name", "",InputType.TYPE_TEXT_FLAG_CAP_SENTENCES, new StringSelectionListener() {
                @Override
                public void onSelection(String selection) {
                    addTab(selection);
                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }

        return super.onOptionsItemSelected(item);
    }
}
