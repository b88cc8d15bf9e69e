/*
 * Drives the RequestDispatcher singleton with AdRequest2 objects whose tasks record their key in
 * runs, may block on a latch, and then finish or fail with a chosen state. Latches keep the
 * request thread busy so that later deliveries queue up. waitFor polls until the dispatcher has
 * acted, because tasks run on the dispatcher's own threads. The tests cover run order by priority,
 * retries after failure, a second request for the same key, and the pool's sequence counter.
 */
package app.ads.request;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestDispatcherTest {
    private final List<String> runs = new CopyOnWriteArrayList<>();
    private final RequestDispatcher dispatcher = RequestDispatcher.getInstance();

    /** A task that records its run, waits for gate (if any), then succeeds or fails. */
    private AdRequest2 request(final String key, AdRequest2 r, AdRequest2.Priority priority,
                               final CountDownLatch gate, final int failWith) {
        r.setPriority(priority);
        r.setTask(new RequestTask() {
            @Override
            protected void execute() {
                runs.add(key);
                request.markRequestTime();
                try {
                    // The gate is awaited for at most 10 s, so a test that never opens it still
                    // lets the thread go on.
                    if (gate != null) gate.await(10, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
                // A failWith of 1 finishes through complete(). Any other value goes to updateState
                // as a failure state, for example 0 for a plain failure or -1, which the dead
                // request below treats as cancellation.
                if (failWith == 1) complete(); else updateState(failWith);
            }
        });
        return r;
    }

    private AdRequest2 request(String key, AdRequest2.Priority priority, CountDownLatch gate) {
        return request(key, new AdRequest2(key), priority, gate, 1);
    }

    private static void waitFor(String what, java.util.function.BooleanSupplier done) throws Exception {
        // Polls at most 500 times at 20 ms, about 10 s, then asserts once more so that a timeout
        // fails with the given message.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) Thread.sleep(20);
        assertTrue(what, done.getAsBoolean());
    }

    @Test
    public void priorityOrderOnTheRequestThread() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        CountDownLatch immediateGate = new CountDownLatch(1);
        // busy holds the request thread until gate opens, so the next four deliveries have to wait
        // in the executor's queue.
        dispatcher.deliver(request("busy", AdRequest2.Priority.NORMAL, gate));
        waitFor("busy runs", () -> runs.contains("busy"));
        dispatcher.deliver(request("low", AdRequest2.Priority.LOW, null));
        dispatcher.deliver(request("normal1", AdRequest2.Priority.NORMAL, null));
        dispatcher.deliver(request("high", AdRequest2.Priority.HIGH, null));
        dispatcher.deliver(request("normal2", AdRequest2.Priority.NORMAL, null));
        ThreadPoolExecutor executor = (ThreadPoolExecutor) RequestDispatcher.requestExecutor;
        waitFor("4 queued", () -> executor.getQueue().size() == 4);
        // IMMEDIATE does not wait for the busy request thread
        dispatcher.deliver(request("now", AdRequest2.Priority.IMMEDIATE, immediateGate));
        waitFor("immediate runs", () -> runs.contains("now"));
        immediateGate.countDown();
        gate.countDown();
        waitFor("all ran", () -> runs.size() == 6);
        // Once released, the queued requests run by priority: HIGH, then NORMAL, then LOW. normal1
        // before normal2 shows that equal priorities keep delivery order; now had already run
        // second.
        assertEquals("[busy, now, high, normal1, normal2, low]", runs.toString());
        waitFor("pool emptied", () -> dispatcher.getRequest("low") == null && dispatcher.getRequest("busy") == null);
    }

    @Test
    public void failedRequestRetriesAtLowPriorityThenLeavesThePool() throws Exception {
        AdRequest2 twice = request("retry2", new AdRequest2("retry2"), AdRequest2.Priority.HIGH, null, 0);
        dispatcher.deliver(twice);
        // A request built with only a key that fails every time runs three times, once plus two
        // retries, and by then its priority has been lowered to LOW.
        waitFor("3 runs", () -> runs.size() == 3);
        assertEquals(AdRequest2.Priority.LOW, twice.getPriority());

        runs.clear();
        // With 1 as the constructor's second argument the failing request runs twice, which is one
        // retry.
        dispatcher.deliver(request("retry1", new AdRequest2("retry1", 1), AdRequest2.Priority.NORMAL, null, 0));
        waitFor("2 runs", () -> runs.size() == 2);

        runs.clear();
        CountDownLatch g = new CountDownLatch(1);
        AdRequest2 dead = request("dead", new AdRequest2("dead"), AdRequest2.Priority.NORMAL, g, -1);
        dispatcher.deliver(dead);
        // Waits until the request is pooled before letting it fail, so the removal checked below
        // is done by the dispatcher.
        waitFor("pooled", () -> dispatcher.getRequest("dead") == dead);
        g.countDown(); // a cancelled request (state -1) fails once and is not retried
        waitFor("dropped", () -> runs.size() == 1 && dispatcher.getRequest("dead") == null);
        assertTrue(dead.isCancelled());
        Thread.sleep(300);
        assertEquals(1, runs.size());
    }

    @Test
    public void newRequestForAKeyReplacesOrYieldsToTheCachedOne() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        AdRequest2 running = request("k", AdRequest2.Priority.IMMEDIATE, gate);
        dispatcher.deliver(running);
        waitFor("running", running::isRunning);
        AdRequest2 late = request("k", AdRequest2.Priority.IMMEDIATE, null);
        dispatcher.deliver(late); // running for less than 60 s: the new one is dropped
        // The cached request stays and is not cancelled, and runs ends as [k], so the late request
        // never runs.
        assertSame(running, dispatcher.getRequest("k"));
        assertFalse(running.isCancelled());
        gate.countDown();
        waitFor("k done", () -> dispatcher.getRequest("k") == null);
        assertEquals("[k]", runs.toString());

        CountDownLatch busy = new CountDownLatch(1);
        dispatcher.deliver(request("block", AdRequest2.Priority.NORMAL, busy));
        waitFor("blocked", () -> runs.contains("block"));
        AdRequest2 waiting = request("w", AdRequest2.Priority.NORMAL, null);
        dispatcher.deliver(waiting);
        AdRequest2 newer = request("w", AdRequest2.Priority.NORMAL, null);
        dispatcher.deliver(newer); // the waiting one is cancelled and replaced
        assertTrue(waiting.isCancelled());
        assertSame(newer, dispatcher.getRequest("w"));
        busy.countDown();
        waitFor("w done", () -> dispatcher.getRequest("w") == null && dispatcher.getRequest("block") == null);
    }

    @Test
    public void poolSequenceGrowsAndWrapsToOne() throws Exception {
        RequestPool pool = new RequestPool();
        assertEquals(1, pool.nextSequence());
        assertEquals(2, pool.nextSequence());
        // Sets the private counter to Integer.MAX_VALUE to check that the next number restarts at
        // 1 instead of overflowing.
        Field f = RequestPool.class.getDeclaredField("sequence");
        f.setAccessible(true);
        ((AtomicInteger) f.get(pool)).set(Integer.MAX_VALUE);
        assertEquals(1, pool.nextSequence());
        assertEquals(2, pool.nextSequence());

        AdRequest2 first = new AdRequest2("s");
        AdRequest2 second = new AdRequest2("s");
        // Each AdRequest2 takes a sequence number as it is built, so a later request has the
        // larger number.
        assertTrue(second.getSequence() > first.getSequence());
        pool.putRequest("", first);
        assertNull(pool.getRequest(""));
    }
}
