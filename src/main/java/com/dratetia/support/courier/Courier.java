package com.dratetia.support.courier;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dratetia.support.utils.log.Logger;

import java.util.HashMap;
import java.util.Map;

/**
 * Joins the app and its modules: opens a module's screen by its route (the intent action
 * "module.activity" that the screen declares in the manifest) and hands out the clients the app
 * registers.
 */
public class Courier {
    private static final Courier instance = new Courier();
    /**
     * Keyed by the interface class. A second registration for a type replaces the first.
     */
    private final Map<Class<?>, Object> clients = new HashMap<>();

    public static Courier getInstance() {
        return instance;
    }

    public <T> void registerClient(Class<T> type, T client) {
        clients.put(type, client);
    }

    public <T> T getClient(Class<T> type) {
        // Returns null when nothing is registered for the type.
        return type.cast(clients.get(type));
    }

    public void startActivity(Context context, CourierRequest request) {
        // The action is "module.activity": module "user" and activity "login" give "user.login".
        Intent intent = new Intent(request.getModuleName() + "." + request.getActivityName());
        // setPackage keeps the intent within this app, so another app declaring the same action is
        // never picked.
        intent.setPackage(context.getPackageName());
        if (request.getBundle() != null) {
            intent.putExtras(request.getBundle());
        }
        // A non-activity context needs NEW_TASK to start an activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Logger.log("no screen for " + intent.getAction());
        }
    }
}
