/*
 * Shows one language subtopic by loading a SubTopicFragment into the R.id.replace container. The
 * id, title and userid extras from the launching intent become the fragment's arguments, the title
 * extra becomes the screen title, and the name extra becomes the action bar subtitle.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.os.Bundle;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

public class LanguageSubtopicViewerActivity extends ManagedActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language_subtopic_viewer);
        setTitle(getIntent().getStringExtra("title"));

        SubTopicFragment subTopicFragment = new SubTopicFragment();
        
        Bundle bundle = new Bundle();
        bundle.putString("id", getIntent().getStringExtra("id"));
        bundle.putString("title", getIntent().getStringExtra("title"));
        bundle.putString("userid", getIntent().getStringExtra("userid"));
        getSupportActionBar().setSubtitle(getIntent().getStringExtra("name"));

        // The review flag is always set to true on this screen.
        bundle.putBoolean("review", true);
        subTopicFragment.setArguments(bundle);
        loadFragment(subTopicFragment, R.id.replace);
    }
}
