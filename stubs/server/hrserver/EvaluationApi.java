/*
 * Stand-in HR service (see HrServer): IPM evaluations (ships, rows, acknowledgement, comment,
 * self-evaluation questions and scores, report PDFs), surveys and feedback. State is seeded from
 * data/evaluations.json and kept in memory, so what is sent shows on the next load.
 */
package hrserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class EvaluationApi {

    static final String IPM_REPORT = "/Example_Line_Pelago/OnBoard/ipm/fg5iqmt4fe";
    static final String SELF_IPM_REPORT = "/Example_Line_Pelago/OnBoard/ipm/28pbzwzizh";

    /** Sent feedback, answered surveys and comments, for tests to look at. */
    public static final List<JsonObject> feedback = new ArrayList<>();
    public static final List<JsonObject> surveyAnswers = new ArrayList<>();
    public static final Map<String, List<String>> comments = new HashMap<>();

    static JsonObject ships, evaluations, questions;
    static JsonArray ranges, surveys;
    static final Map<String, byte[]> reports = new HashMap<>();
    static final Set<String> answered = new HashSet<>();

    /** Back to the seeded state: evaluations, surveys and feedback as in data/evaluations.json. */
    public static void reset() {
        JsonObject seed = HrServer.data("evaluations.json");
        ships = seed.getAsJsonObject("Ships");
        evaluations = seed.getAsJsonObject("Evaluations");
        questions = seed.getAsJsonObject("Questions");
        ranges = seed.getAsJsonArray("ScoreRanges");
        surveys = seed.getAsJsonArray("Surveys");
        reports.clear();
        answered.clear();
        feedback.clear();
        surveyAnswers.clear();
        comments.clear();
    }

    static void register(HrServer server) {
        reset();

        // type 1: the employee's ships; 2: evaluations (of one ship or all); 3: questions of a duty
        server.route("GET", "p4eo-evaluation", true, r -> {
            if (!r.query("employeeId").equals(r.employeeId)) {
                return HrServer.answer(1003, "Not allowed for this employee");
            }
            JsonArray result = new JsonArray();
            switch (r.query("type")) {
                case "1":
                    result = list(ships, r.employeeId);
                    break;
                case "2":
                    for (JsonElement e : list(evaluations, r.employeeId)) {
                        String ship = r.query("pkCrewHistoryShip");
                        if (ship.isEmpty() || ship.equals(text(e, "PkCrewHistoryShip"))) {
                            result.add(e);
                        }
                    }
                    break;
                case "3":
                    result = list(questions, r.query("pkSpecificDuty"));
                    break;
                default:
                    return HrServer.answer(1002, "Unknown evaluation type");
            }
            return result(HrServer.answer(0, "OK"), "Result", result);
        });

        // self evaluation: one score 1..5 per question of the duty; the row then shows the result
        server.route("POST", "p4eo-evaluation", true, r -> {
            JsonObject body = r.json();
            JsonObject evaluation = evaluation(evaluations, r.employeeId, AuthApi.text(body, "pkIpm"));
            if (evaluation == null || !"start".equalsIgnoreCase(text(evaluation, "Description"))) {
                return HrServer.answer(1011, "This self evaluation is not open");
            }
            JsonArray duty = list(questions, text(evaluation, "PkSpecificDuty"));
            Map<String, Integer> scores = new HashMap<>();
            for (JsonElement e : body.getAsJsonArray("aSkills")) {
                String score = AuthApi.text(e.getAsJsonObject(), "selfScore");
                if (!score.matches("[1-5]")) {
                    return HrServer.answer(1012, "Every answer needs a score from 1 to 5");
                }
                scores.put(AuthApi.text(e.getAsJsonObject(), "fkSkill"), Integer.parseInt(score));
            }
            int total = 0;
            for (JsonElement q : duty) {
                Integer score = scores.get(text(q, "PkSkill"));
                if (score == null) {
                    return HrServer.answer(1013, "Please answer every question");
                }
                total += score;
            }
            int percent = Math.round(total * 20f / duty.size());
            JsonObject range = range(ranges, percent);
            evaluation.addProperty("SelfScore", String.valueOf(percent));
            evaluation.addProperty("SelfScoreRange", text(range, "Range"));
            evaluation.addProperty("SelfScoreRangeColor", text(range, "Color"));
            evaluation.addProperty("CaseCode", "2");
            evaluation.addProperty("Description", "");
            return HrServer.answer(0, "Your self evaluation has been saved");
        });

        server.route("PUT", "p4eo-evaluation/{pkIpm}", true, r -> {
            JsonObject evaluation = evaluation(evaluations, r.employeeId, r.params.get("pkIpm"));
            if (evaluation == null) {
                return HrServer.answer(1014, "Evaluation not found");
            }
            if (!"0".equals(text(evaluation, "EmployeeAcknowledge"))) {
                return HrServer.answer(1015, "This evaluation needs no acknowledgement");
            }
            evaluation.addProperty("EmployeeAcknowledge", AuthApi.text(r.json(), "employeeAcknowledge"));
            return HrServer.answer(0, "Acknowledged");
        });

        // the comment is kept and closes the row's comment action
        server.route("PUT", "p4eo-evaluation-comment/{pkIpm}", true, r -> {
            JsonObject evaluation = evaluation(evaluations, r.employeeId, r.params.get("pkIpm"));
            if (evaluation == null) {
                return HrServer.answer(1014, "Evaluation not found");
            }
            String comment = AuthApi.text(r.json(), "comment");
            if (!"1".equals(text(evaluation, "Comment")) || comment.trim().isEmpty()) {
                return HrServer.answer(1016, "No comment can be added to this evaluation");
            }
            comments.computeIfAbsent(r.params.get("pkIpm"), k -> new ArrayList<>()).add(comment);
            evaluation.addProperty("Comment", "0");
            return HrServer.answer(0, "Comment saved");
        });

        // report documents: answered with a link that serves a PDF built from the evaluation
        server.route("POST", "report-get-data", false, r -> {
            JsonObject body = r.json();
            String report = AuthApi.text(body, "reportUrl");
            JsonArray parameters = body.getAsJsonArray("aParameters");
            String pkIpm = parameters == null || parameters.size() == 0 ? "" : text(parameters.get(0), "PkIPM");
            JsonObject evaluation = null;
            for (String employee : evaluations.keySet()) {
                evaluation = evaluation == null ? evaluation(evaluations, employee, pkIpm) : evaluation;
            }
            boolean self = report.equals(SELF_IPM_REPORT);
            if (!self && !report.equals(IPM_REPORT)) {
                return HrServer.answer(1017, "Unknown report");
            }
            if (evaluation == null) {
                return HrServer.answer(1014, "Evaluation not found");
            }
            String file = UUID.randomUUID() + ".pdf";
            reports.put(file, HrServer.pdf((self ? "Self IPM report " : "IPM report ") + pkIpm,
                    "Ship: " + text(evaluation, "Ship"), "Duty: " + text(evaluation, "Duty"),
                    "Score: " + text(evaluation, self ? "SelfScore" : "Score") + " "
                            + text(evaluation, self ? "SelfScoreRange" : "ScoreRange")));
            JsonObject answer = HrServer.answer(0, "OK");
            answer.getAsJsonObject("Response").addProperty("data", "https://webservice.hrportal.example/reports/" + file);
            return answer;
        });

        server.openRoute("GET", "reports/{file}", r -> {
            byte[] pdf = reports.get(r.params.get("file"));
            return pdf == null ? new HrServer.Raw("text/plain", new byte[0]) : new HrServer.Raw("application/pdf", pdf);
        });

        // surveys still to answer for the signed-in employee
        server.route("GET", "v2/p4eo-survey", true, r -> {
            if (!r.query("employeeId").equals(r.employeeId)) {
                return HrServer.answer(1003, "Not allowed for this employee");
            }
            JsonArray result = new JsonArray();
            for (JsonElement e : surveys) {
                JsonObject survey = e.getAsJsonObject();
                if (pending(survey, r.employeeId, answered)) {
                    JsonObject item = new JsonObject();
                    for (String key : new String[]{"PkSurvey", "ActiveDate", "Description"}) {
                        item.add(key, survey.get(key));
                    }
                    result.add(item);
                }
            }
            JsonObject answer = result(HrServer.answer(0, "OK"), "Result", result);
            JsonArray own = list(ships, r.employeeId);
            if (own.size() > 0) {
                answer.getAsJsonObject("Response").add("PkCrewHistoryShip", own.get(own.size() - 1).getAsJsonObject().get("PkCrewHistoryShip"));
            }
            return answer;
        });

        server.route("GET", "v2/p4eo-survey-question", true, r -> {
            JsonObject survey = AuthApi.find(surveys, "PkSurvey", r.query("pkSurvey"));
            if (survey == null || !pending(survey, r.employeeId, answered)) {
                return HrServer.answer(1030, "This survey is not open for you");
            }
            JsonObject answer = result(HrServer.answer(0, "OK"), "Result", survey.getAsJsonArray("Questions"));
            answer.getAsJsonObject("Response").add("Intro", survey.get("Intro"));
            answer.getAsJsonObject("Response").add("PkSurvey", survey.get("PkSurvey"));
            return answer;
        });

        // answers: a score per confirmed question, -1 only where the question may be skipped
        server.route("POST", "v2/p4eo-survey-question", true, r -> {
            JsonObject body = r.json();
            JsonObject survey = AuthApi.find(surveys, "PkSurvey", AuthApi.text(body, "pkSurvey"));
            if (survey == null || !pending(survey, r.employeeId, answered)) {
                return HrServer.answer(1030, "This survey is not open for you");
            }
            for (JsonElement e : body.getAsJsonArray("aSurvey")) {
                JsonObject question = AuthApi.find(survey.getAsJsonArray("Questions"), "PkSurveyDetail",
                        AuthApi.text(e.getAsJsonObject(), "pkItemSurvey"));
                if (question == null) {
                    return HrServer.answer(1031, "Unknown question");
                }
                if (AuthApi.text(e.getAsJsonObject(), "score").equals("-1") && question.get("IsOptional").getAsInt() != 1) {
                    return HrServer.answer(1032, "This question can't be skipped");
                }
            }
            body.addProperty("answeredBy", r.employeeId);
            surveyAnswers.add(body);
            answered.add(r.employeeId + "/" + text(survey, "PkSurvey"));
            return HrServer.answer(0, "Thank you! Your answers to \"" + text(survey, "Description") + "\" have been saved.");
        });

        server.route("POST", "p4eo-feedback", true, r -> {
            JsonObject body = r.json();
            if (!AuthApi.text(body, "employeeId").equals(r.employeeId)) {
                return HrServer.answer(1003, "Not allowed for this employee");
            }
            if (AuthApi.text(body, "feedback").trim().isEmpty()) {
                return HrServer.answer(1040, "Please, insert your feedback before sending");
            }
            feedback.add(body);
            return HrServer.answer(0, "Thank you for your feedback!");
        });
    }

    private static boolean pending(JsonObject survey, String employee, Set<String> answered) {
        for (JsonElement e : survey.getAsJsonArray("Employees")) {
            if (e.getAsString().equals(employee)) {
                return !answered.contains(employee + "/" + text(survey, "PkSurvey"));
            }
        }
        return false;
    }

    private static JsonArray list(JsonObject byKey, String key) {
        JsonArray list = byKey.getAsJsonArray(key);
        return list == null ? new JsonArray() : list;
    }

    private static JsonObject evaluation(JsonObject evaluations, String employee, String pkIpm) {
        return AuthApi.find(list(evaluations, employee), "PkIpm", pkIpm);
    }

    private static JsonObject range(JsonArray ranges, int percent) {
        for (JsonElement e : ranges) {
            if (percent >= e.getAsJsonObject().get("Min").getAsInt()) {
                return e.getAsJsonObject();
            }
        }
        return ranges.get(ranges.size() - 1).getAsJsonObject();
    }

    private static JsonObject result(JsonObject answer, String key, JsonArray list) {
        answer.getAsJsonObject("Response").add(key, list);
        return answer;
    }

    private static String text(JsonElement object, String key) {
        JsonElement e = object.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }
}
