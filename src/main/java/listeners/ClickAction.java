package listeners;

import android.view.View;

import com.evvaro.meteogram.Meteogram;

/**
 * A click listener whose kind picks the action. Kinds 3-5 serve the configure screen (3 signs
 * the account out, 4 and 5 open the help of "my defaults" and of the location). Kind 6: the main
 * screen's menu button opens its popup menu.
 */
public final class ClickAction implements View.OnClickListener {
    public final Object owner;
    public final int kind;

    public ClickAction(Object owner, int kind) {
        this.owner = owner;
        this.kind = kind;
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 3: {
                // The backup section's sign-out: the account is cleared and what shows it rebinds.
                com.evvaro.meteogram.ConfigureActivity activity = ((com.evvaro.meteogram.ConfigureCallbacks) owner).activity;
                activity.clearAccount();
                activity.refreshItem("backupSettings");
                activity.refreshItem("credits");
                activity.refreshItem("tokenSystem");
                break;
            }
            case 4:
                ((com.evvaro.meteogram.ConfigureCallbacks) owner).activity.openHelp("defaultSettings");
                break;
            case 5:
                ((com.evvaro.meteogram.ConfigureCallbacks) owner).activity.openHelp("location");
                break;
            case 6:
                ((Meteogram) owner).showPopupMenu();
                break;
            case 9:
                // A settings section's title closes the section.
                ((com.evvaro.meteogram.SettingsSection) ((com.evvaro.meteogram.ViewBinder) owner).payload).activity
                        .getSupportFragmentManager().popBackStack();
                break;
        }
    }
}
