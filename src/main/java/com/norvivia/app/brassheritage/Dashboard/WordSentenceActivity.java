/*
 * Hosts a WordsSentenceFragment in R.id.parent under the title "Words & Sentences".
 */
package com.norvivia.app.brassheritage.Dashboard;

import android.os.Bundle;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

public class WordSentenceActivity extends ManagedActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_word_sentence);
		setTitle("Words & Sentences");
		loadFragment(new WordsSentenceFragment(), R.id.parent);
	}
}
