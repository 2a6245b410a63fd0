/*
 * Starts the game and, with no key pressed, waits for the display to show the main canvas with
 * splash and animation over. It then waits for IntroScene2 to reach phase 3 with menuIndex 0, the
 * first carousel entry.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Jobs 1 and 2: logo, logo animation, intro, then the title carousel, with no key pressed. */
public class StartTest {
    @Test
    public void passesLogoAndIntroToTheTitleCarousel() {
        Phone.start();
        Object display = Phone.get(Phone.get("GameMidlet", "game"), "display");
        Phone.waitUntil(() -> Phone.call(display, "getCurrent") == Phone.canvas(), 30000);
        assertTrue(Phone.flag("MainCanvas", "showingSplash") == false && Phone.flag("MainCanvas", "animating") == false);
        // The long timeouts cover the timed logo and intro sequence.
        Phone.waitUntil(() -> "IntroScene2".equals(Phone.sceneName()), 90000);
        Phone.waitUntil(() -> Phone.num(Phone.scene(), "phase") == 3, 30000);
        assertEquals(0, Phone.num(Phone.scene(), "menuIndex"));
    }
}
