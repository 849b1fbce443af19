/*
 * Checks that a human roll confirmed before the dice screen sends its result moves the seat only
 * once, that the high-score table leads back to the menu, and what updateHighScore stores.
 */
package norrevan;

import static norrevan.Host.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class DiceAndHighScoreTest
{
    @Test
    public void rollConfirmedEarlyMovesOnce() throws Exception
    {
        Displayable_GameScreen game = newGame(0);
        game.keyPressed(game.getKeyCode(Canvas.FIRE));
        DP_Canvas dice = screen(DP_Canvas.class);
        // The dice stop at tick 7, 1.4 s in; the result is sent at tick 12 unless confirmed.
        Thread.sleep(1700);
        // Confirming after the dice stop sends the roll at once; the second wait passes tick 12,
        // when an unconfirmed roll would be sent.
        command(dice, "确定");
        int moved = game.pos[0];
        assertTrue(moved >= 2 && moved <= 12);
        Thread.sleep(1500);
        assertEquals(moved, game.pos[0]);
        // Square 7 is a chance square, which plays on without the human.
        if (moved == 7)
            settle(game);
    }

    @Test
    public void highScoreTableCanBeLeftAfterAComputersRoll()
    {
        Displayable_GameScreen game = newGame(0);
        // Passing the human's turn makes seat 1 roll by itself, so the table is opened after a
        // computer's move.
        boot().changePlay();
        waitFor(() -> game.pos[1] != 0, 10000);
        settle(game);
        boot().rqHighScore();
        command(screen(DP_Canvas.class), "返回");
        screen(Displayable_MenuList.class);
    }

    @Test
    public void highScoreTableKeepsEarlierRecords() throws Exception
    {
        deleteStore("RichManScore");
        boot().updateHighScore(0, 50);
        boot().updateHighScore(1, 60);
        DataInputStream in = new DataInputStream(
                new ByteArrayInputStream(RecordStore.openRecordStore("RichManScore", false).getRecord(1)));
        int[] rows = new int[6];
        for (int i = 0; i < 6; i++)
            rows[i] = in.readInt();
        // The record holds pairs of character and rounds, the two new results first in the order
        // given.
        assertArrayEquals(new int[] {0, 50, 1, 60, 0, 105}, rows);
    }
}
