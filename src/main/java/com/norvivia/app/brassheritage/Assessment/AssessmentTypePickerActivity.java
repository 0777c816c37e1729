/*
 * Lets the user choose between assessment and homework. Either choice loads school settings and
 * then opens ClassPickerActivity with an "is_exam" flag, true for assessment and false for
 * homework.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;

public class AssessmentTypePickerActivity extends ManagedActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_type_picker);
        setTitle("Select Type");

        findViewById(R.id.assessment_view).setOnClickListener(v -> {

            loadPage(true);

        });

        findViewById(R.id.homework_view).setOnClickListener(v -> {

            loadPage(false);

        });
    }

    /**
     * The class picker opens only from the prepareSchoolSettings callback, so the settings are
     * always requested first.
     */
    void loadPage(boolean isExam) {
        prepareSchoolSettings(result -> {
            Intent intent = new Intent(AssessmentTypePickerActivity.this, ClassPickerActivity.class);
            intent.putExtra("is_exam", isExam);
            startActivity(intent);
        });
    }
}
