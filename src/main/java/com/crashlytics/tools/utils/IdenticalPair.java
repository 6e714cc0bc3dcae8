package com.crashlytics.tools.utils;

/**
 * EN: A {@link Pair} object with a homogeneous type.
 * <p/>
 * 
 * <b>ZH</b>: 使用完全相同类型的数据的 {@linkplain Pair}
 * 
 */
public class IdenticalPair<A> extends Pair<A, A> {

	public IdenticalPair(A a, A b) {
		super(a, b);
	}

	/**
	 * 直接创建一个 <code>IdenticalPair<A></code> 对象, 而不需要显式 指定 T
	 */
	public static <A> IdenticalPair<A> of(A a, A b) {
		return new IdenticalPair<A>(a, b);
	}

	/**
	 * 可以创建一个逆向的 <code>IdenticalPair<A></code> 对象
	 */
	public static <A> IdenticalPair<A> of(A a, A b, boolean reverse) {
		// With reverse true, b comes first: of(1, 2, true) holds (2, 1).
		return reverse ? new IdenticalPair<A>(b, a) : new IdenticalPair<A>(a, b);
	}

	public IdenticalPair<A> cloneSwapped() {
		// Returns a new pair and leaves this one unchanged.
		return new IdenticalPair<A>(this.snd, this.fst);
	}
}
