package com.bumptech.glide.g.b;

import com.bumptech.glide.g.a.c;

/**
 * Stand-in for the Glide target type (under its shrunk name) that TabItemView subclasses;
 * support.image.ImageLoader calls a(drawable, transition) with the loaded image.
 */
public abstract class g<Z> {
    public abstract void a(Z resource, c<? super Z> transition);
}
