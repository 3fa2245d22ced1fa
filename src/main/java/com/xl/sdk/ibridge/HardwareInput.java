/*
 * Static queries over the input devices Android reports: listing them as JSON, checking whether
 * any device offers mouse, keyboard or game-controller sources, reading the hardware keyboard
 * configuration, and mapping D-pad style events to key codes. Each device query re-reads
 * InputDevice.getDeviceIds, so results reflect the devices attached at call time. A static
 * InputDeviceListener, added and removed through the register/unregister pair, logs devices as
 * they are attached, changed or detached. It is created once and reset to null on unregister. The
 * remaining event helpers forward to KeyEvent and InputEvent methods.
 */
package com.xl.sdk.ibridge;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.hardware.input.InputManager;
import android.util.Log;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONObject;

public class HardwareInput {
	static final String TAG = "HardwareInput";
	
	/**
	 * Cleared and rebuilt by each getDevicesIdJsonList call; nothing else in this class reads it.
	 */
	private static HashMap<Integer, String> mDeviceIDList = new HashMap<Integer, String>();
	
	// Returns a JSON object mapping each input device id to its name
	public static String getDevicesIdJsonList() {
		JSONObject mJObj = new JSONObject();
		
		mDeviceIDList.clear();
		int[] deviceIds = InputDevice.getDeviceIds();
		
		for (int deviceId : deviceIds) {
			InputDevice device = InputDevice.getDevice(deviceId);
			String device_name = device.getName();
			
			mDeviceIDList.put(deviceId, device_name);
			
			try {
				// Keys are the id as decimal text, so devices 3 and 7 give {"3":"<name of
				// 3>","7":"<name of 7>"}. A failed put only drops that entry, and the device stays
				// in mDeviceIDList.
				mJObj.put(Integer.toString(deviceId), device_name);
			} catch (Exception e) {
				Log.i(TAG, "getDevicesIdJsonList error: " + e.getLocalizedMessage());
			}
			Log.i(TAG, device.toString());
		}
		
		Log.i(TAG, mDeviceIDList.toString());
		
		return mJObj.toString();
	}
	
	/**
	 * Returns true at the first device whose sources contain every bit of filter. Combined
	 * constants must match whole: SOURCE_MOUSE is 0x2002, so a touchscreen with sources 0x1002
	 * gives 0x1002 & 0x2002 = 0x0002, which is not equal, and it does not count. With no devices
	 * the result is false.
	 */
	public static boolean isDeviceSupport(int filter) {
		int[] deviceIds = InputDevice.getDeviceIds();
		
		for (int deviceId : deviceIds) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int mSource = dev.getSources();
			
			if ((mSource & filter) == filter) {
				return true;
			}
		}
		
		return false;
	}
	
	public static boolean isMouseSupport() {
		if(isDeviceSupport(InputDevice.SOURCE_MOUSE)) {
			Log.i(TAG, "isMouseSupport true");
			return true;
		}
		else {
			Log.i(TAG, "isMouseSupport false");
			return false;
		}	
	}	
	
	/**
	 * A device counts when it carries all the gamepad bits or all the joystick bits, and the scan
	 * stops at the first match.
	 */
	public static boolean isGameControllerSupport() {
		// Return true if any device is a gamepad or joystick.
		boolean isRet = false;
		
		ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
		int[] deviceIds = InputDevice.getDeviceIds();
		
		for (int deviceId : deviceIds) {
			InputDevice dev = InputDevice.getDevice(deviceId);
			int sources = dev.getSources();
			
			// Verify that the device has gamepad buttons or control sticks.
			if (((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) && ((sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)){
				continue;
			}
			else
			{
				isRet = true;
				break;
			}
		}
		
		if(isRet) {
			Log.i(TAG, "isGameControllerSupport true");
			return true;
		}
		else {
			Log.i(TAG, "isGameControllerSupport false");
			return false;
		}
	}
	
	public static boolean isKeyboardSupport() {
		if(isDeviceSupport(InputDevice.SOURCE_KEYBOARD)) {
			Log.i(TAG, "isKeyboardSupport true");
			return true;
		}
		else {
			Log.i(TAG, "isKeyboardSupport false");
			return false;
		}	
	}
	
	/**
	 * Holds the event-to-direction mapping that the outer getDirectionPressed delegates to.
	 */
	public static class Dpad
	{
		// Maps hat axis values or key events to a DPAD key code, -1 if not applicable
		public static int getDirectionPressed(InputEvent motion_event) {
			// isDpadDevice is true when the source lacks some SOURCE_DPAD bit, so any event whose
			// source has all of the DPAD bits returns -1 here before an axis or key is read.
			if(!isDpadDevice(motion_event))
				return -1;
			
			if(motion_event instanceof MotionEvent)
			{
				MotionEvent event = (MotionEvent)motion_event;
				
				// Hat axes report -1, 0 or 1. X is tested before Y, so a diagonal such as X=-1,
				// Y=1 returns LEFT, and X=0, Y=0 returns CENTER.
				float axisX = event.getAxisValue(MotionEvent.AXIS_HAT_X);
                float axisY = event.getAxisValue(MotionEvent.AXIS_HAT_Y);
                if (Float.compare(axisX, -1.0f) == 0) {
                	return KeyEvent.KEYCODE_DPAD_LEFT;
                } else if (Float.compare(axisX, 1.0f) == 0) {
                	return KeyEvent.KEYCODE_DPAD_RIGHT;
                } else if (Float.compare(axisY, -1.0f) == 0) {
                	return KeyEvent.KEYCODE_DPAD_UP;
                } else if (Float.compare(axisY, 1.0f) == 0) {
                	return KeyEvent.KEYCODE_DPAD_DOWN;
                } else {
                	return KeyEvent.KEYCODE_DPAD_CENTER;
                }
			}
			else if(motion_event instanceof KeyEvent)
			{
				KeyEvent event = (KeyEvent)motion_event;
				// The key code is returned as is, whatever the key, not only D-pad keys.
				return event.getKeyCode();
			}
			
			// Reached only for InputEvent subtypes other than MotionEvent and KeyEvent.
			return -1;
		}
	}

	/**
	 * Non-null only while a listener is registered; register also checks it so that it does not
	 * register a second listener.
	 */
	private static InputManager.InputDeviceListener mInputDeviceListener = null;
	
	public static void registerInputDeviceListener(Activity ac) { 
	    if (ac == null) {
	    	Log.e(TAG, "registerInputDeviceListener Activity = null");
	        return;
	    }
	    
        InputManager inputManager = (InputManager) ac.getSystemService(Context.INPUT_SERVICE);
        
        if (mInputDeviceListener == null)
        {
	        mInputDeviceListener = new InputManager.InputDeviceListener() {
	            @Override
	            public void onInputDeviceAdded(int deviceId) {
	            	String mLog = "InputDevice Added: " + deviceId + " : " + InputDevice.getDevice(deviceId).getName();
                	Log.i(TAG, mLog);
	            }
	
	            @Override
	            public void onInputDeviceChanged(int deviceId) {
	            	String mLog = "InputDevice Changed: " + deviceId + " : " + InputDevice.getDevice(deviceId).getName();
                	Log.i(TAG, mLog);
	            }
	
	            @Override
	            public void onInputDeviceRemoved(int deviceId) {
	            	// A removed device is often no longer known, so getDevice can return null
	            	// here; hence the null check that the added and changed callbacks do not have.
	            	InputDevice device = InputDevice.getDevice(deviceId);
	            	String mLog = "InputDevice Removed: " + deviceId + " : " + (device != null ? device.getName() : null);
                	Log.i(TAG, mLog);
	            }
	        };
	        
	        // A null Handler delivers the callbacks on the calling thread's looper.
	        inputManager.registerInputDeviceListener(mInputDeviceListener, null); 
        }
        
        // Logs the current ids on every call, including calls where the listener already existed.
        Log.i(TAG, "registerInputDeviceListener. DeviceIDs:  " + Arrays.toString(inputManager.getInputDeviceIds()));
    }
	
	public static void unregisterInputDeviceListener(Activity ac) {
	    if (ac == null) {
	    	Log.e(TAG, "unregisterInputDeviceListener Activity = null");
	        return;
	    }
	    
	    // Clearing the field afterwards lets a later register call create and register a fresh
	    // listener.
	    if (mInputDeviceListener != null)
	    {
	        InputManager inputManager = (InputManager) ac.getSystemService(Context.INPUT_SERVICE);
	        inputManager.unregisterInputDeviceListener(mInputDeviceListener);
	        mInputDeviceListener = null;
	        Log.i(TAG, "unregisterInputDeviceListener");
	    }
	}
	
    // True when the event source is not a plain DPAD source
    public static boolean isDpadDevice(InputEvent inputEvent){
    	return (inputEvent.getSource() & InputDevice.SOURCE_DPAD) != InputDevice.SOURCE_DPAD;
    }
    
    /**
     * Static pass-through to InputEvent.getSource.
     */
    public static int getSource(InputEvent inputEvent)
    {
    	return inputEvent.getSource();
    }
    
    /**
     * Delegates to Dpad, so the same -1 rules apply.
     */
    public static int getDirectionPressed(InputEvent inputEvent){
        return Dpad.getDirectionPressed(inputEvent);
    }

    public static boolean isAltPressed(KeyEvent inputEvent){
        return inputEvent.isAltPressed();
    }

    public static boolean isShiftPressed(KeyEvent inputEvent){
        return inputEvent.isShiftPressed();
    }

    public static boolean isCtrlPressed(KeyEvent inputEvent){
        return inputEvent.isCtrlPressed();
    }
    
    /**
     * Unlike the other queries this is an instance method. It returns the ids of all gamepad or
     * joystick devices in getDeviceIds order, and an empty list when none match.
     */
    public ArrayList<Integer> getGameControllerIds() {
        ArrayList<Integer> gameControllerDeviceIds = new ArrayList<Integer>();
        int[] deviceIds = InputDevice.getDeviceIds();
        for (int deviceId : deviceIds) {
            InputDevice dev = InputDevice.getDevice(deviceId);
            int sources = dev.getSources();

            // Verify that the device has gamepad buttons, control sticks, or both.
            if (((sources & InputDevice.SOURCE_GAMEPAD) != InputDevice.SOURCE_GAMEPAD) && ((sources & InputDevice.SOURCE_JOYSTICK) != InputDevice.SOURCE_JOYSTICK)){
                continue;
            }

            // Add the device to the list of game controllers.
            if (!gameControllerDeviceIds.contains(deviceId)) {
                gameControllerDeviceIds.add(deviceId);
            }
        }
        return gameControllerDeviceIds;
    }

    /**
     * A QWERTY or 12-key keyboard counts only while it is not reported hidden; NOKEYS or an
     * undefined keyboard gives false. For example, QWERTY with hardKeyboardHidden YES returns
     * false.
     */
    public static boolean isHardKeyboard(Activity ac) {
	    boolean isHardKeyboard = false;
	    String hardKeyboadType = "";
	    // Stays "UNDEFINED" when hardKeyboardHidden is neither YES nor NO; in that case the
	    // keyboard type alone decides the result.
	    String hardKeyboadHidden = "UNDEFINED";
	    
	    if (ac == null) {
	    	Log.e(TAG, "isHardKeyboard Activity = null");
	        return isHardKeyboard;
	    }
	    
	    // Hard Keyboard Config.keyboard : 1=NOKEYS, 2=QWERTY, 3=12KEY
	    android.content.res.Configuration config = ac.getResources().getConfiguration();
	    if (config.keyboard == Configuration.KEYBOARD_NOKEYS) {
	    	isHardKeyboard = false;
	    	hardKeyboadType = "NO KEYS";
	    } else if (config.keyboard == Configuration.KEYBOARD_QWERTY) {
	    	isHardKeyboard = true;
	    	hardKeyboadType = "QWERTY";
	    } else if (config.keyboard == Configuration.KEYBOARD_12KEY) {
	    	isHardKeyboard = true;
	    	hardKeyboadType = "12KEY";
	    }
	
	    // Hard Keyboard Hidden Config.hardKeyboardHidden : 1=NO, 2=YES; a hidden keyboard does not count
	    if(config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_YES) {
	    	hardKeyboadHidden = "YES";
	    	isHardKeyboard = false;
	    } else if (config.hardKeyboardHidden == Configuration.KEYBOARDHIDDEN_NO) {
	    	hardKeyboadHidden = "NO";
	    }
	    
	    // Return Log
	    Log.i(TAG, "isHardKeyboard Type: " + hardKeyboadType + " Hidden: " + hardKeyboadHidden);
	    
	    if(isHardKeyboard) {
	    	Log.i(TAG, "isHardKeyboard true");
	    	return true;
	    }
		else {
			Log.i(TAG, "isHardKeyboard false");
			return false;
		}
    }
  
}
