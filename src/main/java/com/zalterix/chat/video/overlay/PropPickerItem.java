/*
 * Displays one prop in the picker: thumbnail, selection marker, membership label, status icons and
 * a progress bar. setProp first hides every overlay, then picks icons and progress by prop type (0
 * or 1) and the download status it is given. For type-1 user-created props whose taskStatus is
 * neither 9 nor 3, it posts a runnable on the shared Utils.handler that refreshes progress from
 * P2AHelper each second until the prop's estimated time passes. That runnable is removed when a
 * prop that does not need polling is bound and when the view is detached.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zalterix.amino.R;
import com.zalterix.chat.p2a.P2AHelper;
import com.zalterix.chat.p2a.P2APreferenceHelper;
import com.zalterix.util.Utils;
import com.zalterix.wallet.MembershipService;
import com.zalterix.widget.NVImageView;

public class PropPickerItem extends FrameLayout {
    private NVImageView image;
    protected View selectedView;
    private NVImageView status;
    private NVImageView statusCenter;
    private ProgressBar progress;
    View newCreated;
    /**
     * Null-checked before use, so a layout supplied through getItemLayout may leave this view out.
     */
    private final ImageView membershipLabel;
    PropInfo propInfo;
    private MembershipService membershipService;

    /**
     * Reads the propInfo field each time it runs, so it always follows the most recently bound
     * prop; getEstimatedTime must not return null here.
     */
    Runnable runnable = new Runnable() {

        @Override
        public void run() {
            // check remote prop p2a processing status
            if (progress != null) {
                // The fraction is scaled by the bar's maximum, e.g. 0.4 with a max of 100 gives
                // 40.
                progress.setProgress((int) (p2AHelper.getAvatarDownloadProgress(propInfo) * progress.getMax()));
            }
            // Once the current time passes the estimate, the runnable stops reposting and the bar
            // keeps its last value until the next setProp.
            if (System.currentTimeMillis() <= propInfo.getEstimatedTime().getTime()) {
                Utils.handler.postDelayed(this, 1000);
            }
        }
    };
    P2AHelper p2AHelper;
    P2APreferenceHelper p2APreferenceHelper;

    public PropPickerItem(Context context) {
        this(context, null);
    }

    /**
     * Subclasses may supply another layout, which must contain the view ids looked up in the
     * constructor.
     */
    protected int getItemLayout() {
        return R.layout.rtc_chat_prop_picker_item_layout;
    }

    public PropPickerItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getItemLayout runs here, before any subclass fields are initialized, so an override must
        // not depend on them.
        inflate(getContext(), getItemLayout(), this);
        image = findViewById(R.id.item_image);
        selectedView = findViewById(R.id.item_selected);
        status = findViewById(R.id.item_status);
        statusCenter = findViewById(R.id.status_center);
        progress = findViewById(R.id.item_progress);
        membershipLabel = findViewById(R.id.item_membership_label);
        p2AHelper = new P2AHelper(Utils.getNVContext(getContext()));
        p2APreferenceHelper = new P2APreferenceHelper(getContext());
        newCreated = findViewById(R.id.new_created);
        membershipService = (MembershipService) Utils.getNVContext(getContext()).getService("membership");
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops any pending poll so the handler stops running it once the view leaves the window.
        Utils.handler.removeCallbacks(runnable);
    }

    public void setProp(PropInfo propInfo, PropDownloader.DownloadStatusInfo status, boolean selected, boolean showNewCreated) {
        this.propInfo = propInfo;
        // All overlays start hidden so that nothing from a previous binding stays visible.
        statusCenter.setVisibility(GONE);
        this.status.setVisibility(GONE);
        newCreated.setVisibility(GONE);

        boolean showMembershipLabel = propInfo.showMemberShipLabel() && !propInfo.isActivated();
        if (membershipLabel != null) {
            membershipLabel.setVisibility(showMembershipLabel ? VISIBLE : GONE);
        }

        image.setAlpha(1f);
        // Dimmed to 0.5 when the prop needs membership, the user has none, and no membership label shows.
        image.setAlpha(
                (propInfo.needMemberShip()
                        && !membershipService.isMembership()
                        && !showMembershipLabel) ? 0.5f : 1f);

        // Local hair props show a drawable resource; every other prop loads its thumbnail from a
        // URL.
        if (propInfo instanceof PropInfoLocalHair) {
            image.setImageResource(((PropInfoLocalHair) propInfo).previewDrawable);
        } else {
            image.setImageUrl(propInfo.getThumbnailUrl());
        }

        if (propInfo.type == 0) {
            Utils.handler.removeCallbacks(runnable);
            progress.setVisibility(GONE);
            // Returning here skips the selectedView update at the end of the method.
            if (status == null) {
                return;
            }
            // -1 shows the error icon, 0 the not-downloaded icon and 1 the progress bar; any other
            // value adds no overlay.
            switch (status.downloadStatus) {
                case -1:
                    this.status.setVisibility(VISIBLE);
                    this.status.setImageResource(R.drawable.ic_rtc_prop_pricker_download_error);
                    break;
                case 0:
                    this.status.setVisibility(VISIBLE);
                    this.status.setImageResource(R.drawable.ic_rtc_prop_picker_undownload);
                    break;
                case 1:
                    // Downloading dims the image to 0.5 even when the membership rule above left
                    // it at 1.
                    image.setAlpha(0.5f);
                    progress.setVisibility(VISIBLE);
                    progress.setProgress((int) (status.progress * progress.getMax()));
                    break;
            }
        } else if (propInfo.type == 1) {
            progress.setVisibility(GONE);
            if (status == null) {
                return;
            }

            boolean isPendingOrWaiting = propInfo.isUserCreated()
                    && propInfo.taskStatus != 9
                    && propInfo.taskStatus != 3;

            if (isPendingOrWaiting) {
                Utils.handler.removeCallbacks(runnable);
                // Removing first ensures only one copy of the runnable is queued on the handler.
                Utils.handler.postDelayed(runnable, 1000);
            } else {
                Utils.handler.removeCallbacks(runnable);
            }

            // A taskStatus of 9 takes precedence over every download status and shows the fail
            // icon in the center.
            if (propInfo.taskStatus == 9) {
                statusCenter.setVisibility(VISIBLE);
                statusCenter.setImageResource(R.drawable.ic_p2a_create_fail);
            } else if (status.downloadStatus == -1) {
                this.status.setVisibility(VISIBLE);
                this.status.setImageResource(R.drawable.ic_rtc_prop_pricker_download_error);
            } else if (status.downloadStatus == 2) {
                // The new-created marker appears only on an unselected item and only when the
                // caller asks for it.
                if (!selected && showNewCreated) {
                    newCreated.setVisibility(VISIBLE);
                }
            } else if (status.downloadStatus == 1
                    || status.downloadStatus == 3) {
                image.setAlpha(0.5f);
                progress.setVisibility(VISIBLE);
                // User-created props take their progress from P2AHelper, which is also given the
                // status; other props use status.progress directly.
                if (propInfo.isUserCreated()) {
                    progress.setProgress((int) (p2AHelper.getAvatarDownloadProgress(propInfo, status) * progress.getMax()));
                } else {
                    progress.setProgress((int) (status.progress * progress.getMax()));
                }
            } else if (status.downloadStatus == 0) {
                // Not download
                this.status.setVisibility(VISIBLE);
                this.status.setImageResource(R.drawable.ic_rtc_prop_picker_undownload);
            }
        }
        // INVISIBLE rather than GONE keeps the marker's space in the layout.
        selectedView.setVisibility(selected ? VISIBLE : INVISIBLE);
    }
}
