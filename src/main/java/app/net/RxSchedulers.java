/*
 * Supplies the two Executors requests use: the network pool for the call and the main looper for
 * the result, as in subscribeOn(io()).observeOn(mainThread()).
 */
package app.net;

import com.beldano.sdk.util.AppExecutors;
import com.beldano.sdk.util.MainLooper;

import java.util.concurrent.Executor;

/**
 * 请求与回调所在的线程
 */
public class RxSchedulers {

    /**
     * 网络线程池
     */
    public static Executor io() {
        return AppExecutors.getInstance().networkIO();
    }

    /**
     * 主线程
     */
    public static Executor mainThread() {
        return MainLooper.getInstance();
    }
}
