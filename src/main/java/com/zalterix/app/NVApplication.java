/*
 * Keeps each service in a map by name and builds a service the first time its name is asked for,
 * so later calls get the same object. getService is synchronized, so two threads asking for a new
 * name at the same time still create only one instance.
 */
package com.zalterix.app;

import android.app.Application;
import android.content.Context;

import com.zalterix.account.AccountService;
import com.zalterix.config.ConfigService;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.logging.LoggingService;
import com.zalterix.util.statistics.StatisticsService;
import com.zalterix.wallet.MembershipService;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the app's services by name, each made once on first use.
 */
public class NVApplication extends Application implements NVContext {
    private final Map<String, Object> services = new HashMap<>();

    @Override
    public Context getContext() {
        return this;
    }

    @Override
    public synchronized Object getService(String name) {
        Object service = services.get(name);
        // createService never returns null, so a cached entry is never rebuilt. An unknown name
        // throws IllegalArgumentException and caches nothing.
        if (service == null) {
            service = createService(name);
            services.put(name, service);
        }
        return service;
    }

    private Object createService(String name) {
        switch (name) {
            case "account":
                // Services that need a context get the application, so they can outlive any
                // activity.
                return new AccountService(this);
            case "membership":
                return new MembershipService(this);
            case "config":
                return new ConfigService(this);
            case "api":
                return new ApiService(this);
            case "logging":
                return new LoggingService();
            case "statistics":
                return new StatisticsService();
            default:
                throw new IllegalArgumentException("no service " + name);
        }
    }
}
