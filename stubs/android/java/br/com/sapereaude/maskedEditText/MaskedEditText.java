/*
 * Stand-in for the MaskedEditText library's field, which is not served here: an EditText whose
 * mask attribute lays the typed digits into the mask's # places and keeps its other characters.
 * Mask characters are shown up to the last digit typed, so deleting one removes that digit.
 */
package br.com.sapereaude.maskedEditText;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;

public class MaskedEditText extends EditText {
    private final String mask;
    private boolean formatting;

    public MaskedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MaskedEditText);
        mask = a.getString(R.styleable.MaskedEditText_mask);
        a.recycle();
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                format(s);
            }
        });
    }

    private void format(Editable s) {
        if (formatting || mask == null) return;
        // Reads the digits typed: a character standing where the mask has the same one is kept
        // out, so the mask's own digits (the 7 of +7) are not taken as input.
        StringBuilder digits = new StringBuilder();
        int m = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (m < mask.length() && mask.charAt(m) != '#' && mask.charAt(m) == c) {
                m++;
            } else if (Character.isDigit(c)) {
                digits.append(c);
                while (m < mask.length() && mask.charAt(m) != '#') m++;
                m++;
            }
        }
        StringBuilder out = new StringBuilder();
        int d = 0;
        for (int i = 0; i < mask.length() && d < digits.length(); i++) {
            out.append(mask.charAt(i) == '#' ? digits.charAt(d++) : mask.charAt(i));
        }
        if (out.toString().equals(s.toString())) return;
        formatting = true;
        s.replace(0, s.length(), out);
        formatting = false;
        setSelection(out.length());
    }
}
