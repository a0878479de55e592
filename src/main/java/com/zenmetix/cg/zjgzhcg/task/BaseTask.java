/*
 * Runs a subclass's work off the main thread and reports results back on the main thread. run
 * wraps exec in an Observable that is subscribed on a new thread and observed on the Android main
 * thread, so exec may block while every TaskCallBack call lands on the UI thread. Each value exec
 * emits reaches onSuccess. An error, including an exception thrown inside exec, reaches onFail
 * with its message. onFinish fires only on normal completion, never after an error.
 */
package com.zenmetix.cg.zjgzhcg.task;

import android.util.Log;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;

public abstract class BaseTask<M> {

    /**
     * Holds the runtime class name, so log lines show the concrete subclass.
     */
    private final String TAG = this.getClass().getName();

    private TaskCallBack callBack;

    public BaseTask(TaskCallBack callBack) {
        this.callBack = callBack;
    }

    public void run() {
        Observable observable = Observable.create(new ObservableOnSubscribe<M>() {
            @Override
            public void subscribe(ObservableEmitter<M> emitter) throws Exception {
                exec(emitter);
            }
        });

        Consumer consumer = new Consumer<M>() {
            @Override
            public void accept(M s) throws Exception {
                Log.d(TAG, "Observer thread is :" + Thread.currentThread().getName());
                Log.d(TAG, "onNext: " + s);
                callBack.onSuccess(s);
            }
        };

        Consumer consumer2 = new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                Log.i(TAG, "error" + throwable.getMessage());
                callBack.onFail(throwable.getMessage());
            }
        };

        Action action = new Action() {
            @Override
            public void run() throws Exception {
                Log.i(TAG, "complete");
                callBack.onFinish();
            }
        };
        observable.subscribeOn(Schedulers.newThread())

                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(consumer, consumer2, action);
    }


    /**
     * exec must call onComplete on the emitter for onFinish to run, or onError to reach onFail; if
     * it calls neither, the callback hears nothing more.
     */
    public abstract void exec(ObservableEmitter emitter);//异步线程执行


}
