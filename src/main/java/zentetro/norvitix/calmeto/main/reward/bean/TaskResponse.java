/*
 * Gson model of the task-list reply: a status code (RewardManager treats 0 as success), a message,
 * and a data block holding coin totals and the task list.
 */
package zentetro.norvitix.calmeto.main.reward.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class TaskResponse implements Serializable {
    @SerializedName(value = "code") private int code;
    @SerializedName(value = "msg") private String msg;
    @SerializedName(value = "data") private TaskData data;

    public int getCode() {
        return code;
    }


    public TaskData getData() {
        return data;
    }

    public static class TaskData {
        @SerializedName(value = "coin_total") private String coinTotal;
        @SerializedName(value = "coin_today") private String coinToday;
        /**
         * Null when the key is missing; RewardManager checks for that before iterating.
         */
        @SerializedName(value = "list") private List<TaskInfo> list;

        public List<TaskInfo> getList() {
            return list;
        }
    }
}
