/*
 * Plays the hall's three coin games, each opened into a pane field of DatingScreen. open sets
 * power to 60, enters place 4 (scene 10) and checks the entry took 20. It waits for the wipe,
 * moves right to game n, and waits until the pane field is set and subScreen equals n + 1. close
 * presses right soft once to drop the pane and return subScreen to 0, then again to reach the map.
 * Each test first checks a refusal with too few coins, then a paid play whose outcome is forced by
 * writing the pane's fields between frames.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 10: the game hall's three games, each in a pane that DatingScreen opens and closes. */
public class GameHallTest {
    /** From the map, into the hall, opens game n of its list and returns the pane. */
    private static Object open(Object d, int game, String pane) {
        Phone.between("BaseScreen", "power", 60);
        Phone.enter(d, 4, 10);
        // 60 - 40 = 20, the hall's entry cost.
        assertEquals(40, Phone.num("BaseScreen", "power"));
        Phone.waitUntil(() -> Phone.flag(d, "wipeRightDone"), 5000);
        for (int i = 0; i < game; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.get(d, pane) != null && Phone.num(d, "subScreen") == game + 1, 3000);
        return Phone.get(d, pane);
    }

    /** Right soft closes the pane, back to the hall's list, and right soft again leaves to the map. */
    private static void close(Object d, String pane) {
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> !Phone.flag(d, "subScreenOpen") && Phone.num(d, "subScreen") == 0, 5000);
        assertNull(Phone.get(d, pane));
        Phone.waitUntil(() -> Phone.flag(d, "wipeRightDone"), 5000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 3, 5000);
    }

    @Test
    public void hitBarSellsFiveTriesPaysACentreHitAndRefusesWithoutCoins() {
        Object d = Phone.map();
        Phone.setMoney(10);
        Object bar = open(d, 0, "hitBarPane");
        Phone.fireUntil(() -> Phone.flag(bar, "showingPrompt"), 80);
        Phone.press(Phone.FIRE);
        // With 10 coins the offer is refused and money stays at 10; at 100 it sells five tries for
        // 20, leaving 80.
        assertTrue(Phone.flag(bar, "notEnoughCoins"));
        Phone.fireUntil(() -> !Phone.flag(bar, "notEnoughCoins"), 80);
        assertEquals(10, Phone.money());

        Phone.setMoney(100);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(bar, "active"));
        assertEquals(5, Phone.num(bar, "remainingPlays"));
        assertEquals(80, Phone.money());

        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(bar, "phase") == 3 && Phone.num(bar, "shotHeight") >= Phone.num(bar, "powerMax"), 5000);
        // The next fire must register a centre hit from state written between frames. shotHeight
        // and powerMax are set to half the bar's height and x to 120, the middle of the 240-wide
        // screen.
        Phone.idle();
        int half = Phone.num(bar, "height") / 2;
        Phone.set(bar, "powerMax", half);
        Phone.set(bar, "shotHeight", half);
        Phone.set(bar, "x", 120);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(bar, "won"));
        assertEquals(4, Phone.num(bar, "remainingPlays"));
        Phone.fireUntil(() -> !Phone.flag(bar, "won"), 80);
        // One try used and 10 paid, so money goes 80 → 90.
        assertEquals(90, Phone.money());
        close(d, "hitBarPane");
    }

    @Test
    public void slotMachineTakesTheBetPaysByMatchingReelsAndRefusesWithoutCoins() {
        Object d = Phone.map();
        Phone.setMoney(5);
        Object slot = open(d, 1, "slotMachinePane");
        Phone.fireUntil(() -> Phone.flag(slot, "showStartPrompt"), 80);
        // With 5 coins the machine starts, but a spin sets broke and takes nothing.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(slot, "started"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(slot, "broke"));
        Phone.fireUntil(() -> !Phone.flag(slot, "broke"), 80);
        assertEquals(5, Phone.money());

        Phone.setMoney(100);
        Phone.press(Phone.UP);
        // UP raises the bet to 20, and the spin takes it: 100 → 80. The targets of this first spin
        // are forced, but its prize is not checked.
        assertEquals(20, Phone.num(slot, "bet"));
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(slot, "spinning"));
        assertEquals(80, Phone.money());
        Phone.idle();
        Phone.set(slot, "reelTargets", new short[] {0, 0, 0});
        Phone.waitUntil(() -> Phone.flag(slot, "showResult"), 20000);
        Phone.fireUntil(() -> !Phone.flag(slot, "showResult"), 80);

        // the prize rule: two reels stopped on the chosen symbol are the second prize, three times the bet
        int before = Phone.money();
        // The symbol image holds five rows, so row is one symbol's height; stopPattern at
        // focusIndex gives the chosen symbol.
        int row = Phone.num(Phone.get(slot, "symbolImage"), "height") / 5;
        int symbol = ((byte[]) Phone.get(slot, "stopPattern"))[Phone.num("BaseScreen", "focusIndex")];
        Phone.idle();
        // Reels 0 and 1 stop on that symbol and reel 2 one row past it, so winTier is 2 and pays 3
        // × 20 = 60.
        Phone.set(slot, "reelOffsets", new int[] {symbol * row, symbol * row, symbol * row + row});
        // With the offsets already placed, spinning ends at once in a result.
        Phone.set(slot, "spinning", true);
        Phone.waitUntil(() -> Phone.flag(slot, "showResult"), 3000);
        assertEquals(2, Phone.num(slot, "winTier"));
        Phone.fireUntil(() -> !Phone.flag(slot, "showResult"), 80);
        assertEquals(before + 60, Phone.money());
        close(d, "slotMachinePane");
    }

    @Test
    public void whackAMolePaysForHitsChargesMissesAndStopsWithoutCoins() {
        Object d = Phone.map();
        // With no coins, playing must leave money at 0 and stepIndex back at 0 within five presses
        // of fire.
        Phone.setMoney(0);
        Object mole = open(d, 2, "whackAMolePane");
        Phone.press(Phone.LEFT);
        Phone.fireUntil(() -> Phone.flag(mole, "showMenu"), 80);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag(mole, "introDone"));
        Phone.press(Phone.LEFT);
        assertEquals(0, Phone.money());
        Phone.fireUntil(() -> Phone.money() == 0 && Phone.num("BaseScreen", "stepIndex") == 0, 5);

        Phone.setMoney(100);
        // Lanes 0 to 3, as moleHole numbers them, answer to left, up, right and down.
        int[] keys = {Phone.LEFT, Phone.UP, Phone.RIGHT, Phone.DOWN};
        boolean hit = false;
        for (int i = 0; i < 20 && !hit; i++) {
            Phone.waitUntil(() -> Phone.num(mole, "stage") == 1, 10000);
            int lane = Phone.num(mole, "moleHole");
            int before = Phone.money();
            // A hit on kind 0 pays 2, a hit on any other kind costs 2, and a miss costs 1; up to
            // 20 moles are tried until one is hit.
            int bonus = Phone.num(mole, "moleKind") == 0 ? 2 : -2;
            Phone.press(keys[lane]);
            hit = Phone.num(mole, "stage") == 2;
            assertEquals(before + (hit ? bonus : -1), Phone.money());
        }
        assertTrue(hit);
        int lane = Phone.num(mole, "moleHole");
        int before = Phone.money();
        // The next lane round is never the mole's, so this press misses and costs one.
        Phone.press(keys[(lane + 1) % 4]);
        assertEquals(before - 1, Phone.money());
        close(d, "whackAMolePane");
    }
}
