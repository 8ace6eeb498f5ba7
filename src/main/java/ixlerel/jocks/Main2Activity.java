/*
 * Only inflates activity_main2 as its content view, so everything the screen shows comes from that
 * layout.
 */
package ixlerel.jocks;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Second screen, opened by the home screen's button.
 */
public class Main2Activity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
