// Stand-in for React Native's ReactActivity: the host screen. The JS bundle and its root view
// can't run on a JVM, so here it is a plain AppCompatActivity that names its JS component.
package com.facebook.react;

import androidx.appcompat.app.AppCompatActivity;

public abstract class ReactActivity extends AppCompatActivity {
    protected String getMainComponentName() {
        return null;
    }
}
