/*
 * Shows a topic's sections as swipeable tabs and lets the user attach audio lessons to the
 * selected section. onCreate parses the topic from the "data" intent extra and selects the first
 * section. It then builds the pager, whose adapter makes one SubTopicFragment per section, and tab
 * changes keep currentSection on the visible page. Audio reaches onAudioRecorded, which sends it
 * as an edit of currentSubtopic or as a new lesson titled by newPostTitle, depending on
 * isEditLesson. Those fields are read only when the upload starts, so they must be set before the
 * attachment arrives.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Section;
import com.norvivia.app.brassheritage.Object.SubTopic;
import com.norvivia.app.brassheritage.Object.Topic;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.Attachment;
import com.norvivia.app.brassheritage.Utils.DynamicMenuButton;
import com.norvivia.app.brassheritage.Utils.DynamicTabAdapter;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.JazzyViewPager;
import com.norvivia.app.brassheritage.Utils.OnAlertButtonClickListener;
import com.norvivia.app.brassheritage.Utils.StringSelectionListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TopicViewerActivity extends ManagedActivity {

    /**
     * Parsed once in onCreate; the adapter callbacks and the page listener all index into its
     * section list by pager position.
     */
    public Topic currentTopic;
    /**
     * Target section for both upload paths; starts as the first section, follows the selected
     * page, and stays null when the topic has no sections.
     */
    Section currentSection;
    /**
     * Lesson that an edit upload replaces audio for; read only when isEditLesson is true.
     */
    public SubTopic currentSubtopic;

    private PagerSlidingTabStrip tabs;
    private JazzyViewPager viewPager;
    DynamicTabAdapter dynamicTabAdapter;
    /**
     * Decides in onAudioRecorded between editing currentSubtopic and creating a new lesson; the
     * new-lesson menu action resets it to false.
     */
    public boolean isEditLesson=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_viewer);
        try {
            // The topic comes as a JSON string under "data", the same form that the tab-manager
            // action passes on through currentTopic.toString().
            currentTopic=new Topic(new JSONObject(getIntent().getStringExtra("data")));
        }catch (JSONException e){}
        try {
            // On an empty section list get(0) throws and the catch leaves currentSection null,
            // which the new-lesson menu check relies on.
            currentSection=currentTopic.getSectionArrayList().get(0);
        }catch (Exception e){}
        setTitle(currentTopic.getTitle());
        // Must run after currentTopic is set, because the adapter's page count and every page
        // title come from its section list.
        loadTabPager();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The inherited stopPlayer runs after the default back handling.
        stopPlayer();
    }

    void loadTabPager(){
        viewPager = (JazzyViewPager) findViewById(R.id.pager);
        viewPager.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        // The page count is fixed here as the current number of sections. Each page's fragment
        // gets that section's id and title as arguments, looked up by position in the same list.
        dynamicTabAdapter = new DynamicTabAdapter(this,getSupportFragmentManager(), viewPager,currentTopic.getSectionArrayList().size()) {
            @Override
            public Fragment getItem(int position) {
                SubTopicFragment f=new SubTopicFragment();
                Bundle bundle=new Bundle();
                bundle.putString("id",currentTopic.getSectionArrayList().get(position).getId());
                bundle.putString("title",currentTopic.getSectionArrayList().get(position).getTitle());
                f.setArguments(bundle);
                return f;
            }



            @Override
            public CharSequence getPageTitle(int position) {
                return currentTopic.getSectionArrayList().get(position).getTitle();
            }
        };
        viewPager.setAdapter(dynamicTabAdapter);
        // Converts 4 dp to pixels for the screen density; at density 2.0 this gives 8 px between
        // pages.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        dynamicTabAdapter.notifyDataSetChanged();


        tabs = (PagerSlidingTabStrip) findViewById(R.id.tabs);
        // Tabs stretch across the strip only for one or two sections; with three or more they keep
        // their natural width so they can scroll.
        tabs.setShouldExpand(currentTopic.getSectionArrayList().size() < 3);
        tabs.setViewPager(viewPager);
        tabs.setTextColor(getRealColor(R.color.colorPrimary));

        tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps uploads aimed at the section on the visible tab.
                currentSection=currentTopic.getSectionArrayList().get(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.topic_viewer_menu, menu);
        return true;
    }

    @Override
    public void onAudioRecorded(Attachment attachment) {
        // Both branches upload to currentSection; only the edit branch also needs currentSubtopic.
        if(isEditLesson){
            editAudioLesson(attachment,currentSubtopic);
        }else{
            uploadNewLesson(attachment);
        }
    }
    /**
     * Sends the attachment to the edit endpoint with the section id and the subtopic id under
     * "sid"; on success it refreshes the pages through the adapter.
     */
    private void editAudioLesson(Attachment a,SubTopic st){

        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("functions.php?editlanguageaudio=true");
        Map<String,String> params=new HashMap<>();
        params.put("image","im");
        params.put("sectionid",currentSection.getId());
        params.put("sid",st.getId());
        try {
            // If the file cannot be attached, nothing is sent.
            internetReader.addInputStreamBody(new File(a.getFilePath()));
        }catch (Exception e){
            toast("Could not read the file");
            return;
        }
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(value -> {
            toast("File uploaded");
            // Notifying the adapter lets the pages pick up the changed lesson after the upload.
            dynamicTabAdapter.notifyDataSetChanged();
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(value -> {
            toast("Could not connect");
        });
        internetReader.setProgressMessage("Uploading audio...");
        internetReader.uploadAllData();
    }

    /**
     * Set from the title dialog before the title is checked, so uploadNewLesson reads the latest
     * typed value when the audio comes back.
     */
    String newPostTitle="";
    private void uploadNewLesson(Attachment a){
        InternetReader internetReader=new InternetReader(this);
        internetReader.setUrl("functions.php?newlanguageaudio=true");
        Map<String,String> params=new HashMap<>();
        params.put("image","im");
        params.put("sectionid",currentSection.getId());
        params.put("title",newPostTitle);
        try {
            // Unlike editAudioLesson, a failure to attach the file is ignored here, and the
            // request is still sent with only the parameters.
            internetReader.addInputStreamBody(new File(a.getFilePath()));
        }catch (Exception e){}
        internetReader.setParams(params);
        internetReader.setOnInternetCompleteListener(value -> {
            toast("File uploaded");
            dynamicTabAdapter.notifyDataSetChanged();
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(value -> {
            toast("Could not connect");
        });
        internetReader.setProgressMessage("Uploading file");
        internetReader.uploadAllData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The flow runs confirm dialog, then title dialog, then audio picker or recorder, and ends
        // in onAudioRecorded with isEditLesson false.
        if(item.getItemId()==R.id.action_new){
            isEditLesson=false;
            // A topic with no sections has nowhere to add a lesson.
            if(currentSection==null){
                toast("Create a tab first and try again");
                return true;
            }
            showAlert("Add voice note to \""+currentSection.getTitle()+"\"?", "ADD", "CANCEL", new OnAlertButtonClickListener() {
                @Override
                public void onSelect() {
                    showTextProviderDialog("Post Title", "", InputType.TYPE_TEXT_FLAG_CAP_WORDS, new StringSelectionListener() {
                        @Override
                        public void onSelection(String text) {
                            newPostTitle=text;
                            // An empty title only shows a toast; the user has to open the menu
                            // action again.
                            if(text.length()<1){
                                toast("Please enter a title");
                            }else{
                                ActionUtil actionUtil=new ActionUtil(TopicViewerActivity.this);
                                // Offers file selection filtered to audio plus a "Record Audio"
                                // button that opens the recorder; a picked attachment goes through
                                // onAudioRecorded and from there to uploadNewLesson.
                                actionUtil.showFileSelectionOption(Attachment.AUDIO_FILTER, new DynamicMenuButton("Record Audio", () -> actionUtil.openAudioRecorder(false,
                                        true,"New Audio Lesson")), o -> onAudioRecorded((Attachment) o));
                            }
                        }

                        @Override
                        public void onCancel() {

                        }
                    },"CREATE","CANCEL");

                }

                @Override
                public void onCancel() {

                }
            });
            return true;
        }else if(item.getItemId()==R.id.action_tabs){
            // Opens the tab manager in language mode with the whole topic as JSON, the same "data"
            // form this screen reads.
            Intent intent=new Intent(this,LanguageTabManagerActivity.class);
            intent.putExtra("islanguage",true);
            intent.putExtra("data",currentTopic.toString());
            startActivity(intent);
        }
        // The tabs action is not consumed here, so it also reaches the superclass handler.
        return super.onOptionsItemSelected(item);
    }

}
