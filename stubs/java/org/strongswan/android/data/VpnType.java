// Stand-in for strongSwan's org.strongswan.android.data.VpnType (the strongSwan Android library is
// not served here); written from the app's calls.
package org.strongswan.android.data;

/** How the client authenticates to the IKEv2 gateway. */
public enum VpnType {
	IKEV2_EAP,
	IKEV2_CERT,
	IKEV2_CERT_EAP,
	IKEV2_EAP_TLS,
	IKEV2_BYOD_EAP
}
