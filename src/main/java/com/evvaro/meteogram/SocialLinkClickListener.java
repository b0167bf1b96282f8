/*
 * Click listener for three community buttons: type 0, type 1 and any other type each open a
 * different fixed web address with an ACTION_VIEW intent started from the callbacks' activity.
 */
package com.evvaro.meteogram;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

public final class SocialLinkClickListener implements View.OnClickListener {
    public final int type;
    public final ConfigureCallbacks activity;

    public SocialLinkClickListener(ConfigureCallbacks configureCallbacks, int i) {
        this.type = i;
        this.activity = configureCallbacks;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int i = this.type;
        ConfigureCallbacks configureCallbacks = this.activity;
        switch (i) {
            case 0:
                // getClass serves only as a null check on the callbacks before their activity is
                // read.
                configureCallbacks.getClass();
                // If no installed app can open the address, ActivityNotFoundException is caught
                // and the click does nothing, with no message to the user.
                try {
                    configureCallbacks.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://join.slack.com/t/example-workspace/shared_invite/INVITE_CODE")));
                    return;
                } catch (ActivityNotFoundException unused) {
                    return;
                }
            case 1:
                configureCallbacks.getClass();
                try {
                    configureCallbacks.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://www.reddit.com/r/ExampleCommunity")));
                    return;
                } catch (ActivityNotFoundException unused2) {
                    return;
                }
            default:
                configureCallbacks.getClass();
                try {
                    configureCallbacks.activity.startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://discord.gg/INVITE_CODE")));
                    return;
                } catch (ActivityNotFoundException unused3) {
                    return;
                }
        }
    }
}
