/*
 * Runs PropSortListFragment in a FragmentHostActivity against the ApiStubServer. The tests cover
 * sorting by drag, the result of the done button, deleting props, the membership expiry bar and
 * the premium filter. open builds the host from an intent, waits for the adapter to fill, then
 * idles. ids reads the list wrapped behind the header adapter, and row maps an id to its child
 * view by skipping header views. Saved order, account prefs and config prefs are written before
 * open.
 */
package com.zalterix.monetization.prop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.FragmentHostActivity;
import com.zalterix.app.MainActivity;
import com.zalterix.app.NVApplication;
import com.zalterix.chat.video.overlay.PropInfo;
import com.zalterix.chat.video.overlay.PropInfoPreferenceHelper;
import com.zalterix.chat.video.overlay.PropPickerRecyclerView;
import com.zalterix.chat.video.overlay.PropPickerRecyclerViewTest;
import com.zalterix.config.ConfigService;
import com.zalterix.modulization.CommunityConfigHelper;
import com.zalterix.monetization.utils.MembershipExpireDialog;
import com.zalterix.stub.ApiStubServer;
import com.zalterix.stub.Host;
import com.zalterix.wallet.MembershipService;
import com.zalterix.widget.ACMAlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w800dp")
public class PropSortListFragmentTest {
    private final NVApplication app = (NVApplication) RuntimeEnvironment.getApplication();
    private ApiStubServer server;
    private FragmentHostActivity host;
    private ListView list;

    @Before
    public void startServer() throws Exception {
        server = Host.start(0);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    private PropInfoPreferenceHelper helper() {
        // Built with the same 0 and "mask" arguments as in the helper test, without writing a user
        // id first.
        return new PropInfoPreferenceHelper(app, 0, "mask");
    }

    private void open(Intent intent) throws Exception {
        host = Robolectric.buildActivity(FragmentHostActivity.class, intent).setup().get();
        list = host.findViewById(android.R.id.list);
        // The result of runUntil is not asserted, so open returns even when the list stays empty,
        // as after server.stop in the last test.
        Host.runUntil(() -> adapter().getCount() > 0);
        Host.idle();
    }

    private void open() throws Exception {
        open(FragmentHostActivity.intent(app, PropSortListFragment.class).putExtra("selectedPropId", "me"));
    }

    private PropListAdapter adapter() {
        return (PropListAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
    }

    private List<String> ids() {
        List<String> ids = new ArrayList<>();
        for (PropInfo prop : adapter().getList()) {
            ids.add(prop.id);
        }
        return ids;
    }

    private View row(String id) {
        // Child indices count visible views from the top, headers included, so this holds only
        // while the list shows its first position.
        return list.getChildAt(ids().indexOf(id) + list.getHeaderViewsCount());
    }

    private void touch(int action, View row) {
        // x is 10 and y is the row's vertical middle, in list coordinates because getTop is
        // relative to the list.
        list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, 10, row.getTop() + row.getHeight() / 2f, 0));
    }

    @Test
    public void listFromTheManageStubSortsAndDoneSavesTheOrderForThePicker() throws Exception {
        helper().savePropListOrder("avatar", Arrays.asList(prop("robot"), prop("fox")));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        PropPickerRecyclerView picker = main.findViewById(R.id.prop_picker);
        assertTrue(Host.runUntil(() -> picker.getAdapter().getItemCount() == 6));
        // Child 5 is stub2, the last of the six in the picker row.
        picker.getChildAt(5).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        open(intent);
        assertEquals("My props", host.getTitle().toString());
        assertEquals(Arrays.asList("me", "robot", "fox"), ids());
        assertEquals(View.VISIBLE, row("robot").findViewById(R.id.amino_plus_badge).getVisibility());
        assertEquals(View.GONE, row("fox").findViewById(R.id.delete).getVisibility());

        View fox = row("fox");
        // The long press on fox starts a drag. Moves over robot and then me, and a release over
        // me, drop fox at the top: me, robot, fox becomes fox, me, robot.
        list.getOnItemLongClickListener().onItemLongClick(list, fox, list.getPositionForView(fox), 0);
        touch(MotionEvent.ACTION_MOVE, row("robot"));
        touch(MotionEvent.ACTION_MOVE, row("me"));
        touch(MotionEvent.ACTION_UP, row("me"));
        assertEquals(Arrays.asList("fox", "me", "robot"), ids());

        // The action bar's custom view acts as done. With the order changed, the result is OK and
        // the host finishes. Feeding that result back to MainActivity reorders its data, with the
        // two stubs as null ids at both ends.
        host.getActionBar().getCustomView().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertTrue(host.isFinishing());
        shadowOf(main).receiveResult(intent, Activity.RESULT_OK, shadowOf(host).getResultIntent());
        Host.idle();
        List<String> row = new ArrayList<>();
        main.getData().items.forEach(p -> row.add(p.id));
        assertEquals(Arrays.asList(null, "fox", "me", "robot", "knight", null), row);
    }

    @Test
    public void deleteDeactivatesAtOnceButAsksFirstForTheSelectedProp() throws Exception {
        // me is saved as the last selected avatar, so deleting it asks first. robot is deleted at
        // once, deactivated on the server, and no dialog is left showing.
        helper().saveLastAvatarSelected("me", true);
        open();
        row("robot").findViewById(R.id.delete).performClick();
        assertTrue(Host.runUntil(() -> !ids().contains("robot")));
        assertFalse(server.prop("robot").get("isActivated").asBoolean());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        row("me").findViewById(R.id.delete).performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(ask instanceof ACMAlertDialog);
        // No closes the dialog, and me is still activated 300 ms later. Yes deletes me and clears
        // the saved last avatar.
        PropPickerRecyclerViewTest.clickText(ask.getWindow().getDecorView(), "No");
        Host.runFor(300);
        assertTrue(server.prop("me").get("isActivated").asBoolean());
        row("me").findViewById(R.id.delete).performClick();
        PropPickerRecyclerViewTest.clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Yes");
        assertTrue(Host.runUntil(() -> !ids().contains("me")));
        assertNull(helper().getLastAvatarSelected());
        assertEquals(Arrays.asList("fox"), ids());
        host.getActionBar().getCustomView().performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
    }

    @Test
    public void failedOrCancelledDeleteKeepsTheProp() throws Exception {
        open();
        // Cancelling the dialog opened by delete keeps robot listed, even though the server still
        // deactivates it. With the server stopped, delete fails with a toast naming the refused
        // connection, and robot stays.
        synchronized (server) { // the server answers only after the cancel
            row("robot").findViewById(R.id.delete).performClick();
            ShadowDialog.getLatestDialog().cancel();
            Host.idle();
        }
        assertTrue(Host.runUntil(() -> !server.prop("robot").get("isActivated").asBoolean()));
        Host.runFor(500);
        assertTrue(ids().contains("robot"));

        server.stop();
        row("robot").findViewById(R.id.delete).performClick();
        assertTrue(Host.runUntil(() -> ShadowToast.getTextOfLatestToast() != null));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("Connection refused"));
        assertTrue(ids().contains("robot"));
    }

    @Test
    public void withoutPremiumFeaturesOnlyUnrestrictedPropsAreListed() throws Exception {
        // The key is the constant with the community id 0 appended. With the flag false, robot,
        // shown with the plus badge in the first test, drops out, leaving fox and me.
        app.getSharedPreferences(ConfigService.PREFS, 0).edit()
                .putBoolean(CommunityConfigHelper.KEY_PREMIUM_FEATURE_ENABLED + 0, false).commit();
        open();
        assertEquals(Arrays.asList("fox", "me"), ids());
    }

    @Test
    public void membershipPropTapOpensTheExpireDialogAndExpiryShowsTheWarningBar() throws Exception {
        ((AccountService) app.getService("account")).getPrefs().edit()
                .putInt(MembershipService.KEY_STATUS, MembershipService.STATUS_EXPIRED).commit();
        open();
        // The expired status fills the warning container with one child, and an item click on
        // robot opens the expire dialog.
        assertEquals(1, ((ViewGroup) host.findViewById(R.id.membership_expire_warning)).getChildCount());
        View robot = row("robot");
        list.performItemClick(robot, list.getPositionForView(robot), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof MembershipExpireDialog);
    }

    @Test
    public void doneWithTheListUnchangedCancels() throws Exception {
        open();
        // Done with the order unchanged cancels, including after server.stop, when the list may
        // not have loaded.
        host.getActionBar().getCustomView().performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());

        server.stop();
        open();
        host.getActionBar().getCustomView().performClick();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(host).getResultCode());
    }

    /**
     * Unlike the helper test's prop, this one leaves type at its default.
     */
    private static PropInfo prop(String id) {
        PropInfo prop = new PropInfo();
        prop.id = id;
        return prop;
    }
}
