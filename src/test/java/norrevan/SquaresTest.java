/*
 * Exercises the effects of board squares: each test starts a game with newGame, uses roll to send
 * a seat to a square, then checks the form that opens and the seat's cards, money or jail count,
 * or the board's owner and level arrays. The money checks treat 10000 as the starting balance, and
 * most tests finish with settle.
 */
package norrevan;

import static norrevan.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class SquaresTest
{
    @Test
    public void cardSquareDealsACardUntilTheHandIsFull()
    {
        Displayable_GameScreen game = newGame(0);
        roll(game, 0, 3);
        screen(DP_Canvas.class);
        assertTrue(game.cards[0][0] >= 0 && game.cards[0][0] <= 9);
        assertEquals(16, game.cards[0][1]);

        // A six-entry hand counts as full, so rolling to 17 must leave it exactly as set.
        game.cards[2] = new int[] {1, 2, 3, 5, 6, 16};
        roll(game, 2, 17);
        assertArrayEquals(new int[] {1, 2, 3, 5, 6, 16}, game.cards[2]);
        settle(game);
    }

    @Test
    public void chanceGainsOrLosesMoney()
    {
        Displayable_GameScreen game = newGame(0);
        roll(game, 2, 7);
        String text = form("机会：");
        assertNotEquals(10000, game.money[2]);
        // The form must show the size of the change, e.g. a balance of 9500 must show "US$500".
        assertTrue(text.contains("US$" + Math.abs(game.money[2] - 10000)));
        settle(game);
    }

    @Test
    public void newsPaysTheOwnersOrDestroysTheBuildings()
    {
        Displayable_GameScreen game = newGame(0);
        // All 54 places go to seat 1 at level 2, so every place the event lists belongs to seat 1.
        for (int p = 0; p < 54; p++)
        {
            game.owner[p] = 1;
            game.level[p] = 2;
        }
        roll(game, 0, 11);
        waitFor(() -> current() instanceof DP_Form, 5000);
        String title = current().getTitle();
        // The form lists the affected places separated by commas, so the number of pieces is the
        // number of places.
        int listed = form(title).split(",").length;
        int destroyed = 0;
        for (int p = 0; p < 54; p++)
            if (game.level[p] == 0)
                destroyed++;
        if (title.equals("新闻报道"))
        {
            // Each listed place pays 500, e.g. three places give 11500.
            assertEquals(10000 + 500 * listed, game.money[1]);
            assertEquals(0, destroyed);
        }
        else
        {
            assertTrue("地震龙卷风火灾".contains(title));
            // A disaster resets each listed place to level 0 and pays nothing.
            assertEquals(listed, destroyed);
            assertEquals(10000, game.money[1]);
        }
    }

    @Test
    public void airportFliesToALand()
    {
        Displayable_GameScreen game = newGame(0);
        roll(game, 0, 12);
        form("机场");
        command(current(), "返回");
        screen(Displayable_GameScreen.class);
        assertTrue(game.flying && game.waiting);
        // FIRE ends the flight and opens the land form for the new position.
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        assertTrue(form("土地").startsWith("是否购买" + boot().getLandName(game.pos[0])));
        assertFalse(game.flying);

        // A computer's airport form goes on by itself to the flight, and it buys where it lands.
        roll(game, 2, 40);
        waitFor(() -> game.pos[2] != 40 && game.owner[game.pos[2]] == 2, 10000);
        settle(game);
    }

    @Test
    public void jailCostsThreeTurnsUnlessACardSparesThePlayer()
    {
        Displayable_GameScreen game = newGame(0);
        game.cards[2] = new int[] {4, 16, 0, 0, 0, 0};
        roll(game, 2, 21);
        assertTrue(form("卡片生效").startsWith("免罪卡"));
        assertEquals(16, game.cards[2][0]);
        assertEquals(0, game.jail[2]);
        settle(game);

        // Seat 2 goes back to 0 so the same roll, now without the card, leads to jail.
        game.pos[2] = 0;
        roll(game, 2, 21);
        form("监狱");
        assertEquals(3, game.jail[2]);
        settle(game);

        // Seat 2's turn is lost, counting one down.
        game.current = 1;
        // From seat 1 the turn skips the jailed seat 2 and goes on to seat 0.
        game.changePlay(false);
        assertEquals(0, game.current);
        assertEquals(2, game.jail[2]);
        assertTrue(game.waiting);
    }
}
