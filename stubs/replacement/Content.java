// Part of the replacement backend (see ReplacementServer): courses (groups), their tabs and lessons, language
// sections and lessons, words, songs, posts, explore items and small lookups.
package replacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import static replacement.ReplacementServer.param;

class Content {

    static final Random RANDOM = new Random();

    static void register(ReplacementServer s) throws JSONException {
        // courses
        s.add("newfunctions.php?getgroup", p -> {
            JSONObject group = s.find("groups", "id", param(p, "id"));
            return group == null ? "[]" : ReplacementServer.array(shownGroup(s, group));
        });
        s.add("newfunctions.php?getdesktopchannels", p -> {
            JSONArray groups = s.list("groups");
            JSONArray found = new JSONArray();
            for (int i = 0; i < groups.length(); i++) {
                JSONObject group = groups.getJSONObject(i);
                if (ReplacementServer.isTrue(p, "alldiction") || group.optString("category").equals(param(p, "id"))) {
                    found.put(shownGroup(s, group));
                }
            }
            if (ReplacementServer.isTrue(p, "randomdiction")) {
                // a row of recommendations: the courses in a random order
                List<Object> row = new ArrayList<>();
                for (int i = 0; i < found.length(); i++) {
                    row.add(found.get(i));
                }
                Collections.shuffle(row, RANDOM);
                return new JSONArray(row);
            }
            return found;
        });
        s.add("newfunctions.php?getsingledesktopchannel", p -> {
            JSONObject group = s.find("groups", "id", param(p, "id"));
            if (group == null) {
                return "[]";
            }
            return ReplacementServer.array(new JSONObject().put("channel", new JSONObject().put("tabs", shownGroup(s, group).getJSONArray("tabs"))));
        });
        s.add("newfunctions.php?findklacifyvideochannels", p -> {
            JSONArray found = new JSONArray();
            JSONArray groups = s.list("groups");
            for (int i = 0; i < groups.length(); i++) {
                if (matches(groups.getJSONObject(i).optString("name"), param(p, "query"))) {
                    found.put(shownGroup(s, groups.getJSONObject(i)));
                }
            }
            return found;
        });
        s.add("newfunctions.php?finddictionlessons", p -> {
            JSONArray found = new JSONArray();
            for (JSONObject[] lesson : lessons(s)) {
                if (matches(ReplacementServer.unb64(lesson[0].optString("title")), param(p, "query"))) {
                    found.put(shownPost(s, lesson[0], lesson[1]));
                }
            }
            return found;
        });
        s.add("timeline.php?getcontent", p -> {
            JSONObject post = findPost(s, param(p, "id"));
            return post == null ? "[]" : ReplacementServer.array(post);
        });

        // course tabs
        s.add("functions.php?addtab", p -> {
            JSONObject group = s.find("groups", "id", param(p, "groupid"));
            if (group == null || param(p, "name").trim().isEmpty()) {
                return "Could not add the section";
            }
            group.getJSONArray("tabs").put(new JSONObject().put("id", s.newId()).put("tab_name", param(p, "name").trim())
                    .put("level", String.valueOf(group.getJSONArray("tabs").length() + 1)).put("posts", new JSONArray()));
            return "OK";
        });
        s.add("functions.php?edittab", p -> editTab(s, "tab_name", p, "name"));
        s.add("functions.php?settablevel", p -> editTab(s, "level", p, "level"));
        s.add("functions.php?deletetab", p -> {
            JSONArray groups = s.list("groups");
            for (int i = 0; i < groups.length(); i++) {
                JSONArray tabs = groups.getJSONObject(i).getJSONArray("tabs");
                for (int t = 0; t < tabs.length(); t++) {
                    if (tabs.getJSONObject(t).getString("id").equals(param(p, "tabid"))) {
                        tabs.remove(t);
                        return "OK";
                    }
                }
            }
            return "Could not find the section";
        });

        // language sections and their lessons
        s.add("functions.php?getlanguagetabs", p -> sorted(s.where("language_sections", "topicid", param(p, "topicid"))));
        s.add("functions.php?addlanguagetab", p -> {
            if (param(p, "name").trim().isEmpty()) {
                return "Please provide a name";
            }
            int level = s.where("language_sections", "topicid", param(p, "groupid")).length() + 1;
            s.list("language_sections").put(new JSONObject().put("id", s.newId()).put("tab_name", param(p, "name").trim())
                    .put("level", String.valueOf(level)).put("topicid", param(p, "groupid")));
            return "OK";
        });
        s.add("functions.php?editlanguagetab", p -> set(s, "language_sections", param(p, "tabid"), "tab_name", param(p, "name")));
        s.add("functions.php?setlanguagetablevel", p -> set(s, "language_sections", param(p, "tabid"), "level", param(p, "level")));
        s.add("functions.php?deletelanguagetab", p -> s.remove("language_sections", "id", param(p, "tabid")) ? "OK" : "Not found");
        s.add("functions.php?getlanguagesubtopics", p -> {
            JSONArray found = new JSONArray();
            JSONArray subtopics = s.where("subtopics", "sectionid", param(p, "id"));
            for (int i = 0; i < subtopics.length(); i++) {
                JSONObject subtopic = s.withUrls(subtopics.getJSONObject(i), "file");
                String voiceNote = "";
                JSONArray recordings = s.where("voice_recordings", "sid", subtopic.getString("id"));
                for (int r = 0; r < recordings.length(); r++) {
                    if (recordings.getJSONObject(r).getString("userid").equals(param(p, "myid"))) {
                        voiceNote = recordings.getJSONObject(r).getString("file");
                    }
                }
                found.put(subtopic.put("voicenote", voiceNote));
            }
            return found;
        });
        s.add("functions.php?deletelanguagelesson", p -> s.remove("subtopics", "id", param(p, "sid")) ? "OK" : "Not found");
        s.add("functions.php?renamelanguagelesson", p -> set(s, "subtopics", param(p, "sid"), "title", param(p, "name")));
        s.add("functions.php?uploadvoicerecording", p -> {
            if (param(p, "file").isEmpty() || s.find("subtopics", "id", param(p, "sid")) == null) {
                return "Could not upload the recording";
            }
            s.list("voice_recordings").put(new JSONObject().put("sid", param(p, "sid")).put("userid", param(p, "myid")).put("file", param(p, "file")));
            return "OK";
        });
        s.add("functions.php?getlanguagesubmissions", p -> {
            // the accounts with a recording on a lesson of the section, each once
            JSONArray found = new JSONArray();
            Set<String> listed = new HashSet<>();
            JSONArray recordings = s.list("voice_recordings");
            for (int r = 0; r < recordings.length(); r++) {
                JSONObject lesson = s.find("subtopics", "id", recordings.getJSONObject(r).getString("sid"));
                JSONObject user = s.find("users", "id", recordings.getJSONObject(r).getString("userid"));
                if (lesson != null && lesson.optString("sectionid").equals(param(p, "id")) && user != null
                        && listed.add(user.getString("id"))) {
                    found.put(Accounts.shown(user));
                }
            }
            return found;
        });
        s.add("functions.php?editlanguageaudio", p -> set(s, "subtopics", param(p, "sid"), "file", param(p, "file")));
        s.add("functions.php?newlanguageaudio", p -> {
            if (param(p, "file").isEmpty() || param(p, "title").trim().isEmpty()) {
                return "Could not add the lesson";
            }
            s.list("subtopics").put(new JSONObject().put("id", s.newId()).put("title", param(p, "title").trim())
                    .put("file", param(p, "file")).put("type", "AUDIO").put("sectionid", param(p, "sectionid")));
            return "OK";
        });

        // words
        s.add("newfunctions.php?getwordlist", p -> words(s));
        s.add("newfunctions.php?getrandomword", p -> {
            JSONArray words = words(s);
            return words.length() == 0 ? "[]" : ReplacementServer.array(words.get(RANDOM.nextInt(words.length())));
        });

        // songs
        s.add("brassheritage.php?getsongtypes", p -> s.list("song_types"));
        s.add("brassheritage.php?getsongs", p -> songs(s, s.where("songs", "type", param(p, "type"))));
        s.add("brassheritage.php?findsong", p -> {
            JSONArray found = new JSONArray();
            JSONArray songs = s.list("songs");
            for (int i = 0; i < songs.length(); i++) {
                if (matches(songs.getJSONObject(i).optString("title"), param(p, "query"))) {
                    found.put(songs.getJSONObject(i));
                }
            }
            return songs(s, found);
        });
        s.add("brassheritage.php?createsong", p -> {
            String id = s.newId();
            s.list("songs").put(new JSONObject().put("id", id).put("title", param(p, "title")).put("key", "").put("type", "1")
                    .put("bass", "").put("tenor", "").put("alto", "").put("soprano", ""));
            return id;
        });
        s.add("brassheritage.php?getsong", p -> Schools.one(s.find("songs", "id", param(p, "songid"))));
        s.add("brassheritage.php?editsong", p -> {
            JSONObject song = s.find("songs", "id", param(p, "songid"));
            if (song == null) {
                return "Could not find the song";
            }
            ReplacementServer.copy(p, song, "title", "key", "type");
            return "OK";
        });
        s.add("brassheritage.php?uploadsongpart", p -> {
            JSONObject song = s.find("songs", "id", param(p, "songid"));
            if (song == null || param(p, "file").isEmpty()) {
                return "Could not upload the part";
            }
            song.put(param(p, "part").toLowerCase(), param(p, "file"));
            return param(p, "file");
        });
        s.add("brassheritage.php?deletesong", p -> s.remove("songs", "id", param(p, "songid")) ? "OK" : "Not found");

        // posts (news, galleries, events)
        s.add("brassheritage.php?loadposts", p -> {
            JSONArray posts = s.list("posts");
            JSONArray page = new JSONArray();
            int position = Integer.parseInt(param(p, "position").isEmpty() ? "0" : param(p, "position"));
            int maximum = Integer.parseInt(param(p, "maximum").isEmpty() ? "20" : param(p, "maximum"));
            for (int i = posts.length() - 1 - position; i >= 0 && i > posts.length() - 1 - position - maximum; i--) {
                JSONObject news = s.withUrls(posts.getJSONObject(i), "image");
                news.remove("content");
                page.put(new JSONObject().put("type", "news").put("data", ReplacementServer.array(news)));
            }
            return page;
        });
        s.add("brassheritage.php?getcontent", p -> {
            JSONObject post = s.find("posts", "id", param(p, "id"));
            return post == null ? "" : post.optString("content");
        });
        s.add("brassheritage.php?deletepost", p -> s.remove("posts", "id", param(p, "id")) ? "OK" : "Not found");
        s.add("brassheritage.php?newpost", p -> newPost(s, p));
        s.add("brassheritage.php?addpostimage", p -> {
            JSONObject post = s.find("posts", "id", param(p, "id"));
            if (post == null || param(p, "file").isEmpty()) {
                return "Could not add the image";
            }
            if (post.optString("image").isEmpty()) {
                post.put("image", param(p, "file"));
            }
            post.getJSONArray("attachments").put(new JSONObject().put("id", s.newId()).put("image", param(p, "file")).put("snapshot", param(p, "file")));
            return "OK";
        });
        s.add("epifani.php?loadexplore", p -> s.list("explore"));
        s.add("newfunctions.php?getcampusdeals", p -> {
            JSONArray deals = new JSONArray();
            for (int i = 0; i < s.list("campus_deals").length(); i++) {
                deals.put(s.withUrls(s.list("campus_deals").getJSONObject(i), "image"));
            }
            return deals;
        });

        // small lookups
        s.add("functions.php?getcustomercareline", p -> s.db.optString("customer_care_line"));
    }

    static Object newPost(ReplacementServer s, Map<String, String> p) throws JSONException {
        if (param(p, "title").trim().isEmpty()) {
            return "Please provide a title";
        }
        String content = param(p, "content");
        if ("event".equals(param(p, "type"))) {
            content = param(p, "date") + " at " + param(p, "venue") + "<br>" + content;
        }
        String id = s.newId();
        s.list("posts").put(new JSONObject().put("id", id).put("title", ReplacementServer.b64(param(p, "title").trim()))
                .put("content", content).put("excerpt", content.length() > 120 ? content.substring(0, 120) : content)
                .put("date", Schools.today()).put("image", param(p, "file")).put("views", "0")
                .put("category", param(p, "type")).put("attachments", new JSONArray()));
        return id;
    }

    static boolean matches(String text, String query) {
        return !query.trim().isEmpty() && text.toLowerCase().contains(query.trim().toLowerCase());
    }

    static JSONArray words(ReplacementServer s) throws JSONException {
        JSONArray result = new JSONArray();
        JSONArray words = s.list("words");
        for (int i = 0; i < words.length(); i++) {
            result.put(s.withUrls(words.getJSONObject(i), "file"));
        }
        return result;
    }

    static JSONArray songs(ReplacementServer s, JSONArray songs) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < songs.length(); i++) {
            result.put(s.withUrls(songs.getJSONObject(i), "bass", "tenor", "alto", "soprano"));
        }
        return result;
    }

    static JSONArray sorted(JSONArray items) throws JSONException {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            list.add(items.getJSONObject(i));
        }
        list.sort((a, b) -> Integer.compare(Integer.parseInt(a.optString("level", "0")), Integer.parseInt(b.optString("level", "0"))));
        return new JSONArray(list);
    }

    static Object set(ReplacementServer s, String list, String id, String key, String value) throws JSONException {
        JSONObject item = s.find(list, "id", id);
        if (item == null || value.trim().isEmpty()) {
            return "Could not update";
        }
        item.put(key, value.trim());
        return "OK";
    }

    static Object editTab(ReplacementServer s, String key, Map<String, String> p, String param) throws JSONException {
        JSONArray groups = s.list("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray tabs = groups.getJSONObject(i).getJSONArray("tabs");
            for (int t = 0; t < tabs.length(); t++) {
                if (tabs.getJSONObject(t).getString("id").equals(param(p, "tabid")) && !param(p, param).trim().isEmpty()) {
                    tabs.getJSONObject(t).put(key, param(p, param).trim());
                    return "OK";
                }
            }
        }
        return "Could not find the section";
    }

    /** A course as the app sees it: absolute media addresses, tabs in order, the user never a member. */
    static JSONObject shownGroup(ReplacementServer s, JSONObject group) throws JSONException {
        JSONObject shown = s.withUrls(group, "image");
        shown.put("status", new JSONArray()).put("require_subscription", "true");
        JSONArray tabs = sorted(group.optJSONArray("tabs") == null ? new JSONArray() : group.getJSONArray("tabs"));
        JSONArray shownTabs = new JSONArray();
        for (int t = 0; t < tabs.length(); t++) {
            JSONObject tab = new JSONObject(tabs.getJSONObject(t).toString());
            JSONArray posts = tab.optJSONArray("posts");
            JSONArray shownPosts = new JSONArray();
            for (int n = 0; posts != null && n < posts.length(); n++) {
                shownPosts.put(shownPost(s, posts.getJSONObject(n), group));
            }
            shownTabs.put(tab.put("posts", shownPosts));
        }
        return shown.put("tabs", shownTabs);
    }

    static JSONObject shownPost(ReplacementServer s, JSONObject post, JSONObject group) throws JSONException {
        JSONObject shown = s.withUrls(post, "image", "attachmentpath");
        shown.put("groupid", group.getString("id")).put("groupname", group.optString("name"));
        JSONArray attachments = shown.optJSONArray("attachments");
        for (int a = 0; attachments != null && a < attachments.length(); a++) {
            attachments.put(a, s.withUrls(attachments.getJSONObject(a), "image", "snapshot", "d_url"));
        }
        return shown;
    }

    /** A lesson (a post in a course tab) by id, as the app sees it. */
    static JSONObject findPost(ReplacementServer s, String id) throws JSONException {
        for (JSONObject[] lesson : lessons(s)) {
            if (lesson[0].optString("id").equals(id)) {
                return shownPost(s, lesson[0], lesson[1]);
            }
        }
        return null;
    }

    /** Every lesson of every course tab, each with its course. */
    static List<JSONObject[]> lessons(ReplacementServer s) throws JSONException {
        List<JSONObject[]> lessons = new ArrayList<>();
        JSONArray groups = s.list("groups");
        for (int i = 0; i < groups.length(); i++) {
            JSONArray tabs = groups.getJSONObject(i).optJSONArray("tabs");
            for (int t = 0; tabs != null && t < tabs.length(); t++) {
                JSONArray posts = tabs.getJSONObject(t).optJSONArray("posts");
                for (int n = 0; posts != null && n < posts.length(); n++) {
                    lessons.add(new JSONObject[]{posts.getJSONObject(n), groups.getJSONObject(i)});
                }
            }
        }
        return lessons;
    }
}
