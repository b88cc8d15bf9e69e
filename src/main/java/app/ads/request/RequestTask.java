package app.ads.request;

import androidx.annotation.NonNull;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base Task  called by dispatcher to run on thread pool.
 *
 * 
 */
public abstract class RequestTask implements Runnable, Comparable<RequestTask> {

    @NonNull
    public AdRequest2 request;

    private CountDownLatch doneLatch = new CountDownLatch(1);

    protected abstract void execute();

    /**
     * A fresh latch lets the same task object run again on a retry.
     */
    private void resetLatch() {
        doneLatch = new CountDownLatch(1);
    }

    public void updateState(int state) {
        request.setLoadState(state);
        finish(false);
    }

    //调用该方法表示该请求已经成功完成
    public void complete() {
        finish(true);
    }

    @Override
    public void run() {
        request.setStatus(AdRequest2.Status.RUNNING);
        execute();
        // Blocks the worker until complete or updateState is called, or for at most 3 minutes,
        // after which the request counts as failed. With one request thread, this serializes
        // non-immediate requests.
        try {
            if (doneLatch != null && !doneLatch.await(3, TimeUnit.MINUTES)) {
                finish(false);
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        resetLatch();
    }

    @Override
    public int compareTo(@NonNull RequestTask requestTask) {
        AdRequest2.Priority left = request.getPriority();
        AdRequest2.Priority right = requestTask.request.getPriority();

        return left == right ?
                request.getSequence() - requestTask.request.getSequence() :
                right.ordinal() - left.ordinal();
    }

    /**
     * Records the status before dispatch, because dispatch chooses between retry and removal from
     * that status.
     */
    private void finish(boolean success) {
        synchronized (this) {
            if (doneLatch != null) {
                request.setStatus(success ? AdRequest2.Status.SUCCESS : AdRequest2.Status.FAILURE);
                doneLatch.countDown();
                request.dispatch();
            }
        }

    }

}
