// Stand-in for Google Play services' AutocompletePrediction: a place id and the place's address text,
// whose first comma-separated part is the primary text and the rest the secondary text. A given
// CharacterStyle is applied to the whole returned text.
package com.google.android.gms.location.places;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.CharacterStyle;

public class AutocompletePrediction {
    private final String placeId;
    private final String fullText;

    public AutocompletePrediction(String placeId, String fullText) {
        this.placeId = placeId;
        this.fullText = fullText;
    }

    public String getPlaceId() { return placeId; }

    /**
     * Styles the whole text in this stub, whereas Play services applies the style only to the
     * parts that matched the query.
     */
    public CharSequence getFullText(CharacterStyle style) { return styled(fullText, style); }

    public CharSequence getPrimaryText(CharacterStyle style) { return styled(primaryOf(fullText), style); }

    public CharSequence getSecondaryText(CharacterStyle style) {
        int i = fullText.indexOf(", ");
        return styled(i < 0 ? "" : fullText.substring(i + 2), style);
    }

    static String primaryOf(String text) {
        int i = text.indexOf(", ");
        return i < 0 ? text : text.substring(0, i);
    }

    private static CharSequence styled(String text, CharacterStyle style) {
        if (style == null) return text;
        SpannableString s = new SpannableString(text);
        s.setSpan(CharacterStyle.wrap(style), 0, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return s;
    }

    @Override
    public String toString() { return fullText; }
}
