/*
 * Defines the serializable payload of a statistics report: a header, a list of events and a
 * numeric type. Each event carries a SegBean whose final fields are filled at construction from
 * app state, stored preferences, attribution and device lookups. A bean therefore records that
 * context as of the moment it is created, not when it is sent. Callers add the event-specific
 * values through SegBean's setters and constructors, or through SegBeanBuilder, which fills one
 * bean in place and returns it.
 */
package com.common.unit.report;

import com.common.unit.attribution.AttributionManager;
import com.download.corevpn.GeoLocator;

import java.io.Serializable;
import java.util.List;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.DeviceUtils;

public class StatReport implements Serializable {
    private ReportHeader header;
    private List<ReportEvent> event;
    /**
     * Boxed, so it can stay null when unset instead of defaulting to 0.
     */
    private Integer type;





    public static class ReportHeader implements Serializable {
        private String pa;
        private String ch;
        private String k;
        private long ct;
        private String m2;
        private String sc;
        private String br;
        private String mo;
        private String ov;
        private String os;
        private String vn;
        private String ne;
        private String la;
        private String n;
        private String co;

    }

    /**
     * One reported event; acc is boxed and may be null, while time defaults to 0.
     */
    public static class ReportEvent implements Serializable {
        private String key;
        private Integer acc;
        private long time;
        private SegBean seg;


        /**
         * Every field initializer below runs inside each constructor, including the one
         * SegBeanBuilder uses, so each new bean reads the context values again.
         */
        public static class SegBean implements Serializable {
            private String action;
            private String arrt;
            private String ext;
            private String title;
            private String url;
            private String host;
            /**
             * curpage and prepage copy the page names held at construction; later navigation does
             * not change a bean that already exists.
             */
            private final String curpage = AppContextHolder.currentPage;
            private final String prepage = AppContextHolder.previousPage;
            /**
             * Stored as "1" when isConnected() is true, otherwise "0"; this field and vpn_name
             * each fetch the GeoLocator instance when a bean is created.
             */
            private final String vpn_connect = GeoLocator.getInstance(AppContextHolder.getInstance()).isConnected() ? "1" : "0";
            /**
             * Empty string when the preference was never stored.
             */
            private final String vpn_ip = AppPrefs.getString("key_vpn_line","");
            /**
             * Calls ReportEvent.getVipStatus, giving "0", "1" or "2" as traced there.
             */
            private final String vpn_user = getVipStatus();
            private final String vpn_name = GeoLocator.getInstance(AppContextHolder.getInstance()).getVpnName();
            /**
             * Campaign and default_browser are read from shared state at construction and cannot
             * be changed afterwards.
             */
            private final String campaign =AttributionManager.getInstance().getCampaign();
            /**
             * seg_times and use_times are longs that stay 0 unless set through a setter or the
             * builder.
             */
            private long seg_times;
            private long use_times;
            private final String default_browser = AppContextHolder.getCurrentBrowser();
            /**
             * Falls back to "en" when no language was stored.
             */
            private final String lang = AppPrefs.getString("mmkv_key_language_user_selected","en");
            /**
             * Not final, but nothing here assigns it again, so it keeps its construction-time
             * value; String.valueOf turns a null reference into the text "null".
             */
            private String re = String .valueOf(AppContextHolder.entrySource);
            /**
             * Looked up from the device each time a bean is created.
             */
            private final String imsi = DeviceUtils.getImsi(AppContextHolder.getContext());
            /**
             * transient keeps it out of Java serialization and, by default, out of Gson output,
             * but toString still prints it.
             */
            public transient String sha1Hash;
            private String ext2;
            private String ext3;
            /**
             * size and speed default to 0.0 and have setters but no builder methods.
             */
            private float size;
            private float speed;
            private String errcode;
            /**
             * Copied from a static field at construction, so a later update to it is not reflected
             * in this bean.
             */
            private String vpn_ping=GeoLocator.vpn_ping;
            private String status;
            private String type;
            private String data_id;
            private String ext4;
            private String ext5;
            private String query;
            private String down_url;
            private String down_host;
            private String down_mid;
            private String down_name;
            private String name;
            private String ext6;
            /**
             * The stored int user id becomes its decimal text, e.g. 42 becomes "42".
             */
            private String guid=String.valueOf(AppPrefs.getInt("key_user_id")) ;

            /**
             * ext6 and name have setters here but are not printed by toString.
             */
            public void setExt6(String ext6) {
                this.ext6 = ext6;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setDownName(String down_name) {
                this.down_name = down_name;
            }

            /**
             * Leaves every caller-supplied field null or zero; only the context fields are filled.
             */
            public  SegBean() {

            }

            /**
             * These two constructors set only action, or action and arrt, on top of the context
             * fields.
             */
            public SegBean(String action) {
                this.action = action;
            }

            public SegBean(String action, String arrt) {
                this.action = action;

                this.arrt = arrt;
            }



            public void setAction(String action) {
                this.action = action;
            }

            public void setArrt(String arrt) {
                this.arrt = arrt;
            }

            public void setExt(String ext) {
                this.ext = ext;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getUrl() {
                return url;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setHost(String host) {
                this.host = host;
            }

            public long getSegTimes() {
                return seg_times;
            }

            public void setSegTimes(long seg_times) {
                this.seg_times = seg_times;
            }

            public void setUseTimes(long use_times) {
                this.use_times = use_times;
            }

            public void setExt2(String ext2) {
                this.ext2 = ext2;
            }

            public void setExt3(String ext3) {
                this.ext3 = ext3;
            }

            public void setSize(float size) {
                this.size = size;
            }

            public void setSpeed(float speed) {
                this.speed = speed;
            }

            public void setErrcode(String errcode) {
                this.errcode = errcode;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public void setType(String type) {
                this.type = type;
            }

            public void setDataId(String data_id) {
                this.data_id = data_id;
            }

            public void setExt4(String ext4) {
                this.ext4 = ext4;
            }

            public void setExt5(String ext5) {
                this.ext5 = ext5;
            }

            public void setQuery(String query) {
                this.query = query;
            }

            public void setDownUrl(String down_url) {
                this.down_url = down_url;
            }

            public void setDownHost(String down_host) {
                this.down_host = down_host;
            }

            public void setDownMid(String down_mid) {
                this.down_mid = down_mid;
            }

            /**
             * Prints every field except ext6 and name, and includes the transient sha1Hash.
             */
            @Override
            public String toString() {
                return "SegBean{" +
                        "action='" + action + '\'' +
                        ", arrt='" + arrt + '\'' +
                        ", ext='" + ext + '\'' +
                        ", title='" + title + '\'' +
                        ", url='" + url + '\'' +
                        ", host='" + host + '\'' +
                        ", curpage='" + curpage + '\'' +
                        ", prepage='" + prepage + '\'' +
                        ", vpn_connect='" + vpn_connect + '\'' +
                        ", vpn_ip='" + vpn_ip + '\'' +
                        ", vpn_user='" + vpn_user + '\'' +
                        ", vpn_name='" + vpn_name + '\'' +
                        ", campaign='" + campaign + '\'' +
                        ", seg_times=" + seg_times +
                        ", use_times=" + use_times +
                        ", default_browser='" + default_browser + '\'' +
                        ", lang='" + lang + '\'' +
                        ", re='" + re + '\'' +
                        ", imsi='" + imsi + '\'' +
                        ", sha1Hash='" + sha1Hash + '\'' +
                        ", ext2='" + ext2 + '\'' +
                        ", ext3='" + ext3 + '\'' +
                        ", size=" + size +
                        ", speed=" + speed +
                        ", errcode='" + errcode + '\'' +
                        ", vpn_ping='" + vpn_ping + '\'' +
                        ", status='" + status + '\'' +
                        ", type='" + type + '\'' +
                        ", data_id='" + data_id + '\'' +
                        ", ext4='" + ext4 + '\'' +
                        ", ext5='" + ext5 + '\'' +
                        ", query='" + query + '\'' +
                        ", down_url='" + down_url + '\'' +
                        ", down_host='" + down_host + '\'' +
                        ", down_mid='" + down_mid + '\'' +
                        ", down_name='" + down_name + '\'' +
                        ", guid='" + guid + '\'' +
                        '}';
            }

            /**
             * Writes directly into one bean created in its constructor, and build() returns that
             * same object. Calls made after build still change the returned bean, and a reused
             * builder hands back the same instance again.
             */
            public static class SegBeanBuilder {
                private SegBean bean;
                public SegBeanBuilder() {
                    // The context fields are captured here, when the builder is created, not when
                    // build() is called.
                    bean = new SegBean();
                }
                public SegBeanBuilder action(String action){
                    bean.action = action;
                    return this;
                }
                public SegBeanBuilder type(String type){
                    bean.type = type;
                    return this;
                }
                public SegBeanBuilder arrt(String arrt){
                    bean.arrt = arrt;
                    return this;
                }
                public SegBeanBuilder errcode(String errcode){
                    bean.errcode = errcode;
                    return this;
                }
                public SegBeanBuilder ext(String ext){
                    bean.ext = ext;
                    return this;
                }
                public SegBeanBuilder ext2(String ext2){
                    bean.ext2 = ext2;
                    return this;
                }
                public SegBeanBuilder ext3(String ext3){
                    bean.ext3 = ext3;
                    return this;
                }
                public SegBeanBuilder ext4(String ext4){
                    bean.ext4 = ext4;
                    return this;
                }
                public SegBeanBuilder ext5(String ext5){
                    bean.ext5 = ext5;
                    return this;
                }
                public SegBeanBuilder query(String query){
                    bean.query = query;
                    return this;
                }
                public SegBeanBuilder downMid(String down_mid){
                    bean.down_mid = down_mid;
                    return this;
                }
                public SegBeanBuilder title(String title){
                    bean.title = title;
                    return this;
                }
                public SegBeanBuilder url(String url){
                    bean.url = url;
                    return this;
                }
                public SegBeanBuilder host(String host){
                    bean.host = host;
                    return this;
                }
                public SegBeanBuilder segTimes(long segTimes){
                    bean.seg_times = segTimes;
                    return this;
                }
                public SegBeanBuilder useTimes(long useTimes){
                    bean.use_times = useTimes;
                    return this;
                }
                public SegBeanBuilder status(String status){
                    bean.status = status;
                    return this;
                }
                public SegBeanBuilder downName(String downName){
                    bean.down_name = downName;
                    return this;
                }
                public SegBeanBuilder dataId(String data_id){
                    bean.data_id = data_id;
                    return this;
                }


                /**
                 * Performs no checks; any field that was not set stays null or zero.
                 */
                public SegBean build() {
                    return bean;
                }
            }


        }


        /**
         * Checks only whether each stored value is positive and does not compare the expiry with
         * the clock: a first-login value of 0 or less gives "0", otherwise an expiry of 0 or less
         * gives "2", otherwise "1". For example, first login 5 and expiry 0 yield "2".
         */
        public static String getVipStatus(){


            long first_login = AppPrefs.getLong("key_billing_vip_first_login",0L);
            if(first_login<=0){//没有第一次登陆
                return "0";
            }

            long vip_end = AppPrefs.getLong("key_billing_vip_expire",0L);
            if(vip_end<=0){
                //vip过期了
                return "2";
            }
            //vip有效
            return "1";

        }


    }

}
