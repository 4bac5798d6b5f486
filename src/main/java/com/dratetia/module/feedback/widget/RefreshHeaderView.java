package com.dratetia.module.feedback.widget;

import android.content.Context;

import in.srain.cube.views.ptr.PtrClassicDefaultHeader;

/**
 * The pull-to-refresh header of the records list.
 */
public class RefreshHeaderView extends PtrClassicDefaultHeader {

    /**
     * This adds nothing to PtrClassicDefaultHeader and serves as its own type for the records
     * list.
     */
    public RefreshHeaderView(Context context) {
        super(context);
    }
}
