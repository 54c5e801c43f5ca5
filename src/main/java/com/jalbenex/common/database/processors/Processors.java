/*
 * Adapts fixed-arity processors of one to five arguments into a single Processor<Object[], R>
 * shape, so every arity can go through one array-taking code path. Each toProcessor overload wraps
 * the function in a matching Array*Processor. That wrapper checks that the array is non-null and
 * of the exact length, casts each slot to its type parameter in order, and calls the wrapped
 * function with the same database.
 */
package com.jalbenex.common.database.processors;

import android.database.sqlite.SQLiteDatabase;

public final class Processors {

    /**
     * The throwing constructor blocks instantiation of this static utility holder, even through
     * reflection.
     */
    private Processors() {
        throw new IllegalStateException("No instances!");
    }

    /**
     * Returns a fresh wrapper on every call with no caching, so each call allocates one small
     * object.
     */
    public static <T, R> Processor<Object[], R> toProcessor(Processor<T, R> f) {
        return new ArrayProcessor<T, R>(f);
    }

    public static <T1, T2, R> Processor<Object[], R> toProcessor(Processor2<T1, T2, R> f) {
        return new Array2Processor<T1, T2, R>(f);
    }

    public static <T1, T2, T3, R> Processor<Object[], R> toProcessor(Processor3<T1, T2, T3, R> f) {
        return new Array3Processor<T1, T2, T3, R>(f);
    }

    public static <T1, T2, T3, T4, R> Processor<Object[], R> toProcessor(Processor4<T1, T2, T3, T4, R> f) {
        return new Array4Processor<T1, T2, T3, T4, R>(f);
    }

    public static <T1, T2, T3, T4, T5, R> Processor<Object[], R> toProcessor(Processor5<T1, T2, T3, T4, T5, R> f) {
        return new Array5Processor<T1, T2, T3, T4, T5, R>(f);
    }

    /**
     * The wildcards on the field allow wrapping a processor that accepts a supertype of T or
     * returns a subtype of R without casts.
     */
    static final class ArrayProcessor<T, R> implements Processor<Object[], R> {

        final Processor<? super T, ? extends R> f;

        ArrayProcessor(Processor<? super T, ? extends R> f) {
            this.f = f;
        }

        @Override
        public R apply(SQLiteDatabase database, Object[] args) throws Exception {
            if (args == null) {
                throw new IllegalArgumentException("Array can not be null");
            }
            // The length is checked exactly rather than as a minimum, so extra trailing arguments
            // are rejected as well as missing ones.
            if (args.length != 1) {
                throw new IllegalArgumentException("Array of size 1 expected but got " + args.length);
            }
            // The cast is unchecked because of erasure: a wrongly typed element passes here and
            // only surfaces as a ClassCastException once f's implementation uses it as its
            // concrete type.
            @SuppressWarnings("unchecked") T t = (T) args[0];
            return f.apply(database, t);
        }
    }

    static final class Array2Processor<T1, T2, R> implements Processor<Object[], R> {

        final Processor2<? super T1, ? super T2, ? extends R> f;

        Array2Processor(Processor2<? super T1, ? super T2, ? extends R> f) {
            this.f = f;
        }

        @Override
        public R apply(SQLiteDatabase database, Object[] args) throws Exception {
            if (args == null) {
                throw new IllegalArgumentException("Array can not be null");
            }
            if (args.length != 2) {
                throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
            }

            // Slots map by position, args[0] to t1 and args[1] to t2, matching the order in which
            // AbsDatabaseManager packs them.
            @SuppressWarnings("unchecked") T1 t1 = (T1) args[0];
            @SuppressWarnings("unchecked") T2 t2 = (T2) args[1];
            return f.apply(database, t1, t2);
        }
    }

    static final class Array3Processor<T1, T2, T3, R> implements Processor<Object[], R> {

        final Processor3<? super T1, ? super T2, ? super T3, ? extends R> f;

        Array3Processor(Processor3<? super T1, ? super T2, ? super T3, ? extends R> f) {
            this.f = f;
        }

        @Override
        public R apply(SQLiteDatabase database, Object[] args) throws Exception {
            if (args == null) {
                throw new IllegalArgumentException("Array can not be null");
            }
            // For example, a 2-element array arriving here throws IllegalArgumentException before
            // any element is read, so the wrapped function never sees partial input.
            if (args.length != 3) {
                throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
            }

            @SuppressWarnings("unchecked") T1 t1 = (T1) args[0];
            @SuppressWarnings("unchecked") T2 t2 = (T2) args[1];
            @SuppressWarnings("unchecked") T3 t3 = (T3) args[2];
            return f.apply(database, t1, t2, t3);
        }
    }

    static final class Array4Processor<T1, T2, T3, T4, R> implements Processor<Object[], R> {

        final Processor4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> f;

        Array4Processor(Processor4<? super T1, ? super T2, ? super T3, ? super T4, ? extends R> f) {
            this.f = f;
        }

        @Override
        public R apply(SQLiteDatabase database, Object[] args) throws Exception {
            if (args == null) {
                throw new IllegalArgumentException("Array can not be null");
            }
            // The null and length checks run before the wrapped function is called, so a malformed
            // call never reaches the database.
            if (args.length != 4) {
                throw new IllegalArgumentException("Array of size 2 expected but got " + args.length);
            }

            @SuppressWarnings("unchecked") T1 t1 = (T1) args[0];
            @SuppressWarnings("unchecked") T2 t2 = (T2) args[1];
            @SuppressWarnings("unchecked") T3 t3 = (T3) args[2];
            @SuppressWarnings("unchecked") T4 t4 = (T4) args[3];
            return f.apply(database, t1, t2, t3, t4);
        }
    }

    static final class Array5Processor<T1, T2, T3, T4, T5, R> implements Processor<Object[], R> {

        final Processor5<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? extends R> f;

        Array5Processor(Processor5<? super T1, ? super T2, ? super T3, ? super T4, ? super T5, ? extends R> f) {
            this.f = f;
        }

        @Override
        public R apply(SQLiteDatabase database, Object[] args) throws Exception {
            if (args == null) {
                throw new IllegalArgumentException("Array can not be null");
            }
            if (args.length != 5) {
                throw new IllegalArgumentException("Array of size 5 expected but got " + args.length);
            }

            // Element i goes to the i-th parameter; a null element is passed through as null,
            // since the casts accept null.
            @SuppressWarnings("unchecked") T1 t1 = (T1) args[0];
            @SuppressWarnings("unchecked") T2 t2 = (T2) args[1];
            @SuppressWarnings("unchecked") T3 t3 = (T3) args[2];
            @SuppressWarnings("unchecked") T4 t4 = (T4) args[3];
            @SuppressWarnings("unchecked") T5 t5 = (T5) args[4];
            return f.apply(database, t1, t2, t3, t4, t5);
        }
    }

}
