/*
 * Checks that HomeKeyWatcher, once given a listener and registered, turns close-system-dialogs
 * broadcasts into callbacks. A "homekey" reason calls onHomeKey and "recentapps" calls
 * onRecentApps. A broadcast with any other reason, or with no reason extra, reaches neither.
 */
package com.ralrodor.face.projector;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HomeKeyWatcherTest {

    @Test
    public void homeAndRecentsReachListenerOtherReasonsDoNot() {
        final List<String> heard = new ArrayList<>();
        HomeKeyWatcher watcher = new HomeKeyWatcher(TestSupport.app());
        watcher.setListener(new HomeKeyWatcher.HomeKeyListener() {
            @Override
            public void onHomeKey() {
                heard.add("home");
            }

            @Override
            public void onRecentApps() {
                heard.add("recents");
            }
        });
        // setListener comes first so that the callbacks have somewhere to go when the broadcasts
        // below are delivered.
        watcher.register();

        // "voiceinteraction" stands for every reason the watcher must ignore.
        for (String reason : new String[]{"homekey", "recentapps", "voiceinteraction"}) {
            TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        }
        // A broadcast without the "reason" extra must not trigger either callback.
        TestSupport.app().sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        // Robolectric queues the broadcasts on the main looper, and idling runs their delivery
        // before the assertion.
        TestSupport.idle();

        // List equality checks both that exactly two callbacks fired and that they came in sending
        // order.
        assertEquals(Arrays.asList("home", "recents"), heard);
    }
}
