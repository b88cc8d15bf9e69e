// Stand-in for strongSwan's org.strongswan.android.data.VpnProfile (the strongSwan Android library
// is not served here); written from the app's calls.
package org.strongswan.android.data;

import java.util.UUID;

/** One VPN connection: gateway, account and type. Each profile gets its own random UUID. */
public class VpnProfile {
	private UUID mUUID = UUID.randomUUID();
	private String mName, mGateway, mUsername, mPassword, mRemoteId;
	private VpnType mVpnType;

	public UUID getUUID() {
		return mUUID;
	}

	public void setUUID(UUID uuid) {
		mUUID = uuid;
	}

	public String getName() {
		return mName;
	}

	public void setName(String name) {
		mName = name;
	}

	public String getGateway() {
		return mGateway;
	}

	public void setGateway(String gateway) {
		mGateway = gateway;
	}

	public String getUsername() {
		return mUsername;
	}

	public void setUsername(String username) {
		mUsername = username;
	}

	public String getPassword() {
		return mPassword;
	}

	public void setPassword(String password) {
		mPassword = password;
	}

	public String getRemoteId() {
		return mRemoteId;
	}

	public void setRemoteId(String remoteId) {
		mRemoteId = remoteId;
	}

	public VpnType getVpnType() {
		return mVpnType;
	}

	public void setVpnType(VpnType type) {
		mVpnType = type;
	}
}
