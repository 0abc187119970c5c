/*
 * Runs one Robolectric test per activity in the manifest: activities() collects the names, the
 * runner passes each one to the constructor, and the test builds that activity through its full
 * start and checks that it has a decor view.
 */
package com.norvilia.withme;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import static org.junit.Assert.assertNotNull;

/** Every Activity of the manifest that opens without extras is created and inflates its layout. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreensTest {
    private final String name;

    public ScreensTest(String name) {
        this.name = name;
    }

    /** Screens that are only opened with the extras their caller gives. */
    private static final List<String> NEEDS_EXTRAS = Arrays.asList("AngelStepLabel", "AngelStepMsg2",
            "GroupSettingKickActivity", "ModifyHouseSwitchActivity");

    /**
     * The {0} pattern names each run after its activity's class name.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> activities() throws Exception {
        List<Object[]> list = new ArrayList<>();
        for (String name : AndroidHost.components("activity")) {
            // Compares simple names: for a.b.AngelStepMsg2 the part after the last dot is
            // AngelStepMsg2, and a name without a dot stays whole, since lastIndexOf gives -1 and
            // -1 + 1 is 0.
            if (!NEEDS_EXTRAS.contains(name.substring(name.lastIndexOf('.') + 1))) {
                list.add(new Object[]{name});
            }
        }
        return list;
    }

    @Test
    @SuppressWarnings("unchecked")
    public void opensAndInflatesItsLayout() throws Exception {
        AndroidHost.serveBoundServices();
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        // setup() takes the activity through create, start, resume and visible, so a failure to
        // inflate in any of these steps fails the run.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls).setup();
        assertNotNull(controller.get().getWindow().getDecorView());
    }
}
