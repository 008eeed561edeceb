/*
 * Process-wide registry that groups RxJava Disposables by a string tag, so every subscription
 * filed under one tag can be disposed together. add creates a CompositeDisposable the first time a
 * tag is seen and reuses it for later adds. clear disposes the group and removes the tag, so a
 * later add under the same tag starts a new group.
 */
package com.brisara.basic.network;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.HashMap;
import java.util.Map;

/**
 * Activity或者Fragment的Disposable管理器，用于在界面销毁时取消网络请求
 */
public class RxManager {

    private Map<String, CompositeDisposable> map;
    private static RxManager rxManager;

    private RxManager() {
        map = new HashMap<>();
    }

    /**
     * Lazy creation, with a second null check inside the lock so two racing first calls still
     * produce a single instance.
     */
    public static RxManager getInstance() {
        if (rxManager == null) {
            synchronized (RxManager.class) {
                if (rxManager == null) {
                    rxManager = new RxManager();
                }
            }
        }
        return rxManager;
    }

    /**
     * 添加到队列
     */
    public void add(String tag, Disposable disposable) {
        //同一tag的Disposable放入同一个容器
        if (map.keySet().contains(tag)) {
            map.get(tag).add(disposable);
        } else {
            CompositeDisposable compositeDisposable = new CompositeDisposable();
            compositeDisposable.add(disposable);
            map.put(tag, compositeDisposable);
        }
    }

    /**
     * 清除网络请求
     */
    public void clear(String tag) {
        if (map.keySet().contains(tag)) {
            // Disposing through clear cancels every request filed under the tag; the map entry is
            // then removed so the tag does not keep an empty container.
            map.get(tag).clear();      // 取消所有Disposable
            map.remove(tag);
        }
    }
}
