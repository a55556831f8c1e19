/*
 * Keeps a tab whose content is a native view rather than a web page, rebuilt from a saved Bundle.
 * The constructor copies the bundle and reads the title, url and view-type id from it. On first
 * use, getView creates the view from that bundle through the provider held by TabController.
 * saveState writes the bundle back with the type id, title and url, so a saved tab can be restored
 * again through the same path.
 */
package zentetro.norvitix.video.downloader.tab;

import android.content.Context;
import android.os.Bundle;

import kotlin.jvm.internal.DefaultConstructorMarker;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RestoredTab extends TabContent {

    @NotNull
    @Override
    public TabView getView() {
        // The bundle is used only when no view exists. E.g. a tab built with a null view and a
        // bundle restores the view on first call, while one with neither throws.
        TabView current = this.view;
        if (current == null) {
            Bundle data = this.getRestoreData();
            if (data == null) {
                throw new IllegalArgumentException("view and restoreData can not all be null!");
            }
            current = factory.restore(data);
            this.view = current;
        }
        return current;
    }

    @Override
    public void setRestoreData(@Nullable Bundle restoreData) {
        this.restoreData = restoreData;
    }

    @Nullable
    @Override
    public Bundle getRestoreData() {
        return this.restoreData;
    }

    public final NativeViewType getNativeViewType() {
        return this.nativeViewType;
    }

    /**
     * Either passed in or built from restoreData; destroyed in onDestroy.
     */
    private TabView view;

    @NotNull
    private final Context context;

    @NotNull
    private RestoredTab.NativeViewType nativeViewType;

    private Bundle restoreData;

    public RestoredTab(@NotNull Context context, @NotNull Bundle restore, @Nullable TabView view) {
        super();

        this.context = context;
        // A copy, so later changes to the caller's bundle do not reach this tab.
        setRestoreData(new Bundle(restore));
        this.view = view;
        String value;
        value = restore.getString("node_store_title_key");
        if (value != null) {
            setPageTitle(value);
        }

        value = restore.getString("node_store_url_key");
        if (value != null) {
            setPageUrl(value);
        }

        // A missing key gives 0. fromId maps only 16 to UnknownViewType and returns null for any
        // other id, and null is then replaced by UnknownViewType, so every id ends as that type
        // here.
        int typeId = restore.getInt("store_native_view_type");
        RestoredTab.NativeViewType nativeViewType =
                RestoredTab.NativeViewType.companion.fromId(typeId);
        if (nativeViewType == null) {
            nativeViewType = (RestoredTab.NativeViewType) RestoredTab.NativeViewType.UnknownViewType.instance;
        }
        this.nativeViewType = nativeViewType;

    }

    /**
     * Bit 4 of defaultsMask drops the view; e.g. mask 4 forces the view to be restored from the
     * bundle.
     */
    public RestoredTab(Context context, Bundle restore, TabView view, int defaultsMask, DefaultConstructorMarker marker) {
        this(context, restore, (defaultsMask & 4) != 0 ? null : view);
    }

    @NotNull
    @Override
    public TabContent.ViewType getViewType() {
        return (TabContent.ViewType) TabContent.ViewType.Native.instance;
    }

    @NotNull
    @Override
    public TabContent.TabKind getTabKind() {
        return TabContent.TabKind.SecondaryTabKind.SECONDARY;
    }

    /** The data the native view is restored from, with its title and url. */
    @NotNull
    @Override
    public Bundle saveState() {
        // Works on a copy, so the returned bundle and the tab's own data stay independent; null
        // data starts an empty bundle.
        Bundle state = this.restoreData == null ? new Bundle() : new Bundle(this.restoreData);
        state.putInt("store_native_view_type", this.nativeViewType.getId());
        state.putString("node_store_title_key", getPageTitle());
        state.putString("node_store_url_key", getPageUrl());
        return state;
    }

    @Override
    public void restoreState(@Nullable Bundle savedInstanceState) {
        // Only replaces the data. An existing view is kept, and the new bundle is used only if
        // getView later finds no view.
        this.setRestoreData(savedInstanceState == null ? null : new Bundle(savedInstanceState));
    }

    @Override
    public void onDestroy() {
        TabView current = this.view;
        if (current != null) {
            current.viewDestroy();
        }
    }


    public static final class NativeViewRestorer {

        /**
         * TabController's provider must be set first; without it this throws
         * IllegalArgumentException.
         */
        @NotNull
        public final TabView restore(@NotNull Bundle data) {
            NativeViewProvider restorer = TabController.INSTANCE.getNativeViewRestore();
            if (restorer == null) {
                throw new IllegalArgumentException("NativeViewRestore must be create before restore view!");
            } else {
                return restorer.restore(data);
            }
        }

        private NativeViewRestorer() {
        }

        public NativeViewRestorer(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A view type identified by the number saved under store_native_view_type.
     */
    public abstract static class NativeViewType {
        private final int id;

        public final int getId() {
            return this.id;
        }

        private NativeViewType(int id) {
            this.id = id;
        }

        public NativeViewType(int id, DefaultConstructorMarker marker) {
            this(id);
        }

        public static final class UnknownViewType extends RestoredTab.NativeViewType {

            public static final UnknownViewType instance = new UnknownViewType();

            private UnknownViewType() {
                super(16, null);
            }
        }

        public static final class NativeViewTypeLookup {

            @Nullable
            public final RestoredTab.NativeViewType fromId(int id) {
                // Lookup of a saved id; 16 is the only id it recognises.
                return id == RestoredTab.NativeViewType.UnknownViewType.instance.getId() ? (RestoredTab.NativeViewType) RestoredTab.NativeViewType.UnknownViewType.instance : null;
            }

            private NativeViewTypeLookup() {
            }

            public NativeViewTypeLookup(DefaultConstructorMarker marker) {
                this();
            }
        }

        public static final NativeViewType.NativeViewTypeLookup companion =
                new RestoredTab.NativeViewType.NativeViewTypeLookup((DefaultConstructorMarker) null);
    }

    public static final NativeViewRestorer factory = new NativeViewRestorer((DefaultConstructorMarker) null);

}
