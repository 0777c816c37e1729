/*
 * Turns a channel record in JSON into a mutable Group and starts the screens that show it. The
 * JSON constructor first saves the raw text in groupData. It then reads each key in its own try
 * block, so a missing or unconvertible key leaves that field at its declared default and does not
 * stop the other reads. The static parse methods apply this constructor to a whole array.
 * groupData, not the parsed fields, is what toString(User) returns and what startMessenger and
 * viewGroup pass as the "data" extra. viewGroup first fetches the group again through ActionUtil
 * and chooses the screen from that fresh copy.
 */
package com.norvivia.app.brassheritage.Object;

import android.content.Intent;
import android.util.Log;

import com.norvivia.app.brassheritage.Dashboard.TimelineObject;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.LessonCreator.CourseIntroActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Messenger.P2PMessenger;
import com.norvivia.app.brassheritage.TopicViewer.GroupTab;
import com.norvivia.app.brassheritage.TopicViewer.LessonViewerActivity;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Group implements TimelineObject {
    public static final int MINIMUM_SIZE = 4;

    private static final String BUSINESS = "business";
    public static final String SERVICE = "SERVICE";
    public static final String PRODUCT = "PRODUCT";
    public static final String NORMAL = "NORMAL";
    public static final String GALLERY = "GALLERY";
    /**
     * Public, static and not final, so any assignment replaces this default text for every Group
     * in the process.
     */
    public static String desc = "Welcome to our channel. Our ultimate goal is to make this subject easy for you. We use audios you can listen to again and again and video lectures you can pause and rewind to drive the lessons.\n\nOur lessons run from 9am to 11pm daily. Everyday, a particular topic is taught after which multiple choice questions or subjective type questions are given to ascertain you are getting the point. For students who were offline during the class, you can come online and receive your lessons, take your assessment and also drop your questions.\n\nThe great thing about this channel is that you can comment after each class by posting a question or replying a question posted by other students and you can also ask the teachers personalized questions for better understanding of a particular topic.\n\nContinuous assessment tests are given to be evaluated either by me or by other students. \n\nExaminations will come at the end of the term and this is taken seriously and will be recorded.\n\nThe rules and regulations of this channel include\n1. Do not write in shorthand.\n2. The use of offensive language is not allowed.\n3. Ask important questions\n4. Do not insult anyone no matter the kind of questions asked.\n5. Be respectful to the teacher and also your fellow students\n\nWe wish you the best.\n";
    private boolean checked;
    private boolean live;
    Class  player;
    private int currentSlide;
    private boolean featured;
    private String groupProfile;
    private String specialPromoEndTime;
    public static final String COMINGSOON_MESSAGE = "We are still putting together great content for this channel. You will be notified as soon as we are live";

    public void setSpecialPromoEndTime(String specialPromoEndTime) {
        this.specialPromoEndTime = specialPromoEndTime;
    }

    String name = "";

    private String owner = "";
    private String specialComment = "";
    private String liveTopic = "";

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwner() {
        return owner;
    }

    public void setSpecialComment(String specialComment) {
        this.specialComment = specialComment;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public void setAllowJoinRequests(boolean allowJoinRequests) {
        this.allowJoinRequests = allowJoinRequests;
    }

    public boolean isComingSoon() {
        return comingSoon;
    }

    public void setComingSoon(boolean comingSoon) {
        this.comingSoon = comingSoon;
    }
    /**
     * Builds one Group per array element, in array order. An element that is not a JSON object
     * makes getJSONObject throw and is skipped silently, so the result can be shorter than the
     * array. The constructor handles its own key errors, so a partly filled object is still added.
     */
    public static ArrayList<Group> parse(JSONArray array) {
        ArrayList<Group> groups = new ArrayList<>();
        for(int i = 0; i < array.length(); i++) {
            try{
                JSONObject object = array.getJSONObject(i);
                Group group = new Group(object);
                groups.add(group);
            }catch (Exception e) {

            }
        }
        return groups;
    }
    /**
     * Malformed text gives an empty list instead of an exception, so callers cannot tell bad JSON
     * from an empty array: both "[]" and "oops" give size 0.
     */
    public static ArrayList<Group> parse(String json) {
        try {
            JSONArray array = new JSONArray(json);
            return parse(array);
        } catch (JSONException e) {
            return new ArrayList<>();
        }
    }

    public void setPostCount(String postCount) {
        this.postCount = postCount;
    }

    public void setSomeMembers(String someMembersData) {
        this.someMembersData = someMembersData;
    }

    public void setExpiration(String expiration) {
        this.expiration = expiration;
    }

    String id = "";
    String image = "";
    String adminId = "";
    boolean isMember = false;
    String memberCount = "0";
    boolean isChecked = false;
    private String long_desc = "";
    private String phoneNumber = "";
    private String short_desc = "";
    public String adminText = "[]";

    /**
     * Keeps the raw text and appends each element's user_id to admins. The list is never cleared,
     * so a second call adds to the ids from the first. If an element lacks user_id, or the text is
     * not a JSON array, adminText falls back to "[]" while ids added before the failure stay in
     * the list. Example: [{"user_id":"7"},{}] leaves admins holding "7" and adminText set to "[]".
     */
    public void setAdmins(String adminText) {
        try {
            this.adminText = adminText;
            JSONArray array = new JSONArray(adminText);
            for(int i = 0; i < array.length(); i++) {
                admins.add(array.getJSONObject(i).getString("user_id"));
            }
        } catch (Exception e) {
            this.adminText = "[]";
        }
    }

    /**
     * Declared below setAdmins, but like every field initializer it runs before the constructor
     * body, so it is non-null when the constructor calls setAdmins.
     */
    private ArrayList<String> admins = new ArrayList<>();

    public String getName(){
        return name;
    }
    public void setName(String string ){
        name = string;
    }

    public String getId(){
        return id;
    }

    /**
     * Returns this, so creation and id can be chained, as in new Group().setId(x).
     */
    public Group setId(String string ){
        id = string;
        return this;
    }

    public String getImage(){return image;}

    public void setImage(String string ){
        image = string;
    }

    public void setAdminId(String string) {
        this.adminId = string;
    }
    public boolean isAdmin(ManagedActivity activity) {
        return false;
    }
    public boolean isAdmin(String admin) {
        return false;
    }
    public boolean isMember() {
        return isMember;
    }

    public void setIsMember(boolean isMember ){
        this.isMember = isMember;
    }

    public void setMemberCount(String string){
        this.memberCount = string;
    }
    /**
     * Raw JSON captured once by the JSON constructor. Later setter calls do not update it, and the
     * no-argument constructor leaves it empty.
     */
    public String groupData = "";

    /**
     * Field initializers have already run at this point, so each default (address "Online",
     * requiresSubscription true and so on) stays whenever its key is absent or its read throws.
     */
    public Group(JSONObject object) {
        groupData = object.toString();
        try{
            setId(object.getString("id"));
        }catch (Exception e){

        }
        // Runs after the "id" read, so when a record carries both keys the groupid value wins.
        // With neither key, id stays empty.
        try{
            setId(object.getString("groupid"));
        }catch (Exception e){

        }
        try{
            setName(object.getString("name"));
        }catch (Exception e){

        }
        try{
            setImage(object.getString("image"));
        }catch (Exception e){

        }
        try{
            setAdminId(object.getString("userid"));
        }catch (Exception e){

        }


        try{
            // The purpose value is Base64 and is decoded before it is stored. The objectives step
            // further down decodes the same key again.
            setPurpose(MyBase64.decodeToString(object.getString("purpose")));
        }catch (Exception e){

        }
        try{
            setPreview(object.getString("preview"));
        }catch (Exception e){

        }
        try {
            setDashboardCategory(object.getString("dashboard"));
        }catch (Exception e){}

        try {
            setUnreadMsgCount(object.getString("unreadmsgs"));
        }catch (Exception e){}
        try {
            setSpecialComment(object.getString("special_comment"));
        }catch (Exception e){}
        try {
            setNotification(object.getString("notification"));
        }catch (Exception e){}
        try {
            setCanPost(object.getString("canpost"));
        }catch (Exception e){}
        try{
            setLong_desc(object.getString("long_desc"));
            Log.d("sadfasdfasdfasf" , "set long desc to" + object.getString("long_desc") );
        }catch (Exception e){

        }
        try{
            setOwner(object.getString("owner"));
        }catch (Exception e){

        }
        try{
            setSubscriptionMessage(object.getString("subscription_message"));
        }catch (Exception e){

        }
        try{
            setCategory(object.getString("category"));
        }catch (Exception e){

        }
        try {
            setRating(
                    object.getString("rating")
            );
        }catch (Exception e){

        }
        try {
            setBillingDescription(object.getString("billing_text"));
        }catch (Exception e){}
        try {
            // Flag keys are read as strings and converted by Global.toBoolean. A failed read
            // leaves the field's default.
            setRatedByMe(Global.toBoolean(object.getString("rated")));
        }catch (Exception e){

        }
        try {
            setFeatured(Global.toBoolean(object.getString("featured")));
        }catch (Exception e){

        }
        try {
            setLive(Global.toBoolean(object.getString("is_live")));
        }catch (Exception e){}
        try {
            // admins must be a JSON array. It is turned back into text so that setAdmins can parse
            // it and also keep the text form.
            setAdmins(object.getJSONArray("admins").toString());
        }catch (Exception e){

        }
        try {
            setPhoneNumber(object.getString("phone"));
        }catch (Exception e){

        }
        try {
            setFreePeriod( object.getString("free_period"));
        }catch (Exception e){

        }
        try {
            setProfileCategory(object.getString("profilecategory"));
        }catch (Exception e){

        }
        try {
            setProgress(object.getString("progress"));
        }catch (Exception e){}
        try {
            setObjectives(MyBase64.decodeToString(object.getString("purpose")));
        }catch (Exception e){}
        try {
            setTutorBio(object.getString("tutorbio"));
        }catch (Exception e){}
        try {
            setOldPrice(object.getString("old_price"));
        }catch (Exception e){}

        try {
            setTutorImageUrl(object.getString("tutorimage"));
        }catch (Exception e){}
        try {
            setShowTabs(Global.toBoolean(object.getString("show_tabs")));
        }catch (Exception e){}
        try {
            setUseTabInsteadOfSidebar(Global.toBoolean(object.getString("usetabs")));
        }catch (Exception e){}
        try {
            setSequential(Global.toBoolean(object.getString("is_sequential")));
        }catch (Exception e){}
        try {
            setAllowPreview(Global.toBoolean(object.getString("allow_preview")));
        }catch (Exception e){}
        try {
            setSummaryView(Global.toBoolean(object.getString("summaryview")));
        }catch (Exception e){}
        try {
            // The string value goes through Global.getIntegerValue before it is stored.
            setCurrentSlide(Global.getIntegerValue(object.getString("current_slide")));
        }catch (Exception e){}
        try {
            setChannelPublic(Global.toBoolean(object.getString("public")));
        }catch (Exception e){}
        try {
            setOnlyAdminsCanPost(Global.toBoolean(object.getString("onlyadmincanpost")));
        }catch (Exception e){}
        try {
            setComingSoon(Global.toBoolean(object.getString("comingsoon")));
        }catch (Exception e){}
        try {
            setSpecialPromoEndTime(object.getString("special_promo_end_date"));
        }catch (Exception e){}
        try {
            setAllowJoinRequests(Global.toBoolean(object.getString("allow_join_requests")));
        }catch (Exception e){}
        try {
            setFolder(Global.toBoolean(object.getString("folder")));
        }catch (Exception e){}
        try {
            setMonitorProgress(Global.toBoolean(object.getString("monitor_progress")));
        }catch (Exception e){

        }

        try {
            setAllowAnonymousComments(Global.toBoolean(object.getString("allow_anon")));
        }catch (Exception e){

        }

        try {
            setAllowBonus(Global.toBoolean(object.getString("allowbonus")));
        }catch (Exception e){

        }

        try {
            setPostCount(object.getString("posts"));
        }catch (Exception e){}
        try {
            // members must be a JSON array. Only its serialised text is kept, in someMembersData.
            setSomeMembers(object.getJSONArray("members").toString());
        }catch (Exception e){

        }
        // Appends one GroupTab per entry through the live list returned by getGroupTabs. A tab
        // missing id, tab_name or level ends the loop, and the tabs added before it are kept.
        try {
            JSONArray array = object.getJSONArray("tabs");
            for (int k = 0; k < array.length(); k++) {
                JSONObject tab = array.getJSONObject(k);
                GroupTab groupTab = new GroupTab(
                        tab.getString("id"),tab.getString("tab_name"),tab.getString("level")
                );
                getGroupTabs().add(groupTab);
            }

        }catch (Exception e) {

        }


        try {
            JSONArray plansObjects = object.getJSONArray("plans");
            for(int z = 0; z < plansObjects.length(); z++) {
                plansObjects.getJSONObject(z);
            }
        }catch (Exception e){}


        try{
            setShort_desc(object.getString("short_desc"));
        }catch (Exception e){

        }
        try {
            setExpiration(object.getString("expiration"));
        }catch (Exception e ) {

        }

        try {
            setArticleFee(object.getString("article_fee"));
        }catch (Exception e ) {

        }
        // grouptype is preferred. type is read only when reading grouptype throws, for example
        // when that key is absent.
        try{
            setType(object.getString("grouptype"));
        }catch (Exception e){
            try{
                setType(object.getString("type"));
            }catch (Exception e1){

            }
        }

        try {
            setSubscriptionFee(object.getString("lesson_fee"));
        }catch (Exception e ) {

        }
        try {
            setAbout(object.getString("aboutadmin"));
        }catch (Exception e ) {

        }
        try {
            setState(object.getString("state"));
        }catch (Exception e ) {

        }
        try {
            // Any value other than "false", in any letter case, means a subscription is required.
            // "FALSE" gives false, while "0" or "no" give true. An absent key keeps the default
            // true.
            setRequiresSubscription(!object.getString("require_subscription").equalsIgnoreCase("false"));
        }catch (Exception e ) {

        }
        try {
            setAnnouncement(object.getString("offline_message"));
        }catch (Exception e ) {

        }
        try{
            // The count key holds the member count, kept as a string. Without it, memberCount
            // stays "0".
            setMemberCount(object.getString("count"));
        }catch (Exception e){

        }

        try{
            setAddress(object.getString("address"));
        }catch (Exception e ){

        }
        try {
            setStatus(object.getString("approvalstatus"));
        }catch (Exception e){

        }
        // Membership comes from the first entry of the status array having a non-empty userid. A
        // missing array, an empty array or a missing userid throws, which sets isMember to false.
        // An entry whose userid is "" throws nothing and leaves isMember at its current value,
        // which is false here.
        try{
            JSONObject attributes = object.getJSONArray("status").getJSONObject(0);
            if(attributes.getString("userid").length() > 0){
                setIsMember(true);
            }
        }catch (Exception e){
            try {
                setIsMember(false);

            }catch (Exception e1){}
        }


    }

    /**
     * Throws JSONException only when the text is not a JSON object. Problems with single fields
     * are absorbed by the delegated constructor.
     */
    public Group(String jsonData) throws JSONException {
        this(new JSONObject(jsonData));
    }
    /**
     * Leaves every field at its default and groupData empty, so toString(User) returns "" unless
     * groupData is assigned directly.
     */
    public Group() {

    }


    /**
     * Ignores user and returns the JSON captured at construction. Screens receive this as their
     * "data" extra.
     */
    public String toString(User user){
       return groupData;
    }

    public void showPreview(ManagedActivity activity) {
        showPreview(activity,false);
    }
    public void showPreview(ManagedActivity activity, boolean editable) {
        showPreview(activity,editable,false);
    }
    public void showPreview(ManagedActivity activity, boolean editable, boolean direct) {

    }

    public Intent createViewIntent(ManagedActivity activity,boolean edit, String directTopic) {
        return null;
    }

    private boolean subscriptionHasExpired(ManagedActivity activity) {
        return false;
    }





    public void setLong_desc(String string) {
        this.long_desc = string;
    }

    public void setPhoneNumber(String string) {
        this.phoneNumber = string;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setShort_desc(String string) {
        this.short_desc = string;
    }

    public String getShort_desc() {
        return short_desc;
    }

    private String articleFee = "";
    private String about = "";
    private String subscriptionFee = "";
    private String announcement = "";
    private String state = "";
    /**
     * Stays "Online" when the record has no address key.
     */
    private String address = "Online";

    public void setArticleFee(String articleFee) {
        this.articleFee = articleFee;
    }

    public void setAbout(String about) {
        this.about = about;
    }

    public String getSubscriptionFee() {
        return subscriptionFee;
    }

    public void setSubscriptionFee(String subscriptionFee) {
        this.subscriptionFee = subscriptionFee;
    }

    public void setAnnouncement(String announcement) {
        this.announcement = announcement;
    }

    public void setState(String state) {
        this.state = state;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String expiration = "";

    private String rating = "";

    public void setRating(String rating) {
        this.rating = rating;
    }

    private boolean requiresSubscription = true;

    public void setRequiresSubscription(boolean requiresSubscription) {
        this.requiresSubscription = requiresSubscription;
    }

    private String status = "";

    public void setStatus(String status) {
        this.status = status;
    }

    private boolean selected = false;
    private String subscriptionMessage = "";

    public void setSubscriptionMessage(String subscriptionMessage) {
        this.subscriptionMessage = subscriptionMessage;
    }

    private boolean ratedByMe = false;

    public void setRatedByMe(boolean ratedByMe) {
        this.ratedByMe = ratedByMe;
    }

    private String category = "";


    public void setCategory(String category) {
        this.category = category;
    }

    private boolean isSequential = false;
    private boolean showTabs = false;
    private boolean allowPreview = false;

    public void setSequential(boolean sequential) {
        isSequential = sequential;
    }

    public void setShowTabs(boolean showTabs) {
        this.showTabs = showTabs;
    }

    public void setAllowPreview(boolean allowPreview) {
        this.allowPreview = allowPreview;
    }

    ArrayList<GroupTab> groupTabs = new ArrayList<>();
    /**
     * Returns the backing list itself, not a copy, so additions by callers change this group's
     * tabs.
     */
    public ArrayList<GroupTab> getGroupTabs() {
        return groupTabs;
    }
    private boolean isChannelPublic = true;

    public boolean isPublic() {
        return isChannelPublic;
    }

    public void setChannelPublic(boolean aPublic) {
        isChannelPublic = aPublic;
    }
    private String progress = "";

    public void setProgress(String progress) {
        this.progress = progress;
    }
    private boolean onlyAdminsCanPost = false;

    public void setOnlyAdminsCanPost(boolean onlyAdminsCanPost) {
        this.onlyAdminsCanPost = onlyAdminsCanPost;
    }

    public boolean onlyAdminsCanPost(){
        return false;
    }


    private boolean useTabInsteadOfSidebar = true;

    public void setUseTabInsteadOfSidebar(boolean useTabInsteadOfSidebar) {
        this.useTabInsteadOfSidebar = useTabInsteadOfSidebar;
    }
    private boolean summaryView = false;

    public void setSummaryView(boolean summaryView) {
        this.summaryView = summaryView;
    }
    private boolean isFolder = false;

    public void setFolder(boolean folder) {
        isFolder = folder;
    }
    private boolean allowAnonymousComments = false;

    public void setAllowAnonymousComments(boolean allowAnonymousComments) {
        this.allowAnonymousComments = allowAnonymousComments;
    }


    private boolean showContactInfo = true;
    private boolean comingSoon = false;
    private String type = "";

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setAllowBonus(boolean allowBonus) {
        this.allowBonus = allowBonus;
    }

    public void setPurpose(String purpose) {
        this.purpose = purpose;
    }

    public void setPreview(String preview) {
        this.preview = preview;
    }

    /**
     * A fee counts as free when Global.getIntegerValue turns it into 0 or a negative number.
     */
    public boolean isFree() {
        return Global.getIntegerValue(getSubscriptionFee()) <= 0;
    }

    /**
     * Stays in place when the record has no purpose key or when decoding it throws.
     */
    private String purpose = "You will learn so much";
    private String preview = "";

    public void setObjectives(String objectives) {
        this.objectives = objectives;
    }

    private String objectives = "";

    public void setFreePeriod(String freePeriod) {
        this.freePeriod = freePeriod;
    }

    private String freePeriod = "0";
    private String oldPrice = "0";



    private boolean monitorProgress = true;

    public void setMonitorProgress(boolean monitorProgress) {
        this.monitorProgress = monitorProgress;
    }
    private String tutorImageUrl = "";

    public void setTutorImageUrl(String tutorImageUrl) {
        this.tutorImageUrl = tutorImageUrl;
    }

    private String tutorBio = "";
    private boolean allowJoinRequests = false;

    public String getTutorBio() {
        return tutorBio;
    }

    public void setTutorBio(String tutorBio) {
        this.tutorBio = tutorBio;
    }
    /**
     * tutorBio is stored in Base64. This decodes it on every call and leaves the stored field
     * encoded.
     */
    public String getDecodedTutorBio() {
        return MyBase64.decodeToString(getTutorBio());
    }

    private String profileCategory = "";

    public void setProfileCategory(String profileCategory) {
        this.profileCategory = profileCategory;
    }

    private String notification = "";

    public void setNotification(String notification) {
        this.notification = notification;
    }
    private String canPost = "";

    public void setCanPost(String canPost) {
        this.canPost = canPost;
    }

    public void setLive(boolean live) {
        this.live = live;
    }

    public void setCurrentSlide(int currentSlide) {
        this.currentSlide = currentSlide;
    }

    private String unreadMsgCount = "";

    public void setUnreadMsgCount(String unreadMsgCount) {
        this.unreadMsgCount = unreadMsgCount;
    }

    private String dashboardCategory = "";

    public void setDashboardCategory(String dashboardCategory) {
        this.dashboardCategory = dashboardCategory;
    }

    private String billingDescription = "";

    public void setBillingDescription(String billingDescription) {
        this.billingDescription = billingDescription;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    /**
     * Opens P2PMessenger in group mode with the JSON captured at construction, not the current
     * field values.
     */
    public void startMessenger(ManagedActivity activity) {
        Intent intent = new Intent(activity, P2PMessenger.class);
        intent.putExtra("group", true);
        intent.putExtra("data" ,toString(activity.getMyAccountSingleton()));
        activity.startActivity(intent);
    }

    /**
     * Same as the two-argument form with no lesson, so no lesson extras are added.
     */
    public void viewGroup(ManagedActivity activity) {
       viewGroup(activity,null);
    }

    /**
     * JSON text of the record's members array, as re-serialised by the constructor.
     */
    String someMembersData = "";
    /**
     * Everything runs inside the checkAppAccess callback. It fetches the group by id again through
     * ActionUtil and decides from that copy, not from this object.
     */
    public void viewGroup(ManagedActivity activity,String lessonId) {
        activity.checkAppAccess(allow -> {

                  new ActionUtil(activity).getGroup(getId(), data -> {

                      // The callback's data must be a Group, or this cast throws.
                      Group group = (Group) data;
                      Intent intent = new Intent(activity, LessonViewerActivity.class);
                      // Non-members go to the course intro instead of the lesson viewer, unless
                      // the account is a demo account.
                      if(!group.isMember() && !activity.getMyAccountSingleton().isDemoAccount() ) {
                    intent = new Intent(activity, CourseIntroActivity.class);

                         }
                      // Checked after the membership rule, so a school login always lands in the
                      // lesson viewer, whether or not the user is a member.
                      if(activity.isSchoolLogin()) {
                          intent = new Intent(activity, LessonViewerActivity.class);
                      }
                      intent.putExtra("group" , true);
                      // The open_lesson flag and lesson_id extras are added only when a lesson id
                      // is given.
                      if(lessonId != null) {
                        intent.putExtra("open_lesson", true);
                        intent.putExtra("lesson_id",lessonId);
                    }
                    intent.putExtra("data", group.toString(
                          activity.getMyAccountSingleton())
                    );
                      activity.startActivity(intent);

                  },false,false,true,false);
        });

    }

    public String getNotification() {
        return notification;
    }

    boolean allowBonus = false;
    /**
     * Satisfies TimelineObject by returning the image field.
     */
    @Override
    public String getImageUrl() {
        return getImage();
    }
    String postCount= "0";
}
