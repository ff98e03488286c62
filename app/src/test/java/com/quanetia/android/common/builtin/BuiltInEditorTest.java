/*
 * Drives the built-in editor and picker the way rows use them. A row click starts an activity for
 * result. The test resolves that intent through the package manager to confirm which activity
 * handles it, builds that activity from a copy of the intent, acts on it, and hands its result
 * back to the caller with receiveResult. Setup logs in an operator of type 2 and shows an
 * EditTextArrowRowView holding port 8080 in a plain FragmentActivity. The two editor tests share
 * openEditor and tapDone, while the list test reaches device management through the router.
 */
package com.quanetia.android.common.builtin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quanetia.android.app.bioid.RoutedAppTest;
import com.quanetia.android.common.R;
import com.quanetia.android.common.config.SettingManager;
import com.quanetia.android.common.router.RouterManager;
import com.quanetia.android.common.view.EditTextArrowRowView;
import com.quanetia.android.module.settings.activity.device.SettingsDeviceManagement;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/**
 * The built-in value editor: a row asks for it with the EDIT_ENTITY action, the editor checks the
 * typed value and hands it back to the row.
 */
@RunWith(RobolectricTestRunner.class)
public class BuiltInEditorTest extends RoutedAppTest {

    /**
     * The activity that starts the editor for result and receives its answer; rebuilt before each
     * test.
     */
    private FragmentActivity host;
    /**
     * The row under test, with label Port and value 8080, set as the host's whole content view.
     */
    private EditTextArrowRowView row;

    @Before
    public void showRow() {
        // an administrator is logged in (the editor changes values only with the edit privilege)
        SettingManager.getDefault().setLoginOperatorType(RuntimeEnvironment.getApplication(), 2);
        host = Robolectric.setupActivity(FragmentActivity.class);
        row = new EditTextArrowRowView(host, null);
        row.setLabel("Port");
        row.setValue("8080");
        // The port entity type is what makes the editor check the typed text as a port; the range
        // test shows 70000 being refused.
        row.setEntityType(BuiltInEditorActivity.ENTITY_TYPE_PORT);
        row.setValueType(BuiltInEditorActivity.VALUE_TYPE_STRING_VALUE);
        host.setContentView(row);
    }

    /** Taps the row and opens the editor the way the system resolves the row's request. */
    private ActivityController<BuiltInEditorActivity> openEditor(ShadowActivity.IntentForResult[] request) {
        row.findViewById(R.id.root).performClick();
        // The click's work is posted, so the looper is idled before the started activity is read.
        shadowOf(Looper.getMainLooper()).idle();
        request[0] = shadowOf(host).getNextStartedActivityForResult();
        assertNotNull(request[0]);
        Intent intent = request[0].intent;
        assertEquals("com.quanetia.android.common.action.EDIT_ENTITY", intent.getAction());
        // Resolving through the package manager checks that the manifest maps the EDIT_ENTITY
        // action to BuiltInEditorActivity, rather than naming the class directly.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0);
        assertEquals(BuiltInEditorActivity.class.getName(), info.activityInfo.name);
        // The editor is built from a copy, so any change it makes to its intent leaves
        // request[0].intent as it was recorded.
        return Robolectric.buildActivity(BuiltInEditorActivity.class, new Intent(intent)).setup();
    }

    /** The done item of the editor's toolbar. */
    private static boolean tapDone(BuiltInEditorActivity editor) {
        // Returns performIdentifierAction's result: true when the done item was handled, false
        // when the typed value was refused.
        shadowOf(Looper.getMainLooper()).idle();
        return editor.getToolbar().getMenu().performIdentifierAction(R.id.action_done, 0);
    }

    @Test
    public void editedValueComesBackToTheRow() {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        ActivityController<BuiltInEditorActivity> controller = openEditor(request);
        BuiltInEditorActivity editor = controller.get();
        EditText input = editor.findViewById(R.id.editor);
        assertEquals("8080", input.getText().toString());

        input.setText("9090");
        assertTrue(tapDone(editor));
        assertTrue(editor.isFinishing());
        // A result of RESULT_OK is what lets the host pass the new value on to the row.
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());

        // receiveResult delivers the editor's code and data to the host as the system would; the
        // row's value only changes after this and an idle.
        shadowOf(host).receiveResult(request[0].intent, shadowOf(editor).getResultCode(),
                shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9090", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void portOutOfRangeIsRefusedAndTheRowKeepsItsValue() {
        ShadowActivity.IntentForResult[] request = new ShadowActivity.IntentForResult[1];
        BuiltInEditorActivity editor = openEditor(request).get();
        ((EditText) editor.findViewById(R.id.editor)).setText("70000");

        // For 70000 the done action reports false, so the editor stays open, the result code
        // remains RESULT_CANCELED, and the input layout shows the invalid-port error.
        assertFalse(tapDone(editor));

        assertFalse(editor.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(editor).getResultCode());
        TextInputLayout layout = editor.findViewById(R.id.input_layout);
        assertEquals(editor.getString(R.string.zkbioid_error_invalid_port), String.valueOf(layout.getError()));
        // No result was delivered, so the row still shows 8080.
        assertEquals("8080", ((TextView) row.findViewById(R.id.value)).getText().toString());
    }

    @Test
    public void entryPickedForAListRowIsStored() {
        // Device management, as the admin menu opens it; its printer type row asks for the picker
        bindCoreService();
        // goPage only records the started intent here; the screen is built from that intent by
        // hand.
        RouterManager.getInstance().goPage("/settings/activity_device_management");
        Intent open = shadowOf(context).getNextStartedActivity();
        SettingsDeviceManagement screen = Robolectric.buildActivity(SettingsDeviceManagement.class, open).setup().get();
        View printer = screen.findViewById(R.id.printer_type);
        printer.findViewById(R.id.root).performClick();
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        ResolveInfo info = screen.getPackageManager().resolveActivity(request.intent, 0);
        // The printer type row asks for the picker, not the text editor, which confirms that list
        // rows resolve to BuiltInPickerActivity.
        assertEquals(BuiltInPickerActivity.class.getName(), info.activityInfo.name);

        BuiltInPickerActivity picker = Robolectric.buildActivity(BuiltInPickerActivity.class, new Intent(request.intent)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = picker.findViewById(R.id.list);
        // Position 0 is checked at first, which matches the default 0 that getProperty falls back
        // to at the end.
        assertEquals(0, list.getCheckedItemPosition());
        // Picking position 2 finishes the picker. The row then shows that entry's label, Thermal,
        // and the stored preference is the index 2, not the label.
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));

        assertTrue(picker.isFinishing());
        shadowOf(screen).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        assertEquals("Thermal", ((TextView) printer.findViewById(R.id.value)).getText().toString());
        assertEquals(2, SettingManager.getDefault().getProperty(screen, "pref_key_printer_type", 0));
    }
}
