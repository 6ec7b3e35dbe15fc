// Stand-in for cn.addapp.pickers SinglePicker: a dialog listing the items; tapping one picks it.
// Wheel settings (loop, lines, weight) are kept but a plain list has no use for them.
package cn.addapp.pickers.picker;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;
import cn.addapp.pickers.listeners.OnItemPickListener;
import java.util.List;

public class SinglePicker<T> {
    private final Activity activity;
    private final List<T> items;
    private OnItemPickListener<T> listener;
    private boolean canLoop, lineVisible, weightEnable;
    private float weightWidth;
    private int selectedIndex, textSize = 16, selectedTextColor = 0xFF000000, unSelectedTextColor = 0xFF000000;

    public SinglePicker(Activity activity, List<T> items) {
        this.activity = activity;
        this.items = items;
    }

    public boolean getCanLoop() { return canLoop; }
    public void setCanLoop(boolean canLoop) { this.canLoop = canLoop; }
    public boolean getLineVisible() { return lineVisible; }
    public void setLineVisible(boolean lineVisible) { this.lineVisible = lineVisible; }
    public int getSelectedIndex() { return selectedIndex; }
    public void setSelectedIndex(int selectedIndex) { this.selectedIndex = selectedIndex; }
    public boolean getWeightEnable() { return weightEnable; }
    public void setWeightEnable(boolean weightEnable) { this.weightEnable = weightEnable; }
    public float getWeightWidth() { return weightWidth; }
    public void setWeightWidth(float weightWidth) { this.weightWidth = weightWidth; }
    /**
     * The argument is ignored, not even stored like the other wheel settings; the library switches
     * its wheel mode here, while this picker is always a plain list.
     */
    public void setWheelModeEnable(boolean enable) {}
    public void setTextSize(int textSize) { this.textSize = textSize; }
    public void setSelectedTextColor(int color) { selectedTextColor = color; }
    public void setUnSelectedTextColor(int color) { unSelectedTextColor = color; }
    public void setOnItemPickListener(OnItemPickListener<T> listener) { this.listener = listener; }

    public void show() {
        ArrayAdapter<T> adapter = new ArrayAdapter<T>(activity, android.R.layout.simple_list_item_single_choice, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(textSize);
                v.setTextColor(position == selectedIndex ? selectedTextColor : unSelectedTextColor);
                return v;
            }
        };
        new AlertDialog.Builder(activity).setSingleChoiceItems(adapter, selectedIndex, (dialog, which) -> {
            selectedIndex = which;
            dialog.dismiss();
            if (listener != null) listener.onItemPicked(which, items.get(which));
        }).show();
    }
}
