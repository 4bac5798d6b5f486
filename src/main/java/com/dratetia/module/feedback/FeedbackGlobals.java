/*
 * Shared static state that the feedback screens read; the fill screen reads userRole when no form
 * config exists.
 */
package com.dratetia.module.feedback;

public class FeedbackGlobals {

    public static int pageSource = 0;

    public static String channel = null;

    public static int userRole;
}
