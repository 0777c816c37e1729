/*
 * Lets the user browse and search a paged list of schools, pick one and log into it. The list
 * starts empty and loadSchools fills it page by page through the endless list view. Typing in the
 * search box pushes words into a debounced PublishSubject, and each server result from that path
 * replaces the whole list. Tapping a row marks it selected and shows the start button, which asks
 * for confirmation and then either finishes at once for student logins or logs in with stored
 * credentials, falling back to a school password prompt, a sign-up request and a second login.
 * clientArrayList backs the adapter and both loading paths write to it, while selectedClient must
 * be set by a row tap before any login step runs.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.School;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.EndlessListView;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.ReplaySubject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;

public class SchoolSelectionActivity  extends ManagedActivity {

    EndlessListView listView;
    DynamicListAdapter dynamicListAdapter;
    /**
     * Backing list for the adapter; paging appends to it while search results clear and refill it,
     * so the last response to arrive decides what is shown.
     */
    final ArrayList<School> clientArrayList = new ArrayList<>();
    /**
     * True until the first paged response arrives; that response clears the list once and later
     * pages only append.
     */
    boolean isFirstLoad = true;
    /**
     * Holds the most recent search request so that clearing the search box can cancel it; it stays
     * null until the first search runs, and the try around the cancel absorbs that case.
     */
    InternetReader searchRequest;
    boolean returnValue ;
    /**
     * Fed by findAllSchools and subscribed once in loadSmartSearch, which must happen before any
     * text arrives because a PublishSubject does not replay earlier words.
     */
    public final PublishSubject<String> subject = PublishSubject.create();
    /**
     * Set only by a row tap; the confirm, login, password and sign-up steps all read it, and the
     * start button that begins them stays hidden until a row is tapped.
     */
    School selectedClient;
    SwipeRefreshLayout  swipeRefreshLayout;
    /**
     * Keeps the last text typed into the password dialog so that the re-prompt after a wrong
     * password shows it again.
     */
    String passwordEntered = "";



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_school_selection);
        listView = findViewById(R.id.listView);
        TextView searchPicker = findViewById(R.id.searchtv);
        swipeRefreshLayout = findViewById(R.id.swiper);
        setTitle("Select Your School");
        returnValue = getIntent().getBooleanExtra("returnvalue", false);
        swipeRefreshLayout.setOnRefreshListener(this::refreshUI);
        // Hidden until a row is selected; the item click listener makes it visible.
        findViewById(R.id.startbtn).setVisibility(View.GONE);
        findViewById(R.id.startbtn).setOnClickListener(view -> confirmLoginToSchool());
        // Rows use school_item with the check icon visible only for the selected school;
        // isFiltered always returns false, and narrowing the list is done by the server search
        // instead.
        dynamicListAdapter = new DynamicListAdapter(clientArrayList, this) {
            @Override
            public int getView(int position, Object object) {
                return R.layout.school_item;
            }

            @Override
            public View setUpView(View view, Object object,int position) {
                School school = (School) object;
                TextView cname = view.findViewById(R.id.name);
                cname.setText(school.getName().trim());
                ImageView selected = view.findViewById(R.id.selected);
                selected.setVisibility(school.getSelected() ? View.VISIBLE: View.INVISIBLE);
                return view;
            }

            @Override
            public boolean isFiltered(Object object, String filter) {
                return false;
            }
        };
        listView.setAdapter(dynamicListAdapter);
        // Page size of 20, sent as "maximum" by loadSchools; because loadSchools is also the
        // load-more action, reaching the end asks for the next page starting at
        // listView.getPosition().
        listView.setDataCount(20);
        listView.setLoadMoreAction(this::loadSchools);
        // Clears every selection flag before marking the tapped row, so at most one school is
        // selected; any exception from the lookup is swallowed and the start button stays as it
        // was.
        listView.setOnItemClickListener((adapterView, view, i, l) -> {
            try{
                clearListSelection();
                clientArrayList.get(i).setSelected(true);
                dynamicListAdapter.notifyDataSetChanged();
                findViewById(R.id.startbtn).setVisibility(View.VISIBLE);
                selectedClient = clientArrayList.get(i);

            }catch (Exception e){}
        });

        // refreshUI loads the first page and loadSmartSearch subscribes to the search subject
        // before the text listener below can emit anything.
        refreshUI();
        loadSmartSearch();

        searchPicker.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every change is passed on; findAllSchools decides whether it becomes a search, a
                // reset or nothing.
                findAllSchools(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

    }


    /**
     * CONTINUE runs loginToSchool; CANCEL does nothing and leaves the selection in place.
     */
    private void confirmLoginToSchool(){
        showAlert("You are about to log in to "+ selectedClient.getName(), "CONTINUE", "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                loginToSchool();
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * Students finish straight away; other users retry a login against the selected school id
     * using the account's email and the saved "password" record, and a failed login falls through
     * to the school password prompt.
     */
    void loginToSchool(){
        if (isStudentLogin()){
            openUserAccount();
        }else {
            String lastemail = getMyAccountSingleton().getEmail();
            final String lastpassword = global.readrec("password");
            Login(lastemail, lastpassword, new LoginListener() {
                @Override
                public void onLoggedIn() {
                    openUserAccount();
                }

                @Override
                public void onFail(String err) {
                    usePassWordToLogin(lastemail, lastpassword, "", true);
                }
            }, true, selectedClient.getId(), true);
        }
    }

    /**
     * Saves the selected school's string form under "current_school" and sets the inherited
     * myCurrentSchool field to null before finishing, so that field no longer holds the previous
     * school.
     */
    final void openUserAccount(){
        global.saverec("current_school", selectedClient.toString());
        myCurrentSchool = null;
        finish();
    }

    /**
     * The typed text must equal the school's portal password exactly, including case; a match runs
     * the staff access limit check, whose completion starts sign-up, while a mismatch shows a
     * toast and reopens this dialog with the previous entry filled in. Dismissing the dialog ends
     * the flow.
     */
    private void usePassWordToLogin(String email, String pass, String pic, boolean manual){
        final String portalPassword = selectedClient.getPortalPassword();
        String clientName = selectedClient.getName();
        showTextProviderDialog("Enter password for "+ clientName, passwordEntered, 1, new StringSelectionListener() {
            @Override
            public void onSelection(String text) {
                passwordEntered = text;
                Log.d("lkjsdlskjdlskjd", "password match: "+ text.equalsIgnoreCase(portalPassword));
                if (text.equals(portalPassword)) {
                    new ActionUtil(SchoolSelectionActivity.this).checkStaffAccessLimit(selectedClient.getId(), new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object object) {
                            SignUpAndLogin(email, pass, pic, manual);
                        }
                    });
                }else{
                    toast("Invalid school password");
                    usePassWordToLogin(email, pass, pic, manual);
                }
            }

            @Override
            public void onCancel() {}
        }, "LOGIN", "DISMISS");
    }

    /**
     * Registers with the account singleton's names and phone, passing newaccount and
     * facebookaccount as true and manual as signingupforall; a "getpassword" result stops with an
     * alert, and any other result goes on to log in to the selected school.
     */
    private void SignUpAndLogin(String email, String pass, String pic, boolean manual) {
        registerNewAccount(getCurrentUser(),
                getMyAccountSingleton().getFirstname(),
                getMyAccountSingleton().getLastname(), email, getMyAccountSingleton().getPhoneNumber(),
                pass, pic, true, signupReady -> {
                    if (((String)signupReady).equalsIgnoreCase("getpassword")){
                        showAlert("Could not login. Please contact your school admin");
                        return;
                    }
                    Login(email, pass, new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            openUserAccount();
                        }

                        @Override
                        public void onFail(String err) {
                            showAlert(err);
                        }
                    }, true, selectedClient.getId(), true);
                },
                true, manual);
    }

    /**
     * Same as the full overload with no extra parameters.
     */
    public void registerNewAccount(User currentuser, String firstname, String lastname, String email, String phone, String password,
                                    String profilepic, boolean newaccount, OnActionCompleteListener actionCompleteListener, boolean facebookaccount, boolean signingupforall){
        registerNewAccount(currentuser, firstname, lastname, email, phone, password, profilepic,
                newaccount, actionCompleteListener, facebookaccount, signingupforall, new HashMap<>());
    }

    /**
     * Builds the sign-up request from fixed fields, then any extra entries, then the school
     * fields; the listener is called only for "getpassword" or an "OK" reply, and every other
     * reply ends in an alert.
     */
    public void registerNewAccount(User currentuser, String firstname, String lastname, String email, String phone, String password,
                                   String profilepic, boolean newaccount, OnActionCompleteListener actionCompleteListener, boolean facebookaccount, boolean signingupforall, Map<String, String> extraparams){
        InternetReader internetReader = new InternetReader(this);
        //默认参数
        internetReader.addParams("myid", currentuser.getId());
        internetReader.addParams("refid", getMyAccountSingleton().getId());
        internetReader.addParams("firstname", firstname);
        internetReader.addParams("lastname", lastname);
        internetReader.addParams("email", email.trim());
        internetReader.addParams("phone", phone);
        internetReader.addParams("photourl", profilepic);
        //其他参数
        for (Map.Entry<String, String> entry: extraparams.entrySet()) {
            String routename = entry.getKey();
            String values = entry.getValue();
            internetReader.addParams(routename, values);
        }
        // A school-wide sign-up sends the selected school id with org_id "0", plus trialsignup
        // when the intent asks for a trial account and override "false" otherwise.
        if (signingupforall) {
            internetReader.addParams("client_id", selectedClient.getId());
            internetReader.addParams("org_id", "0");
            if (getIntent().getBooleanExtra("trialaccount", false)) {
                internetReader.addParams("trialsignup", "true");
            } else {
                internetReader.addParams("override", "false");
            }
        }
        if (facebookaccount){
            internetReader.addParams("facebook", "true");

        }
        try {
            internetReader.addParams("subclass", "");
        }catch (Exception e){}
        internetReader.addParams("password", password);
        internetReader.addParams("token", global.getSessionToken());
        // Only an existing account (newaccount false) sends its own id.
        if (!newaccount){
            internetReader.addParams("id", currentuser.getId());
        }
        internetReader.setKlacifyFunctionUrl("signup=true");
        // A reply containing "OK|" is passed on whole, for example "OK|42" stays "OK|42"; any
        // other reply containing "OK" is reduced to plain "OK", and "getpassword" is matched
        // ignoring case.
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.equalsIgnoreCase("getpassword")){
                actionCompleteListener.onComplete(response);
                return;
            }
            if (response.contains("OK")) {
                if (response.contains("OK|")){
                    actionCompleteListener.onComplete(response);
                    return;
                }
                actionCompleteListener.onComplete("OK");
            } else {
                showAlert(response);
            }
        });
        internetReader.setProgressMessage("Please wait while we create your account");
        internetReader.setShowProgress(true);
        // A connection error only shows an alert and never calls the listener, so the chain stops
        // there.
        internetReader.setOnErrorListener(error -> showAlert("Could not connect."));
        internetReader.start();
    }

    /**
     * Passes clientId as orgid with no new email or password, so no account update fields are
     * sent.
     */
    public void Login(final String lastemail, final String lastpassword, final LoginListener loginListener, boolean showprogress, String clientId, boolean savesession){
        Login(lastemail, lastpassword, loginListener, showprogress, clientId, null, null, savesession);
    }

    /**
     * The same identifier is sent as both email and phone, and orgid must be non-null because
     * equalsIgnoreCase is called on it. A reply containing "firstname" counts as success and is
     * stored with the credentials before onLoggedIn runs; any other reply goes to onFail, and a
     * network error reports "Could not connect".
     */
    public void Login(final String lastemail, final String lastpassword, final LoginListener loginListener, boolean showprogress, String orgid, String newpass, String newemail, boolean savesession){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setKlacifyFunctionUrl("login=true");
        internetReader.addParams("email", lastemail);
        internetReader.addParams("phone", lastemail);
        internetReader.addParams("password", lastpassword);
        internetReader.addParams("diction_app", lastpassword);
        internetReader.addParams("savesession", savesession+"");
        if (!orgid.equalsIgnoreCase("")) {
            internetReader.addParams("org_id", orgid);
        }
        // A non-null newemail adds the update-old-account fields together with the new password.
        if (newemail != null) {
            internetReader.addParams("updateoldaccount", "true");
            internetReader.addParams("newpassword", newpass);
            internetReader.addParams("newemail", newemail);
        }
        Log.d("asdlkjasldfjkasdfas", lastemail+">>>"+orgid);
        internetReader.setShowProgress(showprogress);
        internetReader.setProgressMessage("Loading account details");
        internetReader.setOnInternetCompleteListener(response -> {
            if (response.contains("firstname")){
                global.saverec("login", response);
                global.saverec("phone", lastemail);
                global.saverec("password", lastpassword);
                global.saverec("klacify_login", response);
                loginListener.onLoggedIn();
            }else {
                loginListener.onFail(response);
                Log.d("asdfalsdkfjlasdfas", "you've been logged out "+lastemail+">>>>"+orgid+">>>>");
            }
        });
        internetReader.setOnErrorListener(error -> {
            loginListener.onFail("Could not connect");
        });
        internetReader.start();
    }

    /**
     * Opens NewLoginActivity as a trial sign-up for the selected school with a password derived by
     * School.getPassword, saves the school id and name as current org records, and closes this
     * screen.
     */
    private void startNewSchool(){
        Intent signIn = new Intent(this, NewLoginActivity.class);
        signIn.putExtra("name", selectedClient.getName());
        signIn.putExtra("clientid", selectedClient.getId());
        signIn.putExtra("trialaccount", true);
        signIn.putExtra("current_org_name", selectedClient.getName());
        signIn.putExtra("school_password", School.getPassword(selectedClient.getId(), selectedClient.getPortalPassword()));
        signIn.putExtra("appid", "2");
        global.saverec("current_org_id", selectedClient.getId());
        global.saverec("current_org_name", selectedClient.getName());
        startActivity(signIn);
        finish();
    }

    /**
     * Each search result replaces the whole list and stops the refresh indicator.
     */
    public void loadSmartSearch(){
        setUpSmartSearch(subject, result -> {
            ArrayList<School> schools = (ArrayList<School>) result;
            clientArrayList.clear();
            clientArrayList.addAll(schools);
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);
        });
    }
    /**
     * Sends only the word left after a 300 ms pause, skips empty words and repeats of the previous
     * query, and switchMap drops the results of an older query once a newer one starts; for
     * example, typing "abc" then "abcd" within 300 ms searches only "abcd".
     */
    public  void setUpSmartSearch(PublishSubject<String> subject, OnActionCompleteListener onActionCompleteListener){
        Log.d("xxxxx", "setting up smart search");
        subject.debounce(300, TimeUnit.MILLISECONDS)
                .filter(s -> !s.isEmpty()).distinctUntilChanged()
                .switchMap(query -> findObject(query))
                .subscribe(result -> onActionCompleteListener.onComplete(result));
    }

    /**
     * A ReplaySubject is used so that a result arriving before switchMap subscribes is still
     * delivered; a null result stops the indicator and emits nothing.
     */
    public Observable<Object> findObject(final String searchWord) {
        Log.d("xxxxx", "running find object");
        ReplaySubject<Object> results = ReplaySubject.create();
        swipeRefreshLayout.post(() -> swipeRefreshLayout.setRefreshing(true));
        findClients(searchWord, users -> {
            if (users == null) {
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            Log.d("xxxxx", "students found");
            results.onNext(users);
        });
        return results;
    }

    /**
     * Builds a new request on each call and cancels pending requests before starting it. A reply
     * that fails to parse as JSON never reaches the listener. After any reply, auto-loading of
     * pages is turned off so that scrolling does not append listing pages to search results.
     */
    void findClients(String searchword, OnActionCompleteListener onActionCompleteListener){
        searchRequest = new InternetReader(this);
        searchRequest.cancelPendingRequests();
        searchRequest.setKlacifyFunctionUrl("findschools=true");
        searchRequest.addParams("app_id", "1");
        searchRequest.addParams("myid", getMyAccountSingleton().getId());
        searchRequest.addParams("query", searchword);
        searchRequest.setShowProgress(false);
        searchRequest.setOnInternetCompleteListener(response -> {
            try {
                onActionCompleteListener.onComplete(School.parse(new JSONArray(response)));
            } catch (JSONException e) {
            }
            listView.disableAutoLoad();//we are no longer using the default list view behaviour
        });
        searchRequest.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        searchRequest.start();
    }

    /**
     * Only words longer than two characters are searched ("ab" does nothing, "abc" is sent). An
     * empty box cancels the last search, restores loadSchools as the load-more action and reloads
     * the list.
     */
    void findAllSchools(String word){
        Log.d("xxxxx", "running find all users");
        if (word.length() > 2) {
            subject.onNext(word);
        }
        if (word.length() == 0){
            try {
                searchRequest.cancelPendingRequests();
            }catch (Exception e){

            }
            listView.setLoadMoreAction(this::loadSchools);
            listView.refreshList();
        }
    }

    void clearListSelection(){
        for (School school : clientArrayList) {
            school.setSelected(false);
        }
    }

    /**
     * The work is posted to the refresh layout so that the indicator is switched on, and the first
     * page is requested, from a posted message on the layout's message queue.
     */
    @Override
    public void refreshUI() {
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadSchools();
        });
    }

    /**
     * Requests the page starting at the list's current position, with a size taken from
     * getDataCount, and uses a cache key that includes the position so that each page is cached
     * separately.
     */
    private void loadSchools() {
        InternetReader internetReader = new InternetReader(this);
        internetReader.setKlacifyFunctionUrl("listschools=true");
        internetReader.addParams("position", listView.getPosition());
        internetReader.addParams("dictiononly","true");
        internetReader.addParams("app_id", "1");
        internetReader.addParams("maximum", listView.getDataCount());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        internetReader.setShowProgress(false);
        internetReader.setOnInternetCompleteListener(response -> {
            JSONArray jsonArray = null;
            try {
                Log.d("askjadasdasdsad", response);
                if (isFirstLoad) {
                    //only clear the list the first time it needs to be loaded
                    clientArrayList.clear();
                    isFirstLoad = false;
                }
                listView.notifyLoadingStarted(clientArrayList);
                jsonArray = new JSONArray(response);
                clientArrayList.addAll(School.parse(jsonArray));
                dynamicListAdapter.notifyDataSetChanged();
                listView.onLoadingComplete(clientArrayList);
            } catch (JSONException e) {}
            // Runs whether or not parsing succeeded, so the indicator always stops and the empty
            // view always reflects the current list size.
            swipeRefreshLayout.setRefreshing(false);
            loadEmptyView();
        });
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
            listView.showLoadingError();
            loadEmptyView();
        });
        internetReader.loadFromCache("cashoutfunctions.php"+"listschools=true"+"_"+listView.getPosition(), true, false);
    }

    /**
     * The signup view doubles as the empty-state panel: it is shown only when no schools are
     * loaded, and tapping it reloads the list.
     */
    public void loadEmptyView(){
        findViewById(R.id.signup).setVisibility(clientArrayList.size() > 0 ? View.GONE: View.VISIBLE);
        TextView top = findViewById(R.id.empty_top);
        top.setText("Could not load schools");
        TextView bottom = findViewById(R.id.empty_bottom);
        bottom.setText("Tap to refresh");
        findViewById(R.id.signup).setOnClickListener(view -> refreshUI());
    }

    /**
     * Returns false unconditionally for this screen.
     */
    public boolean preventAccessOnDisabled() {
        return false;
    }

    /**
     * Back logs the user out instead of returning to the previous screen.
     */
    @Override
    public void onBackPressed() {
        logout();
    }

}
