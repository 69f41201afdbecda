/*
 * Wraps text in a SpannableString that has one ClickableSpan, which forwards clicks to the
 * supplied listener.
 */
package com.obvanix.utils.UI.base;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * 文字中 clickablePart 那一段可以点击 (TextView 需设置 LinkMovementMethod)
 */
public class PDSpannableString extends SpannableString {

    public PDSpannableString(String text, String clickablePart, final View.OnClickListener listener) {
        super(text);
        // Only the first occurrence becomes clickable; an absent clickablePart leaves the text
        // unspanned, and an empty one matches at 0 and gives an empty span.
        int start = text.indexOf(clickablePart);
        if (start >= 0) {
            setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    listener.onClick(widget);
                }
            }, start, start + clickablePart.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
