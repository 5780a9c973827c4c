import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.misaza.strategy.tower.MyApplication;
import com.misaza.strategy.tower.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Stream;

import standin.server.GameServer;

/**
 * Plays Unity's part: starts the game-server stand-in on example/server/, points server.url at it,
 * has Robolectric start MyApplication and UnityPlayerActivity, then runs a calls file (-Dcalls=),
 * one call a line, the way Unity's CallStatic and AndroidJavaObject do:
 *   CLASS METHOD ARGS...   a public static method of the class with that simple name
 *   new CLASS ARGS...      makes an object;  .METHOD ARGS...  calls it
 *   pref KEY VALUE         writes Unity's PlayerPrefs (an int, or else a string)
 *   set FIELD VALUE        sets a public field of the activity
 *   wait MS                lets background work and the main looper run
 * A Context parameter gets the activity. Each return value is printed, and UnityPlayer prints
 * every UnitySendMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    private UnityPlayerActivity activity;
    private Object object;

    @Test
    public void run() throws Exception {
        GameServer server = GameServer.start(new File("example/server"));
        System.setProperty("server.url", server.getUrl());
        try {
            activity = Robolectric.buildActivity(UnityPlayerActivity.class).setup().get();
            for (String line : Files.readAllLines(Paths.get(System.getProperty("calls", "example/calls.txt")))) {
                line = line.trim();
                if (!line.isEmpty() && !line.startsWith("#")) {
                    System.out.println("> " + line);
                    call(line.split("\\s+"));
                }
            }
        } finally {
            server.stop();
        }
    }

    private void call(String[] words) throws Exception {
        String[] args = Arrays.copyOfRange(words, words[0].startsWith(".") ? 1 : 2, words.length);
        switch (words[0]) {
            case "wait":
                long end = System.currentTimeMillis() + Long.parseLong(words[1]);
                do {
                    shadowOf(Looper.getMainLooper()).idle();
                    Thread.sleep(20);
                } while (System.currentTimeMillis() < end);
                shadowOf(Looper.getMainLooper()).idle();
                return;
            case "pref":
                try {
                    MyApplication.instance.getPlayerPrefs().edit().putInt(words[1], Integer.parseInt(words[2])).commit();
                } catch (NumberFormatException e) {
                    MyApplication.instance.getPlayerPrefs().edit().putString(words[1], words[2]).commit();
                }
                return;
            case "set":
                Field field = UnityPlayerActivity.class.getField(words[1]);
                field.set(activity, convert(field.getType(), words[2]));
                return;
            case "new":
                Class<?> type = findClass(words[1]);
                for (Constructor<?> constructor : type.getConstructors()) {
                    if (constructor.getParameterCount() == args.length) {
                        object = constructor.newInstance(convertAll(constructor.getParameterTypes(), args));
                        System.out.println("= " + object);
                        return;
                    }
                }
                throw new IllegalArgumentException("no constructor for " + String.join(" ", words));
            default:
                boolean onObject = words[0].startsWith(".");
                Class<?> owner = onObject ? object.getClass() : findClass(words[0]);
                String name = onObject ? words[0].substring(1) : words[1];
                for (Method method : owner.getMethods()) {
                    if (method.getName().equals(name) && method.getParameterCount() == args.length
                            && onObject != Modifier.isStatic(method.getModifiers())) {
                        Object result = method.invoke(onObject ? object : null, convertAll(method.getParameterTypes(), args));
                        System.out.println("= " + result);
                        return;
                    }
                }
                throw new IllegalArgumentException("no method for " + String.join(" ", words));
        }
    }

    private Object[] convertAll(Class<?>[] types, String[] args) {
        Object[] values = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            values[i] = convert(types[i], args[i]);
        }
        return values;
    }

    private Object convert(Class<?> type, String text) {
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (Context.class.isAssignableFrom(type)) return activity;
        return "\"\"".equals(text) ? "" : text;
    }

    /** The project's class with this simple name, found among the compiled main classes. */
    private Class<?> findClass(String simpleName) throws Exception {
        Path root = Paths.get(MyApplication.class.getResource("MyApplication.class").toURI());
        for (int i = 0; i < 5; i++) {
            root = root.getParent();
        }
        try (Stream<Path> files = Files.walk(root)) {
            List<Path> found = files.filter(p -> p.getFileName().toString().equals(simpleName + ".class")).toList();
            String name = root.relativize(found.get(0)).toString().replace(File.separatorChar, '.');
            return Class.forName(name.substring(0, name.length() - ".class".length()), true, MyApplication.class.getClassLoader());
        }
    }
}
