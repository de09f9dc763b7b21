/*
 * Wraps a subclass's dialog layout inside a shared backdrop layout and dismisses the dialog when
 * the backdrop is tapped, unless setCancelable(false) was called. onCreateView builds the view
 * tree, then calls bindContentView and initViews in that order. loadData runs afterwards, from
 * onViewCreated. show first removes any fragment already registered under the same tag.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Description:对所有对话框的封装
 *
 */

public abstract class BaseDialogFragment extends DialogFragment {
    protected View rootView;
    protected Activity activity;
    /**
     * Defaults to true; set by setCancelable(boolean) and read only by the outside-tap listener.
     */
    private boolean cancelable = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle
            savedInstanceState) {
        activity = getActivity();
        // The inflated base layout is the backdrop that receives outside taps; its root_rl frame
        // hosts the subclass content.
        rootView =  inflater.inflate(R.layout.sd_dialog_base, container, false);
        FrameLayout frameLayout = rootView.findViewById(R.id.root_rl);
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cancelable) {
                    dismiss();
                }
            }
        });
        View view = inflater.inflate(getLayoutId() , frameLayout, false);
        // A clickable content view consumes its own taps, so only taps that land outside the
        // content reach the rootView listener and can dismiss.
        view.setClickable(true);
        frameLayout.addView(view);
        // Subclasses get the content view before initViews runs, so initViews can use views found
        // in bindContentView.
        bindContentView(view);
        initViews();
        return rootView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadData();
    }

    /**
     * @return dialog布局id
     */
    protected abstract int getLayoutId();


    protected abstract void bindContentView(View contentView);

    /**
     * 初始化dialog
     */
    protected abstract void initViews();

    /**
     * dialog回显数据
     */
    protected abstract void loadData();

    /**
     * 移除同tag的已有对话框后再展示
     *
     * @param fragmentManager
     * @param tag             用户展示对话框
     */
    public void show(FragmentManager fragmentManager, String tag) {
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        Fragment fragment = fragmentManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
        }

        // The removal goes into its own back-stack transaction, committed before super.show
        // commits the transaction that adds this dialog.
        transaction.addToBackStack(null);
        transaction.commit();
        super.show(fragmentManager, tag);
    }

    /**
     * @param cancelable 点击对话框外部时是否关闭
     */
    @Override
    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
