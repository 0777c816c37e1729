/*
 * Loads a question's JSON from the launching intent into eight text fields and, on Save, writes
 * the edited text back into that same JSON object before returning it as the activity result.
 * Because saveQuestion reuses the object parsed in onCreate, keys it does not set pass through
 * unchanged.
 */
package com.norvivia.app.brassheritage.Exams;

import android.content.Intent;
import android.os.Bundle;
import android.widget.EditText;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.MyBase64;

import org.json.JSONObject;

/**
 * Edits one quiz question. Started by ExamActivity for result 5010 with "data" = the question as
 * plain JSON (Question.toString); Save returns "data" in the form ExamActivity reads back with
 * new Question(String): the question and options Base64-encoded, the answer and explanation plain,
 * the other fields (id, image, audio, ...) as they came.
 */
public class EditExamActivity extends ManagedActivity {
    public Question currentQuestion;

    EditText question;
    EditText optiona;
    EditText optionb;
    EditText optionc;
    EditText optiond;
    EditText optione;
    EditText ans;
    EditText exp;

    /**
     * Starts as an empty object, so if parsing the "data" extra throws, the fields show blank and
     * Save returns only the eight keys it writes.
     */
    JSONObject data = new JSONObject();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_exam);
        setTitle("Edit Question");

        try {
            data = new JSONObject(getIntent().getStringExtra("data"));
        } catch (Exception e) {
        }

        question = findViewById(R.id.question);
        optiona = findViewById(R.id.optiona);
        optionb = findViewById(R.id.optionb);
        optionc = findViewById(R.id.optionc);
        optiond = findViewById(R.id.optiond);
        optione = findViewById(R.id.optione);
        ans = findViewById(R.id.ans);
        exp = findViewById(R.id.exp);

        // optString yields an empty string for a missing key, so an absent option such as optione
        // shows as an empty field instead of failing.
        question.setText(data.optString("question"));
        optiona.setText(data.optString("optiona"));
        optionb.setText(data.optString("optionb"));
        optionc.setText(data.optString("optionc"));
        optiond.setText(data.optString("optiond"));
        optione.setText(data.optString("optione"));
        ans.setText(data.optString("answer"));
        exp.setText(data.optString("explanation"));

        findViewById(R.id.save).setOnClickListener(v -> saveQuestion());
    }

    private void saveQuestion() {
        try {
            // Question and option text is Base64-encoded once, the form that Question's parser
            // decodes.
            data.put("question", MyBase64.encode(question.getText().toString()));
            data.put("optiona", MyBase64.encode(optiona.getText().toString()));
            data.put("optionb", MyBase64.encode(optionb.getText().toString()));
            data.put("optionc", MyBase64.encode(optionc.getText().toString()));
            data.put("optiond", MyBase64.encode(optiond.getText().toString()));
            data.put("optione", MyBase64.encode(optione.getText().toString()));
            // Trimmed so stray spaces do not break letter comparisons such as Question.isCorrect,
            // which match the answer exactly apart from case.
            data.put("answer", ans.getText().toString().trim());
            data.put("explanation", exp.getText().toString());
        } catch (Exception e) {
        }

        // The result is returned even if an encode step threw, carrying whatever keys were set
        // before that point.
        Intent intent = new Intent();
        intent.putExtra("data", data.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
}
