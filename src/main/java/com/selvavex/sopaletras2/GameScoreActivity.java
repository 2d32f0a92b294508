/*
 * Asks the player for a name after a game. It shows the elapsed time from the TIME extra and
 * prefills the name from NAME. Accept returns both values to the caller with RESULT_FIRST_USER,
 * reading the name from the edit box at click time. Cancel and back return RESULT_CANCELED with no
 * data.
 */
package com.selvavex.sopaletras2;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cat.lib.utils.StringUtils;

import com.selvavex.sopaletras2.utils.AppUtils;

public class GameScoreActivity extends Activity
{
    private SharedPreferences settings = null;
    private MainActivity mainActivity = null;
    private int time = 0;
    private String name = null;


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_game_score);

        // A TIME of 0, which is also the default when the extra is absent, means the time label is
        // not made visible here.
        time = getIntent().getIntExtra("TIME", 0);
        name = getIntent().getStringExtra("NAME");
        TextView timeText = (TextView) findViewById(R.id.adjust_width);
        if ((timeText != null) && (time != 0))
        {
            timeText.setVisibility(View.VISIBLE);
            String tempsStr = AppUtils.tempsAsString(time, true);
            // Replaces the #TIME# marker in the timeText resource with the formatted time.
            String text = StringUtils.substString(getResources().getString(R.string.timeText), "#TIME#", tempsStr, (byte) 1, 0);
            timeText.setText(text);
        }

        EditText eNewName = (EditText) findViewById(R.id.eNewName);
        if (eNewName != null)
        {
            eNewName.setText(StringUtils.notNull(name));
            eNewName.requestFocus();
        }

        // Each button is wired only if the layout contains it.
        LinearLayout btnAccept = (LinearLayout) findViewById(R.id.btnAccept);
        if (btnAccept != null)
        {
            btnAccept.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Looks the field up again at click time; if it is missing, the name from the
                    // Intent is returned unchanged.
                    EditText eNewName = (EditText) findViewById(R.id.eNewName);
                    if (eNewName != null)
                    {
                        name = eNewName.getText().toString();
                    }
                    Intent intent = new Intent();
                    intent.putExtra("NAME", name);
                    intent.putExtra("TIME", time);
                    // RESULT_FIRST_USER, not RESULT_OK, marks acceptance, so the caller must test
                    // for this code before reading NAME and TIME.
                    setResult(RESULT_FIRST_USER, intent);
                    finish();
                }
            });
        }

        LinearLayout btnCancel = (LinearLayout) findViewById(R.id.btnCancel);
        if (btnCancel != null)
        {
            btnCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    setResult(RESULT_CANCELED);
                    finish();
                }
            });
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean res = true;

        // Back behaves like the cancel button, returning RESULT_CANCELED and consuming the key.
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            setResult(RESULT_CANCELED);
            finish();
        }
        else
        {
            res = super.onKeyDown(keyCode, event);
        }
        return res;
    }

}
