/* Stand-in HR service (see HrServer): payslips, shipmoney card and balance, HR point PIN and code. */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.TreeSet;

class PayApi {

    static void register(HrServer server) {
        JsonObject seed = HrServer.data("pay.json");
        JsonArray payslips = seed.getAsJsonArray("Payslips");

        // type 1: the employee's ships; 2: the years; 3: the slips matching shipName/year ("" = all);
        // 4: the document of the slip pkPaySlip, a Base64 PDF
        server.route("GET", "p4eo-pay-slip", true, r -> {
            List<JsonObject> own = new ArrayList<>();
            for (JsonElement e : payslips) {
                if (e.getAsJsonObject().get("EmployeeId").getAsString().equals(r.employeeId)) {
                    own.add(e.getAsJsonObject());
                }
            }
            JsonArray result = new JsonArray();
            switch (r.query("type")) {
                case "1":
                case "2": {
                    boolean ships = r.query("type").equals("1");
                    TreeSet<String> values = new TreeSet<>(ships ? null : java.util.Comparator.reverseOrder());
                    for (JsonObject slip : own) {
                        values.add(slip.get(ships ? "Ship" : "Year").getAsString());
                    }
                    for (String v : values) {
                        JsonObject item = new JsonObject();
                        item.addProperty(ships ? "Description" : "Year", v);
                        result.add(item);
                    }
                    break;
                }
                case "3":
                    for (JsonObject slip : own) {
                        if ((r.query("shipName").isEmpty() || slip.get("Ship").getAsString().equals(r.query("shipName")))
                                && (r.query("year").isEmpty() || slip.get("Year").getAsString().equals(r.query("year")))) {
                            JsonObject item = new JsonObject();
                            for (String key : new String[]{"Ship", "Year", "Month", "Number", "PkPaySlip"}) {
                                item.add(key, slip.get(key));
                            }
                            item.add("Description", slip.get("Ship"));
                            result.add(item);
                        }
                    }
                    break;
                case "4": {
                    JsonObject slip = AuthApi.find(toArray(own), "PkPaySlip", r.query("pkPaySlip"));
                    if (slip == null) {
                        return HrServer.answer(1, "Payslip not found");
                    }
                    JsonObject item = new JsonObject();
                    item.addProperty("Document", Base64.getEncoder().encodeToString(HrServer.pdf(
                            "PAYSLIP " + slip.get("Number").getAsString(),
                            "Employee " + r.employeeId + " - " + slip.get("Ship").getAsString(),
                            "Period " + slip.get("Month").getAsString() + "/" + slip.get("Year").getAsString(),
                            "Net pay " + slip.get("Net").getAsString())));
                    result.add(item);
                    break;
                }
                default:
                    return HrServer.answer(1, "Unknown type " + r.query("type"));
            }
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").add("Result", result);
            return answer;
        });

        server.route("GET", "p4eo-shipmoney", true, r -> perEmployee(seed.getAsJsonObject("Shipmoney"), r.employeeId));

        server.route("GET", "p4eo-hr-point", true, r -> perEmployee(seed.getAsJsonObject("HrPoint"), r.employeeId));
    }

    /** {"Response": {Code 0, and the fields stored for the employee}}, or Code 1 when none are. */
    private static JsonObject perEmployee(JsonObject table, String employeeId) {
        if (!table.has(employeeId)) {
            return HrServer.answer(1, "No data for employee " + employeeId);
        }
        JsonObject answer = HrServer.answer(0, "OK");
        JsonObject fields = table.getAsJsonObject(employeeId);
        for (String key : fields.keySet()) {
            answer.getAsJsonObject("Response").add(key, fields.get(key));
        }
        return answer;
    }

    private static JsonArray toArray(List<JsonObject> list) {
        JsonArray a = new JsonArray();
        list.forEach(a::add);
        return a;
    }
}
