package com.zalverel.activity;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.bumptech.glide.Glide;
import com.zalverel.android.amn.R;
import com.zalverel.subscription.BillingManager;
import com.zalverel.tools.CommonFunctions;
import com.zalverel.tools.MySharedPreferences;
import com.zalverel.utils.SettingsUtils;
import com.zalverel.utils.Utils;

import java.util.List;

public class SubscriptionActivity extends AppCompatActivity implements BillingManager.BillingUpdatesListener {

    private SharedPreferences settings;
    private Button subscribeButton;
    private BillingManager billingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        settings = SettingsUtils.getSettingsPreference(this);

        findViewById(R.id.subscription_root).setBackgroundColor(color("app_subscription_background_color", Color.WHITE));
        String logo = preference("app_subscription_logo");
        if (logo.length() > 0) {
            Glide.with(this).load(logo).fitCenter().into((ImageView) findViewById(R.id.subscription_logo));
        }
        setText(R.id.subscription_title, "app_subscription_title", "app_subscription_call_to_action_color", Color.BLACK);
        setText(R.id.subscription_description, "app_subscription_description", "app_subscription_call_to_action_color", Color.BLACK);
        setText(R.id.subscription_small_description, "app_subscription_small_description", "app_subscription_small_description_color", Color.GRAY);

        subscribeButton = (Button) setText(R.id.subscription_button, "app_subscription_btn_title", "app_subscription_btn_text_color", Color.WHITE);
        subscribeButton.setBackgroundColor(color("app_subscription_btn_background_color", Color.BLACK));
        subscribeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                billingManager.initiatePurchaseFlow(SettingsUtils.getPurchaseId(), BillingClient.SkuType.SUBS);
            }
        });

        ImageButton closeButton = findViewById(R.id.subscription_close);
        closeButton.setColorFilter(color("app_subscription_close_btn_color", Color.BLACK));
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        billingManager = new BillingManager(this, this, null);
    }

    @Override
    protected void onDestroy() {
        billingManager.destroy();
        super.onDestroy();
    }

    @Override
    public void onBillingClientSetupFinished() {
        subscribeButton.setEnabled(true);
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getSku().equals(SettingsUtils.getPurchaseId())) {
                new MySharedPreferences(this).setPreferencesSubscriptionOrderIdsFromPurchases(purchases);
                finish();
                return;
            }
        }
    }

    private TextView setText(int viewId, String textKey, String colorKey, int defaultColor) {
        TextView textView = findViewById(viewId);
        textView.setText(preference(textKey));
        textView.setTextColor(color(colorKey, defaultColor));
        return textView;
    }

    private String preference(String key) {
        return CommonFunctions.getStringPreference(settings, key, "");
    }

    private int color(String key, int defaultColor) {
        return Utils.safeParseColor(preference(key), defaultColor);
    }
}
