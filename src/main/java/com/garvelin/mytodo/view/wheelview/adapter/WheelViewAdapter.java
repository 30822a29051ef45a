package com.garvelin.mytodo.view.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * 滚动轮的数据适配器接口
 */
public interface WheelViewAdapter {
    /**
     * 获取滚动轮中 item 的数量
     * @return 项目数量
     */
    public int getItemsCount();

    /**
     * 回调，当有新的视图要传递给滚动轮时被调用
     * @param index 要生成的视图的位置
     * @param cachedView 之前的视图。得以重用
     * @param parent 父容器
     * @return 新的或者缓存的 View
     */
    public View getItem(int index, View cachedView, ViewGroup parent);

    /**
     * 获取滚动轮中空项目的视图
     * @param cachedView 之前的视图。得以重用
     * @param parent 父容器
     * @return 新的或者缓存的空 View
     */
    public View getEmptyItem(View cachedView, ViewGroup parent);

    /**
     * 注册数据观察者
     * 数据改变时用于通知视图
     * @param observer 要注册的观察者
     */
    public void registerDataSetObserver(DataSetObserver observer);
    /**
     * 注销数据观察者
     * @param observer 要注销的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);

}
