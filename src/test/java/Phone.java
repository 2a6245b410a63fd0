import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs GameMidlet in MicroEmulator's headless phone inside the test JVM (one game per JVM)
 * and reaches the game's classes through the MIDlet class loader by reflection.
 */
public final class Phone {
    /**
     * Device key codes as the canvas's keyPressed receives them.
     */
    public static final int FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;
    private static ClassLoader loader;

    private Phone() {
    }

    /** Starts the MIDlet once and waits until it has been created. */
    public static synchronized void start() {
        // Only one game per JVM, so later calls return at once.
        if (loader != null) {
            return;
        }
        // A 240 by 340 screen; saves are kept in memory, so every JVM starts with empty slots.
        Headless.main(new String[] {"--resizableDevice", "240", "340", "--rms", "memory", "GameMidlet"});
        waitUntil(() -> MIDletBridge.getCurrentMIDlet() != null, 20000);
        // The game's classes live in the MIDlet's class loader, so every reflective lookup goes
        // through it.
        loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
        waitUntil(() -> get("GameMidlet", "gameCanvas") != null, 20000);
    }

    /**
     * Takes the game to the title carousel, ready for input, the ways the game itself leaves
     * each screen (scenes change only on the game's own thread).
     */
    public static Object title() {
        start();
        Object display = get(get("GameMidlet", "game"), "display");
        waitUntil(() -> call(display, "getCurrent") == canvas(), 30000);
        waitUntil(() -> !sceneName().isEmpty(), 5000);
        Object old = scene();
        // Phase 3 is the carousel ready for input.
        if (old.getClass().getName().equals("IntroScene2")) {
            waitUntil(() -> num(old, "phase") == 3, 30000);
            return old;
        } else if (old.getClass().getName().equals("IntroScene")) {
            // The step is set between frames, then the intro jumps to step 6.
            idle();
            set(old, "subIndex", 6);
        } else if (old.getClass().getName().equals("DatingScreen")) {
            set("DatingScreen", "exitRequested", true);
        } else {
            press(RIGHT_SOFT);
        }
        // The title must be a new scene, not the one left, before phase 3 counts.
        waitUntil(() -> scene() != old && "IntroScene2".equals(sceneName()) && num(scene(), "phase") == 3, 30000);
        return scene();
    }

    /** From the title, new game: the name screen's dialog, with its Form not yet shown. */
    public static Object nameScreen() {
        title();
        turnTo(0);
        press(FIRE);
        waitUntil(() -> "PlayerInfoScreen".equals(sceneName()), 5000);
        return scene();
    }

    /** From the name screen, left soft: DatingScreen on the first day. */
    public static Object dating() {
        nameScreen();
        press(LEFT_SOFT);
        waitUntil(() -> "DatingScreen".equals(sceneName()), 5000);
        return scene();
    }

    /** Presses fire through the day's start and script until the map takes input. */
    public static void toMap(Object d) {
        BooleanSupplier onMap = () -> num(d, "scene") == 3 && !flag(d, "showDialogue") && !flag("DatingScreen", "actionPending")
                && !flag("DatingScreen", "showWarning");
        // Presses fire only while off the map; on the map it just lets frames pass until the wipe
        // ends, for at most 300 rounds.
        for (int i = 0; i < 300 && !(onMap.getAsBoolean() && flag(d, "wipeRightDone")); i++) {
            if (onMap.getAsBoolean()) {
                frames(1);
            } else {
                press(FIRE);
                frames(2);
            }
        }
        waitUntil(() -> onMap.getAsBoolean() && flag(d, "wipeRightDone"), 1000);
    }

    /** DatingScreen on its map, ready for input: the running one, or a new game's. */
    public static Object map() {
        start();
        Object d = "DatingScreen".equals(sceneName()) ? scene() : dating();
        toMap(d);
        return d;
    }

    /** From the map, enters a place and waits for the scene it opens. */
    public static void enter(Object d, int place, int scene) {
        placeCursor(place);
        press(FIRE);
        waitUntil(() -> num(d, "scene") == scene, 10000);
    }

    /** Sets a static field between two frames. */
    public static void between(String owner, String name, Object value) {
        // Waits for the idle part of a frame so the write never lands in the middle of an update.
        idle();
        set(owner, name, value);
    }

    /** Sets the money (Inventory stats[4]) between two frames. */
    public static void setMoney(int value) {
        idle();
        int[] stats = stats();
        stats[4] = value;
        setStats(stats);
    }

    public static int money() {
        return stats()[4];
    }

    public static java.util.Vector<?> backpack(Object d) {
        return (java.util.Vector<?>) get(d, "inventory");
    }

    /** Moves the cursor of the shown map to a place. */
    public static void placeCursor(int place) {
        while (num("BaseScreen", "focusIndex") != place) {
            press(RIGHT);
        }
    }

    public static int[] stats() {
        // A copy, so changing the result never changes the game's stats.
        return ((int[]) get(get("GameCanvas", "inventory"), "stats")).clone();
    }

    public static void setStats(int... values) {
        // Copies only as many values as given: four values set the stats and leave the money.
        System.arraycopy(values, 0, (int[]) get(get("GameCanvas", "inventory"), "stats"), 0, values.length);
    }

    public static Object current() {
        return call(get(get("GameMidlet", "game"), "display"), "getCurrent");
    }

    public static String saved(String store) {
        return (String) call(get("GameCanvas", "saveData"), "loadString", store);
    }

    /** Turns the title carousel right until the given entry stands in front. */
    public static void turnTo(int entry) {
        Object title = scene();
        while (num(title, "menuIndex") != entry) {
            press(RIGHT);
            waitUntil(() -> !flag(title, "scrollingRight"), 5000);
        }
    }

    public static Class<?> type(String name) {
        try {
            return Class.forName(name, true, loader);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    private static Field field(Class<?> c, String name) {
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            try {
                Field f = k.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new AssertionError("no field " + name + " in " + c);
    }

    /** A static field of a game class, or a field of an object. */
    public static Object get(Object owner, String name) {
        try {
            // A String owner names a game class and reads its static field.
            return owner instanceof String ? field(type((String) owner), name).get(null) : field(owner.getClass(), name).get(owner);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    public static int num(Object owner, String name) {
        return ((Number) get(owner, name)).intValue();
    }

    public static boolean flag(Object owner, String name) {
        return (Boolean) get(owner, name);
    }

    public static void set(Object owner, String name, Object value) {
        try {
            Field f = owner instanceof String ? field(type((String) owner), name) : field(owner.getClass(), name);
            Class<?> t = f.getType();
            // Reflection will not narrow a boxed Integer into a byte or short field, so it is
            // narrowed here first.
            if (value instanceof Number && t == byte.class) {
                value = ((Number) value).byteValue();
            } else if (value instanceof Number && t == short.class) {
                value = ((Number) value).shortValue();
            }
            f.set(owner instanceof String ? null : owner, value);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    /** Calls a method, static when owner is a class name, by name and argument count. */
    public static Object call(Object owner, String name, Object... args) {
        Class<?> c = owner instanceof String ? type((String) owner) : owner.getClass();
        for (Class<?> k = c; k != null; k = k.getSuperclass()) {
            for (Method m : k.getDeclaredMethods()) {
                // Matches on name and argument count only; the first such method found wins.
                if (m.getName().equals(name) && m.getParameterCount() == args.length) {
                    try {
                        m.setAccessible(true);
                        return m.invoke(owner instanceof String ? null : owner, args);
                    } catch (ReflectiveOperationException e) {
                        // Passes on what the game's method threw, not the reflection wrapper.
                        throw new AssertionError(e.getCause() != null ? e.getCause() : e);
                    }
                }
            }
        }
        throw new AssertionError("no method " + name + " in " + c);
    }

    public static Object canvas() {
        return get("GameMidlet", "gameCanvas");
    }

    public static Object scene() {
        return get("GameCanvas", "currentScene");
    }

    public static String sceneName() {
        Object s = scene();
        // Empty when no scene has been set yet.
        return s == null ? "" : s.getClass().getName();
    }

    public static int ticks() {
        return num("GameCanvas", "tickCount");
    }

    /** Waits for the given number of game frames. */
    public static void frames(int n) {
        int end = ticks() + n;
        // Allows 5 seconds plus 200 ms per frame.
        waitUntil(() -> ticks() >= end, 5000L + n * 200L);
    }

    /** Presses a device key until a frame has updated and drawn with it, once the canvas takes keys. */
    public static void press(int code) {
        // Keys sent while loading or while the curtain moves would be missed.
        waitUntil(() -> !flag("GameCanvas", "loading") && !flag("BaseScreen", "curtainMoving"), 20000);
        idle();
        call(canvas(), "keyPressed", code);
        int t = ticks();
        // The key must have been taken (pendingKey back to 0), or two further frames must have
        // passed, before it is released.
        waitUntil(() -> ticks() > t && (num("GameCanvas", "pendingKey") == 0 || ticks() > t + 2), 5000);
        call(canvas(), "keyReleased", code);
        int released = ticks();
        // One more frame, so the release is seen before the next press.
        waitUntil(() -> ticks() > released, 5000);
    }

    /** Presses fire until the condition holds. */
    public static void fireUntil(BooleanSupplier done, int most) {
        for (int i = 0; i < most && !done.getAsBoolean(); i++) {
            press(FIRE);
            frames(2);
        }
        if (!done.getAsBoolean()) {
            throw new AssertionError("not reached after " + most + " presses of fire: " + state());
        }
    }

    /** Waits for the start of the idle part of a frame, after the game has drawn it. */
    public static void idle() {
        int t = ticks();
        // A changed tick count means a frame has run; serviceRepaints then finishes its drawing.
        waitUntil(() -> ticks() != t, 5000);
        call(canvas(), "serviceRepaints");
    }

    /** The running screen's stage counters, for failure messages. */
    public static String state() {
        StringBuilder sb = new StringBuilder(sceneName());
        if ("DatingScreen".equals(sceneName())) {
            for (String f : new String[] {"scene", "phase", "shopStage", "mallStage", "dateMode", "girlStage", "phoneStage",
                    "callStage", "subScreen", "actionPending", "showInfo", "showWarning", "wipeRightDone", "wipeLeftDone"}) {
                sb.append(' ').append(f).append('=').append(get(scene(), f));
            }
        }
        return sb + " power=" + get("BaseScreen", "power") + " step=" + get("BaseScreen", "stepIndex");
    }

    public static void waitUntil(BooleanSupplier cond, long millis) {
        long end = System.currentTimeMillis() + millis;
        while (!cond.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out in " + state() + " key " + get("GameCanvas", "pendingKey")
                        + " loading " + get("GameCanvas", "loading") + " shown " + current());
            }
            try {
                // Polls every 10 ms.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
