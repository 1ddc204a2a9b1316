/*
 * Dialog that lets the user type a site address and checks in the background that the site answers
 * a plugin version request. On success it stores the root and plugin URLs in settings and restarts
 * the app with a cleared cache. The prefilled text comes from saved instance state, then a URL
 * carried back from an error alert, then the ADDRESS argument, then the stored root URL, in that
 * order. A failed check shows an alert whose OK button reopens this dialog with the user's text.
 */
package com.zalverel.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.widget.EditText;
import android.widget.Toast;

import com.zalverel.android.amn.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.network.ZalverelAPI;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

public class ShakeSensorDialogFragment extends DialogFragment {

    public static final String ADDRESS = "address";
    private EditText input;
    /**
     * Text to prefill; showDemoModeAlert sets it before showing the dialog again, so a retry keeps
     * what the user typed.
     */
    private String lastUrl;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // A non-empty text saved across recreation wins over every other source; an empty one is
        // ignored.
        if (savedInstanceState != null) {
            String savedUrl = savedInstanceState.getString("savedUrl", "");
            if (savedUrl.length() > 0) {
                lastUrl = savedUrl;
            }
        }
        if (lastUrl == null)
            lastUrl = getArguments().getString(ADDRESS);
        input = new EditText(getActivity());
        // Plain text keyboard in the URI variant with suggestions off, so addresses are not
        // autocorrected.
        input.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS|InputType.TYPE_TEXT_VARIATION_URI);
        SharedPreferences preferences = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
        if (lastUrl == null) {
            String oldUrl = preferences.getString("root_url", "http://");
            input.setText(oldUrl);
        } else {
            input.setText(lastUrl);
        }
        input.setSelection(input.getText().length());
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.demo_mode)
                .setMessage(R.string.demo_mode_inst)
                .setView(input)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                Editable value = input.getText();
                                // Empty input reopens the dialog through the alert with an empty
                                // field, because lastUrl becomes an empty string rather than null.
                                if (value.toString().length() == 0) {
                                    showDemoModeAlert(getActivity(), getActivity().getResources().getString(R.string.demo_mode_wrong_url), value.toString());
                                } else {
                                    String url = value.toString();
                                    if (!url.startsWith("http://") && !url.startsWith("https://")) {
                                        url = "http://" + url;
                                    }
                                    final String siteUrl = url;
                                    final String newPluginUrl = url + SettingsUtils.getPluginUrl();
                                    // The raw text, without the added scheme, is what a failed
                                    // check puts back in the field.
                                    final String typedUrl = value.toString();
                                    // The activity is captured now because getActivity returns
                                    // null once the fragment is detached, which can happen before
                                    // the thread finishes.
                                    final Activity activity = getActivity();
                                    // The plugin version request runs off the UI thread, and its
                                    // result is handed back through runOnUiThread so that alerts
                                    // and toasts are created on the UI thread.
                                    new Thread() {
                                        @Override
                                        public void run() {
                                            ZalverelAPI api = new ZalverelAPI();
                                            final String ver = api.getPluginVersion(newPluginUrl);
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    boolean isSuccess = true;
                                                    // A null version counts as the site lacking the
                                                    // plugin, and nothing is saved.
                                                    if (ver == null) {
                                                        isSuccess = false;
                                                        showDemoModeAlert(activity, activity.getResources().getString(R.string.demo_mode_no_plugin), typedUrl);
                                                    }
                                                    if (isSuccess) {
                                                        SharedPreferences preferences = SettingsUtils.getSettingsPreference(BaseApplication.getContext());
                                                        SharedPreferences.Editor editor = preferences.edit();
                                                        editor.putString("root_url", siteUrl);
                                                        editor.putString("plugin_url", newPluginUrl);
                                                        // apply updates the in-memory preferences at once,
                                                        // so the new URLs are visible before the restart
                                                        // call below.
                                                        editor.apply();
                                                        Toast.makeText(BaseApplication.getContext(), R.string.demo_mode_enabled, Toast.LENGTH_LONG).show();
                                                        Utils.cleanCacheAndRestartApp(activity);
                                                    }
                                                }
                                            });
                                        }
                                    }.start();
                                }
                            }
                        })
                .setNegativeButton(android.R.string.cancel,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                            }
                        })
                .create();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (input != null) {
            // Keeps the user's current text, which onCreateDialog reads back after recreation.
            outState.putString("savedUrl", input.getText().toString());
        }
    }

    private void showDemoModeAlert(final Activity activity, String message, final String lastUrl) {
        new AlertDialog.Builder(activity)
                .setTitle(R.string.demo_mode)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                // Stores the text on this fragment and shows it again, so
                                // onCreateDialog prefills the field from it.
                                ShakeSensorDialogFragment.this.lastUrl = lastUrl;
                                show(activity.getFragmentManager(), "ShakeSensorDialog");
                            }
                        }).show();
    }
}
