/*
 * Collects the participant's name before a diction reading assessment and then hands off to
 * DictionReadingExamActivity. The assessment JSON and exam flag arrive as intent extras. The name
 * field is prefilled with the account's full name, and the continue button refuses an empty name.
 * The next screen receives the account id, the flag, the typed name and the assessment JSON, and
 * this screen then finishes.
 */
package com.norvivia.app.brassheritage.Assessment;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Object.Assessment;
import com.norvivia.app.brassheritage.R;

import org.json.JSONException;
import org.json.JSONObject;

public class AssessmentDataActivity extends ManagedActivity {
    EditText nameTv;
    Assessment currentAssessment;
    boolean isExamMode;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assessment_data);
        isExamMode = getIntent().getBooleanExtra("is_exam", false);
        try{
            // If the data extra is not valid JSON, the exception is swallowed and
            // currentAssessment stays null.
            currentAssessment = new Assessment(new JSONObject(getIntent().getStringExtra("data")));
        }catch (JSONException e){

        }
        setTitle("Enter Your Details");
        nameTv = findViewById(R.id.title);
        nameTv.setText(getMyAccountSingleton().getFullName());
        findViewById(R.id.bottomer).setOnClickListener(view->{
            // Any non-empty text is accepted as the name, even a single character.
            if(nameTv.getText().toString().length()<1){
                toast("Please type your full name");
                return;
            }
            startHomeWork();
        });
    }

    private void startHomeWork(){
        Intent intent = new Intent(AssessmentDataActivity.this, DictionReadingExamActivity.class);
        intent.putExtra("userid", getMyAccountSingleton().getId());
        intent.putExtra("is_exam", isExamMode);
        intent.putExtra("name", nameTv.getText().toString());
        intent.putExtra("data", currentAssessment.toString());
        startActivity(intent);
        // Finishing here means the back button from the exam does not return to this details form.
        finish();
    }
}
