/*
 * Button whose minimum width is fixed at 80 density-independent pixels. It can be built in code
 * with a given type, or from XML, where the type comes from the buttonType attribute.
 */
package com.alvinix.cisme.comodolib.comodonavigationdrawer.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import com.alvinix.cisme.comodolib.LibResources;

public class ButtonView extends Button {
    private Context context;
    private int type;

    public ButtonView(Context context, int type){
        super(context);
        this.type = type;
        this.context = context;
        applyMinWidth();
    }
    public ButtonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        TypedArray a = this.context.obtainStyledAttributes(attrs, LibResources.styleable.ButtonView);
        // Without buttonType in the XML the type is 0; recycle hands the TypedArray back once it
        // has been read.
        this.type = a.getInteger(LibResources.styleable.ButtonView_buttonType, 0);
        a.recycle();
        applyMinWidth();
    }
    private void applyMinWidth(){
       float density = context.getResources().getDisplayMetrics().density;
       // Converts 80 dp to pixels and adds 0.5 so the int cast rounds rather than truncates: at
       // density 2.0, 160.5 gives 160; at 1.5, 120.5 gives 120.
       this.setMinimumWidth((int) (80.0f * density + 0.5f));
    }

    public void setType(int type){
        this.type = type;
    }
}
