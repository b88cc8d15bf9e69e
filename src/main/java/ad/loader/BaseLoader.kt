/*
 * Decides whether an ad id may be loaded and starts subclass loads on the main thread.
 * tryStartLoad checks the key, the cached ad in CallbackQueue and the time since the last stored
 * click, then posts startLoad. When inLoadingback is set, startLoad skips ids already in the
 * shared loading map; otherwise it calls load() and records the loader. Subclasses must call
 * removeFromLoadingMap when their request ends, or the id stays marked as loading.
 */
package ad.loader

import android.content.Context
import android.text.TextUtils
import app.log.LogHelper
import com.lanvarix.ads.OrganicPrefs

/**
 * 广告加载器
 */
abstract class BaseLoader(con: Context, id: String) {
    val adDataManager: CallbackQueue
    var key: String
    var context: Context
    fun addToLoadingMap() {
        synchronized(Companion.lock) {
            LogHelper.error("BaseLoader", "addToLoaddingMap")
            Companion.loadingMap.put(key, this)
        }
    }

    fun removeFromLoadingMap() {
        synchronized(Companion.lock) {
            LogHelper.error("BaseLoader", "removeLoaddingMap")
            Companion.loadingMap.remove(key)
        }
    }

    /**
     * Returns true only when a load was posted; the load itself runs later on the main thread.
     */
    fun tryStartLoad(): Boolean {
        if (TextUtils.isEmpty(key)) {
            CallbackDispatcher.getInstance().notifyAdLoadedDetail(key, "key is null!!!")
            return false
        }
        if (isLoadAllowed(key)) {
            val noShowAfterClick =
                OrganicPrefs.getInstance(context).result.alreadClickNoShow
            val noShowAfterClickTime =
                OrganicPrefs.getInstance(context).result.alreadyClickNoShowTime
            // Example: with noShowAfterClickTime 3,600,000 and a click stored 600,000 ms ago,
            // sinceLastClick is 600,000, so the load is refused.
            if (noShowAfterClick) {
                val sinceLastClick = System.currentTimeMillis() - OrganicPrefs.getInstance(
                    context
                ).getLong(
                    key,
                    0
                )
                LogHelper.error(AdmobNativeLoader.TAG, "last click time : $sinceLastClick")
                // sinceLastClick > 0 skips the case where no click was ever recorded, since then
                // sinceLastClick equals the current time.
                if (sinceLastClick < noShowAfterClickTime && sinceLastClick > 0) {
                    LogHelper.error(AdmobNativeLoader.TAG, "already click in one day")
                    return false
                }
            }

            MainThread.getInstance().post(object : Runnable {
                override fun run() {
                    startLoad()
                }
            })
            return true
        } else {
            // A cached ad that has not expired already exists, so listeners are told it is loaded
            // instead of another request being started.
            CallbackDispatcher.getInstance().notifyAdLoaded(key)
            return false
        }
    }


    @Synchronized
    fun startLoad() {
        if (OrganicPrefs.getInstance(context).result.adinfo
                .inLoadingback && isLoading(key)
        ) {
            LogHelper.error("BaseLoader", "inloading return : $key")
            return
        }
        LogHelper.error("BaseLoader", "startLoad : $key")
        load()
        // Recorded after load() has started the request; isLoading then reports true for this key
        // until a callback removes the entry.
        addToLoadingMap()
    }

    fun isLoading(key: String): Boolean {
        synchronized(Companion.lock) { return Companion.loadingMap.get(key) != null }
    }

    /**
     * 缓存池 是否允许加载广告
     */
    @Synchronized
    fun isLoadAllowed(id: String): Boolean {
        // Looks at the cached ad without removing it; an unexpired ad is left in place and no new
        // load is needed.
        val adInfo = adDataManager.peekCallback(id)
        if (adInfo != null) {
            if (adInfo.isExpired) {
                // An expired ad is removed and destroyed to free it, and a new one may be loaded.
                adDataManager.dequeue(id)!!.destroy()
                return true
            }
            return false
        }
        return true
    }

    abstract fun load()

    companion object {

        val lock: Any = Any()
        // Shared by all loaders and keyed by ad id, so a second loader with the same key replaces
        // the first; the methods here only touch it while holding lock.
        var loadingMap: HashMap<String, BaseLoader> = HashMap()
    }

    init {
        key = id
        context = con
        adDataManager = CallbackQueue.getInstance()
    }
}
