package cn.anicert.lib_identify.third;

/*
 * Stand-in for the CTID (network identity) SDK's result holder, which can't be had here: a code
 * (0 is success), a message and the value of the call.
 */
public class Result<T> {
    public int code;
    public String msg;
    public T value;

    public static <T> Result<T> ok(T value) {
        Result<T> result = new Result<>();
        result.code = 0;
        result.msg = "success";
        result.value = value;
        return result;
    }

    public static <T> Result<T> error(int code, String msg) {
        Result<T> result = new Result<>();
        result.code = code;
        result.msg = msg;
        return result;
    }
}
