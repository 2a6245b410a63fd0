import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Job 3: the promo page's right soft exits without a portal request. */
public class PromoExitTest {
    @Test
    public void promoRightSoftExits() {
        Object title = Phone.title();
        Object game = MIDletBridge.getCurrentMIDlet();
        List<String> seen = MoreGamesTest.requests();
        Phone.turnTo(6);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.flag(title, "showExitDialog"), 3000);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil(() -> Phone.flag(title, "showPromo"), 3000);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game, 10000);
        assertNull(Phone.get("GameMidlet", "game"));
        assertTrue(seen.isEmpty());
    }
}
