/*
 * Turns the GridSiteData list fetched for the home grid into FrequentVisit rows, as the first map
 * step of SearchResultHelper's site flow. A stored preference decides whether entries with is_sq
 * "1" survive. Each surviving entry is then copied field by field, with "1" strings turned into
 * booleans and numeric fields into Integers.
 */
package zentetro.norvitix.video.downloader.home.search;

import zentetro.norvitix.video.dao.gen.FrequentVisit;
import zentetro.norvitix.video.downloader.home.gridsite.GridSiteData;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import us.zaltemex.common.utils.AppPrefs;

final class BreakItemMapper extends Lambda implements Function1 {

    public static final BreakItemMapper INSTANCE = new BreakItemMapper();

    @Override
    public Object invoke(Object obj) {
        return toBreakItems((List<GridSiteData>) obj);
    }

    public final ArrayList<FrequentVisit> toBreakItems(List<GridSiteData> it) {
        ArrayList<FrequentVisit> result = new ArrayList<FrequentVisit>();
        // Defaults to true, so every entry is kept until the key is written. Example: sites with
        // is_sq "1", "0", "1" give three items when true and only the "0" one when false.
        boolean showTt = AppPrefs.getBoolean("mmkv_key_need_show_tt", true);
        ArrayList siteDatas = new ArrayList();

        if (showTt) {
            // A null list gives an empty result in either branch.
            if (it != null) {
                Iterator iterator = it.iterator();
                while (iterator.hasNext()) {
                    Object element = iterator.next();
                    siteDatas.add(element);
                }
            }
        } else if (it != null) {
            // Without the preference, entries whose is_sq is "1" are left out
            Iterator iterator = it.iterator();
            while (iterator.hasNext()) {
                Object element = iterator.next();
                if (!Intrinsics.areEqual(((GridSiteData) element).getIsSq(), "1")) {
                    siteDatas.add(element);
                }
            }
        }

        Iterator iterator = siteDatas.iterator();
        while (iterator.hasNext()) {
            Object element = iterator.next();
            GridSiteData m = (GridSiteData) element;
            FrequentVisit bookmarkEntity = new FrequentVisit();
            bookmarkEntity.setTitle(m.getTitle());
            bookmarkEntity.setUrl(m.getUrl());
            // is_sq, order and hot go through Integer.valueOf, so a value it cannot convert throws
            // and no list is produced.
            bookmarkEntity.setIsSq(Integer.valueOf(m.getIsSq()));
            bookmarkEntity.setType(m.getType());
            // Only the exact string "1" counts as true, both for rec (stored as hidden) and for
            // white; null gives false.
            boolean recommended = Intrinsics.areEqual(m.getIsRec(), "1");
            bookmarkEntity.setHidden(recommended);
            bookmarkEntity.setLogoUrl(m.getLogo_url());
            Integer orderIn = Integer.valueOf(m.getOrderIn());
            bookmarkEntity.setOrder(orderIn);
            Integer isHot = Integer.valueOf(m.getIsHot());
            bookmarkEntity.setIsHot(isHot);
            boolean white = Intrinsics.areEqual(m.getIsWhite(), "1");
            bookmarkEntity.setWhite(white);
            result.add(bookmarkEntity);
        }
        return result;
    }

    BreakItemMapper() {
        super(1);
    }
}
