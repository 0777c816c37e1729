/*
 * Pairs each question of a finished quiz with the answer at the same index and lists them, marking
 * each answered one correct or wrong by a case-insensitive letter match against the question's
 * "answer" field. The two lists filled in onCreate feed the adapter, whose row binding looks up
 * the given answer by position and turns letters into option text through getOption.
 */
package com.norvivia.app.brassheritage.Exams;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * Shows each question of a finished quiz with the answer given and the right one. Started by
 * ExamActivity with "data" (the questions as plain JSON, Question.getContentAsJsonObject) and
 * "answers" ([{"answer":"a"},...], a letter in either case, "" when unanswered).
 */
public class ExamCorrectionActivity extends ManagedActivity {

    /**
     * Both lists are kept index-aligned: entry i of each belongs to question i.
     */
    final ArrayList<JSONObject> questionArrayList = new ArrayList<>();
    final ArrayList<String> answerArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_correction);
        setTitle("Corrections");

        try {
            JSONArray questions = new JSONArray(getIntent().getStringExtra("data"));
            JSONArray answers = new JSONArray(getIntent().getStringExtra("answers"));
            for (int i = 0; i < questions.length(); i++) {
                questionArrayList.add(questions.getJSONObject(i));
                // Answers pair with questions by index; when the answer array is shorter, the
                // remaining questions get "" and show as not answered.
                answerArrayList.add(i < answers.length() ? answers.getJSONObject(i).optString("answer") : "");
            }
        } catch (Exception e) {
        }

        ListView listView = findViewById(R.id.list);
        listView.setAdapter(new DynamicListAdapter(questionArrayList, this) {
            @Override
            public int getView(int position, Object item) {
                return R.layout.exam_correction_item;
            }

            @Override
            public View setUpView(View view, Object item, int position) {
                JSONObject question = (JSONObject) item;
                String given = answerArrayList.get(position);
                // A given letter counts as correct when it equals this answer ignoring case, e.g.
                // given "b" against answer "B" shows option B's text followed by " (correct)".
                String answer = question.optString("answer");
                ((TextView) view.findViewById(R.id.question)).setText(fromHtml((position + 1) + ". " + question.optString("question")));
                ((TextView) view.findViewById(R.id.given)).setText("Your answer: " + (given.length() > 0
                        ? getOption(question, given) + (given.equalsIgnoreCase(answer) ? " (correct)" : " (wrong)") : "Not answered"));
                ((TextView) view.findViewById(R.id.right)).setText("Correct answer: " + getOption(question, answer));
                return view;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }
        });
    }

    /**
     * Looks up "option" plus the lower-cased letter, so "C" reads optionc; if that key is missing
     * the letter itself is shown. The text is passed through fromHtml.
     */
    private String getOption(JSONObject question, String letter) {
        return fromHtml(question.optString("option" + letter.toLowerCase(), letter)).toString();
    }
}
