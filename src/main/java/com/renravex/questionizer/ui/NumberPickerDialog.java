/*
 * Lets the user choose a count from 1 up to a maximum given by the caller, using a NumberPicker
 * inside an AlertDialog, and writes the accepted number into a TextView the caller supplies.
 * setContext must run before the fragment is shown, because onCreateDialog reads the stored
 * context, maximum and target view. onCreate closes the fragment when no target view was set.
 */
package com.renravex.questionizer.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.NumberPicker;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.renravex.questionizer.Questionizer;
import com.renravex.questionizer.R;

public class NumberPickerDialog extends DialogFragment {
    private Context context;
    private int num;
    private TextView textView;

    /**
     * num is both the highest choice and the starting value. For example, num 10 opens the picker
     * at 10 with a range of 1 to 10. textView receives the result.
     */
    public void setContext(Context context,int num,TextView textView) {
        this.context=context;
        this.num=num;
        this.textView = textView;
    }

    /**
     * Rebuilt by the system (rotation, process restore) without setContext, the picker closes:
     * the popup that held textView went with the old activity.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (textView == null) {
            setShowsDialog(false);
            dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        NumberPicker numberPicker = new NumberPicker(context);
        numberPicker.setMinValue(1);
        numberPicker.setMaxValue(num);
        numberPicker.setValue(num);
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // The colon is removed so that the label string can also serve as a dialog title.
        builder.setTitle(Questionizer.app.getString(R.string.questions).replace(":",""));
        builder.setMessage(Questionizer.app.getString(R.string.ask_amount));
        builder.setPositiveButton(Questionizer.app.getString(R.string.accept), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The choice is written as decimal text, for example "7". This listener sets no
                // other field.
                textView.setText(numberPicker.getValue()+"");
            }
        });
        // An empty listener still gives a Cancel button, and the AlertDialog dismisses itself on
        // any button click.
        builder.setNegativeButton(Questionizer.app.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.setView(numberPicker);
        return builder.create();
    }
}
