/*
 * Runs as a JUnit test so that Robolectric can host a real activity, then replays calls from a
 * text file by reflection and prints each result. Each line is split on whitespace. The first word
 * names a public method, and the remaining words are its arguments. Arguments become Integer,
 * Boolean or stay as String according to the parameter types. After each call the main looper is
 * idled, so posted work runs before the result is printed.
 */
package com.beldelin.smsy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * Does Unity's part: starts the activity named by -Dactivity, then makes the calls listed one per
 * line in the file named by -Dcalls ("method arg arg ...") and prints what each returns.
 * Run it with: mvn -q test -Dtest=UnityHost -Dcalls=unity-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
	@Test
	public void run() throws Exception {
		// Sends every Android log line to standard output alongside the results.
		ShadowLog.stream = System.out;
		Class<? extends Activity> type = Class.forName(System.getProperty("activity",
				"com.beldelin.smsy.MainActivity")).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(type).setup().get();
		for (String line : Files.readAllLines(Paths.get(System.getProperty("calls")))) {
			String[] words = line.trim().split("\\s+");
			// A blank line trims to an empty first word, so it is skipped just like a line
			// starting with #.
			if (words[0].isEmpty() || words[0].startsWith("#")) {
				continue;
			}
			// Methods are matched by name and argument count only, so of two overloads with the
			// same count, either may be chosen; if none matches, find throws.
			Method method = find(type, words[0], words.length - 1);
			Class<?>[] types = method.getParameterTypes();
			Object[] args = new Object[types.length];
			for (int i = 0; i < args.length; i++) {
				String word = words[i + 1];
				// For example, "RecorderStart v1 10 true" passes "v1", Integer 10 and Boolean true
				// when the parameters are String, int and boolean.
				args[i] = types[i] == int.class ? Integer.valueOf(word)
						: types[i] == boolean.class ? Boolean.valueOf(word) : word;
			}
			Object result = method.invoke(activity, args);
			shadowOf(Looper.getMainLooper()).idle();
			System.out.println("UnityHost: " + line.trim() + " -> " + result);
		}
	}

	private static Method find(Class<?> type, String name, int argCount) {
		for (Method method : type.getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == argCount) {
				return method;
			}
		}
		throw new IllegalArgumentException("no public method " + name + " with " + argCount + " arguments");
	}
}
