package cn.garlefen.mysmartdemo.util;

import android.text.InputFilter;

/**
 * Limits an input to the given number of characters.
 */
public class TextFilter extends InputFilter.LengthFilter {

    public TextFilter(int maxLen) {
        super(maxLen);
    }
}
