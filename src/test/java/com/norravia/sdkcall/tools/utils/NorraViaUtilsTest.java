package com.norravia.sdkcall.tools.utils;

import static org.junit.Assert.assertEquals;

import com.norravia.sdkcall.NorraVia;
import com.norravia.sdkcall.tools.api.ToUnityResult;
import com.unity3d.player.UnityPlayer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What the SDK reads before SDKInit has run: the preferences (SDKInit itself reads the cached
 * login and the device id before it stores its own helper) and the login state; and a call that
 * misses a parameter is answered at once.
 */
@RunWith(RobolectricTestRunner.class)
public class NorraViaUtilsTest {

    @Test
    public void preferencesWorkBeforeInitOnTheFileInitOpens() {
        NorraViaUtils.getInstance().getSp().put("DeviceUuidFactory", "device-1");
        // NorraVia reads it with a null default
        assertEquals("device-1", NorraVia.SDKGetDeviceID());
        assertEquals("device-1", new SharedPreferencesHelper(RuntimeEnvironment.getApplication(), "norravia_shared")
                .getSharedPreference("DeviceUuidFactory", null));
    }

    @Test
    public void aLoginNotifyBeforeAnyLoginIsDelivered() throws Exception {
        NorraViaUtils.getInstance().setNewDevice(true);
        ToUnityResult.getInstance().setCallbackInfo(ToUnityResult.getInstance().loginResult(0));
        NorraViaUtils.getInstance().setNewDevice(false);

        JSONObject json = lastMessage();
        assertEquals("OnLoginNotify", json.getString("METHOD"));
        assertEquals("", json.getString("BIRTH"));
        assertEquals(1, json.getInt("ISCAN_BIND_GUEST"));
    }

    @Test
    public void aMissingParameterIsAnsweredWithItsCode() throws Exception {
        NorraVia.SDKInit(null, "googleplay", false, false);

        JSONObject json = lastMessage();
        assertEquals("OnInitNotify", json.getString("METHOD"));
        assertEquals(100117, json.getInt("R_CODE"));
    }

    private static JSONObject lastMessage() throws Exception {
        String line = UnityPlayer.messages.get(UnityPlayer.messages.size() - 1);
        return new JSONObject(line.substring(line.indexOf('(') + 1, line.length() - 1));
    }
}
