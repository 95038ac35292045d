/*
 * Immutable width-by-height pair in pixels, where -1 marks a dimension as unspecified; equality
 * and hashing compare both values.
 */
package app.util;

import androidx.core.util.Preconditions;

public final class Size
{
  public static final Size UNSPECIFIED = new Size(-1, -1);
  public static final Size ZERO = new Size(0, 0);
  private final int height;
  private final int width;
  
  // -1 marks a dimension as unspecified.
  public Size(int widthPixels, int heightPixels)
  {
    Preconditions.checkArgument((widthPixels == -1 || widthPixels >= 0) && (heightPixels == -1 || heightPixels >= 0));
    width = widthPixels;
    height = heightPixels;
  }
  
  public int getHeight()
  {
    return height;
  }
  
  public int getWidth()
  {
    return width;
  }
  
  @Override
  public boolean equals(Object obj)
  {
    if (obj == null) {
      return false;
    }
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Size)) {
      return false;
    }
    Size other = (Size)obj;
    return width == other.width && height == other.height;
  }
  
  @Override
  public int hashCode()
  {
    // Rotates width by 16 bits before the XOR with height, so 3x5 hashes to 196608 ^ 5 = 196613
    // while 5x3 gives 327683.
    return height ^ (width << 16 | width >>> 16);
  }
  
  @Override
  public String toString()
  {
    // Prints, for example, 3x5, or -1x-1 for UNSPECIFIED.
    return width + "x" + height;
  }
}
