// Stand-in for DataFixerUpper's DataResult (com.mojang.serialization.DataResult), written from the mod's callers.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

/** Either a value or an error message, never both. */
public final class DataResult<R> {
	private final R value;
	private final Supplier<String> message;

	private DataResult(R value, Supplier<String> message) {
		this.value = value;
		this.message = message;
	}

	public static <R> DataResult<R> success(R value) {
		return new DataResult<>(value, null);
	}

	public static <R> DataResult<R> error(Supplier<String> message) {
		// An error here never holds a value, unlike DataFixerUpper's DataResult, whose error can
		// carry a partial result.
		return new DataResult<>(null, message);
	}

	public boolean isSuccess() {
		return message == null;
	}

	public Optional<R> result() {
		return isSuccess() ? Optional.ofNullable(value) : Optional.empty();
	}

	/** The error message, present only for a failed result. */
	public Optional<String> error() {
		return isSuccess() ? Optional.empty() : Optional.of(message.get());
	}

	public <U> DataResult<U> map(Function<? super R, ? extends U> f) {
		return isSuccess() ? success(f.apply(value)) : error(message);
	}

	public <U> DataResult<U> flatMap(Function<? super R, DataResult<U>> f) {
		return isSuccess() ? f.apply(value) : error(message);
	}

	public R getOrThrow() {
		if (!isSuccess()) throw new IllegalStateException(message.get());
		return value;
	}

	@Override
	public String toString() {
		return isSuccess() ? "DataResult.success[" + value + "]" : "DataResult.error[" + message.get() + "]";
	}
}
