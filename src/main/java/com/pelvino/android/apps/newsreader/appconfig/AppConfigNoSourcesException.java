package com.pelvino.android.apps.newsreader.appconfig;

/**
 * Thrown when the app has no usable config with sources (no category picked yet, or an empty
 * config); the splash screen then routes to the country picker or the demo editor.
 */
public class AppConfigNoSourcesException extends RuntimeException {

    public AppConfigNoSourcesException() {
        super("No app config with sources");
    }
}
