package com.zalterix.chat.video.overlay;

import java.util.List;

public class PropInfoSet {
    public String id;
    public String key;
    public List<PropInfo> items;

    /** true when the set holds an avatar the user created */
    public boolean isAvatarCreated() {
        if (items != null) {
            for (PropInfo prop : items) {
                if (prop.isUserCreated()) {
                    return true;
                }
            }
        }
        return false;
    }
}
