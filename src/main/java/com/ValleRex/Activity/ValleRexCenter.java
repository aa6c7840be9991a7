/*
 * initGameCenter must run first: it stores the callback and opens the helper that every other
 * method calls through. The hotspot methods hand their work straight to that helper. Its join and
 * leave events come back through userJoined and userLeft. userJoined rebuilds the member addresses
 * into GameActivity.memberIPs and tells the game, and userLeft just tells the game.
 */
package com.ValleRex.Activity;

import android.app.Activity;
import android.util.Log;

import com.dewmobile.library.plugin.service.client.DmPluginHelper;
import com.dewmobile.sdk.user.client.DmUserHandle;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Carries the game's hotspot requests to the host app, and calls back through
 * ValleRexCenterInterface when members come and go.
 */
public class ValleRexCenter implements DmPluginHelper.Listener {

	DmPluginHelper mDmPluginHelper;
	private ValleRexCenterInterface callback;

	public void initGameCenter(Activity activity, ValleRexCenterInterface callback) {
		this.callback = callback;
		mDmPluginHelper = DmPluginHelper.open(activity);
		mDmPluginHelper.setListener(this);
	}

	public void destroy() {
		mDmPluginHelper.release();
	}

	public void createHotspot() {
		// The room size passed to the helper is whatever the game reports as its maximum player
		// count.
		mDmPluginHelper.createHotspot(callback.getMaxPlayerNum());
	}

	public String getHotspotName() {
		return mDmPluginHelper.getHotspotName();
	}

	public void removeHotspot() {
		mDmPluginHelper.removeHotspot();
	}

	public void startScanHotspots() {
		mDmPluginHelper.startScan();
	}

	public void stopScanHotspots() {
		mDmPluginHelper.stopScan();
	}

	public void JoinHotspot(int index) {
		// The index counts into the list that getScanResults returns at this moment, so scanning
		// should still be on; an index outside it throws IndexOutOfBoundsException.
		mDmPluginHelper.joinHotspot(mDmPluginHelper.getScanResults().get(index));
	}

	public void leaveHotspot() {
		mDmPluginHelper.leaveHotspot();
	}

	public String getNickName() {
		return mDmPluginHelper.getNickName();
	}

	public List<DmUserHandle> getAllUsers() {
		return mDmPluginHelper.getUsers();
	}

	/**
	 * The owner refuses a newcomer once the game is full; otherwise every member sets
	 * GameActivity.memberIPs from the members and lets the game read them.
	 */
	@Override
	public void userJoined(DmUserHandle user) {
		JSONObject members = new JSONObject();
		JSONArray clients = new JSONArray();
		boolean owner = false;
		try {
			for (DmUserHandle member : getAllUsers()) {
				if (member.getType() == DmUserHandle.MEMBER_TYPE.HOST) {
					members.put("host", member.getIpAddr());
					// This is true only on the phone whose own handle is the HOST, the one that
					// owns the hotspot.
					owner = member.getRole() == DmUserHandle.MEMBER_ROLE.ME;
				} else {
					clients.put(member.getIpAddr());
				}
			}
			members.put("clients", clients);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Only the owner refuses, and it returns before memberIPs is touched, so the owner's game
		// never hears of the refused player. Other members skip this check.
		if (owner && callback.getHotspotIsFull()) {
			Log.d("ValleRexCenter", "full, refusing " + user.getIpAddr());
			mDmPluginHelper.sendOut(user);
			return;
		}
		// memberIPs is replaced as a whole before the callback, so initAllDmUserHandle reads the
		// list that includes this newcomer.
		GameActivity.memberIPs = members;
		callback.initAllDmUserHandle();
	}

	@Override
	public void userLeft(DmUserHandle user) {
		// The leaving user is not passed on, so the game must find out for itself who is still
		// present.
		callback.userQuitHotspot();
	}
}
