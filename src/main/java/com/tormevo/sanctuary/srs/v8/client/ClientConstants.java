/*
 * Shared integer kinds and one-letter string codes for the client; they hold no logic, and their
 * meaning comes from the code that uses them.
 */
package com.tormevo.sanctuary.srs.v8.client;

/*
 * Constants used by the SRS client.
 */
public interface ClientConstants {

	public static final int KIND_NONE = 0;

	public static final int KIND_ONE = 1;

	public static final int KIND_FOUR = 4;

	public static final String CODE_P = "P";

	public static final String CODE_W = "W";

	public static final String CODE_E = "E";

	public static final String CODE_I = "I";

	public static final String CODE_C = "C";

	public static final String CODE_S = "S";
}
