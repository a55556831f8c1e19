package zentetro.norvitix.calmeto.main.account.bean;

/**
 * The backend's reply: its code (0 is success), its message and its data.
 */
public class BaseResp<T> {

    /**
     * Any code other than 0 marks a failed call, with msg as the backend's text.
     */
    private final int code;
    private final String msg;
    /**
     * Stored as passed, so it may be null; nothing here ties it to the code.
     */
    private final T data;

    public BaseResp(int code, String msg, T data) {
        this.code = code;
        this.msg = msg;
        this.data = data;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getData() {
        return data;
    }
}
