package norrevan;

import static org.junit.Assert.fail;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.StringItem;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Boots the real MIDlet once in MicroEmulator's headless host and drives its screens as the
 * program does.
 */
class Host
{
    interface Condition
    {
        boolean holds();
    }

    static MIDlet1 midlet;

    static synchronized MIDlet1 boot()
    {
        if (midlet == null)
        {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "norrevan.MIDlet1"});
            midlet = (MIDlet1) MIDletBridge.getCurrentMIDlet();
            waitFor(() -> current() instanceof Displayable_MenuList, 10000);
        }
        return midlet;
    }

    static Displayable current()
    {
        return Display.getDisplay(midlet).getCurrent();
    }

    /** The host shows a screen after setCurrent returns: waits until one of the type is shown. */
    static <T> T screen(Class<T> type)
    {
        waitFor(() -> type.isInstance(current()), 10000);
        return type.cast(current());
    }

    /** Waits until DP_Form shows the title, and returns its message. */
    static String form(String title)
    {
        waitFor(() -> current() instanceof DP_Form && title.equals(current().getTitle()), 10000);
        return ((StringItem) ((DP_Form) current()).get(1)).getText();
    }

    static void waitFor(Condition condition, long millis)
    {
        long end = System.currentTimeMillis() + millis;
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            try
            {
                Thread.sleep(50);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    static void command(Displayable screen, String label)
    {
        ((CommandListener) screen).commandAction(new Command(label, Command.ITEM, 0), screen);
    }

    /** A new game from the menu's role list, the human playing the given character. */
    static Displayable_GameScreen newGame(int character)
    {
        boot().rqGameScreen(character);
        waitFor(() -> current() == MIDlet1.GameScreen, 10000);
        return MIDlet1.GameScreen;
    }

    static void deleteStore(String name)
    {
        try
        {
            // A test that read the store may have left it open, and an open store cannot be deleted.
            RecordStore.openRecordStore(name, false).closeRecordStore();
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception e)
        {
        }
    }

    /** Moves a seat on as the dice screen does, once its roll has taken the human's move. */
    static void roll(Displayable_GameScreen game, int seat, int steps)
    {
        game.waiting = false;
        game.current = seat;
        game.start(steps);
    }

    /** Waits until the computers have played and the human's move is awaited again. */
    static void settle(Displayable_GameScreen game)
    {
        waitFor(() -> game.waiting && current() == game, 60000);
    }
}
