/*
 * Receives a task's outcome: a failure message, each success value, and completion.
 */
package com.zenmetix.cg.zjgzhcg.task;

/**
 * @param <S> exec，支持多参数情况通过泛型实现
 */
public abstract class TaskCallBack<S> {
    public abstract void onFail(String e);

    public abstract void onSuccess(S s);

    public abstract void onFinish();

}
