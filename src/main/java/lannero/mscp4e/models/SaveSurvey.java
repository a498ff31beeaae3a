package lannero.mscp4e.models;

import i2.a_2;
import i2.c_2;

public class SaveSurvey {
    @c_2("pkItemSurvey")
    @a_2
    private String pkItemSurvey;

    @c_2("score")
    @a_2
    private String score;

    @c_2("EmployeeId")
    @a_2
    private String employeeId;

    public void setScore(String score) {
        this.score = score;
    }

    /**
     * score starts as the String "0", not null, until setScore replaces it.
     */
    public SaveSurvey(String pkItemSurvey, String employeeId) {
        this.pkItemSurvey = pkItemSurvey;
        this.employeeId = employeeId;
        this.score = "0";
    }

    @Override
    public String toString() {
        return "SaveSurvey{" +
                "pkItemSurvey='" + pkItemSurvey + '\'' +
                ", score='" + score + '\'' +
                ", employeeId='" + employeeId + '\'' +
                '}';
    }
}
