/*
 * Parcels and unparcels a DevicesDb for Android's Parcel mechanism. write emits the record's
 * fields in a fixed order and read consumes them in exactly the same order, so the two must change
 * together. Each top-level call uses its own IdentityCollection to track objects already written
 * or read. A repeated reference is written as its key alone and read back as the same instance.
 * Each Float list is written as a size, or -1 for null, followed by a flag and a value per
 * element.
 */
package cz.zaldevex.spectrapen.db;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Date;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DevicesDb$$Parcelable
    implements Parcelable, ParcelWrapper<cz.zaldevex.spectrapen.db.DevicesDb>
{

  /**
   * The wrapped record, returned unchanged by getParcel.
   */
  private cz.zaldevex.spectrapen.db.DevicesDb devicesDb$$0;
  public static final Parcelable.Creator<DevicesDb$$Parcelable> CREATOR = new Parcelable.Creator<DevicesDb$$Parcelable>() {

    // Each unparcel starts with an empty identity collection, so keys only have meaning within one
    // parcel.
    public DevicesDb$$Parcelable createFromParcel(Parcel parcel$$3) {
      return new DevicesDb$$Parcelable(DevicesDb$$Parcelable.read(parcel$$3, new IdentityCollection()));
    }

    public DevicesDb$$Parcelable[] newArray(int size) {
      return new DevicesDb$$Parcelable[size] ;
    }

  }
  ;

  public DevicesDb$$Parcelable(cz.zaldevex.spectrapen.db.DevicesDb devicesDb$$2) {
    devicesDb$$0 = devicesDb$$2;
  }

  public int describeContents() {
    return  0;
  }

  public void writeToParcel(Parcel parcel$$4, int flags) {
    // A fresh identity collection per write matches the fresh one used in createFromParcel.
    write(devicesDb$$0, parcel$$4, flags, new IdentityCollection());
  }

  public static void write(cz.zaldevex.spectrapen.db.DevicesDb devicesDb$$3, Parcel parcel$$5, int flags, IdentityCollection identityCollection$$1) {
    // getKey returns -1 for an object not yet written in this pass.
    int identity$$0 = identityCollection$$1 .getKey(devicesDb$$3);
    if (identity$$0 != -1) {
      // A repeated reference writes only its key. read finds that key already registered and
      // returns the same object.
      parcel$$5 .writeInt(identity$$0);
    } else {
      // The newly assigned key goes first, so read can register the object under it before reading
      // any fields.
      parcel$$5 .writeInt(identityCollection$$1 .put(devicesDb$$3));
      if (devicesDb$$3 .waveLengths == null) {
        // -1 marks a null list and keeps it distinct from an empty list, which writes 0. For
        // example, the list [1.5, null] writes 2, then 1 and 1.5, then -1.
        parcel$$5 .writeInt(-1);
      } else {
        parcel$$5 .writeInt(devicesDb$$3 .waveLengths.size());
        for (Float float$$0 : devicesDb$$3 .waveLengths) {
          if (float$$0 == null) {
            parcel$$5 .writeInt(-1);
          } else {
            parcel$$5 .writeInt(1);
            parcel$$5 .writeFloat(float$$0);
          }
        }
      }
      if (devicesDb$$3 .scopeValues == null) {
        parcel$$5 .writeInt(-1);
      } else {
        parcel$$5 .writeInt(devicesDb$$3 .scopeValues.size());
        for (Float float$$1 : devicesDb$$3 .scopeValues) {
          if (float$$1 == null) {
            parcel$$5 .writeInt(-1);
          } else {
            parcel$$5 .writeInt(1);
            parcel$$5 .writeFloat(float$$1);
          }
        }
      }
      if (devicesDb$$3 .correctedValues == null) {
        parcel$$5 .writeInt(-1);
      } else {
        parcel$$5 .writeInt(devicesDb$$3 .correctedValues.size());
        for (Float float$$2 : devicesDb$$3 .correctedValues) {
          if (float$$2 == null) {
            parcel$$5 .writeInt(-1);
          } else {
            parcel$$5 .writeInt(1);
            parcel$$5 .writeFloat(float$$2);
          }
        }
      }
      // Scalar fields are interleaved with the lists, and read relies on this exact sequence.
      // Reordering either side shifts every later value.
      parcel$$5 .writeDouble(devicesDb$$3 .latitude);
      parcel$$5 .writeFloat(devicesDb$$3 .temperature);
      parcel$$5 .writeLong(devicesDb$$3 .id);
      if (devicesDb$$3 .originalValues == null) {
        parcel$$5 .writeInt(-1);
      } else {
        parcel$$5 .writeInt(devicesDb$$3 .originalValues.size());
        for (Float float$$3 : devicesDb$$3 .originalValues) {
          if (float$$3 == null) {
            parcel$$5 .writeInt(-1);
          } else {
            parcel$$5 .writeInt(1);
            parcel$$5 .writeFloat(float$$3);
          }
        }
      }
      parcel$$5 .writeInt(devicesDb$$3 .integrationTime);
      // The Date goes through Java serialization, so a null date is written and read back as null.
      parcel$$5 .writeSerializable(devicesDb$$3 .measurementDate);
      parcel$$5 .writeString(devicesDb$$3 .mac);
      parcel$$5 .writeDouble(devicesDb$$3 .longitude);
    }
  }

  public cz.zaldevex.spectrapen.db.DevicesDb getParcel() {
    return devicesDb$$0;
  }

  public static cz.zaldevex.spectrapen.db.DevicesDb read(Parcel parcel$$6, IdentityCollection identityCollection$$3) {
    int identity$$1 = parcel$$6 .readInt();
    // A key already present means this record was seen earlier in the same parcel.
    if (identityCollection$$3 .containsKey(identity$$1)) {
      if (identityCollection$$3 .isReserved(identity$$1)) {
        // A key that is still only reserved belongs to an object whose fields are still being
        // read, so returning it would hand back a half-built record.
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      }
      return ((cz.zaldevex.spectrapen.db.DevicesDb) identityCollection$$3 .get(identity$$1));
    }
    // The new record is registered before its fields are read, so its slot exists while it is
    // under construction.
    int key$$22 = identityCollection$$3 .reserve();
    cz.zaldevex.spectrapen.db.DevicesDb devicesDb$$4 = new cz.zaldevex.spectrapen.db.DevicesDb();
    identityCollection$$3 .put(key$$22, devicesDb$$4);
    ArrayList<Float> waveLengths$$0;
    int size$$3 = parcel$$6 .readInt();
    // A negative size restores null rather than an empty list.
    if (size$$3 < 0) {
      waveLengths$$0 = null;
    } else {
      waveLengths$$0 = new ArrayList<Float>(size$$3);
      for (int i$$4 = 0; i$$4 < size$$3; i$$4++) {
        Float float$$4;
        // Each element starts with a flag. A negative flag means a null Float, and no float value
        // follows it.
        if ((parcel$$6 .readInt()) < 0) {
          float$$4 = null;
        } else {
          float$$4 = parcel$$6 .readFloat();
        }
        waveLengths$$0 .add(float$$4);
      }
    }
    devicesDb$$4 .waveLengths = waveLengths$$0;
    ArrayList<Float> scopeValues$$0;
    int size$$4 = parcel$$6 .readInt();
    if (size$$4 < 0) {
      scopeValues$$0 = null;
    } else {
      scopeValues$$0 = new ArrayList<Float>(size$$4);
      for (int i$$5 = 0; i$$5 < size$$4; i$$5++) {
        Float float$$5;
        if ((parcel$$6 .readInt()) < 0) {
          float$$5 = null;
        } else {
          float$$5 = parcel$$6 .readFloat();
        }
        scopeValues$$0 .add(float$$5);
      }
    }
    devicesDb$$4 .scopeValues = scopeValues$$0;
    ArrayList<Float> correctedValues$$0;
    int size$$5 = parcel$$6 .readInt();
    if (size$$5 < 0) {
      correctedValues$$0 = null;
    } else {
      correctedValues$$0 = new ArrayList<Float>(size$$5);
      for (int i$$6 = 0; i$$6 < size$$5; i$$6++) {
        Float float$$6;
        if ((parcel$$6 .readInt()) < 0) {
          float$$6 = null;
        } else {
          float$$6 = parcel$$6 .readFloat();
        }
        correctedValues$$0 .add(float$$6);
      }
    }
    devicesDb$$4 .correctedValues = correctedValues$$0;
    devicesDb$$4 .latitude = parcel$$6 .readDouble();
    devicesDb$$4 .temperature = parcel$$6 .readFloat();
    devicesDb$$4 .id = parcel$$6 .readLong();
    ArrayList<Float> originalValues$$0;
    int size$$6 = parcel$$6 .readInt();
    if (size$$6 < 0) {
      originalValues$$0 = null;
    } else {
      originalValues$$0 = new ArrayList<Float>(size$$6);
      for (int i$$7 = 0; i$$7 < size$$6; i$$7++) {
        Float float$$7;
        if ((parcel$$6 .readInt()) < 0) {
          float$$7 = null;
        } else {
          float$$7 = parcel$$6 .readFloat();
        }
        originalValues$$0 .add(float$$7);
      }
    }
    devicesDb$$4 .originalValues = originalValues$$0;
    devicesDb$$4 .integrationTime = parcel$$6 .readInt();
    devicesDb$$4 .measurementDate = ((Date) parcel$$6 .readSerializable());
    devicesDb$$4 .mac = parcel$$6 .readString();
    devicesDb$$4 .longitude = parcel$$6 .readDouble();
    // Registering under the key from the parcel lets later references to the same key resolve to
    // this object.
    identityCollection$$3 .put(identity$$1, devicesDb$$4);
    return devicesDb$$4;
  }

}
