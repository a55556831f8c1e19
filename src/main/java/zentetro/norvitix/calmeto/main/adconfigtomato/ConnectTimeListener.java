/*
 * Callbacks the countdown sends out: the time text at each tick, the end of the time, added time
 * and the add button's label and enabled state.
 */
package zentetro.norvitix.calmeto.main.adconfigtomato;

public interface ConnectTimeListener {

    /* 倒计时结束时回调 */
    int onTimeUp(long time, int exitCode);

    /* 连接计时时进行回调 */
    void onTimeChanged(String strTime);

    /* 增加时间后的回调 */
    void onAddTime(long second, boolean animation, boolean showAd);

    /* 设置添加按钮上的文字 */
    void onAddButtonText(String strTime);

    /* 设置按钮是否可用 */
    void setAddButtonEnabled(boolean enabled);
}
