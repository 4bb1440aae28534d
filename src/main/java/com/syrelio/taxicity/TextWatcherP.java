/*
 * Shows register_activity's SendCode button only while the watched phone field holds exactly 11
 * characters and the screen's static name field holds more than 2. In every other case the button
 * is gone.
 */
package com.syrelio.taxicity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

/**
 * Phone field watcher of register_activity: the same SendCode rule as the name field's watcher.
 */
public class TextWatcherP implements TextWatcher {
    EditText phone;

    public TextWatcherP(EditText phone_) {
        phone = phone_;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }
    @Override
    public void afterTextChanged(Editable s) {
        // The rule reads the field itself, not s. For example, 10 digits hide the button, 11
        // digits with a 2-letter name hide it, and 11 digits with a 3-letter name show it.
        if (phone.getText().length()==11 && register_activity.text_name_phone.getText().length()>2)
        {
            register_activity.SendCode.setVisibility(View.VISIBLE);
        }
        else
        {
            register_activity.SendCode.setVisibility(View.GONE);
        }
    }
}
