package com.lanrolix.duoduo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView with extra space between letters.
 */
public class LetterSpacingTextView extends TextView {

    public LetterSpacingTextView(Context context) {
        super(context);
    }

    public LetterSpacingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @param spacing extra space between letters, in tenths of the text size
     */
    public void setSpacing(float spacing) {
        setLetterSpacing(spacing / 10f);
    }
}
