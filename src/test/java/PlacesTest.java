/*
 * Drives the dating map through three places and checks money and BaseScreen's power value before
 * and after each visit. Each test gets the map object from Phone.map, sets money and the other
 * values it needs, enters a place with Phone.enter, then presses FIRE until a money, stage or flag
 * condition holds. The private helpers meal, leave and buy bundle key sequences that several tests
 * share. A refusal is recognised by the showInfo or showWarning flag coming up while money, power
 * and backpack stay unchanged. Each visit ends by going back to the map, which shows as scene 3.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 7, 8 and 9: part-time work, dining and the mall. */
public class PlacesTest {
    @Test
    public void workPaysForItsStaminaAndRefusesWithoutIt() {
        Object d = Phone.map();
        Phone.between("BaseScreen", "power", 60);
        Phone.setMoney(0);
        // Starting from 60 power and no money, the shift must end at 45 money; the 30 power left
        // afterwards shows it cost 30.
        Phone.enter(d, 5, 8);
        Phone.fireUntil(() -> Phone.money() == 45, 120);
        assertEquals(30, Phone.num("BaseScreen", "power"));

        // 20 power is below the 30 a shift takes, so FIRE must only bring up a message, leaving
        // money at 45 and power at 20.
        Phone.between("BaseScreen", "power", 20);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo"), 80);
        assertEquals(45, Phone.money());
        assertEquals(20, Phone.num("BaseScreen", "power"));
        // Right soft leaves the place, and scene 3 is the map.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 3, 3000);
    }

    /** Buys fast food dish 0 (price 20, 10 stamina) and comes back to the dining map. */
    private static void meal(Object d, int power) {
        Phone.between("BaseScreen", "power", power);
        // Firing until shopStage reaches 5 walks through the dish choice and the purchase; the two
        // extra frames let the screen settle before the caller reads values.
        Phone.fireUntil(() -> Phone.num(d, "shopStage") == 5, 120);
        Phone.frames(2);
    }

    @Test
    public void aMealRestoresStaminaUpToTheMaximum() {
        Object d = Phone.map();
        Phone.setMoney(100);
        Phone.set(d, "mealsLeft", 3);
        Phone.enter(d, 6, 12);
        // 30 + 10 = 40 power, and 100 - 20 = 80 money.
        meal(d, 30);
        assertEquals(40, Phone.num("BaseScreen", "power"));
        assertEquals(80, Phone.money());
        Phone.fireUntil(() -> Phone.num(d, "shopStage") == 0, 80);
        meal(d, 45);
        assertEquals(55, Phone.num("BaseScreen", "power"));
        Phone.fireUntil(() -> Phone.num(d, "shopStage") == 0, 80);
        // 55 + 10 would be 65, so 60 shows the cap; three meals at 20 each leave 100 - 60 = 40
        // money and use up all three mealsLeft.
        meal(d, 55);
        assertEquals(60, Phone.num("BaseScreen", "power"));
        assertEquals(40, Phone.money());
        assertEquals(0, Phone.num(d, "mealsLeft"));
        Phone.fireUntil(() -> Phone.num(d, "shopStage") == 0, 80);

        // With mealsLeft at 0, another FIRE only shows a message: shopStage stays 0 and money
        // stays 40.
        Phone.press(Phone.FIRE);
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo"), 80);
        assertEquals(0, Phone.num(d, "shopStage"));
        assertEquals(40, Phone.money());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 3, 3000);
    }

    @Test
    public void aMealNeedsTheMoney() {
        Object d = Phone.map();
        // 5 money is under the 20 price, so the shop stops at stage 4 with a message and neither
        // power nor money changes.
        Phone.setMoney(5);
        Phone.set(d, "mealsLeft", 3);
        Phone.enter(d, 6, 12);
        Phone.between("BaseScreen", "power", 30);
        Phone.fireUntil(() -> Phone.num(d, "shopStage") == 4 && Phone.flag("DatingScreen", "showInfo"), 120);
        assertEquals(30, Phone.num("BaseScreen", "power"));
        assertEquals(5, Phone.money());
        leave(d, "shopStage", 2);
    }

    /** Dismisses a message, cancels the buy menu back to the list, and leaves to the map. */
    private static void leave(Object d, String stage, int list) {
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showInfo") && !Phone.flag("DatingScreen", "showWarning"), 80);
        // In the shop, the stage name alone ends this wait; only in the mall does it wait for
        // actionPending before DOWN and FIRE pick the second choice.
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "actionPending") || "shopStage".equals(stage), 80);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, stage) == list, 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "scene") == 3, 5000);
    }

    /** In the mall's gift list, fire through the gift's script and the buy question, then buy. */
    private static void buy(Object d) {
        // Stage 3 with actionPending is the buy question, and FIRE without DOWN answers it with
        // the first choice.
        Phone.fireUntil(() -> Phone.num(d, "mallStage") == 3 && Phone.flag("DatingScreen", "actionPending"), 120);
        Phone.press(Phone.FIRE);
    }

    @Test
    public void theMallSellsGiftsIntoTheBackpackAndRefusesWithoutMoneyOrRoom() {
        Object d = Phone.map();
        Phone.setMoney(1000);
        Phone.backpack(d).clear();
        Phone.enter(d, 7, 11);
        buy(d);
        Phone.waitUntil(() -> Phone.num(d, "mallStage") == 4, 3000);
        // Gift 0 lands in the emptied backpack, and 1000 - 850 shows that it costs 150.
        assertEquals("[0]", Phone.backpack(d).toString());
        assertEquals(850, Phone.money());
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> Phone.num(d, "mallStage") == 1, 3000);

        // 100 is under 150, so a warning comes up with money and backpack untouched; DOWN and FIRE
        // then decline and return to the list.
        Phone.setMoney(100);
        buy(d);
        assertTrue(Phone.flag("DatingScreen", "showWarning"));
        assertEquals(100, Phone.money());
        assertEquals(1, Phone.backpack(d).size());
        Phone.fireUntil(() -> !Phone.flag("DatingScreen", "showWarning"), 80);
        Phone.fireUntil(() -> Phone.flag("DatingScreen", "actionPending"), 80);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.num(d, "mallStage") == 1, 3000);

        Phone.setMoney(1000);
        // The backpack is cast to a Vector of Object so that filler entries can be added to it
        // directly.
        @SuppressWarnings("unchecked")
        java.util.Vector<Object> full = (java.util.Vector<Object>) Phone.backpack(d);
        // Sixteen entries make the backpack full; the refusal then comes as showInfo rather than
        // showWarning, and nothing is charged.
        while (full.size() < 16) {
            full.addElement("5");
        }
        buy(d);
        assertTrue(Phone.flag("DatingScreen", "showInfo"));
        assertEquals(1000, Phone.money());
        assertEquals(16, full.size());
        leave(d, "mallStage", 1);
    }
}
