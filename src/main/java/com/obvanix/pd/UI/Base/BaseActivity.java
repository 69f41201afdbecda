/*
 * Declares the three setup hooks that account activities implement; calling them in order is left
 * to each subclass.
 */
package com.obvanix.pd.UI.Base;

import androidx.fragment.app.FragmentActivity;

/**
 * 账号界面的 Activity: 子类在 onCreate 中依次调用 initView、initData、initEvent
 */
public abstract class BaseActivity extends FragmentActivity {

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();
}
