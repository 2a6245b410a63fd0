/*
 * Checks each title carousel entry that keeps the game running. Each test reaches the title
 * through Phone.title, turns the carousel to an entry index and presses a key. It then waits on
 * the scene name or on an IntroScene2 flag. The lines helper reads the wrapped text that
 * IntroScene2 holds, which the help, about and wrapping tests compare.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Job 3: the title carousel's entries that keep the game running. */
public class TitleMenuTest {
    /**
     * Copies just the first lineCount entries of textLines, the part the tests treat as the
     * current wrapped text.
     */
    private static String[] lines() {
        int n = Phone.num("IntroScene2", "lineCount");
        String[] all = (String[]) Phone.get("IntroScene2", "textLines");
        return java.util.Arrays.copyOf(all, n);
    }

    @Test
    public void newGameOpensTheNameScreen() {
        Phone.title();
        Phone.turnTo(0);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> "PlayerInfoScreen".equals(Phone.sceneName()), 5000);
    }

    @Test
    public void continueOpensTheNameScreenWithoutSavedNamesAndTheLoadMenuWithThem() {
        Phone.title();
        Phone.turnTo(1);
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil(() -> "PlayerInfoScreen".equals(Phone.sceneName()), 5000);

        // Once a name is saved under this key, continue goes straight to DatingScreen scene 20
        // instead of the name screen, and nameEntered stays false.
        Phone.call(Phone.get("GameCanvas", "saveData"), "saveString", "Lin", "namessss");
        Phone.title();
        Phone.turnTo(1);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> "DatingScreen".equals(Phone.sceneName()), 5000);
        assertEquals(20, Phone.num(Phone.scene(), "scene"));
        assertFalse(Phone.flag("IntroScene2", "nameEntered"));
    }

    @Test
    public void helpAndAboutShowWrappedTextUntilRightSoft() {
        Object title = Phone.title();
        Phone.turnTo(3);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.flag(title, "showIntroText"), 3000);
        assertTrue(String.join("", lines()).startsWith("玩家可以在虚拟的校园里"));
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> !Phone.flag(title, "showIntroText"), 3000);
        // Closing the text resets lineCount to 0, and closing the developer info leaves phase at
        // 3, the carousel.
        assertEquals(0, Phone.num("IntroScene2", "lineCount"));

        Phone.turnTo(4);
        Phone.press(Phone.FIRE);
        Phone.waitUntil(() -> Phone.flag(title, "showDeveloperInfo"), 3000);
        assertEquals("开发商：", lines()[0]);
        assertEquals("示例软件工作室", lines()[1]);
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> !Phone.flag(title, "showDeveloperInfo"), 3000);
        assertEquals(3, Phone.num(title, "phase"));
    }

    @Test
    public void theCarouselSkipsTheMusicEntry() {
        Phone.title();
        Phone.turnTo(4);
        Phone.press(Phone.RIGHT);
        // From entry 4, one step right lands on 6, so entry 5 is passed over; the wait lets the
        // scroll finish before the index is read.
        Phone.waitUntil(() -> !Phone.flag(Phone.scene(), "scrollingRight"), 5000);
        assertEquals(6, Phone.num(Phone.scene(), "menuIndex"));
    }

    @Test
    public void exitAsksAndRightSoftReturnsToTheCarousel() {
        Object title = PromoTest.exitPage();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> !Phone.flag(title, "showExitDialog"), 3000);
        assertFalse(Phone.flag(title, "showPromo"));
        assertTrue(Phone.get("GameMidlet", "game") != null);
    }

    @Test
    public void wrapBreaksLongLinesAndAtCaretsWithoutLosingCharacters() {
        Phone.title();
        // Thirty characters with no break point, then a short caret-ended phrase: a width of 100
        // must split the run over at least two lines, and the last caret section becomes a line of
        // its own.
        String text = "一二三四五六七八九十一二三四五六七八九十一二三四五六七八九十^短句^";
        Phone.call("IntroScene2", "wrapText", text, 100);
        String[] lines = lines();
        assertTrue(lines.length >= 3);
        assertEquals("短句", lines[lines.length - 1]);
        // Joining the lines must give back the text without its carets, and each line must measure
        // at most 100 in smallFont.
        assertEquals(text.replace("^", ""), String.join("", lines));
        for (String line : lines) {
            assertTrue((Integer) Phone.call(Phone.get("IntroScene2", "smallFont"), "stringWidth", line) <= 100);
        }
    }
}
