package net.zalrotix.convert;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import net.zalrotix.error.Failure;
import net.zalrotix.error.Infallible;
import net.zalrotix.error.Result;
import net.zalrotix.functional.Functionals;

/**
 * A predicate describing which values of a type are permitted.
 *
 * @param <T> value type.
 */
public interface Bounds<T> extends Predicate<T>
{
	/**
	 * Matches any value, even null.
	 *
	 * @param <T> value type.
	 */
	record Any<T>() implements Bounds<T>
	{
		/**
		 * @return always true.
		 */
		@Override
		public boolean test(T value)
		{
			// Matches null as well, because the value is never inspected.
			return true;
		}

		/**
		 * Renders bound.
		 *
		 * @return ..
		 */
		@Override
		public String toString()
		{
			return "..";
		}
	}

	/**
	 * @return any always-matching bound.
	 */
	static <T> Any<T> Any()
	{
		return new Any<>();
	}

	/**
	 * Matches a value that is among a few, defined, options.
	 *
	 * @param variants all accepted alternative values.
	 * @param <T>      value type.
	 */
	record Exactly<T>(Collection<T> variants) implements Bounds<T>
	{
		/**
		 * @param variants all accepted alternative values.
		 */
		public Exactly
		{
			// A null collection is rejected here, so test and toString can always use variants.
			Objects.requireNonNull(variants);
		}

		/**
		 * @param variants all accepted alternative values.
		 */
		@SafeVarargs
		public Exactly(T... variants)
		{
			// List.of throws NullPointerException for a null element, so a bound built this way
			// can never contain null.
			this(List.of(variants));
		}

		/**
		 * Tests all variant options.
		 *
		 * @param value the value to test.
		 * @return true if any matches.
		 */
		@Override
		public boolean test(T value)
		{
			// Whether null may be tested depends on the collection. A List.of list throws
			// NullPointerException on contains(null).
			return variants.contains(value);
		}

		/**
		 * Renders bounds.
		 *
		 * @return list representation of variants.
		 */
		@Override
		public String toString()
		{
			return variants.toString();
		}

		/**
		 * @param item converter for each element.
		 * @return a converter that takes a single string of list of values separated by , or ;. Whitespace
		 * characters can
		 * precede and follow each separator. If any one value fails, then the whole parsing will
		 * be considered unsuccessful.
		 */
		public static <T, E extends Failure> Converter<String, Exactly<T>, Failure.Multi<E>>
		parser(
			Converter<String, T, E> item
		)
		{
			// Splits on "," or ";" with optional whitespace around it: "a , b;c" gives "a", "b"
			// and "c". Splitting cannot fail, so its error type is coerced away. Each piece then
			// goes through item, and any single failure fails the whole list.
			return StringConverters
				.split(Pattern.compile("\\s*[,;]\\s*"))
				.<Failure.Multi<E>>mapError(Infallible::coerce)
				.map(CollectionConverters.each(item))
				.mapOk(l -> new Bounds.Exactly<>(l));
		}
	}

	/**
	 * @param variants fixed valid values.
	 * @return a bound that always matches the values described.
	 */
	static <T> Exactly<T> Exactly(List<T> variants)
	{
		return new Exactly<>(variants);
	}

	/**
	 * @param variants fixed valid values.
	 * @return a bound that always matches the values described.
	 */
	@SafeVarargs
	static <T> Exactly<T> Exactly(T... variants)
	{
		return new Exactly<>(variants);
	}

	/**
	 * Matches any value that is greater than or equal to an inclusive bound.
	 *
	 * @param minInclusive inclusive lower bound.
	 * @param <T>          value type.
	 */
	record From<T extends Comparable<T>>(T minInclusive) implements Bounds<T>
	{
		/**
		 * @param minInclusive inclusive lower bound.
		 */
		public From
		{
			// A null bound is rejected here because test calls compareTo on it.
			Objects.requireNonNull(minInclusive);
		}

		/**
		 * Tests if value is same or more than min.
		 *
		 * @param value the value to test.
		 * @return true if the value is min+ large.
		 */
		@Override
		public boolean test(T value)
		{
			// Written as min.compareTo(value) <= 0, which is value >= min. For min 3, 3 and 4
			// match and 2 does not.
			return minInclusive.compareTo(value) <= 0;
		}

		/**
		 * Renders inclusive min into a range-from-like string.
		 *
		 * @return &lt;min&gt;..
		 */
		@Override
		public String toString()
		{
			return minInclusive + "..";
		}

		/**
		 * Failure types possible when parsing a from bound.
		 *
		 * @param <E> element failure.
		 */
		public sealed interface ParserFailure<E> extends Failure
			permits ParserFailure.NotMatching, ParserFailure.Conversions
		{
			/**
			 * Input must be of &lt;min&gt;..
			 *
			 * @param exception error description.
			 * @param got       string that failed to parse.
			 * @param <E>       element failure.
			 */
			record NotMatching<E>(Exception exception, String got) implements ParserFailure<E>
			{
				/**
				 * @param got string that failed to parse.
				 */
				public NotMatching(String got)
				{
					this(
						new Exception("Expected <min>.."),
						got
					);
				}
			}

			/**
			 * Failed to convert element type.
			 *
			 * @param exception underlying error description.
			 * @param cause     failure instance.
			 * @param <E>       element failure.
			 */
			record Conversions<E extends Failure>(
				Exception exception, E cause
			) implements ParserFailure<E>
			{
				/**
				 * @param cause failure instance.
				 */
				public Conversions(E cause)
				{
					// The new Exception takes the element failure's exception as its cause, so the
					// original error stays reachable.
					this(
						new Exception(cause.exception()),
						cause
					);
				}
			}
		}

		/**
		 * @param item converter for the min value.
		 * @return a converter that parses &lt;min&gt;..
		 */
		public static <T extends Comparable<T>, E extends Failure>
		Converter<String, From<T>, ParserFailure<E>> parser(
			Converter<String, T, E> item
		)
		{
			return (ctx, s) -> {
				// Input is trimmed first, so the suffix check below sees no trailing whitespace.
				s = s.trim();

				// The trim above lets surrounding whitespace pass, so "  3 ..  " is accepted. Text
				// with no trailing ".." fails here without calling the item converter.
				if (!s.endsWith("..")) return Result.Error(new ParserFailure.NotMatching<>(s));

				// Drops the two trailing dots and trims again: "3 .." becomes "3".
				s = s.substring(0, s.length() - 2).trim();

				return item.tryConvert(ctx, s)
					.mapOk(Bounds.From::new)
					.mapError(ParserFailure.Conversions::new);
			};
		}
	}

	/**
	 * @param minInclusive inclusive lower bound.
	 * @return a bound that matches greater-or-equal values.
	 */
	static <T extends Comparable<T>> From<T> From(T minInclusive)
	{
		return new From<>(minInclusive);
	}

	/**
	 * Matches any value that is less than an exclusive bound.
	 *
	 * @param maxExclusive exclusive upper bound.
	 * @param <T>          value type.
	 */
	record To<T extends Comparable<T>>(T maxExclusive) implements Bounds<T>
	{
		/**
		 * @param maxExclusive exclusive upper bound.
		 */
		public To
		{
			// A null bound is rejected here because toString and comparisons rely on it.
			Objects.requireNonNull(maxExclusive);
		}

		/**
		 * Tests if value is less than max.
		 *
		 * @param value the value to test.
		 * @return true if the value is &lt;max.
		 */
		@Override
		public boolean test(T value)
		{
			// value is the receiver here, so testing null throws NullPointerException.
			return value.compareTo(maxExclusive) < 0;
		}

		/**
		 * Renders exclusive max into a range-to-like string.
		 *
		 * @return ..&lt;max&gt;
		 */
		@Override
		public String toString()
		{
			return ".." + maxExclusive;
		}

		/**
		 * Failure types possible when parsing a to bound.
		 *
		 * @param <E> element failure.
		 */
		public sealed interface ParserFailure<E> extends Failure
			permits ParserFailure.NotMatching, ParserFailure.Conversions
		{
			/**
			 * Input must be of ..&lt;max&gt;
			 *
			 * @param exception error description.
			 * @param got       string that failed to parse.
			 * @param <E>       element failure.
			 */
			record NotMatching<E>(Exception exception, String got) implements ParserFailure<E>
			{
				/**
				 * @param got string that failed to parse.
				 */
				public NotMatching(String got)
				{
					this(
						new Exception("Expected ..<max>"),
						got
					);
				}
			}

			/**
			 * Failed to convert element type.
			 *
			 * @param exception underlying error description.
			 * @param cause     failure instance.
			 * @param <E>       element failure.
			 */
			record Conversions<E extends Failure>(
				Exception exception, E cause
			) implements ParserFailure<E>
			{
				/**
				 * @param cause failure instance.
				 */
				public Conversions(E cause)
				{
					// The new Exception takes the element failure's exception as its cause, so the
					// original error stays reachable.
					this(
						new Exception(cause.exception()),
						cause
					);
				}
			}
		}

		/**
		 * @param item converter for the max value.
		 * @return a converter that parses ..&lt;max&gt;
		 */
		public static <T extends Comparable<T>, E extends Failure>
		Converter<String, To<T>, ParserFailure<E>> parser(
			Converter<String, T, E> item
		)
		{
			return (ctx, s) -> {
				// Trimmed first, so the prefix check is not defeated by leading whitespace.
				s = s.trim();

				// Any text starting with ".." passes, including "..=5". That leaves "=5" for the
				// item converter, which decides whether it fails.
				if (!s.startsWith("..")) return Result.Error(new ParserFailure.NotMatching<>(s));

				// Removes the two-character prefix, then trims, so ".. 10" gives "10".
				s = s.substring(2).trim();

				return item.tryConvert(ctx, s)
					.mapOk(Bounds.To::new)
					.mapError(ParserFailure.Conversions::new);
			};
		}
	}

	/**
	 * @param maxExclusive exclusive upper bound.
	 * @return a bound that matches lesser values.
	 */
	static <T extends Comparable<T>> To<T> To(T maxExclusive)
	{
		return new To<>(maxExclusive);
	}

	/**
	 * Matches any value that is less or equal than an inclusive bound.
	 *
	 * @param maxInclusive inclusive upper bound.
	 * @param <T>          value type.
	 */
	record ToInclusive<T extends Comparable<T>>(T maxInclusive) implements Bounds<T>
	{
		/**
		 * @param maxInclusive inclusive upper bound.
		 */
		public ToInclusive
		{
			// A null bound is rejected here because toString and comparisons rely on it.
			Objects.requireNonNull(maxInclusive);
		}

		/**
		 * Tests if value is less than or equal to max.
		 *
		 * @param value the value to test.
		 * @return true if the value is &lt;=max.
		 */
		@Override
		public boolean test(T value)
		{
			// value is the receiver here, so testing null throws NullPointerException.
			return value.compareTo(maxInclusive) <= 0;
		}

		/**
		 * Renders inclusive max into a range-to-like string.
		 *
		 * @return ..=&lt;max&gt;
		 */
		@Override
		public String toString()
		{
			return "..=" + maxInclusive;
		}

		/**
		 * Failure types possible when parsing a to-inclusive bound.
		 *
		 * @param <E> element failure.
		 */
		public sealed interface ParserFailure<E> extends Failure
			permits ParserFailure.NotMatching, ParserFailure.Conversions
		{
			/**
			 * Input must be of ..=&lt;max&gt;
			 *
			 * @param exception error description.
			 * @param got       string that failed to parse.
			 * @param <E>       element failure.
			 */
			record NotMatching<E>(Exception exception, String got) implements ParserFailure<E>
			{
				/**
				 * @param got string that failed to parse.
				 */
				public NotMatching(String got)
				{
					this(
						new Exception("Expected ..=<max>"),
						got
					);
				}
			}

			/**
			 * Failed to convert element type.
			 *
			 * @param exception underlying error description.
			 * @param cause     failure instance.
			 * @param <E>       element failure.
			 */
			record Conversions<E extends Failure>(
				Exception exception, E cause
			) implements ParserFailure<E>
			{
				/**
				 * @param cause failure instance.
				 */
				public Conversions(E cause)
				{
					// The new Exception takes the element failure's exception as its cause, so the
					// original error stays reachable.
					this(
						new Exception(cause.exception()),
						cause
					);
				}
			}
		}

		/**
		 * @param item converter for the max value.
		 * @return a converter that parses ..=&lt;max&gt;
		 */
		public static <T extends Comparable<T>, E extends Failure>
		Converter<String, ToInclusive<T>, ParserFailure<E>> parser(
			Converter<String, T, E> item
		)
		{
			return (ctx, s) -> {
				// Trimmed first, so the prefix check is not defeated by leading whitespace.
				s = s.trim();

				// The prefix is three characters, "..=". Plain "..5" fails here as NotMatching.
				if (!s.startsWith("..=")) return Result.Error(new ParserFailure.NotMatching<>(s));

				// "..= 10" becomes "10" after the three-character prefix is cut and the rest
				// trimmed.
				s = s.substring(3).trim();

				return item.tryConvert(ctx, s)
					.mapOk(Bounds.ToInclusive::new)
					.mapError(ParserFailure.Conversions::new);
			};
		}
	}

	/**
	 * @param maxInclusive inclusive upper bound.
	 * @return a bound that matches lesser-or-equal values.
	 */
	static <T extends Comparable<T>> ToInclusive<T> ToInclusive(T maxInclusive)
	{
		return new ToInclusive<>(maxInclusive);
	}

	/**
	 * Matches any value that is within an exclusive range min..max.
	 *
	 * @param minInclusive inclusive bound.
	 * @param maxExclusive exclusive bound.
	 * @param <T>          value type.
	 */
	record Exclusive<T extends Comparable<T>>(T minInclusive, T maxExclusive) implements Bounds<T>
	{
		/**
		 * Checks if min &lt; max.
		 *
		 * @param minInclusive lower, inclusive bound.
		 * @param maxExclusive upper, exclusive bound.
		 * @throws NullPointerException     if either bound is null.
		 * @throws IllegalArgumentException if min &gt;= max.
		 */
		public Exclusive
		{
			// Both bounds must be non-null before the ordering check below calls compareTo.
			Objects.requireNonNull(minInclusive);
			Objects.requireNonNull(maxExclusive);

			// Equal bounds are rejected because min <= v < min matches nothing. For min 3 and max
			// 3 the range is empty.
			if (minInclusive.compareTo(maxExclusive) >= 0)
				throw new IllegalArgumentException(
					"min must be strictly less than max"
				);
		}

		/**
		 * Tests value range.
		 *
		 * @param value the value to test.
		 * @return true if min &lt;= value &lt; max.
		 */
		@Override
		public boolean test(T value)
		{
			// Both ends are checked: min <= value and value < max. For 1..5, 1 and 4 match, while
			// 5 and 0 do not.
			return minInclusive.compareTo(value) <= 0 && value.compareTo(maxExclusive) < 0;
		}

		/**
		 * Renders exclusive range as &lt;min&gt;..&lt;max&gt;.
		 *
		 * @return string representation.
		 */
		@Override
		public String toString()
		{
			return minInclusive + ".." + maxExclusive;
		}

		/**
		 * Failure types possible when parsing bounds.
		 *
		 * @param <T> value type.
		 * @param <E> element type failure.
		 */
		public sealed interface ParserFailure<T, E>
			extends Failure
			permits ParserFailure.Sequence, ParserFailure.WrongOrder
		{
			/**
			 * Failed to parse sequence.
			 *
			 * @param exception generic error.
			 * @param cause     sequence failure instance.
			 * @param <T>       value type.
			 * @param <E>       element type failure.
			 */
			record Sequence<T, E>(Exception exception, CollectionConverters.TupleFailure<E> cause)
				implements ParserFailure<T, E>
			{
				/**
				 * @param cause sequence failure instance.
				 */
				public Sequence(CollectionConverters.TupleFailure<E> cause)
				{
					// Unlike the Inclusive variant, this wraps only the sequence failure's
					// exception and adds no expected-shape text.
					this(
						new Exception(cause.exception()),
						cause
					);
				}
			}

			/**
			 * Converted values must have min &lt; max.
			 *
			 * @param exception generic error.
			 * @param min       min value.
			 * @param max       max value.
			 * @param <T>       value type.
			 * @param <E>       element type failure.
			 */
			record WrongOrder<T, E>(Exception exception, T min, T max)
				implements ParserFailure<T, E>
			{
				/**
				 * @param min min value.
				 * @param max max value.
				 */
				public WrongOrder(T min, T max)
				{
					this(
						new Exception("min must be less than max"),
						min,
						max
					);
				}
			}
		}

		/**
		 * @param item element converter.
		 * @return a converter that parses &lt;min&gt;..&lt;max&gt;.
		 */
		public static <T extends Comparable<T>, E extends Failure>
		Converter<String, Bounds.Exclusive<T>, ParserFailure<T, E>>
		parser(Converter<String, T, E> item)
		{
			// min and max are later passed to res.get to read back each parsed part, so each part
			// is fetched through its own handle rather than by position.
			Converter<String, T, E> min = Converter.of(item);
			Converter<String, T, E> max = Converter.of(item);
			return StringConverters.sequence(
				Pattern.compile("\\s*\\.\\.\\s*"),
				min, max
			).<ParserFailure<T, E>>mapError(Functionals.f(ParserFailure.Sequence::new)).map((ctx, res) -> {
				final T minV = res.get(min);
				final T maxV = res.get(max);
				// This repeats the constructor rule (min strictly below max) so that input like
				// "5..5" or "7..3" comes back as a WrongOrder failure. Without it, the Exclusive
				// constructor would throw IllegalArgumentException out of the converter.
				return Result.check(
					minV.compareTo(maxV) < 0,
					() -> new Bounds.Exclusive<>(minV, maxV),
					() -> new ParserFailure.WrongOrder<>(minV, maxV)
				);
			});
		}
	}

	/**
	 * @param minInclusive lower bound.
	 * @param maxExclusive upper bound.
	 * @param <T>          value type.
	 * @return an exclusive range bound.
	 */
	static <T extends Comparable<T>> Exclusive<T> Exclusive(T minInclusive, T maxExclusive)
	{
		return new Exclusive<>(minInclusive, maxExclusive);
	}

	/**
	 * Matches any value that is within an inclusive range min..=max.
	 *
	 * @param minInclusive inclusive bound.
	 * @param maxInclusive inclusive bound.
	 * @param <T>          value type.
	 */
	record Inclusive<T extends Comparable<T>>(T minInclusive, T maxInclusive) implements Bounds<T>
	{
		/**
		 * Checks if min &lt; or = max.
		 *
		 * @param minInclusive lower, inclusive bound.
		 * @param maxInclusive upper, inclusive bound.
		 * @throws NullPointerException     if either bound is null.
		 * @throws IllegalArgumentException if min &gt; max.
		 */
		public Inclusive
		{
			// Both bounds must be non-null before the ordering check below calls compareTo.
			Objects.requireNonNull(minInclusive);
			Objects.requireNonNull(maxInclusive);

			// Equal bounds are allowed here, since min..=min matches exactly that one value. Only
			// min > max is rejected.
			if (minInclusive.compareTo(maxInclusive) > 0)
				throw new IllegalArgumentException(
					"min must be less than max"
				);
		}

		/**
		 * Tests inclusive value range.
		 *
		 * @param value the value to test.
		 * @return true if min &lt;= value &lt;= max.
		 */
		@Override
		public boolean test(T value)
		{
			// Both ends are inclusive: for 1..=5, both 1 and 5 match.
			return minInclusive.compareTo(value) <= 0 && value.compareTo(maxInclusive) <= 0;
		}

		/**
		 * Renders inclusive range as &lt;min&gt;..=&lt;max&gt;.
		 *
		 * @return string representation.
		 */
		@Override
		public String toString()
		{
			return minInclusive + "..=" + maxInclusive;
		}

		/**
		 * Failure types possible when parsing bounds.
		 *
		 * @param <T> value type.
		 * @param <E> element type failure.
		 */
		public sealed interface ParserFailure<T, E>
			extends Failure
			permits ParserFailure.Sequence, ParserFailure.WrongOrder, ParserFailure.Conversions
		{
			/**
			 * Failed to parse sequence.
			 *
			 * @param exception generic error.
			 * @param cause     sequence failure instance.
			 * @param <T>       value type.
			 * @param <E>       element type failure.
			 */
			record Sequence<T, E>(Exception exception, CollectionConverters.TupleFailure<E> cause)
				implements ParserFailure<T, E>
			{
				/**
				 * @param cause sequence failure instance.
				 */
				public Sequence(CollectionConverters.TupleFailure<E> cause)
				{
					// The Inclusive wrapper adds the expected shape to the message and keeps the
					// sequence failure's exception as its cause.
					this(
						new Exception(
							"Expected <min>..=<max>",
							cause.exception()
						),
						cause
					);
				}
			}

			/**
			 * Converted values must have min &lt;= max.
			 *
			 * @param exception generic error.
			 * @param min       min value.
			 * @param max       max value.
			 * @param <T>       value type.
			 * @param <E>       element type failure.
			 */
			record WrongOrder<T, E>(Exception exception, T min, T max)
				implements ParserFailure<T, E>
			{
				/**
				 * @param min min value.
				 * @param max max value.
				 */
				public WrongOrder(T min, T max)
				{
					this(
						new Exception("min must be less than max"),
						min,
						max
					);
				}
			}

			/**
			 * Failed to convert min/max elements.
			 *
			 * @param exception error description.
			 * @param cause     inner failure instance.
			 * @param <T>       value type.
			 * @param <E>       element type failure.
			 */
			record Conversions<T, E extends Failure>(Exception exception, E cause)
				implements ParserFailure<T, E>
			{
				/**
				 * @param cause inner failure instance.
				 */
				public Conversions(E cause)
				{
					this(new Exception(cause.exception()), cause);
				}
			}
		}

		/**
		 * @param item element converter.
		 * @return a converter that parses &lt;min&gt;..=&lt;max&gt;.
		 */
		public static <T extends Comparable<T>, E extends Failure>
		Converter<String, Bounds.Inclusive<T>, ParserFailure<T, E>>
		parser(Converter<String, T, E> item)
		{
			// As in Exclusive.parser, min and max are the handles used to read each part out of
			// the sequence result.
			Converter<String, T, E> min = Converter.of(item);
			Converter<String, T, E> max = Converter.of(item);
			// The separator regex needs "..=" exactly, with optional whitespace around it: "1 ..=
			// 9" splits into "1" and "9".
			return StringConverters.sequence(
				Pattern.compile("\\s*\\.\\.=\\s*"),
				min, max
			).<ParserFailure<T, E>>mapError(Functionals.f(ParserFailure.Sequence::new)).map((ctx, res) -> {
				final T minV = res.get(min);
				final T maxV = res.get(max);
				// This repeats the Inclusive constructor rule, min <= max. "5..=5" passes and
				// "7..=3" becomes WrongOrder instead of an IllegalArgumentException.
				return Result.check(
					minV.compareTo(maxV) <= 0,
					() -> new Bounds.Inclusive<>(minV, maxV),
					() -> new ParserFailure.WrongOrder<>(minV, maxV)
				);
			});
		}
	}

	/**
	 * @param minInclusive lower bound.
	 * @param maxInclusive upper bound.
	 * @param <T>          value type.
	 * @return an inclusive range bound.
	 */
	static <T extends Comparable<T>> Inclusive<T> Inclusive(T minInclusive, T maxInclusive)
	{
		return new Inclusive<>(minInclusive, maxInclusive);
	}

	/**
	 * Masks all bounds failure types behind a single handle.
	 *
	 * @param <T> value type.
	 * @param <E> element failure.
	 */
	sealed interface BoundsFailure<T, E> extends Failure
		permits
		BoundsFailure.Inclusive, BoundsFailure.Exclusive, BoundsFailure.ToInclusive,
		BoundsFailure.To, BoundsFailure.From, BoundsFailure.Exactly
	{
		/**
		 * Failed to parse inclusive range.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record Inclusive<T, E>(
			Exception exception, Bounds.Inclusive.ParserFailure<T, E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public Inclusive(Bounds.Inclusive.ParserFailure<T, E> get)
			{
				// Each BoundsFailure wrapper names which range form failed and chains the inner
				// parser failure's exception as its cause.
				this(new Exception(
					"Conversion to inclusive bound failed",
					get.exception()
				), get);
			}
		}

		/**
		 * Failed to parse exclusive range.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record Exclusive<T, E>(
			Exception exception, Bounds.Exclusive.ParserFailure<T, E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public Exclusive(Bounds.Exclusive.ParserFailure<T, E> get)
			{
				this(new Exception(
					"Conversion to exclusive bound failed",
					get.exception()
				), get);
			}
		}

		/**
		 * Failed to parse to-inclusive range.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record ToInclusive<T, E>(
			Exception exception, Bounds.ToInclusive.ParserFailure<E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public ToInclusive(Bounds.ToInclusive.ParserFailure<E> get)
			{
				this(new Exception(
					"Conversion to to-inclusive bound failed",
					get.exception()
				), get);
			}
		}

		/**
		 * Failed to parse to range.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record To<T, E>(
			Exception exception, Bounds.To.ParserFailure<E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public To(Bounds.To.ParserFailure<E> get)
			{
				this(new Exception(
					"Conversion to to bound failed",
					get.exception()
				), get);
			}
		}

		/**
		 * Failed to parse from range.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record From<T, E>(
			Exception exception, Bounds.From.ParserFailure<E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public From(Bounds.From.ParserFailure<E> get)
			{
				this(new Exception(
					"Conversion to from bound failed",
					get.exception()
				), get);
			}
		}

		/**
		 * Failed to parse exact bounds.
		 *
		 * @param exception generic error.
		 * @param get       failure instance.
		 * @param <T>       value type.
		 * @param <E>       element failure.
		 */
		record Exactly<T, E extends Failure>(
			Exception exception, Failure.Multi<E> get
		) implements BoundsFailure<T, E>
		{
			/**
			 * @param get failure instance.
			 */
			public Exactly(Failure.Multi<E> get)
			{
				this(new Exception(
					"Conversion to exactly bound failed",
					get.exception()
				), get);
			}
		}
	}

	/**
	 * Parses some 'textual' range definitions in the form of:
	 * <ul>
	 *     <li>&lt;min&gt;..=&lt;max&gt;</li>
	 *     <li>&lt;min&gt;..&lt;max&gt;</li>
	 *     <li>..=&lt;max&gt;</li>
	 *     <li>..&lt;max&gt;</li>
	 *     <li>&lt;min&gt;..</li>
	 *     <li>&lt;item1&gt;, &lt;item2&gt;, ... (separated by "," or ";")</li>
	 * </ul>
	 * Whitespace around the separators is allowed.
	 *
	 * @param item             converter for a single element.
	 *                         Applies to both min and max items, and is expected to accept both.
	 * @param <T>              value type.
	 * @param <E>              element conversion failure.
	 * @return a converter accepting one of the presented range types, or failing.
	 */
	static <T extends Comparable<T>, E extends Failure>
	Converter<String, Bounds<T>, Failure.Multi<BoundsFailure<T, E>>> bounds(
		Converter<String, T, E> item
	)
	{
		// All six parsers share the same item converter, so it must accept both min and max
		// values. The shapes overlap: "..=5" also passes the To prefix check, and any text without
		// "," or ";" is one Exactly item. The result is typed as a Failure.Multi of BoundsFailure,
		// so every branch maps its own failure into the matching BoundsFailure record.
		return Converter.either(
			Inclusive.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.Inclusive::new)),
			Exclusive.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.Exclusive::new)),
			ToInclusive.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.ToInclusive::new)),
			To.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.To::new)),
			From.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.From::new)),
			Exactly.<T, E>parser(item)
				.mapError(Functionals.f(BoundsFailure.Exactly::new))
		);
	}
}
