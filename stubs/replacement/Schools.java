// Part of the replacement backend (see ReplacementServer): schools, classes, students, reading assessments and
// their results, CBT question banks, questions, settings and scores.
package replacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Map;

import static replacement.ReplacementServer.param;

class Schools {

    static final String[] QUESTION_TEXT = {"question", "optiona", "optionb", "optionc", "optiond", "optione", "answer", "explanation"};

    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static void register(ReplacementServer s) throws JSONException {
        // schools (Klacify organisations)
        s.add("cashoutfunctions.php?listschools", p -> {
            JSONArray schools = s.list("schools");
            JSONArray page = new JSONArray();
            int position = Integer.parseInt(param(p, "position").isEmpty() ? "0" : param(p, "position"));
            int maximum = Integer.parseInt(param(p, "maximum").isEmpty() ? "20" : param(p, "maximum"));
            for (int i = position; i < Math.min(schools.length(), position + maximum); i++) {
                page.put(schools.getJSONObject(i));
            }
            return page;
        });
        s.add("cashoutfunctions.php?findschools", p -> {
            JSONArray found = new JSONArray();
            JSONArray schools = s.list("schools");
            for (int i = 0; i < schools.length(); i++) {
                if (schools.getJSONObject(i).optString("name").toLowerCase().contains(param(p, "query").toLowerCase())) {
                    found.put(schools.getJSONObject(i));
                }
            }
            return found;
        });
        s.add("schoolfunctions.php?getklacifyid", p -> {
            JSONObject school = s.find("schools", "id", param(p, "clientid"));
            if (school == null) {
                return s.newId();
            }
            if (school.optString("result_manager_id").isEmpty()) {
                school.put("result_manager_id", s.newId());
            }
            return school.getString("result_manager_id");
        });

        // classes of a school (the school is its result-manager id)
        s.add("schoolfunctions.php?getallclasses", p -> s.list("classes"));
        s.add("schoolfunctions.php?getschoolsettings", p -> {
            JSONArray classes = new JSONArray();
            JSONArray rows = s.where("school_classes", "school_id", param(p, "id"));
            for (int i = 0; i < rows.length(); i++) {
                JSONObject c = s.find("classes", "id", rows.getJSONObject(i).getString("class_id"));
                if (c != null) {
                    classes.put(new JSONObject().put("id", c.getString("id")).put("class", c.getString("class")));
                }
            }
            return new JSONObject().put("id", param(p, "id")).put("classes", classes);
        });
        s.add("schoolfunctions.php?createclass", p -> {
            if (!inSchool(s, param(p, "school_id"), param(p, "class"))) {
                s.list("school_classes").put(new JSONObject().put("school_id", param(p, "school_id")).put("class_id", param(p, "class")));
            }
            return "OK";
        });
        s.add("schoolfunctions.php?removeclass", p -> {
            JSONArray rows = s.list("school_classes");
            for (int i = rows.length() - 1; i >= 0; i--) {
                JSONObject row = rows.getJSONObject(i);
                if (row.getString("school_id").equals(param(p, "school_id")) && row.getString("class_id").equals(param(p, "class"))) {
                    rows.remove(i);
                }
            }
            return "OK";
        });
        s.add("schoolfunctions.php?addappclass", p -> {
            if (param(p, "class").trim().isEmpty()) {
                return "Please provide a class name";
            }
            String id = s.newId();
            s.list("classes").put(new JSONObject().put("id", id).put("class", param(p, "class").trim()));
            s.list("school_classes").put(new JSONObject().put("school_id", param(p, "school_id")).put("class_id", id));
            return "OK";
        });
        s.add("schoolfunctions.php?getstudentbyadmnumber", p -> {
            JSONObject student = s.find("users", "admission_number", param(p, "id"));
            return student == null ? "-1" : student.getString("id");
        });

        // reading (diction) assessments
        s.add("newfunctions.php?getdictionexams", p -> {
            JSONArray found = new JSONArray();
            JSONArray exams = s.list("assessments");
            for (int i = 0; i < exams.length(); i++) {
                JSONObject exam = exams.getJSONObject(i);
                if (exam.optString("class_id").equals(param(p, "classid"))
                        && exam.optString("is_exam").equals(String.valueOf(ReplacementServer.isTrue(p, "is_exam")))) {
                    found.put(exam);
                }
            }
            return found;
        });
        s.add("newfunctions.php?getthisdictionexam", p -> one(s.find("assessments", "id", param(p, "id"))));
        s.add("newfunctions.php?newdictionexam", p -> {
            JSONObject exam = saveAssessment(p, new JSONObject().put("id", s.newId()).put("date_added", today()));
            s.list("assessments").put(exam);
            return "OK|" + exam.getString("id");
        });
        s.add("newfunctions.php?editdictionexam", p -> {
            JSONObject exam = s.find("assessments", "id", param(p, "id"));
            if (exam == null) {
                return "Could not find the assessment";
            }
            saveAssessment(p, exam);
            return "OK";
        });
        s.add("newfunctions.php?deletedictionexam", p -> s.remove("assessments", "id", param(p, "id")) ? "OK" : "Not found");
        s.add("newfunctions.php?getdictionattachments", p -> s.where("assessment_attachments", "examid", param(p, "examid")));
        s.add("newfunctions.php?newdictionexamattachment", p -> {
            JSONObject lesson = Content.findPost(s, param(p, "postid"));
            if (lesson == null) {
                return "Could not find the lesson";
            }
            JSONObject attachment = new JSONObject(lesson.toString());
            attachment.put("id", s.newId()).put("postid", param(p, "postid")).put("examid", param(p, "examid"));
            s.list("assessment_attachments").put(attachment);
            return "OK";
        });
        s.add("newfunctions.php?removedictionexamattachment", p -> s.remove("assessment_attachments", "id", param(p, "id")) ? "OK" : "Not found");
        s.add("newfunctions.php?getdictionreadingresult", p -> {
            JSONArray found = new JSONArray();
            JSONArray results = s.list("assessment_results");
            for (int i = 0; i < results.length(); i++) {
                JSONObject result = results.getJSONObject(i);
                if (result.getString("examid").equals(param(p, "examid")) && result.getString("user_id").equals(param(p, "userid"))) {
                    found.put(result);
                }
            }
            return found;
        });
        s.add("newfunctions.php?submitdictionexams", p -> {
            JSONObject exam = s.find("assessments", "id", param(p, "examid"));
            if (exam == null || param(p, "file").isEmpty()) {
                return "Could not submit the recording";
            }
            JSONArray results = s.list("assessment_results");
            for (int i = results.length() - 1; i >= 0; i--) {
                JSONObject old = results.getJSONObject(i);
                if (old.getString("examid").equals(param(p, "examid")) && old.getString("user_id").equals(param(p, "userid"))) {
                    results.remove(i);
                }
            }
            JSONObject result = new JSONObject(exam.toString());
            result.put("id", s.newId()).put("examid", param(p, "examid")).put("user_id", param(p, "userid"))
                    .put("name", param(p, "name")).put("file", param(p, "file")).put("score", "0").put("date_added", today())
                    .put("date_marked", "").put("teacher_audio", "").put("teacher_comment", "").put("school_id", param(p, "schoolid"));
            results.put(result);
            return "OK";
        });
        s.add("newfunctions.php?getdictionexamreport", p -> s.where("assessment_results", "examid", param(p, "id")));
        s.add("newfunctions.php?markdictionexam", p -> {
            JSONObject result = s.find("assessment_results", "id", param(p, "id"));
            if (result == null) {
                return "Could not find the submission";
            }
            result.put("score", param(p, "score")).put("date_marked", today());
            if (p.containsKey("comment")) {
                result.put("teacher_comment", param(p, "comment"));
            }
            if (p.containsKey("file")) {
                result.put("teacher_audio", param(p, "file"));
            }
            return "OK";
        });

        // CBT question banks
        s.add("schoolfunctions.php?getclassquestionbank", p -> {
            JSONArray found = new JSONArray();
            JSONArray banks = s.list("question_banks");
            for (int i = 0; i < banks.length(); i++) {
                JSONObject bank = banks.getJSONObject(i);
                if (bank.getString("class_id").equals(param(p, "classid")) && bank.getString("exam_type").equals(param(p, "exam_type"))) {
                    found.put(bank);
                }
            }
            return found;
        });
        s.add("schoolfunctions.php?getthisquestionbank", p -> {
            JSONObject bank = s.find("question_banks", "id", param(p, "id"));
            return bank == null ? "" : ReplacementServer.array(bank);
        });
        s.add("schoolfunctions.php?createnewquestionbank", p -> {
            if (param(p, "title").trim().isEmpty()) {
                return "Please provide a title";
            }
            JSONObject author = s.find("klacify_users", "id", param(p, "myid"));
            JSONObject bank = new JSONObject().put("id", s.newId()).put("date_added", today()).put("user_id", param(p, "myid"))
                    .put("name", author == null ? "" : author.optString("firstname") + " " + author.optString("lastname"))
                    .put("username", author == null ? "" : author.optString("email"))
                    .put("school_id", param(p, "schoolid")).put("exam_count", "0").put("exam_time", param(p, "time")).put("is_random", "true");
            saveBank(p, bank);
            s.list("question_banks").put(bank);
            return "OK|" + bank.getString("id");
        });
        s.add("schoolfunctions.php?editquestionbank", p -> {
            JSONObject bank = s.find("question_banks", "id", param(p, "bankid"));
            if (bank == null) {
                return "Could not find the question bank";
            }
            saveBank(p, bank);
            return "OK";
        });
        s.add("schoolfunctions.php?deletequestionbank", p -> s.remove("question_banks", "id", param(p, "bankid")) ? "OK" : "Not found");
        s.add("schoolfunctions.php?updatecbtsettings", p -> {
            JSONObject bank = s.find("question_banks", "id", param(p, "bankid"));
            if (bank == null) {
                return "Could not find the question bank";
            }
            bank.put("is_random", param(p, "shuffle")).put("exam_count", param(p, "count")).put("exam_time", param(p, "time"));
            return "OK";
        });
        s.add("schoolfunctions.php?getquestions", p -> s.where("questions", "bankid", param(p, "bankid")));
        s.add("schoolfunctions.php?savemyquestions", p -> {
            JSONArray data = new JSONArray(param(p, "data"));
            JSONArray kept = new JSONArray();
            JSONArray all = s.list("questions");
            for (int i = 0; i < all.length(); i++) {
                if (!all.getJSONObject(i).getString("bankid").equals(param(p, "bankid"))) {
                    kept.put(all.getJSONObject(i));
                }
            }
            for (int i = 0; i < data.length(); i++) {
                JSONObject q = data.getJSONObject(i);
                for (String key : QUESTION_TEXT) {
                    if (q.has(key)) {
                        q.put(key, ReplacementServer.unb64(q.getString(key)));
                    }
                }
                if (q.optString("id").isEmpty()) {
                    q.put("id", s.newId());
                }
                q.put("bankid", param(p, "bankid"));
                kept.put(q);
            }
            s.db.put("questions", kept);
            return data.length() + " questions saved";
        });
        s.add("schoolfunctions.php?uploadcbtaudio", p -> {
            JSONObject q = s.find("questions", "id", param(p, "id"));
            if (q == null || param(p, "file").isEmpty()) {
                return "Please save the question before adding audio";
            }
            String url = param(p, "file");
            q.put("option" + param(p, "option").toLowerCase(), url.substring(url.lastIndexOf('/') + 1))
                    .put("server", url.substring(0, url.lastIndexOf('/') + 1)).put("question_type", "AUDIO_OPTIONS");
            return "OK";
        });
        s.add("schoolfunctions.php?uploadcbtimage", p -> {
            JSONObject q = s.find("questions", "id", param(p, "id"));
            if (q == null || param(p, "file").isEmpty()) {
                return "Please save the question before adding a photo";
            }
            String url = param(p, "file");
            q.put("image", url.substring(url.lastIndexOf('/') + 1)).put("image_url", url);
            return "OK";
        });
        s.add("schoolfunctions.php?importcbtscores", p -> {
            JSONArray scores = new JSONArray();
            JSONArray attempts = s.where("quiz_attempts", "postid", param(p, "bankid"));
            for (int i = 0; i < attempts.length(); i++) {
                JSONObject attempt = attempts.getJSONObject(i);
                JSONObject user = s.find("users", "id", attempt.getString("myid"));
                scores.put(new JSONObject().put("firstname", user == null ? "" : user.optString("firstname"))
                        .put("lastname", user == null ? "" : user.optString("lastname"))
                        .put("score", attempt.getString("score")).put("date", attempt.getString("date")));
            }
            return scores;
        });
        for (String f : new String[]{"submitmyquiz", "submitmyassignment", "savequizattempt"}) {
            s.add("schoolfunctions.php?" + f, p -> {
                JSONObject attempt = ReplacementServer.copy(p, new JSONObject(), "myid", "answer", "postid", "subjectid", "type", "year", "score", "time", "school_id");
                s.list("quiz_attempts").put(attempt.put("date", today()).put("call", f));
                return "OK";
            });
        }
        s.add("newfunctions.php?getcbtresult", p -> {
            JSONArray attempts = s.where("quiz_attempts", "postid", param(p, "examid"));
            String score = "";
            for (int i = 0; i < attempts.length(); i++) {
                if (attempts.getJSONObject(i).getString("myid").equals(param(p, "userid"))) {
                    score = attempts.getJSONObject(i).getString("score");
                }
            }
            return score;
        });
        s.add("newfunctions.php?getvideosocials", p -> {
            JSONArray likes = s.where("likes", "postid", param(p, "postid"));
            boolean liked = false;
            for (int i = 0; i < likes.length(); i++) {
                liked |= likes.getJSONObject(i).optString("userid").equals(param(p, "myid"));
            }
            return new JSONObject().put("likes", String.valueOf(likes.length())).put("liked", String.valueOf(liked))
                    .put("comments", String.valueOf(s.where("comments", "postid", param(p, "postid")).length()));
        });
        s.add("newfunctions.php?deletepastquestion", p -> s.remove("questions", "id", param(p, "id")) ? "OK" : "Not found");
        // a question's media: the image (and its url), the explanation image, the explanation audio
        String[][] media = {{"deletepastquestionimage", "image", "image_url"}, {"deletepastquestionexplanationimage", "image_exp"},
                {"deletepastquestionexplanationaudio", "audio"}};
        for (String[] call : media) {
            s.add("newfunctions.php?" + call[0], p -> {
                JSONObject question = s.find("questions", "id", param(p, "id"));
                if (question == null) {
                    return "Not found";
                }
                for (int i = 1; i < call.length; i++) {
                    question.put(call[i], "");
                }
                return "OK";
            });
        }
    }

    static boolean inSchool(ReplacementServer s, String school, String classId) throws JSONException {
        JSONArray rows = s.where("school_classes", "school_id", school);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).getString("class_id").equals(classId)) {
                return true;
            }
        }
        return false;
    }

    static Object one(JSONObject item) throws JSONException {
        return item == null ? "[]" : ReplacementServer.array(item);
    }

    static JSONObject saveAssessment(Map<String, String> p, JSONObject exam) throws JSONException {
        ReplacementServer.copy(p, exam, "passage", "title", "instructions", "type", "is_exam");
        return exam.put("exam_time", param(p, "time")).put("user_id", param(p, "myid")).put("class_id", param(p, "classid"))
                .put("school_id", param(p, "schoolid"));
    }

    static void saveBank(Map<String, String> p, JSONObject bank) throws JSONException {
        bank.put("title", param(p, "title")).put("exam_type", param(p, "exam_type")).put("class_id", param(p, "class_id"));
    }
}
