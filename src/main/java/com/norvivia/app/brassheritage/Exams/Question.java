/*
 * Models one multiple-choice question with up to five text options, an answer letter and optional
 * image, audio and explanation data, and converts it to and from JSON. Parsing decodes the
 * question and options from Base64 unless they contain ".mp3", and passes the text through format;
 * getContentAsJsonObject reverses this, encoding as the caller asks. shuffleQuestion builds a
 * reordered copy by exporting to JSON, moving options A to D, relabelling the answer and parsing
 * the result back. Other helpers check completeness, map answer letters to option text, and build
 * audio and image locations, including files under the app's CBT folder.
 */
package com.norvivia.app.brassheritage.Exams;

import android.util.Log;

import com.norvivia.app.brassheritage.Global;
import com.norvivia.app.brassheritage.ManagedActivity;
import com.norvivia.app.brassheritage.Utils.ImageUtils;
import com.norvivia.app.brassheritage.Utils.InternetReader;
import com.norvivia.app.brassheritage.Utils.MyBase64;
import com.norvivia.app.brassheritage.Utils.OnActionCompleteListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Question {
    private String question = "";
    private String optionA = "";
    private String optionB = "";
    private String optionC = "";
    private String optionD = "";
    private String optionE = "";
    private String answer = "";
    private String explanation = "";
    private String id = "";
    private String subject = "";
    private String image = "";
    /**
     * Shared by all instances; only the eight-argument constructor increments it, so it counts
     * questions built that way, not parsed ones.
     */
    public static int number;
    String time = "";
    String audio = "";
    /**
     * imageURL, serverPath and year have no default and stay null unless set; JSONObject.put with
     * a null value removes the key, so unset ones are left out of getContentAsJsonObject output.
     */
    private String imageURL;
    private String serverPath;
    private String year;
    private boolean ignoreStatus;
    private String imageExplanation = "";
    private String questionType = "";

    public Question() {
    }

    /**
     * An unparsable string leaves every field at its default instead of throwing.
     */
    public Question(String rawString) {
        try {
            JSONObject jsonObject = new JSONObject(rawString);
            parseJSONObject(jsonObject);
        } catch (Exception ignored) {

        }
    }

    /**
     * Assigns the fields directly, bypassing the setters, so format is not applied and the text is
     * stored exactly as given.
     */
    public Question(String pQuestion, String option1, String option2, String option3, String option4,
                    String option5, String pAnswer, String pExplanation) {
        question = pQuestion;
        optionA = option1;
        optionB = option2;
        optionC = option3;
        optionD = option4;
        optionE = option5;
        answer = pAnswer;
        explanation = pExplanation;
        number = number + 1;
    }

    public Question(JSONObject jsonObject) {
        parseJSONObject(jsonObject);
    }

    /**
     * Builds questions in array order. If an element is not an object, the questions built before
     * it are returned and the rest dropped; a string that is not a JSON array yields an empty
     * list.
     */
    public static ArrayList<Question> parse(String json) {
        ArrayList<Question> questions = new ArrayList<>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject jsonObject = array.getJSONObject(i);
                questions.add(new Question(jsonObject));
            }
        } catch (Exception e) {
            Log.d("adfafasfdaf", "error in parse " + e.toString());
        }
        return questions;
    }

    /**
     * Adds a label such as "A. " to each option unless its first two characters already are that
     * letter and a dot, in either case. An option shorter than two characters makes substring
     * throw, so it stays unlabelled: "7" stays "7" while "70" becomes "A. 70". Each new value
     * passes through format again.
     */
    void appendPrefixes() {

        try {
            String letter = getOptionA().substring(0, 2);
            if (!letter.equalsIgnoreCase("A.")) {
                setOptionA("A. " + getOptionA());
            }
        } catch (Exception ignored) {
        }

        try {
            String letter = getOptionB().substring(0, 2);
            if (!letter.equalsIgnoreCase("B.")) {
                setOptionB("B. " + getOptionB());
            }
        } catch (Exception ignored) {
        }

        try {
            String letter = getOptionC().substring(0, 2);
            if (!letter.equalsIgnoreCase("C.")) {
                setOptionC("C. " + getOptionC());
            }
        } catch (Exception ignored) {
        }

        try {
            String letter = getOptionD().substring(0, 2);
            if (!letter.equalsIgnoreCase("D.")) {
                setOptionD("D. " + getOptionD());
            }
        } catch (Exception ignored) {
        }

        try {
            String letter = getOptionE().substring(0, 2);
            if (!letter.equalsIgnoreCase("E.")) {
                setOptionE("E. " + getOptionE());
            }
        } catch (Exception ignored) {
        }

    }

    // Audio file names are stored as plain text; everything else is Base64-encoded
    private String decodeSpecial(String str) {
        // The test matches ".mp3" anywhere in the string, not only at the end as hasAudioOption's
        // endsWith check does.
        if (str.contains(".mp3")) {
            return str;
        }
        return MyBase64.decodeToString(str);
    }

    /**
     * The question, id, optiona to optiond, answer and year keys sit directly in the outer try, so
     * a missing one stops parsing there and later fields keep their defaults; the inner tries let
     * the other keys be absent. For example, with no "answer" key the image, time, audio,
     * image_exp, server and year keys are all skipped even if present.
     */
    private void parseJSONObject(JSONObject jsonObject) {

        try {
            setQuestionType(jsonObject.getString("question_type"));
        } catch (Exception ignored) {
        }

        try {
            setQuestion(decodeSpecial(jsonObject.getString("question")));
            setId(jsonObject.getString("id"));
            setOptionA(decodeSpecial(jsonObject.getString("optiona")));
            setOptionB(decodeSpecial(jsonObject.getString("optionb")));
            setOptionC(decodeSpecial(jsonObject.getString("optionc")));
            setOptionD(decodeSpecial(jsonObject.getString("optiond")));
            try {
                setImageURL(jsonObject.getString("image_url"));

            } catch (Exception ignored) {
            }
            try {
                setOptionE(decodeSpecial(jsonObject.getString("optione")));

            } catch (Exception ignored) {
            }
            try {
                setExplanation(jsonObject.getString("explanation"));

            } catch (Exception ignored) {
            }
            // Stored as read, without format, so it stays the bare letter that getOption and
            // isCorrect compare against.
            setAnswer(jsonObject.getString("answer"));
            try {
                setImage(jsonObject.getString("image"));
            } catch (Exception e) {
            }
            try {
                setTime(jsonObject.getString("time"));
            } catch (Exception ignored) {
            }
            try {
                setAudio(jsonObject.getString("audio"));
            } catch (Exception ignored) {
            }
            try {
                setImageExplanation(jsonObject.getString("image_exp"));
            } catch (Exception ignored) {
            }
            try {
                setServerPath(jsonObject.getString("server"));
            } catch (Exception ignored) {
            }
            setYear(jsonObject.getString("year"));

        } catch (Exception ignored) {
        }
    }

    public String getQuestion() {
        return question;
    }

    /**
     * The question, option and explanation setters all run format, so they must not receive null;
     * the answer, id and the other fields are stored as given.
     */
    public void setQuestion(String question) {
        this.question = format(question);
    }

    public String getOptionA() {
        return optionA;
    }

    public void setOptionA(String optionA) {
        this.optionA = format(optionA);
    }

    public String getOptionB() {
        return optionB;
    }

    public void setOptionB(String optionB) {
        this.optionB = format(optionB);
    }

    public String getOptionC() {
        return optionC;
    }

    public void setOptionC(String optionC) {
        this.optionC = format(optionC);
    }

    public String getOptionD() {
        return optionD;
    }

    public void setOptionD(String optionD) {
        this.optionD = format(optionD);
    }

    public String getOptionE() {
        return optionE;
    }

    public void setOptionE(String optionE) {
        this.optionE = format(optionE);
    }

    public String getAnswer() {
        return answer;
    }

    public void setAnswer(String answer) {
        this.answer = answer;
    }

    public String getExplanation() {
        return explanation;
    }

    public void setExplanation(String explanation) {
        this.explanation = format(explanation);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    /**
     * Turns &lt; and &gt; back into angle brackets before calling Global.removeQuots. A null
     * argument throws, so the setters that use this cannot take null.
     */
    private String format(String str) {
        // For example "x &lt; 5" becomes "x < 5" before removeQuots runs.
        String response = str.replaceAll("&lt;", "<").replaceAll("&gt;", ">");
        response = Global.removeQuots(response);
        return response;
    }

    public JSONObject getContentAsJsonObject() {
        return getContentAsJsonObject(false);
    }

    /**
     * Defaults to no letter labels and, when encoding, double Base64 through wise.
     */
    public JSONObject getContentAsJsonObject(boolean encode) {
        return getContentAsJsonObject(encode, false, true);
    }

    /**
     * encode selects Base64 output for the question and options, and wise doubles it; the answer and
     * explanation are encoded once, only when encode and wise are both set. appendPrefixes adds
     * letter labels through formatOption.
     */
    public JSONObject getContentAsJsonObject(boolean encode, boolean appendPrefixes, boolean wise) {
        JSONObject jsonObject = new JSONObject();
        try {
            String strTemp;
            strTemp = encode ? encodeSpecial(getQuestion(), wise) : getQuestion();
            jsonObject.put("question", strTemp);

            // Labels are added only to the copies written out; the stored options are untouched.
            // formatOption labels A to D only, so optione is never prefixed.
            final String optA = formatOption(getOptionA(), 1, appendPrefixes);
            final String optB = formatOption(getOptionB(), 2, appendPrefixes);
            final String optC = formatOption(getOptionC(), 3, appendPrefixes);
            final String optD = formatOption(getOptionD(), 4, appendPrefixes);
            final String optE = formatOption(getOptionE(), 5, appendPrefixes);

            jsonObject.put("optiona", encode ? encodeSpecial(optA, wise) : optA);
            jsonObject.put("optionb", encode ? encodeSpecial(optB, wise) : optB);
            jsonObject.put("optionc", encode ? encodeSpecial(optC, wise) : optC);
            jsonObject.put("optiond", encode ? encodeSpecial(optD, wise) : optD);
            jsonObject.put("optione", encode ? encodeSpecial(optE, wise) : optE);
            // The answer and explanation are encoded once, and only with wise: the parser reads them
            // plain, so the single encoding stays readable by it.
            strTemp = encode && wise ? MyBase64.encode(getAnswer()) : getAnswer();
            jsonObject.put("answer", strTemp);
            jsonObject.put("image", getImage());
            // For a question whose imageURL or serverPath was never set, put with a null value
            // leaves image_url or server out of the object.
            jsonObject.put("image_url", getImageUrl());
            jsonObject.put("server", getServerPath());
            jsonObject.put("image_exp", getImageExplanation());
            jsonObject.put("id", getId());
            jsonObject.put("audio", getAudio());
            jsonObject.put("time", getTime());
            jsonObject.put("question_type", getQuestionType());

            strTemp = encode && wise ? MyBase64.encode(getExplanation()) : getExplanation();
            jsonObject.put("explanation", strTemp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    // When wise is set, the text is Base64-encoded twice
    private String encodeSpecial(String str, boolean wise) {
        if (!wise) {
            return MyBase64.encode(str);
        }
        return MyBase64.encode(MyBase64.encode(str));
    }


    /**
     * initialSequence 1 to 4 maps to A to D; 5 or any other value returns the text unlabelled even
     * when format is true. Unlike appendPrefixes it does not check for an existing label, so "A.
     * x" becomes "A. A. x".
     */
    private String formatOption(String optionString, int initialSequence, boolean format) {
        String optionX = optionString;
        if (!format) {
            return optionX;
        }
        if (initialSequence == 1) {
            optionX = "A. " + optionX;
        } else if (initialSequence == 2) {
            optionX = "B. " + optionX;
        } else if (initialSequence == 3) {
            optionX = "C. " + optionX;
        } else if (initialSequence == 4) {
            optionX = "D. " + optionX;
        }
        return optionX;
    }

    public String getContentAsJson() {
        return getContentAsJsonObject().toString();
    }

    /**
     * Gives the plain, unencoded JSON, the same text as getContentAsJson.
     */
    public String toString() {
        return getContentAsJsonObject().toString();
    }

    public String getBlogID(boolean isOffline) {
        if (isOffline) {
            return "offlinequestion_" + getId();
        }
        return "onlinequestion_" + getId();
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * Audio-option questions are complete outright when the ignore flag is set; otherwise they
     * need question text, options A to D each ending in ".mp3", and a non-empty answer. The flag
     * has no effect on other questions, which need non-empty question text, options A to D and
     * answer; option E is never required.
     */
    public boolean isComplete() {

        if (isAudioOptions()) {

            if (getIgnoreStatus()) {
                return true;
            }

            if (question.isEmpty()) {
                return false;
            }

            if (!hasAudioOption("A")) {
                return false;
            }

            if (!hasAudioOption("B")) {
                return false;
            }
            if (!hasAudioOption("C")) {
                return false;
            }
            if (!hasAudioOption("D")) {
                return false;
            }

            return answer.length() >= 1;
        }

        if (question.length() < 1) {
            return false;
        }
        if (optionA.length() < 1) {
            return false;
        }
        if (optionB.length() < 1) {
            return false;
        }
        if (optionC.length() < 1) {
            return false;
        }
        if (optionD.length() < 1) {
            return false;
        }
        return answer.length() >= 1;
    }

    /**
     * Fields are joined with carriage returns and a blank line ends the entry; count 3 puts "3. "
     * before the question text. year must be non-null, as it is upper-cased.
     */
    public String exportData(final int count) {
        return count + ". " + question + "\r"
                + optionA + "\r"
                + optionB + "\r"
                + optionC + "\r"
                + optionD + "\r"
                + answer + "\r"
                + year.toUpperCase() + "\r" +
                "\r";
    }

    /**
     * Leaves out option E, the answer and the explanation.
     */
    public String toHTML(final int count) {
        return count + ". " + question + "</br><br>"
                + optionA + "</br><br>"
                + optionB + "</br><br>"
                + optionC + "</br><br>"
                + optionD + "</br><br>"
                + "</br><br>";
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    /**
     * Parsing leaves option E empty when optione is absent, so such questions report no option E.
     */
    public boolean hasOptionE() {
        return optionE.length() > 0;
    }

    public void setImageURL(String url) {
        imageURL = url;
    }

    public String getImageUrl() {
        return imageURL;
    }

    /**
     * A value ImageUtils treats as a full URL is used as is; anything else is taken as a file name
     * under the revision image path on InternetReader.host.
     */
    public String getImageExplanationUrl() {
        if (ImageUtils.isFullUrlPath(getImageExplanation())) {
            return getImageExplanation();
        }
        return InternetReader.host + "/functions/mycampus/glusterfs/revision/img/" + getImageExplanation();
    }

    public boolean hasImage() {
        return getImage().length() > 0;
    }

    public boolean hasImageExplanation() {
        return getImageExplanation().length() > 0;
    }

    public boolean hasAudio() {
        return getAudio().length() > 0;
    }

    public String getAudio() {
        return audio;
    }

    public void setAudio(String audio) {
        this.audio = audio;
    }

    /**
     * temp is only logged; a full URL is returned unchanged and a bare name is placed under the
     * glusterfs revision audio path on InternetReader.host.
     */
    public String getAudioUrl() {
        final String temp = "" + InternetReader.host + "/revision/audio/" +
                getAudio();
        Log.d("adkjfaldfafd", "playting audio from " + temp);

        if (ImageUtils.isFullUrlPath(getAudio())) {
            return getAudio();
        }

        return InternetReader.host + "/functions/mycampus/glusterfs/revision/audio/" + getAudio();
    }

    /**
     * An answer that is not a letter from a to e gives an empty string.
     */
    public String getCorrectAnswer() {
        return getOption(getAnswer());
    }

    private String getOption(String pOption) {
        String option = "";
        if (pOption.equalsIgnoreCase("a")) {
            option = getOptionA();
        } else if (pOption.equalsIgnoreCase("b")) {
            option = getOptionB();
        } else if (pOption.equalsIgnoreCase("c")) {
            option = getOptionC();
        } else if (pOption.equalsIgnoreCase("d")) {
            option = getOptionD();
        } else if (pOption.equalsIgnoreCase("e")) {
            option = getOptionE();
        }
        return option;
    }

    /**
     * Compares letters ignoring case; selection must not be null.
     */
    public boolean isCorrect(String selection) {
        return selection.equalsIgnoreCase(getAnswer());
    }

    public String getSelection(String selection) {
        return getOption(selection);
    }

    public boolean hasExplanation() {
        // Whitespace-only explanations count as absent.
        return getExplanation().trim().length() > 0;
    }

    public void setImageExplanation(String imageExplanation) {
        this.imageExplanation = imageExplanation;
    }

    public String getImageExplanation() {
        return imageExplanation;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public String getYear() {
        return year;
    }

    /**
     * Sort order comes from the time field, converted by Global.getIntegerValue.
     */
    public Integer getSortOrder() {
        return Global.getIntegerValue(getTime());
    }

    /**
     * A question counts as uploaded once it has a non-empty id.
     */
    public boolean isUploaded() {
        return getId().length() > 0;
    }

    public void setQuestionType(String questionType) {
        this.questionType = questionType;
    }

    public String getQuestionType() {
        return questionType;
    }

    /**
     * Parsing leaves questionType empty when question_type is missing, so such questions are
     * treated as text questions.
     */
    public boolean isAudioOptions() {
        return getQuestionType().equalsIgnoreCase(AUDIO_OPTIONS);
    }

    public void setServerPath(String serverPath) {
        this.serverPath = serverPath;
    }

    public String getServerPath() {
        return serverPath;
    }

    /**
     * Only A to D are checked; any other letter, including E, gives false.
     */
    public boolean hasAudioOption(String option) {
        String optionText = "";
        if (option.equalsIgnoreCase("a")) {
            optionText = getOptionA();
        } else if (option.equalsIgnoreCase("b")) {
            optionText = getOptionB();
        } else if (option.equalsIgnoreCase("c")) {
            optionText = getOptionC();
        } else if (option.equalsIgnoreCase("d")) {
            optionText = getOptionD();
        }
        return optionText.endsWith(".mp3");
    }

    /**
     * Joins serverPath and the option text as they are, adding no separator; letters other than A
     * to D give an empty string.
     */
    public String getAudioPath(String option) {
        String optionTemp = "";
        if (option.equalsIgnoreCase("a")) {
            optionTemp = getServerPath() + getOptionA();
        } else if (option.equalsIgnoreCase("b")) {
            optionTemp = getServerPath() + getOptionB();
        } else if (option.equalsIgnoreCase("c")) {
            optionTemp = getServerPath() + getOptionC();
        } else if (option.equalsIgnoreCase("d")) {
            optionTemp = getServerPath() + getOptionD();
        }
        return optionTemp;
    }

    /**
     * Returns the option's file inside the CBT folder under the app's files directory, or the CBT
     * folder itself for a letter other than A to D or a name resolveInFolder rejects.
     */
    public File getDownloadPath(ManagedActivity managedActivity, String option) {
        File file = new File(managedActivity.getFilesDir(), "CBT");
        if (option.equalsIgnoreCase("a")) {
            file = resolveInFolder(file, getOptionA());
        } else if (option.equalsIgnoreCase("b")) {
            file = resolveInFolder(file, getOptionB());
        } else if (option.equalsIgnoreCase("c")) {
            file = resolveInFolder(file, getOptionC());
        } else if (option.equalsIgnoreCase("d")) {
            file = resolveInFolder(file, getOptionD());
        }
        return file;
    }

    /**
     * Keeps the resolved file only if its canonical path lies inside base. The trailing separator
     * stops a sibling folder such as CBT2 from matching CBT, and a name that climbs out with ".."
     * or cannot be resolved returns base instead.
     */
    private File resolveInFolder(File base, String name) {
        File file = new File(base, name);
        try {
            String basePath = base.getCanonicalPath() + File.separator;
            if (file.getCanonicalPath().startsWith(basePath)) {
                return file;
            }
        } catch (IOException ignored) {
        }
        return base;
    }

    // Rearranges options A-D according to one of four fixed orders and relabels the answer to match
    public Question shuffleQuestion(int id) {
        // Options are encoded once (wise false), so the Question constructor's single decode
        // restores them. The answer stays a plain letter and is relabelled only when it is one of
        // A to D.
        final JSONObject jsonObject = getContentAsJsonObject(true, false, false);
        try {
            // Each slot's listener replaces the answer only when the old letter of the option
            // moved there equals the current answer, and the four letters differ, so at most one
            // fires. With id 0, slot A takes old B, so answer "B" becomes "A"; an answer of E is
            // left alone. An id outside 0 to 3 makes all four options "-".
            jsonObject.put("optiona", encodeSpecial(formatLabel(getShuffleOption(id, 0), "A", getShuffleLabel(id, 0), result -> {
                try {
                    jsonObject.put("answer", result);
                } catch (JSONException e) {

                }
            }), false));
            jsonObject.put("optionb", encodeSpecial(formatLabel(getShuffleOption(id, 1), "B", getShuffleLabel(id, 1), result -> {
                try {
                    jsonObject.put("answer", result);
                } catch (JSONException e) {

                }
            }), false));
            jsonObject.put("optionc", encodeSpecial(formatLabel(getShuffleOption(id, 2), "C", getShuffleLabel(id, 2), result -> {
                try {
                    jsonObject.put("answer", result);
                } catch (JSONException e) {

                }
            }), false));
            jsonObject.put("optiond", encodeSpecial(formatLabel(getShuffleOption(id, 3), "D", getShuffleLabel(id, 3), result -> {
                try {
                    jsonObject.put("answer", result);
                } catch (JSONException e) {

                }
            }), false));
        } catch (Exception ignored) {
        }
        return new Question(jsonObject);
    }

    /**
     * Index 0 to 3 names the target slot A to D, and the result is the stored option moved there:
     * id 0 gives B, D, A, C; id 1 gives C, A, D, B; id 2 gives D, A, B, C; id 3 gives A, C, B, D.
     * Any other id or index gives "-".
     */
    String getShuffleOption(int id, int index) {
        if (id == 0) {
            if (index == 0) {
                return getOptionB();

            } else if (index == 1) {
                return getOptionD();

            } else if (index == 2) {
                return getOptionA();

            } else if (index == 3) {
                return getOptionC();

            }
        }
        if (id == 1) {
            if (index == 0) {
                return getOptionC();

            } else if (index == 1) {
                return getOptionA();

            } else if (index == 2) {
                return getOptionD();

            } else if (index == 3) {
                return getOptionB();

            }
        }

        if (id == 2) {
            if (index == 0) {
                return getOptionD();

            } else if (index == 1) {
                return getOptionA();

            } else if (index == 2) {
                return getOptionB();

            } else if (index == 3) {
                return getOptionC();

            }
        }

        if (id == 3) {
            if (index == 0) {
                return getOptionA();

            } else if (index == 1) {
                return getOptionC();

            } else if (index == 2) {
                return getOptionB();

            } else if (index == 3) {
                return getOptionD();

            }
        }
        return "-";
    }

    /**
     * If the option starts with its old label and ". ", in any case, those three characters are
     * replaced by the new label, so "b. ten" moved to slot A becomes "A. ten"; text without the
     * label is kept as is. When the current answer is the old letter, the listener receives the
     * new one.
     */
    String formatLabel(String optionValue, String destLabel, String currentLabel, OnActionCompleteListener onActionCompleteListener) {
        String formattedValue = optionValue;
        if (optionValue.toLowerCase().startsWith(currentLabel.toLowerCase() + ". ")) {
            formattedValue = destLabel + ". " + formattedValue.substring(3);

        }
        if (getAnswer().equalsIgnoreCase(currentLabel)) {

            onActionCompleteListener.onComplete(destLabel);
        }
        return formattedValue;
    }

    public void setIgnoreStatus(boolean ignoreStatus) {
        this.ignoreStatus = ignoreStatus;
    }

    public boolean getIgnoreStatus() {
        return ignoreStatus;
    }

    /**
     * Returns the letter of the option getShuffleOption picks for the same id and index; the two
     * tables must stay in step, or formatLabel relabels the wrong option and answer.
     */
    String getShuffleLabel(int id, int index) {
        if (id == 0) {
            if (index == 0) {
                return "B";

            } else if (index == 1) {
                return "D";

            } else if (index == 2) {
                return "A";

            } else if (index == 3) {
                return "C";

            }
        }
        if (id == 1) {
            if (index == 0) {
                return "C";

            } else if (index == 1) {
                return "A";

            } else if (index == 2) {
                return "D";

            } else if (index == 3) {
                return "B";

            }
        }

        if (id == 2) {
            if (index == 0) {
                return "D";

            } else if (index == 1) {
                return "A";

            } else if (index == 2) {
                return "B";

            } else if (index == 3) {
                return "C";

            }
        }

        if (id == 3) {
            if (index == 0) {
                return "A";

            } else if (index == 1) {
                return "C";

            } else if (index == 2) {
                return "B";

            } else if (index == 3) {
                return "D";

            }
        }
        return "-";
    }

    /**
     * The question_type value, compared ignoring case, that marks a question whose options A to D
     * are ".mp3" file names.
     */
    public static final String AUDIO_OPTIONS = "AUDIO_OPTIONS";
    public static final String AUDIO_FOLDER = "cbt_audio";
}
