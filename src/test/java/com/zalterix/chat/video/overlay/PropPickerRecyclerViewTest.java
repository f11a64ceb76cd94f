/*
 * Drives the prop picker in MainActivity against an ApiStubServer that is started before each test
 * and stopped after it. The tests check the row's order, taps that download or select props,
 * membership dialogs for restricted props, stubs that open the prop sort list, and when the create
 * tooltip appears. launch builds the activity and waits for six adapter items. row names each
 * child by prop id, or by "stub" plus stubType, and item looks children up by those names.
 * setMembership writes the status straight into the account prefs that MembershipService reads.
 */
package com.zalterix.chat.video.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.MainActivity;
import com.zalterix.app.NVApplication;
import com.zalterix.monetization.prop.PropGetterDialog;
import com.zalterix.monetization.prop.PropSortListFragment;
import com.zalterix.monetization.utils.MembershipExpireDialog;
import com.zalterix.monetization.utils.MembershipHintDialog;
import com.zalterix.stub.ApiStubServer;
import com.zalterix.stub.Host;
import com.zalterix.wallet.MembershipService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropPickerRecyclerViewTest {
    private ApiStubServer server;
    private MainActivity activity;
    private PropPickerRecyclerView picker;

    @Before
    public void startServer() throws Exception {
        server = Host.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private void launch() throws Exception {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        picker = activity.findViewById(R.id.prop_picker);
        // The first test's row shows the six: stub1, four props, then stub2.
        assertTrue(Host.runUntil(() -> picker.getAdapter().getItemCount() == 6));
    }

    /**
     * Reads only attached child views, so it lists what is laid out, not the adapter's whole data.
     */
    private List<String> row() {
        List<String> row = new ArrayList<>();
        for (int i = 0; i < picker.getChildCount(); i++) {
            PropInfo prop = ((PropPickerItem) picker.getChildAt(i)).propInfo;
            row.add(prop instanceof PropInfoStub ? "stub" + ((PropInfoStub) prop).stubType : prop.id);
        }
        return row;
    }

    private PropPickerItem item(String id) {
        // A name not in the row gives index -1, getChildAt returns null, and the later call on the
        // item throws.
        return (PropPickerItem) picker.getChildAt(row().indexOf(id));
    }

    private static void setMembership(int status) {
        NVApplication app = (NVApplication) RuntimeEnvironment.getApplication();
        ((AccountService) app.getService("account")).getPrefs().edit().putInt(MembershipService.KEY_STATUS, status).commit();
    }

    private boolean tooltipShown() {
        // The tooltip counts as shown when the content frame holds any child beyond the layout's
        // own root.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount() > 1;
    }

    /** Clicks the view with that text in the tree. */
    public static boolean clickText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (clickText(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void rowShowsTheAvatarsInSavedOrderAndATapSelectsAndDownloads() throws Exception {
        // Saves the avatar order robot, fox under a null user id; the row then shows them in that
        // order after "me".
        PropInfoPreferenceHelperTest.helper(null).savePropListOrder("avatar",
                Arrays.asList(PropInfoPreferenceHelperTest.prop("robot"), PropInfoPreferenceHelperTest.prop("fox")));
        launch();
        assertEquals(Arrays.asList("stub1", "me", "robot", "fox", "knight", "stub2"), row());
        assertEquals(View.VISIBLE, item("knight").findViewById(R.id.item_membership_label).getVisibility());

        PropPickerItem fox = item("fox");
        // While the server's monitor is held, the download status must read 1 and the progress
        // view must show. After release, the test waits for status 2, then checks the file on
        // disk, the hidden progress view, and that the selection moved to fox.
        synchronized (server) { // the file comes only after these checks
            fox.performClick();
            assertEquals(1, activity.getDownloadStatus(fox.propInfo).downloadStatus);
            assertEquals(View.VISIBLE, fox.findViewById(R.id.item_progress).getVisibility());
        }
        assertTrue(Host.runUntil(() -> activity.getDownloadStatus(fox.propInfo).downloadStatus == 2));
        Host.idle();
        assertTrue(new File(activity.getFilesDir(), "props/fox").length() > 0);
        assertEquals(View.GONE, fox.findViewById(R.id.item_progress).getVisibility());
        assertEquals(View.VISIBLE, fox.selectedView.getVisibility());
        assertEquals(View.INVISIBLE, item("robot").selectedView.getVisibility());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void restrictedPropsGoToTheDialogThatMatchesTheMembership() throws Exception {
        launch();
        // With no status stored the hint dialog opens, and with the expired status the expire
        // dialog opens.
        item("robot").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MembershipHintDialog);
        setMembership(MembershipService.STATUS_EXPIRED);
        item("robot").performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof MembershipExpireDialog);

        setMembership(MembershipService.STATUS_MEMBER);
        item("robot").performClick();
        // As a member no new dialog appears, so the latest is still the expire dialog from the
        // step before, and robot becomes selected.
        assertTrue(ShadowDialog.getLatestDialog() instanceof MembershipExpireDialog);
        assertTrue(Host.runUntil(() -> activity.isPropSelected(item("robot").propInfo)));
        // knight carries the membership label and opens the getter dialog; pressing Activate
        // selects it and marks it activated on the server.
        item("knight").performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof PropGetterDialog);
        clickText(dialog.getWindow().getDecorView(), "Activate");
        assertTrue(Host.runUntil(() -> activity.isPropSelected(item("knight").propInfo)));
        assertTrue(server.prop("knight").get("isActivated").asBoolean());
    }

    @Test
    @Config(qualifiers = "w800dp")
    public void manageStubAndLongPressOpenMyPropsAndCreateStubOpensNothing() throws Exception {
        launch();
        // A tap on stub1 starts nothing. The tap on stub2 and the long press on fox each start one
        // activity for PropSortListFragment, and the loop takes both. A long press on stub1 starts
        // nothing.
        item("stub1").performClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
        item("stub2").performClick();
        item("fox").performLongClick();
        for (int i = 0; i < 2; i++) {
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(PropSortListFragment.class.getName(), intent.getStringExtra("fragment"));
        }
        item("stub1").performLongClick();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void createTooltipShowsOnceAfterASecondAndHidesOnScroll() throws Exception {
        launch();
        // No tooltip at 500 ms, but it appears later, the shown flag is stored, and a scroll hides
        // it. A second launch with the flag set shows nothing even after 1500 ms.
        Host.runFor(500);
        assertFalse(tooltipShown());
        assertTrue(Host.runUntil(this::tooltipShown));
        assertTrue(picker.sharedPreferences.getBoolean(PropPickerRecyclerView.KEY_AVATAR_CREATE_TOOLTIP_SHOWN, false));
        picker.scrollBy(40, 0);
        assertFalse(tooltipShown());

        launch();
        Host.runFor(1500);
        assertFalse(tooltipShown());
    }

    @Test
    public void tooltipIsCancelledByDeselectOrATapOnCreateAndOnlyMarkedWithAnAvatarCreated() throws Exception {
        launch();
        // Deselecting the page before the delay passes must keep the tooltip from appearing.
        picker.onPageSelected(false);
        Host.runFor(1500);
        assertFalse(tooltipShown());

        // Clears every value in the prefs file named prop_sets_status before the second launch.
        // The test then expects a tap on the create stub to stop the tooltip without setting the
        // flag, and the third launch to find the flag set and show nothing.
        activity.getSharedPreferences("prop_sets_status", 0).edit().clear().commit();
        launch();
        item("stub1").performClick();
        Host.runFor(1500);
        assertFalse(tooltipShown());
        assertFalse(picker.sharedPreferences.getBoolean(PropPickerRecyclerView.KEY_AVATAR_CREATE_TOOLTIP_SHOWN, false));

        launch();
        assertTrue(picker.sharedPreferences.getBoolean(PropPickerRecyclerView.KEY_AVATAR_CREATE_TOOLTIP_SHOWN, false));
        Host.runFor(1500);
        assertFalse(tooltipShown());
    }
}
