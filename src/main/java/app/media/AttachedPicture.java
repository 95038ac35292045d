/*
 * Holds one embedded picture (type code, MIME type, description, width, height, colour depth,
 * colour count and raw image bytes) as an immutable value. Instances come from three places: the
 * public constructor, readFrom (which pulls fields in a fixed order from an A_2 reader), or the
 * Parcel constructor. writeToParcel writes fields in exactly the order the Parcel constructor
 * reads them back, so the two must change together. equals and hashCode both cover all eight
 * fields, comparing the bytes by content. D, q and z are the x_2.b_2 methods; they hand the
 * object, or its bytes and type, to y_2 or a builder.
 */
package app.media;

import a0.q_2;
import a0.w_2;
import a0.x_2;
import a0.y_2;
import a0.z_2;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.common.base.Charsets;

import app.util.A_2;
import app.util.L_2;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public final class AttachedPicture implements x_2.b_2 {

    public final String mimeType;
    public final String description;
    public final int width;
    public final int height;
    public final int colorDepth;
    public final int colorCount;
    /**
     * Compared and hashed by content through Arrays.equals and Arrays.hashCode, not by reference.
     */
    public final byte[] pictureData;
    public final int pictureType;


    public AttachedPicture(int pictureType, String mimeType, String description, int width, int height, int colorDepth, int colorCount, byte[] pictureData) {
        this.pictureType = pictureType;
        this.mimeType = mimeType;
        this.description = description;
        this.width = width;
        this.height = height;
        this.colorDepth = colorDepth;
        this.colorCount = colorCount;
        this.pictureData = pictureData;
    }

    /**
     * The wire order is fixed: type, MIME length, MIME, description length, description, width,
     * height, depth, colour count, data length, data. Each length is read from reader.p()
     * immediately before the content it sizes, so reordering any read shifts every later field.
     */
    public static AttachedPicture readFrom(A_2 reader) {
        int picType = reader.p();
        int mimeLen = reader.p();
        // The MIME bytes are decoded as US-ASCII and then passed through z_2.r. The description
        // takes a different path, reader.D with its own length.
        String mime = z_2.r(reader.E(mimeLen, Charsets.US_ASCII));
        int desLen = reader.p();
        String description = reader.D(desLen);
        int picWidth = reader.p();
        int picHeight = reader.p();
        int picColorDepth = reader.p();
        int colorCount = reader.p();
        int picDataLen = reader.p();
        byte[] picData = readPictureData(reader, picDataLen);
        return new AttachedPicture(picType, mime, description, picWidth, picHeight, picColorDepth, colorCount, picData);
    }

    /**
     * Lengths up to 8192 get one exact-size array. Larger ones are copied through a reusable
     * 8192-byte buffer. A length of 0 yields an empty array. A negative length reaches new byte[]
     * and throws NegativeArraySizeException.
     */
    private static byte[] readPictureData(A_2 reader, int length) {
        final int chunkSize = 8192;
        if (length <= chunkSize) {
            byte[] data = new byte[length];
            reader.l(data, 0, length);
            return data;
        }
        // Read in chunks so memory grows only with the bytes actually present.
        ByteArrayOutputStream out = new ByteArrayOutputStream(chunkSize);
        byte[] chunk = new byte[chunkSize];
        int remaining = length;
        // Worked example for length 20000: the counts are 8192, then 8192, then 3616, leaving
        // remaining at 0. The output then holds exactly 20000 bytes.
        while (remaining > 0) {
            int count = Math.min(remaining, chunkSize);
            reader.l(chunk, 0, count);
            out.write(chunk, 0, count);
            remaining -= count;
        }
        return out.toByteArray();
    }

    @Override
    public byte[] D() {
        return y_2.a(this);
    }

    @Override
    public int describeContents() {

        // 0 means the parcel carries no file descriptors.
        return 0;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || AttachedPicture.class != o.getClass()) {
            return false;
        }
        AttachedPicture other = (AttachedPicture) o;
        // All eight fields must match for equality, the same set that hashCode folds in, which
        // keeps the equals/hashCode contract.
        if (this.pictureType == other.pictureType && this.mimeType.equals(other.mimeType) && this.description.equals(other.description) && this.width == other.width && this.height == other.height && this.colorDepth == other.colorDepth && this.colorCount == other.colorCount && Arrays.equals(this.pictureData, other.pictureData)) {
            return true;
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Starts from 527 (17 × 31) and applies acc × 31 + field for each field in equals order.
        // Example: the first step is (527 + pictureType) × 31.
        return ((((((((((((((527 + this.pictureType) * 31) + this.mimeType.hashCode()) * 31) + this.description.hashCode()) * 31) + this.width) * 31) + this.height) * 31) + this.colorDepth) * 31) + this.colorCount) * 31) + Arrays.hashCode(this.pictureData);
    }

    @Override
    public q_2 q() {
        return y_2.b(this);
    }

    public String toString() {
        // Only the MIME type and description are shown. Dimensions and the image bytes are left
        // out of the text.
        return "Picture: mimeType=" + this.mimeType + ", description=" + this.description ;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order int, string, string, four ints, byte array must match the reads in the Parcel
        // constructor below; any change here needs the same change there.
        dest.writeInt(this.pictureType);
        dest.writeString(this.mimeType);
        dest.writeString(this.description);
        dest.writeInt(this.width);
        dest.writeInt(this.height);
        dest.writeInt(this.colorDepth);
        dest.writeInt(this.colorCount);
        dest.writeByteArray(this.pictureData);

    }

    @Override
    public void z(w_2.b_2 builder) {
        // Only the image bytes and the picture type are passed on. The other fields are not given
        // to the builder.
        builder.J(pictureData, pictureType);
    }


    /**
     * Package-private, so it is reached only through CREATOR. Each read consumes the value written
     * at the matching position in writeToParcel.
     */
    AttachedPicture(Parcel in) {
        this.pictureType = in.readInt();
        this.mimeType = (String) L_2.h(in.readString());
        this.description = (String) L_2.h(in.readString());
        this.width = in.readInt();
        this.height = in.readInt();
        this.colorDepth = in.readInt();
        this.colorCount = in.readInt();
        this.pictureData = (byte[]) L_2.h(in.createByteArray());
    }

    /**
     * Android finds this static field by the name CREATOR when unmarshalling. newArray returns an
     * array whose slots are all null.
     */
    public static final Parcelable.Creator<AttachedPicture> CREATOR = new Parcelable.Creator<AttachedPicture>() {
        @Override
        public AttachedPicture createFromParcel(Parcel source) {
            return new AttachedPicture(source);
        }

        @Override
        public AttachedPicture[] newArray(int size) {
            return new AttachedPicture[size];
        }
    };
}
