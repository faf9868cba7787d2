/*
 * Inflates a menu resource and then lets SydalioManager.applyToMenu adjust the resulting items.
 * Inflation goes through the wrapped delegate when one was given, and through the base
 * MenuInflater otherwise.
 */
package com.sydalio.android;

import android.content.Context;
import android.view.Menu;
import android.view.MenuInflater;

final class SydalioMenuInflater extends MenuInflater{

    MenuInflater delegate;

    public SydalioMenuInflater(Context context) {
        super(context);
    }

    public SydalioMenuInflater(Context context, MenuInflater delegate){
        super(context);
        this.delegate=delegate;
    }

    @Override
    public final void inflate(int menuRes, Menu menu) {
        if(delegate!=null)
            delegate.inflate(menuRes,menu);
        else
            super.inflate(menuRes,menu);

        // Runs only after inflation, so the items from menuRes are already in the menu when it is
        // applied.
        SydalioManager.getInstance().applyToMenu(menu);
    }

}
