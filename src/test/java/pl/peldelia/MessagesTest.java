/*
 * Reads every .java file under src/main/java as text, collects the Messages keys it names, and
 * looks up each key's loaded text by reflection. A second test finds calls that pass a key
 * straight to String.format, MessageFormat.format or NLS.bind, counts the remaining arguments of
 * each call, and checks that the text has placeholders to match. Both tests resolve the source
 * folder against the working directory, so they must run from the project root.
 */
package pl.peldelia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;

/**
 * Checks messages.properties against the Java sources: every Messages key the code reads has a
 * text, and a text that a caller formats carries the placeholders that caller fills.
 */
public class MessagesTest {

	/**
	 * This also matches "Messages.class", which the first test skips.
	 */
	private static final Pattern KEY_USE = Pattern.compile("\\bMessages\\.(\\w+)");
	/**
	 * Group 1 is the formatting call and group 2 the key; the match ends just after the key, where
	 * argument counting begins.
	 */
	private static final Pattern FORMAT_CALL = Pattern
			.compile("\\b(String\\s*\\.\\s*format|MessageFormat\\s*\\.\\s*format|NLS\\s*\\.\\s*bind)\\s*\\(\\s*Messages\\.(\\w+)\\s*");

	private static List<String> sources() throws IOException {
		List<String> texts = new ArrayList<String>();
		try (Stream<Path> files = Files.walk(Paths.get("src/main/java"))) {
			for (Path file : files.filter(f -> f.toString().endsWith(".java")).collect(Collectors.toList())) {
				texts.add(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
			}
		}
		return texts;
	}

	/** The loaded text of a key, as the code sees it. */
	private static String text(String key) throws ReflectiveOperationException {
		// A key with no public static field throws NoSuchFieldException, which fails the test.
		return (String) Messages.class.getField(key).get(null);
	}

	@Test
	void everyKeyReadHasText() throws Exception {
		Set<String> keys = new TreeSet<String>();
		for (String source : sources()) {
			Matcher m = KEY_USE.matcher(source);
			while (m.find()) {
				if (!"class".equals(m.group(1)))
					keys.add(m.group(1));
			}
		}
		// Guards against a scan that finds nothing, for example from the wrong working directory,
		// which would otherwise pass.
		assertTrue(keys.size() > 100, "keys found: " + keys.size());
		List<String> missing = new ArrayList<String>();
		for (String key : keys) {
			String value = text(key);
			// NLS fills a key absent from the file with its missing-message text.
			if (value == null || value.trim().isEmpty() || value.startsWith("NLS missing message"))
				missing.add(key);
		}
		assertEquals(new ArrayList<String>(), missing, "keys without text");
	}

	@Test
	void formattedTextsHaveTheCallersPlaceholders() throws Exception {
		int calls = 0;
		for (String source : sources()) {
			Matcher m = FORMAT_CALL.matcher(source);
			while (m.find()) {
				calls++;
				String key = m.group(2);
				int args = countArguments(source, m.end());
				String value = text(key);
				// String.format texts are formatted with marked dummies such as "<arg0>", and each
				// dummy must appear in the result, so a bad specifier throws and a missing one
				// drops a dummy.
				if (m.group(1).startsWith("String")) {
					Object[] dummies = new Object[args];
					for (int i = 0; i < args; i++)
						dummies[i] = "<arg" + i + ">";
					String result;
					try {
						result = String.format(value, dummies);
					} catch (RuntimeException e) {
						fail(key + ": " + e);
						return;
					}
					for (Object dummy : dummies)
						assertTrue(result.contains((String) dummy), key + " does not show " + dummy + ": " + value);
				} else {
					// MessageFormat and NLS texts need {0} to {args-1} and must not contain {args}
					// or %s; with two arguments, {0} and {1} are required and {2} is rejected.
					for (int i = 0; i < args; i++)
						assertTrue(value.contains("{" + i + "}"), key + " lacks {" + i + "}: " + value);
					assertTrue(!value.contains("{" + args + "}") && !value.contains("%s"), key + ": " + value);
				}
			}
		}
		assertTrue(calls > 0, "no formatting caller found");
	}

	/**
	 * Counts the arguments after the pattern, from position start (just after the key) to the
	 * call's closing parenthesis. One "new Object[] {...}" argument counts as its elements.
	 */
	private static int countArguments(String source, int start) {
		// depth counts open brackets past the key, and commas at depth 0 separate arguments; ", a,
		// b)" gives 2.
		int depth = 0;
		int args = 0;
		// Stays -1 unless the only argument is a new Object[] {...}; commas at depth 1 then count
		// its elements, so ", new Object[] { a, b })" gives 2.
		int arrayElements = -1;
		boolean inString = false;
		for (int i = start; i < source.length(); i++) {
			char c = source.charAt(i);
			if (inString) {
				// Skips the escaped character, so an escaped quote does not end the string.
				if (c == '\\')
					i++;
				else if (c == '"')
					inString = false;
				continue;
			}
			if (c == '"') {
				inString = true;
			} else if (c == '\'') {
				// Jumps to a char literal's closing quote, so a quoted comma or bracket is not
				// counted; the escaped form '\x' is one character longer.
				i = source.indexOf('\'', source.charAt(i + 1) == '\\' ? i + 3 : i + 2);
			} else if (c == '(' || c == '[' || c == '{') {
				if (c == '{' && depth == 0 && args == 1 && source.substring(start, i).matches("(?s)\\s*,\\s*new\\s+Object\\s*\\[\\s*\\]\\s*"))
					arrayElements = 1;
				depth++;
			} else if (c == ')' || c == ']' || c == '}') {
				if (depth == 0)
					return arrayElements > 0 ? arrayElements : args;
				depth--;
			} else if (c == ',') {
				if (depth == 0)
					args++;
				else if (depth == 1 && arrayElements > 0)
					arrayElements++;
			}
		}
		// Reached only when the text ends before the call is closed.
		throw new IllegalStateException("unclosed call at " + start);
	}
}
