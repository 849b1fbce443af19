/*
 * Saves a game with many fields set, plays on and starts a new game, then continues from the menu
 * and checks that the saved fields come back; it also checks that continuing without a readable
 * save shows the 没存档 alert.
 */
package norrevan;

import static norrevan.Host.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

public class SaveTest
{
    static void continueFromMenu()
    {
        boot().rqMenuList();
        Displayable_MenuList menu = screen(Displayable_MenuList.class);
        // Item 1 of the menu continues the saved game.
        menu.setSelectedIndex(1, true);
        command(menu, "选择");
    }

    @Test
    public void savedGameContinuesFromTheMenu()
    {
        Displayable_GameScreen game = newGame(1);
        game.money[2] = 1234;
        game.pos[2] = 30;
        game.owner[5] = 2;
        game.level[5] = 3;
        game.cards[0] = new int[] {7, 2, 16, 0, 0, 0};
        game.jail[1] = 2;
        game.sleep[2] = 1;
        game.bad[2] = 1;
        game.rounds = 7;
        command(game, "存档");
        assertEquals("已存档", game.note);

        // Play on: the human buys a land, then a new game is started and left.
        roll(game, 0, 1);
        command(screen(DP_Form.class), "是");
        settle(game);
        newGame(0);
        command(game, "返回");
        continueFromMenu();
        screen(Displayable_GameScreen.class);

        // newGame(1) made the human character 1, so the computers took 0 and 2.
        assertArrayEquals(new int[] {1, 0, 2}, Displayable_GameScreen.GV_charIndex);
        assertEquals(1234, game.money[2]);
        assertEquals(30, game.pos[2]);
        assertEquals(0, game.pos[0]);
        assertEquals(2, game.owner[5]);
        assertEquals(3, game.level[5]);
        // The land bought after saving is unowned again, since loading overwrites the owner array.
        assertEquals(-1, game.owner[1]);
        assertArrayEquals(new int[] {7, 2, 16}, new int[] {game.cards[0][0], game.cards[0][1], game.cards[0][2]});
        assertArrayEquals(new int[] {0, 2, 0}, game.jail);
        assertArrayEquals(new int[] {0, 0, 1}, game.sleep);
        assertArrayEquals(new int[] {0, 0, 1}, game.bad);
        assertEquals(0, game.current);
        assertEquals(7, game.rounds);
        // Loading hands the move to the human.
        assertTrue(game.waiting);
    }

    @Test
    public void continueWithoutAReadableSaveShowsTheAlert() throws Exception
    {
        deleteStore("RichManSave");
        continueFromMenu();
        assertEquals("没存档", screen(Alert.class).getString());
        screen(Displayable_MenuList.class);

        RecordStore rs = RecordStore.openRecordStore("RichManSave", true);
        // Three bytes are too few for readInt, which throws, so loadData fails and the same alert
        // follows.
        rs.addRecord(new byte[3], 0, 3);
        rs.closeRecordStore();
        continueFromMenu();
        assertEquals("没存档", screen(Alert.class).getString());
    }
}
