package com.pelvino.android.apps.newsreader;

/**
 * The app's Application class (named in the manifest): the shortest concrete NewsReaderApplication.
 */
public class NewsApp extends NewsReaderApplication {
}
