package com.utils;

import android.app.Activity;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

/**
 * Holds the list of open activities, which the dialogs clear on their way out.
 */
public class BaseActivity extends AppCompatActivity {

    public static ArrayList<Activity> mCurrentActivity = new ArrayList<Activity>();
}
