/*
 * Stand-in for the host app's plug-in service client: the host app is not rebuilt.
 * Each DmPluginHelper is the host app on one phone, and the open hotspots below stand for the air
 * between phones in one process. Addresses are labels that nothing contacts.
 */
package com.dewmobile.library.plugin.service.client;

import android.content.Context;
import android.os.RemoteException;

import com.dewmobile.sdk.user.client.DmUserHandle;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DmPluginHelper {
	/** Hears the members of this phone's hotspot come and go. */
	public interface Listener {
		void userJoined(DmUserHandle user);
		void userLeft(DmUserHandle user);
	}

	/** The phone that the host app on this device runs as: a run or a test makes it. */
	public static DmPluginHelper device;
	/** The owners of the open hotspots, in the order they were opened. */
	private static final List<DmPluginHelper> HOTSPOTS = new CopyOnWriteArrayList<DmPluginHelper>();

	private final String imei;
	private final String nickname;
	private final byte[] avatar;
	private Listener listener;
	private boolean scanning;
	/** The owner of the hotspot that this phone is in, and this phone's address there. */
	private DmPluginHelper hotspot;
	private String ip;
	/** On an owner: the members of its hotspot, itself first. */
	private final List<DmPluginHelper> members = new CopyOnWriteArrayList<DmPluginHelper>();

	/** A phone; avatar is PNG bytes, or null for none. */
	public DmPluginHelper(String imei, String nickname, byte[] avatar) {
		this.imei = imei;
		this.nickname = nickname;
		this.avatar = avatar;
	}

	/** Opens the plug-in service of the host app on this device. */
	public static DmPluginHelper open(Context context) {
		return device;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	/** Unbinds: the phone closes its hotspot or leaves the one it joined. */
	public void release() {
		listener = null;
		removeHotspot();
		leaveHotspot();
	}

	/** The host app keeps the room for players; this stand-in turns nobody away itself. */
	public void createHotspot(int players) {
		hotspot = this;
		ip = "127.0.0.1";
		members.add(this);
		HOTSPOTS.add(this);
	}

	public String getHotspotName() {
		return hotspot == this ? nickname : null;
	}

	/** Closes this phone's hotspot: the others are sent out and hear the owner go. */
	public void removeHotspot() {
		if (hotspot != this)
			return;
		HOTSPOTS.remove(this);
		members.remove(this);
		for (DmPluginHelper member : members)
			member.hotspot = null;
		tell(this, members, this, false);
		members.clear();
		hotspot = null;
	}

	public void startScan() {
		scanning = true;
	}

	public void stopScan() {
		scanning = false;
	}

	/** While scanning, the other phones' open hotspots, by their owners in the order they were opened. */
	public List<DmPluginHelper> getScanResults() {
		List<DmPluginHelper> found = new ArrayList<DmPluginHelper>();
		for (DmPluginHelper owner : HOTSPOTS)
			if (scanning && owner != this)
				found.add(owner);
		return found;
	}

	/** Joins with the lowest free address; every member, this phone included, hears it come. */
	public void joinHotspot(DmPluginHelper owner) {
		int n = 1;
		while (owner.memberAt("127.0.0." + n) != null)
			n++;
		ip = "127.0.0." + n;
		hotspot = owner;
		owner.members.add(this);
		tell(owner, owner.members, this, true);
	}

	/** Leaves the hotspot that this phone joined: the members left hear it go. */
	public void leaveHotspot() {
		DmPluginHelper owner = hotspot;
		if (owner == null || owner == this)
			return;
		owner.members.remove(this);
		hotspot = null;
		tell(owner, owner.members, this, false);
	}

	/** The owner sends a member out: that member hears itself go. */
	public void sendOut(DmUserHandle user) {
		DmPluginHelper member = memberAt(user.getIpAddr());
		members.remove(member);
		member.hotspot = null;
		tell(this, Collections.singletonList(member), member, false);
	}

	public String getNickName() {
		return nickname;
	}

	/** The members of this phone's hotspot, as this phone sees them. */
	public List<DmUserHandle> getUsers() {
		List<DmUserHandle> users = new ArrayList<DmUserHandle>();
		for (DmPluginHelper member : members())
			users.add(handle(hotspot, member, this));
		return users;
	}

	public String getLocalUser() throws RemoteException {
		return imei;
	}

	public String getImeiByIp(String ip) throws RemoteException {
		DmPluginHelper member = memberAt(ip);
		return member == null ? null : member.imei;
	}

	public String getNameByImei(String imei) throws RemoteException {
		DmPluginHelper member = memberWith(imei);
		return member == null ? null : member.nickname;
	}

	public String getLocalAvatar() throws RemoteException {
		return base64(avatar);
	}

	public String getRemoteAvatar(String imei) throws RemoteException {
		DmPluginHelper member = memberWith(imei);
		return member == null ? null : base64(member.avatar);
	}

	private static String base64(byte[] png) {
		return png == null ? null : Base64.getEncoder().encodeToString(png);
	}

	private List<DmPluginHelper> members() {
		return hotspot == null ? Collections.<DmPluginHelper>emptyList() : hotspot.members;
	}

	private DmPluginHelper memberAt(String ip) {
		for (DmPluginHelper member : members())
			if (member.ip.equals(ip))
				return member;
		return null;
	}

	private DmPluginHelper memberWith(String imei) {
		for (DmPluginHelper member : members())
			if (member.imei.equals(imei))
				return member;
		return null;
	}

	private static DmUserHandle handle(DmPluginHelper owner, DmPluginHelper user, DmPluginHelper viewer) {
		return new DmUserHandle(user.ip, user == owner ? DmUserHandle.MEMBER_TYPE.HOST : DmUserHandle.MEMBER_TYPE.CLIENT,
				user == viewer ? DmUserHandle.MEMBER_ROLE.ME : DmUserHandle.MEMBER_ROLE.OTHER);
	}

	/** Tells the phones that user came to or went from owner's hotspot; one sent out meanwhile is no more told of. */
	private static void tell(DmPluginHelper owner, List<DmPluginHelper> phones, DmPluginHelper user, boolean came) {
		for (DmPluginHelper phone : phones) {
			Listener listener = phone.listener;
			if (came && user.hotspot != owner)
				return;
			if (listener == null)
				continue;
			if (came)
				listener.userJoined(handle(owner, user, phone));
			else
				listener.userLeft(handle(owner, user, phone));
		}
	}
}
