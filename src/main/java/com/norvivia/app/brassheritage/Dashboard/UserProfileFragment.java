/*
 * Builds the profile tab from the account singleton: name, phone, email, role, wallet balance and
 * organization. It shows or hides the admin, portal and organization sections based on the admin
 * flag and teacher login. setUpView can run many times: on a ProfileRefreshEvent and again after a
 * pin recharge logs the user in again. This works because it only resets text, visibility and
 * click listeners. onResume reloads the wallet balance. The file also builds bottom-sheet menus
 * for wallet recharge, paying for a subscription and logging out.
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Events.ProfileRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.AdminOptionsActivity;
import com.norvivia.app.brassheritage.UserAccount.SubscriptionPaymentActivity;
import com.norvivia.app.brassheritage.UserAccount.YouCampusWalletActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserProfileFragment extends BaseFragment {

    public static final String careLine = "2345550100000";
    boolean shouldRefresh = false, shouldPost = false;

    @Override
    public void setUpView(View view) {

        refreshFragment();

        root.findViewById(R.id.admin_options).setOnClickListener(v -> managedActivity.startActivity(AdminOptionsActivity.class));

        // The admin entry is shown only when the account is an admin; its click listener is set
        // either way.
        root.findViewById(R.id.admin_options).setVisibility(managedActivity.getMyAccountSingleton().isAdmin() ? View.VISIBLE : View.GONE);
        view.findViewById(R.id.manager_view).setOnClickListener(v -> managedActivity.startActivity(YouCampusWalletActivity.class));

        shouldPost = true;
        TextView name = view.findViewById(R.id.name);
        TextView phone = view.findViewById(R.id.phone);
        TextView email = view.findViewById(R.id.email);
        TextView authentication = view.findViewById(R.id.email_body);
        authentication.setText("Tap to update profile (" + managedActivity.getMyAccountSingleton().getRole() + ")");

        // The web-login portal entry, which opens WebLoginActivity, is shown only for a teacher
        // login.
        view.findViewById(R.id.portal_box).setVisibility((managedActivity.isTeacherLogin() ? View.VISIBLE : View.GONE));

        TextView bar = view.findViewById(R.id.school_profile);
        name.setText(managedActivity.getMyAccountSingleton().getFullName());
        phone.setText(managedActivity.getMyAccountSingleton().getPhoneNumber());
        email.setText(managedActivity.getMyAccountSingleton().getEmail());
        view.findViewById(R.id.portal_box).setOnClickListener(v -> managedActivity.startActivity(WebLoginActivity.class));
        view.findViewById(R.id.manager_view).setOnClickListener(v -> managedActivity.startActivity(YouCampusWalletActivity.class));
        // loadWallet reads from root, not the view parameter, so root must already be set when
        // setUpView runs.
        loadWallet();
        view.findViewById(R.id.school_profile_layout).setVisibility(managedActivity.isTeacherLogin() ? View.VISIBLE : View.GONE);

        // For any other login the organization section is hidden and its text is left untouched.
        if (managedActivity.isTeacherLogin()) {
            bar.setText(managedActivity.getMyKlacifyAccountSingleton().getOrganizationName());
        }

        view.findViewById(R.id.edituser).setOnClickListener(v -> {
           showMoreOptions();
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        loadWallet();
    }

    /**
     * Formats the cached wallet balance from the account singleton with Global.formatCurrency; it
     * does not fetch anything, so it shows whatever the last login stored.
     */
    void loadWallet(){
        ((TextView) root.findViewById(R.id.account_manager)).setText(Global.formatCurrency(managedActivity.getMyAccountSingleton().getWalletBalance()));

    }

    public void showWalletRechargeOptions(OnActionCompleteListener onActionCompleteListener){
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("From Bank Account", ()-> {
            managedActivity.showTextProviderDialog("How much would you like to recharge?", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String result) {
                    // The typed amount goes to rechargeWallet as a string; the dialog uses a
                    // number-only input type, but the text can still be empty.
                    new ActionUtil(managedActivity).rechargeWallet(result,"Wallet recharge",false, false);
                }

                @Override
                public void onCancel() {

                }
            }, "Pay Now!", "Cancel");
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("Use Scratch Card or Pin", ()-> {
            managedActivity.showTextProviderDialog("Type recharge pin here", "", InputType.TYPE_CLASS_TEXT, new StringSelectionListener() {
                @Override
                public void onSelection(String result) {

                    ActionUtil actionUtil = new ActionUtil(managedActivity);
                    actionUtil.subscribeViaPin(result, new OnActionCompleteListener() {
                        @Override
                        public void onComplete(Object o) {
                            // The caller is told the pin worked, with an empty string, before the
                            // login refresh below finishes.
                            onActionCompleteListener.onComplete("");
                            // Logs in again with the flag set to true to reload the account, then
                            // rebuilds the view so the new balance and role appear.
                            managedActivity.Login(new LoginListener() {
                                @Override
                                public void onLoggedIn() {
                                    setUpView(root);
                                }

                                @Override
                                public void onFail(String message) {

                                }
                            }, true);
                        }

                    });

                }

                @Override
                public void onCancel() {

                }
            }, "RECHARGE", "Cancel");
        }));

        managedActivity.showBottomSheet("Recharge Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    private void startSubscription(){
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Pay with Card", ()->{
            payWithBank();
        }));

        dynamicMenuButtons.add(new DynamicMenuButton("Bank Transfer", ()->{
            payWithBank();
        }));

        // Offline pins are handled on SubscriptionActivityPage rather than inside this menu.
        dynamicMenuButtons.add(new DynamicMenuButton("Use Offline Activation Pins", ()->{
            managedActivity.startActivity(SubscriptionActivityPage.class);
        }));

        managedActivity.showBottomSheet("Select Plan", dynamicMenuButtons, R.drawable.def_logo);
    }

    /**
     * Gets the account number to pay into, then opens SubscriptionPaymentActivity with a fixed
     * total of 25000 for a 30-day duration, using request code 2349.
     */
    void payWithBank(){
        managedActivity.getAccountNumbers(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object accountNumber) {
                Intent intent = new Intent(managedActivity, SubscriptionPaymentActivity.class);
                intent.putExtra("total","25000");
                // Assumes getAccountNumbers delivers a String; any other type would throw a
                // ClassCastException here.
                intent.putExtra("account", (String)accountNumber);
                intent.putExtra("duration", "30");
                intent.putExtra("wallet_funds", true);
                intent.putExtra("from_wallet", false);
                intent.putExtra("selection","");
                intent.putExtra("cid",managedActivity.getMyAccountSingleton().getId());
                intent.putExtra("name","");
                startActivityForResult(intent, 2349);
            }
        });
    }

    /**
     * The only option offered is Log Out.
     */
    private void showMoreOptions(){
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();

        dynamicMenuButtons.add(new DynamicMenuButton("Log Out", ()-> {
            managedActivity.logout();
        }));

        managedActivity.showBottomSheet("Options", dynamicMenuButtons, R.drawable.def_logo);
    }

    @Override
    public int getLayout() {
        return R.layout.user_profile_fragment;
    }


    @Override
    public void refreshFragment() {
        if(!shouldRefresh) {
            return;
        }
    }

    /**
     * A sticky subscription also receives an event posted before this fragment registered.
     * Removing the stored event stops it from firing again at the next registration. Then the view
     * is rebuilt from the current account data.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ProfileRefreshEvent profileRefreshEvent) {
        ProfileRefreshEvent stickyEvent = EventBus.getDefault().getStickyEvent(ProfileRefreshEvent.class);
        // Better check that an event was actually posted before
        if(stickyEvent != null) {
            // "Consume" the sticky event
            EventBus.getDefault().removeStickyEvent(stickyEvent);
        }
        setUpView(root);

    }
}
