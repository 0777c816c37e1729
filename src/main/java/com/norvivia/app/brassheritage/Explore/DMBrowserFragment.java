/*
 * Shows a fixed menu of six topics in a list, with nothing fetched from the server. loadPage
 * builds each Topic with an id, a title and an image. The adapter draws each row from those fields
 * and opens the topic through viewTopic when the row is tapped. refreshFragment leaves the list
 * unchanged.
 */
package com.norvivia.app.brassheritage.Explore;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Object.Topic;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.BaseFragment;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;

import java.util.ArrayList;

public class DMBrowserFragment extends BaseFragment {
    DynamicListAdapter dynamicListAdapter;
    private final ArrayList<Topic> topicArrayList = new ArrayList<>();

    @Override
    public void setUpView(View layout) {
        ListView listView = layout.findViewById(R.id.listView);
        // The list is filled before the adapter is created, so the first draw already shows all
        // six rows without a notifyDataSetChanged call.
        loadPage();
        listView.setAdapter(dynamicListAdapter = new DynamicListAdapter(topicArrayList, managedActivity) {
            @Override
            public View setUpView(View view, Object object, int position) {
                TextView textView = view.findViewById(R.id.name);
                ImageView imageView = view.findViewById(R.id.imageView6);
                Topic topic = (Topic) object;
                textView.setText(topic.getTitle());
                imageView.setImageResource(topic.getImageResource());
                // The fragment's managedActivity, the same one the adapter was given, is the host
                // for the opened topic.
                view.setOnClickListener(v -> topic.viewTopic(DMBrowserFragment.this.managedActivity));
                return view;

            }

            @Override
            public int getView(int position, Object object) {
                // Every row uses the same flat option layout, which must contain the name and
                // imageView6 views read above.
                return R.layout.options_item_flat;
            }

            @Override
            public boolean isFiltered(Object object, String filterWord) {
                return false;
            }
        });
    }

    @Override
    public int getLayout() {
        return R.layout.dm_brower_fragment;
    }

    @Override
    public void refreshFragment() {

    }

    void loadPage() {
        // Clearing first means a second call rebuilds the six rows instead of adding six more. The
        // order of the adds below is the order on screen.
        topicArrayList.clear();
        Topic lessons = new Topic();
        lessons.setId("30");
        lessons.setTitle("Audio Lessons for Schools");
        lessons.setImageResource(R.drawable.skills);
        topicArrayList.add(lessons);

        Topic topic = new Topic();
        topic.setId("1");
        topic.setTitle("Video Lessons for Schools");
        topic.setImageResource(R.drawable.stars_default);
        topicArrayList.add(topic);

        Topic readiqTest = new Topic();
        readiqTest.setId("23");
        readiqTest.setTitle("Personal Learning");
        readiqTest.setImageResource(R.drawable.stars_default_2);
        topicArrayList.add(readiqTest);

        Topic olympiad = new Topic();
        olympiad.setId("31");
        olympiad.setTitle("Assessment");
        olympiad.setImageResource(R.drawable.stack_default);
        topicArrayList.add(olympiad);


        Topic mySchool = new Topic();
        mySchool.setId("25");
        mySchool.setTitle("My School");
        mySchool.setImageResource(R.drawable.myschool);
        topicArrayList.add(mySchool);

        Topic languageClub = new Topic();
        languageClub.setId("27");
        languageClub.setTitle("Nigerian Languages");
        languageClub.setImageResource(R.drawable.language);
        topicArrayList.add(languageClub);
    }
}
