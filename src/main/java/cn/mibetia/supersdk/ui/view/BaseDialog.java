/*
 * Base dialog whose helpers look up layouts, view ids, strings and colors by resource name at
 * runtime in the app's own package, so subclasses need no generated R constants. All lookups go
 * through getResId, and the show/hide/close helpers wrap plain View and Dialog calls.
 */
package cn.mibetia.supersdk.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

/**
 * 对话框基类，资源按名字从应用包里查找
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int theme) {
        super(context, theme);
    }

    protected BaseDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * getIdentifier returns 0 when no resource of that type and name exists. The callers pass that
     * 0 on to findViewById, getString or getColor.
     */
    private int getResId(String type, String name) {
        return getContext().getResources().getIdentifier(name, type, getContext().getPackageName());
    }

    protected int getLayoutId(String name) {
        return getResId("layout", name);
    }

    protected View findView(String name) {
        return findViewById(getResId("id", name));
    }

    protected String getString(String name) {
        return getContext().getString(getResId("string", name));
    }

    protected int getColor(String name) {
        return getContext().getResources().getColor(getResId("color", name));
    }

    /**
     * The args are applied as format arguments of the named string, as in Context.getString(int,
     * Object...).
     */
    protected String formatString(String name, Object[] args) {
        return getContext().getString(getResId("string", name), args);
    }

    protected void showView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * @param gone true 时不占位（GONE），否则 INVISIBLE
     */
    protected void hideView(View view, boolean gone) {
        // GONE frees the view's space in the layout, while INVISIBLE keeps it reserved.
        view.setVisibility(gone ? View.GONE : View.INVISIBLE);
    }

    protected void close() {
        dismiss();
    }
}
