/*
 * Lists every region of the app configuration in a vertical RecyclerView, using the same setup and
 * observation path as the free-region list. The EmptyViewModel is shared through the host
 * activity, and each non-null configuration installs a new LocationRegionAdapter built from one
 * RegionItem per region. On each resume the current adapter rebinds all its rows. The fragment
 * declares a Listener callback that receives a Uri, and it drops its listener reference on detach.
 */
package com.sec.free.vpn.fragment

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import com.sec.free.vpn.R
import com.sec.free.vpn.app.adapter.LocationRegionAdapter
import com.sec.free.vpn.model.ConfigModel
import com.sec.free.vpn.selection.RegionItem
import com.sec.free.vpn.viewmodel.EmptyViewModel

class VipLocationFragment : Fragment() {

    /**
     * Set to null in onDetach so the fragment keeps no reference to its former host's listener.
     */
    private var listener: Listener? = null

    interface Listener {
        fun onSelect(uri: Uri)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_vip_location, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    override fun onResume() {
        // Rebinds every row from the current adapter data whenever the fragment returns to the
        // foreground. The null-checked calls do nothing before the view or the adapter exists.
        val adapter = view?.findViewById<RecyclerView>(R.id.vip_recyclerView)?.adapter
        adapter?.notifyDataSetChanged()
        super.onResume()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fixed size lets RecyclerView skip relayout of itself when the adapter contents change.
        requireView().findViewById<RecyclerView>(R.id.vip_recyclerView)
            .setHasFixedSize(true)
        // Change animations are turned off below. The cast throws if the item animator is not a
        // SimpleItemAnimator.
        requireView().findViewById<RecyclerView>(R.id.vip_recyclerView).layoutManager =
            LinearLayoutManager(activity)
        (requireView().findViewById<RecyclerView>(R.id.vip_recyclerView)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        observeConfig()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    fun observeConfig() {
        // Without an attached activity there is no shared view model to reach, so nothing is
        // observed.
        val activity = activity ?: return
        val vmEmpty = ViewModelProviders.of(activity).get(
            EmptyViewModel::class.java
        )
        // The load is requested first; the observer then receives the current value, if there is
        // one, right away.
        vmEmpty.loadConfig(false)
        val liveData = vmEmpty.configLiveData
        // Bound to the fragment's lifecycle: updates stop once it is destroyed, and null emissions
        // are skipped.
        liveData.observe(this) { configModel: ConfigModel? ->
            if (configModel != null) {
                showRegions(configModel)
            }
        }
    }

    fun showRegions(configModel: ConfigModel) {
        if (activity == null) {
            return
        }
        val regionItems = ArrayList<RegionItem>()
        // Every entry of region becomes one RegionItem, in the same order, so five regions give
        // five rows.
        val regions = configModel.region

        for (region in regions) {
            val regionItem = RegionItem()
            regionItem.region = region
            regionItems.add(regionItem)
        }
        // Each new configuration replaces the adapter rather than updating the old one.
        requireView().findViewById<RecyclerView>(R.id.vip_recyclerView).adapter =
            LocationRegionAdapter(
                requireActivity(), regionItems
            )
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment VipLocationFragment.
         */
        @JvmStatic
        fun newInstance(): VipLocationFragment {
            return VipLocationFragment()
        }
    }
}
