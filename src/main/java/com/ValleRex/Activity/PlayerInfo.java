/*
 * Holds one player's name, address, avatar path and ID as public fields.
 */
package com.ValleRex.Activity;

public class PlayerInfo {
	public String playerName;
	public String playerIP;
	public String playerAvatarPath;
	public int playerID;
}
