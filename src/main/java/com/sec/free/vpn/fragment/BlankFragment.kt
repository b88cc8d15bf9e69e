/*
 * Shows a fragment whose entire view is one TextView built in code with a fixed string resource,
 * not inflated from a layout. The companion factory puts two strings into the arguments Bundle,
 * and onCreate reads them back into the fields. Because the values travel in the arguments rather
 * than in constructor parameters, they are still there when the system recreates the fragment.
 */
package com.sec.free.vpn.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.sec.free.vpn.R

/**
 * Keys used by newInstance to write the arguments Bundle and by onCreate to read it; renaming one
 * side alone leaves both fields null.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

class BlankFragment : Fragment() {
    private var param1: String? = null
    private var param2: String? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // requireActivity throws when the fragment is detached, but onCreateView is only called
        // while it is attached.
        val view = TextView(requireActivity())
        view.setText(R.string.hello_blank_fragment)
        return view
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A fragment built with the bare constructor has no arguments, and then both fields stay
        // null.
        if (arguments != null) {
            param1 = requireArguments().getString(ARG_PARAM1)
            param2 = requireArguments().getString(ARG_PARAM2)
        }
    }

    companion object {
        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         *
         * @param param1 Parameter 1.
         * @param param2 Parameter 2.
         * @return A new instance of fragment BlankFragment.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String): BlankFragment {
            val fragment = BlankFragment()
            val args = Bundle()
            args.putString(ARG_PARAM1, param1)
            args.putString(ARG_PARAM2, param2)
            fragment.arguments = args
            return fragment
        }
    }
}
