/*
 * Tests the dorm's phone menu: calls and dates, save and load, sleep, the calendar's month lengths
 * and the info pages. dorm(entry) starts the game if needed and reaches scene 7, the dorm, from
 * the map unless already there. It closes any open page back to phoneStage 1, moves right entry
 * times and presses fire; the before hook runs just ahead of that fire. call waits for the phone
 * page, dials and waits for the call's script. calendar and date write and read the calendar
 * screen's month and day. One game is shared by all tests, so girl levels are put back at the end
 * where a test changed them.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 11 and 12: the dorm menu's entries and the date a call leads to. */
public class DormTest {
    private static Object girl(int i) {
        // The actors array on GameCanvas; the tests read and write each entry's level field.
        return ((Object[]) Phone.get("GameCanvas", "actors"))[i];
    }

    private static int level(int i) {
        return Phone.num(girl(i), "level");
    }

    /** From the map into the dorm, then into entry n of its menu. */
    private static Object dorm(int entry) {
        return dorm(entry, () -> { });
    }

    /** As dorm(entry), running the given step just before the entry is entered. */
    private static Object dorm(int entry, Runnable before) {
        Phone.start();
        Object d = Phone.scene();
        // Going through the map only when not already in scene 7 lets consecutive dorm calls reuse
        // the open dorm.
        if (!"DatingScreen".equals(Phone.sceneName()) || Phone.num(d, "scene") != 7) {
            d = Phone.map();
            // Map place 8 opens scene 7.
            Phone.enter(d, 8, 7);
        }
        Object dating = d;
        // A phoneStage above 1 is an open page: fire first clears any info box, then right soft
        // returns to the menu at stage 1.
        if (Phone.num(d, "phoneStage") > 1) {
            Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo"), 40);
            Phone.press(Phone.RIGHT_SOFT);
        }
        Phone.waitUntil(() -> Phone.num(dating, "phoneStage") == 1, 5000);
        for (int i = 0; i < entry; i++) {
            // As the tests use them, entry 0 calls, 1 to 3 open storage, stats and friends, 4
            // opens save and load, and 5 sleeps.
            Phone.press(Phone.RIGHT);
        }
        // Runs after the cursor has moved and before fire, so state set here is what the chosen
        // entry sees.
        before.run();
        Phone.press(Phone.FIRE);
        return d;
    }

    private static void calendar(int month, int day) {
        // Month and day are two writes; idle places both between frames.
        Phone.idle();
        Object c = Phone.get("GameCanvas", "calendarScreen");
        Phone.set(c, "month", month);
        Phone.set(c, "day", day);
    }

    private static int[] date() {
        Object c = Phone.get("GameCanvas", "calendarScreen");
        return new int[] {Phone.num(c, "month"), Phone.num(c, "day")};
    }

    /** Calls girl 0 from the phone page and waits for the call's script (answered at random, 1 frame in 51). */
    private static void call(Object d) {
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 2, 3000);
        Phone.press(Phone.FIRE);
        // The long bound covers the random answer, which may take many frames.
        Phone.waitUntil(() -> Phone.num(d, "callStage") == 2, 40000);
    }

    @Test
    public void anAcceptedCallLeadsToADateThatMovesAffection() {
        Object d = dorm(0);
        // Level 180 gives the date's first rating 180 / 20 = 9, checked once dateMode reaches 1.
        Phone.set(girl(0), "level", 180);
        Phone.set("DatingScreen", "maxIndex", 0);
        // Five false entries in flagsDone, and maxIndex 0, leave the date to girl 0 alone.
        Phone.set(d, "flagsDone", new boolean[5]);
        Phone.backpack(d).clear();
        @SuppressWarnings("unchecked")
        java.util.Vector<Object> backpack = (java.util.Vector<Object>) Phone.backpack(d);
        // One item "0" in the backpack; giving it on the date raises her level from 180 to 193 and
        // empties the backpack.
        backpack.addElement("0");
        call(d);
        assertTrue(Phone.flag(d, "callPending"));
        Phone.fireUntil(() -> Phone.num(d, "scene") == 5, 80);

        Phone.waitUntil(() -> Phone.flag(d, "wipeRightDone"), 5000);
        // Power 50 is set between frames before the date starts; it ends at 10, so the whole date
        // spends 40.
        Phone.between("BaseScreen", "power", 50);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "dateMode") == 1, 5000);
        assertEquals(180 / 20, Phone.num(d, "lastRating"));

        Phone.fireUntil(() -> Phone.flag("DatingScreen", "actionPending"), 80);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "girlStage") == 5, 3000);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertEquals(193, level(0));
        assertTrue(backpack.isEmpty());

        Phone.fireUntil(() -> Phone.num(d, "girlStage") == 6, 120);
        Object list = Phone.get("GameCanvas", "storyScript");
        // order[0] maps the first shown option to a reply index. Replies 0, 1 and 2 change the
        // level by +5, 0 and -5, so 193 becomes 198, 193 or 188.
        int reply = ((int[]) Phone.get(list, "order"))[0];
        assertEquals(new String[] {"我也很喜欢这里。", "嗯，还好吧。", "我想早点回去了。"}[reply], ((String[]) Phone.get(list, "options"))[0]);
        Phone.fireUntil(() -> Phone.num(d, "girlStage") == 2, 80);
        assertEquals(193 + new int[] {5, 0, -5}[reply], level(0));

        int beforeGesture = level(0);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        // Two rights and fire pick a gesture that moves her level one up, capped at 199, or one
        // down; from 198 that is 199 or 197.
        Phone.press(Phone.FIRE);
        assertEquals(3, Phone.num(d, "girlStage"));
        assertTrue(level(0) == Math.min(199, beforeGesture + 1) || level(0) == beforeGesture - 1);

        // The date is over when girlStage and dateMode are both 0; scene 5 stays until right soft
        // leaves to the dorm.
        Phone.fireUntil(() -> Phone.num(d, "girlStage") == 0 && Phone.num(d, "dateMode") == 0, 120);
        assertEquals(10, Phone.num("BaseScreen", "power"));
        assertEquals(5, Phone.num(d, "scene"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 7, 3000);
        // Put back so later tests sharing the game start girl 0 at zero.
        Phone.set(girl(0), "level", 0);
    }

    @Test
    public void aRefusedCallEndsAndEachGirlTakesOneCallADay() {
        Object d = dorm(0);
        // At level -20 the call is refused: callPending stays false and fire returns to the phone
        // menu at stage 1 in scene 7.
        Phone.set(girl(0), "level", -20);
        Phone.set("DatingScreen", "maxIndex", 4);
        Phone.set(d, "day", 5);
        Phone.set(d, "flagsDone", new boolean[5]);
        call(d);
        assertFalse(Phone.flag(d, "callPending"));
        Phone.fireUntil(() -> Phone.num(d, "phoneStage") == 1, 80);
        assertEquals(7, Phone.num(d, "scene"));

        // Calling the same girl again that day shows an info box and leaves callStage at 0.
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 2, 3000);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        assertEquals(0, Phone.num(d, "callStage"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo"), 80);

        Phone.set(girl(0), "level", 0);
        Phone.set("DatingScreen", "maxIndex", 0);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 1, 3000);
        // With power 0 the call entry shows an info box and stays on the menu; power is back at 60
        // before the box is cleared.
        Phone.between("BaseScreen", "power", 0);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        assertEquals(1, Phone.num(d, "phoneStage"));
        Phone.between("BaseScreen", "power", 60);
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo"), 80);
    }

    @Test
    public void saveToTheManualSlotAndLoadItBack() {
        Object d = dorm(4);
        // Page 6 is a two-by-two grid as the presses use it: the left column saves, the right
        // loads, the top row is the system slot and the bottom row the manual slot.
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 6, 3000);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        // Right then down loads the manual slot, still empty here.
        assertEquals("存档为空", Phone.get(d, "saveMessage"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "saveMessageShown"), 80);

        Phone.press(Phone.LEFT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        // Left then up tries to save into the system slot, which is refused.
        assertTrue(((String) Phone.get(d, "saveMessage")).startsWith("系统存档无法手动储存"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "saveMessageShown"), 80);

        // Date 9/12, the stats, girl 2's level 77 and backpack [3, 7] are saved, then all zeroed,
        // so the load must bring each one back.
        calendar(9, 12);
        Phone.setStats(11, 22, 33, 44, 555);
        Phone.set(girl(2), "level", 77);
        @SuppressWarnings("unchecked")
        java.util.Vector<Object> backpack = (java.util.Vector<Object>) Phone.backpack(d);
        backpack.clear();
        backpack.addElement("3");
        backpack.addElement("7");
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals("存储成功", Phone.get(d, "saveMessage"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "saveMessageShown"), 80);

        Phone.setStats(0, 0, 0, 0, 0);
        Phone.set(girl(2), "level", 0);
        backpack.clear();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 0, 3000);
        assertArrayEquals(new int[] {11, 22, 33, 44, 555}, Phone.stats());
        assertEquals(77, level(2));
        assertEquals("[3, 7]", backpack.toString());
        // The date comes back as 9/13, one day past the saved 9/12.
        assertArrayEquals(new int[] {9, 13}, date());
    }

    @Test
    public void sleepStartsTheNextDayAndSavesAutomaticallyOnMondays() {
        Object d = dorm(5, () -> {
            // The hook sets 9/6 just before sleep, so the night moves the date to 9/7. The
            // automatic save must hold that date in "timg" and these stats in "player", both at
            // record 1.
            calendar(9, 6);
            Phone.setStats(20, 20, 20, 20, 5);
        });
        Phone.waitUntil(() -> Phone.num(d, "scene") == 9, 3000);
        assertArrayEquals(new int[] {9, 7}, date());
        Object saves = Phone.get("GameCanvas", "saveData");
        // loadIntArray is given an array of the expected length, the store name and the record.
        assertArrayEquals(new int[] {9, 7}, (int[]) Phone.call(saves, "loadIntArray", new int[2], "timg", 1));
        assertArrayEquals(new int[] {20, 20, 20, 20, 5}, (int[]) Phone.call(saves, "loadIntArray", new int[5], "player", 1));
        Phone.fireUntil(() -> Phone.num(d, "scene") == 0, 80);

        // the automatic save loads on the day it was written
        dorm(4);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 6, 3000);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 0, 3000);
        assertArrayEquals(new int[] {9, 7}, date());
    }

    @Test
    public void nextDayKeepsEachMonthsLength() {
        Object d = Phone.map();
        calendar(10, 30);
        // October 30 → 31 → November 1, and September 30 → October 1, so each month keeps its own
        // length.
        Phone.call(d, "nextDay");
        assertArrayEquals(new int[] {10, 31}, date());
        Phone.call(d, "nextDay");
        assertArrayEquals(new int[] {11, 1}, date());
        calendar(9, 30);
        Phone.call(d, "nextDay");
        assertArrayEquals(new int[] {10, 1}, date());
        calendar(9, 2);
        Phone.call(d, "nextDay");
    }

    @Test
    public void storageStatsAndFriendsPages() {
        Object d = dorm(1);
        // The storage and stats pages count as open once their image fields are filled.
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 3 && Phone.get(d, "uiImage") != null, 3000);
        dorm(2);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 4 && Phone.get(d, "charImage") != null, 3000);
        dorm(3);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 5, 3000);
        // maxIndex 1 bounds profileIndex: two downs stop at 1, and one up returns to 0.
        Phone.set("DatingScreen", "maxIndex", 1);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        assertEquals(1, Phone.num(d, "profileIndex"));
        Phone.press(Phone.UP);
        assertEquals(0, Phone.num(d, "profileIndex"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "phoneStage") == 1, 3000);
    }
}
