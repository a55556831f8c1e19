/*
 * Keeps one process-wide reward state: a cache of tasks keyed by task type, the user's maximum
 * score and an on/off status. Task lists come from the server and are stored raw in preferences on
 * success. On an error code or a failed request they are reread from that store, and in both cases
 * they are parsed into the map. Score queries post event-bus events for other screens to act on,
 * and the map is read back to build success messages. deactivate empties the map.
 */
package zentetro.norvitix.calmeto.main.reward;

import android.text.TextUtils;

import co.android.lib.strongswan.R;

import com.common.unit.net.DefaultRequestCallback;
import com.common.unit.util.EventBusUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import zentetro.norvitix.calmeto.main.account.bean.UserInfoUtils;
import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.home.bean.EventbusEvents;
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo;
import zentetro.norvitix.calmeto.main.reward.bean.TaskResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import us.zaltemex.common.app.AppContextHolder;
import us.zaltemex.common.utils.AppPrefs;
import us.zaltemex.common.utils.LogUtil;

public class RewardManager {
    /**
     * Eagerly built singleton; the private constructor keeps it the only instance.
     */
    private static final RewardManager INSTANCE = new RewardManager();
    /**
     * Zero until a successful score query stores a positive value; a failed query leaves the
     * previous value.
     */
    private int maxScore;
    /**
     * Maps task type to that task's JSON form; one entry per type, so a later task of the same
     * type replaces the earlier one.
     */
    private final Map<String, String> taskMap = new HashMap<>();

    /**
     * "1" while rewards are on (set from the online config and on sign-in), "0" after sign-out.
     */
    private String status = "0";

    private RewardManager() {
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** On sign-in: rewards are on, and the first sign-in's reward is fetched. */
    public void activate(String status) {
        setStatus(status);
        fetchRegisterRewardIfLoggedIn();
    }

    /** On sign-out or a failed sign-in: rewards are off and the loaded tasks are dropped. */
    public void deactivate() {
        setStatus("0");
        clearTasks();
    }

    public static RewardManager getInstance() {
        return INSTANCE;
    }

    public int getMaxScore() {
        return maxScore;
    }

    /**
     * Only starts the asynchronous query; the result arrives later through the event bus, not as a
     * return value.
     */
    public void loadMaxScore() {
        getInstance().fetchMaxScore();
    }

    /** 登录后再拉首次登录的 Passive Task。 */
    public void fetchRegisterRewardIfLoggedIn() {
        // Without an access token no request is made.
        if (TextUtils.isEmpty(UserInfoUtils.getUserAccessToken())) {
            return;
        }
        getInstance().startNewUserTask();
    }

    /**
     * @noinspection CallToPrintStackTrace
     * @noinspection SwitchStatementWithTooFewBranches
     */
    public void loadTaskList(String taskListJson) {
        // The argument is passed to the request unchanged.
        HttpApi.getTaskIndexList(taskListJson, new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                try {
                    // A body that is not valid JSON, or that parses to null, throws here or at
                    // getCode. The catch below only prints the error, and the map stays as it was.
                    TaskResponse taskResponse = new Gson().fromJson(response, new TypeToken<TaskResponse>() {
                    }.getType());
                    int code = taskResponse.getCode();
                    switch (code) {
                        case 0: // 成功
                            // Code 0 is success: the raw body is cached before parsing, so a later
                            // failure can fall back to it.
                            saveTaskListCache(response);
                            break;
                        default:
                            // Any other code falls back to the last cached list.
                            loadCachedTasks();
                            break;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                loadCachedTasks();
            }
        });
    }

    private void saveTaskListCache(String taskListJson) {
        AppPrefs.putString("MMKV_KEY_TASK_LIST_INFO", taskListJson);
        parseTaskList(taskListJson);
    }

    private void loadCachedTasks() {
        String cachedTaskListData = AppPrefs.getString("MMKV_KEY_TASK_LIST_INFO");
        parseTaskList(cachedTaskListData);
    }

    /**
     * @noinspection CallToPrintStackTrace
     */
    private void parseTaskList(String data) {
        // Only JsonSyntaxException is caught. Other exceptions reach the caller, and on the
        // fallback path nothing catches them.
        try {
            // Entries are added or replaced by type but never removed here, so a type missing from
            // the new list keeps its old entry until clearTasks or removeTask.
            TaskResponse taskResponse = new Gson().fromJson(data, new TypeToken<TaskResponse>() {
            }.getType());
            if (taskResponse != null && taskResponse.getData() != null && taskResponse.getData().getList() != null) {
                List<TaskInfo> tasks = taskResponse.getData().getList();
                if (tasks.size() > 0) {
                    for (TaskInfo task : tasks) {
                        saveTask(task);
                    }
                }
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a new list with zero or one task. Each call deserializes a fresh object from the
     * stored JSON, so changing the result does not change the cache.
     */
    public List<TaskInfo> getTasksByType(String taskType) {
        List<TaskInfo> task = new ArrayList<>();
        if (taskMap.containsKey(taskType)) {
            String taskJson = taskMap.get(taskType);
            task.add(new Gson().fromJson(taskJson, new TypeToken<TaskInfo>() {
            }.getType()));
        }
        return task;
    }

    public void saveTask(TaskInfo task) {
        // Storing JSON instead of the object means later edits to the passed task are not
        // reflected in the cache.
        taskMap.put(task.taskType, new Gson().toJson(task));
        LogUtil.d("reward-task", ", saveTask, task = " + taskMap.get(task.taskType));
    }

    /** Drops the task of this task's type, so it is not handed out again. */
    public void removeTask(TaskInfo task) {
        taskMap.remove(task.taskType);
    }

    public void clearTasks() {
        taskMap.clear();
    }

    private void fetchMaxScore() {
        HttpApi.getTaskUserConf(new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        // A missing or non-integer code throws JSONException, which is only
                        // printed.
                        int code = json.getInt("code");
                        if (code == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null && !data.isNull("max_score")) {
                                // optInt gives 0 for a non-numeric value, which the positive check
                                // below then drops.
                                int maxScore = data.optInt("max_score");
                                if (maxScore > 0) {
                                    RewardManager.this.maxScore = maxScore;
                                    // The event is posted only when a positive score was stored;
                                    // e.g. max_score 50 sets maxScore to 50 and posts
                                    // ShowRewardDialog(50).
                                    EventBusUtils.post(new EventbusEvents.ShowRewardDialog(maxScore));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            // Failures are ignored: maxScore keeps its current value and no event is posted.
            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public void startNewUserTask() {
        HttpApi.getSpeedNewTask(new DefaultRequestCallback() {
            @Override
            public void onResponse(String response) {
                if (response != null && !response.isEmpty()) {
                    try {
                        JSONObject json = new JSONObject(response);
                        int code = json.getInt("code");
                        if (code == 0) {
                            JSONObject data = json.optJSONObject("data");
                            if (data != null && !data.isNull("get_score")) {
                                int score = data.optInt("get_score");
                                if (score > 0) {
                                    // The reward is reported as a passive task of type register; a
                                    // get_score that is 0, absent or non-numeric posts nothing.
                                    EventBusUtils.post(new EventbusEvents.FinishPassiveTask("register", score));
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {

            }
        });
    }

    public String getTaskMessage(String taskType) {
        List<TaskInfo> tasks = getTasksByType(taskType);
        if (tasks == null || tasks.isEmpty()) {
            return "";
        }
        // Uses the name of the single cached task of this type, formatted into the localized hint;
        // a type not in the cache gives an empty string.
        String taskName = tasks.get(0).taskName;
        return String.format(AppContextHolder.getContext().getString(R.string.task_successful_hint), taskName);
    }

    public String getTaskButtonText(String taskType) {
        // The type is not consulted: every task gets the same localized button label.
        return AppContextHolder.getContext().getString(R.string.task_successful_action);
    }
}
