/*
 * Dialog that takes its layout resource id at construction and applies it in onCreate, so its
 * child views can only be found after it is shown. The two-argument constructor passes theme 0 to
 * the three-argument one.
 */
package com.rennenix.customerservice.commonviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

public class CommonDialog extends Dialog {


    private Context context;
    private int resId;

    public CommonDialog(Context context, int resLayout) {
        this(context, 0,resLayout);
    }

    public CommonDialog(Context context, int themeResId, int resLayout) {
        super(context, themeResId);
        this.context=context;
        this.resId=resLayout;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(resId);
    }

}
