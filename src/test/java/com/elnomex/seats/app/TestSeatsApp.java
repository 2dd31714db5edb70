package com.elnomex.seats.app;

import com.elnomex.seats.ble.ServerApi;

import java.io.IOException;

import standin.server.CloudServer;

/**
 * The real SeatsApp, with ServerApi's one setting pointed at the server stand-in before SeatsApp
 * starts (its start-up thread already talks to the server). One stand-in serves the whole run.
 */
public class TestSeatsApp extends SeatsApp {
    public static CloudServer server;

    @Override
    public void onCreate() {
        if (server == null) {
            try {
                server = new CloudServer().start();
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            ServerApi.baseUrl = server.getBaseUrl();
        }
        super.onCreate();
    }
}
