package com.teltaro.hotcleo;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the app in Robolectric, its host here, as Android does, and prints what the main screen
 * shows. Not one of the tests: run it with mvn -B -ntp test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() {
        // The host's media player plays the app's tracks as ten minutes long.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
        // setup() creates, starts and resumes the activity, so the printed values are those shown
        // after a normal launch.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int id : new int[] {R.id.jackpot, R.id.myCoins, R.id.bet}) {
            TextView text = activity.findViewById(id);
            // The entry name labels each printed line with the field it came from.
            System.out.println(activity.getResources().getResourceEntryName(id) + ": " + text.getText());
        }
    }
}
