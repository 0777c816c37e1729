/*
 * Shows a settings menu as a list of Entry rows, each with an icon, title, subtitle and an
 * optional current-value line. onCreate attaches the adapter over entryArrayList first, and
 * loadItems then fills that list and notifies the adapter, so the adapter must exist before
 * loadItems runs. Tapping a row runs that entry's side-click action: Staff Access looks up the
 * signed-in account and opens staff management only for admins, while About opens the about
 * screen.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AboutActivity;
import com.norvivia.app.brassheritage.UserAccount.StaffAccessActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.Entry;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;

public class AppSettingsActivity extends ManagedActivity {
    final ArrayList<Entry> entryArrayList = new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_settings);
        setTitle("App Settings");
        ListView listView = findViewById(R.id.listView);
        // The adapter is kept in the field in the same expression, because loadItems calls
        // notifyDataSetChanged on it.
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(entryArrayList, this) {
            @Override
            public int getView(int i, Object o) {
                return R.layout.settings_layout_item;
            }

            @Override
            public View setUpView(View view, Object o, int i) {
                Entry e = (Entry) o;
                TextView title = view.findViewById(R.id.name);
                TextView subtitle = view.findViewById(R.id.subtitle);
                TextView current = view.findViewById(R.id.current_settings);
                ImageView imageView = view.findViewById(R.id.imager);
                imageView.setImageResource(e.getImage());
                title.setText(e.getText());
                subtitle.setText(e.getSubtitle());
                // A null category hides the current-value line entirely, so rows without a setting
                // take no space for it.
                current.setVisibility(e.getCategory() != null ? View.VISIBLE : View.GONE);
                try {
                    current.setText(e.getCategory());
                } catch (Exception ignored) {
                }
                // The listener is set on the whole row, so a tap anywhere on it runs the entry's
                // action.
                view.setOnClickListener(view1 -> e.onSideClick());
                return view;
            }

            @Override
            public boolean isFiltered(Object o, String s) {
                return false;
            }
        });
        loadItems();
    }

    private void loadItems() {
        // Clearing first means a repeat call rebuilds the menu instead of appending duplicate
        // rows.
        entryArrayList.clear();
        entryArrayList.add(new Entry("Staff Access", "Manage staff access to this App",
                R.drawable.privacy).setOnSideClickListener(() -> new ActionUtil(this).getKlacifyUser(getMyKlacifyAccountSingleton().getId(), o -> {
            if (((User) o).isAdmin()) {
                startActivity(StaffAccessActivity.class);
            } else
                showAlert("You do not access to this page");
        }, false)));

        entryArrayList.add(new Entry("About " + getString(R.string.app_name),
                "Find out more about us", R.drawable.information_button).setOnSideClickListener(() -> startActivity(AboutActivity.class)));

        dynamicListAdapter.notifyDataSetChanged();
    }
}
