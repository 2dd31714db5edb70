/*
 * Maps an integer type to a new CloudDialog subclass: 0 is a progress dialog, 1 an input dialog, 2
 * a list dialog, 3 an input dialog built with the flag true, and 4 a no-break input dialog.
 * createDefault uses type 0, and any other type returns null. The synchronized static factory
 * method locks on the class.
 */
package com.elnomex.seats.util;

import android.content.Context;

import com.elnomex.seats.widget.CloudDialog;

public class WidgetFactory {

    public static CloudDialog createDefault(Context context) {
        return createByType(context, 0);
    }

    public static synchronized CloudDialog createByType(Context context, int type) {
        CloudDialog dialog = null;
        switch (type) {
            case 0:
                dialog = new CloudDialog.ProcessDialog(context);
                break;
            case 1:
                dialog = new CloudDialog.InputDialog(context);
                break;
            case 2:
                dialog = new CloudDialog.ListDialog(context);
                break;
            case 3:
                dialog = new CloudDialog.InputDialog(context, true);
                break;
            case 4:
                dialog = new CloudDialog.NoBreakInputDialog(context);
                break;
        }
        return dialog;
    }

}
