import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: exit, then left soft: the promo page, whose left soft opens the portal and exits. */
public class PromoTest {
    /** From the title, the exit entry: its confirm page. */
    static Object exitPage() {
        Object title = Phone.title();
        // Entry 6 of the carousel is exit.
        Phone.turnTo(6);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.flag(title, "showExitDialog"), 3000);
        return title;
    }

    /** From the title: exit, then left soft on the confirm page, to the promo page. */
    static void promoPage() {
        Object title = exitPage();
        // Left soft on the confirm page leads to the promo page, not out of the game.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil(() -> Phone.flag(title, "showPromo"), 3000);
    }

    @Test
    public void promoLeftSoftOpensThePortalAndExits() {
        Phone.start();
        Object game = MIDletBridge.getCurrentMIDlet();
        List<String> seen = MoreGamesTest.requests();
        promoPage();
        Phone.press(Phone.LEFT_SOFT);
        // The wait needs both the exit and a logged request before it checks that request's text.
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game && !seen.isEmpty(), 10000);
        assertEquals("MIDlet requests that the device handle the following URL: " + MoreGamesTest.PORTAL, seen.get(0));
        assertNull(Phone.get("GameMidlet", "game"));
    }
}
