/*
 * Drives the name screen's dialog and Form. form presses fire until the Form is shown, and type
 * writes a field straight into its text item. Confirm stores the player name in "namessss" and
 * girl slot 1 in "g1", then starts DatingScreen. An empty player name keeps the Form up, back
 * returns to the canvas on the same scene, left soft takes a default name, and right soft goes to
 * the title.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/** Job 4: the name screen's dialog, its Form, skip and back. */
public class NameScreenTest {
    private static Object form(Object screen) {
        Object form = Phone.get(screen, "form");
        Phone.fireUntil(() -> Phone.current() == form, 80);
        return form;
    }

    private static void type(Object screen, int field, String text) {
        Phone.call(((Object[]) Phone.get(screen, "nameFields"))[field], "setString", text);
    }

    @Test
    public void confirmSavesTheNamesAndStartsTheDays() {
        Object screen = Phone.nameScreen();
        Object form = form(screen);
        type(screen, 0, "张三");
        // Field 2 must come back as "g1" and as nameList[1]; the other nameList entries keep their
        // defaults.
        type(screen, 2, "小红");
        Phone.call(screen, "commandAction", Phone.get(screen, "confirmCommand"), form);
        Phone.waitUntil(() -> "DatingScreen".equals(Phone.sceneName()), 5000);
        assertSame(Phone.canvas(), Phone.current());
        assertEquals("张三", Phone.saved("namessss"));
        assertEquals("小红", Phone.saved("g1"));
        assertEquals("张三", ((String[]) Phone.get("PlayerInfoScreen", "playerNames"))[0]);
        assertArrayEquals(new String[] {"若南", "小红", "宛竹", "尔香", "夜萱"}, (String[]) Phone.get(Phone.scene(), "nameList"));
    }

    @Test
    public void anEmptyPlayerNameIsRefusedAndBackReturnsToTheCanvas() {
        Object screen = Phone.nameScreen();
        Object form = form(screen);
        type(screen, 0, "");
        Phone.call(screen, "commandAction", Phone.get(screen, "confirmCommand"), form);
        // Five frames give any scene change time to happen; the Form must still be shown and the
        // scene unchanged.
        Phone.frames(5);
        assertSame(form, Phone.current());
        assertSame(screen, Phone.scene());

        Phone.call(screen, "commandAction", Phone.get(screen, "backCommand"), form);
        Phone.waitUntil(() -> Phone.current() == Phone.canvas(), 3000);
        assertSame(screen, Phone.scene());
    }

    @Test
    public void leftSoftSkipsWithTheDefaultName() {
        Phone.nameScreen();
        // Left soft skips the Form and saves a default player name in both "namessss" and
        // playerNames.
        Phone.press(Phone.LEFT_SOFT);
        Phone.waitUntil(() -> "DatingScreen".equals(Phone.sceneName()), 5000);
        assertEquals("凌一晨", Phone.saved("namessss"));
        assertEquals("凌一晨", ((String[]) Phone.get("PlayerInfoScreen", "playerNames"))[0]);
    }

    @Test
    public void rightSoftReturnsToTheTitle() {
        Object screen = Phone.nameScreen();
        Phone.press(Phone.RIGHT_SOFT);
        Phone.waitUntil(() -> "IntroScene2".equals(Phone.sceneName()), 5000);
    }
}
