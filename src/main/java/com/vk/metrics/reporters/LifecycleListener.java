package com.vk.metrics.reporters;

import android.app.Activity;
import b.h.n.AppLifecycleDispatcher;

/** Runs the performance checkers while the app is in the foreground. */
class LifecycleListener extends AppLifecycleDispatcher.Listener {

    @Override
    public void onForegrounded(Activity activity) {
        PerformanceReporter.dispatchStart(PerformanceReporter.INSTANCE);
    }

    @Override
    public void onBackgrounded() {
        PerformanceReporter.dispatchStop(PerformanceReporter.INSTANCE);
    }
}
