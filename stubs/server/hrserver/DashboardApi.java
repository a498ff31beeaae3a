/*
 * Stand-in HR service (see HrServer): the dashboard's calls: company value, messages per employee
 * (read, archived, deleted, type), unread counts, message detail, the legend, devices registered for
 * push and shipmoney settings per employee. Seeded from data/dashboard.json.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DashboardApi {

    /** Company value (1-5) chosen by each employee. */
    public static final Map<String, String> companyValues = new ConcurrentHashMap<>();
    /** Devices registered for push: device id to employee id. */
    public static final Map<String, String> pushDevices = new ConcurrentHashMap<>();
    /** The messages of every employee, as the data file gives them plus Archived/Deleted/AlreadyRead. */
    public static JsonArray messages;
    /** Shipmoney settings per employee: {"Abs": "0|1", "Am": "0|1"}. */
    public static JsonObject shipmoneySettings;

    /** Puts messages, settings, values and devices back as the data file seeds them. */
    public static void reset() {
        JsonObject seed = HrServer.data("dashboard.json");
        messages = seed.getAsJsonArray("Messages");
        shipmoneySettings = seed.getAsJsonObject("ShipmoneySettings");
        companyValues.clear();
        pushDevices.clear();
    }

    static void register(HrServer server) {
        reset();
        JsonArray legend = HrServer.data("dashboard.json").getAsJsonArray("Legend");

        server.route("POST", "p4eo-msc-values", true, r -> {
            String value = AuthApi.text(r.json(), "mscValue");
            if (!value.matches("[1-5]")) {
                return HrServer.answer(1002, "Unknown company value");
            }
            companyValues.put(r.employeeId, value);
            return HrServer.answer(0, "OK");
        });

        server.route("GET", "p4eo-notification-unread", true, r -> {
            int unread = 0;
            for (JsonObject m : list(r.employeeId)) {
                String type = r.query("typeNotification");
                if (is(m, "AlreadyRead", "0") && (type.isEmpty() || is(m, "TypeNotification", type))) {
                    unread++;
                }
            }
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").addProperty("Result", String.valueOf(unread));
            return answer;
        });

        server.route("GET", "v2/p4eo-notification", true, r -> {
            String type = r.query("typeNotification");
            String archived = r.query("archived").isEmpty() ? "0" : r.query("archived");
            JsonArray result = new JsonArray();
            for (JsonObject m : list(r.employeeId)) {
                // shipmoney messages (type 5) show only when asked for; the plain inbox shows the others
                boolean typeOk = type.isEmpty() ? !is(m, "TypeNotification", "5") : is(m, "TypeNotification", type);
                if (typeOk && is(m, "Archived", archived)) {
                    JsonObject row = m.deepCopy();
                    row.remove("Detail");
                    row.remove("Attachments");
                    result.add(row);
                }
            }
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").add("Result", result);
            return answer;
        });

        server.route("GET", "v2/p4eo-notification/{id}", true, r -> {
            JsonObject m = find(r.employeeId, r.params.get("id"));
            if (m == null) {
                return HrServer.answer(1003, "Message not found");
            }
            JsonObject detail = new JsonObject();
            detail.add("Description", m.get("Detail"));
            detail.add("aAttach", m.has("Attachments") ? m.get("Attachments") : new JsonArray());
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").add("Result", detail);
            return answer;
        });

        // PUT {"alreadyRead":"1"} marks read; POST {"delete":"1"} deletes (also the raw requests)
        HrServer.Handler change = r -> {
            JsonObject m = find(r.employeeId, r.params.get("id"));
            if (m == null) {
                return HrServer.answer(1003, "Message not found");
            }
            JsonObject body = r.json();
            if ("1".equals(AuthApi.text(body, "alreadyRead"))) {
                m.addProperty("AlreadyRead", "1");
            }
            if ("1".equals(AuthApi.text(body, "delete"))) {
                m.addProperty("Deleted", "1");
            }
            return HrServer.answer(0, "OK");
        };
        server.route("PUT", "p4eo-notification/{id}", true, change);
        server.route("POST", "p4eo-notification/{id}", true, change);

        server.route("GET", "p4eo-notification-legend", true, r -> {
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").add("Result", legend.deepCopy());
            return answer;
        });

        // push answers are flat {"Code", "Message"} (ValueResponse)
        server.route("POST", "p4eo-device-push", true, r -> {
            JsonObject body = r.json();
            String device = AuthApi.text(body, "deviceId");
            if (device.isEmpty()) {
                return HrServer.answer(1002, "No device").getAsJsonObject("Response");
            }
            pushDevices.put(device, r.employeeId);
            return HrServer.answer(0, "OK").getAsJsonObject("Response");
        });

        server.route("DELETE", "p4eo-device-push/{device}", true, r -> {
            pushDevices.remove(r.params.get("device"));
            return HrServer.answer(0, "OK").getAsJsonObject("Response");
        });

        server.route("GET", "p4eo-shipmoney-setting", true, r -> settingsAnswer(r.employeeId));

        server.route("POST", "p4eo-shipmoney-setting", true, r -> {
            JsonObject body = r.json();
            String abs = AuthApi.text(body, "abs");
            String am = AuthApi.text(body, "am");
            if (!abs.matches("[01]") || !am.matches("[01]")) {
                return HrServer.answer(1002, "Invalid settings");
            }
            JsonObject s = new JsonObject();
            s.addProperty("Abs", abs);
            s.addProperty("Am", am);
            shipmoneySettings.add(r.employeeId, s);
            return settingsAnswer(r.employeeId);
        });
    }

    /** The employee's shipmoney settings ("Abs", "Am"), "0" when never set. */
    public static JsonObject settingsOf(String employeeId) {
        JsonObject s = shipmoneySettings.getAsJsonObject(employeeId);
        if (s == null) {
            s = new JsonObject();
            s.addProperty("Abs", "0");
            s.addProperty("Am", "0");
        }
        return s;
    }

    private static JsonObject settingsAnswer(String employeeId) {
        JsonObject answer = HrServer.answer(0, "OK");
        JsonObject s = settingsOf(employeeId);
        for (String key : s.keySet()) {
            answer.getAsJsonObject("Response").add(key, s.get(key));
        }
        return answer;
    }

    /** The employee's messages that are not deleted. */
    private static java.util.List<JsonObject> list(String employeeId) {
        java.util.List<JsonObject> out = new java.util.ArrayList<>();
        synchronized (messages) {
            for (JsonElement e : messages) {
                JsonObject m = e.getAsJsonObject();
                if (is(m, "EmployeeId", employeeId) && !is(m, "Deleted", "1")) {
                    out.add(m);
                }
            }
        }
        return out;
    }

    private static JsonObject find(String employeeId, String id) {
        for (JsonObject m : list(employeeId)) {
            if (is(m, "PkNotification", id)) {
                return m;
            }
        }
        return null;
    }

    private static boolean is(JsonObject o, String key, String value) {
        return o.has(key) && o.get(key).getAsString().equals(value);
    }
}
