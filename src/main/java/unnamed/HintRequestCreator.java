/*
 * Rebuilds a HintRequest from a SafeParcel-encoded Parcel. It reads the object header to learn
 * where this object's data ends, then loops over tagged fields and sends each field id to the
 * matching typed reader. Fields may arrive in any order, and any field that is absent keeps its
 * default. After checking that reading stopped exactly at the end offset, it passes the collected
 * values to the HintRequest constructor, with the field 1000 int first.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.auth.api.credentials.CredentialPickerConfig;
import com.google.android.gms.auth.api.credentials.HintRequest;
import com.google.android.gms.common.internal.safeparcel.SafeParcelReader;

public final class HintRequestCreator implements Parcelable.Creator {
  public final Object createFromParcel(Parcel parcel) {
    // The returned value is the end offset of this object's payload in the parcel, and it bounds
    // the loop below.
    int validateObjectHeader = SafeParcelReader.validateObjectHeader(parcel);
    CredentialPickerConfig credentialPickerConfig = null;
    boolean field2Flag = false;
    boolean field3Flag = false;
    String[] field4Strings = null;
    boolean field5Flag = false;
    String field6String = null;
    String field7String = null;
    // Holds field 1000 and stays 0 when the parcel does not carry it.
    int i = 0;
    while (parcel.dataPosition() < validateObjectHeader) {
      int readHeader = SafeParcelReader.readHeader(parcel);
      // The header packs both the field id and the field's size, so the same header value is
      // handed on to whichever reader is chosen.
      switch (SafeParcelReader.getFieldId(readHeader)) {
        case 1:
          credentialPickerConfig = (CredentialPickerConfig) SafeParcelReader.createParcelable(parcel, readHeader, CredentialPickerConfig.CREATOR);
          break;
        case 2:
          field2Flag = SafeParcelReader.readBoolean(parcel, readHeader);
          break;
        case 3:
          field3Flag = SafeParcelReader.readBoolean(parcel, readHeader);
          break;
        case 4:
          field4Strings = SafeParcelReader.createStringArray(parcel, readHeader);
          break;
        case 5:
          field5Flag = SafeParcelReader.readBoolean(parcel, readHeader);
          break;
        case 6:
          field6String = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 7:
          field7String = SafeParcelReader.createString(parcel, readHeader);
          break;
        case 1000:
          i = SafeParcelReader.readInt(parcel, readHeader);
          break;
        default:
          // Unknown ids are skipped by their encoded size, so extra fields do not stop the
          // remaining fields from being read.
          SafeParcelReader.skipUnknownField(parcel, readHeader);
          break;
      }
    }
    // Checks that the read position landed exactly on the end offset taken from the header.
    SafeParcelReader.ensureAtEnd(parcel, validateObjectHeader);
    return new HintRequest(i, credentialPickerConfig, field2Flag, field3Flag, field4Strings, field5Flag, field6String, field7String);
  }

  /**
   * Array factory required by Parcelable.Creator, and its slots start out null.
   */
  public final Object[] newArray(int i) {
    return new HintRequest[i];
  }
}
