/*
 * Holds the module name, activity name and extras for one screen request; the builder fills a
 * single instance in place and build returns it.
 */
package com.dratetia.support.courier;

import android.os.Bundle;

/**
 * A screen of a module, by module and activity name, with its extras.
 */
public class CourierRequest {
    private String moduleName;
    private String activityName;
    private Bundle bundle;

    public String getModuleName() {
        return moduleName;
    }

    public String getActivityName() {
        return activityName;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public static class Builder {
        /**
         * The builder writes straight into this one object, so setters called after build still
         * change the returned request, and a second build returns the same object.
         */
        private final CourierRequest request = new CourierRequest();

        public Builder setModuleName(String moduleName) {
            request.moduleName = moduleName;
            return this;
        }

        public Builder setActivityName(String activityName) {
            request.activityName = activityName;
            return this;
        }

        public Builder setBundle(Bundle bundle) {
            request.bundle = bundle;
            return this;
        }

        public CourierRequest build() {
            return request;
        }
    }
}
