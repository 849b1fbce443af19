/*
 * Plays whole turns through the booted MIDlet: a game started from the menu, rolling, buying land
 * and houses, rent, computer turns, the status form and both ways a game ends. roll sets the seat
 * and steps directly, so each test chooses the square it lands on, and settle waits until play is
 * back with the human so the next step starts from a quiet board.
 */
package norrevan;

import static norrevan.Host.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotFoundException;

import org.junit.Test;

public class GameTest
{
    @Test
    public void startReachesMenuAndRoleListStartsGame()
    {
        boot().rqMenuList();
        Displayable_MenuList menu = screen(Displayable_MenuList.class);
        // The first 选择 opens the role list of three characters; choosing index 2 makes the human
        // character 2, and setcharIndex gives the computers 0 and 1 in order.
        command(menu, "选择");
        assertEquals(3, menu.size());
        menu.setSelectedIndex(2, true);
        command(menu, "选择");

        Displayable_GameScreen game = screen(Displayable_GameScreen.class);
        assertArrayEquals(new int[] {2, 0, 1}, Displayable_GameScreen.GV_charIndex);
        assertArrayEquals(new int[] {10000, 10000, 10000}, game.money);
        assertEquals(0, game.current);
        assertTrue(game.waiting);
    }

    @Test
    public void fireRollsAndMovesTheHuman()
    {
        Displayable_GameScreen game = newGame(0);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        screen(DP_Canvas.class);
        waitFor(() -> game.pos[0] != 0, 5000);
        assertTrue(game.pos[0] >= 2 && game.pos[0] <= 12);
        // A chance square goes on by itself; the other arrivals wait for the human.
        if (game.pos[0] == 7)
            settle(game);
    }

    @Test
    public void landIsOfferedAndYesBuysIt()
    {
        Displayable_GameScreen game = newGame(0);
        roll(game, 0, 1);
        // Square 1 is land with one land before it, so price gives 1000 + 100 × 1 = 1100.
        assertTrue(form("土地").startsWith("是否购买阿肯色"));
        command(current(), "是");
        assertEquals(0, game.owner[1]);
        assertEquals(10000 - 1100, game.money[0]);
        settle(game);

        // On its own land the human is offered a house for half the price.
        game.pos[0] = 0;
        // One step from square 0 lands on the human's own square 1 again; the house costs 1100 / 2
        // = 550, so 1650 spent in all.
        roll(game, 0, 1);
        assertTrue(form("土地").startsWith("是否建造房屋"));
        command(current(), "是");
        assertEquals(1, game.level[1]);
        assertEquals(10000 - 1650, game.money[0]);
        settle(game);
    }

    @Test
    public void rentReachesTheOwnerButNotWhileAsleep()
    {
        Displayable_GameScreen game = newGame(0);
        game.owner[5] = 0;
        game.level[5] = 2;
        roll(game, 2, 5);
        // Land 4 costs 1400: rent 280 for each level.
        assertEquals(10000 - 840, game.money[2]);
        assertEquals(10000 + 840, game.money[0]);
        form("支付");
        settle(game);

        game.owner[5] = 1;
        // With owner seat 1 asleep, arrive takes no rent and passes the turn on.
        game.sleep[1] = 2;
        game.pos[2] = 0;
        roll(game, 2, 5);
        // Seat 2 still carries the 840 it paid on the first roll.
        assertEquals(10000 - 840, game.money[2]);
        assertEquals(10000, game.money[1]);
        settle(game);
    }

    @Test
    public void computerRollsMovesAndBuysByItself()
    {
        Displayable_GameScreen game = newGame(0);
        roll(game, 2, 1);
        // A computer's purchase goes through without the human, hence the wait.
        waitFor(() -> game.owner[1] == 2, 5000);
        assertEquals(10000 - 1100, game.money[2]);
        settle(game);

        // The human's turn passes, and the computer in seat 1 rolls on its own.
        boot().changePlay();
        waitFor(() -> game.pos[1] != 0, 10000);
        assertTrue(game.pos[1] >= 2 && game.pos[1] <= 12);
        settle(game);
        // rounds starts at 1 and grows each time the turn wraps to seat 0: once after seat 2's
        // purchase, once after seats 1 and 2 play here, giving 3.
        assertEquals(3, game.rounds);
    }

    @Test
    public void statusCountsLandsHousesAndHotels()
    {
        Displayable_GameScreen game = newGame(1);
        // Lands 1 and 2 go to the human, at levels 2 and 3.
        game.owner[1] = game.owner[2] = 0;
        game.level[1] = 2;
        game.level[2] = 3;
        game.money[2] = -5;
        command(game, "状态");
        String status = form("游戏状态");
        // Level 2 counts as two houses, while level 3 counts as one hotel and no houses, so 2
        // lands, 2 houses and 1 hotel.
        assertTrue(status.startsWith("阿土伯: 10000 US 美圆, 2 块土地, 2 幢房屋 和 1 家旅馆."));
        assertTrue(status.contains("孙小美: 10000"));
        // Seat 2's money of -5 shows as bankrupt in place of an amount.
        assertTrue(status.endsWith("Player3: bankrupted"));
        command(current(), "返回");
        screen(Displayable_GameScreen.class);
    }

    @Test
    public void computersBankruptcyWinsAndRecordsTheRounds() throws Exception
    {
        deleteStore("RichManScore");
        Displayable_GameScreen game = newGame(2);
        game.rounds = 9;
        game.money[1] = -1;
        game.owner[5] = 0;
        game.level[5] = 3;
        game.owner[10] = 2;
        game.level[10] = 1;
        game.money[2] = 100;
        // Rent on the level-3 square 5 is 280 × 4 = 1120, taking seat 2's 100 to -1020; with seat
        // 1 already bankrupt the human wins, and seat 2's square 10 goes back unowned and bare.
        roll(game, 2, 5);
        assertEquals(-1, game.owner[10]);
        assertEquals(0, game.level[10]);
        DP_Canvas table = screen(DP_Canvas.class);

        RecordStore rs = RecordStore.openRecordStore("RichManScore", false);
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
        // The record starts with the human's character, 2, and the rounds, still 9 because
        // changePlay ends the game before advancing the turn.
        assertEquals(2, in.readInt());
        assertEquals(9, in.readInt());
        command(table, "返回");
        screen(Displayable_MenuList.class);
    }

    @Test
    public void humansBankruptcyLosesWithoutRecord() throws Exception
    {
        deleteStore("RichManScore");
        Displayable_GameScreen game = newGame(0);
        game.owner[5] = 1;
        game.money[0] = 10;
        // Rent on seat 1's bare square 5 is 280, taking the human's 10 to -270.
        roll(game, 0, 5);
        assertTrue(game.money[0] < 0);
        form("支付");
        command(current(), "确定");
        screen(DP_Canvas.class);
        // After a loss waiting stays false, so the board takes no more commands.
        assertFalse(game.waiting);
        try
        {
            // Only a won game calls updateHighScore, so the score store deleted above must still
            // be missing.
            RecordStore.openRecordStore("RichManScore", false);
            fail("a lost game is recorded");
        }
        catch (RecordStoreNotFoundException e)
        {
        }
    }
}
