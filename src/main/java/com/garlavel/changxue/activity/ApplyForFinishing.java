/*
 * Offers a single apply button that shows a dialog announcing a passing final grade; confirming it
 * opens FinishCoursePageActivity. Clicks on the apply button go through the activity's own onClick
 * switch, while the back arrow has a separate listener that closes the screen.
 */
package com.garlavel.changxue.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.garlavel.changxue.R;

public class ApplyForFinishing extends Activity implements View.OnClickListener {
    private ActionBar actionBar;
    private Button btn_apply;
    private ImageView btn_back;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply_for_finishing);
        actionBar = getActionBar();
        actionBar.hide();
        btn_apply = (Button) findViewById(R.id.btn_apply);
        // Sends clicks to this activity's onClick, which dispatches by view id.
        btn_apply.setOnClickListener(this);
        btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * A new dialog is built on each press. It has only a confirm button and ignores touches
     * outside, so it closes through that button or the back key.
     */
    private Dialog makeDialog() {
        Dialog dialog = new AlertDialog.Builder(this)
                .setMessage("您的最终成绩已合格！\n恭喜您可以结课啦！")
                .setPositiveButton("确认结果",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int arg1) {
                                Intent i = new Intent(ApplyForFinishing.this, FinishCoursePageActivity.class);
                                  // This activity is not finished here, so pressing back on the
                                  // next screen returns to it.
                                  ApplyForFinishing.this.startActivity(i);
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }



    @Override
    public void onClick(View v) {
        // Only btn_apply is registered with this listener; any other id matches no case and does
        // nothing.
        switch (v.getId()){
            case R.id.btn_apply:
                makeDialog().show();
                break;

        }

    }
}
