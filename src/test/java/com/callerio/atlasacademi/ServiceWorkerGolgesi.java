package com.callerio.atlasacademi;

import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Host set-up that Robolectric lacks (not part of the app): ServiceWorkerController.getInstance()
 * throws there, and Capacitor's Bridge asks for it. This stand-in controller takes the client and
 * does nothing, as no service worker runs under Robolectric.
 */
@Implements(ServiceWorkerController.class)
public class ServiceWorkerGolgesi {

    @Implementation
    protected static ServiceWorkerController getInstance() {
        return new ServiceWorkerController() {
            @Override
            public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                return null;
            }

            @Override
            public void setServiceWorkerClient(ServiceWorkerClient client) {
            }
        };
    }
}
