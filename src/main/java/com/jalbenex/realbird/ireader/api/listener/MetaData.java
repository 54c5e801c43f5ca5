package com.jalbenex.realbird.ireader.api.listener;

/**
 * Extra information a response may carry next to its data. No response fills it yet, so
 * listeners receive null.
 */
public class MetaData {
}
