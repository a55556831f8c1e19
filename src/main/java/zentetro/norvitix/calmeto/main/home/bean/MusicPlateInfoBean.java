/*
 * Carries a list of music sections, each with a title, type, ratio and two lists of MusicListBean
 * items, so the whole structure can be passed as an Android Parcel. Writing and reading are
 * paired: writeToParcel emits fields in a fixed order and the Parcel constructor reads them back
 * in that same order, rebuilding each nested ListBean through its own CREATOR.
 */
package zentetro.norvitix.calmeto.main.home.bean;

import android.os.Parcel;
import android.os.Parcelable;

import zentetro.norvitix.calmeto.main.music.bean.MusicListBean;

import java.util.List;

public class MusicPlateInfoBean implements Parcelable {

    public List<ListBean> list;

    public MusicPlateInfoBean() {
    }

    public static class ListBean implements Parcelable {
        public String title;
        public String type;
        public String ratio;
        public List<MusicListBean> list;
        public List<MusicListBean> listMore;

        public ListBean() {
        }

        /**
         * Reads must follow writeToParcel's order exactly (title, type, ratio, list, listMore);
         * reordering either side shifts every later field.
         */
        protected ListBean(Parcel in) {
            title = in.readString();
            type = in.readString();
            ratio = in.readString();
            list = in.createTypedArrayList(MusicListBean.CREATOR);
            listMore = in.createTypedArrayList(MusicListBean.CREATOR);
        }

        public static final Creator<ListBean> CREATOR = new Creator<ListBean>() {
            @Override
            public ListBean createFromParcel(Parcel in) {
                return new ListBean(in);
            }

            @Override
            public ListBean[] newArray(int size) {
                return new ListBean[size];
            }
        };

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(title);
            dest.writeString(type);
            dest.writeString(ratio);
            // A null list is written as a -1 marker and comes back as null from
            // createTypedArrayList, so null survives the round trip.
            dest.writeTypedList(list);
            dest.writeTypedList(listMore);
        }
    }

    protected MusicPlateInfoBean(Parcel in) {
        // Each section is rebuilt through ListBean.CREATOR, matching the writeTypedList call in
        // writeToParcel.
        list = in.createTypedArrayList(ListBean.CREATOR);
    }

    public static final Creator<MusicPlateInfoBean> CREATOR = new Creator<MusicPlateInfoBean>() {
        @Override
        public MusicPlateInfoBean createFromParcel(Parcel in) {
            return new MusicPlateInfoBean(in);
        }

        @Override
        public MusicPlateInfoBean[] newArray(int size) {
            return new MusicPlateInfoBean[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(list);
    }
}
