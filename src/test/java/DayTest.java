/*
 * Drives the game's daily loop through Phone on one shared running game, so each test first steers
 * to the map or the title. activity enters a study place from the map with power set to 60 and
 * checks the stamina cost against COST. It then checks the gains in stats 0 to 3 against GAINS,
 * both on leaving the place. morning restarts a chosen September day with given stats and presses
 * fire once its picture takes input. The tests built on these cover the weekly check, weekend
 * mornings, the gain ceiling and a new game's first script.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 5 and 6: a day's start, the weekly check, story scripts, the map and the four study places. */
public class DayTest {
    /**
     * Stamina cost per place, indexed by the same number the map cursor uses; with power at 60,
     * place 1 must leave 60 - 20 = 40.
     */
    private static final int[] COST = {15, 20, 18, 16};
    /**
     * Expected gain per place (row) for stats 0 to 3. A zero means that stat must not move; any
     * other entry allows one either way, so row 0 accepts study +3 to +5 and charm 0 to +2.
     */
    private static final int[][] GAINS = {{4, 0, 1, 0}, {0, 3, 2, 1}, {1, 0, 3, 2}, {1, 1, 0, 4}};

    /** Plays one study place from the map and back, chatting with visitors or skipping them. */
    private static void activity(int place, boolean chat) {
        Object d = Phone.map();
        Phone.idle();
        // Power is written after idle so the value lands between frames, before the press that
        // spends it.
        Phone.set("BaseScreen", "power", 60);
        Phone.placeCursor(place);
        int[] before = Phone.stats();
        Phone.press(Phone.FIRE);
        // Scene 4 is the visit under way, and the cost has already been taken by then.
        Phone.waitUntil(() -> Phone.num(d, "scene") == 4, 5000);
        assertEquals(60 - COST[place], Phone.num("BaseScreen", "power"));
        while (Phone.num(d, "scene") != 3) {
            // Fire advances the visit; only in phase 3 with chat false is right soft pressed
            // instead, which takes the skip branch.
            Phone.press(Phone.num(d, "phase") == 3 && !chat ? Phone.RIGHT_SOFT : Phone.FIRE);
        }
        int[] after = Phone.stats();
        for (int i = 0; i < 4; i++) {
            // Only stats 0 to 3 are compared; money at index 4 is not checked.
            int gain = after[i] - before[i];
            assertTrue("stat " + i + " gained " + gain, GAINS[place][i] == 0 ? gain == 0 : Math.abs(gain - GAINS[place][i]) <= 1);
        }
        // The power is checked again on leaving, so chatting or skipping must cost nothing beyond
        // the entry price.
        assertEquals(60 - COST[place], Phone.num("BaseScreen", "power"));
    }

    @Test
    public void studyCostsStaminaAndRaisesStudy() {
        // Study and charm chat while sport and social skip, so both sides of the phase-3 key
        // choice are played.
        activity(0, true);
    }

    @Test
    public void sportCostsStaminaAndRaisesSport() {
        activity(1, false);
    }

    @Test
    public void charmCostsStaminaAndRaisesCharm() {
        activity(2, true);
    }

    @Test
    public void socialCostsStaminaAndRaisesSocial() {
        activity(3, false);
    }

    @Test
    public void tooLittleStaminaWarnsAndCostsNothing() {
        Object d = Phone.map();
        Phone.idle();
        // 10 is below the cheapest cost of 15, so the place must be refused with a warning.
        Phone.set("BaseScreen", "power", 10);
        Phone.placeCursor(0);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "showWarning"));
        // Once fire clears the warning, the map must be back at scene 3 with the power still at
        // 10.
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showWarning"), 80);
        assertEquals(3, Phone.num(d, "scene"));
        assertEquals(10, Phone.num("BaseScreen", "power"));
    }

    @Test
    public void gainsStopAtTwoHundred() {
        Object d = Phone.map();
        // Stat 0 starts one below the ceiling, so any larger gain must be clipped to 200.
        Phone.setStats(199, 0, 0, 0);
        // call matches by name and argument count only, and reflection will not narrow an Integer
        // to a byte parameter, hence the cast.
        Phone.call(d, "applyDailyGains", (byte) 0);
        assertEquals(200, Phone.stats()[0]);
    }

    /** Starts the given September day again and presses fire once its morning picture is up. */
    private static Object morning(int day, int... stats) {
        Object d = Phone.map();
        Phone.idle();
        // The day lives on the calendar screen held by GameCanvas; scene 0 then makes the next
        // frames run the day start with that day.
        Phone.set(Phone.get("GameCanvas", "calendarScreen"), "day", day);
        Phone.setStats(stats);
        Phone.set(d, "scene", 0);
        // Scene 1 with the wipe done is the morning picture taking input; the 20 s bound covers
        // the fade.
        Phone.waitUntil(() -> Phone.num(d, "scene") == 1 && Phone.flag(d, "wipeRightDone"), 20000);
        Phone.press(Phone.FIRE);
        return d;
    }

    @Test
    public void weeklyCheckPassesWithTwentyOfEachPerWeek() {
        // Day 7 with 20 in each of the four stats passes the check: an info box shows in scene 1,
        // then fire leads to scene 2.
        Object d = morning(7, 20, 20, 20, 20);
        assertEquals(1, Phone.num(d, "scene"));
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        Phone.fireUntil(() -> Phone.num(d, "scene") == 2, 80);
    }

    @Test
    public void weeklyCheckFailsIntoGameOver() {
        // One point short in social sends the same morning straight to scene 13.
        Object d = morning(7, 20, 20, 20, 19);
        assertEquals(13, Phone.num(d, "scene"));
    }

    @Test
    public void weekendMorningsAreNotChecked() {
        // Days 5 and 6 with all stats at zero must show no info box and must not reach scene 13.
        Object d = morning(5, 0, 0, 0, 0);
        assertTrue(!Phone.flag("DatingScreen", "showInfo") && Phone.num(d, "scene") != 13);
        morning(6, 0, 0, 0, 0);
        assertTrue(!Phone.flag("DatingScreen", "showInfo") && Phone.num(d, "scene") != 13);
        // toMap hands the shared game back on the map for the next test.
        Phone.toMap(d);
    }

    @Test
    public void aNewGameReachesTheMapThroughTheDayStartAndItsScript() {
        // A new game: names go straight into the text fields, and confirm is sent through
        // commandAction the way the Form's listener would receive it.
        Object screen = Phone.nameScreen();
        Object form = Phone.get(screen, "form");
        Phone.fireUntil(() -> Phone.current() == form, 80);
        Phone.call(((Object[]) Phone.get(screen, "nameFields"))[0], "setString", "张三");
        Phone.call(((Object[]) Phone.get(screen, "nameFields"))[1], "setString", "小美");
        Phone.call(screen, "commandAction", Phone.get(screen, "confirmCommand"), form);
        Phone.waitUntil(() -> "DatingScreen".equals(Phone.sceneName()), 5000);
        Object d = Phone.scene();
        assertEquals(0, Phone.num(d, "scene"));
        // Scene 2 holds the day's story script, whose lines must carry both typed names.
        Phone.fireUntil(() -> Phone.num(d, "scene") == 2, 200);
        Object script = Phone.get("GameCanvas", "storyScript");
        String[] lines = (String[]) Phone.get(script, "lines");
        assertEquals("张三：今天也要加油。", lines[0]);
        assertEquals("张三，我是小美，你好！", lines[1]);
        assertEquals("小美，你好。", lines[2]);
        assertEquals(1, ((int[]) Phone.get(script, "lineIds"))[1]);
        assertArrayEquals(new int[] {0, 1}, (int[]) Phone.get(script, "speakerIds"));
        Phone.toMap(d);
        // A new game reaches its first map with 60 power.
        assertEquals(60, Phone.num("BaseScreen", "power"));
    }
}
