/*
 * A singleton that schedules ad requests and keeps one request per ad key in its RequestPool.
 * Under the instance lock, deliver decides whether a new request replaces the pooled one for its
 * key, then starts its task. IMMEDIATE tasks run at once on a cached pool. Other tasks run after
 * computeDelay seconds on a single-worker executor ordered by priority, and the request is then
 * stored. AdRequest2.dispatch calls back into deliver for retries and into removeRequest when a
 * request ends. Worker threads are named by prefix and counter and run at background priority.
 */
package app.ads.request;

import android.os.Process;

import app.log.Logger;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class RequestDispatcher implements RequestListener {

    private static final String TAG = "ultra_adsdk";

    public static final int coreThreads = 1;

    public static final ExecutorService requestExecutor;
    private static ScheduledExecutorService scheduler;

    private static ExecutorService instantExecutor;

    static {
        final PriorityBlockingQueue<Runnable> queue = new PriorityBlockingQueue<>();
        // One core and one maximum thread over an unbounded PriorityBlockingQueue give a single
        // worker. execute queues the Runnable directly, so queued items must be Comparable, which
        // RequestTask is.
        requestExecutor = new ThreadPoolExecutor(coreThreads,coreThreads,0, TimeUnit.SECONDS, queue,new NamedThreadFactory("RequestThread-"));
        // The scheduler only waits out the delay and then hands the task to the request executor.
        scheduler = Executors.newScheduledThreadPool(30);
        instantExecutor = Executors.newCachedThreadPool(new NamedThreadFactory("InstantRequestThread-"));
    }

    private ExecutorService executor = requestExecutor;

    //用来单例的线程安全的辅助类
    private static class Holder {
        /**
         * The holder class is initialized on the first getInstance call, and the JVM makes that
         * initialization happen once across threads.
         */
        private static RequestDispatcher INSTANCE = new RequestDispatcher();
    }

    private RequestPool requestPool;


    public static RequestDispatcher getInstance() {
        return Holder.INSTANCE;
    }

    private RequestDispatcher() {
        requestPool = new RequestPool();
    }

    @Override
    public synchronized void deliver(final AdRequest2 request) {
        // cacheRequest is null when the key has no entry. isDuplicate then returns true, which
        // skips the checks that would dereference it.
        AdRequest2 cacheRequest = getRequest(request.getAdKey());
        if (!isDuplicate(request,cacheRequest)) {
            // If the pooled request is running and started more than 60000 ms ago, it is cancelled
            // and the new one proceeds. For example, 30000 ms elapsed is not more than 60000, so
            // deliver returns without scheduling or storing the new request. A pooled request that
            // is not running is simply cancelled.
            if (cacheRequest.isRunning()) {
                if (System.currentTimeMillis() - cacheRequest.getRequestTime() > 60000L) {
                    cacheRequest.cancel();
                    Logger.debug(TAG, "广告位 key=" + request.getAdKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 请求超时="+(System.currentTimeMillis() - cacheRequest.getRequestTime()));
                } else {
                    Logger.debug(TAG, "广告位 key=" + cacheRequest.getAdKey() + ",cacheRequest.mSequence=" + cacheRequest.getSequence() + " 正在请求中,,request.mSequence=" + request.getSequence() + "同一时刻不能再次请求 ");
                    return;
                }
            } else {
                cacheRequest.cancel();
                Logger.debug(TAG, "广告位 key=" + request.getAdKey() + "有新的请求,缓存池里的请求cacheRequest.mSequence=" + cacheRequest.getSequence() + " 被设置成取消 ");
            }
        }
        // A retry from dispatch arrives here with its own sequence, so isDuplicate lets it
        // through, and its priority is LOW by then.
        if (request.getPriority() == AdRequest2.Priority.IMMEDIATE) {
            Logger.debug(TAG,"广告位 key=" + request.getAdKey() + ",request.mSequence=" + request.getSequence() +" 请求立即执行 ");
            instantExecutor.execute(request.getTask());
        } else {
            scheduler.schedule(new Runnable() {
                @Override
                public void run() {
                    executor.execute(request.getTask());
                }
            }, request.computeDelay(), TimeUnit.SECONDS);
        }


        Logger.debug(TAG,"广告位 key=" + request.getAdKey() + ",request.mSequence=" + request.getSequence() +" 请求进入请求池 ");
        // This replaces any older request under the same key, so later lookups and removeRequest
        // see this one.
        requestPool.putRequest(request.getAdKey(), request);
    }

    /**
     * Removes the pool entry only while it is this request, so a newer request stored under the
     * same key stays.
     */
    public synchronized void removeRequest(AdRequest2 request) {
        if (requestPool.getRequest(request.getAdKey()) == request) {
            requestPool.removeRequest(request.getAdKey());
        }
    }

    private boolean isDuplicate(AdRequest2 request1, AdRequest2 request2) {
        // This is true when there is no pooled request, or when the pooled one carries the same
        // sequence, for example a request re-delivering itself on retry.
        return request2 == null || request2.getSequence().equals(request1.getSequence());
    }


    public RequestPool getRequestPool() {
        return requestPool;
    }



    public AdRequest2 getRequest(String key) {
        return requestPool.getRequest(key);
    }


    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount = new AtomicInteger(1);

        private String namePrefix;

        public NamedThreadFactory(String namePrefix) {
            this.namePrefix = namePrefix;
        }

        public Thread newThread(final Runnable r) {
            return new BackgroundThread(r, threadCount.getAndIncrement(), namePrefix);
        }
    }

    private static class BackgroundThread extends Thread {
        public BackgroundThread(Runnable runnable, int count, String namePrefix) {
            super(runnable);
            setName(namePrefix + count);
        }

        @Override
        public void run() {
            // The priority is set from inside the new thread, so it applies to that worker rather
            // than to the creating thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            super.run();
        }
    }


}
