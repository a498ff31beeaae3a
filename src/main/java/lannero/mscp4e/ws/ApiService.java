/*
 * Declares the backend's HTTP endpoints as a Retrofit interface; ServiceGenerator.createService
 * turns it into an implementation whose relative paths resolve against API_BASE_URL and whose
 * bodies are converted with Gson. Each method only builds a Call, and nothing is sent until the
 * caller runs execute or enqueue. A Call runs once, so a retry needs clone. Several resources
 * exist under a v2/ prefix next to unprefixed paths, and some names are overloaded with different
 * verbs or query sets on one path.
 */
package lannero.mscp4e.ws;

import lannero.mscp4e.models.Credenziali;
import lannero.mscp4e.models.Employee;
import lannero.mscp4e.models.EmployeeACK;
import lannero.mscp4e.models.EmployeeComment;
import lannero.mscp4e.models.EmployeeFeedback;
import lannero.mscp4e.models.EmployeePush;
import lannero.mscp4e.models.ReadOrDeleteNotify;
import lannero.mscp4e.models.Report;
import lannero.mscp4e.models.ResetPasswordInfo;
import lannero.mscp4e.models.ShipmoneySettings;
import lannero.mscp4e.models.Statistics;
import lannero.mscp4e.models.Value;
import lannero.mscp4e.models.ValueResponse;
import lannero.mscp4e.models.WsCommentResponse;
import lannero.mscp4e.models.WsComplaintResponse;
import lannero.mscp4e.models.WsDashboardResponse;
import lannero.mscp4e.models.WsEvaluationResponse;
import lannero.mscp4e.models.WsGetUnreadNotificationsResponse;
import lannero.mscp4e.models.WsGetVersionResponse;
import lannero.mscp4e.models.WsHrPointResponse;
import lannero.mscp4e.models.WsLoginResponse;
import lannero.mscp4e.models.WsNotificationDetailResponse;
import lannero.mscp4e.models.WsNotificationLegendResponse;
import lannero.mscp4e.models.WsNotificationResponse;
import lannero.mscp4e.models.WsPayslipResponse;
import lannero.mscp4e.models.WsPersonalDataResponse;
import lannero.mscp4e.models.WsReportDataResponse;
import lannero.mscp4e.models.WsResetPasswordResponse;
import lannero.mscp4e.models.WsResourcesResponse;
import lannero.mscp4e.models.WsSendEvaluationRequest;
import lannero.mscp4e.models.WsSendSurveyRequest;
import lannero.mscp4e.models.WsShipmoneyResponse;
import lannero.mscp4e.models.WsSurvayResponse;
import lannero.mscp4e.models.WsValueResponse;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.PATCH;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface ApiService {

    /**
     * The path has no leading slash, so it is appended to the base URL's /hr/cruises/ path rather
     * than replacing it.
     */
    @POST("v2/p4eo-authentication")
    Call<WsLoginResponse> p4eoAuthentication(@Body Credenziali credenziali);

    /**
     * Same URL as p4eoResetPassword but with PATCH instead of PUT; the employeeId is URL-encoded
     * into the path segment.
     */
    @PATCH("v2/p4eo-reset-password/{employeeId}")
    Call<WsResetPasswordResponse> p4eoChangePassword(@Path("employeeId") String employeeId, @Body ResetPasswordInfo resetPasswordInfo);

    @GET("")
    Call<WsComplaintResponse> p4eoComplaint();

    @POST("p4eo-connect-statistics")
    Call<WsValueResponse> p4eoConnectStatistics(@Body Statistics statistics);

    @GET("p4eo-dashboard")
    Call<WsDashboardResponse> p4eoDashboard(@Query("employeeId") String employeeId);

    /**
     * Deletion is a POST to the same path that p4eoSetRead updates with PUT, and both carry a
     * ReadOrDeleteNotify body, so the verb is what separates the two calls.
     */
    @POST("p4eo-notification/{idNotification}")
    Call<WsNotificationResponse> p4eoDeleteNotificaton(@Path("idNotification") String idNotificaton, @Body ReadOrDeleteNotify readOrDeleteNotify);

    /**
     * A null deviceId makes the request fail with an IllegalArgumentException, since Retrofit
     * rejects null path values.
     */
    @DELETE("p4eo-device-push/{device}")
    Call<ValueResponse> p4eoDeletePush(@Path("device") String deviceId);

    @POST("emp-email-validation")
    Call<ValueResponse> p4eoEmpEmailValidation(@Body Employee employee);

    @POST("emp-pin-request")
    Call<ValueResponse> p4eoEmpPinRequest(@Body Employee employee);

    /**
     * GET overload that reads evaluations by query; a null query argument is left out of the URL,
     * so callers may pass null for filters they do not need.
     */
    @GET("p4eo-evaluation")
    Call<WsEvaluationResponse> p4eoEvaluation(@Query("employeeId") String employeeId, @Query("type") String type, @Query("pkCrewHistoryShip") String pkCrewHistoryShip, @Query("pkSpecificDuty") String pkSpecificDuty);

    /**
     * Same path and name as the GET above but POSTs a WsSendEvaluationRequest body; Java picks the
     * overload by argument types.
     */
    @POST("p4eo-evaluation")
    Call<WsEvaluationResponse> p4eoEvaluation(@Body WsSendEvaluationRequest wsSendEvaluationRequest);

    @PUT("p4eo-evaluation/{pkIPM}")
    Call<WsCommentResponse> p4eoEvaluationACK(@Path("pkIPM") String pkIpm, @Body EmployeeACK employeeACK);

    @PUT("p4eo-evaluation-comment/{pkIpm}")
    Call<WsCommentResponse> p4eoEvaluationComment(@Path("pkIpm") String pkIpm, @Body EmployeeComment employeeComment);

    @GET("v2/p4eo-notification/{messageId}")
    Call<WsNotificationDetailResponse> p4eoGetNotificatonDetail(@Path("messageId") String idNotification );

    @GET("p4eo-notification-legend")
    Call<WsNotificationLegendResponse> p4eoGetNotificatonLegend();

    @GET("v2/p4eo-notification")
    Call<WsNotificationResponse> p4eoGetNotificatons(@Query("employeeId") String employeeId, @Query("archived") String archived, @Query("typeNotification") String typeNotification);

    /**
     * Same endpoint as p4eoGetUnreadNotifications, plus a typeNotification filter.
     */
    @GET("p4eo-notification-unread")
    Call<WsGetUnreadNotificationsResponse> p4eoGetUnreadCustomNotifications(@Query("employeeId") String empId ,@Query("typeNotification") String typeNotification);

    @GET("p4eo-notification-unread")
    Call<WsGetUnreadNotificationsResponse> p4eoGetUnreadNotifications(@Query("employeeId") String employeeId);

    @GET("p4eo-hr-point")
    Call<WsHrPointResponse> p4eoHrPoint(@Query("employeeId") String employeeId);

    @GET("p4eo-pay-slip")
    Call<WsPayslipResponse> p4eoPayslip(@Query("employeeId") String employeeId, @Query("type") String type, @Query("shipName") String shipName, @Query("year") String year);

    /**
     * Adds pkPaySlip to the query of the four-argument overload on the same path.
     */
    @GET("p4eo-pay-slip")
    Call<WsPayslipResponse> p4eoPayslip(@Query("employeeId") String employeeId, @Query("type") String type, @Query("shipName") String shipName, @Query("year") String year, @Query("pkPaySlip") String pkPaySlip);

    /**
     * Returns the raw ResponseBody instead of a Gson model, so the caller parses the payload and
     * must close the body to release the connection.
     */
    @GET("v2/p4eo-personal-data")
    Call<ResponseBody> p4eoPersonalData(@Query("employeeId") String employeeId, @Query("type") String type);

    @GET("p4eo-personal-data-photo")
    Call<WsPersonalDataResponse> p4eoPersonalDataPhoto(@Query("employeeId") String employeeId);

    @GET("p4eo-personal-data-residence")
    Call<WsPersonalDataResponse> p4eoPersonalDataResidence(@Query("employeeId") String employeeId);

    @POST("p4eo-device-push")
    Call<ValueResponse> p4eoPush(@Body EmployeePush employeePush);

    @POST("report-get-data")
    Call<WsReportDataResponse> p4eoReportGetData(@Body Report report);

    /**
     * PUT with the employee in the path; p4eoResetPasswordv2 POSTs to the collection path with
     * only the body.
     */
    @PUT("v2/p4eo-reset-password/{employeeId}")
    Call<WsResetPasswordResponse> p4eoResetPassword(@Path("employeeId")String employeeId ,@Body ResetPasswordInfo resetPasswordInfo);

    @POST("v2/p4eo-reset-password")
    Call<WsResetPasswordResponse> p4eoResetPasswordv2(@Body ResetPasswordInfo resetPasswordInfo);

    @GET("p4eo-personal-data-residence-country")
    Call<WsPersonalDataResponse> p4eoResidenceCountry(@Query("employeeId") String employeeId);

    @GET("p4eo-personal-data-residence-state")
    Call<WsPersonalDataResponse> p4eoResidenceState(@Query("employeeId") String employeeId);

    @GET("p4eo-resources")
    Call<WsResourcesResponse> p4eoResources(@Query("type") String type);

    @POST("p4eo-feedback")
    Call<WsValueResponse> p4eoSendFeedback(@Body EmployeeFeedback employeeFeedback);

    @POST("v2/p4eo-survey-question")
    Call<WsSurvayResponse> p4eoSendSurvey(@Body WsSendSurveyRequest wsSendSurveyRequest);

    /**
     * Marks a notification read via PUT; see p4eoDeleteNotificaton for the POST on the same path.
     */
    @PUT("p4eo-notification/{idNotification}")
    Call<WsNotificationResponse> p4eoSetRead(@Path("idNotification") String idNotificaton, @Body ReadOrDeleteNotify readOrDeleteNotify);

    @POST("p4eo-shipmoney-setting")
    Call<WsShipmoneyResponse> p4eoSetShipmoneySettings(@Body ShipmoneySettings shipmoneySettings);

    @POST("p4eo-msc-values")
    Call<WsValueResponse> p4eoSetValue(@Body Value value);

    @GET("p4eo-shipmoney")
    Call<WsShipmoneyResponse> p4eoShipmoney(@Query("employeeId") String employeeId);

    @GET("p4eo-shipmoney-setting")
    Call<WsShipmoneyResponse> p4eoShipmoneySettings(@Query("employeeId") String employeeId);

    @GET("v2/p4eo-survey")
    Call<WsSurvayResponse> p4eoSurvay(@Query("employeeId") String employeeId);

    @GET("v2/p4eo-survey-question")
    Call<WsSurvayResponse> p4eoSurvayQuestions(@Query("pkSurvey") String pkSurvey);

    @GET("p4eo-notification-unread-banner")
    Call<WsNotificationResponse> p4eoUnreadBanner(@Query("employeeId") String employeeId);

    /**
     * Each argument becomes a query pair in declaration order, e.g. ("7", "1.2", "x") gives
     * p4eo-update?employeeId=7&version=1.2&type=x.
     */
    @GET("p4eo-update")
    Call<WsGetVersionResponse> p4eoUpdate(@Query("employeeId") String employeeId, @Query("version") String version, @Query("type") String type);

    /**
     * Takes no parameters; the same path receives Value objects through p4eoSetValue's POST.
     */
    @GET("p4eo-msc-values")
    Call<ValueResponse> p4eoValues();

}
