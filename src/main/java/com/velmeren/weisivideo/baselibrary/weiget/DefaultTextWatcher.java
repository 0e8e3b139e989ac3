/*
 * Implements all three TextWatcher callbacks as no-ops, so a subclass overrides only the ones it
 * needs and inherits empty bodies for the rest.
 */
package com.velmeren.weisivideo.baselibrary.weiget;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher 空实现，子类只需重写用到的方法
 */
public class DefaultTextWatcher implements TextWatcher {

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
