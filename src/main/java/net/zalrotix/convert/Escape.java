package net.zalrotix.convert;

import net.zalrotix.error.Failure;
import net.zalrotix.error.Result;

import static java.lang.Character.toLowerCase;
import static java.lang.Integer.parseInt;
import static net.zalrotix.error.Failure.Of;
import static net.zalrotix.error.Result.Error;
import static net.zalrotix.error.Result.Ok;
import static net.zalrotix.error.Result.tryGet;
import static net.zalrotix.error.UnreachableError.unreachable;

/**
 * Escape and unescape strings using backslash escape sequences.
 */
public final class Escape {
    private Escape() {
        unreachable();
    }

    /**
     * Escape a string using backslash escape sequences.
     *
     * @param s string to escape
     * @return escaped string
     */
    public static String escape(String s) {
        StringBuilder res = new StringBuilder();
        for (char c: s.toCharArray()) {
			// Only these seven characters are escaped; other control and non-ASCII characters pass
			// through as they are.
			res.append(switch (c) {
				case '\\' -> "\\\\";
				case '"' -> "\\\"";
				case '\b' -> "\\b";
				case '\f' -> "\\f";
				case '\n' -> "\\n";
				case '\r' -> "\\r";
				case '\t' -> "\\t";
				default -> c;
			});
		}
        return res.toString();
    }

    /**
     * Invalid escape sequence failure.
     */
    public sealed interface UnescapeFailure extends Failure
        permits UnescapeFailure.InvalidEscapeLength,
            UnescapeFailure.InvalidEscapeHex
    {
        /**
         * Invalid escape length failure.
         *
         * @param exception exception
         */
        record InvalidEscapeLength(Exception exception) implements UnescapeFailure {
            public InvalidEscapeLength() {
                this(new Exception(
                    "String ends before escape sequence can be completed"
                ));
            }
        }

        /**
         * Invalid escape hex-digits failure.
         *
         * @param exception exception
         * @param escape    failing escape sequence
         * @param cause     failure of parsing the hex number
         */
        record InvalidEscapeHex(
            Exception exception,
            String escape,
            Of<NumberFormatException> cause
        ) implements UnescapeFailure {
            /**
             * Constructor.
             *
             * @param escape failing escape sequence
             * @param cause  failure of parsing the hex number
             */
            public InvalidEscapeHex(String escape, Of<NumberFormatException> cause) {
                this(new Exception(
                    "Invalid hex escape sequence: " + escape,
                    cause.exception()
                ), escape, cause);
            }
        }
    }

    /**
     * Unescape a string using backslash escape sequences.
     *
     * @param s string to unescape
     * @return result of fallible unescaping
     */
    public static Result<String, UnescapeFailure> unescape(String s) {
        StringBuilder res = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
				// A trailing lone backslash fails instead of being kept as a literal.
				if (i + 1 >= s.length()) return Error(new UnescapeFailure.InvalidEscapeLength());
				char n = s.charAt(++i);
				switch (toLowerCase(n)) {
					case 'b' -> res.append('\b');
					case 'f' -> res.append('\f');
					case 'n' -> res.append('\n');
					case 'r' -> res.append('\r');
					case 't' -> res.append('\t');
					case '\\' -> res.append('\\');
					case '"' -> res.append('"');
					case 'u', 'x' -> {
						int count = switch (n) {
							case 'u' -> 4;
							case 'x', 'X' -> 2;
							case 'U' -> 8;
							default -> unreachable();
						};
						int start = i + 1;
						if (start + count > s.length())
							return Error(new UnescapeFailure.InvalidEscapeLength());
						String hex = s.substring(start, start + count);

						Result<Integer, NumberFormatException> asInt =
							tryGet(NumberFormatException.class, e -> {
								int codePoint = parseInt(hex, 16);
								// A negative value or one past the Unicode range fails here, not in toChars.
								if (!Character.isValidCodePoint(codePoint))
									throw new NumberFormatException("Not a valid Unicode code point: " + hex);
								return codePoint;
							});
						if (asInt instanceof Error(NumberFormatException e)) {
							return Error(new UnescapeFailure.InvalidEscapeHex("\\" + n + hex, Of(e)));
						}

						res.append(Character.toChars(asInt.get()));
						// The loop's own i++ then steps past the last hex digit.
						i += count;
					}
					// An unknown escape is kept as it stands, backslash and all.
					default -> res.append(c).append(n);
				}
			} else {
				res.append(c);
			}
        }
        return Ok(res.toString());
    }
}
