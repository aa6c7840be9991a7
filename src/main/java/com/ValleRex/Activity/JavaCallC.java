package com.ValleRex.Activity;

/**
 * Calls from Java into the game's C++ side, the native library cocos2dcpp.
 */
public class JavaCallC {
	public static native void MutiGameStartCallback();
	public static native void JoinDoneCallback();
	public static native void userQuitHotspotCallback();
}
