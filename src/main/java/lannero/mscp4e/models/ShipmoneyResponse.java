/*
 * Carries a card balance reply that Gson parses from capitalised JSON keys such as Balance, Code
 * and Message. Only Code and Message carry @Expose, so a Gson limited to exposed fields fills just
 * those two and leaves the other five null. The class offers only getters.
 */
package lannero.mscp4e.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ShipmoneyResponse {

    @SerializedName("Balance")
    private String balance;
    @SerializedName("Code")
    @Expose
    private long code;
    @SerializedName("Message")
    @Expose
    private String message;
    @SerializedName("CardStatus")
    private String cardStatus;
    @SerializedName("CardType")
    private String cardType;
    @SerializedName("Abs")
    private String allowBalanceService;
    @SerializedName("Am")
    private String allowNotification;

    public String getAllowBalanceService() {
        return allowBalanceService;
    }

    public String getAllowNotification() {
        return allowNotification;
    }

    public String getBalance() {
        return balance;
    }

    public String getCardStatus() {
        return cardStatus;
    }
    public String getCardType() {
        return cardType;
    }
    public long getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Missing balance, card status and card type print as --, while a null message or flag
        // prints inside quotes as null.
        return "ShipmoneyResponse{" +
                "code=" + code +
                ", message='" + message +
                "', balance='" + (balance != null ? balance : "--") +
                "', cardStatus='" + (cardStatus != null ? cardStatus : "--") +
                "', cardType='" + (cardType != null ? cardType : "--") +
                "', allowBalanceService='" + allowBalanceService +
                "', allowNotification='" + allowNotification +
                "'}";
    }
}
