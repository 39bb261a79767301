package com.prirero.android.ui.views;

import android.content.Context;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

/**
 * A text field with a send button; the button tells the listener. The layout's android:enabled
 * sets the button's first state.
 */
public class ActionEditTextView extends LinearLayout {

    /** The send button was tapped. */
    public interface Callbacks {
        void onAction();
    }

    private final EditText editText;
    private final ImageButton actionButton;

    public ActionEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new EditText(context);
        actionButton = new ImageButton(context);
        actionButton.setImageResource(android.R.drawable.ic_menu_send);
        addView(editText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        addView(actionButton, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        actionButton.setEnabled(attrs.getAttributeBooleanValue("http://schemas.android.com/apk/res/android", "enabled", true));
    }

    public void setHint(String hint) {
        editText.setHint(hint);
    }

    public void addTextChangedListener(TextWatcher watcher) {
        editText.addTextChangedListener(watcher);
    }

    /** Enables the send button only; the field stays editable. */
    @Override
    public void setEnabled(boolean enabled) {
        actionButton.setEnabled(enabled);
    }

    public String getText() {
        return editText.getText().toString();
    }

    public void setText(String text) {
        editText.setText(text);
    }

    public void setListener(Callbacks callbacks) {
        actionButton.setOnClickListener(v -> callbacks.onAction());
    }
}
