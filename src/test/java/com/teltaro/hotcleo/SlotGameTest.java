/*
 * Checks SlotGame's rules directly, without an Android host, by setting coins, bet and jackpot
 * through the setters and comparing the string getters after each spin.
 */
package com.teltaro.hotcleo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SlotGameTest {
    private final SlotGame game = new SlotGame();

    /**
     * Sets all three values, since a new game starts them at 0.
     */
    private void start(int coins, int bet, int jackpot) {
        game.setCoins(coins);
        game.setBet(bet);
        game.setJackpot(jackpot);
    }

    @Test
    public void betAboveTheCoinsPlaysNoRound() {
        start(3, 5, 100);
        game.spin();
        assertEquals("3", game.getCoins());
        assertEquals("100", game.getJackpot());
        assertFalse(game.isWin());
    }

    @Test
    public void roundsTakeTheBetFeedTheJackpotAndPayThreeOfAKind() {
        // 100000 rounds at 10 coins cost at most 1,000,000, so the bet never exceeds the coins. A
        // jackpot needs three sixes, chance 1/343 per round, so the loop all but surely sees both
        // kinds of win before its limit.
        start(1000000, 10, 100);
        boolean paidThreeOfAKind = false;
        boolean paidJackpot = false;
        for (int round = 0; round < 100000 && !(paidThreeOfAKind && paidJackpot); round++) {
            int coins = Integer.parseInt(game.getCoins());
            // Adds this round's bet up front, as spin() feeds the jackpot before paying it out.
            int jackpot = Integer.parseInt(game.getJackpot()) + 10;
            game.spin();
            int position = game.getReelPosition(0);
            boolean threeOfAKind = position == game.getReelPosition(1) && position == game.getReelPosition(2);
            assertEquals(threeOfAKind, game.isWin());
            int won = 0;
            if (threeOfAKind && position == 6) {
                won = jackpot;
                jackpot = 0;
                paidJackpot = true;
            } else if (threeOfAKind) {
                won = 10 * 10 * (position + 1);
                paidThreeOfAKind = true;
            }
            if (threeOfAKind)
                assertEquals(String.valueOf(won), game.getWinAmount());
            assertEquals(String.valueOf(coins - 10 + won), game.getCoins());
            assertEquals(String.valueOf(jackpot), game.getJackpot());
        }
        assertTrue(paidThreeOfAKind && paidJackpot);
    }

    @Test
    public void betRisesByFiveAndWrapsPastOneHundred() {
        // 95 plus 5 is 100, not above the limit, so it stays; the next 105 wraps to 5.
        start(0, 95, 0);
        game.increaseBet();
        assertEquals("100", game.getBet());
        game.increaseBet();
        assertEquals("5", game.getBet());
    }
}
