/*
 * Shows a selection dialog built from an array of option strings and a caption taken from the
 * launching Intent. It inflates one row per non-null string and reports the chosen index as the
 * activity result code. Null entries get no row, yet the index still matches the original array
 * position. Tapping cancel or pressing back returns -1.
 */
package com.selvavex.sopaletras2;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ComboActivity extends Activity implements View.OnTouchListener, View.OnClickListener
{
    private LinearLayout[] layouts = null;
    private Button btnCancel = null;
    private String caption = null;
    private String[] stringsArray = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_combo);

        stringsArray = getIntent().getStringArrayExtra("STRINGS");
        caption = getIntent().getStringExtra("CAPTION");

        LinearLayout comboSurface = (LinearLayout) findViewById(R.id.comboSurface);
        TextView comboCaption = (TextView) findViewById(R.id.comboCaption);
        comboCaption.setText(caption);

        // The array is sized to the full input so that a row's index equals its string's index;
        // STRINGS must be present, since its length is read here.
        layouts = new LinearLayout[stringsArray.length];

        for (int cont1 = 0; cont1 < stringsArray.length; cont1++)
        {
            if (stringsArray[cont1] != null)
            {
                LayoutInflater.from(getApplicationContext()).inflate(R.layout.combo_option, comboSurface, true);
                // Every inflated row carries the same ID, so findViewById returns the first view
                // still holding it. Resetting the ID to 0 right after means the next iteration
                // finds the newly added row rather than an earlier one.
                layouts[cont1] = (LinearLayout) findViewById(R.id.layoutOption);
                layouts[cont1].setOnTouchListener(this);
                layouts[cont1].setOnClickListener(this);
                layouts[cont1].setId(0);
                TextView layoutOptionText = (TextView) findViewById(R.id.layoutOptionText);
                layoutOptionText.setText(stringsArray[cont1]);
                layoutOptionText.setId(0);
            }
            else
            {
                layouts[cont1] = null;
            }
        }

        btnCancel = (Button) findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);
    }


    @Override
    public boolean onTouch(View view, MotionEvent event)
    {
        // Highlights a row while it is pressed and restores white on release or any other action.
        // Returning false lets the click listener still fire.
        if (event.getAction() == MotionEvent.ACTION_DOWN)
        {
            view.setBackgroundColor(Color.parseColor("#aaaa80"));
        }
        else
        {
            if (event.getAction() == MotionEvent.ACTION_UP)
            {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
            else
            {
                view.setBackgroundColor(Color.parseColor("#ffffff"));
            }
        }
        return false;
    }


    @Override
    public void onClick(View view)
    {
        // Les opcions tenen l'ID a 0, per això es busca la vista a l'array

        int response = -1;
        // The cancel button matches no row, so it leaves response at -1. For example, with options
        // {"a", null, "c"}, tapping the "c" row yields 2.
        for (int cont1 = 0; cont1 < stringsArray.length; cont1++)
        {
            if (view == layouts[cont1])
            {
                response = cont1;
            }
        }
        setResult(response);
        finish();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = true;

        // Retorno -1 al apretar el BACK
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(-1);
            finish();
        }
        else
        {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }
}
