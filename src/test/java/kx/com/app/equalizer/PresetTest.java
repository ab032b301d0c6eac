/*
 * Exercises the preset popup of EQActivity: picking a row, saving the current band mix under a new
 * or taken name, and renaming or deleting by long press. Results are read back from the preset_tv
 * label, the seek bars and the rows of a new PresetDatabase, so a check sees what was stored and
 * not only what the screen shows. The type helper always acts on the latest dialog, so each test's
 * steps must follow the order in which dialogs appear.
 */
package kx.com.app.equalizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.ServiceConnection;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.skyill.equalizer.sound.booster.audio.control.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import unnamed.EqualizerServiceBinder;
import unnamed.IEqualizerService;
import unnamed.Preset;
import unnamed.PresetDatabase;

@RunWith(RobolectricTestRunner.class)
public class PresetTest {

    private EQActivity activity;
    private IEqualizerService service;

    @Before
    public void open() {
        activity = AppStart.launch(new Intent(Intent.ACTION_MAIN)).get();
        service = EqualizerServiceBinder.service;
    }

    private ListView openList() {
        activity.findViewById(R.id.preset_tv).performClick();
        PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return (ListView) popup.getContentView().findViewById(R.id.preset_list);
    }

    private String label() {
        return ((TextView) activity.findViewById(R.id.preset_tv)).getText().toString();
    }

    private List<String> names() {
        List<String> names = new ArrayList<String>();
        for (Preset preset : new PresetDatabase(activity).getPresets()) {
            names.add(preset.getName());
        }
        return names;
    }

    /**
     * Returns null when no row has the name.
     */
    private Preset stored(String name) {
        for (Preset preset : new PresetDatabase(activity).getPresets()) {
            if (preset.getName().equals(name)) {
                return preset;
            }
        }
        return null;
    }

    // the dialog last shown, with name typed into its rename_etv and the button clicked
    private Dialog type(String name, int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_etv)).setText(name);
        dialog.findViewById(button).performClick();
        return dialog;
    }

    @Test
    public void aRowAppliesAllFiveBands() throws Exception {
        ListView list = openList();
        // Ten rows are expected, with Rock as the last, at index 9.
        assertEquals(10, list.getCount());
        list.performItemClick(null, 9, 0);
        assertEquals("Rock", label());
        int[] rock = {5, 3, -1, 3, 5};
        int[] bars = {R.id.eq_bar1, R.id.eq_bar2, R.id.eq_bar3, R.id.eq_bar4, R.id.eq_bar5};
        for (int i = 0; i < 5; i++) {
            assertEquals(rock[i], service.getBandLevel(i));
            // Each bar holds its level plus 15. Rock's third band, -1, gives progress 14, and
            // progress 0 and 30 stand for -15 and 15, as the later tests check.
            assertEquals(rock[i] + 15, ((SeekBar) activity.findViewById(bars[i])).getProgress());
        }

        // with the service gone, a row still sets the bars and the label
        for (ServiceConnection connection : shadowOf(activity.getApplication()).getBoundServiceConnections()) {
            connection.onServiceDisconnected(null);
        }
        openList().performItemClick(null, 0, 0);
        assertEquals(names().get(0), label());
        assertEquals(stored(label()).getBand1() + 15, ((SeekBar) activity.findViewById(bars[0])).getProgress());
    }

    @Test
    public void saveStoresTheUserMix() throws Exception {
        // a named preset offers no save
        assertFalse(openList().getRootView().findViewById(R.id.save_user).isShown());

        ((SeekBar) activity.findViewById(R.id.eq_bar3)).setProgress(0);
        // save_user is hidden while a named preset shows, so a bar is moved first; getRootView
        // reaches the button outside preset_list.
        openList().getRootView().findViewById(R.id.save_user).performClick();
        // An empty name only shows the hint toast and leaves the dialog open, so the next type
        // call fills the same dialog again.
        type("", R.id.save);
        assertEquals(activity.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());

        Dialog save = type("Mine", R.id.save);
        // A valid name closes the dialog, selects the new preset and stores the bar value:
        // progress 0 on the third bar becomes -15.
        assertFalse(save.isShowing());
        assertEquals("Mine", label());
        assertEquals(-15, stored("Mine").getBand3());
    }

    @Test
    public void aTakenNameOffersReplace() throws Exception {
        ((SeekBar) activity.findViewById(R.id.eq_bar1)).setProgress(30);
        openList().getRootView().findViewById(R.id.save_user).performClick();
        // Jazz already exists, so saving opens a further dialog with a replace button, and that
        // dialog becomes the latest one.
        type("Jazz", R.id.save);
        ShadowDialog.getLatestDialog().findViewById(R.id.replace).performClick();
        assertEquals("Jazz", label());
        assertEquals(15, stored("Jazz").getBand1());
        // The count stays at ten, so replacing overwrites the Jazz row instead of adding one.
        assertEquals(10, names().size());
    }

    @Test
    public void aLongPressRenamesOrDeletes() throws Exception {
        ListView list = openList();
        list.performItemClick(null, 0, 0);
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        type("", R.id.save);
        assertEquals(activity.getString(R.string.enter_preset_name_hint), ShadowToast.getTextOfLatestToast());
        type("Pop", R.id.save);
        // Pop is expected to be a name already present, so this gives the taken-name toast, and
        // the dialog stays open for the next try.
        assertEquals(activity.getString(R.string.toast_isHavePreset), ShadowToast.getTextOfLatestToast());
        type("Loud", R.id.save);
        assertEquals("Loud", label());
        assertEquals("Loud", names().get(0));

        list = openList();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertFalse(names().contains("Loud"));
        // Deleting the selected preset sends the label back to the user string.
        assertEquals(activity.getString(R.string.user), label());
    }
}
