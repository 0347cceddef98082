/*
 * Mutable int counter that lambdas can increment, since the local variables they capture must be
 * effectively final.
 */
package com.zw.common.util;

/**
 * @see {@link UnaryOperator}
 * @see {@link IntUnaryOperator}
 * */
public final class LambdaValue {
	private int value;
	
	public LambdaValue() {}
	
	public LambdaValue(int value) {
		this.value=value;
	}
	
	/**
	 * Starting from 5, preIncr returns 6; a following laterIncr also returns 6 and leaves the
	 * value at 7.
	 */
	public int preIncr() {
		return ++value;
	}
	
	public int laterIncr() {
		return value++;
	}
}
