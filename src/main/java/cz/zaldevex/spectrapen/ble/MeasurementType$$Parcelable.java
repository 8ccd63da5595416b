/*
 * Converts a MeasurementType to and from an Android Parcel through Parceler's wrapper interface.
 * writeToParcel and CREATOR each start a fresh IdentityCollection, and the static write and read
 * handle one object against that map. Write and read must keep the same field order (unit, index,
 * then text), because a Parcel is read back by position.
 */
package cz.zaldevex.spectrapen.ble;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class MeasurementType$$Parcelable
        implements Parcelable, ParcelWrapper<MeasurementType>
{

    private MeasurementType measurementType$$0;

    public MeasurementType$$Parcelable(MeasurementType measurementType$$2) {
        measurementType$$0 = measurementType$$2;
    }

    @Override
    public void writeToParcel(Parcel parcel$$0, int flags) {
        write(measurementType$$0, parcel$$0, flags, (new IdentityCollection()));
    }

    public static void write(MeasurementType measurementType$$1, Parcel parcel$$1, int flags, IdentityCollection identityMap$$0) {
        int identity$$0 = identityMap$$0 .getKey(measurementType$$1);
        // An object already written in this pass is stored as its identity key alone, so a
        // repeated reference costs one int and reads back as the same instance.
        if (identity$$0 != -1) {
            parcel$$1 .writeInt(identity$$0);
        } else {
            // On the first occurrence, the key returned by put is written first, then the fields.
            parcel$$1 .writeInt(identityMap$$0 .put(measurementType$$1));
            parcel$$1 .writeString(measurementType$$1 .unit);
            parcel$$1 .writeInt(measurementType$$1 .index);
            parcel$$1 .writeString(measurementType$$1 .text);
        }
    }

    @Override
    public MeasurementType getParcel() {
        return measurementType$$0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static MeasurementType read(Parcel parcel$$2, IdentityCollection identityMap$$1) {
        int identity$$1 = parcel$$2 .readInt();
        // A known key returns the instance built earlier; a key that is reserved but not yet
        // finished means a reference loop during construction, and that is rejected.
        if (identityMap$$1 .containsKey(identity$$1)) {
            if (identityMap$$1 .isReserved(identity$$1)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            }
            return ((MeasurementType) identityMap$$1 .get(identity$$1));
        } else {
            // The key is reserved and the empty instance registered before any field is read.
            int key$$0 = identityMap$$1 .reserve();
            MeasurementType measurementType$$3 = new MeasurementType();
            identityMap$$1 .put(key$$0, measurementType$$3);
            measurementType$$3 .unit = parcel$$2 .readString();
            measurementType$$3 .index = parcel$$2 .readInt();
            measurementType$$3 .text = parcel$$2 .readString();
            // The instance is also stored under the key read from the stream, so later occurrences
            // of that key return this same object.
            identityMap$$1 .put(identity$$1, measurementType$$3);
            return measurementType$$3;
        }
    }

    public static final Parcelable.Creator<MeasurementType$$Parcelable> CREATOR = (new Parcelable.Creator<MeasurementType$$Parcelable>() {

        @Override
        public MeasurementType$$Parcelable createFromParcel(Parcel parcel$$2) {
            return (new MeasurementType$$Parcelable(read(parcel$$2, (new IdentityCollection()))));
        }

        @Override
        public MeasurementType$$Parcelable[] newArray(int size) {
            return new MeasurementType$$Parcelable[size] ;
        }

    });

}
