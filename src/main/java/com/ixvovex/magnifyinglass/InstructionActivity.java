package com.ixvovex.magnifyinglass;

import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows how to use each control of the magnifier. Opened from the Instructions menu item.
 */
public class InstructionActivity extends ActionBarActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_instruction);
    }
}
