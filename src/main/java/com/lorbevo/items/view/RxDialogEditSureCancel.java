package com.lorbevo.items.view;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.blankj.utilcode.util.SnackbarUtils;
import com.lorbevo.items.R;

/**
 * Input dialog with a title, one edit field, an optional length counter and a confirm button.
 * Setters return this so calls can be chained after construction.
 */
public class RxDialogEditSureCancel extends RxDialog {

    private EditText editText;
    private Button go;
    private TextView title;
    private TextView textLength;

    public RxDialogEditSureCancel title(String titleSrt) {
        title.setText(titleSrt);
        return this;
    }

    public RxDialogEditSureCancel length(final int maxLength){
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: "12 / 50字" after typing 12 characters with maxLength 50. Each call to
                // length() adds one more watcher.
                textLength.setText(editText.getText().toString().length()+" / "+maxLength+"字");

            }
        });
        textLength.setText("0 / "+maxLength+"字");
        textLength.setVisibility(View.VISIBLE);
        // Replaces any filters already on the field, so input stops at maxLength characters.
        editText.setFilters(new InputFilter[] {new InputFilter.LengthFilter(maxLength)});
        return this;
    }
    public RxDialogEditSureCancel edit(String editStr){
        editText.setText(editStr);
        // Puts the caret at the end. editStr must not be null.
        editText.setSelection(editStr.length());
        return this;
    }

    public RxDialogEditSureCancel setInputType(int inputType) {

        // 小数标志需与数字类型一起使用
        if (inputType == InputType.TYPE_NUMBER_FLAG_DECIMAL) {
            // The decimal flag carries no input class of its own, so it is combined with the
            // number class.
            editText.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        } else {
            editText.setInputType(inputType);
        }
        return this;
    }

    public EditText getEditText() {
        return editText;
    }

    public Button getGo() {
        return go;
    }

    public RxDialogEditSureCancel click(final OnGoClick listener) {

        // Replaces any earlier click listener on the button.
        go.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty input shows a warning built from the current title and leaves the dialog
                // open.
                if (editText.getText().toString().isEmpty()) {
                    SnackbarUtils.with(go).setMessage(title.getText().toString() + "不能为空").showWarning();
                    return;
                }
                // Decimal input takes one point at most.
                if (editText.getInputType() == (InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
                        ) {
                    if (editText.getText().toString().indexOf('.') != editText.getText().toString().lastIndexOf('.')) {
                        SnackbarUtils.with(go).setMessage("请输入正确的数字").showWarning();
                        return;
                    }
                }
                // The listener gets the raw text, then the dialog closes.
                listener.onNext(editText.getText().toString());
                dismiss();
            }
        });
        return this;
    }

    private void initView() {
        View inflate = LayoutInflater.from(getContext()).inflate(R.layout.dialog_edittext_sure_false, null);
        editText = inflate.findViewById(R.id.userNameEdit);
        go = inflate.findViewById(R.id.userNameGo);
        title = inflate.findViewById(R.id.dialogTitle);
        textLength = inflate.findViewById(R.id.userNameLength);
        setContentView(inflate);

    }

    public RxDialogEditSureCancel(Context context) {
        super(context);
        // Every constructor inflates the views right after super, so the setters can use them.
        initView();
    }

    public RxDialogEditSureCancel(Context context, float alpha, int gravity) {
        super(context, alpha, gravity);
        initView();
    }

    public RxDialogEditSureCancel(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
        initView();
    }

    public RxDialogEditSureCancel(Context context, int themeResId) {
        super(context, themeResId);
        initView();
    }

    public RxDialogEditSureCancel(Activity activity) {
        super(activity);
        initView();
    }

    public interface OnGoClick {
        void onNext(String edit);
    }

}
