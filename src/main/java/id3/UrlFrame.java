/*
 * Immutable URL link frame whose id is supplied by the caller, carrying a description and a URL.
 * It offers value equality over all three fields and Parcel round-tripping.
 */
package id3;

import android.os.Parcel;
import android.os.Parcelable;

import app.util.Checks;

/**
 * A URL link ID3 frame.
 */
public final class UrlFrame extends Id3Frame {

  /**
   * The description.
   */
  public final String description;

  /**
   * The url.
   */
  public final String url;

  public UrlFrame(String id, String description, String url) {
    super(id);
    this.description = description;
    this.url = url;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) return true;
    if (obj == null || getClass() != obj.getClass()) {
      return false;
    }
    UrlFrame other = (UrlFrame) obj;
    // The id takes part in equality because frames with different ids share this class. It is
    // dereferenced directly, so it must be non-null here and in hashCode.
    return id.equals(other.id)
        && Checks.areEqual(description, other.description)
        && Checks.areEqual(url, other.url);
  }

  @Override
  public int hashCode() {
    int result = 17;
    result = 31 * result + id.hashCode();
    result = 31 * result + (description != null ? description.hashCode() : 0);
    result = 31 * result + (url != null ? url.hashCode() : 0);
    return result;
  }

  @Override
  public String toString() {
    // The description is left out of the text.
    return id + ": url=" + url;
  }

  // Parcelable implementation.

  public static final Parcelable.Creator<UrlFrame> CREATOR = new Parcelable.Creator<UrlFrame>() {

    @Override
    public UrlFrame createFromParcel(Parcel in) {
      return new UrlFrame(in);
    }

    @Override
    public UrlFrame[] newArray(int size) {
      return new UrlFrame[size];
    }

  };

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    // The id is written first so the Parcel constructor can read it before calling super. The
    // order id, description, url must stay in step with that constructor.
    dest.writeString(id);
    dest.writeString(description);
    dest.writeString(url);
  }

  UrlFrame(Parcel in) {
    super(Checks.requireNonNull(in.readString()));
    // The description is read without a check, unlike the id and url.
    description = in.readString();
    url = Checks.requireNonNull(in.readString());
  }

}
