/*
 * A Handler that passes work to a LooperThread with two message codes: -1 carries a Runnable that
 * the owner runs, and -2 asks the owner to shut down. The owner is held through a weak reference,
 * so once it is collected, queued messages are dropped without effect.
 */
package b.h.p.f;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

public class LooperHandler extends Handler {
    protected WeakReference<LooperThread> threadRef;

    public LooperHandler(LooperThread owner) {
        this.threadRef = new WeakReference<LooperThread>(owner);
    }

    public void enqueue(Runnable runnable) {
        sendMessage(obtainMessage(-1, runnable));
    }

    protected boolean isOwnerRunning() {
        boolean running = false;
        if (this.threadRef != null) {
            LooperThread owner = this.threadRef.get();
            if (owner != null && owner.isRunning()) {
                running = true;
            }
        }
        return running;
    }

    public void quit() {
        sendMessage(obtainMessage(-2));
    }

    public void handleMessage(Message message) {
        int what = message.what;
        LooperThread owner = this.threadRef.get();
        if (owner != null) {
            if (what == -2) {
                owner.shutdown();
            } else if (what != -1) {
                // Any other code throws rather than being ignored.
                throw new RuntimeException("unknown message " + what);
            } else {
                owner.runDirect((Runnable) message.obj);
            }
        }
    }
}
