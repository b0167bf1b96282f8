/*
 * Binds one of three settings rows for the API key, with the row chosen by the kind given at
 * construction. Kind 0 fills an info text with links. Kind 1 shows the stored key and, for a valid
 * account, starts a server request handled by an ApiKeyFetchCallback that is given the same
 * TextView. Every other kind wires the clear button. RowsBuilder creates the instances and
 * supplies the SettingsSection whose context, activity and mode are read.
 */
package com.evvaro.meteogram;

import android.widget.TextView;

import callbacks.ApiKeyFetchCallback;
import app.core.ServiceHolder;
import app.snackbar.ActionClickListener;

public final class ApiKeyRowBinder implements ListProvider {
    public final int kind;
    public final RowsBuilder owner;

    public ApiKeyRowBinder(RowsBuilder rowsBuilder, int i) {
        this.kind = i;
        this.owner = rowsBuilder;
    }

    @Override // com.evvaro.meteogram.ListProvider
    public final void bindTo(ItemViewHolder holder) {
        switch (this.kind) {
            case 0:
                ConfigureActivity.setLinkedText(holder.itemView, R.id.api_key_info_text, this.owner.owner.activity.getString(R.string.api_key_info));
                return;
            case 1:
                {
                    TextView findTextView = ConfigureActivity.asTextView(holder.itemView);
                    RowsBuilder rowsBuilder = this.owner;
                    boolean hasValidAccount = MeteogramUtils.hasValidAccount(rowsBuilder.owner.context);
                    SettingsSection settingsSection = rowsBuilder.owner;
                    String widgetString = SettingsHelper.getWidgetString(settingsSection.context, "apiKey");
                    // A stored value equal to the fetching placeholder is shown as the no-value
                    // text, and so is any stored value when there is no valid account.
                    if (widgetString.equals(settingsSection.activity.getString(R.string.info_fetchingValue)) || !hasValidAccount) {
                        widgetString = settingsSection.activity.getString(R.string.info_noValue);
                    }
                    findTextView.setText(widgetString);
                    if (hasValidAccount) {
                        String accountId = MeteogramUtils.getAccountId(settingsSection.context, 256);
                        // The account id, requested with 256, is appended after /getApiKey/ to the
                        // node server URL chosen by the section's mode.
                        String url = MeteogramUtils.getNodeServerUrl(settingsSection.context, settingsSection.mode) + "/getApiKey/" + accountId;
                        ApiKeyFetchCallback fetchCallback = new ApiKeyFetchCallback(this, widgetString, findTextView, 5);
                        WeatherFetchTask fetchTask = new WeatherFetchTask(url);
                        ServiceHolder.getInstance().executeTask(fetchTask, fetchCallback);
                        // Only a row with a valid account gets the activity's click action;
                        // without one, no listener is set here.
                        findTextView.setOnClickListener(settingsSection.activity.onClickAction8);
                    }
                    return;
                }
            default:
                // Kind 2 and any unlisted kind land here; the listener is given this binder and
                // the holder so the clear action can reach both.
                holder.itemView.findViewById(R.id.clear_button).setOnClickListener(new ActionClickListener(7, this, holder));
                return;
        }
    }
}
