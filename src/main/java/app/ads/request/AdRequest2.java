/*
 * Models one ad request for an ad key, holding its priority, a sequence number taken from the
 * dispatcher's pool, its task, a load state, a status and a retry policy. A RequestTask sets the
 * status when it ends and then calls dispatch. If the request failed or paused and may still
 * retry, dispatch re-delivers it to RequestDispatcher at LOW priority. On success, or once retries
 * run out, it removes the request from the pool instead. computeDelay turns the load state into
 * the delay, in seconds, that the dispatcher schedules with.
 */
package app.ads.request;

import app.log.Logger;

/**
 * 基础请求类。
 * 它内嵌了处理逻辑。
 *
 * 
 */
public class AdRequest2 {

    private static final String TAG = "ultra_adsdk";

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE//紧急加载马上执行
    }

    public enum Status {
        SUCCESS,
        FAILURE,
        RUNNING,
        PAUSE
    }

    private String adKey;
    private Priority priority = Priority.NORMAL;
    private RequestTask task;
    private Integer mSequence;
    private int loadState;
    private long delaySeconds;
    private RetryPolicy retryPolicy;
    private Status status = Status.FAILURE;
    private boolean cancelled;
    private long requestTime;

    /**
     * A load state of -1 also cancels the request, so dispatch stops retrying it and computeDelay
     * gives it the largest delay.
     */
    public void setLoadState(int loadState) {
        this.loadState = loadState;
        if (loadState == -1) {
            this.cancel();
        }
    }

    public String getAdKey() {
        return adKey;
    }

    public long getRequestTime() {
        return requestTime;
    }


    // 返回的等待时间以秒为单位，状态 -1 时几乎不再执行
    public long computeDelay() {
        // Every state except -1 gives 0 seconds, and -1 gives Integer.MAX_VALUE seconds, which the
        // dispatcher passes to its scheduler as is. The value is also kept for toString.
        switch (loadState) {
            case 0:
                delaySeconds = 0;
                break;
            case 1:
                delaySeconds = 0;
                break;
            case 2:
                delaySeconds = 0;
                break;
            case -1:
                delaySeconds = Integer.MAX_VALUE;
                break;
            default:
                delaySeconds = 0;
                break;
        }

        Logger.debug(TAG, "广告位 key=" + getAdKey() + ",request.mSequence="+getSequence()+" 请求等待執行時間= " + delaySeconds);
        return delaySeconds;
    }

    public Priority getPriority() {
        return priority;
    }

    public Integer getSequence() {
        return mSequence;
    }

    public Status getStatus() {
        return status;
    }

    public RequestTask getTask() {
        return task;
    }

    public boolean isCancelled() {
        return cancelled;
    }

    /**
     * 这个请求是否正在请求数据
     * @return true，这个请求正在请求数据
     */
    public synchronized boolean isRunning() {
        return getStatus() == Status.RUNNING;
    }

    public void dispatch() {
        // Each call to shouldRetry uses up one attempt. With the default limit of 2, the first and
        // second failures re-deliver the request and the third removes it. A RUNNING status does
        // nothing here.
        if (status ==  Status.FAILURE || status == Status.PAUSE) {
            if (retryPolicy.shouldRetry() && !cancelled) {
                // LOW sorts the retried task behind waiting NORMAL, HIGH and IMMEDIATE tasks in
                // the request executor's priority queue, following RequestTask.compareTo.
                setPriority(AdRequest2.Priority.LOW);
                Logger.debug(TAG, "广告位 key=" + getAdKey() + ",request.mSequence="+getSequence()+" 请求需要重试，重新入队");
                RequestDispatcher.getInstance().deliver(this);
            } else {
                RequestDispatcher.getInstance().removeRequest(this);
            }
        } else if (status == Status.SUCCESS) {
            RequestDispatcher.getInstance().removeRequest(this);
        }
    }

    public void markRequestTime() {
        requestTime = System.currentTimeMillis();
    }

    @Override
    public String toString() {
        return "ConfigRequest{" +
                "priority=" + priority +
                ", task=" + task +
                ", result=" + status +
                ", failedPeriodic=" + delaySeconds +
                '}';
    }

    public AdRequest2(String adKey) {
        this.adKey = adKey;
        // The dispatcher treats two requests under one key with the same sequence as the same
        // request, so each new instance gets a fresh number.
        mSequence = RequestDispatcher.getInstance().getRequestPool().nextSequence();
        retryPolicy = new RetryPolicy();
    }

    public AdRequest2(String adKey, int maxRetries) {
        this.adKey = adKey;
        mSequence = RequestDispatcher.getInstance().getRequestPool().nextSequence();
        retryPolicy = new RetryPolicy(maxRetries);
    }



    public synchronized void setStatus(Status status) {
        this.status = status;
    }

    public void setPriority(Priority priority) {
        this.priority = priority;
    }

    public void setTask(RequestTask task) {
        // The task must be non-null, or the back-link assignment throws NullPointerException.
        this.task = task;
        this.task.request = this;
    }

    public void cancel() {
        // This only sets a flag. It does not stop a task that is already scheduled or running, and
        // dispatch reads the flag to decide whether to retry.
        cancelled = true;
    }
}
