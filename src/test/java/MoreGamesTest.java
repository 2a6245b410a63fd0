/*
 * Registers a listener on MicroEmulator's message channel, turns the title carousel to entry 2 and
 * presses fire. It then waits until the current MIDlet has changed and a message has arrived. The
 * first message must be the device's URL request for PORTAL.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.ui.Message;

/** Job 3: "more games" asks the phone to open the portal, then the MIDlet ends. */
public class MoreGamesTest {
    static final String PORTAL = "http://portal.example/gcomm1/portal/spchannel.do?url=http://games.example/wap/s.do?j=3channel";

    static List<String> requests() {
        List<String> seen = new CopyOnWriteArrayList<>();
        // The listener runs on the emulator's thread while the test thread reads, which the
        // copy-on-write list allows.
        Message.addListener((level, title, text, error) -> seen.add(text));
        return seen;
    }

    @Test
    public void moreGamesRequestsThePortalAndEnds() {
        Phone.title();
        Object game = MIDletBridge.getCurrentMIDlet();
        List<String> seen = requests();
        Phone.turnTo(2);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> MIDletBridge.getCurrentMIDlet() != game && !seen.isEmpty(), 10000);
        assertEquals("MIDlet requests that the device handle the following URL: " + PORTAL, seen.get(0));
        assertNotSame(game, MIDletBridge.getCurrentMIDlet());
    }
}
