/* Stand-in HR service (see HrServer): sign-in, version check and connect statistics. */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

class AuthApi {

    static void register(HrServer server) {
        JsonObject seed = HrServer.data("auth.json");
        JsonArray employees = seed.getAsJsonArray("Employees");

        server.route("POST", "v2/p4eo-authentication", false, r -> {
            JsonObject body = r.json();
            JsonObject employee = find(employees, "EmployeeId", text(body, "email"));
            if (employee == null || !employee.get("Password").getAsString().equals(text(body, "password"))) {
                return HrServer.answer(1001, "Wrong ID or password");
            }
            JsonObject login = new JsonObject();
            login.addProperty("Code", 0);
            login.addProperty("Message", "OK");
            login.addProperty("Token", server.openSession(employee.get("EmployeeId").getAsString()));
            for (String key : new String[]{"EmployeeId", "FullName", "MscCode", "MscValue", "Contract", "DefaultPassword", "EmployeeSurvey"}) {
                if (employee.has(key)) {
                    login.add(key, employee.get(key));
                }
            }
            login.add("Menu", seed.get("Menu"));
            JsonObject answer = new JsonObject();
            answer.add("Response", login);
            return answer;
        });

        server.route("GET", "p4eo-update", true, r -> {
            JsonObject version = HrServer.answer(0, "OK").getAsJsonObject("Response");
            JsonObject current = seed.getAsJsonObject("Version");
            if (compare(current.get("Version").getAsString(), r.query("version")) > 0) {
                for (String key : current.keySet()) {
                    version.add(key, current.get(key));
                }
            } else {
                version.addProperty("Description", "no update");
            }
            JsonObject answer = new JsonObject();
            answer.add("Response", version);
            return answer;
        });

        server.route("POST", "p4eo-connect-statistics", false, r -> HrServer.answer(0, "OK"));
    }

    static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(key) && o.get(key).getAsString().equalsIgnoreCase(value)) {
                return o;
            }
        }
        return null;
    }

    /** A request field, whatever the case of its first letter. */
    static String text(JsonObject body, String key) {
        String upper = Character.toUpperCase(key.charAt(0)) + key.substring(1);
        JsonElement e = body.has(key) ? body.get(key) : body.get(upper);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Compares dotted version numbers. */
    static int compare(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = (i < x.length ? Integer.parseInt(x[i]) : 0) - (i < y.length && !y[i].isEmpty() ? Integer.parseInt(y[i]) : 0);
            if (d != 0) {
                return d;
            }
        }
        return 0;
    }
}
