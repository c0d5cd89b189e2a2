package com.zendavo.deli.utils;

import static org.junit.Assert.assertEquals;

import com.selrorel.deli.DeliTest;

import org.junit.Test;

public class GetUserDataTest extends DeliTest {

    @Test
    public void fillsTheSavedUserDataFromTheServer() throws Exception {
        loggedIn();
        backend.setUserName(USERCODE, "王五");
        GetUserData.getUserData(context);
        waitFor(() -> "王五".equals(SharedPreferencesUtils.getString(context, "username", null)));
        assertEquals("杭州", SharedPreferencesUtils.getString(context, "useraddress", null));
        assertEquals("男", SharedPreferencesUtils.getString(context, "sex", null));
        assertEquals(USERCODE, SharedPreferencesUtils.getString(context, "usercode", null));

        serverFails();
        GetUserData.getUserData(context);
        waitForTasks();
        assertEquals("王五", SharedPreferencesUtils.getString(context, "username", null));
    }
}
