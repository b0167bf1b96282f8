/*
 * Pairs an index with a label, compares and hashes them, and writes both into a Parcel in a fixed
 * order.
 */
package app.chart;

import android.os.Parcel;
import android.os.Parcelable;

/** An index paired with a label; printed as "index:label". */
public final class IndexedLabel extends P1.a_2 {
  public static final Parcelable.Creator<IndexedLabel> CREATOR = new D0.a_2(8);

  public final int index;
  public final String label;

  public IndexedLabel(final int index, final String label) {
    this.index = index;
    this.label = label;
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj == this) {
      return true;
    }
    if (!(obj instanceof IndexedLabel)) {
      return false;
    }
    final IndexedLabel other = (IndexedLabel) obj;

    // The index is compared directly and the labels through O1.B_2.k.
    return other.index == this.index && O1.B_2.k(other.label, this.label);
  }

  @Override
  public int hashCode() {
    // Uses only the index, so objects that are equal always hash alike, and labels that differ
    // under the same index collide.
    return index;
  }

  @Override
  public String toString() {
    return index + ":" + label;
  }

  @Override
  public void writeToParcel(final Parcel dest, final int flags) {
    // Writes the index second and the label third, each step tagged with its field number; the
    // value from the first call goes into the last call.
    final int start = W1.f_2.A(dest, 20293);
    W1.f_2.F(dest, 1, 4);
    dest.writeInt(index);
    W1.f_2.v(dest, 2, label);
    W1.f_2.D(dest, start);
  }
}
