/*
 * Supplies one process-wide ManagedExecutor whose inner ThreadPoolExecutor is built on the first
 * execute call and rebuilt whenever it has been shut down. getPool creates the wrapper with
 * double-checked locking on the volatile field. The wrapper then builds its pool while locked on
 * the same TAG string, using an unbounded queue and a factory that names its threads and sets
 * their priority.
 */
package com.rendanix.aoyuandata.common.executor;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolManager {
    private static final String TAG = ThreadPoolManager.class.getSimpleName();
    private static volatile ManagedExecutor pool;

    public static ManagedExecutor getPool() {
        if (pool == null) {
            synchronized (ThreadPoolManager.TAG) {
                if (pool == null) {
                    int size = Runtime.getRuntime().availableProcessors();
                    // Core size is the CPU count, maximum is three times that but at least 10, and
                    // idle timeout is 15000 ms; for example 4 CPUs give core 4 and maximum 12.
                    pool = new ManagedExecutor(size, Math.max(size * 3, 10), 15000);
                }
            }
        }
        return pool;
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private static final AtomicInteger poolNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final String namePrefix;
        private final int priority;

        NamedThreadFactory(int priority, String name) {
            this.priority = priority;
            this.group = Thread.currentThread().getThreadGroup();
            // poolNumber is static, so each factory gets its own number; the first factory names
            // its threads with its name followed by 1-thread-1, 1-thread-2, and so on.
            this.namePrefix = name + poolNumber.getAndIncrement() + "-thread-";
        }

        @Override
        public Thread newThread(Runnable r) {
            // A stack size of 0 leaves the JVM default; every thread is then made non-daemon and
            // given the factory's priority.
            Thread t = new Thread(this.group, r, this.namePrefix + this.threadNumber.getAndIncrement(), 0);
            if (t.isDaemon()) {
                t.setDaemon(false);
            }
            t.setPriority(this.priority);
            return t;
        }
    }

    public static class ManagedExecutor {
        private ThreadPoolExecutor executor;
        private int corePoolSize;
        private int maximumPoolSize;
        private int keepAliveTime;

        public ManagedExecutor(int coreThreads, int maximumPoolSize, int keepAliveTime) {
            this.corePoolSize = coreThreads;
            this.maximumPoolSize = maximumPoolSize;
            this.keepAliveTime = keepAliveTime;
        }

        public void execute(Runnable command) {
            // A null command is ignored without error.
            if (command != null) {
                if (executor == null || executor.isShutdown()) {
                    synchronized (TAG) {
                        // Rechecked inside the lock so a thread that waited does not replace a
                        // pool another thread has just created.
                        if (executor == null || executor.isShutdown()) {
                            executor = createExecutor();
                            executor.allowCoreThreadTimeOut(false);
                        }
                    }
                }
                executor.execute(command);
            }
        }

        private ThreadPoolExecutor createExecutor() {
            // AbortPolicy makes a rejected task throw RejectedExecutionException back to the
            // caller of execute.
            return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, keepAliveTime, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>(), new NamedThreadFactory(5, "csdn-pool-"), new ThreadPoolExecutor.AbortPolicy());
        }
    }
}
