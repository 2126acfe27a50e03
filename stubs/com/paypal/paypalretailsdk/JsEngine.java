package com.paypal.paypalretailsdk;

import com.eclipsesource.v8.JavaCallback;
import com.eclipsesource.v8.V8;
import com.eclipsesource.v8.V8Array;
import com.eclipsesource.v8.V8Object;
import com.paypal.manticore.IManticoreTypeConverter;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Stand-in for the card-reader SDK's engine behind PayPalRetailObject.getEngine(): the JS runtime
 * (global object, named classes from JsCore), its executor and its type converter. Work the JS side
 * does later (a reader answering, a card being read) runs on one "js-event-loop" thread, inside the
 * executor like every other access, so JS callbacks reach Java on that thread.
 */
public class JsEngine {
    private final Executor executor = new Executor();
    private final TypeConverter converter = new TypeConverter();
    private final V8Array emptyArray = new V8Array();
    final V8 global = new V8();
    final Map<String, JavaCallback> constructors = new HashMap<>();
    private final ScheduledExecutorService eventLoop = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "js-event-loop");
        thread.setDaemon(true);
        return thread;
    });

    JsEngine() {
        new JsCore(this);
    }

    public Executor getExecutor() {
        return executor;
    }

    public IManticoreTypeConverter getConverter() {
        return converter;
    }

    /** Runs the named JS constructor; a class the bundle does not define gives a plain object. */
    public V8Object createJsObject(String className, V8Array args) {
        JavaCallback constructor = constructors.get(className);
        if (constructor == null) {
            return new V8Object().add("_native", className);
        }
        return (V8Object) constructor.invoke(null, args == null ? emptyArray : args);
    }

    public V8Object createJsObject() {
        return new V8Object();
    }

    public V8Array createJsArray() {
        return new V8Array();
    }

    /** Shared argument list for calls without arguments; never pushed into. */
    public V8Array getEmptyArray() {
        return emptyArray;
    }

    public V8Object getJsObject(String name) {
        return (V8Object) global.get(name);
    }

    public V8Object getJSClass(String name) {
        return (V8Object) global.get(name);
    }

    /** Queues JS work to run after delayMs on the event loop, holding the executor. */
    void later(long delayMs, final Runnable task) {
        eventLoop.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    executor.run(task);
                } catch (RuntimeException e) {
                    e.printStackTrace(); // an uncaught JS error ends only its own task
                }
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /** One lock for the runtime; re-entrant, since wrappers call run inside run and from callbacks. */
    public static class Executor {
        private final ReentrantLock lock = new ReentrantLock();

        public void run(Runnable task) {
            lock.lock();
            try {
                task.run();
            } finally {
                lock.unlock();
            }
        }

        public <T> T run(Callable<T> task) {
            lock.lock();
            try {
                return task.call();
            } catch (RuntimeException e) {
                throw e;
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                lock.unlock();
            }
        }
    }
}
