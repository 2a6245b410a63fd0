/*
 * Checks that right soft on the promo page ends the game MIDlet and clears GameMidlet's game
 * field, without asking the device to open any URL.
 */
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: the promo page's right soft exits without a portal request. */
public class PromoExitTest {
    @Test
    public void promoRightSoftExits() {
        Phone.start();
        Object game = MIDletBridge.getCurrentMIDlet();
        // The request list is taken before the promo page is reached, so any portal request made
        // along the way would show up in it.
        List<String> seen = MoreGamesTest.requests();
        PromoTest.promoPage();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game, 10000);
        assertNull(Phone.get("GameMidlet", "game"));
        assertTrue(seen.isEmpty());
    }
}
