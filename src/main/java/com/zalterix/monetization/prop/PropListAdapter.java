/*
 * Loads the user's avatar props from the "/chat/props_v2/" endpoint into a list adapter and orders
 * them by the order saved in PropInfoPreferenceHelper under "avatar". Construction starts the
 * fetch at once, and refresh starts it again before calling the base refresh. Each row is dimmed
 * when its prop is restricted and not usable. A tap on such a row can open a membership dialog.
 * switchActiveStatus posts an activate or deactivate request and then broadcasts an "update"
 * notification. A "delete" notification for a prop removes it from a copy of the list.
 */
package com.zalterix.monetization.prop;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.chat.video.overlay.PropInfo;
import com.zalterix.chat.video.overlay.PropInfoPreferenceHelper;
import com.zalterix.chat.video.overlay.PropInfoResponse;
import com.zalterix.config.ConfigService;
import com.zalterix.list.NVArrayAdapter;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.modulization.CommunityConfigHelper;
import com.zalterix.monetization.utils.MembershipExpireDialog;
import com.zalterix.notification.Notification;
import com.zalterix.notification.NotificationListener;
import com.zalterix.util.Callback;
import com.zalterix.util.NVToast;
import com.zalterix.util.Utils;
import com.zalterix.util.ViewUtils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;
import com.zalterix.wallet.MembershipService;
import com.zalterix.widget.NVImageView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Subclasses supply the row layout through getItemLayoutId and may override getPropListStatus to
 * choose which props are requested.
 */
abstract class PropListAdapter extends NVArrayAdapter<PropInfo> implements NotificationListener {

    /**
     * These are public, non-final instance strings sent as the "status" parameter; only
     * STATUS_ACTIVATED is returned by the default getPropListStatus.
     */
    public String STATUS_ACTIVATED = "my-activated";
    public String STATUS_ALL = "my-all";
    /**
     * Set to true just before a fetch is executed, and set back to false in both onFail and
     * onFinish.
     */
    private boolean isLoading;
    private final CommunityConfigHelper communityConfigHelper;
    private String error = null;
    /**
     * Holds the latest activate or deactivate request so that cancelling the progress dialog can
     * abort it; it is set to null only after such an abort.
     */
    private ApiRequest activeRequest = null;
    protected final PropInfoPreferenceHelper propInfoPreferenceHelper;
    protected final MembershipService membershipService;

    protected abstract int getItemLayoutId();

    public PropListAdapter(NVContext ctx) {
        super(ctx, PropInfo.class);
        int comId = ((ConfigService) this.context.getService("config")).getCommunityId();
        // The community id and "mask" scope the stored order and last-selected avatar that this
        // helper reads.
        this.propInfoPreferenceHelper = new PropInfoPreferenceHelper(this.context, comId, "mask");
        this.membershipService = (MembershipService) this.context.getService("membership");
        this.communityConfigHelper = new CommunityConfigHelper(this.context);
        // Because the fetch starts inside the constructor, a subclass override of
        // getPropListStatus is called before that subclass's constructor body has run.
        refreshProp();
    }

    public String errorMessage() {
        return this.error;
    }

    public boolean isListShown() {
        // The list counts as shown when no fetch is running, or when a fetch is running but a
        // non-empty list already exists, or when an error is set; during the first fetch, with no
        // list and no error, it returns false.
        return !this.isLoading || getList() != null && getCount() != 0 || this.error != null;
    }

    public boolean isEmpty() {
        return super.isEmpty();
    }

    protected String getPropListStatus() {
        return this.STATUS_ACTIVATED;
    }

    public void refresh(int mode, Callback<Integer> callback) {
        refreshProp();
        // refreshProp only starts an asynchronous request, so the base refresh runs without
        // waiting for the prop list.
        super.refresh(mode, callback);
    }

    public void refreshProp() {
        ApiRequest.Builder builder = ApiRequest.builder();
        builder.path("/chat/props_v2/").verify(1);
        builder.param("type", "avatars");
        builder.param("status", getPropListStatus());
        ApiService apiService = (ApiService) getService("api");
        this.isLoading = true;
        apiService.exec(builder.build(), new ApiResponseListener<PropInfoResponse>(PropInfoResponse.class) {
            public void onFail(ApiRequest req, int statusCode, List<NameValuePair> headers, String message, ApiResponse apiResponse, Throwable th) {
                // On failure the message is kept for errorMessage and the current list stays as it
                // was.
                PropListAdapter.this.error = message;
                PropListAdapter.this.isLoading = false;
                PropListAdapter.this.notifyDataSetChanged();
            }

            public void onFinish(ApiRequest req, PropInfoResponse response) throws Exception {
                PropListAdapter.this.error = null;
                PropListAdapter.this.isLoading = false;
                // Only the first entry of propList is used. A null or empty propList, or null
                // items, clears the error and loading flag but keeps the previous list; the view is
                // notified either way.
                if (response.propList != null && !response.propList.isEmpty()) {
                    if (response.propList.get(0).items != null) {
                        List<PropInfo> items = response.propList.get(0).items;
                        // without premium features only unrestricted props are listed
                        if (!PropListAdapter.this.communityConfigHelper.isPremiumFeatureEnabled()) {
                            Iterator<PropInfo> iterator = items.iterator();
                            while (iterator.hasNext()) {
                                PropInfo info = iterator.next();
                                // Removal happens in place on the response's own item list, before
                                // the list is ordered.
                                if (!info.isNoRestriction()) {
                                    iterator.remove();
                                }
                            }
                        }
                        // The saved "avatar" order is applied to the filtered items, and the
                        // result is wrapped in a new ArrayList before it becomes the adapter's
                        // list.
                        PropListAdapter.this.setList(new ArrayList<>(PropListAdapter.this.propInfoPreferenceHelper.getPropListOrder("avatar", items)));
                    }
                }
                PropListAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public void reloadOrder() {
        // Reapplies the saved order to the list already loaded, without a network request.
        setList(new ArrayList<>(this.propInfoPreferenceHelper.getPropListOrder("avatar", getList())));
        notifyDataSetChanged();
    }

    public boolean onItemClick(ListAdapter parent, int position, Object object, View view, View subview) {
        if (object instanceof PropInfo) {
            PropInfo propInfo = (PropInfo) object;
            // The dialog opens only for a tap on the row itself (no subview), on a prop that needs
            // membership, when the user has none; true is returned for every PropInfo, so the base
            // handler never sees props.
            if (subview == null && propInfo.needMemberShip() && !this.membershipService.isMembership()) {
                MembershipExpireDialog dialog = new MembershipExpireDialog(this.context);
                dialog.source = "Prop (Dialog)";
                dialog.show();
            }
            return true;
        }
        return super.onItemClick(parent, position, object, view, subview);
    }

    protected void switchActiveStatus(final PropInfo prop, final boolean active, final Callback<Boolean> callback) {
        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.show();
        // The cancel listener is set after show(); it aborts only the request still held in
        // activeRequest.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            public void onCancel(DialogInterface dialog) {
                if (PropListAdapter.this.activeRequest != null) {
                    ((ApiService) PropListAdapter.this.getService("api")).abort(PropListAdapter.this.activeRequest);
                    PropListAdapter.this.activeRequest = null;
                }
            }
        });
        ApiService service = (ApiService) getService("api");
        // For example, prop id "p1" with active true gives a POST to "chat/props_v2/p1/activate",
        // and false gives ".../deactivate".
        ApiRequest request = new ApiRequest.Builder().path("chat/props_v2/" + prop.id() + (active ? "/activate" : "/deactivate")).post().build();
        this.activeRequest = request;
        service.exec(request, new ApiResponseListener<ApiResponse>(ApiResponse.class) {
            public void onFinish(ApiRequest req, ApiResponse response) throws Exception {
                // The callback receives TRUE before the prop's flag changes and before the
                // notification is sent.
                super.onFinish(req, response);
                if (callback != null) {
                    callback.call(Boolean.TRUE);
                }
                prop.isActivated = active;
                // The shared PropInfo is updated first, so listeners of the "update" notification
                // see its new isActivated value.
                Notification n = new Notification("update", prop);
                PropListAdapter.this.sendNotification(n);
                // Deactivating the avatar stored as last selected also clears that stored
                // selection.
                if (!active && TextUtils.equals(PropListAdapter.this.propInfoPreferenceHelper.getLastAvatarSelected(), prop.id)) {
                    PropListAdapter.this.propInfoPreferenceHelper.removeLastAvatarSelected();
                }
                progressDialog.dismiss();
            }

            public void onFail(ApiRequest req, int statusCode, List<NameValuePair> headers, String message, ApiResponse response, Throwable th) {
                super.onFail(req, statusCode, headers, message, response, th);
                // On failure the server message is shown, the callback gets FALSE and the prop's
                // isActivated flag is left unchanged.
                NVToast.makeText(PropListAdapter.this.getContext(), message, Toast.LENGTH_LONG).show();
                if (callback != null) {
                    callback.call(Boolean.FALSE);
                }
                progressDialog.dismiss();
            }
        });
    }

    public long getItemId(int position) {
        // The id comes from the PropInfo's hashCode, so items whose hashes match also share an id.
        return getItem(position).hashCode();
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        PropInfo prop = getItem(position);
        View cell = createView(getItemLayoutId(), parent, convertView);
        ((NVImageView) cell.findViewById(R.id.prop_icon)).setImageUrl(prop.getThumbnailUrl());
        ((TextView) cell.findViewById(R.id.prop_name)).setText((prop.name == null || prop.isUserCreated()) ? getContext().getString(R.string.custom_avatar) : prop.name);
        ViewUtils.show(cell.findViewById(R.id.amino_plus_badge), prop.showMemberShipLabel());
        View mainLayout = cell.findViewById(R.id.prop_layout_main);
        float alpha = 1.0f;
        // Restricted props are dimmed to 0.4 when they are paid and the user has no membership, or
        // when they are not fully owned. A restricted, free, fully owned prop keeps 1.0, and a
        // prop with no restriction always keeps 1.0.
        if (!prop.isNoRestriction() && ((!prop.isFree() && !this.membershipService.isMembership()) || !prop.isTotalOwned())) {
            alpha = 0.4f;
        }
        mainLayout.setAlpha(alpha);
        return cell;
    }

    public void onNotification(Notification n) {
        if (n.obj instanceof PropInfo) {
            PropInfo prop = (PropInfo) n.obj;
            // The change is made on a copy of the current list, and only the "delete" action is
            // handled here.
            ArrayList<PropInfo> data = new ArrayList<>(getList());
            if ("delete".equals(n.action)) {
                Utils.removeId(data, prop.id);
                setList(data);
                notifyDataSetChanged();
            }
        }
    }
}
