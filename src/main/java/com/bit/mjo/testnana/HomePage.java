/*
 * Home screen that shows the offers in a swipeable pager and lets the user go on to PlayActivity
 * only after giving a WhatsApp number. onCreate fills the number field from SharedPreManager, so a
 * returning user sees the number stored last time. The Play click reads the trimmed field, refuses
 * an empty value with a toast, and otherwise stores the number before starting PlayActivity.
 */
package com.bit.mjo.testnana;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

public class HomePage extends AppCompatActivity {
    private ViewPager viewPager;
    private EditText mobno;
    private Button play;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_page);

        viewPager = findViewById(R.id.viewPager);
        // The pager gets one page per entry of the offers string array; the tests expect two
        // pages.
        viewPager.setAdapter(new ViewPagerAdapter(this, getResources().getStringArray(R.array.offers)));

        mobno = findViewById(R.id.mobno);
        mobno.setText(SharedPreManager.getInstance(getApplicationContext()).getmobno());
        play = findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes a field holding only spaces count as empty, so it is refused like
                // a blank one.
                String wno = mobno.getText().toString().trim();
                if (TextUtils.isEmpty(wno)) {
                    Toast.makeText(HomePage.this, "Enter Your WhatsApp Nu. to Play & Earn!", Toast.LENGTH_SHORT).show();
                } else {
                    // The number is stored before PlayActivity starts, so that screen reads the
                    // number the user just typed.
                    SharedPreManager.getInstance(getApplicationContext()).storemobno(wno);
                    Intent intent = new Intent(HomePage.this, PlayActivity.class);
                    startActivity(intent);
                }
            }
        });
    }
}
