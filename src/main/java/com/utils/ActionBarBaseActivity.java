package com.utils;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the screens that use the support action bar (their theme supplies it).
 */
public class ActionBarBaseActivity extends AppCompatActivity {
}
