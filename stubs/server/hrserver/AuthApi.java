/*
 * Stand-in HR service (see HrServer): sign-in, secure codes (PINs) by e-mail, the password resets and
 * change, the version check and connect statistics. Passwords live in the employees of data/auth.json
 * and change when a reset or change call brings matching data.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

public class AuthApi {

    /** The secure codes "mailed" by emp-pin-request: e-mail address to the last PIN sent there. */
    static final java.util.Map<String, String> MAILBOX = new java.util.concurrent.ConcurrentHashMap<>();
    /** The PIN each employee may use for a reset (one use), by employee id. */
    static final java.util.Map<String, String> PINS = new java.util.concurrent.ConcurrentHashMap<>();
    /** The version the service offers to the p4eo-update check (from data/auth.json's "Version"), or null for none. */
    static volatile JsonObject offered;
    private static JsonObject seededVersion;
    private static JsonArray accounts;
    private static HrServer server;
    private static com.sun.net.httpserver.HttpsServer packagesServedOn;
    /** While true, the network drops each package download halfway (see dropDownloads). */
    private static volatile boolean dropping;

    /** Connect statistics received, as sent ({"employeeId", "section"}), oldest first. */
    static final java.util.List<JsonObject> STATISTICS = new java.util.concurrent.CopyOnWriteArrayList<>();

    static void register(HrServer server) {
        AuthApi.server = server;
        JsonObject seed = HrServer.data("auth.json");
        JsonArray employees = seed.getAsJsonArray("Employees");
        accounts = employees;
        seededVersion = seed.getAsJsonObject("Version");
        offered = seededVersion.deepCopy();
        MAILBOX.clear();
        PINS.clear();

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
            // the company value chosen since (p4eo-msc-values) replaces the seeded one
            String chosen = DashboardApi.companyValues.get(employee.get("EmployeeId").getAsString());
            if (chosen != null) {
                login.addProperty("MscValue", chosen);
            }
            login.add("Menu", seed.get("Menu"));
            JsonObject answer = new JsonObject();
            answer.add("Response", login);
            return answer;
        });

        server.route("GET", "p4eo-update", true, r -> {
            JsonObject current = offered;
            if (current == null) {
                return HrServer.answer(1003, "No version published for this platform");
            }
            JsonObject version = HrServer.answer(0, "OK").getAsJsonObject("Response");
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

        server.route("POST", "p4eo-connect-statistics", false, r -> {
            STATISTICS.add(r.json());
            return HrServer.answer(0, "OK");
        });

        // A secure code by e-mail: the employee (company code = employee id) and the address must match.
        server.route("POST", "emp-pin-request", false, r -> {
            JsonObject body = r.json();
            JsonObject employee = find(employees, "EmployeeId", text(body, "companyCode"));
            JsonObject answer = new JsonObject();
            if (employee == null || !employee.get("Email").getAsString().equalsIgnoreCase(text(body, "email"))) {
                answer.addProperty("Code", 1003);
                answer.addProperty("Message", "No employee with this code and e-mail address");
                return answer;
            }
            String pin = String.valueOf(100000 + new java.security.SecureRandom().nextInt(900000));
            PINS.put(employee.get("EmployeeId").getAsString(), pin);
            MAILBOX.put(employee.get("Email").getAsString().toLowerCase(), pin);
            answer.addProperty("Code", 0);
            answer.addProperty("Message", "We sent a secure code to " + employee.get("Email").getAsString());
            return answer;
        });

        // Reset with the PIN sent by e-mail or the code given by the officer (the app sends no mode).
        server.route("PUT", "v2/p4eo-reset-password/{employeeId}", false, r -> {
            JsonObject body = r.json();
            JsonObject employee = find(employees, "EmployeeId", r.params.get("employeeId"));
            String code = text(body, "employeePin");
            String id = employee == null ? "" : employee.get("EmployeeId").getAsString();
            boolean pin = !code.isEmpty() && code.equals(PINS.get(id));
            boolean officer = employee != null && !code.isEmpty() && code.equals(text(employee, "OfficerCode"));
            if (!(pin || officer) || !bornOn(employee, body)) {
                return HrServer.answer(1002, "The data entered do not match our records");
            }
            if (pin) {
                PINS.remove(id);
            }
            return setPassword(employee, body);
        });

        // Reset with the shipmoney customer id, which tells the employee.
        server.route("POST", "v2/p4eo-reset-password", false, r -> {
            JsonObject body = r.json();
            JsonObject employee = find(employees, "ShipmoneyPin", text(body, "employeePin"));
            if (text(body, "employeePin").isEmpty() || !bornOn(employee, body)) {
                return HrServer.answer(1002, "The data entered do not match our records");
            }
            return setPassword(employee, body);
        });

        // Change: the birth date and, when sent (as employeePin), the current password must match.
        server.route("PATCH", "v2/p4eo-reset-password/{employeeId}", false, r -> {
            JsonObject body = r.json();
            JsonObject employee = find(employees, "EmployeeId", r.params.get("employeeId"));
            String old = text(body, "employeePin");
            if (!bornOn(employee, body) || (!old.isEmpty() && !old.equals(employee.get("Password").getAsString()))) {
                return HrServer.answer(1002, "The data entered do not match our records");
            }
            return setPassword(employee, body);
        });
    }

    private static boolean bornOn(JsonObject employee, JsonObject body) {
        return employee != null && text(employee, "BirthDate").equals(text(body, "birthDate").trim());
    }

    private static JsonObject setPassword(JsonObject employee, JsonObject body) {
        String password = text(body, "newPassword");
        if (password.length() < 8 || !password.equals(text(body, "confirmPassword"))) {
            return HrServer.answer(1005, "The new password is not valid");
        }
        employee.addProperty("Password", password);
        return HrServer.answer(0, "Your password has been changed");
    }

    /** The last secure code mailed to the address, or null. */
    public static String pinSentTo(String email) {
        return MAILBOX.get(email.toLowerCase());
    }

    /** The stored password of an employee (as changed by resets). */
    public static String passwordOf(String employeeId) {
        return find(accounts, "EmployeeId", employeeId).get("Password").getAsString();
    }

    /** Sets an employee's password back, e.g. after a test reset it. */
    public static void setPasswordOf(String employeeId, String password) {
        find(accounts, "EmployeeId", employeeId).addProperty("Password", password);
    }

    /**
     * Offers another version to the p4eo-update check, with its notes; its package is served over TLS
     * (ResourcesApi's listener) at the answer's LinkDownload. null goes back to data/auth.json's version.
     */
    public static void offerVersion(String version, String newFeatures) {
        offered = seededVersion.deepCopy();
        if (version != null) {
            offered.addProperty("Version", version);
            offered.addProperty("Description", "New version " + version);
            offered.addProperty("NewFeatures", newFeatures);
            offered.addProperty("LinkDownload", packageLink(version));
        }
    }

    /** Makes the network drop each package download halfway (true), or carry it whole (false). */
    public static void dropDownloads(boolean drop) {
        dropping = drop;
    }

    /** Withdraws every version, as between releases: the p4eo-update check answers Code 1003. */
    public static void offerNoVersion() {
        offered = null;
    }

    /** The bytes of the package of a version, as served. */
    public static byte[] packageOf(String version) {
        return ("Pelago " + version + " package").getBytes(java.nio.charset.StandardCharsets.UTF_8);
    }

    private static synchronized String packageLink(String version) {
        com.sun.net.httpserver.HttpsServer https = ResourcesApi.httpsListener;
        if (packagesServedOn != https) {
            https.createContext("/packages/", AuthApi::sendPackage);
            packagesServedOn = https;
        }
        return "https://127.0.0.1:" + https.getAddress().getPort() + "/packages/pelago-" + version + ".apk";
    }

    /** Serves the package of the offered version only; others are gone (404). */
    private static void sendPackage(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
        String name = ex.getRequestURI().getPath().substring("/packages/".length());
        synchronized (server.calls) {
            server.calls.add(ex.getRequestMethod() + " packages/" + name);
        }
        String version = offered == null ? "" : offered.get("Version").getAsString();
        boolean offeredOne = offered != null && name.equals("pelago-" + version + ".apk") && offered.has("LinkDownload")
                && offered.get("LinkDownload").getAsString().endsWith(name);
        byte[] bytes = offeredOne ? packageOf(version) : "Not found".getBytes();
        ex.getResponseHeaders().set("Content-Type", offeredOne ? "application/vnd.android.package-archive" : "text/plain");
        if (offeredOne && dropping) {
            // streamed, the connection breaks after half the bytes (the listener closes it)
            ex.sendResponseHeaders(200, 0);
            ex.getResponseBody().write(bytes, 0, bytes.length / 2);
            ex.getResponseBody().flush();
            throw new java.io.IOException("connection dropped");
        }
        ex.sendResponseHeaders(offeredOne ? 200 : 404, bytes.length);
        try (java.io.OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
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
