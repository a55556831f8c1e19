/*
 * Serializable record of eleven report strings that turns itself into a SegBean stat event.
 * Nothing here assigns the fields. toReportParams copies ten of them one by one into a fresh
 * SegBean, so each call yields an independent event object.
 */
package zentetro.norvitix.video.downloader.home.onebox;

import com.common.unit.report.StatReport.ReportEvent.SegBean;

import java.io.Serializable;

public class OneBoxModel implements Serializable {

    private String action;
    private String arrt;
    private String status;
    private String type;
    private String ext;
    private String ext2;
    private String ext3;
    private String ext4;
    private String ext5;
    private String data_id;
    /**
     * Carried for callers and shown in toString, but left out of the report event.
     */
    private String key;


    /**
     * Builds a new SegBean on every call. key is the only field not copied, and data_id goes to
     * setDataId. Null fields pass through as null.
     */
    public SegBean toReportParams() {
        SegBean segBean = new SegBean();
        segBean.setAction(getAction());
        segBean.setArrt(getArrt());
        segBean.setStatus(getStatus());
        segBean.setType(getType());
        segBean.setExt(getExt());
        segBean.setExt2(getExt2());
        segBean.setExt3(getExt3());
        segBean.setExt4(getExt4());
        segBean.setExt5(getExt5());
        segBean.setDataId(getDataId());
        return segBean;
    }

    public String getAction() {
        return action;
    }

    public String getArrt() {
        return arrt;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getExt() {
        return ext;
    }

    public String getExt2() {
        return ext2;
    }

    public String getExt3() {
        return ext3;
    }

    public String getExt4() {
        return ext4;
    }

    public String getDataId() {
        return data_id;
    }

    public String getKey() {
        return key;
    }

    public String getExt5() {
        return ext5;
    }


    /**
     * Lists all eleven fields, including key; null fields print as the word null.
     */
    @Override
    public String toString() {
        return "OneBoxModel{" +
                "action='" + action + '\'' +
                ", arrt='" + arrt + '\'' +
                ", status='" + status + '\'' +
                ", type='" + type + '\'' +
                ", ext='" + ext + '\'' +
                ", ext2='" + ext2 + '\'' +
                ", ext3='" + ext3 + '\'' +
                ", ext4='" + ext4 + '\'' +
                ", ext5='" + ext5 + '\'' +
                ", data_id='" + data_id + '\'' +
                ", key='" + key + '\'' +
                '}';
    }
}
