/*
 * Shows the signed-in user's wallet: a QR image built from the account's code, a live balance, and
 * a swipe-to-refresh list of wallet transactions fetched from the server. onCreate wires the views
 * and calls setUpList, which installs the adapter and triggers refreshUI; refreshUI posts loadData
 * onto the refresh layout so the spinner shows, and loadData refills transactionArrayList in place
 * and notifies the adapter. The account button opens a bottom sheet that leads either to a
 * recharge dialog or to a transfer chain. That chain picks a recipient by QR scan or email,
 * confirms the user, takes and confirms an amount, then posts the transfer. After a transfer the
 * balance and list reload; onResume and a sticky TransactionRefreshEvent also trigger reloads.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidmads.library.qrgenearator.QRGContents;
import androidmads.library.qrgenearator.QRGEncoder;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.norvivia.app.brassheritage.Events.TransactionRefreshEvent;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Transaction;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YouCampusWalletActivity extends ManagedActivity {

    /**
     * Backing list shared with dynamicListAdapter; being final, it is only cleared and refilled,
     * so the adapter always reads the same instance.
     */
    final ArrayList<Transaction> transactionArrayList = new ArrayList<>();
    /**
     * Assigned in onCreate; checkAccountBalance writes to it, which works from onResume because
     * onResume runs after onCreate.
     */
    TextView balance_txt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_you_campus_wallet);
        setTitle("Your Wallet");

        TextView email_txt = findViewById(R.id.email_txt);
        TextView costPriceTxt = findViewById(R.id.cost_price);
        TextView sellingPriceTxt = findViewById(R.id.selling_price);

        balance_txt  = findViewById(R.id.balance);
        email_txt.setText(getMyAccountSingleton().getEmail());


        findViewById(R.id.start_btn).setOnClickListener(v -> showAccountOptions());
        // setUpList must run before anything calls refreshUI, because it assigns
        // swipeRefreshLayout and dynamicListAdapter, which refreshUI and loadData dereference.
        setUpList();

        ImageView imgView = findViewById(R.id.qrcoder);
        // Renders the account's QR code string at the default 1000 pixel size; if encoding fails,
        // generateQRCode returns null and the image view receives a null bitmap.
        imgView.setImageBitmap(generateQRCode(getMyAccountSingleton().getQRCode()));
    }

    Bitmap generateQRCode(String message){
        return generateQRCode(message, 1000);
    }

    /**
     * Encodes message as a plain-text QR bitmap of dimens pixels, black on white. Any exception
     * from the encoder is swallowed and becomes a null return, so callers must tolerate null.
     */
    Bitmap generateQRCode(String message, int dimens){
        QRGEncoder qrgEncoder = new QRGEncoder(
                message, null,
                QRGContents.Type.TEXT,
                dimens);
        qrgEncoder.setColorBlack(Color.BLACK);
        qrgEncoder.setColorWhite(Color.WHITE);

        try {
            return qrgEncoder.getBitmap();
        }catch (Exception e){

        }
        return null;
    }

    /**
     * Fills the empty-state texts and shows the tap-to-refresh view only when the list is empty,
     * e.g. zero transactions gives VISIBLE and three gives GONE. It runs after both success and
     * error of loadData.
     */
    private void loadEmptyLayout(){
        TextView empty_top = findViewById(R.id.empty_top);
        TextView empty_bottom = findViewById(R.id.empty_bottom);

        empty_top.setText("No wallet transactions found");
        empty_bottom.setText("Tap to refresh page");

        // Tapping the empty view reruns the full refresh, spinner included.
        findViewById(R.id.signup).setOnClickListener(v -> refreshUI());
        findViewById(R.id.signup).setVisibility(transactionArrayList.size() > 0 ? View.GONE : View.VISIBLE);
    }


    DynamicListAdapter dynamicListAdapter;
    private void setUpList(){
        ListView listView = findViewById(R.id.listView);
        swipeRefreshLayout = findViewById(R.id.swiper);
        // Pull-to-refresh calls loadData directly, because the layout already shows its own
        // spinner when the user pulls.
        swipeRefreshLayout.setOnRefreshListener(() -> loadData());

        // Hidden until the first load finishes, so the empty message doesn't appear before data
        // arrives.
        findViewById(R.id.signup).setVisibility(View.GONE);

        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(transactionArrayList, this){
            @Override
            public boolean isFiltered(Object o, String s) {
                // No filtering, so every transaction row is shown.
                return false;
            }

            @Override
            public int getView(int listItem, Object o) {
                return R.layout.wallet_item;
            }

            @Override
            public View setUpView(View view, Object object, int listPosition) {
                TextView nameTxt = view.findViewById(R.id.name);
                TextView amount = view.findViewById(R.id.amount);
                TextView descriptionTxt = view.findViewById(R.id.description);

                Transaction transaction = (Transaction) object;

                nameTxt.setText(transaction.getUserName());

                // The sign comes from isDebit: a debit shows "-" before the formatted amount in
                // red, a credit shows "+" in green.
                amount.setText((transaction.isDebit() ? "-" : "+") + Global.formatCurrency(transaction.getAmount()));
                amount.setTextColor(getRealColor(transaction.isDebit() ? R.color.red : R.color.green_700));
                descriptionTxt.setText(Global.formatDate(transaction.getDatePosted()) + " - " + transaction.getPurpose());

                // Alternating row background: even positions white, odd gray, e.g. position 0
                // white, 1 gray, 2 white.
                view.findViewById(R.id.parent_view).setBackgroundColor(getRealColor(listPosition % 2 == 0 ? R.color.white : R.color.gray));
                // The more button shows only for debits whose beneficiary type is SCHOOL, ignoring
                // case; equalsIgnoreCase is called on getBeneficiaryType, so debit rows need a
                // non-null type.
                view.findViewById(R.id.more_btn).setVisibility(transaction.isDebit() && transaction.getBeneficiaryType().equalsIgnoreCase("SCHOOL") ? View.VISIBLE : View.GONE);
                // Row clicks act only on debits to a USER beneficiary, passing them to
                // showUserOptions; credits and SCHOOL debits ignore the click.
                view.setOnClickListener(l -> {
                    if (transaction.isDebit() && transaction.getBeneficiaryType().equalsIgnoreCase("USER"))
                        showUserOptions(transaction);
                });


                return view;
            }
        });

        refreshUI();
    }


    @Override
    public void refreshUI() {
        // Posting to the layout's message queue defers the work until the view can handle it, so
        // setRefreshing(true) takes effect and the spinner shows during the load.
        swipeRefreshLayout.post(() -> {
            swipeRefreshLayout.setRefreshing(true);
            loadData();
        });
    }

    SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Fetches the current user's transactions without a progress dialog; the swipe spinner is the
     * only indicator.
     */
    private void loadData(){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setSchoolFunctionURL("getwallettransactions=true");
        internetReader.addParams("userid", getCurrentUser().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Processing request...");
        internetReader.setOnInternetCompleteListener(response -> {
            // Clearing and refilling instead of reassigning keeps the adapter's list reference
            // valid; notifyDataSetChanged must follow to redraw the rows.
            transactionArrayList.clear();
            transactionArrayList.addAll(Transaction.parse(response));
            dynamicListAdapter.notifyDataSetChanged();
            swipeRefreshLayout.setRefreshing(false);

            loadEmptyLayout();
        });
        // On error the previously loaded list is kept, the spinner stops, and the empty state is
        // rechecked against what is already loaded.
        internetReader.setOnErrorListener(error -> {
            swipeRefreshLayout.setRefreshing(false);
            toast("Could not connect");
            loadEmptyLayout();
        });
        internetReader.start();
    }

    /**
     * Because the subscription is sticky, an event posted before registration is still delivered
     * when the subscriber registers.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(TransactionRefreshEvent event) {
        // Removing the sticky copy means the refresh is consumed once and not redelivered on a
        // later registration.
        TransactionRefreshEvent refreshEvent = EventBus.getDefault().getStickyEvent(TransactionRefreshEvent.class);
        if (refreshEvent != null) {
            EventBus.getDefault().removeStickyEvent(refreshEvent);
        }

        refreshUI();
    }

    private void showUserOptions(Transaction transaction){
    }

    private void showAccountOptions(){
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        Log.d("asldkfjlaskdfjasdf", "user role is "+ getMyAccountSingleton().getRole());
        options.add(new DynamicMenuButton("Transfer to User", () -> {
            startTransferProcess();
        }));
        options.add(new DynamicMenuButton("Add Money to Wallet", () -> {
            // Numeric input; the entered text is passed unchanged to rechargeWallet with the label
            // "Wallet recharge".
            showTextProviderDialog("How much would you like to recharge?", "", InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
                @Override
                public void onSelection(String input) {
                    ActionUtil actionUtil = new ActionUtil(YouCampusWalletActivity.this);
                    actionUtil.rechargeWallet(input, "Wallet recharge", false, false);

                }

                @Override
                public void onCancel() {

                }
            }, "Pay Now!", "Cancel");
        }));
        showBottomSheet("Account options", options, R.drawable.def_logo);

    }

    /**
     * First step of a transfer: choose the recipient by scanning their code or typing their email.
     * Both paths end in findEmailAndTransfer.
     */
    private void startTransferProcess(){
        ArrayList<DynamicMenuButton> options = new ArrayList<>();
        options.add(new DynamicMenuButton("Scan QRCode", () -> {
            scanQRCode();
        }));
        options.add(new DynamicMenuButton("Enter wallet address", () -> {
            showTextProviderDialog("Enter email address", "", InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS, new StringSelectionListener() {
                @Override
                public void onSelection(String input) {
                    findEmailAndTransfer(input);
                }

                @Override
                public void onCancel() {

                }
            }, "FIND ACCOUNT", "CANCEL");
        }));

        showBottomSheet("Transfer options", options, R.drawable.def_logo);
    }

    /**
     * Looks up the account by email through ActionUtil, casts the result to User, and asks for
     * confirmation by full name before the amount step.
     */
    final void findEmailAndTransfer(String email){
        ActionUtil actionUtil = new ActionUtil(YouCampusWalletActivity.this);
        actionUtil.getUserByEmail(email, result -> {
            User user = (User)result;

            showAlert("Initiate a transfer to "+ user.getFullName() + "?", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    confirmTransferAmount(user);
                }

                @Override
                public void onCancel() {

                }
            }, "YES", "CANCEL");
        });
    }


    // The scanned code is base64 text of the form <user url prefix><qr code>/<email>
    private void scanQRCode(){
        scanBarCode(data -> {
            String decrypted  = MyBase64.decodeToString((String)data);

            if (decrypted.contains("https://wallet.example/user/")){
                String[] userData = Global.split(decrypted, "https://wallet.example/user/");
                String qrCode = Global.split(userData[1], "/")[0];
                String email = Global.split(userData[1], "/").length > 1 ? Global.split(userData[1], "/")[1] : "";

                // The scan is accepted only when an email segment exists; the valid sound plays
                // before the lookup starts.
                if (email.length() > 0) {
                    playValidSound();
                    findEmailAndTransfer(email);
                }else{
                    playErrorSound();
                    toast("You scanned an invalid ID card");
                }

            }else{
                playErrorSound();
                toast("You scanned an invalid ID card");
            }
        }, false, "Scan QR Code");
    }

    /**
     * Amount step: numeric entry, then a confirmation showing the formatted amount and recipient.
     * Only YES reaches startTransfer; both cancel paths just close.
     */
    final void confirmTransferAmount(User user){
        showTextProviderDialog("Enter amount", "",  InputType.TYPE_CLASS_NUMBER, new StringSelectionListener() {
            @Override
            public void onSelection(String input) {
                showAlert("Transfer "+ Global.formatCurrency(input) + " to " +user.getFullName()+"?", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        startTransfer(user, input);
                    }

                    @Override
                    public void onCancel() {

                    }
                }, "YES", "CANCEL");
            }

            @Override
            public void onCancel() {

            }
        }, "INITIATE TRANSFER", "CANCEL");
    }

    /**
     * Posts the transfer with sender id, beneficiary id and the raw amount string behind a
     * progress dialog. The server's response text is shown as-is; pressing OK runs Login again
     * and, once logged in, reloads the balance and list so both reflect the transfer.
     */
    private void startTransfer(User user, String amount){
        InternetReader internetReader = new InternetReader(this);
        internetReader.setSchoolFunctionURL("transfercoins=true");
        internetReader.addParams("userid", getCurrentUser().getId());
        internetReader.addParams("beneficiary", user.getId());
        internetReader.addParams("amount", amount);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Processing request...");
        internetReader.setOnInternetCompleteListener(response -> {

            showAlert(response, new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    Login(new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            checkAccountBalance();
                            refreshUI();
                        }

                        @Override
                        public void onFail(String error) {

                        }
                    }, true);

                }

                @Override
                public void onCancel() {

                }
            }, "OK");

        });
        // Connection errors only show a toast, with no retry and no refresh.
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

    @Override
    public void onResume() {
        super.onResume();

        // The balance is fetched again on every resume, so it updates when the user returns from
        // other screens.
        checkAccountBalance();
    }

    void checkAccountBalance(){
        // "-" is the placeholder while the request runs and stays on error, since the error path
        // only shows a toast.
        balance_txt.setText("-");
        InternetReader internetReader = new InternetReader(this);
        internetReader.setSchoolFunctionURL("checkaccountbalanceonly=true");
        internetReader.addParams("userid", getCurrentUser().getId());
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Processing request...");
        internetReader.setOnInternetCompleteListener(response -> {
            // The response text is treated as an amount and formatted as currency.
            balance_txt.setText(Global.formatCurrency(response));
        });
        internetReader.setOnErrorListener(error -> {
            toast("Could not connect");
        });
        internetReader.start();
    }

}
