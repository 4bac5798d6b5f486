/*
 * Groups two nested holders, one for the home screen and one for the fill-in form. Their public
 * fields can be changed freely and nothing checks them.
 */
package com.dratetia.module.feedback.model;

/**
 * The server's settings of the feedback screens.
 */
public class FeedbackConfig {
    public HomeConfig homeConfig;
    public FillFeedbackConfig fillFeedbackConfig;

    public static class HomeConfig {
        public String qaUrl;
    }

    public static class FillFeedbackConfig {
        /**
         * Each flag is false until something sets it to true.
         */
        public boolean showContact;
        public boolean showIssueCategory;
        public boolean showCarNumber;
    }
}
