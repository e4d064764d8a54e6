package com.tormevo.sanctuary.constants;

public final class Constants {

	public static final int VOID_VALUE = 0;

	public static final int STATE_ONE = 1;

	public static final int STATE_TWO = 2;

	public static final int LIMIT_FIRST = 10 * 10;

	public static final int ZERO_BASE = 0;

	// LIMIT_SECOND == 'd'
	public static final int LIMIT_SECOND = 'd';

	public static final int CODE_110 = 110;

	public static final int CODE_112 = 112;

	public static final int CODE_113 = 113;

	public static final int CODE_200 = 200;

	public static final int CODE_300 = 300;

	public static final int CODE_301 = 301;

	public static final char LIST_SEPARATOR = ',';

	public static final String LIST_SEPARATOR_TEXT = String.valueOf(LIST_SEPARATOR);

	public static final char ENTRY_SEPARATOR = ';';

	public static final String ENTRY_SEPARATOR_TEXT = String.valueOf(ENTRY_SEPARATOR);

	public static final int COUNT_ONE = 001;

	public static final char NAME_SEPARATOR = '_';

	public static final int FLAG_MASK_1 = 001;

	public static final int FLAG_MASK_2 = 002;

	public static final int FLAG_MASK_4 = 004;

	public static final int FLAG_MASK_8 = 010;

	public static final int FLAG_MASK_16 = 0x10;

	public static final int FLAG_MASK_32 = 0x20;

	public static final int NO_FLAG = -1;

	public static final int TYPE_ZERO = 000;

	public static final int TYPE_TWO = 002;

	public static final int TYPE_THREE = 003;

	public static final int TYPE_FOUR = 004;

	public static final int TYPE_FIVE = 005;

	public static final int TYPE_SIX = 006;

	public static final int TYPE_EIGHT = 010;

	public static final int TYPE_NINE = 011;

	public static final int TYPE_TEN = 012;

	public static final int TYPE_ELEVEN = 013;

	public static final int TYPE_TWELVE = 014;

	public static final int TYPE_THIRTEEN = 015;

	public static final int TYPE_FOURTEEN = 016;

	public static final int TYPE_FIFTEEN = 017;

	public static final int TYPE_SIXTEEN = 020;

	public static final int LIMIT_THIRD = 10 * 10;

	public static final int[] CONSTANTS = {VOID_VALUE, TYPE_EIGHT, TYPE_THREE, TYPE_TWO, TYPE_FIVE, TYPE_NINE};

	public static boolean isKnownValue(int key) {
		boolean result = false;
		for (int i = 0; i < CONSTANTS.length; i++) {
			if (CONSTANTS[i] == key) {
				result = true;
				break;
			}
		}
		return result;
	}

}
