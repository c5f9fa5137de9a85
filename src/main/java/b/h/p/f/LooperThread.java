/*
 * Runs an Android Looper on a dedicated thread and exposes a LooperHandler created on that thread.
 * start creates the thread, launches LoopRunnable and blocks until the looper is prepared and the
 * handler exists. The lock and looperReady carry that handshake. looperHandler is volatile so that
 * callers on other threads see the value assigned by the loop thread.
 */
package b.h.p.f;

import android.os.Looper;

public class LooperThread {
    protected volatile LooperHandler looperHandler;
    private boolean looperReady;
    private final Object lock;
    private final Runnable loopRunnable;
    private Thread thread;
    public int threadId;

    class LoopRunnable implements Runnable {
        public void run() {
            Looper.prepare();
            // createHandler is called on the loop thread after Looper.prepare, so subclasses
            // overriding it build their handler there.
            looperHandler = createHandler();
            synchronized (lock) {
                // The flag is set and notified under the lock, so awaitReady cannot miss the
                // signal between its check and its wait.
                looperReady = true;
                lock.notify();
            }
            // Blocks until the looper quits; the flag and handler are cleared only afterwards.
            Looper.loop();
            looperReady = false;
            looperHandler = null;
        }
    }

    public LooperThread() {
        this.looperReady = false;
        this.lock = new Object();
        this.loopRunnable = new LoopRunnable();
    }

    void shutdown() {
        this.looperReady = false;
        // myLooper returns the calling thread's looper, so this quits a looper only when called
        // from a thread that has one.
        Looper myLooper = Looper.myLooper();
        if (myLooper != null) {
            myLooper.quit();
        }
        // Interrupt and join failures are swallowed. thread is nulled regardless, so a later start
        // builds a new thread.
        try {
            if (this.thread != null) {
                if (!this.thread.isInterrupted()) {
                    this.thread.interrupt();
                }
                this.thread.join();
            }
        } catch (Exception unused) {
        }
        this.thread = null;
    }

    private void awaitReady() {
        synchronized (this.lock) {
            // Loops on the flag to survive spurious wakeups; interrupts are ignored and waiting
            // continues.
            while (!this.looperReady) {
                try {
                    this.lock.wait();
                } catch (InterruptedException unused) {
                }
            }
        }
    }

    protected LooperHandler createHandler() {
        return new LooperHandler(this);
    }

    protected final void runDirect(Runnable runnable) {
        if (runnable != null) {
            runnable.run();
        }
    }

    public final boolean isRunning() {
        return this.looperReady && this.thread != null && this.thread.isAlive();
    }

    public final void start(int id) {
        // Does nothing while a looper is already ready; threadId changes only when a new thread is
        // created.
        if (!this.looperReady) {
            if (this.thread == null) {
                this.threadId = id;
                this.thread = new Thread(this.loopRunnable, "vk-video-render-thread-" + id);
            }
            // Thread.start throws if this thread object was already started, so a restart relies
            // on shutdown having nulled it.
            this.thread.start();
            awaitReady();
        }
    }
}
