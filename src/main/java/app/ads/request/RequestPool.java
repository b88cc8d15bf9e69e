/*
 * Maps each ad key to its latest AdRequest2 and hands out sequence numbers for new requests. The
 * map accessors synchronize on the pool. Empty or null keys are ignored by put and remove, and get
 * returns null for them.
 */
package app.ads.request;

import android.text.TextUtils;

import ad.loader.AdKey;
import app.log.Logger;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/*
* 按广告位 key 保存请求的请求池，使同一 key 的请求不重复。
*
* */
public class RequestPool {

    private final Map<String, AdRequest2> requests = new HashMap<>();
    private final AtomicInteger sequence = new AtomicInteger();



    public synchronized AdRequest2 getRequest(String key) {
        if (!TextUtils.isEmpty(key) && requests.containsKey(key)) {
            return requests.get(key);
        }
        return null;
    }

    public synchronized void removeRequest(String key) {
        if (TextUtils.isEmpty(key)) {
            return;
        }
        if (requests.containsKey(key)) {
            requests.remove(key);
        }
    }

    /**
     * Synchronized like the other map accessors, so no other thread writes while it iterates.
     */
    public synchronized void logPendingKeys() {
        for (Iterator<Map.Entry<String, AdRequest2>> it = requests.entrySet().iterator();it.hasNext(); ) {
            Map.Entry<String,AdRequest2> entry = it.next();
            Logger.debug("ultra_adsdk","这时，队列中的任务key为 " + entry.getKey() );
        }
    }

    public synchronized void putRequest(String key,AdRequest2 request) {
        if (TextUtils.isEmpty(key)) {
            return;
        }


        requests.put(key,request);
    }



    public static boolean isSupportedKey(String key) {
        return AdKey.newKeyList().contains(key);
    }

    /**
     * 返回下一个请求的序列号
     */
    public int nextSequence() {
        // Once the counter passes Integer.MAX_VALUE, incrementAndGet wraps to Integer.MIN_VALUE.
        // That case resets the counter to 1, so returned sequences stay positive.
        int sequence = this.sequence.incrementAndGet();
        if (sequence < 0) {
            sequence = 1;
            this.sequence.set(1);
        }
        return sequence;
    }

    public Collection<AdRequest2> getAllRequests() {
        // This returns the HashMap's values view without taking the lock, and the view reflects
        // later puts and removes.
        return requests.values();
    }



}
