/*
 * Sets a FrameLayout as the content, starts the SDK, and adds a banner for the demo-banner key
 * whose listener prints each event and appends it to heard. InitInApplication is called before
 * init on the same instance, and the banner view is added to the layout in the same call that
 * creates it.
 */
package com.seldeno.sdk.example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.seldeno.sdk.core.constants.AdMessage;
import com.seldeno.sdk.core.constants.RunMode;
import com.seldeno.sdk.core.managers.ADManager;
import com.seldeno.sdk.core.pi.IAdListener;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The README's example: an app's Activity that starts the SDK and shows a banner for a key.
 */
public class BannerActivity extends Activity {

    /**
     * CopyOnWriteArrayList lets a reader iterate over the events while callbacks are still adding
     * to it.
     */
    public final List<String> heard = new CopyOnWriteArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root);

        ADManager.getInstance(this).InitInApplication(getApplication());
        ADManager.getInstance(this).setDebug(RunMode.DEBUG).init(this);
        root.addView(ADManager.getInstance(this).getBannerView(this, "demo-banner", new IAdListener() {
            @Override public void onADReceive() { say("received"); }
            @Override public void onADPresent() { say("presented"); }
            @Override public void onADClicked() { say("clicked"); }
            @Override public void onADClose() { say("closed"); }
            // The no-ad case logs the message text taken from AdMessage.
            @Override public void onNoAD(AdMessage adMessage) { say("no ad: " + adMessage.getMsg()); }
            @Override public void onADDismissed() { say("dismissed"); }
            @Override public void onADLeftApplication() { say("left the app"); }
        }));
    }

    private void say(String event) {
        System.out.println("listener: " + event);
        heard.add(event);
    }
}
