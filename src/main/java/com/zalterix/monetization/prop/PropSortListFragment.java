/*
 * A drag-to-sort screen for the user's activated props. It is built on a PropListAdapter subclass
 * whose rows carry a delete button. The first list loaded, or one restored from saved state as
 * JSON, is kept as the baseline. When "done" is pressed, the adapter's current order is compared
 * with that baseline and saved only if it differs. Deleting a row deactivates the prop, and the
 * "update" that follows is turned into a "delete" so the row goes away.
 */
package com.zalterix.monetization.prop;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.zalterix.amino.R;
import com.zalterix.app.NVActivity;
import com.zalterix.app.NVContext;
import com.zalterix.chat.video.overlay.PropInfo;
import com.zalterix.chat.video.overlay.PropInfoPreferenceHelper;
import com.zalterix.config.ConfigService;
import com.zalterix.list.DragSortListFragment;
import com.zalterix.list.NVArrayAdapter;
import com.zalterix.monetization.MemberShipExpireWarningFragment;
import com.zalterix.notification.Notification;
import com.zalterix.util.JacksonUtils;
import com.zalterix.util.ViewUtils;
import com.zalterix.util.dialog.ProgressDialog;
import com.zalterix.widget.ACMAlertDialog;

import java.util.ArrayList;
import java.util.List;

public class PropSortListFragment extends DragSortListFragment<PropInfo> {
    private Adapter adapter;
    private View headerView;
    /**
     * The baseline order that saveChanges compares against. It is written to the saved state under
     * "olist" and read back in onCreate.
     */
    private List<PropInfo> oList = new ArrayList<>();

    class Adapter extends PropListAdapter {
        public Adapter(NVContext context) {
            super(context);
        }

        protected int getItemLayoutId() {
            return R.layout.item_prop_sort;
        }

        // The first loaded list becomes the baseline, unless one was restored.
        public void setList(List<PropInfo> list) {
            super.setList(list);
            // Later setList calls, such as after a deletion, leave a non-empty baseline alone. If
            // the first load is empty, the next non-empty list becomes the baseline.
            if (oList.isEmpty()) {
                oList = new ArrayList<>(list);
            }
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View cell = super.getView(position, convertView, parent);
            View delete = cell.findViewById(R.id.delete);
            delete.setOnClickListener(this.subviewClickListener);
            PropInfo prop = getItem(position);
            // The delete button shows for restricted props, and for type 1 props that are
            // user-created.
            ViewUtils.show(delete, !prop.isNoRestriction() || (prop.type == 1 && prop.isUserCreated()));
            return cell;
        }

        public boolean onItemClick(ListAdapter parent, int position, Object object, View cell, View subview) {
            if (object instanceof PropInfo) {
                final PropInfo prop = (PropInfo) object;
                if (subview != null && subview.getId() == R.id.delete) {
                    // Deactivating the prop whose id matches the "selectedPropId" parameter needs
                    // a yes in a confirmation dialog; any other prop is deactivated at once.
                    String id = PropSortListFragment.this.getStringParam("selectedPropId");
                    if (id == null || !id.equals(prop.id())) {
                        switchActiveStatus(prop, false, null);
                    } else {
                        ACMAlertDialog dialog = new ACMAlertDialog(getContext());
                        dialog.setMessage(PropSortListFragment.this.getString(R.string.inactive_used_prop_hint));
                        dialog.addButton(R.string.no, null);
                        dialog.addButton(R.string.yes, new View.OnClickListener() {
                            public void onClick(View v) {
                                Adapter.this.switchActiveStatus(prop, false, null);
                            }
                        });
                        dialog.show();
                    }
                }
            }
            // Also called for delete taps; since subview is not null there, the base class shows
            // no membership dialog.
            return super.onItemClick(parent, position, object, cell, subview);
        }

        // a deactivated prop is removed from the list
        public void onNotification(Notification n) {
            // Notifications other than "update", or ones not carrying a PropInfo, go to the base
            // handler. An "update" for a prop that is still activated is ignored.
            if (!"update".equals(n.action) || !(n.obj instanceof PropInfo)) {
                super.onNotification(n);
            } else if (!((PropInfo) n.obj).isActivated) {
                // A clone is changed to "delete", so the original notification's action stays
                // "update" for other listeners.
                Notification nn = n.clone();
                nn.action = "delete";
                super.onNotification(nn);
            }
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_prop_sort, container, false);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createAdapter returns this field, and building it starts the prop fetch.
        this.adapter = new Adapter(this);
        setTitle(R.string.my_props);
        MemberShipExpireWarningFragment.attachTo(this, "Prop (Bar)");
        if (savedInstanceState != null) {
            // Restoring the baseline here means the list loaded again after recreation does not
            // replace it, so reorders made before recreation still count as changes.
            this.oList = JacksonUtils.readListAs(savedInstanceState.getString("olist"), PropInfo.class);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getActivity() instanceof NVActivity) {
            NVActivity activity = (NVActivity) getActivity();
            activity.setBackButtonDrawable(ContextCompat.getDrawable(getContext(), com.zalterix.lib.R.drawable.ic_actionbar_close));
            activity.setActionBarRightView(com.zalterix.lib.R.string.done, new View.OnClickListener() {
                public void onClick(View v) {
                    PropSortListFragment.this.saveChanges();
                }
            });
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("olist", JacksonUtils.writeAsString(this.oList));
    }

    private void saveChanges() {
        if (this.adapter != null) {
            ArrayList<PropInfo> newList = new ArrayList<>(this.adapter.getList());
            // List.equals depends on order. For example, a baseline [A, B] and a current list [B,
            // A] are not equal, so the new order is saved.
            if (!newList.equals(this.oList)) {
                ProgressDialog dialog = new ProgressDialog(getContext());
                dialog.show();
                int comId = ((ConfigService) getService("config")).getCommunityId();
                new PropInfoPreferenceHelper(this, comId, null).savePropListOrder("avatar", newList);
                dialog.dismiss();
                // RESULT_OK tells the caller the order changed; RESULT_CANCELED means the order is
                // the same as the baseline.
                setResult(Activity.RESULT_OK, new Intent());
            } else {
                setResult(Activity.RESULT_CANCELED);
            }
            // The screen closes whether or not anything was saved. If no adapter exists yet,
            // nothing happens at all.
            finish();
        }
    }

    protected void onListViewCreated(ListView listView, Bundle savedInstanceState) {
        super.onListViewCreated(listView, savedInstanceState);
        // The header row holds the "drag to sort" title above the props.
        this.headerView = LayoutInflater.from(getContext()).inflate(R.layout.store_item_manage_title_item, listView, false);
        ((TextView) this.headerView.findViewById(R.id.title)).setText(R.string.drag_to_sort);
        listView.addHeaderView(this.headerView);
        listView.setDividerHeight(0);
        // Divider height 0 together with a null divider shows the rows with no separators.
        listView.setDivider(null);
        listView.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.product_manager_bg_color));
    }

    protected NVArrayAdapter<PropInfo> createAdapter(Bundle savedInstanceState) {
        return this.adapter;
    }
}
