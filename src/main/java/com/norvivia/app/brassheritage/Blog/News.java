/*
 * Wraps one post or lesson record received as JSON from the server: parse and createNews turn a
 * JSON array into News objects, and the constructor copies each known key into a field while
 * keeping the raw JSON in data. That raw string is reused later: viewContent merges the full body
 * fetched by getFullContent into it before opening FullBlogActivity, and toString forwards it to
 * LessonSharerActivity through startSharing. Network actions (fetching content, deleting a post)
 * go through InternetReader and report back through OnActionCompleteListener callbacks. Lesson
 * files are resolved under the app's internal files directory, with smart lessons stored as
 * Videos/<id>.zip and other videos as <schoolID>/<id>.mp4. setUpView binds the record to the
 * blog_item layout returned by getViewType.
 */
package com.norvivia.app.brassheritage.Blog;

import android.content.Intent;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvivia.app.brassheritage.Dashboard.TimelineObject;
import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.LessonCreator.LessonTrackerDbase;
import com.norvivia.app.brassheritage.LessonCreator.SmartLessonPlayerActivity;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.TopicViewer.LessonSharerActivity;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.tonyodev.fetch2.Download;
import com.tonyodev.fetch2core.FetchCoreUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class News implements TimelineObject {

    /**
     * These constants are compared case-insensitively against type, lessonType or status by the
     * is… and status helpers below.
     */
    public static final String AUDIO = "AUDIO";
    public static final String CBT = "CBT";
    public static final  String SMARTBOOK = "SMARTBOOK";
    public static final String PUBLISHED =  "PUBLISHED";
    /**
     * DRAFT matches the default empty status, which getStatusDescription shows as "DRAFT".
     */
    public static final  String DRAFT = "";
    public static final String RECORDED = "RECORDED";
    public static final String TEST = "TEST";
    public static final  String SMARTLESSON =  "SMARTLESSON";
    public static final  String SMARTREVISION =  "SMARTREVISION";
    /**
     * getQRCode appends the id and a post id to this prefix; for example, id 12 and postID 7 give
     * the prefix followed by "12/7/".
     */
    public static final  String POST_QR_CODE_PREFIX = "https://lessons.example/post/";
    public static final String QUESTION = "QUESTION";

    /**
     * Most text fields start as "", so getters return an empty string rather than null when a JSON
     * key is missing, and the equalsIgnoreCase checks on type and status do not throw.
     */
    String id = "", title = "", content = "", excerpt = "", date = "", views = "";
    private String image = "",
            attachmentPath = "", groupName = "", type = "";

    /**
     * Unlike the other strings, this stays null unless the JSON carries "postid".
     */
    private String  alternatePostId;
    private boolean autoPlay;
    /**
     * This field, downloadedBytesPerSecond and eta are public and are never assigned in this
     * class, so they only hold what outside code stores in them.
     */
    public Download download;
    public long downloadedBytesPerSecond;
    public long eta;

    public String getViews() {
        return views;
    }

    public void setViews(String views) {
        this.views = views;
    }

    /**
     * Raw JSON text of the object this News was built from; it stays null for the no-argument
     * constructor, and toString switches between its two branches on that.
     */
    String data;

    public News(){}

    /**
     * Each key is read in its own try, so a missing or wrongly typed key leaves just that field at
     * its default and the rest still load. The title arrives Base64-encoded and is decoded here;
     * toString encodes it again when data is null.
     */
    public News(JSONObject object){
        data = object.toString();
        try {
            this.setContent(object.getString("content"));
        }catch (Exception e){}
        try {
            this.setId(object.getString("id"));
        }catch (Exception e){}
        try {
            this.setExcerpt(object.getString("excerpt"));
        }catch (Exception e){}
        try {
            this.setDate(object.getString("date"));
        }catch (Exception e){}
        try {
            this.setTitle(MyBase64.decodeToString(object.getString("title")));
        }catch (Exception e){}
        try {
            this.setImage(object.getString("image"));
        }catch (Exception e){}
        try {
            this.setViews(object.getString("views"));
        }catch (Exception e){}
        try {
            this.setType(object.getString("type"));
        }catch (Exception e){}
        try {
            this.setGroupName(object.getString("groupname"));
        }catch (Exception e){}
        try {
            this.setGroupID(object.getString("groupid"));
        }catch (Exception e){}
        try {
            this.setAlternatePostId(object.getString("postid"));
        }catch (Exception e){}
        try {
            this.setAttachmentPath(object.getString("attachmentpath"));
        }catch (Exception e){}
        try {
            // attachmentArrayList is initialised before this body runs, because all field
            // initialisers execute before the constructor body whatever their position in the
            // class. Album entries go in first and attachment entries after them, so the list
            // keeps that order.
            attachmentArrayList.addAll(getAttachments(object.getJSONArray("album")));
        }catch(Exception e){}
        try {
            attachmentArrayList.addAll(getAttachments(object.getJSONArray("attachments")));
        }catch(Exception e){}

    }

    /**
     * Each entry needs "id", "image" and "snapshot", or the whole entry is skipped. "d_url" is
     * optional. "image" becomes the attachment's url and "snapshot" its image url.
     */
    private ArrayList<Attachment> getAttachments(JSONArray array) {
        ArrayList<Attachment> arrayList = new ArrayList<>();
        for (int i = 0; i < array.length(); i++){
            try {

                JSONObject jsonObject = array.getJSONObject(i);

                Attachment attachment = new Attachment();
                attachment.setId(jsonObject.getString("id"));
                attachment.setUrl(jsonObject.getString("image"));
                attachment.setImageUrl(jsonObject.getString("snapshot"));
                try {
                    attachment.setDirectImageUrl(jsonObject.getString("d_url"));
                }catch(Exception e){}
                arrayList.add(attachment);
            }catch (Exception e){}
        }
        return arrayList;
    }

    public String getId() {
        return id;
    }

    public News setId(String id) {
        this.id = id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getExcerpt() {
        return excerpt;
    }

    public void setExcerpt(String excerpt) {
        this.excerpt = excerpt;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * This runs asynchronously. The fetched body replaces "content" in a parsed copy of data, and
     * data is overwritten with the result, so later toString calls and shares carry the full
     * content. On a JSONException, data is passed on unchanged.
     */
    public void viewContent(ManagedActivity activity) {
        getFullContent(activity, o -> {
            // This assumes InternetReader hands the listener a String response.
            String contentFetched = (String)o;
            Intent intent = new Intent(activity, FullBlogActivity.class);
            try {
                JSONObject jsonObject = new JSONObject(data);
                jsonObject.put("content",  contentFetched);
                data = jsonObject.toString();
            } catch (JSONException e) {
            }
            intent.putExtra("data", data);
            activity.startActivity(intent);
        });
    }

    /**
     * Sends this post's id to the getcontent endpoint while a progress message is shown. The
     * caller's listener receives the raw response only on success; on error the user sees a toast
     * and the listener is never called.
     */
    public void getFullContent(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener){
        InternetReader reader = new InternetReader(activity);
        reader.addParams("id", getId());
        reader.setUrl("brassheritage.php?getcontent=true");
        reader.setOnInternetCompleteListener(response -> {
            onActionCompleteListener.onComplete(response);
        });
        reader.setProgressMessage("Loading news...");
        reader.setShowProgress(true);
        reader.setOnErrorListener(response -> {
            activity.toast("Could not connect");
        });
        reader.start();
    }

    public String getFormattedContent() {
        return Global.createNewLine(getContent());
    }

    /**
     * Looks up the row views in the blog_item layout. The title goes to name, the excerpt is
     * rendered from HTML into email, the formatted date goes to role, and the view count goes to
     * views. The preview image loads with a blurred placeholder. Tapping the card calls
     * viewContent, which fetches the full body before opening the reader.
     */
    public void setUpView(ManagedActivity activity, View view) {
        TextView nameView = (TextView) view.findViewById(R.id.name);
        TextView emailView = (TextView) view.findViewById(R.id.email);
        TextView roleView = (TextView) view.findViewById(R.id.role);
        TextView views = (TextView) view.findViewById(R.id.views);
        CardView cardView = (CardView) view.findViewById(R.id.card);
        ImageView previewView = (ImageView) view.findViewById(R.id.preview);
        View moreView = view.findViewById(R.id.more);
        moreView.setOnClickListener(unusedView-> {
            ArrayList<DynamicMenuButton> dynamicMenuButtons = new ArrayList<>();
            activity.showBottomSheet(getTitle(), dynamicMenuButtons, R.drawable.def_logo);
        });
        nameView.setText(getTitle());
        emailView.setText(Html.fromHtml(getExcerpt()));
        roleView.setText(Global.formatDate(getDate()));
        views.setText(getViews());
        activity.global.loadWebImage(previewView, getImage(), R.drawable.one_direction_blur, activity);
        cardView.setOnClickListener(lview -> {
            viewContent(activity);
        });
    }

    /**
     * Only the first element of the JSON array is used. Any failure, such as invalid JSON or an
     * empty array, returns a blank News whose data is null.
     */
    public static News createNews(String content){
        try {
            JSONArray jsonArray = new JSONArray(content);
            return new News(jsonArray.getJSONObject(0));
        }catch (Exception e){}

        return new News();
    }

    /**
     * One try wraps the whole loop, so if an element is not an object, parsing stops there: the
     * items already built are returned and the rest are dropped. Invalid JSON gives an empty list.
     */
    public static ArrayList<News> parse(String jsonResponse){
        ArrayList<News> newsArrayList = new ArrayList<>();
        // Turns escaped slashes into plain ones before parsing; for example, "a\/b.jpg" becomes
        // "a/b.jpg".
        String formattedResponse = jsonResponse.replace("\\" +"/", "/");
        Log.d("ffffffff", "about to parse" + formattedResponse);
        try {
            JSONArray jsonArray = new JSONArray(formattedResponse);
            for (int i = 0; i < jsonArray.length(); i++){
                JSONObject news = jsonArray.getJSONObject(i);
                newsArrayList.add(new News(news));
            }
        }catch (Exception e){}
        return newsArrayList;
    }

    @Override
    public String toString() {
        // Without raw JSON data a minimal description is built; otherwise the raw data is reused with the current content
        try {
            // In the null-data branch, the type goes out under "lesson_type" from lessonType, not
            // "type", and no content or date is written. In the other branch, the stored raw JSON
            // is kept and only "content" is refreshed. If anything throws, data is returned as is.
            JSONObject fetchedObject = new JSONObject();
            if (data == null) {
                fetchedObject.put("title",MyBase64.encode(getTitle()));
                fetchedObject.put("excerpt", getExcerpt());
                fetchedObject.put("image", getImage());
                fetchedObject.put("id", getId());
                fetchedObject.put("lesson_type", getLessonType());
                fetchedObject.put("attachmentpath",getAttachmentPath());
                fetchedObject.put("groupname", groupName);
            } else {
                fetchedObject = new JSONObject(data);
                fetchedObject.put("content",getContent());
            }
            return fetchedObject.toString();
        }catch (Exception e){ return data; }
    }

    /**
     * The caller's listener runs only after the user taps OK on the "Post deleted" alert, and it
     * receives an empty string. Connection errors only show a toast.
     */
    public void delete(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        InternetReader reader = new InternetReader(activity);
        reader.setUrl("brassheritage.php?deletepost=true");
        reader.addParams("id", getId());
        reader.setOnInternetCompleteListener(response -> {
            activity.showAlert("Post deleted", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    onActionCompleteListener.onComplete("");
                }

                @Override
                public void onCancel() {

                }
            }, "OK");
        });
        reader.setProgressMessage("Deleting post");
        reader.setShowProgress(true);
        reader.setOnErrorListener(response -> {
            activity.toast("Could not connect");
        });
        reader.start();
    }

    /**
     * Takes the last "/"-separated segment of getDataURL; for example, ".../files/abc.zip" gives
     * "abc.zip". It returns "" if anything fails.
     */
    private String getFileName() {
        try {
            String data = getDataURL();
            String[] dataArray = Global.split(data, "/");
            return dataArray[dataArray.length - 1];
        }catch (Exception e){}
        return "";
    }

    /**
     * Exactly one attachment means that attachment's url is used. With zero attachments or two or
     * more, the separately supplied attachmentPath is used instead.
     */
    public String getDataURL() {
        if (attachmentArrayList.size() == 1){
            return attachmentArrayList.get(0).getUrl();
        } else {
            return getAttachmentPath();
        }
    }

    public void setAttachmentPath(String attachmentPath) {
        this.attachmentPath = attachmentPath;
    }

    public String getAttachmentPath() {
        return attachmentPath;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    /**
     * The getter returns this live list, so changes made by callers affect this object.
     */
    private ArrayList<Attachment> attachmentArrayList = new ArrayList<>();

    public ArrayList<Attachment> getAttachmentArrayList() {
        return attachmentArrayList;
    }

    public boolean isAutoPlay() {
        return autoPlay;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setAlternatePostId(String alternatePostId){
        this.alternatePostId = alternatePostId;
    }

    public String  getAlternatePostId(){
        return alternatePostId;
    }

    /**
     * Only the TEST type is relabelled as "Reading Assessment"; any other type is returned
     * unchanged.
     */
    public String getFormattedType() {
        if (isReadingAssessment()) {
            return "Reading Assessment";
        }
        return getType();
    }

    public static int getViewType() {
        return R.layout.blog_item;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getGroupName() {
        return groupName;
    }

    private boolean isSmartRevision(){
        return getLessonType().equalsIgnoreCase(SMARTREVISION);
    }

    /**
     * The JSON constructor never sets this, so for parsed objects isRevisionQuestion is false
     * until setLessonType is called.
     */
    private String lessonType = "";

    /**
     * The check is on type, not lessonType, so it depends on the "type" key from the server.
     */
    public boolean isSmartLesson(){
        return getType().equalsIgnoreCase(SMARTLESSON);
    }

    public boolean isCBT(){
        return getType().equalsIgnoreCase(CBT);
    }

    public boolean isReadingAssessment(){
        return getType().equalsIgnoreCase(TEST);
    }

    public boolean isRevisionQuestion(){
        return getLessonType().equalsIgnoreCase(QUESTION);
    }

    public String getLessonType() {
        return lessonType;
    }

    public void setLessonType(String lessonType) {
        this.lessonType = lessonType;
    }

    /**
     * This only builds a path and creates nothing on disk. All per-lesson files below live in this
     * "Lesson_<id>" folder; an empty id gives "Lesson_".
     */
    public File getSlideFolder(ManagedActivity activity){
        return new File(activity.getFilesDir(), "Lesson_" + getId());
    }

    public File getVideoFile(ManagedActivity activity){
        return new File(getSlideFolder(activity), "lesson.mp4");
    }

    public File getDataFile(ManagedActivity activity) {
        return new File(getSlideFolder(activity), "data.txt");
    }

    public File getRevisionDataFile(ManagedActivity activity) {
        return new File(getSlideFolder(activity), getFormattedTitle() + ".kfa");
    }

    public File getPublishedFile(ManagedActivity activity) {
        return new File(getSlideFolder(activity), getFormattedTitle() + ".dac");
    }

    /**
     * Spaces become underscores and slashes are dropped so the title fits in one path segment; for
     * example, "Unit 1/2 Notes" becomes "Unit_12_Notes".
     */
    String getFormattedTitle() {
        return getTitle().replace(" ", "_").replace("/", "");
    }

    public File getSnapshotFile(ManagedActivity activity) {
        return new File(getSlideFolder(activity), "snapshot.jpg");
    }

    public File getManifestFile(ManagedActivity activity) {
        return new File(getSlideFolder(activity), "manifest.txt");
    }

    private String status = "";

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public String getStatusDescription() {
        return getStatus().equalsIgnoreCase("") ? "DRAFT": getStatus();
    }

    /**
     * PUBLISHED maps to green and RECORDED to blue. Any other status, including the empty draft
     * status, maps to red.
     */
    public int getStatusColor() {
        return getStatus().equalsIgnoreCase(PUBLISHED) ? R.color.myfavgreen: getStatus().equalsIgnoreCase(RECORDED) ? R.color.blue_900:R.color.red;
    }

    private String groupID = "";

    public void setGroupID(String groupID) {
        this.groupID = groupID;
    }

    public String getGroupID() {
        return groupID;
    }

    public boolean isPublished(ManagedActivity activity) {
        return false;
    }

    /**
     * A smart lesson passes the zip path for the current school together with its lesson id. Any
     * other type passes attachmentPath. Both routes open SmartLessonPlayerActivity with openfile
     * set.
     */
    public void viewLesson(ManagedActivity activity) {
        Intent intent = new Intent(activity, SmartLessonPlayerActivity.class);
        if (isSmartLesson()){
            Intent playIntent = new Intent(activity, SmartLessonPlayerActivity.class);
            String path = getVideoFilePath(activity, activity.getCurrentSchoolSingleton().getId()).getAbsolutePath();
            playIntent.putExtra("path", path);
            Log.d("alskdfjalsdkjfasdfasdf", "ath is " + path);
            playIntent.putExtra("openfile", true);
            playIntent.putExtra("lessonid", getId());
            activity.startActivity(playIntent);
        } else {
            intent.putExtra("path", getAttachmentPath());
            Log.d("alskdfjalsdkjfasdfasdf", "ath is " + getAttachmentPath());
            intent.putExtra("openfile", true);
            activity.startActivity(intent);
        }
    }

    /**
     * Always shares Videos/<id>.zip, whatever the type. Any exception from sendEmail is shown to
     * the user as a toast.
     */
    public void shareLesson(ManagedActivity activity) {
        try {
            File videoSource = new File(new File(activity.getFilesDir(), "Videos"), getId() + ".zip");
            activity.sendEmail("",videoSource,"");
        }catch(Exception e){
            activity.toast("Could not share lesson");
        }
    }

    /**
     * Removes the downloaded zip, then the lesson's tracker record. The record is removed whether
     * or not the file existed.
     */
    public void deleteLesson(ManagedActivity activity) {
        File videoSource = new File(new File(activity.getFilesDir(), "Videos"), getId() + ".zip");
        videoSource.delete();
        LessonTrackerDbase lessonTrackerDbase = new LessonTrackerDbase(activity);
        lessonTrackerDbase.deleteLesson(getId());
    }

    /**
     * Smart lessons ignore schoolID and use Videos/<id>.zip. Other lessons use a per-school
     * folder; for example, id 42 with school 7 gives files/7/42.mp4.
     */
    public File getVideoFilePath(ManagedActivity activity, String schoolID) {
        File
            fromVideoSourceFile = new File(new File(activity.getFilesDir(), "Videos"), getId() + ".zip");
        if (isSmartLesson()){
            return fromVideoSourceFile;
        } else {
            File videoFile = new File(new File(activity.getFilesDir(), schoolID), getId() + ".mp4");
            return videoFile;
        }
    }

    public String getVideoPath(ManagedActivity activity, String schoolID) {
        return getVideoFilePath(activity, schoolID).getAbsolutePath();
    }

    /**
     * The Fetch download id comes from both the source url and the temporary path (the video path
     * plus ".tmp"). The same lesson and school therefore map back to the same download.
     */
    public int getIdentifier(ManagedActivity activity, String schoolID) {
        return FetchCoreUtils.getUniqueId(getDataURL(), getVideoPath(activity, schoolID) + ".tmp");
    }

    /**
     * Only checks that the expected file exists; a partial ".tmp" download does not count.
     */
    public boolean isOffline(ManagedActivity activity, String schoolID) {
        return getVideoFilePath(activity, schoolID).exists();
    }

    /**
     * Offers Share and Delete. Delete asks for confirmation first, and the listener is called only
     * after deleteLesson returns without throwing.
     */
    public void showLessonOptions(ManagedActivity activity, OnActionCompleteListener onActionCompleteListener) {
        ArrayList<DynamicMenuButton> menuButtons = new ArrayList<>();
            menuButtons.add(new DynamicMenuButton("Share Lesson", () -> {
                shareLesson(activity);
            }));
            menuButtons.add(new DynamicMenuButton("Delete Lesson", () -> {
                try {
                    activity.showAlert("Delete this lesson? This cannot be undone", new OnAlertButtonClickListener() {
                        @Override
                        public void onSelect() {
                            try {
                                deleteLesson(activity);
                                onActionCompleteListener.onComplete("");
                            }catch (Exception e){}
                        }

                        @Override
                        public void onCancel() {

                        }
                    }, "DELETE", "CANCEL");
                } catch (Exception e) {
                    activity.toast("Could not delete file");
                }
            }));
        activity.showBottomSheet("Lesson options", menuButtons, R.drawable.def_logo);
    }

    /**
     * Sends toString's JSON, so an object parsed from the server forwards its raw data with the
     * current content.
     */
    public void startSharing(ManagedActivity activity, String currentGroup) {
        Intent intent = new Intent(activity, LessonSharerActivity.class);
        intent.putExtra("data", toString());
        intent.putExtra("groupid", currentGroup);
        activity.startActivity(intent);
    }

    /**
     * The prefix is followed by this record's id and then the given post id, each ending in "/".
     */
    public String getQRCode(String postID) {
        return POST_QR_CODE_PREFIX + getId() + "/" + postID +"/";
    }
}
