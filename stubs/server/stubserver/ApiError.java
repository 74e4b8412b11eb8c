// Part of the replacement for the shop servers that can't be had: a refused request (answered as result 0).
package stubserver;

public class ApiError extends Exception {
    public ApiError(String msg) {
        super(msg);
    }
}
