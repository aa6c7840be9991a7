// Stand-in for the host app's handle on a hotspot member: the host app is not rebuilt.
package com.dewmobile.sdk.user.client;

public class DmUserHandle {
	public enum MEMBER_TYPE { HOST, CLIENT }

	public enum MEMBER_ROLE { ME, OTHER }

	private final String ipAddr;
	private final MEMBER_TYPE type;
	private final MEMBER_ROLE role;

	public DmUserHandle(String ipAddr, MEMBER_TYPE type, MEMBER_ROLE role) {
		this.ipAddr = ipAddr;
		this.type = type;
		this.role = role;
	}

	public String getIpAddr() {
		return ipAddr;
	}

	public MEMBER_TYPE getType() {
		return type;
	}

	public MEMBER_ROLE getRole() {
		return role;
	}
}
