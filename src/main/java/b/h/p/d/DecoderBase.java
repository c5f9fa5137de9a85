package b.h.p.d;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs a decoder's decode() on its own worker thread and reports the result to a callback. */
public abstract class DecoderBase {
    public interface Callback {
        void onStart();

        void onResult(boolean success);
    }

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    protected abstract boolean isReady();

    public abstract boolean decode();

    /** Decodes on the worker thread and waits for it to end before returning. */
    public void deliverNow(Callback callback) {
        callback.onStart();
        boolean result = false;
        try {
            result = executor.submit(() -> isReady() && decode()).get();
        } catch (Exception ignored) {
        }
        callback.onResult(result);
    }

    public void shutdownExecutor() {
        executor.shutdownNow();
    }
}
