package com.lanrato.riversdk.router;

import java.util.HashMap;
import java.util.Map;

/**
 * Finds the service registered for a route path (RouterUtils' brand, language, UI and privacy
 * dialog paths); navigate() gives null when nothing is registered, and the caller falls back to
 * its default. Nothing in this SDK registers a service, so every path falls back.
 */
public class ServiceRouter {
    private static final ServiceRouter instance = new ServiceRouter();

    private final Map<String, Object> services = new HashMap<>();

    private ServiceRouter() {
    }

    public static ServiceRouter instance() {
        return instance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * A route to one path.
     */
    public class Postcard {
        private final String path;

        private Postcard(String path) {
            this.path = path;
        }

        public Object navigate() {
            return services.get(path);
        }
    }
}
