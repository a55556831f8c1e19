/*
 * Models what one tab shows, either a web page or a native view, as an abstract base; subclasses
 * supply the view, state saving and destruction. The base holds the page title, page url and
 * current url, the app section the content belongs to, how it was opened, and two load flags. It
 * also links contents into a parent and child chain. A new content takes its section from the
 * current tab's content while it is being constructed, so the value depends on which tab is
 * current at that moment. Small singleton classes give open modes, tab kinds and view types one
 * shared instance each.
 */
package zentetro.norvitix.video.downloader.tab;

import android.os.Bundle;

import kotlin.jvm.internal.Intrinsics;

public abstract class TabContent {

    /**
     * Never null: the constructor falls back to VPN, and setType rejects null.
     */
    private TabApiSection type;
    /**
     * Neighbours in the content chain. The base only stores them, except that destroyChildren
     * walks and clears child.
     */
    private TabContent parent;
    private TabContent child;
    /**
     * Kept apart from url below. Both start as empty strings in the constructor, but the setters
     * also accept null.
     */
    private String currentUrl;
    private String url;
    private String title;
    /**
     * Starts as OTHER, and setCategory rejects null, so it stays non-null.
     */
    private TabContent.OpenMode category;
    /**
     * Written together by setLoadFlags and read only through shouldReplaceHistory and
     * isReloadRequest.
     */
    private boolean replaceHistory;
    private boolean reloadRequest;
    public static final TabContent.BaseTabCompanion Companion = new TabContent.BaseTabCompanion();

    public abstract TabView getView();

    public abstract TabContent.ViewType getViewType();

    public abstract void setRestoreData(Bundle restoreData);

    public abstract Bundle getRestoreData();

    public void setPageTitle(String title) {
        this.title = title;
    }

    public String getPageTitle() {
        return this.title;
    }

    public void setPageUrl(String url) {
        this.url = url;
    }

    public String getPageUrl() {
        return this.url;
    }

    public void setCurrentUrl(String url) {
        this.currentUrl = url;
    }

    public String getCurrentUrl() {
        return this.currentUrl;
    }

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract Bundle saveState();

    public abstract TabContent.TabKind getTabKind();

    /**
     * Called by destroyChildren on each descendant in turn, from the nearest child outward.
     */
    public abstract void onDestroy();

    /** Flags of the last load asked of this content, handed on when a link reloads it. */
    public final void setLoadFlags(boolean replaceHistory, boolean reloadRequest) {
        this.replaceHistory = replaceHistory;
        this.reloadRequest = reloadRequest;
    }

    public final boolean shouldReplaceHistory() {
        return this.replaceHistory;
    }

    public final boolean isReloadRequest() {
        return this.reloadRequest;
    }

    public final TabApiSection getType() {
        return this.type;
    }

    /**
     * Intrinsics throws on null here, which keeps type non-null after construction.
     */
    public final void setType(TabApiSection type) {
        Intrinsics.checkNotNullParameter(type, "<set-?>");
        this.type = type;
    }

    public final TabContent getParent() {
        return this.parent;
    }

    /**
     * Only this side of the link is set. The parent's child field is not updated to point back.
     */
    public final void setParent(TabContent parent) {
        this.parent = parent;
    }

    public final TabContent getChild() {
        return this.child;
    }

    /**
     * Replacing child here does not call onDestroy on the old chain; only destroyChildren does
     * that.
     */
    public final void setChild(TabContent child) {
        this.child = child;
    }

    public final TabContent.OpenMode getCategory() {
        return this.category;
    }

    public final void setCategory(TabContent.OpenMode category) {
        Intrinsics.checkNotNullParameter(category, "<set-?>");
        this.category = category;
    }

    /** Destroys every content along the child chain and detaches it. */
    public final void destroyChildren() {
        // Follows child links from the direct child downward. On a chain A -> B -> C, calling this
        // on A destroys B and then C. The links between descendants stay in place, and only this
        // content's child is cleared.
        for (TabContent current = this.child; current != null; current = current.child) {
            current.onDestroy();
        }
        this.child = null;
    }

    /**
     * Each subclass below has a private constructor and one shared instance, and getName returns
     * that subclass's fixed string. For example, ShortcutTabType.SHORTCUT gives "shortcut".
     */
    public abstract static class OpenMode {
        private final String name;

        public final String getName() {
            return this.name;
        }


        public static final class ShortcutTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.ShortcutTabType SHORTCUT =
                    new TabContent.OpenMode.ShortcutTabType();

            private ShortcutTabType() {
                super("shortcut");
            }
        }


        public static final class AllSitesTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.AllSitesTabType ALL_SITES =
                    new TabContent.OpenMode.AllSitesTabType();

            private AllSitesTabType() {
                super("allsites");
            }
        }


        public static final class AddressSearchTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.AddressSearchTabType ADDRESS_SEARCH =
                    new TabContent.OpenMode.AddressSearchTabType();

            private AddressSearchTabType() {
                super("adress_search");
            }
        }


        public static final class OneBoxTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.OneBoxTabType ONEBOX =
                    new TabContent.OpenMode.OneBoxTabType();

            private OneBoxTabType() {
                super("onebox");
            }
        }


        public static final class OpenModeKind extends TabContent.OpenMode {
            public static final TabContent.OpenMode.OpenModeKind SEARCH_RESULT =
                    new TabContent.OpenMode.OpenModeKind();

            private OpenModeKind() {
                super("search_result");
            }
        }


        public static final class InputTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.InputTabType INPUT =
                    new TabContent.OpenMode.InputTabType();

            private InputTabType() {
                super("input");
            }
        }


        public static final class DownloadTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.DownloadTabType DOWNLOAD =
                    new TabContent.OpenMode.DownloadTabType();

            private DownloadTabType() {
                super("download");
            }
        }


        public static final class OtherTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.OtherTabType OTHER =
                    new TabContent.OpenMode.OtherTabType();

            private OtherTabType() {
                super("other");
            }
        }


        public static final class NotificationTabType extends TabContent.OpenMode {
            public static final TabContent.OpenMode.NotificationTabType NOTIFICATION =
                    new TabContent.OpenMode.NotificationTabType();

            private NotificationTabType() {
                super("notification");
            }
        }

        /**
         * The name must not be null; every subclass shown passes a fixed literal.
         */
        public OpenMode(String name) {
            Intrinsics.checkNotNullParameter(name, "name");
            this.name = name;
        }
    }


    public static final class BaseTabCompanion {

    }

    public TabContent() {
        // Inherit the section of the current tab's content, VPN when there is none.
        Tab currentTab = TabController.INSTANCE.getCurrentTab();
        TabContent currentContent;
        TabApiSection currentType;
        // The chained assignments stop at the first null, so no current tab, a tab with no
        // content, or content with no type all lead to VPN. Because TabController.INSTANCE is read
        // here, the result depends on which tab is current when a subclass is created.
        if (currentTab == null || (currentContent = currentTab.getContent()) == null
                || (currentType = currentContent.type) == null) {
            currentType = TabApiSection.VPN;
        }
        this.type = currentType;
        // Strings start empty rather than null, so the getters return "" until a setter runs.
        this.currentUrl = "";
        this.url = "";
        this.title = "";
        // The default open mode until setCategory records how the content was opened.
        this.category = (TabContent.OpenMode) TabContent.OpenMode.OtherTabType.OTHER;
    }

    /**
     * Kind of tab carrying an integer id, 1 for PRIMARY and 2 for SECONDARY. The private
     * constructor limits kinds to the nested classes.
     */
    public abstract static class TabKind {
        public static final TabContent.TabKind.TabKindFactory Companion = new TabContent.TabKind.TabKindFactory();
        private final int id;

        public static final class PrimaryTabKind extends TabContent.TabKind {
            public static final TabContent.TabKind.PrimaryTabKind PRIMARY =
                    new TabContent.TabKind.PrimaryTabKind();

            private PrimaryTabKind() {
                super(1);
            }
        }


        public static final class SecondaryTabKind extends TabContent.TabKind {
            public static final TabContent.TabKind.SecondaryTabKind SECONDARY =
                    new TabContent.TabKind.SecondaryTabKind();

            private SecondaryTabKind() {
                super(2);
            }
        }


        public static final class TabKindFactory {
            /**
             * Maps an id back to its kind by comparing it with each singleton's id. forId(1) gives
             * PRIMARY, forId(2) gives SECONDARY, and any other value, such as 0 or 3, gives null,
             * so callers must handle null.
             */
            public final TabContent.TabKind forId(int id) {
                return id == TabContent.TabKind.PrimaryTabKind.PRIMARY.getId() ?
                        (TabContent.TabKind) TabContent.TabKind.PrimaryTabKind.PRIMARY :
                        (id == TabContent.TabKind.SecondaryTabKind.SECONDARY.getId() ?
                                (TabContent.TabKind) TabContent.TabKind.SecondaryTabKind.SECONDARY : (TabContent.TabKind) null);
            }

            private TabKindFactory() {
            }
        }

        public final int getId() {
            return this.id;
        }

        private TabKind(int id) {
            this.id = id;
        }
    }


    /** Whether a content shows a web page or a native view. */
    public abstract static class ViewType {
        /**
         * The private constructor limits view types to Web and Native, each with one shared
         * instance.
         */
        private ViewType() {
        }

        public static final class Web extends TabContent.ViewType {
            public static final TabContent.ViewType.Web instance = new TabContent.ViewType.Web();

            private Web() {
            }
        }

        public static final class Native extends TabContent.ViewType {
            public static final TabContent.ViewType.Native instance = new TabContent.ViewType.Native();

            private Native() {
            }
        }
    }

    /**
     * Top-level sections of the app. VPN is the one a new content takes when no current content
     * supplies a section.
     */
    public enum TabApiSection {
        HOME,
        DOWNLOADS,
        VPN,
        ME;

        private TabApiSection() {
        }
    }

}
