// Stand-in for the thread pool library: only the members this app calls, over java.util.concurrent.
package work.thread;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPool {
    public static class Builder {
        int size;
        String name = "pool";
        int priority = Thread.NORM_PRIORITY;
        ThreadCallback callback;

        public static Builder create(int size) {
            Builder b = new Builder();
            b.size = size;
            return b;
        }

        public Builder setName(String name) {
            this.name = name;
            return this;
        }

        public Builder setPriority(int priority) {
            this.priority = priority;
            return this;
        }

        public Builder setCallback(ThreadCallback callback) {
            this.callback = callback;
            return this;
        }

        public ThreadPool build() {
            return new ThreadPool(this);
        }
    }

    public final String name;
    public final ThreadCallback callback;
    private final ExecutorService executor;

    ThreadPool(Builder b) {
        name = b.name;
        callback = b.callback;
        AtomicInteger count = new AtomicInteger();
        executor = Executors.newFixedThreadPool(b.size, r -> {
            Thread t = new Thread(r, b.name + "-" + count.incrementAndGet());
            t.setDaemon(true);
            t.setPriority(b.priority);
            return t;
        });
    }

    /** Runs r on the pool; the callback hears onStart, then onCompleted or onError, with the thread's name. */
    public void execute(Runnable r) {
        executor.execute(() -> {
            String thread = Thread.currentThread().getName();
            if (callback != null) {
                callback.onStart(thread);
            }
            try {
                r.run();
            } catch (Throwable t) {
                if (callback != null) {
                    callback.onError(thread, t);
                }
                return;
            }
            if (callback != null) {
                callback.onCompleted(thread);
            }
        });
    }

    /** Runs c on the pool, then hands its result or failure to cb on the main thread. */
    public <T> void async(Callable<T> c, ResultCallback<T> cb) {
        execute(() -> {
            Handler main = new Handler(Looper.getMainLooper());
            try {
                T result = c.call();
                main.post(() -> cb.onSuccess(result));
            } catch (Throwable t) {
                main.post(() -> cb.onFailed(t));
            }
        });
    }
}
