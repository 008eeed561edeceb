/*
 * Keeps an ordered list of fragments for one FragmentManager, either an activity's support manager
 * or a fragment's child manager, and switches the visible one by hiding all and showing one. Build
 * the list with addFragment, call commit once to add every fragment to a container, and then call
 * showFragment to switch. Indices follow insertion order, and an index outside the list throws
 * from the list lookup.
 */
package com.brisara.basic.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment管理类
 */
public class FragmentManageHelper {

    private List<Fragment> fragmentList;
    private FragmentManager supportFragmentManager;

    /**
     * 构造器
     * @param activity 当前管理页面
     */
    public FragmentManageHelper(FragmentActivity activity){
        supportFragmentManager = activity.getSupportFragmentManager();
        fragmentList = new ArrayList<>();
    }

    /**
     * 构造器
     * @param v 当前管理页面
     */
    public FragmentManageHelper(Fragment v){
        supportFragmentManager = v.getChildFragmentManager();
        fragmentList = new ArrayList<>();
    }

    /**
     * 往管理器中增加一个页面
     * @param fragment 需要增加的fragment
     */
    public FragmentManageHelper addFragment(Fragment fragment){
        fragmentList.add(fragment);
        return this;
    }

    /**
     * 得到fragment根据索引
     * @param index 索引值
     * @return 当前索引的fragment
     */
    public Fragment getFragment(int index){
        return fragmentList.get(index);
    }

    /**
     * 直接显示某一个页面
     * @param index 索引值
     */
    public void showFragment(int index){
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            fragmentTransaction.hide(fragmentList.get(i));
        }
        // commitAllowingStateLoss lets the switch run even after state has been saved, at the cost
        // that the change may be lost on restore.
        fragmentTransaction.show(fragmentList.get(index)).commitAllowingStateLoss();
    }

    /**
     * 将所有的fragment加到viewgroup中  并默认显示index值所对应的页面
     * @param containerViewId 容器id
     * @param index 默认显示
     */
    public void commit(int containerViewId,int index){
        FragmentTransaction fragmentTransaction = supportFragmentManager.beginTransaction();
        for (int i = 0; i < fragmentList.size(); i++) {
            Fragment fragment = fragmentList.get(i);
            // Each fragment is added and hidden in the same transaction, so only the one at index
            // ends up visible.
            fragmentTransaction.add(containerViewId, fragment).hide(fragment);
        }
        fragmentTransaction.show(fragmentList.get(index)).commitAllowingStateLoss();
    }

}
