/*
 * Lists the staff users of the current school and lets the viewer disable or restore each account.
 * loadClients fetches users for the current school and the viewer's role, replaces userArrayList,
 * and the adapter renders each user through getItemLayout and loadListView. Pull-to-refresh, the
 * empty-state panel and every status change all go back through refreshUI, which reloads the list.
 * The toolbar search filters the loaded list locally through isFiltered and sends no request.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.core.view.MenuItemCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StaffAccessActivity extends ManagedActivity {

    public DynamicListAdapter dynamicListAdapter;
    ListView listView;
    public SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Backing list for the adapter; it is cleared and refilled on every load.
     */
    public final ArrayList<User> userArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_staff_access);
        setTitle("All Staff");
        swipeRefreshLayout = findViewById(R.id.swiper);
        // The signup view serves as the empty-state panel; it stays hidden until loadEmptyView
        // decides after the first load.
        findViewById(R.id.signup).setVisibility(View.GONE);
        listView = findViewById(R.id.listView);
        dynamicListAdapter = new DynamicListAdapter(userArrayList, this) {
            @Override
            public int getView(int position, Object object) {
                return getItemLayout();
            }

            @Override
            public View setUpView(View view, Object object, int position) {
                return loadListView(view, object);
            }

            // Case-insensitive substring match on full name or email; for example, the filter
            // "ann" matches "Joanne Smith".
            @Override
            public boolean isFiltered(Object object, String filter) {
                User user = (User) object;
                return (user.getFullName().toLowerCase().contains(filter.toLowerCase()) || user.getEmail().toLowerCase().contains(filter.toLowerCase()));
            }
        };
        listView.setAdapter(dynamicListAdapter);
        refreshUI();
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);
    }

    /**
     * Colours the row's strip from the user's background colour and shows role and status as one
     * line, such as "Teacher - active". The address and action button are hidden, and tapping
     * anywhere on the row opens the options sheet.
     */
    public View loadListView(View view, Object object){
        TextView name = view.findViewById(R.id.name);
        TextView address = view.findViewById(R.id.address);
        TextView role = view.findViewById(R.id.role);
        LinearLayout warner = view.findViewById(R.id.warner);
        CardView cardView = view.findViewById(R.id.cardView2);
        User user = (User)object;
        warner.setBackgroundColor(getRealColor(user.getBackgroundColor()));
        name.setText(user.getFullName());
        role.setText(user.getRole()+" - "+user.getStatus());
        address.setVisibility(View.GONE);
        view.findViewById(R.id.actionbtn).setVisibility(View.GONE);
        view.setOnClickListener((s -> showOptions(user)));
        return view;
    }

    /**
     * Offers exactly one action based on the current disabled state; once ActionUtil reports the
     * status change, refreshUI reloads the list so the row shows the new status.
     */
    private void showOptions(User user){
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        if (user.isDisabled()){
            options.add(new DynamicMenuButton("Restore account", () -> {
                new ActionUtil(this).changeAccountStatus(user, "active", o -> {
                    refreshUI();
                });
            }));
        }else {
            options.add(new DynamicMenuButton("Disable account", () -> {
                new ActionUtil(this).changeAccountStatus(user, "disabled", o -> {
                    refreshUI();
                });
            }));
        }

        showBottomSheet(user.getFullName(), options, R.drawable.def_logo);
    }

    @Override
    public void refreshUI() {
        // Runs the inherited refresh first, then posts the indicator and the reload to the refresh
        // layout.
        super.refreshUI();
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadClients();
        });
    }

    /**
     * Asks for the "total" user set of the current school with app_id "0" and an overridden app
     * id. If the reply does not parse as JSON, the list is left empty and the raw reply is shown
     * as an alert; the adapter is notified either way.
     */
    public void loadClients(){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setKlacifyFunctionUrl("allusers=true");
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.addParams("role", getMyAccountSingleton().getRole());
        internetReader.addParams("orgid", getCurrentSchoolSingleton().getId());
        internetReader.addParams("requesttype", "total");
        internetReader.addParams("app_id", "0");
        internetReader.setOverrideAppID(true);
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(response -> {
            JSONArray jsonArray = null;
            try {
                userArrayList.clear();
                jsonArray = new JSONArray(response);
                userArrayList.addAll(User.parse(jsonArray));
            } catch (JSONException e) {
                showAlert(response);
            }
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        // On a connection error the previously loaded users stay in the list.
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        internetReader.start();
    }

    public void loadEmptyView(){
        // The panel is shown only when the list is empty, and tapping it reloads.
        findViewById(R.id.signup).setVisibility(userArrayList.size() > 0? View.GONE: View.VISIBLE);
        TextView top = findViewById(R.id.empty_top);
        top.setText("No users found on the platform");
        TextView bottom = findViewById(R.id.empty_bottom);
        bottom.setText("Tap to refresh");
        findViewById(R.id.signup).setOnClickListener(view -> refreshUI());
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_user_list, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each change in the query re-runs the adapter filter on the loaded users; submitting does
        // nothing more because results are already shown while typing.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextChange(String newText) {
                dynamicListAdapter.getFilter().filter(newText);
                return true;
            }

            @Override
            public boolean onQueryTextSubmit(String query) {
                return true;
            }
        });
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager.getSearchableInfo(new ComponentName(this, StaffAccessActivity.class)));
        searchView.setIconifiedByDefault(false);
        return true;
    }

    /**
     * Every row uses this layout; getView returns it whatever the position.
     */
    public int getItemLayout(){
        return R.layout.user_item_more;
    }
}
