package com.bumptech.glide.g.a;

/**
 * Stand-in for Glide's transition type (under its shrunk name); carries nothing.
 */
public interface c<R> {
}
