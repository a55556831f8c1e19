/*
 * Lists the scripts to inject into loaded pages, grouped under dl_pro_sniffer_js; each item holds
 * string fields key, js_md5, is_show, js_url, inject_url_keyword and is_lazy_inject, plus a
 * download flag and a softly held script body that the garbage collector may clear, so its get()
 * can return null.
 */
package zentetro.norvitix.video.downloader.webdata.bean;

import java.lang.ref.SoftReference;
import java.util.List;

/**
 * 加载网页 需要使用的js列表
 */
public class WebJsBean {

    public JSBean dl_pro_sniffer_js;

    public static class JSBean {
        public List<ItemBean> list;

        public static class ItemBean {

            public String key;
            public String js_md5;
            public String is_show;
            public String js_url;
            public String inject_url_keyword;
            public String is_lazy_inject;


            //需要从服务器下载
            public boolean needDownLoadJs = true;
            //如果当前有从服务器成功的下载到该文件 就需要拿到他的内容
            public SoftReference<String> jsContent;

        }
    }

}
