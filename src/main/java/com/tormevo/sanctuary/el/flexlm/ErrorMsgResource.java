/*
 * Holds a fixed table of localized FLEX error messages for a message-bundle base class, which
 * reads it by position. Each filled slot at zero-based index i is read from Messages with the key
 * FlexErr_(i+1), so index 0 holds FlexErr_1 and index 116 holds FlexErr_117. Positions that have
 * no message hold an empty string. The table is built once, when the class is initialized, and
 * getContents hands back that same array on every call.
 */
package com.tormevo.sanctuary.el.flexlm;

import com.tormevo.sanctuary.el.resources.ErrorMessageBundle;

/**
 * FLEXのエラーメッセージリソース
 *
 */
public class ErrorMsgResource  extends ErrorMessageBundle
{
	/**
	 * Position is what ties a message to its key, so inserting or removing an entry shifts every
	 * later message. A new message must replace the empty string at its own slot, for example
	 * FlexErr_7 at index 6. A key missing from the bundle does not stop the class from
	 * initializing, because Messages returns the key wrapped in exclamation marks instead.
	 */
	static final Object[] contents =
	{
		Messages.getString("FlexErr_1"),
		Messages.getString("FlexErr_2"),
		Messages.getString("FlexErr_3"),
		Messages.getString("FlexErr_4"),
		Messages.getString("FlexErr_5"),
		Messages.getString("FlexErr_6"),
		"",
		Messages.getString("FlexErr_8"),
		Messages.getString("FlexErr_9"),
		Messages.getString("FlexErr_10"),

		Messages.getString("FlexErr_11"),
		Messages.getString("FlexErr_12"),
		Messages.getString("FlexErr_13"),
		Messages.getString("FlexErr_14"),
		Messages.getString("FlexErr_15"),
		Messages.getString("FlexErr_16"),
		Messages.getString("FlexErr_17"),
		Messages.getString("FlexErr_18"),
		Messages.getString("FlexErr_19"),
		"",

		Messages.getString("FlexErr_21"),
		Messages.getString("FlexErr_22"),
		Messages.getString("FlexErr_23"),
		Messages.getString("FlexErr_24"),
		Messages.getString("FlexErr_25"),
		Messages.getString("FlexErr_26"),
		Messages.getString("FlexErr_27"),
		"",
		"",
		"",

		Messages.getString("FlexErr_31"),
		Messages.getString("FlexErr_32"),
		"",
		Messages.getString("FlexErr_34"),
		Messages.getString("FlexErr_35"),
		Messages.getString("FlexErr_36"),
		Messages.getString("FlexErr_37"),
		Messages.getString("FlexErr_38"),
		Messages.getString("FlexErr_39"),
		Messages.getString("FlexErr_40"),

		"",
		Messages.getString("FlexErr_42"),
		Messages.getString("FlexErr_43"),
		"",
		Messages.getString("FlexErr_45"),
		"",
		"",
		Messages.getString("FlexErr_48"),
		Messages.getString("FlexErr_49"),
		"",

		Messages.getString("FlexErr_51"),
		"",
		Messages.getString("FlexErr_53"),
		Messages.getString("FlexErr_54"),
		"",
		"",
		"",
		Messages.getString("FlexErr_58"),
		"",
		Messages.getString("FlexErr_60"),

		Messages.getString("FlexErr_61"),
		Messages.getString("FlexErr_62"),
		"",
		"",
		"",
		"",
		"",
		"",
		"",
		"",

		"",
		Messages.getString("FlexErr_72"),
		"",
		"",
		"",
		"",
		"",
		Messages.getString("FlexErr_78"),
		"",
		"",

		"",
		"",
		Messages.getString("FlexErr_83"),
		Messages.getString("FlexErr_84"),
		Messages.getString("FlexErr_85"),
		"",
		Messages.getString("FlexErr_87"),
		Messages.getString("FlexErr_88"),
		Messages.getString("FlexErr_89"),
		Messages.getString("FlexErr_90"),

		"",
		"",
		Messages.getString("FlexErr_93"),
		"",
		"",
		Messages.getString("FlexErr_96"),
		Messages.getString("FlexErr_97"),
		Messages.getString("FlexErr_98"),
		"",
		"",

		Messages.getString("FlexErr_101"),
		Messages.getString("FlexErr_102"),
		"",
		"",
		"",
		"",
		Messages.getString("FlexErr_107"),
		"",
		"",
		"",

		"",
		"",
		"",
		"",
		Messages.getString("FlexErr_115"),
		Messages.getString("FlexErr_116"),
		Messages.getString("FlexErr_117")
	};

	public ErrorMsgResource()
	{
	}

	/**
	 * オブジェクトの配列を返します。
	 *
	 * @return 配列オブジェクト
	 */
	@Override
	public Object[] getContents()
	{
		// Returns the shared static array itself, not a copy, so any write into it changes what
		// every later lookup sees.
		return contents;
	}
}
