package com.norvivia.app.brassheritage.Messenger;

import android.os.Bundle;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Group;
import com.norvivia.app.brassheritage.R;

import org.json.JSONException;

/**
 * Messages screen of a group (extras "group" and "data" = Group JSON, from Group.startMessenger). It
 * shows the group's name only.
 */
public class P2PMessenger extends ManagedActivity {

    Group group = new Group();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_p2p_messenger);

        try {
            group = new Group(getIntent().getStringExtra("data"));
        } catch (JSONException e) {
        }

        setTitle("Messages");
        TextView nameView = findViewById(R.id.messenger_name);
        nameView.setText(group.getName());
    }
}
