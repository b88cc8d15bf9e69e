/*
 * Counts retry attempts against a maximum that defaults to 2 or comes from the constructor or
 * setMaxRetries.
 */
package app.ads.request;

import app.log.Logger;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 这个策略确定了请求失败时最多应该重试几次。
 *
 */
public class RetryPolicy {
    private final static String TAG = "ultra_adsdk";
    private final static int DEFAULT_RETRIES = 2;

    private AtomicInteger retryCount = new AtomicInteger(0);
    private int maxRetries;
    private long timestamp;

    public void setMaxRetries(int retries) {
        maxRetries = retries;
    }

    public RetryPolicy() {
        maxRetries = DEFAULT_RETRIES;
    }


    public RetryPolicy(int maxRetries) {
        this.maxRetries = maxRetries;
    }



    public long getTimestamp() {
        return timestamp;
    }

    public boolean shouldRetry() {
        // Every call counts as an attempt, even one answered false. With a limit of 2, successive
        // calls return true, true, false, false.
        int count = retryCount.incrementAndGet();
        Logger.debug(TAG, "retry count=" + count);
        return  count <= maxRetries;

    }

    public int getRetryCount() {
        return retryCount.get();
    }


}
