/*
 * Displays the conversation layout and nothing more: no intent data is read and no view is given
 * behaviour.
 */
package com.norvivia.app.brassheritage.TopicViewer;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.norvivia.app.brassheritage.R;

public class ConversationActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_conversation);
    }
}
