/*
 * Checks PropInfoPreferenceHelper against Robolectric's application: saved prop set lists,
 * per-type item order, editable avatar config, the new-set check and the last selected avatar. The
 * helper factory writes a user id into the account prefs before building a helper. The tests show
 * which values are kept per user: a second user id reads null sets, a null config and no last
 * avatar.
 */
package com.zalterix.chat.video.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVApplication;
import com.zalterix.util.JacksonUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PropInfoPreferenceHelperTest {

    /**
     * commit writes synchronously, so the helper built next already sees this user id; other tests
     * also pass null here.
     */
    static PropInfoPreferenceHelper helper(String userId) {
        NVApplication app = (NVApplication) RuntimeEnvironment.getApplication();
        ((AccountService) app.getService("account")).getPrefs().edit().putString(AccountService.KEY_USER_ID, userId).commit();
        return new PropInfoPreferenceHelper(app, 0, "mask");
    }

    static PropInfo prop(String id) {
        PropInfo prop = new PropInfo();
        prop.id = id;
        prop.type = 1;
        return prop;
    }

    static PropInfoSet set(String id, String key, PropInfo... items) {
        PropInfoSet set = new PropInfoSet();
        set.id = id;
        set.key = key;
        // Copied into an ArrayList, so items can grow or shrink, which the fixed-size list from
        // Arrays.asList cannot.
        set.items = new ArrayList<>(Arrays.asList(items));
        return set;
    }

    static List<String> ids(List<? extends PropInfo> props) {
        List<String> ids = new ArrayList<>();
        props.forEach(p -> ids.add(p.id));
        return ids;
    }

    @Test
    public void savedSetsReadBackInOrderWithTheAvatarSetInTheSavedOrder() {
        PropInfoPreferenceHelper helper = helper("u1");
        helper.savePropSetList(Arrays.asList(set("masks", "mask", prop("m")), set("avatars", "avatar", prop("a"), prop("b"))));
        helper.savePropListOrder("avatar", Arrays.asList(prop("b"), prop("a")));

        List<PropInfoSet> sets = helper.getPropSetList();
        assertEquals("masks", sets.get(0).id);
        assertEquals(Arrays.asList("m"), ids(sets.get(0).items));
        assertEquals("avatars", sets.get(1).id);
        assertEquals(Arrays.asList("b", "a"), ids(sets.get(1).items));
        // An id never saved gives null, not an empty set.
        assertNull(helper.getPropInfoSet("unknown"));
        assertNull(helper("u2").getPropSetList());
    }

    @Test
    public void editableAvatarConfigIsKeptPerUser() {
        PropInfo avatar = prop("me");
        avatar.editable = true;
        avatar.config = JacksonUtils.readAs("{\"hair\":\"short\",\"size\":[1,2]}", PropInfoP2aConfig.class);
        helper("u1").savePropInfoSet(set("avatars", "avatar", avatar));

        assertEquals(avatar.config, helper("u1").getPropInfoSet("avatars").items.get(0).config);
        // The set itself is read back for u2, but its editable item's config is null there, so
        // config is stored per user.
        assertNull(helper("u2").getPropInfoSet("avatars").items.get(0).config);
    }

    @Test
    public void setIsNewWhenFlaggedUnstoredOrHoldingAPropTheStoredSetLacks() {
        PropInfoPreferenceHelper helper = helper("u1");
        // Nothing is stored yet, so the set is new. After a and b are stored, {b, c} is new
        // because c is missing, {a} is not, and a set with null items is not. Flagging s as
        // changed makes {a} new again.
        assertTrue(helper.isPropInfoSetNew(set("s", "avatar", prop("a"))));
        helper.savePropInfoSet(set("s", "avatar", prop("a"), prop("b")));

        assertTrue(helper.isPropInfoSetNew(set("s", "avatar", prop("b"), prop("c"))));
        assertFalse(helper.isPropInfoSetNew(set("s", "avatar", prop("a"))));
        PropInfoSet noItems = set("s", "avatar");
        noItems.items = null;
        assertFalse(helper.isPropInfoSetNew(noItems));
        helper.saveIsChange("s", true);
        assertTrue(helper.isPropInfoSetNew(set("s", "avatar", prop("a"))));
    }

    @Test
    public void savedOrderPutsUnsavedUserCreatedPropsFirstThenTheSavedOnesThenTheRest() {
        PropInfoPreferenceHelper helper = helper("u1");
        PropInfo b = prop("b");
        b.userCreated = true;
        List<PropInfo> list = Arrays.asList(prop("a"), b, prop("c"), prop("d"));
        // With no saved order for the type, the same list instance comes back unchanged.
        assertSame(list, helper.getPropListOrder("avatar", list));

        // The saved order is c, a null-id prop, then a. The result is b first (user-created and
        // not saved), then c and a in saved order, then d. The null-id entry matches nothing in
        // the list.
        helper.savePropListOrder("avatar", Arrays.asList(prop("c"), prop(null), prop("a")));
        assertEquals(Arrays.asList("b", "c", "a", "d"), ids(helper.getPropListOrder("avatar", list)));
    }

    @Test
    public void lastAvatarSelectedIsSavedReadAndRemovedPerUser() {
        PropInfoPreferenceHelper helper = helper("u1");
        helper.saveLastAvatarSelected("a", true);
        assertEquals("a", helper.getLastAvatarSelected());
        assertNull(helper("u2").getLastAvatarSelected());

        helper.removeLastAvatarSelected();
        assertNull(helper.getLastAvatarSelected());
    }
}
