/*
 * Evaluates one binary operator on two values. "=" and "!=" compare text forms, the ordering
 * operators compare as int, and "and"/"or" combine Booleans. Any other operator throws
 * IllegalStateException.
 */
package engine.db.sql;

public class ExpressionsParser {

	public static boolean operation(Object left, String op, Object value) {
		// Multi-character operators are matched by equals, single-character ones by a switch on
		// their only character.
		if (op.length() > 1) {
			if (op.equals("and"))
				return _and(left, value);
			if (op.equals("or"))
				return _or(left, value);

			if (op.equals("!=")) {
				return _notEq(left, value);
			}
			if (op.equals(">=")) {
				return _gteq(left, value);
			}
			if (op.equals("<=")) {
				return _lteq(left, value);
			}

		} else {
			char c = op.charAt(0);
			switch (c) {
			case '=':
				return _eq(left, value);
			case '<':
				return _lt(left, value);
			case '>':
				return _gt(left, value);
			}
		}
		throw new IllegalStateException("not support option:" + op);
	}

	/**
	 * Compares text, so 5 and "5" are equal and a null left reads as "null".
	 */
	private static boolean _eq(Object left, Object value) {
		return String.valueOf(left).equals(value.toString());
	}

	private static boolean _notEq(Object left, Object value) {
		return !String.valueOf(left).equals(value.toString());
	}

	/**
	 * Both sides are parsed as int, so "12" against 10 works but non-integer text throws
	 * NumberFormatException.
	 */
	private static boolean _lt(Object left, Object value) {
		return Integer.parseInt(left.toString()) < Integer.parseInt(value.toString());
	}

	private static boolean _lteq(Object left, Object value) {
		return Integer.parseInt(left.toString()) <= Integer.parseInt(value.toString());
	}

	private static boolean _gt(Object left, Object value) {
		return Integer.parseInt(left.toString()) > Integer.parseInt(value.toString());
	}

	private static boolean _gteq(Object left, Object value) {
		return Integer.parseInt(left.toString()) >= Integer.parseInt(value.toString());
	}

	/**
	 * Both operands arrive already evaluated, so nothing short-circuits here.
	 */
	private static boolean _and(Object left, Object value) {
		return ((Boolean) left) && ((Boolean) value);
	}

	private static boolean _or(Object left, Object value) {
		return ((Boolean) left) || ((Boolean) value);
	}
}
