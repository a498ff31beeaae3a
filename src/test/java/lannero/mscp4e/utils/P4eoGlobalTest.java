/*
 * Parses a login answer with Gson and stores it in P4eoGlobal. It then clears the in-memory copy
 * and checks that reading it back gives a new object with the same name, value and nested menu
 * icon.
 */
package lannero.mscp4e.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import lannero.mscp4e.models.ChildItem;
import lannero.mscp4e.models.LoginResponse;
import lannero.mscp4e.models.P4eoMenuItem;
import lannero.mscp4e.models.WsLoginResponse;

@RunWith(RobolectricTestRunner.class)
public class P4eoGlobalTest {

    @Test
    public void loginAnswerIsParsedAndKeptThroughPreferences() {
        String json = "{\"Response\":{\"Code\":0,\"Token\":\"t-1\",\"FullName\":\"Anna Rossi\",\"EmployeeId\":1001,"
                + "\"MscValue\":\"passion\",\"Menu\":[{\"Category\":\"Me\",\"Children\":[{\"Section\":\"Registry\",\"RegistryIcon\":\"registry.png\"}]}]}}";
        LoginResponse login = new Gson().fromJson(json, WsLoginResponse.class).getResponse();
        assertEquals("t-1", login.getToken());
        assertEquals(1001, login.getEmployeeId());

        P4eoGlobal.instance.setLoginResponse(login);
        // Nulling the field makes getLoginResponse build the answer again. assertNotSame below
        // proves the result is not the object kept in memory.
        P4eoGlobal.instance.loginResponse = null; // as after a restart: read back from preferences
        LoginResponse stored = P4eoGlobal.instance.getLoginResponse();
        assertNotSame(login, stored);
        assertEquals("Anna Rossi", stored.getFullName());
        assertEquals("passion", stored.getMscValue());
        // The casts follow the menu's lists: the first category item, then its first child.
        ChildItem child = (ChildItem) ((P4eoMenuItem) stored.getMenu().get(0)).getChildren().get(0);
        assertEquals("registry.png", child.getRegistryIcon());
    }
}
