package com.teltaro.hotcleo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    private void launch() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        prefs = activity.getSharedPreferences("Hot_Cleo", Context.MODE_PRIVATE);
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsAndStoresStartingValuesAndPlaysMusic() {
        launch();

        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        for (int reel : new int[] {R.id.spinner1, R.id.spinner2, R.id.spinner3})
            assertTrue(((RecyclerView) activity.findViewById(reel)).getChildCount() > 0);
        assertEquals("100000", text(R.id.jackpot));
        assertEquals("1000", text(R.id.myCoins));
        assertEquals("5", text(R.id.bet));
        assertSame(ResourcesCompat.getFont(activity, R.font.font), ((TextView) activity.findViewById(R.id.bet)).getTypeface());
        assertEquals("100000", prefs.getString("jackpot", null));
        assertEquals("1000", prefs.getString("coins", null));
        assertEquals("5", prefs.getString("bet", null));
        assertTrue(activity.bgMusicPlayer.isPlaying());
        assertTrue(activity.bgMusicPlayer.isLooping());
    }
}
