/*
 * Binds each lesson search result to a numbered list row with a type-specific icon and handles
 * taps on it. A tap either hands the lesson back to whoever opened the finder, or resolves the
 * lesson's group by id and opens that group at this lesson. Which path runs depends on the finder
 * activity's pickerMode.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Blog.News;
import com.norvivia.app.brassheritage.Events.PostSelectionEvent;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

class LessonListAdapter extends DynamicListAdapter {
    /**
     * Held apart from the context so row clicks can read pickerMode and finish the finder.
     */
    final LessonFinderActivity activity;
    LessonListAdapter(LessonFinderActivity activity, ArrayList arrayList, ManagedActivity context) {
        super(arrayList, context);
        this.activity = activity;
    }
    @Override
    public boolean isFiltered(Object object, String searchString) {
        return false;
    }

    /**
     * Every row uses the same layout, whatever the index or item.
     */
    @Override
    public int getView(int index, Object item) {
        return R.layout.video_tutorial_item_vertical_new;
    }

    @Override
    public View setUpView(View convertView, Object item, int position) {
        TextView textView_course = convertView.findViewById(R.id.name);
        TextView textView_lesson_type = convertView.findViewById(R.id.lesson_type);
        ImageView imageView = convertView.findViewById(R.id.play_icon);
        News news = (News)item;
        // Positions are zero-based, so the first row reads "1. " followed by its title.
        textView_course.setText((position+1)+". "+news.getTitle());
        textView_lesson_type.setText(news.getType()+" ("+news.getGroupName()+")");
        // Audio is the default icon. A SMARTBOOK type, matched in any letter case, swaps in the
        // gallery icon, and a smart lesson swaps in the video icon over either, because that check
        // runs last.
        imageView.setImageResource(R.drawable.audio);
        convertView.findViewById(R.id.download_view).setVisibility(View.GONE);
        convertView.findViewById(R.id.newpost).setVisibility(View.GONE);

        if(news.getType().equalsIgnoreCase("SMARTBOOK")){
            imageView.setImageResource(R.drawable.gallery);
            convertView.findViewById(R.id.download_img).setVisibility(View.GONE);
        }

        if(news.isSmartLesson()){
            imageView.setImageResource(R.drawable.mviewer_videoplay);
        }

        convertView.setOnClickListener(view -> {
            if(activity.pickerMode){
                // Posted as sticky so a subscriber that registers after this activity finishes
                // still receives the selection.
                EventBus.getDefault().postSticky(new PostSelectionEvent(news));
                activity.finish();
            }
            else{

                ActionUtil actionUtil = new ActionUtil(activity);
                // The group is fetched asynchronously, cast from the result and opened at this
                // lesson's id once it arrives.
                actionUtil.getGroup(news.getGroupID(), new OnActionCompleteListener() {
                    @Override
                    public void onComplete(Object result) {
                        Group group = (Group)result;
                        group.viewGroup(activity, news.getId());
                    }
                });

            }


        });
        return convertView;
    }

}
