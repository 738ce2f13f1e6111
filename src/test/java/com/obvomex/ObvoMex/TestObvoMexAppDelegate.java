package com.obvomex.ObvoMex;

import org.robolectric.TestLifecycleApplication;

import java.lang.reflect.Method;

/**
 * The app as the tests run it (robolectric.properties): after each test, the requests that its screens sent on their
 * own threads (the profile's blocking call, RestContext's background calls) are let finish, so that no answer of one
 * test lands in the next one, and a video player that the test left in front no longer counts as shown (it would hold
 * back the next test's dialogs), and the forum posts the test made are deleted (AppTestSupport.deleteNewPostsAfterTest).
 */
public class TestObvoMexAppDelegate extends ObvoMexAppDelegate implements TestLifecycleApplication {

    @Override
    public void beforeTest(Method method) {
    }

    @Override
    public void prepareTest(Object test) {
    }

    @Override
    public void afterTest(Method method) {
        AppDelegate.isVideoActivity = false;
        long end = System.currentTimeMillis() + 10000;
        while (requestRunning() && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                return;
            }
        }
        try {
            AppTestSupport.deleteNewPosts();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static boolean requestRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread == Thread.currentThread()) continue;
            for (StackTraceElement frame : thread.getStackTrace()) {
                if (frame.getClassName().startsWith("com.obvomex.ObvoMex.ui.fragment.BaseAPIListFragment")
                        || frame.getClassName().startsWith("com.obvomex.ObvoMex.data.RestContext")) return true;
            }
        }
        return false;
    }
}
