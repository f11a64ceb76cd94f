/*
 * Puts a tappable expired-membership bar into a host fragment. attachTo asks the membership
 * service first and adds the fragment only when the membership has expired, storing the source in
 * the fragment's arguments. A tap on the bar later reads that source back and hands it to the
 * dialog it opens.
 */
package com.zalterix.monetization;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVFragment;
import com.zalterix.monetization.utils.MembershipExpireDialog;
import com.zalterix.wallet.MembershipService;

/**
 * A bar that says the membership has expired; a tap opens MembershipExpireDialog.
 */
public class MemberShipExpireWarningFragment extends NVFragment {

    /**
     * Adds the bar to the host's membership_expire_warning view when the membership has expired.
     */
    public static void attachTo(NVFragment host, String source) {
        if (((MembershipService) host.getService("membership")).hasMemberShipExpired()) {
            MemberShipExpireWarningFragment fragment = new MemberShipExpireWarningFragment();
            Bundle args = new Bundle();
            args.putString("source", source);
            fragment.setArguments(args);
            // The host's layout needs a view with id membership_expire_warning to hold the bar.
            host.getChildFragmentManager().beginTransaction().add(R.id.membership_expire_warning, fragment).commit();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView bar = new TextView(getContext());
        // 12 dp is turned into pixels by screen density, e.g. 36 px at density 3.
        int padding = (int) com.zalterix.util.Utils.dpToPx(getContext(), 12);
        bar.setPadding(padding, padding, padding, padding);
        bar.setBackgroundResource(R.color.membership_label);
        bar.setText(R.string.membership_expired);
        bar.setOnClickListener(v -> {
            MembershipExpireDialog dialog = new MembershipExpireDialog(this);
            dialog.source = getStringParam("source");
            dialog.show();
        });
        return bar;
    }
}
