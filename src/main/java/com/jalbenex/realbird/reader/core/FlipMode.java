/*
 * Page-turn effects; ReaderView maps each one to its own animation class.
 */
package com.jalbenex.realbird.reader.core;

public enum FlipMode {

    NONE,

    SIMULATION,

    COVER,

    SLIDE,

    SCROLL
}
