package net.zalrotix.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.function.Supplier;

import net.zalrotix.convert.Context.Key;
import net.zalrotix.error.Failure;
import net.zalrotix.error.Infallible;
import net.zalrotix.error.Result;
import net.zalrotix.functional.Unit;

import static java.util.Collections.unmodifiableList;
import static net.zalrotix.error.Failure.Multi;
import static net.zalrotix.error.Result.Error;
import static net.zalrotix.error.Result.Ok;
import static net.zalrotix.functional.Functionals.applyF2;
import static net.zalrotix.functional.Functionals.applyS;
import static net.zalrotix.functional.Functionals.flipF2;
import static net.zalrotix.functional.Functionals.ignoreF;
import static net.zalrotix.functional.Functionals.ignoreF2;

/**
 * Fallible conversion from type {@code I} to type {@code O}.
 *
 * @param <I> type of input
 * @param <O> type of output
 * @param <E> type of exception
 */
public interface Converter<I, O, E extends Failure> {
    /**
     * Try to convert an object.
     *
     * @param ctx   context to use
     * @param input value to convert
     * @return conversion result
     */
    Result<O, E> tryConvert(Context ctx, I input);

    // Context operations

    /**
     * Augment the context with an entry prior to conversion.
     *
     * @param key   the entry key
     * @param value the entry value
     * @param <T>   the entry value type
     * @return new converter that with added context
     */
    default <T> Converter<I, O, E> withContext(Key<T> key, T value) {
        return withContext(key, ignoreF(applyS(value)));
    }

    /**
     * If entry with the same key does not exist in the context, augment
     * the context with the entry prior to conversion.
     *
     * @param key   the entry key
     * @param value the entry value
     * @param <T>   the entry value type
     * @return new converter that with added context
     */
    default <T> Converter<I, O, E> withContextIfAbsent(Key<T> key, T value) {
        return withContextIfAbsent(key, ignoreF(applyS(value)));
    }

    /**
     * Same as {@link #withContext(Key, Object)}, but value is injected as
     * a lazy function with the context when it is already available.
     */
    default <T> Converter<I, O, E> withContext(Key<T> key, Function<Context, ? extends T> value) {
        // The value function sees the outer context, not the one being built. It runs again on
        // every conversion.
        return (ctx, input) -> tryConvert(ctx.with(key, value.apply(ctx)), input);
    }

    /**
     * Same as {@link #withContextIfAbsent(Key, Object)}, but value is injected as
     * a lazy function with the context when it is already available.
     */
    default <T> Converter<I, O, E> withContextIfAbsent(Key<T> key, Function<Context, ? extends T> value) {
        // An existing entry keeps its value, and the value function is only called when the key is
        // absent.
        return (ctx, input) -> tryConvert(ctx.find(key)
            .map(ignoreF(applyS(ctx)))
            .orElseGet(() -> ctx.with(key, value.apply(ctx))),
            input
        );
    }

    /**
     * Augment the context without an entry prior to conversion, if such entry
     * exists.
     *
     * @param key the entry key
     * @param <T> the entry value type
     * @return new converter that with added context
     */
    default <T> Converter<I, O, E> withoutContext(Key<T> key) {
        return (ctx, input) -> tryConvert(ctx.without(key), input);
    }

    // Composition

    /**
     * Compose this converter with another to run the other converter on the
     * output of this converter after it succeeds. If this converter fails,
     * the other converter is skipped.
     *
     * @param converter converter to run after
     * @param <N>       final converter output type
     * @return composition of the two converters
     */
    default <N> Converter<I, N, E> map(
        Converter<? super O, ? extends N, ? extends E> converter
    ) {
        // The second converter runs with the same context as the first. The identity maps only
        // widen the wildcard result types to N and E.
        return (ctx, input) -> tryConvert(ctx, input).flatMap(o -> converter
            .tryConvert(ctx, o)
            .mapOk(i -> i).mapError(i -> i)
        );
    }

    /**
     * Map the output of this converter if it succeeds.
     *
     * @param mapper new output producer
     * @param <N>    new output type
     * @return converter with this converter's input, but different output
     */
    default <N> Converter<I, N, E> mapOk(
        BiFunction<Context, ? super O, ? extends N> mapper
    ) {
        return (ctx, input) -> this.tryConvert(ctx, input).mapOk(applyF2(ctx, mapper));
    }

    /**
     * Map the output of this converter if it succeeds.
     *
     * @param mapper new output producer
     * @param <N>    new output type
     * @return converter with this converter's input, but different output
     */
    default <N> Converter<I, N, E> mapOk(Function<? super O, ? extends N> mapper) {
        return mapOk(flipF2(ignoreF2(mapper)));
    }

    /**
     * Map the exception of this converter if it fails.
     *
     * @param mapper new exception producer
     * @param <E2>   new exception type
     * @return converter with this converter's input, but different exception
     */
    default <E2 extends Failure> Converter<I, O, E2> mapError(
        BiFunction<Context, ? super E, ? extends E2> mapper
    ) {
        return (ctx, input) -> this.tryConvert(ctx, input).mapError(applyF2(ctx, mapper));
    }

    /**
     * Map the exception of this converter if it fails.
     *
     * @param mapper new exception producer
     * @param <E2>   new exception type
     * @return converter with this converter's input, but different exception
     */
    default <E2 extends Failure> Converter<I, O, E2> mapError(
        Function<? super E, ? extends E2> mapper
    ) {
        return mapError(flipF2(ignoreF2(mapper)));
    }

    /**
     * Convert successful output of this converter to {@link Error} if it does
     * not pass the filter.
     *
     * @param filter filter to check success with
     * @return converter that may fail if it would succeed
     */
    default Converter<I, O, E> filter(Predicate<? super O> filter, Supplier<? extends E> error) {
        return (ctx, input) -> this.tryConvert(ctx, input).filter(filter, error);
    }

    // Constructors

    /**
     * Ignore the input and always return {@link Unit#unit()}.
     *
     * @param <T> the input type
     * @return converter that discards input
     */
    static <T> Converter<T, Unit, Infallible> ignore() {
        return (ctx, input) -> Ok(Unit.unit());
    }

    /**
     * Construct a converter that does nothing to the input and just passes it
     * through as output.
     *
     * @param <T> object type
     * @return identity converter
     */
    static <T> Converter<T, T, Infallible> identity() {
        return (ctx, input) -> Ok(input);
    }

    /**
     * Equality is by identity, so two wrappers of the same lambda are different keys.
     * EntriesResult and TupleResult maps depend on this to tell descriptions apart.
     */
    record IdentityBasedInstance<I, O, E extends Failure>(
        Converter<I, O, E> converter
    ) implements Converter<I, O, E> {
        @Override
        public Result<O, E> tryConvert(Context ctx, I input) {
            return converter.tryConvert(ctx, input);
        }

        @Override
        public boolean equals(Object obj) {
            return this == obj;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }

    /**
     * Construct converter based on a function. Every call creates a new
     * object, which is compared by identity.
     *
     * @param converter conversion function
     * @param <I>       object type
     * @param <O>       output type
     * @return converter based on a function
     */
    static <I, O, E extends Failure> Converter<I, O, E> of(
        Converter<I, O, E> converter
    ) {
        return new IdentityBasedInstance<>(converter);
    }

    /**
     * Construct converter based on a function. The function is allowed to throw
     * an exception, but it cannot generally be handled, and will be propagated
     * through.
     *
     * @param converter conversion function
     * @param <I>       object type
     * @param <O>       output type
     * @return converter based on a function
     */
    static <I, O> Converter<I, O, Infallible> infallible(
        BiFunction<Context, ? super I, ? extends O> converter
    ) {
        return (ctx, input) -> Ok(converter.apply(ctx, input));
    }

    /**
     * Return {@link Error} for any input.
     *
     * @param error error to return
     * @param <I>   input object type
     * @param <O>   target type
     * @return converter that returns a failure
     */
    static <I, O, E extends Failure> Converter<I, O, E> failing(
        Supplier<? extends E> error
    ) {
        return (ctx, input) -> Error(error.get());
    }

    /**
     * Construct converter that tries all variants until first successful,
     * then return its result. If no variant succeeds, {@link Error} is
     * returned with all gathered errors.
     *
     * @param variants variants to try
     * @param <I>      input object type
     * @param <O>      target type
     * @return converter returned from first successful match
     */
    @SafeVarargs
    static <I, O, E extends Failure> Converter<I, O, Multi<E>> either(
        Converter<? super I, ? extends O, ? extends E>... variants
    ) {
        return Converter.<I, O, E>either(List.of(variants));
    }

    /**
     * Construct converter that tries all variants until first successful,
     * then return its result. If no variant succeeds, {@link Error} is
     * returned with all gathered errors.
     *
     * @param variants variants to try
     * @param <I>      input object type
     * @param <O>      target type
     * @return converter returned from first successful match
     */
    static <I, O, E extends Failure> Converter<I, O, Multi<E>> either(
        Iterable<? extends Converter<? super I, ? extends O, ? extends E>> variants
    ) {
        // Variants are tried in iteration order and the first success wins; later variants are not
        // run. Errors keep the order in which the variants were tried.
        return (ctx, input) -> {
            ArrayList<E> allErrors = new ArrayList<>();
            for (Converter<? super I, ? extends O, ? extends E> variant : variants) {
                Result<? extends O, ? extends E> result = variant.tryConvert(ctx, input);
                // A success from a later variant discards the errors already gathered.
                if (result.isOk()) return Ok(result.get());
                allErrors.add(result.getError());
            }
            return Error(Multi(
                new Exception("No variants match"),
                unmodifiableList(allErrors)
            ));
        };
    }

    /**
     * Variant matching error.
     *
     * @param exception exception
     * @param value     value to check
     * @param <T>       value type
     */
    record VariantFailure<T>(Exception exception, T value, Iterable<? extends T> possibleVariants) implements Failure {
        public VariantFailure(T value, Iterable<? extends T> possibleVariants) {
            this(new Exception("Value `" + value + "` cannot be matched to " +
                "any variants of " + possibleVariants), value, possibleVariants);
        }
    }

    /**
     * Construct converter that matches input against given variants, and if
     * matched, returns the variant. The variants are compared by using
     * {@link Object#equals(Object)}.
     *
     * @param possibleVariants variants to match
     * @param <T>              data type
     * @return converter that checks for variant values
     */
    @SafeVarargs
    static <T> Converter<T, T, VariantFailure<T>> variant(
        T... possibleVariants
    ) {
        return variant(List.of(possibleVariants));
    }

    /**
     * Construct converter that matches input against given variants, and if
     * matched, returns the variant. The variants are compared by using
     * {@link Object#equals(Object)}.
     *
     * @param possibleVariants variants to match
     * @param <T>              data type
     * @return converter that checks for variant values
     */
    static <T> Converter<T, T, VariantFailure<T>> variant(
        Iterable<? extends T> possibleVariants
    ) {
        return (ctx, value) -> {
            for (T variant : possibleVariants) {
                // The input's equals is called, so a null input throws NullPointerException
                // instead of failing.
                if (value.equals(variant)) return Ok(value);
            }
            return Error(new VariantFailure<>(value, possibleVariants));
        };
    }
}
