/*
 * Asks the member whether to activate a prop, naming it, or using the custom_avatar string when it
 * has no name. Tapping activate posts to chat/props_v2/<id>/activate through the API service. On
 * success the prop is marked activated and handed to the listener set by setOnActiveListener; on
 * failure the message is shown in a long toast. Cancel carries no action.
 */
package com.zalterix.monetization.prop;

import android.widget.Toast;

import com.zalterix.amino.R;
import com.zalterix.app.NVContext;
import com.zalterix.chat.video.overlay.PropInfo;
import com.zalterix.model.IStoreItem;
import com.zalterix.model.api.ApiResponse;
import com.zalterix.util.NVToast;
import com.zalterix.util.http.ApiRequest;
import com.zalterix.util.http.ApiResponseListener;
import com.zalterix.util.http.ApiService;
import com.zalterix.util.http.NameValuePair;
import com.zalterix.widget.ACMAlertDialog;

import java.util.List;

/**
 * Offers a member to activate a prop; once the API has activated it, the listener gets it.
 */
public class PropGetterDialog extends ACMAlertDialog {
    public interface OnActiveListener {
        void onActive(IStoreItem model);
    }

    /**
     * Null until set; success then only marks the prop.
     */
    private OnActiveListener onActiveListener;

    public PropGetterDialog(final NVContext context, final PropInfo prop) {
        super(context.getContext());
        setMessage(getContext().getString(R.string.prop_getter_message,
                prop.name == null ? getContext().getString(R.string.custom_avatar) : prop.name));
        addButton(R.string.cancel, null);
        addButton(R.string.activate, v -> activate(context, prop));
    }

    public void setOnActiveListener(OnActiveListener listener) {
        onActiveListener = listener;
    }

    private void activate(final NVContext context, final PropInfo prop) {
        // A POST with no params, so the body is empty.
        ApiRequest request = ApiRequest.builder().path("chat/props_v2/" + prop.id() + "/activate").post().build();
        ((ApiService) context.getService("api")).exec(request, new ApiResponseListener<ApiResponse>(ApiResponse.class) {
            @Override
            public void onFinish(ApiRequest req, ApiResponse response) {
                // Marked before the listener runs, so the listener already sees the prop as
                // activated.
                prop.isActivated = true;
                if (onActiveListener != null) {
                    onActiveListener.onActive(prop);
                }
            }

            @Override
            public void onFail(ApiRequest req, int statusCode, List<NameValuePair> headers, String message, ApiResponse response, Throwable th) {
                // Keeps the base class's warning log before the toast.
                super.onFail(req, statusCode, headers, message, response, th);
                NVToast.makeText(context.getContext(), message, Toast.LENGTH_LONG).show();
            }
        });
    }
}
