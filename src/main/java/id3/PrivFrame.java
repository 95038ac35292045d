/*
 * Immutable PRIV frame holding an owner string and a byte payload, with value equality and Parcel
 * round-tripping. Both constructors fix the frame id to "PRIV".
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Checks;

import java.util.Arrays;

/**
 * Represents an ID3 PRIV frame.
 */
public final class PrivFrame extends Id3Frame {

  /**
   * The owner identifier.
   */
  public final String owner;

  /**
   * The private data.
   */
  public final byte[] data;

  public PrivFrame(String owner, byte[] data) {
    super("PRIV");
    this.owner = owner;
    this.data = data;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    PrivFrame other = (PrivFrame) obj;
    // Arrays.equals compares payload contents rather than array identity, and treats two null
    // arrays as equal.
    return Checks.areEqual(owner, other.owner)
        && Arrays.equals(data, other.data);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + (owner != null ? owner.hashCode() : 0);
    // Arrays.hashCode hashes by content to stay consistent with equals. The 17/31 scheme combines
    // the fields in order.
    result = 31 * result + Arrays.hashCode(data);
    return result;
  }

  @Override
  public String toString() {
    // The payload bytes are left out of the text.
    return id + ": owner=" + owner;
  }

  // Parcelable implementation.

  public static final Parcelable.Creator<PrivFrame> CREATOR = new Parcelable.Creator<PrivFrame>() {

    @Override
    public PrivFrame createFromParcel(Parcel in) {
      return new PrivFrame(in);
    }

    @Override
    public PrivFrame[] newArray(int size) {
      return new PrivFrame[size];
    }

  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // Writing owner, then data, must match the read order in the Parcel constructor.
    dest.writeString(owner);
    dest.writeByteArray(data);
  }

  PrivFrame(Parcel in) {
    super("PRIV");
    owner = Checks.requireNonNull(in.readString());
    data = Checks.requireNonNull(in.createByteArray());
  }

}
