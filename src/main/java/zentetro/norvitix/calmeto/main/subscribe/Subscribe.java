package zentetro.norvitix.calmeto.main.subscribe;

import java.io.Serializable;
import java.util.List;

/**
 * One subscription page template, parsed by Gson from the template config (remote config, the
 * stored copy or the bundled asset vip_template_config.json). Field names are the JSON keys; "-1"
 * in any text means "keep the layout's own". afterAd, delayShow and iconStyle are copied onto it
 * from the scene's guide config. Passed to the page as the "bean" extra.
 */
public class Subscribe implements Serializable {
    /**
     * Gson matches these names to the JSON keys, and no annotations are used. Renaming a field
     * stops that key from being read.
     */
    private String template_type;
    private List<String> main_title;
    private List<String> descs;
    private List<String> icons;
    private List<String> subscription_info;
    private String bg_image;
    private String bg_icon;
    private String sub_title1;
    private String sub_title2;
    private String sub_title3;
    private String purchase_btn_text;
    /**
     * null when the JSON has no products key.
     */
    private Product[] products;

    /**
     * Not in the template JSON, but Gson would still fill these three if the JSON carried keys
     * with these names.
     */
    public boolean afterAd;
    public int delayShow;
    public String iconStyle;

    public String getTemplate_type() {
        return template_type;
    }

    public String getFirstMainTitle() {
        return first(main_title);
    }

    public List<String> getDescs() {
        return descs;
    }

    public String getFirstDesc() {
        return first(descs);
    }

    public List<String> getIcons() {
        return icons;
    }

    public String getFirstIcons() {
        return first(icons);
    }

    public String getFirstSubscriptionInfo() {
        return first(subscription_info);
    }

    public String getBg_image() {
        return bg_image;
    }

    public String getBg_icon() {
        return bg_icon;
    }

    public String getSub_title1() {
        return sub_title1;
    }

    public String getSub_title2() {
        return sub_title2;
    }

    public String getSub_title3() {
        return sub_title3;
    }

    public String getPurchase_btn_text() {
        return purchase_btn_text;
    }

    public Product[] getProducts() {
        return products;
    }

    /**
     * Returns null for a missing or empty list, so callers check only for null, never for size.
     */
    private static String first(List<String> list) {
        return list == null || list.isEmpty() ? null : list.get(0);
    }

    /**
     * A subscription product offered on the page: its store id, the text and price shown until
     * the store answers, and its tag image.
     */
    public static class Product implements Serializable {
        /**
         * Product must stay Serializable, since the whole bean is passed as an extra.
         */
        private String id;
        private String desc1;
        private String price;
        private String icons;

        public String getId() {
            return id;
        }

        public String getDesc1() {
            return desc1;
        }

        public String getPrice() {
            return price;
        }

        public String getIcons() {
            return icons;
        }
    }
}
