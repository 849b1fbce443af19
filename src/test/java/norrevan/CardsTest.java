/*
 * Drives each card through useCard or the hand screen, first where canUse refuses it and then once
 * the board allows it, checking money, owners, levels and the hand afterwards. Every helper starts
 * a fresh game with the human in seat 0, so each seat begins with 10000 and no square is owned.
 */
package norrevan;

import static norrevan.Host.*;
import static org.junit.Assert.*;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;

import org.junit.Test;

public class CardsTest
{
    /** A new game in which the human holds the one card. */
    static Displayable_GameScreen holding(int type)
    {
        Displayable_GameScreen game = newGame(0);
        // 16 ends the hand, so the human holds exactly this one card; the slots after the marker
        // are not read.
        game.cards[0] = new int[] {type, 16, 0, 0, 0, 0};
        return game;
    }

    /** The card cannot take effect: it stays in the hand, and the human may still roll. */
    static void refused(Displayable_GameScreen game, int type)
    {
        game.useCard(type);
        // A refused card is not removed, because useCard checks canUse before removeCard and
        // before clearing waiting.
        assertEquals(type, game.cards[0][0]);
        assertEquals("此卡现在不能使用", game.note);
        assertTrue(game.waiting);
    }

    @Test
    public void humanBrowsesReadsAndUsesACard()
    {
        Displayable_GameScreen game = newGame(0);
        command(game, "卡片");
        assertEquals("你尚未拥有任何卡片！", screen(Alert.class).getString());
        screen(Displayable_GameScreen.class);

        game.cards[0] = new int[] {3, 1, 16, 0, 0, 0};
        game.money[1] = 4000;
        game.money[2] = -5;
        command(game, "卡片");
        DP_Canvas hand = screen(DP_Canvas.class);
        // RIGHT moves to the second card, type 1, which the detail and use commands then act on.
        hand.keyPressed(hand.getKeyCode(Canvas.RIGHT));
        command(hand, "细节");
        assertTrue(form("卡片信息").startsWith("均富卡"));
        command(current(), "返回");
        screen(DP_Canvas.class);
        command(hand, "使用");
        assertTrue(form("卡片生效").startsWith("均富卡"));
        // The bankrupt seat keeps out of the pool.
        assertArrayEquals(new int[] {7000, 7000, -5}, game.money);
        // The used card's slot is closed up: type 3 moves down to slot 0 with the end marker
        // behind it.
        assertArrayEquals(new int[] {3, 16}, new int[] {game.cards[0][0], game.cards[0][1]});
    }

    @Test
    public void thiefTakesAnOpponentsCard()
    {
        Displayable_GameScreen game = holding(0);
        // Refused while no opponent holds a card, since cardHolder finds no hand.
        refused(game, 0);
        game.cards[2] = new int[] {5, 16, 0, 0, 0, 0};
        // Seat 1's hand is empty, so cardHolder settles on seat 2; the thief card left slot 0
        // first, so the stolen card lands there.
        game.useCard(0);
        assertEquals(5, game.cards[0][0]);
        assertEquals(16, game.cards[2][0]);
    }

    @Test
    public void seizeTakesTheOpponentsLandWithItsBuildings()
    {
        Displayable_GameScreen game = holding(2);
        // Square 0, where the human stands, is still unowned, and only another seat's land can be
        // seized.
        refused(game, 2);
        game.owner[0] = 1;
        game.level[0] = 2;
        game.useCard(2);
        assertEquals(0, game.owner[0]);
        assertEquals(2, game.level[0]);
    }

    @Test
    public void sleepAndBadLuckFallOnTheNextOpponentInTheGame()
    {
        Displayable_GameScreen game = holding(3);
        // With seat 1 bankrupt, nextOpponent skips it and the sleep falls on seat 2.
        game.money[1] = -1;
        game.useCard(3);
        assertEquals(3, game.sleep[2]);

        game = holding(9);
        game.useCard(9);
        assertEquals(3, game.bad[1]);
        // Seat 1 is offered no land, and its turn counts one down.
        roll(game, 1, 1);
        // No other case of arrive fits an unowned land, so it passes straight to changePlay, which
        // decrements bad for the seat whose turn ends.
        assertEquals(-1, game.owner[1]);
        settle(game);
        assertEquals(2, game.bad[1]);
    }

    @Test
    public void pardonCannotBeUsedByHand()
    {
        // canUse answers false for type 4 in every case; the card is spent only by arrive on the
        // jail square.
        refused(holding(4), 4);
    }

    @Test
    public void monsterDestroysTheBuildingsOfABuiltLand()
    {
        Displayable_GameScreen game = holding(5);
        // Refused while no land has a building, as pickLand looks only at levels 1 to 3.
        refused(game, 5);
        game.owner[9] = 1;
        game.level[9] = 3;
        game.useCard(5);
        // Square 9 is the only built land, so pickLand must choose it; the owner keeps the bare
        // land.
        assertEquals(0, game.level[9]);
        assertEquals(1, game.owner[9]);
    }

    @Test
    public void angelBuildsOnOwnLandBelowAHotel()
    {
        Displayable_GameScreen game = holding(6);
        game.owner[1] = 0;
        game.level[1] = 3;
        // The human's only land is at level 3, and the angel needs one of its own at level 0 to 2.
        refused(game, 6);
        game.owner[2] = 0;
        game.useCard(6);
        assertEquals(1, game.level[2]);
        assertEquals(10000, game.money[0]);
    }

    @Test
    public void wealthPaysTenTimesTheRoll()
    {
        Displayable_GameScreen game = holding(7);
        game.useCard(7);
        screen(DP_Canvas.class);
        // The gain is ten times a roll of 2 to 12, so between 20 and 120.
        assertTrue(form("卡片生效").startsWith("你获得" + (game.money[0] - 10000)));
        assertTrue(game.money[0] >= 10020 && game.money[0] <= 10120);
    }

    @Test
    public void fortuneGivesTheUnownedLandFree()
    {
        Displayable_GameScreen game = holding(8);
        game.owner[0] = 1;
        // The card works only on an unowned land under the human, here square 0.
        refused(game, 8);
        game.owner[0] = -1;
        game.useCard(8);
        assertEquals(0, game.owner[0]);
        assertEquals(10000, game.money[0]);
    }

    @Test
    public void computerPlaysAUsableCard()
    {
        Displayable_GameScreen game = newGame(0);
        // Every coin toss falls on the card.
        game.random = new Random()
        {
            public int nextInt(int bound)
            {
                return 0;
            }
        };
        // Type 4 is never usable, so turnPC settles on slot 1; its loop runs from the end down and
        // keeps the lowest usable slot.
        game.cards[1] = new int[] {4, 1, 16, 0, 0, 0};
        game.money[2] = 4000;
        game.waiting = false;
        game.current = 1;
        // waiting false and current 1 put the screen in seat 1's turn, as changePlay leaves it
        // before a computer plays.
        game.turnPC();
        // With all three seats solvent the pool is (10000 + 10000 + 4000) / 3 = 8000 each.
        waitFor(() -> game.money[2] == 8000, 10000);
        assertArrayEquals(new int[] {4, 16}, new int[] {game.cards[1][0], game.cards[1][1]});
        settle(game);
        // The stub is dropped so that later play on this screen draws real random numbers again.
        game.random = new Random();
    }
}
