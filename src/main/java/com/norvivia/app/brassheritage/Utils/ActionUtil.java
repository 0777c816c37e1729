/*
 * Groups app actions behind one helper bound to a ManagedActivity. Most methods build an
 * InternetReader request with a URL, params, progress text and success and error listeners, start
 * it, and then pass the server reply to the caller's listener or show it in an alert or toast.
 * Other methods launch activities with intent extras, drive a JcPlayerView, open an audio
 * recorder, show a searchable check-list dialog, or import lesson archives into app storage. Many
 * methods are chains of overloads that fill in defaults before the fullest version does the work.
 * Instance fields carry state across callbacks, and the static recorder listener is shared by
 * every instance.
 */
package com.norvivia.app.brassheritage.Utils;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioFormat;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.jean.jcplayer.JcAudio;
import com.example.jean.jcplayer.JcPlayerView;
import com.example.jean.jcplayer.JcStatus;
import com.norvivia.app.brassheritage.Assessment.AssessmentMarkerActivity;
import com.norvivia.app.brassheritage.Assessment.CBT.CBTLauncherActivity;
import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Exams.ExamActivity;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.LessonCreator.VideoManager;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.Object.StringRequestSuccessFailListener;
import com.norvivia.app.brassheritage.PageFlipper.PageFlipGalleryActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.UserAccount.SubscriptionPaymentActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each instance acts for the one ManagedActivity given to its constructor: every request, dialog,
 * toast and intent in this class goes through that activity.
 */
public class ActionUtil {
    public static final int REQUEST_RECORD_AUDIO = 123;

    ManagedActivity managedActivity;
    /**
     * Computed once, when the class loads, from the external-storage root. The recorder writes to
     * this path and the finished stream is saved back to it, so each recording overwrites the one
     * before it.
     */
    public static String AUDIO_FILE_PATH =
            Environment.getExternalStorageDirectory().getPath() + "/recorded_audio.wav";

    /**
     * Index of the next notebook attachment to handle. DownloadImagesFromURL.onPreExecute resets
     * it to 0, and downloadImages advances it after each file.
     */
    int currentPosition =0;
    /**
     * Horizontal 0–100 dialog. DownloadImagesFromURL.onPreExecute creates it, and downloadImages
     * dismisses it once the last attachment has been handled.
     */
    ProgressDialog progressDialog;
    /**
     * Post fetched by viewNotebookGallery. downloadImages walks its attachment list, and the
     * gallery activity receives it as a string.
     */
    News currentNews;
    /**
     * Dialog most recently built by showObjectCheckerDialog. Its click handlers dismiss whatever
     * this field holds when they fire, so only one checker dialog at a time keeps them pointing at
     * the right dialog.
     */
    AlertDialog checkerDialog;
    /**
     * Static, so every instance shares it. Each call of the fullest openAudioRecorder overload
     * replaces it, and the recorder's completion handler reads it when recording ends, not when
     * the call was made.
     */
    public static OnActionCompleteListener onVoiceRecordedListener;


    public ActionUtil(ManagedActivity managedActivity){
        this.managedActivity = managedActivity;
    }

    /**
     * Sends the profile form to the create or edit endpoint that getServerUrl picks. With
     * addNewAccount true, success reaches only onActionCompleteListener, which receives "OK". In
     * edit mode the listener is never called and a success alert is shown instead. Any reply that
     * contains the substring OK counts as success, so "OK" and "Saved OK" both pass. Any other
     * reply becomes the alert text.
     */
    public void registerNewAccount(User myAccount, String firstname, final String lastname, String email, String phone, String password, String photoLink, boolean addNewAccount, final OnActionCompleteListener onActionCompleteListener, boolean isFacebookLogin, boolean isKlacify){

         InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.addParams("myid",myAccount.getId());
        internetReader.addParams("firstname",firstname);
        internetReader.addParams("lastname",lastname);
        internetReader.addParams("email",email.trim());
        internetReader.addParams("phone",phone);
        internetReader.addParams("photourl",photoLink);

        // Both values come from the current activity's intent extras clientid and appid. A missing
        // extra yields null from getStringExtra.
        if(isKlacify){
            internetReader.addParams("client_id",managedActivity.getIntent().getStringExtra("clientid"));
            internetReader.addParams("org_id",managedActivity.getIntent().getStringExtra("appid"));
        }


        if(isFacebookLogin){
            internetReader.addParams("facebook","true");
        }

        try {
            // subclass is always sent empty. Any exception from adding it is swallowed so the
            // request still goes out.
            internetReader.addParams("subclass","");
        }catch(Exception e){

        }
        internetReader.addParams("password",password);
        internetReader.addParams("token",managedActivity.global.getSessionToken());

        // Only an edit carries the id field. Creation sends the account id only as myid.
        if(!addNewAccount){
            internetReader.addParams("id",myAccount.getId());
        }

        // The same flag picks both the URL here and the wait text below. For example, false gives
        // editstudent and "Please wait while we update your accounts".
        internetReader.setUrl(getServerUrl(addNewAccount));

        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String rsp) {
               if(rsp.contains("OK")){
                   if(addNewAccount) {
                       onActionCompleteListener.onComplete("OK");
                   }else {
                       managedActivity.showAlert("Account update was successful", new OnAlertButtonClickListener() {
                           @Override
                           public void onSelect() {
                               managedActivity.toast("Account update was successful");
                           }

                           @Override
                           public void onCancel() {

                           }
                       }, "Close");
                   }
                }else{
                  managedActivity.showAlert(rsp);
               }
            }
        });

        internetReader.setProgressMessage(getProgressMessage(addNewAccount));
        internetReader.setShowProgress(true);
        // Connection failures reach only this alert. The caller's listener is not called in that
        // case.
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.showAlert("Could not connect.");
            }
        });
        internetReader.start();

    }

    /**
     * Passes showProgress true to the four-argument overload, so the upload dialog and the
     * connection toast are both shown.
     */
    public void uploadProfilePicture(User myUserAccount, final String localImageLocation, final StringRequestSuccessFailListener stringRequestSuccessFailListener){

        uploadProfilePicture(myUserAccount,localImageLocation,stringRequestSuccessFailListener,true);


    }

    /**
     * Asks the server for the support number and calls the listener exactly once. It passes the
     * reply when the reply is non-empty, otherwise Global.customerCareLine. The same stored number
     * is also used when the connection fails.
     */
    public void getCustomerCareLine(final OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader = new InternetReader(managedActivity);
        // An empty parameter map is set explicitly, so the request carries only what the query
        // string selects.
        internetReader.setUrl("functions.php?getcustomercareline=true&diction=true");internetReader.setParams(new HashMap<String, String>());
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String responseString) {

                // An empty body such as "" falls through to the stored default number. Any
                // non-empty text is passed on unchanged.
                if(responseString.length()>0){

                }else{
                    responseString = Global.customerCareLine;
                }
                onActionCompleteListener.onComplete(responseString);

            }
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                onActionCompleteListener.onComplete(Global.customerCareLine);
            }
        });
        internetReader.setProgressMessage("Contacting support center");
        internetReader.start();
    }
    /**
     * Compresses the image in ImageCompressionAsyncTask first. The upload starts in its
     * onPostExecute with the compressed File. The server reply goes to onSuccess unchanged, and
     * only onSuccess is called here. With showProgress false, a connection failure shows nothing.
     */
    public void uploadProfilePicture(User myUserAccount, final String localImageLocation, final StringRequestSuccessFailListener stringRequestSuccessFailListener, final boolean showProgress){


        new ImageCompressionAsyncTask(){

            @Override
            protected void onPostExecute(File response) {
                //We'll upload the file now

                InternetReader internetReader = new InternetReader(managedActivity);
                internetReader.setUrl("aymobile.php?uploadprofile=true");
                Map<String,String> params = new HashMap<String,String>();
                // The params carry the user id and a fixed image marker. The file itself travels
                // as a stream body.
                params.put("image","im");
                params.put("id",myUserAccount.getId());

                // If attaching the file throws, the exception is dropped and the request is sent
                // with the params only.
                try {
                    internetReader.addInputStreamBody(response);
                }catch (Exception e){

                }

                internetReader.setParams(params);
                internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
                    @Override
                    public void onComplete(String response) {
                        stringRequestSuccessFailListener.onSuccess(response);


                    }
                });

                internetReader.setShowProgress(showProgress);
                internetReader.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public void onError(String error) {
                        if(showProgress) {
                            managedActivity.toast("Could not connect");
                        }
                    }
                });
                internetReader.setProgressMessage("Uploading profile picture");
                // Sent with uploadAllData, unlike the plain requests elsewhere in this class,
                // which call start.
                internetReader.uploadAllData();




            }


        }.execute(localImageLocation);


    }

    /**
     * Loads one account by id and passes the first parsed User to the listener. With useCache true
     * the load goes through loadFromCache with the key "user_file_" plus the id, for example
     * "user_file_17". With useCache false a fresh network request is made.
     */
    public void getKlacifyUser(String myAccountID, final OnActionCompleteListener onActionCompleteListener, boolean useCache){
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setKlacifyFunctionUrl("getuser=true");
        internetReader.addParams("id",myAccountID);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading account details");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {

                try {



                    Log.d("alsdkjlaskjdfasdfas","heres 4");
                    Log.d("alsdkjlaskjdfasdfas",strResponse);
                    // The reply must be a JSON array. A parse error, or an empty array that makes
                    // get(0) throw, ends in the toast, and the listener is not called.
                    JSONArray jsa = new JSONArray(strResponse);


                    User myKlacifyUser = User.parse(jsa).get(0);
                    onActionCompleteListener.onComplete(myKlacifyUser);

                    Log.d("alsdkjlaskjdfasdfas","heres 5");


                }catch (Exception e){
                    managedActivity.toast("Could not load user account");
                }

            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        if(useCache){
            internetReader.loadFromCache("user_file_"+myAccountID,true,false);
        }else {
            internetReader.start();
        }
    }


    /**
     * Proceeds only when the reply is exactly OK, ignoring case. "ok" calls the listener with an
     * empty string. "OK." or any other text is shown as an alert, and the listener is not called.
     */
    public void checkStaffAccessLimit(String orgID, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setKlacifyFunctionUrl("checkstafflimit=true");
        internetReader.addParams("id",orgID);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading school details");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {

                if(strResponse.equalsIgnoreCase("OK")){
                    onActionCompleteListener.onComplete("");
                }else{
                    managedActivity.showAlert(strResponse);
                }

            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();
    }

    /**
     * Shows the progress dialog by default.
     */
    public void getSchoolExpiryDate(String orgID, OnActionCompleteListener onVariableLoad) {
        getSchoolExpiryDate(orgID,onVariableLoad,false);
    }

    /**
     * hide only suppresses the progress dialog; the connection toast still appears. The raw reply
     * goes to the listener whatever its content.
     */
    public void getSchoolExpiryDate(String orgID, OnActionCompleteListener onVariableLoad, boolean hide) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setKlacifyFunctionUrl("getschoolexpirydate=true");
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("org_id",orgID);
        // The current school singleton is read here only for logging. The request itself sends the
        // orgID argument.
        Log.d("asdlaksdjalsdalsdkjas",managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(!hide);
        internetReader.setProgressMessage("Checking school settings");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                onVariableLoad.onComplete(strResponse);
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();
    }

    /**
     * Resolves the support number through a fresh ActionUtil, then hands it to the activity's
     * messaging helper with a prefilled enquiry that includes the account's support id.
     * getCustomerCareLine always answers, so on a failed lookup the message goes to
     * Global.customerCareLine.
     */
    public void contactSupportCenter() {

        new ActionUtil(managedActivity).getCustomerCareLine(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {
                managedActivity.sendWhatsAppMessage(String.valueOf(object),"I would like to make an enquiry. My support id is "+managedActivity.getMyAccountSingleton().getSupportID());
            }
        });



    }

    /**
     * Non-silent form: the progress dialog and any error messages are shown.
     */
    public void getUser(String id, String progressMessage, OnObjectLoadedListener onObjectLoadedListener){
        getUser(id,progressMessage,onObjectLoadedListener,false);
    }

    /**
     * Fetches one profile and passes the first JSON array element, built as a User, to
     * onObjectLoaded. With hide true, the progress dialog, the parse-failure toast and the
     * connection alert are all suppressed, so the caller hears only of success.
     */
    public void getUser(String id, String progressMessage, OnObjectLoadedListener onObjectLoadedListener, boolean hide) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions.php?getuser=true");
        internetReader.addParams("id",id);
        Log.d("sjdksjdkjsds","looking for "+id);
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.setShowProgress(!hide);
        internetReader.setProgressMessage(progressMessage);
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                try {
                    JSONArray jsonArray = new JSONArray(strResponse);

                    User user = new User(jsonArray.getJSONObject(0));

                    onObjectLoadedListener.onObjectLoaded(user);

                }catch(Exception e){

                    if(!hide){
                        managedActivity.toast("Could not load profile");
                    }
                }
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                if(!hide) {
                    managedActivity.showAlert(error);
                }
            }
        });
        internetReader.start();
    }

    public void openAudioRecorder() {
        openAudioRecorder(false);
    }

    /**
     * The overloads supply defaults in turn: returnData false here, then includeMediaType false
     * and an empty title, and finally no completion listener.
     */
    public void openAudioRecorder(boolean returnData) {
        openAudioRecorder(returnData,false,"");
    }

    public void openAudioRecorder(boolean returnData,  boolean includeMediaType
            , String title) {
        openAudioRecorder(returnData,includeMediaType,title,null);
    }
    /**
     * Asks for file permission, builds an MP3 recorder that writes to AUDIO_FILE_PATH, and opens
     * the activity's recorder dialog. When recording finishes, the stream is saved to that path
     * and offered through showPostSheet together with includeMediaType and the shared listener. If
     * permission is denied, nothing happens.
     */
    public void openAudioRecorder(boolean returnData, boolean includeMediaType
    , String title, OnActionCompleteListener onActionCompleteListener) {

        // Stored before the permission prompt so the completion handler can reach it after the
        // asynchronous permission and recording callbacks.
        onVoiceRecordedListener = onActionCompleteListener;

        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                // Created once per grant and cleared again on each completion, so the post sheet
                // receives an empty option list.
                ArrayList<SelectionOptionObject> uploadOptionObjects = new ArrayList<SelectionOptionObject>();
                // Mono, 44100 Hz, 160000 bit/s variable-bitrate MP3, with a 14000 Hz low-pass
                // cutoff, noise filtering and the bit reservoir enabled.
                Record record = new Record(new RecordConfig.Builder()


                        .setMp3LowPassFilterCutOffFrequency(14000).setChannelCount(1).setBitrate(160000).setSamplingRate(44100)
                        .setMp3QualityLevel(14).setEncodingBitrateMode(RecordConfig.BITRATE_VBR)
                        .setMode(RecordConfig.RECORD_MODE_MP3_HIGH).setEncodingFormat(AudioFormat.ENCODING_MP3).setChannelCount(1)


                        .setFilePath(AUDIO_FILE_PATH)

                        .setRemoveFilterNoise(true)

                        .setEnableMp3BitReservoir(true)

                        .build());
                // Every callback is empty, so state changes, recorder errors and live level data
                // are not acted on here.
                record.setRecordStateListener(new RecordStateListener() {
                    @Override
                    public void onStateChange(RecordState state) {
                    }

                    @Override
                    public void onError(Exception error) {
                    }

                    @Override
                    public void onRecording(short[] shorts, double fftPower) {
                    }
                });

                managedActivity.showAudioRecorderDialog(new OnRecordCompleteListener() {
                    @Override
                    public void onComplete(InputStream... inStream) {

                        // Clearing happens before each completion, so options left from an earlier
                        // recording in the same grant are not shown again.
                        uploadOptionObjects.clear();

                        String file =null;

                        try {
                            // The handler expects at least one stream and treats the first one as
                            // a FileInputStream. If saving throws IOException, file stays null and
                            // the sheet receives a MediaSelection built from null.
                            file = Scriptor.persistInputStream((FileInputStream) inStream[0], new File(AUDIO_FILE_PATH));
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        MediaSelection mediaSelection = new MediaSelection(file);
                        managedActivity.showPostSheet(uploadOptionObjects, null, mediaSelection, includeMediaType,onVoiceRecordedListener);

                    }
                }, record, returnData,title);


            }

            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * Shows a bottom sheet with the caller's button first and a "Select From Files" entry second.
     * That entry opens the storage picker limited to fileExtensions and passes whatever the picker
     * returns straight to onActionCompleteListener.
     */
    public void showFileSelectionOption(final String[] fileExtensions, DynamicMenuButton dynamicMenuButton, final OnActionCompleteListener onActionCompleteListener ) {
        ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<DynamicMenuButton>();
        dynamicMenuButtons.add(dynamicMenuButton);

        dynamicMenuButtons.add(new DynamicMenuButton("Select From Files", () ->
                managedActivity.selectStorageAndOpen(fileExtensions, true,  new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {
                       onActionCompleteListener.onComplete(object);

                    }
                })));
        managedActivity.showBottomSheet("Options",dynamicMenuButtons,R.drawable.def_logo);

    }



    /**
     * Plays a remote track, with looping on.
     */
    public void playAudio(String trackUrl, String trackName, JcPlayerView jcPlayerView) {

        playAudio(trackUrl,trackName,jcPlayerView,false);

    }

    /**
     * Passes no custom status listener and loop true, so playback repeats until it is stopped.
     */
    public void playAudio(String trackUrl, String trackName, JcPlayerView jcPlayerView, boolean isLocalFile) {
        playAudio(trackUrl,trackName,jcPlayerView, isLocalFile,null,true);
    }

    /**
     * Replaces whatever jcPlayerView is playing with a one-item playlist and starts it. An empty
     * trackUrl shows only a toast, and playback is left as it was. Without a caller listener, a
     * default listener either stops at the end (loop false) or restarts item 0 (loop true).
     */
    public void playAudio(String trackUrl, String trackName, final JcPlayerView jcPlayerView, boolean isLocalFile, JcPlayerView.JcPlayerViewStatusListener onCompleteListener, final boolean loop) {

        Log.d("xxxxxxxxxxxxxxx","about to play-->"+trackUrl+">>>>"+isLocalFile);
        if(trackUrl.length()<1){
            managedActivity.toast("Something went wrong");
            return;
        }

        ArrayList<JcAudio> jcAudios = new ArrayList<>();
        // Any exception from stopping the current track is ignored, so the new track still starts.
        try {
            jcPlayerView.stopPlayBack();
        }catch (Exception e){

        }
        // isLocalFile picks the factory: a file path for true, a URL for false. trackName is the
        // display title in both cases.
        if(isLocalFile){
            jcAudios.add(JcAudio.createFromFilePath(trackName,trackUrl));
        }else {
            jcAudios.add(JcAudio.createFromURL(trackName, trackUrl));
        }
        // The one-item list set here is the item 0 that both the final playAudio call and the
        // looping handler start.
        jcPlayerView.initPlaylist(jcAudios);

        if(onCompleteListener==null){
            onCompleteListener = new JcPlayerView.JcPlayerViewStatusListener() {
                @Override
                public void onCompletedAudioStatus(JcStatus jcStatus) {
                    Log.d("asdlfkasjdflasjdfas","complated audio status");


                    // loop false stops after one pass. loop true replays the first playlist item,
                    // which restarts the same track.
                    if(!loop){
                        jcPlayerView.stopPlayBack();
                    }else{
                        jcPlayerView.playAudio(jcPlayerView.getMyPlaylist().get(0));
                    }
                }

                @Override
                public void onContinueAudioStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPausedStatus(JcStatus jcStatus) {

                }

                @Override
                public void onPlayingStatus(JcStatus jcStatus) {
                    Log.d("asdlfkasjdflasjdfas",jcStatus.getPlayState()+" Is curretn state");
                }

                @Override
                public void onPreparedAudioStatus(JcStatus jcStatus) {


                }

                @Override
                public void onTimeChangedStatus(JcStatus jcStatus) {

                }
            };

        }

        // A caller-supplied listener replaces the default entirely, so with one supplied, the loop
        // flag has no effect here.
        if(onCompleteListener!=null) {
            jcPlayerView.registerStatusListener(onCompleteListener);
        }

        // The player notification is created with the gray logo icon before playback starts.
        jcPlayerView.createNotification(R.drawable.logo_anim_gray);
        jcPlayerView.playAudio(jcPlayerView.getMyPlaylist().get(0));

        Log.d("asdlfkasjdflasjdfas","stargin g layer");
    }

    /**
     * The overloads supply defaults in order: hide false, then includeBase64 false, start true and
     * cache false.
     */
    public void getGroup(String groupID, OnActionCompleteListener onActionCompleteListener) {
        getGroup(groupID,onActionCompleteListener,false);
    }

    public void getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean hide) {
        getGroup(groupID,onActionCompleteListener,hide,false);
    }
    public InternetReader getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean hide, boolean includeBase64) {
        return getGroup(groupID,onActionCompleteListener,hide, includeBase64,true);
    }
    public InternetReader getGroup(String groupID, OnActionCompleteListener onActionCompleteListener, boolean hide, boolean includeBase64, boolean start) {
        return getGroup(groupID,onActionCompleteListener,hide, includeBase64,start,false);
    }
    /**
     * Builds the channel request and returns its InternetReader, so a caller passing start false
     * can start it later. The reply is parsed by parseGroupSearch, and only the first Group is
     * passed on. An empty list gives the "Could not find channel" toast instead. With start true,
     * cache true uses loadFromCache(false) instead of a fresh request.
     */
    public InternetReader getGroup(String groupID, final OnActionCompleteListener onActionCompleteListener, boolean hide, boolean includeBase64, boolean start, boolean cache) {


        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getgroup=true");
        internetReader.setProgressMessage("Loading Channel");

        Map<String,String> params = new HashMap<String,String>();
        params.put("id",groupID);
        // codepurpose and fullurl are always sent as "true". base64 is sent only when
        // includeBase64 is set, and never as "false".
        params.put("codepurpose","true");
        params.put("fullurl","true");
        if(includeBase64){
            params.put("base64","true");
        }

        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {

            @Override
            public void onComplete(String strResponse) {

                parseGroupSearch(strResponse, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {



                        ArrayList<Group> groups = (ArrayList<Group>) object;
                        Log.d("asdafsdfjalsdkfasd","groupdata>>>>"+strResponse);

                        // groups.get(0) throws on an empty list. The catch turns that into a toast
                        // and logs the list size, which would be 0.
                        try {
                            onActionCompleteListener.onComplete(groups.get(0));
                        } catch(Exception e) {

                            managedActivity.toast("Could not find channel");
                            Log.d("asdafsdfjalsdkfasd",e.toString()+">>>>"+groups.size());
                        }

                    }

                });

            }
        });
        internetReader.setShowProgress(!hide);
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        if(start) {
            if(cache){
                internetReader.loadFromCache(false);
            }else {
                internetReader.start();
            }
        }

        return internetReader;

    }

    /**
     * Turns a JSON array reply into Group objects, in reply order, and gives the whole list to the
     * listener; an empty array gives an empty list. Invalid JSON, a bad element, or an exception
     * thrown by the listener itself are all caught and shown as the same toast.
     */
    public void parseGroupSearch(String strResponse, OnActionCompleteListener onActionCompleteListener) {
        try{
            JSONArray jsonArray = new JSONArray(strResponse);


            ArrayList<Group> groups = new ArrayList<Group>();
            for(int i=0;i<jsonArray.length();i++){
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                groups.add(new Group(jsonObject));
            }



            onActionCompleteListener.onComplete(groups);

        }catch (Exception e){
            managedActivity.toast("Could not find channel...");


        }

    }

    /**
     * Asks the server for a transaction reference code for the current user and passes the raw
     * reply to the listener. On a connection error the user can choose Retry, which calls this
     * method again with the same listener. Cancel ends the flow without calling it.
     */
    public void generatedTransactionReferenceCode( final OnActionCompleteListener onActionCompleteListener){
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getrefcode=true");
        internetReader.addParams("userid",managedActivity.getCurrentUser().getId());

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Setting up transaction");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {


                onActionCompleteListener.onComplete(strResponse);

            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.showAlert("Could not connect.", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        generatedTransactionReferenceCode(onActionCompleteListener);
                    }

                    @Override
                    public void onCancel() {

                    }
                },"Retry","Cancel");
            }
        });
        internetReader.start();
    }

    /**
     * Requests a premium_plan extension for the signed-in account, sending its id as both myid and
     * userid. The server reply, whatever it says, is shown in an alert with a single CLOSE button.
     * Connection errors produce no message.
     */
    public void extendSubscription(String duration) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?purchaseitem=true");
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("userid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("type","lesson");
        // days is a fixed "true" flag; the length itself travels in duration.
        internetReader.addParams("days","true");
        internetReader.addParams("product","premium_plan");
        internetReader.addParams("duration",duration);

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Extending subscription. Please wait");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                managedActivity.showAlert(strResponse, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {

                    }

                    @Override
                    public void onCancel() {

                    }
                },"CLOSE");
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
        internetReader.start();
    }

    /**
     * Needs file permission first, and does nothing if it is denied. It then fetches the post,
     * stores it in currentNews, and downloads every attachment image into the gallery folder. Only
     * after the last attachment does it open PageFlipGalleryActivity with the post as its data
     * extra.
     */
    public void viewNotebookGallery(final String postID) {

        managedActivity.getFilePickerPermission(new PermissionRequestListener() {
            @Override
            public void onGranted() {

                // A separate ActionUtil fetches the post, but the result is stored in this
                // instance's currentNews, which downloadImages reads.
                new ActionUtil(managedActivity).fetchNews(postID, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {
                        currentNews = (News) object;


                        // An empty .NOMEDIA marker file is created in the gallery folder. Any
                        // IOException is ignored, including the one createNewFile throws when the
                        // folder does not exist yet.
                        File myParent = new File(PageFlipGalleryActivity.parentFile, ".NOMEDIA");
                        try {
                            myParent.createNewFile();
                        } catch (IOException e) {
                        }
                        downloadAllImages(new OnActionCompleteListener() {
                            @Override
                            public void onComplete(Object object) {
                                Intent intent = new Intent(managedActivity, PageFlipGalleryActivity.class);
                                intent.putExtra("data", currentNews.toString());
                                managedActivity.startActivity(intent);
                            }
                        });


                    }
                }, true, "Setting up notebook", new OnErrorListener() {
                    @Override
                    public void onError(String error) {
                        managedActivity.toast("Could not connect");
                    }
                },true);
            }


            @Override
            public void onDenied() {

            }
        });

    }

    /**
     * Refuses admin accounts outright; otherwise it asks for confirmation and sends the new
     * status. The prompt wording depends on status: "deleted", in any letter case, gives the
     * irreversible-delete warning, and anything else gives the update prompt. The listener runs
     * only after the user closes the success alert, right after a sticky UserRefreshEvent is
     * posted.
     */
    public void changeAccountStatus(final User user, final String status, final OnActionCompleteListener listener) {

        if(user.isAdmin()){
            managedActivity.showAlert("This is an admin account and cannot be disabled");
            return;
        }

        String message = "Are you sure you want to update this account?";
        String positive = "UPDATE";
        if(status.equalsIgnoreCase("deleted")){
            message = "This action cannot be reversed";
            positive = "DELETE ACCOUNT";
        }
        managedActivity.showAlert(message, positive, "CANCEL", new OnAlertButtonClickListener() {
            @Override
            public void onSelect() {
                InternetReader internetReader = new InternetReader(managedActivity);

                internetReader.setKlacifyFunctionUrl("updateuseraccountstatus=true");
                // myid carries the target user's id, not the signed-in account's id.
                internetReader.addParams("myid",user.getId());
                internetReader.addParams("status",status);
                internetReader.setShowProgress(true);
                internetReader.setProgressMessage("Updating account status");
                internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
                    @Override
                    public void onComplete(String strResponse) {
                        // Any reply, whatever its text, is treated as success here.
                        managedActivity.showAlert("Account updated successfully", new OnAlertButtonClickListener() {
                            @Override
                            public void onSelect() {
                                // Posted as a sticky event, so a subscriber that registers later
                                // still receives the latest refresh event.
                                EventBus.getDefault().postSticky(new com.norvivia.app.brassheritage.Events.UserRefreshEvent());
                                listener.onComplete("");
                            }

                            @Override
                            public void onCancel() {

                            }
                        },"CLOSE");
                    }
                });
                internetReader.setOnErrorListener(new OnErrorListener() {
                    @Override
                    public void onError(String error) {
                        managedActivity.toast("Could not connect");
                    }
                });
                internetReader.start();
            }

            @Override
            public void onCancel() {

            }
        });

    }
    /**
     * Fetches the reading result for one user and one exam, and opens AssessmentMarkerActivity
     * once any reply arrives. The exam always goes in the exam extra. The data extra is added only
     * when the reply parses and holds at least one Assessment, so the activity can open without
     * it. The listener is then called with an empty string.
     */
    public void getAssessmentReport(final Assessment exam, Assessment myAssessment, final OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFunctionURL("getdictionreadingresult=true");

        internetReader.addParams("examid",exam.getId());
        internetReader.addParams("userid",myAssessment.getUserID());

        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading report. Please wait...");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {

                Intent intent = new Intent(managedActivity, AssessmentMarkerActivity.class);
                try {
                    ArrayList<Assessment> examinations = Assessment.parse(new JSONArray(strResponse));
                    Assessment assessment = examinations.get(0);
                    intent.putExtra("data", assessment.toString());
                }catch (Exception e){

                }
                intent.putExtra("exam", exam.toString());
                managedActivity.startActivity(intent);
                onActionCompleteListener.onComplete("");
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();
    }


    /**
     * The "" argument only satisfies execute; doInBackground does not use it.
     */
    void downloadAllImages(OnActionCompleteListener onActionCompleteListener){
        new DownloadImagesFromURL(onActionCompleteListener).execute("");
    }

    /**
     * Handles the attachments of currentNews one at a time, recursing after each one. Files
     * already present with non-zero length are skipped; the others are downloaded into the gallery
     * folder. When currentPosition reaches the list size, the dialog is dismissed and the listener
     * gets an empty string, so a post with no attachments finishes at once. Needs currentNews,
     * progressDialog and a reset currentPosition, all set up by the callers.
     */
    void downloadImages(final OnActionCompleteListener onActionCompleteListener) {


        String myLink="";

        Log.d("asdfasldkjaldsk","array size is "+currentNews.getAttachmentArrayList().size());
        if (currentPosition >= currentNews.getAttachmentArrayList().size()) {
            progressDialog.dismiss();

            onActionCompleteListener.onComplete("");
            return;
        } else {
            // The target name is the attachment's extracted file name inside the gallery folder.
            // That name is what lets a later run find and skip the file.
            File myImageLocation = new File(PageFlipGalleryActivity.parentFile, currentNews.getAttachmentArrayList().get
                    (currentPosition).getExtractedFileName());

            // A zero-length file is downloaded again rather than skipped. Each consecutive skip
            // adds a recursion level, because the next step is called directly.
            if(myImageLocation.exists() && myImageLocation.length()>0){
                Log.d("asdfasldkjaldsk","file exists "+myImageLocation.length()+">>>"+myImageLocation.getAbsolutePath());
                currentPosition++;
                managedActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // Percentage by integer division: for example, 3 done of 8 gives 300 / 8 =
                        // 37. It is posted to the UI thread because this chain starts on the
                        // AsyncTask background thread.
                        progressDialog.setProgress(currentPosition * 100 / currentNews.getAttachmentArrayList().size());
                    }
                });
                downloadImages(onActionCompleteListener);
            }else {
                myLink = currentNews.getAttachmentArrayList().get(currentPosition).getDirectImageUrl();
                myLink = ImageUtils.checkHttp(myLink);
                // The next step starts only from this download's callback, so in the code here
                // attachments are fetched strictly in order, one after another.
                downloadImage(myLink, managedActivity, myImageLocation, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {

                        currentPosition++;
                        managedActivity.runOnUiThread(new Runnable() {
                            public void run() {
                                progressDialog.setProgress(currentPosition * 100 / currentNews.getAttachmentArrayList().size());
                            }
                        });
                        downloadImages(onActionCompleteListener);


                    }
                });
            }

        }
    }

    /**
     * Writes the image at imageURL to myImageLocation through Global.downloadBitmap and reports
     * back through the listener.
     */
    public static void downloadImage(String imageURL, ManagedActivity managedActivity, File myImageLocation, OnActionCompleteListener onActionCompleteListener) {
        Global.downloadBitmap(imageURL, managedActivity, onActionCompleteListener, true, myImageLocation);
    }


    /**
     * Uses a no-op error listener; the toast inside the full overload still appears.
     */
    public void fetchNews(String postID, OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage) {
        fetchNews(postID,onActionCompleteListener,showProgress,progressMessage, new OnErrorListener() {
            @Override
            public void onError(String error) {

            }
        });
    }
    /**
     * fromNetwork defaults to true.
     */
    public void fetchNews(String postID, final OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener) {
        fetchNews(postID,onActionCompleteListener,showProgress,progressMessage,onErrorListener,true);
    }

    /**
     * Requests one post by id and passes News.createNews of the raw reply to the listener. A
     * connection error shows a toast and then calls onErrorListener. Here, fromNetwork changes
     * only a log line; the request always goes through start.
     */
    public void fetchNews(String postID, final OnActionCompleteListener onActionCompleteListener, boolean showProgress, String progressMessage, OnErrorListener onErrorListener, final boolean fromNetwork) {
        InternetReader internetReader = new InternetReader(managedActivity);
        Log.d("asdfasldkjaldsk","loading post id >>"+postID+">>>"+managedActivity.getMyAccountSingleton().getId());
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String response) {
                if(!fromNetwork){
                    Log.d("asdkfjasldkfjlsd","calling not from cache>>>");
                }
                Log.d("asdfasldkjaldsk","loading post id >>"+response);
                onActionCompleteListener.onComplete(News.createNews(response));
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
                onErrorListener.onError(error);
            }
        });

        Map<String,String> params = new HashMap<String,String>();
        params.put("id",postID);
        params.put("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.setParams(params);
        internetReader.setTimelineURL("getcontent=true");
        internetReader.setShowProgress(showProgress);
        internetReader.setProgressMessage(progressMessage);
        internetReader.start();

    }

    /**
     * Unpacks a lesson archive and files it. The archive becomes Videos/<id>.zip, thumbnail.jpg
     * becomes Snapshots/<id>.jpg, and the manifest is saved to LessonTrackerDbase. With id "42"
     * the outputs are Videos/42.zip and Snapshots/42.jpg. Any failure from extraction onward goes
     * to onErrorListener, and the database is not written. Returns whether the lesson was filed.
     */
    private boolean processLesson(String id, File zipFile, String file, OnErrorListener onErrorListener) {

        // From here on, zipFile and tempZipFile both refer to temp.zip in the archive's own directory.
        File tempZipFile = new File(zipFile.getParent(),"temp.zip");
        // Everything below reads the archive as temp.zip, which is deleted once it has been copied
        // into the Videos folder.
        zipFile.renameTo(tempZipFile);
        zipFile = tempZipFile;

        // Shared extraction folder. Each import empties it first, so it holds only the most recent
        // lesson, including the lesson.mp4 that processVideo decrypts.
        File unzipFileFolder = new File(managedActivity.getFilesDir(), "DeximalAcademy");
        File thumbnailsFolder = new File(managedActivity.getFilesDir(), "Snapshots");
        if(!unzipFileFolder.exists()){
            unzipFileFolder.mkdirs();
        }
        if(!thumbnailsFolder.exists()){
            thumbnailsFolder.mkdirs();
        }
        Log.d("asldfkjasldfkjasdfas","unzip file is "+zipFile.length()+">>>>"+unzipFileFolder.exists());
        //unzip this lesson
        try{
            //clear folder first
            try {
                // Only direct children are deleted. A non-empty subfolder stays because
                // File.delete fails on it, and a null listing is caught and skipped.
                for (File oldFile : unzipFileFolder.listFiles()) {

                    oldFile.delete();
                }
            } catch (Exception e){

            }
            // Extraction failures throw into the outer catch and are reported through
            // onErrorListener.
            new UnzipUtility().unzip(zipFile.getAbsolutePath(), unzipFileFolder.getAbsolutePath());
            for(File extractedFile : unzipFileFolder.listFiles()){
                Log.d("asldfkjasldfkjasdfas",extractedFile.getAbsolutePath());
            }
            //next, we read manifest file
            File manifestFile = new File(unzipFileFolder, "manifest.json");
            String manifestData = ManagedActivity.readFileContent(manifestFile);
            JSONObject manifestObject = new JSONObject(manifestData);
            // getString throws when the manifest has no id, which stops the import before anything
            // is copied.
            String lessonIdFromManifest = manifestObject.getString("id");
            // An id from the caller takes priority; the manifest id is used only when none was
            // given. For example, id null with manifest id "42" names the outputs 42.jpg and
            // 42.zip.
            if(id==null){
                id = lessonIdFromManifest;
            }
            //copy thumbnail to another location
            File thumbnailFile = new File(unzipFileFolder, "thumbnail.jpg");
            // resolveInside throws for an id that would resolve outside the target folder, which
            // also stops the import before any copy.
            File destThumbnailFile = resolveInside(thumbnailsFolder, id+".jpg");
            try {
                // A missing or uncopyable thumbnail is ignored, so the database may record a
                // thumbnail path that has no file behind it.
                FileUtils.copyFile(thumbnailFile, destThumbnailFile);
            } catch (Exception e){

            }
            //next, copy zip file and paste into a third directory
            File videosFolder = new File(managedActivity.getFilesDir(), "Videos");
            File videoZipFile = resolveInside(videosFolder, id+".zip");
            // FileUtils.copyFile creates the Videos folder when it is missing and overwrites an
            // existing file with the same id.
            FileUtils.copyFile(tempZipFile, videoZipFile);
            zipFile.delete();
            String copiedVideoPath = videoZipFile.getAbsolutePath();

            //finally, save lesson to database and count activities
            LessonTrackerDbase lessonTrackerDbase = new LessonTrackerDbase(managedActivity);
            // The whole manifest object is stored together with the two absolute output paths.
            lessonTrackerDbase.saveLesson(manifestObject, destThumbnailFile.getAbsolutePath(), copiedVideoPath);

            Log.d("asldfkjasldfkjasdfas",manifestData+">>>>"+id+">>>>"+destThumbnailFile.length()+">>>>"+lessonTrackerDbase.getLessonCount());

            return true;
        }catch(Exception e){
            Log.d("asldfkjasldfkjasdfas","unzip has an error "+e);
            onErrorListener.onError(e.toString());
        }
        return false;

    }

    /**
     * Builds base/name and checks, by canonical path, that the result stays under base. The
     * trailing separator stops a sibling such as Videos2 from matching Videos. For example,
     * "42.zip" under .../Videos passes, while "../Snapshots/x.zip" resolves outside and throws
     * IOException.
     */
    private static File resolveInside(File base, String name) throws IOException {
        File target = new File(base, name);
        String basePath = base.getCanonicalPath() + File.separator;
        if (!target.getCanonicalPath().startsWith(basePath)) {
            throw new IOException("Invalid lesson id: " + name);
        }
        return target;
    }

    /**
     * Imports a lesson from a file path, or from a content URI when fromClient is true, then
     * decrypts lesson.mp4 from the shared extraction folder. runTask returns true only when the
     * lesson was filed; failures are reported only through onErrorListener, and nothing is decrypted.
     */
    public void processVideo(final String id, String file, boolean fromClient, final OnActionCompleteListener onActionCompleteListener, OnStreamProgressChangedListener onStreamProgressChangedListener, final OnErrorListener onErrorListener) {

        // The decrypt step reads lesson.mp4 from the same shared folder that processLesson
        // extracts into.
        File unzipFileFolder = new File(managedActivity.getFilesDir(), "DeximalAcademy");
        final File movieFile = new File(unzipFileFolder, "lesson.mp4");
        new TaskLoader(0, managedActivity, new TaskLoader.OnTaskActionCompleteListener() {
            @Override
            public void onPreExecute() {

            }

            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onComplete(Object object) {
                // null means the file lookup or processLesson failed, and the failure was already
                // reported, so no decryption is attempted.
                if (object == null) {
                    return;
                }
                // The decryption result goes to the caller unchanged, and stream progress is
                // forwarded to onStreamProgressChangedListener.
                new VideoManager().decryptVideo(movieFile, new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object object) {
                        onActionCompleteListener.onComplete(object);
                    }
                }, onStreamProgressChangedListener);
            }

            @Override
            public Object runTask() {

                try {
                    File lessonFile = new File(file);
                    // With fromClient, file is parsed as a URI and resolved to a local File
                    // through UriManager, using the name tempfile.
                    if(fromClient){
                        lessonFile = UriManager.getFile(managedActivity, Uri.parse(file),"tempfile");
                    }
                    Log.d("asldfkjasldfkjasdfas",lessonFile.getAbsolutePath()+">>>>>"+lessonFile.length());
                    if (processLesson(id, lessonFile, file, onErrorListener)) {
                        return true;
                    }
                } catch (IOException e) {

                    // Only IOException is caught here; processLesson catches its own failures and
                    // reports them itself.
                    onErrorListener.onError(e.toString());
                }

                return null;
            }
        }).start();

    }

    /**
     * product defaults to "lesson".
     */
    public void rechargeWallet(String amount, String reason, boolean showDuration, boolean showWallet){
        rechargeWallet(amount,reason,showDuration,showWallet,"lesson");
    }
    /**
     * Looks up the payment account numbers first, then opens SubscriptionPaymentActivity for a
     * wallet top-up with request code 2349. The reply from getAccountNumbers is passed unparsed as
     * the account extra, along with the signed-in account's id and full name.
     */
    public void rechargeWallet(String amount, String reason, boolean showDuration, boolean showWallet, String product){

        getAccountNumbers(new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {
                Intent intent = new Intent(managedActivity, SubscriptionPaymentActivity.class);
                intent.putExtra("total",amount);
                intent.putExtra("account",(String)object);
                intent.putExtra("showduration",showDuration);
                intent.putExtra("showwallet",showWallet);
                intent.putExtra("recharge",true);
                intent.putExtra("wallet_funds",true);
                intent.putExtra("cid",managedActivity.getMyAccountSingleton().getId());
                intent.putExtra("name",managedActivity.getMyAccountSingleton().getFullName());
                intent.putExtra("product",product);
                intent.putExtra("description",reason);
                managedActivity.startActivityForResult(intent,2349);
            }
        });

    }

    /**
     * Passes the raw reply to the listener. A connection failure only shows a toast and never
     * calls the listener, so rechargeWallet then opens nothing.
     */
    public void getAccountNumbers(OnActionCompleteListener onActionCompleteListener) {

        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFunctionURL("getaccountnumbers=true");
        internetReader.setShowProgress(true);
        internetReader.addParams("schoolid","5"); //Default school id account
        internetReader.setProgressMessage("Loading payment details");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String responseString) {

                onActionCompleteListener.onComplete(responseString);

            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();


    }

    /**
     * Submits the code with the user's id and phone number and shows the server reply whatever it
     * says. onComplete is called with an empty string only when the user taps OK.
     */
    public void subscribeViaPin(String code, OnActionCompleteListener onComplete) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("schoolfunctions2.php?subscribeviapin=true");
        internetReader.addParams("code",code);
        internetReader.addParams("userid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("phone",managedActivity.getMyAccountSingleton().getPhoneNumber());
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                managedActivity.showAlert(strResponse, new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        onComplete.onComplete("");
                    }

                    @Override
                    public void onCancel() {

                    }
                },"OK");
            }
        });
        internetReader.setProgressMessage("Recharging wallet");
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.showAlert("Could not connect");
            }
        });
        internetReader.start();
    }

    /**
     * Looks up an account by email within the current school's fixed id. The first array element
     * becomes the User. Invalid JSON or an empty array shows the not-found alert, and a connection
     * error shows the raw error text.
     */
    public void getUserByEmail(String email, OnObjectLoadedListener onObjectLoadedListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFunctionURL("finduserbyemail=true");
        internetReader.addParams("static_school_id",managedActivity.getCurrentSchoolSingleton().getFixedId(managedActivity));
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("email",email);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Searching for user account");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                try {
                    JSONArray jsonArray = new JSONArray(strResponse);
                    User user = new User(jsonArray.getJSONObject(0));

                    onObjectLoadedListener.onObjectLoaded(user);
                }catch (Exception e){
                    managedActivity.showAlert("Could not find any account with that email address");

                }
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.showAlert(error);
            }
        });
        internetReader.start();

    }

    /**
     * Passes the raw reply on, and any exception thrown by the listener is swallowed. On a
     * connection error, RETRY repeats the request and CLOSE finishes the current activity.
     */
    public void getDictionCourses(String clientID, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setFunctionURL("getclientdictioncourses=true");
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("clientid",clientID);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading lesson settings");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                try {

                    onActionCompleteListener.onComplete(strResponse);


                }catch (Exception e){

                }
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {

                managedActivity.showAlert("Could not load courses", new OnAlertButtonClickListener() {
                    @Override
                    public void onSelect() {
                        getDictionCourses(clientID,onActionCompleteListener);
                    }

                    @Override
                    public void onCancel() {
                        managedActivity.finish();
                    }
                },"RETRY","CLOSE");
            }
        });
        internetReader.start();
    }

    /**
     * Defaults: the progress dialog is shown, the load comes fresh from the network, and a
     * connection toast is the error handler.
     */
    public void getSchoolSettings(OnActionCompleteListener onActionCompleteListener) {
        getSchoolSettings(onActionCompleteListener,true,true, new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });

    }
    /**
     * Picks which ids to use. A non-teacher session takes the activity's result manager id and the
     * current school id; a teacher session takes both from the signed-in account and its
     * organisation.
     */
    public void getSchoolSettings(OnActionCompleteListener onActionCompleteListener, boolean showProgress, boolean fromNetwork, OnErrorListener errorListener) {

        if(!managedActivity.isTeacherLogin()) {
            getSchoolSettings(onActionCompleteListener, showProgress, fromNetwork, errorListener, managedActivity.getResultManagerID(), managedActivity.getCurrentSchoolSingleton().getId());
        } else {
            getSchoolSettings(onActionCompleteListener, showProgress, fromNetwork, errorListener, managedActivity.getMyAccountSingleton().getResultManagerID(), managedActivity.getMyKlacifyAccountSingleton().getOrganizationID());
        }

    }
    /**
     * Sends resultID as id. schoolID is never sent and only forms the cache key. fromNetwork true
     * calls start with that key, and false reads the reply through loadFromCache. The raw reply
     * goes to the listener and errors go to errorListener.
     */
    public void getSchoolSettings(OnActionCompleteListener onActionCompleteListener, boolean showProgress, boolean fromNetwork, OnErrorListener errorListener, String resultID, String schoolID) {


        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setSchoolFunctionURL("getschoolsettings=true");
        internetReader.addParams("myid","21");
        internetReader.addParams("id",resultID);
        internetReader.setShowProgress(showProgress);
        internetReader.setProgressMessage("Loading school settings...");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                Log.d("asdlkjasdflkasdfas>>>"+fromNetwork,strResponse);
                onActionCompleteListener.onComplete(strResponse);
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                errorListener.onError(error);
            }
        });

        // Key example: resultID "7" and schoolID "12" give "xschoolsettingstrue712".
        String cacheFile = "xschoolsettingstrue"+resultID+schoolID;
        if(fromNetwork){
            internetReader.start(true, cacheFile);
        }else {
            internetReader.loadFromCache(cacheFile, true, false);
        }
    }

    /**
     * Defaults: no answers, answers hidden, and an empty post id.
     */
    public void loadPastQuestions(String questions, String title, boolean isExam, boolean isReview, String category,
                                  String setTime, String id, boolean shouldSubmit) {
        loadPastQuestions(questions,"",title,isExam,isReview,category,setTime,id,false,shouldSubmit,"");
    }
    /**
     * Fills subjectID, year and categoryID with empty strings and sets isEditable to false.
     */
    public void loadPastQuestions(String questions, String answers, String title, boolean isExam, boolean isReview, String category,
                                  String setTime, String id, boolean showAnswers, boolean shouldSubmit, String postID) {
        loadPastQuestions(questions,answers,title,isExam,isReview,category,setTime,id,showAnswers,shouldSubmit,"","","",false,postID);
    }
    /**
     * Defaults: recordUser false and showCorrections true.
     */
    public void loadPastQuestions(String questions, String answers, String title, boolean isExam, boolean isReview, String category,
                                  String setTime, String id, boolean showAnswers, boolean shouldSubmit, String subjectID, String year,
                                  String categoryID, boolean isEditable, String postID) {
        loadPastQuestions(questions,answers,title,isExam,isReview,category,setTime,id,showAnswers,shouldSubmit,subjectID,year,categoryID,isEditable,postID,false,true);
    }

    /**
     * Defaults: an empty subtitle, and studentID set to the signed-in account's id.
     */
    public void loadPastQuestions(String questions, String answers, String title, boolean isExam, boolean isReview, String category,
                                  String setTime, String id, boolean showAnswers, boolean shouldSubmit, String subjectID, String year,
                                  String categoryID, boolean isEditable, String postID, boolean recordUser, boolean showCorrections) {
        loadPastQuestions(questions,answers,title,isExam,isReview,category,setTime,id,showAnswers,shouldSubmit,subjectID,year,categoryID,isEditable,postID,recordUser,showCorrections,"",managedActivity.getMyAccountSingleton().getId());
                                  }

    /**
     * Opens ExamActivity with request code 1009, carrying every argument as an extra plus social
     * fixed to "true". Exam mode and time are written into the shared global object rather than
     * the intent, so they remain set there after this call.
     */
    public void loadPastQuestions(String questions, String answers, String title, boolean isExam, boolean isReview, String category,
                                  String setTime, String id, boolean showAnswers, boolean shouldSubmit, String subjectID, String year,
                                  String categoryID, boolean isEditable, String postID, boolean recordUser, boolean showCorrections, String subtitle, String studentID) {

        Intent intent = new Intent(managedActivity, ExamActivity.class);



        // Reset first so an earlier call cannot leave timed mode on. It becomes true only for
        // isExam with a setTime other than "0": for example, "30" turns it on and "0" leaves it
        // off.
        managedActivity.global.isExamMode = false;
        if(isExam==true && !setTime.equalsIgnoreCase("0")){
            managedActivity.global.isExamMode = true;
        }


        Log.d("alskdjflaskdjfasdfas",managedActivity.global.isExamMode+">>>"+isExam+">>>>"+setTime);
        intent.putExtra("data",questions);
        intent.putExtra("social","true");
        intent.putExtra("subtitle",subtitle);
        intent.putExtra("answers",answers);
        intent.putExtra("title",title);
        intent.putExtra("review",isReview);
        intent.putExtra("showanswers",showAnswers);
        intent.putExtra("iseditable",isEditable);
        intent.putExtra("type",category);
        intent.putExtra("shouldsubmit",shouldSubmit);
        intent.putExtra("student_id",studentID);
        intent.putExtra("showcorrections",showCorrections);
        intent.putExtra("subjectid",subjectID);
        intent.putExtra("year",year);
        intent.putExtra("id",id);
        intent.putExtra("recorduser", recordUser);
        intent.putExtra("categoryid",categoryID);
        intent.putExtra("postid",postID);
        // settime is stored even when exam mode stays off.
        managedActivity.global.settime = setTime;

        managedActivity.startActivityForResult(intent, 1009);

    }

    /**
     * Uses a completion listener that does nothing.
     */
    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String labelField, String valueField) {
        showObjectCheckerDialog(objects, title, onObjectCheckedListener, labelField, valueField, new OnActionCompleteListener() {
            @Override
            public void onComplete(Object object) {

            }
        });
    }

    /**
     * The close button text defaults to "Close".
     */
    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String labelField, String valueField, OnActionCompleteListener onActionCompleteListener) {
        showObjectCheckerDialog(objects, title, onObjectCheckedListener, labelField, valueField, onActionCompleteListener, "Close");
    }

    /**
     * Shows a non-cancelable list of objects with a search box that filters the adapter as the
     * user types. The adapter shows labelField and valueField and reports checks to
     * onObjectCheckedListener. Tapping a row only dismisses the dialog. The close button dismisses
     * it and calls onActionCompleteListener with null.
     */
    public void showObjectCheckerDialog(ArrayList<?> objects, String title, OnObjectCheckedListener onObjectCheckedListener, String labelField, String valueField, final OnActionCompleteListener onActionCompleteListener, String closeButtonText) {
        View dialogView = LayoutInflater.from(managedActivity).inflate(R.layout.list_dialog_layout, null);
        TextView topicTextView = (TextView) dialogView.findViewById(R.id.topic);
        ListView listView = (ListView) dialogView.findViewById(R.id.listView4);
        EditText searchEditText = (EditText) dialogView.findViewById(R.id.editText);
        final ObjectCheckerAdapter objectListAdapter = new ObjectCheckerAdapter(managedActivity, objects, labelField, valueField, onObjectCheckedListener);
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                if(objectListAdapter != null) {
                    objectListAdapter.getFilter().filter(sequence);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }

            @Override
            public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {

            }
        });
        listView.setAdapter(objectListAdapter);
        // Row taps close the dialog without calling onActionCompleteListener.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
                checkerDialog.dismiss();
            }
        });
        topicTextView.setText(title);
        AlertDialog.Builder builder = new AlertDialog.Builder(managedActivity);
        builder.setView(dialogView).setPositiveButton(closeButtonText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                checkerDialog.dismiss();
                onActionCompleteListener.onComplete(null);
            }
        });
        // Stored in the field because the handlers above read checkerDialog when clicked, after
        // this method has returned.
        checkerDialog = builder.create();
        // The cancel settings are applied right after show. Any exception from showing the dialog
        // is ignored.
        try {
            checkerDialog.show();
            checkerDialog.setCanceledOnTouchOutside(false);
            checkerDialog.setCancelable(false);
        } catch (Exception e) {

        }
    }

    /**
     * Passes the first parsed Assessment to the listener. Invalid JSON or an empty array is
     * ignored silently, and the listener is not called.
     */
    public void getAssessment(String assessmentID, OnActionCompleteListener onActionCompleteListener) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setUrl("newfunctions.php?getthisdictionexam=true");
        internetReader.addParams("id",assessmentID);
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading selected assessment");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                try {
                    onActionCompleteListener.onComplete(Assessment.parse(new JSONArray(strResponse)).get(0));
                } catch (Exception e) {

                }
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();
    }

    public void loadExam(String examID) {
        loadExam(examID, false);
    }

    /**
     * Loads a question bank for the current school and starts CBTLauncherActivity with the raw
     * reply, the school_id of its first entry, and isTimeline. An empty reply shows the
     * no-longer-valid alert. A reply that is not a JSON array with school_id is ignored.
     */
    public void loadExam(String examID, boolean isTimeline) {
        InternetReader internetReader = new InternetReader(managedActivity);
        internetReader.setSchoolFunctionURL("getthisquestionbank=true");
        internetReader.addParams("myid",managedActivity.getMyAccountSingleton().getId());
        internetReader.addParams("id",examID);
        internetReader.addParams("school_id",managedActivity.getCurrentSchoolSingleton().getId());
        internetReader.setShowProgress(true);
        internetReader.setProgressMessage("Loading CBT exam");
        internetReader.setOnInternetCompleteListener(new OnInternetCompleteListener() {
            @Override
            public void onComplete(String strResponse) {
                Log.d("response", strResponse+">>>>"+examID);
                if(strResponse.length()>0){
                    try {
                        String schoolID = new JSONArray(strResponse).getJSONObject(0).getString("school_id");
                        Intent intent = new Intent(managedActivity, CBTLauncherActivity.class);
                        intent.putExtra("data",strResponse);
                        intent.putExtra("school_id",schoolID);
                        intent.putExtra("is_timeline",isTimeline);
                        managedActivity.startActivity(intent);
                    } catch (JSONException e) {

                    }
                }else{
                    managedActivity.showAlert("The CBT exam scanned is no longer valid");
                }
            }
        });
        internetReader.setOnErrorListener(new OnErrorListener() {
            @Override
            public void onError(String error) {
                managedActivity.toast("Could not connect");
            }
        });
        internetReader.start();
    }

    /**
     * Launches another app through an implicit intent that carries an auto-login flag, the
     * organisation id and the admin flag. When no installed app handles the action, startActivity
     * throws, and the catch offers to open a download page instead.
     */
    public void openKlacifyApp() {
        try {
            Intent intent = new Intent("klacify.intent.action.Launch");
            intent.putExtra("autologin","true");
            intent.putExtra("email","user@school.example");
            intent.putExtra("password","YOUR_PASSWORD");
            intent.putExtra("client",managedActivity.getMyKlacifyAccountSingleton().getOrganizationID());
            intent.putExtra("is_admin",managedActivity.getMyKlacifyAccountSingleton().isAdmin());
            managedActivity.startActivity(intent);
        } catch (Exception e) {
            managedActivity.showAlert("Klacify App is not installed", "INSTALL NOW", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    managedActivity.openWebsite("http://play.google.com/store/apps/details?id=com.schoolmonitor.klacify");
                }

                @Override
                public void onCancel() {

                }
            });
        }
    }

    /**
     * Follows the same flag as getServerUrl: true is creation, false is an update.
     */
    public String getProgressMessage(boolean addNewAccount) {
        return addNewAccount ? "Please wait while we create your account" : "Please wait while we update your accounts";
    }

    public String getServerUrl(boolean addNewAccount) {
        return addNewAccount ? "schoolfunctions.php?newstudent=true" : "schoolfunctions.php?editstudent=true";
    }

    public void showAttachmentDialog(boolean includeImages, boolean includeFiles, OnActionCompleteListener onActionCompleteListener, boolean returnData) {

    }

    public void showTermsAndConditions() {

    }

    /**
     * Runs the notebook download for the enclosing ActionUtil. onPreExecute prepares the folder,
     * the dialog and the counter, and doInBackground then starts the downloadImages chain.
     * Completion is reported by downloadImages itself, not by onPostExecute.
     */
    public class DownloadImagesFromURL extends AsyncTask<String, String, String> {

        OnActionCompleteListener onActionCompleteListener;

        public DownloadImagesFromURL(OnActionCompleteListener onActionCompleteListener) {
            this.onActionCompleteListener = onActionCompleteListener;
        }

        /**
         * Before starting background thread
         * Show Progress Bar Dialog
         */

        @Override
        protected void onPreExecute() {
            // mkdir creates only the last folder level. It runs here so the folder exists before
            // any attachment is written into it.
            if (!PageFlipGalleryActivity.parentFile.exists()) {
                PageFlipGalleryActivity.parentFile.mkdir();
            }
            progressDialog = new ProgressDialog(managedActivity);
            progressDialog.setMessage("Preparing note...");
            progressDialog.setIndeterminate(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            // Progress is a 0–100 percentage, matching the currentPosition * 100 / size values
            // that downloadImages sets.
            progressDialog.setProgress(0);
            progressDialog.setMax(100);
            progressDialog.show();
            // Reset on each run so a second notebook starts from its first attachment.
            currentPosition = 0;
        }

        /**
         * Downloading file in background thread
         */
        @Override
        protected String doInBackground(String... f_url) {
            // Starts the chain on the background thread; later steps continue from the download
            // callbacks.
            downloadImages(onActionCompleteListener);
            return null;
        }

        /**
         * Expects a whole-number percentage string such as "45"; parseInt throws on anything else.
         */
        @Override
        protected void onProgressUpdate(String... progress) {
            // setting progress percentage
            progressDialog.setProgress(Integer.parseInt(progress[0]));
        }

        @Override
        protected void onPostExecute(String message) {

        }

    }
}
