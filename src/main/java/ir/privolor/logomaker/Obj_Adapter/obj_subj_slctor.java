/*
 * Parcelable record of a selectable subject, holding a title, a folder path, a first-image path
 * and a selection flag, so lists of them can pass between Android components.
 */
package ir.privolor.logomaker.Obj_Adapter;

import android.os.Parcel;
import android.os.Parcelable;

public class obj_subj_slctor implements Parcelable {
    public String title, folderPath, frstImg;
    public boolean isSlct = false;

    public obj_subj_slctor(String title, String folderPath, String frstImg) {
        this.title = title;
        this.folderPath = folderPath;
        this.frstImg = frstImg;
    }

    /**
     * Reads fields in the same order writeToParcel writes them; changing one order without the
     * other mixes up the strings.
     */
    protected obj_subj_slctor(Parcel in) {
        title = in.readString();
        folderPath = in.readString();
        frstImg = in.readString();
        isSlct = in.readByte() != 0;
    }

    public static final Creator<obj_subj_slctor> CREATOR = new Creator<obj_subj_slctor>() {
        @Override
        public obj_subj_slctor createFromParcel(Parcel in) {
            return new obj_subj_slctor(in);
        }

        @Override
        public obj_subj_slctor[] newArray(int size) {
            return new obj_subj_slctor[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(folderPath);
        dest.writeString(frstImg);
        // The flag travels as one byte, 1 for true and 0 for false.
        dest.writeByte((byte) (isSlct ? 1 : 0));
    }
}
