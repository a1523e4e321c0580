package gol.economy.utils;

import io.sentry.Sentry;
import io.sentry.SpanStatus;
import io.sentry.TransactionOptions;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

import lombok.extern.slf4j.Slf4j;

import org.bukkit.Bukkit;
import org.bukkit.event.Event;

@Slf4j
public class AsyncUtils {
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(task -> {
        var thread = new Thread(task, "Economy-Async");
        thread.setDaemon(true);
        return thread;
    });

    /**
     * Runs the task on the pool inside a Sentry transaction named after it; any Throwable it
     * throws goes to onError.
     */
    public static void runAsync(String name, Runnable task, Consumer<Throwable> onError) {
        EXECUTOR.execute(() -> {
            var options = new TransactionOptions();
            options.setBindToScope(true);
            var transaction = Sentry.startTransaction(name, "task", options);
            try {
                task.run();
            } catch (Throwable throwable) {
                transaction.setThrowable(throwable);
                transaction.setStatus(SpanStatus.INTERNAL_ERROR);
                onError.accept(throwable);
            } finally {
                transaction.finish();
            }
        });
    }

    /**
     * Fires the event off the calling thread, as asynchronous events must be.
     */
    public static void callEventAsync(Event event) {
        var name = event.getClass().getSimpleName();
        runAsync("call_event_" + name, () -> Bukkit.getPluginManager().callEvent(event),
                throwable -> log.error("Could not call {}", name, throwable));
    }
}
