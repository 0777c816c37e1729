/*
 * Collects an event's title, date, venue and description and posts them as an "event" to the
 * newpost endpoint. The date can only be set through the picker callback, which stores it in
 * eventDate and shows it. createEvent refuses to send while the title or eventDate is empty. It
 * then builds one InternetReader with the form fields and the signed-in account id, and closes the
 * screen when the request completes.
 */
package com.norvivia.app.brassheritage.Admin;

import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.InternetReader;

import java.util.Locale;

/**
 * Creates an event post (admin): title, date (from the date picker), venue and description. The
 * event then appears in the posts feed (brassheritage.php?loadposts=true).
 */
public class NewEventActivity extends ManagedActivity {

    EditText titleView, venueView, contentView;
    TextView dateView;
    /**
     * Empty until a date is picked; createEvent treats the empty string as no date chosen.
     */
    String eventDate = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_event);
        setTitle("New Event");

        titleView = findViewById(R.id.event_title);
        dateView = findViewById(R.id.event_date);
        venueView = findViewById(R.id.event_venue);
        contentView = findViewById(R.id.event_content);

        // The date is kept as year-month-day, e.g. 2024-03-09.
        dateView.setOnClickListener(v -> selectDate((datePickerDialog, year, monthOfYear, dayOfMonth) -> {
            // The picker's month counts from zero, hence the +1: a pick of (2024, 11, 5) is stored
            // as 2024-12-05. Locale.US keeps the digits ASCII whatever the device language.
            eventDate = String.format(Locale.US, "%04d-%02d-%02d", year, monthOfYear + 1, dayOfMonth);
            dateView.setText(eventDate);
        }));
        findViewById(R.id.event_submit).setOnClickListener(v -> createEvent());
    }

    private void createEvent() {
        String title = titleView.getText().toString().trim();
        // Only title and date are required; venue and description may be sent empty.
        if (title.length() < 1 || eventDate.length() < 1) {
            toast("Enter the title and the date");
            return;
        }

        InternetReader internetReader = new InternetReader(this);
        internetReader.setUrl("brassheritage.php?newpost=true");
        internetReader.addParams("type", "event");
        internetReader.addParams("title", title);
        internetReader.addParams("date", eventDate);
        internetReader.addParams("venue", venueView.getText().toString().trim());
        internetReader.addParams("content", contentView.getText().toString().trim());
        internetReader.addParams("myid", getMyAccountSingleton().getId());
        // The reply text is not inspected: any completed request shows the toast and closes the
        // activity.
        internetReader.setOnInternetCompleteListener(response -> {
            toast("Event created");
            finish();
        });
        internetReader.setShowProgress(true);
        internetReader.setOnErrorListener(response -> toast("Could not connect"));
        internetReader.setProgressMessage("Creating event");
        internetReader.start();
    }
}
