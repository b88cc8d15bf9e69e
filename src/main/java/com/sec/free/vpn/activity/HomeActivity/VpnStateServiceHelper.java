/*
 * Keeps the home screen's connect button and status images in step with the VPN connection state,
 * and switches the ad helpers as that state changes. All state is static. setActivity binds the
 * activity, finds the views by resource name and redraws the last known state without animation.
 * After that, check is called with each new state code and acts only when the code differs from
 * the last one. onStart and onStop track whether the screen is visible, so the delayed share bar
 * shakes run only while it is.
 */
package com.sec.free.vpn.activity.HomeActivity;

import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sec.free.vpn.AdmobHelperAC;
import com.sec.free.vpn.AdmobHelperAD;
import com.sec.free.vpn.AdmobHelperBC;
import com.sec.free.vpn.AnimationHelper;

public class VpnStateServiceHelper {

	/**
	 * Set by setActivity and never cleared here; while it is null, check and firstCheck only log.
	 */
	private static HomeActivity activity;

	private static
	TextView
	txtConnectButton;

	private static
	ImageView
			imgPowerIcon,
			imgPowerIconConnected,
			imgConnectingStatusImage,
			imgConnectionStatusImage,
			imgConnectionStatusImageConnected;
	private static LinearLayout lnlShareBar;

	/**
	 * True between onStart and onStop; it gates the delayed share bar shake.
	 */
	private static boolean isUserPresent =true;

	/**
	 * Codes that callers pass into check; any other value only logs.
	 */
	private static final int STATE_DISCONNECTED= 0;
	private static final int STATE_CONNECTING=1;
	private static final int STATE_CONNECTED=2;
	private static final int STATE_DISCONNECTING = 3;
	private static final int STATE_FEATCH_CONFIG = 4;

	
	/**
	 * Last state applied by check. It starts as disconnected, so a first check(0) changes nothing
	 * on screen, and firstCheck redraws from it when an activity attaches.
	 */
	private static int lasConnectionStatus=STATE_DISCONNECTED;
	


	private static void log(String msg){
		Log.e("VpnStateServiceHelper",msg);
	}

	public static void setActivity(HomeActivity act) {

		log("setActivity");

		activity=act;
		// The light status bar flag is applied only on API 23 and up, and any failure is printed
		// and ignored.
		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
			}
		}catch (Exception e){
			e.printStackTrace();
		}
		// Marks the user present so that the shakes scheduled below can run.
		onStart();

		// Views must be found before they are validated, and firstCheck draws only after they
		// exist.
		defineUiComponent();
		if (isUiComponentsValid()){
			// Schedules two separate shakes, one after 1000 ms and one after 3000 ms.
			shakeShareBar(1000);
			shakeShareBar(3000);
			firstCheck();
		}
	}

	public static void onStart(){
		isUserPresent=true;
	}

	public static void onStop(){
		isUserPresent=false;
	}




	private static boolean isActivityValid(){
		log("isActivityValid");
		if (activity==null) {
			log("Activity isn't valid");
			return false;
		}else {
			log("Activity is valid");
			return true;
		}
	}

	/**
	 * Checks five views; the two connected-state images are looked up but not checked here.
	 */
	private static boolean isUiComponentsValid(){
		log("isUiComponentsValid");
		if (txtConnectButton==null) {
			log("txtConnectButton");
			return false;
		}
		if (imgPowerIcon==null) {
			log("imgPowerIcon");
			return false;
		}
		if (imgConnectionStatusImage==null) {
			log("imgConnectionStatusImage");
			return false;
		}

		if (imgConnectingStatusImage==null) {
			log("imgConnectingStatusImage");
			return false;
		}
		if (lnlShareBar==null) {
			log("lnlShareBar");
			return false;
		}
		return true;
	}
	
	/**
	 * Looks up each view by its id name at runtime instead of through generated ids, so a renamed
	 * layout id shows up only as a failed check below.
	 */
	private static void defineUiComponent(){
		log("defineUiComponent");

		if (isActivityValid()==false) return;
		log("defineUiComponent 2");

		lnlShareBar=activity.findViewById(getResourceId("lnlShareBar"));

		imgConnectionStatusImage=activity.findViewById(getResourceId("imgConnectionStatusImage"));
		imgConnectionStatusImageConnected=activity.findViewById(getResourceId("imgConnectionStatusImageConnected"));
		imgConnectingStatusImage=activity.findViewById(getResourceId("imgConnectingStatusImage"));

		imgPowerIcon=activity.findViewById(getResourceId("imgPowerIcon"));
		imgPowerIconConnected=activity.findViewById(getResourceId("imgPowerIconConnected"));

		txtConnectButton=activity.findViewById(getResourceId("txtConnectButton"));

		if (isUiComponentsValid()) {
			log("Finish successfully.");
		}else {
			log("Finish with error.");
		}

		// Clicks on the button text and on the status image are both forwarded to the view named
		// oval, so either one acts as a click on that view.
		View.OnClickListener mainClick=new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				View view =activity.findViewById(getResourceId("oval"));
				view.performClick();
			}
		};
		txtConnectButton.setOnClickListener(mainClick);
		imgConnectionStatusImage.setOnClickListener(mainClick);



	}

	/**
	 * Each call posts its own runnable. The conditions are tested when it runs, not when it is
	 * scheduled, so a screen stopped before the delay ends skips the shake.
	 */
	private static void shakeShareBar(long miliSec) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (isActivityValid() && isUiComponentsValid() && isUserPresent){
					AnimationHelper.shakeView(activity, lnlShareBar);
				}
			}
		}, miliSec);
	}

	/**
	 * Resolves a name to an id of the given type in the activity's package; the three helpers
	 * below follow the same pattern. getIdentifier returns 0 when no such resource exists.
	 */
	private static int getResourceId(String name){
		return activity.getResources().getIdentifier(name,"id",activity.getPackageName());
	}

	private static int getResourceString(String name){
		return activity.getResources().getIdentifier(name,"string",activity.getPackageName());
	}

	private static int getResourceColor(String name){
		return activity.getResources().getIdentifier(name,"color",activity.getPackageName());
	}

	private static int getResourceDrawable(String name){
		return activity.getResources().getIdentifier(name,"drawable",activity.getPackageName());
	}

	/**
	 * Acts only on a change. For example, check(1) twice in a row draws connecting mode once, and
	 * a later check(2) switches to connected. The stored state is updated before its handler runs.
	 */
	public static void check(int connectionStatus){
		if (activity!=null){
			if (connectionStatus==STATE_DISCONNECTED){
				log("State : STATE_DISCONNECTED");
				if (lasConnectionStatus!=STATE_DISCONNECTED){
					lasConnectionStatus=STATE_DISCONNECTED;
					onDisconnected(true);
				}

			}else if (connectionStatus==STATE_CONNECTING){
				log("State : STATE_CONNECTING");
				if (lasConnectionStatus!=STATE_CONNECTING){
					lasConnectionStatus=STATE_CONNECTING;
					onConnecting();
				}
			}else if (connectionStatus==STATE_CONNECTED){
				log("State : STATE_CONNECTED");
				if (lasConnectionStatus!=STATE_CONNECTED){
					lasConnectionStatus=STATE_CONNECTED;
					onConnected(true);
				}
			}else if (connectionStatus==STATE_DISCONNECTING){
				log("State : STATE_DISCONNECTING");
				if (lasConnectionStatus!=STATE_DISCONNECTING){
					lasConnectionStatus=STATE_DISCONNECTING;
					onDisconnecting();
				}
			}else if (connectionStatus==STATE_FEATCH_CONFIG){
				log("State : STATE_FEATCH_CONFIG");
				if (lasConnectionStatus!=STATE_FEATCH_CONFIG){
					lasConnectionStatus=STATE_FEATCH_CONFIG;
					onFetchConfig();
				}
			}else {
				log("Can not recognize state");
			}
		}else {
			log("activity == null");
		}
	}


	/**
	 * Disconnected draws the idle button, disables AdmobHelperAC and shows AdmobHelperAD.
	 */
	private static void onDisconnected(boolean isAnimationAllowed){
		log("onDisconnected | animation : "+isAnimationAllowed);
      	changeToDisconnectedMode(isAnimationAllowed);

		AdmobHelperAC.disableAds();
		AdmobHelperAD.show();
	}

	/**
	 * Connecting swaps which helper is enabled: AD off and AC on. It then shows BC.
	 */
	private static void onConnecting(){
		log("onConnecting");
		changeToConnectingMode(true);

		AdmobHelperAD.disableAds();
		AdmobHelperAC.enableAds();
		AdmobHelperBC.show();
	}

	/**
	 * Connected re-enables AD and shows AC, which was enabled at the connecting step.
	 */
	private static void onConnected(boolean isAnimationAllowed){
		log("onConnected | animation : "+isAnimationAllowed);
		changeToConnectedMode(isAnimationAllowed);

		AdmobHelperAD.enableAds();
		AdmobHelperAC.show();
	}

	private static void onDisconnecting(){
		log("onDisconnecting");
		changeToDisconnectingMode(true);
	}

	/**
	 * Only logs, so the screen keeps the mode it last drew.
	 */
	private static void onFetchConfig(){
		log("onFetchConfig");

	}


  	

	/**
	 * With isAnimationAllowed, the connected images go through AnimationHelper transitions for
	 * live changes coming from check. Without it, they get plain visibility changes for the redraw
	 * in firstCheck. Either way, the connecting image ends hidden and its rotation is cleared.
	 */
	private static void changeToDisconnectedMode(boolean isAnimationAllowed){
		txtConnectButton.setText(getResourceString("dso_disconnected"));
		txtConnectButton.setTextColor(activity.getResources().getColor(getResourceColor("colorTextCtaDisconnected")));
		txtConnectButton.setBackgroundResource(getResourceDrawable("dso_sh_cta_bg_disconnected"));

		if (isAnimationAllowed){
			AnimationHelper.hideView(activity,imgPowerIconConnected);
			AnimationHelper.hideView(activity,imgConnectionStatusImageConnected);
			imgConnectingStatusImage.setVisibility(View.GONE);
		}else {
			imgPowerIconConnected.setVisibility(View.GONE);
			imgConnectionStatusImageConnected.setVisibility(View.GONE);
			imgConnectingStatusImage.setVisibility(View.GONE);
		}

		imgConnectingStatusImage.clearAnimation();
	}

	/**
	 * Connecting and disconnecting differ only in their text: the connected images are hidden, and
	 * the connecting image is shown and rotated.
	 */
	private static void changeToConnectingMode(boolean isAnimationAllowed){
		txtConnectButton.setText(getResourceString("dso_connecting"));
		txtConnectButton.setTextColor(activity.getResources().getColor(getResourceColor("colorTextCtaDisconnected")));
		txtConnectButton.setBackgroundResource(getResourceDrawable("dso_sh_cta_bg_disconnected"));

		if (isAnimationAllowed){
			AnimationHelper.hideView(activity,imgConnectionStatusImageConnected);
			AnimationHelper.hideView(activity,imgPowerIconConnected);
			imgConnectingStatusImage.setVisibility(View.VISIBLE);
		}else {
			imgConnectingStatusImage.setVisibility(View.VISIBLE);
			imgConnectionStatusImageConnected.setVisibility(View.GONE);
			imgPowerIconConnected.setVisibility(View.GONE);
		}


		AnimationHelper.rotateView(activity,imgConnectingStatusImage);
	}

	/**
	 * Uses the connected text color and background, and stops the rotation started by connecting
	 * mode.
	 */
	private static void changeToConnectedMode(boolean isAnimationAllowed){
		txtConnectButton.setText(getResourceString("dso_connected"));
		txtConnectButton.setTextColor(activity.getResources().getColor(getResourceColor("colorTextCtaConnected")));
		txtConnectButton.setBackgroundResource(getResourceDrawable("dso_sh_cta_bg"));

		if (isAnimationAllowed){
			AnimationHelper.showView(activity,imgConnectionStatusImageConnected);
			AnimationHelper.showView(activity,imgPowerIconConnected);
			imgConnectingStatusImage.setVisibility(View.GONE);
		}else {
			imgPowerIconConnected.setVisibility(View.VISIBLE);
			imgConnectionStatusImageConnected.setVisibility(View.VISIBLE);
			imgConnectingStatusImage.setVisibility(View.GONE);
		}

		imgConnectingStatusImage.clearAnimation();
	}

	private static void changeToDisconnectingMode(boolean isAnimationAllowed){
		txtConnectButton.setText(getResourceString("dso_disconnecting"));
		txtConnectButton.setTextColor(activity.getResources().getColor(getResourceColor("colorTextCtaDisconnected")));
		txtConnectButton.setBackgroundResource(getResourceDrawable("dso_sh_cta_bg_disconnected"));

		if (isAnimationAllowed){
			AnimationHelper.hideView(activity,imgConnectionStatusImageConnected);
			AnimationHelper.hideView(activity,imgPowerIconConnected);
			imgConnectingStatusImage.setVisibility(View.VISIBLE);
		}else {
			imgConnectingStatusImage.setVisibility(View.VISIBLE);
			imgConnectionStatusImageConnected.setVisibility(View.GONE);
			imgPowerIconConnected.setVisibility(View.GONE);
		}

		AnimationHelper.rotateView(activity,imgConnectingStatusImage);
	}


	/**
	 * Redraws from lasConnectionStatus without animation and without any ad calls, so reattaching
	 * an activity restores the screen without repeating what check did.
	 */
	private static void firstCheck(){
		if (activity!=null){
			if (lasConnectionStatus==STATE_DISCONNECTED){
				log("State : STATE_DISCONNECTED");
       			changeToDisconnectedMode(false);

			}else if (lasConnectionStatus==STATE_CONNECTING){
				log("State : STATE_CONNECTING");
        		changeToConnectingMode(false);

			}else if (lasConnectionStatus==STATE_CONNECTED){
				log("State : STATE_CONNECTED");
     			changeToConnectedMode(false);

			}else if (lasConnectionStatus==STATE_DISCONNECTING){
				log("State : STATE_DISCONNECTING");
    			changeToDisconnectingMode(false);

			}else if (lasConnectionStatus==STATE_FEATCH_CONFIG){
				log("State : STATE_FEATCH_CONFIG");
				onFetchConfig();

			}else {
				log("Can not recognize state");
			}
		}else {
			log("activity == null");
		}

	}

}
