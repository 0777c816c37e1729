/*
 * The main screen shown after login. A bottom navigation bar drives a pager of fragments, and the
 * chosen page index is saved under "lastposition" so it can be restored on the next create. Each
 * resume refreshes the demo banner, the subscription-expiry warning and the school notice.
 * Admin-only options-menu actions run only after getAdminPermission grants access. Creating a song
 * chains createSong, then getSong, then NewSongActivity. Optional side-drawer wiring lives in
 * loadSideBar, and the lifecycle hooks that sync the drawer toggle tolerate it being absent.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.app.SearchManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.nikola.despotoski.drawerlayouttoggles.DrawerToggle;
import com.norvivia.app.brassheritage.Admin.NewEventActivity;
import com.norvivia.app.brassheritage.Admin.NewGalleryActivity;
import com.norvivia.app.brassheritage.Admin.NewPostActivity;
import com.norvivia.app.brassheritage.Admin.NewSongActivity;
import com.norvivia.app.brassheritage.Assessment.LessonFinderActivity;
import com.norvivia.app.brassheritage.Assessment.QRCodeScannerActivity;
import com.norvivia.app.brassheritage.Blog.BlogFragment;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.LoginIntroActivity;
import com.norvivia.app.brassheritage.UserAccount.SchoolSelectionActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.BadgeDrawable;
import com.norvivia.app.brassheritage.Utils.CustomViewPager;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicTabAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.JazzyViewPager;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.PermissionRequestListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainActivity extends ManagedActivity {


    /**
     * Built in setUpTabPager; its getItem delegates to getFragment, so the page-to-fragment
     * mapping lives there.
     */
    DynamicTabAdapter dynamicTabAdapter;
    /**
     * Public so other classes can reach the pager; assigned in onCreate before the login check, so
     * it is set even when the activity finishes early.
     */
    public CustomViewPager viewPager;
    BottomNavigationView navigation;

    /**
     * Maps the three bottom-bar items to pages 0, 1 and 2 through selectTab, so each tap also
     * saves the index. Returning true marks the item as selected. Any other item id returns false
     * and leaves the bar's selection unchanged.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = item -> {
        switch (item.getItemId()) {
            case R.id.navigation_home:

                selectTab(0);

                return true;
            case R.id.navigation_dashboard:

                selectTab(1);
                return true;
            case R.id.navigation_notifications:

                selectTab(2);
                return true;
        }
        return false;
    };

    void setUpTabPager() {
        viewPager = (CustomViewPager)findViewById(R.id.pager);

        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // The anonymous adapter builds pages on demand through getFragment, so each call to
        // getItem creates a fresh fragment instance.
        dynamicTabAdapter = new DynamicTabAdapter(this, getSupportFragmentManager(), viewPager, 4) {
            @Override
            public Fragment getItem(int position) {

                return getFragment(position);

            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Returning null means no page titles are supplied; navigation comes only from the
                // bottom bar.
                return null;
            }
        };
        viewPager.setAdapter(dynamicTabAdapter);

        // Called with false; in this class the page changes through selectTab and onBackPressed.
        viewPager.setPagingEnabled(false);

        // Converts 4 dp into whole pixels for the gap between pages. For example, a density of 2.0
        // gives 8 px, and 1.5 gives 6 px after the int cast.
        int pmargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4f,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pmargin);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {

                // Rebuilds the options menu whenever the page changes; onCreateOptionsMenu clears
                // and re-inflates it each time.
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    /**
     * Indexes 0 to 3 map to the dashboard, words, profile and conversation fragments; any other
     * index falls back to a BlogFragment.
     */
    private Fragment getFragment(int i) {
        switch (i) {
            case 0:
                return new SimpleDashboardFragment();
            case 1:
                return new WordsSentenceFragment();
            case 2:
                return new UserProfileFragment();
            case 3:
                return new ConversationFragment();
        }
        return new BlogFragment();
    }

    private void selectTab(int i) {
        // Saves the index as a string before switching, so onCreate can restore it later with
        // getSettings and Global.getIntegerValue.
        saveSettings("lastposition", String.valueOf(i));
        // The false argument switches pages with no smooth-scroll animation.
        viewPager.setCurrentItem(i, false);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_home_new);
        findViewById(R.id.whatsapp_card).setOnClickListener(v -> {

            // Opens a prefilled help message whose text starts with the app name taken from
            // resources.
            sendWhatsAppMessage("2340000000000", getString(R.string.app_name) + ". I need more help");

        });
        viewPager = (CustomViewPager)findViewById(R.id.pager);

        // A logged-out user gets LoginIntroActivity with the "home" extra, and this activity
        // finishes. The return skips pager and navigation setup, so those fields stay unset on
        // this path.
        if (getMyAccountSingleton().isNotLoggedIn()) {
            finish();

            Intent intent = new Intent(getInstance(), LoginIntroActivity.class);
            intent.putExtra("home", true);
            startActivity(intent);
            return;

        }
        setUpTabPager();


        navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        // With nothing saved, the default "0" opens the home page. The saved value is written only
        // by selectTab.
        int position = Global.getIntegerValue(getSettings("lastposition", "0"));
        // The saved page is shown first; the checks below then move the bottom bar to match it.
        selectTab(position);



        // setSelectedItemId runs the navigation listener again, which calls selectTab with the
        // same index and re-saves it. A saved index of 3 or more leaves the bar's selection as it
        // is.
        if (position == 0) {

            navigation.setSelectedItemId(R.id.navigation_home);
        }

        if (position == 1) {

            navigation.setSelectedItemId(R.id.navigation_dashboard);
        }
        if (position == 2) {

            navigation.setSelectedItemId(R.id.navigation_notifications);
        }



    }





    /**
     * Asks ActionUtil for the current school's days remaining. The callback stores the raw value
     * under "daysleft" and then parses it. Fewer than 14 days shows the warning and hides the
     * school notice and demo banner. For example, "10" shows "Your subscription expires in 10
     * days". The try/catch discards any exception thrown while updating the views.
     */
    private void setExpiryNotification() {
        ActionUtil custom = new ActionUtil(this);
        custom.getSchoolExpiryDate(getCurrentSchoolSingleton().getId(), result -> {
            global.saverec("daysleft",(String)result);
            int daysleft = Global.getIntegerValue((String)result);

            String sub = getSubMessage(daysleft);

            try {
                // At 14 days or more the warning is hidden, but its text below is still updated.
                findViewById(R.id.warningmsg).setVisibility(daysleft < 14 ? View.VISIBLE : View.GONE);
                if(daysleft < 14) {
                    findViewById(R.id.school_notice).setVisibility(View.GONE);
                }
                TextView t = (TextView)findViewById(R.id.warnertx);
                t.setText(sub);

                if(daysleft < 14) {
                    findViewById(R.id.demo_warning).setVisibility(View.GONE);
                }

            } catch(Exception e) {

            }



        }, true);

    }

    /**
     * Turns a day count into the warning text. For example, 5 gives "expires in 5 days", 2 gives
     * "next tomorrow", and 1 gives "tomorrow". Zero or any negative count gives "has expired". The
     * first assignment is replaced by every branch.
     */
    public static String getSubMessage(int daysleft) {
        String sub = "Your subscription expires in "+daysleft+" days";

        if(daysleft > 2) {
            sub = "Your subscription expires in "+daysleft+" days";
        } else if(daysleft == 2) {
            sub = "Your subscription expires next tomorrow";
        } else if(daysleft == 1) {
            sub = "Your subscription expires tomorrow";
        } else {
            sub = "Your subscription has expired";
        }
        return sub;
    }

    @Override
    public void onResume() {
        super.onResume();


        // The banner is visible only for demo accounts; tapping it logs out.
        findViewById(R.id.demo_warning).setVisibility(getMyAccountSingleton().isDemoAccount() ? View.VISIBLE : View.GONE );
        findViewById(R.id.demo_warning).setOnClickListener(v -> {
           logout();

        });

        // Runs on every resume, so the expiry warning and options menu reflect the latest account
        // state each time the screen returns.
        setExpiryNotification();
        invalidateOptionsMenu();
        // For a school login, an empty school id sends the user to SchoolSelectionActivity to
        // choose one. Otherwise the notice shows the trimmed school name and whether the login is
        // as a student or as staff. Any other login hides the notice.
        if(isSchoolLogin()) {
            Log.d("asdflkasjdflasdfas", "current school id is "+ getCurrentSchoolSingleton().getId());
            if(getCurrentSchoolSingleton().getId().isEmpty()) {
                startActivity(SchoolSelectionActivity.class);
            } else {
                findViewById(R.id.school_notice).setVisibility(View.VISIBLE);
                TextView textView = findViewById(R.id.school_message);
                String type = isStudentLogin() ? "as a student" : "as a staff";
                textView.setText("You're logged in to " + getCurrentSchoolSingleton().getName().trim() + " " + type);
            }
        } else {
            findViewById(R.id.school_notice).setVisibility(View.GONE);
        }

        // The bottom message text is hidden on every resume; checkActivation is the method in this
        // class that can make it visible again.
        findViewById(R.id.messager).setVisibility(View.GONE);

    }

    /**
     * Hides the message box first, then requests the bottom message, sending the user id under
     * both "myid" and "id". Any non-empty response is shown as the message text. An empty response
     * keeps the box hidden, and request errors are ignored.
     */
    private void checkActivation() {
        TextView mse = (TextView) findViewById(R.id.messager);
        View box = (View) findViewById(R.id.msg_box);
        mse.setVisibility(View.GONE);
        box.setVisibility(View.GONE);

        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("functions.php?getactivationmsg=true&diction=true");
        reader.setUrl("newfunctions.php?bottommsg=true&diction=true");
        reader.addParams("myid",getMyAccountSingleton().getId());
        reader.addParams("id",getMyAccountSingleton().getId());
        reader.setShowProgress(false);
        reader.setProgressMessage("Loading song details");
        reader.setOnInternetCompleteListener(result -> {
            Log.d("asdlfkjalsdkfjasdfasdf",result);
            if(result.length() > 0) {
                box.setVisibility(View.VISIBLE);
                mse.setVisibility(View.VISIBLE);
                mse.setText(result);
            }




        });
        reader.setOnErrorListener(error -> {


        });
        reader.start();
    }

    @Override
    public void onBackPressed() {

        // Back on any page but home returns to page 0 and syncs the bar. Because this call has no
        // false argument, setCurrentItem animates here, unlike selectTab. Only on the home page is
        // back handed to the inherited double_press_back.
        if(viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
            navigation.setSelectedItemId(R.id.navigation_home);
            return;
        }


        super.double_press_back();
    }


    /**
     * Held so updateNotificationCount and setUpSearch can reach menu items; it stays null until
     * onCreateOptionsMenu has run.
     */
    Menu menu;
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The menu is cleared before inflating because invalidateOptionsMenu triggers this method
        // repeatedly; without it, items would be added twice.
        menu.clear();
        this.menu  = menu;
        getMenuInflater().inflate(R.menu.menu_home, menu);

        return true;
    }

    public int notificationCount = 0;
    public void updateNotificationCount() {

        // The notifications icon is cast to LayerDrawable, so its drawable must be a layer list,
        // and the menu must already exist. The count is passed in as text.
        BadgeDrawable.setBadgeCount(this, (LayerDrawable)menu.findItem(R.id.notifications).getIcon(), String.valueOf(notificationCount));
    }

    /**
     * Submitting a query passes it to findSongs. Text changes are reported as handled, so nothing
     * else reacts to them. The searchable configuration is looked up for this activity's own
     * component. setIconifiedByDefault(false) shows the field expanded rather than as an icon.
     */
    private void setUpSearch() {

        SearchView searchView = (SearchView) MenuItemCompat
                .getActionView(menu.findItem(R.id.action_search));
        searchView.setOnQueryTextListener(
                new SearchView.OnQueryTextListener() {

                    @Override
                    public boolean onQueryTextSubmit(String query) {

                        findSongs(query);
                        return true;
                    }

                    @Override
                    public boolean onQueryTextChange(String newText) {
                        return true;
                    }
                });
        SearchManager searchManager = (SearchManager) getSystemService(SEARCH_SERVICE);
        searchView.setSearchableInfo(searchManager
                .getSearchableInfo(new ComponentName(this,
                        MainActivity.class)));
        searchView.setIconifiedByDefault(false);
    }


    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        int id = item.getItemId();
        // The drawer toggle exists only after loadSideBar has run; when it does, it gets the first
        // chance at the item, such as the home button.
        if (actionDrawerToggle != null) {
            // Activate the navigation drawer toggle
            if (actionDrawerToggle.onOptionsItemSelected(item)) {

                return true;
            }

        }

        // The settings, QR-code and search items start their activities without returning true, so
        // they fall through the remaining checks to the superclass call at the end.
        if (id == R.id.settings) {
            startActivity(AppSettingsActivity.class);
        }
        if (id == R.id.action_qrcode) {
            startActivity(QRCodeScannerActivity.class);
        }
        if (id == R.id.action_search) {
            startActivity(LessonFinderActivity.class);
        }
        if (id == R.id.newpost) {
            // Each admin action runs only in onGranted. A denial does nothing, and the item is
            // still reported as handled.
            getAdminPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    startActivity(NewPostActivity.class);
                }

                @Override
                public void onDenied() {

                }
            });
            return true;
        }
        if (id == R.id.action_logout) {
            logout();
            return true;
        }
        if (id == R.id.newgallery) {
            getAdminPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    Intent intent = new Intent(MainActivity.this, NewGalleryActivity.class);
                    intent.putExtra("start", true);
                    startActivity(intent);
                }

                @Override
                public void onDenied() {

                }
            });
            return true;
        }
        if (id == R.id.newsong) {
            getAdminPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    // The new-song flow asks for a title. createSong returns the new id as raw
                    // text, getSong fetches the song's details, and NewSongActivity receives them
                    // as a JSON string in the "data" extra. Cancelling the dialog does nothing.
                    showTextProviderDialog("Enter song name", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                        @Override
                        public void onSelection(String string) {
                            createSong(string, songId -> {
                                getSong((String) songId, newResult -> {

                                    Intent intent = new Intent(ManagedActivity.getInstance(), NewSongActivity.class);
                                    intent.putExtra("data", newResult.toString());
                                    startActivity(intent);

                                });

                            });
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "CREATE SONG", "CANCEL");
                }

                @Override
                public void onDenied() {

                }
            });
            return true;
        }
        if (id == R.id.newevent) {
            getAdminPermission(new PermissionRequestListener() {
                @Override
                public void onGranted() {
                    startActivity(NewEventActivity.class);
                }

                @Override
                public void onDenied() {

                }
            });
            return true;
        }
        if (id == R.id.action_share) {
            shareApp();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Expects a JSON array and passes on only its first object. A parse error or an empty array
     * shows "Could not connect", and the listener is not called.
     */
    private void getSong(String songId, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("brassheritage.php?getsong=true");
        // The id passed in is the raw text returned by createSong.
        reader.addParams("songid",songId);
        reader.setShowProgress(true);
        reader.setProgressMessage("Loading song details");
        reader.setOnInternetCompleteListener(result -> {

            try {
                JSONArray array = new JSONArray(result);
                JSONObject object = array.getJSONObject(0);
                listener.onComplete(object.toString());

            } catch (Exception ce) {
                showAlert("Could not connect");
            }


        });
        reader.setOnErrorListener(error -> {
            showAlert("Could not connect");

        });
        reader.start();
    }


    /**
     * Sends the title and passes the raw response text to the listener unparsed; the new-song flow
     * treats that text as the song id. On a request error the user sees "Could not connect" and
     * the listener is not called.
     */
    private void createSong(String title, OnActionCompleteListener listener) {
        InternetReader reader = new InternetReader(getInstance());
        reader.setUrl("brassheritage.php?createsong=true");
        reader.addParams("title",title);
        reader.setShowProgress(true);
        reader.setProgressMessage("Creating new song");
        reader.setOnInternetCompleteListener(result -> {
            listener.onComplete(result);


        });
        reader.setOnErrorListener(error -> {
            showAlert("Could not connect");

        });
        reader.start();
    }


    private void findSongs(String text) {
    }


    /**
     * Both views are found in loadSideBar, so they stay null until it runs.
     */
    public DrawerLayout mDrawerLayout;
    public ListView mDrawerList;

    public ActionBarDrawerToggle actionDrawerToggle;

    private DrawerToggle mDrawerToggle;
    SideListAdapter sideListAdapter;



    /**
     * Load the side menu drawer and set the onclick listeners.
     */
    public void loadSideBar() {

        // Each drawer step is wrapped in its own try/catch, so a missing drawer layout or action
        // bar stops only that step and not the rest of the setup.
        try {
            mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        } catch (Exception e) {
        }
        findViewById(R.id.terms).setOnClickListener(v -> {
            openWebsite("https://app.example/terms/");
        });
        mDrawerList = (ListView) findViewById(R.id.left_drawer);

        try {
            // Zero is passed for both description resources. The toggle's callbacks reset the
            // title and rebuild the options menu when the drawer finishes opening or closing.
            actionDrawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, 0, 0) {
                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    setTitle("Menu");
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

                /**
                 * Called when a drawer has settled in a completely closed
                 * state.
                 */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    setTitle(getString(R.string.app_name));
                    invalidateOptionsMenu(); // creates call to
                    // onPrepareOptionsMenu()
                }

            };

        } catch (Exception e) {
        }
        try {
            mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow,
                    GravityCompat.START);
        } catch (Exception e) {
        }

        sideListAdapter = new SideListAdapter(this);

        // The header must be added before setAdapter. Because the header takes list position 0,
        // onSelectSideItem receives positions offset by one from the adapter's items.
        mDrawerList.addHeaderView(getSideListHeader());
        mDrawerList.setAdapter(sideListAdapter);
        mDrawerList.setOnItemClickListener((pparent, v, position, id) -> MainActivity.this.onSelectSideItem(position));



        try {
            // Starts with the drawer closed, so the first screen shows the main content.
            mDrawerLayout.closeDrawer(GravityCompat.START);
        } catch (Exception e) {
        }

        // Registering the toggle as a drawer listener is what triggers its open and close
        // callbacks. The action-bar calls then show the home button that opens the drawer.
        try {
            actionDrawerToggle.setDrawerIndicatorEnabled(true);
            mDrawerLayout.addDrawerListener(actionDrawerToggle);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        } catch (Exception e) {
        }
    }

    View headerView;

    /**
     * Inflates a new header with no parent each time and keeps it in headerView. It fills the name
     * and phone from the current account. The edit-profile control opens a bottom sheet offering
     * an "Edit Profile" button.
     */
    public View getSideListHeader() {
        headerView = getLayoutInflater().inflate(R.layout.sideheader, null);

        headerView.findViewById(R.id.editprofile).setOnClickListener(v -> {
            ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();

            menuButtons.add(new DynamicMenuButton("Edit Profile", () -> {




            }));
            showBottomSheet("User options", menuButtons, R.drawable.def_logo);
        });
        TextView username = (TextView) headerView.findViewById(R.id.username);
        TextView phone = (TextView) headerView.findViewById(R.id.phone);

        username.setText(getMyAccountSingleton().getFullName());
        phone.setText(getMyAccountSingleton().getPhoneNumber());

        return headerView;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        // Syncing after the activity is restored keeps the indicator matching the drawer's
        // restored state. When loadSideBar has not run, the toggle is null and the resulting
        // NullPointerException is caught.
        super.onPostCreate(savedInstanceState);
        try {
            actionDrawerToggle.syncState();
            if (mDrawerToggle != null)
                mDrawerToggle.syncState();
        } catch (Exception e) {
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Like onPostCreate, this passes the new configuration to the toggle and relies on the
        // catch when no drawer toggle was created.
        super.onConfigurationChanged(newConfig);
        try {
            // Pass any configuration change to the drawer toggles
            actionDrawerToggle.onConfigurationChanged(newConfig);
            if (mDrawerToggle != null)
                mDrawerToggle.onConfigurationChanged(newConfig);
        } catch (Exception e) {
        }
    }

    // This is the side menu drawer click listener. When a menu item is clicked,
    // this is called
    private void onSelectSideItem(int position) {

    }
}
