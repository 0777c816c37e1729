package com.norvivia.app.brassheritage.Exams;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.R;
import com.norvivia.app.brassheritage.Utils.ActionUtil;
import com.norvivia.app.brassheritage.Utils.DynamicListAdapter;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Shows an assessment package opened from a ".kfa" file (SmartLessonPlayerActivity): its topic, time
 * and questions, and starts it in ExamActivity as an assignment. Extras: "data" (Assignment JSON),
 * "question" (the questions as a JSON array), "response" (answers given so far), "time" (minutes),
 * "postid", "id", "topic".
 */
public class ExamPreviewActivity extends ManagedActivity {
    final ArrayList<Question> questionArrayList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exam_preview);
        setTitle(getIntent().getStringExtra("topic"));
        questionArrayList.addAll(Question.parse(getIntent().getStringExtra("question")));

        TextView topMessage = findViewById(R.id.top_message);
        topMessage.setText(Global.formatText(questionArrayList.size(), "question") + " - " + Global.formatText(getIntent().getStringExtra("time"), "min"));

        ListView listView = findViewById(R.id.listView);
        listView.setAdapter(new DynamicListAdapter(questionArrayList, this) {
            @Override
            public int getView(int position, Object item) {
                return R.layout.cbt_item;
            }

            @Override
            public View setUpView(View view, Object item, int position) {
                Question question = (Question) item;
                ((TextView) view.findViewById(R.id.text_name)).setText((position + 1) + ". " + question.getQuestion());
                ((TextView) view.findViewById(R.id.subtitle)).setText(question.getOptionA() + " / " + question.getOptionB() + " / "
                        + question.getOptionC() + " / " + question.getOptionD());
                return view;
            }

            @Override
            public boolean isFiltered(Object item, String query) {
                return false;
            }
        });

        findViewById(R.id.exporter).setOnClickListener(v -> startExams());
    }

    /**
     * Starts the questions as a timed assignment that is submitted at the end, with the package's
     * "showcorrections" setting.
     */
    void startExams() {
        boolean showCorrections = true;
        try {
            showCorrections = new JSONObject(getIntent().getStringExtra("data")).getBoolean("showcorrections");
        } catch (Exception ignored) {
        }
        new ActionUtil(this).loadPastQuestions(getIntent().getStringExtra("question"), getIntent().getStringExtra("response"),
                getIntent().getStringExtra("topic"), true,
                false, "assignment", getIntent().getStringExtra("time"), getIntent().getStringExtra("id"),
                false, true, "",
                "", "", false,
                getIntent().getStringExtra("postid"), false, showCorrections,
                "", getMyAccountSingleton().getId());
    }
}
