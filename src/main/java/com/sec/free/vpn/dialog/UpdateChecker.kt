/*
 * Decides whether to prompt for an update and shows an AlertDialog whose button opens a store URL.
 * checkForUpdate first tries a prompt whose title, text, URL and cancelability come from
 * OrganicPrefs. Only when that title is empty does it compare Firebase Remote Config version
 * numbers against StoreUtils.versionCode. Both button listeners try to open the URL in the
 * com.android.vending app, and fall back to StoreUtils.openUrl when that package is missing or
 * starting it throws. The remote-config prompt records the version it was shown for in
 * RemoteConfigPrefs, which limits an optional prompt to once per installed version.
 */
package com.sec.free.vpn.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.lanvarix.ads.OrganicPrefs
import com.lanvarix.ads.RemoteConfigPrefs
import com.sec.free.vpn.R
import com.sec.free.vpn.analytics.Analytics
import com.sec.free.vpn.util2.StoreUtils

class UpdateChecker{
    companion object UpdateCompanion{
        /**
         * Opens StoreUtils.playStoreUrl; it is attached only to the dialog from
         * createDefaultDialog.
         */
        private class StoreClickListener(val context:Context):DialogInterface.OnClickListener{

            override fun onClick(dialog: DialogInterface?, which: Int) {

                val url=StoreUtils.playStoreUrl



                // An Intent restricted to an absent package has no handler, so the URL goes to the
                // generic opener instead.
                if(!StoreUtils.isPackageInstalled(context,"com.android.vending")){
                    StoreUtils.openUrl(context,url)
                    return
                }

                val intent=Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.setPackage("com.android.vending");
                // If the store app cannot take the Intent, startActivity throws and the URL is
                // retried through openUrl.
                try {
                    context.startActivity(intent)
                }catch (e:Exception){
                    e.printStackTrace()
                    StoreUtils.openUrl(context,url)
                }

            }
        }

        private class UpdateUrlClickListener(val context:Context):DialogInterface.OnClickListener{

            override fun onClick(dialog: DialogInterface?, which: Int) {
                // Uses the URL from OrganicPrefs, not the default store URL.
                val url= OrganicPrefs.getInstance(context).result.updateUrl

                if(!StoreUtils.isPackageInstalled(context,"com.android.vending")){
                    StoreUtils.openUrl(context,url)

                    return
                }

                val intent= Intent(Intent.ACTION_VIEW, Uri.parse(url))
                intent.setPackage("com.android.vending");
                try {
                    context.startActivity(intent)

                }catch (e:Exception){
                    e.printStackTrace()
                    StoreUtils.openUrl(context,url)
                }

            }
        }


        private fun createDefaultDialog(context: Context):Dialog{
            // The builder makes this dialog non-cancelable, but checkRemoteUpdate then sets
            // cancelability from its own decision.
            return  AlertDialog.Builder(context, R.style.CustomTheme_Dialog)
                    .setTitle(R.string.new_version_dialog_title)
                    .setMessage(R.string.new_version_dialog_content)
                    .setIcon(com.magicmotion.vpnman.R.mipmap.ic_launcher)
                    .setCancelable(false)
                    .setPositiveButton(R.string.update, StoreClickListener(context))
                    .create();
        }


        private fun createTitledDialog(context: Context, title:String, content:String):Dialog{
            return  AlertDialog.Builder(context,R.style.CustomTheme_Dialog)
                    .setTitle(title)
                    .setMessage(content)
                    .setIcon(com.magicmotion.vpnman.R.mipmap.ic_launcher)
                    .setPositiveButton(R.string.update, UpdateUrlClickListener(context))
                    .create();
        }

        /**
         * Returns true when a prompt was shown, which tells checkForUpdate to skip the
         * remote-config check. An empty or null title returns false without showing anything.
         */
        private fun showUpdateDialogIfTitled(context:Context):Boolean{
            val title= OrganicPrefs.getInstance(context).result.updateTitle
            if(TextUtils.isEmpty(title)){
                return false
            }
            val content=OrganicPrefs.getInstance(context).result.updateContent

            val dialog=createTitledDialog(context,title,content)
            val cancelable= OrganicPrefs.getInstance(context).result.updateDialogCancelable
            dialog.setCancelable(cancelable)
            dialog.show()
            return true
        }

        private fun checkRemoteUpdate(context:Context){
            val firebaseRemoteConfig= FirebaseRemoteConfig.getInstance()
            val remoteVersion=firebaseRemoteConfig.getLong("update_version")
            val mustUpdateVersion=firebaseRemoteConfig!!.getLong("must_update_veriosn")

            val installedVersion= StoreUtils.versionCode
            // An installed version of -1 stops the check before any prompt or event.
            if(-1==installedVersion){
                return
            }

            // The dialog is shown when the installed version is at most update_version, including
            // when they are equal. For example, installed 40, update_version 42 and
            // must_update_veriosn 40 gives cancel false: the dialog is forced and shown on every
            // call. With must_update_veriosn 39, cancel is true and the dialog is shown only once
            // for version 40.
            if(installedVersion>remoteVersion){
                return
            }

            val cancel=installedVersion>mustUpdateVersion

            if (cancel) {
                //can cancel
                // an optional update prompt is shown only once per version
                val lastShownVersion=RemoteConfigPrefs.getInstance(context).lastShowUpdateDialogTime
                if(lastShownVersion==installedVersion){
                    return
                }

            }

            val params=HashMap<String,String>()
            params.put("version",""+installedVersion)
            params.put("cancel",""+cancel)

            Analytics.logEvent("update_dialog",params)


            // The version is recorded for forced prompts too, after the event and before the
            // dialog is shown.
            RemoteConfigPrefs.getInstance(context).lastShowUpdateDialogTime=installedVersion

            val dialog= createDefaultDialog(context) as AlertDialog
            dialog!!.setCancelable(cancel)
            dialog.show()
            // getButton returns the button only after show(), so this step must follow
            // dialog.show().
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setAllCaps(false)


        }

        /**
         * The activity serves as the Context for both the preferences and the dialogs.
         */
        fun checkForUpdate(activity:AppCompatActivity){
            if(showUpdateDialogIfTitled(activity)){
                return
            }

            checkRemoteUpdate(activity)


        }


    }

}
