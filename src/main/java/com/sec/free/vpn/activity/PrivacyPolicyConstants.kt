/*
 * Top-level constants for the privacy policy web page: a string key and the page URL.
 */
package com.sec.free.vpn.activity

const val webviewPrivacyPolicyKey = "webview_is_privacy_policy"

const val privacyPolicyUrl = "http://appmaker.example/terms/privacy-policy.html"
