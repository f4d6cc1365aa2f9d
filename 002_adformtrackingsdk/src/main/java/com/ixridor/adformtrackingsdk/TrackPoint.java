/*
 * Holds one tracking event (its names, order data, products and event type) and moves it across
 * process and app restarts. Name setters strip reserved characters and turn empty input into null.
 * The Parcel constructor and writeToParcel write and read fields in one fixed order, with a
 * presence flag before each nullable value. The static restoreInfo and saveInfo share one lock and
 * the isLoaded flag to move a whole list of track points into and out of a private file.
 * getEventName picks which stored name labels the event, based on the event type.
 */
package com.ixridor.adformtrackingsdk;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixridor.adformtrackingsdk.entities.DatabaseEntity;
import com.ixridor.adformtrackingsdk.entities.Order;
import com.ixridor.adformtrackingsdk.entities.ProductItem;
import com.ixridor.adformtrackingsdk.entities.Products;
import com.ixridor.adformtrackingsdk.interfaces.CustomVars;
import com.ixridor.adformtrackingsdk.utils.Utils;

import java.io.BufferedOutputStream;
import java.io.FileNotFoundException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The type starts as REGULAR, and products starts as an empty Products in both constructors, so
 * callers can add items at once; order stays null until it is set or a parameter is added.
 */
public class TrackPoint extends DatabaseEntity implements Serializable, CustomVars, Parcelable, Cloneable {

    protected String trackPointId;
    private String appName;
    private String sectionName;
    private Order order;
    private String parametersName;
    private Products products;
    private TrackType type = TrackType.REGULAR;
    private String ui;

    /**
     * Each constant carries the int that is written to a Parcel and read back through parseType.
     */
    public enum TrackType {
        UNDEFINED(-1),
        REGULAR(0),
        START(1),
        DOWNLOAD(2),
        UPDATE(3);

        int value;

        TrackType(int value){
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Any int not in -1..3 falls back to REGULAR, so an unknown value read from a Parcel never
         * yields null; for example, 7 gives REGULAR.
         */
        public static TrackType parseType(int value) {
            switch (value) {
                case -1:
                    return UNDEFINED;
                case 0:
                    return REGULAR;
                case 1:
                    return START;
                case 2:
                    return DOWNLOAD;
                case 3:
                    return UPDATE;
            }
            return REGULAR;
        }

        /**
         * Switches on the stored int: UNDEFINED and REGULAR have no fixed section name, and the
         * other three types return a fixed label.
         */
        public String sectionNameByType() {
            switch (value) {
                case -1:
                case 0: return null;
                case 1: return "Start";
                case 2: return "Download";
                case 3: return "Update";
            }
            return null;
        }
    }

    /**
     * Zero means unset; getLogTime then reports the current time instead.
     */
    private long logTime;

    TrackPoint() {
        products = new Products();
    }

    /**
     * The numeric id is kept as its decimal string; clone later parses it back with
     * Integer.parseInt.
     */
    public TrackPoint(long id) {
        this.trackPointId = String.valueOf(id);
        products = new Products();
    }

    void setTrackPointId(String trackPointId) {
        this.trackPointId = trackPointId;
    }

    public String getParametersName() {
        return parametersName;
    }

    public String getTrackPointId() {
        return trackPointId;
    }

    public String getAppName() {
        return appName;
    }

    public String getSectionName() {
        return sectionName;
    }

    public Products getProducts() {
        return products;
    }

    public void setProducts(Products products) {
        this.products = products;
    }

    /**
     * Null or empty input clears the name; any other input is stored after sanitizeString.
     * setAppName and setParametersName below follow the same rule.
     */
    public void setSectionName(String name) {
        if (Utils.isEmpty(name)) {
            sectionName = null;
        } else {
            sectionName = sanitizeString(name);
        }
    }

    public void setAppName(String name) {
        if (Utils.isEmpty(name)) {
            appName = null;
        } else {
            appName = sanitizeString(name);
        }
    }

    public void setParametersName(String name) {
        if (Utils.isEmpty(name)) {
            parametersName = null;
        } else {
            parametersName = sanitizeString(name);
        }
    }

    /**
     * Removes every character in the set | / < > ; @ & = % ? # and backslash; for example "a/b?c"
     * becomes "abc".
     */
    private String sanitizeString(String string) {
        if (string == null) {
            return null;
        }
        return string.replaceAll("[|/<>;@&=%?#\\\\]", "");
    }

    /**
     * Replaces the whole order content with the map's entries: it creates the Order if it is
     * missing, or clears it first. A null map leaves an empty Order rather than null.
     */
    @Deprecated
    public void setParameters(HashMap<String, String> parameters) {
        if (order == null) {
            order = new Order();
        } else {
            order.clear();
        }
        if (parameters != null) {
            Iterator<Map.Entry<String, String>> it = parameters.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                order.addValueByKey(pairs.getKey(), pairs.getValue());
            }
        }
    }

    /**
     * Creates the Order when it is missing, so a first call on a fresh track point does not fail.
     */
    @Deprecated
    public void addParameter(String name, String value) {
        if (order == null) {
            order = new Order();
        }
        order.addValueByKey(name, value);
    }

    /**
     * Recreates products when it is null, which can happen after setProducts(null) or after
     * reading a Parcel that had no products.
     */
    public void addProductItem(ProductItem productItem) {
        if (products == null)
            products = new Products();
        products.addProductItem(productItem);
    }

    public void clearProductItems() {
        if (products == null)
            products = new Products();
        products.clearProductItems();
    }

    public Order getOrder() {
        return order;
    }

    public void setOrder(Order order) {
        this.order = order;
    }

    public TrackType getType() {
        return type;
    }

    protected void setType(TrackType type) {
        this.type = type;
    }

    /*
            Parcelable implementation
         */
    protected TrackPoint(Parcel in) {
        // The reads must match the order of writes in writeToParcel exactly; each nullable field
        // is preceded by an int flag, where 1 means a value follows.
        super(in);
        trackPointId = in.readInt() == 1 ? in.readString() : null;
        appName = in.readInt() == 1 ? in.readString() : null;
        sectionName = in.readInt() == 1 ? in.readString() : null;
        parametersName = in.readInt() == 1 ? in.readString() : null;
        order = in.readInt() == 1 ? (Order) in.readParcelable(Order.class.getClassLoader()) : null;
        products = in.readInt() == 1 ? (Products) in.readParcelable(Products.class.getClassLoader()) : null;
        // The type is always written last, as its raw int, with no presence flag.
        type = TrackType.parseType(in.readInt());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The superclass state is written first, which matches super(in) in the Parcel
        // constructor.
        super.writeToParcel(dest, flags);
        if (trackPointId == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeString(trackPointId);
        }

        if (appName == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeString(appName);
        }

        if (sectionName == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeString(sectionName);
        }

        if (parametersName == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeString(parametersName);
        }

        if (order == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeParcelable(order, flags);
        }

        if (products == null) dest.writeInt(0);
        else {
            dest.writeInt(1);
            dest.writeParcelable(products, flags);
        }

        dest.writeInt(type.getValue());
    }

    public static final Parcelable.Creator<TrackPoint> CREATOR = new Parcelable.Creator<TrackPoint>() {
        @Override
        public TrackPoint createFromParcel(Parcel in) {
            return new TrackPoint(in);
        }

        @Override
        public TrackPoint[] newArray(int size) {
            return new TrackPoint[size];
        }
    };

    /*
        End of Parcelable implementation
         */

    @Override
    public TrackPoint clone() throws CloneNotSupportedException {
        TrackPoint trackPoint = null;
        try {
            // A null or non-numeric id throws NumberFormatException, which is turned into
            // CloneNotSupportedException below.
            int id = Integer.parseInt(trackPointId);
            trackPoint = new TrackPoint(id);
            // The names go through the setters again; that does no harm, because sanitized text
            // has nothing left to strip.
            trackPoint.setAppName(appName);
            trackPoint.setParametersName(parametersName);
            trackPoint.setSectionName(sectionName);
            // Order and Products are rebuilt through their copy constructors instead of sharing
            // the references.
            trackPoint.setOrder(new Order(order));
            trackPoint.setProducts(new Products(products));
            trackPoint.setType(TrackType.parseType(type.getValue()));
        } catch (NumberFormatException e) {
         throw new CloneNotSupportedException("Error parsing track point id");
        }
        return trackPoint;
    }

    @Override
    public String toString() {
        return "TrackPoint{"
                + "trackPointId='" + trackPointId + '\''
                + ", appName='" + appName + '\''
                + ", sectionName='" + sectionName + '\''
                + ", order=" + order + '\''
                + ", parametersName='" + parametersName + '\''
                + ", products=" + products
                + "}";
    }

    /**
     * staticLock serializes restoreInfo and saveInfo across all instances; isLoaded is true after
     * a restore and false after a save.
     */
    private static final String PERSISTED_INFO_FILENAME = "AdformTrackingSdk.info";
    private static final Object staticLock = new Object();
    private static boolean isLoaded = false;

    public static boolean isLoaded() {
        return isLoaded;
    }

    @SuppressWarnings("unchecked")
    public static void restoreInfo(Context context, List<TrackPoint> list) {
        // A null context or list makes the method do nothing, and isLoaded is left unchanged.
        if (context == null || list == null) return;

        ObjectInputStream input = null;
        ArrayList<TrackPoint> readed = null;
        synchronized (staticLock) {
            try {
                input = new ObjectInputStream(context.openFileInput(PERSISTED_INFO_FILENAME));
                readed = (ArrayList<TrackPoint>) input.readObject();
                Utils.w("Restored: " + readed);
            } catch (FileNotFoundException e) {
                // No persisted info yet
            } catch (Exception e) {
                Utils.d("Got unexpected exception: " + e.toString());
            } finally {
                Utils.closeQuietly(input);
                // The file is deleted and isLoaded is set even when reading failed, so a persisted
                // list is restored at most once.
                context.deleteFile(PERSISTED_INFO_FILENAME);
                isLoaded = true;
            }
            // Restored items are appended to the caller's list; items already in it are kept.
            if (readed != null) {
                list.addAll(readed);
            }
        }
    }

    public static void saveInfo(Context context, List<TrackPoint> list) {
        if (context == null || list == null) return;
        ObjectOutputStream out = null;
        synchronized (staticLock) {
            try {
                out = new ObjectOutputStream(new BufferedOutputStream(
                        context.openFileOutput(PERSISTED_INFO_FILENAME, Context.MODE_PRIVATE)));
                // A copy of the list is written into a new ArrayList, so the stored object is
                // always an ArrayList, which is the type restoreInfo casts to.
                out.writeObject(new ArrayList<TrackPoint>(list));
                Utils.w("Saved: " + list);
            } catch (Exception e) {
                Utils.d("Got unexpected exception: " + e.toString());
            } finally {
                // This runs whether or not the write succeeded, so a later isLoaded check reports
                // false until the next restore.
                isLoaded = false;
                Utils.closeQuietly(out);
            }
        }
    }

    @Override
    public String getEventName() {
        // START events use a fixed "Start" and REGULAR events use the section name; every other
        // type, UNDEFINED included, uses parametersName.
        if (getType() == TrackType.START) {
            return "Start";
        } else if (getType() == TrackType.REGULAR) {
            return getSectionName();
        } else {
            return parametersName;
        }

    }

    @Override
    public long getLogTime() {
        // With no log time stored, each call returns a fresh timestamp, so two calls can differ.
        if(logTime == 0){
            return now();
        }
        return logTime;
    }

    /**
     * Kept as a separate protected method so that a subclass can supply its own clock.
     */
    protected long now(){
        return System.currentTimeMillis();
    }

    @Override
    public int getValueToSum() {
        return 0;
    }

    @Override
    public String getUi() {
        return ui;
    }
}
