/*
 * Checks the paths that leave the daily loop: girl endings, the final ending, game over, and the
 * in-game menu. restart writes a date and sets scene 0, so the day start runs again and decides
 * what follows. creditsToTitle fires to scene 17, jumps creditsY far past the end of the scroll,
 * and waits for the title scene. The last tests drive a tap on the bottom bar and a pause and
 * resume through the canvas and the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 13 to 17: endings, game over, the in-game menu, the load menu, touch, pause and resume. */
public class EndingTest {
    private static Object girl(int i) {
        return ((Object[]) Phone.get("GameCanvas", "actors"))[i];
    }

    /** From the map, starts the given day again (its date and fade, then what the day start decides). */
    private static Object restart(int month, int day) {
        Object d = Phone.map();
        // Month and day are written between frames, then scene 0, so the next frame starts the day
        // with that date.
        Phone.idle();
        Object c = Phone.get("GameCanvas", "calendarScreen");
        Phone.set(c, "month", month);
        Phone.set(c, "day", day);
        Phone.set(d, "scene", 0);
        return d;
    }

    /** The credits scroll to their end, then the title. */
    private static void creditsToTitle(Object d) {
        Phone.fireUntil(() -> Phone.num(d, "scene") == 17, 300);
        // 100000 puts the scroll past its end at once, so the title follows without waiting out
        // the credits.
        Phone.set(d, "creditsY", 100000);
        Phone.waitUntil(() -> "IntroScene2".equals(Phone.sceneName()), 10000);
    }

    /** Answers the two-entry menu on screen: the first entry, or the second. */
    private static void answer(boolean first) {
        // UP selects the first entry and DOWN the second, whichever was highlighted before.
        Phone.press(first ? Phone.UP : Phone.DOWN);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void anAcceptedEndingPlaysItsPicturesAndCreditsThenTheTitle() {
        Object d = restart(9, 5);
        // Girl 1 at 199 on 9/5 leads the day start to scene 14 with girlIndex 1; accepting runs
        // endingStep to 4 in scene 16 before the credits.
        Phone.set(girl(1), "level", 199);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 14, 20000);
        assertEquals(1, Phone.num("DatingScreen", "girlIndex"));
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "actionPending"), 80);
        answer(true);
        Phone.fireUntil(() -> Phone.num(d, "scene") == 16, 300);
        assertEquals(4, Phone.num(d, "endingStep"));
        creditsToTitle(d);
    }

    @Test
    public void aRefusedEndingResetsHerAffectionAndTheDayGoesOn() {
        Object d = restart(9, 5);
        // Refusing girl 2's ending sets her level to 0 and sends the day start back to scene 0.
        Phone.set(girl(2), "level", 199);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 14, 20000);
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "actionPending"), 80);
        answer(false);
        Phone.fireUntil(() -> Phone.num(d, "scene") == 0, 80);
        assertEquals(0, Phone.num(girl(2), "level"));
        Phone.toMap(d);
    }

    @Test
    public void afterDaySixtyOneTheFinalEndingAndCredits() {
        // September 1 to October 31 spans 30 + 31 = 61 days, so November 1 is the first day past
        // them and must lead to scene 18.
        Object d = restart(11, 1);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 18, 20000);
        creditsToTitle(d);
    }

    @Test
    public void gameOverLoadsASaveOrRestarts() {
        Object d = restart(9, 7);
        // Zero stats on day 7 fail the weekly check, so fire on the morning picture goes to scene
        // 13.
        Phone.setStats(0, 0, 0, 0, 0);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 1 && Phone.flag(d, "wipeRightDone"), 20000);
        Phone.press(Phone.FIRE);
        assertEquals(13, Phone.num(d, "scene"));
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "showInfo"), 80);
        // The first entry opens the load menu in scene 20. There the second entry finds the manual
        // slot empty, and the first loads a save back to scene 0.
        answer(true);
        Phone.fireUntil(() -> Phone.num(d, "scene") == 20, 80);
        answer(false);
        assertEquals("存档为空", Phone.get(d, "saveMessage"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "saveMessageShown"), 80);
        answer(true);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 0, 3000);

        Object again = restart(9, 7);
        Phone.setStats(0, 0, 0, 0, 0);
        Phone.waitUntil(() -> Phone.num(again, "scene") == 1 && Phone.flag(again, "wipeRightDone"), 20000);
        Phone.press(Phone.FIRE);
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "showInfo"), 80);
        // The second game-over entry returns to the title.
        answer(false);
        Phone.fireUntil(() -> "IntroScene2".equals(Phone.sceneName()), 80);
    }

    private static void openMenu(Object d) {
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.flag("DatingScreen", "menuOpen"));
        // menuHeight grows frame by frame; the menu is treated as open at 1.5 rows of fontHeight +
        // 2, e.g. 21 for a font height of 12.
        Phone.waitUntil(() -> Phone.num(d, "menuHeight") >= (Phone.num("GameConstants", "fontHeight") + 2) * 3 / 2, 3000);
    }

    @Test
    public void theInGameMenuContinuesShowsHelpAndReturnsToTheTitle() {
        Object d = Phone.map();
        openMenu(d);
        // The first menu entry closes the menu back to the map; the second opens help.
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> !Phone.flag("DatingScreen", "menuOpen"), 3000);
        assertEquals(3, Phone.num(d, "scene"));

        openMenu(d);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "helpOpen"));
        // Help fills IntroScene2's lineCount, and right soft must close it and empty the count
        // again.
        assertTrue(Phone.num("IntroScene2", "lineCount") > 0);
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(Phone.flag("DatingScreen", "helpOpen"));
        assertEquals(0, Phone.num("IntroScene2", "lineCount"));

        Phone.press(Phone.DOWN);
        // The third entry returns to the title.
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> "IntroScene2".equals(Phone.sceneName()), 5000);
    }

    @Test
    public void aTapOnTheBottomBarActsAsItsKey() {
        Object d = Phone.map();
        int before = Phone.num("BaseScreen", "focusIndex");
        Phone.idle();
        // On the 240 × 340 device, (170, 305) lies in the bottom bar. The tap must move focusIndex
        // by one of nine places, as RIGHT does, wrapping 8 to 0.
        Phone.call(Phone.canvas(), "pointerPressed", 170, 305);
        // Two frames between press and release let the game see the touch held.
        Phone.frames(2);
        Phone.call(Phone.canvas(), "pointerReleased", 170, 305);
        assertEquals((before + 1) % 9, Phone.num("BaseScreen", "focusIndex"));
        assertEquals(3, Phone.num(d, "scene"));
    }

    @Test
    public void pauseAndResumeStopTheMusicAndKeepTheMenuWhereSoftKeysShow() {
        Object d = Phone.map();
        openMenu(d);
        // pauseApp then hideNotify, as on a real pause: the menu must close and the music stop.
        // showNotify and five frames must bring the menu back.
        Phone.call(Phone.get("GameMidlet", "game"), "pauseApp");
        Phone.call(Phone.canvas(), "hideNotify");
        assertFalse(Phone.flag("DatingScreen", "menuOpen"));
        assertFalse(Phone.flag(Phone.get("GameCanvas", "music"), "playing"));
        Phone.call(Phone.canvas(), "showNotify");
        Phone.frames(5);
        assertTrue(Phone.flag("DatingScreen", "menuOpen"));
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> !Phone.flag("DatingScreen", "menuOpen"), 3000);

        // On the title, a pause must not leave the DatingScreen menu flag set.
        Phone.title();
        Phone.call(Phone.get("GameMidlet", "game"), "pauseApp");
        assertFalse(Phone.flag("DatingScreen", "menuOpen"));
    }
}
