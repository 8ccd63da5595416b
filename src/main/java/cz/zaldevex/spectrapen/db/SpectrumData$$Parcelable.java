/*
 * Turns a SpectrumData into the flat sequence of ints, floats, doubles and other values an Android
 * Parcel carries, and rebuilds it on the other side. writeToParcel and CREATOR are the Android
 * entry points, and both hand off to the static write and read. Those two must visit the fields in
 * exactly the same order, because a Parcel holds no field names and any mismatch shifts every
 * later value. An IdentityCollection passed through one call tree lets each instance be written
 * once and referred to afterwards by an integer key.
 */
package cz.zaldevex.spectrapen.db;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SpectrumData$$Parcelable
    implements Parcelable, ParcelWrapper<cz.zaldevex.spectrapen.db.SpectrumData>
{

  /**
   * The wrapped measurement: set by the constructor, serialized by writeToParcel and returned
   * unchanged by getParcel.
   */
  private cz.zaldevex.spectrapen.db.SpectrumData spectrumData$$0;
  /**
   * Android finds this public static field by name to rebuild the wrapper from a Parcel; newArray
   * only allocates an empty array of wrappers.
   */
  public static final Parcelable.Creator<cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable> CREATOR = new Parcelable.Creator<cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable>()
  {


    @Override
    public cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable createFromParcel(Parcel parcel$$3)
    {
      // Each top-level unparcel starts a fresh IdentityCollection, so keys read here are matched
      // only against objects created during this same read.
      return new cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable(read(parcel$$3, new IdentityCollection()));
    }

    @Override
    public cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable[] newArray(int size)
    {
      return new cz.zaldevex.spectrapen.db.SpectrumData$$Parcelable[size];
    }

  }
  ;

  public SpectrumData$$Parcelable(cz.zaldevex.spectrapen.db.SpectrumData spectrumData$$1) {
    spectrumData$$0 = spectrumData$$1;
  }

  @Override
  public void writeToParcel(Parcel parcel$$0, int flags) {
    // Writing likewise starts a new identity map per call, so keys are numbered from scratch for
    // each Parcel.
    write(spectrumData$$0, parcel$$0, flags, new IdentityCollection());
  }

  public static void write(cz.zaldevex.spectrapen.db.SpectrumData spectrumData$$2, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
    // getKey gives -1 for an object not yet written. A known object is written as its key alone,
    // and read then returns the instance it already rebuilt for that key instead of reading
    // fields.
    int key$$0 = identityMap$$0 .getKey(spectrumData$$2);
    if (key$$0 != -1) {
      parcel$$1 .writeInt(key$$0);
    } else {
      // A new object is registered first and its fresh key written as a header, so the reader can
      // store the instance it creates under that same key before the field values follow.
      parcel$$1 .writeInt(identityMap$$0 .put(spectrumData$$2));
      // Each Float list is encoded as a length, or -1 for a null list, followed by a flag for each
      // element (-1 for null, 1 for present) and the float when present. For example, [1.5, null]
      // becomes 2, 1, 1.5f, -1, and an empty list is just 0.
      if (spectrumData$$2.waveLengths == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .waveLengths .size());
        for (java.lang.Float float$$0 : spectrumData$$2 .waveLengths) {
          if (float$$0 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$0);
          }
        }
      }
      if (spectrumData$$2.scopeValues == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .scopeValues .size());
        for (java.lang.Float float$$1 : spectrumData$$2 .scopeValues) {
          if (float$$1 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$1);
          }
        }
      }
      if (spectrumData$$2.correctedValues == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .correctedValues .size());
        for (java.lang.Float float$$2 : spectrumData$$2 .correctedValues) {
          if (float$$2 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$2);
          }
        }
      }
      // Scalars sit between the lists in the fixed order that read uses: latitude here, longitude
      // last, not next to each other. Moving either line on one side only corrupts everything
      // after it.
      parcel$$1 .writeDouble(spectrumData$$2.latitude);
      if (spectrumData$$2.valuesInUnits == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .valuesInUnits .size());
        for (java.lang.Float float$$3 : spectrumData$$2 .valuesInUnits) {
          if (float$$3 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$3);
          }
        }
      }
      // The Date goes through Java serialization and comes back through a cast to java.util.Date
      // in read.
      parcel$$1 .writeSerializable(spectrumData$$2.measurementDate);
      parcel$$1 .writeFloat(spectrumData$$2.cct);
      // writeString accepts a null name and readString returns null for it, so a missing name
      // survives the round trip.
      parcel$$1 .writeString(spectrumData$$2.name);
      parcel$$1 .writeFloat(spectrumData$$2.temperature);
      if (spectrumData$$2.xy_cie == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .xy_cie .size());
        for (java.lang.Float float$$4 : spectrumData$$2 .xy_cie) {
          if (float$$4 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$4);
          }
        }
      }
      parcel$$1 .writeLong(spectrumData$$2.id);
      if (spectrumData$$2.originalValues == null) {
        parcel$$1 .writeInt(-1);
      } else {
        parcel$$1 .writeInt(spectrumData$$2 .originalValues .size());
        for (java.lang.Float float$$5 : spectrumData$$2 .originalValues) {
          if (float$$5 == null) {
            parcel$$1 .writeInt(-1);
          } else {
            parcel$$1 .writeInt(1);
            parcel$$1 .writeFloat(float$$5);
          }
        }
      }
      // integrationTime travels as its stored int, not converted to milliseconds or seconds.
      parcel$$1 .writeInt(spectrumData$$2.integrationTime);
      parcel$$1 .writeDouble(spectrumData$$2.longitude);
    }
  }

  @Override
  public cz.zaldevex.spectrapen.db.SpectrumData getParcel() {
    return spectrumData$$0;
  }

  /**
   * Reads one SpectrumData in the layout write produces: first the identity key, then, for a first
   * occurrence, every field in write's order.
   */
  public static cz.zaldevex.spectrapen.db.SpectrumData read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
    int key$$1 = parcel$$2 .readInt();
    if (identityMap$$1 .containsKey(key$$1)) {
      // A reserved key means this instance is still being built higher up the same read, so
      // returning it would hand out a half-filled object; the read treats that as a loop and
      // aborts.
      if (identityMap$$1 .isReserved(key$$1)) {
        throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
      } else {
        // A key that is already filled in means the same instance was written earlier in this
        // Parcel; returning it keeps shared references shared.
        return ((cz.zaldevex.spectrapen.db.SpectrumData) identityMap$$1 .get(key$$1));
      }
    } else {
      // The empty instance is stored under a reserved local key before any field is read, so the
      // identity map knows about it while its fields are still being filled.
      int localKey = identityMap$$1 .reserve();
      cz.zaldevex.spectrapen.db.SpectrumData spectrumData$$3 = new cz.zaldevex.spectrapen.db.SpectrumData();
      identityMap$$1 .put(localKey, spectrumData$$3);
      // A negative size stands for a null list and leaves the field null. Otherwise exactly size
      // flags follow, each with a float unless it is negative, so a size of 3 consumes three flags
      // plus one float for each non-negative flag.
      int size$$1 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$0;
      if (size$$1 < 0) {
        arrayList$$0 = null;
      } else {
        arrayList$$0 = new java.util.ArrayList<java.lang.Float>(size$$1);
        for (int i$$1 = 0; i$$1 < size$$1; i$$1++) {
          int progCount$$2 = parcel$$2 .readInt();
          java.lang.Float float$$6;
          if (progCount$$2 < 0) {
            float$$6 = null;
          } else {
            float$$6 = parcel$$2 .readFloat();
          }
          arrayList$$0 .add(float$$6);
        }
      }
      spectrumData$$3.waveLengths = arrayList$$0;
      int size$$3 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$1;
      if (size$$3 < 0) {
        arrayList$$1 = null;
      } else {
        arrayList$$1 = new java.util.ArrayList<java.lang.Float>(size$$3);
        for (int i$$2 = 0; i$$2 < size$$3; i$$2++) {
          int progCount$$3 = parcel$$2 .readInt();
          java.lang.Float float$$7;
          if (progCount$$3 < 0) {
            float$$7 = null;
          } else {
            float$$7 = parcel$$2 .readFloat();
          }
          arrayList$$1 .add(float$$7);
        }
      }
      spectrumData$$3.scopeValues = arrayList$$1;
      int size$$5 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$2;
      if (size$$5 < 0) {
        arrayList$$2 = null;
      } else {
        arrayList$$2 = new java.util.ArrayList<java.lang.Float>(size$$5);
        for (int i$$3 = 0; i$$3 < size$$5; i$$3++) {
          int progCount$$4 = parcel$$2 .readInt();
          java.lang.Float float$$8;
          if (progCount$$4 < 0) {
            float$$8 = null;
          } else {
            float$$8 = parcel$$2 .readFloat();
          }
          arrayList$$2 .add(float$$8);
        }
      }
      spectrumData$$3.correctedValues = arrayList$$2;
      spectrumData$$3.latitude = parcel$$2 .readDouble();
      int size$$7 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$3;
      if (size$$7 < 0) {
        arrayList$$3 = null;
      } else {
        arrayList$$3 = new java.util.ArrayList<java.lang.Float>(size$$7);
        for (int i$$4 = 0; i$$4 < size$$7; i$$4++) {
          int progCount$$5 = parcel$$2 .readInt();
          java.lang.Float float$$9;
          if (progCount$$5 < 0) {
            float$$9 = null;
          } else {
            float$$9 = parcel$$2 .readFloat();
          }
          arrayList$$3 .add(float$$9);
        }
      }
      spectrumData$$3.valuesInUnits = arrayList$$3;
      // readSerializable returns Object, hence the cast; any other serialized type in this slot
      // would throw ClassCastException.
      spectrumData$$3.measurementDate = ((java.util.Date) parcel$$2 .readSerializable());
      spectrumData$$3.cct = parcel$$2 .readFloat();
      spectrumData$$3.name = parcel$$2 .readString();
      spectrumData$$3.temperature = parcel$$2 .readFloat();
      int size$$9 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$4;
      if (size$$9 < 0) {
        arrayList$$4 = null;
      } else {
        arrayList$$4 = new java.util.ArrayList<java.lang.Float>(size$$9);
        for (int i$$5 = 0; i$$5 < size$$9; i$$5++) {
          int progCount$$6 = parcel$$2 .readInt();
          java.lang.Float float$$10;
          if (progCount$$6 < 0) {
            float$$10 = null;
          } else {
            float$$10 = parcel$$2 .readFloat();
          }
          arrayList$$4 .add(float$$10);
        }
      }
      spectrumData$$3.xy_cie = arrayList$$4;
      spectrumData$$3.id = parcel$$2 .readLong();
      int size$$11 = parcel$$2 .readInt();
      java.util.ArrayList<java.lang.Float> arrayList$$5;
      if (size$$11 < 0) {
        arrayList$$5 = null;
      } else {
        arrayList$$5 = new java.util.ArrayList<java.lang.Float>(size$$11);
        for (int i$$6 = 0; i$$6 < size$$11; i$$6++) {
          int progCount$$7 = parcel$$2 .readInt();
          java.lang.Float float$$11;
          if (progCount$$7 < 0) {
            float$$11 = null;
          } else {
            float$$11 = parcel$$2 .readFloat();
          }
          arrayList$$5 .add(float$$11);
        }
      }
      spectrumData$$3.originalValues = arrayList$$5;
      spectrumData$$3.integrationTime = parcel$$2 .readInt();
      spectrumData$$3.longitude = parcel$$2 .readDouble();
      // The finished instance is also stored under the key the sender wrote, which is the key that
      // later back references in this Parcel carry.
      identityMap$$1 .put(key$$1, spectrumData$$3);
      return spectrumData$$3;
    }
  }

  @Override
  public int describeContents() {
    // Returning 0 tells Android the Parcel carries no file descriptors.
    return 0;
  }

}
