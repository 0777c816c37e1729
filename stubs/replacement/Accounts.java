// Part of the replacement backend (see ReplacementServer): accounts, logins, roles, and the payment, wallet and
// subscription calls, which always refuse.
package replacement;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import static replacement.ReplacementServer.param;

class Accounts {

    static final String[] USER_FIELDS = {"firstname", "lastname", "email", "phone", "photourl"};

    static void register(ReplacementServer s) throws JSONException {
        // app accounts (schoolfunctions.php)
        s.add("schoolfunctions.php?newstudent", p -> saveUser(s, "users", p, null));
        s.add("schoolfunctions.php?editstudent", p -> saveUser(s, "users", p, s.find("users", "id", param(p, "id"))));
        s.add("schoolfunctions.php?login", p -> {
            JSONObject user = login(s, "users", p);
            if (user != null && ReplacementServer.isTrue(p, "savesession")) {
                s.find("users", "id", user.getString("id")).put("session", param(p, "token"));
            }
            return user == null ? "Incorrect login details" : user;
        });
        s.add("schoolfunctions.php?getuser", p -> Schools.one(shown(s.find("users", "id", param(p, "id")))));
        // a session is valid until the account logs in with another session (on another device)
        s.add("newfunctions.php?checkvalidlogin", p -> {
            JSONObject user = s.find("users", "id", param(p, "myid"));
            return user != null && user.optString("session", param(p, "token")).equals(param(p, "token")) ? "OK" : "Invalid session";
        });
        s.add("newfunctions.php?finduserbyemail", p -> {
            JSONObject user = s.find("users", "email", param(p, "email").trim());
            return user == null ? "[]" : ReplacementServer.array(shown(user));
        });
        s.add("newfunctions.php?fetchusers", p -> shownAll(s.where("users", "role", param(p, "type"))));
        s.add("newfunctions.php?updateapprole", p -> {
            JSONObject user = s.find("users", "id", param(p, "userid"));
            if (user == null) {
                return "Could not find user";
            }
            user.put("role", param(p, "role"));
            return "OK";
        });
        s.add("newfunctions.php?removeapprole", p -> {
            JSONObject user = s.find("users", "id", param(p, "userid"));
            if (user == null) {
                return "Could not find user";
            }
            user.put("role", "USER");
            return "OK";
        });

        // Klacify school platform (cashoutfunctions.php): staff accounts of a school
        s.add("cashoutfunctions.php?signup", p -> {
            if (s.find("klacify_users", "email", param(p, "email")) != null) {
                return "OK";
            }
            JSONObject school = s.find("schools", "id", param(p, "client_id"));
            JSONObject user = ReplacementServer.copy(p, new JSONObject(), USER_FIELDS);
            user.put("id", s.newId()).put("password", param(p, "password")).put("role", "TEACHER").put("status", "active")
                    .put("wallet_balance", "0").put("org_id", param(p, "client_id")).put("org_name", school == null ? "" : school.optString("name"))
                    .put("result_manager_id", school == null ? "" : school.optString("result_manager_id"));
            s.list("klacify_users").put(user);
            return "OK|" + user.getString("id");
        });
        s.add("cashoutfunctions.php?login", p -> {
            JSONObject user = login(s, "klacify_users", p);
            if (user != null && !param(p, "org_id").isEmpty() && !user.optString("org_id").equals(param(p, "org_id"))) {
                user = null;
            }
            return user == null ? "Incorrect login details" : ReplacementServer.array(user);
        });
        s.add("cashoutfunctions.php?getuser", p -> Schools.one(shown(s.find("klacify_users", "id", param(p, "id")))));
        s.add("cashoutfunctions.php?allusers", p -> shownAll(s.where("klacify_users", "org_id", param(p, "orgid"))));
        s.add("cashoutfunctions.php?updateuseraccountstatus", p -> {
            JSONObject user = s.find("klacify_users", "id", param(p, "myid"));
            if (user == null) {
                return "Could not find user";
            }
            user.put("status", param(p, "status"));
            return "OK";
        });
        s.add("cashoutfunctions.php?updateresultmanagerid", p -> {
            JSONObject school = s.find("schools", "id", param(p, "org_id"));
            if (school != null) {
                school.put("result_manager_id", param(p, "result_id"));
            }
            JSONArray staff = s.where("klacify_users", "org_id", param(p, "org_id"));
            for (int i = 0; i < staff.length(); i++) {
                staff.getJSONObject(i).put("result_manager_id", param(p, "result_id"));
            }
            return "OK";
        });
        s.add("cashoutfunctions.php?checkstafflimit", p -> "Your school has reached its staff limit. Please contact your school admin");
        s.add("cashoutfunctions.php?getschoolexpirydate", p -> "0");
        s.add("cashoutfunctions.php?candodictionexam", p -> "Not enabled");

        // subscriptions, payments, wallet: always refused
        s.add("newfunctions.php?getsubscriptiondays", p -> "0");
        s.add("newfunctions.php?getclientdictioncourses", p -> "[]");
        s.add("newfunctions.php?getaccountnumbers", p -> "[]");
        s.add("newfunctions.php?getrefcode", p -> {
            throw new ReplacementServer.Refused("Card payments are not available");
        });
        s.add("newfunctions.php?addmember", p -> {
            throw new ReplacementServer.Refused("Enrolment requires a payment");
        });
        s.add("newfunctions.php?purchaseitem", p -> "Payment could not be verified");
        s.add("schoolfunctions2.php?subscribetogroup", p -> "Payments are not available");
        s.add("schoolfunctions2.php?subscribeviapin", p -> "Invalid pin");
        s.add("initializer.php?code", p -> "Invalid pin");
        s.add("schoolfunctions.php?getwallettransactions", p -> "[]");
        s.add("schoolfunctions.php?checkaccountbalanceonly", p -> "0");
        s.add("schoolfunctions.php?transfercoins", p -> "Transfers are not available");
    }

    static JSONObject login(ReplacementServer s, String store, Map<String, String> p) throws JSONException {
        String id = param(p, "email").trim();
        JSONObject user = s.find(store, "email", id);
        if (user == null) {
            user = s.find(store, "phone", id);
        }
        if (user == null || !user.optString("password").equals(param(p, "password"))) {
            return null;
        }
        return shown(user);
    }

    static Object saveUser(ReplacementServer s, String store, Map<String, String> p, JSONObject user) throws JSONException {
        if (user == null) {
            user = s.find(store, "email", param(p, "email").trim());
        }
        if (user == null) {
            user = new JSONObject().put("id", s.newId()).put("role", "USER").put("status", "active").put("wallet_balance", "0");
            s.list(store).put(user);
        }
        ReplacementServer.copy(p, user, USER_FIELDS);
        user.put("email", param(p, "email").trim()).put("password", param(p, "password"));
        return "OK";
    }

    static JSONObject shown(JSONObject user) throws JSONException {
        if (user == null) {
            return null;
        }
        JSONObject copy = new JSONObject(user.toString());
        copy.remove("password");
        copy.remove("session");
        return copy;
    }

    static JSONArray shownAll(JSONArray users) throws JSONException {
        JSONArray result = new JSONArray();
        for (int i = 0; i < users.length(); i++) {
            result.put(shown(users.getJSONObject(i)));
        }
        return result;
    }
}
