package com.zalterix.chat.video.overlay;

import com.zalterix.model.IStoreItem;
import com.zalterix.model.NVObject;

import java.util.Date;
import java.util.Objects;

/**
 * A prop (mask or avatar) as the API sends it. Equal ids make equal props.
 */
public class PropInfo extends NVObject implements IStoreItem {
    public static final int RESTRICTION_NONE = 0;
    public static final int RESTRICTION_MEMBERSHIP = 1;
    public static final int RESTRICTION_PAID = 2;

    public String id;
    public String name;
    /** 0 a mask, 1 an avatar */
    public int type;
    /** a user-created avatar's task on the server: 3 done, 9 failed, anything else running */
    public int taskStatus;
    public boolean isActivated;
    public PropInfoP2aConfig config;
    public String thumbnail;
    public String resourceUrl;
    public int restrictionType;
    public boolean totalOwned;
    public boolean editable;
    public boolean userCreated;
    /** when the avatar task started and when it should be ready, in epoch ms */
    public long createdTime;
    public long estimatedTime;

    @Override
    public String id() {
        return id;
    }

    public boolean isNoRestriction() {
        return restrictionType == RESTRICTION_NONE;
    }

    public boolean needMemberShip() {
        return restrictionType == RESTRICTION_MEMBERSHIP;
    }

    public boolean showMemberShipLabel() {
        return needMemberShip();
    }

    public boolean isFree() {
        return restrictionType != RESTRICTION_PAID;
    }

    public boolean isTotalOwned() {
        return totalOwned;
    }

    public boolean isActivated() {
        return isActivated;
    }

    public boolean isEditable() {
        return editable;
    }

    public boolean isUserCreated() {
        return userCreated;
    }

    public String getThumbnailUrl() {
        return thumbnail;
    }

    public Date getEstimatedTime() {
        return new Date(estimatedTime);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof PropInfo && Objects.equals(id, ((PropInfo) o).id);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(id);
    }
}
