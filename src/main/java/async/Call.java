/*
 * Wraps a blocking Request with two executors. subscribe runs execute on requestExecutor, then
 * posts either the result or the ApiError to callbackExecutor for the QueryCallback. Both
 * subscribeOn and observeOn must be called before subscribe, because neither executor has a
 * default and a null one throws when used.
 */
package async;

import java.util.concurrent.Executor;

import app.http.QueryCallback;
import app.net.ApiError;

/**
 * 一次接口请求：subscribeOn(Executor) 指定请求所在线程，observeOn(Executor) 指定回调所在线程，subscribe(QueryCallback) 发出请求。
 */
public class Call<T> {

    /**
     * 执行请求并返回解析后的结果
     */
    public interface Request<T> {
        T execute() throws ApiError;
    }

    public final Request<T> request;
    public Executor requestExecutor;
    public Executor callbackExecutor;

    public Call(Request<T> request) {
        this.request = request;
    }

    public Call<T> subscribeOn(Executor executor) {
        requestExecutor = executor;
        return this;
    }

    public Call<T> observeOn(Executor executor) {
        callbackExecutor = executor;
        return this;
    }

    /**
     * Only ApiError is routed to onError. Any other exception thrown by execute stays inside
     * requestExecutor's task and never reaches the callback.
     */
    public void subscribe(QueryCallback<? super T> callback) {
        requestExecutor.execute(() -> {
            try {
                T result = request.execute();
                callbackExecutor.execute(() -> callback.onSuccess(result));
            } catch (ApiError error) {
                callbackExecutor.execute(() -> callback.onError(error));
            }
        });
    }
}
