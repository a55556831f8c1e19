/*
 * Keeps the reward task list for the user-center screen in a LiveData that is built lazily on
 * first access. Building it starts a network request. The reply is parsed with Gson and, when
 * usable, posted on the UI thread into that same LiveData. observerMissionList is the usual entry
 * point: it subscribes an observer under a lifecycle owner, and that first access is what triggers
 * the single load per ViewModel.
 */
package zentetro.norvitix.calmeto.main.account.viewmodel;

import android.util.Log;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModel;

import com.common.unit.net.DefaultRequestCallback;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import us.zaltemex.common.utils.ThreadUtils;

import zentetro.norvitix.calmeto.main.api.HttpApi;
import zentetro.norvitix.calmeto.main.reward.bean.TaskInfo;
import zentetro.norvitix.calmeto.main.reward.bean.TaskResponse;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;

import java.util.List;

public final class UserCenterViewModel extends ViewModel {
    final String TAG;
    private LifecycleOwner lifecycleOwner;
    private final Lazy missionList$delegate;

    public UserCenterViewModel() {
        this.TAG = "UserCenterViewModel";
        // The initializer runs once per ViewModel, on the first getMissionList call. It fires the
        // request and returns the empty LiveData at once, so observers see no value until the
        // reply arrives.
        this.missionList$delegate = LazyKt.lazy(new Function0<MutableLiveData<List<TaskInfo>>>() {
            @Override
            public final MutableLiveData<List<TaskInfo>> invoke() {
                MutableLiveData<List<TaskInfo>> missionList = new MutableLiveData<>();
                UserCenterViewModel.this.loadMissionList();
                return missionList;
            }

        });
    }

    final MutableLiveData<List<TaskInfo>> getMissionList() {
        return (MutableLiveData) this.missionList$delegate.getValue();
    }

    private final void loadMissionList() {
        loadMissionListFromNet();
    }

    private final void loadMissionListFromNet() {
        HttpApi.getTaskIndexList("2", new DefaultRequestCallback() {
            @Override
            public void onFailure(int i, String s) {
                Log.d(UserCenterViewModel.this.TAG, "onFailure: " + s);
            }

            @Override
            public void onResponse(String s) {
                Log.d(UserCenterViewModel.this.TAG, "fetchMissonCenter: " + s);
                try {
                    // Gson returns null for a null or empty reply. The resulting
                    // NullPointerException, like any parse error, ends in the catch below, so the
                    // list stays unset.
                    final TaskResponse bean = (TaskResponse) new Gson().fromJson(s, new TypeToken<TaskResponse>() {}.getType());
                    // Only code 0 with a data list updates the list; other replies are dropped
                    // silently.
                    if (bean.getCode() == 0 && bean.getData() != null && bean.getData().getList() != null) {
                        // setValue must run on the main thread, hence the hop. getMissionList here
                        // returns the instance the lazy delegate has already built.
                        ThreadUtils.runOnUiThread(new Runnable() {

                            @Override
                            public final void run() {
                                TaskResponse.TaskData data = bean.getData();
                                Log.d(UserCenterViewModel.this.TAG, "loadMissionListFromNet: " + data.getList().size());
                                MutableLiveData missionList = UserCenterViewModel.this.getMissionList();
                                missionList.setValue(bean.getData().getList());
                            }

                        });
                    }
                } catch (Exception e) {
                    Log.e(UserCenterViewModel.this.TAG, "onResponse: ", e);
                }
            }

        });
    }

    /**
     * The first call builds the LiveData and starts the load. Observation ends with the owner's
     * lifecycle.
     */
    public final void observerMissionList(LifecycleOwner lifecycleOwner, Observer<List<TaskInfo>> observer) {
        this.lifecycleOwner = lifecycleOwner;
        getMissionList().observe(lifecycleOwner, observer);
    }

}
