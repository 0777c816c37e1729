/*
 * Shows a list of school-settings items that a subclass supplies, and lets the user add, remove
 * and reload them. onCreateView copies getArray into the shared objects list and binds a
 * ListAdapter to it. Pulling down to refresh fetches the settings again, stores them on the host
 * ClassManagerActivity and rebuilds the list through refreshPage. Tapping a row opens a bottom
 * sheet whose Remove action asks for confirmation before calling removeItem. Subclasses supply the
 * data, the empty-state text, row binding and saving; they can also override the row layout and
 * the loadMoreViews hook.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.github.clans.fab.FloatingActionButton;
import com.norvivia.app.brassheritage.Events.LoginEvent;
import com.norvivia.app.brassheritage.Object.SchoolSettings;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class AbstractSchoolSettingsFragment extends Fragment {
    public ListView listView;
    /**
     * Backing list that the adapter and the Remove action both read. onCreateView and refreshPage
     * clear this same final instance and refill it from getArray. removeItem and addNewItem
     * therefore receive the live list, not a copy.
     */
    final ArrayList<Object> objects = new ArrayList<>();
    ListAdapter listAdapter;
    public ViewGroup root;
    ClassManagerActivity activity;
    SwipeRefreshLayout swipeRefreshLayout;

    public AbstractSchoolSettingsFragment() {
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this call the fragment's onCreateOptionsMenu and onOptionsItemSelected are never
        // invoked, so the add and save menu items would not appear.
        this.setHasOptionsMenu(true);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.root = (ViewGroup)inflater.inflate(R.layout.school_settings_list_fragment, container, false);
        this.listView = (ListView)this.root.findViewById(R.id.listView);
        this.activity = (ClassManagerActivity)this.getActivity();
        FloatingActionButton fab = (FloatingActionButton)this.root.findViewById(R.id.fabbuttonplay);
        fab.setOnClickListener((view) -> {
            this.saveSettings();
        });
        // The floating button is wired to saveSettings but starts hidden.
        fab.setVisibility(View.GONE);
        this.objects.clear();
        this.objects.addAll(this.getArray());
        this.listAdapter = new ListAdapter(this.objects);
        this.listView.setAdapter(this.listAdapter);
        this.swipeRefreshLayout = (SwipeRefreshLayout)this.root.findViewById(R.id.activity_main_swipe_refresh_layout);
        // A pull-to-refresh gesture starts a server reload rather than just re-reading local data.
        this.swipeRefreshLayout.setOnRefreshListener(() -> this.reloadPage());
        this.loadEmptyView();
        this.loadMoreViews();
        return this.root;
    }

    public void reloadPage() {
        // On success the response string is parsed into a new SchoolSettings on the activity
        // before refreshPage runs, so subclasses' getArray can read the new values. Both the
        // success and error callbacks clear the refreshing flag; otherwise the spinner would keep
        // turning.
        new ActionUtil(this.activity).getSchoolSettings((o) -> {
            this.activity.schoolSettings = new SchoolSettings((String) o);
            refreshPage();
            this.swipeRefreshLayout.setRefreshing(false);
        }, false, true, (v) -> {
            this.swipeRefreshLayout.setRefreshing(false);
            this.activity.toast("Could not connect");
        });
    }

    public void loadEmptyView() {
        // The signup view is the empty state. It is visible only when getArray returns zero items,
        // and tapping it calls addNewItem, the same as the add menu item.
        this.root.findViewById(R.id.signup).setVisibility(this.getArray().size() > 0 ? View.GONE : View.VISIBLE);
        ((TextView)this.root.findViewById(R.id.empty_top)).setText(this.getEmptyText());
        ((TextView)this.root.findViewById(R.id.empty_bottom)).setText("Tap to update");
        this.root.findViewById(R.id.signup).setOnClickListener((v) -> {
            this.addNewItem(this.objects);
        });
    }

    /**
     * Rebuilds the list from getArray and installs a new adapter each time. It then re-evaluates
     * the empty state, so a list that has just become empty shows the signup view.
     */
    public void refreshPage() {
        this.objects.clear();
        this.objects.addAll(this.getArray());
        this.listAdapter = new ListAdapter(this.objects);
        this.listView.setAdapter(this.listAdapter);
        this.loadEmptyView();
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_school_settings, menu);
        // The save item is inflated but hidden; onOptionsItemSelected still routes it to
        // saveSettings if it is ever made visible.
        menu.findItem(R.id.save).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save) {
            this.saveSettings();
            return true;
        } else if (item.getItemId() == R.id.add) {
            this.addNewItem(this.objects);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    public void onStart() {
        super.onStart();
        EventBus.getDefault().register(this);
    }

    public void onStop() {
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    @Subscribe(
            sticky = true,
            threadMode = ThreadMode.MAIN
    )
    public void onMessageEvent(LoginEvent event) {
    }

    protected abstract void addNewItem(ArrayList<Object> items);

    public abstract ArrayList<?> getArray();

    protected abstract String getEmptyText();

    protected abstract void removeItem(ArrayList<Object> items, Object item);

    public abstract void saveSettings();

    /**
     * Binds item to a row view that arrives with imageView, amount and subtitle already hidden.
     * The returned view is what the list displays.
     */
    public abstract View setUpView(View view, Object item);

    /**
     * Row layout inflated by the adapter. An override should keep the imageView, amount and
     * subtitle ids, because getView hides them before binding.
     */
    public int getLayout() {
        return R.layout.settings_fragment_item;
    }

    public void loadMoreViews() {
    }

    /**
     * Adapter over the shared objects list. getView reads items from the fragment's objects field,
     * which is the same list passed in here.
     */
    class ListAdapter extends BaseAdapter {
         ArrayList<?> arrayList;

        public ListAdapter(ArrayList<?> array) {
            this.arrayList = array;
        }

        public int getCount() {
            return this.arrayList.size();
        }

        public Object getItem(int position) {
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled, so a fresh view is inflated only when the ListView has none to
            // reuse.
            if (convertView == null) {
                convertView = AbstractSchoolSettingsFragment.this.activity.getLayoutInflater().inflate(AbstractSchoolSettingsFragment.this.getLayout(), null);
            }

            Object o = AbstractSchoolSettingsFragment.this.objects.get(position);

            try {
                // These views are hidden on every bind, including recycled views, so each row
                // starts from the same state and setUpView shows only what it needs. If a view is
                // absent, the exception is caught and the row goes to setUpView without a click
                // handler.
                convertView.findViewById(R.id.imageView).setVisibility(View.GONE);
                convertView.findViewById(R.id.amount).setVisibility(View.GONE);
                convertView.findViewById(R.id.subtitle).setVisibility(View.GONE);
                convertView.findViewById(R.id.del_lay);
                convertView.setOnClickListener((v) -> {
                    ArrayList<DynamicMenuButton> actions = new ArrayList<>();
                    actions.add(new DynamicMenuButton("Remove", () -> {
                        AbstractSchoolSettingsFragment.this.activity.showAlert("Click OK to remove", new OnAlertButtonClickListener() {
                            public void onSelect() {
                                // The item o is captured when the row is bound, so the
                                // confirmation removes the object shown in that row at that time.
                                removeItem(objects, o);
                            }

                            public void onCancel() {
                            }
                        }, "OK", "Cancel");
                    }));
                    AbstractSchoolSettingsFragment.this.activity.showBottomSheet("", actions, null);
                });
            } catch (Exception e) {

            }


            return AbstractSchoolSettingsFragment.this.setUpView(convertView, o);
        }
    }
}
