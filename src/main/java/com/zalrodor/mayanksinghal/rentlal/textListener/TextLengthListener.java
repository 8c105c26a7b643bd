/*
 * Callback contract for EditTextListener: truncated text offers and character counts.
 */
package com.zalrodor.mayanksinghal.rentlal.textListener;

public interface TextLengthListener {
    void removeExtraCharacters(CharSequence newText);
    void numCharacters(int characters);
}
