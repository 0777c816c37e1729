/*
 * Runs the phone-number-first login screen: the user enters a number with a country code, then
 * signs in either through a Google account picker or by falling back to the manual login screen.
 * setUpUI fills the country code, flag, hint and any remembered number, and every Google path
 * first checks the number with validPhoneNumber. A Google result comes back through
 * onActivityResult into handleSignInResult and gotoProfile, which register and log the user in and
 * then open the main app. When started with the getresult extra, the screen instead hands the
 * entered number back to its caller and refuses to close on back.
 */
package com.norvivia.app.brassheritage.UserAccount;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.norvivia.app.brassheritage.Dashboard.MainActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.LoginListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.phonenumberui.CountryCodeActivity;
import com.phonenumberui.VerificationCodeActivity;
import com.phonenumberui.countrycode.Country;
import com.phonenumberui.countrycode.CountryUtils;
import com.phonenumberui.utility.Utility;

import io.michaelrocks.libphonenumber.android.NumberParseException;
import io.michaelrocks.libphonenumber.android.PhoneNumberUtil;
import io.michaelrocks.libphonenumber.android.Phonenumber;

import java.util.ArrayList;
import java.util.List;

public class NewLoginActivity extends ManagedActivity implements GoogleApiClient.OnConnectionFailedListener {
/**
 * Set just before a Google or manual login starts; startMainApp and doManualLogin read it to store
 * the "school_login" flag, so it must be set before those paths finish.
 */
boolean isSchoolLogin=false;

    private Activity mActivity;
    /**
     * The country whose code and flag are shown; setUpUI always assigns it, and the country picker
     * result replaces it, so later code can read its phone code and ISO.
     */
    private Country mSelectedCountry;

    public AppCompatButton btnSendConfirmationCode;

    private ImageView imgFlag;
    private AppCompatEditText etCountryCode;
    public AppCompatEditText etPhoneNumber;
    private AppCompatTextView tvToolbarTitle;

    private static final int COUNTRYCODE_ACTION = 1;
    private static final int VERIFICATION_ACTION = 2;

    private PhoneNumberUtil mPhoneUtil;
    private static final int RC_SIGN_IN = 101;

    GoogleSignInAccount account;
    private GoogleApiClient googleApiClient;


    public String title="";
    /**
     * True when the caller passed the "getresult" extra; it turns the confirm button into a number
     * picker that returns a result instead of starting verification.
     */
    public boolean getresult=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);

        // This must be read before setUpUI, because the confirm button handler and onBackPressed
        // both read it.
        getresult=getIntent().getBooleanExtra("getresult",false);
        mActivity=this;
        setUpUI();
        if(getresult){
            // The "action" extra is only used as the button label; without it the text set here is
            // null.
            btnSendConfirmationCode.setText(getIntent().getStringExtra("action"));
        }
        setUpGmailSignIn();
        // The view with id school_login starts the individual flow, which records "3" as the login
        // kind.
        findViewById(R.id.school_login).setOnClickListener(v->{
            loginAsIndividual();
        });

    }

    /**
     * Shared Google entry for the two buttons wired in setUpGmailSignIn; those buttons record "1"
     * or "2" as "is_student_login" before calling this.
     */
    private void loginToSchool(){
        if(validPhoneNumber()){
            isSchoolLogin=true;
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            toast("Enter a valid phone number");
        }
    }

    private void loginAsIndividual(){
        if(validPhoneNumber()){
            isSchoolLogin=false;
            global.saverec("is_student_login","3");
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);
        }else{
            toast("Enter a valid phone number");
        }
    }


    /**
     * The client is auto-managed by this activity, so connection failures arrive at
     * onConnectionFailed and open the manual-login prompt.
     */
    public void setUpGmailSignIn(){
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .build();
        googleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this) /* FragmentActivity */
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        findViewById(R.id.startbtn).setOnClickListener(v->{
            global.saverec("is_student_login","1");
            loginToSchool();
        });
        findViewById(R.id.student_login).setOnClickListener(v->{
            global.saverec("is_student_login","2");
            loginToSchool();
        });

    }


    private boolean validPhoneNumber(){
        // Counts characters only, with no parsing: "1234567" is rejected and "12345678" passes, so
        // this is a looser check than validate, which the confirm button uses.
        return etPhoneNumber.getText().toString().length()>7;
    }
    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        doManualLogin();
    }


    /**
     * On "LOGIN MANUALLY" the choice in isSchoolLogin is stored as "school_login" and
     * LoginActivity opens; when no Google button was pressed yet, isSchoolLogin is still false and
     * "false" is stored.
     */
    private void doManualLogin(){
        showAlert("Could not connect to gmail", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                if(isSchoolLogin){
                    global.saverec("school_login","true");
                }else{
                    global.saverec("school_login","false");
                    toast("Login successful");
                }
                startActivity(LoginActivity.class);
            }

            @Override
            public void onCancel() {

            }
        },"LOGIN MANUALLY","CANCEL");

    }
    /**
     * The three options store the same "is_student_login" codes as the Google buttons (1
     * instructor, 2 student, 3 individual) together with the matching "school_login" flag, and
     * then open LoginActivity.
     */
    void initiateManualLogin(){
        ArrayList<DynamicMenuButton> dynamicMenuButtons=new ArrayList<>();
        dynamicMenuButtons.add(new DynamicMenuButton("Instructor Login", () -> {
            isSchoolLogin=true;
            global.saverec("is_student_login","1");
            global.saverec("school_login","true");
            startActivity(LoginActivity.class);
        }));
        dynamicMenuButtons.add(new DynamicMenuButton("Student Login", () -> {
            isSchoolLogin=false;
            global.saverec("is_student_login","2");
            global.saverec("school_login","false");
            startActivity(LoginActivity.class);
        }));
        dynamicMenuButtons.add(new DynamicMenuButton("Individual Login", () -> {
            isSchoolLogin=false;
            global.saverec("is_student_login","3");
            global.saverec("school_login","false");
            startActivity(LoginActivity.class);
        }));
        showBottomSheet("Select login option",dynamicMenuButtons,R.drawable.def_logo);

    }
    /**
     * Any failed or cancelled Google result, including a null result, falls back to the
     * manual-login prompt.
     */
    private void handleSignInResult(GoogleSignInResult result) {

        if (result.isSuccess()) {
            // Signed in successfully
            gotoProfile(result);

            // The Google session is signed out right after the account is handed to gotoProfile,
            // and the status is ignored, so the sign-in flow can be run again from a fresh start.
            Auth.GoogleSignInApi.signOut(googleApiClient).setResultCallback(
                    status -> {
                        if(status.isSuccess()){
                        }

                    });

        } else {
            doManualLogin();
        }
    }

    /**
     * Registers an account from the Google profile and the entered number; only when registration
     * answers does the callback log in with the same email, store the full number as "phonenum"
     * and start the main app; a failed login shows the response text.
     */
    private void gotoProfile(GoogleSignInResult result){
        account=result.getSignInAccount();



        String picture="";
        // An account without a photo makes getPhotoUrl return null; the caught exception leaves
        // picture as an empty string.
        try {
            picture=account.getPhotoUrl().toString();
        }catch (Exception ex){

        }

        String password = "@12"+account.getEmail()+"34";
        ActionUtil actionUtil=new ActionUtil(this);
        actionUtil.registerNewAccount(getCurrentUser(),
                account.getGivenName(),account.getFamilyName(),
                account.getEmail(),
                getFullNumber(),password,picture,true,response -> {
                    Login(account.getEmail(), password, new LoginListener() {
                        @Override
                        public void onLoggedIn() {
                            global.saverec("phonenum",getFullNumber());
                            startMainApp();
                        }

                        @Override
                        public void onFail(String response) {
                            showAlert(response);
                        }
                    },true);
        },true,false);

    }

    public String getFullNumber(){

        Log.d("alsdjlakdfjasd","full phone is >>> "+etPhoneNumber.getText());
        // The country field already holds a leading "+", so with "+44" and "7400123456" this
        // returns "+447400123456"; setUpUI later strips the code again when it reloads "phonenum".
        return etCountryCode.getText().toString()+etPhoneNumber.getText().toString();
    }

    public void startMainApp(){

        if(isSchoolLogin){
            global.saverec("school_login","true");

        }else {
            global.saverec("school_login","false");
            toast("Login successful");
        }
        // finish only marks this activity for closing, so the next line still runs and the login
        // screen is not left in the back stack.
        finish();
        startActivity(MainActivity.class);
    }

    public void setUpUI(){

        etCountryCode=findViewById(R.id.etCountryCode);
        etPhoneNumber=findViewById(R.id.etPhoneNumber);

        mPhoneUtil = PhoneNumberUtil.createInstance(mActivity);
        // A number saved by an earlier login is parsed against the network country so that only
        // the national part appears in the field; if parsing fails, the saved text is shown
        // unchanged.
        String phoneValue=global.readrec("phonenum","");
        String phoneCountryCode="";
        TelephonyManager telephonyManager =
                (TelephonyManager) getApplicationContext()
                        .getSystemService(Context.TELEPHONY_SERVICE);
        phoneCountryCode=telephonyManager.getNetworkCountryIso();
        if(phoneValue.length()>0){
            try {

                Phonenumber.PhoneNumber num = mPhoneUtil.parse(phoneValue,
                        telephonyManager.getNetworkCountryIso());
                phoneValue=String.valueOf(num.getNationalNumber());
            } catch (NumberParseException e) {

            }

            etPhoneNumber.setText(phoneValue);
        }

        imgFlag=findViewById(R.id.flag_imv);
        btnSendConfirmationCode=findViewById(R.id.btnSendConfirmationCode);
        tvToolbarTitle=findViewById(R.id.tvToolbarTitle);

        findViewById(R.id.terms_).setOnClickListener(v-> {
            openWebsite("https://app-site.example/terms");
        });
        findViewById(R.id.manual).setOnClickListener(v->{
            initiateManualLogin();
        });



        Utility.log(phoneCountryCode);
        // The network ISO is matched case-insensitively against the country list; if nothing
        // matches, the phone code and name stay empty and the field shows only "+".
        if(!TextUtils.isEmpty(phoneCountryCode)){
            String mCountryPhoneCode = "";
            String mCountryCodeName="" ;
            List<Country> listCountries = CountryUtils.getAllCountries(mActivity);
            for(int i=0;i< listCountries.size();i++) {
                Country c = listCountries.get(i);
                if (phoneCountryCode.toLowerCase().equalsIgnoreCase(c.getIso().toLowerCase())) {
                    mCountryPhoneCode = c.getPhoneCode();
                    mCountryCodeName=c.getName();
                    break;
                }

            }
            mSelectedCountry = new Country(phoneCountryCode,mCountryPhoneCode,mCountryCodeName);
            etCountryCode.setText("+"+mSelectedCountry.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(mSelectedCountry.getIso()));
            Utility.log(mCountryPhoneCode);
        }else{
            // With no network country, such as on a device without a SIM, the United States values
            // from the string resources are used.
            mSelectedCountry = new Country(getString(R.string.country_united_states_code),getString(R.string.country_united_states_number),getString(R.string.country_united_states_name));
            etCountryCode.setText("+"+mSelectedCountry.getPhoneCode());
            imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(mSelectedCountry.getIso()));
            Utility.log("");
        }
        setPhoneNumberHint();

        etCountryCode.setOnClickListener(view -> {
            Utility.hideKeyBoardFromView(mActivity);
            etPhoneNumber.setError(null);
            Intent intent = new Intent(mActivity, CountryCodeActivity.class);
            intent.putExtra("TITLE", getResources().getString(R.string.app_name));
            startActivityForResult(intent, COUNTRYCODE_ACTION);
        });

        // Proceeds only when libphonenumber accepts the number for the selected country. In result
        // mode the caller gets the phone code and number joined without "+" (for example
        // "447400123456"); otherwise verification starts with FLAG_ACTIVITY_FORWARD_RESULT, so any
        // result goes to whoever started this screen, and this screen closes.
        btnSendConfirmationCode.setOnClickListener(view -> {
            Utility.hideKeyBoardFromView(mActivity);
            etPhoneNumber.setError(null);
            if (validate()) {
                if(getresult){
                    Intent data=new Intent();
                    data.putExtra("data",""+mSelectedCountry.getPhoneCode() +
                            etPhoneNumber.getText().toString()
                    );
                    setResult(RESULT_OK,data);
                    finish();
                }else {
                    Intent intent = new Intent(mActivity, VerificationCodeActivity.class);
                    intent.putExtra("PhoneNumber", etPhoneNumber.getText().toString().trim());
                    intent.putExtra("PhoneCode", "" + mSelectedCountry.getPhoneCode());
                    intent.setFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    finish();
                }

            }
        });
        // A "PHONE_NUMBER" extra overrides the remembered number, and the cursor is moved to the
        // end of the text.
        if (getIntent().getExtras() != null && getIntent().hasExtra("PHONE_NUMBER")) {
            etPhoneNumber.setText(getIntent().getStringExtra("PHONE_NUMBER"));
            etPhoneNumber.setSelection(etPhoneNumber.getText().toString().trim().length());
        }

    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }

    @Override
    public void onBackPressed() {
        // In result mode back is blocked with a toast, so the caller only gets control back
        // through the confirm button.
        if(getresult){
            Toast.makeText(this,"Enter a valid phone number",Toast.LENGTH_LONG).show();
        }else {
            super.onBackPressed();
        }
    }

    /**
     * Uses the E.164 form of the country's example mobile number as the hint, skipping the "+" and
     * the country code: code "44" with "+447400123456" gives "7400123456". The length check keeps
     * substring from running past the end.
     */
    private void setPhoneNumberHint(){
        if(mSelectedCountry != null){
            Phonenumber.PhoneNumber mPhoneNumber = mPhoneUtil.getExampleNumberForType(mSelectedCountry.getIso().toUpperCase(),PhoneNumberUtil.PhoneNumberType.MOBILE);
            if(mPhoneNumber != null){
                String mNumber = mPhoneUtil.format(mPhoneNumber,PhoneNumberUtil.PhoneNumberFormat.E164);
                if(mNumber.length() > mSelectedCountry.getPhoneCode().length())
                    etPhoneNumber.setHint(mNumber.substring((mSelectedCountry.getPhoneCode().length()+1), mNumber.length()));
            }

        }
    }

    /**
     * An empty field and a number that fails parsing or validity each set their own error and
     * focus the field, so the user sees which case failed.
     */
    private boolean validate(){
        if(TextUtils.isEmpty(etPhoneNumber.getText().toString().trim())){
            etPhoneNumber.setError("Please enter phone number");
            etPhoneNumber.requestFocus();
            return false;
        }else {
            if(!isValid()){
                etPhoneNumber.setError("Please enter valid phone number");
                etPhoneNumber.requestFocus();
                return false;
            }

        }

        return true;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The sign-in result is handled here, outside the switch; the switch only covers the
        // country picker, and any other request code is ignored.
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
        switch (requestCode) {
            case COUNTRYCODE_ACTION:
                if(resultCode == Activity.RESULT_OK){
                    if(data != null && data.hasExtra("COUNTRY")){
                        // A new country changes both the hint and the rules used by isValid for
                        // the next confirm.
                        mSelectedCountry = (Country)data.getSerializableExtra("COUNTRY");
                        setPhoneNumberHint();
                        etCountryCode.setText("+"+mSelectedCountry.getPhoneCode());
                        imgFlag.setImageResource(CountryUtils.getFlagDrawableResId(mSelectedCountry.getIso()));
                    }
                }
                break;
        }
    }





    /**
     * A parse failure returns null from getPhoneNumber, so unparseable text counts as invalid here
     * instead of raising an error.
     */
    public boolean isValid(){
        Phonenumber.PhoneNumber phone = getPhoneNumber();
        if(phone != null && mPhoneUtil.isValidNumber(phone))
            return true;

        return false;

    }

    public Phonenumber.PhoneNumber getPhoneNumber(){
        try {
            // The ISO is upper-cased because country ISOs here may be lower case, such as the
            // network ISO stored by setUpUI; a null region only lets parse succeed for numbers
            // typed with a leading "+".
            String isoCode = mSelectedCountry != null ? mSelectedCountry.getIso().toUpperCase() : null;
            Phonenumber.PhoneNumber mPhoneNumber = mPhoneUtil.parse(etPhoneNumber.getText().toString().trim(),isoCode);
            return mPhoneNumber;
        } catch (NumberParseException e) {
            e.printStackTrace();
        }
        return null;
    }


}
