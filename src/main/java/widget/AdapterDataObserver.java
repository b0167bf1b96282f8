/*
 * Relays adapter data-set events to one of two targets chosen by kind. For a LocationInfo target
 * it updates the dataValid flag and forwards the notification. For a DropDownPopup it refreshes
 * the popup on change and dismisses it on invalidation.
 */
package widget;

import android.database.DataSetObserver;

import popup.DropDownPopup;
import popup.LocationInfo;

public final class AdapterDataObserver extends DataSetObserver {
    // 0: observes a LocationInfo adapter, otherwise a DropDownPopup
    public final int kind;
    public final Object target;

    /**
     * The target must match kind, or the casts in the callbacks throw.
     */
    public AdapterDataObserver(Object obj, int i) {
        super();
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void onChanged() {
        switch (this.kind) {
            case 0:
                LocationInfo locationInfo = (LocationInfo) this.target;
                // The flag is set before notifying so listeners see the new validity.
                locationInfo.dataValid = true;
                locationInfo.notifyDataSetChanged();
                return;
            default:
                DropDownPopup dropDownPopup = (DropDownPopup) this.target;
                // A change while the popup is hidden is ignored; only a visible window gets
                // refreshed.
                if (dropDownPopup.window.isShowing()) {
                    dropDownPopup.refresh();
                    return;
                }
                return;
        }
    }

    @Override
    public final void onInvalidated() {
        switch (this.kind) {
            case 0:
                LocationInfo locationInfo = (LocationInfo) this.target;
                locationInfo.dataValid = false;
                locationInfo.notifyDataSetInvalidated();
                return;
            default:
                ((DropDownPopup) this.target).dismiss();
                return;
        }
    }
}
