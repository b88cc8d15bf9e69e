/*
 * Base for cached ads that records when each one was created and, through isExpired, tells
 * BaseLoader when it must be destroyed and reloaded.
 */
package ad.loader

import android.os.SystemClock

/**
 * 广告信息
 */

abstract class AdInfo
(var adKey: String) {

    /**
     * 广告 创建 时间、
     */
    var createTime: Long = 0

    init {
        this.createTime = SystemClock.elapsedRealtime()
    }

    /**
     * 是否过期
     *
     * @return 过期 true
     */
    val isExpired: Boolean
        get() {
            val elapsedRealtime = SystemClock.elapsedRealtime()
            val expire = elapsedRealtime - createTime
            // Uses monotonic time since boot, so wall-clock changes don't matter; with the
            // defaults an ad expires once 60000 * 30 = 1,800,000 ms have passed.
            return expire >= expireDuration
        }

    override fun toString(): String {
        return "AdInfo{" +
                "adKey=" + adKey +
                ", lastCreateTime=" + createTime +
                '}'
    }

    abstract fun destroy()

    companion object {

        /**
         * 缓存 时间 1 分钟
         */
        var baseDuration: Long = 60 * 1000
            private set
        /**
         * 过期时间默认为 30 分钟
         */
        var expireDuration: Long = baseDuration * 30
            private set
    }

}
