/*
 * Removes whitespace from inserted text by building a replacement only once the first whitespace
 * character is found.
 */
package com.brareno.ui.internal;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Drops every whitespace character typed or pasted into the field.
 */
public class NonSpaceInputFilter implements InputFilter {

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		StringBuilder sb = null;
		for (int i = start; i < end; i++) {
			char c = source.charAt(i);
			if (Character.isWhitespace(c)) {
				if (sb == null) {
					// The builder is seeded with the characters before the first whitespace. For
					// the source "a b", it starts as "a" at i = 1, then gets "b" appended, giving
					// "ab".
					sb = new StringBuilder(source.subSequence(start, i));
				}
			} else if (sb != null) {
				sb.append(c);
			}
		}
		// null keeps the source unchanged.
		return sb;
	}
}
