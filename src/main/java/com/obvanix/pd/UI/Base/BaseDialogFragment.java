/*
 * Base for the account dialogs: three setup hooks for subclasses, and back(), which closes the
 * dialog and, if nothing lies below, its activity.
 */
package com.obvanix.pd.UI.Base;

import android.view.View;

import androidx.fragment.app.DialogFragment;

/**
 * 账号界面的对话框: 子类在 onCreateView 中依次调用 initView、initData、initEvent
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract void initView(View view);

    protected abstract void initData();

    protected abstract void initEvent();

    /**
     * 关闭本界面, 回到下面的界面; 下面没有界面时关闭所在的 Activity
     */
    public void back() {
        dismissAllowingStateLoss();
        // Dismissal commits later, so this dialog usually still counts; a size of 1 or less means
        // nothing lies below it.
        if (getParentFragmentManager().getFragments().size() <= 1) {
            requireActivity().finish();
        }
    }
}
