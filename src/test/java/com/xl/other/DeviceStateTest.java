/*
 * Checks how the SDK reports device state to the game: the network type from the active network's
 * capabilities, network and battery events while their listeners are on, which hardware input
 * kinds are present, and key and motion events passed on from the activity. setNetwork and battery
 * shape Robolectric's shadowed system state; the tests then call JXLSDKMgr or send broadcasts and
 * read the resulting strings in TestApp.events. Each listener test turns its listener off and
 * shows that a later broadcast adds no event.
 */
package com.xl.other;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.BatteryManager;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.xl.TestApp;
import com.xl.sdk.ibridge.JXLSDKMgr;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowInputDevice;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import static com.xl.TestApp.events;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Network type and state, battery state, input devices, key and motion events. */
@RunWith(RobolectricTestRunner.class)
public class DeviceStateTest {

    /**
     * Replaces the capabilities of the active network with the given transports; called with none,
     * it leaves a network without the internet capability, which the type reports as 0.
     */
    static void setNetwork(int... transports) {
        ConnectivityManager cm = (ConnectivityManager) TestApp.activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        for (int t : transports)
            shadowOf(caps).addTransportType(t);
        // The internet capability is only added together with a transport, so setNetwork() with no
        // arguments describes a network with no internet.
        if (transports.length > 0)
            shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
    }

    /**
     * Sends a battery-changed broadcast with the given extras and runs the main looper, so a
     * registered receiver has handled it before this returns.
     */
    static void battery(int level, int scale, int status, int plugged) {
        Intent i = new Intent(Intent.ACTION_BATTERY_CHANGED);
        i.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
                .putExtra(BatteryManager.EXTRA_STATUS, status).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        TestApp.activity.sendBroadcast(i);
        TestApp.idle();
    }

    @Test
    public void networkTypeAndStateListener() throws Exception {
        TestApp.launch();
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI);
        // Wi-Fi alone gives type 1.
        assertEquals(1, JXLSDKMgr.GetNetworkType());

        WifiManager wm = (WifiManager) TestApp.activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        // RSSI -50 on the Wi-Fi connection info; the state event below must carry 4 as its second
        // field for it.
        shadowOf(info).setRssi(-50);
        shadowOf(wm).setConnectionInfo(info);

        JXLSDKMgr.SetNetworkStateListener(true);
        // Lets the listener register before the broadcast is sent.
        TestApp.idle();
        TestApp.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        TestApp.waitForEvent("Network:");
        // The first field is the Wi-Fi type 1, the same value GetNetworkType gave above.
        assertEquals("Network:1:4", events.find("Network:"));

        // off: no more state events
        JXLSDKMgr.SetNetworkStateListener(false);
        TestApp.idle();
        events.list.clear();
        TestApp.activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // The idle gives the receiver its chance to run, so the missing event proves the listener
        // is off.
        TestApp.idle();
        assertFalse(events.has("Network:"));
    }

    @Test
    public void networkTypeRules() throws Exception {
        TestApp.launch();
        // VPN over Wi-Fi reports Wi-Fi; VPN over cellular reports VPN
        setNetwork(NetworkCapabilities.TRANSPORT_WIFI, NetworkCapabilities.TRANSPORT_VPN);
        assertEquals(1, JXLSDKMgr.GetNetworkType());
        setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR, NetworkCapabilities.TRANSPORT_VPN);
        assertEquals(-1, JXLSDKMgr.GetNetworkType());
        // cellular without READ_PHONE_STATE: 4G guess
        setNetwork(NetworkCapabilities.TRANSPORT_CELLULAR);
        assertEquals(4, JXLSDKMgr.GetNetworkType());
        // no internet capability: unknown
        setNetwork();
        assertEquals(0, JXLSDKMgr.GetNetworkType());
    }

    @Test
    public void batteryStateListener() throws Exception {
        TestApp.launch();
        JXLSDKMgr.SetBatteryStateListener(true);
        TestApp.idle();
        battery(45, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // Level 45 over scale 100 gives 0.45, and discharging reports state 1.
        assertEquals("Battery:1:0.45", events.find("Battery:"));

        // full but on the charger reports charging; full and unplugged reports full; scale 0 gives -1
        events.list.clear();
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL, BatteryManager.BATTERY_PLUGGED_USB);
        battery(100, 100, BatteryManager.BATTERY_STATUS_FULL, 0);
        battery(5, 0, BatteryManager.BATTERY_STATUS_UNKNOWN, 0);
        // 100 over 100 gives 1.0 for both full cases, plugged reporting 2 and unplugged 3; with
        // scale 0 the value is -1.0 instead of a division by zero, with state 0 for the unknown
        // status. The three events must arrive in the order sent.
        assertEquals("[Battery:2:1.0, Battery:3:1.0, Battery:0:-1.0]", events.list.toString());

        JXLSDKMgr.SetBatteryStateListener(false);
        TestApp.idle();
        events.list.clear();
        battery(50, 100, BatteryManager.BATTERY_STATUS_DISCHARGING, 0);
        // With the listener off, a discharging update adds no battery event.
        assertFalse(events.has("Battery:"));
    }

    @Test
    public void hardwareDeviceSupport() throws Exception {
        TestApp.launch();
        // With no extra device attached, kinds 0 to 3 are all reported false.
        assertFalse(JXLSDKMgr.isHardwareDeviceSupport(2));
        assertFalse(JXLSDKMgr.isHardwareDeviceSupport(1));
        assertFalse(JXLSDKMgr.isHardwareDeviceSupport(0));
        assertFalse(JXLSDKMgr.isHardwareDeviceSupport(3));

        // a game pad and a mouse are attached
        InputManager im = (InputManager) TestApp.activity.getSystemService(Context.INPUT_SERVICE);
        InputDevice pad = ShadowInputDevice.makeInputDeviceNamed("pad");
        // Id and sources are set on the InputDevice through reflection; with gamepad and joystick
        // sources kind 2 turns true while kind 1 stays false.
        ReflectionHelpers.setField(pad, "mId", 7);
        ReflectionHelpers.setField(pad, "mSources", InputDevice.SOURCE_GAMEPAD | InputDevice.SOURCE_JOYSTICK);
        shadowOf(im).addInputDevice(pad);
        assertTrue(JXLSDKMgr.isHardwareDeviceSupport(2));
        assertFalse(JXLSDKMgr.isHardwareDeviceSupport(1));
        InputDevice mouse = ShadowInputDevice.makeInputDeviceNamed("mouse");
        ReflectionHelpers.setField(mouse, "mId", 8);
        ReflectionHelpers.setField(mouse, "mSources", InputDevice.SOURCE_MOUSE);
        shadowOf(im).addInputDevice(mouse);
        // Adding a device with the mouse source makes kind 1 true.
        assertTrue(JXLSDKMgr.isHardwareDeviceSupport(1));

        // a hard keyboard is attached (a configuration change the activity handles itself)
        Configuration config = new Configuration(TestApp.activity.getResources().getConfiguration());
        config.keyboard = Configuration.KEYBOARD_QWERTY;
        config.hardKeyboardHidden = Configuration.HARDKEYBOARDHIDDEN_NO;
        // configurationChange delivers the new config to the running activity; a QWERTY keyboard
        // that isn't hidden makes kind 0 true.
        TestApp.controller.configurationChange(config);
        assertTrue(JXLSDKMgr.isHardwareDeviceSupport(0));
    }

    @Test
    public void keyAndMotionEventsReachTheGame() throws Exception {
        TestApp.launch();
        // Times 0, the action, the key code, no repeat or meta state, device id 7, scan code 0, no
        // flags and the gamepad source.
        KeyEvent down = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
        KeyEvent up = new KeyEvent(0, 0, KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BUTTON_A, 0, 0, 7, 0, 0, InputDevice.SOURCE_GAMEPAD);
        // the key's name is the platform's KeyEvent.keyCodeToString (Robolectric has no name table: "96")
        TestApp.activity.dispatchKeyEvent(down);
        TestApp.activity.dispatchKeyEvent(up);
        // The expected event is KeyDown, the source, the key code 96 of KEYCODE_BUTTON_A and its
        // name.
        assertTrue(events.list.toString(), events.list.contains("KeyDown:" + InputDevice.SOURCE_GAMEPAD + ":96:" + KeyEvent.keyCodeToString(96)));
        assertTrue(events.list.toString(), events.list.contains("KeyUp:" + InputDevice.SOURCE_GAMEPAD + ":96:" + KeyEvent.keyCodeToString(96)));

        MotionEvent.PointerProperties[] props = {new MotionEvent.PointerProperties()};
        MotionEvent.PointerCoords[] coords = {new MotionEvent.PointerCoords()};
        coords[0].setAxisValue(MotionEvent.AXIS_X, 0.5f);
        coords[0].setAxisValue(MotionEvent.AXIS_Y, -1f);
        // A single-pointer move from device 7 with the joystick source, at X 0.5 and Y -1.
        MotionEvent stick = MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 1, props, coords, 0, 0, 1, 1, 7, 0, InputDevice.SOURCE_JOYSTICK, 0);
        TestApp.activity.dispatchGenericMotionEvent(stick);
        // The event holds the source, then X and Y as floats, so -1 appears as -1.0.
        assertTrue(events.list.toString(), events.list.contains("Motion:" + InputDevice.SOURCE_JOYSTICK + ":0.5:-1.0"));
    }
}
