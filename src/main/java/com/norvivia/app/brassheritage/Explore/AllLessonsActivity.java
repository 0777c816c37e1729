/*
 * Lists every lesson channel. loadPage asks the server for the desktop channels of id 30, puts a
 * group with id "-1" at the top of the shared group list and the parsed groups after it, then
 * redraws the list and stops the refresh spinner.
 */
package com.norvivia.app.brassheritage.Explore;

import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.TopicViewer.ChannelViewerActivity;
import com.norvivia.app.brassheritage.Utils.InternetReader;

public class AllLessonsActivity extends ChannelViewerActivity {

    @Override
    public void loadExtraData() {
        setTitle("Browse All Lessons");
    }

    @Override
    public void loadPage() {
        InternetReader internetReader = new InternetReader(getInstance());
        internetReader.setUrl("newfunctions.php?getdesktopchannels=true");
        internetReader.addParams("id", "30");
        internetReader.addParams("alldiction", "true");
        internetReader.addParams("fullurl", "true");
        internetReader.setShowProgress(false);
        internetReader.setProgressMessage("Loading song details");
        internetReader.setOnInternetCompleteListener(data -> {
            try {
                // The list is cleared only once data arrives, so after a connection error the
                // previous entries stay on screen.
                groupArrayList.clear();
                Group group = new Group();
                group.setId("-1");
                groupArrayList.add(group);
                groupArrayList.addAll(Group.parse(data));
                dynamicRecyclerAdapter.notifyDataSetChanged();
                swipeRefreshLayout.setRefreshing(false);
            } catch (Exception e) {
            }
        });
        // On failure only the spinner is stopped and a toast is shown; the list keeps its entries.
        internetReader.setOnErrorListener(data -> {
            toast("Could not connect");
            swipeRefreshLayout.setRefreshing(false);
        });
        internetReader.loadFromCache("getdesktopchannels=trueall", true,false);
    }
}
