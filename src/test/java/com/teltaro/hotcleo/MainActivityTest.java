/*
 * Drives the main screen through Robolectric, with clicks and lifecycle steps, and checks what
 * each shows on screen, stores in the Hot_Cleo preferences and plays. Each test first sets up the
 * preferences when it needs an earlier run, then calls launch(), then taps views. tap() idles the
 * main looper so work a click posts has run before the asserts. The players and the game are
 * reached through the activity's fields, or by reflection where the field is private.
 */
package com.teltaro.hotcleo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        // Every data source reports ten minutes long with no preparation delay, so the activity's
        // players can prepare and play in the host.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600_000, 0));
    }

    private void launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Same file name as storeEarlierRun writes, so both sides see one store.
        prefs = activity.getSharedPreferences("Hot_Cleo", Context.MODE_PRIVATE);
    }

    /** Leaves the preferences as an earlier run would have. */
    private void storeEarlierRun(String coins, String bet, String jackpot, int music, int sound) {
        // Written through the application before launch(), and commit() is synchronous, so the
        // activity reads these values at start; with hot_cleo false it shows them instead of the
        // starting ones, as laterStartTakesTheStoredGameAndChoices checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("Hot_Cleo", Context.MODE_PRIVATE).edit()
                .putBoolean("hot_cleo", false).putString("coins", coins).putString("bet", bet)
                .putString("jackpot", jackpot).putInt("music", music).putInt("sound", sound).commit();
    }

    /**
     * Ties the tests to the private field names soundPool and game; renaming either makes the
     * lookup throw NoSuchFieldException.
     */
    private Object privateField(String name) throws ReflectiveOperationException {
        java.lang.reflect.Field field = MainActivity.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(activity);
    }

    private ShadowSoundPool sounds() throws ReflectiveOperationException {
        return shadowOf((SoundPool) privateField("soundPool"));
    }

    /**
     * The first visible adapter position is taken as the symbol a reel stopped on; the spin test
     * compares it with the game's rules, where 6 is the jackpot symbol.
     */
    private int topRow(int reel) {
        RecyclerView view = activity.findViewById(reel);
        return ((LinearLayoutManager) view.getLayoutManager()).findFirstVisibleItemPosition();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog openSettings() {
        tap(R.id.settings);
        return ShadowDialog.getLatestDialog();
    }

    /**
     * The hidden icon must be INVISIBLE, not GONE, so the dialog keeps its layout when the icons
     * swap.
     */
    private static void assertShown(Dialog dialog, int shownIcon, int hiddenIcon) {
        assertEquals(View.VISIBLE, dialog.findViewById(shownIcon).getVisibility());
        assertEquals(View.INVISIBLE, dialog.findViewById(hiddenIcon).getVisibility());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void firstRunShowsAndStoresStartingValuesAndPlaysMusic() {
        launch();

        // A non-zero result of the mask means the full-screen flag is set on the window.
        assertNotEquals(0, activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        for (int reel : new int[] {R.id.spinner1, R.id.spinner2, R.id.spinner3})
            assertTrue(((RecyclerView) activity.findViewById(reel)).getChildCount() > 0);
        assertEquals("100000", text(R.id.jackpot));
        assertEquals("1000", text(R.id.myCoins));
        assertEquals("5", text(R.id.bet));
        // assertSame needs the view to hold the very Typeface object the font lookup returns, not
        // an equal copy.
        assertSame(ResourcesCompat.getFont(activity, R.font.font), ((TextView) activity.findViewById(R.id.bet)).getTypeface());
        assertEquals("100000", prefs.getString("jackpot", null));
        assertEquals("1000", prefs.getString("coins", null));
        assertEquals("5", prefs.getString("bet", null));
        assertTrue(activity.bgMusicPlayer.isPlaying());
        assertTrue(activity.bgMusicPlayer.isLooping());
    }

    @Test
    public void spinTakesTheBetStopsTheReelsAndShowsAWinOnce() throws ReflectiveOperationException {
        // A million coins cover the most the loop can spend, 1000 rounds at 5 coins.
        storeEarlierRun("1000000", "5", "100000", 1, 1);
        launch();
        int coins = 1000000;
        int jackpot = 100000;
        // The loop stops at the first toast. A round wins with chance 7/343 = 1/49, so all 1000
        // rounds miss with chance (48/49)^1000, about one in a billion, and the final count of 1
        // holds in practice.
        for (int round = 0; round < 1000 && ShadowToast.shownToastCount() == 0; round++) {
            tap(R.id.spinButton);
            int position = topRow(R.id.spinner1);
            boolean threeOfAKind = position == topRow(R.id.spinner2) && position == topRow(R.id.spinner3);
            assertEquals(threeOfAKind, ShadowToast.shownToastCount() == 1);
            // The bet joins the jackpot before the reels are judged, so a jackpot win pays this
            // round's bet too: 100000 becomes 100005 and is paid whole.
            jackpot += 5;
            int won = 0;
            if (threeOfAKind) {
                // For example, three of position 2 at bet 5 pay 10 x 5 x 3 = 150.
                won = position == 6 ? jackpot : 10 * 5 * (position + 1);
                TextView amount = ShadowToast.getLatestToast().getView().findViewById(R.id.win_coins);
                assertEquals(String.valueOf(won), amount.getText().toString());
                if (position == 6)
                    jackpot = 0;
            }
            // The bet is taken every round, so a losing round leaves coins 5 lower.
            coins += won - 5;
            assertEquals(String.valueOf(coins), text(R.id.myCoins));
            assertEquals(String.valueOf(coins), prefs.getString("coins", null));
            assertEquals(String.valueOf(jackpot), text(R.id.jackpot));
            assertEquals(String.valueOf(jackpot), prefs.getString("jackpot", null));
        }
        assertEquals(1, ShadowToast.shownToastCount());
        // Reached only after the winning round, so the win player and the spin player both still
        // play.
        assertTrue(activity.winPlayer.isPlaying());
        assertTrue(activity.spinPlayer.isPlaying());
        assertTrue(sounds().wasResourcePlayed(R.raw.spin_bg));
        assertTrue(sounds().wasResourcePlayed(R.raw.spin_stop));
    }

    @Test
    public void spinWithTheBetAboveTheCoinsPlaysNoRound() {
        // A bet of 5 above 3 coins must leave coins and the stored value as they were and show no
        // toast.
        storeEarlierRun("3", "5", "100000", 1, 1);
        launch();
        tap(R.id.spinButton);
        assertEquals("3", text(R.id.myCoins));
        assertEquals("3", prefs.getString("coins", null));
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void plusRaisesAndStoresTheBet() throws ReflectiveOperationException {
        launch();
        tap(R.id.plusButton);
        assertEquals("10", text(R.id.bet));
        assertEquals("10", prefs.getString("bet", null));
        assertTrue(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void settingsTurnMusicAndSoundOffAndOn() throws ReflectiveOperationException {
        launch();
        Dialog dialog = openSettings();
        assertShown(dialog, R.id.music_on, R.id.music_off);
        assertShown(dialog, R.id.sounds_on, R.id.sounds_off);

        // Clicking the shown on-icon turns that choice off: sound is stored as 0, and clearPlayed
        // lets the next check see only sounds played after it.
        dialog.findViewById(R.id.sounds_on).performClick();
        assertEquals(0, prefs.getInt("sound", 1));
        sounds().clearPlayed();
        tap(R.id.plusButton);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));

        dialog.findViewById(R.id.music_on).performClick();
        assertFalse(activity.bgMusicPlayer.isPlaying());
        assertEquals(0, prefs.getInt("music", 1));

        dialog.findViewById(R.id.close).performClick();
        assertFalse(dialog.isShowing());

        // Reopened after close, the dialog shows the off-icons, so it reflects the stored choices.
        dialog = openSettings();
        assertShown(dialog, R.id.music_off, R.id.music_on);
        assertShown(dialog, R.id.sounds_off, R.id.sounds_on);
        // Keeps the activity from before turning music on, since the click and idle leave
        // controller.get() returning a new instance.
        MainActivity recreated = activity;
        dialog.findViewById(R.id.music_off).performClick();
        assertEquals(1, prefs.getInt("music", 0));
        shadowOf(Looper.getMainLooper()).idle();
        // All three players of the earlier activity have reached END, that is, they were released.
        for (MediaPlayer player : new MediaPlayer[] {recreated.bgMusicPlayer, recreated.spinPlayer, recreated.winPlayer})
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        activity = controller.get();
        assertTrue(activity.bgMusicPlayer.isPlaying());

        // A winning spin that still runs when turning sound on recreates the activity.
        shadowOf(activity.winPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // No idle follows this click, so the spin's posted work is still pending, and setWin(true)
        // marks the round as won; the sound toggle then lands during an unfinished winning round.
        // With ASSERT set, any call on winPlayer in a wrong state throws instead of being ignored.
        activity.findViewById(R.id.spinButton).performClick();
        ((SlotGame) privateField("game")).setWin(true);
        activity.findViewById(R.id.settings).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.sounds_off).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, prefs.getInt("sound", 0));
    }

    @Test
    public void laterStartTakesTheStoredGameAndChoices() throws ReflectiveOperationException {
        // Music and sound stored as 0 must stay off at start, after pause and resume, and on a
        // click.
        storeEarlierRun("1234", "15", "5000", 0, 0);
        launch();
        assertEquals("5000", text(R.id.jackpot));
        assertEquals("1234", text(R.id.myCoins));
        assertEquals("15", text(R.id.bet));
        assertFalse(activity.bgMusicPlayer.isPlaying());
        controller.pause().resume();
        assertFalse(activity.bgMusicPlayer.isPlaying());
        tap(R.id.plusButton);
        assertFalse(sounds().wasResourcePlayed(R.raw.click));
    }

    @Test
    public void pauseStopsTheMusicAndResumePlaysIt() {
        launch();
        controller.pause();
        assertFalse(activity.bgMusicPlayer.isPlaying());
        controller.resume();
        assertTrue(activity.bgMusicPlayer.isPlaying());
    }
}
