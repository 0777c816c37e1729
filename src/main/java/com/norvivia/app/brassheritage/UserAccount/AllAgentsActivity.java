/*
 * Lists users of one role for the current school and lets the viewer grant or remove that role.
 * The "role" intent extra sets the title, the fetch type and the role sent when granting.
 * refreshUI starts the spinner and calls loadData, which rebuilds userArrayList from a JSON array
 * reply and then updates the adapter and the empty view. Adding asks for an email, looks the user
 * up through ActionUtil and, after confirmation, calls activateAccount; removing goes through a
 * bottom sheet to removeAgent. Both write calls treat the reply "OK" as success and reload the
 * list.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;

public class AllAgentsActivity extends ManagedActivity {
    final ArrayList<User> userArrayList=new ArrayList<>();
    DynamicListAdapter dynamicListAdapter;
    SwipeRefreshLayout swipeRefreshLayout;
    String userRole;
    /**
     * True only when the role extra equals ADMIN ignoring case; it switches the title and the
     * empty-list text.
     */
    boolean isAdmin=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_agents);
        setTitle("All Agents");
        userRole=getIntent().getStringExtra("role");
        // The role extra is required: without it userRole is null and this call throws.
        if(userRole.equalsIgnoreCase("ADMIN")){
            isAdmin=true;
            setTitle("All Admins");
        }
        swipeRefreshLayout=findViewById(R.id.activity_main_swipe_refresh_layout);
        swipeRefreshLayout.setOnRefreshListener(()->refreshUI());
        // Hidden until the first load finishes and loadEmptyView decides whether the list is
        // empty.
        findViewById(R.id.signup).setVisibility(View.GONE);
        ListView listView=findViewById(R.id.listView);
        listView.setAdapter(dynamicListAdapter=new DynamicListAdapter(userArrayList,this) {
            @Override
            public View setUpView(View view, Object item, int position) {
                User user=((User)item);
                TextView name=view.findViewById(R.id.textView);
                // Rows are numbered from 1, so position 0 shows "1. " before the full name.
                name.setText((position+1)+". "+user.getFullName());
                view.setOnClickListener(v->showUserOptions(user));
                return view;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                // Case-insensitive substring match on the full name; the query "AD" matches any
                // name containing "ad".
                return ((User)item).getFullName().toLowerCase().contains(query.toLowerCase());
            }

            @Override
            public int getView(int position, Object item) {
                return R.layout.agent_list_item;
            }
        });
        refreshUI();
    }

    private void showUserOptions(User user){
        ArrayList<DynamicMenuButton> menuButtons=new ArrayList<>();
        // The bottom sheet has a single option, and removal needs a second confirmation in the
        // alert.
        menuButtons.add(new DynamicMenuButton("Remove as agent", () -> showAlert("Remove "+user.getFullName()+" as agent?", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                removeAgent(user);
            }

            @Override
            public void onCancel() {

            }
        },"REMOVE","CANCEL")));
        showBottomSheet(user.getFullName(),menuButtons,R.drawable.def_logo);
    }

    /**
     * Sends the school's fixed id, the target user's id and the caller's own id; any reply other
     * than "OK" is shown verbatim.
     */
    final void removeAgent(User user){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setFunctionURL("removeapprole=true");
        internetReader.addParams("schoolid",getCurrentSchoolSingleton().getFixedId(this));
        internetReader.addParams("userid",user.getId());
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Downgrading user account");
        internetReader.setOnInternetCompleteListener(s -> {
            if(s.equalsIgnoreCase("OK")){
                showAlert("Account downgraded successfully");
                refreshUI();
            }else{
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(s -> toast("Could not connect"));
        internetReader.start();
    }

    @Override
    public void refreshUI() {
        // Posting to the layout runs the spinner start and the load from the UI queue, so
        // refreshUI works both from onCreate and from network callbacks.
        swipeRefreshLayout.post(()->{
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        });
    }

    private void loadData(){

        InternetReader internetReader=new InternetReader(this);
        internetReader.setFunctionURL("fetchusers=true");
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.addParams("type",userRole);
        internetReader.setShowProgress(false);
        // The same fixed school id is sent under two parameter names.
        internetReader.addParams("static_school_id",getCurrentSchoolSingleton().getFixedId(this));
        internetReader.addParams("school_id",getCurrentSchoolSingleton().getFixedId(this));
        internetReader.setOnInternetCompleteListener(s -> {
            Log.d("lakjflsdfasdfas",s);
            // The list is cleared before parsing, so a reply that is not a JSON array leaves it
            // empty and shows the reply text instead.
            userArrayList.clear();
            try{
                userArrayList.addAll(User.parse(new JSONArray(s)));
            }catch (Exception e){
                showAlert(s);
            }
            // Runs after either parse outcome, so the spinner always stops and the empty view
            // matches the new list.
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        // On a connection error the old rows stay, and only the spinner and empty view are
        // updated.
        internetReader.setOnErrorListener(s -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        internetReader.start();
    }

    public void loadEmptyView(){
        String title="No agent accounts found";
        if(isAdmin){
            title="No admin accounts found";
        }
        TextView topText=findViewById(R.id.empty_top);
        TextView bottomText=findViewById(R.id.empty_bottom);
        topText.setText(title);
        bottomText.setText("Please check back later");
        // The signup view doubles as a retry button and is shown only while the list is empty.
        findViewById(R.id.signup).setOnClickListener(v->refreshUI());
        findViewById(R.id.signup).setVisibility(userArrayList.size()>0?View.GONE:View.VISIBLE);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.all_agents_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if(item.getItemId()==R.id.action_add){
            addNewRole(userRole);
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Remembers the last email entered, so reopening the dialog pre-fills it.
     */
    String emailAdder="";
    void addNewRole(String role){
        showTextProviderDialog("Enter email address", emailAdder, InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new StringSelectionListener() {
            @Override
            public void onSelection(String value) {
                emailAdder=value;
                new ActionUtil(AllAgentsActivity.this).getUserByEmail(value, object -> {
                    User user=(User)object;
                    String message="Make "+user.getFullName()+" an admin?";
                    // The default wording says admin; only a role equal to "AGENT" ignoring case
                    // changes it to agent, and the same role string is sent to the server.
                    if(role.equalsIgnoreCase("AGENT")){
                        message="Make "+user.getFullName()+" an agent?";
                    }
                    showAlert(message, new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            activateAccount(user,role);
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "YES", "CANCEL");
                });
            }

            @Override
            public void onCancel() {

            }
        }, "FIND ACCOUNT", "CANCEL");
    }

    /**
     * Grants the given role for the current school, with the caller's id sent as "myid".
     */
    final void activateAccount(User user,String role){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setFunctionURL("updateapprole=true");
        internetReader.addParams("schoolid",getCurrentSchoolSingleton().getFixedId(this));
        internetReader.addParams("userid",user.getId());
        internetReader.addParams("role",role);
        internetReader.addParams("myid",getMyAccountSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Upgrading user account");
        internetReader.setOnInternetCompleteListener(s -> {
            // Only the exact reply "OK" (any case) counts as success and triggers a reload; other
            // text is shown as the alert message.
            if(s.equalsIgnoreCase("OK")){
                showAlert("Account upgraded successfully");
                refreshUI();
            }else{
                showAlert(s);
            }
        });
        internetReader.setOnErrorListener(s -> toast("Could not connect"));
        internetReader.start();
    }


}
