/*
 * Applies a mask on every text change: the field's text is stripped of mask characters, refilled
 * slot by slot and written back only when it differs.
 */
package br.com.ralvefen.common.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * Input masks such as "###.###.###-##": each '#' is a slot for one typed character, the others are
 * added by the mask.
 */
public class Mask {

	/**
	 * Strips the characters that masks add.
	 */
	public static String unmask(String s) {
		return s.replaceAll("[.\\-/() ]", "");
	}

	/**
	 * Rewrites the text of editText as the user types, placing what was typed into the slots of
	 * mask. A mask character is added only once the slot after it is filled.
	 */
	public static TextWatcher insert(final String mask, final EditText editText) {
		return new TextWatcher() {
			// Set while this watcher rewrites the text, since setText fires afterTextChanged
			// again.
			private boolean updating;

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (updating) {
					return;
				}

				String typed = unmask(s.toString());
				StringBuilder masked = new StringBuilder();

				// Stops at whichever runs out first: typing "1114" into "###.###.###-##" gives
				// "111.4", "111" stays "111", and characters past the last slot are dropped.
				for (int m = 0, t = 0; m < mask.length() && t < typed.length(); m++) {
					masked.append(mask.charAt(m) == '#' ? typed.charAt(t++) : mask.charAt(m));
				}

				// Comparing first avoids rewriting the text, and moving the cursor, when it
				// already fits the mask.
				if (!masked.toString().equals(s.toString())) {
					updating = true;
					editText.setText(masked);
					editText.setSelection(masked.length());
					updating = false;
				}
			}
		};
	}
}
