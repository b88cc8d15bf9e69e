/*
 * Lists the free regions from the app configuration in a vertical RecyclerView. onViewCreated sets
 * up the list and then subscribes to the configuration LiveData of an EmptyViewModel scoped to the
 * host activity, so sibling fragments of that activity share one instance. Each non-null
 * configuration emitted rebuilds the list: every free region is wrapped in a RegionItem and a new
 * LocationRegionAdapter is installed.
 */
package com.sec.free.vpn.fragment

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

class FreeLocationFragment : Fragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_free_location, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A fixed size tells RecyclerView that adapter changes do not alter its own dimensions, so
        // it can skip a full relayout.
        requireView().findViewById<RecyclerView>(R.id.free_recyclerView).setHasFixedSize(true)
        // The layout manager is set and change animations are turned off before observing, so the
        // first adapter lands in a list that is already configured. The cast assumes the default
        // SimpleItemAnimator and throws ClassCastException if another animator type is in place.
        requireView().findViewById<RecyclerView>(R.id.free_recyclerView).layoutManager =
            LinearLayoutManager(activity)
        (requireView().findViewById<RecyclerView>(R.id.free_recyclerView)
            .itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        observeConfig()
    }

    fun observeConfig() {
        // When the fragment is detached this returns without subscribing.
        val activity = activity ?: return
        val vmEmpty = ViewModelProviders.of(activity).get(
            EmptyViewModel::class.java
        )
        // The configuration load is requested before subscribing. Observing LiveData delivers its
        // current value at once if one is set.
        vmEmpty.loadConfig(false)
        val liveData = vmEmpty.configLiveData
        // The observer is tied to the fragment's lifecycle, so updates arrive only while it is at
        // least started. Null emissions are ignored.
        liveData.observe(this) { configModel: ConfigModel? ->
            if (configModel != null) {
                showConfig(configModel)
            }
        }
    }

    fun showConfig(configModel: ConfigModel) {
        val regionModels = configModel.freeRegion
        // A detached fragment or a configuration with no free-region list leaves whatever adapter
        // was already installed.
        if (activity == null || regionModels == null) {
            return
        }
        val regionItems = ArrayList<RegionItem>()
        for (regionModel in regionModels) {
            val regionItem = RegionItem()
            regionItem.region = regionModel
            regionItems.add(regionItem)
        }
        // Each emission replaces the adapter, so the list follows the latest configuration; for
        // example, three free regions give three rows in the same order.
        requireView().findViewById<RecyclerView>(R.id.free_recyclerView).adapter =
            LocationRegionAdapter(
                requireActivity(), regionItems
            )
    }

    companion object {
        /**
         * Creates a new instance of this fragment.
         *
         * @return A new instance of fragment FreeLocationFragment.
         */
        @JvmStatic
        fun newInstance(): FreeLocationFragment {
            return FreeLocationFragment()
        }
    }
}
