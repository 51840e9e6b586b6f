package com.teltaro.hotcleo;

import java.util.Random;

/**
 * One game of three reels of seven symbols: coins, bet, jackpot and the last round's result.
 * The getters return strings, as the screen and the preferences take them.
 */
public class SlotGame {
    private static final int SYMBOL_COUNT = 7;
    private static final int JACKPOT_POSITION = SYMBOL_COUNT - 1;
    private static final int BET_STEP = 5;
    private static final int MAX_BET = 100;

    private final Random random = new Random();
    private final int[] reelPositions = new int[3];
    private int coins;
    private int bet;
    private int jackpot;
    private int winAmount;
    private boolean win;

    /**
     * Plays one round, unless the bet is larger than the coins. Three equal positions win: three
     * of the last symbol the whole jackpot, which starts again from 0, any other three
     * 10 x bet x (position + 1).
     */
    public void spin() {
        // Reset first, so a refused round still reports no win and a zero amount.
        win = false;
        winAmount = 0;
        // Checked before anything changes, so a refused round leaves coins and jackpot as they
        // were.
        if (bet > coins)
            return;

        coins -= bet;
        // The jackpot grows before any payout, so a jackpot win includes this round's bet: jackpot
        // 100 and bet 10 pay 110.
        jackpot += bet;
        for (int i = 0; i < reelPositions.length; i++)
            reelPositions[i] = random.nextInt(SYMBOL_COUNT);

        int position = reelPositions[0];
        if (position == reelPositions[1] && position == reelPositions[2]) {
            if (position == JACKPOT_POSITION) {
                winAmount = jackpot;
                jackpot = 0;
            } else {
                // For example, bet 5 on three of position 5 pays 10 x 5 x 6 = 300.
                winAmount = 10 * bet * (position + 1);
            }
            coins += winAmount;
            win = true;
        }
    }

    /** Raises the bet by 5; past 100 it starts again at 5. */
    public void increaseBet() {
        bet += BET_STEP;
        // From 100 the next step would be 105, so it wraps to 5, while 95 still becomes 100.
        if (bet > MAX_BET)
            bet = BET_STEP;
    }

    public int getReelPosition(int reel) {
        return reelPositions[reel];
    }

    public boolean isWin() {
        return win;
    }

    public void setWin(boolean win) {
        this.win = win;
    }

    public String getWinAmount() {
        return String.valueOf(winAmount);
    }

    public String getCoins() {
        return String.valueOf(coins);
    }

    public void setCoins(int coins) {
        this.coins = coins;
    }

    public String getBet() {
        return String.valueOf(bet);
    }

    public void setBet(int bet) {
        this.bet = bet;
    }

    public String getJackpot() {
        return String.valueOf(jackpot);
    }

    public void setJackpot(int jackpot) {
        this.jackpot = jackpot;
    }
}
