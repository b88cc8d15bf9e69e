/*
 * Shows a dialog fragment built from the dialog_vip layout and decides where the user goes when it
 * closes. showRateUsDialog stores the caller's source string in companion state shared by all
 * instances, shows a new fragment, and logs "rateus_dialog" even if showing threw. On dismiss, a
 * source equal to "pur" only finishes the host activity; any other source starts HomeActivity and
 * then finishes the host.
 */
package com.sec.free.vpn.dialog

import android.app.Dialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.app.AppCompatDialogFragment
import com.sec.free.vpn.R
import com.sec.free.vpn.activity.HomeActivity.HomeActivity
import com.sec.free.vpn.analytics.Analytics

class RateUsDialog2:AppCompatDialogFragment(){
    /**
     * These fields act as static state, so a later showRateUsDialog call replaces source before an
     * earlier dialog is dismissed, and onDismiss reads the newest value.
     */
    companion object RateUsCompanion{

        private  var tryValue="try"

        private  var purchaseValue="pur"

        private  var source=""

        private  var fragmentTag="Dialog"



        fun getSource():String{
            return source
        }

        fun getPurchaseValue():String{
            return purchaseValue
        }

        fun getTryValue():String{
            return tryValue
        }


        fun setSource(newSource:String){
            source=newSource
        }

        fun showRateUsDialog(activity: AppCompatActivity, fr: String) {


            // Returning here also skips the analytics event.
            if (activity.isFinishing){
                return
            }


            try {

                setSource(fr)

                val args=Bundle()
                val rateUs=RateUsDialog2()
                rateUs.setArguments(args)
                rateUs.show(activity.supportFragmentManager, fragmentTag)
            }catch (e:Exception){
                e.printStackTrace()
            }

            Analytics.logEvent("rateus_dialog")
        }
    }


    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {


        val view=LayoutInflater.from(activity).inflate(R.layout.dialog_vip,null,false)


        val dialog=AlertDialog.Builder(activity!!).setView(view).create()


        // The button only dismisses the dialog. Navigation happens in onDismiss, which also runs
        // when the dialog is closed in other ways.
        view.findViewById<View>(R.id.enjoy_button).setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                dismiss()
            }
        })


        return dialog


    }






    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // For example, showRateUsDialog(activity, getPurchaseValue()) sets source to "pur", so
        // closing only finishes the activity. Passing getTryValue() ("try") opens HomeActivity
        // instead.
        if(source== purchaseValue){
            if(activity!=null){
                activity!!.finish()
            }
        }else{
            openHomeActivity()
        }
    }


    private fun openHomeActivity(){
        if(activity==null){
            return
        }

        // If the host is already finishing, HomeActivity is not started.
        if(activity!!.isFinishing){
            return
        }

        val intent= Intent(activity, HomeActivity::class.java)
        // This extra holds this class's simple name, not the companion source value.
        intent.putExtra("source",RateUsDialog2::class.java.simpleName)
        startActivity(intent)
        if(activity!=null){
            activity!!.finish()
        }
    }


}
