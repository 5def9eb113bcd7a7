/*
 * Shows an answer sheet: a grid of numbered buttons, one per question, sized from the screen
 * width, plus a submit button and a back arrow. Pressing submit builds a confirmation dialog
 * through makeDialog, which stores it in the dialog field. The click handler then reads that field
 * to restyle the dialog's window. Confirming opens TestResultActivity; cancelling only closes the
 * dialog.
 */
package com.garlavel.changxue.activity;

import android.annotation.TargetApi;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;

import com.garlavel.changxue.R;

public class AnswerSheetActivity extends Activity {
    private ActionBar actionBar;
    private Button btn_submit;
    private GridLayout gl;
    /**
     * Pixel sizes read once in onCreate; the grid cells and the dialog width both scale from
     * screenWidth.
     */
    private int screenHeight;
    private int screenWidth;
    private int listsize = 10;
    /**
     * Reassigned by makeDialog on every submit press, so it always holds the most recently built
     * dialog.
     */
    private AlertDialog dialog;

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragmentarraylastpage);
        actionBar = getActionBar();
        actionBar.hide();

        gl = (GridLayout) findViewById(R.id.gl);

        //动态获取屏幕大小
        DisplayMetrics dm = new DisplayMetrics();
        dm = getApplicationContext().getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.i("height", "" + screenWidth);
        Log.i("width", "" + screenHeight);

        //给GridLayout上放Button
        for (int i = 0; i < listsize; i++) {
            Button bt = new Button(this);
            bt.setText((i + 1) + "");

            bt.setTextColor(Color.parseColor("#FFFFFF"));
            bt.setBackground(getResources().getDrawable(R.drawable.shape));

            GridLayout.Spec spec1 = GridLayout.spec(i / 8);
            GridLayout.Spec spec2 = GridLayout.spec(i % 8);
            GridLayout.LayoutParams params = new GridLayout.LayoutParams(spec1, spec2);
            params.setGravity(Gravity.CENTER);     //设置GridLayout的属性
            // Sizes scale against a 1440-pixel reference width. On a 1080-px screen a cell is
            // 1080*120/1440 = 90 px square, with a 30 px left margin and a 37 px bottom margin,
            // since integer division truncates 37.5.
            params.width = screenWidth * 120 / 1440;
            params.height = screenWidth * 120 / 1440;
            params.leftMargin = screenWidth * 40 / 1440;
            params.bottomMargin = screenWidth * 50 / 1440;
            gl.addView(bt, params);
        }


        btn_submit = (Button) findViewById(R.id.btn_submit_anw);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // makeDialog must run first because it assigns the dialog field that the next
                // lines read.
                makeDialog().show();
                WindowManager.LayoutParams l = dialog.getWindow().getAttributes();
                l.alpha = 0.9f;
                l.width = (int) (screenWidth * 1100 / 1440);
                l.height = (int) (screenWidth * 700 / 1440);
                l.height=700;
                dialog.getWindow().setAttributes(l);

            }
        });

        final ImageView btn_back = (ImageView) findViewById(R.id.btn_back);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private Dialog makeDialog() {
        // Each call builds a fresh dialog and replaces the stored one.
        dialog = new AlertDialog.Builder(this).setMessage("您还有题目没做完，确定提交答案吗")
                .setPositiveButton("提交", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int arg1) {
                        Intent i = new Intent(AnswerSheetActivity.this, TestResultActivity.class);
                        // This screen is not finished, so it stays on the back stack beneath the
                        // result screen.
                        startActivity(i);
                    }
                }).setNegativeButton("取消", new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                    }
                }).create();
        // Touching outside does not dismiss the dialog; only its buttons or the back key do.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }
}
