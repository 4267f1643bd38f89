/*
 * Runs one AsyncTaskExecutor twice under Robolectric and records which thread each callback ran
 * on. The main looper is idled only after both runs, so the events show both onPreExecute calls
 * first and then the two results in call order.
 */
package com.bribevel.elm327.obd2.terminal;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskExecutorTest {

    @Test
    public void runsInOrderOffTheMainThreadAndHandsEachResultToTheMainThread() throws Exception {
        final List<String> events = Collections.synchronizedList(new ArrayList<String>());
        AsyncTaskExecutor task = new AsyncTaskExecutor() {
            private int runs;

            @Override
            public void onPreExecute() {
                events.add("pre on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }

            @Override
            public boolean doInBackground() {
                // runs counts the background calls, so only the first call can return true; "post
                // true" before "post false" in the expected list shows that the first result is
                // handed on first.
                runs++;
                return runs == 1 && Looper.myLooper() != Looper.getMainLooper();
            }

            @Override
            public void onPostExecute(boolean result) {
                events.add("post " + result + " on main " + (Looper.myLooper() == Looper.getMainLooper()));
            }
        };
        task.execute();
        task.execute();
        // both runs end before the main thread hands on either result
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("pre on main true", "pre on main true",
                "post true on main true", "post false on main true"), events);
    }
}
