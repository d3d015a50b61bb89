/*
 * Supplies the twelve cells of a phone-style keypad to a GridView. Positions 0–8 show 1–9 with
 * their letter groups, position 10 shows 0, and positions 9 and 11 are invisible blanks. Each cell
 * is tagged with its position and given the shared touch listener, which turns that tag into a
 * digit.
 */
package com.sysaVik.theme;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.sysaVik.R;

public class PasscodeGridViewAdapter extends BaseAdapter {
    private LayoutInflater mInflater;
    private View.OnTouchListener mOnTouchListener;
    public PasscodeGridViewAdapter(Context context, View.OnTouchListener mOnTouchListener) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.mOnTouchListener = mOnTouchListener;
    }

    @Override
    public int getCount() {
        // The count is fixed at twelve: nine digit keys, the 0 key and two blanks.
        return 12;
    }

    @Override
    public Object getItem(int position) {
        // Cells carry no data object; the position tag is what identifies each key.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new cell is inflated on every call and convertView is ignored, so each call builds a
        // fresh view.
        View layoutitems = mInflater.inflate(R.layout.pass_code_gridview_item, null);
        TextView textNumber = layoutitems.findViewById(R.id.pass_code_gridview_item_number);
        TextView textCharacter = layoutitems.findViewById(R.id.pass_code_gridview_item_character);
        // PassCodeView's touch listener reads this tag back as the key's position, so it must
        // remain the raw position.
        layoutitems.setTag(position);
        // This is true for every position below getCount.
        if (position >= 0 && position < getCount()) {
            switch (position) {
                case 0:
                    textNumber.setText("1");
                    textCharacter.setText("");
                    break;
                case 1:
                    textNumber.setText("2");
                    textCharacter.setText("A B C");
                    break;
                case 2:
                    textNumber.setText("3");
                    textCharacter.setText("D E F");
                    break;
                case 3:
                    textNumber.setText("4");
                    textCharacter.setText("G H I");
                    break;
                case 4:
                    textNumber.setText("5");
                    textCharacter.setText("J K L");
                    break;
                case 5:
                    textNumber.setText("6");
                    textCharacter.setText("M N O");
                    break;
                case 6:
                    textNumber.setText("7");
                    textCharacter.setText("P Q R S");
                    break;
                case 7:
                    textNumber.setText("8");
                    textCharacter.setText("T U V");
                    break;
                case 8:
                    textNumber.setText("9");
                    textCharacter.setText("W X Y Z");
                    break;
                case 10:
                    textNumber.setText("0");
                    textCharacter.setText("");
                    break;
                // Covers positions 9 and 11.
                default:
                    // the empty cells left and right of "0"
                    layoutitems.setVisibility(View.INVISIBLE);
                    textNumber.setText("");
                    textCharacter.setText("");
                    break;
            }
        }

        // Every cell, including the hidden blanks, gets the same listener.
        layoutitems.setOnTouchListener(mOnTouchListener);
        return layoutitems;
    }
}
