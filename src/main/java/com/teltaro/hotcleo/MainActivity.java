/*
 * Runs a three-reel slot machine screen in which each reel is a RecyclerView over one endless
 * adapter that cycles seven symbol images, while a SlotGame object holds coins, bet, jackpot, reel
 * positions and the win flag. The Spin button has the game pick new positions and smooth-scrolls
 * each reel far past them. When a reel goes idle, its listener snaps it to the game's position,
 * and reel 3's listener then refreshes the labels, persists the state and shows a win toast.
 * Coins, bet and jackpot are kept as strings in the "Hot_Cleo" preferences next to integer music
 * and sound flags, and the "hot_cleo" first-run flag picks defaults or stored values. A settings
 * dialog flips those flags, while lifecycle callbacks pause, resume and release the audio players.
 */
package com.teltaro.hotcleo;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

public class MainActivity extends AppCompatActivity {
    private int symbolCount = 7;
    /**
     * Each offset is 2 more than a multiple of 7 (72 = 70+2, 142 = 140+2, 212 = 210+2), so the
     * item two above a spin target always shows the same symbol as the game's own position. The
     * three reels also differ by ten full symbol cycles, so reel 3 travels farthest.
     */
    private int spinOffsetOne = 72;
    private int spinOffsetTwo = 142;
    private int spinOffsetThree = 212;
    /**
     * Each reel starts at item 5; a spin overwrites these with game position plus offset.
     */
    private int reel1Position = 5;
    private int reel2Position = 5;
    private int reel3Position = 5;
    /**
     * Alternates between 0 and 1 on each win.
     */
    private int winCounter;
    /**
     * Indexed by position modulo symbolCount; values 1 to 7 choose the drawable in
     * onBindViewHolder.
     */
    private int[] symbolIds = {1, 2, 3, 4, 5, 6, 7};
    private CustomLayoutManager reel1LayoutManager;
    private CustomLayoutManager reel2LayoutManager;
    private CustomLayoutManager reel3LayoutManager;
    private SlotGame game;
    private boolean firstRun;
    private TextView jackpotText;
    private TextView coinsText;
    private TextView betText;
    private SymbolAdapter symbolAdapter;
    private RecyclerView reel1View;
    private RecyclerView reel2View;
    private RecyclerView reel3View;
    private ImageButton spinButton;
    private ImageView plusButton;
    private ImageView settingsButton;
    /**
     * Rebound to the newest dialog's views each time showSettingsDialog runs, so updateMusicIcons
     * and updateSoundIcons may only be called after that binding.
     */
    private ImageView musicOnIcon;
    private ImageView musicOffIcon;
    private ImageView soundOnIcon;
    private ImageView soundOffIcon;
    private SharedPreferences prefs;
    /**
     * 1 means on and any other value means off; persisted as ints under "music" and "sound".
     */
    private int musicOn;
    private int soundOn;
    private SoundPool soundPool;
    int clickSoundId;
    int spinBgSoundId;
    int spinStopSoundId;
    public MediaPlayer bgMusicPlayer;
    public MediaPlayer spinPlayer;
    public MediaPlayer winPlayer;

    /**
     * Only a staging area for values parsed from preferences in loadGameState; the game object
     * holds the live values.
     */
    int coins;
    int bet;
    int jackpot;

    /**
     * Builds a new dialog on every call. Turning music or sound off only updates state in place,
     * but turning either one on calls recreate(), so the rebuilt activity's onCreate reads the
     * flag back from preferences and creates new players and a new sound pool.
     */
    private void showSettingsDialog()
    {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.WinDialog);
        dialog.getWindow().setContentView(R.layout.settings);
        dialog.getWindow().setGravity(Gravity.CENTER_HORIZONTAL);
        dialog.getWindow().setBackgroundDrawableResource(R.color.transparent);

        final ImageView closeButton = dialog.findViewById(R.id.close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        musicOnIcon = dialog.findViewById(R.id.music_on);
        musicOnIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // updateMusic reads musicOn, so the flag has to be cleared before the call for the
                // music to pause.
                musicOn = 0;
                updateMusic();
                musicOnIcon.setVisibility(View.INVISIBLE);
                musicOffIcon.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music", musicOn);
                editor.apply();
            }
        });

        musicOffIcon = dialog.findViewById(R.id.music_off);
        musicOffIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                musicOn = 1;
                bgMusicPlayer.start();
                // The recreated activity takes musicOn from prefs.getInt("music", 1), the value
                // written just below.
                recreate();
                dialog.dismiss();
                musicOnIcon.setVisibility(View.VISIBLE);
                musicOffIcon.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("music", musicOn);
                editor.apply();
            }
        });

        soundOnIcon = dialog.findViewById(R.id.sounds_on);
        soundOnIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Sound effects need no player call here because every play site checks soundOn ==
                // 1 before playing.
                soundOn = 0;
                soundOnIcon.setVisibility(View.INVISIBLE);
                soundOffIcon.setVisibility(View.VISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound", soundOn);
                editor.apply();
            }
        });

        soundOffIcon = dialog.findViewById(R.id.sounds_off);
        soundOffIcon.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                soundOn = 1;
                recreate();
                dialog.dismiss();
                soundOnIcon.setVisibility(View.VISIBLE);
                soundOffIcon.setVisibility(View.INVISIBLE);
                SharedPreferences.Editor editor = prefs.edit();
                editor.putInt("sound", soundOn);
                editor.apply();
            }
        });

        // Sets the starting visibility from the current flags, so the dialog opens showing only
        // the icon for each current state.
        updateMusicIcons();
        updateSoundIcons();

        dialog.show();
    }

    /**
     * A value of 1 starts or resumes the looping background player, and any other value pauses it.
     * It is used on toggle, on resume and at startup.
     */
    private void updateMusic() {
        if (musicOn == 1)
            bgMusicPlayer.start();
        else
            bgMusicPlayer.pause();
    }
    private void updateMusicIcons() {
        if (musicOn == 1) {
            musicOnIcon.setVisibility(View.VISIBLE);
            musicOffIcon.setVisibility(View.INVISIBLE);
        } else {
            musicOnIcon.setVisibility(View.INVISIBLE);
            musicOffIcon.setVisibility(View.VISIBLE);
        }
    }
    private void updateSoundIcons() {
        if (soundOn == 1) {
            soundOnIcon.setVisibility(View.VISIBLE);
            soundOffIcon.setVisibility(View.INVISIBLE);
        } else {
            soundOnIcon.setVisibility(View.INVISIBLE);
            soundOffIcon.setVisibility(View.VISIBLE);
        }
    }
    /**
     * On the first run, the game gets 1000 coins, a bet of 5 and a jackpot of 1000 * 100 = 100000.
     * Later runs parse the three strings that saveGameState writes, which onCreate calls right
     * after this on every run, the first one included.
     */
    private void loadGameState() {
        if (firstRun) {
            game.setCoins(1000);
            game.setBet(5);
            game.setJackpot(1000 * 100);
            SharedPreferences.Editor editor = prefs.edit();
            // onCreate already stored false. The firstRun field keeps the value read at startup,
            // so this branch still runs once on the first run.
            editor.putBoolean("hot_cleo", false);
            editor.apply();
        } else {
            // Stored values are strings, so each one is parsed back to an int before it goes to
            // the game.
            coins = Integer.valueOf(prefs.getString("coins", ""));
            bet = Integer.valueOf(prefs.getString("bet", ""));
            jackpot = Integer.valueOf(prefs.getString("jackpot", ""));

            game.setCoins(coins);
            game.setBet(bet);
            game.setJackpot(jackpot);
        }
    }
    /**
     * Besides saving, it pushes the game's values into the three labels. The getters return
     * strings, since putString takes them directly. It runs after every change: at startup, after
     * a bet increase and when reel 3 stops.
     */
    private void saveGameState() {
        jackpotText.setText(game.getJackpot());
        coinsText.setText(game.getCoins());
        betText.setText(game.getBet());

        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("coins", game.getCoins());
        editor.putString("bet", game.getBet());
        editor.putString("jackpot", game.getJackpot());
        editor.apply();
    }

    @Override
    public void onBackPressed() { //Shut down app if press back
        super.onBackPressed();
        // finish() closes this screen, and System.exit(0) then ends the whole process instead of
        // leaving it cached.
        finish();
        System.exit(0);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Typeface typeface;

        //Display window change
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        DisplayMetrics displaymetrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(displaymetrics);

        // requestWindowFeature comes before this call because Android requires window features to
        // be requested before content is added.
        setContentView(R.layout.activity_main);

        //Sound pool
        soundPool = new SoundPool(5, AudioManager.STREAM_MUSIC, 100);
        // The pool mixes up to five streams at once. load() returns the sample IDs that play()
        // uses later and loads in the background, so a play made before loading finishes can be
        // silent.
        clickSoundId = soundPool.load(this, R.raw.click, 1);
        spinBgSoundId = soundPool.load(this, R.raw.spin_bg, 1);
        spinStopSoundId = soundPool.load(this, R.raw.spin_stop, 1);

        //Load custom font
        typeface = ResourcesCompat.getFont(this, R.font.font);

        //Media players
        bgMusicPlayer = MediaPlayer.create(this, R.raw.bg_music);
        // Only the background music loops; the spin and win players play once per start().
        bgMusicPlayer.setLooping(true);
        spinPlayer = MediaPlayer.create(this, R.raw.spin);
        winPlayer = MediaPlayer.create(this, R.raw.win);

        //SharedPreferences prefs
        prefs = getSharedPreferences("Hot_Cleo", MODE_PRIVATE);
        // A missing key reads as true, so a fresh install takes the first-run branch. No
        // updateMusic call is needed there, because onResume calls it after onCreate anyway.
        firstRun = prefs.getBoolean("hot_cleo", true);
        if(firstRun) {
            musicOn = 1;
            soundOn = 1;
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean("hot_cleo", false);
            editor.apply();
        } else {
            musicOn = prefs.getInt("music", 1);
            soundOn = prefs.getInt("sound", 1);
            updateMusic();
        }

        //New game instance
        game = new SlotGame();

        //Initialize UI components
        settingsButton = findViewById(R.id.settings);
        spinButton = findViewById(R.id.spinButton);
        plusButton = findViewById(R.id.plusButton);
        jackpotText = findViewById(R.id.jackpot);
        jackpotText.setTypeface(typeface);
        coinsText = findViewById(R.id.myCoins);
        coinsText.setTypeface(typeface);
        betText = findViewById(R.id.bet);
        betText.setTypeface(typeface);

        // One adapter serves all three reels because it keeps no per-reel state; the adapter
        // position alone picks the symbol.
        symbolAdapter = new SymbolAdapter();
        reel1View = findViewById(R.id.spinner1);
        reel2View = findViewById(R.id.spinner2);
        reel3View = findViewById(R.id.spinner3);
        reel1View.setHasFixedSize(true);
        reel2View.setHasFixedSize(true);
        reel3View.setHasFixedSize(true);

        // Each reel needs its own layout manager, since a LayoutManager can be attached to only
        // one RecyclerView. Scrolling stays disabled until the Spin button enables it, and each
        // reel's idle listener disables it again.
        reel1LayoutManager = new CustomLayoutManager (this);
        reel1LayoutManager.setScrollEnabled(false);
        reel1View.setLayoutManager(reel1LayoutManager);
        reel2LayoutManager = new CustomLayoutManager (this);
        reel2LayoutManager.setScrollEnabled(false);
        reel2View.setLayoutManager(reel2LayoutManager);
        reel3LayoutManager = new CustomLayoutManager (this);
        reel3LayoutManager.setScrollEnabled(false);
        reel3View.setLayoutManager(reel3LayoutManager);

        reel1View.setAdapter(symbolAdapter);
        reel2View.setAdapter(symbolAdapter);
        reel3View.setAdapter(symbolAdapter);

        reel1View.scrollToPosition(reel1Position);
        reel2View.scrollToPosition(reel2Position);
        reel3View.scrollToPosition(reel3Position);

        // Loading and then saving fills the labels and makes sure all three preference keys exist
        // for the next launch.
        loadGameState();
        saveGameState();

        reel1View.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Once the smooth scroll ends, the reel jumps back to the game's stored position,
                // so the next spin again measures its offset from that small index. For example,
                // with position 3 the reel scrolls toward 75 and then snaps to 3; 73, two above
                // the target, shows the same symbol (73 % 7 = 3 % 7 = 3).
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reel1View.scrollToPosition(game.getReelPosition(0));
                    reel1LayoutManager.setScrollEnabled(false);
                    if (soundOn == 1)
                        soundPool.play(spinStopSoundId, 1, 1, 0, 0, 1);
                }
            }
        });
        reel2View.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    reel2View.scrollToPosition(game.getReelPosition(1));
                    reel2LayoutManager.setScrollEnabled(false);
                    if (soundOn == 1)
                        soundPool.play(spinStopSoundId, 1, 1, 0, 0, 1);
                }
            }
        });
        reel3View.addOnScrollListener(new RecyclerView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                if (newState == RecyclerView.SCROLL_STATE_IDLE)
                {
                    reel3View.scrollToPosition(game.getReelPosition(2));
                    reel3LayoutManager.setScrollEnabled(false);
                    if (soundOn == 1)
                        soundPool.play(spinStopSoundId, 1, 1, 0, 0, 1);

                    // The reel 3 listener does the saving and win handling because that reel has
                    // the longest trip (212 items past its position, against 72 and 142), so the
                    // labels refresh once the last reel stops.
                    saveGameState();

                    if(game.isWin())
                    {
                        if (soundOn == 1)
                            winPlayer.start();

                        //Splash message
                        winCounter = winCounter + 1;
                        // Keeps the counter at 0 or 1 instead of letting it grow.
                        if(winCounter == 2) winCounter = 0;

                        // The win_splash layout becomes the toast's custom view, with the font
                        // applied and the win amount filled in below.
                        View layout = getLayoutInflater().inflate(R.layout.win_splash,
                                findViewById(R.id.win_splash)); //root

                        TextView toastText = layout.findViewById(R.id.win_coins);
                        TextView toastHeader = layout.findViewById(R.id.win_text);
                        toastHeader.setTypeface(typeface);
                        toastText.setTypeface(typeface);
                        toastText.setText(game.getWinAmount());

                        Toast toast = new Toast(MainActivity.this);
                        toast.setDuration(Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
                        toast.setView(layout);
                        toast.show();

                        // Clears the flag so this win is reported once; a later stop shows a toast
                        // only if the game sets the flag again.
                        game.setWin(false);
                    }
                }
            }
        });

        spinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { //Starting the game by pressing Spin button
                if (soundOn == 1) {
                    spinPlayer.start();
                    soundPool.play(spinBgSoundId, 1, 1, 0, 0, 1);
                }

                // Scrolling must be enabled before the smooth scrolls start; each reel's idle
                // listener turns it off again.
                reel1LayoutManager.setScrollEnabled(true);
                reel2LayoutManager.setScrollEnabled(true);
                reel3LayoutManager.setScrollEnabled(true);

                // spin() runs first so that the positions read below are the new ones.
                game.spin();

                // For example, a new position of 4 sends reel 1 to item 76, reel 2 to 146 and reel
                // 3 to 216.
                reel1Position = game.getReelPosition(0) + spinOffsetOne;
                reel2Position = game.getReelPosition(1) + spinOffsetTwo;
                reel3Position = game.getReelPosition(2) + spinOffsetThree;

                reel1View.smoothScrollToPosition(reel1Position);
                reel2View.smoothScrollToPosition(reel2Position);
                reel3View.smoothScrollToPosition(reel3Position);
            }
        });

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (soundOn == 1)
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

                // saveGameState refreshes the bet label and stores the new bet at once.
                game.increaseBet();
                saveGameState();
            }
        });

        //Open settings menu
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (soundOn == 1)
                    soundPool.play(clickSoundId, 1, 1, 0, 0, 1);

                showSettingsDialog();
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        // Background music stops whenever the screen leaves the foreground, whatever the music
        // setting; onResume restarts it only when musicOn is 1.
        bgMusicPlayer.pause();
    }

    @Override
    public void onResume() {
        super.onResume();

        updateMusic();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // A spin still running ends here, while reel 3's idle listener can still play the win.
        reel3View.stopScroll();
        // Each onCreate, a recreate's too, makes its own players and sound pool.
        bgMusicPlayer.release();
        spinPlayer.release();
        winPlayer.release();
        soundPool.release();
    }

    private class SymbolAdapter extends RecyclerView.Adapter<SymbolHolder>
    {
        @Override
        public int getItemCount() {
            // Integer.MAX_VALUE items make the reel effectively endless; spin targets reach only a
            // few hundred items, far below this limit.
            return Integer.MAX_VALUE;
        }

        @Override
        public void onBindViewHolder(SymbolHolder holder, int position)
        {
            // This equals position % symbolCount for any non-negative position. For example,
            // position 75 gives 75 % 7 = 5, so symbolIds[5] = 6 and combination_6 is shown.
            int symbolNumber = position >= symbolCount ? position % symbolCount : position;

            // symbolIds holds only 1 to 7, so one of these cases always sets the image, and a
            // recycled holder never keeps an old symbol.
            switch (symbolIds[symbolNumber])
            {
                case 1:
                    holder.symbolImage.setImageResource(R.drawable.combination_1);
                    break;
                case 2:
                    holder.symbolImage.setImageResource(R.drawable.combination_2);
                    break;
                case 3:
                    holder.symbolImage.setImageResource(R.drawable.combination_3);
                    break;
                case 4:
                    holder.symbolImage.setImageResource(R.drawable.combination_4);
                    break;
                case 5:
                    holder.symbolImage.setImageResource(R.drawable.combination_5);
                    break;
                case 6:
                    holder.symbolImage.setImageResource(R.drawable.combination_6);
                    break;
                case 7:
                    holder.symbolImage.setImageResource(R.drawable.combination_7);
                    break;
            }
        }

        @Override
        public SymbolHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
            // only so the row gets matching layout params.
            View row = LayoutInflater.from(MainActivity.this).inflate(R.layout.spinner_item, parent, false);

            return new SymbolHolder(row);
        }
    }

    private class SymbolHolder extends RecyclerView.ViewHolder
    {
        ImageView symbolImage;

        public SymbolHolder(View itemView)
        {
            super(itemView);

            // Looks up the image view once per holder, so binding only swaps the image resource.
            this.symbolImage = itemView.findViewById(R.id.spinner_item);
        }
    }
}
