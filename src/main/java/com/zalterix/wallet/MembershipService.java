package com.zalterix.wallet;

import com.zalterix.account.AccountService;
import com.zalterix.app.NVContext;

/**
 * The membership status stored in the account prefs. Buying a membership goes through a billing
 * service that is not part of this app, so nothing here writes the status: everyone is a
 * non-member.
 */
public class MembershipService {
    public static final String KEY_STATUS = "membershipStatus";
    public static final int STATUS_MEMBER = 1;
    public static final int STATUS_EXPIRED = 2;
    private final NVContext context;

    public MembershipService(NVContext context) {
        this.context = context;
    }

    private int status() {
        return ((AccountService) context.getService("account")).getPrefs().getInt(KEY_STATUS, 0);
    }

    public boolean isMembership() {
        return status() == STATUS_MEMBER;
    }

    public boolean hasMemberShipExpired() {
        return status() == STATUS_EXPIRED;
    }
}
