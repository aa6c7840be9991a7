package com.ValleRex.Activity;

/**
 * How ValleRexCenter calls back into the game.
 */
public interface ValleRexCenterInterface {
	void initAllDmUserHandle();
	int getMaxPlayerNum();
	boolean getHotspotIsFull();
	void userQuitHotspot();
}
