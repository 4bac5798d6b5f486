package com.dratetia.libraries.clui;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the library screens.
 */
public class BaseActivity extends AppCompatActivity {
}
