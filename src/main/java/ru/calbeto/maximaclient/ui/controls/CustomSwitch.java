/*
 * Builds a labeled two-option toggle from an inflated layout: a caption plus on and off TextViews
 * whose selected states are kept mutually exclusive. The on flag mirrors which button is selected.
 * Clicks and setOn both update the flag and the two selections together, starting from on.
 */
package ru.calbeto.maximaclient.ui.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.resources.Layout;
import app.resources.Styleable;
import app.resources.ViewIds;

/**
 * ключик (выбор режима)
 */

public class CustomSwitch extends LinearLayout implements View.OnClickListener {
    TextView onButton;
    TextView offButton;
    boolean on;

    public void setCustomSwitchListener(CustomSwitchListener listener) {
    }

    public CustomSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) getContext().getSystemService(infService);
        // Attaching the inflated layout to this view is what lets the findViewById calls below
        // find the caption and the buttons.
        li.inflate(Layout.custom_switch, this, true);

        TypedArray a = context.obtainStyledAttributes(attrs, Styleable.CustomSwitch, 0, 0);
        // Without a textSize attribute this is 0, and the caption text size is then set to 0
        // pixels.
        float textSize = a.getDimension(Styleable.CustomSwitch_textSize, 0);
        CharSequence text = a.getText(Styleable.CustomSwitch_text);
        CharSequence textOn = a.getText(Styleable.CustomSwitch_textOn);
        CharSequence textOff = a.getText(Styleable.CustomSwitch_textOff);
        a.recycle();

        TextView label = findViewById(ViewIds.tvCaption);
        label.setText(text);
        label.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        onButton = findViewById(ViewIds.btnOn);
        onButton.setText(textOn);
        onButton.setOnClickListener(this);
        onButton.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning false leaves editor actions to the TextView's default handling.
                return false;
            }

        });

        offButton = findViewById(ViewIds.btnOff);
        offButton.setText(textOff);
        offButton.setOnClickListener(this);

        onButton.setSelected(true);
        offButton.setSelected(false);

        on = true;
    }

    @Override
    public void onClick(View v) {
        if (v == onButton) {
            // A click on the side that is already active returns without changing anything.
            if (onButton.isSelected() && on==true) return;
            on = true;
            onButton.setSelected(true);
            offButton.setSelected(false);
        } else if (v == offButton){
            if (offButton.isSelected() && on==false) return;
            on = false;
            onButton.setSelected(false);
            offButton.setSelected(true);
        }
    }

    /**
     * Both selections are set from the flag, so exactly one button stays selected.
     */
    public void setOn(boolean on){
        this.on=on;
        onButton.setSelected(on);
        offButton.setSelected(!on);
    }

    public interface CustomSwitchListener {
    }
}
