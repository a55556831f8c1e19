/*
 * Plain model of a dl_pro_sniffer_js entry that lists scripts, each with a key, a download URL, an
 * MD5 value, string flags and an injection URL keyword.
 */
package zentetro.norvitix.video.downloader.bean;

import java.lang.ref.SoftReference;
import java.util.List;

public class WebJsBean {

        public JSBean dl_pro_sniffer_js;

        public static class JSBean {

            public List<ItemBean> list;

            public static class ItemBean{
                /**
                 * Starts true for every newly created item.
                 */
                public boolean needDownLoadJs=true;
                /**
                 * js索引值
                 */
                public String key;

                public String js_url;

                /**
                 * js的MD5值
                 */
                public String js_md5;

                public String is_lazy_inject;

                public String inject_url_keyword;
                /**
                 * 最终js字符串
                 */

                public  SoftReference<String> jsContent;

                public String is_show;
            }
        }

}
