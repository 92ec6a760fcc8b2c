/*
 * Holds two values fixed by the constructor and read back with getT and getK.
 */
package it.belverio.games.sortout.util;

/**
 * A pair of values, such as the medal and the score that Engine.getStars returns.
 */
public class Couple<T, K> {

	private T t;
	private K k;

	public Couple(T t, K k) {
		this.t = t;
		this.k = k;
	}

	public T getT() {
		return t;
	}

	public K getK() {
		return k;
	}
}
