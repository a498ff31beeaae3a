/*
 * Stand-in HR service (see HrServer): personal data pages by type (7 registry, 4 personal data,
 * 5 contacts, 6 account), the edit sections with their fields and stored values, the collections
 * and postal formats the edit form asks for, and the personal e-mail validation request. Sections
 * keep their key order (title first, then RequestHttp), as the app reads them by position. Forms
 * that no page links (documents, the postal code alone) have field kinds and keys the app meets
 * less often: a kind newer than the app (DataType 8), a field without Parent, a parent not in the form.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class PersonalDataApi {

    private static final Pattern EMAIL = Pattern.compile("[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}");
    private static final Pattern PHONE = Pattern.compile("\\+?[0-9]{6,15}");
    private static final Pattern DATE = Pattern.compile("[0-3][0-9]-[01][0-9]-[0-9]{4}");

    /** Employee ids whose personal e-mail got a validation link, in order. */
    public static final List<String> validationsSent = new ArrayList<>();
    /** The employees' data as now stored; reset() puts the seed back. */
    private static final JsonObject employees = new JsonObject();
    private static JsonObject seedEmployees;

    /** Back to the seeded data (for tests that change it). */
    public static void reset() {
        synchronized (employees) {
            for (String id : new ArrayList<>(employees.keySet())) {
                employees.remove(id);
            }
            for (String id : seedEmployees.keySet()) {
                employees.add(id, seedEmployees.get(id).deepCopy());
            }
            validationsSent.clear();
        }
    }

    static void register(HrServer server) {
        JsonObject seed = HrServer.data("personal.json");
        JsonObject pages = seed.getAsJsonObject("Pages");
        JsonObject sections = seed.getAsJsonObject("EditSections");
        JsonObject stores = seed.getAsJsonObject("EditStores");
        seedEmployees = seed.getAsJsonObject("Employees");
        reset();

        server.route("GET", "v2/p4eo-personal-data", true, r -> {
            synchronized (employees) {
                if (!r.query("employeeId").equals(r.employeeId)) {
                    return HrServer.answer(1003, "You can only see your own data");
                }
                JsonArray page = pages.getAsJsonArray(r.query("type"));
                if (page == null) {
                    return HrServer.answer(1002, "Unknown personal data type " + r.query("type"));
                }
                JsonObject employee = employees.getAsJsonObject(r.employeeId);
                if (employee == null) {
                    return HrServer.answer(1006, "There are no personal data for you yet");
                }
                JsonArray list = new JsonArray();
                for (JsonElement e : page) {
                    list.add(section(seed, employee, e.getAsJsonObject()));
                }
                JsonObject response = HrServer.answer(0, "OK").getAsJsonObject("Response");
                String type = r.query("type");
                response.add(type.equals("5") ? "Contact" : type.equals("6") ? "Account" : "Registry", list);
                JsonObject answer = new JsonObject();
                answer.add("Response", response);
                return answer;
            }
        });

        for (String path : sections.keySet()) {
            JsonArray fields = sections.getAsJsonArray(path);
            // a form that edits part of another section's values (EditStores) keeps them there
            String store = stores.has(path) ? stores.get(path).getAsString() : path;
            server.route("GET", path, true, r -> {
                synchronized (employees) {
                    if (!r.query("employeeId").equals(r.employeeId)) {
                        return HrServer.answer(1003, "You can only see your own data");
                    }
                    JsonObject stored = values(employees.getAsJsonObject(r.employeeId), store);
                    JsonArray result = new JsonArray();
                    for (JsonElement f : fields) {
                        result.add(field(seed, f.getAsJsonObject(), stored));
                    }
                    return result(result);
                }
            });
            server.route("POST", path, true, r -> {
                synchronized (employees) {
                    JsonObject body = r.json();
                    if (!AuthApi.text(body, "employeeId").equals(r.employeeId)) {
                        return HrServer.answer(1003, "You can only change your own data");
                    }
                    JsonObject employee = employees.getAsJsonObject(r.employeeId);
                    JsonObject saved = store.equals(path) ? new JsonObject() : values(employee, store).deepCopy();
                    for (JsonElement f : fields) {
                        String error = check(seed, f.getAsJsonObject(), body, saved);
                        if (error != null) {
                            return HrServer.answer(1005, error);
                        }
                    }
                    String oldEmail = str(values(employee, store), "email");
                    employee.getAsJsonObject("Values").add(store, saved);
                    if (saved.has("email") && !str(saved, "email").equals(oldEmail)) {
                        employee.addProperty("EmailValidated", false);
                    }
                    return HrServer.answer(0, "Your data has been saved");
                }
            });
        }

        JsonObject collections = seed.getAsJsonObject("Collections");
        for (String path : collections.keySet()) {
            server.route("GET", path, true, r -> {
                JsonArray result = new JsonArray();
                for (JsonElement e : collections.getAsJsonArray(path)) {
                    if (matches(e.getAsJsonObject(), r.query)) {
                        JsonObject item = new JsonObject();
                        for (String key : new String[]{"Description", "ParameterSaveData", "ParameterSaveData2"}) {
                            item.add(key, e.getAsJsonObject().get(key));
                        }
                        result.add(item);
                    }
                }
                return result(result);
            });
        }

        server.route("GET", "p4eo-postal-format", true, r -> {
            // one format per country; none known gives an empty list (the form then checks nothing)
            JsonObject format = postalFormat(seed, r.query("country"));
            JsonArray result = new JsonArray();
            if (format != null) {
                result.add(format);
            }
            return result(result);
        });

        server.route("POST", "emp-email-validation", false, r -> {
            synchronized (employees) {
                String id = AuthApi.text(r.json(), "employeeCode");
                JsonObject employee = employees.getAsJsonObject(id);
                JsonObject answer = new JsonObject();
                if (employee == null) {
                    answer.addProperty("Code", 1001);
                    answer.addProperty("Message", "Unknown employee");
                } else if (employee.get("EmailValidated").getAsBoolean()) {
                    answer.addProperty("Code", 1007);
                    answer.addProperty("Message", "Your personal e-mail is already validated");
                } else {
                    validationsSent.add(id);
                    answer.addProperty("Code", 0);
                    answer.addProperty("Message", "We sent a validation link to "
                            + str(values(employee, "p4eo-edit-contacts"), "email"));
                }
                return answer;
            }
        });
    }

    /** One page section: {"<title>": [{label: value, ...}], "RequestHttp": path}, title first. */
    private static JsonObject section(JsonObject seed, JsonObject employee, JsonObject entry) {
        JsonObject row = new JsonObject();
        String from = entry.has("From") ? entry.get("From").getAsString() : null;
        String edit = entry.has("Edit") ? entry.get("Edit").getAsString() : null;
        if ("Email".equals(from)) {
            row.addProperty("E-mail", str(values(employee, "p4eo-edit-contacts"), "email"));
            row.addProperty("Validated", employee.get("EmailValidated").getAsBoolean() ? "Validated" : "Not validated");
        } else if (from != null) {
            row = employee.getAsJsonObject(from).deepCopy();
        } else {
            JsonObject stored = values(employee, edit);
            for (JsonElement e : seed.getAsJsonObject("EditSections").getAsJsonArray(edit)) {
                JsonObject f = e.getAsJsonObject();
                String value = str(stored, str(f, "ParameterSaveName"));
                if (str(f, "DataType").equals("1")) {
                    for (JsonElement o : seed.getAsJsonArray(str(f, "Options"))) {
                        if (str(o.getAsJsonObject(), "Pk").equals(value)) {
                            value = str(o.getAsJsonObject(), "Description");
                        }
                    }
                }
                row.addProperty(str(f, "LabelName").replace("*", ""), value);
            }
        }
        JsonArray rows = new JsonArray();
        rows.add(row);
        JsonObject section = new JsonObject();
        section.add(entry.get("Section").getAsString(), rows);
        if (edit != null || entry.has("RequestHttp")) {
            section.addProperty("RequestHttp", edit != null ? edit : entry.get("RequestHttp").getAsString());
        }
        return section;
    }

    /** A form field as the edit form reads it: every value a string, ParameterSelect on spinners. */
    private static JsonObject field(JsonObject seed, JsonObject f, JsonObject stored) {
        JsonObject out = new JsonObject();
        for (String key : new String[]{"Id", "LabelName", "DataType", "Parent", "ParameterSaveName", "ParameterSaveData",
                "ParameterSaveName2", "ParameterSaveData2", "Hidden", "Mandatory", "Request", "ParameterRequestName", "MaxLength"}) {
            if (f.has(key) && f.get(key).isJsonNull()) {
                continue; // a key that the service leaves out of this field
            }
            String value = str(f, key);
            if (key.equals("ParameterSaveData")) {
                value = str(stored, str(f, "ParameterSaveName"));
            } else if (key.equals("ParameterSaveData2")) {
                value = str(stored, str(f, "ParameterSaveName2"));
            } else if (key.equals("Hidden") && value.isEmpty()) {
                value = "0";
            } else if (key.equals("Mandatory") && value.isEmpty()) {
                value = "0";
            } else if (key.equals("MaxLength") && value.isEmpty()) {
                value = "0";
            }
            out.addProperty(key, value);
        }
        if (f.has("Options")) {
            out.add("ParameterSelect", seed.getAsJsonArray(str(f, "Options")));
        }
        return out;
    }

    /**
     * Checks one sent field by its data type and copies it into saved; returns the error to show,
     * or null.
     */
    private static String check(JsonObject seed, JsonObject f, JsonObject body, JsonObject saved) {
        String label = str(f, "LabelName").replace("*", "");
        String name = str(f, "ParameterSaveName");
        String value = str(body, name);
        if (value.isEmpty()) {
            return str(f, "Mandatory").equals("1") ? label + " is mandatory" : null;
        }
        boolean ok;
        switch (str(f, "DataType")) {
            case "1":
                ok = false;
                for (JsonElement o : seed.getAsJsonArray(str(f, "Options"))) {
                    ok |= str(o.getAsJsonObject(), "Pk").equals(value);
                }
                break;
            case "2":
                ok = DATE.matcher(value).matches();
                break;
            case "3":
                ok = false;
                String key = str(body, str(f, "ParameterSaveName2"));
                for (JsonElement e : seed.getAsJsonObject("Collections").getAsJsonArray(str(f, "Request"))) {
                    JsonObject item = e.getAsJsonObject();
                    ok |= str(item, "ParameterSaveData").equals(value) && str(item, "ParameterSaveData2").equals(key)
                            && str(item, "country").equals(str(body, "country"));
                }
                break;
            case "4":
                ok = value.matches("[0-9]+");
                break;
            case "5":
                JsonObject format = postalFormat(seed, str(body, "country"));
                ok = format == null || value.matches(str(format, "Regex"));
                break;
            case "6":
                ok = PHONE.matcher(value).matches();
                break;
            case "7":
                ok = EMAIL.matcher(value).matches();
                break;
            default:
                ok = true;
        }
        if (!ok) {
            return label + ": the value " + value + " is not valid";
        }
        saved.addProperty(name, value);
        if (!str(f, "ParameterSaveName2").isEmpty() && !str(body, str(f, "ParameterSaveName2")).isEmpty()) {
            saved.addProperty(str(f, "ParameterSaveName2"), str(body, str(f, "ParameterSaveName2")));
        }
        return null;
    }

    private static JsonObject postalFormat(JsonObject seed, String country) {
        for (JsonElement e : seed.getAsJsonArray("PostalFormats")) {
            if (str(e.getAsJsonObject(), "Country").equals(country)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** Whether the item fits every query parameter that it has a field for. */
    private static boolean matches(JsonObject item, Map<String, String> query) {
        for (Map.Entry<String, String> q : query.entrySet()) {
            if (item.has(q.getKey()) && !str(item, q.getKey()).equals(q.getValue())) {
                return false;
            }
        }
        return true;
    }

    private static JsonObject values(JsonObject employee, String path) {
        JsonObject all = employee.getAsJsonObject("Values");
        return all.has(path) ? all.getAsJsonObject(path) : new JsonObject();
    }

    private static JsonObject result(JsonArray result) {
        JsonObject response = HrServer.answer(0, "OK").getAsJsonObject("Response");
        response.add("Result", result);
        JsonObject answer = new JsonObject();
        answer.add("Response", response);
        return answer;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e instanceof JsonNull ? "" : e.getAsString();
    }
}
