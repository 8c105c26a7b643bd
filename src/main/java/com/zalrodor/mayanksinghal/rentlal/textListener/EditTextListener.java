/*
 * Watches an EditText and reports its length to a TextLengthListener on every change; when
 * enabled, it also hands back the text cut to maxLength. Call setEditText and the other setters
 * before setOnTextChange, because that method registers the watcher on editText immediately.
 */
package com.zalrodor.mayanksinghal.rentlal.textListener;

import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

public class EditTextListener {
    private int maxLength;
    private EditText editText;
    private TextLengthListener mTextLengthListener;
    private Boolean removeExtendedChars=false;

    public void setOnTextChange(TextLengthListener textLengthListener) {
        this.mTextLengthListener = textLengthListener;
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                Log.d("d","text change onTextChange");
                int currentLen = editText.length();
                // maxLength defaults to 0, so every non-empty text counts as over the limit unless
                // it is set.
                if(currentLen>maxLength) {
                    if(removeExtendedChars) {
                        String newText = editText.getText().toString();
                        newText = newText.substring(0, maxLength);
                        // Only offers the cut text, e.g. the first 10 of 12 characters; the
                        // listener decides whether to apply it.
                        mTextLengthListener.removeExtraCharacters(newText);
                    }
                }
                // Reports the field's length at this moment, still 12 in that example unless the
                // listener replaced the text.
                mTextLengthListener.numCharacters(editText.length());
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

    }
    public void setEditText(EditText editText) {
        this.editText = editText;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public void setRemoveExtendedChars(Boolean removeExtendedChars) {
        this.removeExtendedChars = removeExtendedChars;
    }
}
