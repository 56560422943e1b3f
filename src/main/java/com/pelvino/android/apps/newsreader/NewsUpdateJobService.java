package com.pelvino.android.apps.newsreader;

import com.firebase.jobdispatcher.JobParameters;
import com.firebase.jobdispatcher.JobService;
import com.pelvino.android.apps.newsreader.injection.modules.DaggerHelper;
import com.pelvino.android.apps.newsreader.refresh.NewsReaderControl;

/**
 * Runs the "news_alerts" job: refreshes the config and the articles off the main thread, then
 * tells the dispatcher the job is done.
 */
public class NewsUpdateJobService extends JobService {

    @Override
    public boolean onStartJob(final JobParameters params) {
        final NewsReaderControl control = DaggerHelper.getNewsAppComponent(this).getNewsReaderControl();
        new Thread(() -> {
            final long start = System.currentTimeMillis();
            control.refreshData();
            DaggerHelper.getNewsAppComponent(this).getNotificationHelper().notifyNewArticles(start);
            jobFinished(params, false);
        }, "news_alerts").start();
        // The work goes on in the background thread.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Retry when the job was stopped before it finished.
        return true;
    }
}
