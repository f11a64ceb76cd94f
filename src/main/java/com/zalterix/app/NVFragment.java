/*
 * Base fragment. It gets services from the application, looks up string parameters in its
 * arguments and then its activity's intent, and tracks whether it is resumed. Its result and
 * finish calls act on its activity.
 */
package com.zalterix.app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

public class NVFragment extends Fragment implements NVContext {
    private boolean active;

    @Override
    public Object getService(String name) {
        // Goes through the application context, so it needs the fragment to be attached.
        return ((NVContext) getContext().getApplicationContext()).getService(name);
    }

    /**
     * The fragment's argument, else its activity's intent extra, else null.
     */
    public String getStringParam(String name) {
        Bundle args = getArguments();
        String value = args == null ? null : args.getString(name);
        // A value that is missing from the arguments is looked up in the activity's intent extras.
        if (value == null && getActivity() != null) {
            value = getActivity().getIntent().getStringExtra(name);
        }
        return value;
    }

    public boolean isRootFragment() {
        return getParentFragment() == null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The flag is set before the callback, so isActive inside onActiveChanged already reports
        // the new state. onPause does the same before calling super.
        active = true;
        onActiveChanged(true);
    }

    @Override
    public void onPause() {
        active = false;
        onActiveChanged(false);
        super.onPause();
    }

    /**
     * Called when the fragment becomes active (resumed) or stops being active (paused).
     */
    public void onActiveChanged(boolean active) {
    }

    public boolean isActive() {
        return active;
    }

    public void setTitle(int titleRes) {
        // Needs an attached activity, and so do setResult and finish below.
        getActivity().setTitle(titleRes);
    }

    public void setResult(int resultCode) {
        getActivity().setResult(resultCode);
    }

    public void setResult(int resultCode, Intent data) {
        getActivity().setResult(resultCode, data);
    }

    public void finish() {
        getActivity().finish();
    }
}
