/*
 * Records the calls made on a dynamic proxy of a view interface and lets a test wait for a given
 * one. Calls from any thread go into one list guarded by its own lock, and await runs the main
 * looper between scans so that calls a presenter posts there get made.
 */
package com.jalbenex.realbird.ireader;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a stand-in for any presenter view interface that records every call, and waits on
 * the main looper for the calls a presenter posts there.
 */
public final class ViewCalls {

    /**
     * Each entry is the method name followed by the call's arguments; entries are never removed.
     */
    private final List<Object[]> calls = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T as(Class<T> type) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) -> {
            // Object methods are answered here and not recorded: equals is identity, hashCode is 0
            // and toString is "view".
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0] : method.getName().equals("hashCode") ? 0 : "view";
            }
            synchronized (calls) {
                Object[] call = new Object[(args == null ? 0 : args.length) + 1];
                call[0] = method.getName();
                if (args != null) System.arraycopy(args, 0, call, 1, args.length);
                calls.add(call);
            }
            // Every recorded call returns null, so only methods returning void or an object can be
            // called; a primitive return type would make the proxy call throw.
            return null;
        });
    }

    /** The arguments of the n-th call (from 0) of the named method, once the main looper has run it. */
    public Object[] await(String name, int n) throws InterruptedException {
        // Waits up to 30 s, in rounds about 20 ms apart.
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            int seen = 0;
            synchronized (calls) {
                for (Object[] call : calls) {
                    // Any onLoadError seen during a scan fails the test at once with its first two
                    // arguments, whichever call is awaited.
                    if (call[0].equals("onLoadError")) fail("view error " + call[1] + "/" + call[2]);
                    // seen counts only calls of the awaited name, so n = 1 returns the second such
                    // call.
                    if (call[0].equals(name) && seen++ == n) return call;
                }
            }
            Thread.sleep(20);
        }
        fail("no call " + name + " #" + n);
        return null;
    }
}
