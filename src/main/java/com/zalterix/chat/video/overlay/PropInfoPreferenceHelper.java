/*
 * Stores prop info sets and related per-user state as JSON strings in one private
 * SharedPreferences file, through JacksonUtils. Set bodies and changed flags are keyed by set id
 * alone, so every user and community shares them. P2A configs are keyed by user and prop id, while
 * the selected avatar, set id list and prop order are keyed by user and community. Saving a set
 * writes its JSON and also writes the config of each type-1 editable prop under its own key, and
 * reading a set reattaches the current user's configs. getPropSetList rebuilds the sets from the
 * stored id list and reorders the "avatar" set by its saved order.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVContext;
import com.zalterix.util.JacksonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * access & update shared preference for prop info sets
 */
public class PropInfoPreferenceHelper {
    /**
     * Each prefix is joined with ids by the key helpers at the end of the class, so distinct
     * prefixes keep the kinds of entries from colliding.
     */
    private static final String PREF_PREFIX_STATUS = "CHANGED";
    private static final String PREF_PREFIX_SETS = "SETS";
    private static final String PREF_PREFIX_PROP_SELECTED = "PROP_SELECTED";
    private static final String PREF_PREFIX_PROP_SETS_LIST = "PROP_SETS_LIST";
    private static final String PREF_PREFIX_PROP_ORDER = "PROP_ORDER";
    private static final String PREF_PREFIX_PROP_P2A_CONFIG = "PROP_P2A_CONFIG";

    private final SharedPreferences prefs;
    private final int communityId;
    private final String userId;
    private final String dataType;

    public PropInfoPreferenceHelper(NVContext nvContext, int communityId, String dataType) {
        this.communityId = communityId;
        this.dataType = dataType;
        // Every instance opens the same file, so entries are kept apart only by the keys built
        // below.
        this.prefs = nvContext.getContext().getSharedPreferences("prop_sets_status", Context.MODE_PRIVATE);
        AccountService accountService = (AccountService) nvContext.getService("account");
        // The user id is read once and kept, so keys built later always use the account that was
        // active at construction.
        this.userId = accountService.getUserId();
    }

    public String getLastAvatarSelected() {
        return prefs.getString(getUserTypeCommunityKeyWithId(PREF_PREFIX_PROP_SELECTED), null);
    }

    /**
     * With commit true the write finishes before returning; otherwise apply queues it and returns
     * at once.
     */
    public void saveLastAvatarSelected(String selectedProp, boolean commit) {
        Editor editor = prefs.edit();
        editor.putString(getUserTypeCommunityKeyWithId(PREF_PREFIX_PROP_SELECTED), selectedProp);

        if (commit) {
            editor.commit();
        } else {
            editor.apply();
        }
    }

    public void removeLastAvatarSelected() {
        Editor editor = prefs.edit();
        editor.remove(getUserTypeCommunityKeyWithId(PREF_PREFIX_PROP_SELECTED));
        // Removal always uses commit, so it is written before the method returns.
        editor.commit();
    }

    /**
     * The existing PropInfoSet will be overridden by the same id
     */
    public void savePropSetList(List<PropInfoSet> propInfoSets) {
        List<String> ids = new ArrayList<>();
        // This editor holds only the id list; each set body goes through savePropInfoSet with its
        // own editor, so the list and the bodies are separate writes.
        Editor editor = prefs.edit();

        for (PropInfoSet set : propInfoSets) {
            // Ids keep the order of the input list, which is the order getPropSetList later
            // returns.
            ids.add(set.id);
            savePropInfoSet(set);
        }

        editor.putString(getUserTypeCommunityKeyWithId(PREF_PREFIX_PROP_SETS_LIST), JacksonUtils.writeAsString(ids));
        editor.apply();
    }

    /**
     * @return null if not construct before
     */
    public List<PropInfoSet> getPropSetList() {
        List<String> propInfoSetIds = JacksonUtils.readListAs(prefs.getString(getUserTypeCommunityKeyWithId(PREF_PREFIX_PROP_SETS_LIST), null), String.class);
        // Stays null when no ids are stored and also when an empty id list was stored, so callers
        // get null rather than an empty list.
        List<PropInfoSet> propInfoSets = null;

        // construct PropInfoSet list by setIds
        if (propInfoSetIds != null && !propInfoSetIds.isEmpty()) {
            propInfoSets = new ArrayList<>();

            for (String propId : propInfoSetIds) {
                PropInfoSet set = getPropInfoSet(propId);

                // Ids whose set is missing or has null items are skipped, so the result can be
                // shorter than the id list, or even empty.
                if (set != null && set.items != null) {
                    if (TextUtils.equals(set.key, "avatar")) {
                        // Only the set whose key is "avatar" is reordered, using the order saved
                        // under set key "avatar".
                        set.items = getPropListOrder("avatar", set.items);
                    }

                    propInfoSets.add(set);
                }
            }
        }

        return propInfoSets;
    }

    /**
     * @return null if not construct before
     */
    public PropInfoSet getPropInfoSet(String propInfoSetId) {
        // The set body is read from a key shared by all users, but the configs attached below come
        // from the current user's keys.
        String setStr = prefs.getString(getGlobalKeyWithId(PREF_PREFIX_SETS, propInfoSetId), null);
        PropInfoSet set = JacksonUtils.readAs(setStr, PropInfoSet.class);

        if (set != null && set.items != null) {
            // read PropInfoP2aConfig
            for (PropInfo prop : set.items) {
                if (prop.type == 1 && prop.isEditable()) {
                    String p2aConfigStr = prefs.getString(getUserKeyWithId(PREF_PREFIX_PROP_P2A_CONFIG, prop.id), null);
                    // Each matching prop's config is replaced by this user's stored value,
                    // whatever the set JSON held.
                    prop.config = JacksonUtils.readAs(p2aConfigStr, PropInfoP2aConfig.class);
                }
            }
        }

        return set;
    }

    public void savePropInfoSet(PropInfoSet newSet) {
        Editor editor = prefs.edit();
        editor.putString(getGlobalKeyWithId(PREF_PREFIX_SETS, newSet.id), JacksonUtils.writeAsString(newSet));

        // save P2AConfig
        if (newSet.items != null) {
            for (PropInfo prop : newSet.items) {
                if (prop.type == 1 && prop.isEditable()) {
                    // saveP2aPropInfoConfig repeats the type and editable check and writes through
                    // its own editors.
                    saveP2aPropInfoConfig(prop);
                }
            }
        }

        editor.apply();
    }

    public void saveP2aPropInfoConfig(PropInfo propInfo) {
        if (propInfo != null && propInfo.type == 1 && propInfo.isEditable()) {
            // The stored config is read first so that an unchanged config causes no write.
            String p2aConfigStr = prefs.getString(getUserKeyWithId(PREF_PREFIX_PROP_P2A_CONFIG, propInfo.id), null);
            PropInfoP2aConfig p2aConfig = JacksonUtils.readAs(p2aConfigStr, PropInfoP2aConfig.class);

            // remove the stored config when it is null, otherwise save it if it changed
            if (propInfo.config == null) {
                if (p2aConfig != null) {
                    Editor editor = prefs.edit();
                    editor.remove(getUserKeyWithId(PREF_PREFIX_PROP_P2A_CONFIG, propInfo.id));
                    editor.apply();
                }
            } else {
                if (!propInfo.config.equals(p2aConfig)) {
                    Editor editor = prefs.edit();
                    editor.putString(getUserKeyWithId(PREF_PREFIX_PROP_P2A_CONFIG, propInfo.id), JacksonUtils.writeAsString(propInfo.config));
                    editor.apply();
                }
            }
        }
    }

    /**
     * check whether the PropInfoSet id is flagged as changed
     */
    public boolean getIsChanged(String propInfoSetId) {
        // Returns false for a set id that was never flagged.
        return prefs.getBoolean(getGlobalKeyWithId(PREF_PREFIX_STATUS, propInfoSetId), false);
    }

    /**
     * update flag whether changed for the PropInfoSet id
     */
    public void saveIsChange(String propInfoSetId, boolean isChanged) {
        Editor editor = prefs.edit();
        editor.putBoolean(getGlobalKeyWithId(PREF_PREFIX_STATUS, propInfoSetId), isChanged);
        editor.apply();
    }

    /**
     * Return true when the set is flagged as changed, was not stored before,
     * or contains a prop the stored set does not have
     */
    public boolean isPropInfoSetNew(PropInfoSet newSet) {
        // A true flag returns at once, without reading the stored set.
        boolean isChanged = getIsChanged(newSet.id);

        if (!isChanged) {
            PropInfoSet oldSet = getPropInfoSet(newSet.id);

            // Example: stored ids {a, b} and new items [b, c] give true because c is unknown; new
            // items [a] give false, since removed props are not counted.
            if (oldSet != null && oldSet.items != null) {
                // check new added PropInfo item
                Set<String> containsProps = new HashSet<>();

                for (PropInfo prop : oldSet.items) {
                    containsProps.add(prop.id);
                }

                // A new set with null items adds no prop.
                if (newSet.items != null) {
                    for (PropInfo prop : newSet.items) {
                        if (!containsProps.contains(prop.id)) {
                            isChanged = true;
                        }
                    }
                }
            } else {
                // No stored set, or one stored with null items, counts as new.
                isChanged = true;
            }
        }

        return isChanged;
    }

    /**
     * The list must not be null, since it is iterated directly; props with an empty id are left
     * out of the saved order.
     */
    public void savePropListOrder(String setKey, List<PropInfo> list) {
        List<String> idList = new ArrayList<>();

        for (PropInfo propInfo : list) {
            // only save props with an id
            if (!TextUtils.isEmpty(propInfo.id)) {
                idList.add(propInfo.id);
            }
        }

        Editor editor = prefs.edit();
        editor.putString(getUserCommunityTabKeyWithId(PREF_PREFIX_PROP_ORDER, setKey), JacksonUtils.writeAsString(idList));
        editor.apply();
    }

    public List<PropInfo> getPropListOrder(String setKey, List<PropInfo> list) {
        List<String> idList = JacksonUtils.readListAs(prefs.getString(getUserCommunityTabKeyWithId(PREF_PREFIX_PROP_ORDER, setKey), null), String.class);
        // With no saved order or a null list, the same list instance is returned unchanged.
        List<PropInfo> result = list;

        if (idList != null && list != null) {
            result = new ArrayList<>();
            List<PropInfo> orderedList = new ArrayList<>();
            Map<String, PropInfo> orderedMap = new HashMap<>();
            List<PropInfo> unorderedList = new ArrayList<>();
            List<PropInfo> unorderedP2aList = new ArrayList<>();

            for (PropInfo propInfo : list) {
                // split props with a saved order from the rest
                if (!TextUtils.isEmpty(propInfo.id) && idList.contains(propInfo.id)) {
                    // If two props share an id, the later one replaces the earlier in the map, so
                    // only one of them reaches the result.
                    orderedMap.put(propInfo.id, propInfo);
                } else if (propInfo.isUserCreated()) {
                    unorderedP2aList.add(propInfo);
                } else {
                    unorderedList.add(propInfo);
                }
            }

            // props in saved order
            for (String id : idList) {
                PropInfo propInfo = orderedMap.get(id);

                // Saved ids whose prop is no longer in the list are skipped.
                if (propInfo != null) {
                    orderedList.add(propInfo);
                }
            }

            // Example: saved order [b, a] and list [a, u, b, c], where u is user-created and
            // unsaved, give [u, b, a, c].
            result.addAll(unorderedP2aList);
            result.addAll(orderedList);
            result.addAll(unorderedList);
        }

        return result;
    }

    private String getGlobalKeyWithId(String prefix, String id) {
        // Example: prefix "SETS" and id "42" give "SETS_42".
        return prefix + "_" + id;
    }

    private String getUserKeyWithId(String prefix, String id) {
        return prefix + "_" + userId + "_" + id;
    }

    private String getUserTypeCommunityKeyWithId(String prefix) {
        // Example: user "u1", community 7 and data type "x" give "PROP_SELECTED_u1_7_x".
        return prefix + "_" + userId + "_" + communityId + "_" + dataType;
    }

    private String getUserCommunityTabKeyWithId(String prefix, String setKey) {
        // Same shape as the key above, with the set key in place of the data type, so the order is
        // shared across data types.
        return prefix + "_" + userId + "_" + communityId + "_" + setKey;
    }
}
