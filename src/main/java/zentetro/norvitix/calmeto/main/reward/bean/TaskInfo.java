/*
 * Gson model of one reward task. Each field is filled from the JSON key named in its annotation,
 * and RewardManager keys its cache by taskType.
 */
package zentetro.norvitix.calmeto.main.reward.bean;

import com.google.gson.annotations.SerializedName;

public class TaskInfo {
    public String getProgressUser() {
        return progressUser;
    }

    public void setProgressUser(String progressUser) {
        this.progressUser = progressUser;
    }

    @SerializedName(value = "task_id")
    public String taskId;

    /**
     * Used as the map key in RewardManager: tasks sharing a type overwrite each other there, and a
     * null type becomes the HashMap null key.
     */
    @SerializedName(value = "task_type")
    public String taskType;

    @SerializedName(value = "name")
    public String name;

    @SerializedName(value = "task_name")
    public String taskName;

    @SerializedName(value = "task_desc")
    public String taskDesc;

    @SerializedName(value = "task_status")
    public String taskStatus;

    /**
     * Progress values arrive as strings, not numbers, so any arithmetic on them needs parsing
     * first.
     */
    @SerializedName(value = "progress_user")
    public String progressUser;

    @SerializedName(value = "progress_full")
    public String progressFull;

    @SerializedName(value = "task_btn_text")
    public String taskBtnText;

    @SerializedName(value = "url_type")
    public String urlType;

    @SerializedName(value = "url_content")
    public String urlContent;

    @SerializedName(value = "task_icon")
    public String taskIcon;

    @SerializedName(value = "task_bg")
    public String taskBg;

    /**
     * An int, unlike the other fields; it stays 0 when the key is absent.
     */
    @SerializedName(value = "needlogin")
    public int needLogin;
    @SerializedName(value = "time_span")
    public String timeSpan;
    @SerializedName(value = "repeat_flag")
    public String repeatFlag;

    @Override
    public String toString() {
        // Prints only type, name, status and progress, under the label TaskBean.
        return "TaskBean{" +
                "taskType='" + taskType + '\'' +
                ", taskName='" + taskName + '\'' +
                ", taskStatus='" + taskStatus + '\'' +
                ", progressUser='" + progressUser + '\'' +
                ", progressFull='" + progressFull + '\'' +
                '}';
    }
}
