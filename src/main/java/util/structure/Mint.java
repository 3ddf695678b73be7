/*
 * Wraps one mutable int that callers change in place; equals and hashCode follow the current
 * value, so changing a Mint held as a hash key breaks its lookup.
 */
package util.structure;

import java.io.Serializable;

import org.jetbrains.annotations.NotNull;

/**
 * An integer whose value can be modified.
 * 
 * Unsynchronized.
 * 
 */
public final class Mint implements Serializable {

	private static final long serialVersionUID = 1L;
	
	private int value;
	
	public Mint(int startAt) {
		this.value = startAt;
	}
	
	public void add(int v) {
		// Overflow wraps around silently, as with ordinary int arithmetic.
		value += v;
	}
	
	public void set(int v) {
		value = v;
	}
	
	public void inc() {
		value++;
	}
	
	public void dec() {
		value--;
	}
	
	public int value() {
		return value;
	}
	
	@Override
	public boolean equals(@NotNull Object obj) {
		return (obj instanceof Mint) && ((Mint) obj).value == this.value;
	}
	
	@Override
	public int hashCode() {
		return value;
	}
	
	@Override
	public String toString() {
		return Integer.toString(value);
	}
	
}
