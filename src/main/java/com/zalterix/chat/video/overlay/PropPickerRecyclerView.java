/*
 * A horizontal, single-row picker of prop items whose adapter reads the PropInfoSet from a
 * PropInfoGetter passed to setData, chooses one of six item view types per item, and binds each
 * with download, selected and new flags from the same getter. Clicks and long clicks on any item
 * view come back to this view, which maps the view to its adapter position and then either
 * forwards the item to the ItemClickListener or, for restricted items, opens a membership or
 * prop-getter dialog. A one-time "create avatar" tooltip is posted with a one-second delay once
 * the create item view exists and the page is selected, and is cancelled on horizontal scroll,
 * page deselection or detach. setData must run before notifyDataChanged(true) or any click, since
 * those read propInfoManager and propInfoSet without null checks.
 */
package com.zalterix.chat.video.overlay;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zalterix.account.AccountService;
import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.model.IStoreItem;
import com.zalterix.monetization.prop.PropGetterDialog;
import com.zalterix.monetization.utils.MembershipExpireDialog;
import com.zalterix.monetization.utils.MembershipHintDialog;
import com.zalterix.util.Log;
import com.zalterix.util.ToolTipHelper;
import com.zalterix.util.Tooltip;
import com.zalterix.util.Utils;
import com.zalterix.wallet.MembershipService;
import com.zalterix.widget.recycleview.FixedRecyclerView;

public class PropPickerRecyclerView extends FixedRecyclerView implements View.OnClickListener, View.OnLongClickListener {

    /**
     * View type values returned by getItemViewType; onCreateViewHolder maps each to an item view
     * class, and any value it does not match falls back to the empty item view.
     */
    public static final int ITEM_VIEW_TYPE_EMPTY = 0;
    public static final int ITEM_VIEW_TYPE_PROP = 1;
    public static final int ITEM_VIEW_TYPE_CREATE_P2A = 2;
    public static final int ITEM_VIEW_TYPE_EMPTY_DRAWABLE = 3;
    public static final int ITEM_VIEW_TYPE_MANAGE_P2A = 4;
    public static final int ITEM_VIEW_TYPE_MEMBERSHIP_DIVIDER = 5;

    private final Context context;
    private final MembershipService membershipService;
    private final PropInfoSetAdapter adapter;
    private final RecyclerView.LayoutManager layout;

    /**
     * Snapshot of the getter's data, replaced by setData and by notifyDataChanged(true); every
     * adapter method reads items from here.
     */
    private PropInfoSet propInfoSet;
    private PropInfoGetter propInfoManager;
    private ItemClickListener<PropInfo> listener;

    /**
     * Written by onPageSelected and checked by canShowCreateAvatarTooltip, both when the tooltip
     * is posted and again when the delayed runnable fires.
     */
    boolean pageSelected = false;
    /**
     * Set each time the adapter creates a create-avatar view holder, so the tooltip anchors to the
     * circle_bg child of the most recently created one.
     */
    public PropPickerItemCreateP2A createP2AItemView;
    View toolTipRootView;
    /**
     * Preference flag in the account prefs, set to true once the tooltip has been shown or when an
     * avatar already exists on page selection.
     */
    public static String KEY_AVATAR_CREATE_TOOLTIP_SHOWN = "avatar_create_tooltip_shown";
    ToolTipHelper toolTipHelper;
    public SharedPreferences sharedPreferences;

    public PropPickerRecyclerView(Context context) {
        this(context, null);
    }

    /**
     * The scroll listener is registered only here, so the one-argument constructor gets it but a
     * direct call to the three-argument constructor does not. Only horizontal movement (dx not
     * zero) hides the tooltip.
     */
    public PropPickerRecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        addOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (dx != 0) {
                    hideCreateAvatarToolTip();
                }
            }
        });
    }

    /**
     * The layout manager's constructor adds the item decoration and over-scroll mode to this view,
     * so it must run after super. With no item animator, the in-place rebinds done by
     * notifyDataChanged(false) change views without animation.
     */
    public PropPickerRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        this.context = context;

        // Both services are looked up from the NVContext found from the context and used without a
        // null check, so each must be registered under these names.
        AccountService accountService = (AccountService) Utils.getNVContext(getContext()).getService("account");
        this.sharedPreferences = accountService.getPrefs();

        membershipService = (MembershipService)Utils.getNVContext(context).getService("membership");

        adapter = new PropInfoSetAdapter();
        setAdapter(adapter);

        layout = getRecyclerViewLayoutManager();
        setLayoutManager(layout);

        setItemAnimator(null);

        toolTipHelper = new ToolTipHelper();
    }


    /**
     * Reads the data once now and keeps the getter for later full refreshes and for the per-item
     * status lookups made on every bind.
     */
    public void setData(PropInfoGetter dataGetter) {
        this.propInfoSet = dataGetter.getData();
        this.propInfoManager = dataGetter;
        adapter.notifyDataSetChanged();
    }

    public void setToolTipRootView(View view) {
        toolTipRootView = view;
    }

    /**
     * With true, the set is fetched again and every item is rebound. With false, the same set is
     * kept and only holders currently laid out are rebound by calling onBindViewHolder directly;
     * positions without a holder return null and are skipped, and they bind normally when scrolled
     * into view.
     */
    public void notifyDataChanged(boolean isFullDataChanged) {
        if (isFullDataChanged) {
            this.propInfoSet = propInfoManager.getData();

            adapter.notifyDataSetChanged();
        } else {
            if (propInfoSet == null || propInfoSet.items == null) {
                return;
            }
            for (int i = 0; i < propInfoSet.items.size(); i++) {
                PropItemViewHolder viewHolder = (PropItemViewHolder) findViewHolderForAdapterPosition(i);
                if (viewHolder != null) {
                    adapter.onBindViewHolder(viewHolder, i);
                }
            }
        }
    }

    public void setItemClickListener(ItemClickListener<PropInfo> listener) {
        this.listener = listener;
    }

    @Override
    public void onClick(View v) {
        // Maps the clicked item view to its index in propInfoSet.items; NO_POSITION is returned
        // when the view no longer has a valid adapter position.
        int position = getChildAdapterPosition(v);
        if (position == NO_POSITION) {
            Log.w("PropPickerRecyclerView click with NO_POSITION");
            return;
        }

        PropInfo item = propInfoSet.items.get(position);
        // Tapping the create-avatar stub hides its tooltip before the click is handled like any
        // other item.
        if (item instanceof PropInfoStub && ((PropInfoStub) item).stubType == PropInfoStub.STUB_TYPE_CREATE_P2A) {
            hideCreateAvatarToolTip();
        }

        // Unrestricted items go straight to the listener. For a restricted item, a member who owns
        // it in total and has it activated gets it forwarded; another member gets a
        // PropGetterDialog that forwards the activated model through onActive. A non-member sees
        // the expiry dialog if membership has expired, otherwise the hint dialog, and neither path
        // calls the listener.
        if (item.isNoRestriction()) {
            if (listener != null) {
                listener.onItemClick(item);
            }
        } else {
            NVContext nvContext = Utils.getNVContext(getContext());
            if (membershipService.isMembership()) {
                boolean isGetByMembership = item.isTotalOwned() && item.isActivated();
                if (isGetByMembership) {
                    if (listener != null) {
                        listener.onItemClick(item);
                    }
                } else {
                    PropGetterDialog clickPropItemDialog = new PropGetterDialog(nvContext, item);
                    clickPropItemDialog.setOnActiveListener(new PropGetterDialog.OnActiveListener() {
                        @Override
                        public void onActive(IStoreItem model) {
                            if (listener != null) {
                                listener.onItemClick((PropInfo) model);
                            }
                        }
                    });
                    clickPropItemDialog.show();
                }
            } else {
                if (membershipService.hasMemberShipExpired()) {
                    MembershipExpireDialog dialog = new MembershipExpireDialog(nvContext);
                    // Tags the dialog with the place it was opened from.
                    dialog.source = "Prop (Dialog)";
                    dialog.show();
                } else {
                    MembershipHintDialog dlg = new MembershipHintDialog(nvContext);
                    dlg.source = "Prop (Dialog)";
                    dlg.show();
                }
            }
        }
    }

    @Override
    public boolean onLongClick(View v) {
        int position = getChildAdapterPosition(v);
        if (position == NO_POSITION) {
            Log.w("PropPickerRecyclerView long click with NO_POSITION");
            // Returns true even without a position, so the long click is consumed in both cases.
            return true;
        }

        PropInfo item = propInfoSet.items.get(position);
        if (listener != null) {
            listener.onItemLongClick(item);
        }
        return true;
    }

    /**
     * Cancels any pending show and hides a visible tooltip; each step is skipped when its field is
     * null, so this can run when nothing is showing.
     */
    private void hideCreateAvatarToolTip() {
        if (showTooltipRunnable != null) {
            Utils.handler.removeCallbacks(showTooltipRunnable);
        }
        if (toolTipHelper != null) {
            toolTipHelper.hideToolTip();
        }
    }

    protected RecyclerView.LayoutManager getRecyclerViewLayoutManager() {
        return new DoubleListLayoutManager();
    }

    /**
     * Case trace: when an avatar exists and the flag is already true, the else branch still calls
     * tryShowTooltip, which returns at once because the flag is set.
     */
    public void onPageSelected(boolean selected) {
        pageSelected = selected;
        if (!selected) {
            hideCreateAvatarToolTip();
        } else {
            boolean isCreatedAvatar = propInfoSet != null && propInfoSet.isAvatarCreated();
            // An avatar already exists: mark the create tooltip as shown instead of showing it.
            if (isCreatedAvatar && sharedPreferences != null && !sharedPreferences.getBoolean(KEY_AVATAR_CREATE_TOOLTIP_SHOWN, false)) {
                sharedPreferences.edit().putBoolean(KEY_AVATAR_CREATE_TOOLTIP_SHOWN, true).apply();
            } else {
                tryShowTooltip();
            }
        }
    }

    /**
     * Latest runnable posted by tryShowTooltip; null until the first post, which is why the cancel
     * paths check it.
     */
    public Runnable showTooltipRunnable;

    /**
     * Called both from onPageSelected and when the create-avatar view holder is created; either
     * can happen first, and the condition checks let the later call do the posting. The runnable
     * checks again after 1000 ms because the page, views or flag may have changed in the meantime,
     * and it sets the flag after showing so the tooltip appears once.
     */
    private void tryShowTooltip() {
        if (!canShowCreateAvatarTooltip()) {
            return;
        }

        // The earlier runnable is cancelled before the field is replaced, so at most one stays posted.
        Utils.handler.removeCallbacks(showTooltipRunnable);
        showTooltipRunnable = new Runnable() {
            @Override
            public void run() {
                if (!canShowCreateAvatarTooltip()) {
                    return;
                }

                Tooltip tooltip = Tooltip.builder()
                        .anchorView(createP2AItemView.findViewById(R.id.circle_bg))
                        .rootView(toolTipRootView)
                        .textId(R.string.tap_to_create_avatar)
                        .indicatorUp(true)
                        .autoHide()
                        .startFinger()
                        .build();

                toolTipHelper.showToolTip(tooltip);
                sharedPreferences.edit().putBoolean(KEY_AVATAR_CREATE_TOOLTIP_SHOWN, true).apply();
            }
        };
        Utils.handler.postDelayed(showTooltipRunnable, 1000);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancels the pending show so it cannot run against this view after it leaves the window.
        if (showTooltipRunnable != null) {
            Utils.handler.removeCallbacks(showTooltipRunnable);
        }
        super.onDetachedFromWindow();
    }

    /**
     * Requires the global tooltip switch, a selected page, the create-avatar view, a root view,
     * loaded data, prefs, and the shown flag still false.
     */
    private boolean canShowCreateAvatarTooltip() {
        return ToolTipHelper.isToolTipEnabled() &&
                pageSelected &&
                createP2AItemView != null &&
                toolTipRootView != null &&
                propInfoSet != null &&
                sharedPreferences != null &&
                !sharedPreferences.getBoolean(KEY_AVATAR_CREATE_TOOLTIP_SHOWN, false);
    }


    /**
     * A GridLayoutManager with a span count of 1 and horizontal orientation lays the items out in
     * a single row.
     */
    private class DoubleListLayoutManager extends GridLayoutManager {

        /**
         * With one column, position % columnCounter is 0 for every position. Example at 8dp: top
         * 8, bottom 4, right 8, and left 8 only for position 0.
         */
        private static final int columnCounter = 1;

        public DoubleListLayoutManager() {
            super(PropPickerRecyclerView.this.context, columnCounter);
            setOrientation(HORIZONTAL);
            // Adds the spacing decoration to the outer view; dpToPx is cast to int, so the
            // fractional part of the spacing is dropped.
            addItemDecoration(new SpaceItemDecoration((int) Utils.dpToPx(PropPickerRecyclerView.this.getContext(), 8)));
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }

        class SpaceItemDecoration extends RecyclerView.ItemDecoration {
            int mSpace;

            public SpaceItemDecoration(int space) {
                mSpace = space;
            }

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // NO_POSITION (-1) also gives -1 % 1 == 0 and -1 < 1, so such a view gets top,
                // bottom, right and left spacing too.
                if (parent.getChildAdapterPosition(view) % columnCounter == 0) {
                    outRect.bottom = mSpace / 2;
                    outRect.top = mSpace;
                } else {
                    outRect.bottom = mSpace;
                    outRect.top = mSpace / 2;
                }
                outRect.right = mSpace;
                if (parent.getChildAdapterPosition(view) < columnCounter) {
                    outRect.left = mSpace;
                }
            }
        }

    }

    private class PropInfoSetAdapter extends RecyclerView.Adapter<PropItemViewHolder> {

        @Override
        public int getItemViewType(int position) {
            // PropInfoStubDrawable is tested before PropInfoStub, so an item that is both becomes
            // the empty-drawable type. A PropInfoLocalHair with a previewDrawable of 0 is shown
            // with the empty view, and an unknown stub type also maps to empty.
            PropInfo item = propInfoSet.items.get(position);
            int result;
            if (item instanceof PropInfoStubDrawable) {
                result = ITEM_VIEW_TYPE_EMPTY_DRAWABLE;
            } else if (item instanceof PropInfoStub) {
                int stubType = ((PropInfoStub) item).stubType;
                if (stubType == PropInfoStub.STUB_TYPE_EMPTY) {
                    result = ITEM_VIEW_TYPE_EMPTY;
                } else if (stubType == PropInfoStub.STUB_TYPE_CREATE_P2A) {
                    result = ITEM_VIEW_TYPE_CREATE_P2A;
                } else if (stubType == PropInfoStub.STUB_TYPE_MANAGE_P2A) {
                    result = ITEM_VIEW_TYPE_MANAGE_P2A;
                } else if (stubType == PropInfoStub.STUB_TYPE_MEMBERSHIP_DIVIDER) {
                    result = ITEM_VIEW_TYPE_MEMBERSHIP_DIVIDER;
                } else {
                    result = ITEM_VIEW_TYPE_EMPTY;
                }
            } else if (item instanceof PropInfoLocalHair && ((PropInfoLocalHair) item).previewDrawable == 0) {
                result = ITEM_VIEW_TYPE_EMPTY;
            } else {
                result = ITEM_VIEW_TYPE_PROP;
            }
            return result;
        }

        @Override
        public PropItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            PropItemViewHolder viewHolder;
            if (viewType == ITEM_VIEW_TYPE_PROP) {
                viewHolder = new PropItemViewHolder(new PropPickerItem(context));
            } else if (viewType == ITEM_VIEW_TYPE_CREATE_P2A) {
                // The view is not attached yet when the tooltip is tried here; the one-second
                // delay and the recheck in the runnable cover that.
                createP2AItemView = new PropPickerItemCreateP2A(context);
                tryShowTooltip();
                viewHolder = new PropItemViewHolder(createP2AItemView);
            } else if (viewType == ITEM_VIEW_TYPE_MANAGE_P2A) {
                viewHolder = new PropItemViewHolder(new PropPickerItemManageP2A(context));
            } else if (viewType == ITEM_VIEW_TYPE_MEMBERSHIP_DIVIDER) {
                viewHolder = new PropItemViewHolder(new PropPickerItemDivider(context));
            }  else if (viewType == ITEM_VIEW_TYPE_EMPTY_DRAWABLE) {
                viewHolder = new PropItemViewHolder(new PropPickerItemEmptyDrawable(context));
            } else {
                viewHolder = new PropItemViewHolder(new PropPickerItemEmpty(context));
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(PropItemViewHolder holder, int position) {
            // Binding reads the current propInfoSet and asks the getter for status on each bind,
            // so every rebind reflects the getter's current answers.
            PropInfo item = propInfoSet.items.get(position);
            holder.item.setProp(item,
                    propInfoManager.getDownloadStatus(item),
                    propInfoManager.isPropSelected(item),
                    propInfoManager.isPropNew(item));
        }

        @Override
        public int getItemCount() {
            // Zero before setData, so the adapter shows nothing until data arrives.
            return propInfoSet == null ? 0 : propInfoSet.items.size();
        }
    }

    private class PropItemViewHolder extends RecyclerView.ViewHolder {

        private PropPickerItem item;

        /**
         * The cast needs every view created by the adapter to be a PropPickerItem. Each holder
         * registers the outer view as its click and long-click listener, so all item input goes
         * through onClick and onLongClick above.
         */
        public PropItemViewHolder(View itemView) {
            super(itemView);
            item = (PropPickerItem) itemView;
            itemView.setOnClickListener(PropPickerRecyclerView.this);
            itemView.setOnLongClickListener(PropPickerRecyclerView.this);
        }
    }

    /**
     * Source of the data set and of the per-item download status, selection and new flags read on
     * every bind.
     */
    public interface PropInfoGetter {
        PropInfoSet getData();

        PropDownloader.DownloadStatusInfo getDownloadStatus(PropInfo info);

        boolean isPropSelected(PropInfo info);

        boolean isPropNew(PropInfo info);
    }
}
