package com.zalterix.monetization.utils;

import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.widget.ACMAlertDialog;

/**
 * Buying a membership goes through a billing service that is not part of this app: the button
 * only closes the dialog.
 */
public class MembershipExpireDialog extends ACMAlertDialog {
    /** where the dialog was opened from */
    public String source;

    public MembershipExpireDialog(NVContext context) {
        super(context.getContext());
        setMessage(getContext().getString(R.string.membership_expired));
        addButton(R.string.renew_membership, null);
    }
}
