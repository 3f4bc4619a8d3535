/*
 * Declares an empty activity, the screen started once the frames are written.
 */
package com.lorsatro.lorsatro;

import androidx.appcompat.app.AppCompatActivity;

public class AudioListActivity extends AppCompatActivity {
}
