/*
 * Keeps a separate FIFO queue of AdInfo objects for each ad key in one map owned by a single
 * shared instance. Every method synchronizes on that instance and creates an empty queue for a key
 * it has not seen. As a result, even peekCallback and queueSize add a map entry for a new key.
 */
package ad.loader;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Queue;

public class CallbackQueue {
    private static final String TAG = "ultra_adsdk";


    private static CallbackQueue INSTANCE = new CallbackQueue();
    /**
     * HashMap and LinkedList are not thread-safe on their own, so they are only touched inside the
     * synchronized blocks. A null adKey is accepted as a map key.
     */
    private HashMap<String, Queue<AdInfo>> queues;

    private CallbackQueue() {
        this.queues = new HashMap<>();
    }

    public static CallbackQueue getInstance() {
        return INSTANCE;
    }

    /**
     * Returns the head without removing it, or null when the key's queue is empty.
     */
    public AdInfo peekCallback(String adKey) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(adKey);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(adKey, queue);
            }
            return queue.peek();
        }
    }

    public int queueSize(String adKey) {
        synchronized (this) {
            Queue<AdInfo> queue = this.queues.get(adKey);
            if (queue == null) {
                queue = new LinkedList<>();
                this.queues.put(adKey, queue);
            }
            return queue.size();
        }
    }

    /**
     * LinkedList.offer accepts null, so a null adInfo is queued. When it is later dequeued it
     * returns null, which looks the same as an empty queue.
     */
    public void enqueue(String adKey, AdInfo adInfo) {
        synchronized (this) {
            Queue<AdInfo> originQueue = this.queues.get(adKey);
            if (originQueue == null) {
                originQueue = new LinkedList<>();
                this.queues.put(adKey, originQueue);
            }
            if (originQueue != null) {
                originQueue.offer(adInfo);
            }
        }
    }

    /**
     * Removes and returns the head, or null when empty. For example, after enqueue(k, a) and
     * enqueue(k, b), successive dequeue(k) calls return a, then b, then null.
     */
    public AdInfo dequeue(String adKey) {
        synchronized (this) {
            Queue<AdInfo> originQueue = this.queues.get(adKey);
            if (originQueue == null) {
                originQueue = new LinkedList<>();
                this.queues.put(adKey, originQueue);
            }
            return originQueue.poll();
        }
    }
}
