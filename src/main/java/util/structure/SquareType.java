package util.structure;

/**
 * Type of square in tetromino
 */
public enum SquareType {
	/**
	 * Declared first, so its ordinal is 0.
	 */
	EMPTY,
	I,
	O, T, S, Z, J, L;
}
