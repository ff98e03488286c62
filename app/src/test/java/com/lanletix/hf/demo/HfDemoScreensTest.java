/*
 * Robolectric tests that start the HF demo activities on a board without the reader. They check
 * what the M1 screen writes to its tips field, that its click sound resource opens, and that the
 * ISO 15693 screen stays open.
 */
package com.lanletix.hf.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.util.SparseIntArray;
import android.widget.Button;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The HF reader demo screens, on a board without the reader module.
 */
@RunWith(RobolectricTestRunner.class)

public class HfDemoScreensTest {
    @Test
    public void m1ScreenReportsWriteRefusedWithoutCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        EditText tips = activity.findViewById(android.support.design.R.dimen.abc_action_bar_content_inset_material);
        Button search = activity.findViewById(android.support.design.R.dimen.abc_action_bar_content_inset_with_nav);
        Button write = activity.findViewById(android.support.design.R.dimen.abc_action_bar_default_padding_start_material);

        search.performClick();
        // With no reader, a search leaves the tips field empty. The write then adds a single
        // status line carrying -1, ending in a newline.
        assertEquals("", tips.getText().toString());
        write.performClick();
        assertEquals("写入状态:-1\n", tips.getText().toString());
    }

    @Test
    public void m1ScreenLoadsASoundThatOpens() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // the resource the screen handed to SoundPool.load, which opens it as a raw file
        int sound = ReflectionHelpers.<SparseIntArray>getField(shadowOf(Util.sp), "idToRes").get(Util.suondMap.get(1));
        // openRawResourceFd throws when the resource is missing or stored compressed, so getting a
        // descriptor back proves the sound can be opened.
        assertNotNull(activity.getResources().openRawResourceFd(sound));
    }

    @Test
    public void iso15693ScreenOpensWithNoTag() {
        ISO15693Activity activity = Robolectric.buildActivity(ISO15693Activity.class).setup().get();
        // Having no reader and no tag must not make the screen finish itself during setup.
        assertFalse(activity.isFinishing());
    }
}
