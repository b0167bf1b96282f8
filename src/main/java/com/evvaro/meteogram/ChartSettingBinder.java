/*
 * Wraps one settings row view and fills it from a CompoundAttributes record, with an int kind
 * choosing the row type. The constructor casts the view to the type for its kind, and a mismatch
 * throws ClassCastException; bind later casts it the same way again. Each bind reads a settings
 * object from the attributes' typedArray, stamps it with attributes.getId() and hands it to the
 * view together with the context.
 */
package com.evvaro.meteogram;

import android.content.Context;
import android.widget.LinearLayout;

import app.chart.ChartSettingsProvider;
import fields.EditSettings;
import rows.RowSettings;

public final class ChartSettingBinder extends ItemViewHolder {

	public final int kind;
	public final LinearLayout view;

	public ChartSettingBinder(LinearLayout attributes, int kind) {
		super(attributes);
		this.kind = kind;
		// Kinds 1 to 7 each name one view type; 0 and any other value fall to CompoundColorScale.
		view = switch (kind) {
			case 1 -> (CompoundColorSwatch) attributes;
			case 2 -> (CompoundEditText) attributes;
			case 3 -> (CompoundRow) attributes;
			case 4 -> (CompoundSlider) attributes;
			case 5 -> (CompoundSpinner) attributes;
			case 6 -> (CompoundSwitch) attributes;
			case 7 -> (CompoundTextView) attributes;
			default -> (CompoundColorScale) attributes;
		};
	}

	/**
	 * Does nothing when attributes is null. The id goes into a field whose name depends on the
	 * settings type (count, id or versionTag). Kinds 0, 1, 3, 4 and 5 also give the view the
	 * attributes as host, kinds 2 and 6 give it nothing more, and the text view receives them as
	 * watcher.
	 */
	@Override
	public void bind(Context context, CompoundAttributes attributes) {
		LinearLayout v = view;
		switch (kind) {
			case 0:
				if (attributes != null) {
					CompoundColorScale s = (CompoundColorScale) v;
					ColorValues a = CompoundColorScale.readAttributes(attributes.typedArray, false);
					a.count = attributes.getId();
					s.host = attributes;
					s.setup(context, a);
				}
				break;
			case 1:
				if (attributes != null) {
					CompoundColorSwatch s = (CompoundColorSwatch) v;
					EditSettings a = CompoundColorSwatch.readAttributes(attributes.typedArray, false);
					a.id = attributes.getId();
					s.host = attributes;
					s.populate(context, a);
				}
				break;
			case 2:
				if (attributes != null) {
					CompoundEditText s = (CompoundEditText) v;
					EditSettings a = CompoundEditText.readAttributes(attributes.typedArray, false);
					a.id = attributes.getId();
					s.populate(context, a);
				}
				break;
			case 3:
				if (attributes != null) {
					CompoundRow s = (CompoundRow) v;
					RowSettings a = CompoundRow.readAttributes(attributes.typedArray, false);
					a.id = attributes.getId();
					s.host = attributes;
					s.populate(context, a);
				}
				break;
			case 4:
				if (attributes != null) {
					CompoundSlider s = (CompoundSlider) v;
					ChartSettingsProvider a = CompoundSlider.readAttributes(attributes.typedArray, false);
					a.versionTag = attributes.getId();
					s.host = attributes;
					s.populate(context, a);
				}
				break;
			case 5:
				if (attributes != null) {
					CompoundSpinner s = (CompoundSpinner) v;
					ColorValues a = CompoundSpinner.readAttributes(attributes.typedArray, false);
					a.count = attributes.getId();
					s.host = attributes;
					s.populate(context, a);
				}
				break;
			case 6:
				if (attributes != null) {
					CompoundSwitch s = (CompoundSwitch) v;
					ColorValues a = CompoundSwitch.readAttributes(attributes.typedArray, false);
					a.count = attributes.getId();
					s.applyConfig(context, a);
				}
				break;
			// Catches kind 7 and any kind outside 0 to 7.
			default:
				if (attributes != null) {
					CompoundTextView s = (CompoundTextView) v;
					TextSettings a = CompoundTextView.readAttributes(attributes.typedArray, false);
					a.id = attributes.getId();
					s.watcher = attributes;
					s.applyConfig(context, a);
				}
				break;
		}
	}

}
