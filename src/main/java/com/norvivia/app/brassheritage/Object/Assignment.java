package com.norvivia.app.brassheritage.Object;

import com.norvivia.app.brassheritage.ManagedActivity;

import org.json.JSONObject;

/**
 * An assignment handed to the exam preview. It keeps the JSON it was built from (keys date, id,
 * topic, type, start_date, end_date, single_question_time, num_to_be_answered, showcorrections,
 * archived) and passes it on unchanged.
 */
public class Assignment {
    JSONObject jsonObject;

    public Assignment(ManagedActivity activity, JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Returns the JSON this object was built from, for the "data" extra.
     */
    @Override
    public String toString() {
        return jsonObject.toString();
    }
}
